/*
 * Binds each photo album in the list to a folder_row row that shows the album's bucket name and
 * its total item count. A row is inflated only when no recycled view is passed in; its two text
 * views are then cached in an AlbumViewHolder kept as the view's tag, so later calls skip the
 * findViewById lookups.
 */
package com.zallevik.video.to.mp3cutter.converter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zallevik.video.to.mp3cutter.converter.R;
import com.zallevik.video.to.mp3cutter.converter.model.GalleryPhotoAlbum;

public class GalleryAlbumAdapter extends CommonAdapter<GalleryPhotoAlbum> {

	private Context context;

	private final class AlbumViewHolder {
		TextView folderName;
		TextView count;
	}

	public GalleryAlbumAdapter(Context context) {
		this.context = context;
	}

	public View getView(int i, View view, ViewGroup viewgroup) {

		AlbumViewHolder viewHolder;

		if (view == null) {
			LayoutInflater mInflater = (LayoutInflater) context.
					getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			viewHolder = new AlbumViewHolder();
			view = mInflater.inflate(R.layout.folder_row, null);
			viewHolder.folderName = (TextView) view.findViewById(R.id.folder_name);
			viewHolder.count = (TextView) view.findViewById(R.id.count);
		} else {
			viewHolder = (AlbumViewHolder) view.getTag();
		}

		GalleryPhotoAlbum obj = this.getItem(i);
		viewHolder.folderName.setText(obj.getBucketName());
		viewHolder.count.setText(String.valueOf(obj.getTotalCount()));

		// The tag is set on every call, although only a freshly inflated row needs it, because the
		// else branch reads the holder back from the tag.
		view.setTag(viewHolder);

		return view;
	}

}
