/*
 * Shows a frameless, slide-animated dialog from the momo_app_fragment layout. Its only wired
 * control is the header back action, which dismisses the dialog. Create it through newInstance so
 * the style is set before it is shown. onCreateView finds the header view, and onViewCreated then
 * titles it and hooks up its callback. While resumed, key-down events for the digits 0–9 and
 * channel up/down are consumed by the dialog.
 */
package movies.fimplus.vn.andtv.fragment.momo;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import movies.fimplus.vn.andtv.R;
import movies.fimplus.vn.andtv.customview.HeaderView;

public class DownloadAppFragment extends DialogFragment {

    protected HeaderView hvLayout;
    private View rootView;
    private Activity mActivity;

    public static DownloadAppFragment newInstance(Activity mActivity) {
        Bundle args = new Bundle();
        DownloadAppFragment fragment = new DownloadAppFragment();
        // The style must be set before the dialog is created, which is why it is applied here
        // rather than in a lifecycle method.
        fragment.setStyle(STYLE_NO_FRAME, R.style.DialogSlideAnim);
        fragment.setArguments(args);
        // The Activity is held in a plain field, not in the arguments Bundle, so a fragment the
        // system recreates has a null mActivity until onViewCreated takes the attached Activity.
        fragment.mActivity = mActivity;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the layout's root layout parameters are not resolved
        // against any container.
        rootView = inflater.inflate(R.layout.momo_app_fragment, null);
        initView(rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Uses mActivity from newInstance, or the attached Activity when the system recreated this fragment.
        if (mActivity == null) {
            mActivity = getActivity();
        }
        // This relies on onCreateView having run initView first, so hvLayout is already bound.
        hvLayout.setTvTitle(mActivity.getString(R.string.str_back));
        hvLayout.getIvBack().setVisibility(View.VISIBLE);
        hvLayout.setCallBack(new HeaderView.HeaderCallBack() {
            @Override
            public void OnBack() {
                // getDialog can be null if the fragment is not showing as a dialog, so it is
                // checked before dismissing.
                if (getDialog() != null) {
                    getDialog().dismiss();
                }
            }
        });
    }

    private void initView(View rootView) {
        hvLayout = (HeaderView) rootView.findViewById(R.id.hv_layout);
    }


    @Override
    public void onResume() {
        super.onResume();
        // The listener is installed again on every resume and replaces any earlier one; getDialog
        // is assumed non-null because the fragment is shown as a dialog.
        getDialog().setOnKeyListener((dialogInterface, keyCode, keyEvent) -> {
            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_0 || keyCode == KeyEvent.KEYCODE_1 || keyCode == KeyEvent.KEYCODE_2
                        || keyCode == KeyEvent.KEYCODE_3 || keyCode == KeyEvent.KEYCODE_4 || keyCode == KeyEvent.KEYCODE_5
                        || keyCode == KeyEvent.KEYCODE_6 || keyCode == KeyEvent.KEYCODE_7 || keyCode == KeyEvent.KEYCODE_8
                        || keyCode == KeyEvent.KEYCODE_9 || keyCode == KeyEvent.KEYCODE_CHANNEL_UP || keyCode == KeyEvent.KEYCODE_CHANNEL_DOWN) {

                    return true;
                }
            }
            // Key-up events and all other keys, Back included, return false so the dialog's
            // default handling still runs.
            return false;
        });
    }
}
