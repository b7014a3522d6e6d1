/*
 * Shows the user's current payment method in a full-screen dialog and lets them add a new method
 * or change the current one. Once the view exists, a loading dialog is shown and the payment
 * service is asked for methods and sources. The source flagged current is paired with a method of
 * the same type and built into a CurrentPayment; its id, type and name are mirrored into SFUtils
 * keys. refreshData then switches between an "add method" layout and a card, MoMo or VNPAY
 * summary. Clicks open the step or sync dialog for a type, and their success callbacks repeat the
 * same fetch to redraw the screen, while the caller's CallBack is told about success or a back-key
 * cancel.
 */
package movies.fimplus.vn.andtv.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.percent.PercentRelativeLayout;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.orhanobut.logger.Logger;

import java.util.List;

import movies.fimplus.vn.andtv.R;
import movies.fimplus.vn.andtv.UIApplication;
import movies.fimplus.vn.andtv.activity.MessageUtils;
import movies.fimplus.vn.andtv.callback.MainCallBack;
import movies.fimplus.vn.andtv.customview.HeaderView;
import movies.fimplus.vn.andtv.fragment.asiapay.AsiapayStep1Fragment;
import movies.fimplus.vn.andtv.fragment.momo.MomoStep1Fragment;
import movies.fimplus.vn.andtv.manager.PaymentManager;
import movies.fimplus.vn.andtv.model.CurrentPayment;
import movies.fimplus.vn.andtv.model.payment.DefaultPayment;
import movies.fimplus.vn.andtv.model.payment.MethodResponse;
import movies.fimplus.vn.andtv.model.payment.MethodsAndSourcesResponse;
import movies.fimplus.vn.andtv.paymentv2.vnpay.VnpaySysnFragment;
import movies.fimplus.vn.andtv.service.ServiceUtils;
import movies.fimplus.vn.andtv.syncmomo.SyncMomoDialogFragment;
import movies.fimplus.vn.andtv.userbehaviour.TrackConstants;
import movies.fimplus.vn.andtv.utils.DialogUtils;
import movies.fimplus.vn.andtv.utils.SFUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Dialog that owns the add/change rows and keeps references to each child dialog it opens, so that
 * the child's own callbacks can dismiss it later.
 */
public class AddMethodpaymentFragment extends DialogFragment implements View.OnClickListener {
    protected TextView tvTitleAddMethodpayment;
    protected TextView tvTitleMethodpayment;
    protected TextView tvTitleChangePayment;
    protected LinearLayout llAddMethodPayment;
    protected LinearLayout llChangePayment;
    protected LinearLayout llPaymentDefault;
    /**
     * Card summary panel; refreshData shows it only for CCSTRIPE and ASIAPAY sources.
     */
    protected PercentRelativeLayout rmCard;
    protected HeaderView hvLayout;
    private View rootView;
    protected TextView tvName;
    protected TextView tvNumber;
    protected TextView tvDate;
    protected ImageView typeCard;
    protected TextView tvNoMethod;
    protected TextView tvDes;
    protected TextView tvNameMomo;
    protected TextView tvDesMomo;
    protected ImageView ivMomo;
    protected ImageView ivVnpay;
    protected TextView tvDesVnPay;
    protected PercentRelativeLayout rlMain;
    /**
     * Caller's listener: OnSuccess after a method is added or changed through a child dialog,
     * OnCancel when the hardware back key closes this dialog.
     */
    private CallBack mCallBack;
    /**
     * Full-screen loading dialog built in newInstance; showLoadingView dereferences it without a
     * null check, so it must be set before the view is created.
     */
    private Dialog mLoadding;
    private Activity mActivity;
    /**
     * Most recently opened child dialogs, one field per flow, read by callbacks to dismiss them.
     */
    private VisaStep1Fragment visaStep1Fragment;
    private MomoStep1Fragment momoStep1Fragment;
    private AsiapayStep1Fragment asiapayStep1Fragment;
    private MethodPaymentFragment methodPaymentFragment;
    private Dialog mMessageDialog;
    /**
     * Header title, also reused as the title of the error message dialog.
     */
    private String mTitle;
    /**
     * Last payment handed to refreshData; onClick reads its type to pick the change flow.
     */
    private CurrentPayment mCurrentPayment;
    private VnpaySysnFragment vnpaySysnFragment;
    /**
     * Preference helper, created lazily in onViewCreated before the first fetch writes to it.
     */
    private SFUtils sfUtils;

