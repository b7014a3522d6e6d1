/*
 * Collects a payment card in three steps inside a frameless dialog: cardholder name, card number,
 * then expiry date. Input comes from remote keys and an on-screen CustomKeyboard. mType holds the
 * current step. UpdateStatus decides which field is enabled and which one the keyboard types into,
 * and onClick validates and moves forward or steps back one. Once the number passes
 * CardUtils.isValidCardNumber and the expiry text is long enough, the values go to a
 * VisaStep2Fragment, whose success is forwarded to this dialog's CallBack. Back, the header arrow,
 * or Cancel on the first step dismisses the dialog and reports OnCancel.
 */
package movies.fimplus.vn.andtv.fragment;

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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.devmarvel.creditcardentry.fields.CreditCardText;
import com.devmarvel.creditcardentry.fields.CreditEntryFieldBase;
import com.devmarvel.creditcardentry.fields.ExpDateText;
import com.devmarvel.creditcardentry.internal.CreditCardFieldDelegate;
import com.devmarvel.creditcardentry.library.CardType;
import com.stripe.android.CardUtils;

import movies.fimplus.vn.andtv.R;
import movies.fimplus.vn.andtv.customview.CustomKeyboard;
import movies.fimplus.vn.andtv.customview.HeaderView;
import movies.fimplus.vn.andtv.utils.DialogUtils;

public class VisaStep1Fragment extends DialogFragment implements CreditCardFieldDelegate, View.OnClickListener {

    private Activity mActivity;
    private String mTitle, mCardName, mCardNumeber, mCardDate;
    private CallBack mCallBack;
    private View rootView;
    private VisaStep2Fragment visaStep2Fragment;
    /**
     * Current step: 0 name, 1 number, 2 expiry. UpdateStatus sets it, and the header back icon
     * also resets it to 0 directly when it gains focus.
     */
    private int mType = 0;
    /**
     * Only the three-argument newInstance sets this. It decides which
     * VisaStep2Fragment.newInstance overload is called.
     */
    private boolean isSysn = false;
    private Dialog mLoadding;
    private String TAG = VisaStep1Fragment.class.getSimpleName();

    protected HeaderView hvLayout;
    protected Button btnCancel;
    protected Button btnNext;
    protected CreditCardText prePopulatedForm;
    protected ExpDateText etMmYy;
    protected EditText etName;
    protected ImageView typeCard;
    protected CustomKeyboard customKeyboard;

    public interface CallBack {
        void OnCancel();

        void OnSuccess();
    }

