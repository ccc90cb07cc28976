/*
 * Holds one process-wide cache from asset path to decoded image. loadImage answers hits at once
 * and starts the caller's ImageLoadTask on a miss, and that task puts its result back through
 * addToCache.
 */
package com.ZalroLor.supapowa;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.LruCache;

/**
 * The app's one image loader: images from the assets, decoded off the UI thread by
 * ImageLoadTask and kept in a memory cache by asset path.
 */
public final class ImageLoader {

	private static ImageLoader instance;

	// An eighth of the app's memory, counted in bytes of bitmap.
	private final LruCache<String, BitmapDrawable> cache = new LruCache<String, BitmapDrawable>((int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String assetPath, BitmapDrawable image) {
			// Entries are sized in bytes to match the limit: at 4 bytes per pixel, a 1080×1920
			// image counts 8,294,400 bytes, so a 256 MB heap's 32 MB limit holds four; the least
			// recently used go first.
			return image.getBitmap().getByteCount();
		}
	};

	public static synchronized ImageLoader getInstance(Context context)
	{
		// Built on the first call; the method is synchronized so two threads cannot each build
		// one.
		if(instance == null)
			instance = new ImageLoader();
		return instance;
	}

	/**
	 * Returns the cached image at once, or null after starting the task that loads it.
	 */
	public BitmapDrawable loadImage(String assetPath, ImageLoadTask task)
	{
		BitmapDrawable image = cache.get(assetPath);
		// Each miss starts the given task, and an AsyncTask runs only once, so callers pass a new
		// task on every call; two misses for one path before the first finishes decode it twice.
		if(image == null)
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		return image;
	}

	void addToCache(String assetPath, BitmapDrawable image)
	{
		cache.put(assetPath, image);
	}
}
