/*
 * Holds one push message, built either from a MiPushMessage or from a row of the push table. It is
 * Serializable so it can travel in Intent extras to PushDataIntentService and PushDetailActivity.
 * toContentValues and fromCursor use the same column names that PushContract declares. extra holds
 * the whole message as Gson JSON so parsePushMessage can rebuild it, and createIntent picks the
 * screen a click opens.
 */
package com.dorlania.mobile3.xiaomi.push;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.dorlania.mobile3.ui.WebViewActivity;
import com.dorlania.mobile3.util.GsonProvider;
import com.dorlania.mobile3.xiaomi.push.ui.PushDetailActivity;
import com.xiaomi.mipush.sdk.MiPushMessage;

import java.io.Serializable;

public final class PushInfo implements Serializable {
  /**
   * Key for the update-or-insert in PushDataIntentService, stored in the "massageId" column.
   */
  public final String messageId;
  /**
   * Epoch seconds, from getSentTimestamp.
   */
  public final Long timestamp;
  public final String title;
  public final String description;
  public final String content;
  /**
   * Gson JSON of the full MiPushMessage, read back by parsePushMessage.
   */
  private final String extra;
  /**
   * 0 for unread and 1 for read, as passed by the receiver; stored in "has_read".
   */
  public int readStatus;

  private PushInfo(final String messageId, final Long timestamp, final String title,
                   final String description, final String content, final String extra,
                   final int readStatus) {
    this.messageId = messageId;
    this.timestamp = timestamp;
    this.title = title;
    this.description = description;
    this.content = content;
    this.extra = extra;
    this.readStatus = readStatus;
  }

  /**
   * The cursor must already be on a row that has all seven columns; the id column is not read.
   */
  public static PushInfo fromCursor(final Cursor c) {
    return new PushInfo(
        c.getString(c.getColumnIndex("massageId")),
        c.getLong(c.getColumnIndex("timestamp")),
        c.getString(c.getColumnIndex("title")),
        c.getString(c.getColumnIndex("description")),
        c.getString(c.getColumnIndex("content")),
        c.getString(c.getColumnIndex("extra")),
        c.getInt(c.getColumnIndex("has_read"))
    );
  }

  public static PushInfo fromPushMessage(final MiPushMessage message, final Long timestamp,
                                         final int readStatus) {
    return new PushInfo(message.getMessageId(), timestamp, message.getTitle(), message.getDescription(),
                        message.getContent(), GsonProvider.getGson().toJson(message), readStatus);
  }

  /**
   * Passing false on update leaves the stored timestamp from the first insert unchanged; inserts
   * pass true.
   */
  public final ContentValues toContentValues(final boolean needTimestamp) {
    final ContentValues values = new ContentValues();
    values.put("massageId", messageId);
    if (needTimestamp) {
      values.put("timestamp", timestamp);
    }
    values.put("title", title);
    values.put("description", description);
    values.put("content", content);
    values.put("extra", extra);
    values.put("has_read", readStatus);
    return values;
  }

  public final Intent createIntent(final Context context) {
    if (content.startsWith("http")) {
      final Intent intent = new Intent(context, WebViewActivity.class);
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.setData(Uri.parse(content));
      return intent;
    } else {
      return PushDetailActivity.createIntent(context, this);
    }
  }

  /**
   * Returns null when extra cannot be read back as a MiPushMessage.
   */
  public final MiPushMessage parsePushMessage() {
    try {
      return GsonProvider.getGson().fromJson(extra, MiPushMessage.class);
    } catch (final Exception e) {
      return null;
    }
  }

}
