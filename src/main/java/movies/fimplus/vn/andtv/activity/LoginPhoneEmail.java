/*
 * Collects the phone number or email for login and hands it to the password screen. The next
 * button stays disabled and unfocusable while the field is empty, and pressing it starts
 * LoginSubmitActivity with the typed text. Digit and channel remote keys are swallowed.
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
import movies.fimplus.vn.andtv.customview.HeaderView;
import movies.fimplus.vn.andtv.utils.DialogUtils;

public class LoginPhoneEmail extends MyActivity  implements View.OnClickListener {
    protected HeaderView hvLayout;
    protected Button btnLogin;
    protected EditText etPhone;
    private Dialog loadding;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.login_phone_email_activity);
        loadding = DialogUtils.loadding(this);
        this.initView();
        hvLayout.setTvTitle( getString(R.string.str_login_phone_title) );
        // The header back arrow behaves like the system back key.
        hvLayout.setCallBack( this::onBackPressed);
        // Consumes the centre D-pad press on the field so the EditText does not act on it; every
        // other key is passed on.
        etPhone.setOnKeyListener((v, keyCode, event) -> event.getAction() == KeyEvent.ACTION_DOWN
                                 && keyCode == KeyEvent.KEYCODE_DPAD_CENTER);
        // Empty text disables and unfocuses the button; any character re-enables it.
        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.toString().isEmpty()){
                    btnLogin.setEnabled( false);
                    btnLogin.setFocusable( false);
                }else{
                    btnLogin.setEnabled( true);
                    btnLogin.setFocusable( true);
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Sets the initial state for the empty field, since the watcher only reacts to later
        // edits.
        btnLogin.setEnabled( false);
        btnLogin.setFocusable( false);
        // Focus starts in the field so the remote can type at once.
        etPhone.requestFocus();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
        case R.id.btn_login: {
            Intent loginSubmit = new Intent(this, LoginSubmitActivity.class);
            // The raw text goes under the "phone" key, which LoginSubmitActivity reads back as the
            // account name.
            loginSubmit.putExtra("phone", etPhone.getText().toString());
            startActivity(loginSubmit);
        }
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
    @Override
    public boolean onKeyDown( int keyCode,  KeyEvent event) {
        // Digit and channel keys are consumed here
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
            // Returning true stops these keys; all other keys go to the base activity.
            return true;
        default:
            return super.onKeyDown(keyCode, event);
        }
    }
}
