/*
 * Sets up the shared ImageLoader once, when the app process starts, so the list adapters can call
 * ImageLoader.getInstance().displayImage for thumbnails.
 */
package com.zallevik.video.to.mp3cutter.converter;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Handler;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class MyApplication extends Application
{
	/**
	 * Resets each view before loading so recycled rows don't show a stale thumbnail. Images are
	 * cached in memory only and decoded as RGB_565, at two bytes per pixel.
	 */
	public static  DisplayImageOptions  options	= new DisplayImageOptions.Builder().resetViewBeforeLoading(true)
			.delayBeforeLoading(100).cacheInMemory(true).cacheOnDisk(false)
			.considerExifParams(false)
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.handler(new Handler()).build();
	@Override
	public void onCreate()
	{
		super.onCreate();

		ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(this)
				.defaultDisplayImageOptions(options).threadPriority(4)
				.build();
		ImageLoader.getInstance().init(configuration);

	}
}
