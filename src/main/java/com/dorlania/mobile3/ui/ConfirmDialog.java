package com.dorlania.mobile3.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.widget.Button;

import com.dorlania.mobile3.R;

/**
 * Confirmation dialog of a host (activity or fragment) that implements ConfirmCallback. The host
 * hands out the ConfirmDialogCallback that gets the dialog id when a button is pressed; it is
 * asked again on every click, so a host recreated on rotation still gets the answer. The dialog
 * made by create(FragmentActivity) only shows a text given to show(String), with an OK button.
 */
public class ConfirmDialog extends DialogFragment {

    /**
     * Seconds left on the countdown of a CountdownHandler. SettingsFragment sets it before
     * starting one.
     */
    public static int countdownSeconds;

    /**
     * Used by SettingsFragment as a holder for the countdown on its own AlertDialog's button.
     */
    public Context context;
    public Button button;
    public CountdownHandler handler;

    private ConfirmCallback host;
    private boolean showing = false;

    public static ConfirmDialog create(int titleRes, int messageRes, ConfirmCallback host) {
        return newInstance(titleRes, messageRes, host);
    }

    public static ConfirmDialog newInstance(int titleRes, int messageRes, ConfirmCallback host) {
        Bundle args = new Bundle();
        args.putInt("titleRes", titleRes);
        args.putInt("messageRes", messageRes);
        return newInstance(args, host);
    }

    /**
     * Two buttons with the given texts: positive calls onConfirm, onPositiveClick and
     * onFirstChoice with id; negative calls onNegativeClick and onSecondChoice.
     */
    public static ConfirmDialog newInstance(int titleRes, CharSequence message, ConfirmCallback host, int id,
                                            CharSequence positiveText, CharSequence negativeText) {
        Bundle args = new Bundle();
        args.putInt("titleRes", titleRes);
        args.putCharSequence("message", message);
        args.putInt("id", id);
        args.putCharSequence("positiveText", positiveText);
        args.putCharSequence("negativeText", negativeText);
        return newInstance(args, host);
    }

    private static ConfirmDialog newInstance(Bundle args, ConfirmCallback host) {
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setArguments(args);
        dialog.host = host;
        if (host instanceof Fragment) {
            dialog.setTargetFragment((Fragment) host, 0);
        }
        return dialog;
    }

    /**
     * An information dialog shown on this activity by show(String).
     */
    public static ConfirmDialog create(FragmentActivity activity) {
        ConfirmDialog dialog = new ConfirmDialog();
        Bundle args = new Bundle();
        args.putBoolean("info", true);
        dialog.setArguments(args);
        dialog.context = activity;
        return dialog;
    }

    public void show(String text) {
        getArguments().putCharSequence("message", text);
        show(((FragmentActivity) context).getSupportFragmentManager());
    }

    /**
     * Does nothing while the dialog is already showing, so a double tap opens it once.
     */
    public void show(FragmentManager fragmentManager) {
        if (showing) return;
        showing = true;
        show(fragmentManager, "ConfirmDialog");
    }

    public void setShowing(boolean showing) {
        this.showing = showing;
    }

    public void setActive(boolean active) {
        this.showing = active;
    }

    /**
     * Null for an information dialog.
     */
    private ConfirmCallback callbackHost() {
        if (getArguments().getBoolean("info")) return null;
        if (getTargetFragment() instanceof ConfirmCallback) return (ConfirmCallback) getTargetFragment();
        if (getActivity() instanceof ConfirmCallback) return (ConfirmCallback) getActivity();
        return host;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle args = getArguments();
        final int id = args.getInt("id");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if (args.getInt("titleRes") != 0) builder.setTitle(args.getInt("titleRes"));
        if (args.getInt("messageRes") != 0) builder.setMessage(args.getInt("messageRes"));
        else builder.setMessage(args.getCharSequence("message"));
        if (callbackHost() == null) {
            builder.setPositiveButton(R.string.ok, null);
            return builder.create();
        }
        CharSequence positiveText = args.getCharSequence("positiveText");
        CharSequence negativeText = args.getCharSequence("negativeText");
        DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ConfirmDialogCallback callback = callbackHost().getConfirmDialogCallback();
                callback.onConfirm(id);
                callback.onPositiveClick(id);
                callback.onFirstChoice(id);
            }
        };
        DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ConfirmDialogCallback callback = callbackHost().getConfirmDialogCallback();
                callback.onNegativeClick(id);
                callback.onSecondChoice(id);
            }
        };
        if (positiveText != null) builder.setPositiveButton(positiveText, positiveListener);
        else builder.setPositiveButton(R.string.confirm, positiveListener);
        if (negativeText != null) builder.setNegativeButton(negativeText, negativeListener);
        else builder.setNegativeButton(R.string.cancel, negativeListener);
        return builder.create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        ConfirmCallback host = callbackHost();
        if (host != null) host.onCancelled();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        showing = false;
    }

    /**
     * Implemented by the screens that show a ConfirmDialog.
     */
    public interface ConfirmCallback {
        ConfirmDialogCallback getConfirmDialogCallback();

        /**
         * The dialog was cancelled (back or a tap outside) without a button.
         */
        default void onCancelled() {
        }
    }

    /**
     * Button callbacks; each gets the id the dialog was made with. Override the ones needed.
     */
    public static abstract class ConfirmDialogCallback {
        public void onConfirm(int id) {
        }

        public void onPositiveClick(int id) {
        }

        public void onNegativeClick(int id) {
        }

        public void onFirstChoice(int id) {
        }

        public void onSecondChoice(int id) {
        }
    }

    /**
     * Counts countdownSeconds down on the button, one message a second, then enables it.
     */
    public static class CountdownHandler extends Handler {
        private final Button button;
        private final Context context;
        private final CharSequence text;

        public CountdownHandler(Button button, Context context) {
            super(Looper.getMainLooper());
            this.button = button;
            this.context = context;
            this.text = button.getText();
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what != 1) return;
            if (countdownSeconds > 0) {
                button.setText(context.getString(R.string.confirm_countdown, text, countdownSeconds));
                countdownSeconds--;
                sendEmptyMessageDelayed(1, 1000L);
            } else {
                button.setText(text);
                button.setEnabled(true);
            }
        }
    }
}
