/*
 * Runs the second step of a TV login, shown as a frameless dialog fragment. The phone number comes
 * in through newInstance, the user types a password on an on-screen keyboard, and the submit
 * button sends both to AccountManager. On failure an error dialog appears and the screen stays
 * open for another try. On success a confirmation dialog opens and the fragment closes when it is
 * confirmed or after a delay; with the enableBundling preference set, a hardware campaign check
 * and package request run on RxJava first and may show a campaign image dialog. successHandler,
 * mMessageDialog and compositeDisposable are shared by these paths.
 */
package movies.fimplus.vn.andtv.fragment.login;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.orhanobut.logger.Logger;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import movies.fimplus.vn.andtv.R;
import movies.fimplus.vn.andtv.UIApplication;
import movies.fimplus.vn.andtv.activity.MessageUtils;
import movies.fimplus.vn.andtv.callback.MainCallBack;
import movies.fimplus.vn.andtv.callback.MessageCallBack;
import movies.fimplus.vn.andtv.customview.CustomKeyboard;
import movies.fimplus.vn.andtv.customview.HeaderView;
import movies.fimplus.vn.andtv.fragment.MainFragment;
import movies.fimplus.vn.andtv.manager.AccountManager;
import movies.fimplus.vn.andtv.model.user.UserInfo;
import movies.fimplus.vn.andtv.service.ServiceUtils;
import movies.fimplus.vn.andtv.userbehaviour.TrackConstants;
import movies.fimplus.vn.andtv.utils.Constants;
import movies.fimplus.vn.andtv.utils.CryptLib;
import movies.fimplus.vn.andtv.utils.DeviceInfo;
import movies.fimplus.vn.andtv.utils.DialogUtils;
import movies.fimplus.vn.andtv.utils.SFUtils;
import movies.fimplus.vn.andtv.utils.Utilities;

import okhttp3.ResponseBody;

import org.json.JSONObject;

public class LoginSubmitFragment extends MainFragment implements View.OnClickListener {
    /**
     * Phone number, set only by newInstance; it is sent as the login id and shown in the success
     * message when the profile has no full name.
     */
    private String strPhone;
    /**
     * Header title, loaded in onViewCreated and reused as the title of the login error dialog.
     */
    private String title;
    /**
     * Created in onViewCreated and cleared in onDestroyView, so campaign requests still pending
     * when the view goes away are disposed.
     */
    private CompositeDisposable compositeDisposable;

    protected HeaderView hvLayout;
    protected TextView tvPhone;
    protected Button btnLogin;
    /**
     * On-screen keyboard that types into tvPhone once registered; tvPhone's text is what loginApp
     * sends as the password.
     */
    protected CustomKeyboard customKeyBoar;
    protected Button btnBack;
    private SFUtils sfUtils;
    /**
     * Built when the fragment is constructed, so it posts to that thread's looper. Both the
     * delayed close and the confirm button use it, which keeps at most one close pending.
     */
    private final Handler successHandler = new Handler();

