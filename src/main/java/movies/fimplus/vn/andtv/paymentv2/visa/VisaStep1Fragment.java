/*
 * Collects card details for a Visa payment in three steps inside one dialog: cardholder name, card
 * number, then expiry date. mType records the current step, and UpdateStatus enables only that
 * step's field and binds the on-screen CustomKeyboard to it, with text keys for the name and
 * numeric keys for the number and date. Next advances a step, checking the card number with
 * Stripe's CardUtils before leaving the number step and again before opening VisaStep2Fragment
 * with the collected values. Cancel and the back key step back, leaving through the header's back
 * action to OnCancel from the first step. Success from step two is forwarded to the caller's
 * OnSuccess.
 */
package movies.fimplus.vn.andtv.paymentv2.visa;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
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
import android.widget.ImageView;
import android.widget.Toast;

import com.devmarvel.creditcardentry.fields.CreditCardText;
import com.devmarvel.creditcardentry.fields.CreditEntryFieldBase;
import com.devmarvel.creditcardentry.fields.ExpDateText;
import com.devmarvel.creditcardentry.internal.CreditCardFieldDelegate;
import com.devmarvel.creditcardentry.library.CardType;
import com.stripe.android.CardUtils;

import movies.fimplus.vn.andtv.R;
import movies.fimplus.vn.andtv.UIApplication;
import movies.fimplus.vn.andtv.customview.CustomKeyboard;
import movies.fimplus.vn.andtv.customview.HeaderView;
import movies.fimplus.vn.andtv.userbehaviour.TrackConstants;
import movies.fimplus.vn.andtv.utils.DialogUtils;

public class VisaStep1Fragment extends DialogFragment implements CreditCardFieldDelegate, View.OnClickListener {

    private Activity mActivity;
    protected HeaderView hvLayout;
    protected Button btnCancel;
    protected Button btnNext;
    protected CreditCardText prePopulatedForm;
    protected EditText etName;
    protected ExpDateText etMmYy;
    protected CustomKeyboard customKeyboard;
    protected ImageView typeCard;
    private CallBack mCallBack;
    private String mTitle;
    private View rootView;
    private VisaStep2Fragment visaStep2Fragment;
    /**
     * Current step: 0 is the name, 1 the card number, 2 the expiry date. It is set only through
     * UpdateStatus.
     */
    private int mType = 0;
    private boolean isSync = false;
    private String TAG = VisaStep1Fragment.class.getSimpleName();
    private String mCardName;
    private String mCardNumeber;
    private String mCardDate;
    private Dialog mLoadding;

