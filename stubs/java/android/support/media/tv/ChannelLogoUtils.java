// Stand-in for the support TV provider library (com.android.support:support-tv-provider), which is not served; runs on android.media.tv.TvContract.
package android.support.media.tv;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.tv.TvContract;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;

public class ChannelLogoUtils {

    private static final String TAG = "ChannelLogoUtils";

    /**
     * Writes the logo as PNG to the channel's logo URI. Returns false when it can't be written.
     */
    public static boolean storeChannelLogo(Context context, long channelId, Bitmap logo) {
        try (OutputStream out = context.getContentResolver()
                .openOutputStream(TvContract.buildChannelLogoUri(channelId))) {
            boolean result = logo.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            return result;
        } catch (IOException | RuntimeException e) {
            Log.i(TAG, "Failed to store the logo of channel " + channelId, e);
            return false;
        }
    }
}
