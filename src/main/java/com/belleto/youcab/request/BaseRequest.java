/*
 * Base class for JSON API requests. buildBody takes the subclass's JSON from buildRequestBody,
 * adds protocol, platform and app-version fields, and encodes it as UTF-8. parseBytes decodes the
 * UTF-8 reply into a JSONObject and hands it to parseResponse. Each opt helper reads one field and
 * returns the given default whenever reading throws, for example on a missing key or a value of
 * the wrong type.
 */
package com.belleto.youcab.request;

import android.os.Build;
import android.text.TextUtils;

import com.belleto.youcab.Logger;
import com.belleto.youcab.ServerConfig;
import com.belleto.youcab.api.model.BaseResponse;
import com.belleto.youcab.net.http.ApiRequest;
import com.belleto.youcab.net.http.ResponseCallback;
import com.belleto.youcab.util.CommonUtils;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for JSON API calls. Subclasses supply the body fields, a URL suffix and parseResponse,
 * which must assign this.result.
 */
public abstract class BaseRequest<T> extends ApiRequest<T> {

    /**
     * It is public and static so code outside the request classes, such as PhotoUploader, can use
     * it. Any exception yields defValue, so a null default can come back, as it does in
     * parseResult.
     */
    public static String optString(JSONObject root, String key, String defValue) {
        String value = defValue;
        try {
            value = root.getString(key);
        } catch (Exception e) {
        }
        return value;
    }

    protected double optDouble(JSONObject root, String key, double defaultValue) {
        double value = defaultValue;
        try {
            value = root.getDouble(key);
        } catch (Exception e) {
        }
        return value;
    }

    /**
     * Reads the value as a double and then narrows it, so any precision beyond float is lost.
     */
    protected float optFloat(JSONObject root, String key, float defaultValue) {
        float value = defaultValue;
        try {
            value = (float) root.getDouble(key);
        } catch (Exception e) {
        }
        return value;
    }

    protected int optInt(JSONObject root, String key, int defaultValue) {
        int value = defaultValue;
        try {
            value = root.getInt(key);
        } catch (Exception e) {
        }
        return value;
    }

    protected long optLong(JSONObject root, String key, long defaultValue) {
        long value = defaultValue;
        try {
            value = root.getLong(key);
        } catch (Exception e) {
        }
        return value;
    }

    protected JSONArray optJsonArray(JSONObject root, String key, JSONArray defaultValue) {
        JSONArray value = defaultValue;
        try {
            value = root.getJSONArray(key);
        } catch (Exception e) {
        }
        return value;
    }

    protected JSONObject optJsonObject(JSONObject root, String key, JSONObject defaultValue) {
        JSONObject value = defaultValue;
        try {
            value = root.getJSONObject(key);
        } catch (Exception e) {
        }
        return value;
    }

    protected abstract void parseResponse(JSONObject root);

    /**
     * -888 stands for a missing or unreadable resultCode, and null for a missing resultMessage.
     */
    protected BaseResponse parseResult(JSONObject root) {
        BaseResponse response = new BaseResponse();
        response.setResultCode(optInt(root, "resultCode", -888));
        response.setResultMessage(optString(root, "resultMessage", null));

        return response;
    }

    @Override
    protected boolean parseBytes(byte[] data) throws UnsupportedEncodingException, JSONException {
        // A null or empty body returns false before any parsing. Invalid JSON instead throws
        // JSONException to the caller.
        if (data == null || data.length < 1) {
            return false;
        }

        String content = new String(data, "UTF-8");
        if (TextUtils.isEmpty(content)) {
            return false;
        }

        Logger.log(getUrl() + "Response:" + content);

        JSONObject root = new JSONObject(content);
        parseResponse(root);

        return true;
    }

    @Override
    protected byte[] buildBody() throws UnsupportedEncodingException, JSONException {
        // These fields are put after the subclass body, so they replace any subclass value under
        // the same key, such as PayOffenceRequest's "source".
        JSONObject root = buildRequestBody();

        root.put("protocol", "1.3");
        root.put("source", "Android");
        root.put("osVersion", Build.VERSION.RELEASE);
        root.put("osVersionCode", Build.VERSION.SDK_INT);
        root.put("appVersion", CommonUtils.getAppVersionName());
        root.put("appVersionCode", CommonUtils.getAppVersionCode());

        byte[] requestBody = root.toString().getBytes("UTF-8");

        Logger.log(getUrl() + "Request:" + root.toString());

        return requestBody;
    }

    /**
     * The base API URL; each subclass appends its own path to it.
     */
    @Override
    public String getUrl() {
        return ServerConfig.getApiUrl();
    }

    protected abstract JSONObject buildRequestBody() throws JSONException;

    public BaseRequest(ResponseCallback<T> callback) {
        super(callback);
    }
}
