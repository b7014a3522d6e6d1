/*
 * Runs the in-app purchase of a subscription package through chains of asynchronous Retrofit
 * calls, each followed by a dialog fragment. One chain starts from the user's current package and
 * a package picker. The other starts from the user's current payment source and either a
 * confirmation dialog or a method picker. Both end in payPackage. That method ensures a payment
 * token, then matches a saved source to the package's method type. It either opens a dialog to
 * link a new method or checks promotions and shows the progress fragment. The final result goes to
 * the registered _CallbackPayment, and the shared loading dialog is shown and dismissed along the
 * way.
 */
package movies.fimplus.vn.andtv.manager;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.text.TextUtils;

import java.util.List;

import movies.fimplus.vn.andtv.R;
import movies.fimplus.vn.andtv.UIApplication;
import movies.fimplus.vn.andtv.activity.MessageUtils;
import movies.fimplus.vn.andtv.callback.MainCallBack;
import movies.fimplus.vn.andtv.callback.MessageCallBack;
import movies.fimplus.vn.andtv.fragment.MethodPaymentFragment;
import movies.fimplus.vn.andtv.fragment.PaymentProgressFragment;
import movies.fimplus.vn.andtv.fragment.PhoneCardFragment;
import movies.fimplus.vn.andtv.fragment.PhoneCardPaymentConfirm;
import movies.fimplus.vn.andtv.fragment.TelcoListFragment;
import movies.fimplus.vn.andtv.fragment.VisaStep1Fragment;
import movies.fimplus.vn.andtv.fragment.asiapay.AsiapayStep1Fragment;
import movies.fimplus.vn.andtv.fragment.momo.MomoStep1Fragment;
import movies.fimplus.vn.andtv.fragment.paymentScreen.paymentSvod.ComparisonFragment;
import movies.fimplus.vn.andtv.fragment.paymentScreen.paymentSvod.ConfirmFragment;
import movies.fimplus.vn.andtv.fragment.paymentScreen.paymentSvod.SelectMethodFragment;
import movies.fimplus.vn.andtv.fragment.paymentScreen.paymentSvod.SelectPackageFragment;
import movies.fimplus.vn.andtv.fragment.redemcode.InputDiscountCodeFragment;
import movies.fimplus.vn.andtv.model.CurrentPayment;
import movies.fimplus.vn.andtv.model.ItemVip;
import movies.fimplus.vn.andtv.model.billing.CheckCreaditCard;
import movies.fimplus.vn.andtv.model.billing.CodeDiscount;
import movies.fimplus.vn.andtv.model.billing.DetailsMyPackage;
import movies.fimplus.vn.andtv.model.payment.DefaultPayment;
import movies.fimplus.vn.andtv.model.payment.MethodsAndSourcesResponse;
import movies.fimplus.vn.andtv.model.user.UserInfo;
import movies.fimplus.vn.andtv.payment_svod.PackageFragmentV2;
import movies.fimplus.vn.andtv.paymentv2.vnpay.VnpaySysnFragment;
import movies.fimplus.vn.andtv.service.BillingService;
import movies.fimplus.vn.andtv.service.ServiceUtils;
import movies.fimplus.vn.andtv.syncmomo.SyncMomoDialogFragment;
import movies.fimplus.vn.andtv.utils.ActivityUtils;
import movies.fimplus.vn.andtv.utils.Constants;
import movies.fimplus.vn.andtv.utils.DialogUtils;
import movies.fimplus.vn.andtv.utils.SFUtils;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds one Activity and reuses the same fragment fields across flows, so each instance drives one
 * purchase at a time. Showing a fragment of a kind already held dismisses the earlier one first,
 * where the code checks for it.
 */
public class PaymentManager {

    /**
     * Static switches shared by every instance: when false, showNewAddMethodPayment skips the
     * matching method type and shows nothing for it. The CCSTRIPE branch has no switch.
     */
    public static boolean isEnableMomo = true;
    public static boolean isEnableVnPay = true;

    public static boolean isEnableAsiaPay = true;

    public static boolean isEnableSMS = true;

    /**
     * The Activity supplies the fragment manager, the application object, SFUtils and the loading
     * dialog, so it must not be null.
     */
    private Activity mActivity;
    private String mMovieName;

    private UIApplication application;
    private SFUtils mSfUtils;
    /**
     * One loading dialog shared by every request chain. Later steps re-show it, and cancel
     * callbacks or error branches dismiss it, so it can stay visible across several requests.
     */
    private Dialog mLoadding;

    /**
     * Set to true when the package request returns a non-empty package id. It is never reset to
     * false on this instance.
     */
    private boolean mHadPackage = false;

    private List<MethodsAndSourcesResponse.SourcesBean> sourceResponses;
    private MethodsAndSourcesResponse.MethodsBean methodResponse;
    /**
     * Only when true do the cancel callbacks of the link-new-method dialogs report onBuy(false);
     * otherwise a cancel there reports nothing.
     */
    private boolean mIsMoviePlayer = false;
    /**
     * Set by the boolean entry point; confirmPackage reads it to decide whether to store true
     * under KEY_BUY_CLVB once the progress fragment is shown.
     */
    private boolean mIsClvbEvent = false;
    private Dialog mDialog;
    private Dialog mDialogUpdatePackage;

