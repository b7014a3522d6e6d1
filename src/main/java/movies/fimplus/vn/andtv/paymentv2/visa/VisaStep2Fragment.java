/*
 * Collects the card security code as the last step of adding a payment card, then registers the
 * card with Stripe and the payment service. A factory fills in the card number, holder name,
 * expiry, host activity and result callback. Next runs addCard, which makes sure a Stripe key is
 * cached (fetching the configuration first if needed), turns the card into a Stripe token, and
 * sends that token to the payment sync endpoint. getCurrentPayment then refreshes the
 * default-payment values in SFUtils and may open a success dialog that reports back through
 * CallBack. A single loading dialog is shown when addCard starts and is dismissed by whichever
 * branch finishes the attempt.
 */
package movies.fimplus.vn.andtv.paymentv2.visa;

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
import android.widget.EditText;

import com.google.gson.Gson;
import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

import movies.fimplus.vn.andtv.R;
import movies.fimplus.vn.andtv.UIApplication;
import movies.fimplus.vn.andtv.activity.MessageUtils;
import movies.fimplus.vn.andtv.callback.MessageCallBack;
import movies.fimplus.vn.andtv.customview.CustomKeyboard;
import movies.fimplus.vn.andtv.customview.HeaderView;
import movies.fimplus.vn.andtv.fragment.AddVisaSuccessFragment;
import movies.fimplus.vn.andtv.model.AppConfigure;
import movies.fimplus.vn.andtv.model.CurrentPayment;
import movies.fimplus.vn.andtv.service.ServiceUtils;
import movies.fimplus.vn.andtv.userbehaviour.TrackConstants;
import movies.fimplus.vn.andtv.utils.Constants;
import movies.fimplus.vn.andtv.utils.DialogUtils;
import movies.fimplus.vn.andtv.utils.SFUtils;
import movies.fimplus.vn.andtv.utils.Utilities;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A frameless dialog whose state lives in fields set by newInstance rather than in the argument
 * bundle, which stays empty. Use the factories, because a bare constructor leaves activity,
 * loading and mTitle null.
 */
public class VisaStep2Fragment extends DialogFragment implements View.OnClickListener {

    protected Button btnCancel;
    protected Button btnNext;
    protected EditText etName;

    private String cardName;
    private String cardNumber;
    private String cardDate;
    private Dialog loading;
    private SFUtils sfUtils;
    private Dialog mMessageDialog;
    private boolean isSync = false;
    private String mTitle;
    protected HeaderView hvLayout;
    private Activity activity;
    private CallBack mCallBack;
    private AddVisaSuccessFragment addVisaSuccessFragment;
    protected CustomKeyboard customKeyboard;

    /**
     * Builds the loading dialog and the title from the given activity, so activity must be
     * non-null. isSync only chooses the Next button label in onViewCreated.
     */
    public static VisaStep2Fragment newInstance(String cardName, String cardNumber, String cardDate, Activity activity, boolean isSync, CallBack callBack) {
        Bundle args = new Bundle();
        VisaStep2Fragment fragment = new VisaStep2Fragment();
        fragment.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogSlideAnim);
        fragment.setArguments(args);

