/*
 * Tests the kids section, the paged "more" grids, the continue-watching row, notifications, the
 * home popup and the video-quality choice by driving the app's activities under Robolectric. Cards
 * are reached through the private click helper. It moves the selection through a leanback grid so
 * each card gets bound, tests the item bound to that card, and goes down into nested grids, which
 * lets a test pick a card by its data and not by its position. Some tests carry state from step to
 * step: the signed-in account held in SFUtils, progress recorded through the AppDriver, and popup
 * visits cleared on the backend.
 */
package movies.fimplus.vn.andtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.widget.BaseGridView;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.Predicate;

import movies.fimplus.vn.andtv.activity.DetailsActivity;
import movies.fimplus.vn.andtv.activity.HomeActivity;
import movies.fimplus.vn.andtv.activity.MoreActivity;
import movies.fimplus.vn.andtv.activity.MoviePlayerActivity;
import movies.fimplus.vn.andtv.fragment.login.LoginRegisterFragment;
import movies.fimplus.vn.andtv.activity.NotificationActivity;
import movies.fimplus.vn.andtv.activity.QuantityActivity;
import movies.fimplus.vn.andtv.kidscontent.KidsDetailsActivity;
import movies.fimplus.vn.andtv.kidscontent.KidsDetailsFullActivity;
import movies.fimplus.vn.andtv.kidscontent.KidsMoreActivity;
import movies.fimplus.vn.andtv.kidscontent.MovieKidsActivity;
import movies.fimplus.vn.andtv.model.home.ItemsEntity;
import movies.fimplus.vn.andtv.model.movie.RecentMovieNew;
import movies.fimplus.vn.andtv.model.MenuVO;
import movies.fimplus.vn.andtv.service.ServiceUtils;
import movies.fimplus.vn.andtv.utils.SFUtils;

/** Kids section, "more" grids, continue watching, notifications, popups and video quality. */
@RunWith(RobolectricTestRunner.class)
public class KidsMoreTest {

    /**
     * JUnit makes a new instance for each test, so every test has its own AppDriver.
     */
    private final AppDriver driver = new AppDriver();

    @Test
    public void kidsPageOpensCollectionAndKidsDetails() {
        driver.home();
        // The kids entry is matched by its MenuVO menu id and not by its label.
        assertTrue(click(o -> o instanceof MenuVO && "menu_kids".equals(((MenuVO) o).getMenuId())));
        driver.run(3000);
        Activity kids = driver.current();
        assertTrue(kids instanceof MovieKidsActivity);
        driver.assertShows("Thiếu nhi");
        // a collection tile opens its grid, paged from menu/{id}
        assertTrue(click(o -> o instanceof ItemsEntity && "Collection".equals(((ItemsEntity) o).getType())));
        driver.run(3000);
        assertTrue(driver.current() instanceof KidsMoreActivity);
        // The collection tile passes its id to KidsMoreActivity in the "id" extra.
        assertEquals("cat-kids", driver.current().getIntent().getStringExtra("id"));
        // a title opens the details in kids mode
        assertTrue(click(o -> o instanceof ItemsEntity && "m-kids".equals(((ItemsEntity) o).getId())));
        driver.run(3000);
        assertTrue(driver.current() instanceof DetailsActivity);
        // Details opened from the kids grid carry the "kids" boolean extra set to true.
        assertTrue(driver.current().getIntent().getBooleanExtra("kids", false));
        // The check passes if either of the two titles appears in the screen text.
        assertTrue(driver.screen(), driver.screen().contains("Little Elephant") || driver.screen().contains("Chú Voi Nhỏ"));
        String more = "Lạc đàn sau cơn bão";
        // View.performClick returns true only when a click listener ran, so this also asserts the
        // button has one.
        assertTrue(driver.current().findViewById(R.id.btn_view_more).performClick());
        driver.run(1000);
        assertTrue(driver.current() instanceof KidsDetailsFullActivity);
        driver.assertShows(more);
        // the older kids details screen, which nothing starts, works when started itself
        driver.start(AppDriver.intent(KidsDetailsActivity.class).putExtra("data", "m-kids"));
        driver.run(3000);
        driver.assertShows("Little Elephant");
        assertTrue(driver.current().findViewById(R.id.btn_view_more).performClick());
        driver.run(1000);
        assertTrue(driver.current() instanceof KidsDetailsFullActivity);
        driver.assertShows(more);
    }

    @Test
    public void moreGridOpensDetails() {
        driver.start(AppDriver.intent(MoreActivity.class)
                .putExtra("id", "cat-new").putExtra("title", "Phim mới"));
        driver.run(3000);
        assertTrue(click(o -> o instanceof ItemsEntity && "m-free".equals(((ItemsEntity) o).getId())));
        driver.run(3000);
        assertTrue(driver.current() instanceof DetailsActivity);
        // The details screen gets the clicked title's id in its "data" extra.
        assertEquals("m-free", driver.current().getIntent().getStringExtra("data"));
    }

