package com.dorlania.mobile3.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v7.preference.ListPreference;
import android.text.TextUtils;
import android.util.AttributeSet;

public class ListPreferenceCompat extends ListPreference {

    public ListPreferenceCompat(Context context) {
        super(context);
    }

    public ListPreferenceCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ListPreferenceCompat(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ListPreferenceCompat(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * From API 19 on, this defers to super.setValue alone. Below it, notifyChanged runs after
     * super.setValue only when value differs from the earlier value.
     */
    @Override
    public final void setValue(String value) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            super.setValue(value);
            return;
        }
        // Before API 19, notify explicitly when the value actually changed
        String oldValue = getValue();
        super.setValue(value);
        // TextUtils.equals counts two nulls as equal.
        if (!TextUtils.equals(value, oldValue)) {
            notifyChanged();
        }
    }
}
