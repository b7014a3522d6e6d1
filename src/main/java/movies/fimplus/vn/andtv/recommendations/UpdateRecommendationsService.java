/*
 * On API 26 and later, this service reads the promotion sections cached under
 * "sf_recommentdation_data" and finds or creates one preview channel per section in the TV
 * provider, matched by display name. It then replaces each channel's preview programs with up to
 * five of its tiles. The new program ids and channel ids are kept as JSON strings in a private
 * SharedPreferences file, so the next run can delete the old programs, and channels that are no
 * longer produced. Below API 26 it instead builds notification-style recommendations through
 * RecommendationBuilder. Every tile opens DetailsActivity with the id parsed from the tile's
 * action data.
 */
package movies.fimplus.vn.andtv.recommendations;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.net.Uri;
import android.os.Build;
import android.support.media.tv.Channel;
import android.support.media.tv.ChannelLogoUtils;
import android.support.media.tv.PreviewProgram;
import android.support.media.tv.TvContractCompat;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import movies.fimplus.vn.andtv.R;
import movies.fimplus.vn.andtv.WelcomeActivity;
import movies.fimplus.vn.andtv.activity.DetailsActivity;
import movies.fimplus.vn.andtv.model.PromotionSlot;
import movies.fimplus.vn.andtv.utils.SFUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * UpdateRecommendationsService updates the recommendations rows for the leanback launcher.
 */
public class UpdateRecommendationsService extends IntentService {
    private static final String TAG = "RecommendationService";

    /**
     * Caps how many tiles are taken from each section on both paths, and is also the base of the
     * notification priority.
     */
    private static final int MAX_RECOMMENDATIONS = 5;
    /**
     * Only read by the pre-26 path. Nothing shown changes it, so the priority there works out to 5
     * - 0 = 5.
     */
    private int count = 0;

    /**
     * Set once in onCreate so that onHandleIntent can cancel every posted recommendation when they
     * are disabled.
     */
    private NotificationManager mNotifManager;
    /**
     * Shared by the static getList and setList helpers to turn each stored id to and from JSON.
     */
    private static final Gson mGson = new Gson();

    /**
     * Columns that createChannel reads back through Channel.fromCursor; the display name is the
     * one it matches on.
     */
    private String[] CHANNELS_PROJECTION = {
            TvContractCompat.Channels._ID,
            TvContractCompat.Channels.COLUMN_DISPLAY_NAME,
            TvContractCompat.Channels.COLUMN_BROWSABLE,
    };

