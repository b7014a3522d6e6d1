/*
 * Stand-in for the Firebase Analytics event helper: the analytics SDK is not part of this build,
 * so events are written to the log through Logger.
 */
package movies.fimplus.vn.andtv.utils;

import android.content.Context;
import android.os.Bundle;

import com.orhanobut.logger.Logger;

public class FirebaseTrack {
    public static final String EXIT_PLAYER = "ExitPlayer";
    public static final String CHANGE_URL = "ChangeUrl";
    public static final String RESTART_PLAYER = "RestartPlayer";
    public static final String SWITCH_NOT_4K = "SwitchNot4K";

    /**
     * Taken from getApplicationContext, so a long-lived instance does not hold on to an activity.
     */
    private final Context mContext;

    private FirebaseTrack(Context context) {
        mContext = context.getApplicationContext();
    }

    public static FirebaseTrack newInstance(Context context) {
        return new FirebaseTrack(context);
    }

    /**
     * Every overload ends here. The bundle is passed to Logger as a format argument, so it is
     * printed through its toString.
     */
    public void logEvent(String event, Bundle params) {
        Logger.d("FirebaseTrack event %s %s", event, params);
    }

    /**
     * Puts name and id into a new bundle under the keys "name" and "id"; null values are stored as
     * they are.
     */
    public void logEvent(String event, String name, String id) {
        Bundle params = new Bundle();
        params.putString("name", name);
        params.putString("id", id);
        logEvent(event, params);
    }

    /**
     * The error type becomes the event name, and message and title become its parameters.
     */
    public void logTypeError(String type, String message, String title) {
        Bundle params = new Bundle();
        params.putString("message", message);
        params.putString("title", title);
        logEvent(type, params);
    }
}