        fragment.cardName = cardName;
        fragment.cardNumber = cardNumber;
        fragment.cardDate = cardDate;
        fragment.activity = activity;
        fragment.mCallBack = callBack;
        fragment.loading = DialogUtils.loadding(activity);
        // This overload sets isSync from the boolean argument; the
        // other overload leaves it false.
        fragment.isSync = isSync;
        fragment.mTitle = activity.getString(R.string.card_ccv);
        return fragment;
    }

    /**
     * Same as the other factory, but isSync stays false, so the Next button later reads
     * str_done_cvv.
     */
    public static VisaStep2Fragment newInstance(String cardName, String cardNumber, String cardDate, Activity activity, CallBack callBack) {
        Bundle args = new Bundle();
        VisaStep2Fragment fragment = new VisaStep2Fragment();
        fragment.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogSlideAnim);
        fragment.setArguments(args);

        fragment.cardName = cardName;
        fragment.cardNumber = cardNumber;
        fragment.cardDate = cardDate;
        fragment.activity = activity;
        fragment.mCallBack = callBack;
        fragment.loading = DialogUtils.loadding(activity);
        fragment.mTitle = activity.getString(R.string.card_ccv);
        return fragment;
    }

    @Override
    public void onClick(View view) {
        // Cancel only closes this dialog and never calls mCallBack.
        if (view.getId() == R.id.btn_cancel) {
            if (getDialog() != null) {
                getDialog().dismiss();
            }
        } else if (view.getId() == R.id.btn_next) {
            // The click is tracked again each time Next is replayed by the configuration fetch in
            // addCard.
            UIApplication.getAppTracker().trackEvent(TrackConstants.ACTION_CLICK_BUTTON_VISA_SUBMIT, "touch");
            addCard();
        }
    }

    /**
     * Inflated view, kept after onCreateView returns.
     */
    private View rootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the dialog window supplies the layout sizing; initView must
        // run before onViewCreated reads the views.
        rootView = inflater.inflate(R.layout.visa_step2_fragment, null);
        initView(rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // mTitle is the card_ccv string set in the factory, and the message dialogs reuse it as
        // their title.
        hvLayout.setTvTitle(mTitle);
        hvLayout.setCallBack(new HeaderView.HeaderCallBack() {
            @Override
            public void OnBack() {
                if (getDialog() != null) {
                    getDialog().dismiss();
                }
            }
        });
        etName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only a 3 or 4 digit code enables Next: "12" and "12345" leave it disabled, "123"
                // and "1234" enable it.
                if (s.length() == 3 || s.length() == 4) {
                    btnNext.setEnabled(true);
                } else {
                    btnNext.setEnabled(false);
                }
                // Registers the field with the on-screen keyboard again after every text change.
                customKeyboard.registerView(etName);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Done or Next on the input method submits the same way as tapping Next, but only while
        // the button is enabled.
        etName.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE
                    || actionId == EditorInfo.IME_ACTION_NEXT) {
                Utilities.hideKeyboard(activity);
                if (btnNext.isEnabled())
                    btnNext.performClick();
                return true;
            }
            return false; // pass on to other listeners.
        });

        // isSync only changes the button text; submitting goes through addCard either way.
        if (isSync) {
            btnNext.setText(getString(R.string.str_next));
        } else {
            btnNext.setText(getString(R.string.str_done_cvv));
        }
        UIApplication.getAppTracker().setScreen(TrackConstants.SCREEN_ADD_VISA_CVV);

    }

    private void initView(View view) {
        // Finds the views and wires the keyboard to the code field; onViewCreated assumes these
        // are all non-null.
        hvLayout = (HeaderView) view.findViewById(R.id.hv_layout);
        btnCancel = (Button) view.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(this);
        btnNext = (Button) view.findViewById(R.id.btn_next);
        btnNext.setOnClickListener(this);
        etName = (EditText) view.findViewById(R.id.et_name);
        customKeyboard = (CustomKeyboard) view.findViewById(R.id.custom_KeyBoar);
        customKeyboard.registerView(etName);
        customKeyboard.requestFocusKey(15);
        customKeyboard.setNumberKey(true, false);
    }

    /**
     * Splits an expiry such as "12/25" on "/": index 0 gives 12, index 1 gives 25. Returns null
     * when date is null, has no slash, has a single part ("12/" splits to ["12"]), or the chosen
     * part is not a number ("ab/25" at index 0).
     */
    private Integer getDateFragment(int fragment, String date) {
        if (date != null && date.contains("/")) {
            String[] fragments = date.split("/");
            if (fragments.length > 1) {
                try {
                    return Integer.valueOf(fragments[fragment]);
                } catch (NumberFormatException ex) {
                    return null;
                }
            }
        }
        return null;
    }

    private void addCard() {
        // The check stops a second show when the key fetch replays Next while the dialog is
        // already up.
        if (!loading.isShowing()) {
            loading.show();
        }
        // Stripe's Card takes number, expiry month, expiry year and CVC in that order; an expiry
        // that can't be parsed passes null month and year.
        Card mCard = new Card(
                cardNumber,
                getDateFragment(0, cardDate),
                getDateFragment(1, cardDate),
                etName.getText().toString()
        );
        // sfUtils is created here, and getCurrentPayment uses it later, so that method depends on
        // addCard having run first.
        sfUtils = new SFUtils(activity);
        String sf_stripe_key = sfUtils.getString("sf_stripe_key");
        // No Stripe key cached yet, so the config is fetched, the key stored, and the Next click
        // replayed to re-enter addCard with the key; if the fetch fails or the body can't be
        // parsed, the loading dialog is dismissed and a message appears.
        if (sf_stripe_key == null || sf_stripe_key.isEmpty()) {
            // No Stripe key cached yet: fetch the configuration, store the key and retry
            ServiceUtils.createCasService(activity).getConfigureV3().enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful()) {
                        try {
                            // A missing params object makes getParams().getStripeKey() throw, and
                            // the generic catch turns that into a message.
                            AppConfigure mAppConfig = new Gson().fromJson(response.body(), AppConfigure.class);
                            sfUtils.putString("sf_stripe_key", mAppConfig.getParams().getStripeKey());
                            // Replays Next with the key now stored, so the second pass through
                            // addCard skips this branch and goes on to tokenize.
                            btnNext.performClick();
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (loading != null) {
                                loading.dismiss();
                            }
                            showMessageView(MessageUtils.getUnknowMessage(e, activity));
                        }
                    } else {
                        if (loading != null) {
                            loading.dismiss();
                        }
                        showMessageView(MessageUtils.getString(response.errorBody(), activity));
                        UIApplication.getAppTracker().trackResponseError(response, call);
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    if (loading != null) {
                        loading.dismiss();
                    }
                    showMessageView(MessageUtils.getUnknowMessage(t, activity));
                    UIApplication.getAppTracker().trackException(t, call);
                }
            });
            return;
        }


        // Tokenizes the card with the cached key; the raw card details go only to Stripe, and the
        // payment service receives the token id.
        Stripe cardToken = new Stripe(activity);
        cardToken.createToken(mCard, sf_stripe_key,
                new TokenCallback() {
                    @Override
                    public void onSuccess(Token token) {
                        // Sends the token id with the fixed "CCSTRIPE" type and
                        // Constants.SYNCTYPE; the JSON body is then passed to getCurrentPayment.
                        ServiceUtils.createPaymentService(activity).syncCreditCardStriperV2("CCSTRIPE", token.getId(), Constants.SYNCTYPE).enqueue(new Callback<String>() {

                            @Override
                            public void onResponse(Call<String> call, Response<String> response) {
                                if (response.isSuccessful()) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(response.body());
                                        // A successful sync continues to the payment refresh,
                                        // which also dismisses the loading dialog; if the body is
                                        // not valid JSON loading is dismissed and a message is
                                        // shown.
                                        getCurrentPayment(jsonObject);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        if (loading != null) {
                                            loading.dismiss();
                                        }
                                        showMessageView(MessageUtils.getUnknowMessage(e, activity));
                                    }
                                } else {
                                    // có lỗi
                                    if (loading != null) {
                                        loading.dismiss();
                                    }
                                    showMessageView(MessageUtils.getString(response.errorBody(), activity));
                                    UIApplication.getAppTracker().trackResponseError(response, call);
                                }
                            }


                            @Override
                            public void onFailure(Call<String> call, Throwable t) {
                                if (loading != null) {
                                    loading.dismiss();
                                }
                                showMessageView(MessageUtils.getUnknowMessage(t, activity));
                                UIApplication.getAppTracker().trackException(t, call);
                            }
                        });
                    }

                    @Override
                    public void onError(Exception error) {
                        // A tokenization error shows Stripe's own localized text and ends the
                        // attempt.
                        showMessageView(error.getLocalizedMessage());
                        if (loading != null) {
                            loading.dismiss();
                        }
                    }
                });
    }

    /**
     * Returns at once without a request when SFUtils reports no login. Otherwise it fetches the
     * current payment method and updates the three default-payment keys. The success dialog opens
     * only when the sync response held "sourceId".
     */
    public void getCurrentPayment(JSONObject jsonObject) {
        if (!sfUtils.isLogin()) {
            return;
        }
        ServiceUtils.createPaymentService(activity).getCurrentPayment().enqueue(new Callback<CurrentPayment>() {
            @Override
            public void onResponse(Call<CurrentPayment> call, Response<CurrentPayment> response) {
                CurrentPayment pm = response.body();
                if (response.isSuccessful()) {
                    // The default payment id is stored only when a method type is present;
                    // otherwise an empty string is stored. An empty or missing name falls back to
                    // the method type.
                    if(pm != null && pm.getId() != null){
                        // Example: id "p1" with methodType null stores "" as the default payment
                        // and name; the description takes the non-empty name, or else the null
                        // methodType.
                        sfUtils.putString(SFUtils.KEY_DEFAULT_PAYMENT, pm.getMethodType() != null ? pm.getId() : "");
                        sfUtils.putString(SFUtils.KEY_DEFAULT_PAYMENT_NAME, pm.getMethodType() != null ? pm.getMethodType() : "");
                        sfUtils.putString(SFUtils.KEY_DEFAULT_PAYMENT_DES, pm.getName() != null && !pm.getName().isEmpty() ? pm.getName() : pm.getMethodType());
                    }else {
                        // With no body or no id, all three keys are cleared to empty strings.
                        sfUtils.putString(SFUtils.KEY_DEFAULT_PAYMENT, "");
                        sfUtils.putString(SFUtils.KEY_DEFAULT_PAYMENT_NAME, "");
                        sfUtils.putString(SFUtils.KEY_DEFAULT_PAYMENT_DES, "");
                    }
                    // mCallBack is reached only through the success dialog, so a sync response
                    // without "sourceId" never calls it.
                    if (jsonObject.has("sourceId")) {
                        try {
                            addVisaSuccessFragment = AddVisaSuccessFragment.newInstance(activity, new AddVisaSuccessFragment.CallBack() {
                                @Override
                                public void OnSuccess() {
                                    // Closes the success dialog before telling the caller.
                                    addVisaSuccessFragment.dismiss();
                                    if (mCallBack != null) {
                                        mCallBack.OnSuccess();
                                    }
                                }
                            }, cardName, cardNumber, cardDate);
                            addVisaSuccessFragment.show(activity.getFragmentManager(), "");

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    UIApplication.getAppTracker().trackResponseError(response, call);
                }
                // Reached on both HTTP success and error, so the loading dialog opened in addCard
                // closes here.
                if (loading != null && loading.isShowing()) {
                    loading.dismiss();
                }
            }

            @Override
            public void onFailure(Call<CurrentPayment> call, Throwable t) {
                UIApplication.getAppTracker().trackException(t, call);
            }
        });
    }

    /**
     * Shows a dialog titled with mTitle whose str_retry button only closes it; it does not run
     * addCard again.
     */
    private void showMessageView(String messgae) {
        mMessageDialog = DialogUtils.dialogMessage(activity, new MessageCallBack() {
            @Override
            public void OnSubmit() {
                mMessageDialog.dismiss();
            }
        }, mTitle, messgae, activity.getString(R.string.str_retry));
        mMessageDialog.show();
    }


    @Override
    public void onResume() {
        super.onResume();
        // The listener returns false for every key, so the dialog's own key handling always runs
        // as well.
        getDialog().setOnKeyListener((dialog, keyCode, event) -> {

            if (event.getAction() == KeyEvent.ACTION_DOWN
                    && keyCode != KeyEvent.KEYCODE_0
                    && keyCode != KeyEvent.KEYCODE_1
                    && keyCode != KeyEvent.KEYCODE_2
                    && keyCode != KeyEvent.KEYCODE_3
                    && keyCode != KeyEvent.KEYCODE_4
                    && keyCode != KeyEvent.KEYCODE_5
                    && keyCode != KeyEvent.KEYCODE_6
                    && keyCode != KeyEvent.KEYCODE_7
                    && keyCode != KeyEvent.KEYCODE_8
                    && keyCode != KeyEvent.KEYCODE_9
                    && keyCode != KeyEvent.KEYCODE_CHANNEL_UP
                    && keyCode == KeyEvent.KEYCODE_CHANNEL_DOWN) {
            }
            return false;
        });
    }

    /**
     * Called once the user confirms the success dialog after the card has been synced.
     */
    public interface CallBack {
        void OnSuccess();
    }
}
