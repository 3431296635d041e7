package com.dorlania.mobile3.webapp.notice.ui;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;

import com.dorlania.mobile3.R;
import com.dorlania.mobile3.util.AppUtils;
import com.dorlania.mobile3.webapp.ui.WebAppBaseActivity;

/**
 * An in-app web browser for the notice web app, the target of its launcher shortcut.
 */
public class NoticeActivity extends WebAppBaseActivity {

	// Placeholder host, like Tide's: the notice web app lives beside it
	private static final Uri noticeUri = Uri.parse("https://webapp.example/notice/");

	@Override
	public final boolean isAllowedUrl(Uri uri) {
		return TextUtils.equals(uri.getHost(), noticeUri.getHost());
	}

	@Override
	public final void loadHomePage(WebView webView) {
		webView.loadUrl(noticeUri.toString());
	}

	@Override
	public final void onCreateShortcut() {
		AppUtils.installShortcut(R.drawable.ic_notice_shortcut, R.string.notice_name, getClass(), this);
	}
}
