package movies.fimplus.vn.andtv.v2;

import android.net.Uri;
import android.text.TextUtils;

/**
 * Builds image URLs: a resized WebP variant for a given width and aspect ratio, or the original.
 */
public class ImageUtils {

    public enum ImageRatio {
        R16_9(16, 9);

        private final int width;
        private final int height;

        ImageRatio(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    /**
     * Adds the width, height and format query parameters to the image URL, e.g. w=200, h=112,
     * format=webp for R16_9.
     */
    public static String imageUrlBuildWebP(String url, int width, ImageRatio ratio) {
        if (TextUtils.isEmpty(url)) return url;
        return Uri.parse(url).buildUpon()
                .appendQueryParameter("w", String.valueOf(width))
                .appendQueryParameter("h", String.valueOf(width * ratio.height / ratio.width))
                .appendQueryParameter("format", "webp")
                .build().toString();
    }

    public static String imageUrlBuildOriginal(String url) {
        return url;
    }
}
