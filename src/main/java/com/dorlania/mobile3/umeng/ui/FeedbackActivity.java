package com.dorlania.mobile3.umeng.ui;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.feedback.Comment;
import com.avos.avoscloud.feedback.FeedbackThread;
import com.dorlania.mobile3.R;
import com.dorlania.mobile3.feedback.FeedbackHelper;
import com.dorlania.mobile3.ui.BaseActivity;
import com.dorlania.mobile3.util.ToastUtils;

import java.util.List;

/**
 * The feedback thread: the user's comments and the developers' replies, oldest first, and a form
 * to send a new comment with a contact. Opened from the reply notification and from settings.
 */
public class FeedbackActivity extends BaseActivity {
    private FeedbackThread thread;
    private ArrayAdapter<Comment> adapter;
    private EditText contactEdit;
    private EditText contentEdit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_activity);
        setupToolbar((Toolbar) findViewById(R.id.toolbar));

        thread = FeedbackHelper.getFeedbackThread(this);
        contactEdit = findViewById(R.id.feedback_contact);
        contentEdit = findViewById(R.id.feedback_content);
        contactEdit.setText(FeedbackHelper.getRawContact(this));

        adapter = new ArrayAdapter<Comment>(this, android.R.layout.simple_list_item_2, android.R.id.text1) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                final View view = super.getView(position, convertView, parent);
                final Comment comment = getItem(position);
                ((TextView) view.findViewById(android.R.id.text1)).setText(
                        Comment.CommentType.DEV.equals(comment.getCommentType())
                                ? R.string.feedback_from_developers : R.string.feedback_from_user);
                ((TextView) view.findViewById(android.R.id.text2)).setText(comment.getContent());
                return view;
            }
        };
        ((ListView) findViewById(R.id.feedback_list)).setAdapter(adapter);
        showComments();

        findViewById(R.id.feedback_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        sync();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The replies are on screen now.
        FeedbackHelper.cancelFeedbackNotification(this);
    }

    private void send() {
        final String content = contentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtils.show(R.string.feedback_empty, this);
            return;
        }
        FeedbackHelper.saveRawContact(contactEdit.getText().toString().trim(), this);
        thread.setContact(FeedbackHelper.buildFeedbackInfo(this));
        thread.add(new Comment(content));
        contentEdit.setText(null);
        showComments();
        sync();
    }

    private void showComments() {
        adapter.clear();
        adapter.addAll(thread.getCommentsList());
    }

    private void sync() {
        thread.sync(new FeedbackThread.SyncCallback() {
            @Override
            public void onCommentsSend(List<Comment> comments, AVException e) {
                if (e == null && !comments.isEmpty()) {
                    ToastUtils.show(R.string.feedback_sent, FeedbackActivity.this);
                }
            }

            @Override
            public void onCommentsFetch(List<Comment> comments, AVException e) {
                if (isFinishing()) return;
                if (e != null) {
                    ToastUtils.show(R.string.feedback_sync_failed, FeedbackActivity.this);
                    return;
                }
                showComments();
                // Replies up to the newest one shown are no longer new for fetchDevReplies.
                long newest = FeedbackHelper.getLastSyncTime(FeedbackActivity.this);
                for (Comment comment : comments) {
                    newest = Math.max(newest, comment.getCreatedAt().getTime());
                }
                FeedbackHelper.setLastSyncTime(newest, FeedbackActivity.this);
            }
        });
    }
}
