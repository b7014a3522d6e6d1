package movies.fimplus.vn.andtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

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

    private static final String WRONG_LOGIN = "Số điện thoại hoặc mật khẩu không đúng";
    private final AppDriver driver = new AppDriver();

    /** Job 1: home menu's account item while signed out -> phone -> password -> tokens stored, home reloads signed in. */
    @Test
    public void signInFromHomeMenu() {
        home();
        View account = menu(Constants.MENU_USER);
        assertTrue(driver.screen(), driver.screen().contains("Sign in or create an account"));
        click(account);
        assertTrue(driver.screen(), driver.screen().contains("Sign in or register"));
        signIn("0900000001", "123456");
        assertTrue(driver.screen(), driver.current() instanceof HomeActivity);
        SFUtils sf = sf();
        for (String key : new String[]{SFUtils.KEY_TOKENT_CAST, SFUtils.KEY_TOKENT_CM, SFUtils.KEY_TOKENT_PAYEMNT,
                SFUtils.KEY_TOKENT_BILLING, SFUtils.KEY_TOKENT_NOTIFICATION})
            assertFalse(key, sf.getString(key).isEmpty());
        assertEquals("Khách Demo", sf.getUserInfo().getUser_profile().getFullName());
        assertEquals(200, post("/cm/hd1/v1/auth/validate", "", sf.getCMToken()));
        // home reloaded signed in: the menu now offers the settings
        dismissPopup();
        menu(Constants.MENU_USER);
        assertTrue(driver.screen(), driver.screen().contains("Settings and account"));
    }

    /** Job 1 with the configuration's bundling flag: sign-in checks the hardware campaign, the unpaid
     *  stand-in refuses its package with a message; home reloads with the account's recents row. */
    @Test
    public void bundlingFlagChecksTheHardwareCampaignAtSignIn() {
        BackendServer b = AppDriver.backend();
        String config = b.setData("config", "{}");
        b.setData("config", config.replace("\"enableBundling\":false", "\"enableBundling\":true"));
        try {
            home();
            click(menu(Constants.MENU_USER));
            signIn("0900000005", "123456");
        } finally {
            b.setData("config", config);
        }
        assertTrue(sf().getBoolean(Constants.PREF_CHECK_HARDWARE));
        // the server's refusal stays shown behind home's popup
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && d.findViewById(R.id.tv_message) != null
                && "Chưa kích hoạt được gói khuyến mãi cho thiết bị này".contentEquals(((android.widget.TextView) d.findViewById(R.id.tv_message)).getText())));
        assertTrue(driver.screen(), driver.screen().contains("Continue watching"));
    }

    /** The sign-in screens keep their button off while a field is empty; a wrong password shows the server's message. */
    @Test
    public void wrongPasswordShowsServerMessage() {
        home();
        click(menu(Constants.MENU_USER));
        click(view("btn_login"));
        assertFalse(view("btn_login").isEnabled());
        type("0900000001");
        click(view("btn_login"));
        assertFalse(view("btn_login").isEnabled());
        type("654321");
        click(view("btn_login"));
        driver.run(1500);
        assertTrue(driver.screen(), driver.screen().contains(WRONG_LOGIN));
        assertFalse(sf().isLogin());
    }

    /** Job 2: register with the OTP the server issued; a wrong OTP is refused with the server's message. */
    @Test
    public void registerWithOtpSignsIn() throws Exception {
        String phone = "0912345678";
        home();
        click(menu(Constants.MENU_USER));
        click(view("btn_register"));
        type(phone.substring(0, 9));
        assertFalse("a phone needs 10 digits", view("btn_login").isEnabled());
        type(phone.substring(9));
        click(view("btn_login"));
        driver.run(1000);
        String otp = BackendServer.lastOtp(phone);
        String wrong = otp.equals("1111") ? "2222" : "1111";
        type(wrong);
        click(view("btn_login"));
        driver.run(1000);
        assertTrue(driver.screen(), driver.screen().contains("Mã xác thực không đúng hoặc đã hết hạn"));
        click(view("btn_register")); // the message's retry button
        type(otp);
        click(view("btn_login"));
        driver.run(1000);
        type("abc12");
        assertFalse("a password needs 6 characters", view("btn_login").isEnabled());
        type("3");
        click(view("btn_login"));
        driver.run(5000);
        assertTrue(sf().isLogin());
        assertFalse(sf().getCMToken().isEmpty());
        assertEquals(phone, sf().getUserInfo().getUser_profile().getLocalAcc().getMobile());
        // the new account signs in again later
        assertEquals(200, post("/cas/hd1cas/v1.1/auth/login", "mobile=" + phone + "&password=abc123", null));
    }

    /** Job 3: reset the password with the OTP; afterwards the old password is refused and the new one signs in. */
    @Test
    public void forgotPasswordResetsIt() {
        String phone = "0900000004";
        home();
        click(menu(Constants.MENU_USER));
        click(view("btn_forgetpassword"));
        type(phone);
        click(view("btn_login"));
        driver.run(1000);
        type(BackendServer.lastOtp(phone));
        click(view("btn_login"));
        driver.run(1000);
        type("newpass");
        click(view("btn_login"));
        driver.run(1000);
        assertTrue(driver.screen(), driver.screen().contains("Your password has been reset"));
        click(view("btn_register")); // done
        driver.run(500);
        click(view("btn_login"));
        type(phone);
        click(view("btn_login"));
        type("123456");
        click(view("btn_login"));
        driver.run(1500);
        assertTrue(driver.screen(), driver.screen().contains(WRONG_LOGIN));
        click(view("btn_register")); // retry
        click(view("btn_clear_all"));
        type("newpass");
        click(view("btn_login"));
        driver.run(5000);
        assertTrue(sf().isLogin());
        assertEquals("Khách Quên", sf().getUserInfo().getUser_profile().getFullName());
    }

    /** Job 4: settings show the profile, package message and view count; toggles are kept; rows open their screens. */
    @Test
    public void accountSettings() {
        home();
        click(menu(Constants.MENU_USER));
        signIn("0900000003", "123456");
        dismissPopup();
        click(menu(Constants.MENU_USER));
        driver.run(1000);
        assertTrue(driver.screen(), driver.current() instanceof SettingActivity);
        String screen = driver.screen();
        for (String text : new String[]{"Khách Lượt Xem", "Phone: 0900000003", "Email: views@shop.example",
                "Bạn chưa đăng ký gói dịch vụ", "3 views left"})
            assertTrue(text + "\n" + screen, screen.contains(text));
        boolean names = sf().getBoolean(SFUtils.KEY_MOVIE_NAME), subs = sf().getBoolean(SFUtils.KEY_SUB_TITLE_ONOFF);
        String namesLabel = text("tv_movie_name_des"), subsLabel = text("tv_subtitle_des");
        click(view("ll_moviename"));
        click(view("ll_subtitle"));
        assertEquals(!names, sf().getBoolean(SFUtils.KEY_MOVIE_NAME));
        assertEquals(!subs, sf().getBoolean(SFUtils.KEY_SUB_TITLE_ONOFF));
        assertFalse(namesLabel.equals(text("tv_movie_name_des")));
        assertFalse(subsLabel.equals(text("tv_subtitle_des")));
        opens("ll_quantity", QuantityActivity.class);
        opens("ll_subtitle_advance", SubAdvanceActivity.class);
        opens("ll_message", NotificationActivity.class);
    }

    /** Job 5: sign out from settings: confirm -> auth/logout -> session cleared -> home signed out. */
    @Test
    public void signOutFromSettings() {
        home();
        click(menu(Constants.MENU_USER));
        signIn("0900000002", "123456");
        String cm = sf().getCMToken();
        dismissPopup();
        click(menu(Constants.MENU_USER));
        driver.run(1000);
        click(view("ll_logout"));
        assertTrue(driver.screen(), driver.screen().contains("Do you want to sign out of this device?"));
        click(view("btn_submit")); // "Sign out"
        driver.run(5000);
        assertTrue(driver.screen(), driver.current() instanceof HomeActivity);
        assertFalse(sf().isLogin());
        assertTrue(sf().getCMToken() == null || sf().getCMToken().isEmpty());
        assertEquals("the server forgot the session", 403, post("/cm/hd1/v1/auth/validate", "", cm));
        dismissPopup();
        menu(Constants.MENU_USER);
        assertTrue(driver.screen(), driver.screen().contains("Sign in or create an account"));
    }

    /** Job 6: a token the server no longer knows gets a 403 on resume: signed out with the expiry toast. */
    @Test
    public void expiredTokenSignsOutOnResume() {
        home();
        click(menu(Constants.MENU_USER));
        signIn("0900000001", "123456");
        assertEquals(200, post("/cas/hd1cas/v1.1/auth/logout", "new=", sf().getCasToken())); // signed out elsewhere
        dismissPopup();
        click(menu(Constants.MENU_USER));
        driver.run(1000);
        driver.current().finish();
        driver.run(2000);
        assertTrue(driver.current() instanceof HomeActivity);
        assertEquals("Your session has expired. Please sign in again.", ShadowToast.getTextOfLatestToast());
        assertFalse(sf().isLogin());
    }

    // ------------------------------------------------------------ helpers

    private void home() {
        driver.launch();
        driver.run(8000);
        dismissPopup();
    }

    private void dismissPopup() {
        driver.run(1000);
        Dialog popup = ShadowDialog.getLatestDialog();
        if (popup != null && popup.isShowing()) popup.dismiss();
    }

    /** From the sign-in/register dialog: phone, password, then the success message closes by itself. */
    private void signIn(String phone, String password) {
        click(view("btn_login"));
        type(phone);
        click(view("btn_login"));
        type(password);
        click(view("btn_login"));
        driver.run(5000);
    }

    private SFUtils sf() {
        return new SFUtils(driver.current());
    }

    private void opens(String row, Class<?> screen) {
        click(view(row));
        driver.run(500);
        assertEquals(screen, driver.current().getClass());
        driver.current().finish();
        driver.run(300);
    }

    /** POSTs a form to the backend stand-in and returns the status. */
    private static int post(String path, String form, String token) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + AppDriver.backend().port() + path).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            if (token != null) c.setRequestProperty("Authorization", token);
            try (OutputStream os = c.getOutputStream()) {
                os.write(form.getBytes(StandardCharsets.UTF_8));
            }
            return c.getResponseCode();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The root of the latest dialog still showing, else the current activity's. */
    private View root() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--)
            if (shown.get(i).isShowing() && shown.get(i).getWindow() != null) return shown.get(i).getWindow().getDecorView();
        return driver.current().getWindow().getDecorView();
    }

    private View view(String idName) {
        View root = root();
        View v = root.findViewById(root.getResources().getIdentifier(idName, "id", root.getContext().getPackageName()));
        if (v == null) throw new AssertionError("no #" + idName + "\n" + driver.screen());
        return v;
    }

    private String text(String idName) {
        return ((android.widget.TextView) view(idName)).getText().toString();
    }

    private void click(View v) {
        assertTrue(driver.screen(), v.performClick());
        driver.run(300);
    }

    /** Presses the on-screen keyboard's keys. */
    private void type(String text) {
        for (char c : text.toCharArray()) {
            Button key = button(root(), String.valueOf(c));
            if (key == null) throw new AssertionError("no key " + c + "\n" + driver.screen());
            key.performClick();
        }
        driver.run(300);
    }

    private static Button button(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof Button && text.contentEquals(((Button) v).getText())) return (Button) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                Button b = button(((ViewGroup) v).getChildAt(i), text);
                if (b != null) return b;
            }
        }
        return null;
    }

    private View menu(String id) {
        return HomeMenu.card(driver, id);
    }
}
