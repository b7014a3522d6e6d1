/*
 * Builds Retrofit service proxies for the billing API. Each call makes a new OkHttp client with
 * read and connect timeouts taken from the shared constants. When a token is given, the client
 * also gets an interceptor that copies each map entry into the URL as a query parameter and sets
 * the Authorization and Accept-Language headers on every request. The client goes onto one shared
 * Retrofit builder, which tries the scalars converter before Gson and adapts RxJava 2 types.
 */
package movies.fimplus.vn.andtv.service;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import movies.fimplus.vn.andtv.utils.Constants;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class BillingGenerator {
    private static String TAG = "--BillingGenerator--";
    private static final String API_BASE_URL = Constants.host("https://api.streaming.example/billing/hd1billing/v1/");
    private static Retrofit.Builder builder =
            new Retrofit.Builder()
                    .baseUrl(API_BASE_URL)
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
            ;

    public static <S> S createService(
            Class<S> serviceClass) {
        // With no token, the interceptor is not added, so requests go out with no auth header and
        // no extra query parameters.
        return createService(serviceClass, null, null, null);
    }

    public static <S> S createService(
            Class<S> serviceClass, final String authToken, String language, final Map<String, String> param) {
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.readTimeout( Constants.READ_TIME_OUT,TimeUnit.SECONDS)
                .connectTimeout(Constants.CONNECT_TIME_OUT, TimeUnit.SECONDS);

        if (authToken != null) {

            httpClient.addInterceptor(chain -> {
                Request original = chain.request();

                // Request customization: add query parameters and request headers
                HttpUrl.Builder urlBuilder = original.url().newBuilder();
                // addQueryParameter appends rather than replaces, so a key already in the URL
                // appears twice. For example, {page=1} turns .../code into .../code?page=1.
                for (Map.Entry<String, String> entry : param.entrySet()) {
                    urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
                }
                HttpUrl urlWithParams = urlBuilder.build();

                Request.Builder requestBuilder = original.newBuilder();
                // header() replaces any value of the same name, so a per-method
                // @Header("Authorization") is overwritten by this token.
                requestBuilder.header("Authorization", authToken);
                requestBuilder.header("Accept-Language", language);
                requestBuilder.url(urlWithParams);
                Request request = requestBuilder.build();

                return chain.proceed(request);
            });
        }

        OkHttpClient client = httpClient.build();
        // Sets this client on the shared static builder and then builds. Each Retrofit instance
        // keeps the client it was built with, and the builder keeps the most recent one.
        Retrofit retrofit = builder.client(client).build();
        return retrofit.create(serviceClass);
    }
}
