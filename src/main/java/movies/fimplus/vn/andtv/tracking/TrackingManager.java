/*
 * Stand-in for the analytics tracking manager: it forwards events to FirebaseTrack, which logs
 * them.
 */
package movies.fimplus.vn.andtv.tracking;

import android.content.Context;
import android.os.Bundle;

import movies.fimplus.vn.andtv.utils.FirebaseTrack;

public class TrackingManager {
    private final FirebaseTrack mFirebaseTrack;

    private TrackingManager(Context context) {
        mFirebaseTrack = FirebaseTrack.newInstance(context);
    }

    public static TrackingManager newInstance(Context context) {
        return new TrackingManager(context);
    }

    public void sendEvent(String name, Bundle params) {
        mFirebaseTrack.logEvent(name, params);
    }
}
