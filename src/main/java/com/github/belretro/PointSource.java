/*
 * Abstracts a point supplied on demand; FAR_POINT returns a new point at one million on both axes.
 */
package com.github.belretro;

import android.graphics.Point;

public interface PointSource {
    PointSource FAR_POINT = new PointSource() {
        @Override
        public final Point getPoint() {
            return new Point(1000 * 1000, 1000 * 1000);
        }
    };

    Point getPoint();

}
