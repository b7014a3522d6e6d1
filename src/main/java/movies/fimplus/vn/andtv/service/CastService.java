/*
 * Declares the Retrofit endpoints for the account service: version check, notifications, phone
 * login and logout, registration and password reset by code, play sessions, configuration and a
 * geo check. Paths have no leading slash, so they are appended to the base URL's path. A base
 * ending in v1.1/ turns auth/login into v1.1/auth/login.
 */
package movies.fimplus.vn.andtv.service;

import movies.fimplus.vn.andtv.model.CheckVersion;
import movies.fimplus.vn.andtv.model.cas.Tickets;
import movies.fimplus.vn.andtv.model.cas.TokenEntity;
import movies.fimplus.vn.andtv.model.device.SessionPlay;
import movies.fimplus.vn.andtv.model.notification.Notification;
import movies.fimplus.vn.andtv.model.user.TicketResponse;
import movies.fimplus.vn.andtv.utils.Constants;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface CastService {
    /**
     * Full address built from Constants.API_ROOT_3G plus a fixed check=1 query. No annotation
     * below uses it.
     */
    String LOGIN_3G = Constants.API_ROOT_3G + "auth/mobifone?check=1";

    @GET("app/check")
    Call<CheckVersion> checkVesion();

    @GET("notification")
    Call<Notification> getNotificationList(@Query("page") int page, @Query("limit") int limit);

    /**
     * The request is form-encoded, and each String in stringToSend is sent as its own services
     * field, so {a, b} becomes services=a&services=b.
     */
    @FormUrlEncoded
    @POST("auth/login")
    Call<Tickets> loginPhone(@Field("mobile") String phone, @Field("password") String password, @Field("services") String[] stringToSend);

    @FormUrlEncoded
    @POST("auth/logout")
    Call<String> logOut(@Field("new") String newKey);

    @FormUrlEncoded
    @POST("auth/register/getcode")
    Call<Object> registerGetOtp(@Field("mobile") String phone);

    @POST("auth/validate")
    Call<String> validateCas();

    @FormUrlEncoded
    @POST("auth/register/checkcode")
    Call<TokenEntity> verifyPhoneNumberWithOtp(@Field("mobile") String phone, @Field("code") String code);

    @FormUrlEncoded
    @POST("auth/register/phone")
    Call<TicketResponse> registerByPhone(@Field("token") String tokenOTP, @Field("password") String password, @Field("services") String[] stringToSend);

    @FormUrlEncoded
    @POST("auth/password/getcode")
    Call<Object> forgotPasswordGetOtpCode(@Field("mobile") String phone);

    @FormUrlEncoded
    @POST("auth/password/reset")
    Call<Object> forgotPasswordReset(@Field("token") String tokenOTP, @Field("password") String password);

    /**
     * getSessionPlay, createSessionPlay and deleteSessionPlay share the ssmanager endpoint and
     * differ only by the query values they pass, chiefly url and method. A null value is left out.
     */
    @POST("ssmanager")
    Call<Object> getSessionPlay(@Query("url") String url, @Query("method") String method);

    @POST("ssmanager")
    Call<SessionPlay> createSessionPlay(
            @Query("url") String url,
            @Query("method") String method,
            @Query("casToken") String test,
            @Query("userId") String userId,
            @Query("movieId") String movieId);

    @POST("ssmanager")
    Call<SessionPlay> deleteSessionPlay(@Query("url") String url, @Query("method") String method);

    @POST("app/configNoAPIkey")
    Call<String> getConfigureV3();

    @GET("geo/new")
    Call<String> checkNewGEOAccess();
}
