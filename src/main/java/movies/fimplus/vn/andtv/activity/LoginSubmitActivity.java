/*
 * Second login step: takes the account name passed from the previous screen and a password typed
 * here, then logs in through AccountManager. The login button stays disabled while the password
 * field is empty. On success it greets the user and restarts the main screen with the stack
 * cleared. On failure it shows a message dialog with the server's error text. Digit and channel
 * remote keys are swallowed.
 */
package movies.fimplus.vn.andtv.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import movies.fimplus.vn.andtv.R;
import movies.fimplus.vn.andtv.callback.MessageCallBack;
import movies.fimplus.vn.andtv.customview.HeaderView;
import movies.fimplus.vn.andtv.manager.AccountManager;
import movies.fimplus.vn.andtv.model.user.UserInfo;
import movies.fimplus.vn.andtv.utils.ActivityUtils;
import movies.fimplus.vn.andtv.utils.DialogUtils;

import okhttp3.ResponseBody;

public class LoginSubmitActivity extends MyActivity  implements View.OnClickListener {
    protected HeaderView hvLayout;
    protected Button btnLogin;
    protected EditText etPhone;
    private Dialog loadding;
    private String strPhone;
    private String title;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.login_submit_activity);
        loadding = DialogUtils.loadding(this);
        // With no extras the method returns before the views are bound and listeners set, so the
        // screen shows its layout with no behaviour.
        if(getIntent().getExtras() == null){
            return;
        }
        // Account name written by LoginPhoneEmail under the "phone" key.
        strPhone = getIntent().getExtras().getString("phone");
        this.initView();
        // Kept in a field so the failure dialog reuses the same title.
        title = getString(R.string.str_title_login);
        hvLayout.setTvTitle(  title);
        hvLayout.setCallBack(this::onBackPressed);
        // Consumes the centre D-pad press on the field; other keys pass on.
        etPhone.setOnKeyListener((v, keyCode, event) -> event.getAction() == KeyEvent.ACTION_DOWN
                                 && keyCode == KeyEvent.KEYCODE_DPAD_CENTER);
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
        // Starts disabled because the watcher only reacts to edits after this point.
        btnLogin.setEnabled( false);
        btnLogin.setFocusable( false);
        etPhone.requestFocus();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
        case R.id.btn_login:
            loginApp();
            break;
        default:
            break;
        }
    }
    private void loginApp() {
        loadding.show();
        // On this screen, etPhone's text is read as the password.
        String password = etPhone.getText().toString();
        AccountManager accountManager = new AccountManager(this, new AccountManager._CallbackLogin() {
                    @Override
                    public void onFailure( int caseFailure,  ResponseBody responseBody) {
                        // mMessageDialog is inherited. It is rebuilt on each failure with the
                        // server message, or the unknown-message text when the body has none. Its
                        // button only closes it, so the user can edit and retry.
                        mMessageDialog = DialogUtils.dialogMessage(LoginSubmitActivity.this,
                                         new MessageCallBack() {
                                             @Override
                                             public void OnSubmit() {
                                                 mMessageDialog.dismiss();
                                             }
                                         }, title, MessageUtils.getString(responseBody, LoginSubmitActivity.this),
                                         getString(R.string.str_retry));
                        // The loader closes before the error dialog is shown, so the two are not
                        // stacked.
                        loadding.dismiss();
                        mMessageDialog.show();
                    }
                    @Override
                    public void onSuccess(int caseSuccess, UserInfo userInfo) {
                        // Greets with the account name, then opens the main screen with the back
                        // stack cleared before closing the loader.
                        Toast.makeText(LoginSubmitActivity.this, "Chào mừng " + strPhone, Toast.LENGTH_SHORT).show();
                        ActivityUtils.startMainClearTop(LoginSubmitActivity.this);
                        LoginSubmitActivity.this.loadding.dismiss();
                    }
                });
        // The call runs only after the callback is built; results arrive through onFailure or
        // onSuccess above.
        accountManager.loginUser(strPhone, password);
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
            return true;
        default:
            return super.onKeyDown(keyCode, event);
        }
    }
}
