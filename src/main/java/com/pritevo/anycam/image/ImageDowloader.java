package com.pritevo.anycam.image;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Reads a cached picture: from the memory cache first, then from the file cache.
 */
public class ImageDowloader {

	private final FileCacheUtils fileCache;

	public ImageDowloader(Context context) {
		fileCache = new FileCacheUtils(context);
	}

	/**
	 * Returns null when neither cache holds the key.
	 */
	public Bitmap showCacheBitmap(String key) {
		Bitmap bitmap = BitMapLruCacheHelper.getInstance().getBitmapFromMemCache(key);
		if (bitmap != null) {
			return bitmap;
		}
		return fileCache.getBitmapFromSDCard(key);
	}
}
