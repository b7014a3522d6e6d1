/*
 * Shows a dialog where the user picks a payment method for a subscription package, then sends them
 * either to confirmation or to linking that method. On view creation it fills in the package price
 * and saving and starts createDataMethod. That call loads the methods and sources, sorts the
 * methods and builds one focusable tile per method. Each tile's id is its index, so focusItem, the
 * tile children and methodResponse all share the same indexes. Pressing Next re-fetches the
 * sources for the focused method's type. If a saved source exists it opens ConfirmFragment; if not
 * it opens the matching link dialog, whose success re-runs Next.
 */
package movies.fimplus.vn.andtv.fragment.paymentScreen.paymentSvod;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.Collections;
import java.util.List;

import movies.fimplus.vn.andtv.R;
import movies.fimplus.vn.andtv.UIApplication;
import movies.fimplus.vn.andtv.activity.MessageUtils;
import movies.fimplus.vn.andtv.callback.MainCallBack;
import movies.fimplus.vn.andtv.customview.HeaderView;
import movies.fimplus.vn.andtv.customview.PagingView;
import movies.fimplus.vn.andtv.fragment.VisaStep1Fragment;
import movies.fimplus.vn.andtv.fragment.asiapay.AsiapayStep1Fragment;
import movies.fimplus.vn.andtv.manager.PaymentManager;
import movies.fimplus.vn.andtv.model.CurrentPayment;
import movies.fimplus.vn.andtv.model.ItemVip;
import movies.fimplus.vn.andtv.model.billing.CodeDiscount;
import movies.fimplus.vn.andtv.model.payment.MethodsAndSourcesResponse;
import movies.fimplus.vn.andtv.paymentv2.vnpay.VnpaySysnFragment;
import movies.fimplus.vn.andtv.service.ServiceUtils;
import movies.fimplus.vn.andtv.syncmomo.SyncMomoDialogFragment;
import movies.fimplus.vn.andtv.utils.DialogUtils;
import movies.fimplus.vn.andtv.utils.ScreenUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Passes results upward through payCallBack: onCancel when the header back is used, and
 * onCancelAll from error dialogs or a cancelled confirmation.
 */
public class SelectMethodFragment extends DialogFragment {


    private TextView tvTitleSaving;
    private TextView tvSaving;
    private TextView tvPrice;
    private TextView tvTime;
    private TextView tvSale;
    private ImageView imgSale;
    private RelativeLayout relativeLayoutQc;
    private LinearLayout linearLayoutScroll;
    private PagingView pagingView;

    private HeaderView hvLayout;
    private ItemVip mItemVip;
    /**
     * Sorted in place by createDataMethod; its index order matches the tile children and their
     * view ids, which focusItem relies on.
     */
    private List<MethodsAndSourcesResponse.MethodsBean> methodResponse;
    /**
     * Sources from the first load, handed to ConfirmFragment. Next does not use this list to
     * decide; getSourceDataMethod fetches the sources again each time.
     */
    private List<MethodsAndSourcesResponse.SourcesBean> sourceResponses;

    private ConfirmFragment.PayPackageCallBack payCallBack;

    private Activity mActivity;
    private Dialog mLoadding;
    private Button btnNext;
    private Button btnBack;
    private String mTitle;
    private Dialog mMessageDialog;
    private CurrentPayment currentPayment;
    /**
     * When true, the tile for currentPayment's method type is hidden, and a found source opens
     * confirmation with verify set to true.
     */
    private Boolean isChangedMethod = false;