    /** A grid of 22 titles: moving down a full first page of 20 fetches page 2, whose titles join the grid. */
    @Test
    public void moreGridLoadsNextPage() {
        driver.start(AppDriver.intent(MoreActivity.class).putExtra("id", "cat-all").putExtra("title", "Tất cả phim"));
        driver.run(3000);
        BaseGridView grid = AppDriver.find(driver.decor(), BaseGridView.class);
        // Only the first page is loaded at first, so 20 of the 22 titles are in the adapter.
        assertEquals(20, grid.getAdapter().getItemCount());
        // The selection steps through positions 0 to 19, one per pass with a short run, so it
        // reaches the end of the loaded page, which should trigger the fetch of page 2.
        for (int pos = 0; pos < 20; pos++) {
            grid.setSelectedPosition(pos);
            driver.run(200);
        }
        // Page 2 adds the remaining 2 titles, so the count goes from 20 to 22.
        driver.until(() -> grid.getAdapter().getItemCount() == 22);
        assertEquals(22, grid.getAdapter().getItemCount());
        // Position 21 is the last of 22 zero-based positions, which is the title whose panel text
        // is checked.
        grid.setSelectedPosition(21);
        driver.run(1000);
        driver.assertShows("Sự kiện: mua gói 12 tháng, xem phim miễn phí."); // the last title's panel (m-event)
    }

    @Test
    public void continueWatchingRowPlaysOnAndAsksSignInWhenSignedOut() throws Exception {
        driver.home();
        driver.signIn("0900000001");
        // Records 1200 seconds of 5820 for m-svod2 so it shows up in the continue-watching row.
        homeAfterWatching("m-svod2", 1200, 5820);
        // Continue-watching cards are bound to RecentMovieNew.ItemsBean items, which is how they
        // are told apart from other home cards.
        assertTrue(click(o -> o instanceof RecentMovieNew.ItemsBean && "m-svod2".equals(((RecentMovieNew.ItemsBean) o).getId())));
        driver.run(4000);
        // not in a package: the details screen opens instead of the player
        assertTrue(driver.current() instanceof DetailsActivity);
        assertEquals("m-svod2", driver.current().getIntent().getStringExtra("data"));
        driver.current().finish();
        driver.run(1000);
        // a free episode plays on from home
        driver.current().finish();
        homeAfterWatching("s-show-1-1", 300, 2640);
        // Progress was stored for episode s-show-1-1, but the card is matched by the series id
        // s-show.
        assertTrue(click(o -> o instanceof RecentMovieNew.ItemsBean && "s-show".equals(((RecentMovieNew.ItemsBean) o).getId())));
        driver.run(4000);
        assertTrue(driver.screen(), driver.current() instanceof MoviePlayerActivity);
        driver.current().finish();
        driver.run(1000);
        // signed out, the card asks for sign-in first
        Activity home = driver.current();
        // Logging out in SFUtils while staying on home means the next card click has to ask for
        // sign-in.
        driver.sf().logOut();
        assertTrue(click(o -> o instanceof RecentMovieNew.ItemsBean && "s-show".equals(((RecentMovieNew.ItemsBean) o).getId())));
        driver.run(1000);
        assertTrue(home.getFragmentManager().getFragments().stream().anyMatch(f -> f instanceof LoginRegisterFragment));
    }

    @Test
    public void notificationsListAndEmptyState() {
        driver.home();
        driver.signIn("0900000001");
        Activity list = driver.start(AppDriver.intent(NotificationActivity.class));
        driver.run(3000);
        driver.assertShows("Phim mới tháng này");
        // a notice taking focus fills the side panel with its description and content
        assertTrue(((ViewGroup) list.findViewById(R.id.rv_messge)).getChildAt(1).requestFocus());
        assertEquals("Chuyến Tàu Đêm", ((TextView) list.findViewById(R.id.tv_title_notification)).getText().toString());
        assertEquals("Thuê phim Chuyến Tàu Đêm và xem trong 48 giờ.", ((TextView) list.findViewById(R.id.tv_des_notification)).getText().toString());
        // The cancel button stays hidden while the list has messages.
        assertEquals(View.GONE, list.findViewById(R.id.btn_cancel).getVisibility());
        // an account with no messages gets the empty state, and its button leaves the screen
        driver.sf().logOut();
        // This second account has no notifications, so the empty state is shown.
        driver.signIn("0900000002");
        Activity empty = driver.start(AppDriver.intent(NotificationActivity.class));
        driver.run(3000);
        driver.assertShows(empty.getString(R.string.str_empty_notification));
        // The empty state's button finishes the activity.
        assertTrue(empty.findViewById(R.id.btn_cancel).performClick());
        assertTrue(empty.isFinishing());
    }

