/*
 * Shows song names in result_row rows and narrows them with a case-insensitive substring filter,
 * keeping each name paired with its path. The full lists allNames and allPaths stay fixed, and the
 * displayed lists start out as the same objects. SongFilter builds matching name and path lists in
 * performFiltering, and publishResults replaces both displayed lists together before refreshing.
 * getView, getCount, getItem and the getNameList/getPathList accessors all read the displayed
 * lists, so positions refer to the filtered order.
 */
package com.zallevik.video.to.mp3cutter.converter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallevik.video.to.mp3cutter.converter.R;
import com.zallevik.video.to.mp3cutter.converter.audiotrimmer.SelectTrack;

import java.util.ArrayList;

public class SonglistAdapterFilter extends BaseAdapter implements Filterable {
    private static LayoutInflater inflater = null;

    SongFilter filter;
    SelectTrack listener;
    int iconResId;

    /**
     * allNames and allPaths must be the same length with matching indices, because filtering takes
     * allPaths.get(i) for each matching allNames.get(i).
     */
    ArrayList<String> allNames;
    ArrayList<String> allPaths;
    ArrayList<String> displayedNames;
    ArrayList<String> displayedPaths;

    public SonglistAdapterFilter(SelectTrack listener, Context ctx, ArrayList<String> names,
                                 ArrayList<String> paths) {
        this.listener = listener;
        this.iconResId = R.drawable.ic_audio;

        this.allNames = this.displayedNames = names;
        this.allPaths = this.displayedPaths = paths;

        inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public class Holder {
        TextView title;
        ImageView icon;
        ImageView moreOptions;
    }

    public int getCount() {
        return displayedNames.size();
    }

    public Filter getFilter() {
        // Created once on first use and then reused, so repeated filter calls share one
        // SongFilter.
        if (filter == null) {
            filter = new SongFilter();
        }
        return filter;
    }

    public String getItem(int position) {
        return displayedNames.get(position);
    }

    /**
     * indexOf finds the first equal name in the displayed list, so duplicate names share an id:
     * with names [a, b, a], position 2 gives id 0.
     */
    public long getItemId(int position) {
        return displayedNames.indexOf(getItem(position));
    }

    public ArrayList<String> getNameList() {
        return displayedNames;
    }

    public ArrayList<String> getPathList() {
        return displayedPaths;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.result_row, null);

            holder = new Holder();
            holder.title = ((TextView) convertView.findViewById(R.id.result_text));
            holder.icon = ((ImageView) convertView.findViewById(R.id.result_image));
            holder.moreOptions = (ImageView) convertView.findViewById(R.id.result_more_options);

            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        String name = this.displayedNames.get(position);
        holder.title.setText(name);
        holder.icon.setImageResource(iconResId);

        // position is an index into the displayed, possibly filtered, lists, which getNameList and
        // getPathList return.
        holder.moreOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onContextPopupMenu(v, position);
                }
            }
        });
        return convertView;
    }

    private final class SongFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults tmp = new FilterResults();
            // A non-empty constraint keeps names that contain it in any letter case: "rock"
            // upper-cases to "ROCK" and matches "Classic Rock Mix". A null or empty constraint
            // restores the full lists.
            if (constraint != null && constraint.length() > 0) {

                ArrayList<String> mName = new ArrayList<String>();
                ArrayList<String> mPath = new ArrayList<String>();
                // The loop keeps the original order, so filtered positions follow the order of
                // allNames.
                for (int i = 0; i < allNames.size(); ++i) {
                    if (allNames.get(i).toUpperCase()
                            .contains(constraint.toString().toUpperCase())) {

                        mName.add(allNames.get(i));
                        mPath.add(allPaths.get(i));
                    }
                }

                tmp.count = mName.size();
                // Names and paths travel together and are swapped together in publishResults.
                tmp.values = new ArrayList[]{mName, mPath};
            } else {

                tmp.count = allNames.size();
                tmp.values = new ArrayList[]{allNames, allPaths};
            }
            return tmp;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            if (results != null) {

                // Null results leave the displayed lists unchanged, but the list is still
                // refreshed.
                displayedNames = ((ArrayList<String>[]) results.values)[0];
                displayedPaths = ((ArrayList<String>[]) results.values)[1];
            }
            notifyDataSetChanged();
        }
    }

}
