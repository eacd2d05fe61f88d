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

/**
 * Binds MediaStore video rows to video_row views; the flags argument is ignored and 0 is always
 * passed on.
 */
public class TodoCursorAdapter extends CursorAdapter {
    public TodoCursorAdapter(Context context, Cursor cursor, int flags) {
        super(context, cursor, 0);
    }

    // The newView method is used to inflate a new view and return it,
    // you don't bind any data to the view at this point.
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.video_row, parent, false);
    }

    // The bindView method is used to bind all data to a given view
    // such as setting the text on a TextView.
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Find fields to populate in inflated template

        ImageView iv_image = (ImageView) view.findViewById(R.id.image_preview);
        TextView tv_fileName = (TextView) view.findViewById(R.id.file_name);
        TextView tv_duration = (TextView) view.findViewById(R.id.duration);

        // Extract properties from cursor
        String body = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
        // DURATION is read as text and parsed as an int before formatting; a null duration clears
        // the view's text, which a reused row still holds from another video.
        String duration = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
        int image_id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
        // Populate fields with extracted properties
        tv_fileName.setText(body);
        if (duration != null) {
            tv_duration.setText(TimerUtils.milliSecondsToTimer(Integer.parseInt(duration)));
        } else {
            tv_duration.setText("");
        }

        // The thumbnail source is the video's own content URI built from its _ID, handed to
        // ImageLoader as a string.
        Uri image_path = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, image_id);

        ImageLoader.getInstance().displayImage(image_path.toString(), iv_image);
    }
}
