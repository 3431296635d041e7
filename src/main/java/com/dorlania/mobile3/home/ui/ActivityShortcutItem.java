package com.dorlania.mobile3.home.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Starts another activity when clicked.
 */
public class ActivityShortcutItem extends SingleLineHomeItem {
  private static final String keyPrefix =
      ActivityShortcutItem.class.getName() + '.';
  private static final String activityClassKey = keyPrefix + "activity_class_name";

  @Override
  protected final void onItemClick() {
    final FragmentActivity activity = getActivity();
    // A click after the item has been detached from its activity is ignored.
    if (activity == null) {
      return;
    }

    final String className = getArguments().getString(activityClassKey);
    // ComponentName(Context, String) takes the package from the activity, so only a class in this
    // app's package can be started.
    startActivity(new Intent().setComponent(new ComponentName(activity, className)));
  }

  /**
   * @param textRes      see {@link #textResKey}
   * @param activityName class name of activity to start
   * @return {@code ActivityShortcutItem} that has been configured with the specified arguments
   */
  public final ActivityShortcutItem withActivityArgs(int textRes, String activityName) {
    final Bundle args = new Bundle();
    args.putInt(textResKey, textRes);
    args.putString(activityClassKey, activityName);
    // Stores the text resource and the class name together. Returns this so the call can be
    // chained on construction.
    setArguments(args);
    return this;
  }
}
