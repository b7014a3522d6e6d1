/*
 * Shows a frameless dialog where the user types a new password on an on-screen keyboard and sends
 * it, with a reset token given at creation, to the CAS service's forgot-password reset call. Build
 * it with newInstance, which alone sets the token, the host activity, the callback and the loading
 * dialog. onCreateView binds the views before onViewCreated wires their listeners. The submit
 * button stays disabled until the field holds six or more characters, and a click runs loginApp,
 * which shows the loading dialog, enqueues the request and answers with a success or error message
 * dialog. The caller gets OnSuccess when the success message is closed, and OnCancel from the
 * header's back arrow.
 */
package movies.fimplus.vn.andtv.fragment.forgetpasword;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.SystemClock;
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

import movies.fimplus.vn.andtv.R;
import movies.fimplus.vn.andtv.UIApplication;
import movies.fimplus.vn.andtv.activity.MessageUtils;
import movies.fimplus.vn.andtv.callback.MainCallBack;
import movies.fimplus.vn.andtv.callback.MessageCallBack;
import movies.fimplus.vn.andtv.customview.CustomKeyboard;
import movies.fimplus.vn.andtv.customview.HeaderView;
import movies.fimplus.vn.andtv.service.ServiceUtils;
import movies.fimplus.vn.andtv.userbehaviour.TrackConstants;
import movies.fimplus.vn.andtv.utils.DialogUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ForgetPasswordStep3Activity extends DialogFragment implements View.OnClickListener {
    protected HeaderView hvLayout;
    private View rootView;
    private MainCallBack mCallBack;
    protected Button btnLogin;
    protected TextView tvPhone;
    protected CustomKeyboard customKeyboard;
    private String strPhone;
    private Dialog mMessageDialog;
    private Activity mActivity;
    private String password;
    /**
     * Holds the elapsedRealtime of the last click that onClick accepted. It starts at 0, so the
     * first click is measured against time since boot.
     */
    private long mLastClickTime = 0;
    private String title;
    /**
     * Built in newInstance from the host activity; each use checks it for null.
     */
    private Dialog loadding;
    private String strToken;


    /**
     * Fields are assigned directly on the new instance; the Bundle passed to setArguments is
     * empty.
     */
    public static ForgetPasswordStep3Activity newInstance (String phone, String strToken, Activity activity, MainCallBack callBack){
        Bundle bundle = new Bundle();
        ForgetPasswordStep3Activity forgetPasswordStep3Activity = new ForgetPasswordStep3Activity();
        forgetPasswordStep3Activity.setArguments(bundle);
        forgetPasswordStep3Activity.strPhone = phone;
        forgetPasswordStep3Activity.strToken = strToken;
        forgetPasswordStep3Activity.mActivity = activity;
        forgetPasswordStep3Activity.mCallBack = callBack;
        forgetPasswordStep3Activity.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogSlideAnim);
        forgetPasswordStep3Activity.loadding = DialogUtils.loadding(activity);
        return forgetPasswordStep3Activity;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.login_submit_custom_keyboard_activity,null);
        initView(rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The same title is the header text and the title of every message dialog in loginApp, so
        // it must be set before any click can reach that method.
        title = getString(R.string.str_title_login);
        hvLayout.setTvTitle(title);
        hvLayout.setCallBack(new HeaderView.HeaderCallBack() {
            @Override
            public void OnBack() {
                if (mCallBack != null){
                    mCallBack.OnCancel();
                }
                if (getDialog()!=null){
                    getDialog().dismiss();
                }
            }
        });

        // Swallows the D-pad center press on the field so the view's default handling never runs.
        // Key-up events and all other keys return false and pass on.
        tvPhone.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                switch (event.getAction()){
                    case KeyEvent.ACTION_DOWN:
                        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER){
                            return true;
                        }
                        break;
                }
                return false;
            }
        });
        tvPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Length rule: "abc12" (5 characters) keeps the button disabled, and "abc123" (6)
                // enables it. Focusable is toggled with enabled so D-pad focus cannot land on a
                // disabled button.
                if (!s.toString().isEmpty() && s.length() >= 6){
                    btnLogin.setEnabled(true);
                    btnLogin.setFocusable(true);
                }else {
                    btnLogin.setEnabled(false);
                    btnLogin.setFocusable(false);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // On the IME Done action the field drops focus and the click is simulated only if the
        // length rule has enabled the button. Below six characters, Done just clears focus. The
        // event is consumed either way.
        tvPhone.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE){
                tvPhone.clearFocus();
                if (btnLogin.isEnabled()){
                    btnLogin.performClick();
                }
                return true;
            }
            return false;
        });

        // Sets the starting state, because the TextWatcher only runs when the text changes.
        btnLogin.setEnabled(false);
        btnLogin.setFocusable(false);

        // Puts focus on the keyboard's first key, then links tvPhone so the keyboard's output goes
        // into that field.
        customKeyboard.requestFocusKey(0);
        customKeyboard.registerView(tvPhone);

    }


    @Override
    public void onClick(View v) {
        // 500 ms debounce. With clicks at 1000, 1300 and 1600 ms, the one at 1300 is dropped, and
        // 1600 is accepted because 1600 - 1000 = 600. Only accepted clicks update mLastClickTime.
        if (SystemClock.elapsedRealtime() - mLastClickTime < 500) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();

        if (v.getId() == R.id.btn_login){
            loginApp();
        }

    }

    private void loginApp() {
        if (loadding != null) {
            loadding.show();
        }

        // The text in tvPhone is the new password sent to the server.
        password = tvPhone.getText().toString();
        // The success text is resolved before the request is queued, so the callback only reads a
        // local.
        String message = mActivity != null ? mActivity.getString(R.string.resetpassword_success) : null;

        if (mActivity != null) {
            // The reset token from the earlier step goes with the password; Retrofit runs the
            // callbacks below after the call finishes.
            ServiceUtils.createCasService(mActivity).forgotPasswordReset(strToken, password).enqueue(new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                    if (response.isSuccessful()) {
                        // Success
                        try {
                            // Tracking and dialog building sit inside the try, so any exception
                            // from them still reaches the catch that dismisses the loading dialog.
                            UIApplication.getAppTracker().trackEvent(TrackConstants.getback_password_success, "touch");
                            // Show Dialog Message
                            if (mActivity != null) {
                                // Confirming closes the message and reports OnSuccess. This
                                // fragment does not dismiss itself here; that is left to the
                                // caller.
                                mMessageDialog = DialogUtils.dialogMessage(mActivity, new MessageCallBack() {
                                    @Override
                                    public void OnSubmit() {
                                        if (mMessageDialog != null) {
                                            mMessageDialog.dismiss();
                                        }

                                        if (mCallBack != null){
                                            mCallBack.OnSuccess();
                                        }

                                    }
                                }, title, message, mActivity.getString(R.string.str_done));
                                // Back on the message dialog acts like the confirm button, so
                                // leaving the message always passes through OnSuccess.
                                mMessageDialog.setOnKeyListener(new Dialog.OnKeyListener() {
                                    @Override
                                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                                            if (mMessageDialog != null) {
                                                mMessageDialog.dismiss();
                                            }

                                            if (mCallBack != null){
                                                mCallBack.OnSuccess();
                                            }

                                            return true;
                                        }

                                        return false;
                                    }
                                });
                                mMessageDialog.show();
                            }

                            if (loadding != null) {
                                loadding.dismiss();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            if (loadding != null) {
                                loadding.dismiss();
                            }
                        }
                    } else {
                        // Failed
                        if (mActivity != null && !mActivity.isFinishing()) {
                            // The server error body becomes the message text. Retry only closes
                            // the message so the user can edit the field and submit again. The
                            // isFinishing check keeps a dialog from opening on an activity that is
                            // closing.
                            mMessageDialog = DialogUtils.dialogMessage(mActivity, new MessageCallBack() {
                                @Override
                                public void OnSubmit() {
                                    mMessageDialog.dismiss();
                                }
                            }, title, MessageUtils.getString(response.errorBody(), mActivity),
                                    getString(R.string.str_retry));
                            mMessageDialog.show();
                        }

                        if (loadding != null) {
                            loadding.dismiss();
                        }

                        // Server rejections are reported to the tracker after the UI is updated.
                        UIApplication.getAppTracker().trackResponseError(response, call);
                    }
                }

                @Override
                public void onFailure(Call<Object> call, Throwable t) {
                    // Failed
                    if (mActivity != null && !mActivity.isFinishing()) {
                        // On a transport failure, Retry closes the message and calls loginApp
                        // again. That re-reads the field, shows the loading dialog and sends a
                        // fresh request.
                        mMessageDialog = DialogUtils.dialogMessage(mActivity, new MessageCallBack() {
                            @Override
                            public void OnSubmit() {
                                mMessageDialog.dismiss();
                                loginApp();
                            }
                        }, title, MessageUtils.getUnknowMessage(t, mActivity),
                                getString(R.string.str_retry));
                        mMessageDialog.show();
                    }

                    if (loadding != null) {
                        loadding.dismiss();
                    }

                    UIApplication.getAppTracker().trackException(t, call);
                }
            });
        }
    }

    /**
     * Must run before onViewCreated, which uses every view bound here. The login button's click
     * listener is also registered here.
     */
    private void initView(View rootView) {
        hvLayout = (HeaderView)rootView.findViewById(R.id.hv_layout);
        btnLogin = (Button)rootView.findViewById(R.id.btn_login);
        btnLogin.setOnClickListener(this);
        tvPhone = (TextView)rootView.findViewById(R.id.tv_phone);
        customKeyboard = (CustomKeyboard)rootView.findViewById(R.id.custom_KeyBoar);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Consume digit and channel keys while the on-screen keyboard is not focused
        getDialog().setOnKeyListener((dialog, keyCode, event) -> {
            // Only ACTION_DOWN is checked, so the matching key-up events still pass on. While the
            // on-screen keyboard has focus, every key falls through to it.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (!customKeyboard.isFocus()) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_1:
                        case KeyEvent.KEYCODE_2:
                        case KeyEvent.KEYCODE_3:
                        case KeyEvent.KEYCODE_4:
                        case KeyEvent.KEYCODE_5:
                        case KeyEvent.KEYCODE_6:
                        case KeyEvent.KEYCODE_7:
                        case KeyEvent.KEYCODE_8:
                        case KeyEvent.KEYCODE_9:
                        case KeyEvent.KEYCODE_0:
                        case KeyEvent.KEYCODE_CHANNEL_UP:
                        case KeyEvent.KEYCODE_CHANNEL_DOWN:
                            return true;

                    }
                }
            }

            // Keys not listed, and all keys while the keyboard has focus, are left to normal
            // dialog handling.
            return false;
        });


    }
}
