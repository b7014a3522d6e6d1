/*
 * Collects the password for a phone registration in a dialog, then registers and logs the user in.
 * The user types into tvPhone through the on-screen CustomKeyboard, and btnLogin turns on once the
 * text has at least six characters. A click runs loginApp, which sends strToken and the password
 * to the CAS registerByPhone call; on success it stores the ticket and runs autoLogin, which logs
 * in through AccountManager. After login, if the hardware-check preference is set, a signed
 * billing request may return a package link that leads to addPackageDialog; otherwise a plain
 * success dialog is shown. All error and success dialogs share mMessageDialog, and loadding is
 * shown before each request.
 */
package movies.fimplus.vn.andtv.fragment.register;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.text.Editable;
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
import com.google.gson.Gson;
import com.orhanobut.logger.Logger;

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
import movies.fimplus.vn.andtv.manager.AccountManager;
import movies.fimplus.vn.andtv.model.user.TicketResponse;
import movies.fimplus.vn.andtv.model.user.UserInfo;
import movies.fimplus.vn.andtv.service.ServiceUtils;
import movies.fimplus.vn.andtv.utils.Constants;
import movies.fimplus.vn.andtv.utils.CryptLib;
import movies.fimplus.vn.andtv.utils.DeviceInfo;
import movies.fimplus.vn.andtv.utils.DialogUtils;
import movies.fimplus.vn.andtv.utils.SFUtils;
import movies.fimplus.vn.andtv.utils.Utilities;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements View.OnClickListener only so btnLogin can route clicks to onClick; no other view
 * registers this listener.
 */
public class RegisterStep3Activity extends DialogFragment implements View.OnClickListener {
    /**
     * Success text set in autoLogin before any success dialog is built; both
     * showRegisterSuccessDialog variants show it.
     */
    private String message = "";

    private MainCallBack mCallBack;
    private Activity mActivity;
    private SFUtils sfUtils;
    private CustomKeyboard customKeyboard;
    private Button btnLogin;
    private HeaderView hvLayout;
    private TextView tvPhone;
    private Dialog mMessageDialog;
    private String strPhone;
    private String strToken;
    private String title;
    private String password;

    /**
     * Time of the last click onClick accepted, in elapsedRealtime milliseconds; onClick compares
     * against it to drop quick repeat clicks.
     */
    private long mLastClickTime = 0;

    /**
     * Progress dialog built once in newInstance and reused for every request; each success or
     * error path dismisses it before showing its own dialog.
     */
    private Dialog loadding;
    /**
     * Holds the billing subscription from autoLogin so onDestroyView can dispose it; created fresh
     * in onViewCreated.
     */
    private CompositeDisposable compositeDisposable;

