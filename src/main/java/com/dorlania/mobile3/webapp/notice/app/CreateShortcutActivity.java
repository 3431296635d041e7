package com.dorlania.mobile3.webapp.notice.app;

import com.dorlania.mobile3.R;
import com.dorlania.mobile3.webapp.app.ShortcutActivity;
import com.dorlania.mobile3.webapp.notice.ui.NoticeActivity;

/**
 * Passes the notice icon, the notice name and NoticeActivity to ShortcutActivity.
 */
public class CreateShortcutActivity extends ShortcutActivity {
    public CreateShortcutActivity() {
        super(R.drawable.ic_notice_shortcut, R.string.notice_name, NoticeActivity.class);
    }
}
