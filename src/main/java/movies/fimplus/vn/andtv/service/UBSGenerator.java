/*
 * Builds clients for the user-behavior API on one shared Retrofit builder. When a token is given,
 * createService makes a fresh OkHttp builder with the configured timeouts and an interceptor that
 * adds every option as a query parameter and sets the Authorization and Accept-Language headers on
 * each request. The resulting client is then bound to the shared builder and the service is
 * created from it.
 */
package movies.fimplus.vn.andtv.service;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import movies.fimplus.vn.andtv.utils.Constants;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class UBSGenerator {
    private static String API_BASE_URL = Constants.host("https://ubs.api.example/hd1ubs/v1/");
    private static OkHttpClient.Builder httpClient;
    /**
     * Shared by all calls, each of which replaces its client before building. Scalars is
     * registered before Gson, so String responses such as UserBihavior's come back as raw body
     * text.
     */
    private static Retrofit.Builder builder =
            new Retrofit.Builder()
                    .baseUrl(API_BASE_URL)
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create());

    private static String TAG = "--PaymentGenerator--";

    public static <S> S createService(Class<S> serviceClass, final String authToken, final String language, final Map<String, String> options) {

        // A null token skips this block, so the client is built from whatever builder a previous
        // call left in the shared field.
        if (authToken != null) {
            httpClient = new OkHttpClient.Builder();
            httpClient.readTimeout(Constants.READ_TIME_OUT, TimeUnit.SECONDS);
            httpClient.connectTimeout(Constants.CONNECT_TIME_OUT, TimeUnit.SECONDS);
            httpClient.addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Interceptor.Chain chain) throws IOException {
                    Request original = chain.request();

                    // Request customization: add query parameters and request headers
                    HttpUrl.Builder urlBuilder = original.url().newBuilder();
                    // Options are appended to the query the call already has; for options {a=1},
                    // favorite?movieId=5 becomes favorite?movieId=5&a=1. options must not be null
                    // when a token is given.
                    for (Map.Entry<String, String> option : options.entrySet())
                        urlBuilder.addQueryParameter(option.getKey(), option.getValue());
                    HttpUrl url = urlBuilder.build();

                    Request.Builder requestBuilder = original.newBuilder();
                    requestBuilder.header("Authorization", authToken);
                    requestBuilder.header("Accept-Language", language);
                    requestBuilder.url(url);
                    Request request = requestBuilder.build();
                    return chain.proceed(request);
                }
            });
        }

        OkHttpClient client = httpClient.build();
        Retrofit retrofit = builder
                .client(client)
                .build();

        return retrofit.create(serviceClass);
    }
}