    /**
     * State is put straight into the fields rather than into fragment arguments, so callers must
     * build the fragment through one of these factories before showing it. The loading dialog is
     * created here from the caller's Activity.
     */
    public static SelectMethodFragment newInstance(Activity mActivity, ItemVip itemVip, ConfirmFragment.PayPackageCallBack payCallBack) {
        SelectMethodFragment fragment = new SelectMethodFragment();
        Bundle bundle = new Bundle();
        fragment.mActivity = mActivity;
        fragment.payCallBack = payCallBack;
        fragment.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogSlideAnim);
        fragment.mLoadding = DialogUtils.loaddingFull(mActivity);
        fragment.mItemVip = itemVip;
        return fragment;
    }

    /**
     * Same as the other factory, plus change-method mode; currentPayment must be non-null when
     * isChangedMethod is true, because buildLayout reads its method type.
     */
    public static SelectMethodFragment newInstance(Activity mActivity, ItemVip itemVip, ConfirmFragment.PayPackageCallBack payCallBack, Boolean isChangedMethod, CurrentPayment currentPayment) {
        SelectMethodFragment fragment = new SelectMethodFragment();
        Bundle bundle = new Bundle();
        fragment.mActivity = mActivity;
        fragment.payCallBack = payCallBack;
        fragment.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogSlideAnim);
        fragment.mLoadding = DialogUtils.loaddingFull(mActivity);
        fragment.mItemVip = itemVip;
        fragment.isChangedMethod = isChangedMethod;
        fragment.currentPayment = currentPayment;
        return fragment;
    }

    /**
     * Link dialogs kept in fields so their own callbacks can dismiss them after success or cancel.
     */
    VisaStep1Fragment visaStep1Fragment;
    SyncMomoDialogFragment syncMomoDialogFragment;
    VnpaySysnFragment vnpaySysnFragment;
    AsiapayStep1Fragment asiapayStep1Fragment;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_method, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        btnNext = (Button) view.findViewById(R.id.btn_next);
        btnBack = (Button) view.findViewById(R.id.btn_back);
        hvLayout = (HeaderView) view.findViewById(R.id.hv_layout);
        linearLayoutScroll = (LinearLayout) view.findViewById(R.id.lnscroll_list_method);
        relativeLayoutQc = (RelativeLayout) view.findViewById(R.id.rl_sale);
        tvSale = (TextView) view.findViewById(R.id.tv_sale);
        imgSale = (ImageView) view.findViewById(R.id.imv_sale);
        pagingView = view.findViewById(R.id.layout_padding_view);
        tvPrice = (TextView) view.findViewById(R.id.tv_price);
        tvTime = (TextView) view.findViewById(R.id.tv_time);
        tvSaving = (TextView) view.findViewById(R.id.tv_saving);
        tvTitleSaving = (TextView) view.findViewById(R.id.textView11);
        mTitle = getString(R.string.str_payment_screen_select_title1);
        hvLayout.setTvTitle(mTitle);

        // Header back cancels the whole selection: the caller is told first, then this dialog
        // closes.
        hvLayout.setCallBack(() -> {
            if (payCallBack != null) {
                payCallBack.onCancel();
            }
            if (getDialog() != null) {
                getDialog().dismiss();
            }
        });

        // Uses the last focused tile, not the clicked view. This runs only after a successful
        // load, since the tiles that trigger it exist only then; before that methodResponse is
        // null.
        btnNext.setOnClickListener((v) -> {
            if (methodResponse.get(focusItem) != null) {
                getSourceDataMethod(methodResponse.get(focusItem).getType());
            }
        });
        // Routes the back button through the header icon so both share one cancel path and one
        // enabled state.
        btnBack.setOnClickListener(v -> hvLayout.getIvBack().performClick());
        // Back stays disabled until the method list has loaded, so neither Back nor the BACK key
        // can cancel during the first request.
        hvLayout.getIvBack().setEnabled(false);
        btnBack.setEnabled(false);
        // Any missing price data is caught here so the rest of setup still runs. The saving row is
        // shown only when the display text is non-empty.
        try {
            tvPrice.setText(SelectPackageFragment.doubleToStringNoDecimal(mItemVip.getPrice().getDefaultX()) + " đ");
            tvTime.setText(mItemVip.getGroupTime());
            if (mItemVip.getDisplayConfiguration() != null && mItemVip.getDisplayConfiguration().getPriceX() != null) {
                if (mItemVip.getDisplayConfiguration().getPriceX().getText() != null && !mItemVip.getDisplayConfiguration().getPriceX().getText().isEmpty()) {
                    tvTitleSaving.setVisibility(View.VISIBLE);
                    tvSaving.setVisibility(View.VISIBLE);
                    tvSaving.setText(mItemVip.getDisplayConfiguration().getPriceX().getText() + " đ");
                } else {
                    tvTitleSaving.setVisibility(View.INVISIBLE);
                    tvSaving.setVisibility(View.INVISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Tile size in pixels as a share of the screen: 13.5% of its width and 18% of its height,
        // applied to each tile in buildLayout.
        widht = ScreenUtils.getWScreenPercent(mActivity, 13.5);
        height = ScreenUtils.getHScreenPercent(mActivity, 18);

        pagingView.setPaging(3, 1);

        createDataMethod();
    }


    /**
     * The key listener is installed on every resume, replacing the one set before, because
     * getDialog() is only available once the dialog exists.
     */
    public void onResume() {
        super.onResume();
        getDialog().setOnKeyListener((DialogInterface dialog, int keyCode, KeyEvent event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    // Moves focus from the header back icon down to the last focused tile rather
                    // than letting the system pick a view.
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        if (hvLayout.getIvBack().isFocused() && linearLayoutScroll != null && linearLayoutScroll.getChildAt(focusItem) != null) {
                            linearLayoutScroll.getChildAt(focusItem).requestFocus();
                            return true;
                        }
                        break;
                    // Moving up from either bottom button returns to the last focused tile.
                    case KeyEvent.KEYCODE_DPAD_UP:
                        if ((btnBack.isFocused() || btnNext.isFocused()) && linearLayoutScroll != null && linearLayoutScroll.getChildAt(focusItem) != null) {
                            linearLayoutScroll.getChildAt(focusItem).requestFocus();
                            return true;
                        }
                        break;
                    // Digit and channel keys are consumed so they do nothing while this dialog is
                    // open.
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
                    // If back is still disabled, this case falls through to default and returns
                    // false, so the dialog's normal back handling applies.
                    case KeyEvent.KEYCODE_BACK:
                        if (hvLayout.getIvBack().isEnabled()) {
                            hvLayout.getIvBack().performClick();
                            return true;
                        }
                    default:
                        return false;
                }
            }
            return false;
        });
    }

    /**
     * Hides the loading dialog that newInstance created, in case it is still showing when the
     * fragment attaches.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (mLoadding != null && mLoadding.isShowing()) {
            mLoadding.dismiss();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void showLoadingView() {
        if (mLoadding != null && !mLoadding.isShowing()) {
            mLoadding.show();
        }
    }

    /**
     * Tile width and height, set in onViewCreated before buildLayout uses them.
     */
    private int widht;
    private int height;

    /**
     * Running counter that buildLayout uses for tile ids. Starting at -1 makes the first id 0, so
     * ids equal the child indexes as long as the container starts empty.
     */
    int position = -1;

    /**
     * Shows the loading dialog, then fetches methods and sources. Every branch of the callback
     * dismisses the loading dialog.
     */
    private void createDataMethod() {
        showLoadingView();
        Call<MethodsAndSourcesResponse> call = ServiceUtils.createPaymentService(mActivity).getMethodAndSources(null);
        call.enqueue(new Callback<MethodsAndSourcesResponse>() {
            @Override
            public void onResponse(Call<MethodsAndSourcesResponse> call, Response<MethodsAndSourcesResponse> response) {
                if (response.isSuccessful()) {
                    methodResponse = response.body().getMethods();
                    sourceResponses = response.body().getSources();

                    if (methodResponse != null && methodResponse.size() > 0) {

                        // Sorts the order values as strings, descending. For example, orders 1, 3
                        // and 10 come out as 3, 10, 1.
                        Collections.sort(methodResponse, (o1, o2) -> {
                            return ("" + o2.getOrder()).compareToIgnoreCase("" + o1.getOrder());
                        });

                        buildLayout(methodResponse);
                        // The tile chosen as default takes focus, and its focus listener sets
                        // focusItem and highlights it. If that fails, the first tile is tried
                        // instead.
                        try {
                            if (linearLayoutScroll!= null &&
                                    linearLayoutScroll.getChildAt(selected) != null) {
                                linearLayoutScroll.getChildAt(selected).requestFocus();
                            }
                        } catch (Exception e) {
                            selected = 0;
                            if (linearLayoutScroll!= null && linearLayoutScroll.getChildAt(selected) != null) {
                                linearLayoutScroll.getChildAt(selected).requestFocus();
                            }
                        }
                        hvLayout.getIvBack().setEnabled(true);
                        btnBack.setEnabled(true);
                        if (mLoadding != null && mLoadding.isShowing()) {
                            mLoadding.dismiss();
                        }
                    } else {
                        // An empty method list counts as an error: a null message makes
                        // showMessageView use the generic text.
                        showMessageView(null);
                        if (mLoadding != null && mLoadding.isShowing()) {
                            mLoadding.dismiss();
                        }
                    }
                } else {
                    if (mLoadding != null && mLoadding.isShowing()) {
                        mLoadding.dismiss();
                    }
                    // The HTTP error body is turned into a user message, and the failed response
                    // is reported to the app tracker.
                    String message = MessageUtils.getString(response.errorBody(), mActivity);
                    showMessageView(message);

                    UIApplication.getAppTracker().trackResponseError(response, call);
                }
            }

            @Override
            public void onFailure(Call<MethodsAndSourcesResponse> call, Throwable t) {
                if (mLoadding != null && mLoadding.isShowing()) {
                    mLoadding.dismiss();
                }
                // Network or parsing failures get a generic message and are reported as
                // exceptions.
                String message = MessageUtils.getUnknowMessage(t, mActivity);
                showMessageView(message);
                UIApplication.getAppTracker().trackException(t, call);
            }
        });
    }

    /**
     * Index of the tile that last gained focus; Next, showConfirmFragment and showQc all read the
     * method at this index.
     */
    private int focusItem = 0;
    /**
     * Index of the default method. If several are flagged, the last one wins; it stays 0 when none
     * is flagged.
     */
    private int selected = 0;

    /**
     * Adds one tile per method in list order; each tile's id is its position, so the focus
     * listener can map a tile back to its method.
     */
    private void buildLayout(List<MethodsAndSourcesResponse.MethodsBean> methodsBeans) {
        for (final MethodsAndSourcesResponse.MethodsBean methodsBean : methodsBeans) {
            position++;
            LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.item_select_method, null);
            RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(widht, height);
            layoutParams1.setMarginEnd(5);
            view.setLayoutParams(layoutParams1);
            // The id doubles as the list index used by focusItem; hidden tiles keep their index,
            // so the positions stay aligned.
            view.setId(position);

            // A failed icon or name bind is logged, and the tile is still added without them.
            try {

                ImageView iconMenu;
                TextView tvPayment;
                //Khai báo
                iconMenu = view.findViewById(R.id.iv_method);
                tvPayment = view.findViewById(R.id.tv_payment_name);
                //Gán dữ liệu
                Glide.with(mActivity).load(methodsBean.getIcon()).into(iconMenu);
                tvPayment.setText(methodsBean.getName());
            } catch (Exception e) {
                e.printStackTrace();
            }
            //Set thuộc tính
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
            // Clicking a tile is the same as pressing Next. Focus has already moved to the tile,
            // so focusItem points at it.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    btnNext.performClick();
                }
            });
            // On every focus change, every tile is reset to black and then the tile at focusItem
            // is highlighted. When focus leaves the list, the last focused tile stays highlighted.
            view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        focusItem = v.getId();
                    }
                    clearAllFocusBg();
                    setItemFocusBg((ConstraintLayout) linearLayoutScroll.getChildAt(focusItem));
                }
            });

            //ad data vào scrowview
            linearLayoutScroll.addView(view);

            // In change-method mode the user's current method is hidden, so they cannot pick the
            // same one again.
            if (isChangedMethod && methodsBean.getType().equals(currentPayment.getMethodType())) {
                view.setVisibility(View.GONE);
            }
            //chọn default
            if (methodsBean.isDefaultX()) {
                selected = position;
            }
        }
    }

    /**
     * Also refreshes the promotion banner for the focused method, but only once the methods have
     * loaded.
     */
    private void setItemFocusBg(ConstraintLayout viewById) {
        viewById.setBackground(getResources().getDrawable(R.drawable.item_package_focused));
        if (methodResponse != null) {
            showQc();
        }
    }

    private void setItemNormalBg(ConstraintLayout viewById) {
        viewById.setBackgroundColor(getResources().getColor(R.color.black));
    }

    /**
     * Loops over the method count and expects one ConstraintLayout child per method at each index.
     */
    private void clearAllFocusBg() {
        for (int i = 0; i < methodResponse.size(); i++) {
            setItemNormalBg((ConstraintLayout) linearLayoutScroll.getChildAt(i));
        }
    }


    /**
     * Null or empty messages fall back to the generic error text. Any earlier message dialog is
     * closed first, so only one is ever shown; its button cancels the whole payment flow.
     */
    private void showMessageView(String mError) {
        if (mError == null || (mError != null && mError.equals(""))) {
            mError = getResources().getString(R.string.str_error_message);
        }
        // Skipped once the Activity is finishing, since a dialog cannot be shown on it then.
        if (mActivity != null && !mActivity.isFinishing()) {
            if (mMessageDialog != null && mMessageDialog.isShowing()) {
                mMessageDialog.dismiss();
            }
            mMessageDialog = DialogUtils.dialogMessage(mActivity, () -> {
                mMessageDialog.dismiss();
                if (payCallBack != null) {
                    payCallBack.onCancelAll();
                }
            }, mTitle, mError, mActivity.getString(R.string.str_back));
            mMessageDialog.show();
        }
    }

    ConfirmFragment confirmFragment;

    /**
     * Closes any earlier confirmation first and stores the focused method on mItemVip, so the
     * confirmation sees the method that was picked. verify is passed through unchanged.
     */
    private void showConfirmFragment(Boolean verify) {
        if (confirmFragment != null) {
            confirmFragment.dismiss();
        }
        mItemVip.setMethodsBean(methodResponse.get(focusItem));
        confirmFragment = ConfirmFragment.newInstance(mActivity, mItemVip, verify, sourceResponses, new ConfirmFragment.PayPackageCallBack() {
            @Override
            public void onClickPackage(ItemVip itemVip, CodeDiscount code, Boolean verify) {
                // Forwards this fragment's mItemVip rather than the argument. The argument only
                // has to be non-null.
                if (payCallBack != null && itemVip != null) {
                    payCallBack.onClickPackage(mItemVip, code, verify);
                }
            }

            @Override
            public void onCancel() {
                // Cancelling confirmation returns to method selection and keeps this dialog open.
                if (confirmFragment != null) {
                    confirmFragment.dismiss();
                }
            }

            // Cancelling everything closes both dialogs, then passes the cancel up to the caller.
            @Override
            public void onCancelAll() {
                if (confirmFragment != null) {
                    confirmFragment.dismiss();
                }
                if (getDialog() != null) {
                    getDialog().dismiss();
                }
                if (payCallBack != null) {
                    payCallBack.onCancelAll();
                }
            }
        });
        confirmFragment.show(getFragmentManager(), ConfirmFragment.class.getSimpleName());
    }

    // Shows the promotion of the focused method as an image (URL) or as text
    private void showQc() {
        try {
            if (methodResponse.get(focusItem).getPromotion() != null &&
                    !((String) methodResponse.get(focusItem).getPromotion()).isEmpty()) {
                String[] showpagingView = ((String) methodResponse.get(focusItem).getPromotion()).split("");
                String isGIF = showpagingView[1] + showpagingView[2] + showpagingView[3] + showpagingView[4];
                if (isGIF.equals("http")) {
                    tvSale.setVisibility(View.GONE);
                    relativeLayoutQc.setVisibility(View.VISIBLE);

                    imgSale.setVisibility(View.VISIBLE);
                    Glide.with(mActivity).load((String) methodResponse.get(focusItem).getPromotion()).into(imgSale);
                } else {
                    imgSale.setVisibility(View.GONE);

                    relativeLayoutQc.setVisibility(View.VISIBLE);
                    tvSale.setVisibility(View.VISIBLE);
                    tvSale.setText((String) methodResponse.get(focusItem).getPromotion());
                }
            } else {
                relativeLayoutQc.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //CheckPayment
    private void getSourceDataMethod(String type) {
        if (mLoadding != null) {
            mLoadding.show();
        }
        Call<MethodsAndSourcesResponse> call = ServiceUtils.createPaymentService(mActivity).getMethodAndSources(null);
        call.enqueue(new Callback<MethodsAndSourcesResponse>() {
            @Override
            public void onResponse(Call<MethodsAndSourcesResponse> call, Response<MethodsAndSourcesResponse> response) {
                if (response.isSuccessful()) {
                    List<MethodsAndSourcesResponse.SourcesBean> sources = response.body().getSources();
                    if (sources != null && sources.size() > 0) {
                        MethodsAndSourcesResponse.SourcesBean sourcesBean = null;
                        for (MethodsAndSourcesResponse.SourcesBean source : sources) {
                            if (source.getType().equals(type)) {
                                sourcesBean = source;
                            }
                        }
                        // No source for this type means the method is not linked yet, so its link
                        // dialog opens instead.
                        if (sourcesBean == null) {
                            // new
                            showNewAddMethodPayment(type);
                        } else {
                            // A source with an empty id leads to no dialog; only the loading
                            // dialog is dismissed.
                            if (!sourcesBean.getId().isEmpty()) {
                                if (!isChangedMethod)
                                    showConfirmFragment(false);
                                else
                                    showConfirmFragment(true);
                            }
                            // old
                        }
                        mLoadding.dismiss();
                    } else {
                        mLoadding.dismiss();
                        showNewAddMethodPayment(type);
                    }

                } else {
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
     * Each supported type has its own independent check. Card (CCSTRIPE) is always offered; the
     * others need their PaymentManager flag. An unknown or disabled type opens nothing.
     */
    private void showNewAddMethodPayment(String paymentTYpe) {
        if (paymentTYpe.equals("CCSTRIPE")) {
            visaStep1Fragment = VisaStep1Fragment.newInstance(new VisaStep1Fragment.CallBack() {
                @Override
                public void OnSuccess() {
                    if (visaStep1Fragment != null) {
                        visaStep1Fragment.dismiss();
                    }
                    // After linking succeeds, Next is pressed again, which re-fetches the sources
                    // and should now find one and open confirmation.
                    btnNext.performClick();
                }

                @Override
                public void OnCancel() {
                    if (visaStep1Fragment != null) {
                        visaStep1Fragment.dismiss();
                    }
                }
            }, mActivity);
            visaStep1Fragment.show(mActivity.getFragmentManager(), "");
        }

        if (PaymentManager.isEnableMomo && paymentTYpe.equals("MOMO")) {
            syncMomoDialogFragment = SyncMomoDialogFragment.newInstance(mActivity, "SVOD", new MainCallBack() {
                @Override
                public void OnSuccess() {
                    if (syncMomoDialogFragment != null) {
                        syncMomoDialogFragment.dismiss();
                    }
                    btnNext.performClick();
                }

                @Override
                public void OnCancel() {
                    if (syncMomoDialogFragment != null) {
                        syncMomoDialogFragment.dismiss();
                    }
                }
            });
            syncMomoDialogFragment.show(mActivity.getFragmentManager(), SyncMomoDialogFragment.class.getSimpleName());
        }

        if (PaymentManager.isEnableVnPay && paymentTYpe.equals("VNPAY")) {
            vnpaySysnFragment = VnpaySysnFragment.newInstance(mActivity, new MainCallBack() {
                @Override
                public void OnSuccess() {
                    if (vnpaySysnFragment != null) {
                        vnpaySysnFragment.dismiss();
                    }
                    btnNext.performClick();
                }

                @Override
                public void OnCancel() {
                    if (vnpaySysnFragment != null) {
                        vnpaySysnFragment.dismiss();
                    }
                }
            });
            vnpaySysnFragment.show(mActivity.getFragmentManager(), VnpaySysnFragment.class.getSimpleName());
        }

        if (PaymentManager.isEnableAsiaPay && paymentTYpe.equals("ASIAPAY")) {
            // Any earlier AsiaPay dialog is dismissed before a new one replaces the field, so the
            // old one is not left open without a reference.
            if (asiapayStep1Fragment != null) {
                asiapayStep1Fragment.dismiss();
            }
            asiapayStep1Fragment = AsiapayStep1Fragment.newInstance(new AsiapayStep1Fragment.CallBack() {
                @Override
                public void OnSuccess() {
                    if (asiapayStep1Fragment != null) {
                        asiapayStep1Fragment.dismiss();
                    }
                    btnNext.performClick();
                }

                @Override
                public void OnCancel() {
                    if (asiapayStep1Fragment != null) {
                        asiapayStep1Fragment.dismiss();
                    }
                }
            }, mActivity);
            asiapayStep1Fragment.show(mActivity.getFragmentManager(), "");
        }

    }
}
