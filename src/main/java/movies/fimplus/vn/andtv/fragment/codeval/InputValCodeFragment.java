/*
 * Lets the user type a promotion code with an on-screen keyboard inside a frameless dialog and
 * submits it to the billing service. A submit first looks up the code's details. When the
 * auto-apply flag is 1, the code is activated directly. Otherwise, it is activated together with
 * the stored user's mobile and email. Results are shown in a single reusable message dialog, or as
 * a toast followed by the CallBack. One loading dialog is shared by every network callback. It is
 * created in onViewCreated, so a submit can only happen after that method has run.
 */
package movies.fimplus.vn.andtv.fragment.codeval;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.orhanobut.logger.Logger;

import movies.fimplus.vn.andtv.R;
import movies.fimplus.vn.andtv.UIApplication;
import movies.fimplus.vn.andtv.activity.MessageUtils;
import movies.fimplus.vn.andtv.customview.CustomKeyboard;
import movies.fimplus.vn.andtv.customview.HeaderView;
import movies.fimplus.vn.andtv.model.billing.DetailsCode;
import movies.fimplus.vn.andtv.model.user.UserInfo;
import movies.fimplus.vn.andtv.service.ServiceUtils;
import movies.fimplus.vn.andtv.userbehaviour.TrackConstants;
import movies.fimplus.vn.andtv.utils.DialogUtils;
import movies.fimplus.vn.andtv.utils.SFUtils;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InputValCodeFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Views bound by initView from the inflated layout. etPhoneCard holds the text that onClick
     * trims and submits as the code.
     */
    protected CustomKeyboard customKeyboard;
    protected EditText etPhoneCard;
    protected Button btnLogin;
    protected HeaderView hvLayout;
    /**
     * Set by newInstance, or taken from getActivity when null. It is the context for every service
     * call, string lookup and dialog here.
     */
    private Activity mActivity;
    private CallBack mCallBack;
    private SFUtils sfUtils;
    /**
     * Shown at the start of checkCode and dismissed when the detail lookup or the discount
     * activation ends.
     */
    private Dialog loadding;
    /**
     * At most one message dialog is kept open, because showMessageView dismisses the previous one
     * before building the next.
     */
    private Dialog mMessageDialog;
    /**
     * The gift-code title, used both in the header and as the title of every message dialog.
     */
    private String mTitle;

    public InputValCodeFragment() {
        super();
    }

    /**
     * Callback and activity are set on fields, not in the Bundle. A fragment recreated by the
     * system through the empty constructor has both null, and onViewCreated then takes the
     * activity from getActivity().
     */
    public static InputValCodeFragment newInstance(CallBack mCallBack, Activity mActivity) {
        Bundle args = new Bundle();
        InputValCodeFragment fragment = new InputValCodeFragment();
        fragment.mCallBack = mCallBack;
        fragment.mActivity = mActivity;
        fragment.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogSlideAnim);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflating with a null parent means the root's layout_* attributes are not resolved
        // against the dialog's container.
        View view = inflater.inflate(R.layout.input_discount_fragment, null);
        initView(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mActivity == null) {
            mActivity = getActivity();
        }
        // Must run before any submit, since checkCode calls isShowing on this dialog without a
        // null check.
        loadding = DialogUtils.loadding(mActivity);
        UIApplication.getAppTracker().setScreen(TrackConstants.SCREEN_ADD_CODE_PROMOTION);
        sfUtils = new SFUtils(mActivity);
        mTitle = mActivity.getString(R.string.str_giftcode);
        hvLayout.setTvTitle(mTitle);
        hvLayout.setCallBack(new HeaderView.HeaderCallBack() {
            @Override
            public void OnBack() {
                InputValCodeFragment.this.dismiss();
            }
        });
        etPhoneCard.setText("");
        etPhoneCard.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Registers the field with the custom keyboard again after every text change, so
                // typed keys keep going to this field.
                customKeyboard.registerView(etPhoneCard);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text disables the button and makes it unfocusable. Text of only spaces
                // still enables it, and onClick then trims it before sending.
                if (s.toString().isEmpty()) {
                    btnLogin.setEnabled(false);
                    btnLogin.setFocusable(false);
                } else {
                    btnLogin.setEnabled(true);
                    btnLogin.setFocusable(true);
                }
            }
        });
        etPhoneCard.setOnEditorActionListener((v, actionId, event) -> {
            boolean handled = false;
            // Either the IME Done action or an actionId equal to the Enter key code ends editing.
            // The soft keyboard is hidden and focus moves to the button.
            if (actionId == EditorInfo.IME_ACTION_DONE || actionId == KeyEvent.KEYCODE_ENTER) {
                etPhoneCard.clearFocus();
                InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                btnLogin.requestFocus();
                // The click happens only when the field has text. With empty text the button is
                // disabled and unfocusable, so nothing is submitted.
                if (btnLogin.isEnabled()) {
                    btnLogin.performClick();
                }
                handled = true;
            }
            return handled;
        });
        // Starts disabled and unfocusable because the field was just cleared. The text watcher
        // enables it once text is typed.
        btnLogin.setEnabled(false);
        btnLogin.setFocusable(false);
        customKeyboard.registerView(etPhoneCard);
        // Puts D-pad focus on the keyboard's first key, index 0, so input can start straight away.
        customKeyboard.requestFocusKey(0);
    }


    private void initView(View view) {
        hvLayout = (HeaderView) view.findViewById(R.id.hv_layout);
        etPhoneCard = (EditText) view.findViewById(R.id.et_phone_card);
        customKeyboard = (CustomKeyboard) view.findViewById(R.id.custom_KeyBoar);
        btnLogin = (Button) view.findViewById(R.id.btn_login);
        btnLogin.setOnClickListener(this);

    }

    /**
     * Runs a two-step flow: getDetailsCode, then either activeCode or actiDiscountCode, depending
     * on the detail's auto-apply flag.
     */
    private void checkCode(String code) {
        // Guarded so repeated submits do not call show on an already visible dialog.
        if (!loadding.isShowing()) {
            loadding.show();
        }
        // A final copy of the code for the nested callbacks, which send it to the second request.
        final String actionCode = code;
        UIApplication.getAppTracker().trackEvent(TrackConstants.ACTION_CLICK_BUTTON_SUBMIT_CODE_PRMOTION, "touch", code);
        ServiceUtils.createBillingService(mActivity).getDetailsCode(code).enqueue(new Callback<DetailsCode>() {
            @Override
            public void onResponse(Call<DetailsCode> call, Response<DetailsCode> response) {
                if (response.isSuccessful()) {
                    DetailsCode dc = response.body();
                    // tiến hành active code
                    // nếu là 1 thì call api active code ngay
                    if (dc.getIsAutoApply() == 1) {
                        ServiceUtils.createBillingService(mActivity).activeCode(actionCode).enqueue(new Callback<String>() {
                            @Override
                            public void onResponse(Call<String> call, Response<String> response) {
                                if (response.isSuccessful()) {
                                    try {
                                        // The body is a JSON string, and only its "message" key is
                                        // shown. A body without that key shows nothing, and a
                                        // parse error is only logged. This path never calls
                                        // mCallBack.
                                        JSONObject rs = new JSONObject(response.body());
                                        if (rs.has("message")) {
                                            showMessageView(rs.getString("message"));
                                        }
                                    } catch (JSONException e) {
                                        Logger.e("Json data error!", e);
                                    }

                                } else {
                                    UIApplication.getAppTracker().trackResponseError(response, call);
                                    String message = MessageUtils.getStringApi(response.errorBody(), mActivity);
                                    showMessageView(message);
                                }
                            }

                            @Override
                            public void onFailure(Call<String> call, Throwable t) {
                                String message = MessageUtils.getUnknowMessage(t, mActivity);
                                showMessageView(message);
                                UIApplication.getAppTracker().trackException(t, call);
                            }
                        });
                    } else {
                        // Both contact values start empty, so the activation request is still sent
                        // if the profile cannot be read.
                        String mSdtCard = "";
                        String mEmail = "";
                        try {
                            UserInfo info = sfUtils.getUserInfo();
                            mSdtCard = info.getUser_profile().getLocalAcc().getMobile() != null ? info.getUser_profile().getLocalAcc().getMobile() : "";
                            // A non-empty pending email wins over the confirmed one. For example,
                            // pending "" with email "a@b" sends "a@b", and both null sends "".
                            if (info.getUser_profile().getPendingEmail() != null && !info.getUser_profile().getPendingEmail().equals("")) {
                                mEmail = info.getUser_profile().getPendingEmail();
                            } else if (info.getUser_profile().getEmail() != null) {
                                mEmail = info.getUser_profile().getEmail();
                            }
                        } catch (Exception e) {
                            Logger.e("Error!", e);
                        }

                        ServiceUtils.createBillingService(mActivity).actiDiscountCode(actionCode, mEmail, mSdtCard).enqueue(new Callback<String>() {
                            @Override
                            public void onResponse(Call<String> call, Response<String> response) {
                                if (response.isSuccessful()) {
                                    // Success acts only when a callback was supplied. It toasts
                                    // the server message if present, then calls OnSuccess even
                                    // when the JSON could not be parsed.
                                    if (mCallBack != null) {
                                        try {
                                            JSONObject rs = new JSONObject(response.body());
                                            if (rs.has("message")) {
                                                Toast.makeText(mActivity, rs.getString("message"), Toast.LENGTH_SHORT).show();
                                            }

                                        } catch (JSONException e) {
                                            Logger.e("Error!", e);
                                        }
                                        mCallBack.OnSuccess();
                                    }
                                } else {
                                    if (loadding != null) {
                                        loadding.dismiss();
                                    }
                                    String mes = MessageUtils.getString(response.errorBody(), mActivity);
                                    showMessageView(mes);
                                    UIApplication.getAppTracker().trackResponseError(response, call);
                                }
                            }

                            @Override
                            public void onFailure(Call<String> call, Throwable t) {
                                if (loadding != null) {
                                    loadding.dismiss();
                                }
                                MessageUtils.showMessageUnknow(t, mActivity);
                                UIApplication.getAppTracker().trackException(t, call);
                            }
                        });
                    }
                } else {
                    String message = MessageUtils.getString(response.errorBody(), mActivity);
                    showMessageView(message);
                    UIApplication.getAppTracker().trackResponseError1(response, call, actionCode);
                }
                // Runs right after the second request is enqueued, so in the auto-apply and
                // discount paths the loading dialog hides before activation finishes.
                if (loadding.isShowing()) {
                    loadding.dismiss();
                }

            }

            @Override
            public void onFailure(Call<DetailsCode> call, Throwable t) {
                if (loadding.isShowing()) {
                    loadding.dismiss();
                }
                String message = MessageUtils.getUnknowMessage(t, mActivity);
                showMessageView(message);
                UIApplication.getAppTracker().trackException(t, call);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                // The trimmed field text is the code that is looked up and later activated.
                String code = etPhoneCard.getText().toString().trim();
                checkCode(code.trim());
                break;
        }
    }

    private void showMessageView(String value) {
        // Skipped when there is no activity or it is finishing, because a dialog cannot be shown
        // on it then.
        if (mActivity != null && !mActivity.isFinishing()) {
            if (mMessageDialog != null && mMessageDialog.isShowing()) {
                mMessageDialog.dismiss();
            }
            String hint = mActivity.getString(R.string.str_back);
            // The dismiss action reads the field when pressed, so it closes whichever message
            // dialog is current.
            mMessageDialog = DialogUtils.dialogMessage(mActivity, () -> mMessageDialog.dismiss(), mTitle, value, hint);
            mMessageDialog.show();
        }
    }


    /**
     * ValCodeFragment implements this to close the input dialog and reload its code list after a
     * discount code is activated.
     */
    public interface CallBack {
        void OnSuccess();
    }
}