    /**
     * Register before starting a flow: every report checks for null, so with no callback the
     * outcome is silently dropped.
     */
    public void setCallback(_CallbackPayment pCallbackPayment) {
        this.mCallbackPayment = pCallbackPayment;
    }

    SyncMomoDialogFragment syncMomoDialogFragment;
    private TelcoListFragment telcoListFragment;
    Dialog mMessageDialog;
    private PackageFragmentV2 packageFragment;
    private MethodPaymentFragment methodPaymentFragment;
    ComparisonFragment comparisonFragment = null;
    SelectPackageFragment selectPackageFragment = null;
    InputDiscountCodeFragment inputDiscountCodeFragment = null;
    private PhoneCardFragment phoneCardFragment;
    private PhoneCardPaymentConfirm phoneCardPaymentConfirm;
    private VisaStep1Fragment visaStep1Fragment;
    private MomoStep1Fragment momoStep1Fragment;
    private VnpaySysnFragment vnpaySysnFragment;
    private SelectMethodFragment selectMethodFragment = null;
    private ConfirmFragment confirmFragment = null;
    private BillingService billingService;
    private PaymentProgressFragment paymentFragment;
    private AsiapayStep1Fragment asiapayStep1Fragment;
    /**
     * Built by getCurrentMethodFromSourceAndMethodApi and only ever assigned, never cleared, so a
     * value from an earlier call on this instance stays when a later response yields no current
     * source.
     */
    private CurrentPayment mCurrentPayment;
    private List<ItemVip> mList;
    /**
     * Receives onBuy(true) only for progress status 0, and onBuy(false) on request errors and
     * cancels.
     */
    private _CallbackPayment mCallbackPayment;
    private String mMovieId;

    /**
     * Creates the loading dialog and SFUtils up front, so every later step may use them without
     * setup.
     */
    public PaymentManager(Activity pActivity) {
        this.mActivity = pActivity;
        mLoadding = DialogUtils.loadding(mActivity);
        application = (UIApplication) mActivity.getApplication();
        mSfUtils = new SFUtils(mActivity);


    }

    /**
     * pIsMovie must be non-null because it is unboxed into the primitive mIsMoviePlayer.
     */
    public PaymentManager(Activity pActivity, Boolean pIsMovie) {
        this.mActivity = pActivity;
        mLoadding = DialogUtils.loadding(mActivity);
        application = (UIApplication) mActivity.getApplication();
        mSfUtils = new SFUtils(mActivity);
        mIsMoviePlayer = pIsMovie;


    }

    /**
     * Entry point that starts from the user's current package. The loader shows only while the
     * Activity is alive, and pIsHetPhi is not read. Success leads to the package picker, and
     * failure reports onBuy(false) with a server message.
     */
    public void handlePaymentForPlayMovieInPackage(String pMovieId, boolean pIsHetPhi) {
        if (mLoadding != null && mActivity != null && !mActivity.isFinishing())
            mLoadding.show();
        this.mMovieId = pMovieId;
        // Clears the KEY_BUY_CLVB flag at the start of this flow so that a stale true from an
        // earlier purchase does not carry over.
        mSfUtils.putBoolean(SFUtils.KEY_BUY_CLVB, false);

        ServiceUtils.createBillingService(mActivity).getMyPackage().enqueue(new Callback<DetailsMyPackage>() {
            @Override
            public void onResponse(Call<DetailsMyPackage> call, Response<DetailsMyPackage> response) {
                if (response.isSuccessful()) {
                    // The body is dereferenced without a null check, so a successful response must
                    // carry a body.
                    if (!TextUtils.isEmpty(response.body().getPackageId())) {
                        mHadPackage = true;
                    }
                    // The picker opens on every successful response, whether or not the user
                    // already has a package.
                    showSelectPackageFragment();
                } else {
                    // The Activity check comes before the callback so a finished screen does not
                    // receive a result.
                    if (ActivityUtils.checkActivity(mActivity)) {
                        if (mCallbackPayment != null) {
                            mCallbackPayment.onBuy(false);
                        }
                    }

                    MessageUtils.showMessagepayment(response.errorBody(), 0, mActivity);
                    UIApplication.getAppTracker().trackResponseError(response, call);
                }
                // The loader is dismissed after either branch, and only if the Activity is still
                // alive.
                if (mLoadding != null && mActivity != null && !mActivity.isFinishing()) {
                    if (mLoadding.isShowing()) {
                        mLoadding.dismiss();
                    }
                }
            }

            @Override
            public void onFailure(Call<DetailsMyPackage> call, Throwable t) {
                if (mLoadding != null && mActivity != null && !mActivity.isFinishing()) {
                    if (mLoadding.isShowing()) {
                        mLoadding.dismiss();
                    }
                }
                MessageUtils.showMessageUnknow(t, mActivity);
                if (ActivityUtils.checkActivity(mActivity)) {
                    if (mCallbackPayment != null) {
                        mCallbackPayment.onBuy(false);
                    }
                }
                UIApplication.getAppTracker().trackException(t, call);
            }
        });

    }


