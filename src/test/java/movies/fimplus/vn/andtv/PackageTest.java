package movies.fimplus.vn.andtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import backend.BackendServer;
import movies.fimplus.vn.andtv.activity.DetailsActivity;
import movies.fimplus.vn.andtv.activity.MoviePackageActivity;
import movies.fimplus.vn.andtv.activity.SettingActivity;
import movies.fimplus.vn.andtv.custompresenter.mainpresenter.MainCardView;
import movies.fimplus.vn.andtv.manager.AccountManager;
import movies.fimplus.vn.andtv.utils.SFUtils;

/**
 * Packages (SVOD) and payment methods, driven through the app's screens against the backend
 * stand-in. The tests share the stand-in's account 0900000088, so they run in name order: the
 * unpaid ones first, the ones that link a method or buy a package (stand-in set paid) last.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PackageTest {

    private final AppDriver d = new AppDriver();

    @After
    public void unpaid() {
        BackendServer.setPaid(false);
    }

    @Test
    public void a_packagePagesShowTheRowsAndOpenATitle() {
        HomeMenu.open(d, movies.fimplus.vn.andtv.utils.Constants.MENU_WATCH_SVOD);
        assertTrue(d.current() instanceof MoviePackageActivity);
        d.run(3000);
        String screen = d.screen();
        assertTrue(screen, screen.contains("Sea City") && screen.contains("Tình yêu nở muộn ở thành phố biển."));
        List<MainCardView> cards = new java.util.ArrayList<>();
        all(d.current().getWindow().getDecorView(), MainCardView.class, cards);
        cards.get(0).requestFocus();
        cards.get(0).performClick();
        d.run(2000);
        assertTrue(d.current() instanceof DetailsActivity);
        assertTrue(d.screen(), d.screen().contains("Watch"));

        // A row's "more" tile opens More1Activity with the row's page id and title.
        Intent more = new Intent(RuntimeEnvironment.getApplication(), movies.fimplus.vn.andtv.activity.More1Activity.class);
        more.putExtra("id", "cat-series");
        more.putExtra("title", "Phim bộ");
        d.start(more);
        d.run(3000);
        assertTrue(d.screen(), d.screen().contains("Family First") && d.screen().contains("Phim bộ"));
    }

    @Test
    public void b_buyPackageUnpaidStopsAtTheDeclinedLink() {
        details("m-svod");
        click("Watch");
        d.run(2000);
        String packages = dialogs();
        assertTrue(packages, packages.contains("1 tháng") && packages.contains("380.000đ") && packages.contains("12 tháng"));
        click("Next");
        d.run(2000);
        assertTrue(dialogs(), dialogs().contains("Choose a payment method") && dialogs().contains("70.000 đ"));
        click("VNPAY-QR");
        d.run(2000);
        // The stand-in declines the link: the picker stays, no method is stored, nothing is bought.
        assertTrue(dialogs(), top().contains("Choose a payment method"));
        assertEquals("", new SFUtils(d.current()).getString(SFUtils.KEY_DEFAULT_PAYMENT_NAME));
    }

    @Test
    public void c_eventOfferOpensTheTwelveMonthPackage() {
        details("m-event");
        assertTrue(d.screen(), d.screen().contains("0 đ") && d.screen().contains("45.000 đ"));
        click("0 đ");
        d.run(2000);
        click("OK");
        d.run(3000);
        String top = top();
        assertTrue(top, top.contains("Choose a payment method") && top.contains("12 THÁNG") && top.contains("700.000 đ"));
        click("Ví MoMo");
        d.run(2000);
        assertTrue(top(), top().contains("MoMo wallet"));
    }

    @Test
    public void d_cardFromSettingsRefusesABadNumberAndShowsStripesError() {
        methodPicker();
        click("Thẻ quốc tế");
        d.run(1000);
        ((TextView) find(R.id.et_name)).setText("KHACH GOI");
        press(R.id.btn_next);
        ((TextView) find(R.id.pre_populated_form)).setText("4242 4242 4242 4241");
        press(R.id.btn_next);
        d.run(500);
        assertEquals("The card number is not valid.", ShadowToast.getTextOfLatestToast());
        ((TextView) find(R.id.pre_populated_form)).setText("4242 4242 4242 4242");
        press(R.id.btn_next);
        ((TextView) find(R.id.et_mm_yy)).setText("12/3");
        press(R.id.btn_next);
        d.run(500);
        assertFalse(top(), top().contains("Security code (CVV)"));
        ((TextView) find(R.id.et_mm_yy)).setText("12/30");
        press(R.id.btn_next);
        d.run(1000);
        assertTrue(top(), top().contains("Security code (CVV)"));
        ((TextView) find(R.id.et_name)).setText("123");
        press(R.id.btn_next);
        d.run(5000);
        // Stripe refuses the token (no network, or the stand-in key): the CVC step shows its error.
        assertTrue(top(), top().contains("Security code (CVV)") && top().contains("Retry"));
        assertEquals("", new SFUtils(d.current()).getString(SFUtils.KEY_DEFAULT_PAYMENT_NAME));
    }

    @Test
    public void e_momoLinkWaitsUntilConfirmedAndADeclinedPurchaseIsNotBought() {
        methodPicker();
        click("Ví MoMo");
        d.run(12000);
        // Unpaid, the stand-in leaves the link pending: the QR dialog keeps checking.
        assertTrue(top(), lines().contains("MoMo wallet"));
        BackendServer.setPaid(true);
        d.run(11000);
        assertFalse(top(), lines().contains("MoMo wallet"));
        assertEquals("MOMO", new SFUtils(d.current()).getString(SFUtils.KEY_DEFAULT_PAYMENT_NAME));
        BackendServer.setPaid(false);

        details("m-svod");
        click("Watch");
        d.run(2000);
        click("Next");
        d.run(2000);
        click("Next");
        d.run(3000);
        String error = top();
        assertTrue(error, error.contains("Payment failed") && error.contains("phương thức thanh toán bị từ chối"));
        String log = backendLog(() -> {
            click("Done");
            d.run(2000);
        });
        // A failed purchase must not be reported as bought (which reloads the title to play it).
        assertFalse(log, log.contains("GET /cm/hd1/v1/movie/m-svod"));
        assertTrue(d.current() instanceof DetailsActivity);
    }

    @Test
    public void f_vnpayPackageWaitsOnTheQrAndIsBoughtOncePaid() {
        methodPicker();
        BackendServer.setPaid(true);
        click("VNPAY-QR");
        d.run(2000);
        assertEquals("VNPAY", new SFUtils(d.current()).getString(SFUtils.KEY_DEFAULT_PAYMENT_NAME));
        BackendServer.setPaid(false);

        details("m-svod");
        click("Watch");
        d.run(2000);
        click("Next");
        d.run(2000);
        click("Next");
        d.run(12000);
        // Unpaid, the charge stays pending: the QR screen waits (its event stream closes empty,
        // and from 30 s on the check answers "waiting").
        assertTrue(top(), top().matches("(?s)\\s*VNPay\\s+00:09:\\d\\d\\s*"));
        d.run(20000);
        assertTrue(top(), top().matches("(?s)\\s*VNPay\\s+00:09:\\d\\d\\s*"));
        BackendServer.setPaid(true);
        d.run(11000);
        assertTrue(top(), top().contains("Subscription successful"));
        click("Done");
        d.run(3000);
        // Bought: the title now opens a play session and its playlist.
        String log = backendLog(() -> {
            click("Watch");
            d.run(1000);
        });
        assertTrue(log, log.contains("POST /cas/hd1cas/v1.1/ssmanager -> 200") && log.contains("GET /cm/hd1/v1/playlist/m-svod -> 200"));
    }

    // ---------------------------------------------------------------- helpers

    /** Signs the package account in through the app's AccountManager and opens a title's details. */
    private void details(String id) {
        if (!new SFUtils(RuntimeEnvironment.getApplication()).isLogin()) {
            Activity a = d.current() != null ? d.current()
                    : d.start(new Intent(RuntimeEnvironment.getApplication(), MoviePackageActivity.class));
            new AccountManager(a, null).loginUser("0900000088", "123456");
            d.run(2000);
        }
        Intent i = new Intent(RuntimeEnvironment.getApplication(), DetailsActivity.class);
        i.putExtra("data", id);
        d.start(i);
        d.run(2000);
    }

    /** Settings -> payment method -> add a method: the method picker. */
    private void methodPicker() {
        details("m-svod");
        d.start(new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class));
        d.run(2000);
        press(R.id.ll_method_payment);
        d.run(2000);
        press(R.id.ll_add_method_payment);
        d.run(2000);
    }

    /** What the backend stand-in logged while the action ran. */
    private static String backendLog(Runnable action) {
        PrintStream out = System.out;
        ByteArrayOutputStream seen = new ByteArrayOutputStream();
        System.setOut(new PrintStream(seen, true));
        try {
            action.run();
        } finally {
            System.setOut(out);
        }
        return seen.toString();
    }

    private static <T extends View> void all(View v, Class<T> type, List<T> out) {
        if (type.isInstance(v)) out.add(type.cast(v));
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) all(((ViewGroup) v).getChildAt(i), type, out);
    }

    /** Focuses and clicks the clickable view holding the text, newest showing dialog first. */
    private void click(String text) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--)
            if (dialogs.get(i).isShowing() && click(dialogs.get(i).getWindow().getDecorView(), text)) return;
        assertTrue(text + " not on screen:\n" + dialogs(), click(d.current().getWindow().getDecorView(), text));
    }

    private static boolean click(View v, String text) {
        if (v == null || v.getVisibility() != View.VISIBLE) return false;
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString().trim())) {
            View c = v;
            while (c != null && !c.isClickable()) c = c.getParent() instanceof View ? (View) c.getParent() : null;
            View target = c != null ? c : v;
            target.requestFocus();
            target.performClick();
            return true;
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (click(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    private View find(int id) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            View v = dialogs.get(i).isShowing() ? dialogs.get(i).getWindow().getDecorView().findViewById(id) : null;
            if (v != null) return v;
        }
        return d.current().findViewById(id);
    }

    /** Focuses and clicks a view, as the remote's OK key does. */
    private void press(int id) {
        View v = find(id);
        v.requestFocus();
        v.performClick();
    }

    /** The texts of the newest showing dialog that has any. */
    private String top() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            StringBuilder b = new StringBuilder();
            if (dialogs.get(i).isShowing()) texts(dialogs.get(i).getWindow().getDecorView(), b);
            if (b.length() > 0) return b.toString();
        }
        return "";
    }

    private List<String> lines() {
        return java.util.Arrays.asList(top().trim().split("\\s*\n\\s*"));
    }

    private String dialogs() {
        StringBuilder b = new StringBuilder(d.screen());
        for (Dialog dlg : ShadowDialog.getShownDialogs())
            if (dlg.isShowing()) {
                b.append("-- dialog\n");
                texts(dlg.getWindow().getDecorView(), b);
            }
        return b.toString();
    }

    private static void texts(View v, StringBuilder out) {
        if (v == null || v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().toString().trim().length() > 0)
            out.append("  ").append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
    }
}
