package movies.fimplus.vn.andtv.v2;

import android.content.Context;

/**
 * utils.ScreenUtils plus a dp conversion for the v2 screens.
 */
public class ScreenUtils extends movies.fimplus.vn.andtv.utils.ScreenUtils {

    public static int dpToPxInt(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
