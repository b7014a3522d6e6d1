/*
 * Holds the string names for tracked screens and actions, grouped by area: login, main screens,
 * payment methods, promotions, phone cards, account and subtitle settings. Fields with the SCREEN_
 * prefix hold screen identifiers and fields with the ACTION_ prefix hold click actions, while a
 * few, such as LOGIN_SUCCESSFUL, use neither prefix. Every field is public, static and not final,
 * so any code can reassign one at run time, and readers get whatever value is current.
 */
package movies.fimplus.vn.andtv.userbehaviour;

public class TrackConstants {
    /**
     * Screen and actions of the login and registration flow.
     */
    public static String SCREEN_LOGIN_REGISTER = "login_register";
    public static String ACTION_CLICK_LOGIN = "click_login";
    public static String ACTION_CLICK_REGISTER = "click_register";
    public static String LOGIN_SUCCESSFUL = "login_successful";
    public static String getback_password_success = "getback_password_success";
    /**
     * Screen names for the main sections.
     */
    public static String SCREEN_MOVIE_SVOD = "movie_svod";
    public static String SCREEN_MOVIE_TVOD = "movie_tvod";
    public static String SCREEN_KIDS = "kids";
    public static String SCREEN_MORE = "more";
    public static String SCREEN_PROMOTION = "promotion";
    public static String ACTION_CLICK_ICON_SVOD = "click_icon_svod";
    public static String ACTION_CLICK_ICON_RECENT = "click_icon_recent";
    public static String ACTION_CLICK_ICON_TVOD = "click_icon_tvod";

    public static String ACTION_CLICK_ICON_KIDS = "click_icon_kids";
    public static String ACTION_CLICK_MOVIE_COLLECTION = "click_collection";

    /**
     * Actions for choosing, adding or changing a payment method and for entering promotion codes.
     */
    public static String ACTION_CLICK_BUTTON_METHOD_PAYMENT = "click_method_payment_button";
    public static String ACTION_CLICK_BUTTON_ADD_NEW_METHOD_PAYMENT = "click_add_new_method_button";
    public static String ACTION_CLICK_BUTTON_CHANGE_NEW_METHOD_PAYMENT = "click_change_new_method_button";
    public static String ACTION_CLICK_BUTTON_SUBMIT_CODE_PRMOTION = "click_submit_code_prmotion_button";
    public static String ACTION_CLICK_BUTTON_ADD_CODE_PRMOTION = "click_add_code_promotion_button";

    public static String ACTION_CLICK_BUTTON_CODE_PROMOTION = "click_code_promotion_button";


    /**
     * Screens of the two add-payment flows; each flow has its own next and submit action below.
     */
    public static String SCREEN_ADD_VISA_NUMBER = "screen_add_visa_number";
    public static String SCREEN_ADD_VISA_CVV = "screen_add_visa_cvv";
    public static String SCREEN_ADD_MOMO_PHONE_NUMBER = "screen_add_momo_phone_number";
    public static String SCREEN_ADD_MOMO_OTP = "screen_add_momo_otp";

    public static String ACTION_CLICK_BUTTON_VISA_NEXT = "click_add_visa_next_button";
    public static String ACTION_CLICK_BUTTON_VISA_SUBMIT = "click_add_visa_submit_button";


    public static String ACTION_CLICK_BUTTON_MOMO_NEXT = "click_add_momo_next_button";
    public static String ACTION_CLICK_BUTTON_MOMO_SUBMIT = "click_momo_submit_button";


    public static String SCREEN_ADD_CODE_PROMOTION = "screen_add_code_promotion";
    public static String SCREEN_LIST_CODE_PROMOTION = "screen_list_code_promotion";

    /**
     * Phone card flow: screens for the card list, serial, number and confirm steps, with next and
     * submit actions.
     */
    public static String SCREEN_LIST_PHONECARD = "screen_phonecard_list";
    public static String ACTION_CLICK_PHONECARD_TYPE = "click_phonecard_type";


    public static String SCREEN_SELECT_PHONECARD_SERIAL = "screen_phonecard_serial";
    public static String ACTION_CLICK_BUTTON_PHONECARD_NUMBER_NEXT= "click_phonecard_next_button";

    public static String SCREEN_SELECT_PHONECARD_CARDNUMNER  = "screen_phonecard_number";
    public static String ACTION_CLICK_BUTTON_PHONECARD_SUBMIT = "click_phonecard_submit_button";

    public static String SCREEN_SELECT_PHONECARD_CONFIRM = "screen_phonecard_confirm";
    public static String SCREEN_MOMO_DOWNLOAD_APP = "screen_momo_download_app";
    public static String ACTION_CLICK_BUTTON_NOTIFCATION = "click_notification_button";

    public static String ACTION_CLICK_BUTTON_LOGOUT = "click_logout_button";
    public static String ACTION_CLICK_BUTTON_MOMO_NOT_MOMO = "click_not_momo_button";

    /**
     * Actions for name, language and subtitle settings.
     */
    public static String ACTION_CLICK_BUTTON_CHANGE_MOVIE_NAME = "click_change_movie_name_button";
    public static String ACTION_CLICK_BUTTON_CHANGE_LANGUAGE = "click_change_language_button";
    public static String ACTION_CLICK_BUTTON_CHANGE_STYLE_SUBTITLE = "click_change_subtitle_style_button";
    public static String ACTION_CLICK_BUTTON_SUBTITLE_ON_OFF = "click_subtitle_on_off_button";
}
