package com.dorlania.mobile3.net.api.sync;

import android.content.Context;

import com.dorlania.mobile3.api.requests.ApiRequests;
import com.dorlania.mobile3.net.error.NetworkException;
import com.dorlania.mobile3.net.error.ParseException;
import com.dorlania.mobile3.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds and sends the academic API's sync request: one item per resource, named by its uuid and
 * carrying the version stored after the last sync of it (JSON null when there is none). The server
 * answers each item with {uuid, noChange, version, data}.
 */
public final class SyncRequests {
    public static JSONObject busesItem(String version) throws JSONException {
        return item("buses", version);
    }

    public static JSONObject acalItem(String version) throws JSONException {
        return item("acal", version);
    }

    public static JSONObject coursesItem(String version) throws JSONException {
        return item("courses", version);
    }

    public static JSONObject gradesItem(String version) throws JSONException {
        return item("grades", version);
    }

    public static JSONObject examsItem(String version) throws JSONException {
        return item("exams", version);
    }

    public static JSONObject statisticsItem(String version) throws JSONException {
        return item("statistics", version);
    }

    private static JSONObject item(String uuid, String version) throws JSONException {
        JSONObject item = new JSONObject();
        item.put("uuid", uuid);
        item.put("version", version == null ? JSONObject.NULL : version);
        return item;
    }

    /**
     * itemsJson is the JSON array of the items above.
     */
    public static String buildRequest(String token, String itemsJson) throws JSONException {
        JSONObject request = new JSONObject();
        request.put("token", token);
        request.put("items", new JSONArray(itemsJson));
        return request.toString();
    }

    /**
     * Returns the answered items. expedited syncs are the ones a user waits for, so they tell the
     * user about a failed secure connection.
     */
    public static JSONArray send(String json, String accountName, boolean expedited, Context context)
            throws NetworkException, JSONException {
        Logger.info("Sending sync request for " + accountName);
        JSONObject response = ApiRequests.post("sync", new JSONObject(json), expedited, context);
        JSONArray items = response.optJSONArray("items");
        if (items == null) {
            throw new ParseException("Sync response without items: " + response);
        }
        return items;
    }
}
