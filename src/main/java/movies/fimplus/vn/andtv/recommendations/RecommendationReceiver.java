/*
 * When the device finishes booting, sets a repeating alarm that starts
 * UpdateRecommendationsService about every half hour.
 */
package movies.fimplus.vn.andtv.recommendations;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class RecommendationReceiver extends BroadcastReceiver {
    // Elapsed time since boot at which the first update fires.
    private static final long INITIAL_DELAY = 5000;

    @Override
    public void onReceive(Context context, Intent intent) {

        // Any other broadcast action is ignored.
        if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            scheduleRecommendationUpdate(context);
        }
    }


    private void scheduleRecommendationUpdate(Context context) {
        AlarmManager alarmManager = (AlarmManager) (context.getSystemService(Context.ALARM_SERVICE));
        // ELAPSED_REALTIME_WAKEUP counts from boot and can wake the device. The inexact repeat
        // lets the system group this alarm with others, so runs may drift from the exact half-hour
        // mark.
        alarmManager.setInexactRepeating(
                AlarmManager.ELAPSED_REALTIME_WAKEUP,
                INITIAL_DELAY,
                AlarmManager.INTERVAL_HALF_HOUR,
                PendingIntent.getService(
                        context,
                        0,
                        new Intent(context, UpdateRecommendationsService.class),
                        0));
    }
}
