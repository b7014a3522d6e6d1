/*
 * Runs one purchase request for a subscription package or a movie rental as soon as this dialog's
 * view is created, then reports the outcome to the host through a numeric status callback.
 * newInstance puts every input straight into fields. onViewCreated builds the billing service,
 * shows a loading dialog, and calls buyTvod4k or buyVOD depending on is4k. Each buy path picks a
 * BillingService endpoint from payname, queues a Retrofit call, and in the callback hides the
 * loading dialog and opens a result dialog or the VNPAY QR dialog. Those dialogs then send status
 * 0, 11 or 12 to CallBack.
 */
package movies.fimplus.vn.andtv.paymentv2;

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
import movies.fimplus.vn.andtv.model.movie.MovieRespose;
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
 * Frameless dialog with no UI of its own beyond its layout; all the visible feedback comes from
 * the loading, message and QR dialogs it opens on the host activity.
 */
public class PaymentProgressFragment extends DialogFragment {

    private static final String TAG = PaymentProgressFragment.class.getSimpleName();
    /**
     * Host activity, set only in newInstance; it supplies strings, builds every dialog and the
     * billing service, and its fragment manager shows the VNPAY QR dialog, so it must be non-null
     * before the view is created.
     */
    private Activity mActivity;

    /**
     * Gets the outcome codes used here: 0 when a message dialog is acknowledged or the rental
     * dialog is cancelled, and also on a network failure in the package path; 11 when the rental
     * success dialog is submitted; 12 when the VNPAY QR dialog is cancelled.
     */
    public interface CallBack {
        void payMentStatus(int status);
    }

    private CallBack mCallBack;
    /**
     * Optional discount; when null, every endpoint that takes a code gets an empty string instead.
     */
    private CodeDiscount mDiscount;
    /**
     * Its id becomes the packageId in onViewCreated, and in buyVOD its isTelco and isMpay flags
     * can replace payname.
     */
    private ItemVip mItemVip;
    private SFUtils sfUtils;

    private String mTitle;
    /**
     * Chooses the endpoint family in buyVOD: 1 buys a package, 2 buys an item, and any other value
     * sends nothing; buyTvod4k ignores it.
     */
    private int mType;
    /**
     * Sent to the endpoints; TELCO rewrites this field to an empty string and MPAY to "mpay", and
     * the new value stays in the field after the call.
     */
    private String sourceId;
    /**
     * Payment method name, compared by equals with the constants below and with the literals
     * "CCSTRIPE", "type_voucer" and "VNPAY"; a name that matches no branch sends no request, and
     * nothing then hides the loading dialog.
     */
    private String payname;
    private MovieRespose movieRespose;
    /**
     * Matched by string equality, so the exact spelling decides which endpoint is used.
     */
    public static String TYPE_PAYMENT_ASIAPAY = "ASIAPAY";
    public static String TYPE_PAYMENT_MOMO = "MOMO";
    public static String TYPE_PAYMENT_MPAY = "MPAY";
    public static String TYPE_PAYMENT_TELCO = "TELCO";


    private View rootView;
    private String mMovieName;
    /**
     * mLoadding is built in newInstance; mMessageDialog holds whichever result dialog was built
     * last, which is the one its own button callbacks dismiss.
     */
    private Dialog mLoadding, mMessageDialog;
    /**
     * When true, onViewCreated sends the purchase through buyTvod4k instead of buyVOD.
     */
    private boolean is4k = false;
    /**
     * Kept in a field so the QR dialog's own callbacks can dismiss it.
     */
    private VnpayQrFragment vnpayQrFragment;

