package app.network;

import android.util.Log;

import org.acra.ACRA;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * HTTP calls to the server. Every call blocks, so callers run it on a worker thread. A failed
 * request or a non-2xx answer throws, so the caller's catch block handles it.
 */
public class ApiClient {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * Posts the JSON text as built by JsonBuilder and returns the response body. The tag is not
     * sent.
     */
    public static String postJson(String url, String jsonBody, String tag) throws IOException {
        return execute(new Request.Builder().url(url).post(RequestBody.create(JSON, jsonBody)).build());
    }

    public static String post(String url, String jsonBody, String tag) throws IOException {
        return postJson(url, jsonBody, tag);
    }

    public static String sendRequest(String url, String jsonBody, String tag) throws IOException {
        return postJson(url, jsonBody, tag);
    }

    public static String postMultipart(String url, RequestBody body) throws IOException {
        return execute(new Request.Builder().url(url).post(body).build());
    }

    public static String getText(String url, String tag) throws IOException {
        return execute(new Request.Builder().url(url).get().build());
    }

    /**
     * Never returns null: any failure gives an empty array.
     */
    public static byte[] downloadBytes(String url, String tag) {
        try (Response response = client.newCall(new Request.Builder().url(url).get().build()).execute()) {
            if (response.isSuccessful() && response.body() != null) {
                return response.body().bytes();
            }
        } catch (Exception e) {
            logError(e);
        }
        return new byte[0];
    }

    private static String execute(Request request) throws IOException {
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " " + request.url());
            }
            return response.body() == null ? "" : response.body().string();
        }
    }

    public static void logError(Exception e) {
        Log.e("koin", "request gagal", e);
        ACRA.getErrorReporter().handleSilentException(e);
    }

    public static void logException(Exception e) {
        logError(e);
    }

    public static void reportError(Exception e) {
        logError(e);
    }

    public static void reportException(Exception e) {
        logError(e);
    }
}
