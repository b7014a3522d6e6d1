/*
 * Shows a frameless dialog confirming that a card was added. It displays the holder name, the card
 * number, a brand image looked up from that number, and a masked expiry. newInstance stores the
 * caller's values in fields, onCreateView inflates and binds the views, and onViewCreated fills
 * them and gives focus to the submit button. Closing through the submit button or the header's
 * back action dismisses the dialog and then calls CallBack.OnSuccess. Only the button path also
 * records a tracking event.
 */
package movies.fimplus.vn.andtv.fragment;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.percent.PercentRelativeLayout;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.devmarvel.creditcardentry.internal.CreditCardUtil;
import com.devmarvel.creditcardentry.library.CardType;
import com.orhanobut.logger.Logger;

import movies.fimplus.vn.andtv.R;
import movies.fimplus.vn.andtv.UIApplication;
import movies.fimplus.vn.andtv.customview.HeaderView;

public class AddVisaSuccessFragment extends DialogFragment implements View.OnClickListener {

    private CallBack mCallBack;
    private Activity mActivity;
    protected Button btnSubmit;
    protected TextView tvName, tvDate, tvNumber;
    protected PercentRelativeLayout rmCard;
    protected ImageView typeCard;
    protected HeaderView hvLayout;
    private int image;
    private String mNumber, mName, mDaString;


    /**
     * Inputs go into fields, not the arguments Bundle, which stays empty. The DialogSlideAnim
     * theme is applied with STYLE_NO_FRAME.
     */
    public static AddVisaSuccessFragment newInstance(Activity activity,
                                                     CallBack callBack,
                                                     String name,
                                                     String number,
                                                     String date) {
        Bundle args = new Bundle();
        AddVisaSuccessFragment fragment = new AddVisaSuccessFragment();
        fragment.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogSlideAnim);
        fragment.setArguments(args);
        fragment.mActivity = activity;
        fragment.mCallBack = callBack;
        fragment.mName = name;
        fragment.mNumber = number;
        fragment.mDaString = date;
        return fragment;
    }

    @Override
    public void onClick(View v) {

        // Both button ids run the same steps: dismiss if a dialog exists, notify the callback if
        // one was given, then log the tracking event. The event is logged even when the callback
        // is null.
        if (v.getId() == R.id.btn_next) {
            if(getDialog()!=null){
                getDialog().dismiss();
            }
            if (mCallBack != null) {
                mCallBack.OnSuccess();
            }
            UIApplication.getAppTracker().trackEvent("sync_visa_profile_success", "touch");
        } else if (v.getId() == R.id.btn_submit) {
            if(getDialog()!=null){
                getDialog().dismiss();
            }
            if (mCallBack != null) {
                mCallBack.OnSuccess();
            }
            UIApplication.getAppTracker().trackEvent("sync_visa_profile_success", "touch");
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        hvLayout.setTvTitle(getString(R.string.title_addcard_success));
        // The header's back action closes the dialog and reports OnSuccess just like the button,
        // but records no tracking event.
        hvLayout.setCallBack(new HeaderView.HeaderCallBack() {
            @Override
            public void OnBack() {
                if (getDialog() != null) {
                    getDialog().dismiss();
                }
                if (mCallBack != null) {
                    mCallBack.OnSuccess();
                }
            }
        });
        // findCardType picks the brand from the raw number. If it or the resource lookup throws,
        // the trace is printed and the ImageView keeps whatever image the layout gave it.
        try {
            CardType type = CreditCardUtil.findCardType(mNumber);
            typeCard.setImageResource(type.frontResource);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The expiry is always shown as this fixed mask, whatever date was passed in.
        tvDate.setText("**/**");
        tvName.setText(mName);
        tvNumber.setText(mNumber);
        btnSubmit.requestLayout();
        // Focus goes to the submit button so the remote's select key acts on it as soon as the
        // dialog appears.
        btnSubmit.requestFocus();

    }

    private void initView(View rootView) {
        hvLayout = (HeaderView) rootView.findViewById(R.id.hv_layout);
        tvName = (TextView) rootView.findViewById(R.id.tv_name);
        tvNumber = (TextView) rootView.findViewById(R.id.tv_number);
        tvDate = (TextView) rootView.findViewById(R.id.tv_date);
        rmCard = (PercentRelativeLayout) rootView.findViewById(R.id.rm_card);

        btnSubmit = (Button) rootView.findViewById(R.id.btn_submit);
        btnSubmit.setOnClickListener(this);
        typeCard = (ImageView) rootView.findViewById(R.id.type_card);

    }

    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is inflated without a parent, so the root's layout_ attributes are not resolved
        // against container.
        rootView = inflater.inflate(R.layout.add_card_success, null);
        initView(rootView);
        return rootView;
    }

    @Override
    public void onResume() {

        super.onResume();
        // getDialog() can return null, for example when the fragment is not shown as a dialog. The
        // resulting exception is logged, and no key filter is installed.
        try {
            // Swallow digit and channel keys while this dialog is shown
            getDialog().setOnKeyListener((dialog, keyCode, event) -> {
                // Only key-down events are consumed. Key-up events for the same keys reach the
                // final return false and pass on.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_0 ||
                        keyCode == KeyEvent.KEYCODE_1 ||
                        keyCode == KeyEvent.KEYCODE_2 ||
                        keyCode == KeyEvent.KEYCODE_3 ||
                        keyCode == KeyEvent.KEYCODE_4 ||
                        keyCode == KeyEvent.KEYCODE_5 ||
                        keyCode == KeyEvent.KEYCODE_6 ||
                        keyCode == KeyEvent.KEYCODE_7 ||
                        keyCode == KeyEvent.KEYCODE_8 ||
                        keyCode == KeyEvent.KEYCODE_9 ||
                        keyCode == KeyEvent.KEYCODE_CHANNEL_DOWN ||
                        keyCode == KeyEvent.KEYCODE_CHANNEL_UP) {
                        return true;
                    }
                }

                return false;
            });
        } catch (Exception e) {
            Logger.e("Resume error!", e);
        }
    }

    /**
     * The caller implements this. OnSuccess fires after the dialog is dismissed from the submit
     * button or the header's back action.
     */
    public interface CallBack {
        void OnSuccess();
    }
}
