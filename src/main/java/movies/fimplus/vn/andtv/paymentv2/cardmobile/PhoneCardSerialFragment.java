/*
 * Takes the serial of a phone card, to go with the card number entered in the previous dialog, and
 * submits both with the card type's code as a wallet deposit. The button's enabled and focusable
 * state follows whether the field has text, and the keyboard's next or done action clicks it. A
 * successful deposit returns the new wallet balance, which is compared with the discounted item
 * price computed in onViewCreated. A shortfall reports onNext, otherwise onSuccess is reported,
 * and the dialog then closes. Errors and failures show a message, are reported to the app tracker
 * and leave the dialog open.
 */
package movies.fimplus.vn.andtv.paymentv2.cardmobile;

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

import movies.fimplus.vn.andtv.R;
import movies.fimplus.vn.andtv.UIApplication;
import movies.fimplus.vn.andtv.activity.MessageUtils;
import movies.fimplus.vn.andtv.customview.HeaderView;
import movies.fimplus.vn.andtv.model.ItemVip;
import movies.fimplus.vn.andtv.model.billing.CodeDiscount;
import movies.fimplus.vn.andtv.model.payment.CardMobileVo;
import movies.fimplus.vn.andtv.model.payment.Wallet;
import movies.fimplus.vn.andtv.service.ServiceUtils;
import movies.fimplus.vn.andtv.utils.DialogUtils;
import movies.fimplus.vn.andtv.utils.Utilities;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PhoneCardSerialFragment extends DialogFragment implements View.OnClickListener {
    /**
     * onNext means the deposit went through but the balance is still below the price; onSuccess
     * means the balance now covers it.
     */
    public interface CallBack {
        void OnCancel();
        void onNext();

        void onSuccess();

    }
    protected HeaderView hvLayout;
    protected EditText etPhoneCard;
    protected Button btnLogin;

    private View rootView;

    private CallBack mCallBack;
    private String title;
    private Activity mActivity;
    /**
     * Card number from the first step, sent with the serial in the deposit request.
     */
    private String mCardNumber;
    private CardMobileVo mTypeCard;
    private Dialog loadding;
    private ItemVip mItemVip;
    private double mPrice;
    private CodeDiscount mCodeDiscount;

    public static PhoneCardSerialFragment newInstance(CallBack callBack, String data, CardMobileVo cardMobileVo, ItemVip itemVip, CodeDiscount codeDiscount, Activity activity){

        Bundle args = new Bundle();

        PhoneCardSerialFragment fragment = new PhoneCardSerialFragment();
        fragment.setStyle(STYLE_NO_FRAME, R.style.DialogSlideAnim);
        fragment.mCallBack = callBack;
        fragment.mActivity = activity;
        fragment.mTypeCard = cardMobileVo;
        fragment.mCardNumber = data;
        fragment.mItemVip=itemVip;
        fragment.mCodeDiscount = codeDiscount;
        // Built from the passed activity at creation time. It is shown for the whole of each
        // deposit request.
        fragment.loadding = DialogUtils.loadding(activity);
        fragment.setArguments(args);
        return fragment;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.phone_card_serial_fragment, null);
        initView(rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        title = mActivity.getString(R.string.title_card_serial_phone);
        hvLayout.setTvTitle(title);
        hvLayout.setCallBack(new HeaderView.HeaderCallBack() {
            @Override
            public void OnBack() {
                if (mCallBack!=null){
                    mCallBack.OnCancel();
                }
                // After notifying the host, the header back also closes this dialog directly.
                if(getDialog()!=null){
                    getDialog().dismiss();
                }
            }
        });
        etPhoneCard.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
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

        etPhoneCard.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) {
                btnLogin.performClick();
                return true;
            } else {
                return false;
            }
        });
        // Starts disabled because the watcher only reacts to later edits of the empty field.
        btnLogin.setEnabled(false);
        btnLogin.setFocusable(false);
        etPhoneCard.requestFocus();
        // The price is fixed here, before any click can start a deposit whose response is compared
        // against it.
        mPrice=getPrice();
    }


    private void initView(View view) {
        hvLayout=(HeaderView) view.findViewById(R.id.hv_layout);
        etPhoneCard=(EditText) view.findViewById(R.id.et_phone_card);

        btnLogin = (Button)view.findViewById(R.id.btn_login);
        btnLogin.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.btn_login){
            Utilities.hideKeyboard(mActivity);
            // The loading dialog stays up until the response or the failure arrives.
            loadding.show();
            String cardSerial = etPhoneCard.getText().toString();
            ServiceUtils.createPaymentService(mActivity)
                    .walletDeposit(cardSerial, mCardNumber, mTypeCard.getCode()).enqueue(new Callback<Wallet>() {
                @Override
                public void onResponse(Call<Wallet> call, Response<Wallet> response) {

                    if (response.isSuccessful()&&response.body()!=null) {
                        double banlance=0;
                        try{
                            // A missing or unparsable balance is logged and treated as 0.
                            banlance=Double.parseDouble(response.body().getBalance());
                        }catch (NumberFormatException | NullPointerException e){
                            e.printStackTrace();
                        }
                        // Example: with a price of 80000, a returned balance of 50000 reports
                        // onNext, and one of 80000 or more reports onSuccess. With a price of 0, a
                        // balance of 0 also reaches onSuccess, since 0 < 0 is false.
                        if(banlance< mPrice){
                            if(mCallBack!=null){
                                mCallBack.onNext();
                            }
                        }else {
                            if(mCallBack!=null){
                                mCallBack.onSuccess();
                            }
                        }
                        // The event is logged only for a deposit that returned a body, and the
                        // dialog closes after the host has been told the outcome.
                        UIApplication.getAppTracker().trackEvent("click_done_phone_card", "touch");
                        dismiss();
                    } else {
                            // On an error the dialog stays open with the serial still entered, so
                            // the user can correct it and submit again.
                            MessageUtils.showMessagepayment(response.errorBody(),response.code(),mActivity);

                        UIApplication.getAppTracker().trackResponseError(response, call);
                    }
                    loadding.dismiss();
                }

                @Override
                public void onFailure(Call<Wallet> call, Throwable t) {
                    MessageUtils.showMessageUnknow(t,mActivity);
                    loadding.dismiss();
                    UIApplication.getAppTracker().trackException(t, call);
                }
            });
        }
    }
    /**
     * Same discount rule as the confirm dialog. A 20 percent code on 100000 gives 80000, and a
     * money code larger than the price gives 0.
     */
    private double getPrice(){
        double priceReal=0;
        if(mItemVip!=null){
            if(mItemVip.getPrice()!=null){
                priceReal=mItemVip.getPrice().getDefaultX();
                //check promotion price
                if(mCodeDiscount != null){
                    if(mCodeDiscount.getIsPercentage() == 1){ // discount by percent
                        priceReal -= ((priceReal * mCodeDiscount.getValue())/100);
                    }else {
                        priceReal -= mCodeDiscount.getValue();// discount by money
                    }
                    if(priceReal < 0){
                        priceReal = 0;
                    }
                }
            }
        }
        return  priceReal;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set again on each resume. The dialog's key listener runs before the focused field, so
        // remote digit and channel keys never reach it.
        getDialog().setOnKeyListener((dialog, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                // consume digit and channel keys at dialog level
                if (keyCode == KeyEvent.KEYCODE_0
                        || keyCode == KeyEvent.KEYCODE_1
                        || keyCode == KeyEvent.KEYCODE_2
                        || keyCode == KeyEvent.KEYCODE_3
                        || keyCode == KeyEvent.KEYCODE_4
                        || keyCode == KeyEvent.KEYCODE_5
                        || keyCode == KeyEvent.KEYCODE_6
                        || keyCode == KeyEvent.KEYCODE_7
                        || keyCode == KeyEvent.KEYCODE_8
                        || keyCode == KeyEvent.KEYCODE_9
                        || keyCode == KeyEvent.KEYCODE_CHANNEL_UP
                        || keyCode == KeyEvent.KEYCODE_CHANNEL_DOWN) {
                    return true;
                }
            }
            return false;
        });
    }
}