    /**
     * The activity must be non-null, because strings, toasts and the fragment manager all come
     * from mActivity later. The arguments Bundle stays empty; all state lives in fields.
     */
    public static VisaStep1Fragment newInstance(CallBack callBack, Activity activity, boolean isSynContent) {
        Bundle args = new Bundle();
        VisaStep1Fragment fragment = new VisaStep1Fragment();
        fragment.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogSlideAnim);
        fragment.mCallBack = callBack;
        fragment.mActivity = activity;
        fragment.mLoadding = DialogUtils.loaddingFull(activity);
        fragment.isSysn = isSynContent;
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Same as the overload above, except isSysn stays false.
     */
    public static VisaStep1Fragment newInstance(CallBack callBack, Activity activity) {
        Bundle args = new Bundle();
        VisaStep1Fragment fragment = new VisaStep1Fragment();
        fragment.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogSlideAnim);
        fragment.mCallBack = callBack;
        fragment.mActivity = activity;
        fragment.mLoadding = DialogUtils.loaddingFull(activity);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.visa_step1_fragment, null);
        initView(rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This relies on mActivity being set, so the fragment has to come from newInstance.
        mTitle = this.mActivity.getString(R.string.str_title_visa);
        hvLayout.setTvTitle(mTitle);
        hvLayout.setCallBack(new HeaderView.HeaderCallBack() {
            @Override
            public void OnBack() {
                if (getDialog() != null) getDialog().dismiss();
                if (mCallBack != null) mCallBack.OnCancel();
            }
        });

        // Registering this class as delegate lets card-type changes reach onCardTypeChange and
        // update the card icon.
        etMmYy.setDelegate(this);
        prePopulatedForm.setDelegate(this);
        // The dialog opens on the name step, with only etName enabled.
        UpdateStatus(0);
        // This overrides the nextFocusUp that initView set for etMmYy. Pressing Up from these
        // fields now reaches the header back arrow instead of btnNext.
        etMmYy.setNextFocusUpId(hvLayout.getIvBack().getId());
        prePopulatedForm.setNextFocusUpId(hvLayout.getIvBack().getId());

        prePopulatedForm.setDelegate(this);
        // An IME Done or Next on any of the three fields acts like pressing Next, so finishing a
        // field advances the step.
        etName.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                btnNext.performClick();
                return true;
            }

            return false;
        });

        prePopulatedForm.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                btnNext.performClick();
                return true;
            }

            return false;
        });
        etMmYy.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                    btnNext.performClick();
                    return true;
                }
                return false;
            }
        });

        etMmYy.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Each text change re-binds the keyboard to the expiry field.
                customKeyboard.registerView(etMmYy);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // add keylistener
        getDialog().setOnKeyListener((dialog, keyCode, event) -> {
            // Digit and channel keys are swallowed on key down only while the custom keyboard is
            // not focused. When it has focus, they fall through to normal handling.
            if (event.getAction() == KeyEvent.ACTION_DOWN && !customKeyboard.isFocus()) {
                if (keyCode == KeyEvent.KEYCODE_0
                        || keyCode == KeyEvent.KEYCODE_1
                        || keyCode == KeyEvent.KEYCODE_2
                        || keyCode == KeyEvent.KEYCODE_3
                        || keyCode == KeyEvent.KEYCODE_4
                        || keyCode == KeyEvent.KEYCODE_5
                        || keyCode == KeyEvent.KEYCODE_6
                        || keyCode == KeyEvent.KEYCODE_7
                        || keyCode == KeyEvent.KEYCODE_8
                        || keyCode == KeyEvent.KEYCODE_9
                        || keyCode == KeyEvent.KEYCODE_CHANNEL_UP
                        || keyCode == KeyEvent.KEYCODE_CHANNEL_DOWN) {
                    return true;
                }
            }

            // Back closes the whole dialog and reports OnCancel at any step. This check is not
            // limited to ACTION_DOWN, so it matches every Back event.
            if (keyCode == KeyEvent.KEYCODE_BACK) {

                if (getDialog() != null) getDialog().dismiss();
                if (mCallBack != null) mCallBack.OnCancel();
                return true;
            }
            return false;
        });
    }

    private void initView(View rootView) {
        hvLayout = (HeaderView) rootView.findViewById(R.id.hv_layout);

        btnCancel = (Button) rootView.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(this);

        btnNext = (Button) rootView.findViewById(R.id.btn_next);
        btnNext.setOnClickListener(this);

        prePopulatedForm = (CreditCardText) rootView.findViewById(R.id.pre_populated_form);
        etMmYy = (ExpDateText) rootView.findViewById(R.id.et_mm_yy);
        // etName keeps btnNext as its Up target. etMmYy's value is replaced in onViewCreated.
        etMmYy.setNextFocusUpId(btnNext.getId());
        etName = (EditText) rootView.findViewById(R.id.et_name);
        etName.setNextFocusUpId(btnNext.getId());
        typeCard = (ImageView) rootView.findViewById(R.id.type_card);
        customKeyboard = (CustomKeyboard) rootView.findViewById(R.id.custom_KeyBoar);
        // The keyboard starts bound to the name field, with the system IME suppressed for it.
        customKeyboard.hideKeyboardSystem(etName);
        customKeyboard.registerView(etName);
        customKeyboard.requestFocusKey(0);
    }

    @Override
    public void focusOnPreviousField(CreditEntryFieldBase previousField) {

    }

    @Override
    public void onCardTypeChange(CardType cardType) {
        try {
            // Any exception, including one from a null cardType, is printed and the icon is left
            // unchanged.
            typeCard.setImageResource(cardType.frontResource);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onCreditCardNumberValid(String creditCardNumber) {

    }

    @Override
    public void onExpirationDateValid(String dateString) {

    }

    @Override
    public void onBadInput(EditText field) {

    }

    @Override
    public void onClick(View view) {
        // On the first step, Cancel dismisses the dialog and reports OnCancel. On later steps it
        // goes back one step; for example, mType 2 leads to UpdateStatus(1).
        if (view.getId() == R.id.btn_cancel) {
            switch (mType) {
                case 0:
                    if (getDialog() != null) getDialog().dismiss();
                    if (mCallBack != null) mCallBack.OnCancel();
                    break;
                case 1:
                    // number card
                    UpdateStatus(0);
                    break;
                case 2:
                    // day card
                    UpdateStatus(1);
                    break;
                case 3:
                    UpdateStatus(2);
                    break;
                default:
                    break;
            }
        } else if (view.getId() == R.id.btn_next) {
            switch (mType) {
                case 0:
                    // Name card
                    UpdateStatus(1);
                    break;
                case 1:
                    // number card
                    mCardNumeber = prePopulatedForm.getText().toString();
                    // An invalid number keeps the user on step 1, puts focus back on the field and
                    // shows a toast.
                    if (!CardUtils.isValidCardNumber(mCardNumeber)) {
                        prePopulatedForm.requestFocus();
                        Toast.makeText(mActivity, mActivity.getString(R.string.card_not_exits), Toast.LENGTH_SHORT).show();
                    } else {
                        UpdateStatus(2);
                    }
                    break;
                case 2:
                    // day card
                    mCardName = etName.getText().toString();
                    mCardNumeber = prePopulatedForm.getText().toString();
                    mCardDate = etMmYy.getText().toString();
                    if (!CardUtils.isValidCardNumber(mCardNumeber)) {
                        prePopulatedForm.requestFocus();
                        Toast.makeText(mActivity, mActivity.getString(R.string.card_not_exits), Toast.LENGTH_SHORT).show();
                    } else {
                        // Only the length of the expiry text is checked, and it must be over 4
                        // characters. A 5-character value opens step two; a 4-character value
                        // shows a toast. The date itself is not checked here.
                        if (etMmYy != null && etMmYy.length() > 4) {
                            // With isSysn true, the overload taking an extra true argument is
                            // used.
                            if (isSysn)
                                visaStep2Fragment = VisaStep2Fragment.newInstance(mCardName, mCardNumeber, mCardDate, mActivity, new VisaStep2Fragment.CallBack() {
                                    @Override
                                    public void OnSuccess() {
                                        // The caller is notified first, then the step-two dialog
                                        // is dismissed. This dialog stays open unless the caller
                                        // closes it.
                                        if (mCallBack != null) mCallBack.OnSuccess();
                                        if (visaStep2Fragment != null) visaStep2Fragment.dismiss();
                                    }
                                }, true);
                            else
                                visaStep2Fragment = VisaStep2Fragment.newInstance(mCardName, mCardNumeber, mCardDate, mActivity, new VisaStep2Fragment.CallBack() {
                                    @Override
                                    public void OnSuccess() {
                                        if (mCallBack != null) mCallBack.OnSuccess();
                                        if (visaStep2Fragment != null) visaStep2Fragment.dismiss();
                                    }
                                });
                            visaStep2Fragment.show(mActivity.getFragmentManager(), "");
                        } else {
                            // When the expiry is too short, the keyboard is re-bound to the expiry
                            // field in numeric mode before the toast.
                            customKeyboard.registerView(etMmYy);
                            customKeyboard.hideKeyboardSystem(etMmYy);
                            customKeyboard.setNumberKey(true, false);
                            Toast.makeText(mActivity, mActivity.getString(R.string.date_not_exits), Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                default:
                    break;

            }
        }
    }

    /**
     * Enables exactly one of the three fields, points the keyboard at it and sets Cancel's label.
     * The border drawable is applied to the field being entered and is not removed when leaving
     * it. The name step passes false as setNumberKey's first flag; the numeric steps pass true.
     */
    private void UpdateStatus(int type) {
        this.mType = type;
        switch (type) {
            case 0:
                // name card
                etMmYy.setEnabled(false);
                prePopulatedForm.setEnabled(false);
                etName.setEnabled(true);
                etName.setBackground(getResources().getDrawable(R.drawable.border_editext_paymentcard));
                customKeyboard.registerView(etName);
                customKeyboard.hideKeyboardSystem(etName);
                customKeyboard.setNumberKey(false, false);
                customKeyboard.requestFocusKey(0);
                // "Cancel" on step 0 and "Back" on later steps match how onClick treats the Cancel
                // button.
                btnCancel.setText(mActivity.getString(R.string.str_cancel));
                break;
            case 1:
                // number card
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
                // expiry date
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
            default:
                break;
        }

    }


}
