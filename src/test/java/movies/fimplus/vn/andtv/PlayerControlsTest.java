package movies.fimplus.vn.andtv;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.branovex.android.player.PlayerController;
import com.branovex.android.player.PlayerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import movies.fimplus.vn.andtv.activity.DetailsActivity;
import movies.fimplus.vn.andtv.activity.MoviePlayerActivity;
import movies.fimplus.vn.andtv.downloadfile.FileUtils;
import movies.fimplus.vn.andtv.manager.AccountManager;
import movies.fimplus.vn.andtv.model.user.UserInfo;
import movies.fimplus.vn.andtv.service.ServiceUtils;
import movies.fimplus.vn.andtv.utils.SFUtils;

/** The player's remote controls and thumbnails, resume, the track panel, the season panel. */
@RunWith(RobolectricTestRunner.class)
public class PlayerControlsTest {

    private static final long SECOND = 1000000L;
    private AppDriver driver;

    /** Signs in, opens the title's details and presses its first play button. */
    private Activity play(String id) {
        driver = new AppDriver();
        driver.launch();
        driver.run(8000);
        new AccountManager(driver.current(), new AccountManager._CallbackLogin() {
            public void onSuccess(int type, UserInfo userInfo) { }
            public void onFailure(int type, okhttp3.ResponseBody body) { }
        }).loginUser("0900000001", "123456");
        driver.run(3000);
        details(id);
        View start = PlayerTest.find(decor(), driver.current().getString(R.string.btn_watch_fist));
        if (start == null) start = PlayerTest.find(decor(), driver.current().getString(R.string.btn_watch));
        start.performClick();
        driver.run(4000);
        assertTrue(driver.screen(), driver.current() instanceof MoviePlayerActivity);
        return driver.current();
    }

    private void details(String id) {
        driver.start(new Intent(RuntimeEnvironment.getApplication(), DetailsActivity.class).putExtra("data", id));
        driver.run(3000);
    }

    private View decor() {
        return driver.current().getWindow().getDecorView();
    }

    private View view(int id) {
        return driver.current().findViewById(id);
    }

    private PlayerController player() {
        return ((PlayerView) view(R.id.player_View)).getPlayerController();
    }

    private void key(int code) {
        driver.current().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        driver.current().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        // the centre and back keys start half-second animations of the control bars
        driver.run(code == KeyEvent.KEYCODE_DPAD_LEFT || code == KeyEvent.KEYCODE_DPAD_RIGHT ? 200 : 800);
    }

    private View clickable(String text) {
        View v = PlayerTest.find(decor(), text);
        assertNotNull("no " + text + " in\n" + driver.screen(), v);
        while (!v.isClickable()) v = (View) v.getParent();
        return v;
    }

    /** Waits until the snapshot zip of the title has been downloaded and unpacked. */
    private void awaitThumbnails(String id) {
        File first = new File(FileUtils.getDataDir(driver.current(), id), "0.jpg");
        for (int i = 0; i < 100 && !first.exists(); i++) driver.run(100);
        driver.run(500);
        assertTrue("no thumbnails", first.exists());
    }

    @After
    public void leavePlayer() {
        if (driver != null && driver.current() instanceof MoviePlayerActivity) {
            driver.current().onBackPressed();
            driver.run(2000);
        }
    }

    /** A key pauses and shows the bars with focus on the seek bar and the thumbnail strip; right steps 12 s; centre seeks; back closes. */
    @Test
    public void remoteSeeksWithThumbnailsAndBackCloses() {
        play("m-free");
        awaitThumbnails("m-free");
        long before = player().getPosition();
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(PlayerController.State.Pausing, player().getPlayerState());
        assertSame(view(R.id.seek_bar), decor().findFocus());
        assertEquals(View.VISIBLE, view(R.id.rv_snapshot).getVisibility());
        for (int i = 0; i < 5; i++) key(KeyEvent.KEYCODE_DPAD_RIGHT);
        key(KeyEvent.KEYCODE_DPAD_LEFT);
        String target = ((TextView) view(R.id.tv_time_snapshot)).getText().toString();
        assertEquals(target, ((TextView) view(R.id.tv_current)).getText().toString());
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        driver.run(1000);
        assertEquals(PlayerController.State.Playing, player().getPlayerState());
        assertEquals(View.GONE, view(R.id.rv_snapshot).getVisibility());
        long at = player().getPosition();
        // four steps of 12 s, floored to the 12 s grid the bar can show
        assertTrue(before + " -> " + at, at >= before + 36 * SECOND && at <= before + 52 * SECOND);
        key(KeyEvent.KEYCODE_BACK);
        assertTrue(driver.current() instanceof DetailsActivity);
    }

