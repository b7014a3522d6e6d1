/*
 * Shows a frameless dialog that offers login, registration and password recovery, and passes the
 * outcome to the MainCallBack given to newInstance. The factories set the callback, host activity
 * and loading dialog before the fragment is shown. onCreateView binds the views. onViewCreated
 * wires the header close action and, when the bundling preference is on, asks BillingService for a
 * hardware campaign whose banner is loaded into ivBanner. Each button opens its own dialog: login
 * reports back through this fragment's OnSuccess and OnCancel, while register and forgot-password
 * use anonymous callbacks.
 */
package movies.fimplus.vn.andtv.fragment.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.LoginEvent;
import com.crashlytics.android.answers.SignUpEvent;
import com.orhanobut.logger.Logger;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import movies.fimplus.vn.andtv.R;
import movies.fimplus.vn.andtv.UIApplication;
import movies.fimplus.vn.andtv.callback.MainCallBack;
import movies.fimplus.vn.andtv.customview.HeaderView;
import movies.fimplus.vn.andtv.fragment.MainFragment;
import movies.fimplus.vn.andtv.fragment.forgetpasword.ForgetPasswordStep1Activity;
import movies.fimplus.vn.andtv.fragment.register.RegisterStep1Activity;
import movies.fimplus.vn.andtv.manager.PaymentManager;
import movies.fimplus.vn.andtv.service.BillingGenerator;
import movies.fimplus.vn.andtv.service.BillingService;
import movies.fimplus.vn.andtv.userbehaviour.TrackConstants;
import movies.fimplus.vn.andtv.utils.Constants;
import movies.fimplus.vn.andtv.utils.DeviceInfo;
import movies.fimplus.vn.andtv.utils.DialogUtils;
import movies.fimplus.vn.andtv.utils.SFUtils;
import movies.fimplus.vn.andtv.utils.Utilities;

import org.json.JSONObject;

/**
 * Acts as the MainCallBack for LoginPhoneEmailFragment, so a login result passes through OnSuccess
 * or OnCancel here before it reaches mCallBack.
 */
public class LoginRegisterFragment extends MainFragment implements View.OnClickListener, MainCallBack {
    protected HeaderView hvLayout;
    protected Button btnLogin;
    protected Button btnRegister;
    protected Button btnForgetpassword;
    /**
     * Kept in fields so the anonymous callbacks can dismiss the dialog they belong to once it
     * reports success.
     */
    private RegisterStep1Activity registerStep1Activity;
    private ForgetPasswordStep1Activity forgetPasswordStep1Activity;

    private ImageView ivBanner;
    private PaymentManager paymentManager;
    private CompositeDisposable compositeDisposable;
    /**
     * When true, closing this dialog through the header or the back key, or cancelling the login
     * dialog, also calls mCallBack.OnCancel; when false, those closings are not reported to the
     * caller.
     */
    private Boolean isMoviePlayerActivity = false;

    /**
     * Sets the state that onViewCreated and the key handler read; mLoaddingDialog must exist
     * because onViewCreated shows it when bundling is on, and isMoviePlayerActivity keeps its
     * default of false.
     */
    public static LoginRegisterFragment newInstance(MainCallBack callBack, Activity mActivity) {

        LoginRegisterFragment f = new LoginRegisterFragment();
        f.mCallBack = callBack;
        f.mActivity = mActivity;
        f.mLoaddingDialog = DialogUtils.loadding(mActivity);

        f.setStyle(STYLE_NO_FRAME, R.style.DialogSlideAnim);
        return f;
    }

