/*
 * Creates API service clients for content, payment, billing, cast, user-behavior and notification
 * calls. Each factory builds an SFUtils on the given Activity or Context, reads the saved language
 * and one stored token from it, takes request options from Utilities.getOption, and passes the
 * interface class with those three values to the matching generator.
 */
package movies.fimplus.vn.andtv.service;

import android.app.Activity;
import android.content.Context;

import movies.fimplus.vn.andtv.utils.SFUtils;
import movies.fimplus.vn.andtv.utils.Utilities;

public class ServiceUtils {

    /**
     * Shared across all calls: the billing, cast, UBS and notification factories replace it with a
     * new SFUtils before reading from it, so it holds the Context of whichever of them ran last;
     * the other factories use a local variable instead.
     */
    private static SFUtils sfUtils;

    public static CMService createCmService(Activity activity) {
        SFUtils sfUtils = new SFUtils(activity);
        String language = sfUtils.getLanguage();
        return CMGenerator.createService(
                CMService.class,
                sfUtils.getCMToken(),
                language,
                Utilities.getOption(activity));
    }

    /**
     * Differs from createCmService(Activity) only in taking the options from the two-argument
     * getOption with false.
     */
    public static CMService createCmServiceNot4K(Activity activity) {
        SFUtils sfUtils = new SFUtils(activity);
        String language = sfUtils.getLanguage();
        return CMGenerator.createService(
                CMService.class,
                sfUtils.getCMToken(),
                language,
                Utilities.getOption(activity, false));
    }

    /**
     * Context overload of createCmService for callers without an Activity; token, language and
     * options are read the same way.
     */
    public static CMService createCmService(Context context) {
        SFUtils sfUtils = new SFUtils(context);
        String language = sfUtils.getLanguage();
        return CMGenerator.createService(
                CMService.class,
                sfUtils.getCMToken(),
                language,
                Utilities.getOption(context));
    }

    /**
     * Builds a content client authorized with the cas token instead of the CM token.
     */
    public static CMService createCmServiceCastTokent(Activity activity) {
        SFUtils sfUtils = new SFUtils(activity);
        String language = sfUtils.getLanguage();
        return CMGenerator.createService(
                CMService.class,
                sfUtils.getCasToken(),
                language,
                Utilities.getOption(activity));
    }

    public static PaymentService createPaymentService(Activity activity) {
        SFUtils sfUtils = new SFUtils(activity);
        String language = sfUtils.getLanguage();
        return PaymentGenerator.createService(
                PaymentService.class,
                sfUtils.getPaymentToken(),
                language,
                Utilities.getOption(activity));
    }

    /**
     * The generator receives only the interface class; no token, language or options from SFUtils
     * are passed.
     */
    public static PaymentService createPaymentServiceAsia(Activity activity) {
        return PaymentGenerator.createServiceAsia(PaymentService.class);
    }

    public static BillingService createBillingService(Activity activity) {
        sfUtils = new SFUtils(activity);
        String language = sfUtils.getLanguage();
        return BillingGenerator.createService(
                BillingService.class,
                sfUtils.getBillingToken(),
                language,
                Utilities.getOption(activity));
    }

    public static CastService createCasService(Activity activity) {
        sfUtils = new SFUtils(activity);
        String language = sfUtils.getLanguage();
        return CastGenerator.createService(
                CastService.class,
                sfUtils.getCasToken(),
                language,
                Utilities.getOption(activity));
    }

    /**
     * The user-behavior client is authorized with the CM token.
     */
    public static UserBihavior createUBSService(Activity activity) {
        sfUtils = new SFUtils(activity);
        String language = sfUtils.getLanguage();
        return UBSGenerator.createService(
                UserBihavior.class,
                sfUtils.getCMToken(),
                language,
                Utilities.getOption(activity));
    }

    public static NotificationBihavior createNotificationBihavior(Context context) {
        sfUtils = new SFUtils(context);
        String language = sfUtils.getLanguage();
        return NoficationGenerator.createService(
                NotificationBihavior.class,
                sfUtils.getNotifiToken(),
                language,
                Utilities.getOption(context));
    }
}
