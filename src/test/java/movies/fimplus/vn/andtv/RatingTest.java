/*
 * Drives the app through AppDriver to check the rating prompt on home. After two titles are marked
 * watched, starting home lands on RatingListActivity listing them, and a recreate keeps the same
 * cards in the same order. A card opens RatingDetailsFragment, whose submit rates the title and
 * drops it from the grid. Leaving after a rating keeps the prompt coming back, while leaving
 * without rating stops home from sending the viewer there, even for a newly watched title. Each
 * step builds on the account state left by the step before it.
 */
package movies.fimplus.vn.andtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.VerticalGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import movies.fimplus.vn.andtv.activity.HomeActivity;
import movies.fimplus.vn.andtv.rating.RatingDetailsFragment;
import movies.fimplus.vn.andtv.rating.RatingListActivity;
import movies.fimplus.vn.andtv.rating.RatingModel;

/** The rating list home opens for watched titles. */
@RunWith(RobolectricTestRunner.class)
public class RatingTest {

    private final AppDriver d = new AppDriver();

    /** Ids of the titles on the rating grid's cards, in order. */
    private List<String> cards() {
        VerticalGridView g = AppDriver.find(d.decor(), VerticalGridView.class);
        List<String> ids = new ArrayList<>();
        // Only the children currently laid out are read, so the list holds the visible cards in
        // child order.
        for (int i = 0; i < g.getChildCount(); i++)
            ids.add(((RatingModel) ((ItemBridgeAdapter.ViewHolder) g.getChildViewHolder(g.getChildAt(i))).getItem()).getId());
        return ids;
    }

    @Test
    public void homeListsWatchedTitlesToRateAndOnceClosedAsksNoMore() {
        d.home();
        d.signIn("0900000001");
        d.watched("m-svod2", 600, 5800);
        d.watched("m-ppv", 600, 5800);
        d.start(new Intent(d.current(), HomeActivity.class));
        d.run(3000);
        assertTrue(d.current() instanceof RatingListActivity);
        d.assertShows("Rated movies");
        List<String> ids = cards();
        assertTrue(ids.toString(), ids.contains("m-svod2") && ids.contains("m-ppv"));
        // recreated by the system, the list shows the same titles
        d.recreate();
        d.run(1000);
        assertEquals(ids, cards());

        VerticalGridView g = AppDriver.find(d.decor(), VerticalGridView.class);
        // indexOf gives a child index only because cards() read the children in that same order
        // and nothing has scrolled since.
        g.getChildAt(ids.indexOf("m-svod2")).performClick();
        d.run(2000);
        // Stays null if no RatingDetailsFragment is attached, and the click below then fails the
        // test with a NullPointerException.
        View dialog = null;
        for (Object f : d.current().getFragmentManager().getFragments())
            if (f instanceof RatingDetailsFragment) dialog = ((RatingDetailsFragment) f).getDialog().getWindow().getDecorView();
        // Submits without touching the dialog's inputs, so whatever the dialog starts with is sent
        // as the rating.
        dialog.findViewById(R.id.btn_submit).performClick();
        d.run(2000);
        assertEquals("Chúng tôi đã ghi nhận đánh giá của bạn.", ShadowToast.getTextOfLatestToast());
        assertTrue(d.current() instanceof RatingListActivity);
        ids = cards();
        assertTrue(ids.toString(), !ids.contains("m-svod2") && ids.contains("m-ppv"));

        // leaving after a rating closes nothing: home asks again, without the rated title
        d.current().onBackPressed();
        d.run(2000);
        assertTrue(d.current() instanceof HomeActivity);
        d.start(new Intent(d.current(), HomeActivity.class));
        d.run(3000);
        ids = cards();
        assertTrue(ids.toString(), d.current() instanceof RatingListActivity && !ids.contains("m-svod2") && ids.contains("m-ppv"));
        // leaving without rating closes the prompt: home no longer asks, even for a newly watched title
        d.current().onBackPressed();
        d.run(2000);
        d.watched("m-svod", 600, 5800);
        d.start(new Intent(d.current(), HomeActivity.class));
        d.run(3000);
        assertTrue(d.screen(), d.current() instanceof HomeActivity);
    }
}
