/*
 * Builds the URIs for stored search rows: a base URI for the provider's authority, a "search" path
 * under it, and a helper that appends a row id to that path.
 */
package movies.fimplus.vn.andtv.searchable;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

public class VideoContract {

    public static final Uri BASE_CONTENT_URI = Uri.parse("content://movies.fimplus.vn.andtv");

    public static final class VideoEntry implements BaseColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath("search").build();


        public static Uri buildVideoUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }
    }

}
