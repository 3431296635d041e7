/*
 * RecyclerView adapter that shows a list of picture URIs as image items, loading each one off the
 * main thread. A bitmap cached by HomeworkFiles is used when present. Otherwise a thumbnail is
 * decoded through the content resolver, passed through processBitmap, saved to the cache and
 * posted to the view. Subclasses supply the item size through createLayoutParams and may override
 * canLoad, getCacheKey and processBitmap. Each ImageView's tag holds the position it was last
 * bound to, so a late result for a recycled view is dropped; clicks go to the ItemListener.
 */
package com.dorlania.mobile3.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dorlania.mobile3.R;
import com.dorlania.mobile3.homework.util.HomeworkFiles;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class PictureAdapter extends RecyclerView.Adapter {
    protected Context context;
    Context appContext;
    /**
     * Filled with a copy of the constructor's list, so later changes to the caller's list do not
     * change the items shown.
     */
    protected List<Uri> pictures;
    ItemListener listener;
    private ExecutorService executor;
    /**
     * Default cache key shared by every position unless getCacheKey is overridden.
     */
    private String cacheTag;
    private int itemLayoutId;
    private int addPictureId;

    public PictureAdapter(Context context, List<Uri> pictures, ItemListener listener, String cacheTag) {
        this.addPictureId = R.id.picture_add;
        this.itemLayoutId = R.layout.homework_addpicture_item;
        this.context = context;
        // Background loads use the application context instead of the given one.
        this.appContext = context.getApplicationContext();
        this.pictures = new ArrayList<>();
        this.pictures.addAll(pictures);
        this.listener = listener;
        // A cached pool starts a thread per concurrent load and reuses idle ones, with no upper
        // bound.
        this.executor = Executors.newCachedThreadPool();
        this.cacheTag = cacheTag;
    }

    @Override
    public int getItemCount() {
        return this.pictures.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // The cast holds because onCreateViewHolder only creates PictureViewHolder instances.
        bindPicture((PictureViewHolder) viewHolder, i);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view =
                LayoutInflater.from(this.context).inflate(this.itemLayoutId, viewGroup, false);
        return new PictureViewHolder(view);
    }

    public final void shutdown() {
        // Queued loads still run after this, but an item bound later makes execute throw
        // RejectedExecutionException, so call it only once no more binding will happen.
        this.executor.shutdown();
    }

    /**
     * Indicate whether one item can be loaded.
     *
     * @param position the position of the item
     * @return true if allowed
     */
    public boolean canLoad(int position) {
        // By default every item loads; returning false skips the load but still resizes the view
        // and sets its listeners.
        return true;
    }

    /**
     * Dynamically resize the image view
     *
     * @return the layout params for the image view
     */
    public abstract RelativeLayout.LayoutParams createLayoutParams();

    /**
     * Generate cache key.
     * Every picture use the same key by default.
     *
     * @param position the position of the item
     * @return the cache key
     */
    public String getCacheKey(int position) {
        // The same cacheTag is returned for every position; it is passed together with each item's
        // URI to HomeworkFiles.
        return this.cacheTag;
    }

    /**
     * Apply transformations to the bitmap before it is cached and set to the image view.
     *
     * @param bitmap   the bitmap that transformations can be applied upon
     * @param position the position of the item
     * @return processed bitmap
     */
    public Bitmap processBitmap(Bitmap bitmap, int position) {
        // Receives null when the item's URI is null, which lets a subclass supply a bitmap for
        // that case.
        return bitmap;
    }

    /**
     * Bind the picture to the view holder.
     * Resizes the image view, loads its content and sets the click listeners.
     *
     * @param pictureViewHolder the view holder
     */
    public void bindPicture(final PictureViewHolder pictureViewHolder, int position) {
        final ImageView imageView = (ImageView) pictureViewHolder.itemView.findViewById(this.addPictureId);
        // The holder's adapter position, not the position argument, selects the URI and becomes
        // the tag.
        final int adapterPosition = pictureViewHolder.getAdapterPosition();
        // 1. resize it
        imageView.setLayoutParams(createLayoutParams());
        // 2. load its content on demand
        if (canLoad(adapterPosition)) {
            ExecutorService executorService = this.executor;
            final Uri uri = this.pictures.get(adapterPosition);
            // Tagged before the task is queued, so the worker's later tag check compares against
            // this binding.
            imageView.setTag(adapterPosition);
            executorService.execute(new Runnable() {
                @Override
                public final void run() {
                    try {
                        // The cache is checked first; a hit skips decoding and saving.
                        Bitmap bitmap = HomeworkFiles.loadBitmap(uri, getCacheKey(adapterPosition), PictureAdapter.this.appContext);
                        // A null URI or a cache miss produces a fresh bitmap that is then saved to
                        // the cache.
                        if (bitmap == null || uri == null) {
                            if (uri == null) {
                                bitmap = processBitmap(null, adapterPosition);
                            } else {
                                InputStream inputStream = PictureAdapter.this.appContext.getContentResolver().openInputStream(uri);
                                try {
                                    // The thumbnail is twice the view's current size; a 150×150
                                    // view yields a 300×300 bitmap.
                                    Bitmap thumbnailBitmap = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeStream(inputStream),
                                            imageView.getWidth() * 2, imageView.getHeight() * 2);
                                    bitmap = processBitmap(thumbnailBitmap, adapterPosition);
                                } finally {
                                    // The stream is closed even when decoding or processing
                                    // throws.
                                    if (inputStream != null)
                                        inputStream.close();
                                }
                            }
                            HomeworkFiles.saveBitmap(bitmap, uri, getCacheKey(adapterPosition), PictureAdapter.this.appContext);
                            // The view may have been recycled for another item meanwhile
                            if (imageView.getTag().equals(adapterPosition)) {
                                final Bitmap fbitmap = bitmap;
                                // The bitmap is posted so that setImageBitmap runs on the view's
                                // main thread, not on the pool thread.
                                imageView.post(new Runnable() {
                                    @Override
                                    public final void run() {
                                        imageView.setImageBitmap(fbitmap);
                                    }
                                });
                            }
                        } else if (imageView.getTag().equals(adapterPosition)) {
                            final Bitmap fbitmap = bitmap;
                            imageView.post(new Runnable() {
                                @Override
                                public final void run() {
                                    imageView.setImageBitmap(fbitmap);
                                }
                            });
                        }
                    } catch (Exception e) {
                        // ignore
                    }

                }
            });
        }
        // 3. set action listeners
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The listener receives the holder, so it can read the current adapter position
                // itself.
                PictureAdapter.this.listener.onItemClick(pictureViewHolder);
            }
        });
        imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public final boolean onLongClick(View view) {
                PictureAdapter.this.listener.onItemLongClick(pictureViewHolder);
                // Returning false leaves the long press unconsumed, so the click listener can also
                // fire when the finger lifts.
                return false;
            }
        });
    }

    protected final int dpToPx(int dp) {
        // Rounds to the nearest pixel: 33 dp at density 1.5 is 49.5, plus 0.5 gives 50.
        return (int) (dp * this.context.getResources().getDisplayMetrics().density + 0.5);
    }

    public interface ItemListener {
        void onItemClick(PictureViewHolder pictureViewHolder);

        void onItemLongClick(PictureViewHolder pictureViewHolder);
    }

    /**
     * Inner class, so each holder keeps a reference to its adapter.
     */
    public final class PictureViewHolder extends RecyclerView.ViewHolder {
        public PictureViewHolder(View view) {
            super(view);
        }
    }
}
