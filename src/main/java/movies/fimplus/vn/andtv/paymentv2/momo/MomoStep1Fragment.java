/*
 * Runs the first step of linking a MoMo wallet: the user types a phone number, and the register
 * button stays disabled and unfocusable while the field is empty. Register sends the number to
 * sysnMomoV2 and, on success, opens MomoStep2Fragment with the phone and the returned reference
 * id. Error responses, exceptions and network failures each open an error dialog. The no-app
 * button stacks DownloadAppFragment on top. The pending request is stored and cancelled when the
 * view is destroyed, and the failure callback then returns without showing anything.
 */
package movies.fimplus.vn.andtv.paymentv2.momo;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import movies.fimplus.vn.andtv.R;
import movies.fimplus.vn.andtv.UIApplication;
import movies.fimplus.vn.andtv.activity.MessageUtils;
import movies.fimplus.vn.andtv.callback.MainCallBack;
import movies.fimplus.vn.andtv.customview.HeaderView;
import movies.fimplus.vn.andtv.model.momo.SysnMomo;
import movies.fimplus.vn.andtv.service.ServiceUtils;
import movies.fimplus.vn.andtv.userbehaviour.TrackConstants;
import movies.fimplus.vn.andtv.utils.Constants;
import movies.fimplus.vn.andtv.utils.DialogUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A single onClick serves all three buttons, dispatching on view id.
 */
public class MomoStep1Fragment extends DialogFragment implements View.OnClickListener {

    protected HeaderView hvLayout;
    protected TextView tvDes;
    protected EditText etPhone;
    protected Button btnRegister;
    protected Button btnNoAppMomo;
    protected Button btnBack;
    private View rootView;
    private Activity mActivity;
    /**
     * Kept so that the step-2 callbacks can dismiss the dialog they belong to.
     */
    private MomoStep2Fragment step2Fragment;
    /**
     * Used both as the header title and as the title of error dialogs.
     */
    private String mTitile;
    /**
     * The pending call is kept in a field so it can be cancelled when this view is destroyed.
     */
    Call<SysnMomo> sysnMomoCall;
    /**
     * Created in onViewCreated, shown before each request and dismissed in both callbacks.
     */
    private Dialog mLoDialog;

    /**
     * Holds the most recently shown error dialog.
     */
    Dialog dialog;
    private MainCallBack mCallBack;

