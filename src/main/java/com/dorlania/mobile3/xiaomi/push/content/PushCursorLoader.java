/*
 * Loads cursors from the content provider, with no projection, selection or sort order: all push
 * rows, or rows from the unread URI.
 */
package com.dorlania.mobile3.xiaomi.push.content;

import android.content.Context;

import com.dorlania.mobile3.content.ProviderContract;

public final class PushCursorLoader extends android.support.v4.content.CursorLoader {
  public PushCursorLoader(final Context context) {
    super(context, ProviderContract.Uris.pushUri(context), null, null, null, null);
  }

  /**
   * The byte value is never read; passing one only selects this unread-URI constructor.
   */
  public PushCursorLoader(final Context context, final byte t) {
    super(context, ProviderContract.Uris.unReadUri(context), null, null, null, null);
  }
}