    /**
     * Same setup as the two-argument factory, plus the flag that makes closing report OnCancel to
     * mCallBack.
     */
    public static LoginRegisterFragment newInstance(MainCallBack callBack, Activity mActivity, Boolean isMoviePlayerActivity) {

        LoginRegisterFragment f = new LoginRegisterFragment();
        f.mCallBack = callBack;
        f.mActivity = mActivity;
        f.mLoaddingDialog = DialogUtils.loadding(mActivity);

        f.setStyle(STYLE_NO_FRAME, R.style.DialogSlideAnim);
        f.isMoviePlayerActivity = isMoviePlayerActivity;
        return f;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup
            container, Bundle savedInstanceState) {
        // The layout is inflated with a null parent, so the root's XML layout params are not
        // applied; initView must run here because onViewCreated reads hvLayout and btnLogin.
        View view = inflater.inflate(R.layout.login_register_activity, null);
        initView(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIApplication.getAppTracker().setScreen(TrackConstants.SCREEN_LOGIN_REGISTER);
        // A new container is created for each view, and onDestroyView clears it, which disposes
        // the campaign request if it is still pending when the view goes away.
        compositeDisposable = new CompositeDisposable();

        hvLayout.setTvTitle(getString(R.string.str_login_register));

        // The header close action behaves like back.
        hvLayout.setCallBack(() -> {
            if (getDialog() != null) {
                getDialog().dismiss();
            }
            if (mLoaddingDialog != null && mLoaddingDialog.isShowing()) {
                mLoaddingDialog.dismiss();
            }
            if (isMoviePlayerActivity) {
                if (mCallBack != null) {
                    mCallBack.OnCancel();
                }
            }
        });
        // Initial focus goes to the login button, so D-pad navigation starts there.
        btnLogin.requestFocus();

        SFUtils sfUtils = new SFUtils(mActivity);
        // The campaign check runs only when enableBundling is true; otherwise the banner keeps its
        // layout content and PREF_CHECK_HARDWARE is left unchanged.
        if (sfUtils.getBoolean(Constants.enableBundling)) {
            //check Banner
            String modelId = Utilities.getOption(mActivity).get("modelId");
            String uuid = DeviceInfo.getDeviceInfo(mActivity, DeviceInfo.Device.DEVICE_UUID);
            // The loading dialog is shown before subscribing and is dismissed in the error and
            // completion handlers.
            mLoaddingDialog.show();
            // The request runs on the single scheduler and its results are handled on the main
            // thread, where Glide and the dialog may be touched.
            Disposable disposable = BillingGenerator.createService(BillingService.class)
                    .checkHarwareCampaign(modelId,uuid)
                    .subscribeOn(Schedulers.single())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(s -> {
                        JSONObject jsonObject = new JSONObject(s);
                        // A body whose status is true and which contains a link stores true and
                        // loads that link into ivBanner; status false, or a missing status or
                        // link, stores false. A body that is not valid JSON makes the JSONObject
                        // constructor throw, which sends the result to the error handler.
                        if (jsonObject.has("status") && jsonObject.getBoolean("status")
                                &&jsonObject.has("link") ) {
                            // Records in preferences that a hardware campaign applies to this
                            // device.
                            sfUtils.putBoolean(Constants.PREF_CHECK_HARDWARE, true);
                            Glide.with(mActivity).
                                    load(jsonObject.getString("link"))
                                    .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC))
                                    .transition(DrawableTransitionOptions.withCrossFade())
                                    .into(ivBanner);

                        } else {
                            sfUtils.putBoolean(Constants.PREF_CHECK_HARDWARE, false);
                        }
                    }, throwable -> {
                        // Any failure, including a JSON parse error, is treated as no campaign.
                        Logger.e(throwable, "Check hardware campaign fail!");
                        sfUtils.putBoolean(Constants.PREF_CHECK_HARDWARE, false);
                        mLoaddingDialog.dismiss();
                    }, () -> {
                        mLoaddingDialog.dismiss();
                    });

            compositeDisposable.add(disposable);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Set in onResume because the dialog exists by then; this replaces any key listener the
        // dialog already had.
        getDialog().setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean result = false;
                // Back is consumed on both its down and up events, since this branch does not
                // check the action, and it repeats the header close action.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (getDialog() != null) {
                        getDialog().dismiss();
                    }

