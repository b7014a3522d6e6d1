/*
 * Fetches the list of mobile-card telcos from the payment service and shows it as a horizontal,
 * remote-navigable list inside a frameless dialog. Selecting an item reports it through
 * CallBack.onClickPackage. The header's back arrow and the remote back key both report onCancel.
 * mList is shared between the adapter and the network callback and is refilled in place, so the
 * adapter always sees the current data. A failed load opens a message dialog whose button requests
 * the list again.
 */
package movies.fimplus.vn.andtv.paymentv2.cardmobile;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import movies.fimplus.vn.andtv.R;
import movies.fimplus.vn.andtv.UIApplication;
import movies.fimplus.vn.andtv.activity.MessageUtils;
import movies.fimplus.vn.andtv.adapter.TelcoAdapter;
import movies.fimplus.vn.andtv.callback.MessageCallBack;
import movies.fimplus.vn.andtv.customview.HeaderView;
import movies.fimplus.vn.andtv.model.payment.CardMobileVo;
import movies.fimplus.vn.andtv.service.ServiceUtils;
import movies.fimplus.vn.andtv.utils.DialogUtils;
import movies.fimplus.vn.andtv.utils.MarginDecoration;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Must be created through newInstance, because onViewCreated and the network callbacks read
 * mActivity, and the callbacks also read mLoadding.
 */
public class TelcoListFragment extends DialogFragment {
    protected HeaderView hvLayout;
    protected RecyclerView rvTelco;

    private View rootView;
    private CallBack mCallBack;
    private Activity mActivity;
    /**
     * Owned by this fragment but handed to TelcoAdapter by reference, so it is cleared and
     * refilled rather than replaced.
     */
    private List<CardMobileVo> mList;

    private TelcoAdapter mAdapter;
    private String mTitle;

    /**
     * Built in newInstance and dismissed after every response or failure.
     */
    private Dialog mLoadding;
    /**
     * Holds the latest message dialog so that its own retry callback can dismiss it.
     */
    private Dialog mMessageDialog;

    /**
     * Fields are assigned directly on the new instance, not passed as arguments.
     */
    public static TelcoListFragment newInstance(CallBack callBack, Activity activity) {
        TelcoListFragment telcoListFragment = new TelcoListFragment();
        telcoListFragment.mCallBack = callBack;
        telcoListFragment.mActivity = activity;
        telcoListFragment.mLoadding = DialogUtils.loadding(activity);
        telcoListFragment.setStyle(STYLE_NO_FRAME, R.style.DialogSlideAnim);
        return telcoListFragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.telco_fragment, null);
        initView(rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A fresh list is made for each view and given to the adapter. getListTelco later mutates
        // this same instance.
        mList = new ArrayList<>();
        mAdapter = new TelcoAdapter(mList, mActivity, new TelcoAdapter.CallBack() {
            @Override
            public void OnItemClic(CardMobileVo telcoVo) {
                if (mCallBack != null) {
                    mCallBack.onClickPackage(telcoVo);
                }
            }
        });
        mTitle = mActivity.getString(R.string.telco_title);
        hvLayout.setTvTitle(mTitle);
        rvTelco.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false));
        rvTelco.addItemDecoration(new MarginDecoration(mActivity));
        rvTelco.setAdapter(mAdapter);
        hvLayout.getIvBack().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCallBack != null) {
                    mCallBack.onCancel();
                }

            }
        });
        // The request starts only after the adapter is attached, so the response can notify it.
        getListTelco();
        onKeyBack();

    }

    private void getListTelco() {
        // The request is asynchronous. Retrofit on Android delivers these callbacks on the main
        // thread, which is why they can touch views.
        ServiceUtils.createPaymentService(mActivity).getListTelco().enqueue(new Callback<List<CardMobileVo>>() {
            @Override
            public void onResponse(Call<List<CardMobileVo>> call, Response<List<CardMobileVo>> response) {
                if (response.isSuccessful()) {
                    mList.clear();
                    mList.addAll(response.body());
                    mAdapter.notifyDataSetChanged();
                    // Moves focus to the list so that the remote can move across the telcos at
                    // once.
                    rvTelco.requestFocus();
                } else {
                    // The server's error body is turned into display text, and the response is
                    // also reported to the tracker.
                    showMessageView(MessageUtils.getString(response.errorBody(), mActivity));
                    UIApplication.getAppTracker().trackResponseError(response,call);
                }
                // Runs on both branches, so the loading dialog closes whether or not the load
                // succeeded.
                mLoadding.dismiss();
            }

            @Override
            public void onFailure(Call<List<CardMobileVo>> call, Throwable t) {
                mLoadding.dismiss();
                showMessageView(MessageUtils.getUnknowMessage(t, mActivity));
                UIApplication.getAppTracker().trackException(t,call);

            }
        });

    }


    private void initView(View view) {
        hvLayout = (HeaderView) view.findViewById(R.id.hv_layout);
        rvTelco = (RecyclerView) view.findViewById(R.id.rv_telco);

    }


    private void showMessageView(String title) {
        mMessageDialog = DialogUtils.dialogMessage(mActivity, new MessageCallBack() {
            @Override
            public void OnSubmit() {
                // The button is labelled retry; it closes the message and requests the list again.
                mMessageDialog.dismiss();
                getListTelco();

            }
        }, mTitle, title, mActivity.getString(R.string.str_retry));
        mMessageDialog.show();
    }



    public interface CallBack {
        void onCancel();

        void onClickPackage(CardMobileVo telcoVo);
    }

    private void onKeyBack() {
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only the key release counts, so one press cancels once and not twice.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    if (mCallBack != null) {
                        // Goes through the back arrow's click listener, so the remote key and the
                        // arrow share one path to onCancel.
                        hvLayout.getIvBack().performClick();
                    }
                }
                // Returning false leaves the key event to the dialog's normal handling.
                return false;
            }
        });
    }

}
