/*
 * Runs one purchase as a dialog: once its view exists it shows a loading dialog and sends a
 * billing request for either a package (type 1) or an item rental (type 2). The payment name is
 * taken from the item's telco or mpay flags, the chosen source, or stored defaults. The server
 * reply leads to a success dialog, an error dialog, or for VNPAY a QR dialog, and the outcome goes
 * to CallBack.payMentStatus, mostly when the user closes that dialog. It must be built through
 * newInstance, because onViewCreated relies on the activity, SFUtils and loading dialog set there.
 * The fields payname and mMessageDialog are shared between the request code and the result
 * dialogs.
 */
package movies.fimplus.vn.andtv.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;

import java.util.Locale;

import movies.fimplus.vn.andtv.R;
import movies.fimplus.vn.andtv.UIApplication;
import movies.fimplus.vn.andtv.activity.MessageUtils;
import movies.fimplus.vn.andtv.callback.ConfirmCallBack;
import movies.fimplus.vn.andtv.callback.MainCallBack;
import movies.fimplus.vn.andtv.callback.MessageCallBack;
import movies.fimplus.vn.andtv.model.BuyPackageModel;
import movies.fimplus.vn.andtv.model.ItemVip;
import movies.fimplus.vn.andtv.model.ResponseError;
import movies.fimplus.vn.andtv.model.billing.CodeDiscount;
import movies.fimplus.vn.andtv.model.payment.MethodsAndSourcesResponse;
import movies.fimplus.vn.andtv.model.user.BuyPackageVnpayModel;
import movies.fimplus.vn.andtv.paymentv2.vnpay.VnpayQrFragment;
import movies.fimplus.vn.andtv.service.BillingService;
import movies.fimplus.vn.andtv.service.ServiceUtils;
import movies.fimplus.vn.andtv.utils.DialogUtils;
import movies.fimplus.vn.andtv.utils.SFUtils;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A frameless dialog fragment whose inputs live in plain fields rather than in its arguments
 * bundle.
 */
public class PaymentProgressFragment extends DialogFragment {

    private static final String TAG = "PaymentProgressFragment";

    /**
     * Payment names compared with payname and sent to the server as the payment name. CCSTRIPE is
     * matched as a literal in the branches below.
     */
    public static String TYPE_PAYMENT_ASIAPAY = "ASIAPAY";
    public static String TYPE_PAYMENT_MOMO = "MOMO";
    public static String TYPE_PAYMENT_MPAY = "MPAY";
    public static String TYPE_PAYMENT_TELCO = "TELCO";
    public static String TYPE_PAYMENT_VNPAY = "VNPAY";
    /**
     * Created in onViewCreated. buyVOD uses it without a null check, so no purchase can be started
     * before the view is created.
     */
    private BillingService billingService;
    private Activity mActivity;
    private View rootView;
    /**
     * Its id is sent as vip_id. Its telco and mpay flags outrank the selected source when payname
     * is chosen, and its package name fills the VNPAY success text.
     */
    private ItemVip mItemVip;
    /**
     * Request kind: 1 buys a package and 2 rents an item. Any other value sends no request but
     * still logs the tracking event.
     */
    private int mType;

    /**
     * Holds whichever result dialog is current. Each dialog's button handlers dismiss through this
     * field, so they act on the dialog stored last.
     */
    private Dialog mMessageDialog;
    private SFUtils sfUtils;
    /**
     * Built in newInstance, shown in onViewCreated, and dismissed at the end of every response and
     * failure handler.
     */
    private Dialog mLoadding;

    private CallBack mCallBack;
    /**
     * Source the user picked. When it is null or has no id or type, buyVOD falls back to the
     * defaults stored in SFUtils.
     */
    private MethodsAndSourcesResponse.SourcesBean mSourceResponse = null;

    private CodeDiscount mDiscount;
    private String mMovieName;
    private String mTitle;
    /**
     * Written by both buyVOD overloads and read later by dialogRentSuccess and the tracking event,
     * so it must be set before any response arrives.
     */
    private String payname;
    /**
     * When true, onViewCreated uses the overload with sourceID and paymentName, and
     * dialogBuyPackageSuccess reports 0 without showing a dialog.
     */
    private boolean mIsTetProm;
    private String sourceID;
    private String paymentName;
    /**
     * Kept in a field so the QR dialog's own callbacks can dismiss it.
     */
    private VnpayQrFragment vnpayQrFragment;

