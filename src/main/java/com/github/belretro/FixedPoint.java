/*
 * Supplies a point fixed at construction, returning the same mutable Point instance on every call.
 */
package com.github.belretro;

import android.graphics.Point;

public final class FixedPoint implements PointSource {
    private final Point point;

    public FixedPoint(int x, int y) {
        point = new Point(x, y);
    }

    @Override
    public final Point getPoint() {
        return point;
    }
}
