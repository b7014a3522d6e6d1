/*
 * Creates Retrofit services whose base URL, as passed to Constants.host, is a host with no path.
 * When a token is given, each call makes a new OkHttp client with the configured timeouts. That
 * client gets an interceptor that adds each params entry to the query and sets Authorization and
 * Accept-Language on every request. The client is then set on one static Retrofit builder that
 * holds the converters and the RxJava 2 adapter.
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
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class NoficationGenerator {

    private static String API_BASE_URL = Constants.host("https://api.service.example");
    private static String TAG = "--PaymentGenerator--";
    private static OkHttpClient.Builder httpClient;
    /**
     * This builder is shared by every call, and only the client is swapped in per call. Scalars
     * comes before Gson, so String results stay raw text.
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
            // The interceptor runs on each request, so params and lang are read then, and params
            // must be non-null. With {a=1}, a call to notify/v1/popup goes out as
            // notify/v1/popup?a=1.
            httpClient.addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request original = chain.request();
                    HttpUrl originalHttpUrl = original.url();

                    HttpUrl.Builder builder = originalHttpUrl.newBuilder();
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        builder.addQueryParameter(entry.getKey(), entry.getValue());
                    }

                    HttpUrl url = builder.build();

                    Request.Builder requestBuilder = original.newBuilder();
                    requestBuilder.header("Authorization", authToken);
                    requestBuilder.header("Accept-Language", lang);
                    requestBuilder.url(url);
                    Request request = requestBuilder.build();
                    return chain.proceed(request);
                }
            });
        }
        OkHttpClient client = httpClient.build();
        Retrofit retrofit = builder.client(client).build();
        return retrofit.create(serviceClass);
    }
}