    /**
     * Entry point for the current-payment flow: it records isClvb for confirmPackage and leaves
     * the loader showing through the three requests that follow.
     */
    public void handlePaymentForPlayMovieInPackage(boolean isClvb) {
        if (mLoadding != null && mActivity != null && !mActivity.isFinishing())
            mLoadding.show();
        mIsClvbEvent = isClvb;
        getCurrentMethodFromSourceAndMethodApi();
    }

    /**
     * Dismisses any earlier picker and sends a screen event before showing a new one. Picking a
     * package goes to payPackage; either cancel reports onBuy(false).
     */
    private void showSelectPackageFragment() {
        if (selectPackageFragment != null) {
            selectPackageFragment.dismiss();
        }
        if (application != null) {
            application.sendScreen(Constants.GtmScreenName.PackageType.getValue());
        }
        selectPackageFragment = SelectPackageFragment.newInstance(mActivity, mMovieId,
                new ConfirmFragment.PayPackageCallBack() {
                    @Override
                    public void onClickPackage(ItemVip itemVip, CodeDiscount codeDiscount, Boolean isHasCurrentPayment) {
                        if (itemVip != null) {
                            // A null item is ignored and nothing is reported, so the picker
                            // remains the user's only way out.
                            payPackage(itemVip, codeDiscount, isHasCurrentPayment);
                        }
                    }

                    @Override
                    public void onCancel() {
                        if (selectPackageFragment != null) {
                            selectPackageFragment.dismiss();
                        }
                        if (ActivityUtils.checkActivity(mActivity)) {
                            if (mCallbackPayment != null) {
                                mCallbackPayment.onBuy(false);
                            }
                        }
                    }

                    @Override
                    public void onCancelAll() {
                        if (selectPackageFragment != null) {
                            selectPackageFragment.dismiss();
                        }
                        if (comparisonFragment != null) {
                            comparisonFragment.dismiss();
                        }
                        if (ActivityUtils.checkActivity(mActivity)) {
                            if (mCallbackPayment != null) {
                                mCallbackPayment.onBuy(false);
                            }
                        }
                    }
                });
        selectPackageFragment.show(mActivity.getFragmentManager(),
                SelectPackageFragment.class.getSimpleName());
    }

    /**
     * Only type, itemVip and codeDiscount are forwarded; discountCode and isHasCurrentPayment are
     * not used. payPackage always passes type 1, and that value reaches the progress fragment
     * through confirmPackage.
     */
    public void payNew(int type, final ItemVip itemVip, String discountCode, final CodeDiscount codeDiscount, final
    Boolean isHasCurrentPayment) {
        getSourceDataMethod(itemVip, codeDiscount, type);
    }

