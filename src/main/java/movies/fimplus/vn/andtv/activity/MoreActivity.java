/*
 * Shows one ribbon's items, named by the "id" and "title" intent extras, as a vertical grid with a
 * detail panel for the focused item. Pages of 20 items are fetched over Retrofit and appended to
 * mCurrentList, which is handed to a MoreVerticleFragment created on the first non-empty page.
 * Selecting an item records it and restarts a Handler timer, so the detail panel is filled only
 * after focus has rested for searchDelayer milliseconds. Selecting an item near the end of the
 * list requests the next page, and hashMap keeps each page number from being requested twice.
 * Clicks open movie details, settings or login, or search.
 */
package movies.fimplus.vn.andtv.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.annotation.Nullable;
import android.support.percent.PercentRelativeLayout;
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
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.HashMap;

import movies.fimplus.vn.andtv.R;
import movies.fimplus.vn.andtv.UIApplication;
import movies.fimplus.vn.andtv.customview.HeaderView;
import movies.fimplus.vn.andtv.customview.OtherViewLayout;
import movies.fimplus.vn.andtv.fragment.MoreVerticleFragment;
import movies.fimplus.vn.andtv.manager.AccountManager;
import movies.fimplus.vn.andtv.model.MenuVO;
import movies.fimplus.vn.andtv.model.home.ItemsEntity;
import movies.fimplus.vn.andtv.model.movie.ResponseByRibbonId;
import movies.fimplus.vn.andtv.service.ServiceUtils;
import movies.fimplus.vn.andtv.userbehaviour.TrackConstants;
import movies.fimplus.vn.andtv.utils.Constants;
import movies.fimplus.vn.andtv.utils.DialogUtils;
import movies.fimplus.vn.andtv.utils.SFUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class MoreActivity extends FragmentActivity implements OnItemViewSelectedListener, OnItemViewClickedListener,
		View.OnClickListener {
	protected OtherViewLayout llOther;
	protected PercentRelativeLayout rlDetails;
	protected FrameLayout flMail;
	protected TextView tvDescription;
	protected ImageView ivDes;
	protected TextView tvTitleCategory;
	protected TextView tvTitleCategoryDes;
	protected ImageView ivDesMenu;
	protected PercentRelativeLayout rlCategory;
	protected TextView tvTitleRibbon;
	protected HeaderView hvLayout;

	private ArrayList<ItemsEntity> mCurrentList;
	private Activity mActivity;
	private Intent mIntent;
	private Dialog mDialog;
	private SFUtils sfUtils;
	private MoreVerticleFragment moreVerticleFragment;
	/**
	 * Last selected item and its view holder, saved in onItemSelected and read later by initData
	 * when the delayed FADE_OUT message runs.
	 */
	ItemsEntity itemsEntity;
	Presenter.ViewHolder itemViewHolder;
	/**
	 * Page numbers already requested, used as a set with each key mapped to itself.
	 */
	HashMap<Integer, Integer> hashMap = new HashMap<>();

	private String id;
	private String mTitle;
	/**
	 * Latest non-empty page response; its metadata page number is the base for the next page
	 * request.
	 */
	private ResponseByRibbonId responseByRibbonId;

	private final static int FADE_OUT = 1;
	private final static int SHOW_PROGRESS = 2;
	private final static int CANCEL = 3;
	/**
	 * Delay in milliseconds used both to debounce FADE_OUT and to re-post SHOW_PROGRESS.
	 */
	private static int searchDelayer = 300;

	@Override protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.more_activity);
		mActivity = this;
		mCurrentList = new ArrayList<>();
		sfUtils = new SFUtils(mActivity);
		// Assumes the starting intent carries extras; without any, getExtras() returns null and
		// this line throws.
		id = getIntent().getExtras().getString("id");
		mTitle = getIntent().getExtras().getString("title");
		UIApplication.getAppTracker().setScreen(TrackConstants.SCREEN_MORE,id);
		mDialog = DialogUtils.loadding(this);
		initView();
		// Page 0 is fetched below, so it is marked as requested up front.
		hashMap.put(0, 0);
		hvLayout.setCallBack(new HeaderView.HeaderCallBack() {
			@Override
			public void OnBack() {
				MoreActivity.this.onBackPressed();
			}
		});
		new Handler().postDelayed(new Runnable() {
			@Override public void run() {
				getHomeByMenuID(id, 0);
			}
		}, 100);
	}

	private void initView() {
		llOther = findViewById(R.id.ll_other);
		rlDetails = findViewById(R.id.rl_details);
		flMail = findViewById(R.id.fl_mail);
		tvDescription = findViewById(R.id.tv_description);
		ivDes = findViewById(R.id.iv_des);
		tvTitleCategory = findViewById(R.id.tv_title_category);
		tvTitleCategoryDes = findViewById(R.id.tv_title_category_des);
		ivDesMenu = findViewById(R.id.iv_des_menu);
		rlCategory = findViewById(R.id.rl_category);
		tvTitleRibbon = findViewById(R.id.tv_title_ribbon);
		hvLayout = findViewById(R.id.hv_layout);
	}

	/**
	 * moreVerticleFragment must already be set. With addToBackStack false, the whole back stack is
	 * popped. commitAllowingStateLoss lets the commit go through even when it runs from a network
	 * callback after state has been saved.
	 */
	public void replaceBackgroundFragment(String tag, boolean addToBackStack) {
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.fl_mail, moreVerticleFragment, tag);
		if (addToBackStack) {
			fragmentTransaction.addToBackStack(tag);
		} else {
			getSupportFragmentManager().popBackStack(null,
					FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
		fragmentTransaction.commitAllowingStateLoss();
	}

	@Override protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
		// Any exception here is swallowed, for example when responseByRibbonId is still null
		// because no page has arrived yet.
		if (item != null && item instanceof ItemsEntity) {
			try {
				this.itemsEntity = (ItemsEntity) item;
				this.itemViewHolder = itemViewHolder;
				initview(searchDelayer);
				if (loadMore(itemsEntity)) {
					// A size that is a multiple of 20 means every page so far came back full.
					// Example: 40 items with metadata page 1 requests page 2 once, and hashMap
					// blocks repeats. After a short page, such as 47 items, no further pages are
					// requested.
					if (mCurrentList.size() % 20 == 0) {
						int page = responseByRibbonId.getMetatada().getPage() + 1;
						if (!hashMap.containsKey(page)) {
							getHomeByMenuID(id, page);
							hashMap.put(page, page);
						}
					}
				}
			} catch (Exception e) {

			}
		}


	}

	/**
	 * Each call cancels the pending FADE_OUT and posts a new one after the delay, so rapid
	 * selections lead to a single initData for the last item. With a delay of 0, no FADE_OUT is
	 * sent.
	 */
	public void initview(int searchDelayer) {
		mHandler.removeMessages(SHOW_PROGRESS);
		mHandler.sendEmptyMessage(SHOW_PROGRESS);
		Message msg = mHandler.obtainMessage(FADE_OUT);
		if (searchDelayer != 0) {
			mHandler.removeMessages(FADE_OUT);
			mHandler.sendMessageDelayed(msg, searchDelayer);
		}
	}

	/**
	 * True when the item equals one of the four entries from index size-9 down to size-12.
	 * Example: with 40 items, these are indices 31, 30, 29 and 28. With fewer than 9 items the
	 * index is negative, get throws, and the result is false.
	 */
	private boolean loadMore(ItemsEntity item) {
		try {
			int position = mCurrentList.size() - 1 - 8;
			if (item.equals(mCurrentList.get(position))) {
				return true;
			} else if (item.equals(mCurrentList.get(position - 1))) {
				return true;
			} else if (item.equals(mCurrentList.get(position - 2))) {
				return true;
			} else if (item.equals(mCurrentList.get(position - 3))) {
				return true;
			}
			return false;
		} catch (Exception e) {

		}
		return false;
	}

	@Override public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
		if (item instanceof ItemsEntity) {
			ItemsEntity itemsEntity = (ItemsEntity) item;
			UIApplication.getAppTracker().trackEvent(
					"click_movie",
					"touch",
					null,
					itemsEntity.getId());
			Intent intent = new Intent(mActivity, DetailsActivity.class);
			intent.putExtra("data", itemsEntity.getId());
			startActivity(intent);
		} else if (item instanceof MenuVO) {
			MenuVO menuVO = (MenuVO) item;
			// The menu id is trimmed before it is compared with the menu constants; other menu ids
			// do nothing.
			String id = menuVO.getMenuId().trim();
			if (id.equals(Constants.MENU_USER)) {
				if (AccountManager.isLogin(mActivity)) {
					mIntent = new Intent(mActivity, SettingActivity.class);
					startActivity(mIntent);
				} else {
					mIntent = new Intent(mActivity, LoginRegisterActivity.class);
					startActivity(mIntent);
				}
			} else if (id.equals(Constants.MENU_SEARCH)) {
				mIntent = new Intent(mActivity, SearchActivity.class);
				startActivity(mIntent);
			}
		}
	}

	/**
	 * Runs from FADE_OUT on the main thread and fills the detail panel from the saved itemsEntity.
	 * It does nothing once the activity is finishing.
	 */
	private void initData() {
		if (mActivity != null && !mActivity.isFinishing()) {
			rlCategory.setVisibility(View.GONE);
			rlDetails.setVisibility(View.VISIBLE);
			// The stored preference chooses between the item's title and its known-as name for the
			// header.
			if (sfUtils.getBoolean(SFUtils.KEY_MOVIE_NAME)) {
				hvLayout.setTvTitle(itemsEntity.getTitle());
			} else {
				hvLayout.setTvTitle(itemsEntity.getKnownAs());
			}
			tvDescription.setText(itemsEntity.getDescriptionShort());
			Glide
					.with(this)
					.load(itemsEntity.getBannerAppletv())
					.apply(
							new RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA)
					)
					.transition(DrawableTransitionOptions.withCrossFade())
					.into(ivDes);
			llOther.initData(itemsEntity);
			tvTitleRibbon.setText(mTitle);
			try {
				if (itemViewHolder != null) {
					// The listener reads the field itemsEntity at key time, so it checks whichever
					// item is selected when the key is pressed. DPAD_UP on one of the first four
					// list entries moves focus to the header's back button and consumes the event.
					itemViewHolder.view.setOnKeyListener(new View.OnKeyListener() {
						@Override
						public boolean onKey(android.view.View v, int keyCode, android.view.KeyEvent event) {
							if (event.getAction() == KeyEvent.ACTION_DOWN) {
								if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
									if (itemsEntity.getId().equals(mCurrentList.get(0).getId())
											|| itemsEntity.getId().equals(mCurrentList.get(1).getId())
											|| itemsEntity.getId().equals(mCurrentList.get(2).getId())
											|| itemsEntity.getId().equals(mCurrentList.get(3).getId())) {
										hvLayout.getIvBack().requestFocus();
										return true;
									}
								}
							}
							return false;
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Wraps the base context for Calligraphy so its font handling applies to this activity's
	 * views.
	 */
	@Override protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}

	/**
	 * FADE_OUT fills the detail panel. SHOW_PROGRESS re-posts itself after searchDelayer
	 * milliseconds each time it is handled.
	 */
	private class MessageHandler extends Handler {
		@Override public void handleMessage(Message msg) {
			switch (msg.what) {
				case FADE_OUT:
					initData();
					break;
				case SHOW_PROGRESS:
					sendMessageDelayed(obtainMessage(SHOW_PROGRESS), searchDelayer);
					break;
			}
		}
	}

	/**
	 * Created with the activity, so it uses the thread that constructs the activity.
	 */
	private Handler mHandler = new MessageHandler();

	@Override public void onClick(View v) {
		switch (v.getId()) {

		}
	}

	private Call<ResponseByRibbonId> mResponseByRibbonIdCall;

	/**
	 * Requests the given page with a page size of 20. The field is overwritten on every call, so
	 * onDestroy can cancel only the most recent request.
	 */
	public void getHomeByMenuID(String id, int page) {
		mResponseByRibbonIdCall = ServiceUtils.createCmService(MoreActivity.this).
				getHomeByMenuByRibbon(id, page, 20);
		mResponseByRibbonIdCall.enqueue(new Callback<ResponseByRibbonId>() {
			@Override public void onResponse(Call<ResponseByRibbonId> call, Response<ResponseByRibbonId> response) {
				if (response.isSuccessful()) {
					try {
						// An empty or null item list changes nothing: the list, the response and
						// the fragment all stay as they were.
						if (response.body().getItems() != null && response.body().getItems().size() > 0) {
							responseByRibbonId = response.body();
							mCurrentList.addAll(response.body().getItems());
							if (!isFinishing()) {
								if (moreVerticleFragment == null) {
									// The first non-empty page creates the fragment with the whole
									// list. Later pages pass only the new items to refreshAdapter.
									moreVerticleFragment = MoreVerticleFragment.newInstance(mCurrentList, mActivity, MoreActivity.this, MoreActivity.this);
									replaceBackgroundFragment("", false);
								} else {
									moreVerticleFragment.refreshAdapter(response.body().getItems());
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// The loading dialog is dismissed after every response, whether it succeeded or
				// not.
				if (mDialog != null) {
					mDialog.dismiss();
				}
			}

			@Override public void onFailure(Call<ResponseByRibbonId> call, Throwable t) {
				if (mDialog != null) {
					mDialog.dismiss();
				}
			}
		});
	}

	@Override protected void onDestroy() {
		super.onDestroy();
		mHandler.removeCallbacksAndMessages(null);
		// enqueue marks a call as executed, so any request started by getHomeByMenuID is cancelled
		// here.
		if (mResponseByRibbonIdCall != null && mResponseByRibbonIdCall.isExecuted()) {
			mResponseByRibbonIdCall.cancel();
			mResponseByRibbonIdCall = null;
		}
	}

	@Override public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			// Number and channel keys are consumed here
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
			case KeyEvent.KEYCODE_CHANNEL_DOWN:
				return true;
			default:
				// All other keys fall through to the default activity handling.
				return super.onKeyDown(keyCode, event);
		}
	}
}
