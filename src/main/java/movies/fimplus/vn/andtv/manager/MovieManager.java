/*
 * Starts playback of a title and sends the outcome to a MovieCallback. Detail-based calls fetch
 * the movie, and checkMovie then sends it one of four ways: hidden titles cancel, subscribed
 * titles open a server play session and fetch a playlist, pay-per-view titles open the TVOD select
 * or confirm dialog, and all others are handed to PaymentManager. The free-film path skips the
 * entitlement checks and the server session, and uses a locally generated session id instead. The
 * methods share mMovieId, mMovieDetail, mSessionPlayId and the current-session key stored through
 * SFUtils, so the callback should be set before any play call.
 */
package movies.fimplus.vn.andtv.manager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.PurchaseEvent;
import com.google.gson.Gson;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.UUID;

import movies.fimplus.vn.andtv.R;
import movies.fimplus.vn.andtv.UIApplication;
import movies.fimplus.vn.andtv.activity.MessageUtils;
import movies.fimplus.vn.andtv.activity.MoviePlayerActivity;
import movies.fimplus.vn.andtv.callback.MessageCallBack;
import movies.fimplus.vn.andtv.fragment.DialogConfirmRentMovie;
import movies.fimplus.vn.andtv.fragment.paymentScreen.paymentTvod.TvodConfirmFragment;
import movies.fimplus.vn.andtv.fragment.paymentScreen.paymentTvod.TvodSelectMethodFragment;
import movies.fimplus.vn.andtv.model.PlaylistResponse;
import movies.fimplus.vn.andtv.model.ResponseError;
import movies.fimplus.vn.andtv.model.device.SessionPlay;
import movies.fimplus.vn.andtv.model.movie.MovieRespose;
import movies.fimplus.vn.andtv.model.payment.MethodResponse;
import movies.fimplus.vn.andtv.model.payment.MethodsAndSourcesResponse;
import movies.fimplus.vn.andtv.model.payment.PaymentTvodNewFlow;
import movies.fimplus.vn.andtv.model.user.UserInfo;
import movies.fimplus.vn.andtv.service.CMService;
import movies.fimplus.vn.andtv.service.ServiceUtils;
import movies.fimplus.vn.andtv.utils.DialogUtils;
import movies.fimplus.vn.andtv.utils.SFUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MovieManager {
    /**
     * Receives every outcome (player started, playlist ready, error, purchase success, cancel); it
     * may be null, and most call sites check for that before using it.
     */
    private MovieCallback mCallback;
    private Activity mContext;
    /**
     * The id sent to the session and playlist calls; for a "Show" it is the current episode's id
     * rather than the show's own id.
     */
    private String mMovieId;
    /**
     * Filled from the server's create-session response on the subscribed path, or from a random
     * UUID on the free-film path; either way it is written into the playlist key before the player
     * starts.
     */
    private String mSessionPlayId;
    private boolean mIsFullscreen;
    private long mCurrentWatchingAutoTime;
    private boolean mIsResume;
    private SFUtils mUtils;
    private Dialog mDialog;
    private Call<MovieRespose> mMovieResposeCall;
    private Call<PlaylistResponse> mPlaylistResponseCall;
    private Call<SessionPlay> mSessionPlayCall;
    private Call<SessionPlay> mDelteSessionPlayCall;
    private MovieRespose mMovieDetail;
    private DialogConfirmRentMovie mConfirmBuyTVODDialog;
    private boolean mIsMoviePlayer = false;
    /**
     * Read only in getLinkPlay, so it must be set before a play call reaches the playlist request
     * in order to take effect.
     */
    boolean isOff4K = false;
    private PaymentTvodNewFlow paymentTvodNewFlow;
    /**
     * A value of 1 makes startMoviePlayerActivity hand the playlist to the callback instead of
     * launching MoviePlayerActivity; the default 0 launches the player.
     */
    private int mType = 0;
    public String TAG = MovieManager.class.getSimpleName();
    // constractor
    public MovieManager(Activity context) { // xem bình thường
        this.mContext = context;
        mUtils = new SFUtils(mContext);
    }

    /**
     * Use type 1 when the caller shows the playlist itself, for example inside an embedded player.
     */
    public MovieManager(Activity context, int type) { // xem bình thường
        this.mContext = context;
        mUtils = new SFUtils(mContext);
        this.mType = type;
    }

    /**
     * With isMoviePlayer true, PaymentManager is built in its player mode, and a failed purchase
     * also calls onBackPressed on the activity.
     */
    public MovieManager(Activity context, int type, boolean isMoviePlayer) { // xem bình thường
        this.mContext = context;
        mUtils = new SFUtils(mContext);
        this.mType = type;
        this.mIsMoviePlayer = isMoviePlayer;
    }

    public void setOff4K(boolean isOff4k) {
        this.isOff4K = isOff4k;
    }


    /**
     * Uses the given detail object as is, with no network fetch, then runs the entitlement checks;
     * paymentTvodNewFlow keeps whatever an earlier playTvod call left in it.
     */
    public void play(MovieRespose movie, boolean isResume) {


        this.mMovieDetail = movie;
        // getType() must be non-null here; for a "Show", getEpisodeInfo().getEpisode() must also
        // be present, or this line throws.
        if(movie.getType().equals("Show")) {
            mMovieId = movie.getEpisodeInfo().getEpisode().getId();
        }else{
            mMovieId = movie.getId();
        }
        this.mIsResume = isResume;
        checkMovie(); // play movie
    }

    /**
     * Same as play(movie, isResume), but it stores the TVOD payment flow first, so a pay-per-view
     * title can open the select or confirm dialog, and it passes isFromHome on to those dialogs.
     */
    public void playTvod(MovieRespose movie, boolean isResume,PaymentTvodNewFlow paymentTvodNewFlow, boolean isFromHome) {
        this.mMovieDetail = movie;
        this.paymentTvodNewFlow = paymentTvodNewFlow;
        if(movie.getType().equals("Show")) {
            mMovieId = movie.getEpisodeInfo().getEpisode().getId();
        }else{
            mMovieId = movie.getId();
        }
        this.mIsResume = isResume;
        checkMovie(isFromHome); // play movie
    }


    /**
     * Fetches the detail first; the entitlement checks run inside the detail callback, and
     * mIsResume keeps its previous value.
     */
    public void play(String movieId) {
        this.mMovieId = movieId;
        getMovieDetail(false);
    }

    /**
     * Fetches the detail, then requests the free-episode playlist, with no subscription or
     * pay-per-view check.
     */
    public void playFreeFilm(String movieId) {
        this.mMovieId = movieId;
        getFreeMovieDetail(false);
    }

    public void play(String movieId, boolean isResume) {
        this.mMovieId = movieId;
        this.mIsResume = isResume;
        getMovieDetail(false);
    }

    public void playFreeFilm(String movieId, boolean isResume) {
        this.mMovieId = movieId;
        this.mIsResume = isResume;
        getFreeMovieDetail(false);
    }

    public void play(String movieId, boolean isResume, boolean isFromHome) {
        this.mMovieId = movieId;
        this.mIsResume = isResume;
        getMovieDetail(isFromHome);
    }

    public void playFreeFilmFromHome(String movieId, boolean isResume, boolean isFromHome) {
        this.mMovieId = movieId;
        this.mIsResume = isResume;
        getFreeMovieDetail(isFromHome);

    }

    /**
     * Shorthand for play(movie, true), which resumes from the last position.
     */
    public void playAndResume(MovieRespose movie) {
        play(movie, true);
    }

    /**
     * Goes straight to the free playlist request with resume on, without refetching the detail.
     */
    public void playFreeFilm(MovieRespose movie) {
        playFreeFilm(movie, true);
    }

    /**
     * Unlike startMoviePlayerActivity, no server session is created here; the session id is a
     * fresh client UUID made on each call.
     */
    private void startMoviePlayerActivityFreeFilm(PlaylistResponse playlist) {
        mSessionPlayId = UUID.randomUUID().toString();

        // bắt đầu player
        Intent intent = new Intent(mContext, MoviePlayerActivity.class);
        // The playlist key is optional; when it is absent the player gets no session id.
        if (null != playlist.getKey()) playlist.getKey().setSession_id(mSessionPlayId);
        intent.putExtra("playlist", playlist);
        intent.putExtra("movie_detail", mMovieDetail);
        intent.putExtra("is_resume", mIsResume);
        intent.putExtra("is_fullscreen", mIsFullscreen);
        intent.putExtra("current_watching_time", mCurrentWatchingAutoTime);
        try {
            // Both launch paths use request code 10101, so the calling activity's onActivityResult
            // sees the same code for free and paid playback.
            mContext.startActivityForResult(intent, 10101);
            // onPlay fires only after startActivityForResult returns normally; if the launch
            // throws, the caller gets onError and a generic message instead.
            if (null != mCallback) mCallback.onPlay();
        } catch (Exception ex) {
            if (null != mCallback) mCallback.onError();
            MessageUtils.showMessageUnknow(null, mContext);
            ex.printStackTrace();
        }


    }

    /**
     * Only one stored session is allowed; when one exists, it is deleted first and the delete
     * callback calls this method again. For example, with a stored id "abc": the delete succeeds,
     * the key is set to "", and the second run creates a new session.
     */
    public void createSeasonPlay() {
        if (isSessionPlayExist()) {
            deleteSessionPlay(true);
            return;
        }

        // get token user
        String userToken = mUtils.getCasToken();
        // get user info
        UserInfo user = mUtils.getUserInfo();
        // Sent as an empty string when there is no stored user or profile.
        String userID = "";
        if (null != user && null != user.getUser_profile()) userID = user.getUser_profile().getId();
        mSessionPlayCall = ServiceUtils.createCasService(mContext).createSessionPlay("/api/v1/sessions", "post", userToken, userID, mMovieId);
        mSessionPlayCall.enqueue(new Callback<SessionPlay>() {
            @Override
            public void onResponse(Call<SessionPlay> call, Response<SessionPlay> response) {
                if (response.isSuccessful()) { // create session play success
                    // save current session play
                    mSessionPlayId = response.body().getSessionPlayId();
                    mUtils.putString(SFUtils.KEY_CURREENT_SESSION_PLAY, mSessionPlayId);
                    // get playlist
                    getLinkPlay();
                } else  {// create session play error
                    ResponseError err = null;
                    try {
                        Gson gson = new Gson();
                        // Any failure while reading or parsing the error body leaves err null,
                        // which falls through to the generic server-message branch.
                        err = gson.fromJson(response.errorBody().string(), ResponseError.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if(null == err) { // error khong xac dinh
                        MessageUtils.showMessageCast(response.errorBody(), response.code(), mContext);
                    } else if(2002 == err.getError() || 2010 == err.getError()) {// loi vuot qua gioi han
                        openDeviceManageWeb(err.getMessage());
                    } else{ // error khong xac dinh
                        MessageUtils.showMessageCast(response.errorBody(), response.code(), mContext);
                    }

                    // Runs after the message in every error branch, so the caller always learns
                    // that the session request failed.
                    if (null != mCallback) mCallback.onError();
                    UIApplication.getAppTracker().trackResponseError(response, call);
                }
            }

            @Override
            public void onFailure(Call<SessionPlay> call, Throwable t) { // err exception
                MessageUtils.showMessageUnknow(t, mContext);
                if (null != mCallback) mCallback.onError();
                UIApplication.getAppTracker().trackException(t, call);
            }
        });
    }
    Dialog mDialogMessage;
    /**
     * Shows a message dialog whose only button dismisses it; mDialogMessage is kept so that the
     * button's handler can dismiss it.
     */
    private void openDeviceManageWeb(String message) {
        mDialogMessage = DialogUtils.dialogMessage(mContext, new MessageCallBack() {
            @Override
            public void OnSubmit() {
                if (mDialogMessage != null) {
                    mDialogMessage.dismiss();
                }
            }
        }, mContext.getString(R.string.settings_message), message, mContext.getString(R.string.str_back));
        mDialogMessage.show();
    }

    /**
     * Both branches make the same getPlayListById call; only the service factory differs,
     * depending on isOff4K.
     */
    public void getLinkPlay() {
        CMService cmService = null;
        if(isOff4K) {
            cmService = ServiceUtils.createCmServiceNot4K(mContext);
            mPlaylistResponseCall = cmService.getPlayListById(mMovieId, mSessionPlayId);
        }else {
            cmService = ServiceUtils.createCmService(mContext);
            mPlaylistResponseCall = cmService.getPlayListById(mMovieId, mSessionPlayId);
        }

        // A successful response goes straight to startMoviePlayerActivity; an HTTP error or an
        // exception shows a message, reports onError and is tracked.
        mPlaylistResponseCall.enqueue(new Callback<PlaylistResponse>() {
            @Override
            public void onResponse(Call<PlaylistResponse> call, Response<PlaylistResponse> response) {
                if (response.isSuccessful()) { // lay playlist success
                    startMoviePlayerActivity(response.body());
                } else {// lay playlist error
                    MessageUtils.showMessageCast(response.errorBody(), response.code(), mContext);
                    if (null != mCallback) mCallback.onError();
                    UIApplication.getAppTracker().trackResponseError(response, call);
                }
            }

            @Override
            public void onFailure(Call<PlaylistResponse> call, Throwable t) { // lay playlist exception
                MessageUtils.showMessageUnknow(t, mContext);
                if (null != mCallback) mCallback.onError();
                UIApplication.getAppTracker().trackException(t, call);
            }
        });
    }


    /**
     * When mType is 1 and no callback is set, this returns without doing anything, and no player
     * is started.
     */
    private void startMoviePlayerActivity(PlaylistResponse playlist) {
        if(mType == 1) {
            if (mCallback != null) {
                if (null != playlist.getKey())
                    playlist.getKey().setSession_id(mSessionPlayId);
                // Gives the caller both the detail and the playlist with its session id already
                // filled in, so the caller can start its own player.
                mCallback.onPlay(mMovieDetail, playlist);
            }
            return;
        }

        // bắt đầu player
        Intent intent = new Intent(mContext, MoviePlayerActivity.class);
        if (null != playlist.getKey()) playlist.getKey().setSession_id(mSessionPlayId);
        intent.putExtra("playlist", playlist);
        intent.putExtra("movie_detail", mMovieDetail);
        intent.putExtra("is_resume", mIsResume);
        intent.putExtra("is_fullscreen", mIsFullscreen);
        intent.putExtra("current_watching_time", mCurrentWatchingAutoTime);
        try {
            mContext.startActivityForResult(intent, 10101);
            if (null != mCallback) mCallback.onPlay();
        } catch (Exception ex) {
            if (null != mCallback) mCallback.onError();
            MessageUtils.showMessageUnknow(null, mContext);
            ex.printStackTrace();
        }
    }

    /**
     * Skips the visibility, subscription and pay-per-view checks that checkMovie applies, and
     * requests the free playlist at once.
     */
    public void playFreeFilm(MovieRespose movie, boolean isResume) {

        this.mMovieDetail = movie;
        if(movie.getType().equals("Show")) {
            mMovieId = movie.getEpisodeInfo().getEpisode().getId();
        }else{
            mMovieId = movie.getId();
        }
        this.mIsResume = isResume;
        getLinkFreeFilmPlay();
    }
    Call<PlaylistResponse> mCallPlaylist;
    public void getLinkFreeFilmPlay() {
        // mMovieId is passed for both parameters of the free-episode request.
        mCallPlaylist = ServiceUtils.createCmService(mContext).getLinkPlayEpisodeFree(mMovieId, mMovieId);
        mCallPlaylist.enqueue(new Callback<PlaylistResponse>() {
            @Override
            public void onResponse(Call<PlaylistResponse> call, Response<PlaylistResponse> response) {
                // Unlike getLinkPlay, this also requires a non-null body before launching the
                // player.
                if (response.isSuccessful() && null != response.body()) { // lay playlist success
                    PlaylistResponse res = response.body();
                    startMoviePlayerActivityFreeFilm(res);
                } else {// lay playlist error
                    if (null != mCallback) mCallback.onError();
                    MessageUtils.showMessageCast(response.errorBody(), response.code(), mContext);
                    UIApplication.getAppTracker().trackResponseError(response, call);
                }
            }

            @Override
            public void onFailure(Call<PlaylistResponse> call, Throwable t) { // lay playlist exception
                if (null != mCallback) mCallback.onError();
                MessageUtils.showMessageUnknow(t, mContext);
                UIApplication.getAppTracker().trackException(t, call);
            }
        });
    }

    /**
     * Deletes the stored session without creating a new one.
     */
    public void deleteSessionPlay() {
        deleteSessionPlay(false);
    }

    /**
     * The URL is built from the stored session id, not from mSessionPlayId, so it targets whatever
     * session was last saved. When nothing is stored, nothing happens and no callback fires.
     */
    private void deleteSessionPlay(final boolean createAgain) { // delete session play
        // get current session play
        String currentSessionPlay = mUtils.getString(SFUtils.KEY_CURREENT_SESSION_PLAY);
        if (TextUtils.isEmpty(currentSessionPlay)) return;
        // delete session play
        String url = "/api/v1/sessions/sessionplayid/" + currentSessionPlay;
        mDelteSessionPlayCall = ServiceUtils.createCasService(mContext).deleteSessionPlay(url, "delete");
        mDelteSessionPlayCall.enqueue(new Callback<SessionPlay>() {
            @Override
            public void onResponse(Call<SessionPlay> call, Response<SessionPlay> response) {
                // save current session play
                mUtils.putString(SFUtils.KEY_CURREENT_SESSION_PLAY, "");
                if (createAgain) createSeasonPlay();
                if (!response.isSuccessful()) {
                    UIApplication.getAppTracker().trackResponseError(response, call);

                }
            }

            @Override
            public void onFailure(Call<SessionPlay> call, Throwable t) {
                // A failure is shown to the user only when a new session was wanted; a plain
                // delete fails silently apart from tracking.
                if (createAgain) {
                    MessageUtils.showMessageUnknow(t, mContext);
                    if (null != mCallback) mCallback.onError();
                }
                UIApplication.getAppTracker().trackException(t, call);
            }
        });
    }


    /**
     * Treats a null or empty stored value as "no session".
     */
    private boolean isSessionPlayExist() {
        return !TextUtils.isEmpty(mUtils.getString(SFUtils.KEY_CURREENT_SESSION_PLAY));
    }

    // interface
    public interface MovieCallback {
        void onPlay();

        void onPlay(MovieRespose movie,PlaylistResponse playlist);

        void onError();

        void OnSuccess();

        void onCancel();
    }

    public void setCallback(MovieCallback callback) {
        this.mCallback = callback;
    }

    /**
     * When opened from home and not subscribed, the caller gets onPlay(detail, null), and
     * checkMovie() still runs afterwards, unlike in getFreeMovieDetail.
     */
    private void getMovieDetail(boolean isFromHome) {

        mMovieResposeCall = ServiceUtils.createCmService(mContext).getMovieById(mMovieId);
        mMovieResposeCall.enqueue(new Callback<MovieRespose>() {
            @Override
            public void onResponse(Call<MovieRespose> call, Response<MovieRespose> response) {
                if (response.isSuccessful()) { // get movie success
                    mMovieDetail = response.body();
                    try {
                        // Any exception thrown by this callback invocation is caught below, so it
                        // cannot stop checkMovie from running.
                        if (mMovieDetail != null && isFromHome && !mMovieDetail.isSubscribed()) { // check paymentTvod
                            mCallback.onPlay(mMovieDetail, null);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    // Calls the overload without isFromHome; for pay-per-view titles the dialogs
                    // open only if paymentTvodNewFlow was set by an earlier playTvod call.
                    checkMovie();
                } else {// get movie error
                    MessageUtils.showMessageCast(response.errorBody(), response.code(), mContext);
                    if (null != mCallback) mCallback.onError();
                }
            }

            @Override
            public void onFailure(Call<MovieRespose> call, Throwable t) { // get movie exception
                MessageUtils.showMessageUnknow(t, mContext);
                if (null != mCallback) mCallback.onError();
            }
        });
    }

    /**
     * For unsubscribed titles opened from home, it stops after onPlay(detail, null); otherwise it
     * goes on to the free playlist request.
     */
    private void getFreeMovieDetail(final Boolean isFromHome) {

        mMovieResposeCall = ServiceUtils.createCmService(mContext).getMovieById(mMovieId);
        mMovieResposeCall.enqueue(new Callback<MovieRespose>() {
            @Override
            public void onResponse(Call<MovieRespose> call, Response<MovieRespose> response) {
                if (response.isSuccessful()) { // get movie success
                    mMovieDetail = response.body();
                    try {
                        if (mMovieDetail != null && isFromHome && !mMovieDetail.isSubscribed()) { // check paymentTvod
                            mCallback.onPlay(mMovieDetail, null);
                            return;
                        }
                        // Any exception thrown while setting up the playlist request is caught
                        // below, with only a stack trace and no callback.
                        getLinkFreeFilmPlay();

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {// get movie error
                    MessageUtils.showMessageCast(response.errorBody(), response.code(), mContext);
                    if (null != mCallback) mCallback.onError();
                }
            }

            @Override
            public void onFailure(Call<MovieRespose> call, Throwable t) { // get movie exception
                MessageUtils.showMessageUnknow(t, mContext);
                if (null != mCallback) mCallback.onError();
            }
        });
    }

    PaymentManager paymentManager;
    private MethodResponse.MethodsEntity methodsEntity;

    /**
     * Checks are made in this order: missing detail, then visibility, then subscription, then
     * pay-per-view, then the package purchase. Each branch sends the caller at most one immediate
     * outcome before any later asynchronous result.
     */
    private void checkMovie() {
        if (mMovieDetail == null) {
            if (null != mCallback) mCallback.onError();
            return;
        }
        // A missing visibility object counts as visible; only an explicit false status blocks
        // playback, showing the server's message as a toast.
        if(mMovieDetail.getVisiableOn() != null && !mMovieDetail.getVisiableOn().isStatus()) {
            Toast.makeText(mContext, mMovieDetail.getVisiableOn().getMessage(), Toast.LENGTH_LONG).show();
            if (null != mCallback) mCallback.onCancel();
            return;
        }

        // kiem tra phim free, phim subcribed, phim ppv, phim lại regis
        if(mMovieDetail.isSubscribed()) { // phim da regis
            // phim da kich hoat, goi api createSession chay phim
            createSeasonPlay();

        }else{ // phim lais
            // kiem tra la phim tra phi hay hay phim can kich hoat
            if(mMovieDetail.isPpv()) { // phim tra phi (ppv)
                // Without a payment flow or a chosen method entity, nothing is shown and no
                // callback fires.
                if(paymentTvodNewFlow != null && paymentTvodNewFlow.getmMethodsEntity() != null) {

                    // check chua chon goi cuoc
                    if (mUtils.getDefaultPayment().equals("")) { // giao dien select goi cuoc
                        // An empty saved default payment means the user has not chosen a method
                        // yet, so the full selection screen opens.
                        showSelectMethodFragment(mContext, paymentTvodNewFlow, mMovieDetail, false);
                    } else { // giao dien xac nhan goi cuoc
                        showConfirmFragment(mContext, paymentTvodNewFlow, mMovieDetail, false);
                    }
                }
            }else{ // phim can kich hoat
                // onCancel fires before the purchase starts, so a caller can get onCancel and
                // later onPlay when the purchase succeeds.
                if (null != mCallback) mCallback.onCancel();
                if(mIsMoviePlayer)
                    paymentManager = new PaymentManager(mContext, true);
                else
                    paymentManager = new PaymentManager(mContext);
                paymentManager.setCallback(new PaymentManager._CallbackPayment() {
                    @Override
                    public void onBuy(boolean isSuccess) {
                        if(isSuccess) {
                            if (mCallback != null) mCallback.onPlay();
                        }else{
                            if (null != mCallback) mCallback.onCancel();
                            // Inside the player, a failed or cancelled purchase also calls
                            // onBackPressed on the activity.
                            if(mIsMoviePlayer) mContext.onBackPressed();
                        }

                        // log purchase event
                        try{
                            // The price and type are read from paymentTvodNewFlow; if it is null
                            // here, the exception is swallowed and no purchase event is logged.
                            Answers.getInstance().logPurchase(new PurchaseEvent()

                                    .putItemPrice(BigDecimal.valueOf(paymentTvodNewFlow.getmMethodsEntity().getPrice()))
                                    .putCurrency(Currency.getInstance("VND"))
                                    .putItemName(mMovieDetail.getTitle())
                                    .putItemType(paymentTvodNewFlow.getmMethodsEntity().getType())
                                    .putSuccess(isSuccess));
                        }catch (Exception ex){}
                    }
                });
                // Passes the detail's own id, which for a show differs from the episode id held in
                // mMovieId.
                paymentManager.handlePaymentForPlayMovieInPackage(mMovieDetail.getId(), mMovieDetail.isSubscribed());
            }
        }
    }

    /**
     * Same decision order as checkMovie(), but isFromHome is passed on to the TVOD dialogs.
     */
    private void checkMovie(boolean isFromHome) {
        if (mMovieDetail == null) {
            if (null != mCallback) mCallback.onError();
            return;
        }

        if(mMovieDetail.getVisiableOn() != null && !mMovieDetail.getVisiableOn().isStatus()) {
            Toast.makeText(mContext, mMovieDetail.getVisiableOn().getMessage(), Toast.LENGTH_LONG).show();
            if (null != mCallback) mCallback.onCancel();
            return;
        }

        // kiem tra phim free, phim subcribed, phim ppv, phim lại regis
        if(mMovieDetail.isSubscribed()) { // phim da regis
            // phim da kich hoat, goi api createSession chay phim
            createSeasonPlay();

        }else{ // phim lais
            // kiem tra la phim tra phi hay hay phim can kich hoat
            if(mMovieDetail.isPpv()) { // phim tra phi (ppv)
                if(paymentTvodNewFlow != null && paymentTvodNewFlow.getmMethodsEntity() != null) {

                    // check chua chon goi cuoc
                    if (mUtils.getDefaultPayment().equals("")) { // giao dien select goi cuoc
                        // isFromHome tells the dialog whether playback began from the home screen.
                        showSelectMethodFragment(mContext, paymentTvodNewFlow, mMovieDetail, isFromHome);
                    } else { // giao dien xac nhan goi cuoc
                        showConfirmFragment(mContext, paymentTvodNewFlow, mMovieDetail, isFromHome);
                    }
                }
            }else{ // phim can kich hoat
                if (null != mCallback) mCallback.onCancel();
                if(mIsMoviePlayer)
                    paymentManager = new PaymentManager(mContext, true);
                else
                    paymentManager = new PaymentManager(mContext);
                paymentManager.setCallback(new PaymentManager._CallbackPayment() {
                    @Override
                    public void onBuy(boolean isSuccess) {
                        if(isSuccess) {
                            if (mCallback != null) mCallback.onPlay();
                        }else{
                            if (null != mCallback) mCallback.onCancel();
                            if(mIsMoviePlayer) mContext.onBackPressed();
                        }

                        // log purchase event
                        try{
                            Answers.getInstance().logPurchase(new PurchaseEvent()

                                    .putItemPrice(BigDecimal.valueOf(paymentTvodNewFlow.getmMethodsEntity().getPrice()))
                                    .putCurrency(Currency.getInstance("VND"))
                                    .putItemName(mMovieDetail.getTitle())
                                    .putItemType(paymentTvodNewFlow.getmMethodsEntity().getType())
                                    .putSuccess(isSuccess));
                        }catch (Exception ex){}
                    }
                });
                paymentManager.handlePaymentForPlayMovieInPackage(mMovieDetail.getId(), mMovieDetail.isSubscribed());
            }
        }
    }

    /**
     * Looks up mSessionPlayId, which on the free-film path is a local UUID rather than a server
     * session; the caller's callback handles the result.
     */
    public void checkSessionPlay(Callback<Object> callback) {

        String url = "/api/v1/sessions/sessionplayid/" + mSessionPlayId;
        ServiceUtils.createCasService(mContext).getSessionPlay(url, "get")
                .enqueue(callback);
    }

    /**
     * Cancels the detail, playlist, create-session and delete-session calls that have already been
     * enqueued, and clears their fields; any exception during cancellation is ignored.
     */
    public void deleteCallApi() {
        try {
            if (null != mMovieResposeCall && mMovieResposeCall.isExecuted()) {
                mMovieResposeCall.cancel();
                mMovieResposeCall = null;
            }
            if (null != mPlaylistResponseCall && mPlaylistResponseCall.isExecuted()) {
                mPlaylistResponseCall.cancel();
                mPlaylistResponseCall = null;
            }
            if (null != mSessionPlayCall && mSessionPlayCall.isExecuted()) {
                mSessionPlayCall.cancel();
                mSessionPlayCall = null;
            }
            if (null != mDelteSessionPlayCall && mDelteSessionPlayCall.isExecuted()) {
                mDelteSessionPlayCall.cancel();
                mDelteSessionPlayCall = null;
            }
        }catch (Exception ex){}
    }

    /**
     * Kept as fields so that a new show call dismisses the previous dialog, and so each dialog's
     * callbacks can dismiss it.
     */
    TvodSelectMethodFragment selectMethodFragment = null;
    TvodConfirmFragment confirmFragment = null;
    /**
     * OnCancel only closes the dialog; OnSuccessAndPlay maps to the caller's onPlay, and OnSuccess
     * maps to the caller's OnSuccess.
     */
    private void showSelectMethodFragment(Activity act, PaymentTvodNewFlow paymentTvodNewFlow, MovieRespose movieRespose, boolean   isFromHome) {
        if(selectMethodFragment != null) {
            selectMethodFragment.dismiss();
        }
        selectMethodFragment = TvodSelectMethodFragment.newInstance(act, paymentTvodNewFlow, movieRespose, new TvodSelectMethodFragment.BuyTVODCallBack() {
            @Override
            public void OnCancel() {
                if(null != selectMethodFragment) selectMethodFragment.dismiss();
            }

            @Override
            public void OnSuccessAndPlay() {
                if(null != selectMethodFragment) selectMethodFragment.dismiss();

                if (mCallback != null) {
                    mCallback.onPlay();
                }
            }

            @Override
            public void OnSuccess() {
                if(null != selectMethodFragment) selectMethodFragment.dismiss();

                if (mCallback != null) {
                    mCallback.OnSuccess();
                }
            }
        }, false, isFromHome);
        selectMethodFragment.show(act.getFragmentManager(), TvodSelectMethodFragment.class.getSimpleName());
    }

    private void showConfirmFragment(Activity act, PaymentTvodNewFlow paymentTvodNewFlow, MovieRespose movieRespose, boolean isFromHome) {
        if(confirmFragment  != null) {
            confirmFragment.dismiss();
        }
        // the last method matching the default payment name is used
        MethodsAndSourcesResponse.MethodsBean selectedMethod = null;
        // The list of discount methods must be non-null; each entry's type is compared with the
        // saved default payment name.
        for(MethodsAndSourcesResponse.MethodsBean method:paymentTvodNewFlow.getmListMethodDiscount()) {
            if(method.getType().equals(mUtils.getDefaultPaymentName())) {
                selectedMethod = method;
            }
        }

        if(selectedMethod != null) {
            // Writes the chosen discount method into the flow, so the confirm dialog and later
            // readers of the flow see the same method.
            paymentTvodNewFlow.setmMethodsEntity(selectedMethod);
            confirmFragment = TvodConfirmFragment.newInstance(act, paymentTvodNewFlow,movieRespose, selectedMethod, true, new TvodSelectMethodFragment.BuyTVODCallBack() {

                @Override
                public void OnCancel() {
                    if(null != confirmFragment) confirmFragment.dismiss();
                }

                @Override
                public void OnSuccessAndPlay() {
                    if(null != confirmFragment) confirmFragment.dismiss();

                    if (mCallback != null) {
                        mCallback.onPlay();
                    }
                }

                @Override
                public void OnSuccess() {
                    if(null != confirmFragment) confirmFragment.dismiss();

                    if (mCallback != null) {
                        mCallback.OnSuccess();
                    }
                }
            }, isFromHome);
            confirmFragment.show(act.getFragmentManager(), TvodConfirmFragment.class.getSimpleName());
        } else {
            // When the saved default name matches no discount method, for example a method no
            // longer offered, the selection screen opens instead.
            showSelectMethodFragment(act, paymentTvodNewFlow, movieRespose, isFromHome);
        }

    }
}
