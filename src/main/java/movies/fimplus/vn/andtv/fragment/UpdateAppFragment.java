/*
 * Shows an update prompt as a frameless dialog, with message text and Submit and Cancel buttons.
 * Button clicks are passed to the caller's CallBack. When the update is forced, Cancel is hidden,
 * so Submit is the only action left. Back presses are consumed on the buttons. Digit and channel
 * keys are swallowed at the dialog level, so the popup can't be skipped with remote keys.
 */
package movies.fimplus.vn.andtv.fragment;

import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import movies.fimplus.vn.andtv.R;

public class UpdateAppFragment extends DialogFragment implements View.OnClickListener {
    private View rootView;
    private CallBack mCallBack;
    private String mContent;
    private boolean isForceUpdate = false;
    protected TextView tvContent;
    protected Button btnCancel;
    protected Button btnSubmit;

    public interface CallBack {

        void OnCancel();

        void OnSubmit();
    }

    /**
     * Settings go straight into the instance's fields rather than an arguments Bundle. A null
     * callBack is allowed; in that case both buttons do nothing when clicked.
     */
    public static UpdateAppFragment newInstance(CallBack callBack, String content, boolean isForceUpdate) {
        UpdateAppFragment updateAppFragment = new UpdateAppFragment();
        updateAppFragment.mCallBack = callBack;
        updateAppFragment.mContent = content;
        updateAppFragment.isForceUpdate = isForceUpdate;
        updateAppFragment.setStyle(DialogFragment.STYLE_NO_FRAME, R.style.DialogSlideAnim);
        return updateAppFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.update_version, null);
        initView(rootView);
        return rootView;
    }

    // *** Init View *** //
    private void initView(View rootView) {
        // All three views must exist in update_version, because the buttons are used without null
        // checks here and in onViewCreated.
        tvContent = (TextView) rootView.findViewById(R.id.tv_content);
        btnCancel = (Button) rootView.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(this);
        btnSubmit = (Button) rootView.findViewById(R.id.btn_submit);
        btnSubmit.setOnClickListener(this);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The text is applied here rather than in initView. onCreateView always runs before this,
        // so tvContent is already bound.
        tvContent.setText(mContent);
        // *** check force update *** //
        if (isForceUpdate) btnCancel.setVisibility(View.GONE);
        else {
            btnCancel.setVisibility(View.VISIBLE);
            btnCancel.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    //consume back key so the update popup stays open
                    return keyCode == KeyEvent.KEYCODE_BACK;
                }
            });
        }
        btnSubmit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                //consume back key so the update popup stays open
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
    }

    @Override
    public void onClick(View view) {
        // The click is routed by view id, so this one listener serves both buttons.
        if (view.getId() == R.id.btn_cancel){
            if (mCallBack != null) mCallBack.OnCancel();
        }else if (view.getId() == R.id.btn_submit){
            if (mCallBack != null) mCallBack.OnSubmit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This listener is installed on every resume, so it replaces any previous dialog key
        // listener. It returns true only on ACTION_DOWN of 0–9 or CHANNEL_UP/DOWN. Key-up events
        // and all other keys return false and get normal handling.
        getDialog().setOnKeyListener((dialog, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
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