    /**
     * IntentService uses this name for its worker thread.
     */
    public UpdateRecommendationsService() {
        super("RecommendationService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (mNotifManager == null) {
            mNotifManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }

    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            SFUtils sfUtils = new SFUtils(this);
            // The flag is the text of a string resource, not a stored user preference.
            // Boolean.valueOf makes it true only when that text equals "true", ignoring case.
            final boolean recommendationsEnabled = Boolean.valueOf(getString(R.string.pref_key_recommendations));
            if (!recommendationsEnabled) {
                Log.d(TAG, "Recommendations disabled");
                // Remove any existing recommendations and don't post any new ones.
                mNotifManager.cancelAll();

                return;
            }

            // Any missing, empty or malformed cache ends the run without changes: an empty list,
            // no sections or a null result all hit the return below.
            String res = sfUtils.getString("sf_recommentdation_data");
            PromotionSlot list = new Gson().fromJson(res, PromotionSlot.class);

            if (list == null || list.getSections() == null || list.getSections().size() <= 0) {
                return;
            }
            RecommendationBuilder builder;
            // Preview channels need API 26. Older devices take the notification path in the else
            // branch.
            if (Build.VERSION.SDK_INT >= 26) {
                List<Long> subcriptionIds = new ArrayList<>();
                for (PromotionSlot.SectionsBean section : list.getSections()) {
                    List<PromotionSlot.SectionsBean.TilesBean> detailsList = section.getTiles();
                    Subscription subcription = Subscription.createSubscription(section.getTitle(),
                            getString(R.string.tv_shows_description)
                            , Uri.parse(new Intent(this, WelcomeActivity.class).toUri(Intent.URI_INTENT_SCHEME)).toString(),
                            R.drawable.ic_logo_small);
                    // Returns the id of an existing channel with the same title, or of a newly
                    // inserted one, so the same section maps to the same channel across runs.
                    long channelId = createChannel(getApplicationContext(), subcription);
                    subcriptionIds.add(channelId);
                    // Asks the launcher to show the channel; without this a new channel stays
                    // hidden from the home screen.
                    TvContractCompat.requestChannelBrowsable(getApplicationContext(),channelId);
                    Log.d(TAG, channelId + "");
                    if (detailsList != null) {
                        List<Long> previewProgramIds = new ArrayList<>();
                        // Program ids from the previous run are stored per channel, under a key
                        // suffixed with the channel id, e.g. "..._42" for channel 42.
                        List<Long> programsIds = getList(getApplicationContext(), Long.class, "movies.fimplus.vn.andtv.prefs.recommendation.SUBSCRIBED_MOVIES_" + channelId);
                        if (programsIds != null && programsIds.size() > 0) {
                            for (int i = 0; i < programsIds.size(); i++) {
                                // Deleting every old program first means the channel ends up
                                // holding only this run's tiles instead of piling up duplicates.
                                getContentResolver().delete(TvContractCompat.buildPreviewProgramUri(programsIds.get(i)), null, null);
                            }
                        }
                        for (int i = 0; i < detailsList.size() && i < MAX_RECOMMENDATIONS; i++) {
                            PromotionSlot.SectionsBean.TilesBean details = detailsList.get(i);
                            // Tiles without a title or subtitle are skipped, and they still count
                            // toward the five-tile limit.
                            if (details != null && details.getTitle() != null && details.getSubtitle() != null) {
                                try {
                                    String data = "";
                                    try {
                                        // If the action data is not a JSON object or has no "id",
                                        // data stays empty and the tile still gets a program.
                                        JSONObject jsonObject = new JSONObject(details.getAction_data());
                                        data = (jsonObject.has("id") ? jsonObject.getString("id") : "");
                                    } catch (JSONException ex) {
                                        ex.printStackTrace();
                                    }
                                    Uri uri = Uri.parse(details.getImage_url());
                                    Intent intent1 = buildDetailsActivityIntent(data, i);

                                    // The details intent is serialized as an intent: URI because
                                    // preview programs store a URI, not an Intent.
                                    Uri poster_uri = Uri.parse(intent1.toUri(Intent.URI_INTENT_SCHEME));
                                    PreviewProgram.Builder builder1 = new PreviewProgram.Builder();

                                    builder1.setChannelId(channelId)
                                            .setType(TvContractCompat.PreviewProgramColumns.TYPE_MOVIE)
                                            .setTitle(details.getTitle())
                                            .setDescription(details.getSubtitle())
                                            .setPosterArtUri(uri)
                                            .setIntentUri(poster_uri);
                                    // The provider returns the new row's URI; parseId takes its
                                    // trailing numeric id. A failure here is caught per tile, so
                                    // the other tiles are still inserted.
                                    Uri uri1 = getContentResolver().insert(TvContractCompat.PreviewPrograms.CONTENT_URI, builder1.build().toContentValues());
                                    previewProgramIds.add(ContentUris.parseId(uri1));
                                } catch (Exception e) {
                                    Log.e(TAG, "Could not insert preview program", e);
                                }
                            }
                        }

                        // The stored ids are overwritten only when at least one program was
                        // inserted. Otherwise the key keeps its previous value.
                        if (previewProgramIds.size() != 0) {
                            setList(getApplicationContext(), previewProgramIds, "movies.fimplus.vn.andtv.prefs.recommendation.SUBSCRIBED_MOVIES_" + channelId);
                        }
                    }
                }


                // Channels recorded on the last run but not returned by createChannel on this one
                // are deleted. This is skipped if either list is empty.
                List<Long> channels = getList(getApplicationContext(), Long.class, SUBSCRIPTIONS_KEY);
                if (channels != null && channels.size() > 0 && subcriptionIds.size() > 0) {
                    for (int i = 0; i < channels.size(); i++) {
                        if (!compareChannel(channels.get(i), subcriptionIds)) {
                            Log.d(TAG, channels.get(i).toString());
                            getContentResolver().delete(TvContractCompat.buildChannelUri(channels.get(i)), null, null);
                        }
                    }
                }
                // Records this run's channels so that the next run can compare against them.
                if(subcriptionIds.size() > 0) {
                    setList(getApplicationContext(), subcriptionIds, SUBSCRIPTIONS_KEY);
                }
            } else {
                // One notification id per tile across all sections.
                int notificationId = 0;
                for (PromotionSlot.SectionsBean section : list.getSections()) {
                    builder = new RecommendationBuilder()
                            .setContext(this)
                            .setSmallIcon(R.drawable.ic_logo_small);
                    List<PromotionSlot.SectionsBean.TilesBean> detailsList = section.getTiles();
                    if (detailsList == null) {
                        continue;
                    }
                    for (int i = 0; i < detailsList.size() && i < MAX_RECOMMENDATIONS; i++) {
                        PromotionSlot.SectionsBean.TilesBean details = detailsList.get(i);
                        if (details != null) {
                            if (details.getTitle() == null || details.getSubtitle() == null) {
                                continue;
                            }

                            try {
                                String data = "";
                                try {
                                    JSONObject jsonObject = new JSONObject(details.getAction_data());
                                    data = (jsonObject.has("id") ? jsonObject.getString("id") : "");
                                } catch (JSONException ex) {
                                    ex.printStackTrace();
                                }

                                // The same notification id is also passed to buildPendingIntent1,
                                // so each tile's PendingIntent gets a distinct action.
                                builder.setBackground(details.getImage_url())
                                        .setId(notificationId)
                                        .setPriority(MAX_RECOMMENDATIONS - this.count)
                                        .setTitle(details.getTitle())
                                        .setDescription(details.getSubtitle())
                                        .setImage(details.getImage_url())
                                        .setIntent(buildPendingIntent1(data, notificationId));

                                // The built result is not used here. The id advances only after a
                                // successful build, so a failed tile's id is reused by the next
                                // tile.
                                builder.build();
                                notificationId++;
                            } catch (Exception e) {
                                Log.e(TAG, "Could not post recommendation", e);
                            }
                        }
                    }
                }
            }

        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Builds the click intent for the pre-26 notifications. TaskStackBuilder adds
     * DetailsActivity's declared parent activities beneath it, so Back leads into the app rather
     * than out of it.
     */
    private PendingIntent buildPendingIntent1(String data, int id) {

        Intent detailsIntent = new Intent(this, DetailsActivity.class);
        detailsIntent.putExtra("data", data);
        detailsIntent.putExtra("recommendation", true);
        TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(this);
        taskStackBuilder.addParentStack(DetailsActivity.class);
        taskStackBuilder.addNextIntent(detailsIntent);
        // The action is set to the tile's id so each intent differs in its action. This keeps
        // PendingIntents for different tiles from matching one another, which would otherwise let
        // FLAG_UPDATE_CURRENT overwrite their extras.
        detailsIntent.setAction(Long.toString(id));
        // Request code 0 is shared by all tiles; only the action keeps their PendingIntents apart.
        PendingIntent pendingIntent = taskStackBuilder.getPendingIntent(0,
                PendingIntent.FLAG_UPDATE_CURRENT);
        return pendingIntent;

    }

    /**
     * Plain intent for preview programs. The action carries the tile's index within its section, 0
     * to 4, and the extras match buildPendingIntent1.
     */
    private Intent buildDetailsActivityIntent(String data, int id) {
        Intent detailsIntent = new Intent(this, DetailsActivity.class);
        detailsIntent.putExtra("data", data);
        detailsIntent.putExtra("recommendation", true);
        detailsIntent.setAction(Long.toString(id));
        return detailsIntent;
    }


    /**
     * Returns the channel id if the channel already exists, otherwise creates a new channel with
     * the given {@link Subscription} and returns back its id.
     */
    public long createChannel(Context context, Subscription subscription) {
        // Check if channel already exists.
        Cursor cursor = context
                .getContentResolver()
                .query(TvContractCompat.Channels.CONTENT_URI,
                        CHANNELS_PROJECTION, /*selection*/
                        null, /*selectionArgs*/
                        null, /*sortOrder*/
                        null);

        // Channels are matched by display name only, and the first matching row wins. The cursor
        // is closed on both the early return and the fall-through.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                Channel channel = Channel.fromCursor(cursor);
                if (subscription.getName().equals(channel.getDisplayName())) {
                    Log.d(TAG, "Channel already exists. Returning channel "
                            + channel.getId() + " from TV Provider.");
                    cursor.close();
                    return channel.getId();
                }
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }

        // Launching the channel itself opens WelcomeActivity through the intent URI built in
        // onHandleIntent.
        Uri appLinkIntentUri = Uri.parse(subscription.getAppLinkIntentUri());
        Channel.Builder builder = new Channel.Builder();
        builder.setType(TvContractCompat.Channels.TYPE_PREVIEW)
                .setDisplayName(subscription.getName())
                .setDescription(subscription.getDescription())
                .setAppLinkIntentUri(appLinkIntentUri);

        Log.d(TAG, "Creating channel: " + subscription.getName());
        Uri channelUrl = context.getContentResolver().insert(
                TvContractCompat.Channels.CONTENT_URI, builder.build().toContentValues());
        Log.d(TAG, "channel insert at " + channelUrl);
        long channelId = ContentUris.parseId(channelUrl);

        Log.d(TAG, "channel id " + channelId);
        // The logo is stored only for newly inserted channels; existing channels keep the logo
        // they already have.
        ChannelLogoUtils.storeChannelLogo(context, channelId,
                convertToBitmap(context, subscription.getChannelLogo()));
        return channelId;
    }

