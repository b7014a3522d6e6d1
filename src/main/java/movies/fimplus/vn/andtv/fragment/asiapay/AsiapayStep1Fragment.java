/*
 * Runs a three-step credit card entry dialog for TV. Step 0 takes the cardholder name, step 1 the
 * card number, and step 2 the expiry date. The current step lives in mType, and UpdateStatus
 * decides which field is enabled and which field the on-screen CustomKeyboard types into. Next
 * advances a step after validation: the card number goes through Stripe's CardUtils and the expiry
 * text through a length check. At the last step the collected data opens AsiapayStep2Fragment, and
 * its success is passed on through CallBack.OnSuccess. Cancel steps back, and at step 0 it closes
 * the dialog and reports OnCancel. Instances must come from a newInstance factory, which fills in
 * the callback and activity that the view code uses directly.
 */
package movies.fimplus.vn.andtv.fragment.asiapay;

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

public class AsiapayStep1Fragment extends DialogFragment implements CreditCardFieldDelegate, View.OnClickListener {

    /**
     * Comes from the factory and is used for strings, toasts and the fragment manager. It must be
     * set before onViewCreated runs.
     */
    private Activity mActivity;

    protected HeaderView hvLayout;
    protected Button btnCancel;
    protected Button btnNext;
    protected CreditCardText prePopulatedForm;
    protected ExpDateText etMmYy;
    protected EditText etName;
    protected ImageView typeCard;
    protected CustomKeyboard customKeyboard;
    private CallBack mCallBack;
    private Dialog mLoadding;
    private String mTitle;
    private View rootView;
    private CardType cardType;
    private String mCardName;
    protected AsiapayStep2Fragment asiapayStep2Fragment;
    /**
     * Current step: 0 is name, 1 is card number, 2 is expiry. onClick branches on it, and only
     * UpdateStatus writes it.
     */
    private int mType = 0;
    /**
     * Read from the number field when leaving step 1, and read again at step 2 before it is passed
     * on.
     */
    private String mCardNumeber;
    private String mCardDate;
    /**
     * Set only by the first factory. When true, it selects the synchronising overload of the step
     * 2 factory.
     */
    private boolean isSysnc = false;
    /**
     * Selects the discount overload of the step 2 factory when isSysnc is false.
     */
    private boolean isDiscountCampaing = false;

    /**
     * The arguments bundle stays empty. The callback, activity, loading dialog and flag are all
     * assigned straight to fields.
     */
    public static AsiapayStep1Fragment newInstance(CallBack callBack, Activity activity, boolean isSysnc) {

        Bundle args = new Bundle();
        AsiapayStep1Fragment fragment = new AsiapayStep1Fragment();
        // Sets the style before the dialog is created, so it shows without a frame and uses the
        // slide animation.
        fragment.setStyle(STYLE_NO_FRAME, R.style.DialogSlideAnim);

        fragment.mCallBack = callBack;
        fragment.mActivity = activity;
        fragment.mLoadding = DialogUtils.loaddingFull(activity);
        fragment.setArguments(args);
        fragment.isSysnc = isSysnc;
        return fragment;
    }

    public static AsiapayStep1Fragment newInstance(CallBack callBack,boolean isDiscountCampaing, Activity activity) {

        Bundle args = new Bundle();
        AsiapayStep1Fragment fragment = new AsiapayStep1Fragment();
        fragment.setStyle(STYLE_NO_FRAME, R.style.DialogSlideAnim);

        fragment.mCallBack = callBack;
        fragment.mActivity = activity;
        fragment.mLoadding = DialogUtils.loaddingFull(activity);
        fragment.isDiscountCampaing = true;
        fragment.setArguments(args);
        return fragment;
    }

    public static AsiapayStep1Fragment newInstance(CallBack callBack, Activity activity) {

        Bundle args = new Bundle();
        AsiapayStep1Fragment fragment = new AsiapayStep1Fragment();
        fragment.setStyle(STYLE_NO_FRAME, R.style.DialogSlideAnim);
        fragment.mCallBack = callBack;
        fragment.mActivity = activity;
        fragment.mLoadding = DialogUtils.loaddingFull(activity);
        fragment.setArguments(args);
        return fragment;
    }

