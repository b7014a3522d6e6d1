/*
 * Shows a confirmation dialog for renting one movie with a payment method taken from a
 * PaymentTvodNewFlow, with a price that can be reduced by a discount code. newInstance stores the
 * activity, movie data, flow and caller callback in fields. onViewCreated then builds an ItemVip
 * from them. When the flow has no saved source, it runs a check specific to the method type: a
 * wallet balance lookup, a card step, a sync dialog or a link check. Only some outcomes reveal the
 * confirm panel. Pressing submit opens PaymentProgressFragment, and its integer status is turned
 * into the caller's OnSuccess or OnSuccessAndPlay. The nested callbacks read and write the same
 * fields (mCodeDiscount, itemVip and the child dialog references), so changes made after a dialog
 * opens are visible when its callback fires.
 */
package movies.fimplus.vn.andtv.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.percent.PercentRelativeLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import movies.fimplus.vn.andtv.R;
import movies.fimplus.vn.andtv.activity.MessageUtils;
import movies.fimplus.vn.andtv.callback.MainCallBack;
import movies.fimplus.vn.andtv.customview.HeaderView;
import movies.fimplus.vn.andtv.fragment.asiapay.AsiapayStep1Fragment;
import movies.fimplus.vn.andtv.fragment.redemcode.DiscountCodeFragment;
import movies.fimplus.vn.andtv.model.ItemVip;
import movies.fimplus.vn.andtv.model.billing.CodeDiscount;
import movies.fimplus.vn.andtv.model.payment.CardMobileVo;
import movies.fimplus.vn.andtv.model.payment.MethodsAndSourcesResponse;
import movies.fimplus.vn.andtv.model.payment.PaymentTvodNewFlow;
import movies.fimplus.vn.andtv.model.payment.Wallet;
import movies.fimplus.vn.andtv.paymentv2.PaymentProgressFragment;
import movies.fimplus.vn.andtv.paymentv2.cardmobile.PhoneCardFragment;
import movies.fimplus.vn.andtv.paymentv2.cardmobile.PhoneCardPaymentConfirm;
import movies.fimplus.vn.andtv.paymentv2.cardmobile.TelcoListFragment;
import movies.fimplus.vn.andtv.paymentv2.momo.MomoStep1Fragment;
import movies.fimplus.vn.andtv.paymentv2.visa.VisaStep1Fragment;
import movies.fimplus.vn.andtv.paymentv2.vnpay.VnpaySysnFragment;
import movies.fimplus.vn.andtv.service.ServiceUtils;
import movies.fimplus.vn.andtv.syncmomo.SyncMomoDialogFragment;
import movies.fimplus.vn.andtv.utils.SFUtils;
import movies.fimplus.vn.andtv.utils.Utilities;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A framed-less dialog fragment that is its own click listener for the submit, discount and cancel
 * buttons; it reports outcomes to the caller only through the CallBack interface.
 */
public class DialogConfirmRentMovie extends DialogFragment implements View.OnClickListener {

    /**
     * Set only by newInstance. Every string lookup, service call and child dialog uses it, so this
     * dialog has to be built through newInstance rather than through the empty constructor.
     */
    private Activity mActivity;
    private String mMovieName;
    private String mMovieID;
    /**
     * Base price as passed in. getFormattedPrice uses it as a double, while the ItemVip built in
     * onViewCreated gets it truncated to an int.
     */
    private double mPrice;
    private CallBack mCallBack;

