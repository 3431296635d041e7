// Stand-in for FlexibleAdapter's eu.davidea.flexibleadapter.items.AbstractFlexibleItem (the
// library is not served for the support library); only the members the app uses.
package eu.davidea.flexibleadapter.items;

import android.support.v7.widget.RecyclerView;

/**
 * Base item: enabled, shown and selectable unless a subclass says otherwise. The adapter compares
 * items with equals, so each item must define it.
 */
public abstract class AbstractFlexibleItem<VH extends RecyclerView.ViewHolder> implements IFlexible<VH> {

    @Override
    public abstract boolean equals(Object o);

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public boolean isHidden() {
        return false;
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public boolean isDraggable() {
        return false;
    }

    @Override
    public boolean isSwipeable() {
        return false;
    }
}
