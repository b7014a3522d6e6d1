// Stand-in for the support TV provider library (com.android.support:support-tv-provider), which is not served; runs on android.media.tv.TvContract.
package android.support.media.tv;

import android.content.Context;
import android.media.tv.TvContract;
import android.net.Uri;

public final class TvContractCompat {

    private TvContractCompat() {
    }

    public static Uri buildChannelUri(long channelId) {
        return TvContract.buildChannelUri(channelId);
    }

    public static Uri buildPreviewProgramUri(long previewProgramId) {
        return TvContract.buildPreviewProgramUri(previewProgramId);
    }

    /**
     * Calls TvContract directly on every API level, while the library skips the call below API 26,
     * where this TvContract method does not exist.
     */
    public static void requestChannelBrowsable(Context context, long channelId) {
        TvContract.requestChannelBrowsable(context, channelId);
    }

    public static final class Channels {
        public static final Uri CONTENT_URI = TvContract.Channels.CONTENT_URI;
        public static final String _ID = TvContract.Channels._ID;
        public static final String COLUMN_TYPE = TvContract.Channels.COLUMN_TYPE;
        public static final String COLUMN_DISPLAY_NAME = TvContract.Channels.COLUMN_DISPLAY_NAME;
        public static final String COLUMN_DESCRIPTION = TvContract.Channels.COLUMN_DESCRIPTION;
        public static final String COLUMN_BROWSABLE = TvContract.Channels.COLUMN_BROWSABLE;
        public static final String COLUMN_APP_LINK_INTENT_URI = TvContract.Channels.COLUMN_APP_LINK_INTENT_URI;
        public static final String TYPE_PREVIEW = TvContract.Channels.TYPE_PREVIEW;

        private Channels() {
        }
    }

    public interface PreviewProgramColumns {
        int TYPE_MOVIE = TvContract.PreviewPrograms.TYPE_MOVIE;
    }

    public static final class PreviewPrograms implements PreviewProgramColumns {
        public static final Uri CONTENT_URI = TvContract.PreviewPrograms.CONTENT_URI;
        public static final String COLUMN_CHANNEL_ID = TvContract.PreviewPrograms.COLUMN_CHANNEL_ID;
        public static final String COLUMN_TYPE = TvContract.PreviewPrograms.COLUMN_TYPE;
        public static final String COLUMN_TITLE = TvContract.PreviewPrograms.COLUMN_TITLE;
        public static final String COLUMN_SHORT_DESCRIPTION = TvContract.PreviewPrograms.COLUMN_SHORT_DESCRIPTION;
        public static final String COLUMN_POSTER_ART_URI = TvContract.PreviewPrograms.COLUMN_POSTER_ART_URI;
        public static final String COLUMN_INTENT_URI = TvContract.PreviewPrograms.COLUMN_INTENT_URI;

        private PreviewPrograms() {
        }
    }
}
