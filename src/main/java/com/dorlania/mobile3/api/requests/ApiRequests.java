package com.dorlania.mobile3.api.requests;

import android.content.Context;

import com.dorlania.mobile3.academic.ApiEndpoints;
import com.dorlania.mobile3.academic.ApiResponseException;
import com.dorlania.mobile3.academic.SessionExpiredException;
import com.dorlania.mobile3.net.error.NetworkException;
import com.dorlania.mobile3.net.error.ParseException;
import com.dorlania.mobile3.net.http.HttpUtils;
import com.dorlania.mobile3.util.PreferenceHelper;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.HttpUrl;

/**
 * Requests to the academic API. Each endpoint is one path segment after the base URL and takes a
 * JSON body; every answer is a JSON object whose "code" is 0 on success, or an error code with a
 * "message".
 */
public final class ApiRequests {
    /**
     * The server's code for an unknown or expired token: the caller gets a new token and retries.
     */
    private static final int CODE_SESSION_EXPIRED = 10001;

    /**
     * Where the base URL that last answered is kept. The base found while the HTTP fallback is on
     * is kept apart, so turning the fallback off starts again from the listed bases.
     */
    public static final class ApiBase {
        private static final ApiBase SECURE = new ApiBase("pref_key_api_base");
        private static final ApiBase FALLBACK = new ApiBase("pref_key_api_base_http_fallback");

        public final String prefKey;

        private ApiBase(String prefKey) {
            this.prefKey = prefKey;
        }

        public static ApiBase select(Context context) {
            return PreferenceHelper.getBooleanPref("pref_key_allow_fallback_to_http", false, context)
                    ? FALLBACK : SECURE;
        }

        /**
         * The saved base, or the first listed one when none was saved yet.
         */
        String getBase(Context context) {
            return PreferenceHelper.getStringPref(prefKey, ApiEndpoints.urls[0], context);
        }
    }

    /**
     * Returns null when the result is not a valid URL.
     */
    public static HttpUrl buildApiUrl(String apiPath, String endpoint) {
        return HttpUrl.parse(apiPath + endpoint);
    }

    /**
     * POSTs the body to the saved base, falling back over ApiEndpoints.urls then backupUrls.
     * Returns the answer once its code is 0.
     */
    public static JSONObject post(String endpoint, JSONObject body, boolean notifyUser, Context context)
            throws NetworkException {
        String[] backendUrls = new String[ApiEndpoints.urls.length + ApiEndpoints.backupUrls.length];
        System.arraycopy(ApiEndpoints.urls, 0, backendUrls, 0, ApiEndpoints.urls.length);
        System.arraycopy(ApiEndpoints.backupUrls, 0, backendUrls, ApiEndpoints.urls.length,
                ApiEndpoints.backupUrls.length);
        String url = ApiBase.select(context).getBase(context) + endpoint;
        JSONObject response = HttpUtils.postJson(url, backendUrls, body, notifyUser, context);
        if (!response.has("code")) {
            throw new ParseException("Response without code: " + response);
        }
        int code = response.optInt("code", -1);
        if (code == 0) return response;
        String message = response.optString("message", "");
        if (code == CODE_SESSION_EXPIRED) throw new SessionExpiredException(message);
        throw new ApiResponseException(message, message, code);
    }

    /**
     * Logs in and returns the token the other requests carry. A rejected login throws
     * ApiResponseException with the server's message.
     */
    public static String login(String username, String password, boolean usePassport,
                               boolean notifyUser, Context context) throws NetworkException {
        JSONObject request = new JSONObject();
        try {
            request.put("username", username);
            request.put("password", password);
            request.put("passport", usePassport);
        } catch (JSONException e) {
            throw new ParseException(e);
        }
        return post("login", request, notifyUser, context).optString("token");
    }

    /**
     * offset is the number of courses already shown (the search screen loads more from there);
     * perPage is the most courses to return.
     */
    public static JSONObject buildSearchRequest(String token, String conditions, int offset, int perPage)
            throws JSONException {
        JSONObject request = new JSONObject();
        request.put("token", token);
        request.put("conditions", conditions);
        request.put("offset", offset);
        request.put("perPage", perPage);
        return request;
    }

    public static JSONObject searchCourses(JSONObject request, Context context) throws NetworkException {
        return post("search", request, true, context);
    }
}
