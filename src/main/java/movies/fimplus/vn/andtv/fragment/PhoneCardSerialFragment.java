/*
 * Second step of a phone-card top-up, where the user enters the card serial. Submitting sends a
 * wallet deposit with the serial, the card number from the first step and the card type's code. On
 * a successful response it compares the returned balance with the discounted price, calls onNext
 * if the balance is short or onSuccess otherwise, and then dismisses itself. On HTTP or network
 * errors it shows a message, reports to the tracker and stays open for another try, and the
 * loading dialog is dismissed in every outcome.
 */
package movies.fimplus.vn.andtv.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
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
import android.widget.TextView;

import movies.fimplus.vn.andtv.R;
import movies.fimplus.vn.andtv.UIApplication;
import movies.fimplus.vn.andtv.activity.MessageUtils;
import movies.fimplus.vn.andtv.customview.HeaderView;
import movies.fimplus.vn.andtv.model.ItemVip;
import movies.fimplus.vn.andtv.model.billing.CodeDiscount;
import movies.fimplus.vn.andtv.model.payment.CardMobileVo;
import movies.fimplus.vn.andtv.model.payment.Wallet;
import movies.fimplus.vn.andtv.service.ServiceUtils;
import movies.fimplus.vn.andtv.userbehaviour.TrackConstants;
import movies.fimplus.vn.andtv.utils.DialogUtils;
import movies.fimplus.vn.andtv.utils.Utilities;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PhoneCardSerialFragment extends DialogFragment implements View.OnClickListener {

    private View rootView;
    private String title;
    private Activity mActivity;
    private CallBack mCallBack;
    protected HeaderView hvLayout;
    protected EditText etPhoneCard;
    protected Button btnLogin;
    private Dialog loadding;
    /**
     * Number entered in the first step, sent as the deposit's second argument.
     */
    private String mCardNumber;
    /**
     * Its getCode() supplies the card type on each submit, so it must be non-null by then.
     */
    private CardMobileVo mTypeCard;
    private ItemVip mItemVip;
    private CodeDiscount mCodeDiscount;
    /**
     * Threshold that decides between onNext and onSuccess, computed at the end of onViewCreated.
     */
    private double mPrice;

    public static PhoneCardSerialFragment newInstance(CallBack callBack, String cardNumber, CardMobileVo typeCard, ItemVip itemVip, CodeDiscount pCodeDiscount, Activity activity) {

        Bundle args = new Bundle();
        PhoneCardSerialFragment fragment = new PhoneCardSerialFragment();
        fragment.setStyle(2, R.style.DialogSlideAnim);
        fragment.mCallBack = callBack;
        fragment.mActivity = activity;
        fragment.mTypeCard = typeCard;
        fragment.mCardNumber = cardNumber;
        fragment.mItemVip = itemVip;
        fragment.mCodeDiscount = pCodeDiscount;
        // Loader built once at creation and shown for every submit.
        fragment.loadding = DialogUtils.loadding(activity);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.phone_card_serial_fragment, null);
        initView(rootView);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIApplication.getAppTracker().setScreen(TrackConstants.SCREEN_SELECT_PHONECARD_SERIAL);
        title = mActivity.getString(R.string.title_card_serial_phone);
        hvLayout.setTvTitle(title);
        hvLayout.setCallBack(new HeaderView.HeaderCallBack() {

            @Override
            public void OnBack() {
                dismiss();
            }
        });
        etPhoneCard.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same rule as the number step: any non-empty text enables the button and makes it
                // focusable.
                if (s.toString().isEmpty()) {
                    btnLogin.setEnabled(false);
                    btnLogin.setFocusable(false);
                } else {
                    btnLogin.setEnabled(true);
                    btnLogin.setFocusable(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Done or Next clicks the button only while it is enabled, and both actions return true so
        // the keyboard action is consumed either way.
        etPhoneCard.setOnEditorActionListener((TextView v, int actionId, KeyEvent event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                if (btnLogin.isEnabled()) {
                    btnLogin.performClick();
                }
                return true;
            }
            return false;
        });
        // Explicit starting state, because the watcher runs only after the text changes.
        btnLogin.setEnabled(false);
        btnLogin.setFocusable(false);
        etPhoneCard.requestFocus();
        // The price is ready before any submit, since the button is only clickable once the view
        // exists.
        mPrice = getPrice();
    }

    private void initView(View root) {
        hvLayout = root.findViewById(R.id.hv_layout);
        etPhoneCard = root.findViewById(R.id.et_phone_card);
        btnLogin = root.findViewById(R.id.btn_login);
        btnLogin.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_login) {
            UIApplication.getAppTracker().trackEvent(TrackConstants.ACTION_CLICK_BUTTON_PHONECARD_SUBMIT, "touch");
            Utilities.hideKeyboard(mActivity);
            // Shown before the request; each callback path below dismisses it.
            loadding.show();
            String serialNumber = etPhoneCard.getText().toString();

            // Argument order is serial, card number, then card type code.
            Call<Wallet> walletDeposit = ServiceUtils.createPaymentService(mActivity).walletDeposit(serialNumber, mCardNumber, mTypeCard.getCode());
            walletDeposit.enqueue(new Callback<Wallet>() {
                @Override
                public void onResponse(Call<Wallet> call, Response<Wallet> response) {
                    // Only a successful response with a body reaches the balance check; any other
                    // response takes the error branch.
                    if (response.isSuccessful() && response.body() != null) {
                        double balance = 0;
                        try {
                            // A non-numeric balance leaves 0, so with a positive price the flow
                            // takes onNext. Example: a price of 80000 and a returned "50000" give
                            // onNext; "80000" gives onSuccess, since an equal balance is enough.
                            balance = Double.parseDouble(response.body().getBalance());
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        // Balance still below the price: more cards are needed
                        if (balance < mPrice) {
                            if (mCallBack != null) {
                                mCallBack.onNext();
                            }
                        } else {
                            if (mCallBack != null) {
                                mCallBack.onSuccess();
                            }
                        }
                        UIApplication.getAppTracker().trackEvent("click_done_phone_card", "touch");
                        // Dismissed after the callback, and only on the success path.
                        dismiss();
                    } else {
                        // The dialog stays open, so the user can correct the serial and submit
                        // again.
                        MessageUtils.showMessagepayment(response.errorBody(), response.code(), mActivity);
                        UIApplication.getAppTracker().trackResponseError(response, call);
                    }
                    loadding.dismiss();
                }

                @Override
                public void onFailure(Call<Wallet> call, Throwable t) {
                    MessageUtils.showMessageUnknow(t, mActivity);
                    loadding.dismiss();
                    UIApplication.getAppTracker().trackException(t, call);
                }
            });
        }
    }

    /**
     * Starts from getPrice().getDefaultX() and applies the discount as in the confirm screen.
     * Example: 50000 with 10 percent gives 45000. A missing item or price gives 0.
     */
    private double getPrice() {
        if (mItemVip != null && mItemVip.getPrice() != null) {
            double price = mItemVip.getPrice().getDefaultX();
            if (mCodeDiscount != null) {
                double value = mCodeDiscount.getValue();
                if (mCodeDiscount.getIsPercentage() == 1) {
                    value = mCodeDiscount.getValue() * price / 100.0;
                }
                price -= value;
                if (price < 0) {
                    price = 0;
                }
            }
            return price;
        }
        return 0;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Consume digit and channel up/down key presses on the dialog
        getDialog().setOnKeyListener((DialogInterface dialog, int keyCode, KeyEvent event) -> event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_0 || keyCode == KeyEvent.KEYCODE_1 || keyCode == KeyEvent.KEYCODE_2
                || keyCode == KeyEvent.KEYCODE_3 || keyCode == KeyEvent.KEYCODE_4 || keyCode == KeyEvent.KEYCODE_5 || keyCode == KeyEvent.KEYCODE_6 || keyCode == KeyEvent.KEYCODE_7
                || keyCode == KeyEvent.KEYCODE_8 || keyCode == KeyEvent.KEYCODE_9 || keyCode == KeyEvent.KEYCODE_CHANNEL_UP || keyCode == KeyEvent.KEYCODE_CHANNEL_DOWN));
    }

    /**
     * onNext reports a deposit that left the balance below the price; onSuccess reports that it
     * reached or passed it.
     */
    public interface CallBack {
        void onNext();

        void onSuccess();
    }
}
