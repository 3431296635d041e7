// Stand-in for FlexibleAdapter's eu.davidea.flexibleadapter.items.IFlexible (the library is not
// served for the support library); only the members the app uses.
package eu.davidea.flexibleadapter.items;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.List;

import eu.davidea.flexibleadapter.FlexibleAdapter;

/**
 * An item of a {@link FlexibleAdapter}: it names its layout, creates its view holder and binds it.
 */
public interface IFlexible<VH extends RecyclerView.ViewHolder> {

    boolean isEnabled();

    /** A hidden item is left out of the shown list. */
    boolean isHidden();

    boolean isSelectable();

    boolean isDraggable();

    boolean isSwipeable();

    /** The layout inflated for this item; also its view type. */
    int getLayoutRes();

    VH createViewHolder(View view, FlexibleAdapter adapter);

    void bindViewHolder(FlexibleAdapter adapter, VH holder, int position, List payloads);
}
