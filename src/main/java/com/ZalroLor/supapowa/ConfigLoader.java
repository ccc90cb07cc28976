/*
 * Reads the gallery id from the app's integer resources on each call.
 */
package com.ZalroLor.supapowa;

import android.content.Context;

public final class ConfigLoader {

	public static int loadGalleryId(Context context)
	{
		return context.getResources().getInteger(R.integer.gallery_id);
	}
}