    @Test
    public void homePopupButtonsOpenTitleOrClose() {
        // Clearing the recorded popup visits makes the home popup due again on this launch.
        AppDriver.backend().clearPopupVisits();
        driver.launch();
        driver.run(7000);
        String screen = driver.screen();
        // The popup must show its two action buttons and no "OK" button.
        assertTrue(screen, screen.contains("Xem ngay") && screen.contains("Để sau") && !screen.contains("OK"));
        Dialog popup = ShadowDialog.getLatestDialog();
        driver.click("Để sau");
        // "Để sau" dismisses the popup without leaving home.
        assertTrue(!popup.isShowing());
        // the next home visit shows it again; its movieDetail button opens the title
        driver.start(AppDriver.intent(HomeActivity.class));
        driver.run(3000);
        // ShadowDialog.getLatestDialog returns the newest dialog, which is the popup shown on this
        // second home visit.
        popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        driver.click("Xem ngay");
        driver.run(3000);
        assertTrue(driver.current() instanceof DetailsActivity);
        // The popup's movieDetail button opens m-svod's details and closes the popup.
        assertEquals("m-svod", driver.current().getIntent().getStringExtra("data"));
        assertTrue(!popup.isShowing());
    }

    @Test
    public void qualityChoiceIsStoredAndSent() throws Exception {
        Activity a = driver.start(AppDriver.intent(QuantityActivity.class));
        driver.run(500);
        a.findViewById(R.id.ll_quantity_4k).performClick();
        // Choosing the 4K tile stores 3 under KEY_QUANTITY and moves the check mark from auto to
        // 4K.
        assertEquals(3, new SFUtils(a).getInt(SFUtils.KEY_QUANTITY));
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_check_4k).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.iv_check_auto).getVisibility());
        // execute runs the Retrofit call synchronously, and raw().request().url() reads the URL
        // actually sent; the normal service sends quality=4k, while the Not4K service sends hd for
        // the same stored choice.
        assertEquals("4k", ServiceUtils.createCmService(a).getMovieById("m-svod").execute().raw().request().url().queryParameter("quality"));
        assertEquals("hd", ServiceUtils.createCmServiceNot4K(a).getMovieById("m-svod").execute().raw().request().url().queryParameter("quality"));
    }

    /** Records progress on a title and opens home again; watched titles may first bring up the rating list, back returns home. */
    private void homeAfterWatching(String id, int seconds, int duration) {
        // Records seconds watched out of the duration for the title before home is opened again.
        driver.watched(id, seconds, duration);
        driver.start(AppDriver.intent(HomeActivity.class));
        driver.run(5000);
        // Each pass presses back and runs, closing any screen such as the rating list until home
        // is current.
        while (!(driver.current() instanceof HomeActivity)) {
            driver.current().onBackPressed();
            driver.run(1000);
        }
    }

    /** Clicks the card whose item matches, moving the selection through the grids and rows to reach it. */
    private boolean click(Predicate<Object> match) {
        View root = driver.decor();
        // A decor with no BaseGridView gives a null grid, and then the method returns false
        // without clicking.
        BaseGridView grid = AppDriver.find(root, BaseGridView.class);
        boolean done = grid != null && click(grid, match);
        // On failure the screen text is printed so the test output shows what was on screen.
        if (!done) System.out.println(driver.screen());
        return done;
    }

    private boolean click(BaseGridView grid, Predicate<Object> match) {
        for (int pos = 0; pos < grid.getAdapter().getItemCount(); pos++) {
            // A view holder is bound only after the selection reaches its position and the layout
            // runs, so the position is selected first; positions that return no ItemBridgeAdapter
            // holder are skipped.
            grid.setSelectedPosition(pos);
            driver.run(200);
            RecyclerView.ViewHolder h = grid.findViewHolderForAdapterPosition(pos);
            if (!(h instanceof ItemBridgeAdapter.ViewHolder)) continue;
            ItemBridgeAdapter.ViewHolder holder = (ItemBridgeAdapter.ViewHolder) h;
            // The result is performClick's return value, so a matched card with no click listener
            // counts as not clicked.
            if (match.test(holder.getItem())) return holder.getViewHolder().view.performClick();
            // A row's own grid is searched depth-first before the next row, for example the
            // horizontal card grid inside a home row.
            BaseGridView inner = AppDriver.find(h.itemView, BaseGridView.class);
            if (inner != null && click(inner, match)) return true;
        }
        // Nothing matched at this level or in any grid nested under it.
        return false;
    }
}
