/*
 * Hides a screen's ad layout when that screen shows no ads; a null layout, or a screen that shows
 * ads, is left as it is.
 */
package com.ZalroLor.supapowa;

import android.view.View;
import android.widget.LinearLayout;

/**
 * Stand-in for the ad network: no ad is loaded. The ad area stays hidden on a screen that shows
 * no ads.
 */
public final class AdLoader {

	public static void loadAd(AndromoActivity activity, LinearLayout adLayout)
	{
		if(adLayout != null && !activity.shouldShowAd())
			adLayout.setVisibility(View.GONE);
	}
}
