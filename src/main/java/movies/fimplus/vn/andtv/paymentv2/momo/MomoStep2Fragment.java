/*
 * Runs the second MoMo step as a full-screen dialog: the user enters a code for the phone number
 * carried over from step one, and the register button posts the phone, that code and the reference
 * id to the payment service's OTP check. On success it toasts a message and, for a logged-in user,
 * fetches the current payment method, caches its id, type and label in SFUtils, then reports
 * OnSuccess to the step-one callback. An HTTP error or network failure on the check shows an error
 * dialog instead. The loading dialog opens on submit and closes when that chain ends, and back,
 * from the button or the header, only reports OnCancel.
 */
package movies.fimplus.vn.andtv.paymentv2.momo;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import movies.fimplus.vn.andtv.R;
import movies.fimplus.vn.andtv.UIApplication;
import movies.fimplus.vn.andtv.activity.MessageUtils;
import movies.fimplus.vn.andtv.callback.MessageCallBack;
import movies.fimplus.vn.andtv.customview.HeaderView;
import movies.fimplus.vn.andtv.model.CurrentPayment;
import movies.fimplus.vn.andtv.model.momo.SysnSuccess;
import movies.fimplus.vn.andtv.service.ServiceUtils;
import movies.fimplus.vn.andtv.userbehaviour.TrackConstants;
import movies.fimplus.vn.andtv.utils.Constants;
import movies.fimplus.vn.andtv.utils.DialogUtils;
import movies.fimplus.vn.andtv.utils.SFUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MomoStep2Fragment extends DialogFragment implements View.OnClickListener {
    protected HeaderView hvLayout;
    protected TextView tvDes;
    protected EditText etPhone;
    protected Button btnBack;
    protected Button btnRegister;
    protected Button btnNoAppMomo;
    private Activity mActivity;
    private View rootView;
    /**
     * Callback type shared with step one: OnCancel when the user backs out, OnSuccess once the
     * sync has gone through and the payment refresh has finished or failed.
     */
    private MomoStep1Fragment.CallBack mCallBack;
    private String mPhone;
    private Dialog mLoadding;
    private SFUtils sfUtils;
    private String referenceId;
    private String otp;
    private String mTitile;
    /**
     * Holds the most recent error dialog; each showErrorView call overwrites it, and its OnSubmit
     * dismisses whatever this field holds at that moment.
     */
    Dialog dialog;
    /**
     * Kept in a field so onDestroy can cancel an OTP check that is still in flight.
     */
    Call<SysnSuccess> sysnSuccessCall;
    public MomoStep2Fragment() {
    }

    /**
     * The bundle stays empty: phone, reference id, callback and activity live only in this
     * instance's fields, so a system-recreated fragment has them null; onViewCreated recovers only
     * the activity.
     */
    public static MomoStep2Fragment newInstance(MomoStep1Fragment.CallBack callBack, Activity activity, String phone, String referenceId){
        Bundle bundle = new Bundle();
        MomoStep2Fragment fragment = new MomoStep2Fragment();
        fragment.mActivity = activity;
        fragment.referenceId = referenceId;
        fragment.mCallBack = callBack;
        fragment.mPhone = phone;
        fragment.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogSlideAnim);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.paument_momo_step2, null);
        initView(rootView);
        return rootView;
    }

    private void initView(View view) {
        hvLayout = view.findViewById(R.id.hv_layout);
        tvDes = view.findViewById(R.id.tv_des);
        etPhone = view.findViewById(R.id.et_phone);
        btnBack = view.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);
        btnRegister = view.findViewById(R.id.btn_register);
        btnRegister.setOnClickListener(this);
        btnNoAppMomo = view.findViewById(R.id.btn_no_app_momo);

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // After a system recreation the activity is taken from the host.
        if (mActivity == null) {
            mActivity = getActivity();
        }
        sfUtils = new SFUtils(mActivity);
        UIApplication.getAppTracker().setScreen(TrackConstants.SCREEN_ADD_MOMO_OTP);
        // Built once per view creation; onClick shows it on submit and the response handlers
        // dismiss it.
        mLoadding = DialogUtils.loadding(mActivity);
        mTitile = mActivity.getString(R.string.title_momo);
        hvLayout.setTvTitle(mTitile);
        // The header's back arrow clicks btnBack, so both routes end in the same onClick branch
        // and report OnCancel.
        hvLayout.setCallBack(new HeaderView.HeaderCallBack() {
            @Override
            public void OnBack() {
                btnBack.performClick();
            }
        });

        // The step-one phone number is formatted into the description text.
        tvDes.setText(mActivity.getString(R.string.momo_des_step2,mPhone));

        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Register is usable only while the field has text: typing "1" enables it,
                // deleting back to "" disables it again. Dropping focusability keeps D-pad focus
                // off the disabled button.
                if (charSequence.toString().isEmpty())
                {
                    btnRegister.setEnabled(false);
                    btnRegister.setFocusable(false);
                }else {
                    btnRegister.setEnabled(true);
                    btnRegister.setFocusable(true);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // The keyboard's next action submits like a click on register, but only when register is
        // enabled; the action is consumed either way.
        etPhone.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                etPhone.clearFocus();
                if (btnRegister.isEnabled()) {
                    btnRegister.performClick();
                }
                return true;
            }
            return false;
        });

        // The watcher fires only on changes, so the empty starting state has to disable register
        // here.
        btnRegister.setEnabled(false);
        btnRegister.setFocusable(false);
        etPhone.requestFocus();
    }

    @Override
    public void onClick(View view) {
        // Back only reports OnCancel; any dismissal is left to the callback's owner.
        if (view.getId() == R.id.btn_back)
        {
            if (mCallBack != null)
            {
                mCallBack.OnCancel();
            }
        }else if (view.getId() == R.id.btn_register){
            UIApplication.getAppTracker().trackEvent(TrackConstants.ACTION_CLICK_BUTTON_MOMO_SUBMIT, "touch");
            // Shows the loading dialog only when it is not already showing.
            if (mLoadding != null)
            {
                if (!mLoadding.isShowing())
                {
                    mLoadding.show();
                }
            }
            // Although the field is named etPhone, its text is what gets sent as the OTP; the
            // phone comes from mPhone.
            otp = etPhone.getText().toString();
            sysnSuccessCall = ServiceUtils.createPaymentService(mActivity).checkOtpMomoV2(mPhone, otp, referenceId, Constants.SYNCTYPE);
            sysnSuccessCall.enqueue(new Callback<SysnSuccess>() {
                @Override
                public void onResponse(Call<SysnSuccess> call, Response<SysnSuccess> response) {
                    // A 2xx response means the sync succeeded. The loading dialog stays up here
                    // because getCurrentPayment closes it after its own request.
                    if (response.isSuccessful()) {
                        String msg = "";
                        // Uses the server's message when the body carries a non-empty one, else
                        // the local success string.
                        if (response.body() != null && response.body().getMessage() != null && !response.body().getMessage().isEmpty()) {
                            msg = response.body().getMessage();
                        } else {
                            msg = mActivity.getString(R.string.str_sysnmomo_success);
                        }
                        Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
                        getCurrentPayment(msg);
                        UIApplication.getAppTracker().trackEvent("sync_momo_profile_success", "touch");
                    } else {
                        // On an HTTP error the loading dialog closes first, then the message
                        // parsed from the error body is shown in an error dialog.
                        if (mLoadding != null)
                        {
                            if (mLoadding.isShowing()) {
                                mLoadding.dismiss();
                            }
                        }
                        String message = MessageUtils.getStringApi(response.errorBody(), mActivity);
                        showErrorView(message);
                        UIApplication.getAppTracker().trackResponseError(response, call);
                    }
                }

                @Override
                public void onFailure(Call<SysnSuccess> call, Throwable t) {
                    // onDestroy cancels the call, and that cancellation arrives here; returning
                    // early keeps an error dialog from opening for a torn-down fragment.
                    if (call.isCanceled()) {
                        return;
                    }
                    if (mLoadding != null)
                    {
                        if (mLoadding.isShowing()) {
                            mLoadding.dismiss();
                        }
                    }
                    String message = MessageUtils.getUnknowMessage(t, mActivity);
                    showErrorView(message);
                    UIApplication.getAppTracker().trackException(t, call);
                }
            });
        }
    }
    /**
     * Opens an error dialog titled with the MoMo title and the given message, with the cancel
     * string as its button label.
     */
    private void showErrorView(String message) {
        dialog = DialogUtils.dialogErrorMessage(mActivity, new MessageCallBack() {
            @Override
            public void OnSubmit() {
                dialog.dismiss();
            }
        }, mTitile, message, mActivity.getString(R.string.str_cancel));
        dialog.show();
    }
    /**
     * Refreshes the cached default payment after a successful sync and then hands control back
     * through OnSuccess.
     */
    private void getCurrentPayment(String msg) {
        // The request is made only for a logged-in session; without a login this method does
        // nothing.
        if (sfUtils.isLogin()) {
            ServiceUtils.createPaymentService(mActivity).getCurrentPayment().enqueue(new Callback<CurrentPayment>() {
                @Override
                public void onResponse(Call<CurrentPayment> call, Response<CurrentPayment> response) {
                    // The body is read before the success check; on an error response it is null
                    // and is not used.
                    CurrentPayment currentPayment = response.body();
                    if (response.isSuccessful()) {
                        if (currentPayment != null && currentPayment.getId() != null) {
                            // The id is stored only when a method type is present; a payment with
                            // an id but no type caches "" for both id and type.
                            sfUtils.putString(SFUtils.KEY_DEFAULT_PAYMENT, currentPayment.getMethodType() != null ? currentPayment.getId() : "");
                            sfUtils.putString(SFUtils.KEY_DEFAULT_PAYMENT_NAME, currentPayment.getMethodType() != null ? currentPayment.getMethodType() : "");
                            // The label prefers the name and falls back to the method type: name
                            // "" and type "wallet" stores "wallet".
                            sfUtils.putString(SFUtils.KEY_DEFAULT_PAYMENT_DES, currentPayment.getName() != null && !currentPayment.getName().isEmpty() ? currentPayment.getName() : currentPayment.getMethodType());


                        } else {
                            // A successful response without a body or id clears all three cached
                            // values.
                            sfUtils.putString(SFUtils.KEY_DEFAULT_PAYMENT, "");
                            sfUtils.putString(SFUtils.KEY_DEFAULT_PAYMENT_NAME, "");
                            sfUtils.putString(SFUtils.KEY_DEFAULT_PAYMENT_DES, "");

                        }
                    } else {
                        // An HTTP error leaves the cached payment values as they were.
                        UIApplication.getAppTracker().trackResponseError(response, call);
                    }
                    // OnSuccess fires after any completed response, including an HTTP error,
                    // because the sync itself has already succeeded. It also fires on a network
                    // failure.
                    if (mCallBack != null)
                    {
                        mCallBack.OnSuccess();
                    }
                    // The loading dialog closes only after the callback has run.
                    if (mLoadding != null)
                    {
                        if (mLoadding.isShowing()) {
                            mLoadding.dismiss();
                        }
                    }
                }

                @Override
                public void onFailure(Call<CurrentPayment> call, Throwable t) {
                    // A failed refresh still reports OnSuccess, because the sync itself already
                    // succeeded.
                    if (mCallBack != null)
                    {
                        mCallBack.OnSuccess();
                    }
                    if (mLoadding != null)
                    {
                        if (mLoadding.isShowing()) {
                            mLoadding.dismiss();
                        }
                    }
                    UIApplication.getAppTracker().trackException(t, call);
                }
            });
        }
    }
    @Override
    public void onDestroy() {
        // Cancels the pending OTP check so its callbacks do not run against a destroyed fragment.
        if (sysnSuccessCall != null) {
            sysnSuccessCall.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on each resume, replacing any earlier listener. Key-downs of digits 0 to 9 and
        // channel up or down return true, so the dialog consumes them; every other key and every
        // key-up returns false and is handled normally.
        getDialog().setOnKeyListener((dialog, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_0: {
                        return true;
                    }
                    case KeyEvent.KEYCODE_1: {
                        return true;
                    }
                    case KeyEvent.KEYCODE_2: {
                        return true;
                    }
                    case KeyEvent.KEYCODE_3: {
                        return true;
                    }
                    case KeyEvent.KEYCODE_4: {
                        return true;
                    }
                    case KeyEvent.KEYCODE_5: {
                        return true;
                    }
                    case KeyEvent.KEYCODE_6: {
                        return true;
                    }
                    case KeyEvent.KEYCODE_7: {
                        return true;
                    }
                    case KeyEvent.KEYCODE_8: {
                        return true;
                    }
                    case KeyEvent.KEYCODE_9: {
                        return true;
                    }
                    case KeyEvent.KEYCODE_CHANNEL_DOWN: {
                        return true;
                    }
                    case KeyEvent.KEYCODE_CHANNEL_UP: {
                        return true;
                    }
                }
            }
            return false;
        });
    }
}
