package movies.fimplus.vn.andtv.searchable;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import movies.fimplus.vn.andtv.model.home.ItemsEntity;
import movies.fimplus.vn.andtv.model.search.SearchResponse;
import movies.fimplus.vn.andtv.searchable.VideoContract.VideoEntry;
import movies.fimplus.vn.andtv.service.ServiceUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Content provider behind the TV search box; only the search suggestion paths are registered in
 * the matcher, so every other URI type listed below never matches here.
 */
public class VideoContentProvider extends ContentProvider {

    /* Constants for identifying the URI type */
    private static final int VIDEO = 1;
    /**
     * Never registered in buildUriMatcher, so getType, insert, delete, update and bulkInsert
     * cannot reach their VIDEO branches through sUriMatcher.
     */
    private static final int VIDEO_WITH_CATEGORY = 2;
    private static final int SEARCH_SUGGEST = 3;
    private static final int REFRESH_SHORTCUT = 4;
    /**
     * Built before sColumnMap is used by the static block; field initializers run in textual order
     * ahead of that block.
     */
    private static final UriMatcher sUriMatcher = buildUriMatcher();
    private static final HashMap<String, String> sColumnMap = buildColumnMap();
    /**
     * Shared by every query; it is configured once in the static block and not changed afterwards.
     */
    private static final SQLiteQueryBuilder sVideosContainingQueryBuilder =
            new SQLiteQueryBuilder();

    /**
     * Each name here must have an entry in sColumnMap, because the strict builder rejects
     * projection columns missing from the projection map.
     */
    private static final String[] sVideosContainingQueryColumns = new String[] {
            VideoEntry._ID,
            "suggest_text_1",
            "category",
            "suggest_text_2",
            "video_url",
            "bg_image_url",
            "studio",
            "suggest_result_card_image",
            "suggest_content_type",
            "suggest_is_live",
            "suggest_video_width",
            "suggest_video_height",
            "suggest_audio_channel_config",
            "suggest_purchase_price",
            "suggest_rental_price",
            "suggest_rating_style",
            "suggest_rating_score",
            "suggest_production_year",
            "suggest_duration",
            SearchManager.SUGGEST_COLUMN_INTENT_ACTION,
            SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID
    };


    private ContentResolver mContentResolver;
    private VideoDbHelper mOpenHelper;

    static {
        // Strict mode makes the builder reject projection columns that are not keys of the
        // projection map.
        sVideosContainingQueryBuilder.setStrict(true);
        sVideosContainingQueryBuilder.setTables("video");
        sVideosContainingQueryBuilder.setProjectionMap(sColumnMap);
    }

    @Override
    public boolean onCreate() {
        mContentResolver = getContext().getContentResolver();
        mOpenHelper = new VideoDbHelper(getContext());
        return true;
    }

    /**
     * Both the bare suggest path and the path with a trailing keyword segment map to
     * SEARCH_SUGGEST.
     */
    static UriMatcher buildUriMatcher() {
        UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("movies.fimplus.vn.andtv",
                SearchManager.SUGGEST_URI_PATH_QUERY, SEARCH_SUGGEST);
        uriMatcher.addURI("movies.fimplus.vn.andtv",
                SearchManager.SUGGEST_URI_PATH_QUERY + "/*", SEARCH_SUGGEST);
        return uriMatcher;
    }


    /**
     * Lower-cases the keyword and matches it anywhere in either suggestion text column. Example:
     * "Tom" becomes the pattern "%tom%" for both placeholders. The keyword goes in as a bound
     * argument, not into the SQL text.
     */
    private Cursor getSuggestions(String query) {
        query = query.toLowerCase();
        return sVideosContainingQueryBuilder.query(mOpenHelper.getReadableDatabase(),
                sVideosContainingQueryColumns,
                "suggest_text_1 LIKE ? OR suggest_text_2 LIKE ?",
                new String[] {"%" + query + "%", "%" + query + "%"},
                null,
                null,
                null
        );
    }



