/*
 * Shows a dialog of subscription packages as cards that a TV remote can focus, and passes the
 * chosen package on to a payment step. When the view is created it asks the payment service for
 * methods and sources. If a current source with a matching method exists, it fetches that method
 * again and loads packages for its type; otherwise it loads packages for an empty type. The
 * package response becomes mList, and each entry becomes a card in linearLayoutScroll whose view
 * id equals its index, so focusItem addresses both the list and the row. Pressing next opens
 * SelectMethodFragment when no method was resolved, or ConfirmFragment when one was, and results
 * and cancels flow back through payCallBack.
 */
package movies.fimplus.vn.andtv.fragment.paymentScreen.paymentSvod;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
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

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import movies.fimplus.vn.andtv.R;
import movies.fimplus.vn.andtv.UIApplication;
import movies.fimplus.vn.andtv.activity.MessageUtils;
import movies.fimplus.vn.andtv.customview.HeaderView;
import movies.fimplus.vn.andtv.customview.PagingView;
import movies.fimplus.vn.andtv.fragment.redemcode.InputDiscountCodeFragment;
import movies.fimplus.vn.andtv.model.CurrentPayment;
import movies.fimplus.vn.andtv.model.ItemVip;
import movies.fimplus.vn.andtv.model.billing.CodeDiscount;
import movies.fimplus.vn.andtv.model.payment.DefaultPayment;
import movies.fimplus.vn.andtv.model.payment.MethodsAndSourcesResponse;
import movies.fimplus.vn.andtv.service.ServiceUtils;
import movies.fimplus.vn.andtv.utils.DialogUtils;
import movies.fimplus.vn.andtv.utils.SFUtils;
import movies.fimplus.vn.andtv.utils.ScreenUtils;
import movies.fimplus.vn.andtv.utils.Utilities;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Build this through newInstance, which sets the activity, callback, dialog style, loading dialog
 * and movie id that the rest of the class reads.
 */
