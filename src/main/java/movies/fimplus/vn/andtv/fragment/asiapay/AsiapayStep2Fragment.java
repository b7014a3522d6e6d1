/*
 * Collects a card's security code through an on-screen keyboard, links the card with the AsiaPay
 * gateway, then polls the account's payment sources to confirm the link. Pressing next reads the
 * current payment and records its ASIAPAY source id in oldSource. addCard then either loads the
 * gateway key, id and url from the remote configuration into preferences and presses next again,
 * or sends the card with a SHA-1 hash and starts a countdown timer. Each timer tick runs
 * checkSource, which treats any ASIAPAY source whose id differs from oldSource as the new card,
 * cancels the timer and reports success. The loading dialog is shared by all these steps.
 */
package movies.fimplus.vn.andtv.fragment.asiapay;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;

import com.devmarvel.creditcardentry.library.CardType;
import com.google.gson.Gson;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.List;

import movies.fimplus.vn.andtv.R;
import movies.fimplus.vn.andtv.UIApplication;
import movies.fimplus.vn.andtv.callback.MessageCallBack;
import movies.fimplus.vn.andtv.customview.CustomKeyboard;
import movies.fimplus.vn.andtv.customview.HeaderView;
import movies.fimplus.vn.andtv.fragment.AddVisaSuccessFragment;
import movies.fimplus.vn.andtv.model.AppConfigure;
import movies.fimplus.vn.andtv.model.CurrentPayment;
import movies.fimplus.vn.andtv.model.payment.MethodsAndSourcesResponse;
import movies.fimplus.vn.andtv.service.ServiceUtils;
import movies.fimplus.vn.andtv.utils.DialogUtils;
import movies.fimplus.vn.andtv.utils.SFUtils;
import movies.fimplus.vn.andtv.utils.Utilities;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Dialog fragment whose state lives only in fields set by the factories, not in the arguments
 * Bundle, so a fragment recreated by the system gets these fields at their defaults.
 */
public class AsiapayStep2Fragment extends DialogFragment implements View.OnClickListener {
    /**
     * Header title, also reused as the title of every message dialog shown by showMessageView.
     */
    private String mTitle;
    private String cardNumber;
    private String cardName;
    private String cardDate;
    /**
     * Notified once the new card is found: directly in the discount-campaign path, or after the
     * user confirms the AddVisaSuccessFragment otherwise.
     */
    private CallBack mCallBack;
    private Activity activity;
    private Dialog loading;
    private AddVisaSuccessFragment addVisaSuccessFragment;
    private CardType cardType;
    /**
     * Only changes the next button's label in onViewCreated; the linking flow is the same either
     * way.
     */
    private boolean isSysnc = false;
    /**
     * Chooses the success path in checkSource: true closes this dialog and calls mCallBack
     * straight away, false shows AddVisaSuccessFragment first.
     */
    private boolean isDiscountCampaign = false;

    /**
     * Only factory that sets isDiscountCampaign; isSysnc keeps its false default. Each factory
     * builds the loading dialog from the given activity, so the activity must be non-null.
     */
    public static AsiapayStep2Fragment newInstance(String cardName, String cardNumber, String cardDate, boolean isDiscountCampaign,
                                                   Activity activity, CardType cardType,
                                                   CallBack mCallBack) {
        Bundle args = new Bundle();
        AsiapayStep2Fragment fragment = new AsiapayStep2Fragment();
        fragment.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogSlideAnim);
        fragment.setArguments(args);
        fragment.cardName = cardName;
        fragment.cardNumber = cardNumber;
        fragment.cardDate = cardDate;
        fragment.activity = activity;
        fragment.mCallBack = mCallBack;
        fragment.cardType = cardType;
        fragment.loading = DialogUtils.loadding(activity);
        fragment.isDiscountCampaign = isDiscountCampaign;
        fragment.mTitle = activity.getString(R.string.card_ccv);


