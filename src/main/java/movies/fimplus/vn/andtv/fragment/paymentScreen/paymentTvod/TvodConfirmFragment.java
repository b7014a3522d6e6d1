/*
 * Shows a confirmation dialog for renting one movie with an already chosen payment method.
 * Confirming fetches the user's linked payment sources and picks the one whose type matches the
 * method. With a match it opens the payment progress dialog using that source's id. Without one it
 * opens the linking dialog for that type, and a successful link repeats the fetch. Results go back
 * through BuyTVODCallBack. When there is no current payment and the method is VNPAY, the dialog is
 * made invisible and the fetch starts from onResume, so the user goes straight to linking or
 * paying.
 */
package movies.fimplus.vn.andtv.fragment.paymentScreen.paymentTvod;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import movies.fimplus.vn.andtv.R;
import movies.fimplus.vn.andtv.UIApplication;
import movies.fimplus.vn.andtv.activity.MessageUtils;
import movies.fimplus.vn.andtv.callback.MainCallBack;
import movies.fimplus.vn.andtv.customview.HeaderView;
import movies.fimplus.vn.andtv.customview.PagingView;
import movies.fimplus.vn.andtv.fragment.DialogConfirmRentMovie;
import movies.fimplus.vn.andtv.fragment.VisaStep1Fragment;
import movies.fimplus.vn.andtv.fragment.asiapay.AsiapayStep1Fragment;
import movies.fimplus.vn.andtv.model.ItemVip;
import movies.fimplus.vn.andtv.model.billing.CodeDiscount;
import movies.fimplus.vn.andtv.model.movie.MovieRespose;
import movies.fimplus.vn.andtv.model.payment.MethodsAndSourcesResponse;
import movies.fimplus.vn.andtv.model.payment.PaymentTvodNewFlow;
import movies.fimplus.vn.andtv.paymentv2.PaymentProgressFragment;
import movies.fimplus.vn.andtv.paymentv2.vnpay.VnpaySysnFragment;
import movies.fimplus.vn.andtv.service.ServiceUtils;
import movies.fimplus.vn.andtv.syncmomo.SyncMomoDialogFragment;
import movies.fimplus.vn.andtv.utils.DialogUtils;
import movies.fimplus.vn.andtv.utils.SFUtils;
import movies.fimplus.vn.andtv.utils.Utilities;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Every field is filled by newInstance or the lifecycle methods below, not by fragment arguments,
 * so the instance must be created through newInstance.
 */
public class TvodConfirmFragment extends DialogFragment {
    private Button btnNext;
    private Button btnBack;
    private HeaderView hvLayout;
    private String mTitle;
    private Activity mActivity;
    private Dialog mLoadding;
    private CodeDiscount mCodeDiscount;
    private Dialog mMessageDialog;
    private DialogConfirmRentMovie mConfirmBuyTVODDialog;
    /**
     * Receives the outcome. OnCancel is called on back or on a failed fetch. OnSuccess or
     * OnSuccessAndPlay comes from the payment or change-method dialogs.
     */
    private TvodSelectMethodFragment.BuyTVODCallBack mainCallBack;
    /**
     * The method being confirmed. Its type string selects the linking dialog, finds the matching
     * source, and is passed on to the payment dialog.
     */
    private MethodsAndSourcesResponse.MethodsBean methodResponse;
    private SFUtils sfUtils;
    /**
     * True when the caller already had a payment method selected. This enables the change-method
     * button and turns off the hidden auto-start VNPAY path.
     */
    private Boolean isHasCurrenPayment = false;
    private MovieRespose movieRespose;
    private TextView tvTitle;
    private TextView tvPrice;
    private TextView tvTime;
    private TextView tvQuality;
    private TextView tvDes1;
    private TextView tvDes2;
    private ImageView imvMethod;
    private Button btnChangeMethod;
    /**
     * Set only when isHasCurrenPayment is true. It is handed to the change-method dialog.
     */
    private MethodsAndSourcesResponse.MethodsBean currentPayment = null;
    /**
     * Linked sources from the last successful fetch that had a methods list. getSourceId searches
     * this list.
     */
    private List<MethodsAndSourcesResponse.SourcesBean> mListSourceResponses;
    private Call<MethodsAndSourcesResponse> mCallListMethod;
    private PagingView pagingView;
    private ConstraintLayout constraintLayout;
    private movies.fimplus.vn.andtv.model.payment.PaymentTvodNewFlow paymentTvodNewFlow;
    private SFUtils mUtils;
    /**
     * Purchase item for the payment dialog, built in onViewCreated from the flow's price and the
     * movie id.
     */
    private ItemVip itemVip;
    private PaymentProgressFragment paymentFragment;
    private boolean is4k = false;
    /**
     * The 4K price profile, chosen only when is4k is set. It supplies the price and resolution
     * label shown in 4K mode.
     */
    private MovieRespose.PriceProfileBean mPriceProfileBean;

