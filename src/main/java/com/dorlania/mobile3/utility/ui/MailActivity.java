/*
 * Opens the mail login page by posting the stored credentials as a form. It then clears the back
 * history once, so Back does not return to the login post.
 */
package com.dorlania.mobile3.utility.ui;

import android.net.Uri;
import android.webkit.WebView;

import com.dorlania.mobile3.R;
import com.dorlania.mobile3.ui.WebViewActivity;
import com.dorlania.mobile3.util.AppUtils;
import com.dorlania.mobile3.util.Logger;
import com.dorlania.mobile3.util.WriteSettingsHelper;
import com.dorlania.mobile3.utility.logic.UtilityRequests;

import java.io.IOException;

public class MailActivity extends WebViewActivity
{
	private static final Uri MAIL_URI = Uri.parse("https://mail.zju.edu.cn/coremail/login.jsp");
	private boolean hasClearedHistory = false;

	@Override
	public final void loadInitialUrl(WebView webView)
	{
		try {
			webView.postUrl(MAIL_URI.toString(), UtilityRequests.buildVpnLoginBody(this));
		} catch(IllegalStateException e) {
			// buildVpnLoginBody has already shown a toast for the missing username or password, so
			// only the message is logged and nothing loads.
			Logger.info(e.getMessage());
		} catch(IOException e) {
			e.printStackTrace();
			WriteSettingsHelper.reportError(e, this);
		}
	}

	@Override
	public final void onPageFinishedExtra(WebView webView, String url)
	{
		// Drop the login request from the back history once
		if(!hasClearedHistory && webView.canGoBack())
		{
			// canGoBack is false on the first page, so clearing waits until some history exists.
			// After that the flag keeps the history of later pages.
			webView.clearHistory();
			hasClearedHistory = true;
		} }

	@Override
	public final void navigateUp()
	{ AppUtils.navigateUpTo(this, R.id.utilities_drawer_item); }
}
