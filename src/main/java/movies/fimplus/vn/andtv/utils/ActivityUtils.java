/*
 * Static helpers that start the app's screens from a given Activity. They can relaunch the
 * package's launch intent in a new task, open the details screen with a string payload and a kids
 * flag, return to the home screen, or check that an activity is still usable. None of them keeps
 * state, and each call builds its own new Intent.
 */
package movies.fimplus.vn.andtv.utils;

import android.app.Activity;
import android.content.Intent;

import movies.fimplus.vn.andtv.activity.DetailsActivity;
import movies.fimplus.vn.andtv.activity.HomeActivity;

public class ActivityUtils {

    public static void restartApp(Activity activity) {
        Intent mStartActivity = activity.getBaseContext().getPackageManager().getLaunchIntentForPackage(activity.getBaseContext().getPackageName());
        // FLAG_ACTIVITY_CLEAR_TASK only takes effect together with NEW_TASK; it clears the
        // existing task before the launch activity starts, so back navigation cannot return to the
        // old screens.
        mStartActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        activity.startActivity(mStartActivity);
    }

    public static void startActivityDetails(Activity activity, String object, String type) {
        // The kids extra is true only for an exact match with TYPE_KIDS_MOVIE. A null or empty
        // type, or TYPE_KIDS ("Collection"), takes the else branch with false.
        if(type!=null && !type.isEmpty() && type.equals(Constants.TYPE_KIDS_MOVIE)){
            Intent intent = new Intent(activity, DetailsActivity.class);
            intent.putExtra("data", object);
            intent.putExtra("kids",true);
            activity.startActivity(intent);
        }else{
            Intent intent = new Intent(activity, DetailsActivity.class);
            intent.putExtra("data", object);
            intent.putExtra("kids",false);
            activity.startActivity(intent);
        }
    }

    public static void startMainClearTop(Activity activity){
        Intent intent = new Intent(activity, HomeActivity.class);
        // With CLEAR_TOP, if HomeActivity is already in the task, the activities above it are
        // finished instead of a second copy being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    public static boolean checkActivity(Activity activity){
        if(activity!=null && !activity.isFinishing())
            return true;
        else return false;
    }
}