    /**
     * The activity must be non-null, since SFUtils and the loading dialog are built from it here.
     */
    public static PaymentProgressFragment newInstance(Activity activity, CallBack callBack, CodeDiscount discount,
                                                      ItemVip itemVip, int type, MethodsAndSourcesResponse.SourcesBean sourcesBean) {
        Bundle bundle = new Bundle();
        PaymentProgressFragment fragment = new PaymentProgressFragment();
        // The frameless style works together with the transparent window background set in
        // onCreateDialog.
        fragment.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogSlideAnim);
        fragment.mActivity = activity;
        fragment.mCallBack = callBack;
        fragment.mDiscount = discount;
        fragment.mItemVip = itemVip;
        fragment.mType = type;
        fragment.sfUtils = new SFUtils(activity);
        fragment.mLoadding = DialogUtils.loadding(activity);
        fragment.mSourceResponse = sourcesBean;
        // The bundle is empty; every input travels through the fields assigned above.
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing a null parent means the root's layout params are not resolved against any
        // container.
        rootView = inflater.inflate(R.layout.payment_progress_fraagment, null);
        initView(rootView);
        return rootView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // A transparent window background leaves only the inflated layout visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The billing service must exist before buyVOD runs, because buyVOD enqueues calls on it
        // straight away.
        billingService = ServiceUtils.createBillingService(mActivity);
        // The loading dialog stays up until a callback of the request dismisses it.
        showLoadingView();
        if (mIsTetProm) {
            buyVOD(mType, mItemVip.getId(), sourceID, paymentName);
        } else {
            buyVOD(mType, mItemVip.getId(), mSourceResponse);
        }
    }

    private void showLoadingView() {
        // The guard avoids calling show on a dialog that is already showing.
        if (!mLoadding.isShowing()) mLoadding.show();
    }

    /**
     * Resolves the source id and payment name, then sends the request that matches the type. For
     * example, an item with isTelco()==1 gets payname TELCO and sends an empty id with is_telco 1,
     * whatever source was chosen.
     */
    public void buyVOD(int type, String vip_id, MethodsAndSourcesResponse.SourcesBean mSourceResponse) {

        String source_id = "";
        if (mSourceResponse != null &&
                mSourceResponse.getId() != null &&
                !mSourceResponse.getId().isEmpty()) {
            // A non-empty source id wins; otherwise the stored default payment id is used.
            source_id = mSourceResponse.getId();
        } else {
            source_id = sfUtils.getDefaultPayment();
        }
        //lay type payment
        if (mItemVip != null && mItemVip.isTelco() == 1) {
            // Order of precedence: telco flag, then mpay flag, then the source's type, then the
            // stored default name.
            payname = TYPE_PAYMENT_TELCO;

        } else if (mItemVip != null && mItemVip.isMpay() == 1) {
            payname = TYPE_PAYMENT_MPAY;
        } else if (mSourceResponse != null && mSourceResponse
                .getType() != null && !mSourceResponse.getType().isEmpty()) {
            payname = mSourceResponse.getType();
        } else {
            payname = sfUtils.getDefaultPaymentName();
        }
        //buy vip
        if (type == 1) {
            // For packages, CCSTRIPE, TELCO, MOMO and ASIAPAY share the buyPackageMomo call and
            // VNPAY has its own branch. Any other name, MPAY included, sends no request from here.
            if (payname.equals("CCSTRIPE") ||
                    payname.equals(TYPE_PAYMENT_TELCO) ||
                    payname.equals(TYPE_PAYMENT_MOMO) ||
                    payname.equals(TYPE_PAYMENT_ASIAPAY)) {

                String id = source_id;
                int is_telco = 0;
                if (payname.equals(TYPE_PAYMENT_TELCO)) {
                    // Telco payments carry no source id and flag the request with is_telco 1.
                    id = "";
                    is_telco = 1;
                }

                // Without a discount, an empty code is sent.
                String code = "";
                if (mDiscount != null) {
                    code = mDiscount.getCode();
                }

                Call<BuyPackageModel> call = billingService
                        .buyPackageMomo(vip_id, id, code, is_telco, payname);
                // enqueue runs the call asynchronously. Retrofit on Android delivers these
                // callbacks on the main thread by default, so the dialogs can be built directly in
                // them.
                call.enqueue(new Callback<BuyPackageModel>() {
                    @Override
                    public void onResponse(Call<BuyPackageModel> call, Response<BuyPackageModel> response) {
                        if (response.isSuccessful()) {
                            // If reading the body or its message throws, the exception is only
                            // printed, so no dialog or status follows.
                            try {
                                BuyPackageModel buyPackageModel = response.body();
                                dialogBuyPackageSuccess(buyPackageModel.getMessage());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // A non-2xx reply shows the server's error text through paymentError
                            // and records the response with the tracker.
                            paymentError(response.errorBody());
                            UIApplication.getAppTracker().trackResponseError(response, call);
                        }
                        // The loading dialog is dismissed after either branch, once the result
                        // dialog has been created.
                        if (mLoadding != null && mLoadding.isShowing()) mLoadding.dismiss();
                    }

                    @Override
                    public void onFailure(Call<BuyPackageModel> call, Throwable t) {
                        // A transport failure reports 500 at once, alongside the generic message,
                        // without waiting for the user to close a dialog.
                        if (mLoadding != null && mLoadding.isShowing()) mLoadding.dismiss();
                        MessageUtils.showMessageUnknow(t, mActivity);
                        UIApplication.getAppTracker().trackException(t, call);
                        if (mCallBack != null) mCallBack.payMentStatus(500);
                    }
                });

            } else if (payname.equals(TYPE_PAYMENT_VNPAY)) {
                String code = "";
                if (mDiscount != null) {
                    code = mDiscount.getCode();
                }

                // This VNPAY call returns the raw body as a String, which is parsed below with
                // Gson. is_telco is fixed at 0 and "VNPAY" is passed as the last argument.
                Call<String> call = billingService
                        .buyPackageVnpay(vip_id, source_id, code, 0, payname, "VNPAY");
                call.enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        if (response.isSuccessful()) {
                            if (response.body() != null) {
                                try {
                                    BuyPackageVnpayModel.Message message =
                                            new Gson().fromJson(response.body(),
                                                    BuyPackageVnpayModel.Message.class);
                                    // An empty short code counts as a failure. Retrofit gives a
                                    // successful response a null errorBody, so paymentError falls
                                    // into its catch and shows the generic unknown message.
                                    if (message != null && message.getShortCode().isEmpty()) {
                                        paymentError(response.errorBody());
                                    } else {
                                        // The QR dialog reports back: a cancel dismisses it and
                                        // reports 12, a success dismisses it and shows the package
                                        // success dialog.
                                        vnpayQrFragment = VnpayQrFragment.newInstance(mActivity, new MainCallBack() {
                                            @Override
                                            public void OnCancel() {
                                                if (vnpayQrFragment != null) {
                                                    vnpayQrFragment.dismiss();
                                                }
                                                mCallBack.payMentStatus(12);
                                            }

                                            @Override
                                            public void OnSuccess() {
                                                if (vnpayQrFragment != null) {
                                                    vnpayQrFragment.dismiss();
                                                }
                                                String str = mActivity.getString(R.string.str_add_vnpay_package_success);
                                                // The resource text is a format template that takes
                                                // the package name; Locale.US fixes the formatting
                                                // rules.
                                                str = String.format(Locale.US, str, mItemVip.getPackageName());
                                                String finalStr = str;
                                                // runOnUiThread ensures the success dialog is built
                                                // on the main thread, whichever thread calls
                                                // OnSuccess.
                                                mActivity.runOnUiThread(() -> {
                                                    dialogBuyPackageSuccess(finalStr);
                                                });

                                            }
                                        }, message);
                                        // The QR dialog is shown through the activity's fragment
                                        // manager, so it is not a child of this dialog.
                                        vnpayQrFragment.show(mActivity.getFragmentManager(), VnpayQrFragment.class.getSimpleName());

                                    }
                                } catch (Exception e) {
                                    Log.e(TAG, "onResponse: true");
                                    // Any parse or display exception goes through the same error
                                    // dialog and tracking as a failed response.
                                    paymentError(response.errorBody());
                                    UIApplication.getAppTracker().trackResponseError(response, call);
                                }

                            } else {
                                Log.e(TAG, "onResponse: true");
                                paymentError(response.errorBody());
                                UIApplication.getAppTracker().trackResponseError(response, call);
                            }
                        } else {
                            Log.e(TAG, "onResponse: true");
                            paymentError(response.errorBody());
                            UIApplication.getAppTracker().trackResponseError(response, call);
                        }
                        // Dismissed here for every outcome of the VNPAY request, including after
                        // the QR dialog has been shown.
                        if (mLoadding != null && mLoadding.isShowing()) mLoadding.dismiss();
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        if (mLoadding != null && mLoadding.isShowing()) mLoadding.dismiss();
                        MessageUtils.showMessageUnknow(t, mActivity);
                        UIApplication.getAppTracker().trackException(t, call);
                        if (mCallBack != null) mCallBack.payMentStatus(500);
                    }
                });
            }
        } else if (type == 2) {
            // For items, CCSTRIPE, TELCO, MPAY and MOMO share buyItemMomo. ASIAPAY and VNPAY match
            // no branch, so no request is sent for them.
            if (payname.equals("CCSTRIPE") ||
                    payname.equals(TYPE_PAYMENT_TELCO) ||
                    payname.equals(TYPE_PAYMENT_MPAY) ||
                    payname.equals(TYPE_PAYMENT_MOMO)) {

                String id = source_id;
                int is_telco = 0;
                if (payname.equals(TYPE_PAYMENT_TELCO)) {
                    id = "";
                    is_telco = 1;
                } else if (payname.equals(TYPE_PAYMENT_MPAY)) {
                    // MPAY sends the literal source id "mpay" in place of the resolved one.
                    id = "mpay";
                }

                String code = "";
                if (mDiscount != null) {
                    code = mDiscount.getCode();
                }

                Call<BuyPackageModel> call = billingService
                        .buyItemMomo(vip_id, id, code, is_telco, payname);
                call.enqueue(new Callback<BuyPackageModel>() {
                    @Override
                    public void onResponse(Call<BuyPackageModel> call, Response<BuyPackageModel> response) {
                        if (response.isSuccessful()) {
                            // There is no try here. A null body is passed on, and
                            // dialogRentSuccess then falls back to its built message.
                            BuyPackageModel buyPackageModel = response.body();
                            dialogRentSuccess(buyPackageModel);
                        } else {
                            Log.e(TAG, "onResponse: true");
                            paymentError(response.errorBody());
                            UIApplication.getAppTracker().trackResponseError(response, call);
                        }
                        if (mLoadding != null && mLoadding.isShowing()) mLoadding.dismiss();
                    }

                    @Override
                    public void onFailure(Call<BuyPackageModel> call, Throwable t) {
                        if (mLoadding != null && mLoadding.isShowing()) mLoadding.dismiss();
                        MessageUtils.showMessageUnknow(t, mActivity);
                        UIApplication.getAppTracker().trackException(t, call);
                        if (mCallBack != null) mCallBack.payMentStatus(500);
                    }
                });
            }
        }

        // Logged after the dispatch whether or not a request was sent, tagged with the resolved
        // payname.
        UIApplication.getAppTracker().trackEvent("click_agree_buy_package", "touch", payname);
    }

    /**
     * Takes the source id and payment name from the caller, so no item flags or stored defaults
     * are consulted. The package group lacks ASIAPAY, and there is no VNPAY branch.
     */
    public void buyVOD(int type, String vip_id, String source_id, String payname_input) {
        // Copied into the field so that dialogRentSuccess and the tracking event see the caller's
        // name.
        payname = payname_input;
        //buy vip
        if (type == 1) {
            if (payname.equals("CCSTRIPE") ||
                    payname.equals(TYPE_PAYMENT_TELCO) ||
                    payname.equals(TYPE_PAYMENT_MOMO)) {

                String id = source_id;
                int is_telco = 0;
                if (payname.equals(TYPE_PAYMENT_TELCO)) {
                    id = "";
                    is_telco = 1;
                }

                String code = "";
                if (mDiscount != null) {
                    code = mDiscount.getCode();
                }

                Call<BuyPackageModel> call = billingService
                        .buyPackageMomo(vip_id, id, code, is_telco, payname);
                call.enqueue(new Callback<BuyPackageModel>() {
                    @Override
                    public void onResponse(Call<BuyPackageModel> call, Response<BuyPackageModel> response) {
                        if (response.isSuccessful()) {
                            try {
                                BuyPackageModel buyPackageModel = response.body();
                                dialogBuyPackageSuccess(buyPackageModel.getMessage());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            paymentError(response.errorBody());
                            UIApplication.getAppTracker().trackResponseError(response, call);
                        }
                        if (mLoadding != null && mLoadding.isShowing()) mLoadding.dismiss();
                    }

                    @Override
                    public void onFailure(Call<BuyPackageModel> call, Throwable t) {
                        if (mLoadding != null && mLoadding.isShowing()) mLoadding.dismiss();
                        MessageUtils.showMessageUnknow(t, mActivity);
                        UIApplication.getAppTracker().trackException(t, call);
                        if (mCallBack != null) mCallBack.payMentStatus(500);
                    }
                });
            }
        } else if (type == 2 /*buy item*/) {
            // Same item rules as the other overload: TELCO clears the id and sets is_telco, and
            // MPAY sends "mpay".
            if (payname.equals("CCSTRIPE") ||
                    payname.equals(TYPE_PAYMENT_TELCO) ||
                    payname.equals(TYPE_PAYMENT_MPAY) ||
                    payname.equals(TYPE_PAYMENT_MOMO)) {

                String id = source_id;
                int is_telco = 0;
                if (payname.equals(TYPE_PAYMENT_TELCO)) {
                    id = "";
                    is_telco = 1;
                } else if (payname.equals(TYPE_PAYMENT_MPAY)) {
                    id = "mpay";
                }

                String code = "";
                if (mDiscount != null) {
                    code = mDiscount.getCode();
                }

                Call<BuyPackageModel> call = billingService
                        .buyItemMomo(vip_id, id, code, is_telco, payname);
                call.enqueue(new Callback<BuyPackageModel>() {
                    @Override
                    public void onResponse(Call<BuyPackageModel> call, Response<BuyPackageModel> response) {
                        if (response.isSuccessful()) {
                            BuyPackageModel buyPackageModel = response.body();
                            // The rental success dialog decides later, from payname, which buttons
                            // and statuses to offer.
                            dialogRentSuccess(buyPackageModel);
                        } else {
                            Log.e(TAG, "onResponse: true");
                            paymentError(response.errorBody());
                            UIApplication.getAppTracker().trackResponseError(response, call);
                        }
                        if (mLoadding != null && mLoadding.isShowing()) mLoadding.dismiss();
                    }

                    @Override
                    public void onFailure(Call<BuyPackageModel> call, Throwable t) {
                        if (mLoadding != null && mLoadding.isShowing()) mLoadding.dismiss();
                        MessageUtils.showMessageUnknow(t, mActivity);
                        UIApplication.getAppTracker().trackException(t, call);
                        if (mCallBack != null) mCallBack.payMentStatus(500);
                    }
                });
            }
        }

        // Fires for every type value, even when no branch matched.
        UIApplication.getAppTracker().trackEvent("click_agree_buy_package", "touch", payname);
    }

    /**
     * Prefers the server's message; when it is missing or empty, the text is the rent title, the
     * movie name in quotes, and a fixed description.
     */
    private void dialogRentSuccess(BuyPackageModel buyPackageModel) {
        String str_message = "";
        if (buyPackageModel != null && buyPackageModel.getMessage() != null && !buyPackageModel.getMessage().isEmpty()) {
            str_message = buyPackageModel.getMessage();
        } else {
            str_message = mActivity.getString(R.string.str_rent_title) + " \"" + mMovieName + "\" "
                    + mActivity.getString(R.string.str_des_buy_item2);
        }
        mTitle = mActivity.getString(R.string.str_rent_title);
        if (sfUtils != null) {
            // Stores true under the key refrshrental in SFUtils after every successful rental.
            sfUtils.putBoolean("refrshrental", true);
        }
        // For MPAY both buttons report 0 and the second is labelled back. Otherwise OnSubmit
        // reports 11 under the watch-now label and OnCancel reports 0.
        if (payname.equals(TYPE_PAYMENT_MPAY)) {
            mMessageDialog = DialogUtils.dialogConfirmSmall(mActivity, new ConfirmCallBack() {
                @Override
                public void OnSubmit() {
                    if (mCallBack != null) {
                        mCallBack.payMentStatus(0);
                    }
                    mMessageDialog.dismiss();
                }

                @Override
                public void OnCancel() {
                    if (mCallBack != null) {
                        mCallBack.payMentStatus(0);
                    }
                    mMessageDialog.dismiss();
                }
            }, mTitle, str_message, mActivity.getString(R.string.str_cancel), mActivity.getString(R.string.str_back));
            mMessageDialog.show();
        } else {
            mMessageDialog = DialogUtils.dialogConfirmSmall(mActivity, new ConfirmCallBack() {
                @Override
                public void OnSubmit() {
                    if (mCallBack != null) {
                        mCallBack.payMentStatus(11);
                    }
                    mMessageDialog.dismiss();
                }

                @Override
                public void OnCancel() {
                    if (mCallBack != null) {
                        mCallBack.payMentStatus(0);
                    }
                    mMessageDialog.dismiss();
                }
            }, mTitle, str_message, mActivity.getString(R.string.str_cancel), mActivity.getString(R.string.str_watch_now));
            mMessageDialog.show();
        }
    }


    /**
     * Parses the error body as a ResponseError. A null body, an unreadable stream or invalid JSON
     * all lead to the generic unknown message.
     */
    private void paymentError(ResponseBody errorBody) {
        ResponseError mError;
        try {
            mError = new Gson().fromJson(errorBody.string(), ResponseError.class);
            // Gson returns null for empty input, so the throw sends that case to the same
            // fallback.
            if (mError == null) throw new IllegalStateException("empty error body");
        } catch (Exception e) {
            mError = new ResponseError();
            mError.setMessage(mActivity.getString(R.string.str_unknow_message));
        }
        // The status is reported only when the user presses the done button, after the dialog is
        // dismissed.
        mMessageDialog = DialogUtils.dialogMessage(mActivity, () -> {
            mMessageDialog.dismiss();
            //process callback
            if (mCallBack != null) {
                // A failed purchase reports 500 so the caller can tell it apart from a bought
                // package, which reports 0.
                mCallBack.payMentStatus(500);
            }
        }, mActivity.getString(R.string.payment_error), mError.getMessage(), mActivity.getString(R.string.str_done));
        mMessageDialog.show();
    }

    /**
     * Picks one of three outcomes. A set KEY_BUY_CLVB flag replaces the server message with a
     * fixed text; mIsTetProm reports 0 with no dialog; otherwise the server's message is shown.
     */
    private void dialogBuyPackageSuccess(String Message) {
        if (sfUtils != null && sfUtils.getBoolean(SFUtils.KEY_BUY_CLVB)) {
            final String message = mActivity.getString(R.string.str_success_clvb);
            mMessageDialog = DialogUtils.dialogMessage(mActivity,
                    new MessageCallBack() {
                        @Override
                        public void OnSubmit() {
                            mMessageDialog.dismiss();
                            if (mCallBack != null) {
                                mCallBack.payMentStatus(0);
                            }
                        }
                    }, mActivity.getString(R.string.buy_package_success), message, mActivity.getString(R.string.str_done));
            mMessageDialog.show();
            // The flag is cleared after showing, so the fixed text appears for only one purchase
            // each time the flag is set.
            sfUtils.putBoolean(SFUtils.KEY_BUY_CLVB, false);
        } else if (mIsTetProm) {
            if (mCallBack != null) {
                mCallBack.payMentStatus(0);
            }
        } else {
            mMessageDialog = DialogUtils.dialogMessage(mActivity,
                    new MessageCallBack() {
                        @Override
                        public void OnSubmit() {
                            mMessageDialog.dismiss();
                            if (mCallBack != null) {
                                mCallBack.payMentStatus(0);
                            }
                        }
                    }, mActivity.getString(R.string.buy_package_success), Message, mActivity.getString(R.string.str_done));
            mMessageDialog.show();
        }
    }

    @Override
    public void onResume() {
        // The key listener is installed on every resume; setOnKeyListener replaces the previous
        // one rather than adding to it.
        super.onResume();
        // Consume digit and channel keys while the payment is in progress
        getDialog().setOnKeyListener((dialog, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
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
            // Returning false lets every other key, and the release of the consumed keys, reach
            // the dialog's default handling, so Back still closes it.
            return false;
        });
    }

    /**
     * Called from onCreateView with the freshly inflated root; its body does nothing with it.
     */
    private void initView(View rootView) {
    }

    /**
     * The status codes passed here are 0 for finished or closed, 11 for watch now after a rental,
     * 12 for VNPAY cancelled, and 500 for a failed purchase.
     */
    public interface CallBack {
        void payMentStatus(int status);
    }
}
