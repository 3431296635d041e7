// Stand-in for FlexibleAdapter's eu.davidea.viewholders.ExpandableViewHolder (the library is not
// served for the support library); only the members the app uses.
package eu.davidea.viewholders;

import android.view.View;

import eu.davidea.flexibleadapter.FlexibleAdapter;

/**
 * View holder of an expandable item: a click on it expands or collapses its sub items unless
 * {@link #isViewExpandableOnClick()} says no.
 */
public abstract class ExpandableViewHolder extends FlexibleViewHolder {

    public ExpandableViewHolder(View view, FlexibleAdapter adapter) {
        super(view, adapter);
    }

    public ExpandableViewHolder(View view, FlexibleAdapter adapter, boolean stickyHeader) {
        super(view, adapter, stickyHeader);
    }

    protected boolean isViewExpandableOnClick() {
        return true;
    }

    protected void toggleExpansion() {
        mAdapter.toggleExpansion(getFlexibleAdapterPosition());
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (isViewExpandableOnClick()) toggleExpansion();
    }
}
