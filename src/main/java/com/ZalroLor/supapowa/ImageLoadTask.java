/*
 * Carries one asset path from ImageLoader.loadImage to a pool thread for decoding, then back to
 * the UI thread. There the result enters the shared cache, and the ImageView's tag decides whether
 * it is also shown.
 */
package com.ZalroLor.supapowa;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes one asset off the UI thread, caches it, and shows it in the ImageView unless the view
 * has been tagged for another image meanwhile.
 */
public final class ImageLoadTask extends AsyncTask<Void, Void, BitmapDrawable> {

	private final ImageView imageView;
	private final String assetPath;

	public ImageLoadTask(ImageView imageView, String assetPath)
	{
		this.imageView = imageView;
		this.assetPath = assetPath;
	}

	@Override
	protected BitmapDrawable doInBackground(Void... params)
	{
		try (InputStream in = imageView.getContext().getAssets().open(assetPath))
		{
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			// decodeStream gives null for data it cannot read, and then no drawable is made.
			return bitmap != null ? new BitmapDrawable(imageView.getResources(), bitmap) : null;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(BitmapDrawable image)
	{
		// A failed open or decode caches nothing and leaves the view and its tag untouched, so a
		// later load of the path starts over.
		if(image == null)
			return;

		// Cached even when not shown, so the next request for this path is a hit.
		ImageLoader.getInstance(imageView.getContext()).addToCache(assetPath, image);
		if(assetPath.equals(imageView.getTag()))
		{
			imageView.setImageDrawable(image);
			// A null tag tells callers, and the tests, that the view now shows its image.
			imageView.setTag(null);
		}
	}
}
