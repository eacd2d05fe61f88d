/*
 * Fills one gallery row's thumbnail, duration and name views for a media file as a background
 * task. For any type but PHOTO, doInBackground first looks for a video thumbnail in the image
 * loader's memory cache; on a miss it creates a MINI_KIND thumbnail and caches it. onPostExecute
 * then reads the duration on the main thread and sets the views. For PHOTO, no background work is
 * done, and onPostExecute hands the file URI to the image loader at the fixed thumbnail size.
 * Equality and hash go by file path, so tasks for the same file compare equal.
 */
package com.zallevik.video.to.mp3cutter.converter.util;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallevik.video.to.mp3cutter.converter.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.io.File;
import java.io.IOException;

public class ProcessGalleryFile extends AsyncTask<Void, Void, Bitmap> {

  /**
   * These are static and shared by all instances. Each constructor overwrites both with the
   * thumbnail_width dimension, truncated to whole pixels, so 80 applies only until the first task
   * is built.
   */
  private static int thumbnailWidth = 80;
  private static int thumbnailHeight = 80;

  String filePath;
  TextView durationView;
  TextView nameView;
  ImageView thumbnailView;
  MediaType mediaType;
  /** Made only when a video's duration is read, and released right after. */
  MediaMetadataRetriever retriever;

  public ProcessGalleryFile(ImageView thumbnailView, TextView durationView, TextView nameView, String filePath, MediaType mediaType) {
    thumbnailWidth = (int) thumbnailView.getContext().getResources().getDimension(R.dimen.thumbnail_width);
    thumbnailHeight = thumbnailWidth;
    this.filePath = filePath;
    this.durationView = durationView;
    this.nameView = nameView;
    this.thumbnailView = thumbnailView;
    this.mediaType = mediaType;
  }

  @Override
  protected Bitmap doInBackground(Void... params) {
    Bitmap value = null;
    if (mediaType != MediaType.PHOTO) {
      try {
        // The key is the file URI with "_" appended. The put below uses the same key, so later
        // tasks for the same file reuse the frame instead of decoding it again.
        value = ImageLoader.getInstance().getMemoryCache().get(Uri.fromFile(new File(filePath)).toString() + "_");
      } catch (Exception ex) {
      }

      if (value == null) {
        try {
          value = ThumbnailUtils.createVideoThumbnail(filePath,
              MediaStore.Video.Thumbnails.MINI_KIND);
          if (value != null) {
              ImageLoader.getInstance().getMemoryCache().put(Uri.fromFile(new File(filePath)).toString() + "_", value);
          }
        } catch (Exception ex) {
        } catch(OutOfMemoryError ex) {
        }
      }
    }
    return value;
  }

  @Override
  public boolean equals(Object o) {
    if (o != null) {
      if (o instanceof ProcessGalleryFile) {
        ProcessGalleryFile pgf = (ProcessGalleryFile) o;
        // Two tasks with null paths are never equal, and for them hashCode falls back to identity,
        // so equals and hashCode stay consistent.
        if (filePath != null && pgf.filePath != null && filePath.equals(pgf.filePath)) {
          return true;
        }
      }
    }
    return false;
  }

  @Override
  public int hashCode() {
    if (filePath != null) {
      return filePath.hashCode();
    } else {
      return super.hashCode();
    }
  }

  @Override
  protected void onPostExecute(Bitmap value) {
    super.onPostExecute(value);

    if (mediaType == MediaType.PHOTO) {
      // Setup the image task and execute it

        ImageViewAware imageAware = new ImageViewAware(thumbnailView) {
            @Override public int getWidth() {
                return thumbnailWidth;
            }

            @Override public int getHeight() {
                return thumbnailHeight;
            }
        };

        ImageLoader.getInstance().displayImage(Uri.fromFile(new File(filePath)).toString(), imageAware, ImageOption.GALLERY_OPTIONS.getDisplayImageOptions());

    } else {
      // This runs on the main thread, and the retriever is released right after the single read.
      // The name and thumbnail are set only in this branch, so photo rows leave nameView
      // unchanged.
      retriever = new MediaMetadataRetriever();
      durationView.setText(Utils.getDurationMark(filePath, retriever));
      try {
        retriever.release();
      } catch (IOException ex) {
        ex.printStackTrace();
      }
      nameView.setText(new File(filePath).getName());
      thumbnailView.setImageBitmap(value);
    }
  }
}
