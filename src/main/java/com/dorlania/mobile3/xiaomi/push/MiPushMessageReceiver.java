/*
 * Receives Mi Push callbacks for command results, notification arrivals and clicks, pass-through
 * messages and registration results. Each message callback logs the message and records its
 * content plus one of topic, alias or user account. It then builds a PushInfo stamped by
 * getSentTimestamp and passes it to PushDataIntentService, which writes it to the push table off
 * the main thread. Arrivals and pass-through messages are stored unread (0), while clicks are
 * stored read (1) and then open the screen chosen by PushInfo.createIntent. A successful
 * registration result stores the registration id and then binds the active account through
 * PushAccountHelper.
 */
package com.dorlania.mobile3.xiaomi.push;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.dorlania.mobile3.util.Logger;
import com.dorlania.mobile3.util.TimeUtils;
import com.dorlania.mobile3.xiaomi.push.content.PushDataIntentService;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * 小米推送的接收器：接收MessageReceiver, 用于处理透传消息和通知消息传到客户端触发
 * 的事件以及获取客户端通知栏消息触发的事件。
 */
public class MiPushMessageReceiver extends PushMessageReceiver {
  /**
   * Registration id: the first command argument of a successful "register" result, written by both
   * onCommandResult and onReceiveRegisterResult.
   */
  private String mRegId;

  @SuppressWarnings("unused") private String mAlias;
  @SuppressWarnings("unused") private String mTopic;
  @SuppressWarnings("unused") private String mStartTime;
  @SuppressWarnings("unused") private String mEndTime;
  @SuppressWarnings("unused") private String mUserAccount;

  @SuppressWarnings("unused") private String mMessage;
  private long mResultCode = -1;
  private String mReason;
  private String mCommand;

  /**
   * Returns the sent time in epoch seconds, read from the "format" and "time" entries of the extra map, and
   * never returns null. If the format entry is missing or invalid, the pattern "yyyy/MM/dd/HH/mm"
   * is used instead. If the time cannot be parsed, the current time is used.
   */
  @SuppressLint("SimpleDateFormat") private Long getSentTimestamp(final MiPushMessage message) {
    SimpleDateFormat format;
    try {
      // A missing extra map or "format" entry makes this line or the constructor throw, so the
      // catch falls back to the default pattern.
      final String formatString = message.getExtra().get("format");
      format = new SimpleDateFormat(formatString);
    } catch (final Exception e) {
      format = new SimpleDateFormat("yyyy/MM/dd/HH/mm");
    }

    long timestamp;
    try {
      // parse returns milliseconds, and dividing by 1000 gives seconds, matching
      // TimeUtils.currentTimeSeconds and Instant.ofEpochSecond in PushDetailActivity; for example,
      // 90,000 ms becomes 90 s.
      timestamp = format.parse(message.getExtra().get("time")).getTime() / 1000;
    } catch (final Exception e) {
      // A missing or unparsable "time" entry lands here, so the time of receipt is stored instead.
      timestamp = TimeUtils.currentTimeSeconds();
    }
    return timestamp;
  }

  /**
   * Only results with result code 0 update the cached fields; every other command or result is only
   * logged. When the arguments have too few entries, cmdArg1 or cmdArg2 stays null.
   */
  @Override public void onCommandResult(final Context context, final MiPushCommandMessage message) {
    final String command = message.getCommand();
    final List<String> arguments = message.getCommandArguments();
    final String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
    final String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
    Logger.verbose(message.toString());
    // Comparing on the constant side means a null command matches no branch and is only logged.
    if ("set-alias".equals(command)) {
      if (message.getResultCode() == 0) mAlias = cmdArg1;
    } else if ("unset-alias".equals(command)) {
      if (message.getResultCode() == 0) mAlias = cmdArg1;
    } else if ("subscribe-topic".equals(command)) {
      if (message.getResultCode() == 0) mTopic = cmdArg1;
    } else if ("unsubscibe-topic".equals(command)) {
      if (message.getResultCode() == 0) mTopic = cmdArg1;
    } else if ("accept-time".equals(command)) {
      // On success, the first argument is taken as the accepted start time and the second as the
      // end time.
      if (message.getResultCode() == 0) {
        mStartTime = cmdArg1;
        mEndTime = cmdArg2;
      }
    } else if ("register".equals(command)) {
      if (message.getResultCode() == 0) {
        // Only the id is cached here; account binding happens in onReceiveRegisterResult.
        mRegId = cmdArg1;
      }
    }
  }

