package movies.fimplus.vn.andtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Looper;
import android.view.KeyEvent;

import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import backend.BackendServer;
import movies.fimplus.vn.andtv.activity.DetailsActivity;
import movies.fimplus.vn.andtv.activity.MoviePackageActivity;
import movies.fimplus.vn.andtv.activity.SettingActivity;
import movies.fimplus.vn.andtv.custompresenter.mainpresenter.MainCardView;
import movies.fimplus.vn.andtv.fragment.paymentScreen.paymentSvod.SelectPackageFragment;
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
        d.assertShows("Sea City", "Tình yêu nở muộn ở thành phố biển.");
        d.click(AppDriver.find(d.decor(), MainCardView.class));
        d.run(1700);
        assertTrue(d.current() instanceof DetailsActivity);
        d.assertShows("Watch");

        // A row's "more" tile opens More1Activity with the row's page id and title.
        d.start(AppDriver.intent(movies.fimplus.vn.andtv.activity.More1Activity.class).putExtra("id", "cat-series").putExtra("title", "Phim bộ"));
        d.run(3000);
        d.assertShows("Family First", "Phim bộ");
    }

    @Test
    public void b_buyPackageUnpaidStopsAtTheDeclinedLink() {
        details("m-svod");
        d.click("Watch");
        d.run(2000);
        AppDriver.assertIn(d.dialogs(), "1 tháng", "380.000đ", "12 tháng");
        d.click("Next");
        d.run(2000);
        AppDriver.assertIn(d.dialogs(), "Choose a payment method", "70.000 đ");
        d.click("VNPAY-QR");
        d.run(2000);
        // The stand-in declines the link: the picker stays, no method is stored, nothing is bought.
        assertTrue(d.dialogs(), d.dialogText().contains("Choose a payment method"));
        assertEquals("", d.sf().getString(SFUtils.KEY_DEFAULT_PAYMENT_NAME));
    }

    /** Back on the package list before its packages come back: the closed list builds no cards. */
    @Test
    public void b2_packageListClosedBeforeItLoads() throws Exception {
        details("m-svod");
        // The stand-in answers nothing from the moment the list opens until it is closed.
        CountDownLatch held = new CountDownLatch(1), release = new CountDownLatch(1);
        SelectPackageFragment[] list = new SelectPackageFragment[1];
        d.current().getFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentAttached(FragmentManager fm, Fragment f, Context context) {
                if (!(f instanceof SelectPackageFragment)) return;
                list[0] = (SelectPackageFragment) f;
                new Thread(() -> {
                    synchronized (AppDriver.backend()) {
                        held.countDown();
                        try {
                            release.await();
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                        }
                    }
                }).start();
                try {
                    held.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }, false);
        d.click("Watch");
        for (int i = 0; i < 300 && list[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        list[0].getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        release.countDown();
        d.run(2000);
        assertTrue(d.current() instanceof DetailsActivity);
        assertFalse(d.dialogs(), d.dialogs().contains("12 tháng"));
    }

    @Test
    public void c_eventOfferOpensTheTwelveMonthPackage() {
        details("m-event");
        d.assertShows("0 đ", "45.000 đ");
        d.click("0 đ");
        d.run(2000);
        d.click("OK");
        d.run(3000);
        AppDriver.assertIn(d.dialogText(), "Choose a payment method", "12 THÁNG", "700.000 đ");
        d.click("Ví MoMo");
        d.run(2000);
        AppDriver.assertIn(d.dialogText(), "MoMo wallet");
    }

    /** An account whose data holds a linked card: the event offer goes straight to the 12-month package's confirmation. */
    @Test
    public void c2_eventOfferWithALinkedMethodConfirmsTheTwelveMonthPackage() {
        d.start(AppDriver.intent(MoviePackageActivity.class));
        d.signIn("0900000006");
        d.details("m-event");
        d.click("0 đ");
        d.run(2000);
        d.click("OK");
        d.run(3000);
        AppDriver.assertIn(d.dialogText(), "Subscribe to a package", "12 THÁNG", "700.000 đ", "Change method");
    }

    @Test
    public void d_cardFromSettingsRefusesABadNumberAndShowsStripesError() {
        methodPicker();
        d.click("Thẻ quốc tế");
        d.run(1000);
        d.setText(R.id.et_name, "KHACH GOI");
        d.click(R.id.btn_next);
        d.setText(R.id.pre_populated_form, "4242 4242 4242 4241");
        d.click(R.id.btn_next);
        d.run(500);
        assertEquals("The card number is not valid.", ShadowToast.getTextOfLatestToast());
        d.setText(R.id.pre_populated_form, "4242 4242 4242 4242");
        d.click(R.id.btn_next);
        d.setText(R.id.et_mm_yy, "12/3");
        d.click(R.id.btn_next);
        d.run(500);
        assertFalse(d.dialogText(), d.dialogText().contains("Security code (CVV)"));
        d.setText(R.id.et_mm_yy, "12/30");
        d.click(R.id.btn_next);
        d.run(1000);
        AppDriver.assertIn(d.dialogText(), "Security code (CVV)");
        d.setText(R.id.et_name, "123");
        d.click(R.id.btn_next);
        d.run(5000);
        // Stripe refuses the token (no network, or the stand-in key): the CVC step shows its error.
        AppDriver.assertIn(d.dialogText(), "Security code (CVV)", "Retry");
        assertEquals("", d.sf().getString(SFUtils.KEY_DEFAULT_PAYMENT_NAME));
    }

    @Test
    public void e_momoLinkWaitsUntilConfirmedAndADeclinedPurchaseIsNotBought() {
        methodPicker();
        d.click("Ví MoMo");
        d.run(12000);
        // Unpaid, the stand-in leaves the link pending: the QR dialog keeps checking.
        assertTrue(d.dialogText(), lines().contains("MoMo wallet"));
        BackendServer.setPaid(true);
        d.run(11000);
        assertFalse(d.dialogText(), lines().contains("MoMo wallet"));
        assertEquals("MOMO", d.sf().getString(SFUtils.KEY_DEFAULT_PAYMENT_NAME));
        BackendServer.setPaid(false);

        buyTheMonth();
        d.run(3000);
        AppDriver.assertIn(d.dialogText(), "Payment failed", "phương thức thanh toán bị từ chối");
        String log = backendLog(() -> {
            d.click("Done");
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
        d.click("VNPAY-QR");
        d.run(2000);
        assertEquals("VNPAY", d.sf().getString(SFUtils.KEY_DEFAULT_PAYMENT_NAME));
        BackendServer.setPaid(false);

        buyTheMonth();
        d.run(12000);
        // Unpaid, the charge stays pending: the QR screen waits (its event stream closes empty,
        // and from 30 s on the check answers "waiting").
        assertTrue(d.dialogText(), d.dialogText().matches("(?s)\\s*VNPay\\s+00:09:\\d\\d\\s*"));
        d.run(20000);
        assertTrue(d.dialogText(), d.dialogText().matches("(?s)\\s*VNPay\\s+00:09:\\d\\d\\s*"));
        BackendServer.setPaid(true);
        d.run(11000);
        AppDriver.assertIn(d.dialogText(), "Subscription successful");
        d.click("Done");
        d.run(3000);
        // Bought: the title now opens a play session and its playlist.
        String log = backendLog(() -> {
            d.click("Watch");
            d.run(1000);
        });
        AppDriver.assertIn(log, "POST /cas/hd1cas/v1.1/ssmanager -> 200", "GET /cm/hd1/v1/playlist/m-svod -> 200");
    }

    // ---------------------------------------------------------------- helpers

    /** Signs the package account in through the app's AccountManager and opens a title's details. */
    private void details(String id) {
        if (!d.sf().isLogin()) {
            if (d.current() == null) d.start(AppDriver.intent(MoviePackageActivity.class));
            d.signIn("0900000088");
        }
        d.details(id);
    }

    /** Buys the month package of a title with the default payment method. */
    private void buyTheMonth() {
        details("m-svod");
        d.click("Watch");
        d.run(2000);
        d.click("Next");
        d.run(2000);
        d.click("Next");
    }

    /** Settings -> payment method -> add a method: the method picker. */
    private void methodPicker() {
        details("m-svod");
        d.start(AppDriver.intent(SettingActivity.class));
        d.run(2000);
        d.click(R.id.ll_method_payment);
        d.run(2000);
        d.click(R.id.ll_add_method_payment);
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

    private List<String> lines() {
        return java.util.Arrays.asList(d.dialogText().trim().split("\\s*\n\\s*"));
    }
}
