/*
 * Holds a list view's items and answers the count, the item and the row id from them; subclasses
 * supply getView.
 */
package com.zallevik.video.to.mp3cutter.converter.adapter;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over a List of items; subclasses build the row views.
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

    private List<T> data = new ArrayList<T>();

    /**
     * Null becomes an empty list so getCount keeps working. The given list is kept, not copied,
     * and the view is told to refresh.
     */
    public void setData(List<T> data) {
        this.data = data != null ? data : new ArrayList<T>();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
