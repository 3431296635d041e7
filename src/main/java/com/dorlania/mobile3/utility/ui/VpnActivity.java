/*
 * Logs in by posting the body from UtilityRequests.buildZjuwlanLoginBody, then loads the account
 * information page on the first load; up navigation selects the utilities drawer item.
 */
package com.dorlania.mobile3.utility.ui;

import android.net.Uri;
import android.webkit.WebView;

import com.dorlania.mobile3.R;
import com.dorlania.mobile3.ui.WebViewLoadActivity;
import com.dorlania.mobile3.util.AppUtils;
import com.dorlania.mobile3.util.WriteSettingsHelper;
import com.dorlania.mobile3.util.Logger;
import com.dorlania.mobile3.utility.logic.UtilityRequests;

import java.io.IOException;

public class VpnActivity extends WebViewLoadActivity {

	private static final Uri loginUri = Uri.parse("http://myvpn.zju.edu.cn/j_security_check");
	private static final Uri scoreUri = Uri.parse("http://myvpn.zju.edu.cn/user/userinfo.action");

	@Override
	public final void loadInitialUrl(WebView view) {
		try {
			// Post login data
			view.postUrl(loginUri.toString(), UtilityRequests.buildZjuwlanLoginBody(this));
		} catch (IllegalStateException e) {
			Logger.info(e.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
			WriteSettingsHelper.reportError(e, this);
		}
	}

	@Override
	public final void onFirstLoad(WebView view) {
		view.loadUrl(scoreUri.toString());
	}

	@Override
	public final void navigateUp() {
		AppUtils.selectDrawerItem(this, R.id.utilities_drawer_item);
	}
}