    /**
     * The only supported way to build this fragment: the arguments bundle stays empty, and all
     * state is set in fields here. This includes the loading dialog and SFUtils, which both need
     * mActivity.
     */
    public static PaymentProgressFragment newInstance(Activity mActivity,
                                                      CallBack callBack,
                                                      CodeDiscount mDiscount,
                                                      ItemVip mItemVip, int type, String sourceId, String payname,
                                                      boolean is4k,
                                                      MovieRespose movieRespose
    ) {
        Bundle bundle = new Bundle();
        PaymentProgressFragment paymentConfirmFragment = new PaymentProgressFragment();
        // No frame, and the slide style animates the dialog window.
        paymentConfirmFragment.setStyle(STYLE_NO_FRAME, R.style.DialogSlideAnim);
        paymentConfirmFragment.mActivity = mActivity;
        paymentConfirmFragment.mCallBack = callBack;
        paymentConfirmFragment.mDiscount = mDiscount;
        paymentConfirmFragment.mItemVip = mItemVip;
        paymentConfirmFragment.sourceId = sourceId;
        paymentConfirmFragment.payname = payname;
        paymentConfirmFragment.mType = type;
        paymentConfirmFragment.sfUtils = new SFUtils(mActivity);
        paymentConfirmFragment.mLoadding = DialogUtils.loadding(mActivity);
        paymentConfirmFragment.is4k = is4k;
        paymentConfirmFragment.movieRespose = movieRespose;
        paymentConfirmFragment.setArguments(bundle);
        return paymentConfirmFragment;
    }


    /**
     * Inflates without a parent, then passes the root to initView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.payment_progress_fraagment, null);
        initView(rootView);
        return rootView;
    }

    /**
     * A transparent window background, so only the inflated layout shows.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    public void setMovieName(String mMovieName) {
        this.mMovieName = mMovieName;
    }

    /**
     * The purchase starts here, so it runs again each time the view is created. billingService
     * must be set before the buy methods run. mItemVip must be non-null, because getId() is called
     * on it before buyVOD's own null checks.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        billingService = ServiceUtils.createBillingService(mActivity);
        showLoadingView();
        if (is4k)
            buyTvod4k(mType, mItemVip.getId());
        else
            buyVOD(mType, mItemVip.getId());
    }

    /**
     * Assigned in onViewCreated; used by every buy path.
     */
    private BillingService billingService;

    /**
     * The isShowing check keeps a second show call away from a dialog that is already visible.
     */
    private void showLoadingView() {
        if (!mLoadding.isShowing())
            mLoadding.show();
    }

