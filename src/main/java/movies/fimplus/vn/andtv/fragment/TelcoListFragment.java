/*
 * Presents a frameless dialog listing mobile-card telcos in a horizontal RecyclerView, loaded from
 * the payment service. newInstance keeps the caller's CallBack and activity and prepares a loading
 * dialog. onCreateView inflates the layout and finds the header and the list. onViewCreated builds
 * the adapter over mList, wires the back icon and the back key, and starts the request. A
 * successful response refills mList in place and refreshes the adapter, while an error or failure
 * shows a message dialog whose retry button repeats the request. Item picks and back presses go to
 * the CallBack.
 */
package movies.fimplus.vn.andtv.fragment;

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
import movies.fimplus.vn.andtv.userbehaviour.TrackConstants;
import movies.fimplus.vn.andtv.utils.DialogUtils;
import movies.fimplus.vn.andtv.utils.MarginDecoration;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TelcoListFragment extends DialogFragment {

    protected RecyclerView rvTelco;
    protected HeaderView hvLayout;

    private View rootView;
    private CallBack mCallBack;
    private Activity mActivity;

    private TelcoAdapter mAdapter;
    /**
     * Shared with mAdapter: the response handler edits this list in place, so the adapter must be
     * notified after each change.
     */
    private List<CardMobileVo> mList;

    /**
     * Created in newInstance and dismissed when the telco request ends, whether by success, error
     * response or failure.
     */
    private Dialog mLoadding;
    private Dialog mMessageDialog;
    private String mTitle;

    /**
     * State lives in fields rather than arguments, so a fragment the system recreates without this
     * method has no callback, activity or loading dialog.
     */
    public static TelcoListFragment newInstance(CallBack call, Activity activity) {
        TelcoListFragment fragment = new TelcoListFragment();
        fragment.mCallBack = call;
        fragment.mActivity = activity;
        fragment.mLoadding = DialogUtils.loadding(activity);
        fragment.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogSlideAnim);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views are looked up here because onViewCreated uses hvLayout and rvTelco right away.
        rootView = inflater.inflate(R.layout.telco_fragment, null);
        initView(rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        UIApplication.getAppTracker().setScreen(TrackConstants.SCREEN_LIST_PHONECARD);

        mList = new ArrayList<>();
        mAdapter = new TelcoAdapter(mList, mActivity, new TelcoAdapter.CallBack() {
            @Override
            public void OnItemClic(CardMobileVo obj) {
                // Tracking needs both the item and its id, but onClickPackage is called even when
                // obj or its id is null, as long as a callback is set.
                if (mCallBack != null) {
                    if(obj != null &&  obj.getId() != null) {
                        UIApplication.getAppTracker().trackEvent(TrackConstants.ACTION_CLICK_PHONECARD_TYPE,"touch", obj.getId());
                    }
                    mCallBack.onClickPackage(obj);
                }
            }
        });
        // Set before the request starts because error messages reuse it as their dialog title.
        mTitle = mActivity.getString(R.string.telco_title);
        hvLayout.setTvTitle(mTitle);

        rvTelco.setLayoutManager(new LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false));
        rvTelco.addItemDecoration(new MarginDecoration(mActivity));
        rvTelco.setAdapter(mAdapter);

        hvLayout.getIvBack().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallBack != null) {
                    mCallBack.onCancel();
                }
            }
        });

        getListTelco();
        onKeyBack();
    }

    /**
     * Fetches the telco list asynchronously. It runs on first display and again each time the
     * retry button is pressed, and each run ends in exactly one of the two callbacks below.
     */
    private void getListTelco() {
        Call<List<CardMobileVo>> call = ServiceUtils.createPaymentService(mActivity).getListTelco();
        call.enqueue(new Callback<List<CardMobileVo>>() {
            @Override
            public void onResponse(Call<List<CardMobileVo>> call, Response<List<CardMobileVo>> response) {
                mLoadding.dismiss();
                if (response.isSuccessful()){
                    mList.clear();
                    mList.addAll(response.body());
                    mAdapter.notifyDataSetChanged();
                    // Focus moves into the list so the remote can pick a telco straight away.
                    rvTelco.requestFocus();
                }else{
                    // The server's error body is turned into a message and shown with a retry
                    // button.
                    showMessageView(MessageUtils.getString(response.errorBody(),mActivity));
                    UIApplication.getAppTracker().trackResponseError(response,call);
                }
            }

            @Override
            public void onFailure(Call<List<CardMobileVo>> call, Throwable throwable) {
                mLoadding.dismiss();
                String message = MessageUtils.getUnknowMessage(throwable,mActivity);
                showMessageView(message);
                UIApplication.getAppTracker().trackException(throwable,call);
            }
        });

    }

    private void initView(View rootView) {
        hvLayout = rootView.findViewById(R.id.hv_layout);
        rvTelco = rootView.findViewById(R.id.rv_telco);
    }

    /**
     * Each call builds a new dialog and stores it in mMessageDialog; the retry handler dismisses
     * whichever dialog the field holds when it is pressed.
     */
    private void showMessageView(String message) {
        mMessageDialog = DialogUtils.dialogMessage(mActivity, new MessageCallBack() {
            @Override
            public void OnSubmit() {
                // The button labelled retry closes the dialog and loads the list again.
                mMessageDialog.dismiss();
                getListTelco();
            }
        }, mTitle, message, mActivity.getString(R.string.str_retry));
        mMessageDialog.show();
    }

    private void onKeyBack() {
        // When no callback is set, the listener returns false, so the dialog applies its own back
        // handling.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back runs the same path as the header back icon, once per press. The key is
                // consumed so that the default handling does not close the dialog as well.
                if(keyCode == KeyEvent.KEYCODE_BACK && mCallBack != null) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        hvLayout.getIvBack().performClick();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Implemented by the caller: onCancel follows the back icon or back key, and onClickPackage
     * receives the chosen CardMobileVo.
     */
    public interface CallBack {
        void onCancel();

        void onClickPackage(CardMobileVo vo);
    }
}
