// Stand-in for FlexibleAdapter's eu.davidea.flexibleadapter.items.AbstractHeaderItem (the library
// is not served for the support library).
package eu.davidea.flexibleadapter.items;

import eu.davidea.viewholders.FlexibleViewHolder;

/**
 * Base of section headers. Headers are shown only while the adapter displays headers.
 */
public abstract class AbstractHeaderItem<VH extends FlexibleViewHolder> extends AbstractFlexibleItem<VH>
        implements IHeader<VH> {

    @Override
    public boolean isSelectable() {
        return false;
    }
}