    /**
     * Opens the dialog that links a new payment method of the package's method type. On success
     * the dialog calls payPackage again, which fetches sources once more; the new source then
     * matches and the flow continues into confirmPackage. For example, a MOMO package with no
     * saved MOMO source opens the sync dialog, and after linking, the second pass confirms the
     * purchase.
     */
    private void showNewAddMethodPayment(final ItemVip itemVip, final CodeDiscount codeDiscount) {
        String methodType = itemVip.getMethodsBean().getType();

        // The checks are separate ifs, not else-ifs, but the literals differ, so at most one
        // dialog opens. An unknown type opens nothing. getMethodsBean() and its type must be
        // non-null.
        if (methodType.equals("CCSTRIPE")) {
            visaStep1Fragment = VisaStep1Fragment.newInstance(new VisaStep1Fragment.CallBack() {
                @Override
                public void OnSuccess() {
                    if (methodPaymentFragment != null)
                        methodPaymentFragment.dismiss();

                    // Marks the item as non-telco before retrying, because isTelco() is sent with
                    // the promotion check in confirmPackage.
                    itemVip.setTelco(0);
                    if (visaStep1Fragment != null) visaStep1Fragment.dismiss();
                    payPackage(itemVip, codeDiscount, false);

                }

                @Override
                public void OnCancel() {
                    // A cancel in this dialog does not dismiss it here, unlike the other method
                    // dialogs, which dismiss themselves in OnCancel.
                    if (mIsMoviePlayer) {
                        if (ActivityUtils.checkActivity(mActivity)) {
                            if (mCallbackPayment != null) {
                                mCallbackPayment.onBuy(false);
                            }
                        }
                    }
                }
            }, mActivity);
            visaStep1Fragment.show(mActivity.getFragmentManager(),
                    "");
        }

        // The MOMO dialog is created with the literal "SVOD". On success it closes both itself and
        // methodPaymentFragment before retrying the purchase.
        if (isEnableMomo) {
            if (methodType.equals("MOMO")) {
                syncMomoDialogFragment = SyncMomoDialogFragment.newInstance(mActivity, "SVOD", new MainCallBack() {
                    @Override
                    public void OnSuccess() {
                        if (syncMomoDialogFragment != null) syncMomoDialogFragment.dismiss();
                        if (methodPaymentFragment != null)
                            methodPaymentFragment.dismiss();
                        payPackage(itemVip, codeDiscount, false);
                    }

                    @Override
                    public void OnCancel() {
                        if (syncMomoDialogFragment != null) syncMomoDialogFragment.dismiss();
                        if (mIsMoviePlayer) {
                            if (ActivityUtils.checkActivity(mActivity)) {
                                if (mCallbackPayment != null) {
                                    mCallbackPayment.onBuy(false);
                                }
                            }
                        }
                    }
                });
                syncMomoDialogFragment.show(mActivity.getFragmentManager(),
                        SyncMomoDialogFragment.class.getSimpleName());
            }
        }

        // The VNPAY branch closes only its own dialog on success and cancel before retrying or
        // reporting.
        if (isEnableVnPay) {
            if (methodType.equals("VNPAY")) {
                vnpaySysnFragment = VnpaySysnFragment.newInstance(mActivity, new
                        MainCallBack() {
                            @Override
                            public void OnSuccess() {
                                if (vnpaySysnFragment != null) vnpaySysnFragment.dismiss();
                                payPackage(itemVip, codeDiscount, false);
                            }

                            @Override
                            public void OnCancel() {
                                if (vnpaySysnFragment != null) vnpaySysnFragment.dismiss();
                                if (mIsMoviePlayer) {
                                    if (ActivityUtils.checkActivity(mActivity)) {
                                        if (mCallbackPayment != null) {
                                            mCallbackPayment.onBuy(false);
                                        }
                                    }
                                }
                            }
                        });
                vnpaySysnFragment.show(mActivity.getFragmentManager(),
                        VnpaySysnFragment.class.getSimpleName());
            }
        }
        // ASIAPAY alone dismisses a leftover dialog before creating a new one, so repeated
        // attempts do not stack dialogs.
        if (isEnableAsiaPay) {
            if (methodType.equals("ASIAPAY")) {
                if (asiapayStep1Fragment != null) {
                    asiapayStep1Fragment.dismiss();
                }
                asiapayStep1Fragment = AsiapayStep1Fragment.newInstance(new AsiapayStep1Fragment.CallBack() {
                    @Override
                    public void OnSuccess() {
                        if (asiapayStep1Fragment != null) asiapayStep1Fragment.dismiss();
                        payPackage(itemVip, codeDiscount, false);
                    }


                    @Override
                    public void OnCancel() {
                        if (asiapayStep1Fragment != null) asiapayStep1Fragment.dismiss();
                        if (mIsMoviePlayer) {
                            if (ActivityUtils.checkActivity(mActivity)) {
                                if (mCallbackPayment != null) {
                                    mCallbackPayment.onBuy(false);
                                }
                            }
                        }
                    }
                }, mActivity);
                asiapayStep1Fragment.show(mActivity.getFragmentManager(), "");
            }

        }

    }

    /**
     * Gate before every purchase attempt: a non-empty stored payment token goes straight to
     * payNew. Otherwise loginPayment runs first, its success continues the purchase, and its
     * failure shows the error body, if any, and reports onBuy(false).
     */
    private void payPackage(final ItemVip itemVip, final CodeDiscount
            codeDiscount, final Boolean isHasCurrentPayment) {
        if (mSfUtils.getPaymentToken() != null && !mSfUtils.getPaymentToken().isEmpty()) {
            payNew(1, itemVip, null, codeDiscount, isHasCurrentPayment);
        } else {
            new AccountManager(mActivity, new AccountManager._CallbackLogin() {
                @Override
                public void onFailure(int statusCode, ResponseBody errorBody) {
                    if (errorBody != null) {
                        MessageUtils.showMessagepayment(errorBody, 0, mActivity);
                    }
                    if (ActivityUtils.checkActivity(mActivity)) {
                        if (mCallbackPayment != null) {
                            mCallbackPayment.onBuy(false);
                        }
                    }


                }

                @Override
                public void onSuccess(int statusCode, UserInfo userInfo) {
                    payNew(1, itemVip, null, codeDiscount, isHasCurrentPayment);
                }
            }).loginPayment();
        }
    }

