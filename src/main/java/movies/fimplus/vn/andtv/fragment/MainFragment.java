/*
 * A DialogFragment with no behavior of its own. It holds public loading and message dialogs, a
 * callback and an activity as fields.
 */
package movies.fimplus.vn.andtv.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;

import movies.fimplus.vn.andtv.callback.MainCallBack;

public class MainFragment extends DialogFragment {

    public Dialog mLoaddingDialog, mMessageDialog;
    public MainCallBack mCallBack;
    public Activity mActivity;
}
