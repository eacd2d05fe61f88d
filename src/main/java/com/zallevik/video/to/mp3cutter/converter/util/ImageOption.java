/*
 * Holds one shared Universal Image Loader display configuration for gallery thumbnails, read
 * through getDisplayImageOptions. Images are scaled exactly to the target size, decoded as RGB_565
 * and cached in memory.
 */
package com.zallevik.video.to.mp3cutter.converter.util;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public enum ImageOption {
  GALLERY_OPTIONS(new DisplayImageOptions.Builder()
      .imageScaleType(ImageScaleType.EXACTLY)
      .bitmapConfig(Bitmap.Config.RGB_565)
      .cacheInMemory(true)
      .build());

  private DisplayImageOptions displayOptions;

  private ImageOption(DisplayImageOptions options) {
    this.displayOptions = options;
  }

  public final DisplayImageOptions getDisplayImageOptions() {
    return displayOptions;
  }
}
