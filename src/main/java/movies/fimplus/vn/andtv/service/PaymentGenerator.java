/*
 * Builds Retrofit services for the payment base URL given to Constants.host. When a token is
 * given, createService adds an interceptor that appends each params entry as a query parameter and
 * sets Authorization and Accept-Language on each request. createServiceAsia builds a client with
 * the same timeouts but adds no headers or parameters, so requests keep their URL. Both methods
 * write the static httpClient and set their client on one shared Retrofit builder.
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

public class PaymentGenerator {


    private static final String API_BASE_URL = Constants.host("https://api.service.example/payment/hd1payment/v1.1/");
    private static final String TAG = "--PaymentGenerator--";
    private static OkHttpClient.Builder httpClient;
    /**
     * Scalars is asked before Gson, so String results arrive as raw text. The RxJava 2 adapter
     * lets services return Observables.
     */
    private static Retrofit.Builder builder =
            new Retrofit.Builder()
                    .baseUrl(API_BASE_URL)
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create());

    public static <S> S createService(Class<S> serviceClass,
                                      final String authToken, final String lang, final Map<String, String> params) {
        if (authToken != null) {
            httpClient = new OkHttpClient.Builder();
            httpClient.readTimeout(Constants.READ_TIME_OUT, TimeUnit.SECONDS);
            httpClient.connectTimeout(Constants.CONNECT_TIME_OUT, TimeUnit.SECONDS);
            // params must be non-null when a token is given, since it is read on every request.
            // With {a=1}, the call method goes out as method?a=1. lang must be non-null for OkHttp
            // to accept the header.
            httpClient.addInterceptor(chain -> {
                Request original = chain.request();
                HttpUrl originalHttpUrl = original.url();
                HttpUrl.Builder builder1 = originalHttpUrl.newBuilder();
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    builder1.addQueryParameter(entry.getKey(), entry.getValue());
                }
                HttpUrl url = builder1.build();
                Request.Builder requestBuilder = original.newBuilder();
                requestBuilder.header("Authorization", authToken);
                requestBuilder.header("Accept-Language", lang);
                requestBuilder.url(url);
                Request request = requestBuilder.build();
                return chain.proceed(request);
            });
        }
        OkHttpClient client = httpClient.build();
        Retrofit retrofit = builder.client(client).build();
        return retrofit.create(serviceClass);
    }

    /**
     * Takes no token, language or params, so its services send neither Authorization nor
     * Accept-Language.
     */
    public static <S> S createServiceAsia(Class<S> serviceClass) {
        httpClient = new OkHttpClient.Builder();
        httpClient.readTimeout(Constants.READ_TIME_OUT, TimeUnit.SECONDS);
        httpClient.connectTimeout(Constants.CONNECT_TIME_OUT, TimeUnit.SECONDS);
        httpClient.addInterceptor(chain -> {
            Request original = chain.request();
            HttpUrl originalHttpUrl = original.url();
            HttpUrl.Builder builder1 = originalHttpUrl.newBuilder();
            HttpUrl url = builder1.build();
            Request.Builder requestBuilder = original.newBuilder();
            requestBuilder.url(url);
            Request request = requestBuilder.build();
            return chain.proceed(request);
        });
        OkHttpClient client = httpClient.build();
        // Each built Retrofit keeps its own client, so swapping the client on the shared builder
        // leaves services made earlier unchanged.
        Retrofit retrofit = builder.client(client).build();
        return retrofit.create(serviceClass);
    }
}
