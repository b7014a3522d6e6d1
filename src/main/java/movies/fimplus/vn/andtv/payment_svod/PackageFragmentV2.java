/*
 * Shows a dialog of paid packages, grouped by package name, with one focusable tile for each
 * payment method, and passes the chosen package to the host through CallBack. Loading runs as a
 * chain of requests: getCurrentMethod saves the user's current payment method in preferences,
 * loadPackages fetches packages for that method type, createDataPackage attaches matching payment
 * methods, and buildLayout draws the rows. Clicking a tile can first show a confirm dialog for
 * replacing the current plan, then runs OnItemClic. That method checks for a promotion and
 * confirms the purchase. For telco items it compares the wallet balance with the discounted price
 * before it calls the host or opens the phone-card dialogs. The mLoadding, mMessageDialog and
 * idItem fields are shared by these asynchronous callbacks.
 */
package movies.fimplus.vn.andtv.payment_svod;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.percent.PercentRelativeLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Random;

import movies.fimplus.vn.andtv.R;
import movies.fimplus.vn.andtv.UIApplication;
import movies.fimplus.vn.andtv.activity.MessageUtils;
import movies.fimplus.vn.andtv.callback.ConfirmCallBack;
import movies.fimplus.vn.andtv.customview.HeaderView;
import movies.fimplus.vn.andtv.fragment.PhoneCardFragment;
import movies.fimplus.vn.andtv.fragment.PhoneCardPaymentConfirm;
import movies.fimplus.vn.andtv.fragment.TelcoListFragment;
import movies.fimplus.vn.andtv.model.CurrentPayment;
import movies.fimplus.vn.andtv.model.ItemVip;
import movies.fimplus.vn.andtv.model.billing.CheckCreaditCard;
import movies.fimplus.vn.andtv.model.billing.CodeDiscount;
import movies.fimplus.vn.andtv.model.payment.CardMobileVo;
import movies.fimplus.vn.andtv.model.payment.MethodResponse;
import movies.fimplus.vn.andtv.model.payment.Wallet;
import movies.fimplus.vn.andtv.service.ServiceUtils;
import movies.fimplus.vn.andtv.utils.Constants;
import movies.fimplus.vn.andtv.utils.DialogUtils;
import movies.fimplus.vn.andtv.utils.PaddingItemDecoration;
import movies.fimplus.vn.andtv.utils.SFUtils;
import movies.fimplus.vn.andtv.utils.ScreenUtils;
import movies.fimplus.vn.andtv.utils.Utilities;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements OnClickListener only for the gift-code button, which initView registers and which
 * stays hidden in every path shown.
 */
public class PackageFragmentV2 extends DialogFragment implements View.OnClickListener {

    /**
     * Context for every service call, dialog, view and string lookup. showMessageView, the title
     * setup and the confirm show null-check it, but most other uses do not.
     */
    Activity mActivity;
    String                   mTitle;
    protected Button            btnGiftCode;
    protected HeaderView        hvLayout;
    PhoneCardFragment           phoneCardFragment;
    PhoneCardPaymentConfirm     phoneCardPaymentConfirm;

    protected PercentRelativeLayout prlMain;
    protected RelativeLayout        rlAddview;
    private SFUtils sfUtils;
    protected LinearLayout    llTetBanner;
    /**
     * Promotion confirm dialog built in OnItemClic. Together with idItem it keeps a second dialog
     * for the same new package id off the screen.
     */
    Dialog mDialogConfirmCreaditCard;

    private List<PackageMainModel>  mList;
    protected RecyclerView      rvPackage;
    private PackageV2Adapter mPackageAdapter;
    protected View              rootView;
    private Dialog              mMessageDialog;
    private Dialog mDialogUpdatePackage;
    private String     mMovieId;
    /**
     * Loading dialog. It must exist before onViewCreated runs, because showLoadingView calls
     * isShowing on it without a null check.
     */
    Dialog mLoadding;
    /**
     * Host receiver. onClickPackage is called when a purchase goes ahead, and onCancel on back or
     * when the plan-replacement dialog is declined.
     */
    CallBack                    mCallBack;
    TelcoListFragment           telcoListFragment;
    /**
     * Two discount fields are read separately: mCodeDiscount goes to every host onClickPackage
     * call, while codeDiscount drives the wallet price sum and is passed to the phone-card
     * dialogs.
     */
    CodeDiscount                mCodeDiscount;
    CodeDiscount  codeDiscount;
    /**
     * Picks the header title in onViewCreated: false gives the register title and true the update
     * title.
     */
    private boolean mHadPackage = false;

