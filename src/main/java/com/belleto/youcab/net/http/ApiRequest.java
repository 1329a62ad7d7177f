/*
 * Sorts every outcome of one request into exactly one ResultCode. 401 becomes TOKEN_ERROR and any
 * other non-2xx status becomes HTTP_ERROR. A 2xx reply whose parseBytes returns false becomes
 * PARSE_ERROR, an IOException becomes NETWORK_ERROR and any other exception becomes PARSE_ERROR.
 * Subclasses fill result inside parseBytes. The callback receives result whatever the outcome, so
 * after a failure it may be null or only partly filled.
 */
package com.belleto.youcab.net.http;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.belleto.youcab.YoucabApplication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;

/**
 * POSTs buildBody() as JSON to getUrl() with getHeaders(), hands a 2xx reply to parseBytes, which
 * stores the model in result, and calls the callback back on the main looper. HTTP 401 sends the
 * YoucabApplication.TOKEN_ERROR broadcast.
 */
public abstract class ApiRequest<T> extends Request {

    /**
     * Applied to both connect and read, so a stalled request can take about 30 seconds before it
     * fails.
     */
    private static final int TIMEOUT_MS = 15000;

    /**
     * Written by parseBytes on the worker thread and read on the main thread in deliver; the
     * Handler post orders the write before the read.
     */
    protected T result;
    private final ResponseCallback<T> callback;

    public ApiRequest(ResponseCallback<T> callback) {
        this.callback = callback;
    }

    public abstract String getUrl();

    public Map<String, String> getHeaders() {
        return Collections.emptyMap();
    }

    protected abstract byte[] buildBody() throws Exception;

    /**
     * Returns false when the reply holds nothing to parse.
     */
    protected abstract boolean parseBytes(byte[] data) throws Exception;

    @Override
    final void perform() {
        ApiError error;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(getUrl()).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // Set before the custom headers, so a Content-Type returned by getHeaders replaces
            // this one.
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            Map<String, String> headers = getHeaders();
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            // A null body throws NullPointerException at write and ends as PARSE_ERROR; a
            // malformed getUrl throws MalformedURLException, an IOException, and ends as
            // NETWORK_ERROR.
            byte[] body = buildBody();
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();

            int code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_UNAUTHORIZED) {
                YoucabApplication app = YoucabApplication.getApp();
                if (app != null) {
                    app.sendBroadcast(new Intent(YoucabApplication.TOKEN_ERROR));
                }
                error = new ApiError(ResultCode.TOKEN_ERROR, "HTTP " + code);
            } else if (code < 200 || code >= 300) {
                error = new ApiError(ResultCode.HTTP_ERROR, "HTTP " + code);
            } else if (parseBytes(readAll(connection.getInputStream()))) {
                error = new ApiError(ResultCode.SUCCESS, "OK");
            } else {
                error = new ApiError(ResultCode.PARSE_ERROR, "empty reply");
            }
        } catch (IOException e) {
            error = new ApiError(ResultCode.NETWORK_ERROR, e.toString());
        } catch (Exception e) {
            // Bad JSON, or a RuntimeException thrown by the subclass while parsing.
            error = new ApiError(ResultCode.PARSE_ERROR, e.toString());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        // Reached on every path, so a request that is not cancelled yields exactly one callback.
        deliver(error);
    }

    private void deliver(final ApiError error) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Cancellation is checked again on the main thread, so a cancel() that lands
                // before this runs suppresses the callback even after the network call has
                // finished.
                if (!isCanceled() && callback != null) {
                    callback.onResponse(ApiRequest.this, result, error);
                }
            }
        });
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            // Reads until end of stream; a 10000-byte reply arrives as chunks of 4096, 4096 and
            // 1808.
            while ((count = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
            return bytes.toByteArray();
        } finally {
            in.close();
        }
    }
}
