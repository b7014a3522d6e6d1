/*
 * Declares the payment endpoints: payment methods and sources, the current source, card, wallet
 * and QR linking flows, login, wallet deposit, validation and the telco list. Most paths are
 * relative to the base URL, while sysnAsia takes its whole address as an argument. Several
 * endpoints appear in two forms; for example, sysnMomoV2 is sysnMomo plus a syncType query. The
 * Observable methods need the RxJava 2 call adapter.
 */
package movies.fimplus.vn.andtv.service;

import io.reactivex.Observable;

import java.util.List;

import movies.fimplus.vn.andtv.model.CurrentPayment;
import movies.fimplus.vn.andtv.model.momo.CheckLinkSuccess;
import movies.fimplus.vn.andtv.model.momo.SysnMomo;
import movies.fimplus.vn.andtv.model.momo.SysnSuccess;
import movies.fimplus.vn.andtv.model.payment.CardMobileVo;
import movies.fimplus.vn.andtv.model.payment.MethodResponse;
import movies.fimplus.vn.andtv.model.payment.MethodsAndSourcesResponse;
import movies.fimplus.vn.andtv.model.payment.UserPaymentInfo;
import movies.fimplus.vn.andtv.model.payment.Wallet;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface PaymentService {
    @GET("method")
    Call<MethodResponse> getMethodPayment(@Query("exclude") String exclude);

    @GET("sourceandmethod")
    Call<MethodsAndSourcesResponse> getMethodAndSources(@Query("exclude") String exclude);

    /**
     * getCurrentPayment and getCurrentPaymentRx hit the same source/current path and differ only
     * in how the result is delivered.
     */
    @GET("source/current")
    Call<CurrentPayment> getCurrentPayment();

    @GET("source/current")
    Observable<CurrentPayment> getCurrentPaymentRx();

    /**
     * Call<String> results, here and below, are raw response text handled by the scalars
     * converter.
     */
    @GET("asiapay/checklink")
    Call<String> checkLinkCreditCardAsia();

    @POST("creditcard/sync")
    Call<String> syncCreditCardStriper(@Query("type") String pmId, @Query("token") String token);

    @POST("creditcard/sync")
    Call<String> syncCreditCardStriperV2(@Query("type") String pmId, @Query("token") String token,@Query("syncType") String syncType);

    @POST
    Call<String> sysnAsia(@Url String url,
                              @Query("merchantId") String merchantId
            , @Query("amount") String amount,
                              @Query("orderRef") String orderRef,
                              @Query("currCode") String currCode,
                              @Query("pMethod") String pMethod,
                              @Query("cardNo") String cardNo,
                              @Query("securityCode") String securityCode,
                              @Query("cardHolder") String cardHolder,
                              @Query("epMonth") String epMonth,
                              @Query("epYear") String epYear,
                              @Query("payType") String payType,
                              @Query("successUrl") String successUrl,
                              @Query("failUrl") String failUrl,
                              @Query("errorUrl") String errorUrl,
                              @Query("memberPay_memberId") String memberPay_memberId,
                              @Query("memberPay_service") String memberPay_service,
                              @Query("billingFirstName") String billingFirstName,
                              @Query("billingLastName") String billingLastName,
                              @Query("billingStreet1") String billingStreet1,
                              @Query("billingCity") String billingCity,
                              @Query("billingCountry") String billingCountry,
                              @Query("billingEmail") String billingEmail,
                              @Query("custIPAddress") String custIPAddress,
                              @Query("lang") String lang,
                              @Query("secureHash") String secureHash);

    /**
     * The query name here is Type with a capital T, while syncMomoV3 sends type, and query names
     * are case-sensitive.
     */
    @POST("momo/sync")
    Call<SysnMomo> sysnMomo(@Query("Type") String type, @Query("walletId") String walletId);

    @POST("momo/sync")
    Call<SysnMomo> sysnMomoV2(@Query("Type") String type, @Query("walletId") String walletId,@Query("syncType") String syncType);

    @POST("momo/syncv3")
    Observable<SysnMomo> syncMomoV3(@Query("type") String type, @Query("syncType") String syncType);

    /**
     * checkOtpMomo and checkOtpMomoV2 share momo/valid_otp, and V2 differs only by the added
     * syncType query.
     */
    @POST("momo/valid_otp")
    Call<SysnSuccess> checkOtpMomo(@Query("walletId") String walletId, @Query("otp") String otp, @Query("referenceId") String referenceId);

    @POST("momo/valid_otp")
    Call<SysnSuccess> checkOtpMomoV2(@Query("walletId") String walletId, @Query("otp") String otp, @Query("referenceId") String referenceId,@Query("syncType") String syncType);

    @POST("momo/checkLink")
    Observable<CheckLinkSuccess> checkLinkMomoV3(@Query("requestId") String requestId);

    @POST("momo/unsync")
    Observable<String> unsyncMomoV3();

    @GET("vnpay/checkLink")
    Call<String> checkLinkVnpay();

    /**
     * checkQrVnpay puts sc in the path, percent-encoded, while cancelQrVnpay sends it as a query
     * value.
     */
    @GET("vnpay/check/{sc}")
    Call<String> checkQrVnpay(@Path("sc") String sc);

    @GET("vnpay/cancel")
    Call<String> cancelQrVnpay(@Query("sc") String sc);

    @POST("vnpay/sync")
    Observable<String> syncVnpay();

    @POST("vnpay/unsync")
    Observable<String> unSyncVnpay();

    /**
     * CMService.loginContentRx sends the ticket as a query value, but this form-encoded POST sends
     * it as a body field. loginRx does the same as an Observable.
     */
    @FormUrlEncoded
    @POST("auth/login")
    Call<UserPaymentInfo> login(@Field("ticket") String cas);

    @FormUrlEncoded
    @POST("auth/login")
    Observable<UserPaymentInfo> loginRx(@Field("ticket") String cas);

    /**
     * The deposit details are query parameters on a POST with no body.
     */
    @POST("wallet/deposit")
    Call<Wallet> walletDeposit(@Query("cardId") String cardId, @Query("cardCode") String cardCode,
                               @Query("telcoCode") String telcoCode);

    @GET("wallet")
    Call<Wallet> getWallet();

    @POST("auth/validate")
    Call<String> validatePayment();

    @GET("telco")
    Call<List<CardMobileVo>> getListTelco();
}
