/*
 * Runs the app's start-up under Robolectric and checks how the splash reacts to each geo and
 * version answer, to an offline backend and to Back, and what home then lists. Tests that change
 * an answer go through answer, which records the key and the value setData returned, and
 * restoreBackend writes those values back and switches the backend online after every test. Dialog
 * checks read the latest dialog Robolectric saw and the text of views inside it.
 */
package movies.fimplus.vn.andtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.leanback.app.RowsFragment;
import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.ObjectAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

import backend.BackendServer;
import movies.fimplus.vn.andtv.activity.HomeActivity;
import movies.fimplus.vn.andtv.activity.SearchActivity;
import movies.fimplus.vn.andtv.model.MenuVO;
import movies.fimplus.vn.andtv.model.home.ItemsEntity;
import movies.fimplus.vn.andtv.utils.Constants;

/** The start: splash checks (geo, version) against the backend stand-in, then the home rows. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * JUnit makes a new instance for each test, so each test has its own driver and its own list
     * of changed answers.
     */
    private final AppDriver driver = new AppDriver();
    private final List<String[]> changed = new ArrayList<>();

    /**
     * Runs after every test, passed or failed, so an offline switch or changed answer does not
     * carry into later tests.
     */
    @After
    public void restoreBackend() {
        BackendServer.setOffline(false);
        for (String[] c : changed) AppDriver.backend().setData(c[0], c[1]);
    }

    private void answer(String key, String json) {
        changed.add(new String[]{key, AppDriver.backend().setData(key, json)});
    }

    private static Dialog dialog() {
        // Fails with a message when no dialog was shown or it has already been dismissed.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue("a dialog is showing", d != null && d.isShowing());
        return d;
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void launcherShowsSplashThenHome() {
        Activity splash = driver.launch();
        assertTrue(splash instanceof WelcomeActivity);
        assertNotNull(splash.findViewById(R.id.progressBar3));
        assertEquals(View.VISIBLE, splash.findViewById(R.id.iv_first_screen).getVisibility());

        // Twelve seconds covers the checks and the splash's pause; by then the splash has finished
        // itself and home is current.
        driver.run(12000);
        assertTrue(splash.isFinishing());
        assertTrue(driver.screen(), driver.current() instanceof HomeActivity);
    }

    /** Back during the splash's two-second pause leaves the app: home does not open afterwards. */
    @Test
    public void backOnSplashDoesNotOpenHome() {
        Activity splash = driver.launch();
        // the geo and version checks answer within the first second
        driver.run(1000);
        splash.onBackPressed();
        driver.run(8000);
        // No current activity: Back left the app and nothing opened afterwards.
        assertNull(driver.current());
    }

    @Test
    public void optionalUpdateShowsItsTextAndCancelGoesHome() {
        // Out of date but not forced: the dialog uses str_update_des1 and keeps the cancel button.
        answer("version", "{\"isUpToDate\": false, \"forcedUpdate\": false, \"appStore\": \"market://details?id=x\"}");
        driver.launch();
        driver.run(1000);
        Dialog d = dialog();
        assertEquals(string(R.string.str_update_des1), text(d, R.id.tv_content));
        assertEquals(View.VISIBLE, d.findViewById(R.id.btn_cancel).getVisibility());

        d.findViewById(R.id.btn_cancel).performClick();
        // After cancel the start goes on to home as usual.
        driver.run(10000);
        assertTrue(driver.screen(), driver.current() instanceof HomeActivity);
    }

    @Test
    public void forcedUpdateOffersOnlyTheStore() {
        // A forced update switches to str_update_des and hides cancel, leaving the store button as
        // the only way on.
        answer("version", "{\"isUpToDate\": false, \"forcedUpdate\": true, \"appStore\": \"market://details?id=x\"}");
        Activity splash = driver.launch();
        driver.run(1000);
        Dialog d = dialog();
        assertEquals(string(R.string.str_update_des), text(d, R.id.tv_content));
        assertEquals(View.GONE, d.findViewById(R.id.btn_cancel).getVisibility());

        d.findViewById(R.id.btn_submit).performClick();
        // Submit opens the appStore URL with ACTION_VIEW and finishes the splash.
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=x", store.getDataString());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void refusedGeoShowsTheServerMessageAndExits() {
        // A refusal shows the server's message as it stands, and the dialog's button is relabelled
        // with str_exit.
        answer("geo", "{\"allowed\": false, \"message\": \"Not in your region\"}");
        Activity splash = driver.launch();
        driver.run(1000);
        Dialog d = dialog();
        assertEquals("Not in your region", text(d, R.id.tv_message));
        assertEquals(string(R.string.str_exit), text(d, R.id.btn_register));

        d.findViewById(R.id.btn_register).performClick();
        assertTrue(splash.isFinishing());
        // Exiting finishes the splash without starting any other activity.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void networkFailureShowsTheErrorDialog() {
        BackendServer.setOffline(true);
        Activity splash = driver.launch();
        driver.run(2000);
        Dialog d = dialog();
        // With the backend offline the dialog shows the app's own str_unknow_message rather than a
        // server text.
        assertEquals(string(R.string.str_unknow_message), text(d, R.id.tv_message));

        d.findViewById(R.id.btn_register).performClick();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void homeShowsTheRowsOfTheDataFile() {
        Activity home = driver.start(AppDriver.intent(HomeActivity.class));
        driver.run(3000);
        RowsFragment fragment = (RowsFragment) home.getFragmentManager().findFragmentById(R.id.fl_mail);
        ObjectAdapter rows = fragment.getAdapter();
        // menu, banners, then the ribbons of the data file's home page
        assertEquals(5, rows.size());
        assertEquals(string(R.string.menu_search), ((MenuVO) ((ListRow) rows.get(0)).getAdapter().get(0)).getMenuName());
        // Row 0 is the menu, whose first item is search; row 1 holds the two banners.
        assertEquals(Arrays.asList("m-svod", "m-ppv"), ids((ListRow) rows.get(1)));
        assertEquals("Phim mới", ((ListRow) rows.get(2)).getHeaderItem().getDescription());
        assertEquals(Arrays.asList("m-svod", "m-ppv", "m-free", "s-show", "m-svod2"), ids((ListRow) rows.get(2)));
        assertEquals("Phim bộ", ((ListRow) rows.get(3)).getHeaderItem().getDescription());
        assertEquals("Thiếu nhi", ((ListRow) rows.get(4)).getHeaderItem().getDescription());
        // the detail panel shows the selected banner (the banners go on by themselves every few seconds)
        HorizontalGridView banners = ((ListRowPresenter.ViewHolder) fragment.getRowViewHolder(1)).getGridView();
        TextView panel = home.findViewById(R.id.tv_title);
        // Banner positions 0 and 1 map to "Sea City" and "The Night Train"; the selection can move
        // during the wait, so the expected title is read again at each check.
        Supplier<String> selected = () -> Arrays.asList("Sea City", "The Night Train").get(banners.getSelectedPosition());
        driver.until(() -> selected.get().equals(panel.getText().toString()));
        assertEquals(selected.get(), panel.getText().toString());
    }

    @Test
    public void searchMenuItemOpensSearch() {
        HomeMenu.open(driver, Constants.MENU_SEARCH);
        assertTrue(driver.screen(), driver.current() instanceof SearchActivity);
    }

    private static List<String> ids(ListRow row) {
        List<String> out = new ArrayList<>();
        // Collects the item ids of a row in adapter order, for comparing whole rows at once.
        for (int i = 0; i < row.getAdapter().size(); i++) out.add(((ItemsEntity) row.getAdapter().get(i)).getId());
        return out;
    }
}
