/*
 * Runs the second step of phone registration as a dialog, where the user types a four-digit
 * one-time code into four single-character fields through an on-screen CustomKeyboard rather than
 * the system keyboard. Text watchers and keyboard callbacks move the keyboard's target field
 * forward and backward, and checkOTP enables the login button only while all four fields hold one
 * character. Login sends the phone and the joined code to the CAS service; success opens
 * RegisterStep3Activity with the returned token, and failure clears the fields and shows an error.
 * Instances must come from newInstance, because the activity, loading dialog, callback and phone
 * are set only there.
 */
package movies.fimplus.vn.andtv.fragment.register;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.os.CountDownTimer;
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

import movies.fimplus.vn.andtv.R;
import movies.fimplus.vn.andtv.UIApplication;
import movies.fimplus.vn.andtv.activity.MessageUtils;
import movies.fimplus.vn.andtv.callback.MainCallBack;
import movies.fimplus.vn.andtv.customview.CustomKeyboard;
import movies.fimplus.vn.andtv.customview.HeaderView;
import movies.fimplus.vn.andtv.model.cas.TokenEntity;
import movies.fimplus.vn.andtv.service.ServiceUtils;
import movies.fimplus.vn.andtv.utils.DialogUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the click and focus listener for its own views and as the OTP listener of
 * CustomKeyboard, which reports clear, clear-all and digit presses back through the onBtn methods
 * below.
 */
public class RegisterStep2Activity extends DialogFragment implements View.OnClickListener, View.OnFocusChangeListener, CustomKeyboard.onKeyOtpListener {

    protected HeaderView hvLayout;
    protected TextView tvDes;
    protected EditText etOtp1;
    protected EditText etOtp2;
    protected EditText etOtp3;
    protected EditText etOtp4;
    protected CustomKeyboard customKeyboard;
    protected Button btnLogin;
    protected Button btnBack;
    protected Button btnOtp;
    /**
     * Set in onViewCreated and reused as the heading of both error dialogs in register().
     */
    private String title;
    private String phone;
    private View rootView;
    private Activity mActivity;
    private Dialog mMessageDialog;
    private Dialog mLoaddingDialog;
    private CallBack mCallBack;
    private CountDownTimer mCountDownTimer;
    /**
     * Kept in a field so that step 3's own success callback can dismiss it.
     */
    private RegisterStep3Activity registerStep3Activity;