    /**
     * Sets the fields directly on the new instance, while the arguments Bundle stays empty, so
     * these values exist only on this object. mActivity must be non-null, because SFUtils and the
     * loading dialog are built from it here.
     */
    public static RegisterStep3Activity newInstance(String strPhone, String strToken, Activity mActivity, MainCallBack mCallBack) {
        Bundle args = new Bundle();
        RegisterStep3Activity fragment = new RegisterStep3Activity();
        fragment.setArguments(args);
        fragment.strPhone = strPhone;
        fragment.strToken = strToken;
        fragment.mActivity = mActivity;
        fragment.mCallBack = mCallBack;
        fragment.sfUtils = new SFUtils(mActivity);
        // The style has to be set before the dialog is created, which is why it is applied here
        // rather than in onCreateView.
        fragment.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogSlideAnim);
        fragment.loadding = DialogUtils.loadding(mActivity);
        return fragment;
    }

    public RegisterStep3Activity() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout is not attached to the container; the
        // DialogFragment puts the returned view into its dialog.
        View view = inflater.inflate(R.layout.login_submit_custom_keyboard_activity, null);
        initView(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIApplication.getAppTracker().setScreen("screen_register_set_password");
        // A new CompositeDisposable for each view, matching the clear() in onDestroyView.
        this.compositeDisposable = new CompositeDisposable();

        title = mActivity.getString(R.string.str_title_login);
        hvLayout.setTvTitle(title);
        // Header back action: tells the caller about the cancel first, then closes the dialog if
        // one exists.
        hvLayout.setCallBack(() -> {
            if (mCallBack != null) {
                mCallBack.OnCancel();
            }
            if (getDialog() != null)
                getDialog().dismiss();
        });
        // Consumes only the ACTION_DOWN of DPAD_CENTER on the text view; other keys and key-up
        // events return false and pass on.
        tvPhone.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                        return true;

                    default:
                        break;
                }
            }
            return false;
        });
        tvPhone.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
                // Example: "12345" (length 5) keeps the button disabled and unfocusable, and
                // typing a sixth character such as "123456" turns it on. Deleting back below six
                // turns it off again.
                if (!s.toString().isEmpty() && s.length() >= 6) {
                    btnLogin.setEnabled(true);
                    btnLogin.setFocusable(true);
                } else {
                    btnLogin.setEnabled(false);
                    btnLogin.setFocusable(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // On IME_ACTION_DONE it clears focus and submits only when the button is enabled, but it
        // returns true either way, so the Done action is always consumed.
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
        // Starts disabled because the field is empty; focusability is switched together with
        // enabled state so D-pad navigation cannot land on a dead button.
        btnLogin.setEnabled(false);
        btnLogin.setFocusable(false);
        // Routes the custom keyboard's input into tvPhone and puts focus on its first key.
        customKeyboard.registerView(tvPhone);
        customKeyboard.requestFocusKey(0);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // clear() disposes a pending billing request, so its callbacks do not open dialogs after
        // the view is gone.
        this.compositeDisposable.clear();
    }

    @Override
    public void onClick(View view) {
        // Example: a click at 1000 ms is accepted; one at 1300 ms is dropped (difference 300 <
        // 500) and does not move mLastClickTime; one at 1600 ms passes.
        if (SystemClock.elapsedRealtime() - mLastClickTime < 500) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();
        switch (view.getId()) {
            case R.id.btn_login:
                UIApplication.getAppTracker().trackEvent("click_register_button_submit_button", "touch");
                loginApp();
                break;
        }
    }

    /**
     * Logs in with strPhone and the current tvPhone text. The retry on failure calls autoLogin
     * again, which reads the text again.
     */
    private void autoLogin() {
        if (mActivity != null) {
            message = mActivity.getString(R.string.str_login_success1);
        }

        loadding.show();

        String password = tvPhone.getText().toString();
        AccountManager accountManager = new AccountManager(mActivity, new AccountManager._CallbackLogin() {
            @Override
            public void onFailure(int code, ResponseBody message) {
                loadding.dismiss();
                // The retry button drops this dialog and nulls mMessageDialog, so a later success
                // dialog is built fresh instead of reusing the error dialog.
                mMessageDialog = DialogUtils.dialogMessage(mActivity, () -> {
                    mMessageDialog.dismiss();
                    mMessageDialog = null;
                    autoLogin();
                }, title, MessageUtils.getString(message, mActivity), mActivity.getString(R.string.str_retry));
                mMessageDialog.show();
            }

            @Override
            public void onSuccess(int code, UserInfo userInfo) {
                try {
                    // Only sets the tracker user id; any exception here is logged and does not
                    // stop the success flow.
                    UserInfo userInfo1 = new SFUtils(mActivity).getUserInfo();
                    if (userInfo1 != null && userInfo1.getUser_profile() != null) {
                        UIApplication.getAppTracker().setUserId(userInfo1.getUser_profile().getId());
                    }
                } catch (Exception e) {
                    Logger.e(e, "Get user profile fail!");
                }

                // With the preference off, or on any failure in the hardware branch, the user gets
                // the plain success dialog.
                if (sfUtils.getBoolean(Constants.PREF_CHECK_HARDWARE)) {
                    String modelId = Utilities.getOption(mActivity).get("modelId");
                    String uuid = DeviceInfo.getDeviceInfo(mActivity, DeviceInfo.Device.DEVICE_UUID);
                    String key = "";
                    try {
                        // Signs the "modelId=...&uuid=..." string; if signing throws, key stays
                        // empty and the request is still sent.
                        key = CryptLib.encryptSHA256("modelId=" + modelId + "&uuid=" + uuid, "HARDWARE_SIGNING_KEY_PLACEHOLDER");
                    } catch (Exception e) {
                        Logger.e(e, "Encrypt data fail!");
                    }

                    // Runs the request on RxJava's single scheduler and delivers the result on the
                    // Android main thread.
                    Disposable dis = ServiceUtils.createBillingService(mActivity).addPackageBaseHardware(modelId, uuid, key)
                            .subscribeOn(Schedulers.single())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(s -> {
                                // A JSON error thrown in this consumer is routed by RxJava to the
                                // error consumer below. Malformed JSON or a missing link, message
                                // or phone therefore ends in the plain success dialog.
                                JSONObject object = new JSONObject(s);
                                if (object.has("status") && object.getBoolean("status")) {
                                    String url = object.getString("link");
                                    String messageRegiter = object.getString("message");
                                    String phone = object.getString("phone");

                                    // When the activity is null or finishing, no dialog is shown
                                    // and loadding stays up.
                                    if (mActivity != null && !mActivity.isFinishing()) {
                                        // Update UI
                                        mActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                showRegisterSuccessDialog(phone, url, messageRegiter);
                                            }
                                        });
                                    }
                                } else {
                                    // Covers a missing "status" key or status false.
                                    showRegisterSuccessDialog();
                                }
                            }, throwable -> {
                                Logger.e(throwable, "Add package base hardware fail!");
                                showRegisterSuccessDialog();
                            });

                    compositeDisposable.add(dis);
                } else {
                    showRegisterSuccessDialog();
                }
            }
        });
        accountManager.loginUser(strPhone, password);
    }

    /**
     * Builds the dialog only when mMessageDialog is null, otherwise reuses it. Both the confirm
     * button and Back end in OnSuccess; Back also dismisses the dialog.
     */
    private void showRegisterSuccessDialog() {
        if (mMessageDialog == null) {
            mMessageDialog = DialogUtils.dialogMessage(mActivity, () -> {
                if (mCallBack != null)
                    mCallBack.OnSuccess();
            }, title, message, mActivity.getString(R.string.str_done));

            mMessageDialog.setOnKeyListener((dialog, keyCode, event) -> {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    mMessageDialog.dismiss();
                    if (mCallBack != null)
                        mCallBack.OnSuccess();
                    return true;
                }
                return false;
            });
        }

        loadding.dismiss();
        // Avoids a second show() when the reused dialog is already on screen.
        if (!mMessageDialog.isShowing())
            mMessageDialog.show();
    }

    /**
     * Same as the plain variant, except that confirming opens addPackageDialog with the returned
     * link and phone, and OnSuccess fires only when that dialog is submitted. Back still skips the
     * package dialog and calls OnSuccess directly.
     */
    final void showRegisterSuccessDialog(String phone, String url, String messageRegiter) {
        if (mMessageDialog == null) {
            mMessageDialog = DialogUtils.dialogMessage(mActivity, () -> {
                Dialog dialog = addPackageDialog(() -> {
                    if (mCallBack != null) {
                        mCallBack.OnSuccess();
                    }
                }, url, phone);
                dialog.show();
            }, title, message, mActivity.getString(R.string.str_done));

            mMessageDialog.setOnKeyListener((dialog, keyCode, event) -> {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    mMessageDialog.dismiss();
                    if (mCallBack != null)
                        mCallBack.OnSuccess();
                    return true;

                }
                return false;
            });
        }

        loadding.dismiss();
        if (!mMessageDialog.isShowing())
            mMessageDialog.show();
    }

    /**
     * Keeps the entered text in the password field before sending it; each retry from the failure
     * dialog reads tvPhone again.
     */
    private void loginApp() {
        loadding.show();

        password = tvPhone.getText().toString();
        // Enqueued asynchronously; Retrofit on Android delivers onResponse and onFailure on the
        // main thread.
        Call<TicketResponse> requestTicket = ServiceUtils.createCasService(mActivity).registerByPhone(strToken, password, Constants.SERVICE_ID);

        requestTicket.enqueue(new Callback<TicketResponse>() {

            @Override
            public void onResponse(Call<TicketResponse> call, Response<TicketResponse> response) {
                if (response.isSuccessful()) {
                    SFUtils sfUtils = new SFUtils(mActivity);
                    // Assumes a successful response has a body. It saves the ticket as JSON,
                    // blanks the stored user info, sets the login type to 0 and saves the CAS
                    // access token for later use.
                    sfUtils.putString("key_ticket", new Gson().toJson(response.body(), TicketResponse.class));
                    sfUtils.putString("key_userinfo", "");
                    sfUtils.putInt(SFUtils.KEY_TYPE_LOGIN, 0);
                    sfUtils.putString("key_ticket", new Gson().toJson(response.body()));
                    sfUtils.putString(SFUtils.KEY_TOKENT_CAST, response.body().getCas_access_token());

                    // Drop any earlier error dialog so the success dialog gets built
                    mMessageDialog = null;
                    autoLogin();
                } else {
                    // For an HTTP error the button only dismisses the dialog; the user has to
                    // press login again to retry.
                    mMessageDialog = DialogUtils.dialogMessage(mActivity, () ->
                            mMessageDialog.dismiss(), title, MessageUtils.getString(response.errorBody(), mActivity),
                            mActivity.getString(R.string.str_retry));
                    loadding.dismiss();
                    mMessageDialog.show();
                    UIApplication.getAppTracker().trackResponseError(response, call);
                }
            }

            @Override
            public void onFailure(Call<TicketResponse> call, Throwable t) {
                // For a network or parse failure the retry button reissues the whole registration
                // request.
                UIApplication.getAppTracker().trackException(t, call);

                loadding.dismiss();
                mMessageDialog = DialogUtils.dialogMessage(mActivity, () -> {
                    mMessageDialog.dismiss();
                    loginApp();
                }, title, MessageUtils.getUnknowMessage(t, mActivity), mActivity.getString(R.string.str_retry));
                mMessageDialog.show();
            }
        });
    }

    /**
     * Called from onCreateView, so these views exist before onViewCreated wires listeners to them.
     */
    private void initView(View v) {
        hvLayout = v.findViewById(R.id.hv_layout);

        btnLogin = v.findViewById(R.id.btn_login);
        btnLogin.setOnClickListener(this);
        tvPhone = v.findViewById(R.id.tv_phone);
        customKeyboard = v.findViewById(R.id.custom_KeyBoar);
    }

    /**
     * Builds a full-screen, transparent, undimmed dialog that shows the image at url with the
     * phone number. It is returned unshown, and the caller shows it.
     */
    private Dialog addPackageDialog(MessageCallBack messageCallBack, String url, String phone) {
        Point point = new Point();
        mActivity.getWindowManager().getDefaultDisplay().getSize(point);
        //Dialog khi chưa có gói cước
        Dialog dialog = new Dialog(mActivity, R.style.AppTheme);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_register_add_package);

        ImageView iv = dialog.findViewById(R.id.add_package_iv_bg);
        TextView tvLabel = dialog.findViewById(R.id.add_package_tv_phone);

        // The phone label is filled only when the image finishes loading or fails. Both callbacks
        // return false so Glide still does its normal handling, such as placing the image into iv.
        Glide.with(mActivity)
                .load(url)
                .apply(new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .centerCrop())
                .transition(new DrawableTransitionOptions().crossFade())
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        tvLabel.setText(phone);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        tvLabel.setText(phone);
                        return false;
                    }
                })
                .into(iv);

        // On key-down of Back or DPAD_CENTER with a callback present, it dismisses the dialog and
        // calls OnSubmit. With no callback it returns false, so Back falls through to normal
        // cancel, since the dialog is cancelable.
        dialog.setOnKeyListener((di, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                        if (messageCallBack != null) {
                            di.dismiss();
                            messageCallBack.OnSubmit();
                            return true;
                        }
                        return false;
                    default:
                        return false;
                }
            }
            return false;
        });
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Swallow digit and channel keys while the custom keyboard is not focused
        getDialog().setOnKeyListener((dialog, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (!customKeyboard.isFocus()) {
                    if (keyCode == KeyEvent.KEYCODE_0 || keyCode == KeyEvent.KEYCODE_1
                            || keyCode == KeyEvent.KEYCODE_2 || keyCode == KeyEvent.KEYCODE_3
                            || keyCode == KeyEvent.KEYCODE_4 || keyCode == KeyEvent.KEYCODE_5
                            || keyCode == KeyEvent.KEYCODE_6 || keyCode == KeyEvent.KEYCODE_7
                            || keyCode == KeyEvent.KEYCODE_8 || keyCode == KeyEvent.KEYCODE_9
                            || keyCode == KeyEvent.KEYCODE_CHANNEL_UP || keyCode == KeyEvent.KEYCODE_CHANNEL_DOWN) {
                        return true;
                    }
                }
            }
            return false;
        });
    }
}
