// Stand-in for FlexibleAdapter's eu.davidea.flexibleadapter.FlexibleAdapter (the library is not
// served for the support library); only the members the app uses.
package eu.davidea.flexibleadapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import eu.davidea.flexibleadapter.items.AbstractExpandableItem;
import eu.davidea.flexibleadapter.items.AbstractSectionableItem;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.flexibleadapter.items.IHeader;

/**
 * RecyclerView adapter over a list of {@link IFlexible} items. Each item gives its layout (used as
 * the view type), creates and binds its own view holder. While headers are displayed, the header of
 * a sectionable item is shown before the first item of its section; an expanded item is followed by
 * its sub items. Positions, {@link #getItem(int)} and {@link #getItemCount()} count what is shown.
 */
public class FlexibleAdapter<T extends IFlexible> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<T> mItems;
    private final List<IFlexible> shownItems = new ArrayList<>();
    private boolean headersShown = false;
    private boolean autoCollapseOnExpand = false;
    private boolean animateOnScrolling = false;
    private int lastAnimatedPosition = -1;

    public FlexibleAdapter(List<T> items) {
        mItems = items == null ? new ArrayList<T>() : items;
        buildShownItems();
    }

    public void updateDataSet(List<T> items) {
        updateDataSet(items, false);
    }

    /**
     * Replaces the whole data set. The stand-in never animates the change.
     */
    public void updateDataSet(List<T> items, boolean animate) {
        mItems = items == null ? new ArrayList<T>() : items;
        lastAnimatedPosition = -1;
        buildShownItems();
        notifyDataSetChanged();
    }

    /**
     * The shown item (a header or sub item included) at this position, or null when there is none.
     */
    @SuppressWarnings("unchecked")
    public T getItem(int position) {
        if (position < 0 || position >= shownItems.size()) return null;
        return (T) shownItems.get(position);
    }

    @Override
    public int getItemCount() {
        return shownItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        return shownItems.get(position).getLayoutRes();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        for (IFlexible item : shownItems) {
            if (item.getLayoutRes() == viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
                return item.createViewHolder(view, this);
            }
        }
        throw new IllegalStateException("No item has the layout of view type " + viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindViewHolder(holder, position, Collections.emptyList());
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        IFlexible item = shownItems.get(position);
        holder.itemView.setEnabled(item.isEnabled());
        if (animateOnScrolling && position > lastAnimatedPosition) {
            // Slides up into place the first time it scrolls into view.
            lastAnimatedPosition = position;
            holder.itemView.setTranslationY(holder.itemView.getResources().getDisplayMetrics().density * 24);
            holder.itemView.animate().translationY(0).setDuration(250).start();
        }
        item.bindViewHolder(this, holder, position, payloads);
    }

    /**
     * Items slide into place the first time they are bound after a data set change.
     */
    public FlexibleAdapter<T> setAnimationOnScrolling(boolean enabled) {
        animateOnScrolling = enabled;
        return this;
    }

    public FlexibleAdapter<T> setDisplayHeadersAtStartUp(boolean displayHeaders) {
        if (displayHeaders) showAllHeaders();
        return this;
    }

    private FlexibleAdapter<T> showAllHeaders() {
        if (!headersShown) {
            headersShown = true;
            buildShownItems();
            notifyDataSetChanged();
        }
        return this;
    }

    /**
     * Accepted for the library's API: the stand-in scrolls headers with their sections.
     */
    public FlexibleAdapter<T> setStickyHeaders(boolean sticky) {
        return this;
    }

    public FlexibleAdapter<T> setAutoCollapseOnExpand(boolean collapseOnExpand) {
        autoCollapseOnExpand = collapseOnExpand;
        return this;
    }

    public boolean isExpanded(int position) {
        IFlexible item = getItem(position);
        return item instanceof AbstractExpandableItem && ((AbstractExpandableItem) item).isExpanded();
    }

    /**
     * Shows the sub items of the expandable item at this position; with auto collapse on, every
     * other expanded item is collapsed first.
     */
    public void expand(int position) {
        IFlexible item = getItem(position);
        if (!(item instanceof AbstractExpandableItem) || ((AbstractExpandableItem) item).isExpanded())
            return;
        if (autoCollapseOnExpand) {
            for (T other : mItems) {
                if (other instanceof AbstractExpandableItem) ((AbstractExpandableItem) other).setExpanded(false);
            }
        }
        ((AbstractExpandableItem) item).setExpanded(true);
        buildShownItems();
        notifyDataSetChanged();
    }

    public void collapse(int position) {
        IFlexible item = getItem(position);
        if (!(item instanceof AbstractExpandableItem) || !((AbstractExpandableItem) item).isExpanded())
            return;
        ((AbstractExpandableItem) item).setExpanded(false);
        buildShownItems();
        notifyDataSetChanged();
    }

    public void toggleExpansion(int position) {
        if (isExpanded(position)) collapse(position);
        else expand(position);
    }

    private void buildShownItems() {
        shownItems.clear();
        IHeader lastHeader = null;
        for (T item : mItems) {
            if (item == null || item.isHidden()) continue;
            if (headersShown && item instanceof AbstractSectionableItem) {
                IHeader header = ((AbstractSectionableItem) item).getHeader();
                if (header != null && !header.equals(lastHeader)) shownItems.add(header);
                lastHeader = header;
            }
            shownItems.add(item);
            if (item instanceof AbstractExpandableItem && ((AbstractExpandableItem) item).isExpanded()) {
                List subItems = ((AbstractExpandableItem) item).getSubItems();
                if (subItems == null) continue;
                for (Object subItem : subItems) {
                    if (!((IFlexible) subItem).isHidden()) shownItems.add((IFlexible) subItem);
                }
            }
        }
    }
}
