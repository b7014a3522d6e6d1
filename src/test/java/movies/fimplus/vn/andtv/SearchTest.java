/*
 * Drives the app's search paths end to end under Robolectric: typing on the on-screen keyboard,
 * voice search through a shadowed SpeechRecognizer, the suggestions provider that the system
 * search box queries, and recommendations written to an in-memory TV provider or posted as
 * notifications. Each test builds its own AppDriver and checks the screens, views and intents
 * against the titles and ids the backend data returns. The helpers turn remote-control actions
 * into view calls: type focuses each key and sends DPAD_CENTER down and up, click clicks a grid
 * card's inner view, and suggest runs a provider query off the main thread while it idles the main
 * looper. TvProvider keeps static tables, so within one test the rows written by one service run
 * are still there for the next.
 */
package movies.fimplus.vn.andtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.MatrixCursor;
import android.media.tv.TvContract;
import android.os.Build;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.leanback.widget.BaseGridView;
import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.VerticalGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import backend.BackendServer;
import movies.fimplus.vn.andtv.activity.DetailsActivity;
import movies.fimplus.vn.andtv.activity.HomeActivity;
import movies.fimplus.vn.andtv.activity.SearchActivity;
import movies.fimplus.vn.andtv.activity.VoiceSearchActivity;
import movies.fimplus.vn.andtv.recommendations.UpdateRecommendationsService;
import movies.fimplus.vn.andtv.utils.Constants;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /** Home, the remote's search key, typing on the custom keyboard, a result opens details. */
    @Test
    public void keyboardSearchFromHomeOpensDetails() {
        AppDriver d = new AppDriver();
        d.launch();
        d.run(8000);
        // Home counts as ready only once a HorizontalGridView exists in its decor view, so the
        // menu card looked up after the popup is gone is already laid out.
        d.until(() -> d.current() instanceof HomeActivity && AppDriver.find(d.decor(), HorizontalGridView.class) != null);
        d.dismissPopup();
        HomeMenu.card(d, Constants.MENU_SEARCH).performClick();
        d.run(500);
        assertTrue(d.screen(), d.current() instanceof SearchActivity);
        Activity search = d.current();
        // The result grid appears under fl_main only after the search answers, which is why the
        // test waits for it before looking it up; "thanh" matches exactly one card.
        type(d, "thanh");
        d.until(() -> AppDriver.find(search.findViewById(R.id.fl_main), VerticalGridView.class) != null);
        VerticalGridView results = AppDriver.find(search.findViewById(R.id.fl_main), VerticalGridView.class);
        assertEquals(1, results.getAdapter().getItemCount());
        // click uses getChildAt, so index 0 must be a laid-out child of the grid.
        click(results, 0);
        d.waitFor("Sea City");
        assertTrue(d.current() instanceof DetailsActivity);
        // The details screen receives the content id in the "data" extra; "m-svod" is the id the
        // home banners show as Sea City.
        assertEquals("m-svod", d.current().getIntent().getStringExtra("data"));
    }

    /** An unmatched keyword shows the "no results" text only after the debounce; clearing it empties the screen. */
    @Test
    public void unmatchedKeywordShowsNoResultsAndEmptyKeywordClears() {
        AppDriver d = new AppDriver();
        Activity search = d.start(AppDriver.intent(SearchActivity.class));
        TextView description = search.findViewById(R.id.tv_description);
        type(d, "zq");
        // After 500 ms the description is still empty because the no-results text waits for the
        // debounce, so the test then waits until it has text.
        d.run(500);
        assertEquals("", description.getText().toString());
        d.until(() -> description.getText().length() > 0);
        assertEquals(View.VISIBLE, description.getVisibility());
        // The text is str_search formatted with the keyword, and the results container becomes
        // INVISIBLE rather than GONE.
        assertEquals(search.getString(R.string.str_search, "zq"), description.getText().toString());
        assertEquals(View.INVISIBLE, search.findViewById(R.id.fl_main).getVisibility());
        // Two \b characters press Delete twice, removing both letters; the 1500 ms run lets the
        // empty keyword take effect, leaving tv_main empty and the description hidden.
        type(d, "\b\b");
        d.run(1500);
        assertEquals("", ((TextView) search.findViewById(R.id.tv_main)).getText().toString());
        assertEquals(View.INVISIBLE, description.getVisibility());
    }

    /** The voice key opens voice search; the recognised text comes back and runs the search. */
    @Test
    public void voiceSearchRunsTheRecognisedText() {
        AppDriver d = new AppDriver();
        // The permission is granted before start so SearchActivity does not stop to ask for it,
        // unlike in the refusal test below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Activity search = d.start(AppDriver.intent(SearchActivity.class));
        assertTrue(search.findViewById(R.id.btn_voice).requestFocus());
        press(search, KeyEvent.KEYCODE_DPAD_CENTER);
        d.run(100);
        Activity voice = d.current();
        assertTrue(voice instanceof VoiceSearchActivity);
        Bundle heard = new Bundle();
        heard.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("bi mat")));
        // Delivers "bi mat" to the most recent recogniser as if it had been heard; the search runs
        // on SearchActivity once VoiceSearchActivity has closed.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(heard);
        d.until(() -> AppDriver.find(search.findViewById(R.id.fl_main), VerticalGridView.class) != null);
        assertTrue(d.current() instanceof SearchActivity);
        assertEquals("bi mat", ((TextView) search.findViewById(R.id.tv_main)).getText().toString());
        VerticalGridView results = AppDriver.find(search.findViewById(R.id.fl_main), VerticalGridView.class);
        assertEquals(1, results.getAdapter().getItemCount());
    }

    /** The search key's own recogniser: of two candidate transcripts, the best (first) one is searched. */
    @Test
    public void searchKeyRecogniserSearchesTheFirstCandidate() {
        AppDriver d = new AppDriver();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Activity search = d.start(AppDriver.intent(SearchActivity.class));
        // True means the activity handled the search request itself by starting its own
        // recogniser.
        assertTrue(search.onSearchRequested());
        Bundle heard = new Bundle();
        // Recogniser results are ordered best first, so only "thanh pho" may reach tv_main.
        heard.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("thanh pho", "thanh pho bien")));
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(heard);
        d.until(() -> AppDriver.find(search.findViewById(R.id.fl_main), VerticalGridView.class) != null);
        assertEquals("thanh pho", ((TextView) search.findViewById(R.id.tv_main)).getText().toString());
        assertEquals(1, AppDriver.find(search.findViewById(R.id.fl_main), VerticalGridView.class).getAdapter().getItemCount());
    }

    /** The microphone permission: a refusal is reported, and the voice key then offers the settings page. */
    @Test
    public void deniedMicrophoneKeepsVoiceSearchClosed() {
        AppDriver d = new AppDriver();
        Activity search = d.start(AppDriver.intent(SearchActivity.class));
        d.run(100);
        // Without the permission granted, SearchActivity asks for RECORD_AUDIO within 100 ms; the
        // shadow hands back that request so the test can answer it.
        ShadowActivity.PermissionsRequest request = shadowOf(search).getLastRequestedPermission();
        assertEquals(Manifest.permission.RECORD_AUDIO, request.requestedPermissions[0]);
        // Answers the request by hand with DENIED, as if the user had refused.
        search.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Unable to get permission", ShadowToast.getTextOfLatestToast());
        assertTrue(search.findViewById(R.id.btn_voice).requestFocus());
        press(search, KeyEvent.KEYCODE_DPAD_CENTER);
        d.run(300);
        // After the refusal the voice key stays on SearchActivity and shows the permission_content
        // text instead of opening voice search.
        assertTrue(d.current() instanceof SearchActivity);
        d.assertShows(search.getString(R.string.permission_content));
    }

    /** The TV's search box queries the suggest URI; a row opens details through the SEARCH filter. */
    @Test
    public void suggestionsProviderRowOpensDetails() throws Exception {
        AppDriver d = new AppDriver();
        Context app = RuntimeEnvironment.getApplication();
        // "xanh" as the keyword yields a single suggestion row.
        Cursor rows = suggest("xanh");
        assertEquals(1, rows.getCount());
        rows.moveToFirst();
        assertEquals("Bí Mật Rừng Xanh", rows.getString(rows.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
        // The searchable activity is the one with the SEARCH filter; the row's action and data go to it.
        List<ResolveInfo> searchable = app.getPackageManager().queryIntentActivities(
                new Intent(Intent.ACTION_SEARCH).setPackage(app.getPackageName()), 0);
        // Exactly one activity in the package carries the SEARCH filter, and it is
        // DetailsActivity, not SearchActivity.
        assertEquals(1, searchable.size());
        ResolveInfo target = searchable.get(0);
        assertEquals(DetailsActivity.class.getName(), target.activityInfo.name);
        // The row's intent action and intent data columns are combined into the intent the system
        // would fire; setClassName then aims it at the resolved activity.
        Intent pick = new Intent(rows.getString(rows.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_ACTION)))
                .setData(Uri.parse(rows.getString(rows.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA))));
        d.start(pick.setClassName(app, target.activityInfo.name));
        d.waitFor("Secrets of the Green Forest");
        rows.close();
        // a search that gets no answer suggests nothing rather than the last keyword's rows
        BackendServer.setOffline(true);
        try {
            rows = suggest("zzq");
        } finally {
            BackendServer.setOffline(false);
        }
        // Zero rows, not the earlier "xanh" row: without an answer the provider does not fall back
        // to a previous keyword's results.
        assertEquals(0, rows.getCount());
        rows.close();
        // Back online, "zzq" still matches nothing.
        rows = suggest("zzq");
        assertEquals(0, rows.getCount());
        rows.close();
    }

    /**
     * Home saves the promotion and starts the service, which writes a channel and preview
     * programs to the TV provider; on boot the receiver's alarm runs it again on the same channel;
     * a program opens details. Before Android 8 the same data goes out as notifications.
     */
    @Test
    public void recommendationsFromHomeAndBoot() throws Exception {
        // Registers the in-memory provider under TvContract.AUTHORITY before launch so the
        // service's inserts land in it; creating it runs onCreate, which empties the static
        // tables.
        Robolectric.setupContentProvider(TvProvider.class, TvContract.AUTHORITY);
        AppDriver d = new AppDriver();
        Application app = RuntimeEnvironment.getApplication();
        d.launch();
        // Peeking does not consume the started service, so getNextStartedService below still
        // returns it.
        d.until(() -> shadowOf(app).peekNextStartedService() != null);
        assertTrue(d.current() instanceof HomeActivity);
        runService(shadowOf(app).getNextStartedService());
        assertEquals(1, TvProvider.rows("channel").size());
        ContentValues channel = TvProvider.rows("channel").values().iterator().next();
        assertEquals("Đề xuất cho bạn", channel.getAsString(TvContract.Channels.COLUMN_DISPLAY_NAME));
        assertTrue(channel.getAsString(TvContract.Channels.COLUMN_APP_LINK_INTENT_URI).contains("WelcomeActivity"));
        List<String> titles = new ArrayList<>();
        for (ContentValues program : TvProvider.rows("preview_program").values()) titles.add(program.getAsString(TvContract.PreviewPrograms.COLUMN_TITLE));
        // LinkedHashMap keeps insertion order, so the titles appear in the order the service wrote
        // them.
        assertEquals(Arrays.asList("Thành Phố Biển", "Ngày Nắng Đẹp", "Gia Đình Là Số Một"), titles);

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling the main looper delivers the boot broadcast, whose receiver schedules a repeating
        // alarm every half hour.
        shadowOf(Looper.getMainLooper()).idle();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_HALF_HOUR, alarm.getIntervalMs());
        // Firing the alarm's PendingIntent starts the service again; after that run the counts
        // stay at one channel and three programs, so the second run neither adds a channel nor
        // piles up programs.
        alarm.operation.send();
        runService(shadowOf(app).getNextStartedService());
        assertEquals(1, TvProvider.rows("channel").size());
        assertEquals(3, TvProvider.rows("preview_program").size());

        String first = TvProvider.rows("preview_program").values().iterator().next().getAsString(TvContract.PreviewPrograms.COLUMN_INTENT_URI);
        // The program's intent URI is parsed with URI_INTENT_SCHEME into the intent the TV home
        // screen would launch.
        d.start(Intent.parseUri(first, Intent.URI_INTENT_SCHEME));
        d.waitFor("Sea City");
        assertTrue(d.current() instanceof DetailsActivity);

        // SDK_INT 25 sends the service down its pre-Android 8 path; the finally block restores 35
        // because the static field outlives this test.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 25);
        try {
            runService(new Intent(app, UpdateRecommendationsService.class));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // One notification per program, three in all; the first carries the first program's title.
        assertEquals(3, shadowOf(notifications).size());
        Notification card = shadowOf(notifications).getNotification(0);
        assertEquals(Notification.CATEGORY_RECOMMENDATION, card.category);
        assertEquals("Thành Phố Biển", card.extras.getString(Notification.EXTRA_TITLE));
        // The content PendingIntent holds more than one intent; the second is the one carrying the
        // "data" extra for details.
        Intent open = shadowOf(card.contentIntent).getSavedIntents()[1];
        assertEquals("m-svod", open.getStringExtra("data"));
    }

    /**
     * Checks the intent targets the recommendations service, then builds it through Robolectric
     * and calls handleIntent, which runs its work synchronously on the test thread.
     */
    private static void runService(Intent intent) {
        assertEquals(UpdateRecommendationsService.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildIntentService(UpdateRecommendationsService.class, intent).create().handleIntent();
    }

    /** The TV's own provider of channels and preview programs (android.media.tv), kept in memory. */
    public static class TvProvider extends ContentProvider {
        /**
         * Keyed by the URI's first path segment, such as "channel" or "preview_program"; each
         * table maps row id to values in insertion order. Static, so the test reads what the
         * service wrote through the resolver.
         */
        private static final Map<String, Map<Long, ContentValues>> TABLES = new HashMap<>();
        /**
         * One counter for every table, and onCreate does not reset it, so ids keep growing across
         * tables and tests in one JVM.
         */
        private static long next = 1;

        /**
         * Creates an empty table on first access, so queries and deletes on an unknown table see
         * no rows instead of null.
         */
        static Map<Long, ContentValues> rows(String table) {
            return TABLES.computeIfAbsent(table, t -> new LinkedHashMap<>());
        }

        @Override
        public boolean onCreate() {
            TABLES.clear();
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The projection names the cursor's columns and its length sizes each row, so callers
            // must pass one.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Map.Entry<Long, ContentValues> row : rows(uri.getPathSegments().get(0)).entrySet()) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++)
                    values[i] = projection[i].equals("_id") ? row.getKey() : row.getValue().get(projection[i]);
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            long id = next++;
            rows(uri.getPathSegments().get(0)).put(id, values);
            return ContentUris.withAppendedId(uri, id);
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Removes the row whose id ends the URI and ignores the selection: 1 if a row was
            // removed, else 0.
            return rows(uri.getPathSegments().get(0)).remove(ContentUris.parseId(uri)) == null ? 0 : 1;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Changes nothing and reports zero rows updated.
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    // ---------------------------------------------------------------- helpers

    /** Queries the suggestions as the system search does: on a binder thread, with the keyword as the last path segment. */
    private static Cursor suggest(String keyword) throws Exception {
        // The keyword is the last path segment after the suggest path, with limit=50 as a query
        // parameter.
        Uri uri = Uri.parse("content://movies.fimplus.vn.andtv/" + SearchManager.SUGGEST_URI_PATH_QUERY + "/" + keyword + "?limit=50");
        Cursor[] out = new Cursor[1];
        // The one-element array carries the cursor out of the lambda; the loop below idles the
        // main looper in 100 ms steps while the thread runs, so work the provider posts to the
        // main thread can finish.
        Thread binder = new Thread(() -> out[0] = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null));
        binder.start();
        while (binder.isAlive()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        return out[0];
    }

    /** Clicks the card at the index of a leanback grid, as OK on the remote does. */
    private static void click(BaseGridView grid, int index) {
        // getChildAt counts laid-out children, which matches the adapter position only while the
        // first child is item 0; the bridge holder wraps the presenter's holder, whose view takes
        // the click.
        ItemBridgeAdapter.ViewHolder holder = (ItemBridgeAdapter.ViewHolder) grid.getChildViewHolder(grid.getChildAt(index));
        holder.getViewHolder().view.performClick();
    }

    private static void press(Activity activity, int keyCode) {
        // A DOWN then an UP event, as one press of the remote's key.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    /** Moves focus to the keyboard key labelled with each character (\b: Delete) and presses OK on the remote. */
    private static void type(AppDriver d, String text) {
        Activity activity = d.current();
        // split("") yields one string per character, so "zq" becomes "z" and "q"; "\b" means the
        // Delete key, any other character the key with that label.
        for (String c : text.split("")) {
            View key = c.equals("\b") ? activity.findViewById(R.id.btn_delete) : d.key(c);
            // The key must accept focus, since DPAD_CENTER acts on the focused view; the message
            // names the key that failed.
            assertTrue("focus on key " + c, key.requestFocus());
            press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        }
    }
}
