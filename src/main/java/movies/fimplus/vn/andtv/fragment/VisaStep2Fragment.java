/*
 * Collects a card's 3 or 4 digit security code, joins it with the card name, number and expiry
 * handed over from the previous step, turns the card into a Stripe token and registers that token
 * with the payment service. addCard reads the Stripe key from shared preferences; if none is
 * stored, it fetches the app configuration, caches the key and replays the next-button click so
 * the token path runs. After a successful sync, getCurrentPayment refreshes the stored
 * default-payment values and may show a success dialog that forwards to the caller's CallBack. One
 * loading dialog is shown when addCard starts and closed in most outcomes; errors appear in a
 * message dialog.
 */
package movies.fimplus.vn.andtv.fragment;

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
import movies.fimplus.vn.andtv.model.AppConfigure;
import movies.fimplus.vn.andtv.model.CurrentPayment;
import movies.fimplus.vn.andtv.service.ServiceUtils;
import movies.fimplus.vn.andtv.utils.DialogUtils;
import movies.fimplus.vn.andtv.utils.SFUtils;
import movies.fimplus.vn.andtv.utils.Utilities;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VisaStep2Fragment extends DialogFragment implements View.OnClickListener {

    protected HeaderView hvLayout;
    protected Button btnCancel;
    protected Button btnNext;
    protected EditText etName;
    /**
     * The three card values are set only by newInstance, not from the arguments bundle, which
     * stays empty; they feed the Stripe Card and the success dialog.
     */
    private String cardName;
    private String cardNumber;
    private String cardDate;
    private Activity activity;
    /**
     * Created in newInstance from the given activity and shared by every async callback below,
     * which is why each terminal branch checks and dismisses it.
     */
    private Dialog loading;
    protected CustomKeyboard customKeyboard;
    private String mTitle;
    private View rootView;
    private AddVisaSuccessFragment addVisaSuccessFragment;
    private CallBack mCallBack;
    private SFUtils sfUtils;
    private Dialog mMessageDialog;
    /**
     * Only changes the next button's label in onViewCreated; the five-argument newInstance leaves
     * it false.
     */
    private boolean isSync = false;

    /**
     * Everything is assigned straight onto the instance after construction; activity must be
     * non-null here because the loading dialog and title are built from it immediately.
     */
    public static VisaStep2Fragment newInstance(String cardName, String cardNumber, String cardDate,
                                                Activity activity, CallBack callBack, boolean isSync) {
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
        fragment.isSync = isSync;
        return fragment;
    }

    /**
     * Same as the six-argument overload with isSync left at false, so the button shows the done
     * label.
     */
    public static VisaStep2Fragment newInstance(String cardName, String cardNumber, String cardDate,
                                                Activity activity, CallBack callBack) {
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
    public void onClick(View v) {

        if (v.getId() == R.id.btn_cancel) {
            if (getDialog() != null) {
                getDialog().dismiss();
            }
        } else if (v.getId() == R.id.btn_next) {
            addCard();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.visa_step2_fragment, null);
        initView(rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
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

                // Next is usable only at exactly 3 or 4 characters: "12" and "12345" disable it,
                // "123" and "1234" enable it. Focusability is switched together with enabled so
                // D-pad focus cannot land on a disabled button.
                if (s.length() == 3 || s.length() == 4) {
                    btnNext.setEnabled(true);
                    btnNext.setFocusable(true);
                    btnNext.setFocusableInTouchMode(true);
                } else {
                    btnNext.setEnabled(false);
                    btnNext.setFocusable(false);
                    btnNext.setFocusableInTouchMode(false);
                }

                // The custom keyboard is rebound to the field on every text change, not just once
                // in initView.
                customKeyboard.registerView(etName);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // IME done or next is treated as a tap on the next button, so it gets the same path as a
        // click, but only while the button is enabled.
        etName.setOnEditorActionListener((v1, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                Utilities.hideKeyboard(activity);
                if (btnNext.isEnabled())
                    btnNext.performClick();
                return true;
            }
            return false;
        });
        // The label is the only difference isSync makes; both labels run the same addCard path.
        if (isSync) {
            btnNext.setText(getString(R.string.str_link));
        } else {
            btnNext.setText(getString(R.string.str_done_cvv));
        }
    }

    private void initView(View rootView) {
        hvLayout = rootView.findViewById(R.id.hv_layout);
        btnCancel = rootView.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(this);
        btnNext = rootView.findViewById(R.id.btn_next);
        btnNext.setOnClickListener(this);
        etName = rootView.findViewById(R.id.et_name);

        // The on-screen keyboard is bound to the code field here, before onViewCreated attaches
        // the text watcher that re-registers it.
        customKeyboard = rootView.findViewById(R.id.custom_KeyBoar);
        customKeyboard.registerView(etName);
        customKeyboard.requestFocusKey(15);
        customKeyboard.setNumberKey(true, false);
    }

    /**
     * Splits an expiry like "12/25" on "/" and returns the part at position as an Integer, so
     * position 0 gives 12 and position 1 gives 25. "1225" (no slash), "12/" (only one part after
     * split) and "12/ab" (NumberFormatException) all give null, and that null goes straight into
     * the Card constructor.
     */
    private Integer getDateFragment(int position, String date) {
        if (date != null && date.contains("/")) {
            String[] strings = date.split("/");
            if (strings.length > 1) {
                try {
                    return Integer.valueOf(strings[position]);
                } catch (NumberFormatException e) {
                    return null;
                }
            }
        }

        return null;
    }

    /**
     * Entry point for the next button, and re-entered through performClick once a missing Stripe
     * key has been fetched.
     */
    private void addCard() {
        // The guard matters on the replayed click, when the dialog is still showing from the first
        // pass.
        if (!loading.isShowing())
            loading.show();

        // The typed code is passed as the card's CVC, with month and year taken from cardDate.
        Card card = new Card(cardNumber, getDateFragment(0, cardDate), getDateFragment(1, cardDate),
                etName.getText().toString());

        // sfUtils is assigned here, so getCurrentPayment and the config callback rely on addCard
        // having run first.
        sfUtils = new SFUtils(activity);
        String key = sfUtils.getString("sf_stripe_key");
        if (key != null && !key.isEmpty()) {
            Stripe stripe = new Stripe(activity);
            stripe.createToken(card, key, new TokenCallback() {
                @Override
                public void onSuccess(Token token) {
                    // The token id is sent with the "CCSTRIPE" type; on success the loading dialog
                    // stays up until getCurrentPayment's callbacks close it.
                    ServiceUtils.createPaymentService(activity).syncCreditCardStriper("CCSTRIPE",
                                    token.getId())
                            .enqueue(new Callback<String>() {
                                @Override
                                public void onResponse(Call<String> call, Response<String> response) {
                                    if (response.isSuccessful()) {
                                        try {
                                            // A body that is not a JSON object throws here and is
                                            // reported through the catch below, the same way as an
                                            // HTTP error.
                                            JSONObject object = new JSONObject(response.body());
                                            getCurrentPayment(object);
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
                                        // The error body is turned into a user message, shown, and
                                        // the failed response is also reported to the app tracker.
                                        String mMessage = MessageUtils.getString(response.errorBody(), activity);
                                        showMessageView(mMessage);
                                        UIApplication.getAppTracker().trackResponseError(response, call);
                                    }
                                }

                                @Override
                                public void onFailure(Call<String> call, Throwable t) {
                                    if (loading != null) {
                                        loading.dismiss();
                                    }
                                    String mMessage = MessageUtils.getUnknowMessage(t, activity);
                                    showMessageView(mMessage);
                                    UIApplication.getAppTracker().trackException(t, call);
                                }
                            });
                }

                @Override
                public void onError(Exception e) {
                    // Show localized error message
                    showMessageView(e.getLocalizedMessage());
                    if (loading != null) {
                        loading.dismiss();
                    }

                }
            });
        } else {
            // Config fetch path: on success the key is cached and the click replayed; on any
            // failure the loading dialog is closed and a message is shown.
            ServiceUtils.createCasService(activity).getConfigureV3().enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful()) {
                        try {
                            AppConfigure configure = new Gson().fromJson(response.body(), AppConfigure.class);
                            // An empty or null key would send the replayed click back down this
                            // branch, so a config without a key is handled as a failed fetch.
                            String stripeKey = configure.getParams().getStripeKey();
                            if (stripeKey == null || stripeKey.isEmpty())
                                throw new IllegalStateException();
                            // The key is cached before the replay so the second addCard call takes
                            // the token branch; later calls skip the config fetch entirely.
                            sfUtils.putString("sf_stripe_key", stripeKey);
                            btnNext.performClick();
                        } catch (Exception e) {
                            e.printStackTrace();
                            loading.dismiss();
                            showMessageView(MessageUtils.getUnknowMessage(e, activity));
                        }
                    } else {
                        loading.dismiss();
                        showMessageView(MessageUtils.getString(response.errorBody(), activity));
                        UIApplication.getAppTracker().trackResponseError(response, call);
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    loading.dismiss();
                    showMessageView(MessageUtils.getUnknowMessage(t, activity));
                    UIApplication.getAppTracker().trackException(t, call);
                }
            });
        }
    }

    /**
     * Returns at once when the user is not logged in, in which case nothing here dismisses the
     * loading dialog. Otherwise fetches the current payment, rewrites the three default-payment
     * preferences and decides on the success popup from the sync reply passed in as object.
     */
    public void getCurrentPayment(JSONObject object) {
        if (!sfUtils.isLogin()) {
            return;
        }
        ServiceUtils.createPaymentService(activity).getCurrentPayment().enqueue(new Callback<CurrentPayment>() {
            @Override
            public void onResponse(Call<CurrentPayment> call, Response<CurrentPayment> response) {
                CurrentPayment currentPayment = response.body();
                if (response.isSuccessful()) {

                    if (currentPayment != null && currentPayment.getId() != null) {
                        // The id is stored only when a method type is also present, so a payment
                        // with an id but no method type stores "" for both id and name.
                        sfUtils.putString(SFUtils.KEY_DEFAULT_PAYMENT,
                                currentPayment.getMethodType() != null ? currentPayment.getId() : "");
                        sfUtils.putString(SFUtils.KEY_DEFAULT_PAYMENT_NAME,
                                currentPayment.getMethodType() != null ? currentPayment.getMethodType() : "");
                        // The description prefers a non-empty name and otherwise falls back to the
                        // method type, which may itself be null.
                        sfUtils.putString(SFUtils.KEY_DEFAULT_PAYMENT_DES,
                                currentPayment.getName() != null && !currentPayment.getName().isEmpty() ? currentPayment.getName() : currentPayment.getMethodType());
                    } else {
                        sfUtils.putString(SFUtils.KEY_DEFAULT_PAYMENT, "");
                        sfUtils.putString(SFUtils.KEY_DEFAULT_PAYMENT_NAME, "");
                        sfUtils.putString(SFUtils.KEY_DEFAULT_PAYMENT_DES, "");
                    }

                    // Show popup here.
                    if (object.has("sourceId")) {
                        try {
                            // Kept in a field so the anonymous callback can dismiss the dialog it
                            // belongs to before notifying the caller.
                            addVisaSuccessFragment =
                                    AddVisaSuccessFragment.newInstance(activity, new AddVisaSuccessFragment.CallBack() {
                                        @Override
                                        public void OnSuccess() {
                                            addVisaSuccessFragment.dismiss();
                                            if (mCallBack != null) {
                                                mCallBack.OnSuccess();
                                            }
                                        }
                                    }, cardName, cardNumber, cardDate);
                            // Any exception while showing is printed and swallowed, leaving no
                            // popup and no callback.
                            addVisaSuccessFragment.show(activity.getFragmentManager(), "");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                } else {
                    UIApplication.getAppTracker().trackResponseError(response, call);
                }

                // Runs on both successful and failed HTTP replies; onFailure closes the dialog
                // too.
                if (loading != null && loading.isShowing()) {
                    loading.dismiss();
                }
            }

            @Override
            public void onFailure(Call<CurrentPayment> call, Throwable t) {
                if (loading != null && loading.isShowing()) {
                    loading.dismiss();
                }
                UIApplication.getAppTracker().trackException(t, call);
            }
        });
    }

    /**
     * Each call builds a new dialog and overwrites mMessageDialog. Its button, labelled with the
     * retry string, only closes it; the user retries by pressing next again.
     */
    private void showMessageView(String message) {
        mMessageDialog = DialogUtils.dialogMessage(activity, new MessageCallBack() {
            @Override
            public void OnSubmit() {
                mMessageDialog.dismiss();
            }
        }, mTitle, message, activity.getString(R.string.str_retry));
        mMessageDialog.show();
    }


    /**
     * Fired only after the user confirms the success dialog, never on failure.
     */
    public interface CallBack {
        void OnSuccess();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set in onResume because getDialog() exists by then. On key down, while the custom
        // keyboard lacks focus, digit and channel keys are consumed by returning true so the
        // dialog does nothing with them; every other key, and all keys while the keyboard has
        // focus, pass through.
        getDialog().setOnKeyListener((dialog, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN && !customKeyboard.isFocus()) {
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

                }
            }

            return false;
        });
    }
}
