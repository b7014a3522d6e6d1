/*
 * Handles the end of a login begun from the details screen. On success it closes the login dialog
 * if one is open, then either runs the popup check or reloads the movie details. Cancel does
 * nothing.
 */
package movies.fimplus.vn.andtv.activity;

import movies.fimplus.vn.andtv.callback.MainCallBack;
import movies.fimplus.vn.andtv.manager.PopupManager;
import movies.fimplus.vn.andtv.utils.Constants;
import movies.fimplus.vn.andtv.utils.SFUtils;

class DetailsLoginCallBack implements MainCallBack {
    final DetailsActivity activity;
    DetailsLoginCallBack(DetailsActivity activity) {
        this.activity = activity;
    }
    @Override public void OnSuccess() {
        SFUtils sfUtils = new SFUtils(activity.mActivity);
        if (activity.loginRegisterFragment != null) {
            activity.loginRegisterFragment.dismiss();
        }
        // A set MoMo-popup flag sends control to the popup check, and the details reload is
        // skipped.
        if (sfUtils.getBoolean(Constants.enablePopupMoMo)) {
            PopupManager popupManager = new PopupManager(activity.mActivity, null);
            popupManager.checkPopup();
        } else {
            activity.getDetailsMovie(false);
        }
    }
    @Override public void OnCancel() {
    }
}
