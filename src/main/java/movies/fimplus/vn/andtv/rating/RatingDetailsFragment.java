/*
 * Shows a dialog where the user picks one to five stars for a movie, sees the question and keyword
 * chips that movieRating holds for that star count, toggles chips, and submits. The rating bar
 * listener rebuilds mList from the chosen level's keyword JSON. RatingAdapterMessage draws that
 * shared list and reports chip clicks and up/down keys back through RatingCallBack, and addRating
 * reads the toggled entries from the same list to build the request. Views are bound in
 * onCreateView before onViewCreated wires the listeners. On success the dialog closes and the
 * RatingManaCallBack receives the movie ID.
 */
package movies.fimplus.vn.andtv.rating;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;

import movies.fimplus.vn.andtv.R;
import movies.fimplus.vn.andtv.UIApplication;
import movies.fimplus.vn.andtv.activity.MessageUtils;
import movies.fimplus.vn.andtv.customview.HeaderView;
import movies.fimplus.vn.andtv.service.ServiceUtils;
import movies.fimplus.vn.andtv.utils.DialogUtils;
import movies.fimplus.vn.andtv.utils.MarginDecoration;

import org.json.JSONArray;
import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RatingDetailsFragment extends DialogFragment implements
    View.OnClickListener, RatingAdapterMessage.RatingCallBack {

  protected HeaderView hvLayout;
  protected TextView tvDes;
  protected TextView tvQuestion;
  protected RecyclerView rvQuestion;
  protected Button btnCancel;
  protected Button btnSubmit;
  protected RatingBar rbRating;

  private View rootView;
  private RatingAdapterMessage mAdapterMessage;
  /**
   * Backing list shared with mAdapterMessage. It is cleared and refilled in place so the adapter
   * keeps the same reference, and each entry's status marks a selected keyword.
   */
  private ArrayList<RatingDetailsModel> mList;
  private Activity mActivity;
  private MovieRating movieRating;
  private String movieID;
  /**
   * Loading dialog shown while the rating request runs; it is dismissed both on a response and on
   * a failure.
   */
  private Dialog mLoDialog;
  private RatingManager.RatingManaCallBack callBack;
  /**
   * Star count last chosen, kept at least 1 by the rating listener; addRating sends it doubled.
   */
  private int point;

  /**
   * Arguments are stored straight into fields, and the rating and movie ID are also kept in the
   * bundle so a recreated dialog can restore them in onCreate. The frameless style with the slide
   * theme is set before the dialog is created.
   */
  public static RatingDetailsFragment newInstance(Activity mActivity, MovieRating movieRating,
      String movieID, RatingManager.RatingManaCallBack callBack) {
    Bundle bundle = new Bundle();
    bundle.putString("movieRating", new Gson().toJson(movieRating));
    bundle.putString("movieID", movieID);
    RatingDetailsFragment fragment = new RatingDetailsFragment();
    fragment.movieRating = movieRating;
    fragment.movieID = movieID;
    fragment.mActivity = mActivity;
    fragment.callBack = callBack;
    fragment.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogSlideAnim);
    fragment.setArguments(bundle);

    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (movieRating == null && getArguments() != null) {
      movieRating = new Gson().fromJson(getArguments().getString("movieRating"), MovieRating.class);
      movieID = getArguments().getString("movieID");
    }
    if (mActivity == null) {
      mActivity = getActivity();
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.rating_details_fragment, null);
    // initView must run here so the view fields used in onViewCreated are already bound.
    initView(rootView);
    return rootView;
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // The loader is only created here; addRating shows it when a request starts.
    mLoDialog = DialogUtils.loadding(mActivity);
    if (movieRating != null && movieRating.getTitle() != null) {
      hvLayout.setTvTitle(movieRating.getTitle());
    }

    // The header's back action closes the dialog the same way the cancel button does.
    hvLayout.setCallBack(() -> {
      if (getDialog() != null) {
        getDialog().dismiss();
      }
    });

    mList = new ArrayList<>();
    mAdapterMessage = new RatingAdapterMessage(mList, this, mActivity);
    // Keywords scroll in a single horizontal row.
    rvQuestion.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL,
        false));
    rvQuestion.addItemDecoration(new MarginDecoration(mActivity));
    rvQuestion.setAdapter(mAdapterMessage);

    // RatingBar fires this for user and programmatic changes alike, including the setRating(5)
    // call below, so the level-5 question and keywords load before any input. The cast truncates,
    // so a rating of 3.5 becomes 3.
    rbRating.setOnRatingBarChangeListener((ratingBar, rating, fromUser) -> {
      try {
        int value = (int) rating;
        point = value;

        // A zero rating is pushed back to one; setting the bar to 1 fires this listener again with
        // 1, and that call loads the level-1 content.
        if (point < 1) {
          point = 1;
          ratingBar.setRating(1);
        }
        // Each case reads the question and keyword JSON of the matching level object from
        // movieRating and replaces the list contents, so keywords chosen at another level are
        // dropped whenever the star count changes.
        switch (value) {
          case 1:
            tvQuestion.setText(movieRating.getPoint().get_$1().getQuestion());
            mList.clear();
            mList.addAll(buildListDat(movieRating.getPoint().get_$1().getKeyword()));
            mAdapterMessage.updatePost(-1);
            mAdapterMessage.notifyDataSetChanged();
            break;
          case 2:
            tvQuestion.setText(movieRating.getPoint().get_$2().getQuestion());
            mList.clear();
            mList.addAll(buildListDat(movieRating.getPoint().get_$2().getKeyword()));
            mAdapterMessage.updatePost(-1);
            mAdapterMessage.notifyDataSetChanged();
            break;
          case 3:
            tvQuestion.setText(movieRating.getPoint().get_$3().getQuestion());
            mList.clear();
            mList.addAll(buildListDat(movieRating.getPoint().get_$3().getKeyword()));
            mAdapterMessage.updatePost(-1);
            mAdapterMessage.notifyDataSetChanged();
            break;
          case 4:
            tvQuestion.setText(movieRating.getPoint().get_$4().getQuestion());
            mList.clear();
            mList.addAll(buildListDat(movieRating.getPoint().get_$4().getKeyword()));
            mAdapterMessage.updatePost(-1);
            mAdapterMessage.notifyDataSetChanged();
            break;
          case 5:
            tvQuestion.setText(movieRating.getPoint().get_$5().getQuestion());
            mList.clear();
            mList.addAll(buildListDat(movieRating.getPoint().get_$5().getKeyword()));
            mAdapterMessage.updatePost(-1);
            mAdapterMessage.notifyDataSetChanged();
            break;
        }
      } catch (Exception e) {
        Logger.e("Rating change error!", e);
      }
    });
    // Grows the rating bar while it has focus and shrinks it back when focus leaves.
    rbRating.setOnFocusChangeListener((view1, b) -> {
      if (b) {
        enlargeAnim(rbRating);
      } else {
        reduceAnim(rbRating);
      }
    });

    // intiData first sets tvQuestion to the title; the setRating(5) that follows triggers the
    // listener, which overwrites it with the level-5 question.
    intiData();
    rbRating.setRating(5);
    // Focus starts on submit, so a remote can send the default five-star rating with one press.
    btnSubmit.requestFocus();
  }

  /**
   * Keeps the end state through setFillAfter, so the view stays enlarged until reduceAnim replaces
   * the animation; clearAnimation first stops any running shrink.
   */
  public void enlargeAnim(final View view) {
    Animation animation = AnimationUtils.loadAnimation(view.getContext(), R.anim.uikit_enlarge_smal);

    animation.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {
      }

      @Override
      public void onAnimationEnd(Animation animation) {
      }

      @Override
      public void onAnimationRepeat(Animation animation) {

      }
    });
    animation.setFillAfter(true);
    view.clearAnimation();
    view.setAnimation(animation);
    animation.start();
  }

  /**
   * Mirror of enlargeAnim with the shrink animation, also held at its end state.
   */
  public void reduceAnim(final View view) {
    Animation animation = AnimationUtils.loadAnimation(view.getContext(), R.anim.uikit_reduce_smal);
    animation.setFillAfter(true);
    view.clearAnimation();
    view.startAnimation(animation);
    animation.start();
  }

  /**
   * Parses keyword as a JSON array and wraps each element's string form in a new
   * RatingDetailsModel. Null or empty input gives an empty list, and so does text that fails to
   * parse as an array. Example: ["a","b"] yields two models with keywords a and b.
   */
  private List buildListDat(String keyword) {
    if (keyword != null && !keyword.isEmpty()) {
      List list = new ArrayList();
      JSONArray jsonArray = null;
      try {
        jsonArray = new JSONArray(keyword);
        for (int i = 0; i < jsonArray.length(); i++) {
          RatingDetailsModel model = new RatingDetailsModel();
          model.setKeyword(jsonArray.get(i).toString());
          list.add(model);
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
      return list;
    }
    return new ArrayList();
  }

  private void intiData() {
    tvQuestion.setText(movieRating.getTitle());
    tvDes.setText(movieRating.getMessage());
  }

  /**
   * Toggles the chosen keyword's status, stores it back at its position and redraws the list.
   */
  @Override
  public void OnItemSelect(RatingDetailsModel model, int position) {
    if (model.isStatus()) {
      model.setStatus(false);
    } else {
      model.setStatus(true);
    }
    mList.set(position, model);
    mAdapterMessage.notifyDataSetChanged();
    try {
      // Focus is restored after 50 ms because notifyDataSetChanged rebinds the rows, and the
      // holder at position is looked up only once the list has been laid out again.
      new Handler().postDelayed(() -> {
        RowRatingHolder views = (RowRatingHolder) rvQuestion.findViewHolderForAdapterPosition(position);
        views.itemView.requestFocus();
      }, 50);
    } catch (Exception e) {
      Logger.e("Item select error!", e);
    }
  }

  /**
   * Called by the adapter to move focus out of the keyword row: OnKeyDown goes to submit, OnKeyUp
   * goes to the rating bar.
   */
  @Override
  public void OnKeyDown() {
    btnSubmit.requestFocus();
  }

  @Override
  public void OnKeyUp() {
    rbRating.requestFocus();
  }

  private void initView(View mRootView) {
    hvLayout = (HeaderView) mRootView.findViewById(R.id.hv_layout);
    tvDes = (TextView) mRootView.findViewById(R.id.tv_des);
    tvQuestion = (TextView) mRootView.findViewById(R.id.tv_question);
    rvQuestion = (RecyclerView) mRootView.findViewById(R.id.rv_question);
    btnCancel = (Button) mRootView.findViewById(R.id.btn_cancel);
    btnCancel.setOnClickListener(this);
    btnSubmit = (Button) mRootView.findViewById(R.id.btn_submit);
    btnSubmit.setOnClickListener(this);
    rbRating = (RatingBar) mRootView.findViewById(R.id.rb_rating);

  }

  @Override
  public void onClick(View view) {
    if (view.getId() == R.id.btn_cancel) {
      if (getDialog() != null) {
        getDialog().dismiss();
      }
    } else if (view.getId() == R.id.btn_submit) {
      addRating();
    }
  }

  /**
   * Shows the loader, collects the keywords whose status is set, and sends them as a Gson JSON
   * array with the movie ID, the rating ID and a score of point times two. Example: three stars
   * with a and b selected sends score 6 and ["a","b"]; nothing selected sends "[]".
   */
  private void addRating() {
    if (mLoDialog != null) {
      mLoDialog.show();
    }

    List listDev = new ArrayList();
    for (int i = 0; i < mList.size(); i++) {
      RatingDetailsModel model = mList.get(i);
      if (model.isStatus()) {
        listDev.add(model.getKeyword());
      }
    }

    String json = new Gson().toJson(listDev);
    int level = point;
    Call<String> call = ServiceUtils.createCmService(mActivity)
        .rateMovie(movieID, movieRating.getId(), level * 2, json.toString());
    call.enqueue(new Callback<String>() {
      // Success shows the thanks message when one is set, closes the dialog and notifies callBack.
      // An error response shows the server's message and is tracked. The loader is dismissed in
      // both cases.
      @Override
      public void onResponse(Call<String> call, Response<String> response) {
        if (response.isSuccessful()) {
          if (movieRating != null && movieRating.getThanksMessage() != null &&
              !movieRating.getThanksMessage().isEmpty()) {
            Toast.makeText(mActivity, movieRating.getThanksMessage(), Toast.LENGTH_SHORT).show();
          }

          if (getDialog() != null) {
            getDialog().dismiss();
          }

          if (callBack != null) {
            callBack.OnSuccess(movieID);
          }
        } else {
          String msgFromServer = MessageUtils.getString(response.errorBody(), mActivity);
          Toast.makeText(mActivity, msgFromServer, Toast.LENGTH_SHORT).show();
          UIApplication.getAppTracker().trackResponseError(response, call);
        }

        if (mLoDialog != null) {
          mLoDialog.dismiss();
        }
      }

      // Transport failures dismiss the loader, show a generic message and report the throwable.
      @Override
      public void onFailure(Call<String> call, Throwable t) {
        if (mLoDialog != null) {
          mLoDialog.dismiss();
        }
        String netWorkErrorMessage = MessageUtils.getUnknowMessage(t, mActivity);
        Toast.makeText(mActivity, netWorkErrorMessage, Toast.LENGTH_SHORT).show();
        UIApplication.getAppTracker().trackException(t, call);
      }
    });
  }

  /**
   * Set in onResume because the dialog exists by then. On key-down, digit and channel keys are
   * consumed so they do nothing inside the dialog; all other keys pass through.
   */
  @Override
  public void onResume() {
    super.onResume();
    getDialog().setOnKeyListener((dialog, keyCode, event) -> {

      if (event.getAction() == KeyEvent.ACTION_DOWN) {
        if (keyCode == KeyEvent.KEYCODE_0 ||
            keyCode == KeyEvent.KEYCODE_1 ||
            keyCode == KeyEvent.KEYCODE_4 ||
            keyCode == KeyEvent.KEYCODE_3 ||
            keyCode == KeyEvent.KEYCODE_2 ||
            keyCode == KeyEvent.KEYCODE_5 ||
            keyCode == KeyEvent.KEYCODE_6 ||
            keyCode == KeyEvent.KEYCODE_7 ||
            keyCode == KeyEvent.KEYCODE_8 ||
            keyCode == KeyEvent.KEYCODE_9 ||
            keyCode == KeyEvent.KEYCODE_CHANNEL_UP ||
            keyCode == KeyEvent.KEYCODE_CHANNEL_DOWN) {
          return true;
        }
      }

      return false;
    });
  }
}
