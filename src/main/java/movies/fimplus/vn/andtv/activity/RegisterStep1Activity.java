/*
 * First registration step: the user types a phone number and asks the CAS service for an OTP. A
 * text watcher keeps the login button disabled and unfocusable until the field holds at least ten
 * characters. A click then calls requestOtp with the field's text. Success opens
 * RegisterStep2Activity dialog for that number, and an HTTP error shows a retry
 * dialog. The mIntent and mMessageDialog fields used here are inherited from MyActivity.
 */
package movies.fimplus.vn.andtv.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import movies.fimplus.vn.andtv.R;
import movies.fimplus.vn.andtv.fragment.register.RegisterStep2Activity;
import movies.fimplus.vn.andtv.UIApplication;
import movies.fimplus.vn.andtv.customview.HeaderView;
import movies.fimplus.vn.andtv.service.ServiceUtils;
import movies.fimplus.vn.andtv.utils.DialogUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 注册第一步:输入手机号，发送otp，成功后跳转到 RegisterStep2Activity
 */
public class RegisterStep1Activity extends MyActivity implements View.OnClickListener {

    protected HeaderView hvLayout;
    protected Button btnLogin;
    protected EditText etPhone;
    private Dialog loadding;
    private String title;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.login_phone_email_activity);
        loadding = DialogUtils.loadding(this);
        initView();
        title = getString(R.string.str_login_phone_title);
        // The header's back action runs the normal back-press path.
        hvLayout.setCallBack(()-> onBackPressed());
        hvLayout.setTvTitle(title);
        // On key down, D-pad centre is consumed inside the phone field so pressing it does nothing
        // there; other keys pass through.
        etPhone.setOnKeyListener(((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                    return true;
                }
            }
            return false;
        }));

        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The button turns on only at ten or more characters: typing a ninth character
                // keeps it disabled, and a tenth enables it. Making it unfocusable as well keeps
                // D-pad navigation from landing on a dead button.
                if (charSequence.toString().isEmpty() || charSequence.toString().length() < 10) {
                    btnLogin.setEnabled(false);
                    btnLogin.setFocusable(false);
                } else {
                    btnLogin.setEnabled(true);
                    btnLogin.setFocusable(true);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // Sets the button's starting state, because the watcher only fires once the text changes;
        // focus starts in the phone field.
        btnLogin.setEnabled(false);
        btnLogin.setFocusable(false);
        etPhone.requestFocus();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                // The raw field text is sent with no trimming or format check beyond the length
                // rule.
                requestOtp(etPhone.getText().toString());
                break;
            default:
                break;
        }
    }

    private void initView() {
        hvLayout = (HeaderView) findViewById(R.id.hv_layout);
        btnLogin = (Button) findViewById(R.id.btn_login);
        btnLogin.setOnClickListener(this);
        etPhone = (EditText) findViewById(R.id.et_phone);
    }

    private void requestOtp(String phone) {
        loadding.show();
        // Asks the CAS service to send an OTP to the phone number; the number is captured by the
        // callback and forwarded to step two.
        ServiceUtils.createCasService(this).registerGetOtp(phone).enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {
                    loadding.dismiss();
                    RegisterStep2Activity.newInstance(RegisterStep1Activity.this, phone, new RegisterStep2Activity.CallBack() {
                        public void OnSuccess() { finish(); }
                        public void OnCancel() { }
                        public void OnGetOtp() { }
                    })
                            .show(getFragmentManager(), "");
                } else{
                    // The error dialog takes this screen's title, a message read from the error
                    // body and a retry label; its button only closes the dialog, so the user stays
                    // here to try again.
                    mMessageDialog = DialogUtils.dialogMessage(RegisterStep1Activity.this, () -> {
                                mMessageDialog.dismiss();
                            }, title, MessageUtils.getString(response.errorBody(), RegisterStep1Activity.this),
                            RegisterStep1Activity.this.getString(R.string.str_retry));
                    loadding.dismiss();
                    mMessageDialog.show();
                    UIApplication.getAppTracker().trackResponseError(response, call);
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                // A transport failure only hides the loading dialog and reports the throwable; no
                // message is shown to the user.
                loadding.dismiss();
                UIApplication.getAppTracker().trackException(t, call);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Digit keys and channel up/down are consumed at the activity level so they trigger no
        // default behaviour; all other keys go to the superclass.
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
        return super.onKeyDown(keyCode, event);
    }
}
