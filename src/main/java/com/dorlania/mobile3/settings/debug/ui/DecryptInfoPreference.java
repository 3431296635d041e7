/*
 * Lets the user type an encrypted string into a dialog and see it decrypted with CipherUtil.KEY.
 * The dialog is built from the preference_dialog_decrypt layout and shown, and only then is its
 * positive button rewired. Each press then decrypts the current input into the result view while
 * the dialog stays open.
 */
package com.dorlania.mobile3.settings.debug.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.dorlania.mobile3.R;
import com.dorlania.mobile3.util.CipherUtil;
import com.dorlania.mobile3.util.ToastUtils;

public class DecryptInfoPreference extends Preference {
  public DecryptInfoPreference(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public final void onClick() {
    final Context context = getContext();
    // The parent is null because the dialog, not an existing view group, hosts this layout.
    View view = View.inflate(context, R.layout.preference_dialog_decrypt, null);
    final TextView encryptText = (TextView) view.findViewById(R.id.preference_decrypt_encrypt_text);
    final TextView resultText = (TextView) view.findViewById(R.id.preference_decrypt_result);

    AlertDialog dialog =
        new AlertDialog.Builder(context)
            .setTitle(context.getString(R.string.decrypt_string_hint_message))
            .setView(view)
            .setPositiveButton(R.string.ok, null)
            .setNegativeButton(
                R.string.cancel,
                new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                  }
                })
            .create();
    // AlertDialog creates its buttons when it is shown, so getButton below needs this call to come
    // first.
    dialog.show();
    // Replace the positive button's listener so the dialog stays open after decrypting
    dialog
        .getButton(DialogInterface.BUTTON_POSITIVE)
        .setOnClickListener(
            new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                String encrypt = encryptText.getText().toString();
                String decrypt = CipherUtil.decrypt(encrypt, CipherUtil.KEY);
                // An output equal to its input counts as a failed decryption. A toast reports it,
                // and the result view is cleared instead of echoing the input.
                if (decrypt.equals(encrypt)) {
                  ToastUtils.showText(context.getString(R.string.decrypt_string_failed_message), 0, context);
                  decrypt = "";
                }
                resultText.setText(decrypt);
              }
            });
  }
}
