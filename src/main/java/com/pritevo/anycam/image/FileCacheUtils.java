package com.pritevo.anycam.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * The on-disk picture cache: one file per key in the app's cache folder "imagecache".
 */
public class FileCacheUtils {

	private final File cacheDir;

	public FileCacheUtils(Context context) {
		cacheDir = new File(context.getCacheDir(), "imagecache");
	}

	public Bitmap getBitmapFromSDCard(String key) {
		File file = new File(cacheDir, key);
		if (!file.isFile()) {
			return null;
		}
		return BitmapFactory.decodeFile(file.getPath());
	}

	public void removeFromSDCard(String key) {
		File file = new File(cacheDir, key);
		if (file.exists()) {
			file.delete();
		}
	}
}
