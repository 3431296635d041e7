/*
 * Lists homework entries as rows with a thumbnail, due date, course, shortened detail and a colour
 * bar for the state. The constructor copies every item, and later edits such as long-press state
 * changes and removals act on those copies while the Listener is told what happened. Thumbnails
 * are built on a cached thread pool and stored through HomeworkFiles under keys that include the
 * image count. The ImageView tag ties each result to the row that asked for it. Selection mode
 * keeps one boolean per position; the array exists only between enterSelectionMode and
 * exitSelectionMode.
 */
package com.dorlania.mobile3.homework.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlania.mobile3.R;
import com.dorlania.mobile3.homework.model.Homework;
import com.dorlania.mobile3.homework.model.HomeworkState;
import com.dorlania.mobile3.homework.util.HomeworkFiles;
import com.dorlania.mobile3.homework.util.HomeworkItemAnimator;
import com.dorlania.mobile3.util.BitmapUtils;
import com.dorlania.mobile3.util.ThemeHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.threeten.bp.format.DateTimeFormatter;

public final class HomeworkAdapter extends RecyclerView.Adapter {
    /**
     * Holds copies made in the constructor, not the caller's objects.
     */
    public List<Homework> items;
    public boolean selectionMode = false;
    RecyclerView recyclerView;
    /**
     * When false, a row whose state changes on long press is removed from this list.
     */
    boolean keepItems;
    Context context;
    Listener listener;
    /**
     * Cached pool, so threads are created on demand; each bind of a row with images submits one
     * task.
     */
    private ExecutorService executor;
    /**
     * Indexed by adapter position, created with one slot per item by enterSelectionMode and set to
     * null by exitSelectionMode.
     */
    boolean[] selection;

    public HomeworkAdapter(Context context, List<Homework> items, boolean keepItems, RecyclerView recyclerView, Listener listener) {
        this.context = context;
        this.listener = listener;
        this.keepItems = keepItems;
        this.recyclerView = recyclerView;

        executor = Executors.newCachedThreadPool();
        this.items = new ArrayList<>();
        // A null list gives an empty adapter.
        if (items != null) for (Homework i : items) {
            this.items.add(i.copy());
        }
    }

    /**
     * Tries the cached bitmap first, keyed by the image count, so adding or removing an image
     * misses the old entry and rebuilds. On a miss it decodes the first image, scales and crops it
     * to 240x160, dims it and writes the total count when there are several images, then saves it.
     * No first image ends in a NullPointerException, and opening the stream can throw IOException;
     * the bind task catches both.
     */
    static Bitmap loadThumbnail(Homework homework, Context context) throws IOException {
        Uri thumbnailUri = homework.getImage(0);
        float d = context.getResources().getDisplayMetrics().density;
        if (thumbnailUri == null) throw new NullPointerException();
        Bitmap result = HomeworkFiles.loadBitmap(thumbnailUri, String.valueOf(homework.getImageCount()), context);
        if (result == null) {
            InputStream stream = context.getContentResolver().openInputStream(thumbnailUri);
            try {
                result = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeStream(stream), 240, 160);
                if (homework.getImageCount() > 1) {
                    // Shows the total, e.g. 3 images give "+3".
                    String text = "+" + String.valueOf(homework.getImageCount());
                    BitmapUtils.applyDimming(result, 127);
                    BitmapUtils.drawTextFullBounds(result, text, -1, (int) (d * 20));
                }
                HomeworkFiles.saveBitmap(result, thumbnailUri, String.valueOf(homework.getImageCount()), context);
            } finally {
                // Closed in finally so a failed decode still releases the stream.
                if (stream != null) stream.close();
            }
        }
        return result;
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.homework_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ViewHolder viewHolder = (ViewHolder) holder;
        // Holders are recycled, so the previous row's picture is cleared before the new one loads.
        viewHolder.thumbnail.setImageBitmap(null);
        final Homework homework = items.get(viewHolder.getAdapterPosition());
        viewHolder.checkBox.clearAnimation();
        if (selectionMode) {
            viewHolder.checkBox.setVisibility(View.VISIBLE);
            // Restores this row's saved check state when it is rebound.
            viewHolder.checkBox.setChecked(selection[viewHolder.getAdapterPosition()]);
            viewHolder.thumbnail.setAlpha(0.2f);
        } else {
            viewHolder.checkBox.setVisibility(View.GONE);
            viewHolder.thumbnail.setAlpha(1.0f);
        }

