/*
 * First login step: a frameless dialog where the user enters a phone number or email on an
 * on-screen keyboard and moves on to LoginSubmitFragment with that text. newInstance fills the
 * fields mCallBack, mActivity and mLoaddingDialog, which come from MainFragment. When the next
 * step reports OnSuccess, this dialog dismisses itself and passes OnSuccess to its own caller; a
 * cancel from that step does nothing here. The header's back arrow and the back button both just
 * dismiss.
 */
package movies.fimplus.vn.andtv.fragment.login;

import android.app.Activity;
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

import movies.fimplus.vn.andtv.R;
import movies.fimplus.vn.andtv.UIApplication;
import movies.fimplus.vn.andtv.callback.MainCallBack;
import movies.fimplus.vn.andtv.customview.CustomKeyboard;
import movies.fimplus.vn.andtv.customview.HeaderView;
import movies.fimplus.vn.andtv.fragment.MainFragment;
import movies.fimplus.vn.andtv.utils.DialogUtils;
import movies.fimplus.vn.andtv.utils.Utilities;

public class LoginPhoneEmailFragment extends MainFragment implements View.OnClickListener {
    protected HeaderView hvLayout;
    protected TextView tvPhone;
    protected Button btnLogin, btnBack;
    protected CustomKeyboard customKeyboard;

    /**
     * Sets the fields directly on the new fragment without arguments. The host activity is later
     * used to hide the keyboard and to get the fragment manager that shows the next step.
     */
    public static LoginPhoneEmailFragment newInstance(MainCallBack mainCallBack, Activity activity){
        LoginPhoneEmailFragment fragment = new LoginPhoneEmailFragment();
        fragment.mCallBack = mainCallBack;
        fragment.mActivity = activity;
        fragment.mLoaddingDialog = DialogUtils.loadding(activity);
        fragment.setStyle(STYLE_NO_FRAME, R.style.DialogSlideAnim);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.login_phone_email_custom_keyboard_activity, null);
        initView(view);
        return view;
    }

    private void initView(View view){
        hvLayout = (HeaderView)view.findViewById(R.id.hv_layout);
        tvPhone = (TextView)view.findViewById(R.id.tv_phone);
        btnLogin = (Button)view.findViewById(R.id.btn_login);
        btnBack = (Button)view.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        customKeyboard = (CustomKeyboard)view.findViewById(R.id.custom_KeyBoar);
        // Starts with focus on the keyboard's first key.
        customKeyboard.requestFocusKey(0);

    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Names this screen for the tracker, so later tracked events are attached to it.
        UIApplication.getAppTracker().setScreen("screen_login_input_phone");
        hvLayout.setTvTitle(getString(R.string.str_login_phone_title));
        // Going back only dismisses the dialog; the caller's callback is not told.
        hvLayout.setCallBack(() -> {
            if (getDialog() != null) {
                getDialog().dismiss();
            }
        });
        tvPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any text at all enables the button, with no format check: a single "a" is
                // enough.
                if (s.toString().isEmpty()){
                    btnLogin.setEnabled(false);
                    btnLogin.setFocusable(false);
                }else {
                    btnLogin.setEnabled(true);
                    btnLogin.setFocusable(true);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Reacts to the IME Next action, not Done. It clears focus, clicks only when the button is
        // enabled, and consumes the action either way.
        tvPhone.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_NEXT){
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

        customKeyboard.registerView(tvPhone);
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_login) {
            UIApplication.getAppTracker().trackEvent("action_click_login_button", "touch");
            String phone = tvPhone.getText().toString();
            Utilities.hideKeyboard(mActivity);
            // The next step opens on top, through the activity's fragment manager with an empty
            // tag. This dialog stays open underneath until OnSuccess closes it.
            LoginSubmitFragment loginSubmitFragment
                    = LoginSubmitFragment.newInstance(new MainCallBack() {
                @Override
                public void OnSuccess() {
                    if (getDialog() != null) {
                        getDialog().dismiss();
                    }
                    if (mCallBack != null) {
                        mCallBack.OnSuccess();
                    }

                }

                @Override
                public void OnCancel() {

                }
            }, mActivity, phone);
            loginSubmitFragment.show(mActivity.getFragmentManager(), "");
        }else if (v.getId() == R.id.btn_back){
            // Hands off to the header's back arrow, so both back controls share the dismiss-only
            // path.
            hvLayout.getIvBack().performClick();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Consume digit and channel keys while the on-screen keyboard is not focused
        getDialog().setOnKeyListener((dialog, keyCode, event) -> {
            // Only ACTION_DOWN digit and channel keys are swallowed, and only while the on-screen
            // keyboard lacks focus. Everything else returns false and is handled normally.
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

            return false;
        });
    }
}
