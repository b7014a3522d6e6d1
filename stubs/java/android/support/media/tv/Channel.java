// Stand-in for the support TV provider library (com.android.support:support-tv-provider), which is not served; runs on android.media.tv.TvContract.
package android.support.media.tv;

import android.content.ContentValues;
import android.database.Cursor;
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
     * Reads the columns of the cursor's current row that this class knows.
     */
    public static Channel fromCursor(Cursor cursor) {
        ContentValues values = new ContentValues();
        int index;
        if ((index = cursor.getColumnIndex(Channels._ID)) >= 0 && !cursor.isNull(index)) {
            values.put(Channels._ID, cursor.getLong(index));
        }
        if ((index = cursor.getColumnIndex(Channels.COLUMN_BROWSABLE)) >= 0 && !cursor.isNull(index)) {
            values.put(Channels.COLUMN_BROWSABLE, cursor.getInt(index));
        }
        String[] stringColumns = {Channels.COLUMN_TYPE, Channels.COLUMN_DISPLAY_NAME,
                Channels.COLUMN_DESCRIPTION, Channels.COLUMN_APP_LINK_INTENT_URI};
        for (String column : stringColumns) {
            if ((index = cursor.getColumnIndex(column)) >= 0 && !cursor.isNull(index)) {
                values.put(column, cursor.getString(index));
            }
        }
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
