/*
 * Account tests that run the app through AppDriver against the local backend server and work its
 * keyboard keys and dialogs as a remote would. Each test starts from launch with home() and signs
 * in or registers by typing on the screens. It then checks both the shown text and the stored
 * preferences. The private post helper calls backend endpoints directly, to learn whether a token
 * is still live or to end a session elsewhere.
 */
package movies.fimplus.vn.andtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import backend.BackendServer;
import movies.fimplus.vn.andtv.activity.HomeActivity;
import movies.fimplus.vn.andtv.activity.NotificationActivity;
import movies.fimplus.vn.andtv.activity.QuantityActivity;
import movies.fimplus.vn.andtv.activity.SettingActivity;
import movies.fimplus.vn.andtv.activity.SubAdvanceActivity;
import movies.fimplus.vn.andtv.utils.Constants;
import movies.fimplus.vn.andtv.utils.SFUtils;

/** Sign-in, registration, password reset, account settings, sign-out and token expiry, from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * The server's text for a failed sign-in, checked by the wrong-password and reset tests.
     */
    private static final String WRONG_LOGIN = "Số điện thoại hoặc mật khẩu không đúng";
    /**
     * JUnit makes a new instance per test, so each test gets a fresh driver. The backend it starts
     * is static, so one server and its accounts serve all the tests in the JVM.
     */
    private final AppDriver d = new AppDriver();

    /** Home menu's account item while signed out -> phone -> password -> tokens stored, home reloads signed in. */
    @Test
    public void signInFromHomeMenu() {
        d.home();
        View account = HomeMenu.card(d, Constants.MENU_USER);
        d.assertShows("Sign in or create an account");
        d.click(account);
        d.assertShows("Sign in or register");
        // signInOnScreens clicks login, types the phone, clicks login, types the password, clicks
        // login and then runs 5 s of simulated time.
        d.signInOnScreens("0900000001", "123456");
        assertTrue(d.screen(), d.current() instanceof HomeActivity);
        SFUtils sf = d.sf();
        // Every token the sign-in stores must be non-empty, and each key names itself in the
        // failure message.
        for (String key : new String[]{SFUtils.KEY_TOKENT_CAST, SFUtils.KEY_TOKENT_CM, SFUtils.KEY_TOKENT_PAYEMNT,
                SFUtils.KEY_TOKENT_BILLING, SFUtils.KEY_TOKENT_NOTIFICATION})
            assertFalse(key, sf.getString(key).isEmpty());
        assertEquals("Khách Demo", sf.getUserInfo().getUser_profile().getFullName());
        // After sign-in the password key must hold an empty string.
        assertEquals("the password is not stored", "", sf.getString("key_pass"));
        // Asks the backend directly whether the stored CM token is valid, which shows it is a live
        // session and not just a stored value.
        assertEquals(200, post("/cm/hd1/v1/auth/validate", "", sf.getCMToken()));
        // home reloaded signed in: the menu now offers the settings
        d.dismissPopup();
        HomeMenu.card(d, Constants.MENU_USER);
        d.assertShows("Settings and account");
    }

    /** With the configuration's bundling flag, sign-in checks the hardware campaign, the unpaid
     *  stand-in refuses its package with a message; home reloads with the account's recents row. */
    @Test
    public void bundlingFlagChecksTheHardwareCampaignAtSignIn() {
        BackendServer b = AppDriver.backend();
        // The returned text is treated as the original config: it is edited on the next line and
        // written back in finally.
        String config = b.setData("config", "{}");
        // This is a plain text replace, so it only turns bundling on if the config holds exactly
        // "enableBundling":false.
        b.setData("config", config.replace("\"enableBundling\":false", "\"enableBundling\":true"));
        try {
            d.home();
            d.click(HomeMenu.card(d, Constants.MENU_USER));
            d.signInOnScreens("0900000005", "123456");
        } finally {
            // Restored even if sign-in throws, so later tests on the shared server see the
            // original config.
            b.setData("config", config);
        }
        // These checks come after the restore; sign-in itself already ran with bundling on.
        assertTrue(d.sf().getBoolean(Constants.PREF_CHECK_HARDWARE));
        // the server's refusal stays shown behind home's popup
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(g -> g.isShowing() && g.findViewById(R.id.tv_message) != null
                && "Chưa kích hoạt được gói khuyến mãi cho thiết bị này".contentEquals(((android.widget.TextView) g.findViewById(R.id.tv_message)).getText())));
        // The assertion above searches every shown dialog, not just the latest, because the
        // refusal sits behind home's popup. Home still loads the account's recents row.
        d.assertShows("Continue watching");
    }

    /** The sign-in screens keep their button off while a field is empty and mask the password; a wrong password shows the server's message. */
    @Test
    public void wrongPasswordShowsServerMessage() {
        d.home();
        d.click(HomeMenu.card(d, Constants.MENU_USER));
        // The first click opens the phone step, and its button stays disabled until a phone is
        // typed.
        d.click(R.id.btn_login);
        assertFalse(d.view(R.id.btn_login).isEnabled());
        d.type("0900000001");
        // This moves to the password step, where the button is disabled again until something is
        // typed.
        d.click(R.id.btn_login);
        assertFalse(d.view(R.id.btn_login).isEnabled());
        d.type("654321");
        // The password step reuses the tv_phone view, so that view's transformation method is what
        // shows the masking.
        assertTrue("the password is masked", ((TextView) d.view(R.id.tv_phone)).getTransformationMethod() instanceof PasswordTransformationMethod);
        d.click(R.id.btn_login);
        // 1.5 s of simulated time lets the network reply arrive before the message is checked.
        d.run(1500);
        d.assertShows(WRONG_LOGIN);
        assertFalse(d.sf().isLogin());
    }

    /** Register with the OTP the server issued; a wrong OTP is refused with the server's message. */
    @Test
    public void registerWithOtpSignsIn() throws Exception {
        String phone = "0912345678";
        d.home();
        d.click(HomeMenu.card(d, Constants.MENU_USER));
        d.click(R.id.btn_register);
        // Nine digits keep the button disabled. The tenth digit, typed next, enables it.
        d.type(phone.substring(0, 9));
        assertFalse("a phone needs 10 digits", d.view(R.id.btn_login).isEnabled());
        d.type(phone.substring(9));
        d.click(R.id.btn_login);
        d.run(1000);
        // Reads the OTP the backend issued for this phone, so the test needs no fixed code.
        String otp = BackendServer.lastOtp(phone);
        // Picks a code that must differ from the issued one: 1111, or 2222 when 1111 is the real
        // OTP.
        String wrong = otp.equals("1111") ? "2222" : "1111";
        d.type(wrong);
        d.click(R.id.btn_login);
        d.run(1000);
        d.assertShows("Mã xác thực không đúng hoặc đã hết hạn");
        // On the error message, btn_register is the retry button that returns to OTP entry.
        d.click(R.id.btn_register); // the message's retry button
        d.type(otp);
        d.click(R.id.btn_login);
        d.run(1000);
        // Five characters keep the button off. Adding "3" gives abc123, the password the later
        // direct login uses.
        d.type("abc12");
        assertFalse("a password needs 6 characters", d.view(R.id.btn_login).isEnabled());
        d.type("3");
        d.click(R.id.btn_login);
        d.run(5000);
        assertTrue(d.sf().isLogin());
        assertFalse(d.sf().getCMToken().isEmpty());
        assertEquals(phone, d.sf().getUserInfo().getUser_profile().getLocalAcc().getMobile());
        // After this, a direct login POST with abc123 must return 200, which shows the account
        // exists on the server and not only in the app.
        assertEquals("the password is not stored", "", d.sf().getString("key_pass"));
        // the new account signs in again later
        assertEquals(200, post("/cas/hd1cas/v1.1/auth/login", "mobile=" + phone + "&password=abc123", null));
    }

    /** Reset the password with the OTP; afterwards the old password is refused and the new one signs in. */
    @Test
    public void forgotPasswordResetsIt() {
        // This phone is used by no other test in this class, since the reset changes its password
        // for the rest of the JVM run.
        String phone = "0900000004";
        d.home();
        d.click(HomeMenu.card(d, Constants.MENU_USER));
        d.click(R.id.btn_forgetpassword);
        d.type(phone);
        d.click(R.id.btn_login);
        d.run(1000);
        d.type(BackendServer.lastOtp(phone));
        d.click(R.id.btn_login);
        d.run(1000);
        d.type("newpass");
        d.click(R.id.btn_login);
        d.run(1000);
        d.assertShows("Your password has been reset");
        // On the reset confirmation, btn_register is the done button.
        d.click(R.id.btn_register); // done
        d.run(500);
        // Back in the sign-in dialog, the old password 123456 is tried first and must be refused.
        d.click(R.id.btn_login);
        d.type(phone);
        d.click(R.id.btn_login);
        d.type("123456");
        d.click(R.id.btn_login);
        d.run(1500);
        d.assertShows(WRONG_LOGIN);
        d.click(R.id.btn_register); // retry
        // Clears the typed password before the new one is entered.
        d.click(R.id.btn_clear_all);
        d.type("newpass");
        d.click(R.id.btn_login);
        d.run(5000);
        assertTrue(d.sf().isLogin());
        assertEquals("Khách Quên", d.sf().getUserInfo().getUser_profile().getFullName());
    }

    /** Settings show the profile, package message and view count; toggles are kept; rows open their screens. */
    @Test
    public void accountSettings() {
        d.home();
        d.click(HomeMenu.card(d, Constants.MENU_USER));
        d.signInOnScreens("0900000003", "123456");
        d.dismissPopup();
        d.click(HomeMenu.card(d, Constants.MENU_USER));
        d.run(1000);
        // With a session, the user card opens SettingActivity instead of the sign-in dialog.
        assertTrue(d.screen(), d.current() instanceof SettingActivity);
        d.assertShows("Khách Lượt Xem", "Phone: 0900000003", "Email: views@shop.example",
                "Bạn chưa đăng ký gói dịch vụ", "3 views left");
        // Each toggle is compared with its own value before the click, so the test holds whatever
        // state earlier tests left.
        boolean names = d.sf().getBoolean(SFUtils.KEY_MOVIE_NAME), subs = d.sf().getBoolean(SFUtils.KEY_SUB_TITLE_ONOFF);
        String namesLabel = d.text(R.id.tv_movie_name_des), subsLabel = d.text(R.id.tv_subtitle_des);
        d.click(R.id.ll_moviename);
        d.click(R.id.ll_subtitle);
        assertEquals(!names, d.sf().getBoolean(SFUtils.KEY_MOVIE_NAME));
        assertEquals(!subs, d.sf().getBoolean(SFUtils.KEY_SUB_TITLE_ONOFF));
        // The row labels must change as well, so the screen shows the new values.
        assertFalse(namesLabel.equals(d.text(R.id.tv_movie_name_des)));
        assertFalse(subsLabel.equals(d.text(R.id.tv_subtitle_des)));
        // Each row must open its screen. opens finishes that screen so settings returns to the
        // front for the next row.
        opens(R.id.ll_quantity, QuantityActivity.class);
        opens(R.id.ll_subtitle_advance, SubAdvanceActivity.class);
        opens(R.id.ll_message, NotificationActivity.class);
    }

    /** Sign out from settings: confirm -> auth/logout -> session cleared -> home signed out. */
    @Test
    public void signOutFromSettings() {
        d.home();
        d.click(HomeMenu.card(d, Constants.MENU_USER));
        d.signInOnScreens("0900000002", "123456");
        // The token is kept before sign-out so the server can be asked about it afterwards.
        String cm = d.sf().getCMToken();
        d.dismissPopup();
        d.click(HomeMenu.card(d, Constants.MENU_USER));
        d.run(1000);
        d.click(R.id.ll_logout);
        d.assertShows("Do you want to sign out of this device?");
        d.click(R.id.btn_submit); // "Sign out"
        d.run(5000);
        assertTrue(d.screen(), d.current() instanceof HomeActivity);
        assertFalse(d.sf().isLogin());
        assertTrue(d.sf().getCMToken() == null || d.sf().getCMToken().isEmpty());
        // A 403 from validate shows the logout reached the server and did not only clear local
        // preferences.
        assertEquals("the server forgot the session", 403, post("/cm/hd1/v1/auth/validate", "", cm));
        d.dismissPopup();
        HomeMenu.card(d, Constants.MENU_USER);
        d.assertShows("Sign in or create an account");
    }

    /** A token the server no longer knows gets a 403 on resume: signed out with the expiry toast. */
    @Test
    public void expiredTokenSignsOutOnResume() {
        d.home();
        d.click(HomeMenu.card(d, Constants.MENU_USER));
        d.signInOnScreens("0900000001", "123456");
        // Logs the CAS session out directly, as another device would, while the app still holds
        // its tokens.
        assertEquals(200, post("/cas/hd1cas/v1.1/auth/logout", "new=", d.sf().getCasToken())); // signed out elsewhere
        d.dismissPopup();
        d.click(HomeMenu.card(d, Constants.MENU_USER));
        d.run(1000);
        // Finishing settings resumes the activity below it, and the validation on resume gets the
        // 403.
        d.current().finish();
        // 2 s lets the driver pop the finished activity and lets the reply arrive.
        d.run(2000);
        assertTrue(d.current() instanceof HomeActivity);
        assertEquals("Your session has expired. Please sign in again.", ShadowToast.getTextOfLatestToast());
        assertFalse(d.sf().isLogin());
    }

    // ------------------------------------------------------------ helpers

    private void opens(int row, Class<?> screen) {
        // After the click, 500 ms lets the driver start the new activity, whose class must match
        // exactly. Finishing it and running 300 ms lets the driver pop it.
        d.click(row);
        d.run(500);
        assertEquals(screen, d.current().getClass());
        d.current().finish();
        d.run(300);
    }

    /** POSTs a form to the backend stand-in and returns the status. */
    private static int post(String path, String form, String token) {
        try {
            // The port comes from AppDriver.backend(), so the call reaches the same server the app
            // uses.
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + AppDriver.backend().port() + path).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // A null token sends no Authorization header, as the login call needs none.
            if (token != null) c.setRequestProperty("Authorization", token);
            try (OutputStream os = c.getOutputStream()) {
                os.write(form.getBytes(StandardCharsets.UTF_8));
            }
            // getResponseCode returns error statuses such as 403 as plain numbers for the tests to
            // compare.
            return c.getResponseCode();
        } catch (Exception e) {
            // Any failure is rethrown unchecked, so callers need no throws clause.
            throw new IllegalStateException(e);
        }
    }
}
