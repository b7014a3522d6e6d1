/*
 * Shows a dialog that links a MoMo wallet by displaying a code image from the payment API and
 * polling until the link is confirmed, or first unlinks an existing wallet when opened in
 * change-payment mode. The newInstance factories store the host activity, callback and options in
 * static fields that initViews reads, so the latest factory call decides what any instance shows.
 * After syncMomo gets the code it starts the countdown and runs checkLinkMomo 10 seconds later and
 * again 10 seconds after each failed check. A successful check calls getCurrentPayment, which
 * saves the default payment and reports OnSuccess, while failures keep polling until the countdown
 * marks the session over and OnCancel is reported. Network subscriptions live in one
 * CompositeDisposable that onDestroyView clears together with the pending poll and the timer.
 */
package movies.fimplus.vn.andtv.syncmomo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.orhanobut.logger.Logger;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Locale;

import movies.fimplus.vn.andtv.R;
import movies.fimplus.vn.andtv.UIApplication;
import movies.fimplus.vn.andtv.callback.MainCallBack;
import movies.fimplus.vn.andtv.customview.HeaderView;
import movies.fimplus.vn.andtv.model.CurrentPayment;
import movies.fimplus.vn.andtv.service.ServiceUtils;
import movies.fimplus.vn.andtv.utils.DialogUtils;
import movies.fimplus.vn.andtv.utils.SFUtils;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A dialog box to sync momo
 */

public class SyncMomoDialogFragment extends DialogFragment {

    /**
     * Displayed session length in milliseconds, 300000 = 5:00; the timer runs 5000 ms longer so
     * the tick after the display reaches 0:00 can still set isCancel.
     */
    private final static int COUNTDOWN = 300000;

    /**
     * Static state written by newInstance and read by every instance, so opening a second dialog
     * replaces the first one's activity, callback and mode; onDestroy clears mActivity.
     */
    private static Activity mActivity;
    private static MainCallBack mCallback;
    private static String mSyncType;
    private static String mMomoWallet;
    private static boolean mIsChangePayment;

    ImageView ivBarcode;

    private String requestId;
    private TextView tvTitle, tvTime;
    private Button btnBack, btnLink, btnConfirm;
    private RelativeLayout rlProgress;
    private Handler mHandler;
    private Runnable mRunnable;
    private Dialog waitingDlg;
    private CompositeDisposable compositeDisposable;
    private CountDownTimer countDownTimer;
    private SFUtils sfUtils;

    private boolean isCancel = false;

    /**
     * Remaining display time; lowered by 1000 on each timer tick, not below 0, and shown by setCountdown.
     */
    private int totalTime = COUNTDOWN;

    /**
     * Opens in sync mode; mIsChangePayment is reset but mMomoWallet keeps the value from any
     * earlier five-argument call, and it is only read when the flag is set.
     */
    public static SyncMomoDialogFragment newInstance(Activity activity, String syncType, MainCallBack callback) {
        Bundle args = new Bundle();
        SyncMomoDialogFragment fragment = new SyncMomoDialogFragment();
        fragment.setArguments(args);
        mActivity = activity;
        mCallback = callback;
        mSyncType = syncType;
        mIsChangePayment = false;
        return fragment;
    }

    /**
     * With isChangePayment true the dialog first asks to unlink, inserting momoWallet into the
     * unlink prompt.
     */
    public static SyncMomoDialogFragment newInstance(Activity activity, String syncType, boolean isChangePayment, String momoWallet, MainCallBack callback) {
        Bundle args = new Bundle();
        SyncMomoDialogFragment fragment = new SyncMomoDialogFragment();
        fragment.setArguments(args);
        mActivity = activity;
        mCallback = callback;
        mSyncType = syncType;
        mMomoWallet = momoWallet;
        mIsChangePayment = isChangePayment;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to the hosting activity when the static was cleared, for example by an
        // earlier instance's onDestroy.
        if (mActivity == null) mActivity = getActivity();
        setStyle(STYLE_NO_FRAME, R.style.DialogSlideAnim);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.dialog_sync_momo, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops pending network callbacks, the polling loop and the countdown timer so they do not
        // touch views that are gone.
        compositeDisposable.clear();
        mHandler.removeCallbacks(mRunnable);
        countDownTimer.cancel();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mActivity = null;
    }

