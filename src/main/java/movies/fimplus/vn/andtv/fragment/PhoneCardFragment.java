/*
 * First step of a phone-card top-up, shown as a dialog where the user types the card number. The
 * next button is enabled and focusable only while the field is non-empty. Pressing it opens
 * PhoneCardSerialFragment with that number plus the card type, VIP item and discount held here.
 * The serial dialog's onNext and onSuccess are relayed to this fragment's own CallBack once the
 * serial dialog is dismissed. Every collaborator is set by newInstance before the dialog is shown,
 * and onViewCreated and onClick need mActivity to be non-null.
 */
package movies.fimplus.vn.andtv.fragment;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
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

import movies.fimplus.vn.andtv.R;
import movies.fimplus.vn.andtv.UIApplication;
import movies.fimplus.vn.andtv.customview.HeaderView;
import movies.fimplus.vn.andtv.model.ItemVip;
import movies.fimplus.vn.andtv.model.billing.CodeDiscount;
import movies.fimplus.vn.andtv.model.payment.CardMobileVo;
import movies.fimplus.vn.andtv.userbehaviour.TrackConstants;
import movies.fimplus.vn.andtv.utils.Utilities;

public class PhoneCardFragment extends DialogFragment implements View.OnClickListener {

    private View rootView;
    private String title;
    private Activity mActivity;
    /**
     * Receives the serial step's outcome; it may be null, so each relay checks it first.
     */
    private CallBack mCallBack;
    /**
     * Card type passed unchanged to the serial step, which sends its getCode() with the deposit
     * request.
     */
    private CardMobileVo cardMobileVo;
    private ItemVip mItemVip;
    private CodeDiscount codeDiscount;
    protected HeaderView hvLayout;
    protected EditText etPhoneCard;
    protected Button btnLogin;
    /**
     * Kept in a field so the anonymous callbacks can dismiss the very dialog that invoked them; it
     * is replaced on each click.
     */
    private PhoneCardSerialFragment phoneCardSerialFragment;

    /**
     * Collaborators go straight into fields; the arguments Bundle stays empty.
     */
    public static PhoneCardFragment newInstance(CallBack callBack, CardMobileVo cardMobileVo, ItemVip itemVip, CodeDiscount codeDiscount, Activity activity) {

        Bundle args = new Bundle();
        PhoneCardFragment fragment = new PhoneCardFragment();
        fragment.setStyle(2, R.style.DialogSlideAnim);
        fragment.mCallBack = callBack;
        fragment.mActivity = activity;
        fragment.mItemVip = itemVip;
        fragment.cardMobileVo = cardMobileVo;
        fragment.codeDiscount = codeDiscount;
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the dialog window alone sizes the root view.
        rootView = inflater.inflate(R.layout.phone_card_fragment, null);
        initView(rootView);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reads the title through mActivity, so the factory must have received a non-null
        // activity.
        title = mActivity.getString(R.string.title_card_phone);
        UIApplication.getAppTracker().setScreen(TrackConstants.SCREEN_SELECT_PHONECARD_CARDNUMNER);
        hvLayout.setTvTitle(title);
        hvLayout.setCallBack(new HeaderView.HeaderCallBack() {

            @Override
            public void OnBack() {
                dismiss();
            }
        });
        etPhoneCard.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-empty text enables the button, spaces included; the format is not
                // checked. Typing "1" enables it, and deleting back to "" disables it and makes it
                // unfocusable, so D-pad navigation cannot land on it.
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
        // Done or Next on the keyboard acts like pressing the button; while it is disabled,
        // the click is skipped, so an empty number is never submitted.
        etPhoneCard.setOnEditorActionListener((TextView v, int actionId, KeyEvent event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                if (btnLogin.isEnabled()) {
                    btnLogin.performClick();
                }
                return true;
            }
            return false;
        });
        // The watcher fires only on changes, so the empty starting field needs this explicit
        // disabled state.
        btnLogin.setEnabled(false);
        btnLogin.setFocusable(false);
        // Focus starts in the field, so remote or keyboard input goes there first.
        etPhoneCard.requestFocus();

    }

    private void initView(View root) {
        hvLayout = root.findViewById(R.id.hv_layout);
        etPhoneCard = root.findViewById(R.id.et_phone_card);
        btnLogin = root.findViewById(R.id.btn_login);
        btnLogin.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_login) {
            UIApplication.getAppTracker().trackEvent(TrackConstants.ACTION_CLICK_BUTTON_PHONECARD_NUMBER_NEXT, "touch");
            Utilities.hideKeyboard(mActivity);
            // The number is taken exactly as typed, untrimmed, and becomes the serial step's card
            // number.
            String cardNumber = etPhoneCard.getText().toString();
            phoneCardSerialFragment = PhoneCardSerialFragment.newInstance(new PhoneCardSerialFragment.CallBack() {
                @Override
                public void onNext() {
                    // Both branches dismiss the serial dialog only while it still has one, then
                    // forward the result. This fragment itself stays open here.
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
            // Shown with an empty tag on the activity's fragment manager, stacked over this
            // still-open dialog.
            phoneCardSerialFragment.show(mActivity.getFragmentManager(), "");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Consume digit and channel up/down key presses on the dialog
        getDialog().setOnKeyListener((DialogInterface dialog, int keyCode, KeyEvent event) -> event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_0 || keyCode == KeyEvent.KEYCODE_1 || keyCode == KeyEvent.KEYCODE_2
                || keyCode == KeyEvent.KEYCODE_3 || keyCode == KeyEvent.KEYCODE_4 || keyCode == KeyEvent.KEYCODE_5 || keyCode == KeyEvent.KEYCODE_6 || keyCode == KeyEvent.KEYCODE_7
                || keyCode == KeyEvent.KEYCODE_8 || keyCode == KeyEvent.KEYCODE_9 || keyCode == KeyEvent.KEYCODE_CHANNEL_UP || keyCode == KeyEvent.KEYCODE_CHANNEL_DOWN));
    }

    /**
     * onNext follows a deposit that left the balance below the price; OnSuccess follows one that
     * reached it.
     */
    public interface CallBack {
        void onNext();

        void OnSuccess();

    }
}
