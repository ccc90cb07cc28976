/*
 * Starts the given intent from the given activity as it is, adding no flags of its own.
 */
package com.ZalroLor.supapowa;

import android.app.Activity;
import android.content.Intent;

public final class ActivityLauncher {

	public static void launch(Activity activity, Intent intent)
	{
		activity.startActivity(intent);
	}
}
