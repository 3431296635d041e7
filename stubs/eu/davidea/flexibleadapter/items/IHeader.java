// Stand-in for FlexibleAdapter's eu.davidea.flexibleadapter.items.IHeader (the library is not
// served for the support library).
package eu.davidea.flexibleadapter.items;

import android.support.v7.widget.RecyclerView;

/**
 * A section header; the adapter shows it before the first item of its section.
 */
public interface IHeader<VH extends RecyclerView.ViewHolder> extends IFlexible<VH> {
}
