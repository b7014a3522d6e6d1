/*
 * Creates the local SQLite database that holds the single "video" table of search-suggestion rows.
 * On first open, onCreate runs the table definition once. A schema version increase calls
 * onUpgrade, which drops the table and rebuilds it empty, so stored rows do not survive an
 * upgrade.
 */
package movies.fimplus.vn.andtv.searchable;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import movies.fimplus.vn.andtv.searchable.VideoContract.VideoEntry;

public class VideoDbHelper extends SQLiteOpenHelper {
    /**
     * Raising this value makes the next open call onUpgrade, which discards every stored row.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "fim+.db";

    public VideoDbHelper(Context context) {
        super(context, DATABASE_NAME, null,
                DATABASE_VERSION);
    }

    /**
     * Runs only when the database file does not exist yet. Every column except _id and
     * suggest_is_live is NOT NULL, so an insert must supply all of them or it fails. video_url is
     * UNIQUE, so the provider's CONFLICT_REPLACE bulk insert replaces an existing row with the
     * same URL instead of adding a second one.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

        /*
         *  Create the table holding the search suggestions
         *
         */
        final String SQL_CREATE_VIDEO_TABLE = "CREATE TABLE " + "video" + " (" +
                VideoEntry._ID                      + " INTEGER PRIMARY KEY," +
                "category"                          + " TEXT NOT NULL, " +
                "video_url"                         + " TEXT UNIQUE NOT NULL, " +
                "suggest_text_1"                    + " TEXT NOT NULL, " +
                "suggest_text_2"                    + " TEXT NOT NULL, " +
                "bg_image_url"                      + " TEXT NOT NULL, " +
                "studio"                            + " TEXT NOT NULL, " +
                "suggest_result_card_image"         + " TEXT NOT NULL, " +
                "suggest_content_type"              + " TEXT NOT NULL, " +
                "suggest_is_live"                   + " INTEGER DEFAULT 0, " +
                "suggest_video_width"               + " INTEGER NOT NULL, " +
                "suggest_video_height"              + " INTEGER NOT NULL, " +
                "suggest_audio_channel_config"      + " TEXT NOT NULL, " +
                "suggest_purchase_price"            + " TEXT NOT NULL, " +
                "suggest_rental_price"              + " TEXT NOT NULL, " +
                "suggest_rating_style"              + " TEXT NOT NULL, " +
                "suggest_rating_score"              + " TEXT NOT NULL, " +
                "suggest_production_year"           + " TEXT NOT NULL, " +
                "suggest_duration"                  + " TEXT NOT NULL, " +
                "suggest_intent_action"             + " TEXT NOT NULL " +
                " );";



        sqLiteDatabase.execSQL(SQL_CREATE_VIDEO_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
        // The table is dropped before it is recreated because the CREATE TABLE statement has no IF
        // NOT EXISTS and would fail on an existing table.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + "video");
        onCreate(sqLiteDatabase);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        super.onDowngrade(db, oldVersion, newVersion);
        onUpgrade(db, oldVersion, newVersion);
    }
}
