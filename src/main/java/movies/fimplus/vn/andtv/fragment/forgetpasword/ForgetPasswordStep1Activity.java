/*
 * Runs the first step of a password reset as a frameless dialog, where the user types a phone
 * number on an on-screen numeric keyboard. The submit button turns on once the text has at least
 * ten characters. Submitting sends the number to the service from ServiceUtils.createCasService to
 * request an OTP code, with a loading dialog shown while the call runs. On success it opens the
 * second-step dialog for that phone; on an error response or a failed call it shows a message
 * dialog. The second step can ask for a new code through the same request with a resend flag, and
 * the final success or a cancel is passed to the MainCallBack given to newInstance.
 */
package movies.fimplus.vn.andtv.fragment.forgetpasword;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import movies.fimplus.vn.andtv.R;
import movies.fimplus.vn.andtv.UIApplication;
import movies.fimplus.vn.andtv.activity.MessageUtils;
import movies.fimplus.vn.andtv.callback.MainCallBack;
import movies.fimplus.vn.andtv.callback.MessageCallBack;
import movies.fimplus.vn.andtv.customview.CustomKeyboard;
import movies.fimplus.vn.andtv.customview.HeaderView;
import movies.fimplus.vn.andtv.service.ServiceUtils;
import movies.fimplus.vn.andtv.utils.DialogUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ForgetPasswordStep1Activity extends DialogFragment implements View.OnClickListener {

    protected HeaderView hvLayout;
    protected Button btnLogin;
    protected Button btnBack;
    protected TextView tvPhone;
    protected TextView tvDes;
    protected CustomKeyboard customKeyboard;
    private String title;
    /**
     * Holds the most recent error dialog, so each OnSubmit handler dismisses whichever dialog was
     * built last.
     */
    private Dialog mMessageDialog;
    private Dialog mLoaddingDialog;
    private View rootView;

    private MainCallBack mCallBack;
    private Activity mActivity;
    private Dialog loadding;

    /**
     * Kept so the second step's OnSuccess can close its own dialog; it is replaced each time a
     * first-time OTP request succeeds.
     */
    private ForgetPasswordStep2Activity registerStep2Activity;

    /**
     * The callback and activity are stored only in fields, not in the empty argument bundle. The
     * slide style is set here so it is in place before the dialog is shown.
     */
    public static ForgetPasswordStep1Activity newInstance(Activity mActivity, MainCallBack mainCallBack) {
        Bundle bundle = new Bundle();
        ForgetPasswordStep1Activity activity = new ForgetPasswordStep1Activity();
        activity.setArguments(bundle);
        activity.mCallBack = mainCallBack;
        activity.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogSlideAnim);
        activity.mActivity = mActivity;
        return activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, and initView runs before returning, so onViewCreated finds
        // every view field already bound.
        rootView = inflater.inflate(R.layout.login_phone_email_custom_keyboard_activity, null);
        initView(rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIApplication.getAppTracker().setScreen("forgot_password");
        // requestOtp relies on this loading dialog. The submit button starts disabled, so no
        // request can run before this line.
        loadding = DialogUtils.loadding(mActivity);
        title = mActivity.getString(R.string.str_register_phone_title);
        tvDes.setText(mActivity.getString(R.string.str_register_phone));
        hvLayout.setCallBack(new HeaderView.HeaderCallBack() {
            @Override
            public void OnBack() {
                // Cancel is reported to the callback first, and the dialog is dismissed after
                // that.
                if (mCallBack != null) mCallBack.OnCancel();
                if (getDialog() != null) getDialog().dismiss();
            }
        });
        hvLayout.setTvTitle(title);
        tvPhone.setOnEditorActionListener((v, actionId, event) -> {
            // The keyboard's Next action works as submit, but only when the length rule has
            // already enabled the button. The action is consumed in both cases.
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                tvPhone.clearFocus();
                if (btnLogin.isEnabled()) {
                    btnLogin.performClick();
                }
                return true;
            }
            return false;
        });
        tvPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Example: nine digits leave the button disabled, and a tenth digit enables it.
                // Focusability follows the enabled state so D-pad navigation cannot land on a
                // disabled button.
                if (!s.toString().isEmpty() && s.toString().length() >= 10) {
                    btnLogin.setEnabled(true);
                    btnLogin.setFocusable(true);
                } else {
                    btnLogin.setEnabled(false);
                    btnLogin.setFocusable(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // The watcher has not fired yet, so the button's starting state is set here to match the
        // empty field.
        btnLogin.setEnabled(false);
        btnLogin.setFocusable(false);
        customKeyboard.registerView(tvPhone);
        customKeyboard.requestFocusKey(15);
        customKeyboard.setNumberKey(true, false);
    }

    @Override
    public void onClick(View view) {
        // The login button starts a first-time OTP request with the phone number as typed, with no
        // trimming or format check.
        if (view.getId() == R.id.btn_login) {
            String phone = tvPhone.getText().toString();
            requestOtp(phone, false);
        } else if (view.getId() == R.id.btn_back) {
            // The back button clicks the header's back icon, so both ways out go through the same
            // code.
            hvLayout.getIvBack().performClick();
        }
    }

    private void initView(View rootView) {
        hvLayout = (HeaderView) rootView.findViewById(R.id.hv_layout);
        btnLogin = (Button) rootView.findViewById(R.id.btn_login);
        btnBack = (Button) rootView.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        tvPhone = (TextView) rootView.findViewById(R.id.tv_phone);
        tvDes = (TextView) rootView.findViewById(R.id.tv_des);
        customKeyboard = (CustomKeyboard) rootView.findViewById(R.id.custom_KeyBoar);
    }

    /**
     * isResendOtp picks the success outcome: false opens step two for this phone, and true only
     * shows a toast. Every branch dismisses the loading dialog.
     */
    private void requestOtp(final String phone, final boolean isResendOtp) {
        loadding.show();
        ServiceUtils.createCasService(mActivity).forgotPasswordGetOtpCode(phone).enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {
                    if (!isResendOtp) {
                        // Step two gets the phone number captured when this request started.
                        registerStep2Activity = ForgetPasswordStep2Activity.newInstance(mActivity, phone, new ForgetPasswordStep2Activity.CallBack() {
                            @Override
                            public void OnSuccess() {
                                if (mCallBack != null) mCallBack.OnSuccess();
                                // Success first goes to the outer callback, and then only the
                                // step-two dialog is closed.
                                if (registerStep2Activity != null) registerStep2Activity.dismiss();
                            }

                            @Override
                            public void OnGetOtp() {
                                // Reads the field's current text instead of the captured phone and
                                // sends it as a resend, so a success here shows a toast and does
                                // not open a second step-two dialog.
                                final String phone = tvPhone.getText().toString();
                                requestOtp(phone, true);
                            }

                            @Override
                            public void OnCancel() {
                            }
                        });
                        // Step two is shown through the activity's fragment manager with an empty
                        // tag.
                        registerStep2Activity.show(mActivity.getFragmentManager(), "");
                    } else {
                        Toast.makeText(mActivity, R.string.str_resent_opt_success, Toast.LENGTH_SHORT).show();
                    }
                    // The loading dialog is dismissed only after step two has been shown.
                    loadding.dismiss();
                } else {
                    // A non-2xx response shows the message taken from the error body. The button
                    // is labelled retry, but it only closes the dialog, so the user has to submit
                    // again.
                    mMessageDialog = DialogUtils.dialogMessage(mActivity, new MessageCallBack() {
                        @Override
                        public void OnSubmit() {
                            mMessageDialog.dismiss();
                        }
                    }, title, MessageUtils.getString(response.errorBody(), mActivity), mActivity.getString(R.string.str_retry));
                    loadding.dismiss();
                    mMessageDialog.show();
                    // The failed response is reported to the app tracker after the dialog is
                    // shown.
                    UIApplication.getAppTracker().trackResponseError(response, call);
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                // Runs when the call itself fails, for example on a network error. It shows a
                // generic message made from the throwable and then reports it to the tracker.
                mMessageDialog = DialogUtils.dialogMessage(mActivity, new MessageCallBack() {
                    @Override
                    public void OnSubmit() {
                        mMessageDialog.dismiss();
                    }
                }, title, MessageUtils.getUnknowMessage(t, mActivity), mActivity.getString(R.string.str_retry));
                loadding.dismiss();
                mMessageDialog.show();
                UIApplication.getAppTracker().trackException(t, call);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Swallow digit and channel keys unless the on-screen keyboard has focus
        getDialog().setOnKeyListener((dialog, keyCode, event) -> {
            // Only ACTION_DOWN events are filtered, so key-up events and all other keys return
            // false and are handled as usual. The listener is set again on each resume and
            // replaces the earlier one.
            if (event.getAction() == KeyEvent.ACTION_DOWN && !customKeyboard.isFocus()) {
                if (keyCode == KeyEvent.KEYCODE_0
                        || keyCode == KeyEvent.KEYCODE_1
                        || keyCode == KeyEvent.KEYCODE_2
                        || keyCode == KeyEvent.KEYCODE_3
                        || keyCode == KeyEvent.KEYCODE_4
                        || keyCode == KeyEvent.KEYCODE_5
                        || keyCode == KeyEvent.KEYCODE_6
                        || keyCode == KeyEvent.KEYCODE_7
                        || keyCode == KeyEvent.KEYCODE_8
                        || keyCode == KeyEvent.KEYCODE_9
                        || keyCode == KeyEvent.KEYCODE_CHANNEL_UP
                        || keyCode == KeyEvent.KEYCODE_CHANNEL_DOWN) {
                    return true;
                }

            }
            return false;
        });
    }
}
