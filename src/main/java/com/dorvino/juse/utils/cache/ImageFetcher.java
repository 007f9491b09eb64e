package com.dorvino.juse.utils.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import com.dorvino.juse.utils.ThreadPool;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads images over HTTP off the main thread, scaled to about width x height, into an
 * {@link ImageCache}; the loading image is shown meanwhile. The cache lives in memory only, so
 * flushCache and closeCache have nothing to write.
 */
public class ImageFetcher {

	private final int width;
	private final int height;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private ImageCache imageCache;
	private boolean fadeIn;
	private volatile boolean exitTasksEarly;
	private int loadingImage;

	public ImageFetcher(Context context, int width, int height) {
		this.width = width;
		this.height = height;
	}

	public void addImageCache(ImageCache.ImageCacheRetain retain, ImageCache.ImageCacheParams params) {
		imageCache = ImageCache.getInstance(retain, params);
	}

	public void setImageFadeIn(boolean fadeIn) {
		this.fadeIn = fadeIn;
	}

	public void setExitTasksEarly(boolean exitTasksEarly) {
		this.exitTasksEarly = exitTasksEarly;
	}

	public void setLoadingImage(int resId) {
		loadingImage = resId;
	}

	public void loadImage(final String url, final ImageView imageView) {
		imageView.setTag(url);
		Bitmap cached = TextUtils.isEmpty(url) || imageCache == null ? null : imageCache.getBitmapFromMemCache(url);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		imageView.setImageResource(loadingImage);
		if (TextUtils.isEmpty(url))
			return;
		ThreadPool.getInstance().executeTask(new Runnable() {
			@Override
			public void run() {
				if (exitTasksEarly)
					return;
				final Bitmap bitmap = download(url);
				if (bitmap == null)
					return;
				if (imageCache != null)
					imageCache.addBitmapToCache(url, bitmap);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (exitTasksEarly || !url.equals(imageView.getTag()))
							return;
						imageView.setImageBitmap(bitmap);
						if (fadeIn) {
							imageView.setAlpha(0f);
							imageView.animate().alpha(1f).setDuration(200);
						}
					}
				});
			}
		});
	}

	private Bitmap download(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) != -1;)
				out.write(buf, 0, n);
			byte[] data = out.toByteArray();
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			int sample = 1;
			while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height)
				sample *= 2;
			options.inJustDecodeBounds = false;
			options.inSampleSize = sample;
			return BitmapFactory.decodeByteArray(data, 0, data.length, options);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	public void flushCache() {
	}

	public void closeCache() {
	}
}
