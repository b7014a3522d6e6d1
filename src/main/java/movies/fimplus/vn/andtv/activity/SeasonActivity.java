/*
 * Shows the season and episode list for a movie passed in through the launching intent, and starts
 * playback when an episode is clicked. Intent extras are read in onCreate before initView, because
 * the SeasonLayout is built with the movie and the kids flag. A click on an episode marked free
 * (freeToView equal to 1) fetches that episode by id and hands it to MovieManager.playFreeFilm
 * with no login check. Any other episode needs a logged-in user: it opens the login dialog, or
 * fetches the episode and calls playAndResume. A single loading dialog is shared by both fetch
 * paths, and any MovieManager callback closes it.
 */
package movies.fimplus.vn.andtv.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import movies.fimplus.vn.andtv.R;
import movies.fimplus.vn.andtv.adapter.EpisodeAdapter;
import movies.fimplus.vn.andtv.callback.MainCallBack;
import movies.fimplus.vn.andtv.customview.HeaderView;
import movies.fimplus.vn.andtv.customview.SeasonLayout;
import movies.fimplus.vn.andtv.fragment.login.LoginRegisterFragment;
import movies.fimplus.vn.andtv.manager.MovieManager;
import movies.fimplus.vn.andtv.manager.PopupManager;
import movies.fimplus.vn.andtv.model.PlaylistResponse;
import movies.fimplus.vn.andtv.model.movie.MovieRespose;
import movies.fimplus.vn.andtv.model.movie.season.EpisodeBean;
import movies.fimplus.vn.andtv.rating.RatingManager;
import movies.fimplus.vn.andtv.service.ServiceUtils;
import movies.fimplus.vn.andtv.utils.Constants;
import movies.fimplus.vn.andtv.utils.DialogUtils;
import movies.fimplus.vn.andtv.utils.SFUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The loading dialog mLoaddingDialog is used here but declared elsewhere; it is created once in
 * onCreate and reused for every episode fetch.
 */
public class SeasonActivity extends MyActivity {
    private Activity mActivity;
    private LoginRegisterFragment loginRegisterFragment;
    private MovieRespose movieRespose;
    protected FrameLayout flMain;
    protected RelativeLayout llMain;
    private SFUtils sfUtils;
    private boolean isKids = false;


