/*
 * Signs a user in through a two-stage flow and saves the resulting credentials through SFUtils
 * preferences. loginUser requests tickets for every service ID. mLoginCallback stores the returned
 * bundle under "key_ticket" and calls loginUserRX, which reads each service's ticket back through
 * getTicketId and logs in to the payment, billing, content and notification services, saving each
 * access token. Only after those complete does it load the default payment method and then the app
 * configuration before reporting onSuccess with type 3. Failures reach _CallbackLogin.onFailure
 * with a stage code: 0 for the ticket or combined login, 2 for loginPayment, 3 for the
 * default-payment lookup.
 */
package movies.fimplus.vn.andtv.manager;

import android.app.Activity;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import movies.fimplus.vn.andtv.UIApplication;
import movies.fimplus.vn.andtv.activity.MessageUtils;
import movies.fimplus.vn.andtv.model.AppConfigure;
import movies.fimplus.vn.andtv.model.NotifiLoginInfo;
import movies.fimplus.vn.andtv.model.cas.Tickets;
import movies.fimplus.vn.andtv.model.payment.UserPaymentInfo;
import movies.fimplus.vn.andtv.model.user.TicketResponse;
import movies.fimplus.vn.andtv.model.user.UserInfo;
import movies.fimplus.vn.andtv.service.BillingService;
import movies.fimplus.vn.andtv.service.CMService;
import movies.fimplus.vn.andtv.service.CastGenerator;
import movies.fimplus.vn.andtv.service.CastService;
import movies.fimplus.vn.andtv.service.PaymentService;
import movies.fimplus.vn.andtv.service.ServiceUtils;
import movies.fimplus.vn.andtv.utils.Constants;
import movies.fimplus.vn.andtv.utils.DeviceInfo;
import movies.fimplus.vn.andtv.utils.SFUtils;
import movies.fimplus.vn.andtv.utils.Utilities;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class AccountManager {
    /**
     * Service IDs are taken by position in Constants.SERVICE_ID, and getTicketId matches them
     * against the service names inside the stored ticket bundle.
     */
    public static final String ID_SERVICE_CM = Constants.SERVICE_ID[0];
    private static final String ID_SERVICE_PAYMENT = Constants.SERVICE_ID[1];
    private static final String ID_SERVICE_BILLING = Constants.SERVICE_ID[2];
    private static final String ID_SERVICE_NOTIFY = Constants.SERVICE_ID[4];
    private Gson gson;
    Activity mAppActivity;
    private _CallbackLogout mCallbackLogout;
    _CallbackLogin mCallbackLogin;
    private CMService cmService;
    private CastService castService;
    private BillingService billingService;
    UserInfo mUserInfo;
    private String deviceName;
    private String modelName;
    private String uuid;
    private String macAddress;
    private String modelId;
    /**
     * When true, a successful content login fires the registration analytics event through
     * sendGTM.
     */
    public boolean isRegister;
    private String mPassword;
    /**
     * Saved with the ticket under KEY_TYPE_LOGIN; loginUser sets 0, and sendGTM reports 1 as a
     * Facebook login and any other value as a phone login.
     */
    private int mLoginType;


    private PaymentService paymentService;
    private SFUtils mSfUtils;

    /**
     * Handles the ticket stage started by loginUser and, on success, chains straight into
     * loginUserRX.
     */
    private Callback<Tickets> mLoginCallback = new Callback<Tickets>() {
        @Override
        public void onResponse(Call<Tickets> call, Response<Tickets> response) {
            Tickets tick = response.body();
            if (response.isSuccessful() && tick != null) {
                // The ticket bundle must be saved before loginUserRX runs, because that method
                // reads every per-service ticket back from "key_ticket".
                mSfUtils.putInt(SFUtils.KEY_TYPE_LOGIN, mLoginType);
                mSfUtils.putString("key_ticket", gson.toJson(tick));
                mSfUtils.putString(SFUtils.KEY_TOKENT_CAST, tick.getCas_access_token());
                loginUserRX();
            } else {
                // A non-2xx status and a 2xx response with no body both report stage 0; in the
                // second case the error body passed is null.
                if (mCallbackLogin != null)
                    mCallbackLogin.onFailure(0, response.errorBody());
                UIApplication.getAppTracker().trackResponseError(response, call);
            }
        }

        @Override
        public void onFailure(Call<Tickets> call, Throwable t) {
            // Network or parsing failures show a generic message on the activity, then report
            // stage 0 with no body.
            MessageUtils.showMessageUnknow(t, mAppActivity);
            if (mCallbackLogin != null)
                mCallbackLogin.onFailure(0, null);
            UIApplication.getAppTracker().trackException(t, call);
        }
    };
    private UIApplication application;


    public AccountManager(Activity activity, _CallbackLogin pCallbackLogin) {
        this.mAppActivity = activity;
        application = (UIApplication) mAppActivity.getApplication();
        isRegister = false;
        mCallbackLogin = pCallbackLogin;
        mSfUtils = new SFUtils(activity);
        gson = new Gson();
        uuid = DeviceInfo.getDeviceInfo(mAppActivity, DeviceInfo.Device.DEVICE_UUID);
        modelId = DeviceInfo.getDeviceInfo(mAppActivity, DeviceInfo.Device.DEVICE_VERSION);
        modelName = android.os.Build.MODEL;
        macAddress = DeviceInfo.getDeviceInfo(mAppActivity, DeviceInfo.Device.DEVICE_MAC_ADDRESS);
        deviceName = DeviceInfo.getDeviceInfo(mAppActivity, DeviceInfo.Device.DEVICE_HARDWARE_MODEL);
        cmService = ServiceUtils.createCmService(activity);
        castService = ServiceUtils.createCasService(activity);
        billingService = ServiceUtils.createBillingService(activity);
        paymentService = ServiceUtils.createPaymentService(activity);
    }

    public void loginUserRX() {
        // Each login observable uses a freshly created service and the ticket for its own service
        // ID; if no stored entry matches, the ticket passed is null.
        Observable<UserPaymentInfo> paymentObservable = ServiceUtils.createPaymentService(mAppActivity)
                .loginRx(getTicketId(ID_SERVICE_PAYMENT)).subscribeOn(Schedulers.single());
        Observable<UserInfo> cmObservable = ServiceUtils.createCmService(mAppActivity).loginContentRx(getTicketId(ID_SERVICE_CM)).subscribeOn(Schedulers.single());
        Observable<UserPaymentInfo> billingObservable = ServiceUtils.createBillingService(mAppActivity).loginRx(getTicketId(ID_SERVICE_BILLING)).subscribeOn(Schedulers.single());
        Observable<NotifiLoginInfo> notificationObservable = ServiceUtils.createNotificationBihavior(mAppActivity).loginRx(getTicketId(ID_SERVICE_NOTIFY)).subscribeOn(Schedulers.single());
        // Log in to every service, store the tokens, then load the default payment and the app configuration
        Observable.combineLatest(
                paymentObservable, billingObservable, cmObservable, notificationObservable, (paymentResult, billingResult, cmResult, notifyInfor) -> {
                    // combineLatest calls this combiner only once every source has emitted, so
                    // with one response per login it runs once, after all four succeed; any single
                    // error skips it and goes to the stage-0 failure handler.
                    mSfUtils.putString(SFUtils.KEY_TOKENT_PAYEMNT, paymentResult.getAccess_token());
                    if (billingResult != null)
                        mSfUtils.putString(SFUtils.KEY_TOKENT_BILLING, billingResult.getAccess_token());
                    if (cmResult != null) {
                        mUserInfo = cmResult;
                        // The registration event is sent only for a new account and uses the
                        // profile id from the content login.
                        if (isRegister)
                            sendGTM(cmResult.getUser_profile().getId());
                        // The user info is both saved as JSON under "key_userinfo" and kept in
                        // mUserInfo so the final onSuccess can hand it to the callback.
                        mSfUtils.putString("key_userinfo", gson.toJson(cmResult));
                        mSfUtils.putString(SFUtils.KEY_TOKENT_CM, cmResult.getAccess_token());
                    }
                    if (notifyInfor != null)
                        mSfUtils.putString(SFUtils.KEY_TOKENT_NOTIFICATION, notifyInfor.getAccess_token());
                    // The combined value is thrown away; the empty string only lets combineLatest
                    // emit an item.
                    return "";
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                            Log.i("INFO", "Call api");

                        }
                        , throwable -> {
                            mCallbackLogin.onFailure(0, null);
                        }, () -> {
                            // Runs only after all four logins complete without error. The default
                            // payment is fetched first and the configuration only when that fetch
                            // completes, so a payment lookup error reports stage 3 failure and
                            // onSuccess is never sent.
                            ServiceUtils.createPaymentService(mAppActivity)
                                    .getCurrentPaymentRx().subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(rs -> {
                                if (rs != null && rs.getId() != null) {
                                    // Worked example: id "p1", methodType null and name "Card"
                                    // store "", "" and "Card"; id "p1", methodType "visa" and an
                                    // empty name store "p1", "visa" and "visa".
                                    mSfUtils.putString(SFUtils.KEY_DEFAULT_PAYMENT, rs.getMethodType() != null?rs.getId():"");
                                    mSfUtils.putString(SFUtils.KEY_DEFAULT_PAYMENT_NAME, rs.getMethodType() != null?rs.getMethodType():"");
                                    mSfUtils.putString(SFUtils.KEY_DEFAULT_PAYMENT_DES, rs.getName() != null && !rs.getName().isEmpty() ? rs.getName() : rs.getMethodType());
                                } else {
                                    // With no current payment, either a null result or one without
                                    // an id, all three keys are set to empty so values from an
                                    // earlier sign-in are overwritten.
                                    mSfUtils.putString(SFUtils.KEY_DEFAULT_PAYMENT, "");
                                    mSfUtils.putString(SFUtils.KEY_DEFAULT_PAYMENT_NAME, "");
                                    mSfUtils.putString(SFUtils.KEY_DEFAULT_PAYMENT_DES, "");
                                }

                            }, error -> {

                                // For HTTP errors the server's error body is forwarded with stage
                                // 3; any other error passes null.
                                if (error instanceof HttpException) {
                                    HttpException exception = (HttpException) error;
                                    okhttp3.ResponseBody responseBody = exception.response().errorBody();
                                    if (mCallbackLogin != null)
                                        mCallbackLogin.onFailure(3, responseBody);
                                } else {
                                    if (mCallbackLogin != null)
                                        mCallbackLogin.onFailure(3, null);
                                }
                            }, () -> ServiceUtils.createCasService(mAppActivity).getConfigureV3().enqueue(new Callback<String>() {
                                @Override
                                public void onResponse(Call<String> call, Response<String> response) {
                                    if (response.isSuccessful()) {
                                        try {
                                            SFUtils prefUtils = new SFUtils(mAppActivity);
                                            AppConfigure mAppConfigure = new Gson().fromJson(response.body(), AppConfigure.class);
                                            // Payment provider keys and feature flags from the
                                            // configuration params are copied into preferences;
                                            // any exception while parsing or reading them is only
                                            // tracked, and login still goes on to succeed.
                                            prefUtils.putString("sf_stripe_key", mAppConfigure.getParams().getStripeKey());
                                            prefUtils.putBoolean(Constants.enablePopupMoMo, mAppConfigure.getParams().isEnablePopupMoMo());
                                            prefUtils.putBoolean(Constants.enableBundling, mAppConfigure.getParams().isEnableBundling());
                                            prefUtils.putString("sf_asiapay_key", mAppConfigure.getParams().getAsiapayKey());
                                            prefUtils.putString("sf_asiapay_id", mAppConfigure.getParams().getAsiapayID());
                                            prefUtils.putString("sf_asiapay_url", mAppConfigure.getParams().getAsiapayUrl());
                                        } catch (Exception ex) {
                                            UIApplication.getAppTracker().trackException(ex);
                                        }
                                    } else
                                        UIApplication.getAppTracker().trackResponseError(response, call);
                                    // onSuccess(3) fires whether or not the configuration response
                                    // was successful, so a configuration problem does not block
                                    // sign-in.
                                    if (mCallbackLogin != null)
                                        mCallbackLogin.onSuccess(3, mUserInfo);
                                }

                                @Override
                                public void onFailure(Call<String> call, Throwable t) {
                                    // A failed configuration request is treated the same way and
                                    // still completes the login with the cached user info.
                                    if (mCallbackLogin != null)
                                        mCallbackLogin.onSuccess(3, mUserInfo);
                                }
                            }));
                        }
                );
    }

    /**
     * Requests tickets for every entry in Constants.SERVICE_ID so the bundle covers all services
     * loginUserRX needs; mLoginType is reset to 0 before the asynchronous call starts.
     */
    public void loginUser(String name, String pass) {
        mLoginType = 0;
        String[] services = Constants.SERVICE_ID;
        mPassword = pass;
        CastService service = CastGenerator.createService(CastService.class, "", "", Utilities.getOption1(mAppActivity));
        service.loginPhone(name, pass, services).enqueue(mLoginCallback);
    }

    public void loginPayment() {

        // Standalone payment login using the stored payment ticket; it reports stage 2 both on
        // success, with no user info, and on failure.
        paymentService.login(getTicketId(ID_SERVICE_PAYMENT)).enqueue(new Callback<UserPaymentInfo>() {
            @Override
            public void onResponse(Call<UserPaymentInfo> call, Response<UserPaymentInfo> response) {
                UserPaymentInfo loginPayment = response.body();
                if (response.isSuccessful() && loginPayment != null) {
                    mSfUtils.putString(SFUtils.KEY_TOKENT_PAYEMNT, loginPayment.getAccess_token());

                    if (mCallbackLogin != null)
                        mCallbackLogin.onSuccess(2, null);
                } else {
                    if (mCallbackLogin != null)
                        mCallbackLogin.onFailure(2, response.errorBody());
                    UIApplication.getAppTracker().trackResponseError(response, call);
                }
            }

            @Override
            public void onFailure(Call<UserPaymentInfo> call, Throwable t) {
                t.printStackTrace();
                if (mCallbackLogin != null) {
                    mCallbackLogin.onFailure(2, null);
                }
                UIApplication.getAppTracker().trackException(t, call);
            }
        });
    }

    public void sendGTM(String id) {
        // Picks the analytics action from the login method saved by the login flow, then sends the
        // common registration screen data.
        if (mLoginType == 1)
            application.sendGtmEvent(Constants.GtmEventCategory.APP, id, Constants.GtmEventAction.FB);
        else
            application.sendGtmEvent(Constants.GtmEventCategory.APP, id, Constants.GtmEventAction.PHONE);
        application.sendCommonCustomData(null, Utilities.isVip(), Constants.GtmScreenName.Register.getValue());
    }

    /**
     * Parses the stored ticket bundle and returns the ticket whose trimmed service name equals id.
     * The loop does not stop at a match, so with duplicates the last one wins. With no match the
     * result is null, and malformed JSON returns "".
     */
    public String getTicketId(String id) {
        String ticket = null;
        String dataTicket = mSfUtils.getString("key_ticket");
        TicketResponse userLogin;
        try {
            userLogin = gson.fromJson(dataTicket, TicketResponse.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return "";
        }
        for (TicketResponse.TicketsEntity entry : userLogin.getTickets()) {
            if (entry != null && id.equals(entry.getService().trim()))
                ticket = entry.getTicket();
        }
        return ticket;
    }

    /**
     * Counts any non-empty "key_ticket" value as signed in, without checking the ticket's
     * contents; any exception while reading counts as signed out.
     */
    public static boolean isLogin(Activity context){
        boolean isLogin = false;
        try{
            SFUtils sfUtils = new SFUtils(context);
            String data =  sfUtils.getString("key_ticket");
            if(data != null && !data.isEmpty()){
                isLogin = true;
            }
        }catch (Exception ex){

        }
        return isLogin;
    }

    /**
     * The type argument carries the stage code: 0 for the ticket or combined login, 2 for
     * loginPayment, 3 for the steps after the combined login.
     */
    public interface _CallbackLogin {
        void onSuccess(int type, UserInfo userInfo);

        void onFailure(int type, okhttp3.ResponseBody responseBody);
    }

    public interface _CallbackLogout {

    }

}
