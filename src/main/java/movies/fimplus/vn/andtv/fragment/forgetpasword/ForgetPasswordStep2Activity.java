/*
 * Collects a four-digit one-time code for password recovery and checks it with the CAS service
 * against the stored phone number. On success it opens the step-3 dialog with the returned token.
 * Four single-character fields are filled from an on-screen CustomKeyboard, and text watchers plus
 * the keyboard's number and clear callbacks move the keyboard's registered field forward and back.
 * checkOTP enables the submit button only while all four fields hold one character. newInstance
 * must build the fragment, because it sets the activity, loading dialog, callback and phone that
 * onViewCreated and register use.
 */
package movies.fimplus.vn.andtv.fragment.forgetpasword;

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
import movies.fimplus.vn.andtv.callback.MessageCallBack;
import movies.fimplus.vn.andtv.customview.CustomKeyboard;
import movies.fimplus.vn.andtv.customview.HeaderView;
import movies.fimplus.vn.andtv.model.cas.TokenEntity;
import movies.fimplus.vn.andtv.service.ServiceUtils;
import movies.fimplus.vn.andtv.utils.DialogUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ForgetPasswordStep2Activity extends DialogFragment implements View.OnClickListener, View.OnFocusChangeListener, CustomKeyboard.onKeyOtpListener {
    /**
     * Notified on header back (OnCancel), on resend (OnGetOtp) and when step 3 reports success
     * (OnSuccess); every use is null-checked.
     */
    private CallBack mCallBack;

    private Dialog mMessageDialog;
    /**
     * Built in newInstance; register shows it before the request, and each response path dismisses
     * it.
     */
    private Dialog mLoaddingDialog;

    /**
     * Kept as a field so step 3's OnSuccess callback can dismiss the dialog it belongs to.
     */
    private ForgetPasswordStep3Activity registerStep3Activity;

    /**
     * Set only when resend is pressed; cancelled in onDestroy so onFinish does not run against a
     * torn-down view.
     */
    private CountDownTimer mCountDownTimer;

    protected Button btnOtp, btnLogin, btnBack;
    protected HeaderView hvLayout;
    protected TextView tvDes;

    protected EditText etOtp1, etOtp2, etOtp3, etOtp4;
    /**
     * Filled in onViewCreated and reused as the title of the error dialogs in register.
     */
    private String title;

    protected CustomKeyboard customKeyboard;

    /**
     * Held only as a field and never written to the arguments bundle, so it is set only when the
     * fragment comes from newInstance.
     */
    private Activity mActivity;

    private View rootView;

    private String phone;

    /**
     * The framework needs a public no-argument constructor; all real setup happens in newInstance.
     */
    public ForgetPasswordStep2Activity() {

    }

    public interface CallBack {
        void OnCancel();

        void OnGetOtp();

        void OnSuccess();
    }

    /**
     * The arguments bundle stays empty, and all state goes into fields. The loading dialog is
     * created here, before any view exists.
     */
    public static ForgetPasswordStep2Activity newInstance(Activity mActivity, String phone, CallBack callBack) {
        Bundle arguments = new Bundle();
        ForgetPasswordStep2Activity frg = new ForgetPasswordStep2Activity();
        frg.setArguments(arguments);
        frg.setStyle(STYLE_NO_FRAME, R.style.DialogSlideAnim);
        frg.mActivity = mActivity;
        frg.mLoaddingDialog = DialogUtils.loadding(mActivity);
        frg.mCallBack = callBack;
        frg.phone = phone;
        return frg;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.otp_custom_keyboard_activity, null);
        // Binds the views and listeners that onViewCreated relies on, so it has to run before
        // onViewCreated.
        initView(rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIApplication.getAppTracker().setScreen("forgot_password_otp");
        title = getString(R.string.str_title_otp);
        hvLayout.setTvTitle(title);
        // Header back tells the caller OnCancel and then dismisses, unlike btnBack, which only
        // dismisses.
        hvLayout.setCallBack(new HeaderView.HeaderCallBack() {
            @Override
            public void OnBack() {
                if (mCallBack != null) {
                    mCallBack.OnCancel();
                }
                if (getDialog() != null) {
                    getDialog().dismiss();
                }
            }
        });
        // The first field starts as the keyboard's target.
        customKeyboard.registerView(etOtp1);
        customKeyboard.requestFocusKey(15);
        customKeyboard.setNumberKey(true, false);

        // Once a character lands in field 1, the keyboard target moves to field 2. checkOTP runs
        // on every change, including clears, so the button also reacts to deletions.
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

        // Same pattern: a filled field 2 hands the keyboard to field 3.
        etOtp2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() == 1) {
                    customKeyboard.registerView(etOtp3);
                }
                checkOTP();
            }
        });

        // A filled field 3 hands the keyboard to field 4.
        etOtp3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() == 1) {
                    customKeyboard.registerView(etOtp4);
                }
                checkOTP();
            }
        });


        // The last field has no successor, so a filled field 4 moves focus to the submit button
        // instead.
        etOtp4.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() == 1) {
                    etOtp4.clearFocus();
                    btnLogin.requestFocus();
                }
                checkOTP();
            }
        });


        // The IME "next" action on field 4 submits only when the button is enabled, which means
        // all four fields are filled. The action is consumed either way.
        etOtp4.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                etOtp4.clearFocus();
                if (btnLogin.isEnabled()) {
                    btnLogin.performClick();
                }
                return true;
            }
            return false;
        });


        // The phone number is inserted into the description string resource.
        tvDes.setText(mActivity.getString(R.string.str_otp, phone));

        // Starts disabled and unfocusable until checkOTP finds four characters.
        btnLogin.setEnabled(false);
        btnLogin.setFocusable(false);
    }

    /**
     * Trims each field, so whitespace does not count. For example, "1","2","","4" disables the
     * button, while "1","2","3","4" enables it and focuses it. Focusability is toggled together
     * with enabled, so D-pad navigation cannot land on the disabled button.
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

    private void initView(View v) {
        hvLayout = v.findViewById(R.id.hv_layout);
        tvDes = v.findViewById(R.id.tv_des);
        etOtp1 = v.findViewById(R.id.et_otp_1);
        etOtp1.setOnFocusChangeListener(this);
        etOtp1.setOnClickListener(this);
        etOtp2 = v.findViewById(R.id.et_otp_2);
        etOtp2.setOnFocusChangeListener(this);
        etOtp2.setOnClickListener(this);
        etOtp3 = v.findViewById(R.id.et_otp_3);
        etOtp3.setOnFocusChangeListener(this);
        etOtp3.setOnClickListener(this);
        etOtp4 = v.findViewById(R.id.et_otp_4);
        etOtp4.setOnFocusChangeListener(this);
        etOtp4.setOnClickListener(this);

        btnLogin = v.findViewById(R.id.btn_login);
        btnLogin.setOnClickListener(this);
        btnBack = v.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);
        btnOtp = v.findViewById(R.id.btn_otp);
        btnOtp.setOnClickListener(this);

        customKeyboard = v.findViewById(R.id.custom_KeyBoar);
        customKeyboard.setOtp(true);
        customKeyboard.setOnKeyOtpListener(this);
    }

    /**
     * The loader appears before the request. The code is the untrimmed field texts joined in
     * order, so 1,2,3,4 becomes "1234".
     */
    private void register() {
        mLoaddingDialog.show();

        String otp = etOtp1.getText().toString() +
                etOtp2.getText().toString() +
                etOtp3.getText().toString() +
                etOtp4.getText().toString();

        ServiceUtils.createCasService(mActivity).verifyPhoneNumberWithOtp(phone, otp).enqueue(new Callback<TokenEntity>() {
            @Override
            public void onResponse(Call<TokenEntity> call, Response<TokenEntity> response) {
                // On success the body's token and the phone go to step 3, which is shown on top;
                // this dialog itself is not dismissed here.
                if (response.isSuccessful()) {
                    mLoaddingDialog.dismiss();
                    registerStep3Activity = ForgetPasswordStep3Activity.newInstance(phone, response.body().getToken(), mActivity, new MainCallBack() {
                        // Step-3 success is forwarded to this dialog's caller before step 3 is
                        // dismissed.
                        @Override
                        public void OnSuccess() {
                            if (mCallBack != null) mCallBack.OnSuccess();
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
                    // On a non-2xx response, the server's error message is shown with a retry
                    // label. The fields are cleared, which re-disables the button through the
                    // watchers, and the keyboard is reset to field 1.
                    mMessageDialog = DialogUtils.dialogMessage(mActivity, new MessageCallBack() {
                        @Override
                        public void OnSubmit() {
                            mMessageDialog.dismiss();
                        }
                    }, title, MessageUtils.getString(response.errorBody(), mActivity), getString(R.string.str_retry));
                    mLoaddingDialog.dismiss();
                    mMessageDialog.show();
                    clearText();
                    customKeyboard.registerView(etOtp1);
                    customKeyboard.requestFocusKey(15);
                    // The failed response is reported to the app tracker after the UI has been
                    // reset.
                    UIApplication.getAppTracker().trackResponseError(response, call);
                }
            }

            @Override
            public void onFailure(Call<TokenEntity> call, Throwable t) {
                // On a transport or conversion failure, the UI recovers the same way but shows a
                // generic message derived from the throwable.
                mMessageDialog = DialogUtils.dialogMessage(mActivity, new MessageCallBack() {
                    @Override
                    public void OnSubmit() {
                        mMessageDialog.dismiss();
                    }
                }, title, MessageUtils.getUnknowMessage(t, mActivity), getString(R.string.str_retry));
                mLoaddingDialog.dismiss();
                mMessageDialog.show();
                clearText();
                customKeyboard.registerView(etOtp1);
                customKeyboard.requestFocusKey(15);
                UIApplication.getAppTracker().trackException(t, call);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The key listener is installed in onResume, when getDialog is available. While the
        // on-screen keyboard lacks focus, it consumes key-down events for digits 0 to 9 and
        // channel up/down. Every other key falls through.
        getDialog().setOnKeyListener((dialog, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (!customKeyboard.isFocus()) {
                    if (keyCode == KeyEvent.KEYCODE_0 ||
                            keyCode == KeyEvent.KEYCODE_1 ||
                            keyCode == KeyEvent.KEYCODE_2 ||
                            keyCode == KeyEvent.KEYCODE_3 ||
                            keyCode == KeyEvent.KEYCODE_4 ||
                            keyCode == KeyEvent.KEYCODE_5 ||
                            keyCode == KeyEvent.KEYCODE_6 ||
                            keyCode == KeyEvent.KEYCODE_7 ||
                            keyCode == KeyEvent.KEYCODE_8 ||
                            keyCode == KeyEvent.KEYCODE_9 ||
                            keyCode == KeyEvent.KEYCODE_CHANNEL_UP ||
                            keyCode == KeyEvent.KEYCODE_CHANNEL_DOWN) {
                        return true;
                    }
                }
            }
            return false;
        });
    }

    @Override
    public void onClick(View view) {
        // Clicks are dispatched by view id to submit, back, resend or field handling.
        if (view.getId() == R.id.btn_login) {
            register();
        } else if (view.getId() == R.id.btn_back) {
            if (getDialog() != null) {
                getDialog().dismiss();
            }
        } else if (view.getId() == R.id.btn_otp) {
            // Resend clears the fields, asks the caller for a new code and disables the button. A
            // 30000 ms timer with ignored 1000 ms ticks re-enables it, so the button is locked for
            // thirty seconds.
            clearText();
            if (mCallBack != null) {
                mCallBack.OnGetOtp();
            }
            btnOtp.setEnabled(false);
            etOtp1.requestFocus();
            customKeyboard.registerView(etOtp1);
            mCountDownTimer = new CountDownTimer(30000, 1000) {
                @Override
                public void onTick(long l) {

                }

                @Override
                public void onFinish() {
                    // Any exception from re-enabling the button on finish is swallowed.
                    try {
                        btnOtp.setEnabled(true);
                    } catch (Exception e) {

                    }
                }
            }.start();
        } else if (view.getId() == R.id.et_otp_1 ||
                view.getId() == R.id.et_otp_2 ||
                view.getId() == R.id.et_otp_3 ||
                view.getId() == R.id.et_otp_4) {
            // Clicking any OTP field moves focus back onto the on-screen keyboard, using the same
            // call as at start and after errors.
            customKeyboard.requestFocusKey(15);
        }
    }

    /**
     * Each setText("") fires that field's watcher. With length 0 no field advances, but checkOTP
     * runs four times and leaves the button disabled.
     */
    private void clearText() {
        etOtp1.setText("");
        etOtp2.setText("");
        etOtp3.setText("");
        etOtp4.setText("");
    }

    /**
     * Runs on both gain and loss of focus, ignoring the flag, and makes that view the keyboard
     * target each time.
     */
    @Override
    public void onFocusChange(View view, boolean b) {
        customKeyboard.registerView(view);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
    }

    /**
     * Clear-all empties every field and sends input back to field 1.
     */
    @Override
    public void onBtnClearAllClick() {
        clearText();
        customKeyboard.registerView(etOtp1);
    }

    /**
     * Backspace depends on the current target. On field 4, if it is empty, field 3 is cleared and
     * the target moves to field 2; otherwise field 4 is cleared and the target moves to field 3.
     * Example: "1","2","3","" with target 4 leaves "1","2","","" with target 2. Field 3 follows
     * the same shape.
     */
    @Override
    public void onBtnClearClick() {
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
                // On field 2, both branches move the target to field 1. Only which field is
                // cleared differs: field 1 when field 2 is empty, otherwise field 2.
                if (etOtp2.getText().toString().isEmpty()) {
                    etOtp1.setText("");
                    customKeyboard.registerView(etOtp1);
                } else {
                    etOtp2.setText("");
                    customKeyboard.registerView(etOtp1);
                }
            } else if (view.getId() == R.id.et_otp_1) {
                // Field 1 has no predecessor, so it is only cleared.
                etOtp1.setText("");
            }
        }
    }

    @Override
    public void onBtnNumberClick() {
        View view = customKeyboard.getRegisterView();
        if (view != null) {
            if (view.getId() == R.id.et_otp_4) {
                // last field: nothing to advance to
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
}
