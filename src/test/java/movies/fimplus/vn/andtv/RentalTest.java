package movies.fimplus.vn.andtv;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;
import movies.fimplus.vn.andtv.manager.AccountManager;
import movies.fimplus.vn.andtv.model.user.UserInfo;

/**
 * Rentals (TVOD), codes and gift codes against the backend stand-in, signed in as the demo account.
 * The stand-in keeps its state for the whole class, so the tests run in name order: the title is
 * rented by code (t4) only after the unpaid rental (t2) and the campaign price (t3).
 */
@RunWith(RobolectricTestRunner.class)
@org.junit.FixMethodOrder(org.junit.runners.MethodSorters.NAME_ASCENDING)
public class RentalTest {

    private final AppDriver driver = new AppDriver();

    private void signIn() {
        new AccountManager(driver.current(), new AccountManager._CallbackLogin() {
            @Override public void onSuccess(int type, UserInfo userInfo) { }
            @Override public void onFailure(int type, okhttp3.ResponseBody body) { }
        }).loginUser("0900000001", "123456");
        driver.run(2000);
    }

    private void click(String text) {
        clickIn(driver.current().getWindow().getDecorView(), text);
    }

    private static View find(View view, String text) {
        if (view == null || view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().equals(text)) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View f = find(((ViewGroup) view).getChildAt(i), text);
                if (f != null) return f;
            }
        return null;
    }

    private Intent intent(Class<?> c) {
        return new Intent(RuntimeEnvironment.getApplication(), c);
    }

    private View dialogView() {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return d == null ? null : d.getWindow().getDecorView();
    }

    /** Clicks the nearest clickable view around the visible text. */
    private void clickIn(View root, String text) {
        View v = find(root, text);
        if (v == null) throw new AssertionError("no " + text + " in\n" + driver.screen());
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
    }

    private String dialogText() {
        StringBuilder out = new StringBuilder();
        collect(dialogView(), out);
        return out.toString();
    }

    private static void collect(View v, StringBuilder out) {
        if (v == null || v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) out.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    private static void assertShows(String screen, String text) {
        if (!screen.contains(text)) throw new AssertionError("expected \"" + text + "\" in\n" + screen);
    }

    private void waitDialog(String text) {
        for (int i = 0; i < 30 && !dialogText().contains(text); i++) driver.run(200);
        assertShows(dialogText(), text);
    }

    private void openPpvDetails() {
        driver.start(intent(movies.fimplus.vn.andtv.activity.DetailsActivity.class).putExtra("data", "m-ppv"));
        driver.run(2000);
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
        assertShows(driver.screen(), "activity: MovieRentalActivity");
        for (int i = 0; i < 40 && !driver.screen().contains("The Night Train"); i++) driver.run(200);
        assertShows(driver.screen(), "The Night Train");
        firstCard(driver.current().getWindow().getDecorView()).performClick();
        for (int i = 0; i < 40 && !driver.screen().contains("40.000 đ"); i++) driver.run(200);
        assertShows(driver.screen(), "activity: DetailsActivity");
        assertShows(driver.screen(), "40.000 đ");
    }

    /** Renting a PPV title: method choice, MoMo linking, confirm, buyItem; unpaid ends in the payment-failed dialog. */
    @Test
    public void t2_rentTitleUnpaidShowsPaymentFailed() {
        driver.start(intent(movies.fimplus.vn.andtv.activity.MovieRentalActivity.class));
        signIn();
        openPpvDetails();
        click("40.000 đ");
        driver.run(2000);
        assertShows(dialogText(), "Thẻ quốc tế");
        View momo = (View) find(dialogView(), "Ví MoMo").getParent();
        momo.requestFocus();
        momo.performClick();
        waitDialog("MoMo");
        BackendServer.setPaid(true); // the wallet link is confirmed on the phone
        try {
            driver.run(12000);
        } finally {
            BackendServer.setPaid(false);
        }
        assertShows(dialogText(), "Bạn đồng ý thuê phim THE NIGHT TRAIN");
        clickIn(dialogView(), "Next");
        waitDialog("Giao dịch không thành công: phương thức thanh toán bị từ chối");
        assertShows(dialogText(), "Payment failed");
        // the linked wallet is now the default payment: the price opens the confirm screen directly
        clickIn(dialogView(), "Done");
        driver.run(2000);
        click("40.000 đ");
        waitDialog("Confirm rental");
    }

    /** The AsiaPay campaign price on details opens the AsiaPay card form. */
    @Test
    public void t3_asiapayCampaignPrice() {
        driver.start(intent(movies.fimplus.vn.andtv.activity.MovieRentalActivity.class));
        signIn();
        openPpvDetails();
        assertShows(driver.screen(), "Thẻ ATM");
        click("5.000 đ");
        waitDialog("Credit card");
        org.junit.Assert.assertNotNull(dialogView().findViewById(R.id.et_name));
    }

    /** The voucher price on details opens the voucher screen; without free views the server refuses. */
    @Test
    public void t3b_voucherPriceRefusedWithoutFreeViews() {
        driver.start(intent(movies.fimplus.vn.andtv.activity.MovieRentalActivity.class));
        signIn();
        driver.start(intent(movies.fimplus.vn.andtv.activity.DetailsActivity.class).putExtra("data", "m-voucher"));
        driver.run(2000);
        click("Rent with voucher 30.000 đ");
        driver.run(1000);
        assertShows(dialogText(), "HARVEST MOON");
        clickIn(dialogView(), "Next");
        waitDialog("Bạn không còn lượt xem miễn phí để thuê phim này");
    }

    /** Rent by code from the method choice's promo button: an unknown code is refused, a film code rents it. */
    @Test
    public void t4_rentByCode() {
        driver.start(intent(movies.fimplus.vn.andtv.activity.MovieRentalActivity.class));
        signIn();
        openPpvDetails();
        click("40.000 đ");
        driver.run(2000);
        if (dialogText().contains("Confirm rental")) { // a default payment is set: change it
            clickIn(dialogView(), "Change");
            driver.run(2000);
        }
        clickIn(dialogView(), "Promo code");
        driver.run(1000);
        View input = dialogView();
        ((TextView) input.findViewById(R.id.et_phone_card)).setText("KHONGCO");
        input.findViewById(R.id.btn_login).performClick();
        waitDialog("Mã quà tặng không hợp lệ");
        ((TextView) input.findViewById(R.id.et_phone_card)).setText("QUATANG-PPV");
        input.findViewById(R.id.btn_login).performClick();
        waitDialog("Rental successful");
        openPpvDetails();
        assertShows(driver.screen(), "47 hours left");
        driver.start(intent(movies.fimplus.vn.andtv.activity.HomeActivity.class));
        for (int i = 0; i < 40 && !driver.screen().contains("Phim đã thuê"); i++) driver.run(200);
        assertShows(driver.screen(), "Phim đã thuê"); // home's rental row (user/purchased)
    }

    /** Gift code from settings: redeems once, then the server refuses reuse and unknown codes. */
    @Test
    public void t5_giftCodeFromSettingsRedeemsOnce() {
        driver.start(intent(movies.fimplus.vn.andtv.activity.MovieRentalActivity.class));
        signIn();
        driver.start(intent(movies.fimplus.vn.andtv.activity.SettingActivity.class));
        driver.run(1000);
        driver.current().findViewById(R.id.ll_gift).performClick();
        driver.run(1000);
        View input = dialogView();
        String[][] cases = {{"QUATANG-2020", "Mã quà tặng hợp lệ"}, {"QUATANG-2020", "Mã quà tặng đã được sử dụng"}, {"KHONGCO", "Mã quà tặng không hợp lệ"}};
        for (String[] c : cases) {
            ((TextView) input.findViewById(R.id.et_phone_card)).setText(c[0]);
            input.findViewById(R.id.btn_login).performClick();
            waitDialog(c[1]);
        }
    }

    /** GiftCodeActivity started by itself: submit disabled while empty, then the server's message. */
    @Test
    public void t6_giftCodeActivityRedeems() {
        driver.start(intent(movies.fimplus.vn.andtv.activity.MovieRentalActivity.class));
        signIn();
        android.app.Activity a = driver.start(intent(movies.fimplus.vn.andtv.activity.GiftCodeActivity.class));
        driver.run(500);
        View submit = a.findViewById(R.id.btn_login);
        org.junit.Assert.assertFalse(submit.isEnabled());
        ((TextView) a.findViewById(R.id.et_phone)).setText("QUATANG-TV");
        org.junit.Assert.assertTrue(submit.isEnabled());
        submit.performClick();
        driver.run(1000);
        org.junit.Assert.assertEquals("Mã quà tặng hợp lệ. Chúc bạn xem phim vui vẻ", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
}
