// Stand-in for QuadFlask's ColorPicker listener com.flask.colorpicker.OnColorChangedListener (the
// library is not served here); only the member the app uses.
package com.flask.colorpicker;

/**
 * Told each time the picked colour changes while the user drags over the wheel.
 */
public interface OnColorChangedListener {
    void onColorChanged(int selectedColor);
}
