/*
 * Shows, in a frameless dialog, the user's wallet balance and how much more is needed for a VIP
 * item at its discounted price. onViewCreated computes that price synchronously before requesting
 * the wallet, because the asynchronous response handler reads it when it fills in both amounts. A
 * full-screen loading dialog, built in the factory from the given activity, covers the request and
 * is closed on success, on an error response and on failure. The cancel button and header back
 * lead to OnCancel, and the confirm button to OnSuccess; the dialog never dismisses itself.
 */
package movies.fimplus.vn.andtv.paymentv2.cardmobile;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import movies.fimplus.vn.andtv.R;
import movies.fimplus.vn.andtv.activity.MessageUtils;
import movies.fimplus.vn.andtv.customview.HeaderView;
import movies.fimplus.vn.andtv.model.ItemVip;
import movies.fimplus.vn.andtv.model.billing.CodeDiscount;
import movies.fimplus.vn.andtv.model.payment.Wallet;
import movies.fimplus.vn.andtv.service.ServiceUtils;
import movies.fimplus.vn.andtv.utils.DialogUtils;
import movies.fimplus.vn.andtv.utils.Utilities;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PhoneCardPaymentConfirm extends DialogFragment implements View.OnClickListener{
    public interface CallBack {
        void OnCancel();

        void OnSuccess();
    }
    protected HeaderView hvLayout;
    protected TextView tvMonneyAvailable;
    protected TextView ivMoneyNeed;
    protected Button btnCancel;
    protected Button btnLogin;

    private View rootView;

    private CallBack mCallBack;
    private String mTitle;
    private Activity mActivity;
    private Dialog loadding;
    private ItemVip mItemVip;
    /**
     * Discounted price, set once in onViewCreated. It is zero when there is no item or no price.
     */
    private double mPrice;
    private CodeDiscount mCodeDiscount;

    public static PhoneCardPaymentConfirm newInstance(CallBack callBack,ItemVip itemVip,CodeDiscount codeDiscount, Activity activity) {

        Bundle args = new Bundle();

        PhoneCardPaymentConfirm fragment = new PhoneCardPaymentConfirm();
        fragment.setStyle(STYLE_NO_FRAME, R.style.DialogSlideAnim);
        fragment.mCallBack = callBack;
        fragment.mActivity = activity;
        fragment.mItemVip=itemVip;
        // Built here from the passed activity, so that activity must be non-null when the factory
        // is called.
        fragment.loadding= DialogUtils.loaddingFull(activity);
        fragment.mCodeDiscount = codeDiscount;
        fragment.setArguments(args);
        return fragment;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.phone_card_confirm_fragment, null);
        initView(rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mPrice = getPrice();
        getWallet();
    }

    private void initView(View view) {
        hvLayout=(HeaderView) view.findViewById(R.id.hv_layout);
        // Reads mActivity directly, so this relies on the activity handed to newInstance.
        mTitle = mActivity.getString(R.string.str_money_available_ttile);
        hvLayout.setTvTitle(mTitle);
        hvLayout.setCallBack(new HeaderView.HeaderCallBack() {
            @Override
            public void OnBack() {
                if (mCallBack!=null){
                    mCallBack.OnCancel();
                }
            }
        });
        tvMonneyAvailable=(TextView)view.findViewById(R.id.tv_monney_available);
        ivMoneyNeed=(TextView)view.findViewById(R.id.iv_money_need);
        btnCancel=(Button)view.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(this);
        btnLogin=(Button)view.findViewById(R.id.btn_login);
        btnLogin.setOnClickListener(this);
        // All three focusable controls get the same back handling, so back works whichever one
        // holds D-pad focus.
        onKeyBack(hvLayout.getIvBack());
        onKeyBack(btnLogin);
        onKeyBack(btnCancel);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_cancel) {
            if (mCallBack != null) {
                mCallBack.OnCancel();
            }
        } else if (v.getId() == R.id.btn_login) {
            if (mCallBack != null) {
                mCallBack.OnSuccess();
            }
        }
    }

    public void getWallet() {
        loadding.show();
        ServiceUtils.createPaymentService(mActivity)
                .getWallet().enqueue(new Callback<Wallet>() {
                    @Override
                    public void onResponse(Call<Wallet> call, Response<Wallet> response) {
                        if (response.isSuccessful()) {
                            // A successful response can still carry a null body. displayBalance
                            // then leaves both amounts unset but still focuses the confirm button.
                            displayBalance(response.body());
                        } else {
                            MessageUtils.showMessagepayment(response.errorBody(),response.code(),mActivity);
                        }
                        loadding.dismiss();
                    }

                    @Override
                    public void onFailure(Call<Wallet> call, Throwable t) {
                        MessageUtils.showMessageUnknow(t,mActivity);
                        loadding.dismiss();
                    }
                });
    }

    private void displayBalance(Wallet wallet) {
        if (wallet != null) {
            double balance=0;
            try{
                // An unparsable balance is logged and counted as 0, so the full price is then
                // shown as needed.
                balance=Double.valueOf(wallet.getBalance());
            }catch (Exception e){
                e.printStackTrace();
            }
            tvMonneyAvailable.setText(Utilities.priceToStringVND(balance));
            // Example: a price of 80000 and a balance of 50000 show 30000 needed. A balance of
            // 100000 would give -20000, which is clamped to 0.
            double need=mPrice - balance;
            if (need < 0 )
                need = 0.0;
            ivMoneyNeed.setText(Utilities.priceToStringVND(need));
        }
        btnLogin.requestFocus();
    }
    /**
     * Applies the discount to the item's default price. With 100000 and a 20 percent code the
     * result is 100000 - 20000 = 80000. A money code of 30000 gives 70000, and one of 150000 would
     * go negative and is clamped to 0. With no item or no price the result is 0; with no code it
     * is the default price.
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
        return priceReal;
    }

    private void onKeyBack(View views){
        views.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
            if(keyCode == KeyEvent.KEYCODE_BACK){
                if(mCallBack!=null){
                   // Clicking the header's back view sends back through the same OnBack handler as
                   // a touch on it. Returning false lets the key continue to other handlers.
                   hvLayout.getIvBack().performClick();
                }
            }

            return false;
            }
        });
    }

}
