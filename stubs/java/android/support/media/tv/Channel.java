// Stand-in for the support TV provider library (com.android.support:support-tv-provider), which is not served; runs on android.media.tv.TvContract.
package android.support.media.tv;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.support.media.tv.TvContractCompat.Channels;

/**
 * A row of the channels table, held as its column values.
 */
public final class Channel {

    private final ContentValues mValues;

    private Channel(ContentValues values) {
        mValues = values;
    }

    public long getId() {
        Long id = mValues.getAsLong(Channels._ID);
        return id == null ? -1 : id;
    }

    public String getDisplayName() {
        return mValues.getAsString(Channels.COLUMN_DISPLAY_NAME);
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues(mValues);
        values.remove(Channels._ID);
        return values;
    }

    /**
     * Reads the cursor's current row.
     */
    public static Channel fromCursor(Cursor cursor) {
        ContentValues values = new ContentValues();
        // Copies every column of the current row, with non-blob values stored as strings, so getId
        // parses the id from text. The library's fromCursor instead reads only the columns it
        // knows, each with its own type.
        DatabaseUtils.cursorRowToContentValues(cursor, values);
        return new Channel(values);
    }

    public static final class Builder {
        private final ContentValues mValues = new ContentValues();

        public Builder setType(String type) {
            mValues.put(Channels.COLUMN_TYPE, type);
            return this;
        }

        public Builder setDisplayName(String displayName) {
            mValues.put(Channels.COLUMN_DISPLAY_NAME, displayName);
            return this;
        }

        public Builder setDescription(String description) {
            mValues.put(Channels.COLUMN_DESCRIPTION, description);
            return this;
        }

        public Builder setAppLinkIntentUri(Uri appLinkIntentUri) {
            mValues.put(Channels.COLUMN_APP_LINK_INTENT_URI,
                    appLinkIntentUri == null ? null : appLinkIntentUri.toString());
            return this;
        }

        public Channel build() {
            return new Channel(new ContentValues(mValues));
        }
    }
}
