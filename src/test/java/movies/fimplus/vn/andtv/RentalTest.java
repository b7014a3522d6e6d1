package movies.fimplus.vn.andtv;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/**
 * Rentals (TVOD), codes and gift codes against the backend stand-in, signed in as the demo account.
 * The stand-in keeps its state for the whole class, so the tests run in name order: the title is
 * rented by code (t4) only after the unpaid rental (t2) and the campaign price (t3), and m-voucher
 * (t7) only after the voucher is refused (t3b).
 */
@RunWith(RobolectricTestRunner.class)
@org.junit.FixMethodOrder(org.junit.runners.MethodSorters.NAME_ASCENDING)
public class RentalTest {

    private final AppDriver driver = new AppDriver();

    /** Signs the demo account in from the rentals page. */
    private void signIn() {
        driver.start(AppDriver.intent(movies.fimplus.vn.andtv.activity.MovieRentalActivity.class));
        driver.signIn("0900000001");
    }

    /** The clickable view of the first tile of the first row. */
    private static View firstCard(View v) {
        if (v instanceof androidx.leanback.widget.HorizontalGridView && ((ViewGroup) v).getChildCount() > 0) {
            View card = ((ViewGroup) v).getChildAt(0);
            while (!card.hasOnClickListeners() && card instanceof ViewGroup) card = ((ViewGroup) card).getChildAt(0);
            return card;
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = firstCard(((ViewGroup) v).getChildAt(i));
                if (f != null) return f;
            }
        return null;
    }

    /** Rentals page from the home menu: the fixed menu's rows and the selected title's panel; a tile opens its details. */
    @Test
    public void t1_rentalsPageOpensDetails() {
        HomeMenu.open(driver, movies.fimplus.vn.andtv.utils.Constants.MENU_MOVIE_TVOD);
        driver.assertShows("activity: MovieRentalActivity");
        driver.waitFor("The Night Train");
        firstCard(driver.decor()).performClick();
        driver.waitFor("40.000 đ");
        driver.assertShows("activity: DetailsActivity");
    }

    /** Renting a PPV title: method choice, MoMo linking, confirm, buyItem; unpaid ends in the payment-failed dialog. */
    @Test
    public void t2_rentTitleUnpaidShowsPaymentFailed() {
        signIn();
        driver.details("m-ppv");
        driver.click("40.000 đ");
        driver.run(2000);
        AppDriver.assertIn(driver.dialogText(), "Thẻ quốc tế");
        driver.click("Ví MoMo");
        driver.waitForDialog("MoMo");
        BackendServer.setPaid(true); // the wallet link is confirmed on the phone
        try {
            driver.run(12000);
        } finally {
            BackendServer.setPaid(false);
        }
        AppDriver.assertIn(driver.dialogText(), "Bạn đồng ý thuê phim THE NIGHT TRAIN");
        driver.click("Next");
        driver.waitForDialog("Giao dịch không thành công: phương thức thanh toán bị từ chối");
        AppDriver.assertIn(driver.dialogText(), "Payment failed");
        // the linked wallet is now the default payment: the price opens the confirm screen directly
        driver.click("Done");
        driver.run(2000);
        driver.click("40.000 đ");
        driver.waitForDialog("Confirm rental");
    }

    /** The AsiaPay campaign price on details opens the AsiaPay card form. */
    @Test
    public void t3_asiapayCampaignPrice() {
        signIn();
        driver.details("m-ppv");
        driver.assertShows("Thẻ ATM");
        driver.click("5.000 đ");
        driver.waitForDialog("Credit card");
        org.junit.Assert.assertNotNull(driver.view(R.id.et_name));
    }

    /** The voucher price on details opens the voucher screen; without free views the server refuses. */
    @Test
    public void t3b_voucherPriceRefusedWithoutFreeViews() {
        signIn();
        driver.details("m-voucher");
        driver.click("Rent with voucher 30.000 đ");
        driver.run(1000);
        AppDriver.assertIn(driver.dialogText(), "HARVEST MOON");
        driver.click("Next");
        driver.waitForDialog("Bạn không còn lượt xem miễn phí để thuê phim này");
    }

