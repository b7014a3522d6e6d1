/*
 * Drives the app under Robolectric through a title's details screen and the screens it leads to:
 * the full description, trailers and related titles, seasons and episodes, watch later, rating and
 * an unknown title. Each test acts on views, lets the AppDriver run so screens load, then asserts
 * on the screen text, the current activity, toasts or dialog views. One test signs in partway
 * through, and another writes a preference key to control whether the rating dialog comes up.
 */
package movies.fimplus.vn.andtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.leanback.app.RowsFragment;
import androidx.leanback.widget.BaseCardView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import movies.fimplus.vn.andtv.activity.RecentActivity;
import movies.fimplus.vn.andtv.fragment.TrailerRelatedFragment;
import movies.fimplus.vn.andtv.rating.RatingDetailsFragment;
import movies.fimplus.vn.andtv.utils.SFUtils;

/** Details, related titles and trailers, seasons and episodes, watch later and rating. */
@RunWith(RobolectricTestRunner.class)
public class DetailsTest {

    /**
     * JUnit builds a new test-class instance for each test method, so each test starts with its
     * own AppDriver.
     */
    private final AppDriver d = new AppDriver();

    /** Opens a title's details and clicks the first card of a row under it (0: trailers, 1: related). */
    private Activity clickRowCard(String id, int row) {
        Activity a = d.details(id);
        // The trailer and related rows are held by a RowsFragment added under
        // TrailerRelatedFragment.TAG; the row index picks that row's view holder, and the card
        // clicked is the BaseCardView that AppDriver.find returns inside it.
        RowsFragment rows = (RowsFragment) a.getFragmentManager().findFragmentByTag(TrailerRelatedFragment.TAG);
        AppDriver.find(rows.getRowViewHolder(row).view, BaseCardView.class).performClick();
        return a;
    }

    @Test
    public void homeCardOpensDetailsAndViewMoreShowsTheFullDescription() {
        d.home();
        AppDriver.find(d.decor(), BaseCardView.class).performClick();
        d.run(3000);
        d.assertShows("activity: DetailsActivity", "Sea City", "2019  |  104 phút  |  Lãng mạn", "Cast : Thanh Vân",
                "Director : Minh Trí", "Watch", "Watch later");
        // A movie has no "Seasons" entry, and this separates it from the series tests below; the
        // screen text is passed as the failure message.
        assertTrue(d.screen(), !d.screen().contains("Seasons"));
        d.click("View more");
        d.run(2000);
        d.assertShows("activity: DetailsFullActivity", "Một kiến trúc sư trở về Nha Trang để xây lại ngôi nhà cũ của cha và gặp lại mối tình đầu.");
    }

    @Test
    public void trailerCardOnTheDetailsScreenStartsThePlayer() {
        // Row 0 is the trailer row, so this click should start the player rather than another
        // details screen.
        clickRowCard("m-free", 0);
        d.run(2000);
        assertEquals("MoviePlayerActivity", d.current().getClass().getSimpleName());
    }

    /** On a TV screen (960x540 dp) the related row is laid out under the trailer row; its card opens that title. */
    @Test
    public void relatedCardOpensItsDetails() {
        Activity a = clickRowCard("m-svod2", 1);
        d.run(3000);
        // The current activity must be a new instance, which shows the related card opened its own
        // details screen and did not just update the one holding the card.
        assertTrue(d.current() != a);
        d.assertShows("activity: DetailsActivity", "The Night Train");
    }

    @Test
    public void seasonsListEpisodesAndAPaidEpisodeAsksAGuestToSignIn() {
        d.details("s-show");
        d.click("Seasons");
        d.run(3000);
        d.assertShows("activity: SeasonActivity", "Season 1", "2 Tập");
        d.click("Season 2");
        d.run(3000);
        d.assertShows("Season 2 - Tập 1: Năm mới", "Season 2 - Tập 2: Chia tay", "47 min");
        // rl_image on the Season 2 list is clicked while no one is signed in, and the episode is
        // paid, so a sign-in prompt is expected instead of playback.
        d.current().findViewById(R.id.rl_image).performClick();
        d.run(1000);
        d.assertShows("Sign in or register");
        // Switching back to Season 1 after the prompt checks that the episode list still reloads
        // for another season.
        d.click("Season 1");
        d.run(3000);
        d.assertShows("Season 1 - Tập 1: Về nhà");
    }

    @Test
    public void watchLaterAddsAndRemovesTheTitleFromTheList() {
        d.details("m-free");
        d.click("Watch later");
        d.run(1000);
        // Watch later asked a guest to sign in; once signed in, the same button turns into
        // "Remove".
        d.signInOnScreens("0900000001", "123456");
        assertTrue(d.sf().isLogin());
        d.run(2000);
        d.assertShows("Remove");
        // The title added above should appear in RecentActivity, and its card reopens details
        // already marked as saved.
        d.start(new Intent(d.current(), RecentActivity.class));
        d.run(3000);
        AppDriver.find(d.decor(), BaseCardView.class).performClick();
        d.run(3000);
        d.assertShows("activity: DetailsActivity", "A Sunny Day", "Remove from watch later");
        d.click("Remove from watch later");
        d.run(2000);
        d.assertShows("Watch later");
        // Going back shows the RecentActivity empty message, which proves the removal reached the
        // list.
        d.current().onBackPressed();
        d.run(3000);
        d.assertShows("activity: RecentActivity", "You have not watched anything yet.");
    }

    @Test
    public void ratingIsAskedAfterWatchingAndNotAgainOnceGiven() {
        d.details("s-show");
        d.click("Seasons");
        d.run(3000);
        d.click("Season 2");
        d.run(3000);
        d.current().findViewById(R.id.rl_image).performClick();
        d.run(1000);
        d.signInOnScreens("0900000001", "123456");
        assertTrue(d.sf().isLogin());
        // With this rating key stored, opening s-show's details brings up RatingDetailsFragment;
        // with the key set to s-show-1-1 further down, it does not.
        d.sf().putString(SFUtils.KEY_RATING_MOVIE, "s-show-2-1");
        Activity a = d.details("s-show");
        // The rating dialog is assumed to be the first fragment; any other fragment there fails
        // the cast and the test.
        RatingDetailsFragment f = (RatingDetailsFragment) a.getFragmentManager().getFragments().get(0);
        View dialog = f.getDialog().getWindow().getDecorView();
        assertNotNull(AppDriver.find(dialog, "Bạn thấy phim Gia Đình Là Số Một thế nào?"));
        assertNotNull(AppDriver.find(dialog, "Bạn thích nhất điều gì?"));
        dialog.findViewById(R.id.btn_submit).performClick();
        d.run(2000);
        // ShadowToast records the text of the latest toast, which confirms the rating was
        // submitted.
        assertEquals("Chúng tôi đã ghi nhận đánh giá của bạn.", ShadowToast.getTextOfLatestToast());
        d.sf().putString(SFUtils.KEY_RATING_MOVIE, "s-show-1-1");
        a = d.details("s-show");
        // Every fragment is checked, so a rating fragment at any position fails the test.
        for (Object o : a.getFragmentManager().getFragments()) assertTrue(!(o instanceof RatingDetailsFragment));
    }

    @Test
    public void aTitleTheServerDoesNotKnowShowsItsMessageAndCloses() {
        Activity a = d.details("m-none");
        // The activity is already finishing when details returns, so it closed itself on the
        // server's answer.
        assertTrue(a.isFinishing());
        assertEquals("Không tìm thấy phim", ShadowToast.getTextOfLatestToast());
    }
}
