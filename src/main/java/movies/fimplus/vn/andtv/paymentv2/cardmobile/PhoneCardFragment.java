/*
 * Collects a phone card number in a frameless dialog, then opens PhoneCardSerialFragment for the
 * next step. onViewCreated sets the header title and back action, and it ties the button's enabled
 * and focusable state to whether the field has text. A click, from the button or the keyboard
 * action, hands the typed number, card type, VIP item and discount to the serial dialog. That
 * dialog reports back through an anonymous callback, which closes it and relays onNext or
 * OnSuccess to this fragment's own CallBack. A back from the serial dialog only closes it.
 */
package movies.fimplus.vn.andtv.paymentv2.cardmobile;

import android.app.Activity;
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

import movies.fimplus.vn.andtv.R;
import movies.fimplus.vn.andtv.customview.HeaderView;
import movies.fimplus.vn.andtv.model.ItemVip;
import movies.fimplus.vn.andtv.model.billing.CodeDiscount;
import movies.fimplus.vn.andtv.model.payment.CardMobileVo;
import movies.fimplus.vn.andtv.utils.Utilities;

public class PhoneCardFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Implemented by the host. OnCancel comes from the header back action; onNext and OnSuccess
     * are only relayed from the serial dialog opened by the button.
     */
    public interface CallBack {
        void OnCancel();

        void onNext();
        void OnSuccess();

    }

    protected HeaderView hvLayout;
    protected EditText etPhoneCard;
    protected Button btnLogin;

    private View rootView;

    private CallBack mCallBack;
    private String title;
    private Activity mActivity;
    private ItemVip mItemVip;
    private CodeDiscount codeDiscount;
    /**
     * Kept in a field so the serial dialog's callbacks can dismiss the same instance they were
     * passed to.
     */
    private PhoneCardSerialFragment phoneCardSerialFragment;
    private CardMobileVo cardMobileVo;


    /**
     * State lives in plain fields and the Bundle stays empty, so a fragment recreated by the
     * system comes back with null callback and activity; onViewCreated then falls back to getActivity().
     */
    public static PhoneCardFragment newInstance(PhoneCardFragment.CallBack callBack, CardMobileVo cardMobileVo,ItemVip itemVip, CodeDiscount codeDiscount, Activity activity) {

        Bundle args = new Bundle();

        PhoneCardFragment fragment = new PhoneCardFragment();
        // setStyle only takes effect before the fragment's onCreate, so it is applied here, before
        // the dialog is ever shown.
        fragment.setStyle(STYLE_NO_FRAME, R.style.DialogSlideAnim);
        fragment.mCallBack = callBack;
        fragment.mActivity = activity;
        fragment.mItemVip = itemVip;
        fragment.cardMobileVo = cardMobileVo;
        fragment.codeDiscount = codeDiscount;
        fragment.setArguments(args);
        return fragment;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.phone_card_fragment, null);
        initView(rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // mActivity is the activity handed to newInstance; after a system recreation it is taken
        // from the host activity instead.
        if (mActivity == null) {
            mActivity = getActivity();
        }
        // From here on mActivity must be non-null. It supplies the title string and, later, the
        // fragment manager for the serial dialog.
        title = mActivity.getString(R.string.title_card_phone);
        hvLayout.setTvTitle(title);
        hvLayout.setCallBack(new HeaderView.HeaderCallBack() {
            @Override
            public void OnBack() {
                if (mCallBack != null) {
                    mCallBack.OnCancel();
                }

            }
        });
        etPhoneCard.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit. An empty field, for example after the last digit is deleted,
                // disables the button and removes it from D-pad focus, so focus cannot rest on an
                // inert control.
                if (s.toString().isEmpty()) {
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

        // The IME "next" and "done" actions act as a press on the button, so the keyboard alone
        // can advance; the press is skipped while the field is empty because the button is
        // disabled.
        etPhoneCard.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) {
                if (btnLogin.isEnabled()) {
                    btnLogin.performClick();
                }
                // Returning true consumes the action even when the field is empty, so focus does
                // not move on to another view.
                return true;
            } else {
                return false;
            }
        });
        // The watcher only reacts to changes, so the button starts disabled here for the initially
        // empty field.
        btnLogin.setEnabled(false);
        btnLogin.setFocusable(false);
        etPhoneCard.requestFocus();
    }


    private void initView(View view) {
        hvLayout = (HeaderView) view.findViewById(R.id.hv_layout);
        etPhoneCard = (EditText) view.findViewById(R.id.et_phone_card);

        btnLogin = (Button) view.findViewById(R.id.btn_login);
        btnLogin.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_login) {
            // The keyboard is hidden before the next dialog appears over this one.
            Utilities.hideKeyboard(mActivity);
            final String cardNumber = etPhoneCard.getText().toString();
            phoneCardSerialFragment = PhoneCardSerialFragment.newInstance(new PhoneCardSerialFragment.CallBack() {
                @Override
                public void OnCancel() {
                    // A back from the serial step closes only that dialog, leaving this one open
                    // underneath with the typed number still in place. The getDialog check skips
                    // dismiss when that dialog is not showing.
                    if (phoneCardSerialFragment.getDialog() != null) {
                        phoneCardSerialFragment.dismiss();
                    }
                }

                @Override
                public void onNext() {
                    // Both forward paths close the serial dialog first and then notify this
                    // fragment's host, which decides whether this dialog closes too.
                    if (phoneCardSerialFragment.getDialog() != null) {
                        phoneCardSerialFragment.dismiss();
                    }
                    if (mCallBack != null) {
                        mCallBack.onNext();
                    }
                }

                @Override
                public void onSuccess() {
                    if (phoneCardSerialFragment.getDialog() != null) {
                        phoneCardSerialFragment.dismiss();
                    }
                    if (mCallBack != null) {
                        mCallBack.OnSuccess();
                    }
                }
            }, cardNumber, cardMobileVo, mItemVip, codeDiscount, mActivity);

            // Shown through the activity's fragment manager rather than as a child fragment, so it
            // is a separate dialog stacked above this one.
            phoneCardSerialFragment.show(mActivity.getFragmentManager(), "");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set again on each resume. A dialog's key listener sees keys before the focused view, so
        // returning true for these codes keeps remote digit and channel keys from reaching the
        // field.
        getDialog().setOnKeyListener((dialog, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                // consume digit and channel keys at dialog level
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
            return false;
        });
    }
}
