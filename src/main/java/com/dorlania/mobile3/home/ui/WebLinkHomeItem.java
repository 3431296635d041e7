package com.dorlania.mobile3.home.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.dorlania.mobile3.ui.LauncherWebViewActivity;
import com.dorlania.mobile3.ui.WebViewActivity;

/**
 * Home item that links to a web page.
 */
public class WebLinkHomeItem extends SingleLineHomeItem {
  private static final String keyPrefix = WebLinkHomeItem.class.getName() + '.';
  private static final String isLauncherKey = keyPrefix + "is_launcher";
  private static final String uriKey = keyPrefix + "uri";

  @Override
  protected final void onItemClick() {
    final FragmentActivity activity = getActivity();
    // A click after the item has been detached from its activity is ignored.
    if (activity == null) {
      return;
    }

    final boolean isLauncher = getArguments().getBoolean(isLauncherKey);
    final Uri uri = getArguments().getParcelable(uriKey);
    // The stored flag picks LauncherWebViewActivity or WebViewActivity; both receive the stored
    // Uri as data.
    startActivity(new Intent(activity, isLauncher ? LauncherWebViewActivity.class :
        WebViewActivity.class).setData(uri));
  }

  /**
   * @param textRes    see {@link #textResKey}
   * @param isLauncher see {@link #isLauncherKey}
   * @param uri        see {@link #uriKey}
   * @return {@code WebLinkHomeItem} that has been configured with the specified arguments
   */
  public final WebLinkHomeItem withWebArgs(int textRes, boolean isLauncher, Uri uri) {
    final Bundle args = new Bundle();
    args.putInt(textResKey, textRes);
    args.putBoolean(isLauncherKey, isLauncher);
    // Uri is Parcelable, so it is stored directly and read back with getParcelable in onItemClick.
    args.putParcelable(uriKey, uri);
    setArguments(args);
    return this;
  }
}