    /**
     * Captured at register time, so the value sent to the server is the one passed to step 2 even
     * if the field changes later.
     */
    private String phone;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.paument_momo_step1, null);
        initView(rootView);
        return rootView;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // mActivity is taken from the host activity; mCallBack is never assigned in this class.
        mActivity = getActivity();
        mLoDialog = DialogUtils.loadding(mActivity);
        UIApplication.getAppTracker().setScreen(TrackConstants.SCREEN_ADD_MOMO_PHONE_NUMBER);
        mTitile = mActivity.getString(R.string.title_momo);
        hvLayout.setTvTitle((mTitile));
        // The header's back action is routed to btnBack, so it ends in onClick's back branch.
        hvLayout.setCallBack(() -> btnBack.performClick());

        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty field disables the button and makes it unfocusable, so remote focus
                // skips it. Typing one digit, such as "0", makes it clickable again.
                if (s.toString().isEmpty()) {
                    btnRegister.setEnabled(false);
                    btnRegister.setFocusable(false);
                } else {
                    btnRegister.setEnabled(true);
                    btnRegister.setFocusable(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Handles only the IME "next" action. Returning true consumes it, so the default focus
        // move does not run and register is clicked only when enabled.
        etPhone.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                etPhone.clearFocus();
                if (btnRegister.isEnabled()) {
                    btnRegister.performClick();
                }
                return true;
            } else {
                return false;
            }
        });

        // Sets the starting state for an empty field, since the TextWatcher fires only on a
        // change.
        btnRegister.setEnabled(false);
        btnRegister.setFocusable(false);
        etPhone.requestFocus();

        onKeyBack();
        // Runs 100 ms later on the main thread, after requestFocus, and hides any soft keyboard
        // opened for etPhone. Any exception is only printed.
        new Handler().postDelayed(() -> {
            //hide keyboard
            try {
                InputMethodManager inputManager = (InputMethodManager)
                        mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputManager != null) {
                    inputManager.hideSoftInputFromWindow(etPhone.getWindowToken(), 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }, 100);
    }


    private void initView(View view) {
        hvLayout = (HeaderView) view.findViewById(R.id.hv_layout);
        tvDes = (TextView) view.findViewById(R.id.tv_des);
        etPhone = (EditText) view.findViewById(R.id.et_phone);
        btnBack = (Button) view.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);
        btnRegister = (Button) view.findViewById(R.id.btn_register);
        btnRegister.setOnClickListener(this);
        btnNoAppMomo = (Button) view.findViewById(R.id.btn_no_app_momo);
        btnNoAppMomo.setOnClickListener(this);
    }



    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_back) {
            if (mCallBack != null) {
                mCallBack.OnCancel();
            }
        } else if (view.getId() == R.id.btn_register) {
            UIApplication.getAppTracker().trackEvent(TrackConstants.ACTION_CLICK_BUTTON_MOMO_NEXT,"touch");
            // Read here, right before the request, because sysnMomo sends this field.
            phone = etPhone.getText().toString();
            sysnMomo();
        } else if (view.getId() == R.id.btn_no_app_momo) {
            UIApplication.getAppTracker().trackEvent(TrackConstants.ACTION_CLICK_BUTTON_MOMO_NOT_MOMO,"touch");
            // Shown on the activity's fragment manager with an empty tag, so it opens above this
            // dialog.
            DownloadAppFragment.newInstance(mActivity).show(mActivity.getFragmentManager(), "");
        }

    }

    private void sysnMomo() {
        // The call is built and stored before enqueueing, so onDestroyView can cancel it.
        sysnMomoCall = ServiceUtils.createPaymentService(mActivity).sysnMomoV2("app", phone, Constants.SYNCTYPE);
        // The loading dialog is shown only when it is not already up, so repeated clicks do not
        // stack it.
        if (mLoDialog != null && !mLoDialog.isShowing()) {
            mLoDialog.show();
        }
        sysnMomoCall.enqueue(new Callback<SysnMomo>() {
            @Override
            public void onResponse(Call<SysnMomo> call, Response<SysnMomo> response) {
                if (mLoDialog != null && mLoDialog.isShowing()) {
                    mLoDialog.dismiss();
                }
                // Any exception here, such as a null body, is shown as an error message.
                try {
                if (response.isSuccessful()) {
                    // Step 2 gets a callback of this class's CallBack type. OnSuccess dismisses
                    // step 2 and then forwards success, while OnCancel dismisses only step 2 and
                    // leaves this step open.
                    step2Fragment = MomoStep2Fragment.newInstance(
                            new CallBack() {
                                @Override
                                public void OnSuccess() {
                                    if (step2Fragment != null) {
                                        step2Fragment.dismiss();
                                    }
                                    if (mCallBack != null) {
                                        mCallBack.OnSuccess();
                                    }

                                }

                                @Override
                                public void OnCancel() {
                                    if (step2Fragment != null) {
                                        step2Fragment.dismiss();
                                    }

                                }
                            }, mActivity, phone, response.body().getReferenceId());
                    step2Fragment.show(mActivity.getFragmentManager(), "");
                } else {
                    // The API error body is converted to a message, and the response is sent to
                    // the tracker.
                    String msg = MessageUtils.getStringApi(response.errorBody(), mActivity);
                    showErrorView(msg);
                    UIApplication.getAppTracker().trackResponseError(response,call);
                }
                }catch (Exception e){
                    showErrorView(MessageUtils.getUnknowMessage(e, mActivity));
                }

            }

            @Override
            public void onFailure(Call<SysnMomo> call, Throwable t) {
                if (mLoDialog != null && mLoDialog.isShowing()) {
                    mLoDialog.dismiss();
                }
                // A cancel from onDestroyView ends here, so no dialog is shown for a view that is
                // gone.
                if (call.isCanceled()) {
                    return;
                }
                String msg = MessageUtils.getUnknowMessage(t, mActivity);
                showErrorView(msg);
                UIApplication.getAppTracker().trackException(t,call);
            }
        });

    }

    private void showErrorView(String msg) {
        // Each button dismisses the dialog it belongs to; the field keeps the latest error dialog.
        final Dialog[] errorDialog = new Dialog[1];
        // The one-element array lets the lambda, written before the dialog exists, dismiss that
        // same dialog later. The single button is labelled cancel.
        errorDialog[0] = DialogUtils.dialogErrorMessage(mActivity, () -> errorDialog[0].dismiss(), mTitile, msg, mActivity.getString(R.string.str_cancel));
        dialog = errorDialog[0];
        dialog.show();
    }

    // xử lý nút back trên remote
    private void onKeyBack() {
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // No action check, so both the press and the release of BACK match.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (mCallBack != null) {
                        hvLayout.getIvBack().performClick();
                    }
                }
                // Returning false leaves the key event to the dialog's normal handling.
                return false;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returns true, consuming the key, only on ACTION_DOWN of 0–9 or channel up/down. Every
        // other key returns false.
        getDialog().setOnKeyListener((dialog, keyCode, event) ->
                event.getAction() == KeyEvent.ACTION_DOWN &&
                        (keyCode == KeyEvent.KEYCODE_0 || keyCode == KeyEvent.KEYCODE_1 ||
                                keyCode == KeyEvent.KEYCODE_2 || keyCode == KeyEvent.KEYCODE_3 ||
                                keyCode == KeyEvent.KEYCODE_4 || keyCode == KeyEvent.KEYCODE_5 ||
                                keyCode == KeyEvent.KEYCODE_6 || keyCode == KeyEvent.KEYCODE_7 ||
                                keyCode == KeyEvent.KEYCODE_8 || keyCode == KeyEvent.KEYCODE_9 ||
                                keyCode == KeyEvent.KEYCODE_CHANNEL_UP || keyCode == KeyEvent.KEYCODE_CHANNEL_DOWN )
        );

    }

    @Override
    public void onDestroyView() {
        // Cancelling makes Retrofit call onFailure with isCanceled() true, which that callback
        // ignores.
        if (sysnMomoCall != null) {
            sysnMomoCall.cancel();
        }
        super.onDestroyView();
    }

    /**
     * Implemented where step 2 is created and passed to MomoStep2Fragment.newInstance.
     */
    public interface CallBack {
        void OnSuccess();

        void OnCancel();

    }


}
