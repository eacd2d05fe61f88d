package com.zallevik.video.to.mp3cutter.converter;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallevik.video.to.mp3cutter.converter.util.TimerUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

public class TodoCursorAdapterPopup extends CursorAdapter {
    public TodoCursorAdapterPopup(Context context, Cursor cursor, int flags) {
        super(context, cursor, 0);
    }

    // The newView method is used to inflate a new view and return it,
    // you don't bind any data to the view at this point.
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.video_row_pop_up, parent, false);
    }

    // The bindView method is used to bind all data to a given view
    // such as setting the text on a TextView.
    @Override
    public void bindView(final View itemView, Context context, Cursor cursor) {
        // Find fields to populate in inflated template

        ImageView iv_image = (ImageView) itemView.findViewById(R.id.image_preview);
        TextView tv_fileName = (TextView) itemView.findViewById(R.id.file_name);
        TextView tv_duration = (TextView) itemView.findViewById(R.id.duration);
        final ImageView imgMore = (ImageView) itemView.findViewById(R.id.video_more);
        // The listener is set again on every bind because row views are reused for other cursor
        // rows.
        imgMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the more icon runs the row's long-click handling, so both gestures act
                // the same.
                itemView.performLongClick();
            }
        });

        // Extract properties from cursor
        String body = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
        String duration = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
        int image_id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
        // Populate fields with extracted properties
        tv_fileName.setText(body);
        if (duration != null) {
            // Non-null duration text is parsed as an int before formatting.
            tv_duration.setText(TimerUtils.milliSecondsToTimer(Integer.parseInt(duration)));
        } else {
            tv_duration.setText("");
        }

        Uri image_path = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, image_id);

        ImageLoader.getInstance().displayImage(image_path.toString(), iv_image);
    }
}
