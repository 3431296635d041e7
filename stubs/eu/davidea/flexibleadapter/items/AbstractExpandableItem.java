// Stand-in for FlexibleAdapter's eu.davidea.flexibleadapter.items.AbstractExpandableItem (the
// library is not served for the support library); only the members the app uses.
package eu.davidea.flexibleadapter.items;

import java.util.List;

import eu.davidea.viewholders.ExpandableViewHolder;

/**
 * An item with sub items; the adapter shows the sub items under it while it is expanded.
 */
public abstract class AbstractExpandableItem<VH extends ExpandableViewHolder, S extends IFlexible>
        extends AbstractFlexibleItem<VH> {

    protected boolean mExpanded = false;
    protected List<S> mSubItems;

    public boolean isExpanded() {
        return mExpanded;
    }

    public void setExpanded(boolean expanded) {
        mExpanded = expanded;
    }

    public List<S> getSubItems() {
        return mSubItems;
    }
}
