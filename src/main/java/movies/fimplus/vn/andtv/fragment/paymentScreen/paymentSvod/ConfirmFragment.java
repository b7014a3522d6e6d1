/*
 * Shows a confirmation dialog for one chosen package with its payment-method icon, price, duration
 * and an optional saving line, and passes the decision to a PayPackageCallBack. Confirming copies
 * any stored payment sources into the item, calls onClickPackage, then onCancelAll, then closes
 * the dialog. Back calls onCancel and closes it. One factory is for flows without a saved payment:
 * there, onResume skips the screen by auto-confirming at once when the item's method type is
 * "VNPAY". The other factory carries the current payment and shows a change-method button, which
 * opens SelectMethodFragment and relays its callbacks outward.
 */
package movies.fimplus.vn.andtv.fragment.paymentScreen.paymentSvod;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import movies.fimplus.vn.andtv.R;
import movies.fimplus.vn.andtv.customview.HeaderView;
import movies.fimplus.vn.andtv.customview.PagingView;
import movies.fimplus.vn.andtv.model.CurrentPayment;
import movies.fimplus.vn.andtv.model.ItemVip;
import movies.fimplus.vn.andtv.model.billing.CodeDiscount;
import movies.fimplus.vn.andtv.model.payment.MethodsAndSourcesResponse;
import movies.fimplus.vn.andtv.utils.DialogUtils;
import movies.fimplus.vn.andtv.utils.SFUtils;

public class ConfirmFragment extends DialogFragment {
    private Activity mActivity;
    private Button btnNext;
    private Button btnBack;
    private Button btnChangeMethod;
    private TextView tvPrice;
    private TextView tvTime;
    private TextView tvSaving;
    private TextView tvTitleSaving;
    private ImageView imvMethod;
    private ItemVip mItemVip;
    private String mTitle;
    private PagingView pagingView;
    private SFUtils sfUtils;
    private HeaderView hvLayout;
    private Dialog mLoadding;
    private Dialog mMessageDialog;
    private Boolean isChagedMethod = false;
    /**
     * Reset to null in onViewCreated and passed unchanged to onClickPackage, so confirmations from
     * this screen send a null discount.
     */
    private CodeDiscount codeDiscount;
    private CurrentPayment currentPayment;
    /**
     * Holds at most one open method picker; showSelectMethodFragment dismisses the old one before
     * it creates the next.
     */
    SelectMethodFragment selectMethodFragment = null;

    /**
     * Decides whether the change-method button is shown and whether onResume may auto-confirm
     * VNPAY; it stays false unless the current-payment factory sets it.
     */
    private Boolean isHasCurrenPayment = false;

    /**
     * onClickPackage carries the confirmed selection, onCancelAll closes the whole payment flow,
     * and onCancel closes only this step.
     */
    public interface PayPackageCallBack {
        void onClickPackage(ItemVip mItemVip, CodeDiscount codeDiscount, Boolean isHasCurrenPayment);

        void onCancelAll();

        void onCancel();
    }

    private PayPackageCallBack payCallBack;
    /**
     * Set only by the first factory; when non-null, it is written into the item just before
     * confirmation.
     */
    private List<MethodsAndSourcesResponse.SourcesBean> mSourceResponse = null;

    /**
     * The variant without a saved payment, where isHasCurrenPayment stays false: the change-method
     * button is hidden, and a VNPAY item is confirmed automatically on resume.
     */
    public static ConfirmFragment newInstance(Activity mActivity, ItemVip mItemVip, Boolean isChagedMethod, @Nullable List<MethodsAndSourcesResponse.SourcesBean> mSourceResponse, PayPackageCallBack payPackageCallBack) {
        ConfirmFragment confirmFragment = new ConfirmFragment();
        Bundle args = new Bundle();
        confirmFragment.mActivity = mActivity;
        confirmFragment.payCallBack = payPackageCallBack;
        confirmFragment.setStyle(ConfirmFragment.STYLE_NO_FRAME, R.style.DialogSlideAnim);
        confirmFragment.mLoadding = DialogUtils.loadding(mActivity);
        confirmFragment.mItemVip = mItemVip;
        confirmFragment.sfUtils = new SFUtils(mActivity);
        confirmFragment.mSourceResponse = mSourceResponse;
        confirmFragment.isChagedMethod = isChagedMethod;
        return confirmFragment;
    }

