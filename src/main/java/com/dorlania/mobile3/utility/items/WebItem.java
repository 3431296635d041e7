/*
 * Entry that opens a fixed URI as the intent data of one of two in-app web view activities.
 * openInLauncher picks which one.
 */
package com.dorlania.mobile3.utility.items;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dorlania.mobile3.ui.LauncherWebViewActivity;
import com.dorlania.mobile3.ui.WebViewActivity;

public final class WebItem extends BaseUtilityItem
{
	private Uri uri;
	// WebView or launcher
	private boolean openInLauncher;

	public WebItem(int nameRes, int descriptionRes, Uri uri, boolean openInLauncher)
	{
		super(nameRes, descriptionRes);

		this.uri = uri;
		this.openInLauncher = openInLauncher;
	}

	/**
	 * Package-private shortcut that parses a string and always uses the plain web view.
	 */
	WebItem(int nameRes, int descriptionRes, String uri)
	{
		this(nameRes, descriptionRes, Uri.parse(uri), false);
	}

	@Override
	public final Intent createIntent(Context context)
	{
		return new Intent(context, openInLauncher ? LauncherWebViewActivity.class : WebViewActivity.class).setData(uri);
	}
}
