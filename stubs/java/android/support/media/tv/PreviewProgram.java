// Stand-in for the support TV provider library (com.android.support:support-tv-provider), which is not served; runs on android.media.tv.TvContract.
package android.support.media.tv;

import android.content.ContentValues;
import android.net.Uri;
import android.support.media.tv.TvContractCompat.PreviewPrograms;

/**
 * A row of the preview programs table, held as its column values.
 */
public final class PreviewProgram {

    private final ContentValues mValues;

    private PreviewProgram(ContentValues values) {
        mValues = values;
    }

    public ContentValues toContentValues() {
        return new ContentValues(mValues);
    }

    public static final class Builder {
        private final ContentValues mValues = new ContentValues();

        public Builder setChannelId(long channelId) {
            mValues.put(PreviewPrograms.COLUMN_CHANNEL_ID, channelId);
            return this;
        }

        public Builder setType(int type) {
            mValues.put(PreviewPrograms.COLUMN_TYPE, type);
            return this;
        }

        public Builder setTitle(String title) {
            mValues.put(PreviewPrograms.COLUMN_TITLE, title);
            return this;
        }

        public Builder setDescription(String description) {
            mValues.put(PreviewPrograms.COLUMN_SHORT_DESCRIPTION, description);
            return this;
        }

        public Builder setPosterArtUri(Uri posterArtUri) {
            mValues.put(PreviewPrograms.COLUMN_POSTER_ART_URI,
                    posterArtUri == null ? null : posterArtUri.toString());
            return this;
        }

        public Builder setIntentUri(Uri intentUri) {
            mValues.put(PreviewPrograms.COLUMN_INTENT_URI,
                    intentUri == null ? null : intentUri.toString());
            return this;
        }

        public PreviewProgram build() {
            return new PreviewProgram(new ContentValues(mValues));
        }
    }
}