    private String TAG = AsiapayStep1Fragment.class.getSimpleName();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView must run here because onViewCreated relies on the views it looks up.
        rootView = inflater.inflate(R.layout.visa_step1_fragment, null);
        initView(rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // Depends on mActivity from the factory, since getActivity() is not used for resources
        // here.
        mTitle = mActivity.getString(R.string.str_title_visa);
        hvLayout.setTvTitle(mTitle);

        hvLayout.setCallBack(new HeaderView.HeaderCallBack() {
            @Override
            public void OnBack() {
                if (getDialog() != null)
                    getDialog().dismiss();
                if (mCallBack != null)
                    mCallBack.OnCancel();
            }
        });

        // Registering this fragment as delegate lets the card library call onCardTypeChange and
        // the other callbacks below.
        etMmYy.setDelegate(this);
        prePopulatedForm.setDelegate(this);
        // Every time the view is created, the dialog starts at the name step.
        UpdateStatus(0);

        // Makes D-pad up from the number or expiry field go to the header back icon, replacing the
        // up target set in initView for the expiry field.
        etMmYy.setNextFocusUpId(hvLayout.getIvBack().getId());
        prePopulatedForm.setNextFocusUpId(hvLayout.getIvBack().getId());
        hvLayout.getIvBack().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
            }
        });

        prePopulatedForm.setDelegate(this);


        // The IME next and done actions on any of the three fields act like pressing Next, so the
        // keyboard's action key moves through the steps.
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
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Points the custom keyboard back at the expiry field on every text change, so
                // later key presses keep going into it.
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

        // Set in onResume because the dialog exists by then. The back key dismisses and reports
        // cancel at any step, unlike the Cancel button, which steps back.
        getDialog().setOnKeyListener((dialogInterface, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (getDialog() != null)
                    getDialog().dismiss();
                if (mCallBack != null)
                    mCallBack.OnCancel();
                return true;
            } else if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                if (customKeyboard != null)
                    if (customKeyboard.isKeyFocused(38) || customKeyboard.isKeyFocused(39) ||
                            customKeyboard.isKeyFocused(40) || customKeyboard.isKeyFocused(41)) {
                        btnNext.requestFocus();
                        return true;
                    }
            }
            return false;
        });

    }

    /**
     * Looks up the views, wires both buttons to onClick, and points the custom keyboard at the
     * name field with the system keyboard hidden and key 0 focused.
     */
    private void initView(View view) {
        hvLayout = (HeaderView) view.findViewById(R.id.hv_layout);
        btnCancel = (Button) view.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(this);
        btnNext = (Button) view.findViewById(R.id.btn_next);
        btnNext.setOnClickListener(this);
        prePopulatedForm = (CreditCardText) view.findViewById(R.id.pre_populated_form);
        etMmYy = (ExpDateText) view.findViewById(R.id.et_mm_yy);
        // D-pad up from the expiry or name field goes to Next. onViewCreated later overrides this
        // for the expiry field.
        etMmYy.setNextFocusUpId(btnNext.getId());
        etName = (EditText) view.findViewById(R.id.et_name);
        etName.setNextFocusUpId(btnNext.getId());
        typeCard = (ImageView) view.findViewById(R.id.type_card);
        customKeyboard = (CustomKeyboard) view.findViewById(R.id.custom_KeyBoar);
        customKeyboard.hideKeyboardSystem(etName);
        customKeyboard.registerView(etName);
        customKeyboard.requestFocusKey(0);
    }


    @Override
    public void onCreditCardNumberValid(String numberEditText) {

    }

    @Override
    public void onExpirationDateValid(String dateEditText) {

    }

    @Override
    public void focusOnPreviousField(CreditEntryFieldBase creditEntryFieldBase) {

    }

    /**
     * Keeps the detected card type for step 2 and shows its front image. A null type throws inside
     * the try, and the exception is only printed, so typing goes on.
     */
    @Override
    public void onCardTypeChange(CardType cardType) {
        try {
            this.cardType = cardType;
            typeCard.setImageResource(cardType.frontResource);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    @Override
    public void onBadInput(EditText editText) {

    }

    @Override
    public void onClick(View v) {
        // Cancel goes back one step from steps 1 and 2, and closes the dialog with OnCancel at
        // step 0.
        if (v.getId() == R.id.btn_cancel) {
            switch (mType) {
                case 0:
                    if (getDialog() != null)
                        getDialog().dismiss();
                    if (mCallBack != null)
                        mCallBack.OnCancel();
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
        } else if (v.getId() == R.id.btn_next) {
            switch (mType) {
                case 0:
                    UpdateStatus(1);
                    break;
                case 1:
                    // A number rejected by Stripe's card number check keeps the user at step 1,
                    // with focus back on the number field.
                    mCardNumeber = prePopulatedForm.getText().toString();
                    if (CardUtils.isValidCardNumber(mCardNumeber)) {
                        UpdateStatus(2);

                    } else {
                        prePopulatedForm.requestFocus();
                        Toast.makeText(mActivity, mActivity.getString(R.string.card_not_exits), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 2:
                    // All three values are read again, and the number is checked again, before
                    // anything leaves this dialog.
                    mCardName = etName.getText().toString();
                    mCardNumeber = prePopulatedForm.getText().toString();
                    mCardDate = etMmYy.getText().toString();
                    if (CardUtils.isValidCardNumber(mCardNumeber)) {

                        // The expiry text must be longer than four characters: five or more pass,
                        // four or fewer fail.
                        if (etMmYy != null && etMmYy.length() > 4) {

                            // isSysnc is checked first, so it wins over isDiscountCampaing when
                            // both are set.
                            if (isSysnc) {
                                asiapayStep2Fragment = AsiapayStep2Fragment.newInstance(mCardName, mCardNumeber, mCardDate, mActivity, cardType,isSysnc, new AsiapayStep2Fragment.CallBack() {
                                    @Override
                                    public void OnSuccess() {
                                        // On success the outcome is reported first and then the
                                        // step 2 dialog is dismissed. This dialog is not dismissed
                                        // here.
                                        if (mCallBack != null)
                                            mCallBack.OnSuccess();
                                        if (asiapayStep2Fragment != null)
                                            asiapayStep2Fragment.dismiss();
                                    }
                                });
                                asiapayStep2Fragment.show(mActivity.getFragmentManager(), "");
                            } else {
                                if (isDiscountCampaing) {
                                    asiapayStep2Fragment = AsiapayStep2Fragment.newInstance(mCardName, mCardNumeber, mCardDate,true, mActivity, cardType, new AsiapayStep2Fragment.CallBack() {
                                        @Override
                                        public void OnSuccess() {
                                            if (mCallBack != null)
                                                mCallBack.OnSuccess();
                                            if (asiapayStep2Fragment != null)
                                                asiapayStep2Fragment.dismiss();
                                        }
                                    });
                                    asiapayStep2Fragment.show(mActivity.getFragmentManager(), "");
                                } else {
                                    asiapayStep2Fragment = AsiapayStep2Fragment.newInstance(mCardName, mCardNumeber, mCardDate, mActivity, cardType, new AsiapayStep2Fragment.CallBack() {
                                        @Override
                                        public void OnSuccess() {
                                            if (mCallBack != null)
                                                mCallBack.OnSuccess();
                                            if (asiapayStep2Fragment != null)
                                                asiapayStep2Fragment.dismiss();
                                        }
                                    });
                                    asiapayStep2Fragment.show(mActivity.getFragmentManager(), "");
                                }
                            }
                        } else {
                            // For a bad expiry, the keyboard is pointed back at the expiry field
                            // in numeric mode before the message is shown.
                            customKeyboard.registerView(etMmYy);
                            customKeyboard.hideKeyboardSystem(etMmYy);
                            customKeyboard.setNumberKey(true, false);
                            Toast.makeText(mActivity, mActivity.getString(R.string.date_not_exits), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        prePopulatedForm.requestFocus();
                        Toast.makeText(mActivity, mActivity.getString(R.string.card_not_exits), Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }

    }

    /**
     * Stores the step first, so onClick always sees the new value. It then enables only that
     * step's field with the bordered background, points the keyboard at it and sets the Cancel
     * label: cancel at step 0, back afterwards. Values other than 0 to 2 only change mType.
     */
    private void UpdateStatus(int type) {
        this.mType = type;
        switch (type) {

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
     * OnSuccess fires after step 2 succeeds. OnCancel fires from the header back icon, the back
     * key, or Cancel at step 0.
     */
    public interface CallBack {
        void OnSuccess();

        void OnCancel();

    }

}
