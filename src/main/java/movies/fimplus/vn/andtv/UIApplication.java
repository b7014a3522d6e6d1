/*
 * Sets up process-wide services and sends analytics events. onCreate replaces any logger adapters
 * with a single Android adapter, then creates the AppTracker that getAppTracker returns to any
 * caller. Each send method puts its values into a new Bundle under keys taken from Constants and
 * passes it to a new FirebaseTrack under a fixed event name. No state is shared between the send
 * calls.
 */
package movies.fimplus.vn.andtv;

import android.app.Application;
import android.os.Bundle;

import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;

import movies.fimplus.vn.andtv.userbehaviour.AppTracker;
import movies.fimplus.vn.andtv.utils.Constants;
import movies.fimplus.vn.andtv.utils.FirebaseTrack;

/**
 * The app's Application: sets up logging and owns the process-wide AppTracker. The GTM screen and
 * event helpers go to FirebaseTrack, which logs them.
 */
public class UIApplication extends Application {
    /**
     * Null until onCreate runs. After that it holds the one tracker built with this Application as
     * its context.
     */
    private static AppTracker sAppTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        // Clearing first leaves exactly one Android adapter registered, so no log line is printed
        // twice by adapters that were added earlier.
        Logger.clearLogAdapters();
        Logger.addLogAdapter(new AndroidLogAdapter());
        sAppTracker = new AppTracker(this);
    }

    public static AppTracker getAppTracker() {
        return sAppTracker;
    }

    public void sendScreen(String screenName) {
        Bundle params = new Bundle();
        params.putString(Constants.GtmKeyVariable.screenType.getValue(), screenName);
        FirebaseTrack.newInstance(this).logEvent("screen_view", params);
    }

    public void sendGtmEvent(Constants.GtmEventCategory category, String label, Constants.GtmEventAction action) {
        Bundle params = new Bundle();
        params.putString(Constants.GtmEventDefine.eventCategory.getValue(), category.getValue());
        params.putString(Constants.GtmEventDefine.eventLabel.getValue(), label);
        params.putString(Constants.GtmEventDefine.eventAction.getValue(), action.getValue());
        // The event name and all three parameter keys come from GtmEventDefine. The category and
        // action enums are sent as their string values, and the label is sent as given.
        FirebaseTrack.newInstance(this).logEvent(Constants.GtmEventDefine.eventName.getValue(), params);
    }

    public void sendCommonCustomData(String userId, boolean isVip, String screenName) {
        Bundle params = new Bundle();
        params.putString(Constants.GtmKeyVariable.userID.getValue(), userId);
        // The boolean becomes one of two labels: true is sent as VIP and false as FREE.
        params.putString(Constants.GtmKeyVariable.userType.getValue(), isVip ? "VIP" : "FREE");
        params.putString(Constants.GtmKeyVariable.screenType.getValue(), screenName);
        FirebaseTrack.newInstance(this).logEvent("common_custom_data", params);
    }
}