                    if (mLoaddingDialog != null && mLoaddingDialog.isShowing()) {
                        mLoaddingDialog.dismiss();
                    }
                    if (isMoviePlayerActivity) {
                        if (mCallBack != null) {
                            mCallBack.OnCancel();
                        }
                    }
                    return true;
                } else if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // swallow digit and channel keys
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_0:
                            result = true;
                            break;
                        case KeyEvent.KEYCODE_1:
                            result = true;
                            break;
                        case KeyEvent.KEYCODE_2:
                            result = true;
                            break;
                        case KeyEvent.KEYCODE_3:
                            result = true;
                            break;
                        case KeyEvent.KEYCODE_4:
                            result = true;
                            break;
                        case KeyEvent.KEYCODE_5:
                            result = true;
                            break;
                        case KeyEvent.KEYCODE_6:
                            result = true;
                            break;
                        case KeyEvent.KEYCODE_7:
                            result = true;
                            break;
                        case KeyEvent.KEYCODE_8:
                            result = true;
                            break;
                        case KeyEvent.KEYCODE_9:
                            result = true;
                            break;
                        case KeyEvent.KEYCODE_CHANNEL_UP:
                            result = true;
                            break;
                        case KeyEvent.KEYCODE_CHANNEL_DOWN:
                            result = true;
                            break;
                    }
                }

                // Digits 0 to 9 and channel up or down return true on ACTION_DOWN, so the dialog
                // consumes them; every other key, and every ACTION_UP except back, returns false
                // and is handled normally.
                return result;
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Disposes any running campaign request so its handlers never touch a view that has been
        // torn down.
        compositeDisposable.clear();
    }

    /**
     * Binds the views and registers this fragment as the click listener of all three buttons;
     * onClick tells them apart by id.
     */
    private void initView(View view) {
        hvLayout = (HeaderView) view.findViewById(R.id.hv_layout);
        btnLogin = (Button) view.findViewById(R.id.btn_login);
        btnRegister = (Button) view.findViewById(R.id.btn_register);
        btnForgetpassword = (Button) view.findViewById(R.id.btn_forgetpassword);
        ivBanner = view.findViewById(R.id.login_register_iv_banner);
        btnRegister.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        btnForgetpassword.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_login) {
            UIApplication.getAppTracker().trackEvent(TrackConstants.ACTION_CLICK_LOGIN, "touch");

            // Passing this fragment as the callback routes the login result through its own
            // OnSuccess and OnCancel.
            LoginPhoneEmailFragment.newInstance(this, mActivity).show(mActivity.getFragmentManager(), "");
            Answers.getInstance().logLogin(new LoginEvent());
        } else if (v.getId() == R.id.btn_register) {
            UIApplication.getAppTracker().trackEvent(TrackConstants.ACTION_CLICK_REGISTER, "touch");

            // A successful registration is forwarded to mCallBack and closes the registration
            // dialog, but this login/register dialog stays open; cancel does nothing.
            registerStep1Activity = RegisterStep1Activity.newInstance(mActivity, new MainCallBack() {
                @Override
                public void OnSuccess() {
                    if (mCallBack != null) {
                        mCallBack.OnSuccess();
                    }

                    if (registerStep1Activity != null) {
                        registerStep1Activity.dismiss();
                    }
                }

                @Override
                public void OnCancel() {
                }
            });
            registerStep1Activity.show(mActivity.getFragmentManager(), "");
            Answers.getInstance().logSignUp(new SignUpEvent());
        } else if (v.getId() == R.id.btn_forgetpassword) {
            UIApplication.getAppTracker().trackEvent("click_forgot_password_button", "touch");

            // A successful recovery only closes the recovery dialog; nothing is reported to
            // mCallBack, and the user stays on this screen.
            forgetPasswordStep1Activity = ForgetPasswordStep1Activity.newInstance(mActivity, new MainCallBack() {
                @Override
                public void OnSuccess() {
                    if (forgetPasswordStep1Activity != null) {
                        forgetPasswordStep1Activity.dismiss();
                    }
                }

                @Override
                public void OnCancel() {
                }
            });
            // Showing is skipped if the host activity or its fragment manager is missing.
            if (forgetPasswordStep1Activity != null &&
                    mActivity != null &&
                    mActivity.getFragmentManager() != null) {
                forgetPasswordStep1Activity.show(mActivity.getFragmentManager(), "");
            }
        }
    }

    /**
     * Called when the login dialog is cancelled; this dialog stays open, and the caller hears of
     * the cancel only in the movie-player case.
     */
    @Override
    public void OnCancel() {
        if (isMoviePlayerActivity) {
            if (mCallBack != null) {
                mCallBack.OnCancel();
            }
        }
    }

    /**
     * A successful login requests this dialog's dismissal before notifying the caller, so the
     * caller's follow-up runs with the login screen already closing.
     */
    @Override
    public void OnSuccess() {
        if (getDialog() != null) {
            getDialog().dismiss();
        }
        if (mCallBack != null) {
            mCallBack.OnSuccess();
        }
    }
}