public class SelectPackageFragment extends DialogFragment {
    private Activity mActivity;
    private Dialog mLoadding, mMessageDialog;
    private Button btnNext;
    private Button btnBack, btnGiftCode;
    private String mTitle;
    private HeaderView hvLayout;
    private PagingView pagingView;
    private LinearLayout linearLayoutScroll;
    /**
     * Package list from the billing response; its indexes line up with the card views and their
     * ids.
     */
    private List<ItemVip> mList;
    /**
     * Receives the final package choice and cancel events; the header back icon, btnBack and the
     * BACK key all end in its onCancel.
     */
    private ConfirmFragment.PayPackageCallBack payCallBack;
    private TextView tvTitle, tvQc;
    private ImageView imvQc;
    private RelativeLayout rlQc;
    ConfirmFragment confirmFragment;
    SelectMethodFragment selectMethodFragment;
    /**
     * Index of the card that last gained focus. It changes only on focus gain, so it still points
     * at that card after focus moves to the buttons; next, DPAD_UP, DPAD_DOWN and showQc all read
     * it.
     */
    private int focusItem = 0;
    private int widht;
    private int height;
    private int selected = 0;//id của item đang được set mặc định khi getDisplayConfiguration().isSelected đc set bởi api
    /**
     * Running counter used as each card's view id; starting at -1 makes the first card's id 0.
     */
    int position = -1;
    InputDiscountCodeFragment inputDiscountCodeFragment = null;
    private String mMovieId;
    /**
     * Method whose type matches the current source, set only by getdataCurrentMethod; while it is
     * null, next opens the method picker instead of the confirm screen.
     */
    private MethodsAndSourcesResponse.MethodsBean methodResponse;
    /**
     * Saved payment built from the source marked current; next reads it and showConfirmFragment
     * passes it to ConfirmFragment.
     */
    private CurrentPayment mCurrentPayment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Stores the activity, callback and movie id in fields rather than a Bundle, and creates the
     * loading dialog up front so every response handler can dismiss it.
     */
    public static SelectPackageFragment newInstance(Activity activity,String idMovie, ConfirmFragment.PayPackageCallBack payCallBack) {
        SelectPackageFragment instance = new SelectPackageFragment();
        instance.mActivity = activity;
        instance.payCallBack = payCallBack;
        instance.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogSlideAnim);
        instance.mLoadding = DialogUtils.loaddingFull(activity);
        instance.mMovieId = idMovie;
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_package, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        btnNext = (Button) view.findViewById(R.id.btn_next);
        btnBack = (Button) view.findViewById(R.id.btn_back);
        btnGiftCode = (Button) view.findViewById(R.id.btn_gift_code);
        hvLayout = (HeaderView) view.findViewById(R.id.hv_layout);
        rlQc = (RelativeLayout) view.findViewById(R.id.relativeLayout_qc);
        linearLayoutScroll = (LinearLayout) view.findViewById(R.id.scroll_list_method);
        // Also used as the title of every message dialog from showMessageView.
        mTitle = getString(R.string.register_package_title);
        imvQc = view.findViewById(R.id.img_qc);
        tvQc = view.findViewById(R.id.tv_qc);
        tvTitle = view.findViewById(R.id.textView_sp_title);
        pagingView = view.findViewById(R.id.layout_padding_view);
        hvLayout.setTvTitle(mTitle);
        // Reports onCancel before closing, and still reports it when getDialog() is null.
        hvLayout.getIvBack().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (payCallBack != null) {
                    payCallBack.onCancel();
                }
                if (getDialog() != null) {
                    getDialog().dismiss();
                }
            }
        });
        hvLayout.setCallBack(null);
        btnNext.requestFocus();
        // Next does nothing until a package exists at focusItem. With no resolved method it opens
        // the method picker. With a method it also needs a current payment with a non-empty method
        // type before it opens the confirm screen; otherwise the press is ignored.
        btnNext.setOnClickListener(v -> {
            if(mList != null && mList.size() > focusItem && mList.get(focusItem) != null){
                if(methodResponse == null){
                    Utilities.startButtonDelay(2000,btnNext);
                    showSelectMethodFragment();
                }else if( mCurrentPayment != null && methodResponse != null && methodResponse.getType() != null && !methodResponse.getType().isEmpty()){
                    Utilities.startButtonDelay(2000,btnNext);
                    showConfirmFragment();
                }
            }
            
        });
        // Goes through the header back icon so both paths share the same cancel-and-dismiss steps.
        btnBack.setOnClickListener(v -> {
            hvLayout.getIvBack().performClick();
        });
        btnGiftCode.setOnClickListener(view1-> {
        showInputDiscountCode();
        });
        // Emptied before the first request, so the size checks in next and clearAllFocusBg see no
        // packages until the response arrives.
        mList = new ArrayList<>();
        // Card size is computed once here, before createDataPackage reads it for each card's
        // layout params.
        widht = ScreenUtils.getWScreenPercent(mActivity, 13.5);
        height = ScreenUtils.getHScreenPercent(mActivity, 23.5);
        pagingView.setPaging(3,0);

        try {
            // Wrapped so that a tracker failure cannot stop the request chain started below.
            UIApplication.getAppTracker().trackEvent("click_type_package", "touch", "premium");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Starts the request chain; cards appear only after the packages response.
        getCurrentMethodFromSourceAndMethodApi();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on every resume. A Dialog's key listener runs before the focused view gets the key,
        // so returning true keeps the key from the view.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only key presses are handled; key releases fall through and return false.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        // Up from either bottom button moves focus back to the remembered card
                        // rather than wherever the default focus search would land.
                        case KeyEvent.KEYCODE_DPAD_UP:
                            if (btnBack.isFocused() || btnNext.isFocused()) {
                                if (linearLayoutScroll != null && linearLayoutScroll.getChildAt(focusItem) != null ){
                                    linearLayoutScroll.getChildAt(focusItem).requestFocus();
                                    return true;
                                }
                            }
                            break;
                        // Down from the header back icon also goes to the remembered card.
                        case KeyEvent.KEYCODE_DPAD_DOWN:
                            if (hvLayout.getIvBack().isFocused()) {
                                if (linearLayoutScroll != null && linearLayoutScroll.getChildAt(focusItem) != null) {
                                    linearLayoutScroll.getChildAt(focusItem).requestFocus();
                                    return true;
                                }
                            }
                            break;
                        // BACK is always consumed, so it never closes the dialog on its own; it
                        // cancels through the header only while the back icon is enabled.
                        case KeyEvent.KEYCODE_BACK:
                            if (hvLayout.getIvBack().isEnabled()) {
                                hvLayout.getIvBack().performClick();
                            }
                            return true;
                        // Digit and channel keys are swallowed so they have no effect on this
                        // screen.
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
                return false;
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Closes the loading dialog when the fragment leaves its activity, in case a request is
        // still pending.
        if (mLoadding != null && mLoadding.isShowing()) {
            mLoadding.dismiss();
        }
    }

    /**
     * Builds mCurrentPayment from the first source whose isCurrent is 1 and each method of that
     * source's type. It then picks the next request: getdataCurrentMethod when a non-empty method
     * type was found, or loadPackages("") otherwise, including after an unsuccessful response. A
     * network failure ends the chain with a message and no cards.
     */
    private void getCurrentMethodFromSourceAndMethodApi(){
        ServiceUtils.createPaymentService(mActivity).getMethodAndSources(null).enqueue(new Callback<MethodsAndSourcesResponse>() {
            @Override
            public void onResponse(Call<MethodsAndSourcesResponse> call, Response<MethodsAndSourcesResponse> response) {
                // A single object is reused for each matching method, so if several methods share
                // the source's type, mCurrentPayment holds the last one's values.
                CurrentPayment temp = new CurrentPayment();
                if(response.isSuccessful()){
                    List<MethodsAndSourcesResponse.MethodsBean> methodlist = response.body().getMethods();
                    List<MethodsAndSourcesResponse.SourcesBean> sourceslist = response.body().getSources();
                    DefaultPayment payment = new DefaultPayment();
                    // Both lists must be non-empty; otherwise mCurrentPayment keeps its earlier
                    // value and packages load for an empty type.
                    if( methodlist != null && methodlist.size() > 0 && sourceslist != null && sourceslist.size() > 0) {
                        for (MethodsAndSourcesResponse.SourcesBean item : sourceslist) {
                            if (item.getIsCurrent() == 1) {
                                payment.setSource(item);
                                break;
                            }
                        }
                        // A current source with no type or an empty type skips the method match
                        // entirely.
                        if(payment.getSource() != null && payment.getSource().getType() != null && !payment.getSource().getType().isEmpty()) {
                            for (MethodsAndSourcesResponse.MethodsBean item : methodlist) {
                                if (item.getType().equals(payment.getSource().getType())) {
                                    payment.setMethod(item);

                                    // Each missing source or method field becomes an empty string;
                                    // the seventh and eighth values are always empty.
                                    CurrentPayment.DetailBean detailBean = new CurrentPayment.DetailBean(
                                            payment.getSource().getCardHolder() != null ? payment.getSource().getCardHolder() : "",
                                            payment.getSource().getBrand() != null ? payment.getSource().getBrand() : "",
                                            payment.getSource().getLast4() != null ? payment.getSource().getLast4() : "",
                                            payment.getSource().getExpMonth() != null ? payment.getSource().getExpMonth().toString() : "",
                                            payment.getSource().getExpYear() != null ? payment.getSource().getExpYear().toString() : "",
                                            payment.getSource().getCountry() != null ? payment.getSource().getCountry() : "",
                                            "",
                                            "",
                                            payment.getSource().getIcon() != null ? payment.getSource().getIcon() : "",
                                            payment.getMethod().getName() != null ? payment.getMethod().getName() : "",
                                            payment.getMethod().getShortDescription() != null ? payment.getMethod().getShortDescription() : ""
                                    );
                                    temp.setId(payment.getSource().getId() != null ? payment.getSource().getId() : "");
                                    temp.setIsCurrent(true);
                                    temp.setMethodType(payment.getSource().getType() != null ? payment.getSource().getType() : "");
                                    temp.setName(payment.getMethod().getName() != null ? payment.getMethod().getName() : "");
                                    temp.setIcon(payment.getSource().getIcon() != null ? payment.getSource().getIcon() : "");
                                    temp.setPackages(payment.getMethod().getPackages() != null ? payment.getMethod().getPackages() : "");
                                    temp.setShortDescription(payment.getMethod().getShortDescription() != null ? payment.getMethod().getShortDescription() : "");
                                    temp.setDetail(detailBean);
                                    mCurrentPayment = temp;
                                }
                            }
                        }
                    }

                    if(mCurrentPayment != null && mCurrentPayment.getMethodType() != null && !mCurrentPayment.getMethodType().isEmpty()){
                        getdataCurrentMethod(mCurrentPayment.getMethodType());
                    } else {
                        loadPackages("");
                    }
                }else{
                    loadPackages("");
                }
            }
            @Override
            public void onFailure(Call<MethodsAndSourcesResponse> call, Throwable t) {
                if (mLoadding != null && mLoadding.isShowing()) {
                    mLoadding.dismiss();
                }
                String msg = MessageUtils.getUnknowMessage(t, mActivity);
                showMessageView(msg);
                UIApplication.getAppTracker().trackException(t, call);
            }
        });

    }


    /**
     * Requests packages for a payment type ("" when none was resolved), the saved profile id and
     * mMovieId, then builds the cards. Every outcome closes the loading dialog. An empty or null
     * list shows the message dialog with a null message, and an error response shows the text of
     * its error body.
     */
    private void loadPackages(String type) {
        /**
         *
         * Get liet ke danh sach cac goi dich vu (mua goi FIM+)
         *
         */

        Callback<List<ItemVip>> callback = new Callback<List<ItemVip>>() {
            @Override
            public void onResponse(Call<List<ItemVip>> call, Response<List<ItemVip>> response) {
                // Closed before the packages came back: no cards to build or focus.
                if (!isAdded()) {
                    return;
                }
                if (response.isSuccessful()) {
                    mList = response.body();
                    if(mList !=null && mList.size() > 0 ) {
                        createDataPackage();
                        // selected is the last card flagged as selected by its display
                        // configuration, or 0 when none is flagged. Focusing it fires the card's
                        // focus listener, which paints it and shows its promotion.
                        if (linearLayoutScroll != null && linearLayoutScroll.getChildAt(selected) != null) {
                            linearLayoutScroll.getChildAt(selected).requestFocus();
                        }
                        if (mLoadding != null && mLoadding.isShowing()) {
                            mLoadding.dismiss();
                        }
                    } else {
                        showMessageView(null);
                        if (mLoadding != null && mLoadding.isShowing()) {
                            mLoadding.dismiss();
                        }
                    }
                } else {
                    showMessageView(MessageUtils.getString(response.errorBody(), mActivity));
                    UIApplication.getAppTracker().trackResponseError(response, call);
                    if (mLoadding != null && mLoadding.isShowing()) {
                        mLoadding.dismiss();
                    }
                }
            }
            @Override
            public void onFailure(Call<List<ItemVip>> call, Throwable t) {
                String msg = MessageUtils.getUnknowMessage(t, mActivity);
                showMessageView(msg);
                UIApplication.getAppTracker().trackException(t, call);
                if (mLoadding != null && mLoadding.isShowing()) {
                    mLoadding.dismiss();
                }
            }
        };
        SFUtils sfUtils = new SFUtils(mActivity);
        // lay id user profile, rong neu chua co
        String id = sfUtils.getUserInfo() != null && sfUtils.getUserInfo().getUser_profile() != null ?
                sfUtils.getUserInfo().getUser_profile().getId() : "";
        ServiceUtils.createBillingService(mActivity).getPackageDisplay(type,id,mMovieId,"").enqueue(callback);
    }

    /**
     * Replaces any open message dialog with a new one, and shows nothing once the activity is
     * finishing. Its button closes only the message and leaves this dialog open.
     */
    private void showMessageView(String msg) {
        if (mActivity != null && !mActivity.isFinishing()) {
            if (mMessageDialog != null && mMessageDialog.isShowing()) {
                mMessageDialog.dismiss();
            }
            mMessageDialog = DialogUtils.dialogMessage(mActivity, () -> mMessageDialog.dismiss(), mTitle, msg, mActivity.getString(R.string.str_back));
            mMessageDialog.show();
        }
    }


    /**
     * Adds one card per mList entry. Each card's id is its index, which the focus listener copies
     * into focusItem. If filling a card's fields throws, the card is still added, with only some
     * of its texts set.
     */
    private void createDataPackage() {
        for (ItemVip item : mList) {
            position ++;
            LayoutInflater mInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View mView = mInflater.inflate(R.layout.item_select_package, null);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(widht, height);
            lp.setMarginEnd(5);
            mView.setLayoutParams(lp);
            TextView tvMonth = mView.findViewById(R.id.tv_month);
            TextView tvPrice = mView.findViewById(R.id.tv_price);
            TextView tvSale = mView.findViewById(R.id.tv_sale);
            mView.setId(position);
            try {
                // The first space-separated word of groupTime is shown in bold, followed by a
                // fixed month word; for example "6 x" shows a bold 6.
                String[] arr = item.getGroupTime().split(" ");
                if (arr != null && arr.length > 0) {
                    // Compact HTML mode is used on API 24 and above; below that, the one-argument
                    // form is used.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        tvMonth.setText(Html.fromHtml("<span style=\"font-size: 18sp;font-weight: bold;\">" + arr[0] + "</span>" + " tháng", Html.FROM_HTML_MODE_COMPACT));
                    } else {
                        tvMonth.setText(Html.fromHtml("<span style=\"font-size: 18sp;font-weight: bold;\">" + arr[0] + "</span>" + " tháng"));
                    }
                } else {
                    tvMonth.setText(item.getGroupTime());
                }
                // The default price is parsed as a double and formatted without decimals, e.g.
                // 120000 becomes "120.000đ".
                double price = Double.valueOf(item.getPrice().getDefaultX()).doubleValue();
                String pricePackage = doubleToStringNoDecimal(price) + "đ";
                tvPrice.setText(pricePackage);
                // The savings line is shown only when the display configuration has a non-empty
                // price text; otherwise it is GONE.
                if (item.getDisplayConfiguration() != null && item.getDisplayConfiguration().getPriceX() != null) {
                    if (item.getDisplayConfiguration().getPriceX().getText() != null && !item.getDisplayConfiguration().getPriceX().getText().isEmpty()) {
                        tvSale.setVisibility(View.VISIBLE);
                        String saledPrice = "Tiết kiệm: " + item.getDisplayConfiguration().getPriceX().getText() + " đ";
                        tvSale.setText(saledPrice);
                    } else {
                        tvSale.setVisibility(View.GONE);
                    }
                } else {
                    tvSale.setVisibility(View.GONE);
                }
                // Later flagged items overwrite earlier ones, so the last flagged card gets the
                // first focus.
                if(item.getDisplayConfiguration() != null && item.getDisplayConfiguration().isSelected()){
                    selected = position;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            mView.setFocusable(true);
            mView.setFocusableInTouchMode(true);
            // A click is forwarded to btnNext only while that button is enabled, so anything that
            // disables the button also blocks card clicks.
            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(btnNext.isEnabled()){
                        btnNext.performClick();
                    }
                }
            });
            // Runs on both focus gain and focus loss. Every card is repainted as normal, then the
            // card at focusItem is painted as focused, so the highlight stays on the last focused
            // card while a button holds focus.
            mView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        focusItem = v.getId();
                    }
                    clearAllFocusBg();
                    setItemFocusBg((LinearLayout) linearLayoutScroll.getChildAt(focusItem));
                }
            });
            linearLayoutScroll.addView(mView);
            // Cards with this package name are hidden but still added, so view ids and child
            // indexes stay aligned with mList.
            if(item.getPackageName().equals("FIM+ CHUẨN")){
                mView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Paints the given card as focused and refreshes the promotion area for focusItem, which the
     * focus listener has just updated.
     */
    private void setItemFocusBg(LinearLayout mView) {
        TextView tvMonth = mView.findViewById(R.id.tv_month);
        TextView tvPrice = mView.findViewById(R.id.tv_price);
        TextView tvSale = mView.findViewById(R.id.tv_sale);
        mView.setBackground(getResources().getDrawable(R.drawable.item_package_focused));
        tvMonth.setTextColor(getResources().getColor(R.color.black));
        tvMonth.setBackgroundColor(getResources().getColor(R.color.gray));
        tvPrice.setTextColor(getResources().getColor(R.color.black));
        tvPrice.setBackgroundColor(getResources().getColor(R.color.white));
        tvSale.setTextColor(getResources().getColor(R.color.white));
        tvSale.setBackground(getResources().getDrawable(R.drawable.footer_item_bg_select_package));
        showQc();
    }

    /**
     * Paints a card as unfocused. When mActivity is null it falls back to getActivity(), and it
     * skips painting if both are null.
     */
    private void setItemNormalBg(LinearLayout mView) {
        if (mActivity == null) {
            mActivity = getActivity();
        }
        if (mActivity != null) {
            TextView tvMonth = mView.findViewById(R.id.tv_month);
            TextView tvPrice = mView.findViewById(R.id.tv_price);
            TextView tvSale = mView.findViewById(R.id.tv_sale);
            LinearLayout lnBorder = mView.findViewById(R.id.linearLayout_border);
            mView.setBackgroundColor(getResources().getColor(R.color.black));
            tvMonth.setTextColor(getResources().getColor(R.color.gray));
            tvMonth.setBackgroundColor(getResources().getColor(R.color.bg1_comparison_payment));
            tvPrice.setTextColor(getResources().getColor(R.color.gray));
            tvPrice.setBackgroundColor(getResources().getColor(R.color.bg2_comparison_payment));
            tvSale.setTextColor(getResources().getColor(R.color.gray));
            tvSale.setBackground(getResources().getDrawable(R.drawable.footer_item_bg_normal_package));
        }

    }

    /**
     * Walks the first mList.size() children; any exception, such as a missing child, ends the walk
     * silently.
     */
    private void clearAllFocusBg() {
        try {
            if (mList != null && linearLayoutScroll != null) {
                for (int i = 0; i < mList.size(); i++) {
                    setItemNormalBg((LinearLayout) linearLayoutScroll.getChildAt(i));
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * The pattern "#,###" drops decimals and groups thousands. In a locale whose grouping
     * separator is a comma, 1234567.6 formats as "1,234,568" and is returned as "1.234.568".
     */
    public static String doubleToStringNoDecimal(double d) {
        DecimalFormat formatter = new DecimalFormat();
        // format giá tiền
        formatter.applyPattern("#,###");
        return formatter.format(d).replace(",", ".");
    }

    /**
     * Chooses the promotion for focusItem by its type: "text" needs a non-empty text, and "image"
     * needs a non-empty image loaded through Glide. Anything else makes the area INVISIBLE, which
     * keeps its space in the layout.
     */
    private void showQc() {
        if (mList.get(focusItem).getDisplayConfiguration() != null && mList.get(focusItem).getDisplayConfiguration().getPromotion() != null) {
            if (mList.get(focusItem).getDisplayConfiguration().getPromotion().getType().equals("text") && mList.get(focusItem).getDisplayConfiguration().getPromotion().getText() != null && !mList.get(focusItem).getDisplayConfiguration().getPromotion().getText().isEmpty()) {
                imvQc.setVisibility(View.GONE);
                rlQc.setVisibility(View.VISIBLE);
                tvQc.setVisibility(View.VISIBLE);
                tvQc.setText(mList.get(focusItem).getDisplayConfiguration().getPromotion().getText());

            } else if (mList.get(focusItem).getDisplayConfiguration().getPromotion().getType().equals("image") && mList.get(focusItem).getDisplayConfiguration().getPromotion().getImage() != null && !mList.get(focusItem).getDisplayConfiguration().getPromotion().getImage().isEmpty()) {
                tvQc.setVisibility(View.GONE);
                rlQc.setVisibility(View.VISIBLE);
                imvQc.setVisibility(View.VISIBLE);
                Glide.with(mActivity).load(mList.get(focusItem).getDisplayConfiguration().getPromotion().getImage()).into(imvQc);
            }else {
                rlQc.setVisibility(View.INVISIBLE);
            }

        }else {
            rlQc.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Opens the method picker for the package at focusItem, dismissing any earlier picker first. A
     * pick reaches payCallBack only when an item is given. onCancel closes just the picker;
     * onCancelAll closes the picker and this dialog, then passes the cancel up.
     */
    private void showSelectMethodFragment() {
        if (selectMethodFragment != null) {
            selectMethodFragment.dismiss();
        }
        selectMethodFragment = SelectMethodFragment.newInstance(mActivity,mList.get(focusItem), new ConfirmFragment.PayPackageCallBack() {
            @Override
            public void onClickPackage(ItemVip mItem, CodeDiscount simpleMethod, Boolean isProcess) {
                if (payCallBack != null && mItem != null) {
                    payCallBack.onClickPackage(mItem, simpleMethod, isProcess);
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
        });
        selectMethodFragment.show(getFragmentManager(), SelectMethodFragment.class.getSimpleName());
    }

    private void showConfirmFragment() {
        if (confirmFragment != null) {
            confirmFragment.dismiss();
        }
            // Attaches the resolved method to the focused ItemVip, which changes the object stored
            // in mList as well.
            ItemVip itemVip = mList.get(focusItem);
            itemVip.setMethodsBean(methodResponse);
        confirmFragment = ConfirmFragment.newInstance(mActivity,itemVip, mCurrentPayment, true, new ConfirmFragment.PayPackageCallBack() {
            @Override
            public void onClickPackage(ItemVip mItem, CodeDiscount simpleMethod, Boolean isProcess) {
                if (payCallBack != null && mItem != null) {
                    // Forwards the item captured here rather than mItem, although mItem must be
                    // non-null for anything to be sent.
                    payCallBack.onClickPackage(itemVip, simpleMethod, isProcess);
                }
            }
            @Override
            public void onCancel() {
                if (confirmFragment != null) {
                    confirmFragment.dismiss();
                }
            }
            // Closes both dialogs before telling payCallBack, matching the method picker's
            // cancel-all path.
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
    /**
     * Fetches methods and sources again and keeps the last method whose type equals type; packages
     * then load for that method's type. If none matches, only the loading dialog closes and no
     * cards are built. An error response or a failure also shows a message.
     */
    private void getdataCurrentMethod(String type){
        ServiceUtils.createPaymentService(mActivity).getMethodAndSources(null).enqueue(new Callback<MethodsAndSourcesResponse>() {
            @Override
            public void onResponse(Call<MethodsAndSourcesResponse> call, Response<MethodsAndSourcesResponse> response) {
                if(response.isSuccessful()){
                    List<MethodsAndSourcesResponse.MethodsBean> methodsBeanList = response.body().getMethods();
                    for (MethodsAndSourcesResponse.MethodsBean item: methodsBeanList) {
                        if(item.getType().equals(type)){
                            methodResponse = item;
                        }
                    }
                    if(methodResponse != null && methodResponse.getType() != null && !methodResponse.getType().isEmpty() ){
                        loadPackages(methodResponse.getType());
                    } else {
                        if(mLoadding != null && mLoadding.isShowing()){
                            mLoadding.dismiss();
                        }
                    }
                } else {
                    if(mLoadding != null && mLoadding.isShowing()){
                        mLoadding.dismiss();
                    }
                    showMessageView(MessageUtils.getString(response.errorBody(), mActivity));
                    UIApplication.getAppTracker().trackResponseError(response, call);
                }
            }

            @Override
            public void onFailure(Call<MethodsAndSourcesResponse> call, Throwable t) {
                if(mLoadding != null && mLoadding.isShowing()){
                    mLoadding.dismiss();
                }
                String msg = MessageUtils.getUnknowMessage(t, mActivity);
                showMessageView(msg);
                UIApplication.getAppTracker().trackException(t, call);
            }
        });

    }
    /**
     * Opens the discount-code dialog on the activity's fragment manager, replacing any earlier
     * one. Success only closes it, and cancel does nothing here.
     */
    private void showInputDiscountCode() {
        if (inputDiscountCodeFragment != null) {
            inputDiscountCodeFragment.dismiss();
        }
        inputDiscountCodeFragment = InputDiscountCodeFragment.newInstance(new InputDiscountCodeFragment.CallBack() {
            @Override
            public void OnSuccess() {
                if (inputDiscountCodeFragment != null) {
                    inputDiscountCodeFragment.dismiss();
                }
            }
            @Override
            public void OnCancel() {

            }
        }, mActivity, true, true);
        inputDiscountCodeFragment.show(mActivity.getFragmentManager(), "");
    }
}