    private String mTitle;
    /**
     * Child dialog references are kept in fields so that the callbacks of other dialogs in the
     * chain can dismiss them later.
     */
    private PhoneCardFragment phoneCardFragment;
    private TelcoListFragment telcoListFragment;
    private ItemVip itemVip;
    private PhoneCardPaymentConfirm phoneCardPaymentConfirm;
    private VisaStep1Fragment visaStep1Fragment;
    /**
     * Loading dialog. Every use in this class checks it for null before showing or dismissing it.
     */
    private Dialog mLoadding;
    private VnpaySysnFragment vnpaySysnFragment;
    /**
     * sourceId returned by checkLinkCreditCardAsia. A non-empty value is treated as an already
     * linked card, and the confirm panel is then revealed.
     */
    private String sourceIdAsiaPay;
    private AsiapayStep1Fragment asiapayStep1Fragment;
    /**
     * Set to true when the credit-card link check returns a non-empty sourceId.
     */
    private boolean asiaSyncSuccess;
    private SFUtils sfUtils;

    /**
     * An empty public constructor is required so the framework can re-create the fragment.
     */
    public DialogConfirmRentMovie() {
    }

    /**
     * The activity, payment flow and callback are kept in fields, as in the other payment dialogs.
     */
    public static DialogConfirmRentMovie newInstance(Activity activity, String movieName, String movieId, double price,
                                                     PaymentTvodNewFlow paymentFlow, CallBack callBack) {
        // Stores the arguments straight into fields instead of the arguments bundle, so they exist
        // only on this instance.
        DialogConfirmRentMovie fragment = new DialogConfirmRentMovie();
        // The style must be set before the dialog is created, which is why it is applied here
        // rather than in a lifecycle method.
        fragment.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogSlideAnim);
        fragment.mActivity = activity;
        fragment.mMovieName = movieName;
        fragment.mMovieID = movieId;
        fragment.mPrice = price;
        fragment.mNewPaymentFlow = paymentFlow;
        fragment.mCallBack = callBack;
        // An empty arguments bundle is attached; none of the values above are put into it.
        fragment.setArguments(new Bundle());
        return fragment;
    }

    protected HeaderView hvLayout;
    private View rootView;
    protected TextView tvDescription;
    protected Button btnSubmit;
    protected Button btnDisconout;
    protected Button btnCancel;
    private PaymentProgressFragment paymentFragment;
    /**
     * Copied from the flow in onViewCreated. getConfirmMessage reads its name to label the payment
     * method.
     */
    private MethodsAndSourcesResponse.MethodsBean mCurrentMethodsEntity;
    /**
     * Null until the user picks a code in DiscountCodeFragment. The price calculations read it,
     * and it is passed on to every payment dialog opened from here.
     */
    private CodeDiscount mCodeDiscount;
    /**
     * The method type string from the flow. Every branch in onViewCreated, onClick,
     * getConfirmMessage and getFormattedPrice is chosen by comparing this value with literal
     * codes.
     */
    private String mTypePayment;
    private PercentRelativeLayout wrapLayout;
    protected TextView tvDesMain;
    private String notAllowChargeOnMethod;
    /**
     * Supplied by newInstance. onViewCreated calls getmMethodsEntity() on it without a null check,
     * so both the flow and its methods entity must be present.
     */
    private PaymentTvodNewFlow mNewPaymentFlow;
    private MomoStep1Fragment momoStep1Fragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout parameters from XML are not applied
        // against a container.
        rootView = inflater.inflate(R.layout.rent_movie_confirm_dialog, null);
        initView(rootView);
        return rootView;
    }

    /**
     * Looks up the header, texts, buttons and wrapper, and registers this fragment as the click
     * listener on all three buttons.
     */
    private void initView(View view) {
        hvLayout = (HeaderView) view.findViewById(R.id.hv_layout);
        tvDescription = (TextView) view.findViewById(R.id.tv_description);
        btnSubmit = (Button) view.findViewById(R.id.btn_submit);
        btnSubmit.setOnClickListener(this);
        btnDisconout = (Button) view.findViewById(R.id.btn_disconout);
        btnDisconout.setOnClickListener(this);
        btnCancel = (Button) view.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(this);
        tvDesMain = (TextView) view.findViewById(R.id.tv_des_main);
        wrapLayout = (PercentRelativeLayout) view.findViewById(R.id.wrap_content);
    }

    /**
     * Order matters here: the ItemVip and mTypePayment must be set before getConfirmMessage and
     * the type branches read them.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Builds the item handed to the payment dialogs: the movie id plus the price cast to int,
        // so 35000.9 becomes 35000.
        itemVip = new ItemVip();
        ItemVip.PriceEntity priceEntity = new ItemVip.PriceEntity();
        priceEntity.setDefaultX((int) mPrice);
        itemVip.setPrice(priceEntity);
        itemVip.setId(mMovieID);
        mTitle = mActivity.getString(R.string.str_rent_movie);
        // The confirm panel starts hidden. The branches below decide when it becomes visible: card
        // or sync success, a found link, or a saved source.
        wrapLayout.setVisibility(View.INVISIBLE);
        // Pressing the header back button only dismisses this dialog; the caller's callback is not
        // notified.
        hvLayout.setCallBack(new HeaderView.HeaderCallBack() {
            @Override
            public void OnBack() {
                if (getDialog() != null)
                    getDialog().dismiss();
            }
        });
        hvLayout.setTvTitle(mTitle);
        // Focus goes to submit, so a remote's OK key confirms by default.
        btnSubmit.requestFocus();
        mCurrentMethodsEntity = mNewPaymentFlow.getmMethodsEntity();
        mTypePayment = mNewPaymentFlow.getmMethodsEntity().getType();
        tvDescription.setText(getConfirmMessage());
        // With the voucher type the discount button is disabled, and getFormattedPrice shows a
        // fixed zero price.
        if (mTypePayment.equals("type_voucer")) {
            btnDisconout.setEnabled(false);
        }
        // With no saved payment source, the method must first be checked or linked; with a source,
        // the panel is shown and the text refreshed right away.
        if (mNewPaymentFlow.getSource() == null) {
            if (mTypePayment.equals("TELCO")) {
                // Fetches the wallet balance and compares it with the price after any discount, to
                // choose between paying directly and topping up with a phone card.
                ServiceUtils.createPaymentService(mActivity).getWallet().enqueue(new Callback<Wallet>() {
                    @Override
                    public void onResponse(Call<Wallet> call, Response<Wallet> response) {
                        if (response.isSuccessful()) {
                            if (response.isSuccessful() && response.body() != null) {
                                // If the balance text cannot be parsed, the balance stays 0, so
                                // any price above zero leads to the top-up path.
                                double balance = 0;
                                try {
                                    balance = Double.parseDouble(response.body().getBalance());
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                                double price = 0;
                                if (itemVip != null) {
                                    itemVip.getPrice();
                                }
                                // Same discount rule as getFormattedPrice, but applied to the int
                                // price. For example, 50000 with a 20 percent code gives a
                                // discount of 10000 and a price of 40000. A fixed code of 60000
                                // gives -10000, which is clamped to 0.
                                price = itemVip.getPrice().getDefaultX();
                                if (mCodeDiscount != null) {
                                    double discount = 0;
                                    if (mCodeDiscount.getIsPercentage() == 1) {
                                        discount = (price * mCodeDiscount.getValue()) / 100;
                                    } else {
                                        discount = mCodeDiscount.getValue();
                                    }
                                    double priceAfterDiscount = price - discount;
                                    if (priceAfterDiscount < 0) {
                                        priceAfterDiscount = 0;
                                    }
                                    price = priceAfterDiscount;
                                }
                                // Enough wallet balance: pay directly, otherwise top up with a phone card first
                                if (balance >= price) {
                                    // Marks the item for the wallet path and refreshes the text.
                                    // The panel's visibility is not changed in this branch.
                                    itemVip.setTelco(1);
                                    refreshData();
                                } else {
                                    // The top-up chain runs in order: this confirm dialog, then
                                    // TelcoListFragment to pick a package, then PhoneCardFragment
                                    // to enter the card. Cancelling at the first two steps
                                    // notifies the caller's OnCancel.
                                    phoneCardPaymentConfirm = PhoneCardPaymentConfirm.newInstance(new PhoneCardPaymentConfirm.CallBack() {
                                        @Override
                                        public void OnCancel() {
                                            if (phoneCardPaymentConfirm != null) {
                                                if (phoneCardPaymentConfirm != null) {
                                                    phoneCardPaymentConfirm.dismiss();
                                                }
                                            }
                                            if (mCallBack != null) {
                                                mCallBack.OnCancel();
                                            }
                                        }

                                        @Override
                                        public void OnSuccess() {
                                            // Opens the list of telco packages once the top-up is
                                            // confirmed. The chosen package is passed on to the
                                            // card entry dialog.
                                            telcoListFragment = TelcoListFragment.newInstance(new TelcoListFragment.CallBack() {
                                                @Override
                                                public void onClickPackage(CardMobileVo packageVo) {
                                                    if (telcoListFragment != null) {
                                                        telcoListFragment.dismiss();
                                                    }


                                                    // The card entry receives the package, the item and
                                                    // the current discount, so a code chosen earlier
                                                    // affects the amount it works with.
                                                    phoneCardFragment = PhoneCardFragment.newInstance(new PhoneCardFragment.CallBack() {
                                                        @Override
                                                        public void OnCancel() {
                                                            if (phoneCardFragment != null) {
                                                                phoneCardFragment.dismiss();
                                                            }
                                                        }

                                                        @Override
                                                        public void onNext() {
                                                            if (phoneCardFragment != null) {
                                                                phoneCardFragment.dismiss();
                                                            }
                                                            if (phoneCardFragment != null) {
                                                                phoneCardPaymentConfirm.getWallet();
                                                            }
                                                        }

                                                        @Override
                                                        public void OnSuccess() {
                                                            if (phoneCardPaymentConfirm != null) {
                                                                phoneCardPaymentConfirm.dismiss();
                                                            }
                                                            if (phoneCardFragment != null) {
                                                                phoneCardFragment.dismiss();
                                                            }
                                                        }
                                                    }, packageVo, itemVip, mCodeDiscount, mActivity);
                                                    phoneCardFragment.show(mActivity.getFragmentManager(), "");
                                                }

                                                @Override
                                                public void onCancel() {
                                                    if (telcoListFragment != null) {
                                                        telcoListFragment.dismiss();
                                                    }
                                                    if (mCallBack != null) {
                                                        mCallBack.OnCancel();
                                                    }
                                                }
                                            }, mActivity);
                                            telcoListFragment.show(mActivity.getFragmentManager(), "");
                                        }
                                    }, itemVip, mCodeDiscount, mActivity);
                                    phoneCardPaymentConfirm.show(mActivity.getFragmentManager(), "");
                                }
                            }
                        } else {
                            // For a response that is not 2xx, the error body and HTTP code are
                            // handed to MessageUtils to show to the user.
                            MessageUtils.showMessagepayment(response.errorBody(), response.code(), mActivity);
                        }
                    }

                    @Override
                    public void onFailure(Call<Wallet> call, Throwable t) {
                        MessageUtils.showMessageUnknow(t, mActivity);
                    }
                });
            } else if (mTypePayment.equals("CCSTRIPE")) {
                // Opens the card step. On success the caller is told OnSuccess and the panel is
                // revealed; on cancel the caller is told OnCancel.
                visaStep1Fragment = VisaStep1Fragment.newInstance(new VisaStep1Fragment.CallBack() {
                    @Override
                    public void OnSuccess() {
                        if (visaStep1Fragment != null) {
                            visaStep1Fragment.dismiss();
                        }
                        if (mCallBack != null) {
                            mCallBack.OnSuccess();
                        }
                        wrapLayout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void OnCancel() {
                        if (visaStep1Fragment != null) {
                            visaStep1Fragment.dismiss();
                        }
                        if (mCallBack != null) {
                            mCallBack.OnCancel();
                        }
                    }
                }, mActivity);
                visaStep1Fragment.show(mActivity.getFragmentManager(), "");
            } else if (mTypePayment.equals("MPAY")) {
                // Needs no network check; the item is only flagged and the text refreshed.
                itemVip.setIsMpay(1);
                refreshData();
            } else if (mTypePayment.equals("MOMO")) {
                // Opens the wallet sync dialog with the tag "TVOD". Success notifies the caller
                // and reveals the panel; cancel notifies the caller.
                SyncMomoDialogFragment.newInstance(mActivity, "TVOD", new MainCallBack() {
                    @Override
                    public void OnCancel() {
                        if (momoStep1Fragment != null) {
                            momoStep1Fragment.dismiss();
                        }
                        if (mCallBack != null) {
                            mCallBack.OnCancel();
                        }
                    }

                    @Override
                    public void OnSuccess() {
                        if (momoStep1Fragment != null) {
                            momoStep1Fragment.dismiss();
                        }
                        if (mCallBack != null) {
                            mCallBack.OnSuccess();
                        }
                        wrapLayout.setVisibility(View.VISIBLE);
                    }
                }).show(mActivity.getFragmentManager(), SyncMomoDialogFragment.class.getSimpleName());
            } else if (mTypePayment.equals("VNPAY")) {
                // Checks for an existing bank link. A non-empty "sourceId" in the JSON body
                // reveals the panel. An empty id, an empty body or a response that is not 2xx
                // opens the sync dialog instead.
                ServiceUtils.createPaymentService(mActivity).checkLinkVnpay().enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                                try {
                                    JSONObject object = new JSONObject(response.body());

                                    String sourceId = object.getString("sourceId");
                                    if (sourceId.isEmpty()) {
                                        showDialogSysnVnPay();
                                    } else {
                                        wrapLayout.setVisibility(View.VISIBLE);
                                    }
                                } catch (JSONException e) {
                                    // JSONObject.getString throws when the key is missing, so a
                                    // body without "sourceId" also ends up here and cancels.
                                    e.printStackTrace();
                                    mCallBack.OnCancel();
                                }
                            } else {
                                showDialogSysnVnPay();
                            }
                        } else {
                            showDialogSysnVnPay();
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        // A network failure cancels the flow for the caller and then shows a
                        // generic error.
                        mCallBack.OnCancel();
                        MessageUtils.showMessageUnknow(t, mActivity);
                    }
                });
            } else if (mTypePayment.equals("ASIAPAY")) {
                // Works like the bank link check, but also stores the returned sourceId and marks
                // the sync as done before revealing the panel.
                ServiceUtils.createPaymentService(mActivity).checkLinkCreditCardAsia().enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        Log.d("rentdebug", "onResponse: " + response.body());
                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                                try {
                                    JSONObject object = new JSONObject(response.body());
                                    sourceIdAsiaPay = object.getString("sourceId");
                                    if (!sourceIdAsiaPay.isEmpty()) {
                                        asiaSyncSuccess = true;
                                        wrapLayout.setVisibility(View.VISIBLE);
                                        if (mLoadding != null) {
                                            mLoadding.dismiss();
                                        }
                                    } else {
                                        showDialogSysnAsiaPay();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    if (mLoadding != null) {
                                        mLoadding.dismiss();
                                    }
                                    mCallBack.OnCancel();

                                }
                            } else {
                                showDialogSysnAsiaPay();
                            }
                        } else {
                            showDialogSysnAsiaPay();
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        if (mLoadding != null) {
                            mLoadding.dismiss();
                        }
                        mCallBack.OnCancel();

                        MessageUtils.showMessageUnknow(t, mActivity);
                    }
                });
            }
        } else {
            // A saved source needs no extra check, so the confirm text and panel are shown
            // immediately.
            wrapLayout.setVisibility(View.VISIBLE);
            refreshData();
        }
    }


    @Override
    public void onClick(View v) {
        // Submit has two paths. The bank-link type re-checks the link at click time to get a
        // current sourceId. The other types take the sourceId from the saved source in the flow.
        if (v.getId() == R.id.btn_submit) {
            if (mTypePayment.equals("VNPAY")) {
                // Closes any progress dialog left from an earlier click, so repeated submits do
                // not stack dialogs.
                if (paymentFragment != null) {
                    if (paymentFragment.getDialog() != null) {
                        paymentFragment.getDialog().dismiss();
                    }
                }
                if (mLoadding != null && !mLoadding.isShowing()) {
                    mLoadding.show();
                }
                ServiceUtils.createPaymentService(mActivity).checkLinkVnpay().enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                                try {
                                    JSONObject object = new JSONObject(response.body());
                                    String sourceId = object.getString("sourceId");
                                    if (!sourceId.isEmpty()) {
                                        // Maps the progress result: 0 and 12 close this dialog and
                                        // report OnSuccess, and 11 closes it and reports
                                        // OnSuccessAndPlay. Any other value only closes the
                                        // progress dialog.
                                        paymentFragment = PaymentProgressFragment.newInstance(mActivity, new PaymentProgressFragment.CallBack() {
                                            @Override
                                            public void payMentStatus(int result) {
                                                if (paymentFragment != null) {
                                                    paymentFragment.dismiss();
                                                }
                                                if (result == 0) {
                                                    if (getDialog() != null) {
                                                        getDialog().dismiss();
                                                    }
                                                    if (mCallBack != null) {
                                                        mCallBack.OnSuccess();
                                                    }
                                                } else if (result == 11) {
                                                    if (getDialog() != null) {
                                                        getDialog().dismiss();
                                                    }
                                                    if (mCallBack != null) {
                                                        mCallBack.OnSuccessAndPlay();
                                                    }
                                                } else if (result == 12) {
                                                    if (getDialog() != null) {
                                                        getDialog().dismiss();
                                                    }
                                                    if (mCallBack != null) {
                                                        mCallBack.OnSuccess();
                                                    }
                                                }
                                            }
                                        }, mCodeDiscount, itemVip, 2, sourceId, mTypePayment, false, null);
                                        paymentFragment.setMovieName(mMovieName);
                                        paymentFragment.show(mActivity.getFragmentManager(), "");
                                    } else {
                                        // An empty sourceId at submit time cancels the flow
                                        // instead of starting a payment.
                                        mCallBack.OnCancel();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    mCallBack.OnCancel();
                                }
                            }
                            // The loading dialog is closed on every 2xx outcome, whether or not a
                            // payment was started.
                            if (mLoadding != null && mLoadding.isShowing()) {
                                mLoadding.dismiss();
                            }
                        } else {
                            // On an error status the caller is cancelled first, and then the
                            // server's error is shown.
                            mCallBack.OnCancel();
                            MessageUtils.showMessagepayment(response.errorBody(), response.code(), mActivity);
                            if (mLoadding != null && mLoadding.isShowing()) {
                                mLoadding.dismiss();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        mCallBack.OnCancel();
                        MessageUtils.showMessageUnknow(t, mActivity);
                    }
                });
            } else {
                // Left empty when the flow has no saved source or the source has no id. The value
                // goes to PaymentProgressFragment as it is.
                String sourceID = "";
                if (mNewPaymentFlow != null && mNewPaymentFlow.getSource() != null && mNewPaymentFlow.getSource().getId() != null) {
                    sourceID = mNewPaymentFlow.getSource().getId();
                }
                if (paymentFragment != null) {
                    if (paymentFragment.getDialog() != null) {
                        paymentFragment.getDialog().dismiss();
                    }
                }
                // Here only 0 (OnSuccess) and 11 (OnSuccessAndPlay) close this dialog. Any other
                // result only closes the progress dialog, and the user stays on the confirmation.
                paymentFragment = PaymentProgressFragment.newInstance(mActivity, new PaymentProgressFragment.CallBack() {
                    @Override
                    public void payMentStatus(int result) {
                        if (paymentFragment != null) {
                            paymentFragment.dismiss();
                        }
                        if (result == 0) {
                            if (getDialog() != null) {
                                getDialog().dismiss();
                            }
                            if (mCallBack != null) {
                                mCallBack.OnSuccess();
                            }
                        } else if (result == 11) {
                            if (getDialog() != null) {
                                getDialog().dismiss();
                            }
                            if (mCallBack != null) {
                                mCallBack.OnSuccessAndPlay();
                            }
                        }
                    }
                }, mCodeDiscount, itemVip, 2, sourceID, mTypePayment, false, null);
                paymentFragment.setMovieName(mMovieName);
                paymentFragment.show(mActivity.getFragmentManager(), "");
            }
        } else if (v.getId() == R.id.btn_disconout) {
            // Picking a code replaces any earlier one and recomputes the shown price; there is no
            // path here that clears a chosen code.
            DiscountCodeFragment.newInstance(new DiscountCodeFragment.CallBack() {
                @Override
                public void OnItemClick(CodeDiscount code) {
                    mCodeDiscount = code;
                    refreshData();
                }
            }, mActivity, true).show(mActivity.getFragmentManager(), "");
        } else if (v.getId() == R.id.btn_cancel) {
            // Cancel only dismisses this dialog without calling the caller's OnCancel.
            if (getDialog() != null)
                getDialog().dismiss();

        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Rebuilds the confirmation sentence so it shows the current discount. It also puts the chosen
     * code on the discount button and returns focus to submit.
     */
    private void refreshData() {
        tvDescription.setText(getConfirmMessage());
        if (mCodeDiscount != null && mCodeDiscount.getCode() != null) {
            btnDisconout.setText(mCodeDiscount.getCode());
        }

        btnSubmit.requestFocus();
    }

    /**
     * How the caller learns the result. OnSuccessAndPlay is only sent when the progress dialog
     * reports status 11.
     */
    public interface CallBack {
        public void OnSuccess();

        public void OnCancel();

        public void OnSuccessAndPlay();
    }

    /**
     * Builds the sentence as: item text, the quoted movie name, a bracketed item text, the confirm
     * text, the price, the "by" word and the method label. The label is chosen by type. The inner
     * try blocks fall back to fixed labels when the entity or source is missing; for example, the
     * card type without a source uses str_type_visa. Any other exception leaves the message empty.
     */
    private String getConfirmMessage() {
        String message = "";
        try {
            String cardNumber = null;
            if (mTypePayment != null) {
                if (mTypePayment.equals("TELCO")) {
                    cardNumber = mActivity.getString(R.string.card_telco_name);
                } else if (mTypePayment.equals("CCSTRIPE")) {
                    try {
                        cardNumber = mCurrentMethodsEntity.getName() + " " + mNewPaymentFlow.getSource().getLast4();
                    } catch (Exception e) {
                        cardNumber = mActivity.getString(R.string.str_type_visa);
                    }
                } else if (mTypePayment.equals("MPAY")) {
                    cardNumber = "MPAY";
                } else if (mTypePayment.equals("MOMO")) {
                    try {
                        cardNumber = mCurrentMethodsEntity.getName() + " " + mNewPaymentFlow.getSource().getWalletId();
                    } catch (Exception e) {
                        cardNumber = "MOMO";
                    }
                } else if (mTypePayment.equals("type_voucer")) {
                    cardNumber = mActivity.getString(R.string.buy_voucher_des);
                } else if (mTypePayment.equals("VNPAY")) {
                    try {
                        cardNumber = mCurrentMethodsEntity.getName();
                    } catch (Exception e) {
                        cardNumber = "ATM Banking";
                    }
                } else if (mTypePayment.equals("ASIAPAY")) {
                    try {
                        cardNumber = mCurrentMethodsEntity.getName() + " " + mNewPaymentFlow.getSource().getLast4();
                    } catch (Exception e) {
                        cardNumber = mActivity.getString(R.string.str_type_visa);
                    }
                }
            }
            // A saved source of type "MBF" overrides the type-based label, whatever the method
            // type is.
            if (mNewPaymentFlow != null && mNewPaymentFlow.getSource() != null && mTypePayment != null && mNewPaymentFlow.getSource().getType().equals("MBF")) {
                cardNumber = mActivity.getString(R.string.str_type_mbf);
            }
            message = mActivity.getString(R.string.str_des_buy_item1) + " '" + mMovieName + "' (" + mActivity.getString(R.string.str_des_buy_item2) + ") " + mActivity.getString(R.string.str_confirm_2) + " " + getFormattedPrice() + " " + mActivity.getString(R.string.str_by) + " " + cardNumber;
        } catch (Exception e) {
        }
        return message;
    }

    /**
     * The voucher type always shows a fixed zero amount. Otherwise a percentage or fixed discount
     * is subtracted and the result clamped at zero. With mPrice 30000: a 10 percent code gives
     * 27000, a fixed 5000 gives 25000, and a fixed 40000 gives 0.
     */
    private String getFormattedPrice() {
        String moneyformated = "";
        if (mTypePayment.equals("type_voucer")) {
            moneyformated = "0\u0110";
        } else if (mCodeDiscount != null) {
            double discount;
            if (mCodeDiscount.getIsPercentage() == 1) {
                discount = (mPrice * mCodeDiscount.getValue()) / 100;
            } else {
                discount = mCodeDiscount.getValue();
            }
            double priceAfterDiscount = mPrice - discount;
            if (priceAfterDiscount < 0) {
                priceAfterDiscount = 0;
            }
            moneyformated = Utilities.priceToStringVND(priceAfterDiscount);
        } else {
            moneyformated = Utilities.priceToStringVND(mPrice);
        }
        return moneyformated;
    }

    /**
     * Opens the bank sync dialog. Cancel closes it and notifies the caller. Success closes it and
     * reveals the panel, but does not notify the caller, so the user still has to press submit.
     */
    private void showDialogSysnVnPay() {
        vnpaySysnFragment = VnpaySysnFragment.newInstance(mActivity, new MainCallBack() {
            @Override
            public void OnCancel() {
                if (vnpaySysnFragment != null) {
                    vnpaySysnFragment.dismiss();
                }
                if (mCallBack != null) {
                    mCallBack.OnCancel();
                }
            }

            @Override
            public void OnSuccess() {
                if (vnpaySysnFragment != null) {
                    vnpaySysnFragment.dismiss();
                }
                wrapLayout.setVisibility(View.VISIBLE);
            }
        });
        vnpaySysnFragment.show(mActivity.getFragmentManager(), VnpaySysnFragment.class.getSimpleName());
    }

    /**
     * The null guard creates the dialog only once. The field is never cleared in this class, so
     * later calls after the first one show nothing.
     */
    private void showDialogSysnAsiaPay() {
        if (asiapayStep1Fragment == null) {
            asiapayStep1Fragment = AsiapayStep1Fragment.newInstance(new AsiapayStep1Fragment.CallBack() {
                // Success and cancel both close the loading dialog and this step, then forward the
                // outcome to the caller.
                @Override
                public void OnSuccess() {
                    if (mLoadding != null) {
                        mLoadding.dismiss();
                    }
                    if (asiapayStep1Fragment != null) {
                        asiapayStep1Fragment.dismiss();
                    }
                    if (mCallBack != null) {
                        mCallBack.OnSuccess();
                    }
                }

                @Override
                public void OnCancel() {
                    if (mLoadding != null) {
                        mLoadding.dismiss();
                    }
                    if (asiapayStep1Fragment != null) {
                        asiapayStep1Fragment.dismiss();
                    }
                    if (mCallBack != null) {
                        mCallBack.OnCancel();
                    }
                }
            }, mActivity);
            asiapayStep1Fragment.show(mActivity.getFragmentManager(), "");
        }
    }
}
