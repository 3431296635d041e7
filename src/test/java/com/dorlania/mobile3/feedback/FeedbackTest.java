package com.dorlania.mobile3.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.avos.avoscloud.feedback.Comment;
import com.avos.avoscloud.feedback.FeedbackServerStandIn;
import com.dorlania.mobile3.AppFixture;
import com.dorlania.mobile3.R;
import com.dorlania.mobile3.settings.SettingsScreens;
import com.dorlania.mobile3.umeng.ui.FeedbackActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
    @Rule public AppFixture fixture = new AppFixture();

    static Notification replyNotification() {
        return shadowOf((NotificationManager) AppFixture.app().getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(R.id.leancloud_feedback_notification);
    }

    static FeedbackActivity send(FeedbackActivity screen, String contact, String content) {
        ((EditText) screen.findViewById(R.id.feedback_contact)).setText(contact);
        ((EditText) screen.findViewById(R.id.feedback_content)).setText(content);
        screen.findViewById(R.id.feedback_send).performClick();
        AppFixture.waitFor(() -> true);
        return screen;
    }

    /** The user comes back to the main screen, which asks for replies. */
    static void backToMain() {
        AppFixture.mainScreen();
        AppFixture.waitFor(() -> true);
    }

    @Test
    public void feedbackIsKeptAndAReplyNotifiesOnce() throws Exception {
        FeedbackActivity screen = send(SettingsScreens.open(SettingsScreens.openSettings(), FeedbackActivity.class),
                "me@mail.example", "The timetable misses Friday.");
        assertEquals(screen.getString(R.string.feedback_sent), ShadowToast.getTextOfLatestToast());
        assertEquals(1, ((ListView) screen.findViewById(R.id.feedback_list)).getCount());
        List<Comment> sent = FeedbackServerStandIn.getComments(screen);
        assertEquals("The timetable misses Friday.", sent.get(0).getContent());
        assertTrue(FeedbackServerStandIn.getContact(screen).startsWith(
                AppFixture.UNDERGRADUATE + ": me@mail.example [3.10.12"));

        Thread.sleep(5); // the reply comes later than the comment
        FeedbackServerStandIn.addDeveloperReply(screen, "Fixed in the next version.");
        backToMain();
        Notification reply = replyNotification();
        assertEquals("Fixed in the next version.", reply.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        reply.contentIntent.send();
        Intent open = shadowOf((Application) AppFixture.app()).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), open.getComponent().getClassName());
        FeedbackActivity thread = Robolectric.buildActivity(FeedbackActivity.class, open).setup().get();
        AppFixture.waitFor(() -> true);
        assertEquals(2, ((ListView) thread.findViewById(R.id.feedback_list)).getCount());
        assertNull(replyNotification());
        backToMain();
        assertNull(replyNotification());
    }

    @Test
    public void emptyFeedbackIsRefusedAndRepliesShareOneNotification() {
        AppFixture.signIn(AppFixture.UNDERGRADUATE, AppFixture.UNDERGRADUATE_PASSWORD);
        FeedbackActivity screen = send(Robolectric.buildActivity(FeedbackActivity.class).setup().get(), "", "   ");
        assertEquals(screen.getString(R.string.feedback_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(FeedbackServerStandIn.getComments(screen).isEmpty());

        FeedbackServerStandIn.addDeveloperReply(screen, "Which week?");
        FeedbackServerStandIn.addDeveloperReply(screen, "And which course?");
        backToMain();
        assertEquals(screen.getString(R.string.feedback_notification_multiple_messages_format, 2),
                replyNotification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
