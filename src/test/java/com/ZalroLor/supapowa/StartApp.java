/*
 * Resolves the app's launch intent from the package manager and drives the activity it names to
 * the visible state. Tests therefore begin on the screen a user would first see; start() prints
 * that screen's title and cell count.
 */
package com.ZalroLor.supapowa;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app on its host, Robolectric, as the system would: the launcher activity that the
 * manifest names is created, started, resumed and made visible. Not part of the test run:
 * mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	/** The activity that the launcher opens, shown on the screen. */
	static Activity launch() throws ClassNotFoundException {
		Context context = RuntimeEnvironment.getApplication();
		// Null when the manifest names no launcher activity, and the next line then fails on it.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// asSubclass throws ClassCastException if the named class is not an Activity.
		Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
		// Runs the work that setup posted to the main looper; images loading on pool threads still
		// need GalleryTest.waitFor.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	@Test
	public void start() throws Exception {
		Activity activity = launch();
		RecyclerView grid = activity.findViewById(R.id.recycler);
		System.out.println("Started " + activity.getClass().getSimpleName() + ": \"" + activity.getTitle()
				+ "\", " + grid.getChildCount() + " photo cells shown");
	}
}
