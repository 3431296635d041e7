/*
 * Shows one push message's title, sent time and content. PushInfo.createIntent opens it for
 * content that does not start with "http", and it reads the PushInfo from the intent built by
 * createIntent.
 */
package com.dorlania.mobile3.xiaomi.push.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorlania.mobile3.R;
import com.dorlania.mobile3.ui.BaseActivity;
import com.dorlania.mobile3.umeng.analytics.ErrorReporter;
import com.dorlania.mobile3.util.TimeUtils;
import com.dorlania.mobile3.xiaomi.push.PushInfo;

import org.threeten.bp.Instant;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;

public class PushDetailActivity extends BaseActivity {
  private static final String EXTRA_PUSH_INFO = "key_push_info";

  @BindView(R.id.toolbar) Toolbar toolbar;
  @BindView(R.id.push_detail_activity_title) TextView titleText;
  @BindView(R.id.push_detail_activity_date) TextView dateText;
  @BindView(R.id.push_detail_activity_content) TextView contentText;

  /**
   * FLAG_ACTIVITY_NEW_TASK lets the push receiver, which is not an activity, start this screen.
   */
  public static Intent createIntent(final Context context, final PushInfo pushInfo) {
    final Intent intent = new Intent(context, PushDetailActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.putExtra(EXTRA_PUSH_INFO, pushInfo);
    return intent;
  }

  @Override public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.push_detail_activity);
    ButterKnife.bind(this);
    setSupportActionBar(toolbar);

    final PushInfo pushInfo = (PushInfo) getIntent().getSerializableExtra(EXTRA_PUSH_INFO);
    // Without a PushInfo there is nothing to show, so the error is reported and the screen closes
    // before any view is filled.
    if (pushInfo == null) {
      ErrorReporter.reportError(new IllegalStateException("null PushInfo in PushDetailActivity."), this);
      finish();
      return;
    }
    titleText.setText(pushInfo.title);
    // timestamp is epoch seconds; it is shown in the device's default time zone.
    final Instant instant = Instant.ofEpochSecond(pushInfo.timestamp);
    dateText.setText(TimeUtils.formatDateTime(ZonedDateTime.ofInstant(instant, ZoneId.systemDefault()), this));
    contentText.setText(pushInfo.content);
  }

}
