/*
 * Lists movies waiting for a rating in a four-column grid and opens the rating flow for the one
 * the user clicks. The list arrives as the "data" parcelable extra and is shared with
 * RatingListFragment. After each successful rating the rated entry is removed and the grid is
 * refreshed, and the activity closes once nothing is left. Leaving with back before any rating
 * succeeds reports closeRating to the server, and digit and channel keys are swallowed.
 */
package movies.fimplus.vn.andtv.rating;

import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import movies.fimplus.vn.andtv.R;
import movies.fimplus.vn.andtv.UIApplication;
import movies.fimplus.vn.andtv.customview.HeaderView;
import movies.fimplus.vn.andtv.service.ServiceUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RatingListActivity extends FragmentActivity implements OnItemViewSelectedListener,
    OnItemViewClickedListener {

  protected HeaderView hvLayout;
  protected FrameLayout flMail;
  /**
   * Grid fragment built once in onCreate; this activity is its selection and click listener.
   */
  private RatingListFragment moreVerticleFragment;
  /**
   * Shared with the grid. It is replaced by the intent list when extras are present, otherwise it
   * stays empty.
   */
  private List<RatingModel> modelList = new ArrayList<>();
  /**
   * Set once any rating in this activity succeeds; it stops onBackPressed from reporting
   * closeRating.
   */
  private boolean isCheck = false;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    super.setContentView(R.layout.rating_list_activity);
    if (getIntent() != null && getIntent().getExtras() != null) {
      modelList = getIntent().getExtras().getParcelableArrayList("data");
    }
    initView();
    hvLayout.setTvTitle(getResources().getString(R.string.title_rating_list));
    hvLayout.setCallBack(new HeaderView.HeaderCallBack() {
      @Override
      public void OnBack() {
        onBackPressed();
      }
    });

    // The grid is built after initView and before the transaction that places it in fl_mail.
    moreVerticleFragment = RatingListFragment.newInstance(modelList, this, this, this);
    replaceBackgroundFragment("", false);
  }

  /**
   * Puts the grid into fl_mail under tagName. With isAddTobackStack false the whole back stack is
   * popped first, so back leaves the activity instead of undoing fragments.
   * commitAllowingStateLoss lets the commit go through even after state has been saved.
   */
  public void replaceBackgroundFragment(String tagName, boolean isAddTobackStack) {
    FragmentManager fragmentManger = getSupportFragmentManager();
    FragmentTransaction fragmentTransaction = fragmentManger.beginTransaction();
    fragmentTransaction.replace(R.id.fl_mail, this.moreVerticleFragment, tagName);
    if (isAddTobackStack) {
      fragmentTransaction.addToBackStack(tagName);
    } else {
      getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }
    fragmentTransaction.commitAllowingStateLoss();
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
  }

  private void initView() {
    hvLayout = (HeaderView) findViewById(R.id.hv_layout);
    flMail = (FrameLayout) findViewById(R.id.fl_mail);
  }

  /**
   * Only RatingModel items react. A new RatingManager is made per click, and its callback receives
   * the movie ID once that rating succeeds.
   */
  @Override
  public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
    if (item instanceof RatingModel) {
      RatingModel model =  (RatingModel) item;
      RatingManager manager = new RatingManager(this);
      manager.setCallBack(new RatingManager.RatingManaCallBack() {
        @Override
        public void OnSuccess(String movieId) {
          isCheck =true;
          // Drops the entry whose ID matches the rated movie, then rebuilds the grid from the
          // shorter list and finishes when it is empty.
          for (int i = 0; i < modelList.size(); i++) {
            if (modelList.get(i).getId().equals(movieId)) {
              modelList.remove(i);
            }
          }
          moreVerticleFragment.refreshAdapter(modelList);
          if(modelList==null || modelList.size()==0){
            finish();
          }
        }
      });
      manager.checkDetailsRating(model.getId());
    }
  }

  /**
   * When an item gets focus, its view receives a key listener. Pressing up on one of the first
   * four models, which fill the grid's top row, sends focus to the header's back icon instead of
   * leaving the grid.
   */
  @Override
  public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
    if (item == null || !(item instanceof RatingModel)) {
      return;
    }

    try {
      final RatingModel itemsEntity = (RatingModel) item;
      try {
        itemViewHolder.view.setOnKeyListener(new View.OnKeyListener() {
          @Override
          public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_UP) {
              if (itemsEntity.getId().equals(modelList.get(0).getId()) ||
                  itemsEntity.getId().equals(modelList.get(1).getId()) ||
                  itemsEntity.getId().equals(modelList.get(2).getId()) ||
                  itemsEntity.getId().equals(modelList.get(3).getId())) {
                hvLayout.getIvBack().requestFocus();
                return true;
              }
            }
            return false;
          }
        });
      } catch (Exception e) {
        e.printStackTrace();
      }

    } catch (Exception e) {
    }
  }

  /**
   * super runs first, so the activity is already finishing when closeRating is queued; the result
   * is only tracked, never shown.
   */
  @Override
  public void onBackPressed() {
    super.onBackPressed();
    if(!isCheck){
      Call<Object> call = ServiceUtils.createCmService(this).closeRating();
      call.enqueue(new Callback<Object>() {
        @Override
        public void onResponse(Call<Object> call, Response<Object> response) {
          if (!response.isSuccessful()) {
            UIApplication.getAppTracker().trackResponseError(response, call);
          }
        }

        @Override
        public void onFailure(Call<Object> call, Throwable t) {
          UIApplication.getAppTracker().trackException(t, call);
        }
      });
    }

  }

  /**
   * Consumes digit and channel key presses so they do nothing on this screen; other keys go to the
   * default handling.
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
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
    return super.onKeyDown(keyCode, event);
  }
}
