/*
 * Turns failed server responses and request errors into user-facing text. Most helpers parse the
 * error body into a ResponseError with Gson and then either toast its message or return it. They
 * differ in the fallback text and in whether a null or empty message is guarded. Parse and read
 * errors are caught inside each method, so a malformed body falls back to a default message.
 */
package movies.fimplus.vn.andtv.activity;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;

import movies.fimplus.vn.andtv.R;
import movies.fimplus.vn.andtv.model.ResponseError;
import movies.fimplus.vn.andtv.utils.Utilities;

import okhttp3.ResponseBody;

public class MessageUtils {
    /**
     * Toasts the error message, or the unknown-message text when the parsed object or its message
     * is null or empty, then logs the status. For example, a body whose message is "" shows the
     * unknown-message text.
     */
    public static void showMessageCast(ResponseBody responseBody,int status, Activity activity){
        Gson gso = new Gson();
        try {
            ResponseError errorResponse = gso.fromJson(Utilities.cloneResponseBody(responseBody).string(), ResponseError.class);
            Toast.makeText(activity, errorResponse != null && errorResponse.getMessage() != null
                           && !errorResponse.getMessage().isEmpty() ? errorResponse.getMessage() :
                           activity.getString(R.string.str_unknow_message), Toast.LENGTH_SHORT).show();
            // The status is only logged, not shown.
            Log.e("--status--","status: "+status);
        } catch (Exception e) {
            e.printStackTrace();
            // The catch only toasts when an activity is given.
            if(activity !=null)
                Toast.makeText(activity, activity.getString(R.string.str_unknow_message), Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Same as the overload above, without logging a status.
     */
    public static void showMessageCast(ResponseBody responseBody,Activity activity){
        Gson gso = new Gson();
        try {
            ResponseError errorResponse = gso.fromJson(Utilities.cloneResponseBody(responseBody).string(), ResponseError.class);
            Toast.makeText(activity, errorResponse != null && errorResponse.getMessage() != null
                           && !errorResponse.getMessage().isEmpty() ? errorResponse.getMessage() :
                           activity.getString(R.string.str_unknow_message), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
            if(activity !=null)
                Toast.makeText(activity, activity.getString(R.string.str_unknow_message), Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Returns the text instead of toasting it. The same null and empty checks apply, and any
     * exception yields the unknown-message text.
     */
    public static String getString(ResponseBody responseBody, Activity activity){
        Gson gso = new Gson();
        try {
            ResponseError errorResponse = gso.fromJson(Utilities.cloneResponseBody(responseBody).string(), ResponseError.class);
            return errorResponse != null && errorResponse.getMessage() != null
                   && !errorResponse.getMessage().isEmpty() ? errorResponse.getMessage() :activity.getString(R.string.str_unknow_message) ;
        } catch (Exception e) {
            return activity.getString(R.string.str_unknow_message);
        }
    }
    /**
     * Behaves the same as getString.
     */
    public static String getStringApi(ResponseBody responseBody, Activity activity){
        Gson gso = new Gson();
        try {
            ResponseError errorResponse = gso.fromJson(Utilities.cloneResponseBody(responseBody).string(), ResponseError.class);
            return errorResponse != null && errorResponse.getMessage() != null
                   && !errorResponse.getMessage().isEmpty() ? errorResponse.getMessage():activity.getString(R.string.str_unknow_message) ;
        } catch (Exception e) {
            return activity.getString(R.string.str_unknow_message);
        }
    }
    /**
     * Picks the fallback by connectivity: the unknown-message text when a network is available,
     * and the network message when none is.
     */
    public static String getUnknowMessage(Throwable t, Activity activity){
        try {
            if(Utilities.isNetworkAvailable(activity))
                return activity.getString(R.string.str_unknow_message);
            else return activity.getString(R.string.str_message_network);
        } catch (Exception e) {
            e.printStackTrace();
            return activity.getString(R.string.str_unknow_message);
        }
    }
    /**
     * Toasts the connectivity-based message as getUnknowMessage does, logs the throwable when it
     * is non-null, and swallows any exception.
     */
    public static void showMessageUnknow(Throwable t, Activity activity){
        try {
            if(Utilities.isNetworkAvailable(activity))
                Toast.makeText(activity, activity.getString(R.string.str_unknow_message), Toast.LENGTH_SHORT).show();
            else Toast.makeText(activity, activity.getString(R.string.str_message_network), Toast.LENGTH_SHORT).show();
            if(t != null)
                Log.e("showMessageUnknow", "showMessageUnknow: "+t.getMessage(), t);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Unlike showMessageCast, there is no null or empty guard. A body that parses to null throws
     * inside the try, which lands in the catch and shows the generic error text. An empty message
     * is toasted as is.
     */
    public static void showMessageContent(ResponseBody responseBody,int status, Activity activity){
        Gson gso = new Gson();
        try {
            ResponseError errorResponse = gso.fromJson(Utilities.cloneResponseBody(responseBody).string(), ResponseError.class);
            Toast.makeText(activity, errorResponse.getMessage(), Toast.LENGTH_SHORT).show();
            Log.e("--status--","status: "+status);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activity, activity.getString(R.string.str_error_message), Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Same as above, without the status log.
     */
    public static void showMessageContent(ResponseBody responseBody,Activity activity){
        Gson gso = new Gson();
        try {
            ResponseError errorResponse = gso.fromJson(Utilities.cloneResponseBody(responseBody).string(), ResponseError.class);
            Toast.makeText(activity, errorResponse.getMessage(), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activity, activity.getString(R.string.str_error_message), Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Same parsing and fallbacks as the two-argument showMessageContent; GiftCodeActivity uses it
     * for failed code redemptions.
     */
    public static void showMessageBilling(ResponseBody responseBody, Activity activity){
        Gson gso = new Gson();
        try {
            ResponseError errorResponse = gso.fromJson(Utilities.cloneResponseBody(responseBody).string(), ResponseError.class);
            Toast.makeText(activity, errorResponse.getMessage(), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activity, activity.getString(R.string.str_error_message), Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Guards null and empty messages as showMessageCast does, but a parse failure falls back to
     * the generic error text rather than the unknown-message text.
     */
    public static void showMessagepayment(ResponseBody responseBody, int status, Activity activity){
        Gson gso = new Gson();
        try {
            ResponseError errorResponse = gso.fromJson(Utilities.cloneResponseBody(responseBody).string(), ResponseError.class);
            Toast.makeText(activity, errorResponse != null && errorResponse.getMessage() != null
                           && !errorResponse.getMessage().isEmpty() ? errorResponse.getMessage() :
                           activity.getString(R.string.str_unknow_message), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activity, activity.getString(R.string.str_error_message), Toast.LENGTH_SHORT).show();
        }
    }
}
