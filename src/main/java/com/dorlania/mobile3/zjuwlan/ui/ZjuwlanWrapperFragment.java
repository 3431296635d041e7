/*
 * Supplies a main-screen fragment whose view is just the fragment_zjuwlan_wrapper layout, inflated
 * without attaching so the container adds it itself.
 */
package com.dorlania.mobile3.zjuwlan.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorlania.mobile3.R;
import com.dorlania.mobile3.main.ui.MainFragment;

public class ZjuwlanWrapperFragment extends MainFragment {
    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_zjuwlan_wrapper, container, false);
    }
}
