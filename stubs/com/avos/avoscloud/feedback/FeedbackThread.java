// Stand-in for the LeanCloud feedback SDK, which no registry serves: the conversation between the
// user and the developers. The thread keeps on the device the comments known at the last sync;
// comments the user adds wait until sync sends them. The server side of the stand-in is
// FeedbackServerStandIn, which keeps every comment sent and the developers' replies.
package com.avos.avoscloud.feedback;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVOSCloud;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class FeedbackThread {
    public interface SyncCallback {
        void onCommentsSend(List<Comment> comments, AVException e);

        void onCommentsFetch(List<Comment> comments, AVException e);
    }

    private static final String KEY_LOCAL = "local_comments";
    private static final String KEY_PENDING = "pending_comments";
    private static final String KEY_CONTACT = "contact";

    private final Context context;

    FeedbackThread(Context context) {
        this.context = context;
    }

    static SharedPreferences store(Context context) {
        return context.getSharedPreferences("avoscloud_feedback_standin", Context.MODE_PRIVATE);
    }

    /** The comments known at the last sync, then those waiting to be sent, oldest first. */
    public List<Comment> getCommentsList() {
        final List<Comment> comments = FeedbackServerStandIn.read(store(context), KEY_LOCAL);
        comments.addAll(FeedbackServerStandIn.read(store(context), KEY_PENDING));
        return comments;
    }

    public void add(Comment comment) {
        final List<Comment> pending = FeedbackServerStandIn.read(store(context), KEY_PENDING);
        pending.add(comment);
        FeedbackServerStandIn.write(store(context), KEY_PENDING, pending);
    }

    public String getContact() {
        return store(context).getString(KEY_CONTACT, null);
    }

    public void setContact(String contact) {
        store(context).edit().putString(KEY_CONTACT, contact).apply();
    }

    /**
     * Sends the waiting comments (with the contact) and fetches the whole thread; both answers
     * come on the main thread, sent comments first.
     */
    public void sync(final SyncCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (AVOSCloud.getApplicationId() == null) {
                    final AVException e = new AVException(AVException.NOT_INITIALIZED, "AVOSCloud not initialized");
                    callback.onCommentsSend(Collections.<Comment>emptyList(), e);
                    callback.onCommentsFetch(Collections.<Comment>emptyList(), e);
                    return;
                }
                final SharedPreferences store = store(context);
                final List<Comment> sent = FeedbackServerStandIn.read(store, KEY_PENDING);
                for (Comment comment : sent) {
                    comment.setCreatedAt(new Date());
                }
                final List<Comment> all = FeedbackServerStandIn.receive(context, sent, getContact());
                FeedbackServerStandIn.write(store, KEY_PENDING, new ArrayList<Comment>());
                FeedbackServerStandIn.write(store, KEY_LOCAL, all);
                callback.onCommentsSend(sent, null);
                callback.onCommentsFetch(all, null);
            }
        });
    }
}
