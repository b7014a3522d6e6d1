/*
 * Shows a frameless dialog that lists payment methods loaded from the payment service and reports
 * the chosen one through CallBack. newInstance stores the callback, activity and notAllow value in
 * fields. onCreateView then binds the header and list. onViewCreated attaches an adapter over an
 * empty list and starts the request. A successful reply refills that list and focuses it, an error
 * reply shows a message dialog, and a failure is only tracked. onResume adds a key listener that
 * blocks digit and channel keys and turns the hardware back key into OnCancel plus dismiss.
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
import movies.fimplus.vn.andtv.adapter.MethodAdapter;
import movies.fimplus.vn.andtv.callback.MessageCallBack;
import movies.fimplus.vn.andtv.customview.HeaderView;
import movies.fimplus.vn.andtv.model.payment.MethodResponse;
import movies.fimplus.vn.andtv.service.ServiceUtils;
import movies.fimplus.vn.andtv.utils.DialogUtils;
import movies.fimplus.vn.andtv.utils.MarginDecoration;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MethodPaymentFragment extends DialogFragment {
    protected HeaderView hvLayout;
    protected RecyclerView rvPackage;
    private Activity mActivity;
    private CallBack mCallBack;
    private String mSourceId;
    /**
     * The same list instance is handed to MethodAdapter, so it is refilled in place and never
     * replaced.
     */
    private List<MethodResponse.MethodsEntity> mList;
    private Dialog mMessageDialog;
    private String mTitle;
    private MethodAdapter mAdapter;
    private View rootView;
    /**
     * Defaults to empty; its value is passed unchanged to getMethodPayment.
     */
    private String mNotAllow = "";

    /**
     * Values go into fields, not into args, so the Bundle stays empty and these values live only
     * on this instance.
     */
    public static MethodPaymentFragment newInstance(CallBack mCallBack, Activity mActivity, String notAllow) {
        Bundle args = new Bundle();
        MethodPaymentFragment fragment = new MethodPaymentFragment();
        fragment.setStyle(STYLE_NO_FRAME, R.style.DialogSlideAnim);
        fragment.mCallBack = mCallBack;
        fragment.mActivity = mActivity;
        fragment.mNotAllow = notAllow;
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the returned view becomes the dialog's content.
        rootView = inflater.inflate(R.layout.method_fragment, null);
        initView(rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Depends on mActivity having been set by newInstance.
        mTitle = mActivity.getString(R.string.method_payment_title);
        hvLayout.setTvTitle(mTitle);
        hvLayout.setCallBack(new HeaderView.HeaderCallBack() {
            @Override
            public void OnBack() {
                dismiss();
            }
        });
        // The list and adapter must exist before getListMethod runs, because its response handler
        // clears, fills and notifies them.
        mList = new ArrayList<>();
        mAdapter = new MethodAdapter(mActivity, mList, new MethodAdapter.CallBack() {
            @Override
            public void OnItemClick(MethodResponse.MethodsEntity data) {
                if (mCallBack != null) {
                    mCallBack.OnItemClick(data);
                }
            }
        });
        rvPackage.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false));
        rvPackage.addItemDecoration(new MarginDecoration(mActivity));
        rvPackage.setAdapter(mAdapter);
        // Started last, after the adapter is attached to rvPackage, which the response handler
        // then focuses.
        getListMethod();

    }

    private void initView(View view) {
        hvLayout = view.findViewById(R.id.hv_layout);
        rvPackage = view.findViewById(R.id.rv_package);
    }

    private void getListMethod() {

        // Retrofit on Android delivers the enqueued callbacks on the main thread, so the handlers
        // below can touch views directly.
        Call<MethodResponse> call = ServiceUtils.createPaymentService(mActivity).getMethodPayment(mNotAllow);
        call.enqueue(new Callback<MethodResponse>() {
            @Override
            public void onResponse(Call<MethodResponse> responseCall, Response<MethodResponse> response) {
                if (response.isSuccessful()) {
                    // Clear then addAll replaces the whole list; notifyDataSetChanged redraws all
                    // rows; requestFocus gives the list D-pad focus.
                    mList.clear();
                    mList.addAll(response.body().getMethods());
                    mAdapter.notifyDataSetChanged();
                    rvPackage.requestFocus();
                } else {
                    // A non-success status shows a message built from the error body; its button,
                    // labelled with the retry string, only dismisses the message and does not call
                    // getListMethod again.
                    mMessageDialog = DialogUtils.dialogMessage(mActivity, new MessageCallBack() {
                        @Override
                        public void OnSubmit() {
                            mMessageDialog.dismiss();
                        }
                    }, mTitle, MessageUtils.getString(response.errorBody(), mActivity), mActivity.getString(R.string.str_retry));
                    mMessageDialog.show();
                    UIApplication.getAppTracker().trackResponseError(response, responseCall);
                }
            }

            @Override
            public void onFailure(Call<MethodResponse> call, Throwable t) {
                // A network or conversion failure is only tracked: no message appears and the list
                // stays as it was.
                UIApplication.getAppTracker().trackException(t, call);
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Installed on every resume, replacing the dialog's previous key listener.
            getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(final DialogInterface v, final int keyCode, final KeyEvent event) {
                    // Swallow digit and channel keys while the dialog is shown
                    if (event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_0 || keyCode == KeyEvent.KEYCODE_1 || keyCode == KeyEvent.KEYCODE_2 || keyCode == KeyEvent.KEYCODE_3
                            || keyCode == KeyEvent.KEYCODE_4 || keyCode == KeyEvent.KEYCODE_5 || keyCode == KeyEvent.KEYCODE_6 || keyCode == KeyEvent.KEYCODE_7 || keyCode == KeyEvent.KEYCODE_8 || keyCode == KeyEvent.KEYCODE_9 || keyCode == KeyEvent.KEYCODE_CHANNEL_UP || keyCode == KeyEvent.KEYCODE_CHANNEL_DOWN)) {
                        // Only ACTION_DOWN is consumed; the matching ACTION_UP events reach the
                        // last branch and return false.
                        return true;
                    } else if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                        // The caller is told of the cancel before the dialog closes; returning
                        // true keeps the default back handling from running as well. The header's
                        // back button, by contrast, only calls dismiss and never OnCancel.
                        if (mCallBack != null)
                            mCallBack.OnCancel();
                        if (getDialog() != null) {
                            getDialog().dismiss();
                        }
                        return true;
                    } else {
                        return false;
                    }

                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * OnItemClick fires for each tapped method; OnCancel fires only from the hardware back key.
     */
    public interface CallBack {
        void OnItemClick(MethodResponse.MethodsEntity obj);

        void OnCancel();
    }
}