        return fragment;
    }


    /**
     * Same as the other factories but leaves both isDiscountCampaign and isSysnc false, giving the
     * AddVisaSuccessFragment success path.
     */
    public static AsiapayStep2Fragment newInstance(String cardName, String cardNumber, String cardDate, Activity activity, CardType cardType,
                                                   CallBack mCallBack) {
        Bundle args = new Bundle();
        AsiapayStep2Fragment fragment = new AsiapayStep2Fragment();
        fragment.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogSlideAnim);
        fragment.setArguments(args);
        fragment.cardName = cardName;
        fragment.cardNumber = cardNumber;
        fragment.cardDate = cardDate;
        fragment.activity = activity;
        fragment.mCallBack = mCallBack;
        fragment.cardType = cardType;
        fragment.loading = DialogUtils.loadding(activity);
        fragment.mTitle = activity.getString(R.string.card_ccv);
        return fragment;
    }

    /**
     * Only factory that sets isSysnc, which makes the next button read as a link action;
     * isDiscountCampaign stays false.
     */
    public static AsiapayStep2Fragment newInstance(String cardName, String cardNumber, String cardDate, Activity activity, CardType cardType, boolean isSysnc,
                                                   CallBack mCallBack) {
        Bundle args = new Bundle();
        AsiapayStep2Fragment fragment = new AsiapayStep2Fragment();
        fragment.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogSlideAnim);
        fragment.setArguments(args);
        fragment.cardName = cardName;
        fragment.cardNumber = cardNumber;
        fragment.cardDate = cardDate;
        fragment.activity = activity;
        fragment.mCallBack = mCallBack;
        fragment.cardType = cardType;
        fragment.loading = DialogUtils.loadding(activity);
        fragment.mTitle = activity.getString(R.string.card_ccv);
        fragment.isSysnc = isSysnc;
        return fragment;
    }

    private View rootView;
    protected HeaderView hvLayout;
    protected Button btnCancel;
    protected Button btnNext;
    protected EditText etName;
    protected CustomKeyboard customKeyboard;
    private CompositeDisposable compositeDisposable;
    private CountDownTimer countDownTimer;
    private String asiaPayId;
    private String asiaPayKey;
    private String asiaPayUrl;
    private SFUtils sfUtils;


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_cancel) {
            if (getDialog() != null)
                getDialog().dismiss();
        } else if (v.getId() == R.id.btn_next) {
            // Starts the whole linking chain; addCard also calls performClick on this button after
            // loading the configuration, so the chain re-enters here.
            getCurrentPaymentFirstRx();
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout's root layout parameters are not applied from
        // a container.
        rootView = inflater.inflate(R.layout.visa_step2_fragment, null);
        initView(rootView);
        return rootView;
    }

    /**
     * sfUtils is created here rather than in the factory, so the next button must not be pressed
     * before the view exists or getCurrentPaymentFirstRx fails on a null sfUtils.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        sfUtils = new SFUtils(activity);
        hvLayout.setTvTitle(mTitle);
        hvLayout.setCallBack(new HeaderView.HeaderCallBack() {
            @Override
            public void OnBack() {
                if (getDialog() != null)
                    getDialog().dismiss();
            }
        });
        etName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A code is accepted only when it is exactly 3 or 4 characters long; for example
                // "12" or "12345" disables and unfocuses the button so focus cannot land on it.
                if (s.length() == 3 || s.length() == 4) {
                    btnNext.setEnabled(true);
                    btnNext.setFocusable(true);
                    btnNext.setFocusableInTouchMode(true);
                } else {
                    btnNext.setEnabled(false);
                    btnNext.setFocusable(false);
                    btnNext.setFocusableInTouchMode(false);
                }
                // Re-registers the field with the keyboard after every change so keyboard input
                // keeps targeting this field.
                customKeyboard.registerView(etName);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Next or done on the system keyboard submits only when the code length already enabled
        // the button, but the action is consumed in both cases.
        etName.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) {
                Utilities.hideKeyboard(activity);
                if (btnNext.isEnabled())
                    btnNext.performClick();
                return true;
            }
            return false;
        });
        compositeDisposable = new CompositeDisposable();
        if (isSysnc) {
            btnNext.setText(getString(R.string.str_link));
        } else {
            btnNext.setText(getString(R.string.str_done_cvv));
        }

    }

    /**
     * The key listener is installed here because getDialog() is available only once the dialog
     * exists.
     */
    @Override
    public void onResume() {
        super.onResume();
        getDialog().setOnKeyListener((dialog, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                // Pressing down while one of these four keyboard keys has focus jumps to the next
                // button, but only when it is enabled; otherwise returning false leaves normal
                // focus movement in place.
                if (customKeyboard != null &&
                        (customKeyboard.isKeyFocused(38) ||
                                customKeyboard.isKeyFocused(39) ||
                                customKeyboard.isKeyFocused(40) ||
                                customKeyboard.isKeyFocused(41))) {
                    if (btnNext.isEnabled()) {
                        btnNext.requestFocus();
                        return true;
                    }
                }
            }
            return false;
        });
    }

    /**
     * Id of the ASIAPAY source that existed before linking; "0" means none was found, so any
     * ASIAPAY source whose id is not "0" then counts as the new card.
     */
    private String oldSource = "0";


    /**
     * Binds the views, wires both buttons to onClick and limits the custom keyboard to its number
     * mode.
     */
    private void initView(View view) {
        hvLayout = (HeaderView) view.findViewById(R.id.hv_layout);
        btnCancel = (Button) view.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(this);
        btnNext = (Button) view.findViewById(R.id.btn_next);
        btnNext.setOnClickListener(this);
        etName = view.findViewById(R.id.et_name);
        customKeyboard = view.findViewById(R.id.custom_KeyBoar);
        customKeyboard.registerView(etName);
        customKeyboard.requestFocusKey(15);
        customKeyboard.setNumberKey(true, false);
    }


    /**
     * Reads the gateway settings from preferences on every call, so a later call picks up values
     * stored by an earlier configuration fetch.
     */
    private void addCard() {
        asiaPayKey = sfUtils.getString("sf_asiapay_key");
        asiaPayId = sfUtils.getString("sf_asiapay_id");
        asiaPayUrl = sfUtils.getString("sf_asiapay_url");

        // If any setting is null or empty, the remote configuration is fetched and stored instead
        // of sending the card; success then clicks next, which runs the current-payment lookup and
        // this method again.
        if (asiaPayKey == null || asiaPayKey.isEmpty() || asiaPayId == null || asiaPayId.isEmpty() || asiaPayUrl == null || asiaPayUrl.isEmpty()) {
            ServiceUtils.createCasService(activity).getConfigureV3().enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful()) {
                        try {
                            AppConfigure appConfigure = new Gson().fromJson(response.body(), AppConfigure.class);
                            sfUtils.putString("sf_asiapay_key", appConfigure.getParams().getAsiapayKey());
                            sfUtils.putString("sf_asiapay_id", appConfigure.getParams().getAsiapayID());
                            sfUtils.putString("sf_asiapay_url", appConfigure.getParams().getAsiapayUrl());
                            // Clicking again rather than sending directly repeats the
                            // current-payment lookup, so oldSource is refreshed before the card is
                            // sent.
                            btnNext.performClick();

                        } catch (Exception e) {
                            e.printStackTrace();
                            showMessageView("Không lấy được asiapay configure");
                            if (loading != null && loading.isShowing()) {
                                loading.dismiss();
                            }
                        }
                    } else {
                        UIApplication.getAppTracker().trackResponseError(response, call);
                        showMessageView("Không lấy được asiapay configure");
                        if (loading != null && loading.isShowing()) {
                            loading.dismiss();
                        }
                    }

                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    UIApplication.getAppTracker().trackException(t, call);
                    showMessageView("Không lấy được asiapay configure");
                    if (loading != null && loading.isShowing()) {
                        loading.dismiss();
                    }
                }
            });
        } else {
            String iPaddress = asiaPayUrl;
            // Spaces are stripped so a formatted number such as "4111 1111 1111 1111" is sent as
            // 16 digits.
            String cardNumberNew = cardNumber.replace(" ", "");

            String brandId;

            // The card brand sent to the gateway is the name field of the library's CardType.
            brandId = cardType.name;
            SecureRandom rnd = new SecureRandom();
            String tranID = "";
            // Builds a 12-character transaction id, each digit from nextInt(9) and so between 0
            // and 8, for example "304817265120".
            for (int i = 0; i < 12; i++) {
                tranID += String.valueOf(rnd.nextInt(9));
            }
            String token;
            // The user profile id is sent when a logged-in profile is stored; otherwise an empty
            // string is sent.
            if (sfUtils.getUserInfo() != null && sfUtils.getUserInfo().getUser_profile() != null) {
                token = sfUtils.getUserInfo().getUser_profile().getId();
            } else {
                token = "";
            }

            // The hash covers the merchant id, the transaction id and the same literals "704",
            // "1000" and "N" passed in the request below, so any of those literals must change in
            // both places together.
            String secureHash = asiaPayId + "|" + tranID + "|704|1000|N|" + asiaPayKey;
            secureHash = toSHA1(secureHash);

            // The expiry is split on "/", so cardDate must contain one: for "07/25" the month is
            // "07" and the year becomes "2025"; without a slash, index 1 throws. The response is
            // only logged, and success is decided later by polling.
            ServiceUtils.createPaymentServiceAsia(activity).sysnAsia(iPaddress,
                    asiaPayId,
                    "1000",
                    tranID,
                    "704",
                    brandId,
                    cardNumberNew,
                    etName.getText().toString(),
                    cardName,
                    cardDate.split("/")[0],
                    "20" + cardDate.split("/")[1],
                    "N",
                    "http://shop.example/",
                    "http://shop.example/",
                    "http://shop.example/",
                    token,
                    "T",
                    "DEMOSHOP",
                    "DEMOSHOP",
                    "Sample street",
                    "HCMC",
                    "VN",
                    "support@shop.example",
                    "192.168.180.100",
                    "E",
                    secureHash).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    Log.d(AddVisaSuccessFragment.class.getSimpleName(), "onResponse: " + response.isSuccessful());
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    Log.d(AddVisaSuccessFragment.class.getSimpleName(), "onResponse: " + t.toString());
                }
            });
            // Poll for the newly linked card every 3 seconds, give up after 15 seconds
            countDownTimer = new CountDownTimer(15000, 3000) {
                // Each tick sends its own source query, and a query can still be in flight when
                // the next tick fires.
                @Override
                public void onTick(long millisUntilFinished) {
                    checkSource();
                }

                // Reached only if no tick found a new ASIAPAY source, because checkSource cancels
                // the timer on success.
                @Override
                public void onFinish() {
                    showMessageView("Không thành công, vui lòng kiểm tra lại thông tin");
                    if (loading != null && loading.isShowing()) {
                        loading.dismiss();
                    }
                }
            }.start();
        }

    }


    /**
     * Holds the last sources list received and is kept when a later response has no usable body.
     */
    private List<MethodsAndSourcesResponse.SourcesBean> mListSourceResponses;

    /**
     * Does nothing when the user is not logged in, so with no session the timer runs out and shows
     * the failure message.
     */
    private void checkSource() {
        if (!sfUtils.isLogin()) {
            return;
        }
        ServiceUtils.createPaymentService(activity).getMethodAndSources("").enqueue(new Callback<MethodsAndSourcesResponse>() {
            @Override
            public void onResponse(Call<MethodsAndSourcesResponse> call, Response<MethodsAndSourcesResponse> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null && response.body().getMethods() != null) {
                        mListSourceResponses = response.body().getSources();
                    }
                    if (mListSourceResponses != null) {
                        for (MethodsAndSourcesResponse.SourcesBean sourcesBean : mListSourceResponses) {
                            // The first ASIAPAY source whose id differs from oldSource counts as
                            // the linked card; sources of other types and the previously current
                            // ASIAPAY source are ignored.
                            if (sourcesBean.getType().equals("ASIAPAY") && !oldSource.equals(sourcesBean.getId())) {
                                try {
                                    // Discount-campaign flows close this dialog and report success
                                    // at once, with no confirmation screen.
                                    if (isDiscountCampaign) {
                                        if (getDialog() != null) {
                                            getDialog().dismiss();
                                        }
                                        if (mCallBack != null) {
                                            mCallBack.OnSuccess();
                                        }
                                        UIApplication.getAppTracker().trackEvent("sync_visa_profile_success", "touch");

                                    } else {
                                        // The confirmation fragment dismisses itself on confirm
                                        // and only then forwards success to mCallBack.
                                        addVisaSuccessFragment = AddVisaSuccessFragment.newInstance(activity, new AddVisaSuccessFragment.CallBack() {
                                            @Override
                                            public void OnSuccess() {
                                                addVisaSuccessFragment.dismiss();
                                                if (mCallBack != null) {
                                                    mCallBack.OnSuccess();
                                                }
                                            }
                                        }, cardName, cardNumber, cardDate);
                                        addVisaSuccessFragment.show(activity.getFragmentManager(), "");
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (loading != null && loading.isShowing()) {
                                    loading.dismiss();
                                }
                                // Cancelling stops further ticks and prevents onFinish from
                                // showing the failure message after success.
                                countDownTimer.cancel();
                                break;
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<MethodsAndSourcesResponse> call, Throwable t) {
                UIApplication.getAppTracker().trackException(t, call);
                showMessageView("Có lỗi xảy ra");
                if (loading != null && loading.isShowing()) {
                    loading.dismiss();
                }
            }
        });
    }

    /**
     * Returns silently when not logged in, without showing the loading dialog.
     */
    public void getCurrentPaymentFirstRx() {
        if (!sfUtils.isLogin()) {
            return;
        }
        // The check avoids showing the shared loading dialog twice when next is pressed again
        // after the configuration fetch.
        if (!loading.isShowing()) {
            loading.show();
        }
        try {
            // The request runs on a new thread and results arrive on the main thread, so the view
            // and dialog work in onNext is on the UI thread.
            ServiceUtils.createPaymentService(activity).
                    getCurrentPaymentRx()
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<CurrentPayment>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            // The subscription is kept so onDestroy can dispose it and stop
                            // callbacks after the fragment is destroyed.
                            compositeDisposable.add(d);
                        }

                        @Override
                        public void onNext(CurrentPayment currentPayment) {
                            // oldSource is updated only for an ASIAPAY payment with a non-empty
                            // id; otherwise it keeps its previous value, starting at "0".
                            if (currentPayment != null) {
                                if (currentPayment.getMethodType() != null && currentPayment.getMethodType().equals("ASIAPAY")) {
                                    if (currentPayment.getId() != null && !currentPayment.getId().isEmpty()) {
                                        oldSource = currentPayment.getId();
                                    }
                                }

                            }

                            // addCard runs for every emitted payment, including one that is not
                            // ASIAPAY, so linking goes ahead even without a previous card.
                            addCard();
                        }

                        // Errors show a message but do not call addCard, so no card is sent when
                        // the current payment cannot be read.
                        @Override
                        public void onError(Throwable e) {
                            showMessageView("Có lỗi xảy ra");
                        }

                        @Override
                        public void onComplete() {
                        }


                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the latest message dialog is referenced, so its retry button dismisses the most
     * recently shown one.
     */
    private Dialog mMessageDialog;

    /**
     * Builds a new message dialog on each call, titled with mTitle and with a retry button that
     * only closes it.
     */
    private void showMessageView(String msg) {
        mMessageDialog = DialogUtils.dialogMessage(activity, new MessageCallBack() {
                    @Override
                    public void OnSubmit() {
                        mMessageDialog.dismiss();
                    }
                }, mTitle, msg
                , activity.getString(R.string.str_retry));
        mMessageDialog.show();
    }

    /**
     * Returns the SHA-1 digest of the text as 40 lowercase hex characters; the text is encoded
     * with the platform's default charset.
     */
    private static String toSHA1(String plaintext) {
        MessageDigest mDigest = null;
        try {
            mDigest = MessageDigest.getInstance("SHA-1");
            byte[] result = mDigest.digest(plaintext.getBytes());
            // Treating the bytes as a positive BigInteger drops leading zero digits, so a digest
            // starting with byte 0x0a gives a 39-character string.
            String t = new BigInteger(1, result).toString(16);
            // Left-padding with zeros restores the fixed 40-character length, which is 20 digest
            // bytes at two hex characters each.
            while (t.length() < 40) {
                t = "0" + t;
            }
            return t;
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }

    }

    /**
     * Disposing the subscription and cancelling the timer stop late callbacks and polling from
     * reaching a destroyed fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (compositeDisposable != null && !compositeDisposable.isDisposed()) {
            compositeDisposable.dispose();
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

    }

    /**
     * Single success callback, run once the linked card has been detected and, outside discount
     * campaigns, confirmed by the user.
     */
    public interface CallBack {
        void OnSuccess();
    }
}