    /**
     * The activity, callback and loading dialog are stored as plain fields while the argument
     * bundle stays empty, so only an instance built here has them, and onViewCreated reads the
     * activity with no null check.
     */
    public static AddMethodpaymentFragment newInstance(Activity mActivity, CallBack mCallBack) {
        Bundle args = new Bundle();
        AddMethodpaymentFragment fragment = new AddMethodpaymentFragment();
        fragment.mLoadding = DialogUtils.loaddingFull(mActivity);
        fragment.mActivity = mActivity;
        fragment.mCallBack = mCallBack;
        // Frameless dialog using the slide animation style.
        fragment.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogSlideAnim);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent; initView must run here because every later method reaches the
        // views through the fields it fills.
        rootView = inflater.inflate(R.layout.method_payment_activity, null);
        initView(rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reports this screen to the app tracker each time the view is created.
        UIApplication.getAppTracker().setScreen("screen_method_payment");
        // Only a missing string resource is caught; refreshData replaces this title anyway once
        // data arrives.
        try {
            mTitle = mActivity.getResources().getString(R.string.add_method_payment_title);
            hvLayout.setTvTitle(mTitle);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        // Header back only dismisses the dialog; unlike the hardware back key in onResume, it does
        // not call mCallBack.OnCancel.
        hvLayout.setCallBack(new HeaderView.HeaderCallBack() {
            @Override
            public void OnBack() {
                if (getDialog() != null)
                    getDialog().dismiss();
            }
        });
        // Created once and kept, because the fetch callback below writes the default-payment keys
        // through it.
        if (sfUtils == null) {
            sfUtils = new SFUtils(mActivity);
        }
        // The fetch shows the loader again; the isShowing check in showLoadingView makes the
        // second call a no-op.
        showLoadingView();
        getCurrentMethodFromSourceAndMethodApi();
    }

    /**
     * Asynchronous load of the current payment, called on first display and again from every
     * child-dialog path that reloads, so each call redraws the whole screen through refreshData.
     * The loader is dismissed in all three outcomes: success, error response and network failure.
     */
    private void getCurrentMethodFromSourceAndMethodApi() {
        showLoadingView();
        // The argument to getMethodAndSources is passed as null exactly as shown.
        ServiceUtils.createPaymentService(mActivity).getMethodAndSources(null).enqueue(new Callback<MethodsAndSourcesResponse>() {
            @Override
            public void onResponse(Call<MethodsAndSourcesResponse> call, Response<MethodsAndSourcesResponse> response) {
                // Local object that shadows the field; refreshData copies it into the field.
                CurrentPayment mCurrentPayment = new CurrentPayment();
                // The three default-payment keys are cleared before the response is checked, so a
                // failed or empty response never leaves an earlier default behind; a network
                // failure in onFailure does not reach this code and leaves them untouched.
                sfUtils.putString(SFUtils.KEY_DEFAULT_PAYMENT, "");
                sfUtils.putString(SFUtils.KEY_DEFAULT_PAYMENT_NAME, "");
                sfUtils.putString(SFUtils.KEY_DEFAULT_PAYMENT_DES, "");
                if (response.isSuccessful()) {
                    // A successful response is assumed to have a body.
                    List<MethodsAndSourcesResponse.MethodsBean> methods = response.body().getMethods();
                    List<MethodsAndSourcesResponse.SourcesBean> sources = response.body().getSources();
                    DefaultPayment defaultPayment = new DefaultPayment();
                    // Both lists must be non-empty; otherwise the CurrentPayment stays unfilled
                    // and refreshData shows the "add method" layout.
                    if (methods != null && methods.size() > 0 && sources != null && sources.size() > 0) {
                        // Only the first source with isCurrent == 1 is used; later flagged sources
                        // are ignored.
                        for (MethodsAndSourcesResponse.SourcesBean source : sources) {
                            if (source.getIsCurrent() == 1) {
                                defaultPayment.setSource(source);
                                break;
                            }
                        }
                        // A current source with a null or empty type is treated like no current
                        // source at all.
                        if (defaultPayment.getSource() != null && defaultPayment.getSource().getType() != null && !defaultPayment.getSource().getType().isEmpty()) {
                            // every method matching the current source's type is applied; the last one wins
                            for (MethodsAndSourcesResponse.MethodsBean method : methods) {
                                // Method types are compared by exact, case-sensitive equality, and
                                // each method is assumed to carry a non-null type.
                                if (method.getType().equals(defaultPayment.getSource().getType())) {
                                    defaultPayment.setMethod(method);
                                    // Every nullable source and method field is turned into "" so
                                    // the detail never holds null; the two fixed "" arguments are
                                    // passed as shown.
                                    CurrentPayment.DetailBean detail = new CurrentPayment.DetailBean(
                                            defaultPayment.getSource().getCardHolder() != null ? defaultPayment.getSource().getCardHolder() : "",
                                            defaultPayment.getSource().getBrand() != null ? defaultPayment.getSource().getBrand() : "",
                                            defaultPayment.getSource().getLast4() != null ? defaultPayment.getSource().getLast4() : "",
                                            defaultPayment.getSource().getExpMonth() != null ? defaultPayment.getSource().getExpMonth().toString() : "",
                                            defaultPayment.getSource().getExpYear() != null ? defaultPayment.getSource().getExpYear().toString() : "",
                                            defaultPayment.getSource().getCountry() != null ? defaultPayment.getSource().getCountry() : "",
                                            "",
                                            "",
                                            defaultPayment.getSource().getIcon() != null ? defaultPayment.getSource().getIcon() : "",
                                            defaultPayment.getMethod().getName() != null ? defaultPayment.getMethod().getName() : "",
                                            defaultPayment.getMethod().getShortDescription() != null ? defaultPayment.getMethod().getShortDescription() : ""
                                    );
                                    // A null source id becomes "", which refreshData treats the
                                    // same as no payment.
                                    mCurrentPayment.setId(defaultPayment.getSource().getId() != null ? defaultPayment.getSource().getId() : "");
                                    mCurrentPayment.setIsCurrent(true);
                                    mCurrentPayment.setMethodType(defaultPayment.getSource().getType() != null ? defaultPayment.getSource().getType() : "");
                                    mCurrentPayment.setName(defaultPayment.getMethod().getName() != null ? defaultPayment.getMethod().getName() : "");
                                    mCurrentPayment.setIcon(defaultPayment.getSource().getIcon() != null ? defaultPayment.getSource().getIcon() : "");
                                    mCurrentPayment.setPackages(defaultPayment.getMethod().getPackages() != null ? defaultPayment.getMethod().getPackages() : "");
                                    mCurrentPayment.setShortDescription(defaultPayment.getMethod().getShortDescription() != null ? defaultPayment.getMethod().getShortDescription() : "");
                                    mCurrentPayment.setDetail(detail);

                                    if (mCurrentPayment.getId() != null) {
                                        sfUtils.putString(SFUtils.KEY_DEFAULT_PAYMENT, mCurrentPayment.getId() != null ? mCurrentPayment.getId() : "");
                                        sfUtils.putString(SFUtils.KEY_DEFAULT_PAYMENT_NAME, mCurrentPayment.getMethodType() != null ? mCurrentPayment.getMethodType() : "");
                                        // The description falls back to the method type when the
                                        // name is null or empty, e.g. name "" and type "MOMO"
                                        // store "MOMO".
                                        sfUtils.putString(SFUtils.KEY_DEFAULT_PAYMENT_DES, mCurrentPayment.getName() != null && !mCurrentPayment.getName().isEmpty() ? mCurrentPayment.getName() : mCurrentPayment.getMethodType());
                                    } else {
                                        sfUtils.putString(SFUtils.KEY_DEFAULT_PAYMENT, "");
                                        sfUtils.putString(SFUtils.KEY_DEFAULT_PAYMENT_NAME, "");
                                        sfUtils.putString(SFUtils.KEY_DEFAULT_PAYMENT_DES, "");
                                    }
                                }
                            }
                        }
                    }

                    // The view is redrawn before the loader is dismissed, so the final layout is
                    // already in place when the loader disappears.
                    refreshData(mCurrentPayment);
                    if (mLoadding != null && mLoadding.isShowing()) {
                        mLoadding.dismiss();
                    }
                } else {
                    if (mLoadding != null && mLoadding.isShowing()) {
                        mLoadding.dismiss();
                    }
                    // The error body is turned into a readable message and shown in the message
                    // dialog, and the failed response is also reported to the tracker.
                    String messageString = MessageUtils.getString(response.errorBody(), mActivity);
                    showMessageView(messageString);
                    UIApplication.getAppTracker().trackResponseError(response, call);
                }
            }

            @Override
            public void onFailure(Call<MethodsAndSourcesResponse> call, Throwable throwable) {
                if (mLoadding != null && mLoadding.isShowing()) {
                    mLoadding.dismiss();
                }
                // Network or parsing failure: the throwable is turned into a generic message, and
                // no refreshData call is made, so the previous layout stays.
                String messageString = MessageUtils.getUnknowMessage(throwable, mActivity);
                showMessageView(messageString);
                UIApplication.getAppTracker().trackException(throwable, call);
            }
        });
    }

    private void refreshData(CurrentPayment mCurrentPayment) {
        this.mCurrentPayment = mCurrentPayment;
        // Null or empty id means there is no default payment: only the add row is visible and
        // focused, so the remote lands on it.
        if (mCurrentPayment.getId() == null || mCurrentPayment.getId().isEmpty()) {
            llChangePayment.setVisibility(View.GONE);
            llPaymentDefault.setVisibility(View.GONE);
            llAddMethodPayment.setVisibility(View.VISIBLE);
            llAddMethodPayment.requestFocus();
            mTitle = mActivity.getString(R.string.add_method_payment_title);
            hvLayout.setTvTitle(mTitle);
            tvNoMethod.setVisibility(View.VISIBLE);
            tvDes.setVisibility(View.VISIBLE);
        } else {
            llChangePayment.setVisibility(View.VISIBLE);
            llPaymentDefault.setVisibility(View.VISIBLE);
            llAddMethodPayment.setVisibility(View.GONE);
            tvNoMethod.setVisibility(View.GONE);
            tvDes.setVisibility(View.GONE);
            // Fills the default row's title before the header title is chosen; the header itself
            // is updated at the end of this method.
            initData(mCurrentPayment);
            mTitle = mActivity.getString(R.string.str_title_payment);
            llChangePayment.requestFocus();
        }
        // A payment whose id is exactly "MBF" gets no change row at all.
        if (mCurrentPayment != null && mCurrentPayment.getId() != null && mCurrentPayment.getId().equals("MBF")) {
            llChangePayment.setVisibility(View.GONE);
        } else if (PaymentManager.isEnableMomo && mCurrentPayment != null && mCurrentPayment.getMethodType() != null && mCurrentPayment.getMethodType().equals("MOMO")) {
            tvTitleChangePayment.setText(mActivity.getString(R.string.str_add_momo));
        } else if (PaymentManager.isEnableVnPay && mCurrentPayment != null && mCurrentPayment.getMethodType() != null && mCurrentPayment.getMethodType().equals("VNPAY")) {
            tvTitleChangePayment.setText(mActivity.getString(R.string.str_add_vnpay));
        }

        // Any exception in this block, such as a null type on an empty payment or a null detail,
        // falls back to hiding every detail panel, so the layout never shows half-filled data.
        try {
            if (mCurrentPayment != null && (mCurrentPayment.getMethodType().equals("CCSTRIPE") || mCurrentPayment.getMethodType().equals("ASIAPAY"))) {
                rmCard.setVisibility(View.VISIBLE);
                hideMomo(View.GONE);
                ivVnpay.setVisibility(View.GONE);
                tvDesVnPay.setVisibility(View.GONE);
                tvNumber.setText(String.format(mActivity.getString(R.string.str_number_des), mCurrentPayment.getDetail().getLast4()));
                tvDate.setText("**/**");
                if (mCurrentPayment.getDetail().getCardHolder() != null && !mCurrentPayment.getDetail().getCardHolder().toString().equals("")) {
                    tvName.setText(mCurrentPayment.getDetail().getCardHolder().toString());
                } else {
                    tvName.setText("**** ****");
                }
                // Brand is matched exactly against "Visa", "Master" and "Discover"; any other
                // brand leaves typeCard with whatever image it already has.
                if (mCurrentPayment.getDetail().getBrand().equals("Visa")) {
                    typeCard.setImageResource(R.drawable.visa);
                } else if (mCurrentPayment.getDetail().getBrand().equals("Master")) {
                    typeCard.setImageResource(R.drawable.ic_mastercard);
                } else if (mCurrentPayment.getDetail().getBrand().equals("Discover")) {
                    typeCard.setImageResource(R.drawable.discover);
                }
            } else if (PaymentManager.isEnableMomo && mCurrentPayment != null && mCurrentPayment.getMethodType().equals("MOMO")) {
                hideMomo(View.VISIBLE);
                ivMomo.setImageDrawable(getResources().getDrawable(R.drawable.ic_logo_momo));
                tvNameMomo.setText(mCurrentPayment.getShortDescription());
                rmCard.setVisibility(View.GONE);
                ivVnpay.setVisibility(View.GONE);
                tvDesVnPay.setVisibility(View.GONE);
            } else if (PaymentManager.isEnableVnPay && mCurrentPayment != null && mCurrentPayment.getMethodType().equals("VNPAY")) {
                if (mCurrentPayment != null) {
                    // The remote icon is loaded only when a non-empty URL is present; otherwise
                    // ivVnpay keeps its current drawable.
                    if (mCurrentPayment.getIcon() != null && !mCurrentPayment.getIcon().isEmpty())
                        Glide.with(ivVnpay).load(mCurrentPayment.getIcon()).into(ivVnpay);
                }
                ivVnpay.setVisibility(View.VISIBLE);
                tvDesVnPay.setVisibility(View.VISIBLE);
                rmCard.setVisibility(View.GONE);
                hideMomo(View.GONE);
            } else {
                rmCard.setVisibility(View.GONE);
                hideMomo(View.GONE);
                ivVnpay.setVisibility(View.GONE);
                tvDesVnPay.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            rmCard.setVisibility(View.GONE);
            hideMomo(View.GONE);
            ivVnpay.setVisibility(View.GONE);
            tvDesVnPay.setVisibility(View.GONE);
        }
        // Set here rather than in each branch, so the change-layout title chosen above also
        // reaches the header.
        hvLayout.setTvTitle(mTitle);
        hvLayout.requestLayout();
    }

    /**
     * Puts the payment name on the default row when the id is non-empty; every exception is
     * swallowed, so a null id or name leaves the row text unchanged.
     */
    private void initData(CurrentPayment mCurrentPayment) {
        try {
            if (mCurrentPayment != null) {
                if (!mCurrentPayment.getId().isEmpty()) {
                    tvTitleMethodpayment.setText(mCurrentPayment.getName());
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Applies one visibility to the name, description and logo views of the MoMo panel together.
     */
    private void hideMomo(int visibility) {
        tvNameMomo.setVisibility(visibility);
        tvDesMomo.setVisibility(visibility);
        ivMomo.setVisibility(visibility);
    }

    /**
     * Guarded so repeated calls from onViewCreated and the fetch do not show the loader twice.
     */
    private void showLoadingView() {
        if (!mLoadding.isShowing())
            mLoadding.show();
    }

    /**
     * Only one message dialog is kept: any one still showing is dismissed before a new one
     * replaces the field. The button, labeled with str_retry, runs the lambda, which only
     * dismisses the dialog.
     */
    private void showMessageView(String message) {
        if (mMessageDialog != null && mMessageDialog.isShowing())
            mMessageDialog.dismiss();
        mMessageDialog = DialogUtils.dialogMessage(mActivity, () -> mMessageDialog.dismiss(), mTitle, message, mActivity.getString(R.string.str_retry));
        mMessageDialog.show();
    }

    /**
     * The key listener is installed on every resume, replacing the one from the previous resume,
     * because the dialog only exists once the fragment is shown.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            getDialog().setOnKeyListener((dialog, keyCode, event) -> {
                // Digit and channel keys are consumed on key-down, so they do nothing while this
                // dialog is open.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_0 || keyCode == KeyEvent.KEYCODE_1
                            || keyCode == KeyEvent.KEYCODE_2 || keyCode == KeyEvent.KEYCODE_3
                            || keyCode == KeyEvent.KEYCODE_4 || keyCode == KeyEvent.KEYCODE_5
                            || keyCode == KeyEvent.KEYCODE_6 || keyCode == KeyEvent.KEYCODE_7
                            || keyCode == KeyEvent.KEYCODE_8 || keyCode == KeyEvent.KEYCODE_9
                            || keyCode == KeyEvent.KEYCODE_CHANNEL_UP || keyCode == KeyEvent.KEYCODE_CHANNEL_DOWN) {
                        return true;
                    }
                }
                // Back is checked for any key action; it dismisses the dialog and reports
                // OnCancel, the only path here that calls OnCancel.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (getDialog() != null)
                        getDialog().dismiss();
                    if (mCallBack != null) {
                        mCallBack.OnCancel();
                    }
                    return true;
                }
                return false;
            });
        } catch (Exception ex) {
            Logger.e("Resume error!", ex);
        }
    }


    /**
     * Binds every view field; the add, default and change rows route their clicks to onClick, so
     * their ids are the ones it checks.
     */
    private void initView(View view) {
        hvLayout = (HeaderView) view.findViewById(R.id.hv_layout);
        tvNoMethod = (TextView) view.findViewById(R.id.tv_nomethod);
        tvDes = (TextView) view.findViewById(R.id.tv_des);
        tvTitleAddMethodpayment = (TextView) view.findViewById(R.id.tv_title_add_methodpayment);
        llAddMethodPayment = (LinearLayout) view.findViewById(R.id.ll_add_method_payment);
        llAddMethodPayment.setOnClickListener(this);
        tvTitleMethodpayment = (TextView) view.findViewById(R.id.tv_title_methodpayment);
        llPaymentDefault = (LinearLayout) view.findViewById(R.id.ll_payment_default);
        llPaymentDefault.setOnClickListener(this);
        tvTitleChangePayment = (TextView) view.findViewById(R.id.tv_title_change_payment);
        llChangePayment = (LinearLayout) view.findViewById(R.id.ll_change_payment);
        llChangePayment.setOnClickListener(this);
        rlMain = (PercentRelativeLayout) view.findViewById(R.id.rl_main);
        tvName = (TextView) view.findViewById(R.id.tv_name);
        tvNumber = (TextView) view.findViewById(R.id.tv_number);
        tvDate = (TextView) view.findViewById(R.id.tv_date);
        rmCard = (PercentRelativeLayout) view.findViewById(R.id.rm_card);
        typeCard = (ImageView) view.findViewById(R.id.type_card);
        tvNameMomo = (TextView) view.findViewById(R.id.tv_name_momo);
        tvDesMomo = (TextView) view.findViewById(R.id.tv_des_momo);
        tvDesVnPay = (TextView) view.findViewById(R.id.tv_des_vnpay);
        ivMomo = (ImageView) view.findViewById(R.id.iv_momo);
        ivVnpay = (ImageView) view.findViewById(R.id.iv_vnpay);
    }

    /**
     * Dispatches by row id. The add row opens the method picker, the default row does nothing, and
     * the change row opens the flow matching the current payment's type.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ll_add_method_payment) {
            // The picker's callbacks dismiss it first, and then the chosen method's type picks the
            // next dialog.
            methodPaymentFragment = MethodPaymentFragment.newInstance(new MethodPaymentFragment.CallBack() {
                @Override
                public void OnCancel() {
                    if (methodPaymentFragment != null)
                        methodPaymentFragment.dismiss();

                }

                @Override
                public void OnItemClick(MethodResponse.MethodsEntity method) {
                    if (methodPaymentFragment != null)
                        methodPaymentFragment.dismiss();
                    String type = method.getType();
                    // CCSTRIPE is always available, while MOMO, VNPAY and ASIAPAY also need their
                    // PaymentManager flag; any other type closes the picker and opens nothing.
                    if (type.equals("CCSTRIPE")) {
                        UIApplication.getAppTracker().trackEvent(TrackConstants.ACTION_CLICK_BUTTON_ADD_NEW_METHOD_PAYMENT, "touch", "visa");
                        // The card flow reports success to the caller and then reloads so the new
                        // source appears; its cancel callback does nothing here.
                        visaStep1Fragment = VisaStep1Fragment.newInstance(new VisaStep1Fragment.CallBack() {
                            @Override
                            public void OnSuccess() {
                                if (visaStep1Fragment != null)
                                    visaStep1Fragment.dismiss();
                                if (mCallBack != null) {
                                    mCallBack.OnSuccess();
                                }
                                getCurrentMethodFromSourceAndMethodApi();
                            }

                            @Override
                            public void OnCancel() {

                            }
                        }, mActivity, true);
                        visaStep1Fragment.show(mActivity.getFragmentManager(), "");
                    } else if (PaymentManager.isEnableMomo && type.equals("MOMO")) {
                        UIApplication.getAppTracker().trackEvent(TrackConstants.ACTION_CLICK_BUTTON_ADD_NEW_METHOD_PAYMENT, "touch", "momo");
                        // MoMo sync from the add path: cancel still reports OnSuccess to the
                        // caller but does not reload, while success reloads without notifying the
                        // caller.
                        SyncMomoDialogFragment syncMomoDialogFragment = SyncMomoDialogFragment.newInstance(mActivity, "SVOD", new MainCallBack() {
                            @Override
                            public void OnCancel() {
                                if (momoStep1Fragment != null)
                                    momoStep1Fragment.dismiss();
                                if (mCallBack != null) {
                                    mCallBack.OnSuccess();
                                }
                            }

                            @Override
                            public void OnSuccess() {
                                if (momoStep1Fragment != null)
                                    momoStep1Fragment.dismiss();
                                getCurrentMethodFromSourceAndMethodApi();
                            }
                        });
                        syncMomoDialogFragment.show(mActivity.getFragmentManager(), SyncMomoDialogFragment.class.getSimpleName());
                    } else if (PaymentManager.isEnableVnPay && type.equals("VNPAY")) {
                        // VNPAY sync from the add path follows the same split: cancel notifies the
                        // caller, success reloads.
                        vnpaySysnFragment = VnpaySysnFragment.newInstance(mActivity, new MainCallBack() {
                            @Override
                            public void OnCancel() {
                                if (vnpaySysnFragment != null)
                                    vnpaySysnFragment.dismiss();
                                if (mCallBack != null) {
                                    mCallBack.OnSuccess();
                                }
                            }

                            @Override
                            public void OnSuccess() {
                                if (vnpaySysnFragment != null)
                                    vnpaySysnFragment.dismiss();
                                getCurrentMethodFromSourceAndMethodApi();
                            }
                        });
                        vnpaySysnFragment.show(mActivity.getFragmentManager(), VnpaySysnFragment.class.getSimpleName());
                    } else if (PaymentManager.isEnableAsiaPay && type.equals("ASIAPAY")) {
                        UIApplication.getAppTracker().trackEvent(TrackConstants.ACTION_CLICK_BUTTON_CHANGE_NEW_METHOD_PAYMENT, "touch", "AsiaPay");
                        // Any earlier AsiaPay dialog is dismissed before the field is replaced, so
                        // at most one is open.
                        if (asiapayStep1Fragment != null)
                            asiapayStep1Fragment.dismiss();
                        asiapayStep1Fragment = AsiapayStep1Fragment.newInstance(new AsiapayStep1Fragment.CallBack() {
                            @Override
                            public void OnSuccess() {
                                if (asiapayStep1Fragment != null)
                                    asiapayStep1Fragment.dismiss();
                                // Success also closes the picker, notifies the caller and reloads.
                                if (methodPaymentFragment != null)
                                    methodPaymentFragment.dismiss();
                                if (mCallBack != null)
                                    mCallBack.OnSuccess();
                                getCurrentMethodFromSourceAndMethodApi();
                            }

                            @Override
                            public void OnCancel() {

                            }
                        }, mActivity, true);
                        asiapayStep1Fragment.show(mActivity.getFragmentManager(), "");
                    }
                }
            }, mActivity, "[\"TELCO\"]");
            methodPaymentFragment.show(mActivity.getFragmentManager(), "");
        } else if (view.getId() == R.id.ll_payment_default) {

        } else if (view.getId() == R.id.ll_change_payment) {
            // The change flow is chosen by current type in this order: MoMo, VNPAY, AsiaPay, and
            // otherwise the card flow. The card flow also covers a flagged-off type or a null
            // payment.
            if (PaymentManager.isEnableMomo && mCurrentPayment != null && mCurrentPayment.getMethodType() != null && mCurrentPayment.getMethodType().equals("MOMO")) {
                UIApplication.getAppTracker().trackEvent(TrackConstants.ACTION_CLICK_BUTTON_CHANGE_NEW_METHOD_PAYMENT, "touch", "MoMo");
                // The change variant passes true and the MoMo name currently shown on screen to
                // the sync dialog.
                final SyncMomoDialogFragment syncMomoDialogFragment = SyncMomoDialogFragment.newInstance(mActivity, "SVOD", true, tvNameMomo.getText().toString(), new MainCallBack() {
                    @Override
                    public void OnCancel() {
                        if (momoStep1Fragment != null)
                            momoStep1Fragment.dismiss();
                        if (mCallBack != null) {
                            mCallBack.OnSuccess();
                        }
                        // Unlike the add path, cancel here both notifies the caller and reloads.
                        getCurrentMethodFromSourceAndMethodApi();
                    }

                    @Override
                    public void OnSuccess() {
                        if (momoStep1Fragment != null)
                            momoStep1Fragment.dismiss();
                        getCurrentMethodFromSourceAndMethodApi();
                    }
                });
                syncMomoDialogFragment.show(mActivity.getFragmentManager(), SyncMomoDialogFragment.class.getSimpleName());
            } else {
                if (PaymentManager.isEnableVnPay && mCurrentPayment != null && mCurrentPayment.getMethodType() != null && mCurrentPayment.getMethodType().equals("VNPAY")) {
                    // Change variant of VNPAY sync; both callbacks reload, and cancel also
                    // notifies the caller.
                    vnpaySysnFragment = VnpaySysnFragment.newInstance(mActivity, true, new MainCallBack() {
                        @Override
                        public void OnCancel() {
                            if (vnpaySysnFragment != null)
                                vnpaySysnFragment.dismiss();
                            if (mCallBack != null) {
                                mCallBack.OnSuccess();
                            }
                            getCurrentMethodFromSourceAndMethodApi();
                        }

                        @Override
                        public void OnSuccess() {
                            if (vnpaySysnFragment != null)
                                vnpaySysnFragment.dismiss();
                            getCurrentMethodFromSourceAndMethodApi();
                        }
                    });
                    vnpaySysnFragment.show(mActivity.getFragmentManager(), VnpaySysnFragment.class.getSimpleName());
                } else if (PaymentManager.isEnableAsiaPay && mCurrentPayment != null && mCurrentPayment.getMethodType() != null && mCurrentPayment.getMethodType().equals("ASIAPAY")) {
                    UIApplication.getAppTracker().trackEvent(TrackConstants.ACTION_CLICK_BUTTON_CHANGE_NEW_METHOD_PAYMENT, "touch", "AsiaPay");
                    // Any open AsiaPay dialog is closed before a new one is created for the change
                    // flow.
                    if (asiapayStep1Fragment != null)
                        asiapayStep1Fragment.dismiss();
                    asiapayStep1Fragment = AsiapayStep1Fragment.newInstance(new AsiapayStep1Fragment.CallBack() {
                        @Override
                        public void OnSuccess() {
                            if (asiapayStep1Fragment != null)
                                asiapayStep1Fragment.dismiss();
                            if (methodPaymentFragment != null)
                                methodPaymentFragment.dismiss();
                            if (mCallBack != null)
                                mCallBack.OnSuccess();
                            getCurrentMethodFromSourceAndMethodApi();
                        }

                        @Override
                        public void OnCancel() {

                        }
                    }, mActivity, true);
                    asiapayStep1Fragment.show(mActivity.getFragmentManager(), "");
                } else {
                    // Fallback card flow for CCSTRIPE and for any type not handled above; success
                    // notifies the caller and reloads.
                    UIApplication.getAppTracker().trackEvent(TrackConstants.ACTION_CLICK_BUTTON_CHANGE_NEW_METHOD_PAYMENT, "touch", "Visa");
                    visaStep1Fragment = VisaStep1Fragment.newInstance(new VisaStep1Fragment.CallBack() {
                        @Override
                        public void OnSuccess() {
                            if (visaStep1Fragment != null)
                                visaStep1Fragment.dismiss();
                            if (mCallBack != null) {
                                mCallBack.OnSuccess();
                            }
                            getCurrentMethodFromSourceAndMethodApi();
                        }

                        @Override
                        public void OnCancel() {
                        }
                    }, mActivity, true);
                    visaStep1Fragment.show(mActivity.getFragmentManager(), "");
                }
            }
        }
    }

    /**
     * Listener the host passes to newInstance; this class calls OnSuccess from child-dialog
     * callbacks and OnCancel only on the hardware back key.
     */
    public interface CallBack {
        void OnSuccess();

        void OnCancel();
    }
}
