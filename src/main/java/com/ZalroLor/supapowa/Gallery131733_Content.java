/*
 * Opens one full-size photo: setupActivity applies the layout and title, then the asset path is
 * built from the index_position extra and handed to ImageLoader with a task bound to the
 * ImageView.
 */
package com.ZalroLor.supapowa;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.ImageView;

/**
 * Shows one photo of the index in full, the one at the index_position extra.
 */
public class Gallery131733_Content extends AndromoActivity {

	@Override
	protected final boolean shouldShowAd()
	{
		return false;
	}

	@Override
	protected final boolean isHomeEnabled()
	{
		return false;
	}

	@Override
	public final String[] getActivityClasses()
	{
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected final String getPageTitle()
	{
		return "Photo";
	}

	@Override
	protected final String getActivityTitle()
	{
		return getString(R.string.Gallery131733_Content_activity_title);
	}

	@Override
	protected final void setPhotoLayout()
	{
		setContentView(R.layout.photo_content_main);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupActivity();

		// A missing extra gives 0, the first photo; the value must be a valid index into the photo
		// files array.
		int position = getIntent().getIntExtra("index_position", 0);
		String[] files = getResources().getStringArray(R.array.Gallery131733_photo_files);
		String fileName = "Gallery131733/gallery_756395_499341_131733/" + files[position];

		ImageView photo = (ImageView)findViewById(R.id.photo);
		// The tag goes on before loading, so ImageLoadTask shows the image only while the view
		// still wants this path.
		photo.setTag(fileName);
		BitmapDrawable image = ImageLoader.getInstance(this).loadImage(fileName, new ImageLoadTask(photo, fileName));
		if(image != null)
		{
			photo.setImageDrawable(image);
			// A cache hit is shown at once, and the cleared tag marks the view as done, as
			// ImageLoadTask does for a miss.
			photo.setTag(null);
		}
	}
}
