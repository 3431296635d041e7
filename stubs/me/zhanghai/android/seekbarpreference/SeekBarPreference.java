// Stand-in for me.zhanghai.android.seekbarpreference.SeekBarPreference (the library is not served
// here); only the members the app and its preference XML use. An integer preference from 0 to
// android:max (default 100), set in a dialog with a seek bar.
package me.zhanghai.android.seekbarpreference;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.app.FragmentManager;
import android.support.v7.preference.DialogPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.util.AttributeSet;

public class SeekBarPreference extends DialogPreference {
    /** The tag PreferenceFragmentCompat shows its own preference dialogs under. */
    private static final String DIALOG_FRAGMENT_TAG =
            "android.support.v7.preference.PreferenceFragment.DIALOG";

    private int max = 100;
    private int value;

    public SeekBarPreference(Context context) {
        super(context);
    }

    public SeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        readMax(context, attrs);
    }

    public SeekBarPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readMax(context, attrs);
    }

    public SeekBarPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readMax(context, attrs);
    }

    private void readMax(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.max});
        max = a.getInt(0, max);
        a.recycle();
    }

    /**
     * Shows the seek bar dialog when the preference is one of these (and no preference dialog is
     * open yet) and returns true; returns false for any other preference.
     */
    public static boolean onDisplayPreferenceDialog(PreferenceFragmentCompat fragment,
                                                    Preference preference) {
        if (!(preference instanceof SeekBarPreference)) {
            return false;
        }
        FragmentManager fragmentManager = fragment.getFragmentManager();
        if (fragmentManager.findFragmentByTag(DIALOG_FRAGMENT_TAG) == null) {
            SeekBarPreferenceDialogFragment dialog =
                    SeekBarPreferenceDialogFragment.newInstance(preference.getKey());
            dialog.setTargetFragment(fragment, 0);
            dialog.show(fragmentManager, DIALOG_FRAGMENT_TAG);
        }
        return true;
    }

    public int getMax() {
        return max;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        value = Math.max(0, Math.min(max, value));
        if (value != this.value) {
            this.value = value;
            persistInt(value);
            notifyChanged();
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getInt(index, 0);
    }

    @Override
    protected void onSetInitialValue(Object defaultValue) {
        setValue(getPersistedInt(defaultValue instanceof Integer ? (Integer) defaultValue : 0));
    }
}
