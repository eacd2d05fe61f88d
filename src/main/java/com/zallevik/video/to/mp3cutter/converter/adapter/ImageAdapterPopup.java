/*
 * Shows sorted media items in video_row_pop_up rows, each with a thumbnail, a duration, a title
 * and a more button that passes the row's position to the listener's onContextPopupMenu. While
 * firstTime is true, each getView starts a ProcessGalleryFile task that fills in the thumbnail,
 * duration and title from the item's path and media type, and records it in pendingTasks. After
 * setFirstTime(false), the next getView instead cancels and clears every recorded task, so rows
 * bound from then on keep the loading image. cancelAll can also be called directly to stop
 * outstanding work.
 */
package com.zallevik.video.to.mp3cutter.converter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallevik.video.to.mp3cutter.converter.R;
import com.zallevik.video.to.mp3cutter.converter.model.MediaObject;
import com.zallevik.video.to.mp3cutter.converter.result.ResultTrimVideo;
import com.zallevik.video.to.mp3cutter.converter.util.ProcessGalleryFile;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ImageAdapterPopup extends CommonAdapter<MediaObject> {

    private static final String TAG = ImageAdapterPopup.class.getSimpleName();

    private Context context;
    private boolean firstTime;
    /**
     * Holds the tasks started by getView that have not been cancelled yet; cancelAll empties it.
     */
    private Set<ProcessGalleryFile> pendingTasks;

    ResultTrimVideo popupListener;

    public ImageAdapterPopup(ResultTrimVideo popupListener, Context context) {
        this.popupListener = popupListener;
        this.context = context;
        this.firstTime = true;
        pendingTasks = new HashSet<>();
    }

    public void cancelAll() {
        // Removing through the iterator lets the loop empty the set while walking it, without a
        // ConcurrentModificationException.
        Iterator<ProcessGalleryFile> it = pendingTasks.iterator();
        while (it.hasNext()) {
            ProcessGalleryFile p = it.next();
            p.cancel(true);
            it.remove();
        }
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewgroup) {

        ViewHolder viewHolder;

        if (view == null) {
            LayoutInflater mInflater = (LayoutInflater) context.
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            viewHolder = new ViewHolder();
            viewHolder.position = i;
            view = mInflater.inflate(R.layout.video_row_pop_up, null);
            viewHolder.imgThumb = (ImageView) view.findViewById(R.id.image_preview);
            viewHolder.videoDuration = (TextView) view.findViewById(R.id.duration);
            viewHolder.title = (TextView) view.findViewById(R.id.file_name);
            viewHolder.more = (ImageView) view.findViewById(R.id.video_more);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // rebind on every call so a recycled row reports its current position
        viewHolder.more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupListener != null) {
                    popupListener.onContextPopupMenu(v, i);
                }
            }
        });
        // Resets the thumbnail to the loading image first, so a recycled row does not show the
        // previous item's thumbnail before its task replaces it.
        viewHolder.imgThumb.setImageResource(R.drawable.loading);

        viewHolder.object = this.getItem(i);

        view.setTag(viewHolder);

        if (firstTime) {
            ProcessGalleryFile task = new ProcessGalleryFile(viewHolder.imgThumb,
                    viewHolder.videoDuration, viewHolder.title, viewHolder.object.getPath(), viewHolder.object.getMediaType());
            if (pendingTasks == null) {
                pendingTasks = new HashSet<ProcessGalleryFile>();
            }
            // Whether a newly built task counts as already pending depends on ProcessGalleryFile's
            // equality. The task is recorded only if execute returns without throwing.
            if (!pendingTasks.contains(task)) {
                try {
                    task.execute();
                    pendingTasks.add(task);
                } catch (Exception e) {
                    // ignore..
                }
            }
        } else {
            // With firstTime false no task is started, and any tasks still recorded are cancelled.
            try {
                cancelAll();
            } catch (Exception e) {
                // ignore..
            }
        }
        return view;
    }

    public static class ViewHolder {
        public int position;
        public MediaObject object;
        public ImageView imgThumb;
        public TextView videoDuration;
        public TextView title;
        public ImageView more;
    }

    @Override
    public void setData(List<MediaObject> data) {
        // Sorts the caller's list in place by MediaObject's natural order before passing it on; a
        // null list is passed on unsorted.
        if (data != null) {
            Collections.sort(data);
        }
        super.setData(data);
    }

    public void setFirstTime(boolean firstTime) {
        this.firstTime = firstTime;
    }
}
