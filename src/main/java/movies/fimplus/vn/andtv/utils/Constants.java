/*
 * Shared settings for the app. They cover the API root and timeouts, platform identifiers, menu
 * and preference keys, content-type strings, and fixed vocabularies for GTM analytics. Most fields
 * are public static but not final, so any code can reassign them at runtime and every later reader
 * sees the new value. Each nested enum pairs a Java constant with the exact string to emit,
 * returned by getValue(). This lets the name and the emitted text differ: for example, UserAccount
 * yields "User Account".
 */
package movies.fimplus.vn.andtv.utils;

public final class Constants {

    public static String API_ROOT_3G = host("https://api.streaming.example/cas/hd1cas/v1.1/");

    /**
     * Points a URL at the server named by the system property "backend.url" (scheme and host,
     * e.g. http://127.0.0.1:8089) when it is set; unset, the URL stays as given.
     */
    public static String host(String url) {
        String backend = System.getProperty("backend.url");
        return backend == null ? url : url.replaceFirst("^https?://[^/]+", backend);
    }

    /**
     * Both timeouts start at 60. Because they are not final, the value read depends on whether
     * anything reassigned them first.
     */
    public static int CONNECT_TIME_OUT = 60;
    public static int READ_TIME_OUT = 60;

    /**
     * Only the array reference is final; its elements can still be overwritten in place.
     */
    public static final String[] SERVICE_ID = new String[]{"hd1_cm", "hd1_payment", "hd1_billing", "hd1_cas", "hd1_notify"};
    public static int platform = 0;
    public static String mFlatform = "tv_android";
    public static String mOS = "tv_android";
    public static String APIKEY = "YOUR_API_KEY";
    public static String ENV = "prod";
    public static String MENU_SEARCH = "menu_search";
    public static String MENU_USER = "menu_account";
    public static String MENU_WATCH_SVOD = "menu_svod";
    public static String MENU_MOVIE_TVOD = "menu_tvod";
    /**
     * MENU_WATCH_SEARCH holds the same string as MENU_SEARCH, so a string comparison cannot tell
     * the two menu entries apart.
     */
    public static String MENU_WATCH_SEARCH = "menu_search";
    public static String MENU_WATCH_LATER = "menu_watchlater";
    public static int SCALE_ITEM = 1;
    /**
     * TYPE_KIDS differs from TYPE_KIDS_MOVIE. Only TYPE_KIDS_MOVIE makes
     * ActivityUtils.startActivityDetails set the kids extra to true.
     */
    public static String TYPE_KIDS = "Collection";
    public static String TYPE_KIDS_MOVIE = "kids_movie";
    /**
     * These two fields hold their own names as values, so they act as lookup keys rather than as
     * the settings themselves.
     */
    public static String enablePopupMoMo = "enablePopupMoMo";
    public static String enableBundling = "enableBundling";
    public static String TYPE_PAYMENT_SMARTLINK = "SMARTLINK";
    public static String TET_EVENT_2019_BANNER_SMALL = "tet2019BannerSmall";
    public static String TET_EVENT_2019_BANNER_LARGE = "tet2019BannerLarge";
    public static String SYNCTYPE = "TVOD";
    public static String SYNCTYPE_SVOD = "SVOD";
    public static boolean enableVoiceSearch = true;
    public static String PREF_CHECK_HARDWARE = "pref_check_hardware";


    /**
     * Enum Screen for GTM
     */
    public enum GtmScreenName {
        /**
         * The emitted value "screenType" matches GtmKeyVariable.screenType, so the same text
         * appears in both vocabularies.
         */
        screenType("screenType"),
        Search("Search"),
        Login("Login"),
        Register("Register"),
        UserAccount("User Account"),
        MovieCard("Movie Card"),
        /**
         * The NOT_DEFINE_ prefix exists only in the Java name; the string emitted here is "Play
         * Movie".
         */
        NOT_DEFINE_PLAY_MOVIE("Play Movie"),
        NOT_DEFINE_HOME("Home"),
        PaymentMethod("Payment Method"),
        PackageType("Package Type"),
        ViewLater("View Later"),
        ViewRecently("View Recently"),
        ReferralCode("Referral Code"),
        NOT_DEFINE_LOGOUT("Home Logout"),
        NOT_DEFINE_PAYMENT("Payment"),
        NOTIFICATION("Notification list"),
        NOTIFICATION_DETAIL("Notification detail");
        /**
         * The value field is assigned once, in the constructor, and getValue only returns it.
         */
        private String value;

