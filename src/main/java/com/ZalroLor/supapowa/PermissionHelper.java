/*
 * Small checks and a message used around setting a wallpaper: hasWallpaperPermission always
 * answers true, isMarshmallowOrLater compares SDK_INT with 23, and handleChooserUnavailable shows
 * the failed_to_set_wallpaper text as a long toast.
 */
package com.ZalroLor.supapowa;

import android.app.Activity;
import android.os.Build;
import android.widget.Toast;

public final class PermissionHelper {

	// Before Android 6.0 the permissions that the manifest asks for, SET_WALLPAPER among them,
	// are all granted at install.
	public static boolean hasWallpaperPermission()
	{
		return true;
	}

	public static boolean isMarshmallowOrLater()
	{
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
	}

	public static void handleChooserUnavailable(Activity activity)
	{
		Toast.makeText(activity, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
	}
}
