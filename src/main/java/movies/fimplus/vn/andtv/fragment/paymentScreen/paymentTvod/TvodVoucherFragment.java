/*
 * Shows a confirmation dialog for renting one movie with a voucher at a chosen price profile, then
 * calls the billing service to buy it and reports the outcome in a second dialog. newInstance
 * stores the activity, movie, price profile and MainCallBack in fields, and onViewCreated fills
 * the labels from them and wires the buttons. Pressing next runs clickVoucherEvent, which shows
 * the loading dialog, enqueues buyItemByVoucher4k, and routes a success body to dialogRentSuccess
 * and an error body to paymentError. The success dialog's submit button and the error dialog's
 * button close this dialog by clicking the header back icon, which also calls OnCancel.
 */
package movies.fimplus.vn.andtv.fragment.paymentScreen.paymentTvod;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;

import movies.fimplus.vn.andtv.R;
import movies.fimplus.vn.andtv.UIApplication;
import movies.fimplus.vn.andtv.activity.MessageUtils;
import movies.fimplus.vn.andtv.callback.ConfirmCallBack;
import movies.fimplus.vn.andtv.callback.MainCallBack;
import movies.fimplus.vn.andtv.callback.MessageCallBack;
import movies.fimplus.vn.andtv.customview.HeaderView;
import movies.fimplus.vn.andtv.model.BuyPackageModel;
import movies.fimplus.vn.andtv.model.ResponseError;
import movies.fimplus.vn.andtv.model.movie.MovieRespose;
import movies.fimplus.vn.andtv.service.BillingService;
import movies.fimplus.vn.andtv.service.ServiceUtils;
import movies.fimplus.vn.andtv.utils.DialogUtils;
import movies.fimplus.vn.andtv.utils.Utilities;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TvodVoucherFragment extends DialogFragment {

    private static final String TAG = "TvodVoucherFragment";
    private Activity mActivity;
    HeaderView hvLayout;
    TextView tvTitle, tvQuality, tvPrice, tvTime, tvDesVoucher;
    Button btnNext, btnBack;
    private MovieRespose movieRespose;
    private MainCallBack mMainCallBack;
    private BillingService billingService;
    private Dialog mLoadding;
    private Dialog mMessageDialog;
    private MovieRespose.PriceProfileBean mPriceProfileBean;
    /**
     * Resolution code sent to buyItemByVoucher4k; both branches in onViewCreated set it from the
     * price profile, so it is null only until the view has been created.
     */
    private String resolution4K = null;


    public TvodVoucherFragment() {

    }

    /**
     * Fields are assigned directly rather than through an arguments bundle, so only an instance
     * built here has its movie, profile and callback. The loading dialog is created once from the
     * given activity and reused by every purchase attempt.
     */
    public static TvodVoucherFragment newInstance(Activity activity, MovieRespose movieRespose,
                                                  MovieRespose.PriceProfileBean priceProfileBean, MainCallBack mainCallBack) {

        TvodVoucherFragment fragment = new TvodVoucherFragment();
        fragment.setStyle(STYLE_NO_FRAME, R.style.DialogSlideAnim);
        fragment.mActivity = activity;
        fragment.movieRespose = movieRespose;
        fragment.mLoadding = DialogUtils.loadding(activity);
        fragment.mPriceProfileBean = priceProfileBean;
        fragment.mMainCallBack = mainCallBack;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tvod_voucher, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        billingService = ServiceUtils.createBillingService(mActivity);
        hvLayout = view.findViewById(R.id.hv_layout);
        tvTitle = view.findViewById(R.id.textView_sp_title);
        tvQuality = view.findViewById(R.id.tv_quality);
        tvPrice = view.findViewById(R.id.tv_price);
        tvTime = view.findViewById(R.id.tv_time);
        tvDesVoucher = view.findViewById(R.id.tv_des_voucher);
        btnNext = view.findViewById(R.id.btn_next);
        btnBack = view.findViewById(R.id.btn_back);

        hvLayout.setTvTitle(getString(R.string.str_rent_movie));
        // The title appends the movie's known-as name in upper case inside quotes, so a name
        // Matrix is shown as "MATRIX".
        tvTitle.setText(getString(R.string.str_tvod_input_code_title) + " \"" + movieRespose.getKnownAs().toUpperCase() + "\"");
        tvPrice.setText("0đ");
        tvDesVoucher.setVisibility(View.GONE);
        // Footnote marks depend on the profile. When the name is not 4K and the resolution code is
        // not 40, quality has no mark and time gets one asterisk that points at des2. Otherwise
        // quality gets * for des1 and time gets ** for des2.
        if (!mPriceProfileBean.getResolutionName().equals("4K") && !mPriceProfileBean.getResolution().equals("40")) {
            tvQuality.setText(mPriceProfileBean.getResolutionName());
            tvTime.setText(getString(R.string.str_des_buy_item_time) + "*");
            tvDesVoucher.setVisibility(View.VISIBLE);
            resolution4K = mPriceProfileBean.getResolution();
            tvDesVoucher.setText("* " + getString(R.string.str_tvod_confirm_des2));
        } else {
            tvQuality.setText(mPriceProfileBean.getResolutionName() + "*");
            tvTime.setText(getString(R.string.str_des_buy_item_time) + "**");
            tvDesVoucher.setVisibility(View.VISIBLE);
            resolution4K = mPriceProfileBean.getResolution();
            tvDesVoucher.setText("* " + getString(R.string.str_tvod_confirm_des1) + "\n**" + getString(R.string.str_tvod_confirm_des2));
        }

        // The back icon is the shared exit path: it dismisses the dialog and reports OnCancel.
        // btnBack and both result dialogs reuse it through performClick.
        hvLayout.getIvBack().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDialog().dismiss();
                if (mMainCallBack != null) {
                    mMainCallBack.OnCancel();
                }
            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hvLayout.getIvBack().performClick();
            }
        });
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utilities.startButtonDelay(2000, btnNext);
               // Sends the movie id together with the resolution code captured in onViewCreated.
               clickVoucherEvent(movieRespose.getId(), resolution4K);
            }
        });

        btnNext.requestFocus();

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Installed in onResume, when getDialog() exists. On key down it consumes the digits 0 to
        // 9 and channel up or down by returning true, so the dialog ignores them. Every other key,
        // and every key-up, passes through.
        getDialog().setOnKeyListener((dialog, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_9:
                    case KeyEvent.KEYCODE_0:
                    case KeyEvent.KEYCODE_1:
                    case KeyEvent.KEYCODE_2:
                    case KeyEvent.KEYCODE_3:
                    case KeyEvent.KEYCODE_4:
                    case KeyEvent.KEYCODE_5:
                    case KeyEvent.KEYCODE_6:
                    case KeyEvent.KEYCODE_7:
                    case KeyEvent.KEYCODE_8:

                    case KeyEvent.KEYCODE_CHANNEL_UP:
                    case KeyEvent.KEYCODE_CHANNEL_DOWN:
                        return true;
                }
            }
            return false;
        });


    }

    @Override
    public void onDetach() {
        super.onDetach();

    }


    /**
     * call api buy movie by voucher
     *
     * @param id
     */
    private void clickVoucherEvent(String id, String resolution) {
        // The loading dialog is shown only if it is not already visible, so repeated presses do
        // not stack it. Both callbacks dismiss it.
        if (mLoadding != null && !mLoadding.isShowing()) {
            mLoadding.show();
        }
        billingService.buyItemByVoucher4k(id, resolution).enqueue(new Callback<BuyPackageModel>() {
            @Override
            public void onResponse(Call<BuyPackageModel> call, Response<BuyPackageModel> response) {
                if (response.isSuccessful()) {
                    BuyPackageModel packageModel = response.body();
                    dialogRentSuccess(packageModel);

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
                // On a network failure the loading dialog closes, the caller gets OnCancel, and a
                // generic message is built from the throwable. This dialog itself is not dismissed
                // here.
                if (mLoadding != null && mLoadding.isShowing()) {
                    mLoadding.dismiss();
                }
                if(mMainCallBack != null){
                    mMainCallBack.OnCancel();
                }
                MessageUtils.showMessageUnknow(t, mActivity);
                UIApplication.getAppTracker().trackException(t, call);
            }
        });

    }

    private void dialogRentSuccess(BuyPackageModel model) {
        String message = "";
        // A non-empty server message is used as is. Otherwise the message is str_rent_title1
        // followed by the upper-cased, quoted movie name and a period.
        if (model != null && model.getMessage() != null && !model.getMessage().isEmpty()) {
            message = model.getMessage();

        } else {
            String nameMovie = " \"" + movieRespose.getKnownAs().toUpperCase() + "\".";
            message = mActivity.getString(R.string.str_rent_title1) + nameMovie;
        }
        String title = mActivity.getString(R.string.str_rent_title);
        mMessageDialog = DialogUtils.dialogConfirmSmall1(mActivity, new ConfirmCallBack() {

            @Override
            public void OnSubmit() {
                // Submit reports OnSuccess and then clicks the header back icon, which dismisses
                // this fragment and also calls OnCancel, so the caller receives both callbacks in
                // that order.
                if(mMainCallBack != null){
                    mMainCallBack.OnSuccess();
                }
                hvLayout.getIvBack().performClick();
                mMessageDialog.dismiss();
            }

            @Override
            public void OnCancel() {
                if(mMainCallBack != null){
                    mMainCallBack.OnCancel();
                }
                // Cancel reports OnCancel once and dismisses directly instead of through the back
                // icon, so no second OnCancel is sent.
                getDialog().dismiss();
                mMessageDialog.dismiss();
            }
        }, title, message, getString(R.string.str_rent_des), mActivity.getString(R.string.str_later), mActivity.getString(R.string.str_watch_now), true);
        mMessageDialog.show();
    }

    private void paymentError(ResponseBody body) {
        ResponseError responseError;
        try {
            // Any failure lands in the catch and is replaced by the generic unknown-message error.
            // This covers a null body throwing, unreadable text, and JSON that parses to null.
            responseError = new Gson().fromJson(body.string(), ResponseError.class);
            if (responseError == null) throw new IllegalStateException("empty error body");

        } catch (Exception e) {
            responseError = new ResponseError();
            responseError.setMessage(mActivity.getString(R.string.str_unknow_message));
        }
        mMessageDialog = DialogUtils.dialogMessage(mActivity, new MessageCallBack() {
            @Override
            public void OnSubmit() {
                mMessageDialog.dismiss();
                hvLayout.getIvBack().performClick();
            }
        }, mActivity.getString(R.string.payment_error), responseError.getMessage(),
                mActivity.getString(R.string.str_done));

        // The error dialog is shown only while the activity is not finishing, because the response
        // can arrive after it has started to close.
        if (mActivity != null && !mActivity.isFinishing()) {
            mMessageDialog.show();
        }
    }

}
