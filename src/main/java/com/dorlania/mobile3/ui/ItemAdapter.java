/*
 * BaseAdapter over a List that inflates one layout for rows and dropDownResource for drop-down
 * rows, both starting as the same resource. Each view is filled by the optional ViewBinder. If the
 * binder is absent or returns false, the view must be a TextView and gets the item's text. A null
 * list, as after clear(), gives a count of zero.
 */
package com.dorlania.mobile3.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorlania.mobile3.R;

import java.util.Arrays;
import java.util.List;

public class ItemAdapter<T> extends BaseAdapter
{
    private List<T> items;
    private int itemResource;
    /**
     * Public so callers can swap the drop-down layout after construction; getDropDownView reads it
     * on every call.
     */
    public int dropDownResource;
    private ViewBinder<T> viewBinder;
    private LayoutInflater inflater;
    private Context context;

    public interface ViewBinder<T>
    {
        /**
         * Returns true when it has filled the view itself; false makes bindView fall back to
         * setting text on a TextView.
         */
        public boolean bind(View view, T item);
    }

    public ItemAdapter(Context context)
    {
        // The default layout R.layout.actionbar_spinner_item must be a TextView, because no binder
        // is given.
        this(R.layout.actionbar_spinner_item, null, null, context);
    }

    public ItemAdapter(T[] items, Context context)
    {
        // Arrays.asList wraps the array without copying, so later writes to the array show up in
        // the adapter.
        this(R.layout.actionbar_spinner_item,
                null, Arrays.asList(items), context);
    }

    public ItemAdapter(int resource, ViewBinder<T> viewBinder, Context context)
    {
        this(resource, viewBinder, null, context);
    }

    public ItemAdapter(int resource, ViewBinder<T> viewBinder, List<T> items, Context context)
    {
        dropDownResource = resource;
        itemResource = resource;
        this.viewBinder = viewBinder;
        this.items = items;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public final void setItems(List<T> items)
    {
        this.items = items;
        notifyDataSetChanged();
    }

    public final void setItemsArray(T[] items)
    {
        setItems(Arrays.asList(items));
    }

    public final void clear()
    {
        this.items = null;
        notifyDataSetChanged();
    }

    private View bindView(int position, View convertView, ViewGroup parent, int resource)
    {
        View view;

        if (convertView == null)
        {
            view = inflater.inflate(resource, parent, false);
        }
        else
        {
            view = convertView;
        }
        boolean bound = false;
        if (viewBinder != null)
        {
            bound = viewBinder.bind(view, items.get(position));
        }
        if (!bound)
        {
            TextView v;
            try
            {
                // A view that is not a TextView is reported as an IllegalArgumentException that
                // names the missing binder.
                v = (TextView) view;
            }
            catch (ClassCastException e)
            {
                throw new IllegalArgumentException("The resource ID should be a TextView if no ViewBinder is provided", e);
            }
            T item = getItem(position);
            // CharSequence items keep their styling; any other item uses toString(), so a null
            // item throws NullPointerException here.
            v.setText(item instanceof CharSequence ? (CharSequence) item : item.toString());
        }
        return view;
    }

    @Override
    public int getCount()
    {
        return items == null ? 0 : items.size();
    }

    @Override
    public T getItem(int position)
    {
        return items.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The position doubles as the row id.
        return position;
    }

    @Override
    public boolean hasStableIds()
    {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        return bindView(position, convertView, parent, itemResource);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent)
    {
        return bindView(position, convertView, parent, dropDownResource);
    }
}
