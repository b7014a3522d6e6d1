/*
 * Fetches a popup definition from the notification service and shows it as a PopupDialog on the
 * given activity. checkPopup() shows a dialog that is not kept anywhere. checkPopup(Boolean) first
 * dismisses the dialog held in HomeActivity.mHomePopupDialog and stores the new one there, so only
 * one home popup stays referenced. Request failures and exceptions while showing are ignored, so
 * the caller gets neither a popup nor an error.
 */
package movies.fimplus.vn.andtv.manager;

import android.app.Activity;
import android.app.DialogFragment;

import movies.fimplus.vn.andtv.activity.HomeActivity;
import movies.fimplus.vn.andtv.popup.PopupDialog;
import movies.fimplus.vn.andtv.popup.PopupModel;
import movies.fimplus.vn.andtv.service.ServiceUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PopupManager {

    private Activity mContext;
    private CallBack mCallBack;

    public PopupManager(Activity pContext, CallBack callBack) {
        mContext = pContext;
        mCallBack = callBack;
    }

    public void checkPopup() {
        ServiceUtils.createNotificationBihavior(mContext).getPopup().enqueue(new Callback<PopupModel>() {
            @Override
            public void onResponse(Call<PopupModel> call, Response<PopupModel> response) {
                try {
                    // An unsuccessful response or an empty body simply shows nothing.
                    if (response != null && response.isSuccessful()) {
                        PopupModel popupModel = response.body();
                        if (popupModel != null) {
                            DialogFragment popupDialog = PopupDialog.newInstance(mContext, popupModel);
                            // The dialog is created either way but shown only while the activity
                            // is still active; any exception from show is swallowed by the
                            // surrounding catch.
                            if(mContext != null && !mContext.isFinishing())
                            popupDialog.show(mContext.getFragmentManager(), PopupDialog.TAG);
                        }
                    }
                } catch (Exception ex) {
                }
            }

            @Override
            public void onFailure(Call<PopupModel> call, Throwable t) {

            }
        });
    }

    /**
     * Does nothing when show is false.
     */
    public void checkPopup(Boolean show) {
        if (show) {
            // The old home popup is dismissed before the request starts, so it disappears even if
            // the new request fails or returns nothing.
            if (HomeActivity.mHomePopupDialog != null
                    && HomeActivity.mHomePopupDialog.getDialog() != null) {
                HomeActivity.mHomePopupDialog.getDialog().dismiss();
            }

            ServiceUtils.createNotificationBihavior(mContext).getPopup().enqueue(new Callback<PopupModel>() {
                @Override
                public void onResponse(Call<PopupModel> call, Response<PopupModel> response) {
                    try {
                        if (response != null && response.isSuccessful()) {
                            PopupModel popupModel = response.body();
                            if (popupModel != null) {
                                // The static reference is replaced even if the activity is
                                // finishing and the new dialog is never shown.
                                HomeActivity.mHomePopupDialog = PopupDialog.newInstance(mContext, popupModel);
                                if(mContext != null && !mContext.isFinishing())
                                HomeActivity.mHomePopupDialog.show(mContext.getFragmentManager(), PopupDialog.TAG);
                            }
                        }
                    } catch (Exception ex) {
                    }
                }

                @Override
                public void onFailure(Call<PopupModel> call, Throwable t) {

                }
            });
        }
    }

    public interface CallBack {

    }

}
