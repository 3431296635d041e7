/*
 * Computes a view's centre in window coordinates on each call, so it follows layout changes;
 * halving rounds down, so width 101 gives offset 50.
 */
package com.github.belretro;

import android.graphics.Point;
import android.view.View;

public final class ViewCenterPoint implements PointSource {
    private final View view;

    public ViewCenterPoint(View view) {
        this.view = view;
    }

    @Override
    public final Point getPoint() {
        int[] position = new int[2];
        view.getLocationInWindow(position);
        int x = position[0] + view.getWidth() / 2;
        int y = position[1] + view.getHeight() / 2;
        return new Point(x, y);
    }
}
