/*
 * Broadcast receiver that passes each connectivity change on to its registered listeners.
 * onReceive checks the action, asks Utilities.isNetworkAvailable once, and then calls either
 * networkAvailable or networkUnavailable on every listener in registration order.
 */
package movies.fimplus.vn.andtv.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Connectivity receiver, registered for CONNECTIVITY_ACTION: tells its listeners when the network
 * comes up or goes away.
 */
public class NetworkStateReceiver extends BroadcastReceiver {

    public interface NetworkStateReceiverListener {
        void networkAvailable();

        void networkUnavailable();
    }

    private final List<NetworkStateReceiverListener> mListeners = new ArrayList<>();

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions are ignored, so the receiver being registered for more intents does not
        // trigger any callbacks.
        if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) return;
        boolean available = Utilities.isNetworkAvailable(context);
        for (NetworkStateReceiverListener listener : mListeners) {
            if (available) {
                listener.networkAvailable();
            } else {
                listener.networkUnavailable();
            }
        }
    }

    /**
     * There is no duplicate check: a listener added twice is called twice for each broadcast.
     */
    public void addListener(NetworkStateReceiverListener listener) {
        mListeners.add(listener);
    }
}
