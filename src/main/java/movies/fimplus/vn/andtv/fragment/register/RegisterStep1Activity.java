/*
 * Shows the first registration step as a frameless dialog: the user types a phone number on an
 * on-screen keypad and asks the server for a one-time code. newInstance stores the host activity,
 * the callback and a loading dialog before display. onCreateView binds the views, onViewCreated
 * wires listeners and may fetch a campaign banner, and onResume installs a key filter. A click on
 * the login button calls requestOtp, which on success opens RegisterStep2Activity for the same
 * phone. That dialog's resend request comes back into requestOtp with isResend true, so one method
 * both starts step two and resends the code.
 */
package movies.fimplus.vn.andtv.fragment.register;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.orhanobut.logger.Logger;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import movies.fimplus.vn.andtv.R;
import movies.fimplus.vn.andtv.UIApplication;
import movies.fimplus.vn.andtv.activity.MessageUtils;
import movies.fimplus.vn.andtv.callback.MainCallBack;
import movies.fimplus.vn.andtv.customview.CustomKeyboard;
import movies.fimplus.vn.andtv.customview.HeaderView;
import movies.fimplus.vn.andtv.service.BillingGenerator;
import movies.fimplus.vn.andtv.service.BillingService;
import movies.fimplus.vn.andtv.service.ServiceUtils;
import movies.fimplus.vn.andtv.utils.Constants;
import movies.fimplus.vn.andtv.utils.DeviceInfo;
import movies.fimplus.vn.andtv.utils.DialogUtils;
import movies.fimplus.vn.andtv.utils.SFUtils;
import movies.fimplus.vn.andtv.utils.Utilities;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegisterStep1Activity extends DialogFragment implements View.OnClickListener {
    private Button btnLogin, btnBack;
    private TextView tvPhone, tvDes;
    /**
     * Kept in a field so the step-two success callback can dismiss the dialog it belongs to.
     */
    private RegisterStep2Activity registerStep2Activity;
    /**
     * Host activity set by newInstance and used for strings, dialogs, preferences and the fragment
     * manager; onViewCreated dereferences it, so it must be set before the view is created.
     */
    private Activity mActivity;
    private CustomKeyboard customKeyboard;
    private MainCallBack mCallBack;
    /**
     * Built once per instance in newInstance and reused for the banner request and for every OTP
     * request, first or resend.
     */
    private Dialog mLoaddingDialog;
    private HeaderView hvLayout;
    private ImageView ivBanner;
    /**
     * Replaced on each failed OTP request; its dismiss action reads this field, so it closes
     * whichever dialog was assigned last.
     */
    private Dialog mMessageDialog;
    /**
     * Set in onViewCreated and reused as the header title and as the title of every error dialog.
     */
    private String title;
    private SFUtils sfUtils;

    /**
     * The callback, activity and loading dialog are assigned straight onto the instance; the
     * argument bundle carries nothing.
     */
    public static RegisterStep1Activity newInstance(Activity activity, MainCallBack callBack) {
        Bundle bundle = new Bundle();
        RegisterStep1Activity dialog = new RegisterStep1Activity();
        dialog.setArguments(bundle);
        dialog.mCallBack = callBack;
        dialog.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogSlideAnim);
        dialog.mActivity = activity;
        dialog.mLoaddingDialog = DialogUtils.loadding(activity);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.login_phone_email_custom_keyboard_activity, null);
        initView(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIApplication.getAppTracker().setScreen("register");
        sfUtils = new SFUtils(mActivity);
        title = mActivity.getString(R.string.str_register_phone_title);
        tvDes.setText(mActivity.getString(R.string.str_register_phone));
        // Header back action tells the caller about the cancel first, then closes this dialog; the
        // back button reaches the same code through onClick.
        hvLayout.setCallBack(() -> {
            if (mCallBack != null) {
                mCallBack.OnCancel();
            }
            if (getDialog() != null) {
                getDialog().dismiss();
            }
        });
        hvLayout.setTvTitle(title);
        // The IME next action submits only when the button is enabled, so the length rule below
        // also gates keyboard submission; returning true consumes the action even when nothing is
        // sent.
        tvPhone.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                tvPhone.clearFocus();
                if (btnLogin.isEnabled())
                    btnLogin.performClick();
                return true;
            }
            return false;
        });
        tvPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence text, int i, int i1, int i2) {
                // The button is usable only at 10 or more characters: with 9 digits typed it stays
                // disabled, and the tenth enables it. Focusability is switched together with
                // enabled state, so remote navigation cannot land on a disabled button.
                if (text.toString().isEmpty() || text.toString().length() < 10) {
                    btnLogin.setEnabled(false);
                    btnLogin.setFocusable(false);
                } else {
                    btnLogin.setEnabled(true);
                    btnLogin.setFocusable(true);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // Starts disabled because the watcher runs only when the text changes, so an untouched
        // empty field would otherwise leave the button active.
        btnLogin.setEnabled(false);
        btnLogin.setFocusable(false);
        // Hides the system soft keyboard 300 ms later, leaving input to the custom keypad
        // registered at the end of this method.
        new Handler().postDelayed(() -> Utilities.hideKeyboard(mActivity, tvPhone), 300);

        // Check Campaign hardware to show banner
        if (sfUtils.getBoolean(Constants.enableBundling)) {
            // The campaign check runs only when the bundling preference is true; the model id and
            // device UUID are sent to identify this hardware.
            String modelId = Utilities.getOption(mActivity).get("modelId");
            String deviceUUId = DeviceInfo.getDeviceInfo(mActivity, DeviceInfo.Device.DEVICE_UUID);
            mLoaddingDialog.show();
            // The request runs on a single background thread and results arrive on the main
            // thread, so the Glide load and preference writes happen on the UI thread. The loading
            // dialog is dismissed in the error and completion handlers.
            BillingGenerator.createService(BillingService.class)
                    .checkHarwareCampaign(modelId, deviceUUId)
                    .subscribeOn(Schedulers.single())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(json -> {
                        JSONObject jsonObject = new JSONObject(json);
                        // PREF_CHECK_HARDWARE becomes true only when the response has a status
                        // that is true and a link; a missing link, a false status or a request
                        // error stores false. The link is loaded into the banner with a
                        // cross-fade.
                        if (jsonObject.has("status") && jsonObject.getBoolean("status") && jsonObject.has("link")) {
                            sfUtils.putBoolean(Constants.PREF_CHECK_HARDWARE, true);
                            Glide.with(mActivity).load(jsonObject.getString("link")).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)).transition(new DrawableTransitionOptions().crossFade()).into(ivBanner);
                        } else {
                            sfUtils.putBoolean(Constants.PREF_CHECK_HARDWARE, false);
                        }
                    }, error -> {
                        Logger.e(error, "Check hardware campaign fail!");
                        sfUtils.putBoolean(Constants.PREF_CHECK_HARDWARE, false);
                        mLoaddingDialog.dismiss();
                    }, () -> {
                        mLoaddingDialog.dismiss();
                    });
        }
        // Binds the on-screen keypad to the phone field and sets its starting key focus and key
        // mode.
        customKeyboard.registerView(tvPhone);
        customKeyboard.requestFocusKey(15);
        customKeyboard.setNumberKey(true, false);
    }

    @Override
    public void onClick(View view) {
        // The login button asks for a new code with isResend false. The back button reuses the
        // header's back handler, so both paths cancel the same way.
        if (view.getId() == R.id.btn_login) {
            UIApplication.getAppTracker().trackEvent("click_register_button", "touch");
            requestOtp(tvPhone.getText().toString(), false);
        } else if (view.getId() == R.id.btn_back) {
            hvLayout.getIvBack().performClick();
        }
    }

    private void initView(View view) {
        hvLayout = view.findViewById(R.id.hv_layout);
        btnLogin = view.findViewById(R.id.btn_login);
        btnBack = view.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        tvPhone = view.findViewById(R.id.tv_phone);
        tvDes = view.findViewById(R.id.tv_des);
        ivBanner = view.findViewById(R.id.register_iv_banner);
        customKeyboard = view.findViewById(R.id.custom_KeyBoar);
    }

    /**
     * Sends the phone number to the registration OTP endpoint asynchronously. On a successful
     * first request it opens step two, and on a successful resend it only shows a toast, because
     * step two is already on screen. A non-2xx response shows the server's error text in a retry
     * dialog and is tracked; a transport failure shows a generic message and is tracked as an
     * exception.
     */
    private void requestOtp(String phone, boolean isResend) {
        mLoaddingDialog.show();
        ServiceUtils.createCasService(mActivity).registerGetOtp(phone).enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {
                    if (!isResend) {
                        // The step-two callback calls the caller's success first and then closes
                        // step two; its cancel does nothing, so this dialog stays open underneath.
                        registerStep2Activity = RegisterStep2Activity.newInstance(mActivity, phone, new RegisterStep2Activity.CallBack() {
                            @Override
                            public void OnSuccess() {
                                if (mCallBack != null)
                                    mCallBack.OnSuccess();
                                if (registerStep2Activity != null)
                                    registerStep2Activity.dismiss();
                            }

                            @Override
                            public void OnGetOtp() {
                                // Reads the field again instead of reusing the captured number, so
                                // a resend sends whatever the field holds now.
                                String phone = tvPhone.getText().toString();
                                requestOtp(phone, true);
                            }

                            @Override
                            public void OnCancel() {

                            }
                        });
                        registerStep2Activity.show(mActivity.getFragmentManager(), "");
                    } else {
                        Toast.makeText(mActivity, R.string.str_resent_opt_success, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (mActivity != null) {
                        mMessageDialog = DialogUtils.dialogMessage(
                                mActivity,
                                () -> mMessageDialog.dismiss(),
                                title,
                                MessageUtils.getString(response.errorBody(), mActivity),
                                mActivity.getString(R.string.str_retry));
                    }
                    // Shown only when not already visible, so a repeated failure does not show the
                    // same dialog twice.
                    if (mMessageDialog != null && !mMessageDialog.isShowing())
                        mMessageDialog.show();
                    UIApplication.getAppTracker().trackResponseError(response, call);
                }
                // Dismissed after every HTTP response, whether it was successful or not.
                mLoaddingDialog.dismiss();
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                // Window operations are skipped once the host activity is finishing, both for the
                // loading dialog here and for the error dialog below.
                if (!mActivity.isFinishing()) {
                    mLoaddingDialog.dismiss();
                }
                mMessageDialog = DialogUtils.dialogMessage(
                        mActivity,
                        () -> mMessageDialog.dismiss(),
                        title,
                        MessageUtils.getUnknowMessage(t, mActivity),
                        mActivity.getString(R.string.str_retry));
                if (!mActivity.isFinishing() && mMessageDialog != null && !mMessageDialog.isShowing())
                    mMessageDialog.show();
                UIApplication.getAppTracker().trackException(t, call);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Installed in onResume, once getDialog returns the dialog. While the custom keypad has
        // focus, every key passes through unchanged.
        getDialog().setOnKeyListener((dialog, keyCode, event) -> {
            // Only key-down events are filtered; key-up and other actions are always passed on.
            if (event.getAction() != KeyEvent.ACTION_DOWN) {
                return false;
            }

            //Custom keyboard is focus
            if (customKeyboard.isFocus()) {
                return false;
            }

            // Outside the keypad, digit keys and channel up/down are consumed by returning true,
            // so remote number keys never reach the field directly; every other key is left to
            // normal handling.
            if (keyCode == KeyEvent.KEYCODE_0 || keyCode == KeyEvent.KEYCODE_1
                    || keyCode == KeyEvent.KEYCODE_2 || keyCode == KeyEvent.KEYCODE_3
                    || keyCode == KeyEvent.KEYCODE_4 || keyCode == KeyEvent.KEYCODE_5
                    || keyCode == KeyEvent.KEYCODE_6 || keyCode == KeyEvent.KEYCODE_7
                    || keyCode == KeyEvent.KEYCODE_8 || keyCode == KeyEvent.KEYCODE_9
                    || keyCode == KeyEvent.KEYCODE_CHANNEL_UP || keyCode == KeyEvent.KEYCODE_CHANNEL_DOWN) {
                return true;
            } else {
                return false;
            }
        });
    }


}
