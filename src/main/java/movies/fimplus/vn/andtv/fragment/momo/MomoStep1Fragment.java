/*
 * Drives the phone-entry screen. initView binds the views and routes all three buttons through
 * onClick, and onViewCreated wires the header, the text watcher and the IME action. The register
 * path calls sysnMomo, which shows a loading dialog and enqueues a Retrofit call. A successful
 * response opens step two with the entered phone and the body's reference id, along with an
 * anonymous CallBack that dismisses it. Failed calls and error responses both surface through
 * showErrorView. The register button starts disabled and is enabled only by the text watcher, so
 * neither a click nor the IME action can submit an empty number.
 */
package movies.fimplus.vn.andtv.fragment.momo;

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
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import movies.fimplus.vn.andtv.R;
import movies.fimplus.vn.andtv.UIApplication;
import movies.fimplus.vn.andtv.activity.MessageUtils;
import movies.fimplus.vn.andtv.callback.MainCallBack;
import movies.fimplus.vn.andtv.callback.MessageCallBack;
import movies.fimplus.vn.andtv.customview.HeaderView;
import movies.fimplus.vn.andtv.model.momo.SysnMomo;
import movies.fimplus.vn.andtv.service.ServiceUtils;
import movies.fimplus.vn.andtv.utils.DialogUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * First step of linking a MoMo account: takes a phone number, asks the server to start the sync
 * and then opens MomoStep2Fragment for the OTP. mActivity is taken from the host activity in
 * onViewCreated; mCallBack is never set in this class.
 */
public class MomoStep1Fragment extends DialogFragment implements View.OnClickListener {

