/*
 * Builds and caches the Retrofit instance used to call APIInterface, plus mock services and
 * helpers for error parsing and header maps. getClientService creates the shared retrofit once
 * over an OkHttpClient with a header interceptor and 60-second timeouts; getUnsafeApiClient
 * replaces it with one over the default client. getMockClientService and parseError(Response) read
 * that shared field, so one of those builders must run first. Jackson converts responses, while
 * the string overload of parseError uses Gson.
 */
package com.app.strim.fenrelio.network;

import android.util.Log;

import com.app.strim.fenrelio.constant.APIConstant;
import com.app.strim.fenrelio.entity.ErrorResponse;
import com.google.gson.Gson;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;
import retrofit2.mock.BehaviorDelegate;
import retrofit2.mock.MockRetrofit;
import retrofit2.mock.NetworkBehavior;

public class APIService {

    /**
     * Null until getClientService or getUnsafeApiClient runs; the latter overwrites any cached
     * value.
     */
    private static Retrofit retrofit = null;

    /**
     * Default client with no interceptors or custom timeouts; getUnsafeApiClient passes it as is.
     */
    static OkHttpClient okHttpClient = new OkHttpClient();

    private static OkHttpClient okHttpClient() {

        // Configured but never attached to the client
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);

        final OkHttpClient.Builder client = new OkHttpClient.Builder();
        client.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request original = chain.request();

                // header() replaces rather than appends any Content-type already present on the
                // request.
                Request request = original.newBuilder()
                        .header("Content-type", "application/json")
                        .build();

                return chain.proceed(request);

            }
        });


        // Both timeouts are 60 seconds, replacing OkHttp's default of 10.
        client.readTimeout(60, java.util.concurrent.TimeUnit.SECONDS);
        client.connectTimeout(60, java.util.concurrent.TimeUnit.SECONDS);

        return client.build();
    }

    public static Retrofit getClientService() {
        // Lazy creation: the first call fixes base URL, converter and client for every later call.
        if (retrofit == null) {
            String baseURL = APIConstant.BASE_PRODUCTION_URL;
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseURL)
                    .addConverterFactory(JacksonConverterFactory.create())
                    .client(okHttpClient())
                    .build();
        }
        return retrofit;
    }

    public static MockAPIService getMockClientService() {
        NetworkBehavior behavior = NetworkBehavior.create();
        // Every mock call waits three seconds and never fails, since error and failure percentages
        // are both zero.
        behavior.setDelay(3, TimeUnit.SECONDS);
        behavior.setErrorPercent(0);
        behavior.setFailurePercent(0);

        MockRetrofit mockRetrofit = new MockRetrofit.Builder(retrofit)
                .networkBehavior(behavior)
                .build();
        BehaviorDelegate<APIInterface> delegate = mockRetrofit.create(APIInterface.class);
        return new MockAPIService(delegate);
    }

    /**
     * Same setup as getMockClientService, but wraps the Retrofit passed in rather than the shared
     * field.
     */
    public static MockAPIService getMockClientServiceSsl(Retrofit retrofit) {
        NetworkBehavior behavior = NetworkBehavior.create();
        behavior.setDelay(3, TimeUnit.SECONDS);
        behavior.setErrorPercent(0);
        behavior.setFailurePercent(0);

        MockRetrofit mockRetrofit = new MockRetrofit.Builder(retrofit)
                .networkBehavior(behavior)
                .build();
        BehaviorDelegate<APIInterface> delegate = mockRetrofit.create(APIInterface.class);
        return new MockAPIService(delegate);
    }

    public static ErrorResponse parseError(retrofit2.Response<?> response) {
        ErrorResponse error;

        try {
            // The converter comes from the shared retrofit's Jackson factory; any exception during
            // lookup or conversion is printed and yields null.
            Converter<ResponseBody, ErrorResponse> errorConverter =
                    retrofit.responseBodyConverter(ErrorResponse.class, new Annotation[0]);
            error = errorConverter.convert(response.errorBody());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return error;
    }

    /**
     * Returns null both when Gson cannot parse json and when json itself is null, so callers must
     * check.
     */
    public static <T> T parseError(String json, Class<T> cls) {
        Gson gson = new Gson();
        try {
            return gson.fromJson(json, cls);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * tokenType becomes the whole Authorization value, so it must already include any scheme
     * prefix.
     */
    public static HashMap getAuthHeader(String tokenType) {
        HashMap<String, String> authHeader = new HashMap<>();
        authHeader.put("Authorization", tokenType);
        return authHeader;
    }

    /**
     * Pairs a fixed multipart Content-Type with the boundary carried as its own header entry.
     */
    public static HashMap getEktpHeader(String tokenType, String boundary) {
        HashMap<String, String> authHeader = new HashMap<>();
        authHeader.put("Authorization", tokenType);
        authHeader.put("boundary", boundary);
        authHeader.put("Content-Type", "multipart/form-data");
        authHeader.put("Accept", "*/*");
        return authHeader;
    }

    /**
     * Rebuilds and overwrites the shared retrofit on every call, so the interceptor and timeouts
     * from getClientService no longer apply afterward.
     */
    public static Retrofit getUnsafeApiClient() {
        try {
            String baseURL = APIConstant.BASE_PRODUCTION_URL;
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseURL)
                    .addConverterFactory(JacksonConverterFactory.create())
                    .client(okHttpClient)
                    .build();
        } catch (Exception e) {
            Log.e("APIService", e.getMessage(), e);
        }
        return retrofit;
    }

}