    /**
     * Fetches the saved sources and looks for one whose type equals the package's method type. If
     * none matches or the list is empty, it opens the add-method dialog; otherwise it confirms
     * with the matched source. A failed response shows the server message and reports nothing to
     * the callback.
     */
    private void getSourceDataMethod(ItemVip itemVip, CodeDiscount codeDiscount, int type) {
        if (mLoadding != null) {
            mLoadding.show();
        }
        ServiceUtils.createPaymentService(mActivity).getMethodAndSources(null)
                .enqueue(new Callback<MethodsAndSourcesResponse>() {
                    @Override
                    public void onResponse(Call<MethodsAndSourcesResponse> call,
                                           Response<MethodsAndSourcesResponse> response) {
                        if (response.isSuccessful()) {
                            sourceResponses = response.body().getSources();
                            // Each source must have a non-null type, since equals is called on it.
                            if (sourceResponses != null && sourceResponses.size() > 0) {
                                // the last saved source of the chosen method type wins
                                MethodsAndSourcesResponse.SourcesBean responseDefault = null;
                                for (MethodsAndSourcesResponse.SourcesBean source : sourceResponses) {
                                    if (source.getType().equals(itemVip.getMethodsBean().getType())) {
                                        responseDefault = source;
                                    }
                                }

                                // No saved source of this type means the user must link one before
                                // paying, so control passes to showNewAddMethodPayment.
                                if (responseDefault == null) {

                                    showNewAddMethodPayment(itemVip, codeDiscount);

                                } else {
                                    // A matched source with an empty id gives neither a dialog nor
                                    // a callback; only the loader is dismissed below.
                                    if (!responseDefault.getId().isEmpty()) {
                                        confirmPackage(itemVip, mSfUtils, codeDiscount, type, responseDefault);
                                    }
                                }
                                // The loader is dismissed right after the dialog or the next
                                // request starts. confirmPackage re-shows it when the dialog is
                                // not already showing.
                                mLoadding.dismiss();

                            } else {
                                // Example: a sources list of size 0 takes this branch and goes
                                // straight to linking a new method.
                                mLoadding.dismiss();
                                showNewAddMethodPayment(itemVip, codeDiscount);

                            }

                        } else {
                            // The loader is dismissed before the error message so the message is
                            // not covered.
                            mLoadding.dismiss();
                            MessageUtils.showMessagepayment(response.errorBody(), 0, mActivity);

                        }
                    }

                    @Override
                    public void onFailure(Call<MethodsAndSourcesResponse> call, Throwable t) {
                        mLoadding.dismiss();
                        MessageUtils.showMessageUnknow(t, mActivity);

                    }
                });
    }

