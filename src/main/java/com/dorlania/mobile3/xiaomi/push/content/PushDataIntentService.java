/*
 * Writes a PushInfo into the push table on the IntentService worker thread. startUpdate packs it
 * into an intent, and onHandleIntent looks up the message id, updating the row if one is found and
 * inserting one otherwise. IntentService handles queued intents one at a time, so updates for the
 * same message do not run concurrently.
 */
package com.dorlania.mobile3.xiaomi.push.content;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.dorlania.mobile3.content.ProviderContract;
import com.dorlania.mobile3.xiaomi.push.PushInfo;

/**
 * 推送消息数据改变时，异步更新数据库中的内容
 */
public class PushDataIntentService extends IntentService {
  private static final String ACTION_UPDATE_OR_INSERT =
      "com.dorlania.mobile3.xiaomi.push.content.action.update_or_insert";
  private static final String EXTRA_PUSH_INFO = "push_info";

  public PushDataIntentService() {
    super("PushDataIntentService");
  }

  public static void startUpdate(final Context context, final PushInfo messageInfo) {
    final Intent intent = new Intent(context, PushDataIntentService.class);
    intent.putExtra(EXTRA_PUSH_INFO, messageInfo);
    intent.setAction(ACTION_UPDATE_OR_INSERT);
    context.startService(intent);
  }

  @Override protected void onHandleIntent(final Intent intent) {
    if (intent == null) return;
    final Uri pushUri = ProviderContract.Uris.pushUri(this);
    // Without a provider URI, the message is dropped without being stored.
    if (pushUri == null) return;
    if (ACTION_UPDATE_OR_INSERT.equals(intent.getAction())) {
      final PushInfo pushInfo = (PushInfo) intent.getSerializableExtra(EXTRA_PUSH_INFO);
      final String[] selectionArgs = new String[]{pushInfo.messageId};
      final Cursor cursor = getContentResolver()
          .query(pushUri, null, "push.massageId=?", selectionArgs, null);
      // A null cursor is treated like no match, so the message is inserted.
      if (cursor != null && cursor.getCount() != 0) {
        // Passes false so that a click keeps the timestamp stored when the message first arrived.
        getContentResolver().update(pushUri, pushInfo.toContentValues(false),
                                    "push.massageId=?", selectionArgs);
      } else {
        getContentResolver().insert(pushUri, pushInfo.toContentValues(true));
      }
      if (cursor != null) {
        cursor.close();
      }
    }
  }

}
