/*
 * Holds a set of exempt activity simple names, seeded with JwbInfoSysActivity's, plus NULL_VALUE,
 * a named null constant.
 */
package com.dorlania.mobile3.settings.whitelist;

import com.dorlania.mobile3.academic.web.JwbInfoSysActivity;

import java.util.HashSet;
import java.util.Set;

public final class ActivityWhitelist {
  public static final String NULL_VALUE = null;

  public static final Set<String> EXEMPT_ACTIVITY_NAMES = new HashSet<>();

  static {
    EXEMPT_ACTIVITY_NAMES.add(JwbInfoSysActivity.class.getSimpleName());
  }
}
