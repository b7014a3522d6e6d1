/*
 * Lists the user's notifications. onCreate sets up a vertical RecyclerView whose adapter shares
 * mList, then getData fetches one page from the CAS service and appends it. Moving onto an item
 * calls back OnItemSelect, which copies its description and content into two text views. An empty
 * result shows an empty-state message with a cancel button that acts as back; an unsuccessful
 * response or a network failure shows an error through MessageUtils.
 */
package movies.fimplus.vn.andtv.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.percent.PercentRelativeLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import movies.fimplus.vn.andtv.R;
import movies.fimplus.vn.andtv.UIApplication;
import movies.fimplus.vn.andtv.adapter.NotificationAdapter;
import movies.fimplus.vn.andtv.customview.HeaderView;
import movies.fimplus.vn.andtv.model.notification.Notification;
import movies.fimplus.vn.andtv.service.ServiceUtils;
import movies.fimplus.vn.andtv.utils.DialogUtils;
import movies.fimplus.vn.andtv.utils.MarginDecoration;
import movies.fimplus.vn.andtv.utils.ScreenUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NotificationActivity extends MyActivity implements NotificationAdapter.NotificationCallBack, View.OnClickListener {
    protected HeaderView hvLayout;
    protected RecyclerView rvMessge;
    private NotificationAdapter mAdapter;
    protected TextView tvTitleNotification;
    protected TextView tvDesNotification;
    /**
     * Page index sent to getNotificationList together with PAGE_ITEMS_LIMIT; it is never changed,
     * so only page 0 is requested.
     */
    private int mCurrentPage = 0;
    private int PAGE_ITEMS_LIMIT = 20;
    protected PercentRelativeLayout rlMain;
    /**
     * The adapter receives this same list instance, so rows appended in getData appear after
     * notifyDataSetChanged without giving the adapter a new list.
     */
    private List<Notification.NotificationItem> mList;
    protected TextView tvDes;
    protected Button btnCancel;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.notification_activity);
        UIApplication.getAppTracker().setScreen("notification");
        mLoaddingDialog = DialogUtils.loadding(this);
        mList = new ArrayList<>();
        initView();
        hvLayout.setTvTitle(getString(R.string.str_title_notification));
        hvLayout.setCallBack(new HeaderView.HeaderCallBack() {
            @Override
            public void OnBack() {
                onBackPressed();
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rvMessge.setLayoutManager(layoutManager);
        // A fixed size lets the RecyclerView skip remeasuring itself whenever its contents change.
        rvMessge.setHasFixedSize(true);
        rvMessge.addItemDecoration(new MarginDecoration(this));
        // The activity passes itself as the NotificationCallBack, together with a size from
        // ScreenUtils.getHScreenPercent with 6.5.
        mAdapter = new NotificationAdapter(mList, this, ScreenUtils.getHScreenPercent(this, 6.5));
        rvMessge.setAdapter(mAdapter);
        getData();
    }

    private void getData() {
        ServiceUtils.createCasService(this).getNotificationList(mCurrentPage, PAGE_ITEMS_LIMIT).enqueue(new Callback<Notification>() {
            @Override
            public void onResponse(Call<Notification> call, Response<Notification> response) {
                Notification notification = response.body();
                // A body is required as well as a success status: a success response without a
                // body goes to the error branch.
                if (response.isSuccessful() && notification != null) {
                    mList.addAll(notification.getRows());
                    // The check runs on the whole list after appending, so the empty state appears
                    // only when no rows have been loaded at all; focus moves to cancel so the
                    // remote can still leave the screen.
                    if (mList.size() == 0) {
                        tvDes.setVisibility(View.VISIBLE);
                        btnCancel.setVisibility(View.VISIBLE);
                        tvDes.setText(getString(R.string.str_empty_notification));
                        btnCancel.requestFocus();
                    } else {
                        tvDes.setVisibility(View.GONE);
                        btnCancel.setVisibility(View.GONE);

                        mAdapter.notifyDataSetChanged();
                        rvMessge.requestLayout();
                        // With rows present, focus goes to the list so the remote can move through
                        // the items.
                        rvMessge.requestFocus();
                    }
                } else {
                    // The status code and the error body are both used to build the message.
                    MessageUtils.showMessageCast(response.errorBody(), response.code(), NotificationActivity.this);
                    UIApplication.getAppTracker().trackResponseError(response, call);
                }
                // The loading dialog is dismissed after both successful and unsuccessful
                // responses.
                mLoaddingDialog.dismiss();
                displayData();
            }

            @Override
            public void onFailure(Call<Notification> call, Throwable t) {
                mLoaddingDialog.dismiss();
                displayData();
                MessageUtils.showMessageUnknow(t, NotificationActivity.this);
                UIApplication.getAppTracker().trackException(t, call);
            }
        });
    }

    private void initView() {
        hvLayout = (HeaderView) findViewById(R.id.hv_layout);
        rvMessge = (RecyclerView) findViewById(R.id.rv_messge);
        tvTitleNotification = (TextView) findViewById(R.id.tv_title_notification);
        tvDesNotification = (TextView) findViewById(R.id.tv_des_notification);
        rlMain = findViewById(R.id.rl_main);
        tvDes = findViewById(R.id.tv_des);
        btnCancel = findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(this);
    }

    private void displayData() {

    }

    @Override
    public void OnItemSelect(Notification.NotificationItem item, int position) {
        try {
            tvTitleNotification.setText(item.getDescription());
            tvDesNotification.setText(item.getContent());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // btn_cancel, made visible in the empty state, closes the screen like back.
        switch (view.getId()) {
            case R.id.btn_cancel:
                onBackPressed();
                break;
        }
    }

    // Number and channel keys are consumed without action.
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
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
                return super.onKeyDown(keyCode, event);
        }
    }
}
