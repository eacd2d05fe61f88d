/*
 * Lists saved output file paths in result_row rows. Each row shows the path as text, a fixed audio
 * icon and a more-options button that passes the row's position to the ResultExAudio listener.
 * getView reuses recycled rows through a Holder kept in the view's tag.
 */
package com.zallevik.video.to.mp3cutter.converter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallevik.video.to.mp3cutter.converter.R;
import com.zallevik.video.to.mp3cutter.converter.result.ResultExAudio;

import java.util.ArrayList;

public class ResultExAudioAdapter extends BaseAdapter {
    /**
     * Static, so all instances share one inflater, and each constructor replaces it with one from
     * its own context.
     */
    private static LayoutInflater inflater = null;

    ResultExAudio listener;
    int iconResId;

    /**
     * Held by reference, not copied; getCount and getView read it on each call.
     */
    ArrayList<String> paths;

    public ResultExAudioAdapter(ResultExAudio listener, Context ctx, ArrayList<String> paths) {
        this.listener = listener;
        this.iconResId = R.drawable.ic_audio;

        this.paths = paths;

        inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public class Holder {
        TextView title;
        ImageView icon;
        ImageView moreOptions;
    }

    public int getCount() {
        return paths.size();
    }

    /**
     * Returns the position itself rather than the path, so callers that want the path read it from
     * paths.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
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

        String path = paths.get(position);
        holder.title.setText(path);
        holder.icon.setImageResource(iconResId);

        // The listener is replaced on every bind, so a recycled row reports the position it shows
        // now, not the one it was first created for.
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

}
