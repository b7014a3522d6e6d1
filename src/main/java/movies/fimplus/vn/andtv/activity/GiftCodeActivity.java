/*
 * Lets the user redeem a gift code: the entered text is sent to the billing service, and the
 * outcome is shown as a toast. The submit button stays disabled and unfocusable while the field is
 * empty, and the keyboard's Done action presses it when it is enabled. A loading dialog is shown
 * for the request and dismissed in every callback path. Digit and channel remote keys are
 * swallowed.
 */
package movies.fimplus.vn.andtv.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import movies.fimplus.vn.andtv.R;
import movies.fimplus.vn.andtv.UIApplication;
import movies.fimplus.vn.andtv.customview.HeaderView;
import movies.fimplus.vn.andtv.service.ServiceUtils;
import movies.fimplus.vn.andtv.utils.DialogUtils;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GiftCodeActivity extends MyActivity  implements View.OnClickListener {
    protected HeaderView hvLayout;
    protected Button btnLogin;
    protected EditText etPhone;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.giftcode_activity);
        // mLoaddingDialog is inherited and must exist before onClick can show it.
        mLoaddingDialog = DialogUtils.loadding(this);
        this.initView();
        hvLayout.setTvTitle( getString(R.string.settings_giftcode) );
        hvLayout.setCallBack( new HeaderView.HeaderCallBack() {
                                  @Override
                                  public void OnBack() {
                                      GiftCodeActivity.this.onBackPressed();
                                  }
                              });
        // Done clears focus and submits only when the button is enabled, that is, when the field
        // is non-empty. Done is consumed either way, and other actions are left to the default
        // handling.
        etPhone.setOnEditorActionListener(( v,  actionId,  event) -> {
            if(actionId == EditorInfo.IME_ACTION_DONE){
                etPhone.clearFocus();
                if(btnLogin.isEnabled()){
                    btnLogin.performClick();
                }
                return true;
            }
            return false;
        });
        // Keeps the button's enabled and focusable state in step with the text: empty text
        // disables both, and any character enables both.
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
        // The watcher only fires on changes, so the empty starting state is set by hand here.
        btnLogin.setEnabled( false);
        btnLogin.setFocusable( false);
        etPhone.requestFocus();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
        case R.id.btn_login:{
            mLoaddingDialog.show();
            // The code is sent exactly as typed, with no trimming or checks.
            String code = etPhone.getText().toString();
            ServiceUtils.createBillingService(this).activeCode(code)
            .enqueue(new Callback<String>() {

                         @Override
                         public void onResponse(Call<String> call, Response<String> response) {
                             if (response.isSuccessful()) {
                                 try {
                                     // A successful body is parsed as JSON, and its message is
                                     // toasted if present. A body that is not valid JSON, or has
                                     // no message, shows nothing.
                                     JSONObject jsonObject = new JSONObject(response.body());
                                     if(jsonObject.has("message")){
                                         Toast.makeText(GiftCodeActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                     }
                                 } catch (JSONException ignored) {
                                 }
                             } else {
                                 // Non-2xx responses are reported to the app tracker, and the
                                 // server's error message is toasted.
                                 UIApplication.getAppTracker().trackResponseError(response, call);
                                 MessageUtils.showMessageBilling(response.errorBody(), GiftCodeActivity.this);
                             }
                             // Runs after both branches, so the loader closes whatever the
                             // response.
                             mLoaddingDialog.dismiss();
                         }

                         @Override
                         public void onFailure(Call<String> call, Throwable t) {
                             // Transport failures close the loader, toast a network or
                             // unknown-error message depending on connectivity, and report the
                             // throwable.
                             mLoaddingDialog.dismiss();
                             MessageUtils.showMessageUnknow(t, GiftCodeActivity.this);
                             UIApplication.getAppTracker().trackException(t, call);
                         }
                     });
        } break;
        default:break;
        }
    }
    private void initView() {
        hvLayout = (HeaderView) findViewById(R.id.hv_layout);
        btnLogin = (Button) findViewById(R.id.btn_login);
        // The activity itself handles button clicks, routing them to onClick by view id.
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