    /**
     * Checks for a promotion on the package with the chosen source id and telco flag. It may swap
     * the package id, then shows PaymentProgressFragment, whose status decides the callback
     * result. Errors show a message dialog and are tracked.
     */
    private void confirmPackage(final ItemVip mItemVip, final SFUtils sfUtils, final CodeDiscount
            codeDiscount, final int type, MethodsAndSourcesResponse
                                        .SourcesBean pCurrentSource) {
        // Tracking runs inside try/catch, so a tracker exception is printed and the purchase still
        // proceeds.
        try {
            UIApplication.getAppTracker().trackEvent("choose_package", "touch", mItemVip.getId());
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mLoadding != null) {
            if (!mLoadding.isShowing()) {
                mLoadding.show();
            }
        }
        // The loader is shown only if hidden, so calling this right after getSourceDataMethod does
        // not double-show it.
        ServiceUtils.createBillingService(mActivity).checkCreaditCardPromo(mItemVip.getId(),
                pCurrentSource.getId(), mItemVip.isTelco())
                .enqueue(new Callback<CheckCreaditCard>() {
                    @Override
                    public void onResponse(Call<CheckCreaditCard> call, Response<CheckCreaditCard>
                            response) {
                        if (response.isSuccessful()) {
                            CheckCreaditCard checkPromo = response.body();
                            checkPromo.getMessage();
                            // A non-empty new package id replaces the item's id before the
                            // progress fragment receives it. For example, if the response names a
                            // different package, payment proceeds for that id instead of the one
                            // picked.
                            if (!TextUtils.isEmpty(checkPromo.getNewPackageId())) {
                                mItemVip.setId(checkPromo.getNewPackageId());
                            }

                            // Dismisses a progress fragment left from an earlier attempt, since
                            // the field is reused.
                            if (paymentFragment != null) {
                                paymentFragment.dismiss();
                            }

                            paymentFragment = PaymentProgressFragment.newInstance(mActivity, new PaymentProgressFragment.CallBack() {
                                        @Override
                                        public void payMentStatus(int status) {
                                            if (paymentFragment != null) paymentFragment.dismiss();
                                            // Status 0 is the only case that reports success
                                            // through onBuy(true). Every other status, 12
                                            // included, only stores false under KEY_BUY_CLVB and
                                            // reports nothing to the callback.
                                            if (status == 0) {
                                                if (ActivityUtils.checkActivity(mActivity)) {
                                                    if (mCallbackPayment != null) {
                                                        mCallbackPayment.onBuy(true);
                                                    }
                                                }

                                            } else if (status == 12) {
                                                if (sfUtils != null) {
                                                    sfUtils.putBoolean(SFUtils.KEY_BUY_CLVB, false);
                                                }

                                            } else {
                                                if (sfUtils != null) {
                                                    sfUtils.putBoolean(SFUtils.KEY_BUY_CLVB, false);
                                                }
                                            }
                                        }
                                    },
                                    codeDiscount, mItemVip, type, pCurrentSource);
                            paymentFragment.show(mActivity.getFragmentManager(),
                                    "");
                            // Stored after the fragment is shown and before any status arrives; a
                            // nonzero status later resets it to false.
                            if (mIsClvbEvent) {
                                if (mSfUtils != null) {
                                    mSfUtils.putBoolean(SFUtils.KEY_BUY_CLVB, true);
                                }
                            }
                        } else {
                            // On a failed response the server's error text goes into the shared
                            // message dialog, and the callback is not notified.
                            String errorContent = MessageUtils.getString(response.errorBody(),
                                    mActivity);
                            showMessageView(errorContent);
                            UIApplication.getAppTracker().trackResponseError(response, call);
                        }
                        // Dismissed in both branches after the response is handled, but only if
                        // still showing.
                        if (mLoadding != null) {
                            if (mLoadding.isShowing()) {
                                mLoadding.dismiss();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<CheckCreaditCard> call, Throwable t) {
                        if (mLoadding != null) {
                            if (mLoadding.isShowing()) {
                                mLoadding.dismiss();
                            }
                        }
                        MessageUtils.showMessageUnknow(t, mActivity);
                        UIApplication.getAppTracker().trackException(t, call);
                    }
                });
    }

    /**
     * Replaces mMessageDialog each time, so OnSubmit closes the dialog the field currently holds.
     * Content may be null, as when loadPackages gets an empty list.
     */
    private void showMessageView(String pContent) {
        if (mActivity != null) {
            mMessageDialog = DialogUtils.dialogMessage(mActivity,
                    new MessageCallBack() {
                        @Override
                        public void OnSubmit() {
                            mMessageDialog.dismiss();
                        }
                    }, mActivity.getString(R.string.register_package_title), pContent,
                    mActivity.getString(R.string.str_back));
            mMessageDialog.show();
        }
    }

    /**
     * Single result hook for the purchase flows: true only after a payment status of 0, false for
     * errors and cancels.
     */
    public interface _CallbackPayment {
        void onBuy(boolean status);
    }

    /**
     * Step one of the current-payment flow. It picks the first source flagged current, finds the
     * method of the same type, and copies both into mCurrentPayment with null fields replaced by
     * empty strings. A known method type goes to getdataCurrentMethod; otherwise loadPackages("")
     * is called.
     */
    private void getCurrentMethodFromSourceAndMethodApi() {
        ServiceUtils.createPaymentService(mActivity).getMethodAndSources(null)
                .enqueue(new Callback<MethodsAndSourcesResponse>() {
                    @Override
                    public void onResponse(Call<MethodsAndSourcesResponse> call,
                                           Response<MethodsAndSourcesResponse> response) {
                        // A fresh object each time, but it reaches mCurrentPayment only when a
                        // method matches the current source's type.
                        CurrentPayment currentPayment = new CurrentPayment();
                        if (response.isSuccessful()) {
                            List<MethodsAndSourcesResponse.MethodsBean> methodDataBeanList =
                                    response.body().getMethods();
                            List<MethodsAndSourcesResponse.SourcesBean> sourcesBeanList =
                                    response.body().getSources();
                            DefaultPayment defaultPayment = new DefaultPayment();
                            if (methodDataBeanList != null && methodDataBeanList.size() > 0 &&
                                    sourcesBeanList != null && sourcesBeanList.size() > 0) {
                                // Only the first source with isCurrent equal to 1 is used; break
                                // skips the rest.
                                for (MethodsAndSourcesResponse.SourcesBean source : sourcesBeanList) {
                                    if (source.getIsCurrent() == 1) {
                                        defaultPayment.setSource(source);
                                        break;
                                    }
                                }
                                // A current source with a null or empty type gives no
                                // CurrentPayment, which leads to the method-less package list
                                // below.
                                if (defaultPayment.getSource() != null && defaultPayment.getSource().getType() != null && !defaultPayment.getSource().getType().isEmpty()) {
                                    for (MethodsAndSourcesResponse.MethodsBean method : methodDataBeanList) {
                                        if (method.getType().equals(defaultPayment.getSource().getType())) {
                                            defaultPayment.setMethod(method);
                                            // Every optional field is null-checked, and expiry
                                            // month and year are turned into strings. For example,
                                            // a source with no brand gets "" for brand, while the
                                            // others keep their values.
                                            CurrentPayment.DetailBean detailBean = new CurrentPayment.DetailBean(
                                                    (defaultPayment.getSource().getCardHolder() != null ?
                                                            defaultPayment.getSource().getCardHolder() : ""),
                                                    (defaultPayment.getSource().getBrand() != null ?
                                                            defaultPayment.getSource().getBrand() : ""),
                                                    (defaultPayment.getSource().getLast4() != null ?
                                                            defaultPayment.getSource().getLast4() : ""),
                                                    (defaultPayment.getSource().getExpMonth() != null ?
                                                            defaultPayment.getSource().getExpMonth().toString() : ""),
                                                    (defaultPayment.getSource().getExpYear() != null ?
                                                            defaultPayment.getSource().getExpYear().toString() : ""),
                                                    (defaultPayment.getSource().getCountry() != null ?
                                                            defaultPayment.getSource().getCountry() : ""),
                                                    "",
                                                    "",
                                                    (defaultPayment.getSource().getIcon() != null ?
                                                            defaultPayment.getSource().getIcon() : ""),
                                                    (defaultPayment.getMethod().getName() != null ?
                                                            defaultPayment.getMethod().getName() :
                                                            ""),
                                                    (defaultPayment.getMethod().getShortDescription() != null ? defaultPayment.getMethod().getShortDescription() : ""));
                                            currentPayment.setId(defaultPayment.getSource().getId() != null ? defaultPayment.getSource().getId() : "");
                                            currentPayment.setIsCurrent(true);
                                            currentPayment.setMethodType(defaultPayment.getSource().getType() != null ? defaultPayment.getSource().getType() : "");
                                            currentPayment.setName(defaultPayment.getMethod().getName() != null ? defaultPayment.getMethod().getName() : "");
                                            currentPayment.setIcon(defaultPayment.getSource().getIcon() != null ? defaultPayment.getSource().getIcon() : "");
                                            currentPayment.setPackages(defaultPayment.getMethod().getPackages() != null ? defaultPayment.getMethod().getPackages() : "");
                                            currentPayment.setShortDescription(defaultPayment.getMethod().getShortDescription() != null ? defaultPayment.getMethod().getShortDescription() : "");
                                            currentPayment.setDetail(detailBean);
                                            // If several methods share the source's type, the loop
                                            // keeps overwriting the same object, so the last
                                            // matching method's fields win.
                                            mCurrentPayment = currentPayment;
                                        }
                                    }
                                }
                            }
                            // Branches on mCurrentPayment, which may hold a value from an earlier
                            // call when this response matched nothing.
                            if (mCurrentPayment != null && mCurrentPayment.getMethodType() != null && !mCurrentPayment.getMethodType().isEmpty()) {
                                getdataCurrentMethod(mCurrentPayment.getMethodType());
                            } else {
                                loadPackages("");
                            }
                        } else {
                            // A failed response still falls through to the method-less package
                            // list; no error is shown and the loader stays up.
                            loadPackages("");
                        }
                    }

                    // A network failure ends the flow with a message dialog and no callback
                    // result.
                    @Override
                    public void onFailure(Call<MethodsAndSourcesResponse> call, Throwable t) {
                        if (mLoadding != null) {
                            if (mLoadding.isShowing()) {
                                mLoadding.dismiss();
                            }
                        }
                        String message = MessageUtils.getUnknowMessage(t, mActivity);
                        showMessageView(message);
                        UIApplication.getAppTracker().trackException(t, call);
                    }
                });
    }

    /**
     * Fetches methods and sources again and keeps the last method whose type equals the given one.
     * showConfirmFragmentClvb later attaches that method to the package item. With a match it
     * loads packages for that type; without one it only dismisses the loader.
     */
    private void getdataCurrentMethod(final String mHasMethodPayment) {
        ServiceUtils.createPaymentService(mActivity).getMethodAndSources(null)
                .enqueue(new Callback<MethodsAndSourcesResponse>() {
                    @Override
                    public void onResponse(Call<MethodsAndSourcesResponse> call, Response<MethodsAndSourcesResponse> response) {
                        if (response.isSuccessful()) {
                            List<MethodsAndSourcesResponse.MethodsBean> result = response.body().getMethods();
                            // The methods list is iterated without a null check, and each method
                            // type must be non-null.
                            for (MethodsAndSourcesResponse.MethodsBean methodDataBean : result) {
                                if (methodDataBean.getType().equals(mHasMethodPayment)) {
                                    methodResponse = methodDataBean;
                                }
                            }
                            // methodResponse is a field that is never cleared, so a match from an
                            // earlier call still passes this check when this response has none.
                            if (methodResponse != null && methodResponse.getType() != null && !methodResponse.getType().isEmpty()) {
                                loadPackages(methodResponse.getType());
                            } else {
                                if (mLoadding != null) {
                                    if (mLoadding.isShowing()) {
                                        mLoadding.dismiss();
                                    }
                                }
                            }
                        } else {
                            if (mLoadding != null) {
                                if (mLoadding.isShowing()) {
                                    mLoadding.dismiss();
                                }
                            }
                            String errorContent = MessageUtils.getString(response.errorBody(), mActivity);
                            showMessageView(errorContent);
                            UIApplication.getAppTracker().trackResponseError(response, call);
                        }
                    }

                    @Override
                    public void onFailure(Call<MethodsAndSourcesResponse> call, Throwable t) {
                        if (mLoadding != null) {
                            if (mLoadding.isShowing()) {
                                mLoadding.dismiss();
                            }
                        }
                        String message = MessageUtils.getUnknowMessage(t, mActivity);
                        showMessageView(message);
                        UIApplication.getAppTracker().trackException(t, call);
                    }
                });

    }

    /**
     * Loads the displayable packages for the given method type and the stored user's profile id,
     * sending "" when no profile is stored. A non-empty type leads straight to the confirmation
     * dialog; an empty type opens the method picker for matching packages. Error and empty results
     * show a message and dismiss the loader.
     */
    private void loadPackages(String mHasMehtod) {
        final String type = mHasMehtod;
        Callback<List<ItemVip>> responseCallback = new Callback<List<ItemVip>>() {
            @Override
            public void onResponse(Call<List<ItemVip>> call, Response<List<ItemVip>> response) {
                if (response.isSuccessful()) {
                    mList = response.body();
                    if (mList != null && mList.size() > 0) {
                        // type is final so the anonymous callback can read it after the request
                        // returns.
                        if (type != null && !type.isEmpty()) {
                            // Uses the element at index 3 of the returned list, so the list must
                            // hold at least four items for this path.
                            showConfirmFragmentClvb(mList.get(3), mCurrentPayment);
                        } else {
                            // Every item whose group time equals the literal opens the picker. If
                            // two items match, the second call dismisses the first picker and only
                            // the last stays shown. If none match, nothing is shown and the loader
                            // stays up.
                            for (ItemVip itemVip : mList) {
                                if (itemVip.getGroupTime().equals("12 THÁNG")) {
                                    showSelectMethodFragmentClvb(itemVip);
                                }
                            }
                        }
                    } else {
                        // An empty or null list shows the message dialog with null content.
                        showMessageView(null);
                        if (mLoadding != null) {
                            if (mLoadding.isShowing()) {
                                mLoadding.dismiss();
                            }
                        }
                    }
                } else {
                    showMessageView(MessageUtils.getString(response.errorBody(), mActivity));
                    UIApplication.getAppTracker().trackResponseError(response, call);
                    if (mLoadding != null) {
                        if (mLoadding.isShowing()) {
                            mLoadding.dismiss();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<List<ItemVip>> call, Throwable t) {
                String message = MessageUtils.getUnknowMessage(t, mActivity);
                showMessageView(message);
                UIApplication.getAppTracker().trackException(t, call);
                if (mLoadding != null) {
                    if (mLoadding.isShowing()) {
                        mLoadding.dismiss();
                    }
                }
            }
        };
        // A new SFUtils is created here rather than using mSfUtils; both are built from the same
        // Activity.
        SFUtils sfUtils = new SFUtils(mActivity);
        String mUserId = "";
        if (sfUtils.getUserInfo() != null && sfUtils.getUserInfo().getUser_profile() != null) {
            mUserId = sfUtils.getUserInfo().getUser_profile().getId();
        }
        // The third argument is null and the fourth is the empty string on every call from this
        // class.
        ServiceUtils.createBillingService(mActivity).getPackageDisplay(type, mUserId,
                null, "").enqueue(responseCallback);
    }


    /**
     * Shows the method picker for one package. Choosing a method continues through payPackage, and
     * either cancel closes the picker and the loader without reporting to the callback.
     */
    private void showSelectMethodFragmentClvb(ItemVip itemVip) {
        if (selectMethodFragment != null) {
            selectMethodFragment.dismiss();
        }
        selectMethodFragment = SelectMethodFragment.newInstance(mActivity, itemVip,
                new ConfirmFragment.PayPackageCallBack() {
                    @Override
                    public void onClickPackage(ItemVip itemVip, CodeDiscount codeDiscount, Boolean isHasCurrentPayment) {
                        if (itemVip != null) {
                            payPackage(itemVip, codeDiscount, isHasCurrentPayment);
                        }
                    }

                    @Override
                    public void onCancel() {
                        if (selectMethodFragment != null) {
                            selectMethodFragment.dismiss();
                        }
                        if (mLoadding != null) {
                            if (mLoadding.isShowing()) {
                                mLoadding.dismiss();
                            }
                        }
                    }

                    @Override
                    public void onCancelAll() {
                        if (selectMethodFragment != null) {
                            selectMethodFragment.dismiss();
                        }
                        if (mLoadding != null) {
                            if (mLoadding.isShowing()) {
                                mLoadding.dismiss();
                            }
                        }
                    }
                });
        selectMethodFragment.show(mActivity.getFragmentManager(),
                SelectMethodFragment.class.getSimpleName());
    }

    /**
     * Shows the confirmation dialog for the chosen package with the user's current payment,
     * passing true to newInstance. Confirming goes to payPackage; cancels close the dialog and the
     * loader without reporting to the callback.
     */
    private void showConfirmFragmentClvb(ItemVip item, CurrentPayment currentPayment) {
        if (confirmFragment != null) {
            confirmFragment.dismiss();
        }

        // Attaches the method found by getdataCurrentMethod, because payPackage and
        // getSourceDataMethod later read the method type from the item. This call must therefore
        // follow that lookup.
        item.setMethodsBean(methodResponse);
        confirmFragment = ConfirmFragment.newInstance(mActivity, item, currentPayment, true, new ConfirmFragment.PayPackageCallBack() {
            @Override
            public void onClickPackage(ItemVip itemVip, CodeDiscount codeDiscount, Boolean isHasCurrentPayment) {
                if (itemVip != null) {
                    payPackage(itemVip, codeDiscount, isHasCurrentPayment);
                }
            }

            @Override
            public void onCancel() {
                if (confirmFragment != null) {
                    confirmFragment.dismiss();
                }
                // Both cancel paths close only the dialog and the loader; mCallbackPayment is not
                // told of the cancel.
                if (mLoadding != null) {
                    if (mLoadding.isShowing()) {
                        mLoadding.dismiss();
                    }
                }
            }

            @Override
            public void onCancelAll() {
                if (confirmFragment != null) {
                    confirmFragment.dismiss();
                }
                if (mLoadding != null) {
                    if (mLoadding.isShowing()) {
                        mLoadding.dismiss();
                    }
                }

            }
        });
        confirmFragment.show(mActivity.getFragmentManager(),
                ConfirmFragment.class.getSimpleName());
    }
}