    private void initViews(View view) {
        HeaderView hvLayout = view.findViewById(R.id.hv_layout);
        ivBarcode = view.findViewById(R.id.sync_momo_iv_barcode);
        btnBack = view.findViewById(R.id.sync_momo_btn_back);
        btnLink = view.findViewById(R.id.sync_momo_btn_link);
        btnConfirm = view.findViewById(R.id.sync_momo_btn_confirm);
        tvTime = view.findViewById(R.id.sync_momo_tv_time);
        tvTitle = view.findViewById(R.id.sync_momo_tv_title);
        rlProgress = view.findViewById(R.id.sync_momo_rl_progress);

        hvLayout.setTvTitle(getString(R.string.title_momo));
        hvLayout.setCallBack(() -> {
            mCallback.OnCancel();
            dismiss();
        });
        // Only ACTION_DOWN events are handled; returning true consumes the key, false lets the
        // dialog handle it.
        getDialog().setOnKeyListener((dialog, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        // Back goes through the header's back view, so it reports OnCancel and
                        // dismisses like the on-screen buttons.
                        hvLayout.getIvBack().performClick();
                        return true;
                    // Digit and channel keys are swallowed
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
                    default:
                        return false;
                }
            }
            return false;
        });
        btnBack.setOnClickListener(v -> {
            mCallback.OnCancel();
            dismiss();
        });

        // These must exist before the syncMomo or unlinkMomo call at the end of this method, which
        // use the disposable set, the waiting dialog and the handler; onDestroyView also relies on
        // them.
        compositeDisposable = new CompositeDisposable();
        sfUtils = new SFUtils(mActivity);
        waitingDlg = DialogUtils.loadding(mActivity);
        mHandler = new Handler();
        mRunnable = this::checkLinkMomo;

        // Counts COUNTDOWN + 5000 = 305000 ms in 1000 ms ticks but is started only once syncMomo
        // gets its code; onDestroyView cancels it either way.
        countDownTimer = new CountDownTimer(COUNTDOWN + 5000, 1000) {
            @SuppressLint("DefaultLocale")
            public void onTick(long millisUntilFinished) {
                totalTime = Math.max(0, totalTime - 1000);
                setCountdown();
                // Worked through: after about 300 ticks the display shows 0:00 with roughly 6000
                // ms left, and the next tick, near 5000 ms left, sets isCancel, after which the
                // next failed link check ends the dialog instead of polling again.
                if (millisUntilFinished < 5005) {
                    isCancel = true;
                }
            }

            // Nothing happens here; the session ends only when checkLinkMomo sees isCancel.
            public void onFinish() {
            }
        };

        if (mIsChangePayment) {
            String momoWallet = String.format(Locale.US, mActivity.getString(R.string.str_unlink_momo), mMomoWallet);
            tvTitle.setText(momoWallet);
            btnBack.setText(R.string.str_cancel);
            btnLink.setVisibility(View.GONE);
            ivBarcode.setVisibility(View.GONE);
            btnConfirm.setVisibility(View.VISIBLE);
            btnConfirm.setOnClickListener(v -> unlinkMomo());
        } else {
            tvTitle.setText(R.string.str_sync_momo);
            btnBack.setText(R.string.str_back);
            ivBarcode.setVisibility(View.VISIBLE);
            btnConfirm.setVisibility(View.GONE);
            btnLink.setVisibility(View.GONE);
            syncMomo();
        }
    }

    private void unlinkMomo() {
        // The waiting dialog is closed in the error and completion handlers.
        waitingDlg.show();
        Disposable disposable = ServiceUtils.createPaymentService(mActivity)
                .unsyncMomoV3()
                .subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(r -> {
                    // A body that is not valid JSON makes this handler throw, which RxJava routes
                    // to the error handler, so it is logged and the waiting dialog closes.
                    JSONObject object = new JSONObject(r);
                    if (object.has("resultCode") && object.has("message")) {
                        // On resultCode 0 the message is shown and the link button offers to
                        // switch into sync mode and start syncMomo; without both keys nothing on
                        // screen changes.
                        if (object.getInt("resultCode") == 0) {
                            tvTitle.setText(object.getString("message"));
                            btnBack.setText(R.string.str_later);
                            btnConfirm.setVisibility(View.GONE);
                            btnLink.setVisibility(View.VISIBLE);
                            btnLink.setOnClickListener(v -> {
                                btnLink.setVisibility(View.GONE);
                                tvTitle.setText(R.string.str_sync_momo);
                                btnBack.setText(R.string.str_back);
                                ivBarcode.setVisibility(View.VISIBLE);
                                syncMomo();
                            });
                        } else {
                            // Any other code shows the server message and leaves only the back
                            // button.
                            tvTitle.setText(object.getString("message"));
                            btnBack.setText(R.string.str_back);
                            btnConfirm.setVisibility(View.GONE);
                            btnLink.setVisibility(View.GONE);
                        }
                    }
                }, e -> {
                    Logger.e(e,"Unsync MoMo fail!");
                    waitingDlg.dismiss();
                }, () -> waitingDlg.dismiss());
        compositeDisposable.add(disposable);
    }

    // API sync momo
    private void syncMomo() {
        Disposable disposable = ServiceUtils.createPaymentService(mActivity)
                .syncMomoV3("app", mSyncType)
                .subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(r -> {
                    // Kept for checkLinkMomo, which sends it on every poll.
                    requestId = r.getRequestId();
                    rlProgress.setVisibility(View.VISIBLE);
                    // Because the countdown starts only here, isCancel can be set only after a
                    // successful sync request.
                    countDownTimer.start();
                    // Loads the code image from the returned URL as a bitmap; returning false from
                    // the listener methods keeps Glide's default handling.
                    Glide.with(mActivity)
                            .asBitmap()
                            .load(r.getUrl())
                            .listener(new RequestListener<Bitmap>() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                    // Closes the dialog without calling either callback when the
                                    // code image cannot load. The listener runs off the main thread.
                                    mActivity.runOnUiThread(() -> dismiss());
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                    mActivity.runOnUiThread(() -> ivBarcode.setImageBitmap(resource));
                                    return false;
                                }
                            }).submit();

                    // The first link check runs 10 s after the code arrives, posted through
                    // mRunnable so onDestroyView can remove it.
                    mHandler.postDelayed(mRunnable, 10000);
                }, e -> {
                    // On failure no timer or polling starts, and the dialog stays on the error
                    // message until the user leaves.
                    Logger.e(e,"Sync Momo fail!");
                    ivBarcode.setVisibility(View.GONE);
                    tvTitle.setText(R.string.str_error_message);
                });
        compositeDisposable.add(disposable);
    }

    // API check link momo
    private void checkLinkMomo() {
        Disposable disposable = ServiceUtils.createPaymentService(mActivity)
                .checkLinkMomoV3(requestId)
                .subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(r -> {
                    // Any successful check response counts as linked; its contents are not read.
                    getCurrentPayment();
                }, e -> {
                    Logger.e(e,"Check link momo fail!");
                    // Every error schedules another check 10 s later until isCancel is set, so
                    // checks are spaced from each failed response rather than run at a fixed rate.
                    if (isCancel) {
                        mCallback.OnCancel();
                        dismiss();
                    } else {
                        mHandler.postDelayed(mRunnable, 10000);
                    }
                });
        compositeDisposable.add(disposable);
    }

    private void getCurrentPayment() {
        // When the user is not logged in nothing is requested, so neither callback fires and the
        // dialog stays open with polling stopped.
        if (sfUtils != null && sfUtils.isLogin()) {
            ServiceUtils.createPaymentService(mActivity).getCurrentPayment().enqueue(new Callback<CurrentPayment>() {
                @Override
                public void onResponse(Call<CurrentPayment> call, Response<CurrentPayment> response) {
                    CurrentPayment mCurrentPayment = response.body();
                    // Example: id p1, method type MOMO and an empty name store p1, MOMO and MOMO;
                    // a null method type with no name stores empty id and name and a null
                    // description.
                    if (response.isSuccessful()) {
                        if (mCurrentPayment != null && mCurrentPayment.getId() != null) {
                            sfUtils.putString(SFUtils.KEY_DEFAULT_PAYMENT, mCurrentPayment.getMethodType() != null ? mCurrentPayment.getId() : "");
                            sfUtils.putString(SFUtils.KEY_DEFAULT_PAYMENT_NAME, mCurrentPayment.getMethodType() != null ? mCurrentPayment.getMethodType() : "");
                            // A missing or empty name falls back to the method type.
                            sfUtils.putString(SFUtils.KEY_DEFAULT_PAYMENT_DES, mCurrentPayment.getName() != null && !mCurrentPayment.getName().isEmpty() ? mCurrentPayment.getName() : mCurrentPayment.getMethodType());
                        } else {
                            sfUtils.putString(SFUtils.KEY_DEFAULT_PAYMENT, "");
                            sfUtils.putString(SFUtils.KEY_DEFAULT_PAYMENT_NAME, "");
                            sfUtils.putString(SFUtils.KEY_DEFAULT_PAYMENT_DES, "");
                        }
                    } else {
                        // A non-2xx reply leaves the saved payment keys unchanged.
                        UIApplication.getAppTracker().trackResponseError(response, call);
                    }
                    // OnSuccess is reported whether or not the payment lookup succeeded, because
                    // reaching this call already required a successful link check.
                    mCallback.OnSuccess();
                    dismiss();
                }

                @Override
                public void onFailure(Call<CurrentPayment> call, Throwable t) {
                    UIApplication.getAppTracker().trackException(t, call);
                    mCallback.OnSuccess();
                    dismiss();
                }
            });
        }
    }

    @SuppressLint("DefaultLocale")
    private void setCountdown() {
        // Example: totalTime 125000 gives 125 s, minute 2 and second 5, shown as 2:05; seconds
        // below 10 get a leading zero.
        int secondAll = totalTime / 1000;
        int minute = secondAll / 60;
        int second = secondAll % 60;
        String txt = second > 9 ? second+"" : "0"+second;
        tvTime.setText(String.format(Locale.US, "%d:%s", minute, txt));
    }
}