    /**
     * Maps each exposed column name to the SQL expression that produces it. Most are identity
     * entries; the intent data id and shortcut id are aliases of _id.
     */
    private static HashMap<String, String> buildColumnMap() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put(VideoEntry._ID, VideoEntry._ID);
        map.put("suggest_text_1", "suggest_text_1");
        map.put("suggest_text_2", "suggest_text_2");
        map.put("category", "category");
        map.put("video_url", "video_url");
        map.put("bg_image_url", "bg_image_url");
        map.put("suggest_result_card_image", "suggest_result_card_image");
        map.put("studio", "studio");
        map.put("suggest_content_type", "suggest_content_type");
        map.put("suggest_is_live", "suggest_is_live");
        map.put("suggest_video_width", "suggest_video_width");
        map.put("suggest_video_height", "suggest_video_height");
        map.put("suggest_audio_channel_config", "suggest_audio_channel_config");
        map.put("suggest_purchase_price", "suggest_purchase_price");
        map.put("suggest_rental_price", "suggest_rental_price");
        map.put("suggest_rating_style", "suggest_rating_style");
        map.put("suggest_rating_score", "suggest_rating_score");
        map.put("suggest_production_year", "suggest_production_year");
        map.put("suggest_duration", "suggest_duration");
        map.put(SearchManager.SUGGEST_COLUMN_INTENT_ACTION, SearchManager.SUGGEST_COLUMN_INTENT_ACTION);
        // expose "_id" as the suggestion intent data id so it can be retrieved later
        map.put(SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID, VideoEntry._ID +
                " AS " + SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID);
        // add result id to column map
        map.put(SearchManager.SUGGEST_COLUMN_SHORTCUT_ID, VideoEntry._ID +
                " AS " + SearchManager.SUGGEST_COLUMN_SHORTCUT_ID);
        return map;
    }
    /**
     * For suggestion URIs this runs a local LIKE query and also starts a remote keyword search,
     * then waits up to 3 seconds for that search's reply and returns it, or an empty cursor. The
     * local cursor is built, given a notification URI and closed; it is not what gets returned.
     */
    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        final int match = sUriMatcher.match(uri);
        Cursor cursor;
        switch (match) {
            case SEARCH_SUGGEST:
                // Stays empty when no selection arguments are given, which makes the local pattern
                // "%%" and matches every row.
                String query = "";
                if (selectionArgs != null && selectionArgs.length > 0)
                    query = selectionArgs[0];

                // the path after "/search_suggest_query/" is the typed keyword; the bare path
                // has none, so the selection keyword is used instead
                final String keyword = uri.getPath().length() > 22 ? uri.getPath().substring(22) : query;
                Log.i("INFO","uri query : " +  keyword);
                // The local lookup uses selectionArgs[0], while the remote search uses the URI
                // path.
                cursor = getSuggestions(query);
                cursor.setNotificationUri(mContentResolver, uri);
                cursor.close();
                // These column names follow the SearchManager suggestion columns, so
                // the search UI can read title, subtitle, card image and intent data
                // from each row.
                final String[] columns = new String[]{"_id",
                        "suggest_text_1",
                        "suggest_text_2",
                        "suggest_result_card_image",
                        "suggest_content_type",
                        "suggest_production_year",
                        "suggest_duration",
                        "suggest_intent_action",
                        "suggest_intent_data", };
                final AtomicReference<MatrixCursor> reply = new AtomicReference<MatrixCursor>();
                final CountDownLatch replied = new CountDownLatch(1);
                // Asks the remote search for up to 5 results for the keyword, starting at offset
                // 0. The callback runs on another thread and hands its rows to this query.
                ServiceUtils.createCmService(getContext())
                        .searchByKeywordLimit(keyword,0,5).enqueue(new Callback<SearchResponse>() {
                    @Override
                    public void onResponse(Call<SearchResponse> call, Response<SearchResponse> response) {
                        if(response.isSuccessful()){
                           MatrixCursor rows = new MatrixCursor(columns);
                           // Only a successful response builds rows; a failure or an error
                           // status leaves the reply empty.
                           for(ItemsEntity itemsEntity : response.body().getResults()){
                               // Values follow the column order above. The content type
                               // "video/mp4" and the duration 120 are the same for every row.
                               rows.addRow(new Object[]{ itemsEntity.getId(),
                                       itemsEntity.getTitle(),
                                       itemsEntity.getKnownAs(),
                                       itemsEntity.getThumbnail(),
                                       "video/mp4",
                                       itemsEntity.getReleaseYear(),
                                       120,
                                       Intent.ACTION_SEARCH,
                                       itemsEntity.getId()});
                           }
                           reply.set(rows);
                        }
                        replied.countDown();
                    }

                    // A failed request leaves the reply empty.
                    @Override
                    public void onFailure(Call<SearchResponse> call, Throwable t) {
                        replied.countDown();
                    }
                });
                // give the search request up to 3 s to deliver its reply
                try {
                    // Blocks the calling thread for at most 3 s. A reply that arrives later is
                    // not returned.
                    replied.await(3, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                MatrixCursor result = reply.get();
                cursor = result != null ? result : new MatrixCursor(columns);
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        // Empty when no reply arrived in time or the request failed.
        return cursor;
    }

    /**
     * Returns SUGGEST_MIME_TYPE for suggestion URIs; the other cases are unreachable with the
     * current matcher.
     */
    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        int match = sUriMatcher.match(uri);
        switch (match) {
            case VIDEO:
            case VIDEO_WITH_CATEGORY:
                return "vnd.android.cursor.dir/movies.fimplus.vn.andtv.search";
            case REFRESH_SHORTCUT:
                return SearchManager.SHORTCUT_MIME_TYPE;
            case SEARCH_SUGGEST:
                return SearchManager.SUGGEST_MIME_TYPE;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

    /**
     * Inserts one row into "video" and returns its content URI; a non-positive row id raises
     * SQLException.
     */
    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        final int match = sUriMatcher.match(uri);
        long id;
        switch (match) {
            // If it's a Uri for all videos
            case VIDEO:
                id = mOpenHelper.getWritableDatabase().insert(
                        // Use the videos table
                        "video",
                        null,
                        // Use the ContentValues to set values for the row
                        values);
                // Return the new row's uri when insertion was successful
                if ( id > 0 ) {
                    Uri insertId = VideoEntry.buildVideoUri(id);
                    // Notify the UI if necessary
                    mContentResolver.notifyChange(uri, null);
                    return insertId;
                } else {
                    throw new SQLException( "Failed to insert row into " + uri );
                }
            // If the Uri didn't match any of the cases above
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

    /**
     * A null selection is rejected outright. Use "1" as the selection to delete every row on
     * purpose.
     */
    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        if (null == selection) {
            throw new UnsupportedOperationException("Cannot delete without selection specified.");
        }
        int rowsUpdated;
        switch (sUriMatcher.match(uri)) {
            // If it's a Uri for all videos
            case VIDEO:
                rowsUpdated = mOpenHelper.getWritableDatabase().delete(
                        // Use the videos table
                        "video",
                        // Apply the user's selection
                        selection,
                        // Apply the user's selection arguments
                        selectionArgs);
                // Observers are notified only when at least one row changed.
                if (rowsUpdated != 0) {
                    // Notify the UI if necessary
                    mContentResolver.notifyChange(uri, null);
                }
                return rowsUpdated;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int rowsUpdated;
        switch (sUriMatcher.match(uri)) {
            // If it's a Uri for all videos
            case VIDEO:
                rowsUpdated = mOpenHelper.getWritableDatabase().update(
                        // Use the videos table
                        "video",
                        // Use the ContentValues to set the new values in the row
                        values,
                        // Apply the user's selection
                        selection,
                        // Apply the user's selection arguments
                        selectionArgs);
                if (rowsUpdated != 0) {
                    // Notify the UI if necessary
                    mContentResolver.notifyChange(uri, null);
                }
                return rowsUpdated;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

    /**
     * Inserts all rows in one transaction. A row that conflicts on a UNIQUE column such as
     * video_url replaces the existing row, and each replacement counts as an insert.
     */
    @Override
    public int bulkInsert(@NonNull Uri uri, @NonNull ContentValues[] values) {
        final int match = sUriMatcher.match(uri);
        switch (match) {
            // If it's a Uri for all videos
            case VIDEO: {
                final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
                // Begin the transaction
                db.beginTransaction();
                int rowsInserted = 0;
                try {
                    for (ContentValues value : values) {
                        long id = db.insertWithOnConflict(
                                "video",
                                null,
                                value,
                                // Replace on conflict
                                SQLiteDatabase.CONFLICT_REPLACE);
                        // insertWithOnConflict returns -1 for a row that could not be written;
                        // that row is not counted and does not abort the batch.
                        if (id != -1) {
                            rowsInserted++;
                        }
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                // Notifies observers even when no row was inserted.
                mContentResolver.notifyChange(uri, null);
                return rowsInserted;
            }
            default:
                // Unmatched URIs fall back to the default behaviour, which inserts the rows one at
                // a time.
                return super.bulkInsert(uri, values);
        }
    }


}