        final Uri thumbnailUrl = homework.countImages() > 0 ? homework.getImage(0) : null;
        // The tag records which image this holder now waits for; a row without images gets a null
        // tag and starts no task.
        viewHolder.thumbnail.setTag(thumbnailUrl);
        if (homework.countImages() > 0) executor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap result;
                try {
                    if (selectionMode) {
                        Uri imageUri = homework.getImage(0);
                        if (imageUri == null) throw new NullPointerException();
                        // The selection-mode look is cached separately under a "blur_" prefix plus
                        // the image count.
                        result = HomeworkFiles.loadBitmap(imageUri, "blur_" + String.valueOf(homework.getImageCount()), context);
                        if (result == null) {
                            Bitmap source = loadThumbnail(homework, context);
                            if (source == null) throw new NullPointerException();
                            // Works on a mutable copy so that editing and blurring leave the
                            // loaded thumbnail untouched.
                            Bitmap copy = source.copy(source.getConfig(), true);
                            if (ThemeHelper.useTransparentEdges(context)) {
                                result = BitmapUtils.blurImage(copy, 30);
                                if (result == null) throw new NullPointerException();
                                int width = result.getWidth();
                                int height = result.getHeight();
                                // One edge width, 11% of the width, serves both directions, e.g.
                                // 26.4px for a 240px-wide image.
                                float edge = 0.11f * width;
                                // Fade the borders of the blurred thumbnail out to transparency
                                for (int y = 0; y < height; y += 1) {
                                    for (int x = 0; x < width; x += 1) {
                                        float alpha = 1.0f;
                                        if (x < edge) alpha = x / edge;
                                        else if (x > width - edge) alpha = (width - x) / edge;
                                        // This overwrites the horizontal ramp whenever y is in a
                                        // band, so the corner cases below recompute alpha as the
                                        // smaller of both ramps. Example on 240x160 with edge
                                        // 26.4: at x=13.2, y=80 alpha is 0.5; at x=13.2, y=6.6 it
                                        // is min(0.5, 0.25)=0.25.
                                        if (y < edge) alpha = y / edge;
                                        else if (y > height - edge) alpha = (height - y) / edge;
                                        if (x < edge && y < edge) {
                                            alpha = Math.min(x / edge, y / edge);
                                        } else if (x < edge && y > height - edge) {
                                            alpha = Math.min(x / edge, (height - y) / edge);
                                        } else if (x > width - edge && y < edge) {
                                            alpha = Math.min((width - x) / edge, y / edge);
                                        } else if (x > width - edge && y > height - edge) {
                                            alpha = Math.min((width - x) / edge, (height - y) / edge);
                                        }
                                        BitmapUtils.darkenPixel(result, x, y, alpha);
                                    }
                                }
                            } else {
                                // Paint a frame in the window background colour before blurring
                                TypedArray array = context.obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
                                // The fallback is used when the attribute yields no colour.
                                int background = array.getColor(0, 0xFF00FF);
                                array.recycle();
                                // Four strips of 11% along each side together frame the picture in
                                // the background colour; blurring afterwards lets the frame blend
                                // into the window.
                                BitmapUtils.fillOpaqueRect(copy, new BitmapUtils.FractionalRect(0.0f, 0.0f, 1.0f, 0.11f), background);
                                BitmapUtils.fillOpaqueRect(copy, new BitmapUtils.FractionalRect(0.0f, 0.0f, 0.11f, 1.0f), background);
                                BitmapUtils.fillOpaqueRect(copy, new BitmapUtils.FractionalRect(0.89f, 0.0f, 1.0f, 1.0f), background);
                                BitmapUtils.fillOpaqueRect(copy, new BitmapUtils.FractionalRect(0.0f, 0.89f, 1.0f, 1.0f), background);
                                result = BitmapUtils.blurImage(copy, 30);
                                HomeworkFiles.saveBitmap(result, imageUri, "blur_" + String.valueOf(homework.getImageCount()), context);
                            }
                        }
                    } else {
                        result = loadThumbnail(homework, context);
                    }
                    // Checked here to skip posting for a holder already rebound to another image,
                    // and checked again on the UI thread because the holder can be rebound in
                    // between.
                    if (thumbnailUrl.equals(viewHolder.thumbnail.getTag())) {
                        final Bitmap finalResult = result;
                        viewHolder.thumbnail.post(new Runnable() {
                            @Override
                            public void run() {
                                if (thumbnailUrl.equals(viewHolder.thumbnail.getTag())) viewHolder.thumbnail.setImageBitmap(finalResult);
                            }
                        });
                    }
                } catch (Exception e) {
                    // Any failure, including the deliberate NullPointerExceptions above, leaves
                    // the row blank if it still wants this image.
                    viewHolder.thumbnail.post(new Runnable() {
                        @Override
                        public void run() {
                            if (thumbnailUrl.equals(viewHolder.thumbnail.getTag())) viewHolder.thumbnail.setImageBitmap(null);
                        }
                    });
                }
            }
        });

        // Month-day, abbreviated weekday and time, e.g. "3/14 Tue 09:00" depending on the resource
        // patterns.
        String dateFormat = context.getResources().getString(R.string.month_day_pattern)
                + " EEE " + context.getResources().getString(R.string.time_pattern);
        String dueDate = homework.due.format(DateTimeFormatter.ofPattern(dateFormat));
        viewHolder.dateText.setText(dueDate);

        viewHolder.subjectText.setText(homework.course);

        String detail = homework.detail;
        if (detail.isEmpty()) {
            detail = (String) context.getResources().getText(R.string.detail_none);
        }
        String shortDetail;
        if (detail == null) {
            shortDetail = "";
        } else {
            // Collapses whitespace runs, then cuts to 11 characters plus "...", e.g. "Read
            // chapter\n five" becomes "Read chapter five" and then "Read chapte...".
            shortDetail = detail.trim().replaceAll("\\s+", " ");
            if (shortDetail.length() > 11) {
                shortDetail = shortDetail.substring(0, 11) + "...";
            }
        }
        viewHolder.detailText.setText(shortDetail);
        viewHolder.colorBar.setBackgroundColor(homework.getState().getColor(context));
    }

    /**
     * Starts with every item unselected and rebinds all rows so the check boxes appear.
     */
    public final void enterSelectionMode() {
        selectionMode = true;
        selection = new boolean[getItemCount()];
        notifyItemRangeChanged(0, getItemCount());
    }

    /**
     * Always 0 outside selection mode, so callers need not check the array.
     */
    public final int countSelected() {
        if (!selectionMode) return 0;
        int count = 0;
        for (boolean i : selection) if (i) count += 1;
        return count;
    }

    /**
     * The current animator is saved as ia and restored once the changes below have been applied. A
     * status of 3 rebinds the rows with no animator at all. A status of 2 deletes every selected
     * item and reports the selection to the listener before the array is cleared.
     */
    public final void exitSelectionMode(int status) {
        final RecyclerView.ItemAnimator ia = recyclerView.getItemAnimator();
        selectionMode = false;
        // Removed before notifying so the rebind is not animated.
        if (status == 3) recyclerView.setItemAnimator(null);
        notifyItemRangeChanged(0, getItemCount());
        if (status == 2) {
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            int removed = 0;
            // Each removal shifts later items down, so removed is subtracted; e.g. selection
            // [true,false,true] removes index 0 and then index 2-1=1.
            for (int i = 0; i < selection.length; i += 1) {
                if (selection[i]) {
                    items.remove(i - removed);
                    notifyItemRemoved(i - removed);
                    removed += 1;
                }
            }
            // Receives the array with the original positions, before it is set to null below.
            listener.onSelectedItemsDeleted(selection);
        }
        selection = null;
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                // With a fixed size the list applies the changes on a later animation frame.
                if (recyclerView.hasPendingAdapterUpdates()) {
                    // Pending updates are applied on a later frame, so the check repeats on the
                    // next animation frame until none are left.
                    ViewCompat.postOnAnimation(recyclerView, this);
                    return;
                }
                RecyclerView.ItemAnimator current = recyclerView.getItemAnimator();
                // With no animator it is restored at once; otherwise it is restored only after
                // running animations finish, so they are not cut short.
                if (current == null) recyclerView.setItemAnimator(ia);
                else current.isRunning(new RecyclerView.ItemAnimator.ItemAnimatorFinishedListener() {
                    @Override
                    public void onAnimationsFinished() {
                        recyclerView.setItemAnimator(ia);
                    }
                });
            }
        });
    }

    /**
     * Selects everything unless everything is already selected, in which case it clears all;
     * requires selection mode because it reads selection directly.
     */
    public final void toggleSelectAll() {
        boolean newState = countSelected() != getItemCount();
        int i;
        for (i = 0; i < selection.length; i += 1) {
            selection[i] = newState;
            ViewHolder holder = (ViewHolder) recyclerView.findViewHolderForAdapterPosition(i);
            // A visible box that needs to change is toggled directly, which also runs
            // onCheckedChanged; every other row is rebound so it reads the updated array.
            if (holder != null && holder.checkBox.isChecked() != newState) {
                holder.checkBox.setChecked(newState);
            } else notifyItemChanged(i);
        }
        // Reports the final count after the loop, since rebound rows do not report on their own.
        listener.onSelectionChanged(countSelected());
    }

    public interface Listener {
        void onSelectedItemsDeleted(boolean[] selection);

        void onStatusChanged(int position);

        void onSelectionChanged(int selectedItemsCount);

        void onItemClick(int position);
    }

    /**
     * The holder itself handles row clicks, long presses and check changes, using the adapter's
     * state.
     */
    public final class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener, CompoundButton.OnCheckedChangeListener {
        ImageView thumbnail;
        TextView dateText;
        TextView subjectText;
        TextView detailText;
        View colorBar;
        CheckBox checkBox;

        public ViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
            thumbnail = (ImageView) view.findViewById(R.id.homework_image);
            dateText = (TextView) view.findViewById(R.id.content_text);
            subjectText = (TextView) view.findViewById(R.id.subject_text);
            detailText = (TextView) view.findViewById(R.id.detail_text);
            colorBar = view.findViewById(R.id.homework_item_color);
            checkBox = (CheckBox) view.findViewById(R.id.homework_checkBox);
            checkBox.setOnCheckedChangeListener(this);
        }

        @Override
        public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (selectionMode) {
                // Outside selection mode check changes are ignored; inside it the array slot for
                // this position follows the box.
                selection[getAdapterPosition()] = isChecked;
                listener.onSelectionChanged(countSelected());
            }
        }

        @Override
        public final void onClick(View v) {
            // In selection mode a tap on the row toggles the box, which records the change through
            // onCheckedChanged.
            if (selectionMode) checkBox.performClick();
            else if (listener != null) {
                int position = getAdapterPosition();
                // -1 is RecyclerView.NO_POSITION, seen while the row is being removed or laid out.
                if (position != -1) listener.onItemClick(position);
            }
        }

        @Override
        public final boolean onLongClick(View v) {
            if (selectionMode) {
                checkBox.performClick();
            } else {
                int position = getAdapterPosition();
                if (position == -1) return false;
                HomeworkState oldState = items.get(position).getState();
                // The next state comes from the current state and the homework's due time; the bar
                // shows it at once.
                HomeworkState newState = oldState.getStateAt(items.get(position).due);
                colorBar.setBackgroundColor(newState.getColor(context));

                boolean backward;

                // backward is false from Unfinished, true from Finished only when going back to
                // Unfinished, and true from any other state; it is passed to the animator that
                // runs the removal.
                switch (oldState) {
                    case Unfinished:
                        backward = false;
                        break;
                    case Finished:
                        backward = newState == HomeworkState.Unfinished;
                        break;
                    default:
                        backward = true;
                        break;
                }

                items.get(position).state = newState;
                if (!keepItems) {
                    items.remove(position);
                    // The animator is set before the removal notice so this removal uses it.
                    recyclerView.setItemAnimator(new HomeworkItemAnimator(backward));
                    notifyItemRemoved(position);
                }
                // Reports the position the row had when pressed, even if it was just removed.
                if (listener != null) listener.onStatusChanged(position);
            }
            // Returning true consumes the long press so no click follows it.
            return true;
        }
    }
}
