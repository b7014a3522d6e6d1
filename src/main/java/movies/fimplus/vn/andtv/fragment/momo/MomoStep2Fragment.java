/*
 * Runs the OTP step. newInstance stores step one's callback, the Activity, the phone and the
 * reference id in plain fields. onViewCreated builds the loading dialog, writes the phone into the
 * description and applies the same empty-input rule to the register button. Register sends phone,
 * OTP and reference id to checkOtpMomo. On success a toast is shown, and for a logged-in user
 * getCurrentPayment refreshes the stored default payment before calling mCallBack.OnSuccess. Back
 * and the confirm button of any error dialog both call mCallBack.OnCancel, so step one dismisses
 * this dialog.
 */
package movies.fimplus.vn.andtv.fragment.momo;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import movies.fimplus.vn.andtv.R;
import movies.fimplus.vn.andtv.UIApplication;
import movies.fimplus.vn.andtv.activity.MessageUtils;
import movies.fimplus.vn.andtv.callback.MessageCallBack;
import movies.fimplus.vn.andtv.customview.HeaderView;
import movies.fimplus.vn.andtv.model.CurrentPayment;
import movies.fimplus.vn.andtv.model.momo.SysnSuccess;
import movies.fimplus.vn.andtv.service.ServiceUtils;
import movies.fimplus.vn.andtv.utils.DialogUtils;
import movies.fimplus.vn.andtv.utils.SFUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MomoStep2Fragment extends DialogFragment implements View.OnClickListener {

    protected HeaderView hvLayout;
    private View rootView;
    protected TextView tvDes;
    protected EditText etPhone;
    protected Button btnBack, btnRegister, btnNoAppMomo;
    /**
     * Shown when register is pressed; on the success path it stays up until getCurrentPayment's
     * callback dismisses it.
     */
    private Dialog mLoadding;
    Dialog dialog;
    /**
     * otp is read from the input at click time; referenceId comes from step one's sync response
     * and is sent back unchanged.
     */
    private String mTitile, otp, referenceId;
    private MomoStep1Fragment.CallBack mCallBack;
    private Activity mActivity;
    private String mPhone;
    Call<SysnSuccess> sysnSuccessCall;
    /**
     * Built in onViewCreated; used to check login state and to store the default payment keys.
     */
    private SFUtils sfUtils;

    /**
     * Values go into fields rather than the arguments Bundle, so the fragment must be created here
     * with a non-null Activity, because onViewCreated uses mActivity directly.
     */
    public static MomoStep2Fragment newInstance(MomoStep1Fragment.CallBack callBack, Activity mActivity, String phone, String referenceId) {
        Bundle args = new Bundle();
        MomoStep2Fragment fragment = new MomoStep2Fragment();
        fragment.mActivity = mActivity;
        fragment.referenceId = referenceId;
        fragment.mCallBack = callBack;
        fragment.mPhone = phone;
        fragment.setStyle(STYLE_NO_FRAME, R.style.DialogSlideAnim);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.paument_momo_step2, null);
        initView(rootView);
        return rootView;
    }

    private void initView(View rootView) {
        hvLayout = (HeaderView) rootView.findViewById(R.id.hv_layout);
        tvDes = (TextView) rootView.findViewById(R.id.tv_des);
        etPhone = (EditText) rootView.findViewById(R.id.et_phone);

        btnBack = (Button) rootView.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);

        btnRegister = (Button) rootView.findViewById(R.id.btn_register);
        btnRegister.setOnClickListener(this);

        btnNoAppMomo = (Button) rootView.findViewById(R.id.btn_no_app_momo);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // sfUtils and the loading dialog are built from mActivity before any listener can trigger
        // a request that needs them.
        sfUtils = new SFUtils(mActivity);
        mLoadding = DialogUtils.loadding(mActivity);
        mTitile = mActivity.getString(R.string.title_momo);
        hvLayout.setTvTitle(mTitile);
        hvLayout.setCallBack(new HeaderView.HeaderCallBack() {
            @Override
            public void OnBack() {
                btnBack.performClick();
            }
        });

        // mPhone is passed as the format argument of momo_des_step2, so the description shows the
        // number entered in step one.
        tvDes.setText(mActivity.getString(R.string.momo_des_step2, mPhone));

        // Here etPhone holds the OTP, and the button is enabled only while it is non-empty, as in
        // step one.
        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //enable the register button only while the input is not empty
                String message = s.toString();

                if (message.isEmpty()) {
                    btnRegister.setEnabled(false);
                    btnRegister.setFocusable(false);
                } else {
                    btnRegister.setEnabled(true);
                    btnRegister.setFocusable(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The keyboard's Next action submits only when the button is enabled, and it is consumed
        // either way.
        etPhone.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                etPhone.clearFocus();
                if (btnRegister.isEnabled()) {
                    btnRegister.performClick();
                }
                return true;
            }
            return false;
        });

        // Applied by hand because the watcher does not fire for the initially empty field.
        btnRegister.setEnabled(false);
        btnRegister.setFocusable(false);

        etPhone.requestFocus();
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            if (mCallBack != null) {
                mCallBack.OnCancel();
            }
        } else if (v.getId() == R.id.btn_register) {
            // The loading dialog appears before the request is built, and only if it is not
            // already showing.
            if (mLoadding != null && !mLoadding.isShowing()) {
                mLoadding.show();
            }

            otp = etPhone.getText().toString();
            sysnSuccessCall = ServiceUtils.createPaymentService(mActivity)
                    .checkOtpMomo(mPhone, otp, referenceId);

            sysnSuccessCall.enqueue(new Callback<SysnSuccess>() {
                @Override
                public void onResponse(Call<SysnSuccess> call, Response<SysnSuccess> response) {
                    if (response.isSuccessful()) {

                        // The server message wins only when it is non-null and non-empty; for
                        // example, a body message of "" falls back to str_sysnmomo_success.
                        String message = null;
                        if (response.body() != null && response.body().getMessage() != null && !response.body().getMessage().isEmpty()) {
                            message = response.body().getMessage();
                        } else {
                            message = mActivity.getString(R.string.str_sysnmomo_success);
                        }
                        Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();

                        // The loading dialog is not dismissed on this path; getCurrentPayment's
                        // callbacks do it, and only when the user is logged in.
                        getCurrentPayment(message);
                        UIApplication.getAppTracker().trackEvent("sync_momo_profile_success", "touch");
                    } else {
                        // On an error response the loading dialog is closed, the parsed error body
                        // is shown, and the response is reported to the tracker.
                        if (mLoadding != null && mLoadding.isShowing()) {
                            mLoadding.dismiss();
                        }
                        String msg = MessageUtils.getStringApi(response.errorBody(), mActivity);
                        showErrorView(msg, true);
                        UIApplication.getAppTracker().trackResponseError(response, call);
                    }
                }

                @Override
                public void onFailure(Call<SysnSuccess> call, Throwable t) {
                    if (mLoadding != null && mLoadding.isShowing()) {
                        mLoadding.dismiss();
                    }
                    // Failures are shown with a message built from the Throwable and tracked as
                    // exceptions.
                    String msg = MessageUtils.getUnknowMessage(t, mActivity);
                    showErrorView(msg, false);
                    UIApplication.getAppTracker().trackException(t, call);
                }
            });
        }
    }

    private void showErrorView(String msg, final boolean closeDialog) {
        // Confirming the error closes this dialog and then forwards OnCancel, which makes step one
        // dismiss the OTP fragment as well.
        dialog = DialogUtils.dialogErrorMessage(mActivity, new MessageCallBack() {
            @Override
            public void OnSubmit() {
                dialog.dismiss();
                if (mCallBack != null) {
                    mCallBack.OnCancel();
                }
            }
        }, mTitile, msg, mActivity.getString(R.string.str_cancel));
        dialog.show();
    }

    private void getCurrentPayment(String message) {
        // Runs only for a logged-in user; otherwise no request is made here.
        if (sfUtils.isLogin()) {
            ServiceUtils.createPaymentService(mActivity)
                    .getCurrentPayment()
                    .enqueue(new Callback<CurrentPayment>() {
                        @Override
                        public void onResponse(Call<CurrentPayment> call, Response<CurrentPayment> response) {
                            CurrentPayment payment = response.body();
                            if (response.isSuccessful()) {

                                // With an id present, KEY_DEFAULT_PAYMENT gets the id only when
                                // methodType is non-null, and the description uses the name unless
                                // it is empty; for example, id "7", methodType null and name
                                // "Card" store "", "" and "Card".
                                if (payment != null && payment.getId() != null) {

                                    sfUtils.putString(SFUtils.KEY_DEFAULT_PAYMENT,
                                            payment.getMethodType() != null ? payment.getId() : "");
                                    sfUtils.putString(SFUtils.KEY_DEFAULT_PAYMENT_NAME,
                                            payment.getMethodType() != null ? payment.getMethodType() : "");
                                    sfUtils.putString(SFUtils.KEY_DEFAULT_PAYMENT_DES,
                                            payment.getName() != null && !payment.getName().isEmpty() ? payment.getName() : payment.getMethodType());

                                } else {
                                    // A body without an id clears all three keys to "".
                                    sfUtils.putString(SFUtils.KEY_DEFAULT_PAYMENT, "");
                                    sfUtils.putString(SFUtils.KEY_DEFAULT_PAYMENT_NAME, "");
                                    sfUtils.putString(SFUtils.KEY_DEFAULT_PAYMENT_DES, "");
                                }
                            } else {
                                // An unsuccessful response leaves the stored keys as they were,
                                // and it still reaches OnSuccess below.
                                UIApplication.getAppTracker().trackResponseError(response, call);
                            }

                            // OnSuccess is called whatever the lookup returned, because the OTP
                            // has already been accepted; step one then dismisses this fragment
                            // before the loading dialog is closed.
                            if (mCallBack != null) {
                                mCallBack.OnSuccess();
                            }

                            if (mLoadding != null && mLoadding.isShowing()) {
                                mLoadding.dismiss();
                            }
                        }

                        @Override
                        public void onFailure(Call<CurrentPayment> call, Throwable t) {
                            if (mLoadding != null && mLoadding.isShowing()) {
                                mLoadding.dismiss();
                            }
                            UIApplication.getAppTracker().trackException(t, call);

                            // A failed lookup also reports success, after hiding the loading
                            // dialog and tracking the exception.
                            if (mCallBack != null) {
                                mCallBack.OnSuccess();
                            }
                        }
                    });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Key-downs for the digits 0–9 and channel up/down are consumed; all other keys and
        // key-ups keep default handling, and the listener is replaced on each resume.
        getDialog().setOnKeyListener((dialogInterface, keyCode, keyEvent) -> {
            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_0 || keyCode == KeyEvent.KEYCODE_1 || keyCode == KeyEvent.KEYCODE_2
                        || keyCode == KeyEvent.KEYCODE_3 || keyCode == KeyEvent.KEYCODE_4 || keyCode == KeyEvent.KEYCODE_5
                        || keyCode == KeyEvent.KEYCODE_6 || keyCode == KeyEvent.KEYCODE_7 || keyCode == KeyEvent.KEYCODE_8
                        || keyCode == KeyEvent.KEYCODE_9 || keyCode == KeyEvent.KEYCODE_CHANNEL_UP || keyCode == KeyEvent.KEYCODE_CHANNEL_DOWN) {

                    return true;
                }
            }
            return false;
        });

    }
}
