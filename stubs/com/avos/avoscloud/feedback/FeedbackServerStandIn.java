// Not part of the LeanCloud feedback SDK: the server side of the feedback stand-in, which a test
// plays. It keeps the thread the app sent (comments and contact) in the app's private storage and
// lets the developers reply; the app sees a reply after its next FeedbackThread.sync.
package com.avos.avoscloud.feedback;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class FeedbackServerStandIn {
    private static final String KEY_SERVER = "server_comments";
    private static final String KEY_SERVER_CONTACT = "server_contact";

    private FeedbackServerStandIn() {
    }

    /** A developers' reply, dated now. */
    public static void addDeveloperReply(Context context, String content) {
        final SharedPreferences store = FeedbackThread.store(context);
        final List<Comment> comments = read(store, KEY_SERVER);
        comments.add(new Comment(content, Comment.CommentType.DEV, new Date()));
        write(store, KEY_SERVER, comments);
    }

    /** Every comment the server holds, oldest first. */
    public static List<Comment> getComments(Context context) {
        return read(FeedbackThread.store(context), KEY_SERVER);
    }

    /** The contact sent with the last sync. */
    public static String getContact(Context context) {
        return FeedbackThread.store(context).getString(KEY_SERVER_CONTACT, null);
    }

    static List<Comment> receive(Context context, List<Comment> sent, String contact) {
        final SharedPreferences store = FeedbackThread.store(context);
        final List<Comment> comments = read(store, KEY_SERVER);
        comments.addAll(sent);
        write(store, KEY_SERVER, comments);
        store.edit().putString(KEY_SERVER_CONTACT, contact).apply();
        return comments;
    }

    static List<Comment> read(SharedPreferences store, String key) {
        final List<Comment> comments = new ArrayList<>();
        try {
            final JSONArray array = new JSONArray(store.getString(key, "[]"));
            for (int i = 0; i < array.length(); i++) {
                final JSONObject o = array.getJSONObject(i);
                comments.add(new Comment(o.getString("content"),
                        Comment.CommentType.valueOf(o.getString("type")), new Date(o.getLong("time"))));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return comments;
    }

    static void write(SharedPreferences store, String key, List<Comment> comments) {
        final JSONArray array = new JSONArray();
        try {
            for (Comment comment : comments) {
                array.put(new JSONObject().put("content", comment.getContent())
                        .put("type", comment.getCommentType().name())
                        .put("time", comment.getCreatedAt().getTime()));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        store.edit().putString(key, array.toString()).apply();
    }
}