    /**
     * The variant with the user's current payment, which is handed to SelectMethodFragment if the
     * method is changed; mSourceResponse stays null here.
     */
    public static ConfirmFragment newInstance(Activity mActivity, ItemVip mItemVip, CurrentPayment mCurrentPayment, Boolean isHasCurrenPayment, PayPackageCallBack payPackageCallBack) {
        ConfirmFragment confirmFragment = new ConfirmFragment();
        Bundle args = new Bundle();
        confirmFragment.mActivity = mActivity;
        confirmFragment.payCallBack = payPackageCallBack;
        confirmFragment.setStyle(ConfirmFragment.STYLE_NO_FRAME, R.style.DialogSlideAnim);
        confirmFragment.mLoadding = DialogUtils.loadding(mActivity);
        confirmFragment.mItemVip = mItemVip;
        confirmFragment.sfUtils = new SFUtils(mActivity);
        confirmFragment.isHasCurrenPayment = isHasCurrenPayment;
        confirmFragment.currentPayment = mCurrentPayment;
        return confirmFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_confirm, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        btnNext = view.findViewById(R.id.btn_next);
        btnBack = view.findViewById(R.id.btn_back);
        hvLayout = view.findViewById(R.id.hv_layout);
        tvPrice = view.findViewById(R.id.tv_price);
        tvTime = view.findViewById(R.id.tv_time);
        tvSaving = view.findViewById(R.id.tv_saving);
        tvTitleSaving = view.findViewById(R.id.textView11);
        imvMethod = view.findViewById(R.id.imv_payment_method);
        btnChangeMethod = view.findViewById(R.id.btn_change_method);
        pagingView = view.findViewById(R.id.layout_padding_view);
        mTitle = getString(R.string.register_package_title);
        codeDiscount = null;

        hvLayout.setTvTitle(mTitle);
        // Back notifies onCancel before dismissing, so the caller sees a cancel of this step only,
        // not of the whole flow.
        hvLayout.setCallBack(new HeaderView.HeaderCallBack() {
            @Override
            public void OnBack() {
                if (payCallBack != null) {
                    payCallBack.onCancel();
                }
                if (getDialog() != null) {
                    getDialog().dismiss();
                }
            }
        });
        // Order matters: the item is updated, onClickPackage fires, then onCancelAll closes the
        // flow, and only then does the dialog dismiss.
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (payCallBack != null) {
                    if (mSourceResponse != null) {
                        mItemVip.setListSourcesBean(mSourceResponse);
                    }
                    // A null item or a null flag skips onClickPackage, but onCancelAll still runs
                    // and the dialog still closes, so the flow ends with nothing confirmed.
                    if (mItemVip != null && isHasCurrenPayment != null) {
                        payCallBack.onClickPackage(mItemVip, codeDiscount, isHasCurrenPayment);
                    }
                }
                if (payCallBack != null) {
                    payCallBack.onCancelAll();
                }
                if (getDialog() != null) {
                    getDialog().dismiss();
                }

            }
        });
        btnNext.requestFocus();
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks the header's back icon instead of repeating the back handling here.
                hvLayout.getIvBack().performClick();
            }
        });

        // All binding shares one try block, so the first null in the getter chain stops the rest.
        // For example, a null getMethodsBean() leaves the price, time and saving views unset, and
        // only a stack trace is printed.
        try {
            Glide.with(mActivity).load(mItemVip.getMethodsBean().getIcon()).into(imvMethod);
            // The price goes through SelectPackageFragment.doubleToStringNoDecimal, and the
            // currency suffix " đ" is added here.
            tvPrice.setText(SelectPackageFragment.doubleToStringNoDecimal(mItemVip.getPrice().getDefaultX()) + " đ");
            tvTime.setText(mItemVip.getGroupTime());

            // The saving title and value appear only for non-empty text. If the display
            // configuration or its priceX is null, both keep whatever visibility the layout gives
            // them.
            if (mItemVip.getDisplayConfiguration() != null) {
                if (mItemVip.getDisplayConfiguration().getPriceX() != null) {
                    if (mItemVip.getDisplayConfiguration().getPriceX().getText() != null &&
                            !mItemVip.getDisplayConfiguration().getPriceX().getText().isEmpty()) {
                        tvTitleSaving.setVisibility(View.VISIBLE);
                        tvSaving.setVisibility(View.VISIBLE);
                        tvSaving.setText(mItemVip.getDisplayConfiguration().getPriceX().getText() + " đ");
                    } else {
                        tvTitleSaving.setVisibility(View.INVISIBLE);
                        tvSaving.setVisibility(View.INVISIBLE);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        pagingView.setPaging(3, 2);

        if (isHasCurrenPayment) {
            btnChangeMethod.setVisibility(View.VISIBLE);
            btnChangeMethod.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSelectMethodFragment();
                }
            });
        } else {
            btnChangeMethod.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Swallow number and channel keys while the dialog is shown
        this.getDialog().setOnKeyListener((dialog, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_0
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
                    || keyCode == KeyEvent.KEYCODE_CHANNEL_DOWN)) {
                return true;
            }
            return false;
        });
        // The VNPAY shortcut repeats the Next-button steps, so the dialog closes as soon as it
        // resumes and the user never acts on it.
        if (mItemVip != null && !isHasCurrenPayment) {
            // Throws if the item's method or type is null; nothing here catches that, unlike
            // the binding in onViewCreated.
            if (mItemVip.getMethodsBean().getType().equals("VNPAY")) {
                if (payCallBack != null) {
                    if (mSourceResponse != null) {
                        mItemVip.setListSourcesBean(mSourceResponse);
                    }
                    if (mItemVip != null && isHasCurrenPayment != null) {
                        payCallBack.onClickPackage(mItemVip, codeDiscount, isHasCurrenPayment);
                    }
                }
                if (payCallBack != null) {
                    payCallBack.onCancelAll();
                }
                if (getDialog() != null) {
                    getDialog().dismiss();
                }
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    /**
     * Opens the method picker with the current payment and true as arguments. Its onClickPackage
     * is forwarded without closing anything; its onCancel closes just the picker. Its onCancelAll
     * closes the picker and this dialog, then passes onCancelAll outward.
     */
    private void showSelectMethodFragment() {
        if (selectMethodFragment != null) {
            selectMethodFragment.dismiss();
        }
        selectMethodFragment = SelectMethodFragment.newInstance(mActivity, mItemVip, new PayPackageCallBack() {
            @Override
            public void onClickPackage(ItemVip mItemVip, CodeDiscount codeDiscount, Boolean isHasCurrenPayment) {
                if (payCallBack != null) {
                    if (mItemVip != null) {
                        payCallBack.onClickPackage(mItemVip, codeDiscount, isHasCurrenPayment);
                    }
                }
            }

            @Override
            public void onCancel() {
                if (selectMethodFragment != null) {
                    selectMethodFragment.dismiss();
                }
            }

            @Override
            public void onCancelAll() {
                if (selectMethodFragment != null) {
                    selectMethodFragment.dismiss();
                }
                if (getDialog() != null) {
                    getDialog().dismiss();
                }
                if (payCallBack != null) {
                    payCallBack.onCancelAll();
                }
            }
        }, true, currentPayment);
        // Shown under its simple class name as the tag, through this fragment's own fragment
        // manager.
        selectMethodFragment.show(getFragmentManager(), SelectMethodFragment.class.getSimpleName());
    }
}