    /**
     * The item's flags can override the chosen method first, and isTelco() wins over isMpay(). For
     * example, an item with both flags set to 1 and payname "MOMO" is sent as "TELCO". Then the
     * request is picked by mTypePayment and payname.
     */
    public void buyVOD(int mTypePayment, String packageId) {
        if (mItemVip != null && mItemVip.isTelco() == 1) {
            payname = TYPE_PAYMENT_TELCO;
        } else if (mItemVip != null && mItemVip.isMpay() == 1) {
            payname = TYPE_PAYMENT_MPAY;
        }
        // Package purchase accepts only CCSTRIPE, TELCO and MOMO, so a payname set to MPAY by the
        // item flag above sends no request here.
        if (mTypePayment == 1) {
            if (payname.equals("CCSTRIPE") || payname.equals(TYPE_PAYMENT_TELCO) || payname.equals(TYPE_PAYMENT_MOMO)) {
                // Telco billing sends an empty source id with isTelco set to 1; the other two
                // methods send isTelco 0 and the sourceId given to newInstance.
                int isTelco = 0;
                if (payname.equals(TYPE_PAYMENT_TELCO)) {
                    sourceId = "";
                    isTelco = 1;
                }
                String discountCode = "";
                if (mDiscount != null) {
                    discountCode = mDiscount.getCode();
                }
                // All three accepted methods use the same package endpoint and differ only by the
                // payname argument.
                billingService
                        .buyPackageMomo(packageId, sourceId, discountCode, isTelco, payname)
                        .enqueue(new Callback<BuyPackageModel>() {
                            @Override
                            public void onResponse(Call<BuyPackageModel> call, Response<BuyPackageModel> response) {
                                // The try block also catches a null body, because getMessage would
                                // then throw; in that case no dialog is shown.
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
                                // The loading dialog is hidden after the result dialog is built,
                                // on both the success path and the error path.
                                if (mLoadding != null && mLoadding.isShowing()) {
                                    mLoadding.dismiss();
                                }
                            }

                            @Override
                            public void onFailure(Call<BuyPackageModel> call, Throwable t) {
                                // A network failure shows a generic message and reports 0 to
                                // mCallBack, so the caller is told the payment ended.
                                if (mLoadding != null && mLoadding.isShowing()) {
                                    mLoadding.dismiss();
                                }
                                MessageUtils.showMessageUnknow(t, mActivity);
                                UIApplication.getAppTracker().trackException(t, call);
                                if (mCallBack != null) {
                                    mCallBack.payMentStatus(0);
                                }
                            }
                        });
            }
        } else if (mTypePayment == 2) {

            // Item purchase also accepts MPAY and ASIAPAY, which package purchase rejects.
            if (payname.equals("CCSTRIPE") || payname.equals(TYPE_PAYMENT_TELCO) || payname.equals(TYPE_PAYMENT_MPAY) || payname.equals(TYPE_PAYMENT_MOMO) || payname.equals(TYPE_PAYMENT_ASIAPAY)) {
                int isTelco = 0;
                if (payname.equals(TYPE_PAYMENT_TELCO)) {
                    sourceId = "";
                    isTelco = 1;
                } else if (payname.equals(TYPE_PAYMENT_MPAY)) {
                    sourceId = "mpay";
                }

                String discountCode = "";
                if (mDiscount != null) {
                    discountCode = mDiscount.getCode();
                }

                Log.d("devuser", "buyVOD: " + packageId + " - " + sourceId + " - " + discountCode + " - " + isTelco + " - " + payname);

                // Every card and wallet method above goes through this one item endpoint, told
                // apart by payname.
                billingService
                        .buyItemMomo(packageId, sourceId, discountCode, isTelco, payname)
                        .enqueue(new Callback<BuyPackageModel>() {
                            @Override
                            public void onResponse(Call<BuyPackageModel> call, Response<BuyPackageModel> response) {
                                if (response.isSuccessful()) {
                                    BuyPackageModel buyPackageModel = response.body();
                                    // dialogRentSuccess1 does not read its argument, so a missing
                                    // body still leads to the success dialog.
                                    dialogRentSuccess1(buyPackageModel);

                                } else {
                                    Log.e(TAG, "onResponse: true");
                                    paymentError(response.errorBody());
                                    UIApplication.getAppTracker().trackResponseError(response, call);

                                }
                                if (mLoadding != null && mLoadding.isShowing()) {
                                    mLoadding.dismiss();
                                }
                            }

                            @Override
                            public void onFailure(Call<BuyPackageModel> call, Throwable t) {
                                if (mLoadding != null && mLoadding.isShowing()) {
                                    mLoadding.dismiss();
                                }
                                MessageUtils.showMessageUnknow(t, mActivity);
                                UIApplication.getAppTracker().trackException(t, call);

                            }
                        });
            } else if (payname.equals("type_voucer")) {
                billingService
                        .buyItemByVoucher(packageId)
                        .enqueue(new Callback<BuyPackageModel>() {
                            @Override
                            public void onResponse(Call<BuyPackageModel> call, Response<BuyPackageModel> response) {
                                if (response.isSuccessful()) {
                                    BuyPackageModel buyPackageModel = response.body();
                                    dialogRentSuccess1(buyPackageModel);

                                } else {
                                    Log.e(TAG, "onResponse: true");
                                    paymentError(response.errorBody());
                                    UIApplication.getAppTracker().trackResponseError(response, call);

                                }
                                if (mLoadding != null && mLoadding.isShowing()) {
                                    mLoadding.dismiss();
                                }
                            }

                            @Override
                            public void onFailure(Call<BuyPackageModel> call, Throwable t) {
                                if (mLoadding != null && mLoadding.isShowing()) {
                                    mLoadding.dismiss();
                                }
                                MessageUtils.showMessageUnknow(t, mActivity);
                                UIApplication.getAppTracker().trackException(t, call);
                            }
                        });

            } else if (payname.equals("VNPAY")) {
                String discountCode = "";
                if (mDiscount != null) {
                    discountCode = mDiscount.getCode();
                }
                // The discount code is collected the same way as the other paths; the sourceId is
                // sent exactly as stored.
                billingService.buyItemVnpay(packageId, sourceId, discountCode, 0, payname, "VNPAY").enqueue(new Callback<BuyPackageVnpayModel>() {
                    @Override
                    public void onResponse(Call<BuyPackageVnpayModel> call, Response<BuyPackageVnpayModel> response) {
                        if (response.isSuccessful()) {
                            // A 2xx response whose body is null or flagged as an error also goes
                            // to paymentError. Retrofit's errorBody() is null for a successful
                            // response, so paymentError falls back to the generic unknown-error
                            // message.
                            if (response.body() != null && !response.body().getError()) {
                                // The QR dialog gets the body's message and a callback. Cancel
                                // dismisses the QR dialog and reports 12. Success dismisses it and
                                // shows the rental success dialog.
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
                                        // Posting to the UI thread keeps the dialog work on the
                                        // main thread, whichever thread calls OnSuccess.
                                        mActivity.runOnUiThread(() -> dialogRentSuccess1(null));
                                    }
                                }, response.body().getMessage());
                                // Shown on the activity's fragment manager, so it is a separate
                                // dialog next to this one and not a child of it.
                                vnpayQrFragment.show(mActivity.getFragmentManager(), VnpayQrFragment.class.getSimpleName());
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
                        // Reached after every branch above, so the loading dialog is hidden
                        // whether the QR dialog opened or an error was shown.
                        if (mLoadding != null && mLoadding.isShowing()) {
                            mLoadding.dismiss();
                        }
                    }

                    @Override
                    public void onFailure(Call<BuyPackageVnpayModel> call, Throwable t) {
                        if (mLoadding != null && mLoadding.isShowing()) {
                            mLoadding.dismiss();
                        }
                        MessageUtils.showMessageUnknow(t, mActivity);
                        UIApplication.getAppTracker().trackException(t, call);

                    }
                });
            }
        }

    }


    /**
     * Rents a title at a higher resolution. The mTypePayment argument is not read, the item flags
     * do not change payname, and each branch calls the 4K version of the item endpoint with an
     * extra resolution code. movieRespose must be non-null.
     */
    private void buyTvod4k(int mTypePayment, String packageId) {

        // Uses the movie's max-resolution code if it is present and non-empty, and "4K" otherwise.
        // For example, a null max resolution or an empty code gives "4K".
        String type4k = movieRespose.getMaxResolution() != null && movieRespose.getMaxResolution().getCode() != null &&
                !movieRespose.getMaxResolution().getCode().equals("") ?
                movieRespose.getMaxResolution().getCode() : "4K";
        // The same accepted methods as item purchase in buyVOD, with the same TELCO and MPAY
        // rewrites of sourceId.
        if (payname.equals("CCSTRIPE") || payname.equals(TYPE_PAYMENT_TELCO) || payname.equals(TYPE_PAYMENT_MPAY) || payname.equals(TYPE_PAYMENT_MOMO) || payname.equals(TYPE_PAYMENT_ASIAPAY)) {
            int isTelco = 0;
            if (payname.equals(TYPE_PAYMENT_TELCO)) {
                sourceId = "";
                isTelco = 1;
            } else if (payname.equals(TYPE_PAYMENT_MPAY)) {
                sourceId = "mpay";
            }

            String discountCode = "";
            if (mDiscount != null) {
                discountCode = mDiscount.getCode();
            }
            // Like buyItemMomo, plus the resolution code as the last argument.
            billingService
                    .buyItemMomo4k(packageId, sourceId, discountCode, isTelco, payname, type4k)
                    .enqueue(new Callback<BuyPackageModel>() {
                        @Override
                        public void onResponse(Call<BuyPackageModel> call, Response<BuyPackageModel> response) {
                            if (response.isSuccessful()) {
                                BuyPackageModel buyPackageModel = response.body();
                                dialogRentSuccess1(buyPackageModel);

                            } else {
                                Log.e(TAG, "onResponse: true");
                                paymentError(response.errorBody());
                                UIApplication.getAppTracker().trackResponseError(response, call);

                            }
                            if (mLoadding != null && mLoadding.isShowing()) {
                                mLoadding.dismiss();
                            }
                        }

                        @Override
                        public void onFailure(Call<BuyPackageModel> call, Throwable t) {
                            if (mLoadding != null && mLoadding.isShowing()) {
                                mLoadding.dismiss();
                            }
                            MessageUtils.showMessageUnknow(t, mActivity);
                            UIApplication.getAppTracker().trackException(t, call);

                        }
                    });
        } else if (payname.equals("type_voucer")) {
            billingService
                    .buyItemByVoucher4k(packageId, type4k)
                    .enqueue(new Callback<BuyPackageModel>() {
                        @Override
                        public void onResponse(Call<BuyPackageModel> call, Response<BuyPackageModel> response) {
                            if (response.isSuccessful()) {
                                BuyPackageModel buyPackageModel = response.body();
                                dialogRentSuccess1(buyPackageModel);

                            } else {
                                Log.e(TAG, "onResponse: true");
                                paymentError(response.errorBody());
                                UIApplication.getAppTracker().trackResponseError(response, call);
                            }
                            if (mLoadding != null && mLoadding.isShowing()) {
                                mLoadding.dismiss();
                            }
                        }

                        @Override
                        public void onFailure(Call<BuyPackageModel> call, Throwable t) {
                            if (mLoadding != null && mLoadding.isShowing()) {
                                mLoadding.dismiss();
                            }
                            MessageUtils.showMessageUnknow(t, mActivity);
                            UIApplication.getAppTracker().trackException(t, call);

                        }
                    });

        } else if (payname.equals("VNPAY")) {
            String discountCode = "";
            if (mDiscount != null) {
                discountCode = mDiscount.getCode();
            }
            billingService.buyItemVnpay4k(
                    packageId, sourceId, discountCode, 0, payname, "VNPAY", type4k)
                    .enqueue(new Callback<BuyPackageVnpayModel>() {
                        @Override
                        public void onResponse(Call<BuyPackageVnpayModel> call, Response<BuyPackageVnpayModel> response) {
                            if (response.isSuccessful()) {
                                if (response.body() != null && !response.body().getError()) {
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
                                            mActivity.runOnUiThread(() -> dialogRentSuccess1(null));
                                        }
                                    }, response.body().getMessage());
                                    vnpayQrFragment.show(mActivity.getFragmentManager(), VnpayQrFragment.class.getSimpleName());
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
                            if (mLoadding != null && mLoadding.isShowing()) {
                                mLoadding.dismiss();
                            }
                        }

                        @Override
                        public void onFailure(Call<BuyPackageVnpayModel> call, Throwable t) {
                            if (mLoadding != null && mLoadding.isShowing()) {
                                mLoadding.dismiss();
                            }
                            MessageUtils.showMessageUnknow(t, mActivity);
                            UIApplication.getAppTracker().trackException(t, call);

                        }
                    });
        }


    }

    /**
     * Builds the rental confirmation from a string resource plus the movie's known-as name,
     * upper-cased and quoted. For example, "abc" gives the suffix  "ABC". It also saves the
     * preference flag "refrshrental" as true. Submit reports 11 and cancel reports 0, and both
     * dismiss the dialog. The argument is never read.
     */
    private void dialogRentSuccess1(BuyPackageModel buyPackageModel) {
        // getKnownAs() must return non-null, because toUpperCase is called on it directly.
        String title = " \"" + movieRespose.getKnownAs().toUpperCase() + "\".";
        String content = mActivity.getString(R.string.str_rent_title1) + title;
        mTitle = mActivity.getString(R.string.str_rent_title);
        if (sfUtils != null) {
            sfUtils.putBoolean("refrshrental", true);
        }
        mMessageDialog = DialogUtils.dialogConfirmSmall1(mActivity, new ConfirmCallBack() {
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
        }, mTitle, content, getString(R.string.str_rent_des), mActivity.getString(R.string.str_later), mActivity.getString(R.string.str_watch_now), true);
        // Shown without the activity-finishing check that paymentError and dialogBuyPackageSuccess
        // apply.
        mMessageDialog.show();
    }


    /**
     * Reads the error body as JSON into a ResponseError. Any exception falls back to the generic
     * unknown-error text: a null body, a read failure or malformed JSON. So does a null parse
     * result, which Gson returns for an empty body.
     */
    private void paymentError(ResponseBody errorBody) {
        ResponseError responseError;
        try {
            String err = errorBody.string();
            responseError = new Gson().fromJson(err, ResponseError.class);
        } catch (Exception e) {
            responseError = new ResponseError();
            responseError.setMessage(mActivity.getString(R.string.str_unknow_message));
        }
        if (responseError == null) {
            responseError = new ResponseError();
            responseError.setMessage(mActivity.getString(R.string.str_unknow_message));
        }

        // Acknowledging dismisses the dialog first and then reports 0, so the host learns the
        // outcome only after the user closes it.
        mMessageDialog = DialogUtils.dialogMessage(mActivity, new MessageCallBack() {
            @Override
            public void OnSubmit() {
                mMessageDialog.dismiss();
                if (mCallBack != null) {
                    mCallBack.payMentStatus(0);
                }
            }
        }, mActivity.getString(R.string.payment_error), responseError.getMessage(), mActivity.getString(R.string.str_done));
        // Building the dialog happens either way; it is only shown while the activity is alive and
        // not finishing.
        if (mActivity != null && !mActivity.isFinishing()) {
            mMessageDialog.show();
        }
    }


    /**
     * Shows the server's message after a package purchase. Its single button reports 0, not the 11
     * that rental success reports.
     */
    private void dialogBuyPackageSuccess(String message) {
        mMessageDialog = DialogUtils.dialogMessage(mActivity, new MessageCallBack() {
            @Override
            public void OnSubmit() {
                mMessageDialog.dismiss();
                if (mCallBack != null) {
                    mCallBack.payMentStatus(0);
                }
            }
        }, mActivity.getString(R.string.buy_package_success), message, mActivity.getString(R.string.str_done));
        // Like paymentError, this shows the dialog only while the activity is alive.
        if (mActivity != null && !mActivity.isFinishing()) {
            mMessageDialog.show();
        }
    }

    @Override
    public void onResume() {
        // The key listener is set again on every resume. It returns true only on ACTION_DOWN of
        // the listed keys, so those presses are consumed. Other keys, back among them, go on to
        // the dialog's default handling.
        super.onResume();
        // Consume digit and channel up/down key presses while the payment is in progress
        getDialog().setOnKeyListener((dialogInterface, i, keyEvent) ->
                keyEvent.getAction() == KeyEvent.ACTION_DOWN &&
                        (i == KeyEvent.KEYCODE_0
                                || i == KeyEvent.KEYCODE_1
                                || i == KeyEvent.KEYCODE_2
                                || i == KeyEvent.KEYCODE_3
                                || i == KeyEvent.KEYCODE_4
                                || i == KeyEvent.KEYCODE_5
                                || i == KeyEvent.KEYCODE_6
                                || i == KeyEvent.KEYCODE_7
                                || i == KeyEvent.KEYCODE_8
                                || i == KeyEvent.KEYCODE_9
                                || i == KeyEvent.KEYCODE_CHANNEL_UP
                                || i == KeyEvent.KEYCODE_CHANNEL_DOWN));
    }


    /**
     * Called from onCreateView with the inflated root; its body is empty, so the layout is
     * displayed as inflated.
     */
    private void initView(View view) {

    }
}
