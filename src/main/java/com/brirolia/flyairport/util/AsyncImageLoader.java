/*
 * Fetches images on a pool of three threads and caches each successful decode by URL. The cache
 * uses soft references, so entries can be cleared under memory pressure and the next request
 * downloads the image again. Cache, pool and handler are static and shared by every caller.
 */
package com.brirolia.flyairport.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images from the server's URLs off the main thread and keeps them in a process-wide cache.
 * The callback always comes on the main thread with the URL it was asked for: with the image,
 * with null when the load failed, and also on a cache hit.
 */
public class AsyncImageLoader {

	/**
	 * Guarded by synchronizing on the map itself, because worker threads write while the calling
	 * thread reads.
	 */
	private static final HashMap<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();
	/**
	 * At most three downloads run at once; further requests wait in the pool's queue.
	 */
	private static final ExecutorService executor = Executors.newFixedThreadPool(3);
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	public interface ImageCallback {
		public void imageloaded(Drawable imageDrawable, String imageUrl);
	}

	/**
	 * Returns the cached drawable (a BitmapDrawable) or null; the callback, when given, follows.
	 */
	public static Drawable loadDrawable(final String imageUrl, final ImageCallback imageCallback) {
		Drawable cached = null;
		if (imageUrl != null && imageUrl.length() > 0) {
			synchronized (imageCache) {
				SoftReference<Drawable> ref = imageCache.get(imageUrl);
				if (ref != null) {
					cached = ref.get();
				}
			}
		}
		// A cache hit returns the drawable and still posts the callback, so a caller that uses
		// both gets the image twice. A null or empty URL posts null.
		if (cached != null || imageUrl == null || imageUrl.length() == 0) {
			deliver(imageCallback, cached, imageUrl);
			return cached;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				Drawable drawable = loadImageFromUrl(imageUrl);
				// Failed loads are not cached, so the next call for that URL tries again.
				if (drawable != null) {
					synchronized (imageCache) {
						imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
					}
				}
				deliver(imageCallback, drawable, imageUrl);
			}
		});
		return null;
	}

	private static void deliver(final ImageCallback imageCallback, final Drawable drawable,
			final String imageUrl) {
		if (imageCallback == null) {
			return;
		}
		// Always posted, even when already on the main thread, so the callback runs after
		// loadDrawable has returned.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				imageCallback.imageloaded(drawable, imageUrl);
			}
		});
	}

	private static Drawable loadImageFromUrl(String imageUrl) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(imageUrl).openConnection();
			// Ten seconds to connect and twenty to read. A timeout lands in the catch and gives
			// null.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			// Any status other than 200 gives null without reading the body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			try {
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				// Null when the bytes cannot be decoded as an image.
				return bitmap == null ? null : new BitmapDrawable(bitmap);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
