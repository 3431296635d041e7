/*
 * Generic subclass of FlexibleAdapter that passes its initial item list straight to the superclass
 * constructor, and that CursorAdapter extends.
 */
package com.dorlania.mobile3.recyclerview;

import java.util.List;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;

/**
 * 适用于{@link android.support.v7.widget.RecyclerView}的Adapter类型
 * @see CursorAdapter
 * @param <T> 子项目类型
 */
public class FlexibleItemAdapter<T extends IFlexible> extends FlexibleAdapter<T> {

    public FlexibleItemAdapter(List<T> items) {
        super(items);
    }


}
