/*
 * Tells whether the device's maker, compared without regard to case, is the one the check names.
 */
package com.ZalroLor.supapowa;

import android.os.Build;

public final class DeviceFeatures {

	// Amazon's devices ship no wallpaper support.
	public static boolean isWallpaperUnsupported()
	{
		return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
	}
}
