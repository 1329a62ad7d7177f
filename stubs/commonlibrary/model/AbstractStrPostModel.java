// Stand-in for the other app version's in-house request model: creating one POSTs its form to
// the server, parses the reply on a worker thread and calls back on the main thread. The server
// is read from the system property solvavan.server.url (default the fixed host the code names).
package commonlibrary.model;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import commonlibrary.net.BaseCallback;
import commonlibrary.net.DataParser;
import commonlibrary.volley.RequestMap;

/**
 * A form POST to server + "/" + {@link #getUrl()}. A reply that parses reaches
 * {@link BaseCallback#loadNetData} with the model's request code; a failed request or a reply
 * that does not parse is logged.
 */
public abstract class AbstractStrPostModel {
    private static final String TAG = "AbstractStrPostModel";
    private static final String DEFAULT_SERVER_URL = "http://203.0.113.10:8002";
    private static final int TIMEOUT_MILLIS = 15000;

    /**
     * Starts the request at once.
     *
     * @param resultListener gets the parsed reply
     * @param params         the form fields (a {@link RequestMap}), or null for none
     * @param requestCode    handed back with the reply
     */
    public AbstractStrPostModel(final BaseCallback resultListener, Object params, final int requestCode) {
        final String url = System.getProperty("solvavan.server.url", DEFAULT_SERVER_URL).replaceAll("/+$", "")
                + "/" + getUrl();
        final DataParser parser = createParser();
        final String form = encode(params);
        final ProgressDialog dialog = params instanceof RequestMap
                ? showDialog(((RequestMap) params).getShowNetDialog()) : null;
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Object parsed = null;
                try {
                    parsed = parser.parserData(post(url, form), new Gson());
                    if (parsed == null) {
                        Log.w(TAG, url + ": reply does not parse");
                    }
                } catch (IOException e) {
                    Log.w(TAG, url + ": request failed", e);
                }
                final Object result = parsed;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        if (result != null) {
                            resultListener.loadNetData(result, requestCode);
                        }
                    }
                });
            }
        }).start();
    }

    /** The path below the server, e.g. "rentsvc/consumption/payBalance". */
    public abstract String getUrl();

    public abstract DataParser createParser();

    private static ProgressDialog showDialog(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    private static String encode(Object params) {
        StringBuilder form = new StringBuilder();
        if (params instanceof Map) {
            try {
                for (Map.Entry<?, ?> field : ((Map<?, ?>) params).entrySet()) {
                    if (form.length() > 0) {
                        form.append('&');
                    }
                    form.append(URLEncoder.encode(String.valueOf(field.getKey()), "UTF-8")).append('=')
                            .append(URLEncoder.encode(String.valueOf(field.getValue()), "UTF-8"));
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return form.toString();
    }

    private static String post(String url, String form) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(form.getBytes("UTF-8"));
            out.close();
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + status);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            return body.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