    /**
     * All state is assigned straight to the instance. mActivity must be non-null here because the
     * loading dialog and SFUtils are built from it.
     */
    public static LoginSubmitFragment newInstance(MainCallBack mCallBack, Activity mActivity, String strPhone) {
        LoginSubmitFragment fragment = new LoginSubmitFragment();
        fragment.mCallBack = mCallBack;
        fragment.mActivity = mActivity;
        fragment.strPhone = strPhone;
        fragment.mLoaddingDialog = DialogUtils.loadding(mActivity);
        fragment.sfUtils = new SFUtils(mActivity);
        fragment.setStyle(STYLE_NO_FRAME, R.style.DialogSlideAnim);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.login_submit_custom_keyboard_activity, null);
        // Binds the views and click listeners before onViewCreated, which then relies on them
        // being set.
        initView(view);
        return view;
    }

    private void initView(View view) {
        hvLayout = (HeaderView) view.findViewById(R.id.hv_layout);
        tvPhone = (TextView) view.findViewById(R.id.tv_phone);
        btnLogin = (Button) view.findViewById(R.id.btn_login);
        customKeyBoar = (CustomKeyboard) view.findViewById(R.id.custom_KeyBoar);
        btnLogin.setOnClickListener(this);
        btnBack = (Button) view.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Records the password-entry screen with the app tracker each time the view is created.
        UIApplication.getAppTracker().setScreen("screen_login_input_password");
        compositeDisposable = new CompositeDisposable();
        title = getString(R.string.str_title_login);
        hvLayout.setTvTitle(title);

        // The header's back action closes the whole dialog fragment; btnBack reaches it too
        // through the header's back icon.
        hvLayout.setCallBack(() -> {
            if (getDialog() != null) {
                getDialog().dismiss();
            }
        });

        // Keeps the login button in step with the input: empty text makes it disabled and
        // non-focusable so D-pad focus skips it, and any character enables it.
        tvPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String phone = s.toString();
                if (phone.isEmpty()) {
                    btnLogin.setEnabled(false);
                    btnLogin.setFocusable(false);
                } else {
                    btnLogin.setEnabled(true);
                    btnLogin.setFocusable(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // On Done the field loses focus and the button is clicked only if enabled, so empty input
        // never submits; Done is consumed either way, and other actions fall through.
        tvPhone.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                tvPhone.clearFocus();
                if (btnLogin.isEnabled()) {
                    btnLogin.performClick();
                }
                return true;
            }
            return false;
        });
        // The watcher only reacts to changes, so the button starts disabled to match the empty
        // field.
        btnLogin.setEnabled(false);
        btnLogin.setFocusable(false);

        // Keyboard output is bound to tvPhone before focus is moved onto the keyboard.
        customKeyBoar.registerView(tvPhone);
        customKeyBoar.requestFocusKey(0);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Disposing here stops the RxJava callbacks from touching dialogs or views after the view
        // is destroyed.
        compositeDisposable.clear();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_login) {
            UIApplication.getAppTracker().trackEvent("action_click_login_button_submit", "touch");
            Utilities.hideKeyboard(mActivity);
            loginApp();
        } else if (v.getId() == R.id.btn_back) {
            // Reuses the header's back handling so both back controls behave the same way.
            hvLayout.getIvBack().performClick();
        }
    }

    /**
     * Shows the loading dialog before the request. It is dismissed in onFailure, or in
     * showMessageSuccess after the success dialog is built.
     */
    private void loginApp() {
        if (mLoaddingDialog != null) {
            mLoaddingDialog.show();
        }
        String passWord = tvPhone.getText().toString();
        AccountManager accountManager = new AccountManager(mActivity, new AccountManager._CallbackLogin() {
            @Override
            public void onSuccess(int statusCode, UserInfo userInfo) {
                try {
                    // Each link in the chain is checked, so a missing user, profile or name, or an
                    // empty name, falls back to strPhone. Example: a full name of "" shows the
                    // phone number instead.
                    if (userInfo != null && userInfo.getUser_profile() !=null && userInfo.getUser_profile().getFullName() != null && !userInfo.getUser_profile().getFullName().isEmpty()) {
                        showMessageSuccess(userInfo.getUser_profile().getFullName());
                    } else {
                        showMessageSuccess(strPhone);
                    }
                } catch (Exception ex) {
                    // Exceptions while building the success message are only logged.
                    Logger.e("Login profile fail!", ex);
                }

            }

            @Override
            public void onFailure(int statusCode, ResponseBody resErrorBody) {
                // Any message dialog still showing is closed first so only one is on screen. The
                // new dialog's button just dismisses it, so the user stays here to retry. Its text
                // is taken from the error body.
                mLoaddingDialog.dismiss();
                if(mMessageDialog !=null && mMessageDialog.isShowing()) {
                    mMessageDialog.dismiss();
                }
                mMessageDialog = DialogUtils.dialogMessage(mActivity, () -> mMessageDialog.dismiss(), title, MessageUtils.getString(resErrorBody, mActivity), mActivity.getString(R.string.str_retry));
                mMessageDialog.show();
            }
        });
        // Runs the login; the result comes back through the callback above.
        accountManager.loginUser(strPhone, passWord);
    }

    private void showMessageSuccess(String fullName) {
        // Tracks the successful login with the shown name, then tags the tracker with the stored
        // profile's id when SFUtils has one.
        UIApplication.getAppTracker().setScreen(TrackConstants.LOGIN_SUCCESSFUL, fullName);

        try {
            SFUtils sfUtils = new SFUtils(mActivity);
            UserInfo user = sfUtils.getUserInfo();
            if (user != null && user.getUser_profile() != null) {
                UIApplication.getAppTracker().setUserId(user.getUser_profile().getId());
            }
        } catch (Exception e) {
            // A failure while reading the stored user is only printed and does not stop the
            // success dialog.
            e.printStackTrace();
        }

        // This local shadows the title field, so the login error dialog title is unaffected.
        String title = getString(R.string.str_login_success1);
        // OnSuccess is reported when the user confirms this dialog. Confirming cancels any
        // pending delayed close, so it is reported only once.
        mMessageDialog = DialogUtils.dialogMessage(mActivity, () -> {
                    successHandler.removeCallbacksAndMessages(null);
                    if (mCallBack != null) {
                        mCallBack.OnSuccess();
                    }
                    mMessageDialog.dismiss();
                    if (getDialog() != null) {
                        getDialog().dismiss();
                    }
                }, mActivity.getString(R.string.str_title_login_success),
                title,
                null,
                true
        );
        // The success dialog cannot be cancelled with back; it closes through its confirm button
        // or the close scheduled by hideMessageSuccess.
        mLoaddingDialog.dismiss();
        mMessageDialog.setCancelable(false);
        mMessageDialog.show();

        // Without the bundling flag the delayed close is scheduled at once; with it, the close is
        // scheduled only after the campaign check decides.
        if (sfUtils.getBoolean(Constants.enableBundling)) {
            String modelId = Utilities.getOption(mActivity).get("modelId");
            String uuid = DeviceInfo.getDeviceInfo(mActivity, DeviceInfo.Device.DEVICE_UUID);
            // The check runs on the io scheduler and its results return on the main thread.
            // doOnError and the subscriber's error handler both schedule the close, which is
            // harmless because each call replaces the pending one.
            Disposable disposable = ServiceUtils.createBillingService(mActivity).checkHarwareCampaign(modelId, uuid)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnError(throwable -> {
                        Logger.e(throwable, "Check hardware campaign fail!");
                        sfUtils.putBoolean(Constants.PREF_CHECK_HARDWARE, false);
                        hideMessageSuccess();
                    }).flatMap(responseBody -> {
                        // A true status stores PREF_CHECK_HARDWARE as true and signs
                        // "modelId=...&uuid=..." (modelId "X1" and uuid "abc" give
                        // "modelId=X1&uuid=abc"). If signing throws, the package request is still
                        // sent with an empty signature.
                        JSONObject jsonObject = new JSONObject(responseBody);
                        if (jsonObject.has("status") && jsonObject.getBoolean("status")) {
                            sfUtils.putBoolean(Constants.PREF_CHECK_HARDWARE, true);
                            String fullUrl = "modelId=" + modelId + "&uuid=" + uuid;
                            String strPrivateKey = "YOUR_SIGNING_KEY";
                            String encode = "";
                            try {
                                encode = CryptLib.encryptSHA256(fullUrl, strPrivateKey);
                            } catch (Exception ex) {
                                Logger.e(ex, "Encrypt data fail!");
                            }
                            return ServiceUtils.createBillingService(mActivity).addPackageBaseHardware(modelId, uuid, encode).subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread());
                        } else {
                            // A false or missing status stores false and schedules the close; the
                            // empty Observable completes without reaching the subscriber's onNext.
                            sfUtils.putBoolean(Constants.PREF_CHECK_HARDWARE, false);
                            hideMessageSuccess();
                            return Observable.empty();
                        }
                    }).subscribe(response -> {
                        // A true status opens the campaign dialog from "link" and "phone". A false
                        // status schedules the close and shows an error built from the
                        // HTML-stripped "message", whose button dismisses this fragment. A missing
                        // status just schedules the close.
                        if (response != null) {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.has("status") && jsonObject.getBoolean("status")) {
                                String imgCampaign = jsonObject.getString("link");
                                String phone = jsonObject.getString("phone");
                                // No delayed close is scheduled on this branch, so the flow ends
                                // through this callback from the campaign dialog's back or center
                                // key.
                                Dialog dialog = addPackageDialog(() -> {
                                    if (mCallBack != null) {
                                        mCallBack.OnSuccess();
                                    }
                                    if (mMessageDialog != null) {
                                        mMessageDialog.dismiss();
                                    }
                                    if (getDialog() != null) {
                                        getDialog().dismiss();
                                    }
                                }, imgCampaign, phone);
                                dialog.show();
                            } else if(jsonObject.has("status") && !jsonObject.getBoolean("status")) {
                                hideMessageSuccess();
                                String message = Html.fromHtml(jsonObject.getString("message")).toString();
                                DialogUtils.dialogErrorMessage(mActivity, ()-> dismiss(), "Không thành công", message, mActivity.getString(R.string.str_cancel)).show();
                            } else {
                                hideMessageSuccess();
                            }
                        }

                    }, throwable -> {
                        // Any failure in the chain, including JSON parsing in onNext, lands here;
                        // it resets the flag and still closes the flow.
                        Logger.e(throwable, "Add package base hardware fail!");
                        sfUtils.putBoolean(Constants.PREF_CHECK_HARDWARE, false);
                        hideMessageSuccess();
                    });
            // Registered so onDestroyView can dispose the chain.
            compositeDisposable.add(disposable);
        } else {
            hideMessageSuccess();
        }
    }

    private void hideMessageSuccess() {
        // The Handler is bound to the main looper, where the fragment is created.
        // A new close replaces any close that is still pending.
        successHandler.removeCallbacksAndMessages(null);
        // After 3000 ms it reports success, closes the message dialog and the fragment's dialog.
        // Every path that calls this method closes the flow exactly three seconds after its last
        // call.
        successHandler.postDelayed(() -> {
            if (mCallBack != null) {
                mCallBack.OnSuccess();
            }
            if (mMessageDialog != null) {
                mMessageDialog.dismiss();
            }
            if (getDialog() != null) {
                getDialog().dismiss();
            }
        }, 3000);
    }

    /**
     * Builds a full-screen, transparent, non-dimmed dialog showing the campaign image, with the
     * phone number laid over it. It is returned unshown; the caller opens it.
     */
    private Dialog addPackageDialog(MessageCallBack messageCallBack, String imgCampaign, String phone) {
        Point size = new Point();
        mActivity.getWindowManager().getDefaultDisplay().getSize(size);
        Dialog dialog = new Dialog(mActivity, R.style.AppTheme);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        // Window features must be requested before setContentView, so this has to come before the
        // layout is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_register_add_package);
        ImageView ivBackGround = (ImageView) dialog.findViewById(R.id.add_package_iv_bg);
        TextView tvPhone = (TextView) dialog.findViewById(R.id.add_package_tv_phone);
        RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);

        // The image is center-cropped and faded in. The phone text is set only when the load ends,
        // whether it succeeds or fails, so the number appears with the image. Both listeners
        // return false so Glide still updates the target.
        Glide.with(mActivity).load(imgCampaign)
                .apply(options.centerCrop())
                .transition(new DrawableTransitionOptions().crossFade()).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                tvPhone.setText(phone);
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                tvPhone.setText(phone);
                return false;
            }
        }).into(ivBackGround);

        // Back or center on key-down dismisses the dialog and then calls OnSubmit. With a null
        // callback the key falls through, and back cancels normally because the dialog is
        // cancelable.
        dialog.setOnKeyListener((dialog1, keyCode, keyEvent) -> {
            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                        if (messageCallBack != null) {
                            dialog1.dismiss();
                            messageCallBack.OnSubmit();
                            return true;
                        }
                }
            }
            return false;
        });
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on every resume, and it relies on the fragment being shown as a dialog so getDialog
        // is non-null. With the keyboard focused, every key passes through.
        getDialog().setOnKeyListener(((dialog, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN && !customKeyBoar.isFocus()) {
                // digit keys are swallowed while the custom keyboard has no focus
                if(keyCode == KeyEvent.KEYCODE_0 || keyCode ==KeyEvent.KEYCODE_1 || keyCode == KeyEvent.KEYCODE_2
                        || keyCode ==KeyEvent.KEYCODE_3 || keyCode == KeyEvent.KEYCODE_4 || keyCode == KeyEvent.KEYCODE_5
                        || keyCode ==KeyEvent.KEYCODE_6 || keyCode == KeyEvent.KEYCODE_7 || keyCode == KeyEvent.KEYCODE_8
                        || keyCode ==KeyEvent.KEYCODE_9) {
                    return true;
                }
                // Channel up and down are swallowed as well, under the same no-focus condition as
                // the digit keys.
                if(keyCode == KeyEvent.KEYCODE_CHANNEL_UP || keyCode == KeyEvent.KEYCODE_CHANNEL_DOWN) {
                    return true;
                }
            }
            return false;
        }));
    }
}
