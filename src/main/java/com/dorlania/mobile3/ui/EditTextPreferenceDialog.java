/*
 * Dialog fragment that edits a FriendlyEditTextPreference through the EditText held in that
 * preference's editText field. onBindDialogView fills the field with the preference's text and
 * moves it into the dialog layout. onDialogClosed reads the same field back. onBindDialogView must
 * run first, because et is assigned only there.
 */
package com.dorlania.mobile3.ui;

import android.os.Bundle;
import android.support.v7.preference.PreferenceDialogFragmentCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.EditText;

import com.dorlania.mobile3.R;

public final class EditTextPreferenceDialog extends PreferenceDialogFragmentCompat
{
    private EditText et;

    /**
     * "key" is the argument name the base class reads to find the preference that getPreference()
     * returns.
     */
    public static EditTextPreferenceDialog newInstance(String key)
    {
        EditTextPreferenceDialog dialogFragment = new EditTextPreferenceDialog();
        Bundle b = new Bundle(1);
        b.putString("key", key);
        dialogFragment.setArguments(b);
        return dialogFragment;
    }

    @Override
    public final void onDialogClosed(boolean positiveResult)
    {
        if (positiveResult)
        {
            String value = et.getText().toString();
            // The typed text is stored only when callChangeListener returns true; otherwise it is
            // dropped.
            if (((FriendlyEditTextPreference) getPreference()).callChangeListener(value))
                ((FriendlyEditTextPreference) getPreference()).setText(value);
        }
    }

    @Override
    public final void onBindDialogView(View view)
    {
        super.onBindDialogView(view);
        et = ((FriendlyEditTextPreference) getPreference()).editText;
        if (et == null)
            throw new IllegalStateException("Dialog view must contain an EditText with id");
        et.setText(((FriendlyEditTextPreference) getPreference()).text);
        // The EditText belongs to the preference and may still sit in an earlier dialog's layout.
        // A view can have only one parent, so it is removed from the old one before being added
        // here.
        ViewParent oldParent = et.getParent();
        if (oldParent != view)
        {
            if (oldParent != null)
                ((ViewGroup) oldParent).removeView(et);
            EditText editText = et;
            ViewGroup container = (ViewGroup) view.findViewById(R.id.edit_text_container);
            // With no edit_text_container the EditText stays detached. Otherwise it is appended
            // with width -1 (MATCH_PARENT) and height -2 (WRAP_CONTENT).
            if (container != null)
                container.addView(editText, -1, -2);
        }
    }
}
