/*
 * Builds the home screen as a Leanback rows list. It starts with a fixed menu row, then optional
 * banner, watch-next and rental rows, then one row per ribbon in the home response. The factory
 * methods store data and listeners in fields, and onActivityCreated wires the listeners and builds
 * the rows. updateData and updateRentalData each replace one data set, rebuild every row and
 * reselect a row. A Handler made in onCreateView drives banner auto-scroll: isCheckAutoScroll
 * starts it when a banner is selected, and FADE_OUT messages step through the banners every five
 * seconds while isSroll is true. onDestroyView clears all pending messages.
 */
package movies.fimplus.vn.andtv.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.leanback.app.RowsFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import movies.fimplus.vn.andtv.R;
import movies.fimplus.vn.andtv.custompresenter.mainpresenter.MainOptionsAdapter;
import movies.fimplus.vn.andtv.custompresenter.recentmovie.RecentAdapter;
import movies.fimplus.vn.andtv.model.MenuVO;
import movies.fimplus.vn.andtv.model.home.HomeResponse;
import movies.fimplus.vn.andtv.model.home.ItemsEntity;
import movies.fimplus.vn.andtv.model.home.RentalMovie;
import movies.fimplus.vn.andtv.model.home.RibbonsEntity;
import movies.fimplus.vn.andtv.model.movie.RecentMovieNew;
import movies.fimplus.vn.andtv.presenter.MenuPresenter;
import movies.fimplus.vn.andtv.utils.Constants;
import movies.fimplus.vn.andtv.utils.SFUtils;
import movies.fimplus.vn.andtv.utils.ScreenUtils;

public class HomeFragmentCustom extends RowsFragment {

    public static String TAG = HomeFragmentCustom.class.getSimpleName();

    private RecentMovieNew mRecentMovieNew;
    private RecentAdapter mOptionsAdapter;
    private MainOptionsAdapter mMainOptionsAdapter;
    private ArrayObjectAdapter mRowsAdapter;
    /**
     * Index of the banner currently auto-selected. It stays -1 until isCheckAutoScroll matches a
     * banner.
     */
    private int mCurrent = -1;
    private SFUtils sfUtils;
    private OnItemViewClickedListener onItemViewClickedListener;
    private OnItemViewSelectedListener onItemViewSelectedListener;
    private Activity mActivity;
    private static final int FADE_OUT = 1;
    private static final int SHOW_PROGRESS = 2;
    /**
     * Delay in milliseconds between banner steps and between SHOW_PROGRESS reposts.
     */
    private static int searchDelayer = 5000;
    private Handler mHandler;
    /**
     * True while banner auto-scroll is active. A FADE_OUT that arrives after this turns false does
     * nothing.
     */
    private boolean isSroll = false;
    private RentalMovie mRentalMovie;
    private HomeResponse mHomeResponse;

    /**
     * Without recent or rental data, only the menu, banner and ribbon rows appear. The arguments
     * Bundle stays empty, and all inputs live in fields.
     */
    public static HomeFragmentCustom newInstance(Activity activity,
                                                 HomeResponse mHomeResponse,
                                                 OnItemViewSelectedListener onItemViewSelectedListener,
                                                 OnItemViewClickedListener onItemViewClickedListener
    ) {
        Bundle bundle = new Bundle();
        HomeFragmentCustom fragmentCustom = new HomeFragmentCustom();
        fragmentCustom.onItemViewClickedListener = onItemViewClickedListener;
        fragmentCustom.onItemViewSelectedListener = onItemViewSelectedListener;
        fragmentCustom.mActivity = activity;
        fragmentCustom.mHomeResponse = mHomeResponse;
        fragmentCustom.setArguments(bundle);
        return fragmentCustom;
    }

    /**
     * Same as the other factory, but it also stores watch-next and rental data, which add their
     * own rows when they have items.
     */
    public static HomeFragmentCustom newInstance(Activity activity,
                                                 HomeResponse mHomeResponse,
                                                 RecentMovieNew mRecentMovieNew,
                                                 RentalMovie mRentalMovie,
                                                 OnItemViewSelectedListener onItemViewSelectedListener,
                                                 OnItemViewClickedListener onItemViewClickedListener) {
        Bundle bundle = new Bundle();
        HomeFragmentCustom fragmentCustom = new HomeFragmentCustom();
        fragmentCustom.onItemViewClickedListener = onItemViewClickedListener;
        fragmentCustom.onItemViewSelectedListener = onItemViewSelectedListener;
        fragmentCustom.mActivity = activity;
        fragmentCustom.mHomeResponse = mHomeResponse;
        fragmentCustom.mRentalMovie = mRentalMovie;
        fragmentCustom.mRecentMovieNew = mRecentMovieNew;
        fragmentCustom.setArguments(bundle);
        return fragmentCustom;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // The handler is created here so messages can be scheduled only once a view exists.
        // initview recreates it if it is still null.
        mHandler = new MessageHandler();
        return v;
    }