    /** The seek posts the watched time; details then offer to continue, which resumes there. */
    @Test
    public void seekPostsProgressAndContinueResumes() throws Exception {
        play("m-free");
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        for (int i = 0; i < 40; i++) key(KeyEvent.KEYCODE_DPAD_RIGHT);
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        long seeked = player().getPosition() / SECOND;
        assertTrue(seeked >= 400);
        float saved = ServiceUtils.createCmService(driver.current()).getMovieById("m-free").execute().body().getProgress().getProgress();
        // the post carries the bar's preview target, which lies within a step of the committed position
        assertTrue(seeked + " / " + saved, Math.abs(saved - seeked) <= 13);
        key(KeyEvent.KEYCODE_BACK);
        details("m-free");
        clickable(driver.current().getString(R.string.btn_watch_next)).performClick();
        driver.run(4000);
        assertTrue(driver.current() instanceof MoviePlayerActivity);
        assertTrue(player().getPosition() >= seeked * SECOND);
    }

    /** The stored subtitle style reaches the player; the panel lists the stream's tracks and Off turns the subtitle off. */
    @Test
    public void trackPanelSwitchesSubtitleWithStoredStyle() {
        new SFUtils(RuntimeEnvironment.getApplication()).putInt(SFUtils.SF_SUB_COLOR_SELECT, 1);
        play("m-free");
        assertEquals(0xFFFFFF00, player().getSubtitlesStyle().foregroundColor);
        assertEquals("Tiếng Việt", player().getSubtitleTrack().getLabel());
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        view(R.id.rl_sub_audio).performClick();
        driver.run(2000);
        View panel = view(R.id.fl_main);
        assertNotNull(PlayerTest.find(panel, "Tiếng Việt"));
        assertEquals(PlayerController.State.Pausing, player().getPlayerState());
        clickable(driver.current().getString(R.string.str_off)).performClick();
        driver.run(2000);
        assertNull(player().getSubtitleTrack());
        assertEquals(PlayerController.State.Playing, player().getPlayerState());
    }

    /** The subtitle switch set to off in settings plays without subtitles; a failed thumbnail download leaves the strip off while the bar still seeks. */
    @Test
    public void offSettingAndFailedThumbnailsLeaveThemOff() {
        new SFUtils(RuntimeEnvironment.getApplication()).putBoolean(SFUtils.KEY_SUB_TITLE_ONOFF, true);
        // a folder where the zip is to be saved makes the download fail
        File zip = new File(FileUtils.getDataDir(RuntimeEnvironment.getApplication()), "m-free");
        assertTrue(new File(zip, "taken").mkdirs());
        play("m-free");
        driver.run(10000);
        assertNull(player().getSubtitleTrack());
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertSame(view(R.id.seek_bar), decor().findFocus());
        assertEquals(View.GONE, view(R.id.rv_snapshot).getVisibility());
        String now = ((TextView) view(R.id.tv_current)).getText().toString();
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertNotEquals(now, ((TextView) view(R.id.tv_current)).getText().toString());
    }

    /** The season panel in the player lists the show's episodes and switches to the chosen one. */
    @Test
    public void seasonPanelPlaysAnEpisode() {
        Activity player = play("s-show");
        assertTrue(driver.screen(), driver.screen().contains("Tập 1: Về nhà"));
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        view(R.id.rl_season).performClick();
        driver.run(3000);
        assertNotNull(driver.screen(), PlayerTest.find(view(R.id.fl_main), "Season 1 - Tập 1: Về nhà"));
        View item = PlayerTest.find(view(R.id.fl_main), "Season 1 - Tập 2: Bữa cơm");
        while (item.findViewById(R.id.rl_image) == null) item = (View) item.getParent();
        item.findViewById(R.id.rl_image).performClick();
        driver.run(4000);
        // a free episode opens in a new player, and the old one finishes as it stops
        assertTrue(driver.current() instanceof MoviePlayerActivity && player.isFinishing());
        assertEquals(PlayerController.State.Playing, player().getPlayerState());
        assertTrue(driver.screen(), driver.screen().contains("Tập 2: Bữa cơm"));
    }
}