    @Nullable

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views are bound here, before onViewCreated uses hvLayout, rvPackage and btnGiftCode.
        rootView = inflater.inflate(R.layout.package_fragment, null);
        initView(rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // mTitle is also reused as the title of message and confirm dialogs. If mActivity is null
        // it stays unset.
        if (!mHadPackage) {
            if (mActivity != null)
                mTitle = mActivity.getString(R.string.register_package_title);
        } else {
            if (mActivity != null)
                mTitle = mActivity.getString(R.string.update_package);
        }
        hvLayout.setTvTitle(mTitle);
        // Header back notifies the host first and then dismisses the dialog. The BACK key reaches
        // this through onKeyBack.
        hvLayout.setCallBack(new HeaderView.HeaderCallBack() {
            @Override
            public void OnBack() {
                if (mCallBack != null)
                    mCallBack.onCancel();
                if (getDialog() != null)
                    getDialog().dismiss();
            }
        });
        // Hidden before the current-payment request answers. That response handler sets it to
        // GONE.
        btnGiftCode.setVisibility(View.INVISIBLE);
        mList = new ArrayList<>();
        rvPackage.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false));
        rvPackage.setHasFixedSize(true);
        // The padding value comes from ScreenUtils at 2.1 and is the spacing that
        // PaddingItemDecoration puts between list items.
        int padding = ScreenUtils.getWScreenPercent(mActivity, 2.1);
        rvPackage.addItemDecoration(new PaddingItemDecoration(mActivity, padding));
        mPackageAdapter = new PackageV2Adapter(mList);
        rvPackage.setAdapter(mPackageAdapter);
        // Starts the load chain and shows the loading dialog, which loadPackages dismisses later.
        getCurrentMethod();

        // The banner is added only when a non-empty URL is stored. Glide caches it on disk but
        // skips the memory cache.
        String urlBannerTet = sfUtils.getString(Constants.TET_EVENT_2019_BANNER_SMALL);
        if (urlBannerTet != null && !urlBannerTet.isEmpty()) {
            ImageView imageView = new ImageView(mActivity);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            imageView.setScaleType(ImageView.ScaleType.FIT_START);
            // The banner is not focusable, so D-pad focus can land on the package tiles instead.
            imageView.setFocusable(false);
            imageView.setFocusableInTouchMode(false);
            llTetBanner.addView(imageView);
            Glide.with(this).load(urlBannerTet).apply(new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .skipMemoryCache(true))
                    .into(imageView);
        }
    }

    /**
     * Fetches the user's current payment method, writes its id, type and display name to
     * preferences, then loads packages for its type. A non-2xx response is reported and packages
     * load with an empty type. A network failure dismisses the loading dialog and shows a message,
     * and no packages load.
     */
    private void getCurrentMethod() {
        showLoadingView();
        ServiceUtils.createPaymentService(mActivity).getCurrentPayment().enqueue(new Callback<CurrentPayment>() {
            @Override
            public void onResponse(Call<CurrentPayment> call, Response<CurrentPayment> res) {

                if (res.isSuccessful()) {
                    CurrentPayment pm = res.body();
                    try {
                        // The id is stored only when the method type is present. For example, id X
                        // with a null type stores an empty id and an empty name, while the
                        // description falls back to the null type.
                        if (pm != null && pm.getId() != null) {
                            sfUtils.putString(SFUtils.KEY_DEFAULT_PAYMENT, pm.getMethodType() != null ? pm.getId() : "");
                            sfUtils.putString(SFUtils.KEY_DEFAULT_PAYMENT_NAME, pm.getMethodType() != null ? pm.getMethodType() : "");
                            // Falls back to the method type when the name is null or empty.
                            sfUtils.putString(SFUtils.KEY_DEFAULT_PAYMENT_DES, !TextUtils.isEmpty(pm.getName()) ? pm.getName() : pm.getMethodType());
                            if (pm.getId().equals("MBF")) {
                                btnGiftCode.setVisibility(View.GONE);
                            } else {
                                btnGiftCode.setVisibility(View.GONE);
                            }
                        } else {
                            sfUtils.putString(SFUtils.KEY_DEFAULT_PAYMENT, "");
                            sfUtils.putString(SFUtils.KEY_DEFAULT_PAYMENT_NAME, "");
                            sfUtils.putString(SFUtils.KEY_DEFAULT_PAYMENT_DES, "");
                        }
                    } catch (Exception ex) {
                        btnGiftCode.setVisibility(View.GONE);
                    }
                    // Reads the body again outside the try block. A successful response with an
                    // empty body loads packages with an empty type.
                    loadPackages(res.body() != null ? res.body().getMethodType() : "");
                } else {
                    // Reports the failed response, then still loads packages without a
                    // payment-type filter.
                    UIApplication.getAppTracker().trackResponseError(res, call);
                    loadPackages("");
                }
            }

            @Override
            public void onFailure(Call<CurrentPayment> call, Throwable t) {
                mLoadding.dismiss();
                String msg = MessageUtils.getUnknowMessage(t, mActivity);
                showMessageView(msg);
                // send report error
                UIApplication.getAppTracker().trackException(t, call);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_gift_code:
                break;
        }
    }

    /**
     * Binds the layout views and routes the BACK key from the header back icon, the gift button
     * and the root view through onKeyBack.
     */
    private void initView(View view) {

        hvLayout = view.findViewById(R.id.hv_layout);
        rvPackage = view.findViewById(R.id.rv_package);
        btnGiftCode = view.findViewById(R.id.btn_gift_code);
        btnGiftCode.setOnClickListener(this);

        onKeyBack(hvLayout.getIvBack());
        onKeyBack(btnGiftCode);
        onKeyBack(view);

        prlMain = view.findViewById(R.id.prlMain);
        rlAddview = view.findViewById(R.id.rl_addview);
        llTetBanner = view.findViewById(R.id.ll_tet_banner);
    }

    /**
     * Handles a chosen package. After a tracking event, a user with no saved default payment name
     * and a non-telco item skips the promotion check: the dialog closes and the host gets the item
     * at once. Otherwise the billing service checks a promotion for the item id, the saved payment
     * id and the telco flag, and its answer drives a confirm dialog.
     */
    public void OnItemClic(ItemVip item) {
        try {
            UIApplication.getAppTracker().trackEvent("choose_package", "touch", item.getId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // isTelco is 1 only when the click handlers in buildLayout set it for TELCO visibility, or
        // when the item arrived with it set.
        if (TextUtils.isEmpty(sfUtils.getDefaultPaymentName()) && item.isTelco() == 0) {
            if (getDialog() != null)
                getDialog().dismiss();
            mCallBack.onClickPackage(item, mCodeDiscount);
            return;
        }
        ServiceUtils.createBillingService(mActivity).checkCreaditCardPromo(item.getId(), sfUtils.getDefaultPayment(), item.isTelco()).enqueue(new Callback<CheckCreaditCard>() {
            @Override
            public void onResponse(Call<CheckCreaditCard> call, Response<CheckCreaditCard> response) {
                if (response.isSuccessful()) {
                    CheckCreaditCard checkCreaditCard = response.body();
                    // An empty success body is shown as an unknown error and nothing proceeds.
                    if (checkCreaditCard == null) {
                        if (mLoadding != null && mLoadding.isShowing()) {
                            mLoadding.dismiss();
                        }
                        showMessageView(MessageUtils.getUnknowMessage(new IllegalStateException(), mActivity));
                        return;
                    }
                    final String strMessage = checkCreaditCard.getMessage();
                    // The server may swap the package. The item's id is overwritten in place, so
                    // the host and the phone-card dialogs all see the new id.
                    if (!TextUtils.isEmpty(checkCreaditCard.getNewPackageId())) {
                        item.setId(checkCreaditCard.getNewPackageId());
                    }
                    // idItem remembers the package id last offered. While its confirm dialog is
                    // still showing, the same new id shows no second one. A null id, given or
                    // remembered, always shows the dialog.
                    if (mDialogConfirmCreaditCard == null || !mDialogConfirmCreaditCard.isShowing() || idItem == null || !idItem.equalsIgnoreCase(checkCreaditCard.getNewPackageId())) {
                        mDialogConfirmCreaditCard = DialogUtils.dialogConfirmPayment(mActivity, new ConfirmCallBack() {
                            @Override
                            public void OnSubmit() {
                                if (mDialogConfirmCreaditCard != null) {
                                    mDialogConfirmCreaditCard.dismiss();
                                }
                                if (getDialog() != null)
                                    getDialog().dismiss();
                                // On confirm the dialogs close first. Telco items then need a
                                // wallet check, and other items go straight to the host.
                                if (item.isTelco() == 1) {
                                    // A non-positive promotional price leaves the item's own real
                                    // price in place.
                                    if (checkCreaditCard.getRealPrice() > 0) {
                                        item.setRealPrice(checkCreaditCard.getRealPrice());
                                    }
                                    ServiceUtils.createPaymentService(mActivity).getWallet().enqueue(new Callback<Wallet>() {
                                        @Override
                                        public void onResponse(Call<Wallet> call, Response<Wallet> response) {
                                            if (response.isSuccessful()) {
                                                if (response.isSuccessful() && response.body() != null) {
                                                    double mTotalPrice = 0;
                                                    double mWalletPrice = 0;
                                                    try {
                                                        // An unparsable balance is logged and counts as 0,
                                                        // which sends the user into the telco card flow.
                                                        mWalletPrice = Double.parseDouble(response.body().getBalance());
                                                    } catch (NumberFormatException e) {
                                                        e.printStackTrace();
                                                    }

                                                    if (item != null) {
                                                        item.getPrice();
                                                    }
                                                    // The total starts from the real price and the
                                                    // discount is taken off. For example, a real price
                                                    // of 100000 with a 20 percent code takes off 20000
                                                    // and leaves 80000. A fixed 150000 off the same
                                                    // price gives -50000, which is clamped to 0.
                                                    mTotalPrice = item.getRealPrice();
                                                    if (codeDiscount != null) {
                                                        double valueDiscount = 0;
                                                        if (codeDiscount.getIsPercentage() == 1) {
                                                            valueDiscount = codeDiscount.getValue() * mTotalPrice / 100;

                                                        } else {
                                                            valueDiscount = codeDiscount.getValue();
                                                        }
                                                        mTotalPrice = mTotalPrice - valueDiscount;
                                                        if (mTotalPrice < 0) {
                                                            mTotalPrice = 0;
                                                        }
                                                    }
                                                    // A balance equal to or above the total goes
                                                    // straight to the host. A smaller one opens the card
                                                    // top-up chain.
                                                    if (mWalletPrice >= mTotalPrice) {
                                                        if (mCallBack != null) {
                                                            mCallBack.onClickPackage(item, mCodeDiscount);
                                                        }
                                                    } else {
                                                        // goi den console telco

                                                        TelcoListFragment.CallBack viewClick = new TelcoListFragment.CallBack() {
                                                            @Override
                                                            public void onClickPackage(CardMobileVo packageVo) {
                                                                PhoneCardPaymentConfirm.CallBack callBackConfirm = new PhoneCardPaymentConfirm.CallBack() {
                                                                    @Override
                                                                    public void OnSuccess() {

                                                                        PhoneCardFragment.CallBack cb = new PhoneCardFragment.CallBack() {
                                                                            @Override
                                                                            public void onNext() {
                                                                                if (phoneCardFragment != null)
                                                                                    phoneCardFragment.dismiss();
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

                                                                                if (mCallBack != null) {
                                                                                    mCallBack.onClickPackage(item, mCodeDiscount);
                                                                                }
                                                                            }
                                                                        };
                                                                        // The phone-card dialogs get codeDiscount, the same
                                                                        // discount used in the price sum above, and the
                                                                        // activity's fragment manager.
                                                                        phoneCardFragment = PhoneCardFragment.newInstance(cb, packageVo, item, codeDiscount, mActivity);
                                                                        phoneCardFragment.show(mActivity.getFragmentManager(), "");

                                                                    }
                                                                };

                                                                phoneCardPaymentConfirm = PhoneCardPaymentConfirm
                                                                        .newInstance(callBackConfirm, item, codeDiscount, mActivity);
                                                                phoneCardPaymentConfirm.show(mActivity.getFragmentManager(), "");
                                                            }

                                                            @Override
                                                            public void onCancel() {
                                                                // Cancelling the telco list only closes that list.
                                                                // The package dialog was already dismissed when the
                                                                // purchase was confirmed.
                                                                if (telcoListFragment != null)
                                                                    telcoListFragment.dismiss();
                                                            }
                                                        };
                                                        telcoListFragment = TelcoListFragment.newInstance(viewClick, mActivity);
                                                        telcoListFragment.show(mActivity.getFragmentManager(), "");
                                                    }

                                                }
                                            } else {
                                                // A non-2xx wallet response shows the server's
                                                // payment message, built from the error body and
                                                // status code.
                                                MessageUtils.showMessagepayment(response.errorBody(), response.code(), mActivity);

                                            }
                                        }

                                        @Override
                                        public void onFailure(Call<Wallet> call, Throwable t) {
                                            MessageUtils.showMessageUnknow(t, mActivity);
                                        }
                                    });
                                } else {
                                    // Non-telco items need no balance check after confirmation.
                                    if (mCallBack != null) {
                                        mCallBack.onClickPackage(item, mCodeDiscount);
                                    }
                                }

                            }

                            @Override
                            public void OnCancel() {
                                // Clears the remembered id, so the next promotion answer opens a
                                // fresh dialog.
                                mDialogConfirmCreaditCard.dismiss();
                                idItem = "";
                            }
                        }, mTitle, strMessage,
                                mActivity.getString(R.string.str_cancel),
                                mActivity.getString(R.string.str_confirm_ok));
                        if (mActivity != null)
                            if (!mActivity.isFinishing()) {
                                // If the activity is finishing, the dialog is built but not shown.
                                mDialogConfirmCreaditCard.show();
                            }
                        // The id is remembered even when the activity is finishing and the dialog
                        // was not shown.
                        idItem = checkCreaditCard.getNewPackageId();
                    }
                } else {
                    // A non-2xx promotion response shows the server's message from the error body
                    // and reports the error.
                    String msg = MessageUtils.getString(response.errorBody(), mActivity);
                    showMessageView(msg);
                    // send report error
                    UIApplication.getAppTracker().trackResponseError(response, call);
                }
                // Every promotion response, success or not, ends by dismissing the loading dialog
                // if it is showing.
                if (mLoadding != null && mLoadding.isShowing()) {
                    mLoadding.dismiss();
                }
            }

            @Override
            public void onFailure(Call<CheckCreaditCard> call, Throwable t) {
                if (mLoadding != null && mLoadding.isShowing()) {
                    mLoadding.dismiss();
                }
                MessageUtils.showMessageUnknow(t, mActivity);
                // send report error
                UIApplication.getAppTracker().trackException(t, call);
            }
        });

    }

    /**
     * Package id of the last promotion dialog. It starts empty and is written only in OnItemClic.
     */
    String idItem = "";



    /**
     * Attaches to each item the payment method whose type matches its package visibility, ignoring
     * case; the last match wins. It then groups items by package name in first-seen order. A
     * failed request builds nothing and shows a message.
     */
    private void createDataPackage(final List<ItemVip> list) {

        ServiceUtils.createPaymentService(mActivity).getMethodPayment(null).enqueue(new Callback<MethodResponse>() {
            @Override
            public void onResponse(Call<MethodResponse> call, Response<MethodResponse> response) {
                if (response.isSuccessful()) {
                    MethodResponse methodResponse = response.body();
                    // Each item is compared with every method, so the work grows with items times
                    // methods.
                    List<MethodResponse.MethodsEntity> listMethod = methodResponse.getMethods();
                    for (int i = 0; i < list.size(); i++) {
                        ItemVip itemVip = list.get(i);
                        for (int j = 0; j < listMethod.size(); j++) {
                            MethodResponse.MethodsEntity methodsEntity = listMethod.get(j);
                            // Items with no matching method keep whatever method entity they
                            // already had. buildLayout skips those whose entity is null.
                            if (itemVip.getPackageVisibility().equalsIgnoreCase(methodsEntity.getType())) {
                                itemVip.setMethodsEntity(methodsEntity);
                            }
                        }
                        list.set(i, itemVip);
                    }
                    // Only trimmed package types 1 and 5 are kept. A name gets a key only when an
                    // item of those types carries it. For example, (A,"2"), (A,"1"), (B,"5"), (A,"
                    // 5 ") gives A with the second and fourth items, then B with the third.
                    LinkedHashMap<String, List<ItemVip>> mapProgram = new LinkedHashMap<>();
                    for (int j = 0; j < list.size(); j++) {
                        String type = list.get(j).getPackageType().trim();
                        String namePackage = list.get(j).getPackageName();
                        if (mapProgram.containsKey(namePackage)) {
                            if (type.equals("1") || type.equals("5")) {
                                List<ItemVip> listSub = mapProgram.get(namePackage);
                                listSub.add(list.get(j));
                                mapProgram.put(namePackage, listSub);
                            }
                        } else {
                            List<ItemVip> listSub = new ArrayList<>();
                            if (type.equals("1") || type.equals("5")) {
                                listSub.add(list.get(j));
                                mapProgram.put(namePackage, listSub);
                            }
                        }
                    }
                    // Layout errors are printed and ignored. Rows added before the exception stay
                    // on screen.
                    try {
                        buildLayout(mapProgram);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    showMessageView(MessageUtils.getString(response.errorBody(), mActivity));
                }
            }

            @Override
            public void onFailure(Call<MethodResponse> call, Throwable t) {
                showMessageView(MessageUtils.getUnknowMessage(t, mActivity));
                UIApplication.getAppTracker().trackException(t, call);
            }
        });


    }

    /**
     * Builds a vertical list of rows inside a ScrollView: a label column 34% of the screen wide
     * and a horizontal scroller 59.4% wide, each row 31.5% of the screen high. The view is added
     * to rlAddview before the rows are built, so calling this twice stacks a second copy.
     */
    private void buildLayout(LinkedHashMap<String, List<ItemVip>> mapProgram) {
        // Row counter, starting at -1, so the first row is 0 and only its first tile requests
        // focus.
        int i = -1;
        ScrollView parent = new ScrollView(mActivity);
        LinearLayout.LayoutParams parentParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        parent.setLayoutParams(parentParam);
        LinearLayout lnParent = new LinearLayout(mActivity);
        FrameLayout.LayoutParams lnParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        lnParent.setLayoutParams(lnParam);
        lnParent.setOrientation(LinearLayout.VERTICAL);
        parent.addView(lnParent);
        rlAddview.addView(parent);
        for (String key : mapProgram.keySet()) {
            i++;
            List<ItemVip> list = mapProgram.get(key);
            // Every row, label column and scroller shares the ScreenUtils height at 31.5. Rows are
            // spaced by a 20 px bottom margin.
            LinearLayout.LayoutParams layoutParamRow = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.getHScreenPercent(mActivity, 31.5));
            LinearLayout lnHorizontal = new LinearLayout(mActivity);
            layoutParamRow.bottomMargin = 20;
            lnHorizontal.setOrientation(LinearLayout.HORIZONTAL);
            lnHorizontal.setLayoutParams(layoutParamRow);

            LinearLayout.LayoutParams layoutParamLabel = new LinearLayout.LayoutParams(ScreenUtils.getWScreenPercent(mActivity, 34), ScreenUtils.getHScreenPercent(mActivity, 31.5));
            LinearLayout lnLaybel = new LinearLayout(mActivity);
            lnLaybel.setOrientation(LinearLayout.VERTICAL);
            lnLaybel.setLayoutParams(layoutParamLabel);

            LinearLayout.LayoutParams layoutParamPackage = new LinearLayout.LayoutParams(ScreenUtils.getWScreenPercent(mActivity, 59.4), ScreenUtils.getHScreenPercent(mActivity, 31.5));
            HorizontalScrollView scPackage = new HorizontalScrollView(mActivity);
            scPackage.setLayoutParams(layoutParamPackage);

            FrameLayout.LayoutParams layoutParamRowPackage = new FrameLayout.LayoutParams(ScreenUtils.getWScreenPercent(mActivity, 59.4), ScreenUtils.getHScreenPercent(mActivity, 31.5));
            LinearLayout lnRowPackage = new LinearLayout(mActivity);
            lnRowPackage.setOrientation(LinearLayout.HORIZONTAL);
            lnRowPackage.setLayoutParams(layoutParamRowPackage);

            TextView tvTitle = new TextView(mActivity);
            tvTitle.setTextAppearance(mActivity, R.style.title_main_bold);
            tvTitle.setTextColor(mActivity.getResources().getColor(R.color.blue_main));
            tvTitle.setText(key);

            TextView tvDescription = new TextView(mActivity);
            tvDescription.setTextColor(mActivity.getResources().getColor(R.color.white));
            tvDescription.setAlpha(0.7f);
            // The description starts from the group's first item. Tile focus later replaces it
            // with the focused item's own text.
            if (list != null && list.size() > 0)
                tvDescription.setText(list.get(0).getDes());

            TextView tvDesPromo = new TextView(mActivity);
            LinearLayout.LayoutParams layoutParamDes = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParamDes.topMargin = 20;
            layoutParamDes.bottomMargin = 20;
            tvDesPromo.setLayoutParams(layoutParamDes);
            tvDesPromo.setTextColor(mActivity.getResources().getColor(R.color.white));
            tvDesPromo.setAlpha(0.5f);

            lnLaybel.addView(tvTitle);
            lnLaybel.addView(tvDescription);
            lnLaybel.addView(tvDesPromo);

            // A new Random for each row supplies view ids for the RelativeLayout rules further
            // down.
            Random random = new Random();

            for (int k = 0; k < list.size(); k++) {
                final ItemVip itemVip = list.get(k);
                // Smartlink items and items without a matched method get no tile, but k still
                // advances, so tile ids keep their list index.
                if (itemVip.getPackageVisibility().equals(Constants.TYPE_PAYMENT_SMARTLINK)) {
                    continue;
                }
                if (itemVip.getMethodsEntity() == null) {
                    continue;
                }
                // The random ids fall in 0 to 1000, 0 to 1001 and 0 to 1002. The image's BELOW and
                // ABOVE rules resolve against these ids inside containerRatio.
                int bump = random.nextInt(1000 + 1);
                RelativeLayout containerRatio = new RelativeLayout(mActivity);
                // Tiles start at half opacity. The focus listener below switches between full and
                // half opacity.
                containerRatio.setAlpha(0.5f);
                ImageView imageView = new ImageView(mActivity);
                RelativeLayout relativeLayout = new RelativeLayout(mActivity);
                // Despite its name, this text shows the payment method name, not a price.
                TextView tvvPrice = new TextView(mActivity, null, 0, R.style.title_main_bold);
                relativeLayout.setId(bump);
                tvvPrice.setId(random.nextInt(1002));
                int random1 = random.nextInt(1003);
                TextView tvMonth = new TextView(mActivity, null, 0, R.style.title_main_bold);
                tvMonth.setId(random1);
                relativeLayout.addView(tvvPrice);
                containerRatio.addView(relativeLayout);
                containerRatio.addView(imageView);
                containerRatio.addView(tvMonth);
                lnRowPackage.addView(containerRatio);
                int height = ScreenUtils.getHScreenPercent(mActivity, 31.5);
                LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(ScreenUtils.getWScreenPercent(mActivity, 17.7), height);
                layoutParam.rightMargin = 20;
                containerRatio.setClickable(true);
                containerRatio.setFocusable(true);
                containerRatio.setFocusableInTouchMode(true);
                containerRatio.setBackground(mActivity.getDrawable(R.drawable.button_blue_bg_trans_large));
                // The tile id is the item's index in its group, so tiles in different rows share
                // ids.
                containerRatio.setId(k);
                containerRatio.setLayoutParams(layoutParam);

                RelativeLayout.LayoutParams paramsParent = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                paramsParent.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                // Top offset of the name block, 15.7 percent of the tile height. For example, a
                // height of 340 gives 53 px.
                paramsParent.topMargin = (int) (height * 0.157);
                RelativeLayout.LayoutParams paramThumb = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                paramThumb.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                // These params are replaced at the next setLayoutParams call with paramsTvDay,
                // which centres the text in its holder.
                paramThumb.topMargin = 30;
                tvvPrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                try {
                    tvvPrice.setTypeface(Typeface.createFromAsset(mActivity.getAssets(), "fonts/Roboto-Bold.ttf"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (itemVip != null && itemVip.getMethodsEntity()!= null) {
                    tvvPrice.setText(itemVip.getMethodsEntity().getName());
                }
                tvvPrice.setLayoutParams(paramThumb);
                tvvPrice.setGravity(Gravity.CENTER);
                tvvPrice.setTextColor(mActivity.getResources().getColor(R.color.black));
                relativeLayout.setLayoutParams(paramsParent);

                //layout params dayNumber
                RelativeLayout.LayoutParams paramsTvDay = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                paramsTvDay.addRule(RelativeLayout.CENTER_IN_PARENT);
                tvvPrice.setLayoutParams(paramsTvDay);

                RelativeLayout.LayoutParams paramsMonth = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                paramsMonth.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                // The bottom line sits 14.9 percent of the tile height above the bottom edge. For
                // example, a height of 340 gives 50 px.
                paramsMonth.bottomMargin = (int) (height * 0.149);
                try {
                    tvMonth.setTypeface(Typeface.createFromAsset(mActivity.getAssets(), "fonts/Roboto-Bold.ttf"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                tvMonth.setGravity(Gravity.CENTER);
                tvMonth.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                tvMonth.setTextColor(mActivity.getResources().getColor(R.color.blue_main));
                // Integer division turns days into months. For example, 90 gives 3 and 45 gives 1,
                // and the text reads as the formatted price, a slash, then the month count.
                String strMonth = itemVip.getLength() / 30 + " " + mActivity.getResources().getString(R.string.str_month);
                // Double.valueOf throws on a non-numeric default price. The try around buildLayout
                // in createDataPackage catches it and stops building further tiles.
                strMonth = Utilities.priceToStringVND(Double.valueOf(itemVip.getPrice().getDefaultX()))+ "/" + strMonth;
                tvMonth.setText(strMonth);
                tvMonth.setLayoutParams(paramsMonth);
                // The icon sits between the name block and the price line, centred, with a maximum
                // height of 35.8 percent of the tile height.
                RelativeLayout.LayoutParams paramImg = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                paramImg.addRule(RelativeLayout.BELOW, relativeLayout.getId());
                paramImg.addRule(RelativeLayout.ABOVE, tvMonth.getId());
                paramImg.addRule(RelativeLayout.CENTER_IN_PARENT);
                imageView.setMaxHeight((int) (height * 0.358));
                imageView.setLayoutParams(paramImg);
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                try {
                    Glide.with(mActivity)
                            .load(itemVip.getMethodsEntity().getIcon())
                            .into(imageView);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // Focus brightens the tile and shows the item's promotion and description. The
                // promotion text is pink at full opacity for MOMO visibility and white at 0.7
                // otherwise. Losing focus dims the tile and clears the promotion but keeps the
                // last description.
                containerRatio.setOnFocusChangeListener((view, hasFocus) -> {
                    if (hasFocus) {
                        view.setAlpha(1f);
                        if (itemVip != null) {
                            tvDesPromo.setText(itemVip.getPromoDescription());
                            tvDescription.setText(itemVip.getDes());
                            if (itemVip.getPackageVisibility().equals("MOMO")) {
                                tvDesPromo.setAlpha(1f);
                                tvDesPromo.setTextColor(Color.parseColor("#FF007D"));
                            } else {
                                tvDesPromo.setTextColor(Color.parseColor("#FFFFFF"));
                                tvDesPromo.setAlpha(0.7f);
                            }

                        }
                    } else {
                        view.setAlpha(0.5f);
                        tvDesPromo.setText("");
                    }
                });

                // An item flagged to cancel the current plan, with a non-blank message, first
                // shows a confirm dialog with its term message. Submit marks TELCO items as telco
                // and runs OnItemClic. Cancel tells the host. Other items go through the same
                // marking and OnItemClic directly.
                containerRatio.setOnClickListener(view -> {
                    if (itemVip.getIsCancelCurrentVip() == 1 && itemVip.getCancelCurrentVipMessage() != null && !itemVip.getCancelCurrentVipMessage().trim().isEmpty()) {
                        mDialogUpdatePackage = DialogUtils.dialogConfirmPayment1(mActivity, new ConfirmCallBack() {
                            @Override
                            public void OnSubmit() {
                                if (mDialogUpdatePackage != null) mDialogUpdatePackage.dismiss();

                                if (itemVip.getPackageVisibility().equals("TELCO")) {
                                    itemVip.setTelco(1);
                                }
                                OnItemClic(itemVip);
                            }

                            @Override
                            public void OnCancel() {
                                if (mDialogUpdatePackage != null) mDialogUpdatePackage.dismiss();
                                if (mCallBack != null)
                                    mCallBack.onCancel();
                            }
                        }, mActivity.getString(R.string.update_package),
                                itemVip.getCancelCurrentVipMessage(),
                                itemVip.getTermMessage(),
                                mActivity.getString(R.string.str_cancel),
                                mActivity.getString(R.string.str_cancelsub)
                        );
                        mDialogUpdatePackage.show();
                    } else {
                        if (itemVip.getPackageVisibility().equals("TELCO")) {
                            itemVip.setTelco(1);
                        }
                        OnItemClic(itemVip);
                    }
                });
                // Puts initial D-pad focus on the first tile drawn in the first row.
                if (i == 0 && k == 0) {
                    containerRatio.requestLayout();
                    containerRatio.requestFocus();
                }

            }
            // Each row is assembled as the label column followed by the horizontal tile scroller.
            lnHorizontal.addView(lnLaybel);
            scPackage.addView(lnRowPackage);
            lnHorizontal.addView(scPackage);
            lnParent.addView(lnHorizontal);
        }
    }

    /**
     * Requests the packages to show for a payment type, the user's profile id, mMovieId and
     * version 2.0, then hands them to createDataPackage. The user id stays empty when no profile
     * is stored.
     */
    private void loadPackages(String paymentType) {
        Callback<List<ItemVip>> callback = new Callback<List<ItemVip>>() {
            @Override
            public void onResponse(Call<List<ItemVip>> call, Response<List<ItemVip>> res) {
                if (res.isSuccessful()) {

                    // A successful response with an empty body passes an empty list into createDataPackage.
                    createDataPackage(res.body() != null ? res.body() : new ArrayList<ItemVip>());
                } else {
                    String msg = MessageUtils.getString(res.errorBody(), mActivity);
                    showMessageView(msg);
                    UIApplication.getAppTracker().trackResponseError(res, call);
                }
                // The loading dialog closes after any HTTP response. createDataPackage runs its
                // own request, so the tiles appear after the dialog has closed.
                mLoadding.dismiss();
            }

            @Override
            public void onFailure(Call<List<ItemVip>> call, Throwable t) {
                mLoadding.dismiss();
                String msg = MessageUtils.getUnknowMessage(t, mActivity);
                showMessageView(msg);
                UIApplication.getAppTracker().trackException(t, call);
            }
        };
        String userId = "";
        // This local SFUtils hides the sfUtils field within this method.
        SFUtils sfUtils = new SFUtils(mActivity);
        if (sfUtils.getUserInfo() != null && sfUtils.getUserInfo().getUser_profile() != null) {
            userId = sfUtils.getUserInfo().getUser_profile().getId();
        }

        ServiceUtils.createBillingService(mActivity)
                .getPackageDisplay(paymentType, userId, mMovieId, "2.0")
                .enqueue(callback);
    }


    /**
     * Replaces any message dialog that is showing with a new one titled mTitle. Nothing is shown
     * when the activity is null or finishing. The dismiss lambda reads the field when clicked, so
     * it closes whichever dialog is current.
     */
    final void showMessageView(String content) {
        if (mActivity != null)
            if (!mActivity.isFinishing()) {
                if (mMessageDialog != null)
                    if (mMessageDialog.isShowing())
                        mMessageDialog.dismiss();
                mMessageDialog = DialogUtils.dialogMessage(mActivity, () -> mMessageDialog.dismiss(),
                        mTitle, content, mActivity.getString(R.string.str_back));
                mMessageDialog.show();
            }
    }

    /**
     * Skips show when the dialog is already visible, so repeated calls do not stack.
     */
    private void showLoadingView() {
        if (!mLoadding.isShowing()) {
            mLoadding.show();
        }
    }

    /**
     * While a host callback is set, BACK clicks the header back icon, which notifies the host and
     * dismisses the dialog. The listener returns false, so the key event is never consumed here.
     */
    private void onKeyBack(View view) {
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_BACK) && mCallBack != null) {
                    hvLayout.getIvBack().performClick();
                }
                return false;
            }
        });
    }


    /**
     * Installed on every resume, because the dialog exists by then. On ACTION_DOWN it swallows the
     * digit keys 0 to 9 and channel up and down. Every other key, and every key-up event, passes
     * through.
     */
    @Override
    public void onResume() {
        super.onResume();
        getDialog().setOnKeyListener((dialogInterface, keyCode, event) -> {
            int action = event.getAction();
            if (action == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_0:
                        //ignore
                        return true;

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

                        //ignore
                        return true;
                }
            }
            return false;
        });
    }

    /**
     * Implemented by the host. onClickPackage receives the chosen item, possibly with a swapped id
     * or real price, plus mCodeDiscount. onCancel reports backing out.
     */
    public interface CallBack {
        void onClickPackage(ItemVip item, CodeDiscount obj);

        void onCancel();

    }
}