    /**
     * Only the callback, the activity and the full-screen loading dialog are set here, as plain
     * fields; the bundle stays empty.
     */
    public static VisaStep1Fragment newInstance(CallBack mCallBack, Activity mActivity) {
        Bundle bundle = new Bundle();
        VisaStep1Fragment fragment = new VisaStep1Fragment();
        fragment.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogSlideAnim);
        fragment.mCallBack = mCallBack;
        fragment.mActivity = mActivity;
        fragment.mLoadding = DialogUtils.loaddingFull(mActivity);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.visa_step1_fragment, null);
        initView(rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIApplication.getAppTracker().setScreen(TrackConstants.SCREEN_ADD_VISA_NUMBER);
        // After a system recreation the activity is taken from the host.
        if (mActivity == null) {
            mActivity = getActivity();
        }
        // The title is kept in a field and shown in the header.
        mTitle = mActivity.getString(R.string.str_title_visa);
        hvLayout.setTvTitle(mTitle);
        hvLayout.setCallBack(new HeaderView.HeaderCallBack() {
            @Override
            public void OnBack() {
                if (mCallBack != null) {
                    mCallBack.OnCancel();
                }
            }
        });
        // Both card fields report to this fragment through CreditCardFieldDelegate, which drives
        // the card-brand image.
        etMmYy.setDelegate(this);
        prePopulatedForm.setDelegate(this);
        // Starts on the name step, so the other two fields begin disabled.
        UpdateStatus(0);
        // initView runs first from onCreateView and pointed the expiry's up-focus at btnNext; this
        // line replaces that with the header's back button. The name field keeps btnNext.
        etMmYy.setNextFocusUpId(hvLayout.getIvBack().getId());
        prePopulatedForm.setNextFocusUpId(hvLayout.getIvBack().getId());
        prePopulatedForm.setDelegate(this);
        // On any of the three fields, the next or done action acts like pressing Next, so it also
        // triggers that step's validation.
        etName.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) {
                btnNext.performClick();
                return true;
            }
            return false;
        });
        prePopulatedForm.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) {
                btnNext.performClick();
                return true;
            }
            return false;
        });
        etMmYy.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) {
                btnNext.performClick();
                return true;
            }
            return false;
        });
        etMmYy.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change to the expiry text binds the custom keyboard to that field again.
                customKeyboard.registerView(etMmYy);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Needs the dialog to exist, which it does by the time the view has been created.
        onKeyBack();
    }

    /**
     * Wires the views and binds the custom keyboard to the name field, with the system keyboard
     * hidden for it.
     */
    private void initView(View view) {
        hvLayout = view.findViewById(R.id.hv_layout);
        btnCancel = view.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(this);
        btnNext = view.findViewById(R.id.btn_next);
        btnNext.setOnClickListener(this);
        prePopulatedForm = (CreditCardText) view.findViewById(R.id.pre_populated_form);
        etMmYy = (ExpDateText) view.findViewById(R.id.et_mm_yy);
        etMmYy.setNextFocusUpId(btnNext.getId());
        etName = view.findViewById(R.id.et_name);
        etName.setNextFocusUpId(btnNext.getId());
        typeCard = view.findViewById(R.id.type_card);
        customKeyboard = (CustomKeyboard) view.findViewById(R.id.custom_KeyBoar);
        customKeyboard.hideKeyboardSystem(etName);
        customKeyboard.registerView(etName);
        customKeyboard.requestFocusKey(0);
    }

    @Override
    public void onCardTypeChange(CardType type) {
        try {
            typeCard.setImageResource(type.frontResource);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreditCardNumberValid(String creditCard) {

    }

    @Override
    public void onExpirationDateValid(String exp) {


    }

    @Override
    public void focusOnPreviousField(CreditEntryFieldBase currentField) {
    }

    @Override
    public void onBadInput(EditText e) {


    }

    @Override
    public void onClick(View view) {
        // Cancel moves back one step. From the name step it clicks the header back, which reports
        // OnCancel.
        if (view.getId() == R.id.btn_cancel) {
            switch (mType) {
                case 0:
                    hvLayout.getIvBack().performClick();
                    break;
                case 1:
                    UpdateStatus(0);
                    break;
                case 2:
                    UpdateStatus(1);
                    break;
                case 3:
                    UpdateStatus(2);
                    break;
            }

        } else if (view.getId() == R.id.btn_next) {
            UIApplication.getAppTracker().trackEvent(TrackConstants.ACTION_CLICK_BUTTON_VISA_NEXT, "touch");
            switch (mType) {
                // The name is not checked, so Next always leaves the name step, even when the name
                // is empty.
                case 0:
                    UpdateStatus(1);
                    break;
                case 1:
                    // isValidCardNumber checks length and Luhn checksum; on failure the step stays
                    // on the number and focus returns to it.
                    mCardNumeber = prePopulatedForm.getText().toString();
                    if (CardUtils.isValidCardNumber(mCardNumeber)) {
                        UpdateStatus(2);
                    } else {
                        prePopulatedForm.requestFocus();
                        Toast.makeText(mActivity, mActivity.getString(R.string.card_not_exits), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 2:
                    // All three values are read again here because the user may have gone back and
                    // edited them before reaching this step.
                    mCardName = etName.getText().toString();
                    mCardNumeber = prePopulatedForm.getText().toString();
                    mCardDate = etMmYy.getText().toString();
                    if (!CardUtils.isValidCardNumber(mCardNumeber)) {
                        prePopulatedForm.requestFocus();
                        Toast.makeText(mActivity, mActivity.getString(R.string.card_not_exits), Toast.LENGTH_SHORT).show();
                    } else if (etMmYy != null && etMmYy.length() > 4) {
                        // isSync picks the VisaStep2Fragment.newInstance overload that also takes
                        // the flag; the other arguments and the callback are the same in both
                        // branches.
                        if (isSync) {
                            visaStep2Fragment = VisaStep2Fragment.newInstance(mCardName, mCardNumeber, mCardDate, mActivity, isSync, new VisaStep2Fragment.CallBack() {
                                @Override
                                public void OnSuccess() {
                                    if (mCallBack != null) {
                                        mCallBack.OnSuccess();
                                    }
                                    if (visaStep2Fragment != null) {
                                        visaStep2Fragment.dismiss();
                                    }
                                }
                            });
                            visaStep2Fragment.show(mActivity.getFragmentManager(), "");
                        }else {
                            visaStep2Fragment = VisaStep2Fragment.newInstance(mCardName, mCardNumeber, mCardDate, mActivity, new VisaStep2Fragment.CallBack() {
                                @Override
                                public void OnSuccess() {
                                    if (mCallBack != null) {
                                        mCallBack.OnSuccess();
                                    }
                                    if (visaStep2Fragment != null) {
                                        visaStep2Fragment.dismiss();
                                    }
                                }
                            });
                            visaStep2Fragment.show(mActivity.getFragmentManager(), "");
                        }

                    } else {
                        // On a short expiry, focus moves to the expiry field and the keyboard is
                        // re-bound to it in numeric mode.
                        etMmYy.requestFocus();
                        customKeyboard.registerView(etMmYy);
                        customKeyboard.hideKeyboardSystem(etMmYy);
                        customKeyboard.setNumberKey(true, false);
                        Toast.makeText(mActivity, mActivity.getString(R.string.date_not_exits), Toast.LENGTH_SHORT).show();
                    }
                    break;
            }

        }
    }

    /**
     * Enables only the step's field and gives it the border drawable, then binds the custom
     * keyboard to it: text keys for the name, numeric keys for the number and expiry. Cancel reads
     * "cancel" on the name step and "back" on the others.
     */
    private void UpdateStatus(int i) {
        mType = i;
        switch (i) {
            case 0:
                etMmYy.setEnabled(false);
                prePopulatedForm.setEnabled(false);
                etName.setEnabled(true);
                etName.setBackground(getResources().getDrawable(R.drawable.border_editext_paymentcard));
                customKeyboard.registerView(etName);
                customKeyboard.hideKeyboardSystem(etName);
                customKeyboard.setNumberKey(false, false);
                customKeyboard.requestFocusKey(0);
                btnCancel.setText(mActivity.getString(R.string.str_cancel));
                break;
            case 1:
                etName.setEnabled(false);
                etMmYy.setEnabled(false);
                prePopulatedForm.setEnabled(true);
                prePopulatedForm.setBackground(getResources().getDrawable(R.drawable.border_editext_paymentcard));
                customKeyboard.registerView(prePopulatedForm);
                customKeyboard.hideKeyboardSystem(prePopulatedForm);
                customKeyboard.setNumberKey(true, false);
                customKeyboard.requestFocusKey(15);
                btnCancel.setText(mActivity.getString(R.string.str_back));
                break;
            case 2:
                etName.setEnabled(false);
                prePopulatedForm.setEnabled(false);
                etMmYy.setEnabled(true);
                etMmYy.setBackground(getResources().getDrawable(R.drawable.border_editext_paymentcard));
                customKeyboard.registerView(etMmYy);
                customKeyboard.hideKeyboardSystem(etMmYy);
                customKeyboard.setNumberKey(true, false);
                customKeyboard.requestFocusKey(15);
                btnCancel.setText(mActivity.getString(R.string.str_back));
                break;
        }
    }

    /**
     * Back key-downs go to the header's back action, the same path as Cancel on the first step,
     * but only while a callback is set. Back is consumed in either case, so the dialog never
     * dismisses itself on back.
     */
    private void onKeyBack() {
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK: {
                            if (mCallBack != null) {
                                hvLayout.getIvBack().performClick();
                            }
                            return true;
                        }

                    }
                }
                return false;
            }
        });
    }

    /**
     * Implemented by the screen that opens this flow: OnCancel when the user leaves from the first
     * step, OnSuccess when step two reports success.
     */
    public interface CallBack {
        void OnCancel();

        void OnSuccess();
    }
}
