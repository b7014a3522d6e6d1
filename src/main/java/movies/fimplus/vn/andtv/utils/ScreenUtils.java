package movies.fimplus.vn.andtv.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;

/**
 * Screen-size helpers; sizes are given as a percentage of the screen width or height.
 */
public class ScreenUtils {

    public static int getWScreenPercent(Context context, double percent) {
        return (int) (context.getResources().getDisplayMetrics().widthPixels * percent / 100);
    }

    public static int getHScreenPercent(Context context, double percent) {
        return (int) (context.getResources().getDisplayMetrics().heightPixels * percent / 100);
    }

    public static int getHeightScreen(Activity activity) {
        return getWidthHeightScreen(activity)[1];
    }

    /**
     * Returns {width, height} in pixels.
     */
    public static int[] getWidthHeightScreen(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    /**
     * True when the display's physical mode is at least 3840 pixels wide.
     */
    public static boolean isUHD(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return display.getMode().getPhysicalWidth() >= 3840;
        }
        return false;
    }
}
