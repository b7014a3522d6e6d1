/*
 * Shows a static MoMo-app screen in a frameless dialog, with a header whose back arrow dismisses
 * it. A screen view is recorded with the tracker when the view is created. While resumed, it
 * consumes digit and channel keys so they do nothing here.
 */
package movies.fimplus.vn.andtv.paymentv2.momo;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import movies.fimplus.vn.andtv.R;
import movies.fimplus.vn.andtv.UIApplication;
import movies.fimplus.vn.andtv.customview.HeaderView;
import movies.fimplus.vn.andtv.userbehaviour.TrackConstants;

public class DownloadAppFragment extends DialogFragment {
    protected HeaderView hvLayout;

    private View rootView;

    private Activity mActivity;

    /**
     * The activity is stored directly on the instance and supplies the title string. The bundle is
     * empty.
     */
    public static DownloadAppFragment newInstance(Activity activity) {
        Bundle bundle = new Bundle();
        DownloadAppFragment downloadAppFragment = new DownloadAppFragment();
        downloadAppFragment.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogSlideAnim);
        downloadAppFragment.setArguments(bundle);
        downloadAppFragment.mActivity = activity;
        return downloadAppFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.momo_app_fragment, null);
        initView(rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UIApplication.getAppTracker().setScreen(TrackConstants.SCREEN_MOMO_DOWNLOAD_APP);
        hvLayout.setTvTitle(mActivity.getString(R.string.str_back));
        hvLayout.getIvBack().setVisibility(View.VISIBLE);
        // getDialog can be null if the fragment is not shown as a dialog, so dismissal is guarded.
        hvLayout.setCallBack(new HeaderView.HeaderCallBack() {
            @Override
            public void OnBack() {
                if (getDialog() != null) {
                    getDialog().dismiss();
                }

            }
        });
    }


    private void initView(View view) {
        hvLayout = (HeaderView) view.findViewById(R.id.hv_layout);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returns true, consuming the key, only on ACTION_DOWN of 0–9 or channel up/down. For
        // example, a KEYCODE_5 press is swallowed, while BACK or any key release returns false and
        // keeps its normal handling.
        getDialog().setOnKeyListener((dialog, keyCode, event) ->
                event.getAction() == KeyEvent.ACTION_DOWN &&
                        (keyCode == KeyEvent.KEYCODE_0 || keyCode == KeyEvent.KEYCODE_1 ||
                                keyCode == KeyEvent.KEYCODE_2 || keyCode == KeyEvent.KEYCODE_3 ||
                                keyCode == KeyEvent.KEYCODE_4 || keyCode == KeyEvent.KEYCODE_5 ||
                                keyCode == KeyEvent.KEYCODE_6 || keyCode == KeyEvent.KEYCODE_7 ||
                                keyCode == KeyEvent.KEYCODE_8 || keyCode == KeyEvent.KEYCODE_9 ||
                                keyCode == KeyEvent.KEYCODE_CHANNEL_UP || keyCode == KeyEvent.KEYCODE_CHANNEL_DOWN )
        );
    }
}
