/*
 * Serves both as the creator of a home-screen login shortcut and as the shortcut's target. With
 * ACTION_CREATE_SHORTCUT it builds the shortcut. Otherwise it checks write-settings permission,
 * the ZJUWLAN connection and the saved credentials, toasting the first one missing, then queues a
 * manual login on LoginService and finishes.
 */
package com.dorlania.mobile3.zjuwlan.app;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.dorlania.mobile3.R;
import com.dorlania.mobile3.util.AppUtils;
import com.dorlania.mobile3.util.PreferenceHelper;
import com.dorlania.mobile3.util.ToastUtils;
import com.dorlania.mobile3.util.WriteSettingsHelper;
import com.dorlania.mobile3.zjuwlan.util.ZjuwlanLoginUtils;

public class ShortcutActivity extends AppCompatActivity {
    @Override
    @TargetApi(23)
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (TextUtils.equals(getIntent().getAction(), Intent.ACTION_CREATE_SHORTCUT)) {
            AppUtils.createShortcut(this, R.drawable.zjuwlan_shortcut_icon, R.string.zjuwlan_shortcut_name, getClass());
        } else {
            if (WriteSettingsHelper.needsWriteSettingsPermission(this)) {
                WriteSettingsHelper.promptWriteSettings(this);
            } else if (ZjuwlanLoginUtils.isOnZjuwlan(this, true)) {
                final String username = PreferenceHelper.getStringPref("pref_key_zjuwlan_username", null, this);
                if (TextUtils.isEmpty(username)) {
                    ToastUtils.showMessage(R.string.zjuwlan_empty_username, this);
                } else {
                    final String password = PreferenceHelper.getEncryptedStringPref("pref_key_zjuwlan_password", null, this);
                    if (TextUtils.isEmpty(password)) {
                        ToastUtils.showMessage(R.string.zjuwlan_empty_password, this);
                    } else {
                        ToastUtils.showMessage(R.string.zjuwlan_shortcut_logging_in, this);
                        // No "automatic" extra is added, so LoginService treats this as an
                        // interactive login and reports a network that already works.
                        LoginService.enqueueWork(this, new Intent().putExtra("username", username).putExtra("password", password));
                    }
                }
            }

            // Runs after every check, including when a permission prompt was shown, so this path
            // always closes the activity.
            finish();
        }
    }
}
