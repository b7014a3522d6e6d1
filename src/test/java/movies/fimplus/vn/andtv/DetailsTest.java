package movies.fimplus.vn.andtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.app.RowsFragment;
import androidx.leanback.widget.BaseCardView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import movies.fimplus.vn.andtv.activity.DetailsActivity;
import movies.fimplus.vn.andtv.activity.RecentActivity;
import movies.fimplus.vn.andtv.fragment.TrailerRelatedFragment;
import movies.fimplus.vn.andtv.rating.RatingDetailsFragment;
import movies.fimplus.vn.andtv.utils.SFUtils;

/** Details, related titles and trailers, seasons and episodes, watch later and rating (issue 5). */
@RunWith(RobolectricTestRunner.class)
public class DetailsTest {

    private final AppDriver d = new AppDriver();

    private static View find(View v, String text) {
        if (v == null || v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    private static BaseCardView card(View v) {
        if (v instanceof BaseCardView) return (BaseCardView) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            BaseCardView f = card(((ViewGroup) v).getChildAt(i));
            if (f != null) return f;
        }
        return null;
    }

    /** Clicks the clickable view holding the text, on the screen or in the latest dialog. */
    private void click(String text) {
        View v = find(d.current().getWindow().getDecorView(), text);
        if (v == null) v = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        if (v == null) throw new AssertionError(text + " not on\n" + screen());
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
    }

    private String screen() {
        return d.screen();
    }

    /** Signs in with the demo account through the login dialog the app has just opened. */
    private void login() {
        Dialog dlg = ShadowDialog.getLatestDialog();
        dlg.findViewById(R.id.btn_login).performClick();
        d.run(500);
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_phone)).setText("0900000001");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_login).performClick();
        d.run(500);
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_phone)).setText("123456");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_login).performClick();
        d.run(3000);
        assertTrue(new SFUtils(d.current()).isLogin());
    }

    private Activity details(String id) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), DetailsActivity.class);
        i.putExtra("data", id);
        Activity a = d.start(i);
        d.run(4000);
        return a;
    }

    @Test
    public void homeCardOpensDetailsAndViewMoreShowsTheFullDescription() {
        d.launch();
        d.run(9000);
        if (find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Để sau") != null) click("Để sau");
        card(d.current().getWindow().getDecorView()).performClick();
        d.run(3000);
        String s = screen();
        assertTrue(s, s.contains("activity: DetailsActivity"));
        assertTrue(s, s.contains("Sea City") && s.contains("2019  |  104 phút  |  Lãng mạn"));
        assertTrue(s, s.contains("Cast : Thanh Vân") && s.contains("Director : Minh Trí"));
        assertTrue(s, s.contains("Watch") && s.contains("Watch later") && !s.contains("Seasons"));
        click("View more");
        d.run(2000);
        s = screen();
        assertTrue(s, s.contains("activity: DetailsFullActivity"));
        assertTrue(s, s.contains("Một kiến trúc sư trở về Nha Trang để xây lại ngôi nhà cũ của cha và gặp lại mối tình đầu."));
    }

    @Test
    public void trailerCardOnTheDetailsScreenStartsThePlayer() {
        Activity a = details("m-free");
        RowsFragment rows = (RowsFragment) a.getFragmentManager().findFragmentByTag(TrailerRelatedFragment.TAG);
        card(rows.getRowViewHolder(0).view).performClick();
        d.run(2000);
        assertEquals("MoviePlayerActivity", d.current().getClass().getSimpleName());
    }

    /** On a TV screen (960x540 dp) the related row is laid out under the trailer row; its card opens that title. */
    @Test
    @Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
    public void relatedCardOpensItsDetails() {
        Activity a = details("m-svod2");
        RowsFragment rows = (RowsFragment) a.getFragmentManager().findFragmentByTag(TrailerRelatedFragment.TAG);
        card(rows.getRowViewHolder(1).view).performClick();
        d.run(3000);
        String s = screen();
        assertTrue(s, d.current() != a && s.contains("activity: DetailsActivity") && s.contains("The Night Train"));
    }

    @Test
    public void seasonsListEpisodesAndAPaidEpisodeAsksAGuestToSignIn() {
        details("s-show");
        click("Seasons");
        d.run(3000);
        String s = screen();
        assertTrue(s, s.contains("activity: SeasonActivity") && s.contains("Season 1") && s.contains("2 Tập"));
        click("Season 2");
        d.run(3000);
        s = screen();
        assertTrue(s, s.contains("Season 2 - Tập 1: Năm mới") && s.contains("Season 2 - Tập 2: Chia tay") && s.contains("47 min"));
        d.current().findViewById(R.id.rl_image).performClick();
        d.run(1000);
        assertTrue(screen(), screen().contains("Sign in or register"));
        click("Season 1");
        d.run(3000);
        assertTrue(screen(), screen().contains("Season 1 - Tập 1: Về nhà"));
    }

    @Test
    public void watchLaterAddsAndRemovesTheTitleFromTheList() {
        details("m-free");
        click("Watch later");
        d.run(1000);
        login();
        d.run(2000);
        assertTrue(screen(), screen().contains("Remove"));
        d.start(new Intent(d.current(), RecentActivity.class));
        d.run(3000);
        card(d.current().getWindow().getDecorView()).performClick();
        d.run(3000);
        String s = screen();
        assertTrue(s, s.contains("activity: DetailsActivity") && s.contains("A Sunny Day") && s.contains("Remove from watch later"));
        click("Remove from watch later");
        d.run(2000);
        assertTrue(screen(), screen().contains("Watch later"));
        d.current().onBackPressed();
        d.run(3000);
        s = screen();
        assertTrue(s, s.contains("activity: RecentActivity") && s.contains("You have not watched anything yet."));
    }

    @Test
    public void ratingIsAskedAfterWatchingAndNotAgainOnceGiven() {
        details("s-show");
        click("Seasons");
        d.run(3000);
        click("Season 2");
        d.run(3000);
        d.current().findViewById(R.id.rl_image).performClick();
        d.run(1000);
        login();
        new SFUtils(d.current()).putString(SFUtils.KEY_RATING_MOVIE, "s-show-2-1");
        Activity a = details("s-show");
        RatingDetailsFragment f = (RatingDetailsFragment) a.getFragmentManager().getFragments().get(0);
        View dialog = f.getDialog().getWindow().getDecorView();
        assertNotNull(find(dialog, "Bạn thấy phim Gia Đình Là Số Một thế nào?"));
        assertNotNull(find(dialog, "Bạn thích nhất điều gì?"));
        dialog.findViewById(R.id.btn_submit).performClick();
        d.run(2000);
        assertEquals("Chúng tôi đã ghi nhận đánh giá của bạn.", ShadowToast.getTextOfLatestToast());
        new SFUtils(d.current()).putString(SFUtils.KEY_RATING_MOVIE, "s-show-1-1");
        a = details("s-show");
        for (Object o : a.getFragmentManager().getFragments()) assertTrue(!(o instanceof RatingDetailsFragment));
    }

    @Test
    public void aTitleTheServerDoesNotKnowShowsItsMessageAndCloses() {
        Activity a = details("m-none");
        assertTrue(a.isFinishing());
        assertEquals("Không tìm thấy phim", ShadowToast.getTextOfLatestToast());
    }
}
