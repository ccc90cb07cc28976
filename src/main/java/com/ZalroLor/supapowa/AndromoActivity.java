/*
 * Gives every screen one setup sequence: a subclass supplies its layout, title, home-button choice
 * and ad choice, and calls setupActivity from onCreate after super.onCreate, as
 * Gallery131733_Content does.
 */
package com.ZalroLor.supapowa;

import android.app.Activity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's screens: each one names its layout, titles and whether it shows ads, and
 * setupActivity() puts them in place.
 */
public abstract class AndromoActivity extends AppCompatActivity {

	protected abstract boolean shouldShowAd();

	protected abstract boolean isHomeEnabled();

	public abstract String[] getActivityClasses();

	protected abstract String getPageTitle();

	protected abstract String getActivityTitle();

	protected abstract void setPhotoLayout();

	protected void setupActivity()
	{
		setPhotoLayout();
		setTitle(getActivityTitle());

		// Null when the theme gives no action bar; then only the layout and the title are set.
		ActionBar actionBar = getSupportActionBar();
		if(actionBar != null)
			actionBar.setDisplayHomeAsUpEnabled(isHomeEnabled());
	}

	public static class AdHelper
	{
		// "none" is the ad network of a screen that shows no ads.
		public boolean shouldShowAd(Activity activity, String adNetwork)
		{
			// The equals call is made on the constant, so a null network is not "none" and counts
			// as showing ads.
			return !"none".equals(adNetwork);
		}
	}
}