    /** A voucher is no charge: it spends one of the account's free views, rents the title and leaves one view fewer. */
    @Test
    public void t3c_voucherRentsWithFreeView() {
        driver.start(AppDriver.intent(movies.fimplus.vn.andtv.activity.MovieRentalActivity.class));
        driver.signIn("0900000003"); // three free views
        driver.details("m-voucher");
        driver.click("Rent with voucher 30.000 đ");
        driver.run(1000);
        driver.click("Next");
        driver.waitForDialog("Rental successful");
        driver.details("m-voucher");
        driver.assertShows("47 hours left");
        driver.start(AppDriver.intent(movies.fimplus.vn.andtv.activity.SettingActivity.class));
        driver.waitFor("2 views left");
    }

    /** Rent by code from the method choice's promo button: an unknown code is refused, a film code rents it. */
    @Test
    public void t4_rentByCode() {
        signIn();
        driver.details("m-ppv");
        driver.click("40.000 đ");
        driver.run(2000);
        if (driver.dialogText().contains("Confirm rental")) { // a default payment is set: change it
            driver.click("Change");
            driver.run(2000);
        }
        driver.click("Promo code");
        driver.run(1000);
        driver.setText(R.id.et_phone_card, "KHONGCO");
        driver.click(R.id.btn_login);
        driver.waitForDialog("Mã quà tặng không hợp lệ");
        driver.setText(R.id.et_phone_card, "QUATANG-PPV");
        driver.click(R.id.btn_login);
        driver.waitForDialog("Rental successful");
        driver.details("m-ppv");
        driver.assertShows("47 hours left");
        driver.start(AppDriver.intent(movies.fimplus.vn.andtv.activity.HomeActivity.class));
        driver.waitFor("Phim đã thuê"); // home's rental row (user/purchased)
    }

    /** Gift code from settings: redeems once, then the server refuses reuse and unknown codes. */
    @Test
    public void t5_giftCodeFromSettingsRedeemsOnce() {
        signIn();
        driver.start(AppDriver.intent(movies.fimplus.vn.andtv.activity.SettingActivity.class));
        driver.run(1000);
        driver.current().findViewById(R.id.ll_gift).performClick();
        driver.run(1000);
        View input = driver.roots().get(0); // the code dialog, kept while the answers show over it
        String[][] cases = {{"QUATANG-2020", "Mã quà tặng hợp lệ"}, {"QUATANG-2020", "Mã quà tặng đã được sử dụng"}, {"KHONGCO", "Mã quà tặng không hợp lệ"}};
        for (String[] c : cases) {
            ((TextView) input.findViewById(R.id.et_phone_card)).setText(c[0]);
            input.findViewById(R.id.btn_login).performClick();
            driver.waitForDialog(c[1]);
        }
    }

    /** GiftCodeActivity started by itself: submit disabled while empty, then the server's message. */
    @Test
    public void t6_giftCodeActivityRedeems() {
        signIn();
        android.app.Activity a = driver.start(AppDriver.intent(movies.fimplus.vn.andtv.activity.GiftCodeActivity.class));
        driver.run(500);
        View submit = a.findViewById(R.id.btn_login);
        org.junit.Assert.assertFalse(submit.isEnabled());
        ((TextView) a.findViewById(R.id.et_phone)).setText("QUATANG-TV");
        org.junit.Assert.assertTrue(submit.isEnabled());
        submit.performClick();
        driver.run(1000);
        org.junit.Assert.assertEquals("Mã quà tặng hợp lệ. Chúc bạn xem phim vui vẻ", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    /** A rental with more than two days left: details shows the days left, and Watch asks before the countdown starts. */
    @Test
    public void t7_longRentalAsksBeforePlaying() {
        signIn();
        android.app.Activity a = driver.start(AppDriver.intent(movies.fimplus.vn.andtv.activity.GiftCodeActivity.class));
        ((TextView) a.findViewById(R.id.et_phone)).setText("QUATANG-3NGAY"); // a 72-hour rental of m-voucher
        a.findViewById(R.id.btn_login).performClick();
        driver.run(1000);
        driver.details("m-voucher");
        driver.assertShows("2 days left"); // 71.99 hours, whole days
        driver.click("Watch");
        driver.waitForDialog("Your rental time starts counting down once you start watching. Watch now?");
        driver.assertShows("activity: DetailsActivity");
    }
}
