/*
 * Welcome page offering a launcher shortcut to TideActivity. Turning the switch on asks for the
 * install-shortcut permission on API 19 and later. The shortcut itself is only made in onNext,
 * which WelcomeActivity calls when Next is pressed on this page, and at most once per fragment
 * instance.
 */
package com.dorlania.mobile3.welcome.ui;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.dorlania.mobile3.R;
import com.dorlania.mobile3.util.AppUtils;
import com.dorlania.mobile3.util.Logger;
import com.dorlania.mobile3.webapp.tide.ui.TideActivity;
import com.dorlania.mobile3.zjuwlan.util.ZjuwlanLoginUtils;

public final class TideFragment extends Fragment implements PageCallbacks {

    /**
     * Set after the first shortcut is made, so going back and pressing Next again does not add a
     * duplicate.
     */
    private boolean shortcutCreated = false;
    private SwitchCompat shortcutSwitch;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.welcome_tide_fragment, container, false);

        shortcutSwitch = (SwitchCompat) view.findViewById(R.id.welcome_tide_create_shortcut);
        shortcutSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton compoundButton, final boolean checked) {
                if (checked && Build.VERSION.SDK_INT >= 19) {
                    AppUtils.requestPermissions(getActivity(),
                        new String[] { "com.android.launcher.permission.INSTALL_SHORTCUT" });
                }
            }
        });

        return view;
    }

    @Override
    public void onPrevious() {
        // default implementation does nothing
    }

    @Override
    public void onNext() {
        // shortcutSwitch stays null until onCreateView runs, so this check lets onNext run before
        // the view exists without creating anything.
        if (shortcutSwitch != null && shortcutSwitch.isChecked() && !shortcutCreated) {
            Logger.info("Creating shortcut for Tide");
            AppUtils.createShortcut(R.drawable.tide_shortcut_icon, R.string.tide_shortcut_name,
                TideActivity.class, getActivity());
            shortcutCreated = true;
        }
        ZjuwlanLoginUtils.openAppSettings(getActivity());
    }
}
