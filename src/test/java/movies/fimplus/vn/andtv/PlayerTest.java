package movies.fimplus.vn.andtv;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;

import com.branovex.android.player.PlayerController;

import java.time.Duration;

import backend.BackendServer;
import movies.fimplus.vn.andtv.activity.MoviePlayerActivity;
import movies.fimplus.vn.andtv.dialog.CheckUserPlayDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import movies.fimplus.vn.andtv.activity.DetailsActivity;
import movies.fimplus.vn.andtv.manager.AccountManager;
import movies.fimplus.vn.andtv.model.user.UserInfo;
import movies.fimplus.vn.andtv.service.ServiceUtils;
import movies.fimplus.vn.andtv.utils.SFUtils;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    private AppDriver driver;

    private Activity home() {
        driver = new AppDriver();
        driver.launch();
        driver.run(8000);
        return driver.current();
    }

    private void login() {
        new AccountManager(driver.current(), new AccountManager._CallbackLogin() {
            public void onSuccess(int type, UserInfo userInfo) { }
            public void onFailure(int type, okhttp3.ResponseBody body) { }
        }).loginUser("0900000001", "123456");
        driver.run(3000);
    }

    private Activity details(String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailsActivity.class).putExtra("data", id);
        driver.start(intent);
        driver.run(3000);
        return driver.current();
    }

    static View find(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    private void click(String text) {
        View v = find(driver.current().getWindow().getDecorView(), text);
        if (v == null) throw new AssertionError("no " + text + " in\n" + driver.screen());
        v.performClick();
    }

    private com.branovex.android.player.PlayerController player() {
        return ((com.branovex.android.player.PlayerView) driver.current().findViewById(R.id.player_View)).getPlayerController();
    }

    private void key(int code) {
        driver.current().dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, code));
        driver.current().dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, code));
        driver.run(300);
    }

    /** Leaves the player so that its play session is closed on the backend (it allows two per account). */
    @org.junit.After
    public void leavePlayer() {
        if (driver != null && driver.current() instanceof MoviePlayerActivity) {
            driver.current().onBackPressed();
            driver.run(2000);
        }
    }

    private void shows(String text) {
        assertTrue(text + " not shown in\n" + driver.screen(), driver.screen().contains(text));
    }

    private Activity playFromDetails(String id) {
        home();
        login();
        details(id);
        // a title watched by an earlier test offers "Watch from start" instead of "Watch"
        View start = find(driver.current().getWindow().getDecorView(), driver.current().getString(R.string.btn_watch_fist));
        if (start != null) start.performClick();
        else click(driver.current().getString(R.string.btn_watch));
        driver.run(4000);
        return driver.current();
    }

    /** Details "Watch" -> movie/{id} -> session -> playlist -> the player plays with title and time bars. */
    @Test
    public void watchFromDetailsPlaysTheTitle() {
        Activity player = playFromDetails("m-free");
        assertTrue(player instanceof MoviePlayerActivity);
        assertEquals(PlayerController.State.Playing, player().getPlayerState());
        shows("A Sunny Day");
        shows("1:35:00");
        assertTrue(player().getPosition() > 2000000);
    }

    /** A paid title's playlist carries a DRM key; the licence server refuses and the player closes with its error. */
    @Test
    public void refusedLicenceClosesThePlayer() {
        BackendServer.setPaid(true);
        try {
            playFromDetails("m-svod");
            assertEquals(driver.current().getString(R.string.error_player), ShadowToast.getTextOfLatestToast());
            assertTrue(driver.current() instanceof DetailsActivity);
        } finally {
            BackendServer.setPaid(false);
        }
    }

    /** Unpaid, a package title does not reach the player. */
    @Test
    public void unpaidTitleDoesNotPlay() {
        playFromDetails("m-svod");
        assertFalse(driver.current() instanceof MoviePlayerActivity);
    }

    /** After the playlist's idle time with no key, the player asks whether the viewer is still there. */
    @Test
    public void idlePlayerAsksStillWatching() {
        playFromDetails("m-free");
        player().pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3601));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CheckUserPlayDialog && dialog.isShowing());
    }

    /** The free first episode plays without DRM; near its end the next-episode prompt counts down, cancel stays, and a countdown left to run plays episode 2 for a subscriber. */
    @Test
    public void freeEpisodeOffersTheNextOne() {
        Activity player = playFromDetails("s-show");
        assertTrue(player instanceof MoviePlayerActivity);
        shows("Tập 1: Về nhà");
        player().setPosition((44 * 60 - 22) * 1000000L);
        driver.run(4000);
        assertEquals(View.VISIBLE, player.findViewById(R.id.rl_nextmovie).getVisibility());
        shows("( ");
        click(player.getString(R.string.str_cancel));
        driver.run(12000);
        assertTrue(driver.current() == player);
        shows("Tập 1: Về nhà");
        // the countdown plays the next episode through the entitlement check: a subscribed account
        BackendServer.setPaid(true);
        try {
            player().setPosition((44 * 60 - 22) * 1000000L);
            driver.run(20000);
            assertTrue(driver.current() == player);
            shows("Tập 2: Bữa cơm");
            assertEquals(PlayerController.State.Playing, player().getPlayerState());
            // the prompt closes with its countdown, so Back leaves the next episode
            key(KeyEvent.KEYCODE_BACK);
            assertTrue(player.isFinishing());
        } finally {
            BackendServer.setPaid(false);
        }
    }

    private final java.util.List<String> heldSessions = new java.util.ArrayList<>();

    @org.junit.After
    public void releaseHeldSessions() throws Exception {
        for (String id : heldSessions)
            ServiceUtils.createCasService(driver.current()).deleteSessionPlay("/api/v1/sessions/sessionplayid/" + id, "delete").execute();
    }

    /** With the account's two sessions held elsewhere, Watch shows the server's device-limit message (2002) and no player starts. */
    @Test
    public void deviceLimitShowsItsMessage() throws Exception {
        home();
        login();
        SFUtils sf = new SFUtils(driver.current());
        for (int i = 0; i < 2; i++)
            heldSessions.add(ServiceUtils.createCasService(driver.current()).createSessionPlay("/api/v1/sessions", "post",
                    sf.getCasToken(), sf.getUserInfo().getUser_profile().getId(), "m-free").execute().body().getSessionPlayId());
        details("m-free");
        View start = find(driver.current().getWindow().getDecorView(), driver.current().getString(R.string.btn_watch_fist));
        if (start != null) start.performClick();
        else click(driver.current().getString(R.string.btn_watch));
        driver.run(4000);
        shows("Tài khoản đang xem trên quá 2 thiết bị. Vui lòng dừng xem trên thiết bị khác.");
        assertTrue(driver.current() instanceof DetailsActivity);
    }

}
