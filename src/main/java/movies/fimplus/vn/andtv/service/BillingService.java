/*
 * Declares the billing API as a Retrofit interface; a Retrofit instance turns each method into an
 * HTTP request. Paths have no leading slash, so they resolve under the base URL's path. Most
 * methods return Call, which runs through execute or enqueue. The two hardware-campaign methods
 * and loginRx return Observable, which sends the request only when subscribed. String results are
 * read as raw text by the scalars converter, and the other types are parsed from JSON.
 */
package movies.fimplus.vn.andtv.service;

import io.reactivex.Observable;

import java.util.List;

import movies.fimplus.vn.andtv.model.BuyPackageModel;
import movies.fimplus.vn.andtv.model.ItemVip;
import movies.fimplus.vn.andtv.model.billing.CheckCampaign;
import movies.fimplus.vn.andtv.model.billing.CheckCreaditCard;
import movies.fimplus.vn.andtv.model.billing.CodeDiscount;
import movies.fimplus.vn.andtv.model.billing.DetailsCode;
import movies.fimplus.vn.andtv.model.billing.DetailsMyPackage;
import movies.fimplus.vn.andtv.model.billing.Voucher;
import movies.fimplus.vn.andtv.model.payment.UserPaymentInfo;
import movies.fimplus.vn.andtv.model.user.BuyPackageVnpayModel;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface BillingService {
    // neo ma khuyen mai
    @POST("code")
    Call<String> activeCode(@Query("_codeVal") String _codeVal);

    // neo ma khuyen mai tvod
    @POST("code")
    Call<String> activeCodeTvod(@Query("_codeVal") String _codeVal, @Query("email") String email, @Query("phone") String phone);

    //get so lan xem free
    @POST("subscription/viewCount")
    Call<Voucher> getViewCount();

    // lay danh sach code khuyen mai
    @GET("bCodes/user/")
    Call<List<CodeDiscount>> getDiscountCode();


    // lay chi tiet code bang code
    @GET("bCodes/{code}")
    Call<DetailsCode> getDetailsCode(@Path("code") String code);

    /**
     * This method is form-encoded, so the three values go in the POST body. activeCodeTvod sends
     * the same names to the same path as URL query parameters instead.
     */
    @FormUrlEncoded
    @POST("code")
    Call<String> buyNormalPackageCode(@Field("_codeVal") String code, @Field("email") String email, @Field("phone") String phone);


    /**
     * The code fills the path segment and is URL-encoded; email and phone go in the query string
     * of this GET.
     */
    @GET("bCodes/{code}/active/")
    Call<String> actiDiscountCode(@Path("code") String code, @Query("email") String email, @Query("phone") String phone);

    // check hop le
    @POST("auth/validate")
    Call<String> validateBilling(
            @Header("Authorization") String authorization
    );


    //check xem sau khi ma thanh cong no co qua goi chien dich hay ko?
    @POST("subscription/validmessage")
    Call<DetailsMyPackage> getMyPackage();


    /**
     * Takes no arguments and parses the JSON reply into the campaign-check model.
     */
    @POST("eventStatusCheckingFirstPayWithAsiaPay")
    Call<CheckCampaign> checkOnCampaign();


    // list  các goi khi xem video
    @GET("packagedisplay")
    Call<List<ItemVip>> getPackageDisplay(@Query("method") String method,
                                          @Query("userId") String userId,
                                          @Query("movieId") String movieId,
                                          @Query("appversion") String appversion
    );

    /**
     * Posts to the same endpoint as buyItemMomo and also sends method; the reply is parsed into a
     * different response model.
     */
    @FormUrlEncoded
    @POST("subscription/buyItem")
    Call<BuyPackageVnpayModel> buyItemVnpay(
            @Field("itemId") String itemId,
            @Field("sourceId") String sourceId,
            @Field("redeemCode") String redeemCode,
            @Field("isTelco") int isTelco,
            @Field("paymentSource") String paymentSource,
            @Field("method") String method
    );
    /**
     * Same as buyItemVnpay with an added resolution field; a null resolution is left out of the
     * form body.
     */
    @FormUrlEncoded
    @POST("subscription/buyItem")
    Call<BuyPackageVnpayModel> buyItemVnpay4k(
            @Field("itemId") String itemId,
            @Field("sourceId") String sourceId,
            @Field("redeemCode") String redeemCode,
            @Field("isTelco") int isTelco,
            @Field("paymentSource") String paymentSource,
            @Field("method") String method,
            @Field("resolution") String resolution
    );

    /**
     * isTelco is a primitive int, so it is always sent. A null String field is dropped from the
     * body.
     */
    @FormUrlEncoded
    @POST("subscription/buyItem")
    Call<BuyPackageModel> buyItemMomo(
            @Field("itemId") String itemId,
            @Field("sourceId") String sourceId,
            @Field("redeemCode") String redeemCode,
            @Field("isTelco") int isTelco,
            @Field("paymentSource") String paymentSource
    );

    /**
     * Same as buyItemMomo with an added resolution field.
     */
    @FormUrlEncoded
    @POST("subscription/buyItem")
    Call<BuyPackageModel> buyItemMomo4k(
            @Field("itemId") String itemId,
            @Field("sourceId") String sourceId,
            @Field("redeemCode") String redeemCode,
            @Field("isTelco") int isTelco,
            @Field("paymentSource") String paymentSource,
            @Field("resolution") String resolution
    );

    // check hard phat treinh
    @FormUrlEncoded
    @POST("bizcampaign/checkHardwareCampaign")
    Observable<String> checkHarwareCampaign(
            @Field("modelId") String modelId,
            @Field("uuid") String uuid
    );

    // add hard
    @FormUrlEncoded
    @POST("bizcampaign/addPackageBaseHardware")
    Observable<String> addPackageBaseHardware(
            @Field("modelId") String modelId,
            @Field("uuid") String uuid,
            @Field("key") String key
    );

    /**
     * Counterpart of buyItemMomo on the package endpoint, with packageId in place of itemId.
     */
    @FormUrlEncoded
    @POST("subscription/buyPackage")
    Call<BuyPackageModel> buyPackageMomo(
            @Field("packageId") String packageId,
            @Field("sourceId") String sourceId,
            @Field("redeemCode") String redeemCode,
            @Field("isTelco") int isTelco,
            @Field("paymentSource") String paymentSource
    );

    /**
     * Same fields as buyPackageMomo plus method; the reply is returned as raw text, not parsed.
     */
    @FormUrlEncoded
    @POST("subscription/buyPackage")
    Call<String> buyPackageVnpay(
            @Field("packageId") String packageId,
            @Field("sourceId") String sourceId,
            @Field("redeemCode") String redeemCode,
            @Field("isTelco") int isTelco,
            @Field("paymentSource") String paymentSource,
            @Field("method") String method
    );

    /**
     * Sends the package fields without redeemCode or paymentSource and parses the reply into the
     * card-check model.
     */
    @FormUrlEncoded
    @POST("subscription/confirmmessage")
    Call<CheckCreaditCard> checkCreaditCardPromo(
            @Field("packageId") String packageId,
            @Field("sourceId") String sourceId,
            @Field("isTelco") int isTelco
    );

    /**
     * This method is not form-encoded and has no body parameters, so the POST sends an empty body.
     * The Content-Type header is set by hand.
     */
    @Headers({"Content-Type: application/x-www-form-urlencoded", "cache-control: no-cache"})
    @POST("tet2019/getbanners")
    Call<String> getBannerTet2019Campaign();

    /**
     * Buys with a voucher; only the item id is sent in the form body.
     */
    @FormUrlEncoded
    @POST("subscription/voucher")
    Call<BuyPackageModel> buyItemByVoucher(
            @Field("itemId") String itemId
    );
    /**
     * Same as buyItemByVoucher with an added resolution field; a null resolution is omitted.
     */
    @FormUrlEncoded
    @POST("subscription/voucher")
    Call<BuyPackageModel> buyItemByVoucher4k(
            @Field("itemId") String itemId,
            @Field("resolution") String resolution
    );

    /**
     * Null arguments are omitted from the query string, and the reply comes back as raw text.
     */
    @GET("price/discount/list")
    Call<String> getListPriceDiscount(
            @Query("movieId") String movieId,
            @Query("packageId") String packageId
    );

    /**
     * Sends the ticket as a query parameter and emits the parsed payment info once subscribed.
     */
    @POST("auth/login")
    Observable<UserPaymentInfo> loginRx(@Query("ticket") String ticket);
}