    private SeasonLayout seasonLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.season_activity);

        // Without extras, movieRespose stays null and isKids stays false, and both are passed to
        // SeasonLayout as they are.
        if (getIntent()!=null && getIntent().getExtras()!=null){
            movieRespose = getIntent().getExtras().getParcelable("data");
            isKids = getIntent().getExtras().getBoolean("iskids");
        }
        mActivity = this;
        sfUtils = new SFUtils(mActivity);
        // Sets KEY_NO_REFRESH_DETAILS to true through SFUtils each time this screen is created.
        if (sfUtils != null) sfUtils.putBoolean(SFUtils.KEY_NO_REFRESH_DETAILS,true);
        // This is created before initView, so the loading dialog exists before any episode click
        // can reach the show() calls.
        mLoaddingDialog = DialogUtils.loadding(mActivity);
        initView();

    }

    private void initView(){
        flMain = findViewById(R.id.fl_main);
        llMain = findViewById(R.id.ll_main);
        // The layout owns the episode list and reports clicks to the callback below; isKids has
        // already been read from the intent at this point.
        seasonLayout = new SeasonLayout(this,null,this,movieRespose, new EpisodeAdapter.EpisodeCallBack() {
            @Override
            public void OnItemClick(EpisodeBean bean, int position) {

                // Only a freeToView value of exactly 1 skips the login check. For example, a value
                // of 0 goes to the else branch, where login is required.
                if (bean!=null && bean.getFreeToView()==1){
                    String id = bean.getId();
                    // show() is called only when the dialog is not already visible, so quick
                    // repeated clicks do not show it twice.
                    if (mLoaddingDialog!=null && !mLoaddingDialog.isShowing()) mLoaddingDialog.show();
                    ServiceUtils.createCmService(SeasonActivity.this).getMovieById(id).enqueue(new Callback<MovieRespose>() {
                        @Override
                        public void onResponse(Call<MovieRespose> call, Response<MovieRespose> response) {
                            if (response.isSuccessful()) {
                                // Each successful fetch builds a new MovieManager. Every callback
                                // on it closes the loading dialog, so it closes whether playback
                                // starts, fails or is cancelled.
                                MovieManager movieManager = new MovieManager(SeasonActivity.this.mActivity);
                                movieManager.setCallback(new MovieManager.MovieCallback() {
                                    @Override
                                    public void OnSuccess() {
                                        if (mLoaddingDialog!=null && mLoaddingDialog.isShowing()) mLoaddingDialog.dismiss();
                                    }

                                    @Override
                                    public void onPlay() {
                                        if (mLoaddingDialog!=null && mLoaddingDialog.isShowing()) mLoaddingDialog.dismiss();
                                    }

                                    @Override
                                    public void onError() {
                                        if (mLoaddingDialog!=null && mLoaddingDialog.isShowing()) mLoaddingDialog.dismiss();
                                    }

                                    @Override
                                    public void onCancel() {
                                        if (mLoaddingDialog!=null && mLoaddingDialog.isShowing()) mLoaddingDialog.dismiss();
                                    }

                                    @Override
                                    public void onPlay(MovieRespose movieRespose, PlaylistResponse info) {
                                        if (mLoaddingDialog!=null && mLoaddingDialog.isShowing()) mLoaddingDialog.dismiss();
                                    }
                                });
                                // The free path plays the fetched episode with playFreeFilm. The
                                // logged-in path below uses playAndResume instead.
                                movieManager.playFreeFilm(response.body());

                            } else {
                                // A non-2xx response shows the server's error body as a message
                                // instead of starting playback.
                                if (mLoaddingDialog!=null && mLoaddingDialog.isShowing()) mLoaddingDialog.dismiss();
                                MessageUtils.showMessageContent(response.errorBody(), SeasonActivity.this.mActivity);
                            }
                        }

                        @Override
                        public void onFailure(Call<MovieRespose> call, Throwable t) {
                            if (mLoaddingDialog!=null && mLoaddingDialog.isShowing()) mLoaddingDialog.dismiss();
                            MessageUtils.showMessageUnknow(t, mActivity);
                        }
                    });

                }else {
                    // A logged-out user gets the login/register dialog and no fetch is made for
                    // the clicked episode.
                    if (!sfUtils.isLogin()) {
                        loginRegisterFragment = LoginRegisterFragment.newInstance(new MainCallBack() {
                            @Override
                            public void OnSuccess() {
                                // After a successful login the dialog is closed and the MoMo popup
                                // check may run. The clicked episode is not played from here, so
                                // the user has to select it again.
                                if (loginRegisterFragment != null) loginRegisterFragment.dismiss();
                                // This local SFUtils shadows the activity field and is used only
                                // to read the enablePopupMoMo flag.
                                SFUtils sfUtils = new SFUtils(mActivity);
                                if(sfUtils.getBoolean(Constants.enablePopupMoMo)){
                                    PopupManager popupManager = new PopupManager(mActivity, null);
                                    popupManager.checkPopup();
                                }
                            }

                            @Override
                            public void OnCancel() {

                            }
                        }, mActivity);
                        // The dialog is shown with the activity's fragment manager and an empty
                        // tag.
                        loginRegisterFragment.show(mActivity.getFragmentManager(), "");
                    } else {
                        String id = bean.getId();
                        if (mLoaddingDialog!=null && !mLoaddingDialog.isShowing()) mLoaddingDialog.show();
                        // This follows the same fetch-and-play flow as the free path, but only for
                        // a logged-in user.
                        ServiceUtils.createCmService(SeasonActivity.this).getMovieById(id).enqueue(new Callback<MovieRespose>() {
                            @Override
                            public void onResponse(Call<MovieRespose> call, Response<MovieRespose> response) {
                                if (response.isSuccessful()) {
                                    MovieManager movieManager = new MovieManager(SeasonActivity.this.mActivity);
                                    movieManager.setCallback(new MovieManager.MovieCallback() {
                                        @Override
                                        public void OnSuccess() {
                                            if (mLoaddingDialog!=null && mLoaddingDialog.isShowing()) mLoaddingDialog.dismiss();
                                        }

                                        @Override
                                        public void onPlay() {
                                            if (mLoaddingDialog!=null && mLoaddingDialog.isShowing()) mLoaddingDialog.dismiss();
                                        }

                                        @Override
                                        public void onError() {
                                            if (mLoaddingDialog!=null && mLoaddingDialog.isShowing()) mLoaddingDialog.dismiss();
                                        }

                                        @Override
                                        public void onCancel() {
                                            if (mLoaddingDialog!=null && mLoaddingDialog.isShowing()) mLoaddingDialog.dismiss();
                                        }

                                        @Override
                                        public void onPlay(MovieRespose movieRespose, PlaylistResponse info) {
                                            if (mLoaddingDialog!=null && mLoaddingDialog.isShowing()) mLoaddingDialog.dismiss();
                                        }
                                    });
                                    movieManager.playAndResume(response.body());

                                } else {
                                    if (mLoaddingDialog!=null && mLoaddingDialog.isShowing()) mLoaddingDialog.dismiss();
                                    MessageUtils.showMessageContent(response.errorBody(), SeasonActivity.this.mActivity);
                                }
                            }

                            @Override
                            public void onFailure(Call<MovieRespose> call, Throwable t) {
                                if (mLoaddingDialog!=null && mLoaddingDialog.isShowing()) mLoaddingDialog.dismiss();
                                MessageUtils.showMessageUnknow(t, mActivity);
                            }
                        });

                    }
                }



            }

            // Selection, left-edge and key events from the episode list are accepted and ignored
            // on this screen.
            @Override
            public void OnItemSelect(EpisodeBean bean, int position) {

            }

            @Override
            public void OnDpadLeftEpisode(int position) {

            }

            @Override
            public void OnKeyDown(int keyCode) {

            }

            @Override
            public void OnKeyUp(int keyCode) {

            }
        },isKids);

        seasonLayout.getHvLayout().setCallBack(new HeaderView.HeaderCallBack() {
            @Override
            public void OnBack() {
                // The header's back control behaves exactly like the system Back key.
                onBackPressed();
            }
        });
        // Auto-scroll is turned on before loadData so that it is already in effect when the data
        // loads.
        seasonLayout.setAutoScrooll(true);
        seasonLayout.loadData();
        // The season layout is added to llMain in code, not inflated from the season_activity
        // layout.
        llMain.addView(seasonLayout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // sfUtils is rebuilt here if it is null, so the rating lookup below can always read it.
        if (sfUtils == null) sfUtils = new SFUtils(mActivity);
        String movieId = sfUtils.getString(SFUtils.KEY_RATING_MOVIE);
        // A blank or whitespace-only stored id, such as "  ", is ignored and no rating check runs.
        if (sfUtils != null && movieId != null && !movieId.trim().isEmpty()) {
            // The stored id is cleared before the rating check, so a later resume does not check
            // the same movie again.
            sfUtils.putString(SFUtils.KEY_RATING_MOVIE, "");
            new RatingManager(mActivity).checkDetailsRating(movieId);
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Number and channel keys are swallowed on this screen
        switch (keyCode){
            case KeyEvent.KEYCODE_0:
            case KeyEvent.KEYCODE_1:
            case KeyEvent.KEYCODE_2:
            case KeyEvent.KEYCODE_3:
            case KeyEvent.KEYCODE_4:
            case KeyEvent.KEYCODE_5:
            case KeyEvent.KEYCODE_6:
            case KeyEvent.KEYCODE_7:
            case KeyEvent.KEYCODE_8:
            case KeyEvent.KEYCODE_9:
            case KeyEvent.KEYCODE_CHANNEL_UP:
            case KeyEvent.KEYCODE_CHANNEL_DOWN:return true;
            // All other keys, including D-pad and Back, go to the parent activity's normal
            // handling.
            default:return super.onKeyDown(keyCode, event);
        }
    }
}
