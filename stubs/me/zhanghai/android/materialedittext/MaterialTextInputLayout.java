// Stand-in for MaterialEditText's me.zhanghai.android.materialedittext.MaterialTextInputLayout
// (the library is not served): the design library's TextInputLayout, inflated from XML; its
// setError shows the message under the field.
package me.zhanghai.android.materialedittext;

import android.content.Context;
import android.support.design.widget.TextInputLayout;
import android.util.AttributeSet;

public class MaterialTextInputLayout extends TextInputLayout {

    public MaterialTextInputLayout(Context context) {
        super(context);
    }

    public MaterialTextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaterialTextInputLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
