/*
 * Holds one SharedPreferences file opened from the application context; every accessor reads or
 * writes that file by key. Getters return a fixed default when a key is missing: an empty string,
 * false or 0, or a method's own default for language, subtitle size and subtitle background.
 * Writes go through apply, so they reach disk asynchronously, though a read right after a write
 * already sees the new value in memory. The named accessors and logOut are thin layers over the
 * same keys that callers also pass to the generic methods, so a key's string value cannot change
 * without losing the data stored under it.
 */
package movies.fimplus.vn.andtv.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;

import movies.fimplus.vn.andtv.model.user.UserInfo;

/**
 * Wrapper around the app's SharedPreferences: generic typed get/put by key, plus accessors for
 * the login tokens, the user, the default payment method and the display settings.
 */
public class SFUtils {
    /**
     * Name of the preferences file; a different name would open an empty file and lose all saved
     * settings and the login.
     */
    private static final String SF_NAME = "fimplus_sf";
    private static final String KEY_LANGUAGE = "key_language";
    /**
     * isLogin tests only whether a non-empty value is stored under this key.
     */
    private static final String KEY_TICKET = "key_ticket";
    private static final String KEY_USER_INFO = "key_userinfo";
    private static final String KEY_PASS = "key_pass";

    /**
     * Callers pass these public keys to the generic get and put methods, and their string values
     * are what is stored on disk, so the values must stay unchanged.
     */
    public static final String KEY_TOKENT_CAST = "key_tokent_cast";
    public static final String KEY_TOKENT_CM = "key_tokent_cm";
    public static final String KEY_TOKENT_PAYEMNT = "key_tokent_payment";
    public static final String KEY_TOKENT_BILLING = "key_tokent_billing";
    public static final String KEY_TOKENT_NOTIFICATION = "key_tokent_notification";
    public static final String KEY_TYPE_LOGIN = "key_type_login";
    public static final String KEY_DEFAULT_PAYMENT = "key_default_payment";
    public static final String KEY_DEFAULT_PAYMENT_NAME = "key_default_payment_name";
    public static final String KEY_DEFAULT_PAYMENT_DES = "key_default_payment_des";
    public static final String KEY_MOVIE_NAME = "key_movie_name";
    public static final String KEY_SUB_TITLE_ONOFF = "key_sub_title_onoff";
    public static final String KEY_NO_REFRESH_DETAILS = "key_no_refresh_details";
    public static final String KEY_REFRESH_FAVORITEST = "key_refresh_favoritest";
    public static final String KEY_BUY_CLVB = "key_buy_clvb";
    public static final String KEY_RATING_MOVIE = "key_rating_movie";
    public static final String KEY_CURREENT_SESSION_PLAY = "key_current_session_play";
    /**
     * Video quality: 0 auto, 1 SD, 2 HD, 3 4K (see QuantityActivity).
     */
    public static final String KEY_QUANTITY = "key_quantity";
    public static final String SF_SUB_COLOR_SELECT = "sf_sub_color_select";
    public static final String SF_SUB_SIZE_SELECT = "sf_sub_size_select";
    public static final String SF_SUB_BG_SELECT = "sf_sub_bg_select";

    /**
     * Opened with MODE_PRIVATE from the application context; Android caches one preferences object
     * per file name, so all instances share the same data.
     */
    private final SharedPreferences mPreferences;

