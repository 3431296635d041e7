/*
 * Switches a screen between a loading indicator and an empty-state layout with an image and text,
 * finding these views by id under a given root. The public constructor wires the views, hides the
 * empty layout, and sets the message and a default asset image. After that, showLoading, setEmpty
 * and setEmptyFromCursor toggle the two views so that at most one of them is visible.
 */
package com.dorlania.mobile3.util;

import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dorlania.mobile3.R;

public final class LoadingHolder {
    private View loadingView;
    private View emptyLayout;
    private SimpleDraweeView emptyImage;
    private TextView emptyText;

    private LoadingHolder(View root) {
        this(root.findViewById(R.id.loading_progress), root.findViewById(R.id.empty_layout), (SimpleDraweeView) root.findViewById(R.id.empty_image));
    }

    private LoadingHolder(View loadingView, View emptyLayout, SimpleDraweeView emptyImage) {
        this.loadingView = loadingView;
        this.emptyLayout = emptyLayout;
        this.emptyImage = emptyImage;
        emptyLayout.setVisibility(View.GONE);
    }

    public LoadingHolder(View root, String emptyText) {
        this(root);
        this.emptyText = (TextView) root.findViewById(R.id.empty_text);
        this.emptyText.setText(emptyText);
        setEmptyImage("asset:///empty.jpg");
    }

    public void showLoading() {
        emptyLayout.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
    }

    public void setEmptyFromCursor(Cursor cursor) {
        // A null cursor counts as empty, the same as one with zero rows.
        setEmpty(cursor == null || cursor.getCount() == 0);
    }

    public void setEmptyImage(String uri) {
        emptyImage.setImageURI(uri);
    }

    public void setEmpty(boolean empty) {
        loadingView.setVisibility(View.GONE);
        emptyLayout.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    public void setEmptyText(String string) {
        if (emptyText != null) emptyText.setText(string);
    }
}
