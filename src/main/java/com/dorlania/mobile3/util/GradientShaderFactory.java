package com.dorlania.mobile3.util;

import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;

/**
 * A top-to-bottom gradient through the colours, spaced evenly, sized to the drawable.
 */
public final class GradientShaderFactory extends ShapeDrawable.ShaderFactory {
    private final int[] colors;

    public GradientShaderFactory(int[] colors) {
        this.colors = colors;
    }

    @Override
    public Shader resize(int width, int height) {
        return new LinearGradient(0, 0, 0, height, colors, null, Shader.TileMode.CLAMP);
    }
}
