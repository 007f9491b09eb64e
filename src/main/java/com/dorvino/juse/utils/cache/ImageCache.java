package com.dorvino.juse.utils.cache;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Memory cache of decoded images, keyed by URL, shared through an {@link ImageCacheRetain}.
 */
public class ImageCache {

	/**
	 * Holds the one cache that outlives a screen.
	 */
	public interface ImageCacheRetain {
		ImageCache getImageCache();

		void setImageCache(ImageCache imageCache);
	}

	public static class ImageCacheParams {
		public final String uniqueName;
		public int memCacheSize = 4 * 1024 * 1024;

		public ImageCacheParams(Context context, String uniqueName) {
			this.uniqueName = uniqueName;
		}

		/**
		 * Sizes the memory cache as a share of the app's memory class.
		 */
		public void setMemCacheSizePercent(Context context, float percent) {
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			memCacheSize = Math.round(percent * am.getMemoryClass() * 1024 * 1024);
		}
	}

	private final LruCache<String, Bitmap> memoryCache;

	private ImageCache(ImageCacheParams params) {
		memoryCache = new LruCache<String, Bitmap>(params.memCacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount();
			}
		};
	}

	public static synchronized ImageCache getInstance(ImageCacheRetain retain, ImageCacheParams params) {
		ImageCache cache = retain.getImageCache();
		if (cache == null) {
			cache = new ImageCache(params);
			retain.setImageCache(cache);
		}
		return cache;
	}

	public Bitmap getBitmapFromMemCache(String url) {
		return memoryCache.get(url);
	}

	public void addBitmapToCache(String url, Bitmap bitmap) {
		memoryCache.put(url, bitmap);
	}
}