    public SFUtils(Context context) {
        mPreferences = context.getApplicationContext().getSharedPreferences(SF_NAME, Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        // A missing key gives an empty string, never null, so callers test with isEmpty. Storing
        // null through putString removes the key.
        return mPreferences.getString(key, "");
    }

    public void putString(String key, String value) {
        mPreferences.edit().putString(key, value).apply();
    }

    /**
     * Reading a key that was stored with a different type throws ClassCastException; the same
     * holds for the int getters.
     */
    public boolean getBoolean(String key) {
        return mPreferences.getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
    }

    public int getInt(String key) {
        return mPreferences.getInt(key, 0);
    }

    /**
     * Subtitle size index; defaults to the second (medium) entry.
     */
    public int getIntSubSize(String key) {
        return mPreferences.getInt(key, 1);
    }

    /**
     * Subtitle background index; defaults to the first entry.
     */
    public int getIntBG(String key) {
        return mPreferences.getInt(key, 0);
    }

    public void putInt(String key, int value) {
        mPreferences.edit().putInt(key, value).apply();
    }

    /**
     * Removing a key that is not present has no effect.
     */
    public void remove(String key) {
        mPreferences.edit().remove(key).apply();
    }

    public String getCasToken() {
        return getString(KEY_TOKENT_CAST);
    }

    public String getCMToken() {
        return getString(KEY_TOKENT_CM);
    }

    public String getPaymentToken() {
        return getString(KEY_TOKENT_PAYEMNT);
    }

    public String getBillingToken() {
        return getString(KEY_TOKENT_BILLING);
    }

    public String getNotifiToken() {
        return getString(KEY_TOKENT_NOTIFICATION);
    }

    public String getDefaultPayment() {
        return getString(KEY_DEFAULT_PAYMENT);
    }

    public String getDefaultPaymentName() {
        return getString(KEY_DEFAULT_PAYMENT_NAME);
    }

    /**
     * Language code sent as Accept-Language, "vi" unless another one was stored.
     */
    public String getLanguage() {
        return mPreferences.getString(KEY_LANGUAGE, "vi");
    }

    public String getLangugename() {
        // Any stored language other than "vi" is labelled English.
        return "vi".equals(getLanguage()) ? "Tiếng Việt" : "English";
    }

    /**
     * True when titles are shown by their original name, false for the Vietnamese known-as name.
     */
    public boolean getMovieDefaut() {
        return getBoolean(KEY_MOVIE_NAME);
    }

    public String getMovienameDefaut() {
        // Label for the title-name setting: true gives the original-name label, and false or a
        // missing key gives the Vietnamese label.
        return getMovieDefaut() ? "Tên gốc" : "Tiếng Việt";
    }

    /**
     * The player turns subtitles on when KEY_SUB_TITLE_ONOFF is false and off when it is true.
     */
    public String getSubOnOffDefaut() {
        // A missing key reads as false, so subtitles default to on.
        return getBoolean(KEY_SUB_TITLE_ONOFF) ? "Tắt" : "Bật";
    }

    public UserInfo getUserInfo() {
        try {
            // With no stored user, the empty string parses to null; malformed JSON is caught and
            // also gives null, so callers must check for null.
            return new Gson().fromJson(getString(KEY_USER_INFO), UserInfo.class);
        } catch (Exception e) {
            return null;
        }
    }

    public boolean isLogin() {
        // Login state depends only on the ticket; the tokens and the stored user are not checked.
        return !TextUtils.isEmpty(getString(KEY_TICKET));
    }

    /**
     * Clears the stored session: tickets, service tokens, the user, the default payment and the
     * current play session.
     */
    public void logOut() {
        // All removals share one editor and one apply, so readers see the whole session cleared at
        // once. Language, movie-name, subtitle, quality and the other display keys are kept.
        mPreferences.edit()
                .remove(KEY_TICKET)
                .remove(KEY_USER_INFO)
                .remove(KEY_PASS)
                .remove(KEY_TYPE_LOGIN)
                .remove(KEY_TOKENT_CAST)
                .remove(KEY_TOKENT_CM)
                .remove(KEY_TOKENT_PAYEMNT)
                .remove(KEY_TOKENT_BILLING)
                .remove(KEY_TOKENT_NOTIFICATION)
                .remove(KEY_DEFAULT_PAYMENT)
                .remove(KEY_DEFAULT_PAYMENT_NAME)
                .remove(KEY_DEFAULT_PAYMENT_DES)
                .remove(KEY_CURREENT_SESSION_PLAY)
                .apply();
    }
}
