package com.pritevo.anycam.image;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * The app-wide memory cache of decoded pictures, keyed by the picture's path with every non-word
 * character removed; it holds at most an eighth of the VM's memory.
 */
public class BitMapLruCacheHelper {

	private static BitMapLruCacheHelper instance;
	private final LruCache<String, Bitmap> memCache;

	private BitMapLruCacheHelper() {
		int cacheKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		memCache = new LruCache<String, Bitmap>(cacheKb) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount() / 1024;
			}
		};
	}

	public static synchronized BitMapLruCacheHelper getInstance() {
		if (instance == null) {
			instance = new BitMapLruCacheHelper();
		}
		return instance;
	}

	public Bitmap getBitmapFromMemCache(String key) {
		return memCache.get(key);
	}

	public void removeBitmapFromMenCache(String key) {
		memCache.remove(key);
	}
}
