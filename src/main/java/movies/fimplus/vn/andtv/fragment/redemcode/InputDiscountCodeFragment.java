/*
 * Lets a TV user type a code on an on-screen keyboard and redeem it with the billing service, in
 * one of two modes picked by a flag given to newInstance. By default the confirm button fetches
 * the code's details, turns away codes that are auto-applied or, when asked, carry no discount,
 * and then activates the code with the user's stored email and mobile. In the other mode it sends
 * the code straight to the normal-package purchase call and reads the JSON reply. Both flows share
 * one loading dialog, show errors in a message dialog and report the outcome through CallBack.
 */
package movies.fimplus.vn.andtv.fragment.redemcode;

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

import movies.fimplus.vn.andtv.R;
import movies.fimplus.vn.andtv.UIApplication;
import movies.fimplus.vn.andtv.activity.MessageUtils;
import movies.fimplus.vn.andtv.callback.MessageCallBack;
import movies.fimplus.vn.andtv.customview.CustomKeyboard;
import movies.fimplus.vn.andtv.customview.HeaderView;
import movies.fimplus.vn.andtv.model.billing.DetailsCode;
import movies.fimplus.vn.andtv.model.user.UserInfo;
import movies.fimplus.vn.andtv.service.ServiceUtils;
import movies.fimplus.vn.andtv.utils.DialogUtils;
import movies.fimplus.vn.andtv.utils.SFUtils;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InputDiscountCodeFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Bound in initView during onCreateView, so onViewCreated and onResume depend on onCreateView
     * having run first.
     */
    protected CustomKeyboard customKeyboard;
    protected EditText etPhoneCard;
    protected Button btnLogin;
    protected Button btnBack;
    protected HeaderView hvLayout;

    private View rootView;
    private CallBack mCallBack;
    /**
     * Set only by newInstance; the arguments bundle is empty, so none of these injected fields
     * come from it.
     */
    private Activity mActivity;
    /**
     * One progress dialog per instance, shared by checkCode and buyPackage; callers check
     * isShowing before showing or dismissing it.
     */
    private Dialog loadding;
    private SFUtils sfUtils;
    /**
     * When true, checkCode rejects codes whose details report isDiscount equal to 0.
     */
    private boolean isCheckDiscount = false;
    /**
     * False selects the TVOD layout and the checkCode flow; true selects the other layout and the
     * buyPackage flow.
     */
    private boolean isbuyNormalPackage = false;
    /**
     * Filled in onViewCreated and used as the title of every error dialog.
     */
    private String mTitle;

    /**
     * Holds the most recent message dialog; each dialog's OnSubmit dismisses whatever this field
     * holds when it is pressed.
     */
    private Dialog mMessageDialog;


    /**
     * Same as the four-argument factory with isbuyNormalPackage left false, so the fragment runs
     * the check-then-activate flow.
     */
    public static InputDiscountCodeFragment newInstance(CallBack mCallBack, Activity mActivity, boolean isCheckDiscount) {
        Bundle bundle = new Bundle();
        InputDiscountCodeFragment input = new InputDiscountCodeFragment();
        input.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogSlideAnim);
        input.mCallBack = mCallBack;
        input.mActivity = mActivity;
        input.loadding = DialogUtils.loadding(mActivity);
        input.sfUtils = new SFUtils(mActivity);
        input.isCheckDiscount = isCheckDiscount;
        input.setArguments(bundle);
        return input;
    }

    /**
     * Frameless dialog with a slide animation; the loading dialog and preference helper are built
     * from the given activity before the fragment is shown.
     */
    public static InputDiscountCodeFragment newInstance(CallBack mCallBack, Activity mActivity,
                                                        boolean isCheckDiscount, boolean isbuyNormalPackage) {
        Bundle bundle = new Bundle();
        InputDiscountCodeFragment input = new InputDiscountCodeFragment();
        input.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogSlideAnim);
        input.mCallBack = mCallBack;
        input.mActivity = mActivity;
        input.loadding = DialogUtils.loadding(mActivity);
        input.sfUtils = new SFUtils(mActivity);
        input.isCheckDiscount = isCheckDiscount;
        input.isbuyNormalPackage = isbuyNormalPackage;
        input.setArguments(bundle);
        return input;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is chosen before initView, so both layouts must contain every view id that
        // initView looks up.
        if (!isbuyNormalPackage) {
            rootView = inflater.inflate(R.layout.input_discount_tvod_fragment, null);
        } else {
            rootView = inflater.inflate(R.layout.input_discount_fragment, null);
        }
        initView(rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mTitle = getString(R.string.discountcode_payment_title);
        hvLayout.setTvTitle(mTitle);
        // Header back reports OnCancel before dismissing, unlike the back button in onClick, which
        // only dismisses.
        hvLayout.setCallBack(new HeaderView.HeaderCallBack() {
            @Override
            public void OnBack() {
                if (mCallBack != null) {
                    mCallBack.OnCancel();
                }
                dismiss();
            }
        });

        // Cleared before the watcher is attached, so this does not fire afterTextChanged; the
        // button is disabled explicitly further down instead.
        etPhoneCard.setText("");
        etPhoneCard.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Registers the field with the custom keyboard again on every text change.
                customKeyboard.registerView(etPhoneCard);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only an empty field disables the button; a field of spaces keeps it enabled, and
                // onClick then trims it to an empty code.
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
            // Accepts either the IME done action or an actionId equal to the Enter key code, then
            // hides the soft keyboard and moves focus to the confirm button.
            if (actionId == EditorInfo.IME_ACTION_DONE ||
                    actionId == KeyEvent.KEYCODE_ENTER) {
                etPhoneCard.clearFocus();
                InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                btnLogin.requestFocus();
                // Submits only when the button is enabled, i.e. the field is not empty.
                if (btnLogin.isEnabled()) {
                    btnLogin.performClick();
                }
                return true;
            }
            return false;
        });

        // Initial state for the empty field, since the watcher has not run yet.
        btnLogin.setEnabled(false);
        btnLogin.setFocusable(false);

        // Binds the on-screen keyboard to the field and gives focus to its first key so D-pad
        // users can start typing at once.
        customKeyboard.registerView(etPhoneCard);
        customKeyboard.requestFocusKey(0);
        customKeyboard.setCapitlizeOption();
    }

    private void initView(View view) {
        hvLayout = (HeaderView) view.findViewById(R.id.hv_layout);
        etPhoneCard = (EditText) view.findViewById(R.id.et_phone_card);
        customKeyboard = (CustomKeyboard) view.findViewById(R.id.custom_KeyBoar);
        btnLogin = (Button) view.findViewById(R.id.btn_login);
        btnBack = (Button) view.findViewById(R.id.btn_back);
        btnLogin.setOnClickListener(this);
        btnBack.setOnClickListener(this);
    }

    /**
     * Two chained requests: getDetailsCode validates the code, and only when it passes does
     * actiDiscountCode redeem it.
     */
    private void checkCode(String code) {
        if (!loadding.isShowing()) {
            loadding.show();
        }
        ServiceUtils.createBillingService(mActivity).getDetailsCode(code).enqueue(new Callback<DetailsCode>() {
            @Override
            public void onResponse(Call<DetailsCode> call, Response<DetailsCode> response) {
                if (response.isSuccessful()) {

                    /*Xử lý logic check với TH mã không khả dụng
                     * nếu isDiscount = false thì mã ko có khuyến mại*/
                    DetailsCode details = response.body();
                    /*Trường hợp mã ko khuyến mãi*/
                    if (isCheckDiscount == true && (details != null) && details.getIsDiscount() == 0) {
                        if (loadding.isShowing()) {
                            loadding.dismiss();
                        }
                        showMessageView(mActivity.getString(R.string.str_code_error_1));
                        return;
                    }
                    /*Trường hợp mã tự động áp dụng*/
                    if (details.getIsAutoApply() == 1) {
                        if (loadding.isShowing()) {
                            loadding.dismiss();
                        }
                        showMessageView(mActivity.getString(R.string.str_code_error));
                        return;
                    }

                    /*nếu isDiscount = true thì mã có khuyến mãi (cho phép áp dụng mã)*/

                    String mail = "", mobile = "";
                    // Mobile comes from the local account, or "" when it is null; email prefers a
                    // non-empty pending email over the confirmed one. Any exception keeps what was
                    // read before it and leaves the rest as "".
                    try {
                        UserInfo mUserInfo = sfUtils.getUserInfo();
                        mobile = mUserInfo.getUser_profile().getLocalAcc().getMobile() != null ? mUserInfo.getUser_profile().getLocalAcc().getMobile() : "";
                        if (mUserInfo.getUser_profile().getPendingEmail() != null && !mUserInfo.getUser_profile().getPendingEmail().equals("")) {
                            mail = mUserInfo.getUser_profile().getPendingEmail();
                        } else if (mUserInfo.getUser_profile().getEmail() != null) {
                            mail = mUserInfo.getUser_profile().getEmail();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The outer onResponse dismisses the loading dialog right after this call is
                    // enqueued, so it is already hidden while activation runs.
                    ServiceUtils.createBillingService(mActivity).actiDiscountCode(code, mail, mobile).enqueue(new Callback<String>() {
                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            if (response.isSuccessful()) {
                                // The dialog closes on success only when a callback is present;
                                // otherwise it stays open after a successful activation.
                                if (mCallBack != null) {
                                    mCallBack.OnSuccess();
                                    if (getDialog() != null)
                                        getDialog().dismiss();
                                }
                            } else {
                                // Server-side rejection: shows the error body's message and
                                // reports the response to the app tracker.
                                if (loadding != null)
                                    loadding.dismiss();
                                showMessageView(MessageUtils.getString(response.errorBody(), mActivity));
                                UIApplication.getAppTracker().trackResponseError(response, call);
                            }
                        }

                        @Override
                        public void onFailure(Call<String> call, Throwable throwable) {
                            if (loadding != null)
                                loadding.dismiss();
                            // A network failure in the activation step uses MessageUtils' own
                            // unknown-error display, not showMessageView.
                            MessageUtils.showMessageUnknow(throwable, mActivity);
                            UIApplication.getAppTracker().trackException(throwable, call);
                        }
                    });
                } else {
                    // A failed details lookup shows the server's error text; no activation is
                    // attempted.
                    showMessageView(MessageUtils.getString(response.errorBody(), mActivity));
                    UIApplication.getAppTracker().trackResponseError(response, call);
                }
                // Covers the paths that did not return early; the early-return branches already
                // dismissed the dialog themselves.
                if (loadding.isShowing()) {
                    loadding.dismiss();
                }
            }

            @Override
            public void onFailure(Call<DetailsCode> call, Throwable throwable) {
                if (loadding.isShowing()) {
                    loadding.dismiss();
                }
                showMessageView(MessageUtils.getUnknowMessage(throwable, mActivity));
                UIApplication.getAppTracker().trackException(throwable, call);
            }
        });

    }

    /**
     * A single purchase request using the same contact lookup as checkCode; the String body is
     * parsed as JSON to decide success.
     */
    private void buyPackage(String code) {
        if (!loadding.isShowing()) {
            loadding.show();
        }
        String mail = "", mobile = "";
        try {
            UserInfo mUserInfo = sfUtils.getUserInfo();
            mobile = mUserInfo.getUser_profile().getLocalAcc().getMobile() != null ? mUserInfo.getUser_profile().getLocalAcc().getMobile() : "";
            if (mUserInfo.getUser_profile().getPendingEmail() != null && !mUserInfo.getUser_profile().getPendingEmail().equals("")) {
                mail = mUserInfo.getUser_profile().getPendingEmail();
            } else if (mUserInfo.getUser_profile().getEmail() != null) {
                mail = mUserInfo.getUser_profile().getEmail();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        ServiceUtils.createBillingService(mActivity).buyNormalPackageCode(code, mail, mobile).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                if (response.isSuccessful()) {
                    JSONObject jsonObject = null;
                    try {
                        // Success needs a "message" string and a "data" object. For example
                        // {"message":"OK","data":{}} shows the success dialog and calls OnSuccess,
                        // while an empty message shows the generic error text and calls OnCancel.
                        jsonObject = new JSONObject(response.body());
                        String message = jsonObject.getString("message");
                        JSONObject data = jsonObject.getJSONObject("data");
                        if (data != null && message != null && !message.isEmpty()) {
                            showMessageSuccess(message);
                            mCallBack.OnSuccess();
                        } else {
                            showMessageView("Có lỗi xảy ra.");
                            mCallBack.OnCancel();
                        }
                    } catch (JSONException e) {
                        if (jsonObject != null) {
                            try {
                                jsonObject.getString("error");
                                String message = jsonObject.getString("message");
                                if (message != null)
                                    showMessageView(message);
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                        }
                        e.printStackTrace();
                        mCallBack.OnCancel();
                    }
                } else {
                    // Non-2xx reply: show the server message, log the response and notify the
                    // caller with OnCancel.
                    showMessageView(MessageUtils.getString(response.errorBody(), mActivity));
                    UIApplication.getAppTracker().trackResponseError(response, call);
                    mCallBack.OnCancel();
                }
                // Runs after every response branch, so loading is hidden whether or not the
                // purchase succeeded.
                if (loadding.isShowing()) {
                    loadding.dismiss();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable throwable) {
                if (loadding.isShowing()) {
                    loadding.dismiss();
                }
                mCallBack.OnCancel();
                showMessageView(MessageUtils.getUnknowMessage(throwable, mActivity));
                UIApplication.getAppTracker().trackException(throwable, call);
            }
        });

    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.btn_login) {
            // The code is trimmed here, so surrounding spaces are never sent to the billing
            // service.
            String codeInput = etPhoneCard.getText().toString().trim();
            if (!isbuyNormalPackage) {
                /*Kiểm tra mã: gọi check DetailCode → actiDiscountCode*/
                checkCode(codeInput.trim());
            } else {
               /*Thêm mới gói cước: gọi hàm buyNormalPackageCode*/
                buyPackage(codeInput.trim());
            }
        } else if (viewId == R.id.btn_back) {
            // Closes the dialog without calling OnCancel, unlike header back.
            dismiss();
        }
    }

    /**
     * Error dialog with the fragment's title and a retry label; its button only closes the
     * message, leaving the input dialog open for another try.
     */
    private void showMessageView(String message) {
        mMessageDialog = DialogUtils.dialogMessage(mActivity, new MessageCallBack() {
            @Override
            public void OnSubmit() {
                mMessageDialog.dismiss();
            }
        }, mTitle, message, mActivity.getString(R.string.str_retry));
        mMessageDialog.show();
    }

    /**
     * Success dialog with the package-registration title and a back label; it shows nothing when
     * mActivity is null.
     */
    private void showMessageSuccess(String message) {
        if (mActivity != null) {
            mMessageDialog = DialogUtils.dialogMessage(mActivity, new MessageCallBack() {
                @Override
                public void OnSubmit() {
                    mMessageDialog.dismiss();
                }
            }, mActivity.getString(R.string.register_package_title), message, mActivity.getString(R.string.str_back));
            mMessageDialog.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Installed on every resume, replacing the previous listener on the same dialog.
        getDialog().setOnKeyListener((dialog, keyCode, event) -> {
            // On key down while the custom keyboard lacks focus, digits 0–9 and channel up/down
            // are consumed and go nowhere. Every other key, and every key while the keyboard has
            // focus, passes through.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (!customKeyboard.isFocus()) {
                    if (keyCode == KeyEvent.KEYCODE_0 || keyCode == KeyEvent.KEYCODE_1 || keyCode == KeyEvent.KEYCODE_2 ||
                            keyCode == KeyEvent.KEYCODE_3 || keyCode == KeyEvent.KEYCODE_4 || keyCode == KeyEvent.KEYCODE_5 ||
                            keyCode == KeyEvent.KEYCODE_6 || keyCode == KeyEvent.KEYCODE_7 || keyCode == KeyEvent.KEYCODE_8 ||
                            keyCode == KeyEvent.KEYCODE_9 || keyCode == KeyEvent.KEYCODE_CHANNEL_UP || keyCode == KeyEvent.KEYCODE_CHANNEL_DOWN) {
                        return true;
                    }
                } else {
                    return false;
                }
            }
            return false;
        });

    }

    /**
     * OnSuccess follows a redeemed or purchased code; OnCancel follows header back and every
     * failed buyPackage outcome.
     */
    public interface CallBack {
        void OnSuccess();

        void OnCancel();
    }
}
