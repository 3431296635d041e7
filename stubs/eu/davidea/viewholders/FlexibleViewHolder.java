// Stand-in for FlexibleAdapter's eu.davidea.viewholders.FlexibleViewHolder (the library is not
// served for the support library); only the members the app uses.
package eu.davidea.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import eu.davidea.flexibleadapter.FlexibleAdapter;

/**
 * View holder of a {@link FlexibleAdapter} item. It listens to clicks on its item view; subclasses
 * override {@link #onClick(View)} and call super first.
 */
public abstract class FlexibleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    protected final FlexibleAdapter mAdapter;

    public FlexibleViewHolder(View view, FlexibleAdapter adapter) {
        this(view, adapter, false);
    }

    /**
     * stickyHeader is accepted for the library's signature; the stand-in draws no sticky header.
     */
    public FlexibleViewHolder(View view, FlexibleAdapter adapter, boolean stickyHeader) {
        super(view);
        mAdapter = adapter;
        view.setOnClickListener(this);
    }

    public int getFlexibleAdapterPosition() {
        int position = getAdapterPosition();
        return position == RecyclerView.NO_POSITION ? getLayoutPosition() : position;
    }

    @Override
    public void onClick(View view) {
    }
}
