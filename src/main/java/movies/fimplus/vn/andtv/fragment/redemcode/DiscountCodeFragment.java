/*
 * Shows a dialog listing the user's discount codes, fetched from the billing service, with a
 * leading entry for typing a new code. The list always starts with a null element. The adapter
 * hands that null back on click, which opens InputDiscountCodeFragment, and a successful entry
 * there refetches the list. Picking a real code passes it to CallBack.OnItemClick and closes the
 * dialog. A full-screen loading dialog covers the first fetch and is closed by either Retrofit
 * callback.
 */
package movies.fimplus.vn.andtv.fragment.redemcode;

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

import java.util.ArrayList;
import java.util.List;

import movies.fimplus.vn.andtv.R;
import movies.fimplus.vn.andtv.UIApplication;
import movies.fimplus.vn.andtv.adapter.DiscountCodeAdapter;
import movies.fimplus.vn.andtv.customview.HeaderView;
import movies.fimplus.vn.andtv.model.billing.CodeDiscount;
import movies.fimplus.vn.andtv.service.BillingService;
import movies.fimplus.vn.andtv.service.ServiceUtils;
import movies.fimplus.vn.andtv.utils.DialogUtils;
import movies.fimplus.vn.andtv.utils.MarginDecoration;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DiscountCodeFragment extends DialogFragment{
    protected RecyclerView rvPackage;
    protected HeaderView hvLayout;
    private Activity mActivity;
    private View rootView;
    private List<CodeDiscount> mList;
    private DiscountCodeAdapter mAdapter;
    private CallBack mCallBack;
    /**
     * Forwarded unchanged to InputDiscountCodeFragment; this class does not otherwise read it.
     */
    public boolean isCheckDiscount = false;
    private String mTitle;
    private Dialog mLoadding;

    /**
     * Callback, activity and flag are stored in fields while the arguments bundle stays empty, so
     * only instances built here carry them.
     */
    public static DiscountCodeFragment newInstance(CallBack callBack, Activity activity,boolean isCheck) {
        Bundle args = new Bundle();
        DiscountCodeFragment fragment = new DiscountCodeFragment();
        fragment.setStyle(STYLE_NO_FRAME, R.style.DialogSlideAnim);
        fragment.mCallBack = callBack;
        fragment.mActivity = activity;
        fragment.isCheckDiscount = isCheck;
        fragment.mLoadding = DialogUtils.loaddingFull(activity);
        fragment.setArguments(args);
        return fragment;
    }

    public DiscountCodeFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.discount_code_fragment, null);
        initView(rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        mTitle = mActivity.getString(R.string.discountcode_payment_title);
        hvLayout.setTvTitle(mTitle);
        hvLayout.setCallBack(new HeaderView.HeaderCallBack() {
            @Override
            public void OnBack() {
                dismiss();
            }
        });
        mList = new ArrayList<>();
        // The null placeholder must be at index 0 before the adapter is built, since it stands for
        // the enter-a-code row.
        mList.add(null);
        mAdapter = new DiscountCodeAdapter(mActivity, mList, new DiscountCodeAdapter.CallBack() {
            @Override
            public void OnItemClick(CodeDiscount codeDiscount) {
                if(codeDiscount == null){
                    InputDiscountCodeFragment inputDiscountCodeFragment = InputDiscountCodeFragment.newInstance(new InputDiscountCodeFragment.CallBack() {
                        @Override
                        public void OnSuccess() {
                            // Refetches after a new code is accepted; the loading dialog is not
                            // shown for this refresh.
                            getListMethod();
                        }

                        @Override
                        public void OnCancel() {
                        }
                    }, mActivity, isCheckDiscount);
                    inputDiscountCodeFragment.show(mActivity.getFragmentManager(),"");
                }else {
                    // With no callback set, tapping a real code does nothing and the dialog stays
                    // open.
                    if(mCallBack != null){
                        mCallBack.OnItemClick(codeDiscount);
                        if(getDialog() != null){
                            getDialog().dismiss();
                        }
                    }
                }
            }
        });
        rvPackage.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false));
        rvPackage.addItemDecoration(new MarginDecoration(mActivity));
        rvPackage.setAdapter(mAdapter);
        // Loading is shown only for the initial fetch, and getListMethod dismisses it in both
        // callbacks.
        if(!mLoadding.isShowing()){
            mLoadding.show();
        }
        getListMethod();

    }

    private void initView(View view) {
        hvLayout = view.findViewById(R.id.hv_layout);
        rvPackage = view.findViewById(R.id.rv_package);
    }

    private void getListMethod(){
        BillingService billingService = ServiceUtils.createBillingService(mActivity);
        billingService.getDiscountCode().enqueue(new Callback<List<CodeDiscount>>() {
            @Override
            public void onResponse(Call<List<CodeDiscount>> call, Response<List<CodeDiscount>> response) {
                if(mLoadding.isShowing()){
                    mLoadding.dismiss();
                }
                if(response.isSuccessful()){
                    // Clears and re-adds the null first so the entry row stays on top. For
                    // example, two returned codes give a list of three, with null at index 0 and
                    // the codes at indexes 1 and 2.
                    mList.clear();
                    mList.add(null);
                    mList.addAll(response.body());
                    mAdapter.notifyDataSetChanged();
                    focusView();
                }else{
                    UIApplication.getAppTracker().trackResponseError(response, call);
                }
            }

            @Override
            public void onFailure(Call<List<CodeDiscount>> call, Throwable t) {
                if(mLoadding.isShowing()){
                    mLoadding.dismiss();
                }
                // On failure the list keeps its previous content, which on the first load is only
                // the null row, and focus moves to the list.
                rvPackage.requestFocus();
                UIApplication.getAppTracker().trackException(t, call);
            }
        });
    }

    private void focusView() {
        // Waits 100 ms so the list can lay out its new rows, then takes focus from the back icon
        // and gives it to the RecyclerView. Exceptions raised here are printed and ignored.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            hvLayout.getIvBack().clearFocus();
                            rvPackage.requestLayout();
                            rvPackage.requestFocus();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }, 100);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Same filter as the voucher screen: digit and channel keys are consumed on key down, and
        // every other key passes through.
        getDialog().setOnKeyListener((dialog, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_9:
                    case KeyEvent.KEYCODE_0:
                    case KeyEvent.KEYCODE_1:
                    case KeyEvent.KEYCODE_2:
                    case KeyEvent.KEYCODE_3:
                    case KeyEvent.KEYCODE_4:
                    case KeyEvent.KEYCODE_5:
                    case KeyEvent.KEYCODE_6:
                    case KeyEvent.KEYCODE_7:
                    case KeyEvent.KEYCODE_8:

                    case KeyEvent.KEYCODE_CHANNEL_UP:
                    case KeyEvent.KEYCODE_CHANNEL_DOWN:
                        return true;
                }
            }
            return false;
        });
    }

    public interface CallBack{
        void OnItemClick(CodeDiscount codeDiscount);
    }
}
