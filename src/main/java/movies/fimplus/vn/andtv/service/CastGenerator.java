/*
 * Builds Retrofit services against the base URL from Constants.host, giving each call a fresh
 * OkHttp client with the configured read and connect timeouts. With a non-null token, an
 * interceptor rewrites every request to add each params entry to the query and to set
 * Authorization and Accept-Language. Converters and adapters live in one static Retrofit builder
 * that every call reuses with its new client.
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

public class CastGenerator {

    private static final String API_BASE_URL = Constants.host("https://api.service.example/cas/hd1cas/v1.1/");
    private static final String TAG = "--CastGenerator--";
    private static OkHttpClient.Builder httpClient;
    /**
     * The scalars converter is registered before Gson, and Retrofit asks converters in order, so
     * String bodies stay raw text and other types go to Gson.
     */
    private static Retrofit.Builder builder =
            new Retrofit.Builder()
                    .baseUrl(API_BASE_URL)
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create());

    /**
     * Each call starts a new client builder; a call with a null token gets only the timeouts.
     */
    public static <S> S createService(Class<S> serviceClass,
                                      final String authToken, final String lang, final Map<String, String> params) {
        httpClient = new OkHttpClient.Builder();
        httpClient.readTimeout(Constants.READ_TIME_OUT, TimeUnit.SECONDS);
        httpClient.connectTimeout(Constants.CONNECT_TIME_OUT, TimeUnit.SECONDS);
        if (authToken != null) {
            // params must be non-null whenever a token is given, since it is read on every
            // request. With {page=1}, a request to home becomes home?page=1, and a key already in
            // the URL is added again rather than replaced.
            httpClient.addInterceptor(chain -> {
                Request original = chain.request();
                HttpUrl originalHttpUrl = original.url();
                HttpUrl.Builder builder1 = originalHttpUrl.newBuilder();
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    builder1.addQueryParameter(entry.getKey(), entry.getValue());
                }
                HttpUrl url = builder1.build();
                Request.Builder requestBuilder = original.newBuilder();
                // authToken is sent exactly as passed, with no scheme prefix. lang must be
                // non-null, because OkHttp rejects a null header value.
                requestBuilder.header("Authorization", authToken);
                requestBuilder.header("Accept-Language", lang);
                requestBuilder.url(url);
                Request request = requestBuilder.build();
                return chain.proceed(request);

            });
        }
        OkHttpClient client = httpClient.build();
        // Services made earlier keep the Retrofit and client they were built with, so swapping the
        // client on the shared builder does not change them.
        Retrofit retrofit = builder.client(client).addCallAdapterFactory(RxJava2CallAdapterFactory.create()).build();
        return retrofit.create(serviceClass);
    }
}
