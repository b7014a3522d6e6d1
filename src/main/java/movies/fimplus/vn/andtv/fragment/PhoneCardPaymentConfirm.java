/*
 * Confirmation dialog showing the wallet balance and how much is still needed for a VIP item. In
 * onViewCreated it first computes the discounted price into mPrice, then fetches the wallet from
 * the payment service behind a full-screen loading dialog. When the response arrives,
 * displayBalance shows the balance and the shortfall clamped at zero. Cancel and the header's back
 * button dismiss the dialog, and the confirm button only calls the callback's OnSuccess.
 */
package movies.fimplus.vn.andtv.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import movies.fimplus.vn.andtv.R;
import movies.fimplus.vn.andtv.UIApplication;
import movies.fimplus.vn.andtv.activity.MessageUtils;
import movies.fimplus.vn.andtv.customview.HeaderView;
import movies.fimplus.vn.andtv.model.ItemVip;
import movies.fimplus.vn.andtv.model.billing.CodeDiscount;
import movies.fimplus.vn.andtv.model.payment.Wallet;
import movies.fimplus.vn.andtv.service.ServiceUtils;
import movies.fimplus.vn.andtv.userbehaviour.TrackConstants;
import movies.fimplus.vn.andtv.utils.DialogUtils;
import movies.fimplus.vn.andtv.utils.Utilities;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PhoneCardPaymentConfirm extends DialogFragment implements View.OnClickListener {

    private View rootView;
    private String mTitle;
    private Activity mActivity;
    private CallBack mCallBack;
    /**
     * Created by the factory from the activity; it covers only the wallet request.
     */
    private Dialog loadding;
    private ItemVip mItemVip;
    protected HeaderView hvLayout;
    protected TextView tvMonneyAvailable;
    protected TextView ivMoneyNeed;
    protected Button btnCancel;
    protected Button btnLogin;
    private CodeDiscount mCodeDiscount;
    /**
     * Discounted price, cached before the wallet request so displayBalance can subtract the
     * balance from it.
     */
    private double mPrice;

    public static PhoneCardPaymentConfirm newInstance(CallBack callBack, ItemVip mItemVip, CodeDiscount codeDiscount, Activity activity) {

        Bundle args = new Bundle();
        PhoneCardPaymentConfirm fragment = new PhoneCardPaymentConfirm();
        fragment.setStyle(2, R.style.DialogSlideAnim);
        fragment.mCallBack = callBack;
        fragment.mActivity = activity;
        fragment.mItemVip = mItemVip;
        fragment.loadding = DialogUtils.loaddingFull(activity);
        fragment.mCodeDiscount = codeDiscount;
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.phone_card_confirm_fragment, null);
        initView(rootView);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIApplication.getAppTracker().setScreen(TrackConstants.SCREEN_SELECT_PHONECARD_CONFIRM);
        // Order matters: the price is set before the request is enqueued, so the response handler
        // reads the computed value and not the default 0.
        mPrice = getPrice();
        getWallet();
    }

    private void initView(View root) {
        hvLayout = root.findViewById(R.id.hv_layout);
        // The title comes from mActivity during view inflation, so the activity must be set by
        // newInstance beforehand.
        mTitle = mActivity.getString(R.string.str_money_available_ttile);
        hvLayout.setTvTitle(mTitle);
        hvLayout.setCallBack(new HeaderView.HeaderCallBack() {

            @Override
            public void OnBack() {
                if (getDialog() != null)
                    getDialog().dismiss();
            }
        });
        tvMonneyAvailable = root.findViewById(R.id.tv_monney_available);
        ivMoneyNeed = root.findViewById(R.id.iv_money_need);
        btnCancel = root.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(this);
        btnLogin = root.findViewById(R.id.btn_login);
        btnLogin.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_cancel) {
            if (getDialog() != null)
                getDialog().dismiss();
        } else if (v.getId() == R.id.btn_login) {
            // Confirming only notifies the callback; this dialog does not dismiss itself here.
            if (mCallBack != null) {
                mCallBack.OnSuccess();
            }
        }
    }

    /**
     * Shows the loader, then enqueues the wallet call asynchronously. A successful HTTP response
     * goes to displayBalance, and an error response is reported from its error body and status
     * code. The loader is dismissed on success, on an HTTP error and on a network failure.
     */
    public void getWallet() {
        if (loadding != null) {
            loadding.show();
        }
        Call<Wallet> walletCall = ServiceUtils.createPaymentService(mActivity).getWallet();
        walletCall.enqueue(new Callback<Wallet>() {
            @Override
            public void onResponse(Call<Wallet> call, Response<Wallet> response) {
                if (response.isSuccessful()) {
                    displayBalance(response.body());
                } else {
                    MessageUtils.showMessagepayment(response.errorBody(), response.code(), mActivity);
                }
                if (loadding != null) {
                    loadding.dismiss();
                }
            }

            @Override
            public void onFailure(Call<Wallet> call, Throwable t) {
                MessageUtils.showMessageUnknow(t, mActivity);
                if (loadding != null) {
                    loadding.dismiss();
                }
            }
        });
    }

    private void displayBalance(Wallet body) {
        // A null body leaves both amounts unchanged, but the confirm button still takes focus.
        if (body != null) {
            double balance = 0;
            try {
                // A missing or non-numeric balance is caught and treated as 0.
                balance = Double.valueOf(body.getBalance());
            } catch (Exception e) {
                e.printStackTrace();
            }
            tvMonneyAvailable.setText(Utilities.priceToStringVND(balance));
            // Example: a price of 50000 and a balance of 20000 need 30000. A balance of 70000
            // gives -20000, which is clamped to 0.
            double moneyNeed = mPrice - balance;
            if (moneyNeed < 0) {
                moneyNeed = 0;
            }
            ivMoneyNeed.setText(Utilities.priceToStringVND(moneyNeed));
        }
        // Focusing confirm lets the remote's OK key trigger it directly.
        btnLogin.requestFocus();
    }

    /**
     * Starts from getRealPrice, guarded by a non-null getPrice(). The discount is a fixed amount,
     * or a percentage of the price when getIsPercentage() is 1, and the result is floored at 0.
     * Example: 100000 with 20 percent gives 80000, and 100000 with a fixed 150000 gives 0. A
     * missing item or price gives 0.
     */
    private double getPrice() {
        if (mItemVip != null && mItemVip.getPrice() != null) {
            double price = mItemVip.getRealPrice();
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

    public interface CallBack {
        void OnSuccess();
    }
}
