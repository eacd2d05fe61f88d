/*
 * ArrayAdapter that shows each SpinnerItem's name. The closed spinner uses the
 * spinner_selected_item layout and the dropdown rows use spinner_list_item. Dropdown rows cache
 * their TextView in a holder stored as the view tag, while the closed view looks it up on each
 * call.
 */
package com.zallevik.video.to.mp3cutter.converter.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zallevik.video.to.mp3cutter.converter.R;

import java.util.List;

public class CustomSpinnerAdapter extends ArrayAdapter<SpinnerItem> {
    private Context context;
    List<SpinnerItem> items = null;

    public CustomSpinnerAdapter(Context context, List<SpinnerItem> list) {
        super(context, R.layout.spinner_selected_item, list);
        this.context = context;
        this.items = list;
    }

    @Override
    public View getDropDownView(int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            LayoutInflater layoutInflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
            view = layoutInflater.inflate(R.layout.spinner_list_item,viewGroup, false);
        }
        if (view.getTag() == null) {
            SpinnerViewHolder spinnerViewHolder = new SpinnerViewHolder();
            spinnerViewHolder.label = (TextView) view.findViewById(R.id.text);
            view.setTag(spinnerViewHolder);
        }
        SpinnerItem spinnerItem = this.items.get(position);
        SpinnerViewHolder spinnerViewHolder = (SpinnerViewHolder)view.getTag();
        spinnerViewHolder.label.setText(spinnerItem.getName());
        return view;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = ((LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.spinner_selected_item,null);
        }
        TextView textView = (TextView) view.findViewById(R.id.text);          
        SpinnerItem spinnerItem = this.items.get(position);
        textView.setText(spinnerItem.getName());
        return view;
    }

    /**
     * Caches the dropdown row's label so a recycled view skips findViewById.
     */
    private static final class SpinnerViewHolder {
        TextView label;

        private SpinnerViewHolder() {
        }
    }

}