        GtmScreenName(String val) {
            this.value = val;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Enum VARIABLE FOR GTM
     */
    public enum GtmKeyVariable {

        userType("userType"),
        screenType("screenType"),
        existAcc("existAcc"),
        userID("userID"),
        fimTitle("fimTitle"),
        paymentMethod("paymentMethod"),
        packageType("packageType"),
        appVersion("appVersion"),
        deviceOS("deviceOS");

        private String value;

        GtmKeyVariable(String val) {
            this.value = val;
        }

        public String getValue() {
            return value;
        }

    }

    /**
     * Enum Event default key for GTM
     */
    public enum GtmEventDefine {

        eventCategory("eventCategory"),
        eventLabel("eventLabel"),
        eventAction("eventAction"),
        /**
         * eventName is the only constant in this enum whose emitted value ("gaEvent") differs from
         * its Java name.
         */
        eventName("gaEvent");

        private String value;

        GtmEventDefine(String val) {
            this.value = val;
        }

        public String getValue() {
            return value;
        }

    }

    /**
     * Enum Action event key for GTM
     */
    public enum GtmEventAction {

        Open("Open"),
        Click("Click"),
        Search("Search"),
        Input("Input"),
        Register("Register"),
        CLICK_FILM("CLICK FILM"),
        INPUT_SEARCH_NO_RESULTS("INPUT SEARCH_NO_RESULTS"),
        CLICK_FILM_PLAY("CLICK FILM_PLAY"),
        CLICK_FILM_PAUSE("CLICK FILM_PAUSE"),
        CLICK_FILM_STOP("CLICK FILM_STOP"),
        BUY("BUY"),
        FB("FB"),
        PHONE("PHONE"),
        /**
         * Login and Buy sit beside BUY and the other uppercase actions. Strings compare
         * case-sensitively, so "Buy" and "BUY" are distinct values wherever they are matched.
         */
        Login("Login"),
        Buy("Buy"),
        CLICK_BANNER("CLICK BANNER"),
        CLICK_CATEGORY("CLICK CATEGORY"),
        OPEN_SEARCH("OPEN SEARCH"),
        CLICK_FILM_DETAIL("CLICK FILM_DETAIL"),
        CLICK_REG_BTN("CLICK REG_BTN"),
        CLICK_LOGIN_BTN("CLICK LOGIN_BTN"),
        CLICK_LOGOUT_BTN("CLICK LOGOUT_BTN"),
        CLICK_FILM_LATER("CLICK FILM_LATER"),
        CLICK_FILM_BUYTVOD("CLICK FILM_BUYTVOD"),
        CHANGE_METHOD("CHANGE METHOD"),
        CHANGE_SUB("CHANGE SUB"),
        SUCCESSS("SUCCESSS"),
        UNSUCCESS("UNSUCCESS");

        private String value;

        GtmEventAction(String val) {
            this.value = val;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Enum Category event key for GTM
     */
    public enum GtmEventCategory {

        APP("APP"),
        SEARCH("SEARCH"),
        REGISTER("REGISTER"),
        LOGIN("LOGIN"),
        CS("CS"),
        /**
         * LOGOUT emits "NOT_DEFINE_LOGOUT", not "LOGOUT". Matching on the emitted string must use
         * that full text.
         */
        LOGOUT("NOT_DEFINE_LOGOUT"),
        HOME("HOME"),
        FILM("FILM"),
        PAYMENT_METHOD("PAYMENT_METHOD"),
        PACKAGE_TYPE("PACKAGE_TYPE"),
        SOCIAL_SHARE("SOCIAL SHARE"),
        PURCHASE("PURCHASE"),
        ACCOUNT("ACCOUNT"),
        PAYMENT("PAYMENT");

        private String value;

        GtmEventCategory(String val) {
            this.value = val;
        }

        public String getValue() {
            return value;
        }
    }

}
