/*
 * Shows a TV dialog where the user picks a payment method to rent one title, then sends that
 * choice either to a confirmation screen or to a linking flow for the method. The factories inject
 * the host activity, the callback, the method list from PaymentTvodNewFlow and the movie before
 * the view exists. onViewCreated then picks the price profile, fills the header and builds one
 * focusable tile per method. Focusing a tile sets focusItem, which the Next button, the key
 * handler and the network callbacks all read. Next fetches the user's linked sources and matches
 * one to the focused method by type; a match opens TvodConfirmFragment, and no match opens a
 * linking dialog that fetches again on success.
 */
package movies.fimplus.vn.andtv.fragment.paymentScreen.paymentTvod;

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

import java.util.List;

import movies.fimplus.vn.andtv.R;
import movies.fimplus.vn.andtv.UIApplication;
import movies.fimplus.vn.andtv.activity.DetailsActivity;
import movies.fimplus.vn.andtv.activity.MessageUtils;
import movies.fimplus.vn.andtv.callback.MainCallBack;
import movies.fimplus.vn.andtv.customview.HeaderView;
import movies.fimplus.vn.andtv.customview.PagingView;
import movies.fimplus.vn.andtv.fragment.VisaStep1Fragment;
import movies.fimplus.vn.andtv.fragment.asiapay.AsiapayStep1Fragment;
import movies.fimplus.vn.andtv.model.movie.MovieRespose;
import movies.fimplus.vn.andtv.model.payment.MethodsAndSourcesResponse;
import movies.fimplus.vn.andtv.model.payment.PaymentTvodNewFlow;
import movies.fimplus.vn.andtv.paymentv2.PaymentProgressFragment;
import movies.fimplus.vn.andtv.paymentv2.vnpay.VnpaySysnFragment;
import movies.fimplus.vn.andtv.service.ServiceUtils;
import movies.fimplus.vn.andtv.syncmomo.SyncMomoDialogFragment;
import movies.fimplus.vn.andtv.utils.DialogUtils;
import movies.fimplus.vn.andtv.utils.ScreenUtils;
import movies.fimplus.vn.andtv.utils.Utilities;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TvodSelectMethodFragment extends DialogFragment {
    private Button btnNext, btnBack, btnMaUuDai;
    private HeaderView hvLayout;
    private LinearLayout linearLayoutScroll;
    private PagingView pagingView;
    private boolean is4k = false;
    private TextView tvTitle, tvQuality, tvPrice, tvTime, tvSale;
    private RelativeLayout relativeLayoutQc;
    private ImageView imgSale;
    /**
     * Index of the last focused method tile. It equals both the tile's child index in
     * linearLayoutScroll and its index in methodResponse. It keeps its value when focus moves to
     * the buttons, so Next and DPAD_UP still act on that tile.
     */
    private int focusItem = 0;
    private boolean mIsChangeMethod = false;
    private PaymentProgressFragment paymentFragment;
    private String mTitle;
    private BuyTVODCallBack mainCallBack;
    private Activity mActivity;
    /**
     * Method already in use in a change-method flow. Only the second factory sets it, and
     * buildLayout hides tiles of the same type.
     */
    MethodsAndSourcesResponse.MethodsBean currentPayment = null;
    private PaymentTvodNewFlow paymentTvodNewFlow;
    private List<MethodsAndSourcesResponse.MethodsBean> methodResponse;
    private MovieRespose movieRespose;
    private Dialog mLoadding;
    private Call<MethodsAndSourcesResponse> mCallListMethod;
    /**
     * Linked sources from the last successful fetch, which getSourceId matches against the focused
     * method by type.
     */
    private List<MethodsAndSourcesResponse.SourcesBean> mListSourceResponses;
    private Dialog mMessageDialog;
    /**
     * Tile size in pixels, computed in onViewCreated before buildLayout reads it.
     */
    private int widht, height;
    private MovieRespose.PriceProfileBean mPriceProfileBean;
    /**
     * Running id given to tiles. It starts at -1 so the first tile gets 0 and ids match child
     * indexes; three methods give ids 0, 1 and 2.
     */
    int position = -1;
    private VisaStep1Fragment visaStep1Fragment = null;
    private VnpaySysnFragment vnpaySysnFragment = null;
    private SyncMomoDialogFragment syncMomoDialogFragment = null;
    private AsiapayStep1Fragment asiapayStep1Fragment = null;

    /**
     * Values go straight into fields rather than into the argument Bundle. The loading dialog is
     * built here from the activity, and showLoadingView relies on it, so the fragment has to be
     * created through a factory.
     */
    public static TvodSelectMethodFragment newInstance(Activity mActivity, PaymentTvodNewFlow paymentTvodNewFlow, MovieRespose movieRespose, BuyTVODCallBack buyTVODCallBack, boolean mIsChangeMethod, Boolean is4k) {

        TvodSelectMethodFragment fragment = new TvodSelectMethodFragment();
        Bundle args = new Bundle();
        fragment.mActivity = mActivity;
        fragment.mainCallBack = buyTVODCallBack;
        fragment.methodResponse = paymentTvodNewFlow.getmListMethodDiscount();
        fragment.movieRespose = movieRespose;
        fragment.paymentTvodNewFlow = paymentTvodNewFlow;
        fragment.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogSlideAnim);
        fragment.mLoadding = DialogUtils.loadding(mActivity);
        fragment.mIsChangeMethod = mIsChangeMethod;
        fragment.is4k = is4k;
        return fragment;
    }

    /**
     * Same as the first factory, plus the method currently in use, whose type is then hidden from
     * the tile list.
     */
    public static TvodSelectMethodFragment newInstance(Activity mActivity, PaymentTvodNewFlow paymentTvodNewFlow, MovieRespose movieRespose, BuyTVODCallBack buyTVODCallBack, boolean mIsChangeMethod, Boolean is4k, MethodsAndSourcesResponse.MethodsBean payMethod) {

        TvodSelectMethodFragment fragment = new TvodSelectMethodFragment();
        Bundle args = new Bundle();
        fragment.mActivity = mActivity;
        fragment.mainCallBack = buyTVODCallBack;
        fragment.methodResponse = paymentTvodNewFlow.getmListMethodDiscount();
        fragment.movieRespose = movieRespose;
        fragment.paymentTvodNewFlow = paymentTvodNewFlow;
        fragment.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogSlideAnim);
        fragment.mLoadding = DialogUtils.loadding(mActivity);
        fragment.mIsChangeMethod = mIsChangeMethod;
        fragment.currentPayment = payMethod;
        fragment.is4k = is4k;
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
      return   inflater.inflate(R.layout.fragment_tvod_select_method, container, false);


    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The loading dialog covers only the wiring and layout building below; the end of this
        // method dismisses it.
        showLoadingView();
        btnNext = view.findViewById(R.id.btn_next);
        btnBack = view.findViewById(R.id.btn_back);
        btnMaUuDai = view.findViewById(R.id.btn_gift_code);

        hvLayout = view.findViewById(R.id.hv_layout);
        linearLayoutScroll = view.findViewById(R.id.lnscroll_list_method);
        mTitle = getString(R.string.str_payment_screen_select_title1);
        tvTitle = view.findViewById(R.id.textView_sp_title);
        tvQuality = view.findViewById(R.id.tv_quality);
        tvPrice = view.findViewById(R.id.tv_price);
        tvTime = view.findViewById(R.id.tv_time);
        relativeLayoutQc = view.findViewById(R.id.rl_sale);
        tvSale = view.findViewById(R.id.tv_sale);
        imgSale = view.findViewById(R.id.imv_sale);
        pagingView = view.findViewById(R.id.layout_padding_view);

        // For 4K the first profile named exactly "4K" is used, otherwise the first profile with
        // any other resolution name. Each loop stops at its first match, so profile order decides
        // which one is chosen.
        if (is4k) {
            for (MovieRespose.PriceProfileBean priceProfileBean : movieRespose.getPriceProfile()) {
                if (priceProfileBean.getResolutionName().equals("4K")) {
                    mPriceProfileBean = priceProfileBean;
                    break;
                }
            }
        } else {
            for (MovieRespose.PriceProfileBean priceProfileBean : movieRespose.getPriceProfile()) {
                if (!priceProfileBean.getResolutionName().equals("4K")) {
                    mPriceProfileBean = priceProfileBean;
                    break;
                }
            }
        }
        tvTitle.setText(movieRespose.getKnownAs());

        // The 4K price comes from the chosen profile, while the HD price comes from the movie's
        // ppv price. The non-4K profile found above is only passed on to the gift code screen.
        if (is4k) {
            tvPrice.setText(Utilities.priceToStringVND1(Double.valueOf(mPriceProfileBean.getPrice())));
            tvQuality.setText(mPriceProfileBean.getResolutionName());

        } else {
            tvPrice.setText(Utilities.priceToStringVND1(Double.valueOf(movieRespose.getPpvPrice())));
            tvQuality.setText(getString(R.string.quantity_hd));

        }

        // Tile width and height are 13.5 and 18 percent of the screen, read by buildLayout for
        // every tile.
        widht = ScreenUtils.getWScreenPercent(mActivity, 13.5);
        height = ScreenUtils.getHScreenPercent(mActivity, 18);
        hvLayout.setTvTitle(mTitle);
        hvLayout.setCallBack(null);


        // The header back icon reports OnCancel to the caller before dismissing the dialog;
        // btnBack and the BACK key both route through here.
        hvLayout.getIvBack().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mainCallBack != null) {
                    mainCallBack.OnCancel();
                }
                if (getDialog() != null) {
                    getDialog().dismiss();
                }
            }
        });

        pagingView.setPaging(3, 0);
        // Next starts the source lookup for the tile at focusItem, which defaults to 0, the first
        // method.
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (methodResponse.get(focusItem) != null) {
                    getListMethod();
                }
            }
        });
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hvLayout.getIvBack().performClick();
            }
        });
        // The gift code button opens code entry in place of the method flow.
        btnMaUuDai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showMaUuDaiFragment();
            }
        });


        // Tiles are built first, then focus goes to the first visible one, skipping any tile
        // hidden for currentPayment. If the current type sits at index 0, focus lands on index 1.
        if (methodResponse != null) {
            buildLayout(methodResponse);
            for (int i = 0; i < methodResponse.size(); i++) {
                if (linearLayoutScroll != null && linearLayoutScroll.getChildAt(i) != null && linearLayoutScroll.getChildAt(i).getVisibility() == View.VISIBLE) {
                    linearLayoutScroll.getChildAt(i).requestFocus();
                    break;
                }
            }
        }
        // The loading dialog opened at the top of this method is dismissed whether or not
        // methodResponse is present.
        if (null != mLoadding && mLoadding.isShowing()) {
            mLoadding.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered on each resume, replacing the previous listener. Only ACTION_DOWN is handled,
        // so key-up events always pass through.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        // digit and channel keys are swallowed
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
                        // Up from either button returns focus to the last focused tile instead of
                        // letting the system choose a view.
                        case KeyEvent.KEYCODE_DPAD_UP: {
                            if (btnBack.isFocused() || btnNext.isFocused()) {
                                linearLayoutScroll.getChildAt(focusItem).requestFocus();
                                return true;
                            }
                            return false;
                        }
                        // BACK closes through the header icon so the caller still receives
                        // OnCancel.
                        case KeyEvent.KEYCODE_BACK: {
                            hvLayout.getIvBack().performClick();
                            return true;
                        }
                        // Down from the header back icon likewise jumps to the last focused tile.
                        case KeyEvent.KEYCODE_DPAD_DOWN: {
                            if (hvLayout.getIvBack().isFocused()) {
                                linearLayoutScroll.getChildAt(focusItem).requestFocus();
                                return true;
                            }
                            return false;
                        }
                        default: {
                            return false;
                        }
                    }
                } else return false;
            }
        });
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
     * Shows the loading dialog if it is hidden. Unlike showLoading it has no null check, so it
     * depends on a factory having set mLoadding.
     */
    private void showLoadingView() {
        if (!mLoadding.isShowing()) {
            mLoadding.show();
        }
    }

    /**
     * Inflates one tile per method in list order, gives it the next id from position, and wires
     * click and focus. Every tile is added, hidden or not, so child indexes stay equal to list
     * indexes.
     */
    private void buildLayout(List<MethodsAndSourcesResponse.MethodsBean> listMethod) {
        for (MethodsAndSourcesResponse.MethodsBean methodsBean : listMethod) {
            position++;
            LayoutInflater li = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View convertView = li.inflate(R.layout.item_select_method, null);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(widht, height);
            params.setMarginEnd(5);
            convertView.setLayoutParams(params);
            convertView.setId(position);
            try {
                ImageView imageSource = convertView.findViewById(R.id.iv_method);
                TextView name = convertView.findViewById(R.id.tv_payment_name);
                // Icon loading and name binding are wrapped, so a failure is logged and leaves
                // that tile blank without stopping the loop.
                Glide.with(mActivity).load(methodsBean.getIcon()).into(imageSource);
                name.setText(methodsBean.getName());
            } catch (Exception e) {
                e.printStackTrace();
            }


            convertView.setFocusable(true);
            convertView.setFocusableInTouchMode(true);
            // Clicking a tile acts like Next, using whatever focusItem currently holds.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    btnNext.performClick();
                }
            });
            // On any focus change, gained or lost, all tiles are reset to black and the tile at
            // focusItem is highlighted. The last chosen tile therefore stays marked while the
            // buttons hold focus.
            convertView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean focus) {
                    if (focus) {
                        focusItem = view.getId();
                    }

                    clearAllFocusBg();
                    setItemFocusBg((ConstraintLayout) linearLayoutScroll.getChildAt(focusItem));
                }
            });
            linearLayoutScroll.addView(convertView);
            // In a change-method flow, the tile whose type equals the method in use is hidden but
            // stays in the layout.
            if (currentPayment != null) {
                if (methodsBean.getType().equals(currentPayment.getType())) {
                    convertView.setVisibility(View.GONE);
                }
            }
        }
    }

    private void setItemFocusBg(ConstraintLayout constraintLayout) {
        constraintLayout.setBackground(getResources().getDrawable(R.drawable.item_package_focused));
    }

    private void setItemNormalBg(ConstraintLayout constraintLayout) {
        constraintLayout.setBackgroundColor(getResources().getColor(R.color.black));
    }

    /**
     * Resets one child per method. Each child is cast to ConstraintLayout, so the tile layout's
     * root must be of that type.
     */
    private void clearAllFocusBg() {
        for (int i = 0; i < methodResponse.size(); i++) {
            setItemNormalBg((ConstraintLayout) linearLayoutScroll.getChildAt(i));
        }
    }

    TvodConfirmFragment confirmFragment;

    /**
     * Replaces any open confirmation with one for the method at focusItem. Cancelling it only
     * closes it and leaves this list open; either success closes it and passes the same event to
     * the caller.
     */
    private void showConfirmFragment() {
        if (confirmFragment != null) {
            confirmFragment.dismiss();
        }
        confirmFragment = TvodConfirmFragment.newInstance(mActivity, paymentTvodNewFlow, movieRespose, methodResponse.get(focusItem), false, new BuyTVODCallBack() {
            @Override
            public void OnCancel() {
                if (confirmFragment != null) {
                    confirmFragment.dismiss();
                }
            }

            @Override
            public void OnSuccessAndPlay() {
                if (confirmFragment != null) {
                    confirmFragment.dismiss();
                }
                if (mainCallBack != null) {
                    mainCallBack.OnSuccessAndPlay();
                }
            }

            @Override
            public void OnSuccess() {
                if (confirmFragment != null) {
                    confirmFragment.dismiss();
                }
                if (mainCallBack != null) {
                    mainCallBack.OnSuccess();
                }
            }
        }, is4k);
        confirmFragment.show(getFragmentManager(), TvodConfirmFragment.class.getSimpleName());
    }

    TvodInputCodeFragment tvodInputCodeFragment;

    /**
     * Opens code entry with the movie's name and id and the price profile chosen in onViewCreated.
     */
    private void showMaUuDaiFragment() {

        tvodInputCodeFragment = TvodInputCodeFragment.newInstance(mActivity, movieRespose.getKnownAs(), movieRespose.getId(),
                mPriceProfileBean, new TvodInputCodeFragment.InputCodeCallBack() {
                    @Override
                    public void onCancel() {
                        if (tvodInputCodeFragment != null) {
                            tvodInputCodeFragment.dismiss();
                        }
                        // Cancelling the gift code screen reports OnCancel to the caller.
                        if (mainCallBack != null) {
                            mainCallBack.OnCancel();
                        }
                    }

                    @Override
                    public void onIsPlayFilm(Boolean isPlayFilm) {
                        // When the code succeeds and play is requested, the result goes to the
                        // caller as OnSuccessAndPlay. Otherwise the whole activity is finished
                        // inside DetailsActivity, and only the code screen is closed elsewhere.
                        if (isPlayFilm) {
                            if (tvodInputCodeFragment != null) {
                                tvodInputCodeFragment.dismiss();
                            }
                            if (mainCallBack != null) {
                                mainCallBack.OnSuccessAndPlay();
                            }
                        } else {
                            if (getActivity() instanceof DetailsActivity) {
                                getActivity().finish();
                            } else {
                                if (tvodInputCodeFragment != null) {
                                    tvodInputCodeFragment.dismiss();
                                }
                            }
                        }
                    }
                });
        tvodInputCodeFragment.show(getFragmentManager(), "TvodInputCodeFragment");
    }

    private void getListMethod() {
        // show_dialog
        showLoading();
        // The restriction list is sent only when it is not the literal "[]"; an empty list is sent
        // as null. The equals call needs a non-null value from the movie.
        String notAllowChargeOnMethod = null;
        if (!movieRespose.getNotAllowChargeOnMethod().equals("[]")) {
            notAllowChargeOnMethod = movieRespose.getNotAllowChargeOnMethod();
        }
        mCallListMethod = ServiceUtils.createPaymentService(mActivity).getMethodAndSources(notAllowChargeOnMethod);
        mCallListMethod.enqueue(new Callback<MethodsAndSourcesResponse>() {
            @Override
            public void onResponse(Call<MethodsAndSourcesResponse> call, Response<MethodsAndSourcesResponse> response) {
                // Sources are stored only when the body and its methods list are present.
                // Otherwise the previous mListSourceResponses stays, and getSourceId still runs on
                // it.
                if (response.isSuccessful()) {
                    if (null != response.body() && null != response.body().getMethods()) {
                        mListSourceResponses = response.body().getSources();
                    }
                    getSourceId();
                    dimissLoading();
                } else {
                    // A failed HTTP status shows the server's error message, reports OnCancel to
                    // the caller and is logged to the app tracker; network failures below take the
                    // same path.
                    MessageUtils.getString(response.errorBody(), mActivity);
                    if (null != mainCallBack) {
                        mainCallBack.OnCancel();
                    }
                    UIApplication.getAppTracker().trackResponseError(response, call);
                    dimissLoading();
                }

            }

            @Override
            public void onFailure(Call<MethodsAndSourcesResponse> call, Throwable t) {
                MessageUtils.getUnknowMessage(t, mActivity);
                if (null != mainCallBack) {
                    mainCallBack.OnCancel();
                }
                UIApplication.getAppTracker().trackException(t, call);
                dimissLoading();
            }
        });
    }

    /**
     * Scans every linked source and keeps the id of the last one whose type equals the focused
     * method's type. With no sources or no match the id stays empty, which CheckLink treats as not
     * linked.
     */
    private void getSourceId() {
        String sourcesId = "";
        if (null != mListSourceResponses && mListSourceResponses.size() > 0) {
            for (MethodsAndSourcesResponse.SourcesBean sources : mListSourceResponses
            ) {
                if (methodResponse.get(focusItem).getType().equals(sources.getType())) {
                    sourcesId = sources.getId();
                }
            }
        }
        CheckLink(sourcesId);
    }

    /**
     * Opens the linking dialog for the focused method's type. Each dialog's success closes it and
     * calls getListMethod again, so the new source can be found and the flow moves on to
     * confirmation. Cancel just closes the dialog, and a type other than these four leaves the
     * screen unchanged.
     */
    private void syncMethod() {
        String clickType = methodResponse.get(focusItem).getType();
        if (clickType.equals("CCSTRIPE")) {
            visaStep1Fragment = VisaStep1Fragment.newInstance(new VisaStep1Fragment.CallBack() {
                @Override
                public void OnSuccess() {
                    if (null != visaStep1Fragment) visaStep1Fragment.dismiss();
                    getListMethod();
                }

                @Override
                public void OnCancel() {
                    if (null != visaStep1Fragment) visaStep1Fragment.dismiss();
                }
            }, mActivity);
            // Shown on the activity's fragment manager rather than this fragment's.
            visaStep1Fragment.show(mActivity.getFragmentManager(), "");
        } else if (clickType.equals("ASIAPAY")) {
            asiapayStep1Fragment = AsiapayStep1Fragment.newInstance(new AsiapayStep1Fragment.CallBack() {
                @Override
                public void OnSuccess() {
                    if (null != asiapayStep1Fragment) asiapayStep1Fragment.dismiss();
                    getListMethod();
                }

                @Override
                public void OnCancel() {
                    if (null != asiapayStep1Fragment) asiapayStep1Fragment.dismiss();
                }
            }, mActivity);
            asiapayStep1Fragment.show(mActivity.getFragmentManager(), "");

        } else if (clickType.equals("MOMO")) {
            syncMomoDialogFragment = SyncMomoDialogFragment.newInstance(mActivity, "TVOD", new MainCallBack() {
                @Override
                public void OnCancel() {
                    if (null != syncMomoDialogFragment) syncMomoDialogFragment.dismiss();
                }

                @Override
                public void OnSuccess() {
                    if (null != syncMomoDialogFragment) syncMomoDialogFragment.dismiss();
                    getListMethod();
                }
            });
            syncMomoDialogFragment.show(mActivity.getFragmentManager(), SyncMomoDialogFragment.class.getSimpleName());
        } else if (clickType.equals("VNPAY")) {
            vnpaySysnFragment = VnpaySysnFragment.newInstance(mActivity, new MainCallBack() {
                @Override
                public void OnCancel() {
                    if (null != vnpaySysnFragment) vnpaySysnFragment.dismiss();
                }

                @Override
                public void OnSuccess() {
                    if (null != vnpaySysnFragment) vnpaySysnFragment.dismiss();
                    getListMethod();
                }
            });
            vnpaySysnFragment.show(mActivity.getFragmentManager(), VnpaySysnFragment.class.getSimpleName());
        }

    }

    /**
     * Results this screen reports to its caller: OnCancel on back, on gift code cancel or on a
     * failed fetch, and the two success forms passed on from confirmation or code entry.
     */
    public interface BuyTVODCallBack {

        void OnCancel();

        void OnSuccessAndPlay();

        void OnSuccess();
    }

    /**
     * A non-null, non-empty source id means the method is already linked and goes to confirmation;
     * otherwise it has to be linked first.
     */
    private void CheckLink(String pSourcesId) {
        if (pSourcesId != null && !pSourcesId.equals("")) {
            showConfirmFragment();
        } else {
            syncMethod();

        }
    }

    /**
     * Null-safe show and hide used around the network call; each does nothing when the dialog is
     * already in the wanted state.
     */
    private void showLoading() {
        if (null != mLoadding && !mLoadding.isShowing()) {
            mLoadding.show();
        }
    }

    private void dimissLoading() {
        if (null != mLoadding && mLoadding.isShowing()) {
            mLoadding.dismiss();
        }
    }
}
