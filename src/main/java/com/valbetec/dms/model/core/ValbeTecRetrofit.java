/*
 * Creates Retrofit service proxies for the app's API calls and uploads. Each getter copies the
 * headers it needs into a map and derives an OkHttp client from one shared base client. That
 * client carries an interceptor that stamps those headers on every request. The getter then builds
 * a new Retrofit around ModelHelper's current base URL and a shared Gson converter. Upload
 * services differ only in always sending the session and in using longer timeouts.
 */
package com.valbetec.dms.model.core;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit services of model/retrofits. A service is built on every call, from the
 * base URL ModelHelper holds at that moment, so a changed domain takes effect at once.
 */
public class ValbeTecRetrofit {

    /**
     * Every service client derives from this one, so they all share its connection pool and
     * dispatcher.
     */
    private static final OkHttpClient baseClient = new OkHttpClient();
    /**
     * One Gson converter serves all services; Retrofit turns request and response bodies to and
     * from JSON through it.
     */
    private static final GsonConverterFactory converterFactory = GsonConverterFactory.create();

    /**
     * Static helpers only; this class is never instantiated.
     */
    private ValbeTecRetrofit() {
    }

    /**
     * Gets a service for the API calls.
     *
     * @param service           Retrofit interface of the service
     * @param sendSession       Sends the stored session ID as the Cookie header
     * @param sendDeviceDetails Sends the device ID and the Base64 device name as headers
     * @return Service implementation
     */
    public static <T> T getSdApiService(Class<T> service, boolean sendSession, boolean sendDeviceDetails) {
        // The headers are read now, not when the request is sent, so a call built before logout
        // clears the session still carries it.
        Map<String, String> headers = new LinkedHashMap<>();
        // The Cookie header is set to exactly what getSessionIdFromPrefs returns.
        if (sendSession)
            headers.put("Cookie", ModelHelper.getInstance().getSessionIdFromPrefs());
        if (sendDeviceDetails) {
            // A device with no ID at all sends no deviceId header.
            String deviceId = ModelHelper.getInstance().getDeviceId();
            if (deviceId != null)
                headers.put("deviceId", deviceId);
            headers.put("deviceName", ModelHelper.getInstance().getDeviceName());
        }
        // newBuilder copies the base client's settings, so API services keep OkHttp's default
        // timeouts; the added interceptor belongs to this service only.
        OkHttpClient client = baseClient.newBuilder()
                .addInterceptor(new HeadersInterceptor(headers))
                .build();
        return createService(client, service);
    }

    /**
     * Gets a service for multipart uploads. It always sends the session and waits longer for the
     * server than the API services.
     *
     * @param service Retrofit interface of the service
     * @return Service implementation
     */
    public static <T> T getSdUploadService(Class<T> service) {
        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("Cookie", ModelHelper.getInstance().getSessionIdFromPrefs());
        // Connect waits up to 30 s, write up to 60 s and read up to 5 min, against the OkHttp
        // defaults the API services keep.
        OkHttpClient client = baseClient.newBuilder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .readTimeout(5, TimeUnit.MINUTES)
                .addInterceptor(new HeadersInterceptor(headers))
                .build();
        return createService(client, service);
    }

    /**
     * Retrofit's builder throws IllegalArgumentException for an empty or unparsable base URL,
     * and for a base URL with a path that does not end in "/".
     */
    private static <T> T createService(OkHttpClient client, Class<T> service) {
        // Runs on every getter call, so each service reads the base URL as it stands when the
        // service is created; services made earlier keep the old URL.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ModelHelper.getInstance().getBaseUrl())
                .addConverterFactory(converterFactory)
                .client(client)
                .build();
        return retrofit.create(service);
    }

    /**
     * Adds fixed headers to every request, replacing any header of the same name.
     */
    private static class HeadersInterceptor implements Interceptor {
        private final Map<String, String> headers;

        HeadersInterceptor(Map<String, String> headers) {
            // Keeps the map it is given. Each getter builds a new map, so no two interceptors
            // share one.
            this.headers = headers;
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request.Builder builder = chain.request().newBuilder();
            for (Map.Entry<String, String> header : headers.entrySet()) {
                // header() replaces earlier values under this name, unlike addHeader. OkHttp
                // throws on a null value, so every entry in the map must be non-null.
                builder.header(header.getKey(), header.getValue());
            }
            // Continues the chain with the rewritten copy; the original request object is left as
            // it was.
            return chain.proceed(builder.build());
        }
    }
}
