/*
 * Builds Retrofit service proxies for the content API root, but only when a token is supplied.
 * With a null token it logs an error and returns null, so callers must check the result. Each call
 * makes a new OkHttp client with read, connect and write timeouts; the write timeout reuses the
 * connect constant. The interceptor copies the map's entries into the URL and sets the
 * Authorization and Accept-Language headers. The client goes onto one shared Retrofit builder, as
 * in the billing generator.
 */
package movies.fimplus.vn.andtv.service;

import com.orhanobut.logger.Logger;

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

public class CMGenerator {
    private static final String TAG = "--CMGenerator--";

    private static final String API_BASE_URL = Constants.host("https://api.streaming.example");

    private static Retrofit.Builder builder =
            new Retrofit.Builder()
                    .baseUrl(API_BASE_URL)
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create());

    public static <S> S createService(Class<S> serviceClass, final String cmToken, String language, final Map<String, String> headers) {
        if (cmToken != null) {
            OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
            httpClient.readTimeout( Constants.READ_TIME_OUT,TimeUnit.SECONDS)
                    .connectTimeout(Constants.CONNECT_TIME_OUT, TimeUnit.SECONDS).writeTimeout(Constants.CONNECT_TIME_OUT, TimeUnit.SECONDS);

            httpClient.addInterceptor(chain -> {
                Request original = chain.request();

                // Request customization: add query parameters and request headers
                HttpUrl.Builder urlBuilder = original.url().newBuilder();
                // Although the map is named headers, its entries become query parameters. For
                // example, {page=1} turns /search into /search?page=1.
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
                }
                HttpUrl urlWithParams = urlBuilder.build();

                Request.Builder requestBuilder = original.newBuilder();
                requestBuilder.header("Authorization", cmToken);
                requestBuilder.header("Accept-Language", language);
                requestBuilder.url(urlWithParams);
                Request request = requestBuilder.build();

                return chain.proceed(request);
            });
            OkHttpClient client = httpClient.build();
            // Each Retrofit instance keeps the client it was built with; the shared builder keeps
            // the latest one.
            Retrofit retrofit = builder.client(client).build();

            return retrofit.create(serviceClass);
        }
        // Reached only for a null token; an empty but non-null token still builds a service.
        Logger.e("Authorize Token is empty");
        return null;
    }
}
