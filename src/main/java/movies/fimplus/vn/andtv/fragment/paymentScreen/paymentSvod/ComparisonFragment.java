/*
 * Shows a frameless dialog where the user picks a standard or a premium package, and reports the
 * choice through a ComparisonCallBack. Clicking either button sends the matching callback and then
 * logs a "click_type_package" tracking event. Backing out through the header icon or the Back key
 * calls onCancel and closes the dialog. When isHasNormalPackage is set, the standard button is
 * disabled so only premium can be picked, and focus starts on premium for remote-control
 * navigation. Once resumed, the dialog also swallows digit and channel keys.
 */
package movies.fimplus.vn.andtv.fragment.paymentScreen.paymentSvod;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.orhanobut.logger.Logger;

import movies.fimplus.vn.andtv.R;
import movies.fimplus.vn.andtv.UIApplication;
import movies.fimplus.vn.andtv.callback.ComparisonCallBack;
import movies.fimplus.vn.andtv.customview.HeaderView;
import movies.fimplus.vn.andtv.utils.SFUtils;
import movies.fimplus.vn.andtv.utils.Utilities;

public class ComparisonFragment extends DialogFragment {
    private Activity mActivity;
    private Button btnNormal;
    private Button btnPremium;
    /**
     * When true, onViewCreated makes the standard button disabled and unfocusable; it defaults to
     * false, so both buttons work unless it is set.
     */
    private boolean isHasNormalPackage = false;
    /**
     * Receives onNormalPackage, onPremiumPackage and onCancel; only the cancel path checks it for
     * null before the call.
     */
    private ComparisonCallBack callBack;
    private SFUtils sfUtils;
    protected HeaderView hvLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The frameless style and slide-animation theme are set here in onCreate, before the
        // dialog is built.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogSlideAnim);
        sfUtils = new SFUtils(mActivity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_comparison, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        btnNormal = view.findViewById(R.id.btn_normal_package);
        btnPremium = view.findViewById(R.id.btn_premium_package);
        hvLayout = view.findViewById(R.id.hv_layout);

        if (isHasNormalPackage) {
            btnNormal.setEnabled(false);
            btnNormal.setFocusable(false);
        }
        // The header's own callback is cleared, and back handling is attached straight to its back
        // icon below.
        hvLayout.setCallBack(null);
        hvLayout.getIvBack().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed even when no callback is set, so backing out always
                // closes it.
                if (callBack != null) {
                    callBack.onCancel();
                }
                dismiss();
            }
        });
        // A dialog holds a single key listener, so the one installed in onResume replaces this
        // back-key handler once the fragment resumes and repeats its Back handling.
        this.getDialog().setOnKeyListener((dialog, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                // Routing Back through performClick makes the key and the on-screen icon share the
                // same cancel-then-dismiss path.
                hvLayout.getIvBack().performClick();
                return true;
            } else {
                return false;
            }
        });
        hvLayout.setTvTitle(getString(R.string.register_package_title));
        btnNormal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utilities.startButtonDelay(2000, btnNormal);
                callBack.onNormalPackage();
                try {
                    // Tracking runs after the callback, and any exception from it is printed and
                    // swallowed, so a tracker failure cannot undo or interrupt the package choice.
                    UIApplication.getAppTracker().trackEvent("click_type_package", "touch", "standard");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        btnPremium.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utilities.startButtonDelay(2000, btnPremium);
                callBack.onPremiumPackage();
                try {
                    UIApplication.getAppTracker().trackEvent("click_type_package", "touch", "premium");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Premium gets the initial focus, so a D-pad user lands on it even when standard is
        // disabled below.
        btnPremium.requestFocus();

        // This repeats the earlier disable and also clears focusable-in-touch-mode, so the
        // standard button cannot take focus in either input mode.
        if (isHasNormalPackage) {
            btnNormal.setEnabled(false);
            btnNormal.setFocusable(false);
            btnNormal.setFocusableInTouchMode(false);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);


    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    @Override
    public void onResume() {
        super.onResume();
        // getDialog() can be null, for example when the fragment is not shown as a dialog; the
        // resulting exception is logged and no key listener is installed.
        try {
            // Swallow number and channel keys while the dialog is shown
            this.getDialog().setOnKeyListener((dialog, keyCode, event) -> {
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    hvLayout.getIvBack().performClick();
                    return true;
                }
                if (event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_0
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
                        || keyCode == KeyEvent.KEYCODE_CHANNEL_DOWN)) {
                    return true;
                }
                // Every other key, such as D-pad moves and Enter, falls through to the dialog's
                // default handling, so focus movement and button clicks still work.
                return false;
            });
        } catch (Exception e) {
            Logger.e("Resume error!", e);
        }
    }
}