    /**
     * The argument bundle stays empty; all state is put straight into fields, and the loading
     * dialog is built here from the given activity.
     */
    public static RegisterStep2Activity newInstance(Activity activity, String phone, CallBack mCallBack) {
        Bundle args = new Bundle();
        RegisterStep2Activity fragment = new RegisterStep2Activity();
        fragment.setArguments(args);
        fragment.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogSlideAnim);
        fragment.mActivity = activity;
        fragment.mLoaddingDialog = DialogUtils.loadding(activity);
        fragment.mCallBack = mCallBack;
        fragment.phone = phone;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.otp_custom_keyboard_activity, null);
        initView(rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIApplication.getAppTracker().setScreen("register_otp");
        title = getString(R.string.str_title_otp);
        hvLayout.setTvTitle(title);
        // The header's back action tells the caller the flow was cancelled and then closes this
        // dialog.
        hvLayout.setCallBack(() -> {
            if (mCallBack != null) {
                mCallBack.OnCancel();
            }
            if (getDialog() != null) {
                getDialog().dismiss();
            }
        });
        // Each of the first three watchers moves the keyboard's target to the next field once its
        // field holds exactly one character. checkOTP runs on every change, including clears, so
        // emptying any field disables login again.
        etOtp1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() == 1) {
                    customKeyboard.registerView(etOtp2);
                }
                checkOTP();
            }
        });
        etOtp2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 1) {
                    customKeyboard.registerView(etOtp3);
                }
                checkOTP();
            }
        });
        etOtp3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 1) {
                    customKeyboard.registerView(etOtp4);
                }
                checkOTP();
            }
        });
        etOtp4.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The last field moves focus to the login button instead of to another field;
                // checkOTP below requests focus again after making the button focusable.
                if (s.length() == 1) {
                    etOtp4.clearFocus();
                    btnLogin.requestFocus();
                }
                checkOTP();
            }
        });
        // The "next" action on the last field submits the code only if the button is already
        // enabled, and the action is consumed either way.
        etOtp4.setOnEditorActionListener((view1, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                etOtp4.clearFocus();
                if (btnLogin.isEnabled()) {
                    btnLogin.performClick();
                }
                return true;
            }
            return false;
        });
        tvDes.setText(mActivity.getString(R.string.str_otp, phone));
        // Login starts disabled and not focusable, so D-pad navigation cannot reach it until all
        // four digits are present.
        btnLogin.setEnabled(false);
        btnLogin.setFocusable(false);
        customKeyboard.registerView(etOtp1);
        // The same keyboard key gets focus again after every reset and whenever a field is
        // clicked.
        customKeyboard.requestFocusKey(15);
        customKeyboard.setNumberKey(true, false);
    }

    /**
     * Trims each field, so a whitespace character counts as empty. For example "5","2","","9"
     * leaves login disabled, while "5","2","7","9" enables it, makes it focusable and focuses it.
     */
    private void checkOTP() {
        String otp1 = etOtp1.getText().toString().trim();
        String otp2 = etOtp2.getText().toString().trim();
        String otp3 = etOtp3.getText().toString().trim();
        String otp4 = etOtp4.getText().toString().trim();
        if (otp1.length() == 1 && otp2.length() == 1 && otp3.length() == 1 && otp4.length() == 1) {
            btnLogin.setEnabled(true);
            btnLogin.setFocusable(true);
            btnLogin.requestFocus();
        } else {
            btnLogin.setEnabled(false);
            btnLogin.setFocusable(false);
        }
    }

    /**
     * Every field gets this fragment as focus listener, which points the keyboard at the field,
     * and as click listener, which sends focus back to the keyboard.
     */
    private void initView(View rootView) {
        hvLayout = rootView.findViewById(R.id.hv_layout);
        tvDes = rootView.findViewById(R.id.tv_des);
        etOtp1 = rootView.findViewById(R.id.et_otp_1);
        etOtp1.setOnFocusChangeListener(this);
        etOtp1.setOnClickListener(this);
        etOtp2 = rootView.findViewById(R.id.et_otp_2);
        etOtp2.setOnFocusChangeListener(this);
        etOtp2.setOnClickListener(this);
        etOtp3 = rootView.findViewById(R.id.et_otp_3);
        etOtp3.setOnFocusChangeListener(this);
        etOtp3.setOnClickListener(this);
        etOtp4 = rootView.findViewById(R.id.et_otp_4);
        etOtp4.setOnFocusChangeListener(this);
        etOtp4.setOnClickListener(this);
        btnLogin = rootView.findViewById(R.id.btn_login);
        btnLogin.setOnClickListener(this);
        btnBack = rootView.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);
        btnOtp = rootView.findViewById(R.id.btn_otp);
        btnOtp.setOnClickListener(this);
        customKeyboard = rootView.findViewById(R.id.custom_KeyBoar);
        // OTP mode plus this listener makes the keyboard call onBtnClearClick, onBtnClearAllClick
        // and onBtnNumberClick here.
        customKeyboard.setOtp(true);
        customKeyboard.setOnKeyOtpListener(this);
    }

    /**
     * Shows the loading dialog first, then joins the untrimmed field texts in order:
     * "1","2","3","4" becomes "1234".
     */
    private void register() {
        mLoaddingDialog.show();
        String otp = etOtp1.getText().toString() + etOtp2.getText().toString() + etOtp3.getText().toString() + etOtp4.getText().toString();
        ServiceUtils.createCasService(mActivity).verifyPhoneNumberWithOtp(phone, otp).enqueue(new Callback<TokenEntity>() {
            @Override
            public void onResponse(Call<TokenEntity> call, Response<TokenEntity> response) {
                if (response.isSuccessful()) {
                    mLoaddingDialog.dismiss();
                    // The token from the response body goes to step 3. When step 3 succeeds, the
                    // caller is told and step 3 is dismissed, while this dialog is left open;
                    // cancelling step 3 does nothing here.
                    registerStep3Activity = RegisterStep3Activity.newInstance(phone, response.body().getToken(), mActivity, new MainCallBack() {
                        @Override
                        public void OnSuccess() {
                            if (mCallBack != null) {
                                mCallBack.OnSuccess();
                            }
                            if (registerStep3Activity != null) {
                                registerStep3Activity.dismiss();
                            }
                        }

                        @Override
                        public void OnCancel() {

                        }
                    });
                    registerStep3Activity.show(mActivity.getFragmentManager(), "");
                } else {
                    // On a non-2xx response, the fields are reset, the keyboard is sent back to
                    // the first field, the server's error text is shown with a retry label, and
                    // the response is tracked. The loading dialog is dismissed before the message
                    // appears.
                    clearText();
                    customKeyboard.registerView(etOtp1);
                    customKeyboard.requestFocusKey(15);
                    mMessageDialog = DialogUtils.dialogMessage(mActivity, () -> RegisterStep2Activity.this.mMessageDialog.dismiss(),
                            RegisterStep2Activity.this.title, MessageUtils.getString(response.errorBody(),mActivity), mActivity.getString(R.string.str_retry));
                    mLoaddingDialog.dismiss();
                    mMessageDialog.show();
                    UIApplication.getAppTracker().trackResponseError(response, call);
                }
            }

            @Override
            public void onFailure(Call<TokenEntity> call, Throwable t) {
                // Transport failures get the same reset, but with a generic message built from the
                // throwable and an exception track instead of a response track.
                mMessageDialog = DialogUtils.dialogMessage(mActivity, () -> RegisterStep2Activity.this.mMessageDialog.dismiss(), title, MessageUtils.getUnknowMessage(t, mActivity), getString(R.string.str_retry));
                mLoaddingDialog.dismiss();
                mMessageDialog.show();
                clearText();
                customKeyboard.registerView(etOtp1);
                customKeyboard.requestFocusKey(15);
                UIApplication.getAppTracker().trackException(t, call);
            }
        });
    }

    /**
     * Each setText fires that field's watcher; a length of 0 does not advance the keyboard, and
     * checkOTP disables login.
     */
    private void clearText() {
        etOtp1.setText("");
        etOtp2.setText("");
        etOtp3.setText("");
        etOtp4.setText("");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Swallow digit and channel keys while the on-screen keyboard is not focused
        getDialog().setOnKeyListener((dialog, keyCode, event) -> {
            // Only key-down events are inspected. Any key not listed, such as back or the D-pad,
            // falls through with false and is handled normally.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (customKeyboard.isFocus()) return false;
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
                }
            }
            return false;
        });
    }

    /**
     * Dispatches on view id between login, back, resend and the four code fields.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_login) {
            UIApplication.getAppTracker().trackEvent("click_register_check_otp_button", "touch");
            register();
        } else if (view.getId() == R.id.btn_back) {
            // Unlike the header's back action, this button closes the dialog without calling
            // mCallBack.OnCancel.
            if (getDialog() != null) {
                getDialog().dismiss();
            }
            UIApplication.getAppTracker().trackEvent("click_back", "touch");
        } else if (view.getId() == R.id.btn_otp) {
            UIApplication.getAppTracker().trackEvent("click_register_request_otp_button", "touch");
            // Sending the new code is left to the caller through OnGetOtp; this method only clears
            // the old input and disables the resend button.
            clearText();
            if (mCallBack != null) {
                mCallBack.OnGetOtp();
            }
            btnOtp.setEnabled(false);
            etOtp1.requestFocus();
            customKeyboard.registerView(etOtp1);
            // The button is re-enabled after 30000 ms, and the 1000 ms ticks do nothing. Because
            // the button stays disabled for that time, a second timer cannot be started before the
            // first one finishes. onDestroy cancels the timer.
            mCountDownTimer = new CountDownTimer(30000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    try {
                        btnOtp.setEnabled(true);
                    } catch (Exception ignored) {
                    }
                }
            }.start();
        } else if (view.getId() == R.id.et_otp_1 || view.getId() == R.id.et_otp_2 || view.getId() == R.id.et_otp_3 || view.getId() == R.id.et_otp_4) {
            // Clicking any code field returns focus to the on-screen keyboard instead of editing
            // the field directly.
            customKeyboard.requestFocusKey(15);
        }
    }

    @Override
    public void onFocusChange(View view, boolean b) {
        // Registers the view with the keyboard whether focus was gained or lost, since the boolean
        // is ignored.
        customKeyboard.registerView(view);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops onFinish from touching btnOtp after the fragment is destroyed.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
    }

    @Override
    public void onBtnClearAllClick() {
        clearText();
        customKeyboard.registerView(etOtp1);
    }

    @Override
    public void onBtnClearClick() {
        // Works as backspace against the keyboard's current target. If the target is field 4 and
        // it is empty, field 3 is emptied and the target becomes field 2; if field 4 holds a
        // digit, it is emptied and the target becomes field 3. Field 2 always moves the target to
        // field 1, and field 1 is only cleared in place.
        View view = customKeyboard.getRegisterView();
        if (view != null) {
            if (view.getId() == R.id.et_otp_4) {
                if (etOtp4.getText().toString().isEmpty()) {
                    etOtp3.setText("");
                    customKeyboard.registerView(etOtp2);
                } else {
                    etOtp4.setText("");
                    customKeyboard.registerView(etOtp3);
                }
            } else if (view.getId() == R.id.et_otp_3) {
                if (etOtp3.getText().toString().isEmpty()) {
                    etOtp2.setText("");
                    customKeyboard.registerView(etOtp1);
                } else {
                    etOtp3.setText("");
                    customKeyboard.registerView(etOtp2);
                }
            } else if (view.getId() == R.id.et_otp_2) {
                if (etOtp2.getText().toString().isEmpty()) {
                    etOtp1.setText("");
                    customKeyboard.registerView(etOtp1);
                } else {
                    etOtp2.setText("");
                    customKeyboard.registerView(etOtp1);
                }
            } else if (view.getId() == R.id.et_otp_1) {
                etOtp1.setText("");
            }
        }
    }

    @Override
    public void onBtnNumberClick() {
        View view = customKeyboard.getRegisterView();
        if (view != null) {
            if (view.getId() == R.id.et_otp_4) {

            } else if (view.getId() == R.id.et_otp_3) {
                if (!etOtp3.getText().toString().isEmpty()) {
                    customKeyboard.registerView(etOtp4);
                }
            } else if (view.getId() == R.id.et_otp_2) {
                if (!etOtp2.getText().toString().isEmpty()) {
                    customKeyboard.registerView(etOtp3);
                }
            } else if (view.getId() == R.id.et_otp_1) {
                if (!etOtp1.getText().toString().isEmpty()) {
                    customKeyboard.registerView(etOtp2);
                }
            }
        }
    }

    /**
     * OnSuccess fires when step 3 succeeds, OnCancel when the header's back action is used, and
     * OnGetOtp when the user asks for a new code.
     */
    public interface CallBack {
        void OnSuccess();

        void OnCancel();

        void OnGetOtp();
    }
}
