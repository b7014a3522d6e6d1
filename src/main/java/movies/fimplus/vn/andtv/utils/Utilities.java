package movies.fimplus.vn.andtv.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.ResponseBody;
import okio.BufferedSource;

/**
 * Static helpers: the query options sent with every API request, keyboard, price formatting,
 * network and activity state, language, button debounce and the poster-tag names.
 */
public class Utilities {
    public static final String TVOD_PAID = "tvod_paid";
    public static final String TVOD_DUBBING = "tvod_dubbing";
    public static final String TVOD_NARRATIOON = "tvod_narration";
    public static final String TVOD_EXCLUSIVE = "tvod_exclusive";
    public static final String SVOD_ORIGINAL = "svod_original";
    public static final String SVOD_NEW_EPISODE = "svod_new_episode";
    public static final String SVOD_FULL_EPISODE = "svod_full_episode";
    public static final String SVOD_EXCLUSIVE = "svod_exclusive";
    public static final String SVOD_PARALLEL = "svod_parallel";
    public static final String SVOD_DUBBING = "svod_dubbing";
    public static final String SVOD_NARRATION = "svod_narration";

    private static final String[] QUALITIES = {"auto", "sd", "hd", "4k"};

    /**
     * Query options for a service that may stream 4K.
     */
    public static Map<String, String> getOption(Context context) {
        return getOption(context, true);
    }

    /**
     * Device options plus the stored video quality (KEY_QUANTITY). With allow4k false a 4K or
     * automatic choice is capped to "hd", so the server hands out no 4K stream.
     */
    public static Map<String, String> getOption(Context context, boolean allow4k) {
        Map<String, String> options = getOption1(context);
        int quantity = new SFUtils(context).getInt(SFUtils.KEY_QUANTITY);
        String quality = quantity >= 0 && quantity < QUALITIES.length ? QUALITIES[quantity] : QUALITIES[0];
        if (!allow4k && (quantity == 0 || quantity == 3)) {
            quality = "hd";
        }
        options.put("quality", quality);
        return options;
    }

    /**
     * Device options only: platform, device uuid and model id.
     */
    public static Map<String, String> getOption1(Context context) {
        Map<String, String> options = new HashMap<>();
        options.put("platform", Constants.mFlatform);
        options.put("uuid", DeviceInfo.getDeviceInfo(context, DeviceInfo.Device.DEVICE_UUID));
        options.put("modelId", DeviceInfo.getDeviceInfo(context, DeviceInfo.Device.DEVICE_VERSION));
        return options;
    }

    /**
     * Returns a copy of the body, so an error body can be read more than once.
     */
    public static ResponseBody cloneResponseBody(ResponseBody body) throws IOException {
        BufferedSource source = body.source();
        source.request(Long.MAX_VALUE);
        return ResponseBody.create(body.contentType(), source.getBuffer().size(), source.getBuffer().clone());
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        hideKeyboard(activity, view);
    }

    public static void hideKeyboard(Activity activity, TextView textView) {
        hideKeyboard(activity, (View) textView);
    }

    private static void hideKeyboard(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isFinish(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    /**
     * Applies the stored language to the activity's resources.
     */
    public static void applyLanguage(Activity activity) {
        Locale locale = new Locale(new SFUtils(activity).getLanguage());
        Locale.setDefault(locale);
        Configuration config = activity.getResources().getConfiguration();
        config.setLocale(locale);
        activity.getResources().updateConfiguration(config, activity.getResources().getDisplayMetrics());
    }

    /**
     * The app keeps no VIP state outside the server; analytics report a non-VIP user.
     */
    public static boolean isVip() {
        return false;
    }

    /**
     * Formats a price as "50.000 đ".
     */
    public static String priceToStringVND(double price) {
        return formatPrice(price) + " đ";
    }

    /**
     * Formats a price as "50.000 VNĐ".
     */
    public static String priceToStringVND1(double price) {
        return formatPrice(price) + " VNĐ";
    }

    private static String formatPrice(double price) {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
        symbols.setGroupingSeparator('.');
        return new DecimalFormat("#,##0", symbols).format(price);
    }

    /**
     * Makes the view unclickable for the given time, against double presses.
     */
    public static void startButtonDelay(int delayMs, final View view) {
        view.setClickable(false);
        view.postDelayed(() -> view.setClickable(true), delayMs);
    }
}
