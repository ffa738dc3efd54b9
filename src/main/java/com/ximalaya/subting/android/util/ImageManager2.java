/*
 * Loads pictures from URLs into ImageViews. displayImage first shows a placeholder, then uses a
 * memory cache hit if one exists, otherwise downloads on AsyncTask's pool and sets the bitmap on
 * the main thread. A weak map from each view to the url it last asked for stops a late download
 * from overwriting a reused view. The single instance from from() owns both the cache and the map.
 */
package com.ximalaya.subting.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.LruCache;
import android.widget.ImageView;

import com.ximalaya.subting.android.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

public class ImageManager2 {
	private static ImageManager2 instance;

	/**
	 * With LruCache's default sizeOf, each entry counts 1, so this holds at most 40 bitmaps
	 * whatever their byte size.
	 */
	private final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(40);
	/** The url each view wants now; a picture that arrives for another url is dropped. */
	private final Map<ImageView, String> wantedUrls = new WeakHashMap<ImageView, String>();

	/**
	 * The context is unused; every caller shares one instance.
	 */
	public static synchronized ImageManager2 from(Context context) {
		if (instance == null) {
			instance = new ImageManager2();
		}
		return instance;
	}

	/**
	 * Shows defaultRes at once (as the image where the view's default_in_src tag is true, else as
	 * its background), then the picture at url once it has loaded. With cache, loaded pictures
	 * stay in a small memory cache.
	 */
	public void displayImage(final ImageView view, final String url, int defaultRes,
			final boolean cache) {
		if (Boolean.TRUE.equals(view.getTag(R.id.default_in_src))) {
			view.setImageResource(defaultRes);
		} else {
			view.setBackgroundResource(defaultRes);
		}
		// Recorded before the null check, so a null url also cancels any earlier load still on its
		// way to this view.
		wantedUrls.put(view, url);
		if (url == null) {
			return;
		}
		// A cache hit replaces the placeholder at once, with no background work.
		Bitmap cached = memoryCache.get(url);
		if (cached != null) {
			view.setImageBitmap(cached);
			return;
		}
		// The pool executor lets several pictures download at the same time instead of one after
		// another.
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				try {
					InputStream in = new URL(url).openStream();
					try {
						// decodeStream gives null for data it cannot decode; onPostExecute ignores
						// that.
						return BitmapFactory.decodeStream(in);
					} finally {
						in.close();
					}
				} catch (IOException e) {
					Logger.log("图片加载失败：" + url + " " + e.getMessage() + Logger.getLineInfo());
					return null;
				}
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				if (bitmap == null) {
					return;
				}
				if (cache) {
					// Cached even when the view has moved on, so the download still serves the
					// next request for this url.
					memoryCache.put(url, bitmap);
				}
				// Example: a row asks for A, is reused and asks for B, and then A arrives. The map
				// now holds B, so A is cached but not shown.
				if (url.equals(wantedUrls.get(view))) {
					view.setImageBitmap(bitmap);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