    // Returns true if the channel id is contained in the given list.
    private boolean compareChannel(long channelId, List<Long> channels) {
        for (int i = 0; i < channels.size(); i++) {
            if (channelId == channels.get(i)) {
                return true;
            }
        }
        return false;
    }

    /**
     * BitmapFactory cannot decode a vector resource, so vectors are drawn onto a canvas at their
     * intrinsic size, while other drawables are decoded directly.
     */
    private Bitmap convertToBitmap(Context context, int vectorDrawableId) {
        Drawable drawable = context.getDrawable(vectorDrawableId);
        if (drawable instanceof VectorDrawable) {
            Bitmap bitmap = Bitmap.createBitmap(
                    drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        } else {
            return BitmapFactory.decodeResource(context.getResources(), vectorDrawableId);
        }
    }

    /**
     * Name of the private SharedPreferences file that holds both the channel list and every
     * per-channel program list.
     */
    private static final String PACKAGE = "movies.fimplus.vn.andtv.recommendation";
    /**
     * Key for the channel ids written at the end of each API 26+ run.
     */
    private static final String SUBSCRIPTIONS_KEY = "movies.fimplus.vn.andtv.recommendation.prefs.SUBSCRIPTIONS";

    // Get a Set from shared preferencecs in order to get a list of type T
    private static <T> List<T> getList(Context context, Class<T> cls, String key) {
        SharedPreferences sharedPref = context.getSharedPreferences(PACKAGE, Context.MODE_PRIVATE);
        // The stored value is a string set, so duplicate ids collapse into one entry. A missing
        // key gives a new empty, mutable list.
        Set<String> jsonList = sharedPref.getStringSet(key, new HashSet<>());
        if (jsonList.isEmpty()) {
            return new ArrayList<>();
        }
        List<T> list = new ArrayList<>(jsonList.size());
        try {
            for (String json : jsonList) {
                list.add(mGson.fromJson(json, cls));
            }
        } catch (JsonSyntaxException e) {
            Log.e(TAG, "Could not parse json.", e);
            // One unparsable entry discards the whole list. The returned empty list is immutable,
            // unlike the one above.
            return Collections.emptyList();
        }
        return list;
    }

    // Store the list into the shared preferences as a set of json strings
    private static <T> void setList(Context context, List<T> list, String key) {
        SharedPreferences.Editor sharedPref =
                context.getSharedPreferences(PACKAGE, Context.MODE_PRIVATE).edit();
        // LinkedHashSet keeps the list's order while building the set, and duplicate JSON strings
        // are stored once.
        Set<String> jsonList = new LinkedHashSet<>(list.size());
        for (T elem : list) {
            jsonList.add(mGson.toJson(elem));
        }
        sharedPref.putStringSet(key, jsonList);
        // apply writes asynchronously, so the next read in this process still sees the new value
        // while it is saved to disk in the background.
        sharedPref.apply();
    }

}