    protected HeaderView hvLayout;
    private View rootView;
    protected TextView tvDes;
    protected EditText etPhone;
    protected Button btnBack, btnRegister, btnNoAppMomo;
    /**
     * Holds the most recent error dialog so that its own OnSubmit can dismiss it; each
     * showErrorView call replaces it.
     */
    Dialog dialog;
    /**
     * Created in onViewCredited from the host Activity; shown while the sync request is in flight
     * and dismissed on every response or failure.
     */
    private Dialog mLoDialog;
    /**
     * phone is read from the field only at click time, so later edits do not change a request
     * already sent.
     */
    private String mTitile, phone;
    private MainCallBack mCallBack;
    private Activity mActivity;
    /**
     * Kept in a field because the anonymous CallBack handed to step two must dismiss that same
     * instance.
     */
    private MomoStep2Fragment step2Fragment;
    Call<SysnMomo> sysnMomoCall;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.paument_momo_step1, null);
        initView(rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // mActivity must be set first because the loading dialog, the title and every later
        // listener and request use it.
        mActivity = getActivity();
        mLoDialog = DialogUtils.loadding(mActivity);
        mTitile = mActivity.getString(R.string.title_momo);
        hvLayout.setTvTitle(mTitile);

        hvLayout.setCallBack(new HeaderView.HeaderCallBack() {
            @Override
            public void OnBack() {
                // The header back action goes through btnBack so both paths share the onClick
                // branch.
                btnBack.performClick();
            }
        });

        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //enable the register button only while the input is not empty
                String message = s.toString();

                // For example, typing "0" enables the button and deleting back to "" disables it
                // again; focusability is toggled as well, so D-pad focus cannot land on the
                // disabled button.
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
        // Handles only the keyboard's Next action: it clears focus and submits when the button is
        // enabled, and returns true in both cases so the IME does not move focus itself.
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

        // onTextChanged fires only after an edit, so the empty starting state has to be applied by
        // hand here.
        btnRegister.setEnabled(false);
        btnRegister.setFocusable(false);

        etPhone.requestFocus();

        // The posted task runs 100 ms later on the thread that created the Handler and hides the
        // soft keyboard for the phone field's window; any exception is only printed.
        new Handler().postDelayed(() -> {
            try {
                InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(etPhone.getWindowToken(), 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, 100);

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
        btnNoAppMomo.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Back forwards OnCancel only when a callback is present; "no app" opens
        // DownloadAppFragment on the host Activity's FragmentManager with an empty tag.
        if (v.getId() == R.id.btn_back) {
            if (mCallBack != null) {
                mCallBack.OnCancel();
            }
        } else if (v.getId() == R.id.btn_register) {
            phone = etPhone.getText().toString();
            sysnMomo();
        } else if (v.getId() == R.id.btn_no_app_momo) {
            DownloadAppFragment fragment = DownloadAppFragment.newInstance(mActivity);
            fragment.show(mActivity.getFragmentManager(), "");
        }
    }

    /**
     * The request sends the literal "app" with the phone; the call is kept in sysnMomoCall and the
     * loading dialog is shown only if it is not already visible.
     */
    private void sysnMomo() {
        sysnMomoCall = ServiceUtils.createPaymentService(mActivity)
                .sysnMomo("app", phone);

        if (mLoDialog != null && !mLoDialog.isShowing()) {
            mLoDialog.show();
        }

        sysnMomoCall.enqueue(new Callback<SysnMomo>() {
            @Override
            public void onResponse(Call<SysnMomo> call, Response<SysnMomo> response) {
                // The loading dialog is dismissed before branching, so the success path, the error
                // path and the exception path all leave it hidden.
                if (mLoDialog != null && mLoDialog.isShowing()) {
                    mLoDialog.dismiss();
                }
                // If a successful response has a null body, getReferenceId throws, and the catch
                // turns that into the generic unknown-error message.
                try {
                    if (response.isSuccessful()) {
                        // In this CallBack, OnSuccess dismisses step two and then forwards to
                        // mCallBack when it is set, while OnCancel only dismisses step two.
                        step2Fragment = MomoStep2Fragment.newInstance(new CallBack() {
                            @Override
                            public void OnSuccess() {
                                if (step2Fragment != null) {
                                    step2Fragment.dismiss();
                                }
                                if (mCallBack != null) {
                                    mCallBack.OnSuccess();
                                }
                            }

                            @Override
                            public void OnCancel() {
                                if (step2Fragment != null) {
                                    step2Fragment.dismiss();
                                }
                            }
                        }, mActivity, phone, response.body().getReferenceId());
                        step2Fragment.show(mActivity.getFragmentManager(), "");
                    } else {
                        // The error body is turned into display text by MessageUtils, shown to the
                        // user, and the response is reported to the app tracker.
                        String msg = MessageUtils.getStringApi(response.errorBody(), mActivity);
                        showErrorView(msg);
                        UIApplication.getAppTracker().trackResponseError(response, call);
                    }
                } catch (Exception e) {
                    showErrorView(MessageUtils.getUnknowMessage(e, mActivity));
                }

            }

            @Override
            public void onFailure(Call<SysnMomo> call, Throwable t) {
                if (mLoDialog != null && mLoDialog.isShowing()) {
                    mLoDialog.dismiss();
                }
                // Network or conversion failures get the generic message built from the Throwable
                // and are tracked as exceptions.
                String msg = MessageUtils.getUnknowMessage(t, mActivity);
                showErrorView(msg);
                UIApplication.getAppTracker().trackException(t, call);
            }
        });
    }

    private void showErrorView(String msg) {
        // The title reused here is mTitile, set in onViewCreated; the single button is labelled
        // with the cancel string and only closes this dialog.
        dialog = DialogUtils.dialogErrorMessage(mActivity, new MessageCallBack() {
            @Override
            public void OnSubmit() {
                dialog.dismiss();
            }
        }, mTitile, msg, mActivity.getString(R.string.str_cancel));
        dialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Digit and channel key-downs are consumed, while all other keys fall through to default
        // handling; the listener is re-set on each resume.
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

    /**
     * Contract between step two and this screen: OnSuccess follows a verified OTP, and OnCancel
     * follows back or dismissal of an error.
     */
    public interface CallBack {
        void OnSuccess();

        void OnCancel();
    }
}
