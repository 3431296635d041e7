// Stand-in for QuadFlask's ColorPicker listener com.flask.colorpicker.OnColorSelectedListener (the
// library is not served here); only the member the app uses.
package com.flask.colorpicker;

/**
 * Told once the user lifts the finger, with the colour then picked.
 */
public interface OnColorSelectedListener {
    void onColorSelected(int selectedColor);
}
