/*
 * Shows a list of photo URIs followed by one extra "add" tile, and sends each tap either to adding
 * a photo or to the tapped photo. The tile sits at the position equal to the photo count. For that
 * reason getItemCount adds one, canLoad returns false there, and bindPicture draws a tinted icon
 * instead of a picture. The edit methods change the pictures list first and then send the matching
 * change notice.
 */
package com.dorlania.mobile3.homework.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dorlania.mobile3.R;
import com.dorlania.mobile3.ui.PictureAdapter;

import java.util.Collections;
import java.util.List;

public final class AddPhotoAdapter extends PictureAdapter {
    @Override
    public final int getItemCount() {
        // The extra one is the add tile after the last photo; with 3 photos the count is 4 and
        // position 3 is the tile.
        return pictures.size() + 1;
    }

    public AddPhotoAdapter(final Context context, final List<Uri> uris, final Listener listener) {
        super(context, uris, new ItemListener() {
            @Override public final void onItemClick(PictureAdapter.PictureViewHolder holder) {
                // A tap on the position equal to the size of the list passed here is the add tile,
                // and every other position is a photo; long presses go to onPhotoLongClick for any
                // position.
                if (holder.getAdapterPosition() == uris.size()) listener.onAddClick();
                else listener.onPhotoClick(holder);
            }

            @Override public final void onItemLongClick(PictureAdapter.PictureViewHolder holder) {
                listener.onPhotoLongClick(holder);
            }
        }, "add");
    }

    public final void replacePhoto(int position, Uri uri) {
        // Meant for photo positions; List.set throws for the tile position because it equals the
        // list size.
        pictures.set(position, uri);
        notifyItemChanged(position);
    }

    public final void addPhoto(Uri uri) {
        pictures.add(uri);
        // The new photo takes the old tile position, e.g. with 2 photos it lands at index 2 and
        // the tile moves to 3.
        notifyItemInserted(pictures.size() - 1);
    }

    @Override
    public final void bindPicture(PictureViewHolder holder, int position) {
        super.bindPicture(holder, position);
        if (!canLoad(position)) {
            ImageView imageView = (ImageView) holder.itemView.findViewById(R.id.picture_add);
            // Resolves the theme's secondary text colour, falling back to transparent; recycle
            // hands the array back once the colour is read.
            TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.textColorSecondary});
            int iconColor = a.getColor(0, Color.TRANSPARENT);
            a.recycle();
            Drawable icon = ContextCompat.getDrawable(context, R.drawable.homework_add_click);
            if (icon != null) {
                // mutate keeps the tint from spreading to other users of the same drawable
                // resource.
                icon = DrawableCompat.wrap(icon).mutate();
                DrawableCompat.setTint(icon, iconColor);
                imageView.setImageDrawable(icon);
            }
        }
    }

    @Override
    public final boolean canLoad(int position) {
        return position != pictures.size();
    }

    @Override
    public final RelativeLayout.LayoutParams createLayoutParams() {
        // Fixed 60dp square with 10dp top and right margins.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(dpToPx(60), dpToPx(60));
        params.setMargins(0, dpToPx(10), dpToPx(10), 0);
        return params;
    }

    public final void removePhoto(int position) {
        // Ignores the tile position and anything past it, so only photo rows are removed and
        // reported.
        if (position < pictures.size()) {
            pictures.remove(position);
            notifyItemRemoved(position);
        }
    }

    public final void swapPhotos(int position1, int position2) {
        Collections.swap(pictures, position1, position2);
        notifyItemMoved(position1, position2);
    }

    public interface Listener {
        void onPhotoClick(PictureViewHolder holder);

        void onPhotoLongClick(PictureViewHolder holder);

        void onAddClick();
    }
}