    public TvodConfirmFragment() {
        // Required empty public constructor
    }

    /**
     * Stores everything on fields, applies the frameless slide style, and creates the loading
     * dialog up front, so showLoading and dimissLoading can run before any view exists.
     */
    public static TvodConfirmFragment newInstance(Activity mActivity, movies.fimplus.vn.andtv.model.payment.PaymentTvodNewFlow paymentTvodNewFlow, MovieRespose movieRespose, MethodsAndSourcesResponse.MethodsBean methodsBean, Boolean isHasCurrenPayment, TvodSelectMethodFragment.BuyTVODCallBack mainCallBack, boolean is4k) {
        Bundle args = new Bundle();
        TvodConfirmFragment fragment = new TvodConfirmFragment();
        fragment.mActivity = mActivity;
        fragment.mainCallBack = mainCallBack;
        fragment.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogSlideAnim);
        fragment.mLoadding = DialogUtils.loadding(mActivity);
        fragment.methodResponse = methodsBean;
        fragment.sfUtils = new SFUtils(mActivity);
        fragment.isHasCurrenPayment = isHasCurrenPayment;
        fragment.movieRespose = movieRespose;
        fragment.paymentTvodNewFlow = paymentTvodNewFlow;
        fragment.mUtils = new SFUtils(mActivity);
        fragment.is4k = is4k;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tvod_confirm, container, false);
    }

    private SyncMomoDialogFragment syncMomoDialogFragment = null;
    private VnpaySysnFragment vnpaySysnFragment = null;
    private AsiapayStep1Fragment asiapayStep1Fragment = null;
    private VisaStep1Fragment visaStep1Fragment = null;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        btnNext = (Button) view.findViewById(R.id.btn_next);
        btnBack = (Button) view.findViewById(R.id.btn_back);
        hvLayout = (HeaderView) view.findViewById(R.id.hv_layout);
        tvTitle = (TextView) view.findViewById(R.id.tv_title1);
        tvPrice = (TextView) view.findViewById(R.id.tv_price);
        tvTime = (TextView) view.findViewById(R.id.tv_time);
        tvQuality = (TextView) view.findViewById(R.id.tv_quality);
        tvDes1 = (TextView) view.findViewById(R.id.tv_des_1);
        tvDes2 = (TextView) view.findViewById(R.id.tv_des_2);
        imvMethod = (ImageView) view.findViewById(R.id.imv_payment_method);
        btnChangeMethod = (Button) view.findViewById(R.id.btn_change_method);
        pagingView = (PagingView) view.findViewById(R.id.layout_padding_view);
        constraintLayout = (ConstraintLayout) view.findViewById(R.id.container);

        // Hidden VNPAY mode. The window gets no title, a transparent background and no dim, and
        // the content is invisible. onResume then starts the fetch, and requestBuyTvod dismisses
        // this dialog once payment starts.
        if (isHasCurrenPayment == false) {
            if (methodResponse.getType().equals("VNPAY")) {
                getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
                getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                constraintLayout.setVisibility(View.INVISIBLE);
            }
        }

        // Uses the first profile whose resolution name is exactly "4K"; later 4K profiles are
        // ignored.
        if (is4k) {
            for (MovieRespose.PriceProfileBean bean : movieRespose.getPriceProfile()) {
                if (bean.getResolutionName().equals("4K")) {
                    mPriceProfileBean = bean;
                    break;
                }
            }
        }

        itemVip = new ItemVip();
        ItemVip.PriceEntity priceEntity = new ItemVip.PriceEntity();
        // The cast to int drops any fraction of the flow price, so 49000.9 becomes 49000.
        priceEntity.setDefaultX((int) paymentTvodNewFlow.getmMethodsEntity().getPrice());
        itemVip.setPrice(priceEntity);
        itemVip.setId(movieRespose.getId());

        mTitle = getString(R.string.str_payment_select_method_tvod_title);
        hvLayout.setTvTitle(mTitle);
        hvLayout.setCallBack(null);
        // The header back arrow is the one cancel path. The back button and the remote BACK key
        // both click it, so all three notify the caller and then close.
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
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utilities.startButtonDelay(2000, btnNext);
                // Confirming starts the source lookup. The payment or linking dialog opens from
                // its response, not directly.
                getListMethod();
            }
        });

        // Gives the confirm button initial focus for remote-control navigation.
        btnNext.requestFocus();
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hvLayout.getIvBack().performClick();
            }
        });

        pagingView.setPaging(3, 1);
        // Text binding runs inside a try, so an exception from a missing field or price parsing
        // leaves the remaining texts unset instead of stopping view creation.
        try {
            Glide.with(mActivity).load(methodResponse.getIcon()).into(imvMethod);
            String title = movieRespose.getKnownAs().toUpperCase();

            tvTitle.setText("Bạn đồng ý thuê phim " + title);

            // 4K mode shows the profile's price and name plus two footnotes. Otherwise it shows
            // the movie's pay-per-view price, the HD label and a single footnote that uses the
            // second description string.
            if (is4k) {
                tvPrice.setText(Utilities.priceToStringVND1(Double.valueOf(mPriceProfileBean.getPrice())));
                tvQuality.setText(mPriceProfileBean.getResolutionName());
                tvTime.setText(getResources().getText(R.string.str_des_buy_item_time));
                tvDes1.setText("* " + getString(R.string.str_tvod_confirm_des1));
                tvDes2.setText("**" + getString(R.string.str_tvod_confirm_des2));
            } else {
                tvPrice.setText(Utilities.priceToStringVND1(Double.valueOf(movieRespose.getPpvPrice())));
                tvQuality.setText(getString(R.string.quantity_hd));
                tvQuality.setText(getString(R.string.quantity_hd));
                tvTime.setText(getResources().getText(R.string.str_des_buy_item_time));
                tvDes1.setText("* " + getString(R.string.str_tvod_confirm_des2));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // With an existing payment method, the method is remembered so the change dialog can
        // receive it, and the change button is shown.
        if (isHasCurrenPayment) {
            currentPayment = methodResponse;
            btnChangeMethod.setVisibility(View.VISIBLE);
            btnChangeMethod.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSelectChangeMethodFragment();
                }
            });
        } else {
            btnChangeMethod.setVisibility(View.INVISIBLE);
        }
    }

    TvodSelectMethodFragment selectMethodFragment = null;

    /**
     * Closes any earlier selection dialog before opening a new one, so only one is ever tracked.
     * Its OnCancel closes just that dialog and leaves this confirmation open. Its success
     * callbacks are forwarded to mainCallBack.
     */
    private void showSelectChangeMethodFragment() {
        if (selectMethodFragment != null) {
            selectMethodFragment.dismiss();
        }
        selectMethodFragment = TvodSelectMethodFragment.newInstance(mActivity, paymentTvodNewFlow, movieRespose, new TvodSelectMethodFragment.BuyTVODCallBack() {
            @Override
            public void OnCancel() {
                if (selectMethodFragment != null) {
                    selectMethodFragment.dismiss();
                }
            }

            @Override
            public void OnSuccessAndPlay() {
                if (selectMethodFragment != null) {
                    selectMethodFragment.dismiss();
                }
                if (mainCallBack != null) {
                    mainCallBack.OnSuccessAndPlay();
                }
            }

            @Override
            public void OnSuccess() {
                if (selectMethodFragment != null) {
                    selectMethodFragment.dismiss();
                }
                if (mainCallBack != null) {
                    mainCallBack.OnSuccess();
                }
            }
        }, true, is4k, currentPayment);
        selectMethodFragment.show(getFragmentManager(), TvodSelectMethodFragment.class.getSimpleName());
    }


    @Override
    public void onResume() {
        super.onResume();
        // Installed on every resume. On key down, digit and channel keys are swallowed so they do
        // nothing here. BACK goes through the header back handler. All other keys, and all key-up
        // events, return false and keep normal handling.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                int action = event.getAction();
                if (action == KeyEvent.ACTION_DOWN) {  // we want only key down events, not up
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
                        case KeyEvent.KEYCODE_BACK:
                            hvLayout.getIvBack().performClick();
                            return true;
                    }
                }
                return false; // pass on to be processed as normal
            }
        });
        // In hidden VNPAY mode the fetch starts automatically, because the invisible dialog offers
        // no button to press.
        if (isHasCurrenPayment == false) {
            if (methodResponse.getType().equals("VNPAY")) {
                getListMethod();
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
     * Opens the linking dialog for CCSTRIPE, ASIAPAY, MOMO or VNPAY. Any other type opens nothing.
     * A successful link closes the dialog and fetches again so the new source can be found. Cancel
     * only closes the linking dialog.
     */
    private void syncMethod() {
        String type = methodResponse.getType();
        if (type.equals("CCSTRIPE")) {
            visaStep1Fragment = VisaStep1Fragment.newInstance(new VisaStep1Fragment.CallBack() {
                @Override
                public void OnSuccess() {
                    if (visaStep1Fragment != null) {
                        visaStep1Fragment.dismiss();
                    }
                    getListMethod();
                }

                @Override
                public void OnCancel() {
                    if (visaStep1Fragment != null) {
                        visaStep1Fragment.dismiss();
                    }
                }
            }, mActivity);
            visaStep1Fragment.show(mActivity.getFragmentManager(), "");
        } else if (type.equals("ASIAPAY")) {
            asiapayStep1Fragment = AsiapayStep1Fragment.newInstance(new AsiapayStep1Fragment.CallBack() {
                @Override
                public void OnSuccess() {
                    if (asiapayStep1Fragment != null) {
                        asiapayStep1Fragment.dismiss();
                    }
                    getListMethod();
                }

                @Override
                public void OnCancel() {
                    if (asiapayStep1Fragment != null) {
                        asiapayStep1Fragment.dismiss();
                    }
                }
            }, mActivity);
            asiapayStep1Fragment.show(mActivity.getFragmentManager(), "");
        } else if (type.equals("MOMO")) {
            syncMomoDialogFragment = SyncMomoDialogFragment.newInstance(mActivity, "TVOD", new MainCallBack() {
                @Override
                public void OnCancel() {
                    if (syncMomoDialogFragment != null) {
                        syncMomoDialogFragment.dismiss();
                    }
                }

                @Override
                public void OnSuccess() {
                    if (syncMomoDialogFragment != null) {
                        syncMomoDialogFragment.dismiss();
                    }
                    getListMethod();
                }
            });
            syncMomoDialogFragment.show(mActivity.getFragmentManager(), SyncMomoDialogFragment.class.getSimpleName());
        } else if (type.equals("VNPAY")) {
            vnpaySysnFragment = VnpaySysnFragment.newInstance(mActivity, new MainCallBack() {
                @Override
                public void OnCancel() {
                    if (vnpaySysnFragment != null) {
                        vnpaySysnFragment.dismiss();
                    }
                }

                @Override
                public void OnSuccess() {
                    if (vnpaySysnFragment != null) {
                        vnpaySysnFragment.dismiss();
                    }
                    getListMethod();
                }
            });
            vnpaySysnFragment.show(mActivity.getFragmentManager(), VnpaySysnFragment.class.getSimpleName());
        }
    }

    /**
     * Shows loading and asks the payment service for methods and sources. The movie's
     * not-allowed-methods string is passed as is, except the literal "[]", which is sent as null.
     * Both failure paths show a message, call OnCancel, report to the tracker and hide loading.
     */
    private void getListMethod() {
        showLoading();
        String not_allow_charge_on_method = null;
        if (!movieRespose.getNotAllowChargeOnMethod().equals("[]")) {
            not_allow_charge_on_method = movieRespose.getNotAllowChargeOnMethod();
        }
        mCallListMethod = ServiceUtils.createPaymentService(mActivity).getMethodAndSources(not_allow_charge_on_method);
        mCallListMethod.enqueue(new Callback<MethodsAndSourcesResponse>() {
            @Override
            public void onResponse(Call<MethodsAndSourcesResponse> call, Response<MethodsAndSourcesResponse> response) {
                if (response.isSuccessful()) {
                    // Sources are stored only when the body and its methods list are present.
                    // Otherwise the previous list stays and getSourceId still runs on it.
                    if ((response.body() != null) && (response.body().getMethods() != null)) {
                        mListSourceResponses = response.body().getSources();
                    }
                    // The source lookup runs before loading is hidden. Any payment or linking
                    // dialog it opens is therefore already shown when the loading dialog closes.
                    getSourceId();
                    dimissLoading();
                } else {
                    MessageUtils.getString(response.errorBody(), mActivity);
                    if (mainCallBack != null) {
                        mainCallBack.OnCancel();
                    }
                    UIApplication.getAppTracker().trackResponseError(response, call);
                    dimissLoading();
                }
            }

            @Override
            public void onFailure(Call<MethodsAndSourcesResponse> call, Throwable t) {
                MessageUtils.getUnknowMessage(t, mActivity);

                if (mainCallBack != null) {
                    mainCallBack.OnCancel();
                }

                UIApplication.getAppTracker().trackException(t, call);
                dimissLoading();
            }
        });
    }

    /**
     * Returns an empty id when there are no sources or none match. The loop does not stop at the
     * first match, so the last matching source wins. For example, with two MOMO sources "a" then
     * "b", "b" is used.
     */
    private void getSourceId() {
        String idSource = "";
        if ((mListSourceResponses != null) && (mListSourceResponses.size() > 0)) {
            for (MethodsAndSourcesResponse.SourcesBean bean : mListSourceResponses) {
                if (methodResponse.getType().equals(bean.getType())) {
                    idSource = bean.getId();
                }
            }
        }
        requestBuyTvod(idSource);
    }


    private void requestBuyTvod(String source) {
        // An empty or null id means nothing is linked for this method, so linking comes before
        // payment.
        if ((source == null) || (source.equals(""))) {
            syncMethod();
        } else {
            // The movie name given to the payment dialog is the title when the default-name
            // setting is on, and the known-as name otherwise.
            String movieName = mUtils.getMovieDefaut() ? movieRespose.getTitle() : movieRespose.getKnownAs();
            paymentFragment = PaymentProgressFragment.newInstance(mActivity, new PaymentProgressFragment.CallBack() {
                @Override
                public void payMentStatus(int status) {
                    if (paymentFragment != null) {
                        paymentFragment.dismiss();
                    }
                    if (status == 0) {
                        if (getDialog() != null) {
                            getDialog().dismiss();
                        }
                        if (mainCallBack != null) {
                            mainCallBack.OnSuccess();
                        }
                    } else if (status == 11) {
                        if (getDialog() != null) {
                            getDialog().dismiss();
                        }
                        if (mainCallBack != null) {
                            mainCallBack.OnSuccessAndPlay();
                        }
                    }
                }
            }, mCodeDiscount, itemVip, 2, source, methodResponse.getType(), is4k, movieRespose);
            paymentFragment.setMovieName(movieName);
            paymentFragment.show(mActivity.getFragmentManager(), "");
            // In hidden VNPAY mode this invisible dialog is no longer needed once the payment
            // dialog is up.
            if (isHasCurrenPayment == false) {
                if (methodResponse.getType().equals("VNPAY")) {
                    getDialog().dismiss();
                }
            }
        }
    }

    /**
     * Shows the loading dialog only if it is not already showing, so repeated fetches do not stack
     * dialogs.
     */
    private void showLoading() {
        if (mLoadding != null) {
            if (!mLoadding.isShowing())
                mLoadding.show();
        }
    }

    /**
     * Hides the loading dialog only if it is showing. Both success and failure paths can call this
     * safely.
     */
    private void dimissLoading() {
        if (mLoadding != null) {
            if (mLoadding.isShowing())
                mLoadding.dismiss();
        }
    }
}
