/*
 * Base for welcome pages that only show a fixed layout: each subclass passes a layout resource id
 * to the constructor, onCreateView inflates it, and both PageCallbacks hooks do nothing.
 */
package com.dorlania.mobile3.welcome.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class LayoutFragment extends Fragment implements PageCallbacks {

    private int layoutId;

    public LayoutFragment(final int layoutId) {
        this.layoutId = layoutId;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(layoutId, container, false);
    }

    @Override
    public void onPrevious() {
        // default implementation does nothing
    }

    @Override
    public void onNext() {
        // default implementation does nothing
    }
}