    @Override
    public void onDestroyView() {
        if (mHandler != null) {
            // Passing null removes every pending FADE_OUT and SHOW_PROGRESS message, so no scroll
            // step runs after the view is gone.
            mHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupEventListeners();
        try {
            // An exception stops the build before setAdapter is reached, and it is only printed.
            buildRowsAdapter();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void setupEventListeners() {
        setOnItemViewClickedListener(onItemViewClickedListener);
        setOnItemViewSelectedListener(onItemViewSelectedListener);
    }


    private void buildRowsAdapter() {
        // Tile width and height are 21.7 percent of the screen's width and height. Every row's
        // presenter gets these same values.
        int w = ScreenUtils.getWScreenPercent(mActivity, 21.7);
        int h = ScreenUtils.getHScreenPercent(mActivity, 21.7);
        ListRowPresenter presenter = new ListRowPresenter(Constants.SCALE_ITEM, false);
        // Each call makes a new outer adapter, so a rebuild replaces every row rather than
        // appending to the old ones.
        mRowsAdapter = new ArrayObjectAdapter(presenter);
        mRowsAdapter.clear();
        //row Menu
        if (createMenu().size() > 0) {
            ArrayObjectAdapter mOptionsAdapter = new ArrayObjectAdapter(new MenuPresenter(mActivity, w, h));
            for (MenuVO group : createMenu()) {
                mOptionsAdapter.add(group);
            }
            mRowsAdapter.add(new ListRow(mOptionsAdapter));
        }

        // The banner row, when present, is row 1, which is where setPosition(1) at the end points.
        // Each banner is flagged with setBanner(true) so that isCheckAutoScroll can accept only
        // items taken from this row.
        if (mHomeResponse != null && mHomeResponse.getBanners() != null && mHomeResponse.getBanners().size() > 0) {
            String title = mActivity.getString(R.string.str_title_ribbon_banner);
            mMainOptionsAdapter = new MainOptionsAdapter(mActivity, w, h);
            for (int i = 0; i < mHomeResponse.getBanners().size(); i++) {
                ItemsEntity itemsEntity = mHomeResponse.getBanners().get(i);
                itemsEntity.setBanner(true);
                mMainOptionsAdapter.add(itemsEntity);
            }
            HeaderItem headerItem = new HeaderItem(0, null);
            headerItem.setDescription(title);
            ListRow listRow = new ListRow(headerItem, mMainOptionsAdapter);
            mRowsAdapter.add(listRow);
        }

        // The watch-next row comes next. When a banner row exists it is row 2, the row updateData
        // selects.
        if (mRecentMovieNew != null && mRecentMovieNew.getItems() != null && mRecentMovieNew.getItems().size() > 0) {
            mOptionsAdapter = new RecentAdapter(mActivity, w, h);
            for (int i = 0; i < mRecentMovieNew.getItems().size(); i++) {
                RecentMovieNew.ItemsBean carouselsEntity = mRecentMovieNew.getItems().get(i);
                mOptionsAdapter.addOption(carouselsEntity);
            }
            HeaderItem headerItem = new HeaderItem(0, null);
            headerItem.setDescription(mActivity.getString(R.string.str_title_ribbon_watchnext));
            ListRow listRow = new ListRow(headerItem, mOptionsAdapter);
            mRowsAdapter.add(listRow);
        }


        // The rental row follows. With both banner and watch-next rows present it is row 3, which
        // updateRentalData selects in that case. Its category id goes into the header's content
        // description.
        if (mRentalMovie != null && mRentalMovie.getItems() != null
                &&mRentalMovie.getItems().size()>0) {
            String title = mRentalMovie.getCategoryType();
            mMainOptionsAdapter = new MainOptionsAdapter(mActivity, w, h);
            for (int i = 0; i < mRentalMovie.getItems().size(); i++) {
                ItemsEntity itemsEntity = mRentalMovie.getItems().get(i);
                mMainOptionsAdapter.add(itemsEntity);
            }
            HeaderItem headerItem = new HeaderItem(0, null);
            headerItem.setContentDescription(mRentalMovie.getCategoryId());
            headerItem.setDescription(title);
            ListRow listRow = new ListRow(headerItem, mMainOptionsAdapter);
            mRowsAdapter.add(listRow);
        }

        // Ribbon rows need a non-null mHomeResponse with non-null ribbon and item lists. Each
        // header takes the ribbon's loop index as its id and its subtitle as its name.
        for (int i = 0; i < mHomeResponse.getRibbons().size(); i++) {
            RibbonsEntity ribbonsEntity = mHomeResponse.getRibbons().get(i);
            String title = ribbonsEntity.getCategoryType();
            mMainOptionsAdapter = new MainOptionsAdapter(mActivity, w, h);
            for (int j = 0; j < ribbonsEntity.getItems().size(); j++) {
                ItemsEntity itemsEntity = ribbonsEntity.getItems().get(j);
                mMainOptionsAdapter.add(itemsEntity);
                // After the last item of a ribbon with more than 19 items, a placeholder tile is
                // appended. It has a null id, an empty title, and the ic_more drawable id stored
                // as a string in the landscape banner field. For example, 20 items give 21 tiles,
                // while 19 items give 19.
                if (j == ribbonsEntity.getItems().size() - 1
                    && ribbonsEntity.getItems().size() > 19) {
                    ItemsEntity moreRibon = new ItemsEntity();
                    moreRibon.setId(null);
                    moreRibon.setTitle("");
                    moreRibon.setBannerLandscape(String.valueOf(R.drawable.ic_more));
                    mMainOptionsAdapter.add(moreRibon);
                }
            }
            HeaderItem headerItem = new HeaderItem(i, ribbonsEntity.getSubtitle());
            // The category id and type are joined with an underscore, so id 7 with type hot gives
            // 7_hot.
            headerItem.setContentDescription(ribbonsEntity.getCategoryId() + "_" + ribbonsEntity.getCategoryType());
            headerItem.setDescription(title);
            ListRow listRow = new ListRow(headerItem, mMainOptionsAdapter);
            mRowsAdapter.add(listRow);
        }
        setAdapter(mRowsAdapter);
        // Rows are expanded and aligned with an offset of 7 percent of screen height, then row 1
        // is selected.
        setExpand(true);
        setAlignment(ScreenUtils.getHScreenPercent(mActivity, 7));
        setPosition(1);
    }

    /**
     * Any exception from setSelectedPosition is printed and ignored, so callers can pass an index
     * without checking how many rows exist.
     */
    public void setPosition(int a) {
        try {
            setSelectedPosition(a);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns six entries in a fixed order: search, MENU_WATCH_SVOD, MENU_MOVIE_TVOD, kids, watch
     * later and account. Only the account description depends on state, switching on
     * sfUtils.isLogin(). sfUtils is created on the first call and reused after that.
     */
    private List<MenuVO> createMenu() {
        if (sfUtils == null) {
            sfUtils = new SFUtils(mActivity);
        }
        List<MenuVO> list = new ArrayList<>();
        MenuVO search = new MenuVO();
        search.setMenuId(Constants.MENU_SEARCH);
        search.setIcon(R.drawable.ic_search);
        search.setIconfill(R.drawable.ic_search_fill);
        search.setMenuName(getResources().getString(R.string.menu_search));
        search.setDes(getResources().getString(R.string.menu_search_des));
        list.add(search);

        MenuVO svod = new MenuVO();
        svod.setMenuId(Constants.MENU_WATCH_SVOD);
        svod.setIcon(R.drawable.ic_svode);
        svod.setIconfill(R.drawable.ic_svod_fill);
        svod.setMenuName(getResources().getString(R.string.menu_svod));
        svod.setDes(getResources().getString(R.string.menu_svod_des));
        list.add(svod);

        MenuVO tvod = new MenuVO();
        tvod.setMenuId(Constants.MENU_MOVIE_TVOD);
        tvod.setIcon(R.drawable.ic_tvod);
        tvod.setIconfill(R.drawable.ic_tvod_fill);
        tvod.setMenuName(getResources().getString(R.string.menu_tvod));
        tvod.setDes(getResources().getString(R.string.menu_tvod_des));
        list.add(tvod);

        MenuVO kids = new MenuVO();
        kids.setMenuId("menu_kids");
        kids.setIcon(R.drawable.kids);
        kids.setIconfill(R.drawable.baby);
        kids.setMenuName(getResources().getString(R.string.menu_kids));
        kids.setDes(getResources().getString(R.string.menu_kids_des));
        list.add(kids);

        MenuVO watched = new MenuVO();
        watched.setMenuId(Constants.MENU_WATCH_LATER);
        watched.setIcon(R.drawable.ic_watch_later);
        watched.setIconfill(R.drawable.ic_watch_later_fill);
        watched.setMenuName(getResources().getString(R.string.menu_watch_later));
        watched.setDes(getResources().getString(R.string.menu_watch_later_des));
        list.add(watched);

        MenuVO account = new MenuVO();
        account.setMenuId(Constants.MENU_USER);
        account.setIcon(R.drawable.ic_account);
        account.setIconfill(R.drawable.ic_account_fill);
        account.setMenuName(getResources().getString(R.string.menu_account));
        if (sfUtils.isLogin()) {
            account.setDes(getResources().getString(R.string.menu_account_login));
        } else {
            account.setDes(getResources().getString(R.string.menu_menu_account_des));
        }
        list.add(account);

        return list;
    }

    /**
     * Replaces the watch-next data, rebuilds every row and selects row 2, which is the watch-next
     * row when a banner row exists.
     */
    public void updateData(RecentMovieNew recentMovieCarousel) {
        this.mRecentMovieNew = recentMovieCarousel;
        buildRowsAdapter();
        setPosition(2);
    }


    /**
     * The row to select depends on whether watch-next has items. With them, menu, banner and
     * watch-next take rows 0 to 2 and rental is row 3; without them, rental is row 2. Any
     * exception, including one from the rebuild, is silently dropped.
     */
    public void updateRentalData(RentalMovie updateRentalMovie) {
        try {
            if (mRecentMovieNew != null
                    && mRecentMovieNew.getItems() != null
                    && mRecentMovieNew.getItems().size()>0) {
                this.mRentalMovie = updateRentalMovie;
                buildRowsAdapter();
                setPosition(3);
            } else {
                this.mRentalMovie = updateRentalMovie;
                buildRowsAdapter();
                setPosition(2);
            }
        } catch (Exception e) {

        }
    }

    private class MessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FADE_OUT:
                    // Advance the banner row to the next item, wrapping around
                    if (isSroll) {
                        // After the last banner the index wraps to the first, so with four banners
                        // index 3 goes to 0.
                        if (mCurrent == mHomeResponse.getBanners().size() - 1)
                            mCurrent = 0;
                        else mCurrent++;
                        // Selects item mCurrent inside row 1, the banner row, then schedules the
                        // next step searchDelayer ms later.
                        setSelectedPosition(1, true, new ListRowPresenter.SelectItemViewHolderTask(mCurrent));
                        initview(searchDelayer);
                    }
                    break;

                case SHOW_PROGRESS:
                    // Reposts itself every searchDelayer ms; initview restarts it and onDestroyView
                    // removes it.
                    sendMessageDelayed(obtainMessage(SHOW_PROGRESS), searchDelayer);
                    break;
            }
        }
    }

    /**
     * The item passed in is the one just selected. This method first stops auto-scroll, then
     * restarts it only for a banner item whose id matches one in the banner list. mCurrent becomes
     * the matching index, so the next step moves to the following banner. If ids repeat, the last
     * match wins, and because initview replaces any pending FADE_OUT, only one step stays queued.
     */
    public void isCheckAutoScroll(ItemsEntity itemsEntity) {
        isSroll = false;
        if (itemsEntity == null
                || itemsEntity.getId() == null
                || mHomeResponse == null
                || mHomeResponse.getBanners() == null
                || !itemsEntity.isBanner())
            return;
        for (int i = 0; i < mHomeResponse.getBanners().size(); i++) {
            if (mHomeResponse.getBanners().get(i).getId().equals(itemsEntity.getId())) {
                mCurrent = i;
                isSroll = true;
                initview(searchDelayer);
            }
        }
    }

    /**
     * Restarts SHOW_PROGRESS at once. For a non-zero delay, it also replaces any pending FADE_OUT
     * with one due delayer ms later; with 0, only SHOW_PROGRESS is restarted. Exceptions are
     * silently dropped.
     */
    public void initview(int delayer) {
        try {
            if (mHandler == null)
                mHandler = new MessageHandler();
            mHandler.removeMessages(SHOW_PROGRESS);
            mHandler.sendEmptyMessage(SHOW_PROGRESS);
            Message msg = mHandler.obtainMessage(FADE_OUT);
            if (delayer != 0) {
                mHandler.removeMessages(FADE_OUT);
                mHandler.sendMessageDelayed(msg, delayer);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Setting false stops auto-scroll at the next FADE_OUT without removing pending messages.
     */
    public void setIsScroll(boolean isSroll) {
        this.isSroll = isSroll;
    }
}