  /**
   * Stored as unread (0) and opens no screen; a later click for the same message id updates the
   * row instead of adding another.
   */
  @Override
  public void onNotificationMessageArrived(final Context context, final MiPushMessage message) {
    Logger.verbose(message.toString());
    mMessage = message.getContent();
    // Only the first non-empty value of topic, alias and user account is kept, in that order.
    if (!TextUtils.isEmpty(message.getTopic())) {
      mTopic = message.getTopic();
    } else if (!TextUtils.isEmpty(message.getAlias())) {
      mAlias = message.getAlias();
    } else if (!TextUtils.isEmpty(message.getUserAccount())) {
      mUserAccount = message.getUserAccount();
    }
    final PushInfo messageObject = PushInfo.fromPushMessage(message, getSentTimestamp(message), 0);
    PushDataIntentService.startUpdate(context, messageObject);
  }

  /**
   * Passes read status 1 so PushDataIntentService updates the row that the arrival inserted, keyed
   * by message id. It then opens either the web view or the detail screen.
   */
  @Override public void onNotificationMessageClicked(final Context context, final MiPushMessage message) {
    Logger.verbose(message.toString());
    mMessage = message.getContent();
    if (!TextUtils.isEmpty(message.getTopic())) {
      mTopic = message.getTopic();
    } else if (!TextUtils.isEmpty(message.getAlias())) {
      mAlias = message.getAlias();
    } else if (!TextUtils.isEmpty(message.getUserAccount())) {
      mUserAccount = message.getUserAccount();
    }
    final PushInfo messageObject = PushInfo.fromPushMessage(message, getSentTimestamp(message), 1);
    PushDataIntentService.startUpdate(context, messageObject);
    // Both intents from createIntent carry FLAG_ACTIVITY_NEW_TASK, which Android requires when
    // starting an activity from a non-activity context such as this receiver's.
    context.startActivity(messageObject.createIntent(context));
  }

  /**
   * Takes the same storage path as an arrival: unread, with no screen opened.
   */
  @Override public void onReceivePassThroughMessage(final Context context, final MiPushMessage message) {
    Logger.verbose(message.toString());
    mMessage = message.getContent();
    if (!TextUtils.isEmpty(message.getTopic())) {
      mTopic = message.getTopic();
    } else if (!TextUtils.isEmpty(message.getAlias())) {
      mAlias = message.getAlias();
    } else if (!TextUtils.isEmpty(message.getUserAccount())) {
      mUserAccount = message.getUserAccount();
    }
    final PushInfo messageObject = PushInfo.fromPushMessage(message, getSentTimestamp(message), 0);
    PushDataIntentService.startUpdate(context, messageObject);
  }

  /**
   * Reacts only to a successful "register" command; any other command or result is just logged.
   */
  @Override  public void onReceiveRegisterResult(final Context context, final MiPushCommandMessage message) {
    Logger.verbose(message.toString());
    final String command = message.getCommand();
    final List<String> arguments = message.getCommandArguments();
    final String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
    final String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
    if ("register".equals(command)) {
      if (message.getResultCode() == 0) {
        mRegId = cmdArg1;
        // Runs after the id is known. registerAccount unbinds any other user accounts, sets the
        // active account name and subscribes to a topic made from its first three characters.
        PushAccountHelper.registerAccount(context);
      }
    }

  }

}
