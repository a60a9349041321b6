/*
 * A request is made with get() or post(), given a URL and parameters, then run by send(), which
 * parses the JSON body into a ResponseModel, or by fetch(), which hands back the raw bytes. Each
 * run opens a fresh connection on a shared thread pool and posts its Result to the main looper.
 * The URL and parameters are read on the worker thread when the request runs.
 */
package cn.m4399.operate.support.network;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import cn.m4399.operate.common.Callback;
import cn.m4399.operate.common.Result;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * An HTTP request of the SDK. It runs off the main thread and answers on it. When the system
 * property {@value #SERVER_PROPERTY} names a server (such as http://127.0.0.1:8080), every request
 * goes to that server, keeping its path and query.
 */
public class HttpRequest {

    /**
     * Read on every url() call through target, so setting it changes only URLs given afterwards.
     */
    public static final String SERVER_PROPERTY = "cn.m4399.operate.server";

    /**
     * A cached pool reuses idle threads and creates new ones as needed, so requests run side by
     * side with no fixed limit.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    private final boolean post;
    private String url;
    /**
     * Insertion order is kept, so parameters appear in the query in the order given; a repeated
     * key keeps its first place and takes the last value.
     */
    private final Map<String, String> params = new LinkedHashMap<>();

    private HttpRequest(boolean post) {
        this.post = post;
    }

    public static HttpRequest get() {
        return new HttpRequest(false);
    }

    public static HttpRequest post() {
        return new HttpRequest(true);
    }

    /** The URL a request to this one goes to, after the server setting. */
    public static String target(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.isEmpty() || url == null) {
            return url;
        }
        Uri uri = Uri.parse(url);
        return server + uri.getEncodedPath() + (uri.getEncodedQuery() == null ? "" : "?" + uri.getEncodedQuery());
    }

    public HttpRequest url(String url) {
        // The rewrite happens here, not when the request is sent.
        this.url = target(url);
        return this;
    }

    public HttpRequest param(String key, String value) {
        params.put(key, value);
        return this;
    }

    public HttpRequest params(Map<String, String> params) {
        this.params.putAll(params);
        return this;
    }

    /**
     * Sends the request and answers with the model parsed from the JSON answer. The result's code
     * is the answer's "code", else the HTTP status; its message the answer's "message".
     */
    public <T extends ResponseModel> void send(final Class<T> type, final Callback<T> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                answer(callback, parse(type));
            }
        });
    }

    /** Sends the request and answers with the answer's bytes; only HTTP 200 is a success. */
    public void fetch(final Callback<RawResponse> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Result<RawResponse> result;
                try {
                    HttpURLConnection connection = open();
                    int status = connection.getResponseCode();
                    RawResponse response = new RawResponse(read(connection));
                    // On a non-200 status the body is still read but dropped, and the status
                    // becomes the result's code.
                    result = status == 200 ? new Result<>(status, true, "", response) : new Result<RawResponse>(status, false, "HTTP " + status);
                } catch (Exception e) {
                    // String.valueOf turns a null exception message into the text "null".
                    result = new Result<>(Result.CODE_FAILURE, false, String.valueOf(e.getMessage()));
                }
                answer(callback, result);
            }
        });
    }

    private <T extends ResponseModel> Result<T> parse(Class<T> type) {
        int status;
        String body;
        try {
            HttpURLConnection connection = open();
            status = connection.getResponseCode();
            body = new String(read(connection), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return new Result<>(Result.CODE_FAILURE, false, String.valueOf(e.getMessage()));
        }
        JSONObject json;
        try {
            // A body that is not JSON becomes an empty object, so the code falls back to the HTTP
            // status and isSuccess sees no keys.
            json = new JSONObject(body);
        } catch (Exception e) {
            json = new JSONObject();
        }
        // An HTTP 200 answer whose body holds "code": 500 gives the code 500.
        int code = json.has("code") ? json.optInt("code") : status;
        // "message" is tried first, then "msg", else "".
        String message = json.optString("message", json.optString("msg"));
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            // Lets models with a private or package-private no-argument constructor be built; a
            // type without one lands in the catch as a failure.
            constructor.setAccessible(true);
            T model = constructor.newInstance();
            // The model is given the HTTP status, not the body's code.
            if (model.isSuccess(status, json)) {
                model.parse(json);
                return new Result<>(code, true, message, model);
            }
        } catch (Exception e) {
            return new Result<>(code, false, String.valueOf(e.getMessage()));
        }
        // With no message, a 404 with an empty body, for example, reports "HTTP 404".
        return new Result<>(code, false, message.isEmpty() ? "HTTP " + status : message);
    }

    private HttpURLConnection open() throws Exception {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            // Entries with null values are skipped; keys and values are URI-encoded.
            if (param.getValue() != null) {
                query.append(query.length() == 0 ? "" : "&").append(Uri.encode(param.getKey())).append('=').append(Uri.encode(param.getValue()));
            }
        }
        // A GET appends the query, using & when the URL already has a ?; a POST leaves the URL as
        // it is and writes the query as the form body.
        String address = post || query.length() == 0 ? url : url + (url.contains("?") ? "&" : "?") + query;
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        if (post) {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(query.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        return connection;
    }

    private static byte[] read(HttpURLConnection connection) throws Exception {
        // Statuses of 400 and above read the error stream, which may be null; that case yields
        // empty bytes.
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in != null) {
            try {
                byte[] buffer = new byte[8192];
                // The loop ends when read returns 0 or -1.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }
        }
        return out.toByteArray();
    }

    private static <T> void answer(final Callback<T> callback, final Result<T> result) {
        if (callback != null) {
            // Callbacks always run on the main thread; a null callback makes the request
            // fire-and-forget.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(result);
                }
            });
        }
    }
}
