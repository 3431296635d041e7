// Stand-in for Fresco's SimpleDraweeView (com.facebook.fresco 1.9.0), which needs the native image
// pipeline: an ImageView that decodes the image a URI names ("asset:///path" from the app's
// assets, or any URI the content resolver opens).
package com.facebook.drawee.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

public class SimpleDraweeView extends ImageView {

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageURI(String uriString) {
        setImageURI(uriString == null ? null : Uri.parse(uriString));
    }

    @Override
    public void setImageURI(Uri uri) {
        if (uri == null) {
            setImageDrawable(null);
            return;
        }
        try (InputStream in = "asset".equals(uri.getScheme())
                ? getContext().getAssets().open(uri.getPath().substring(1))
                : getContext().getContentResolver().openInputStream(uri)) {
            setImageBitmap(BitmapFactory.decodeStream(in));
        } catch (IOException | RuntimeException e) {
            setImageDrawable(null);
        }
    }
}
