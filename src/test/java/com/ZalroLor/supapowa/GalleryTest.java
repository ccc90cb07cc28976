/*
 * Runs the app under Robolectric and checks the gallery from the outside: the launcher grid, asset
 * loading through ImageLoader and ImageLoadTask, opening a photo, and the long-press menu's share
 * and wallpaper paths. Each test starts from StartApp.launch after freshImageCache has emptied the
 * loader. The helpers at the end build the context menu, read the chooser's inner intent, poll
 * until background loads land, and compare images by centre pixel or by raw bytes.
 */
package com.ZalroLor.supapowa;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

	static final String FOLDER = "Gallery131733/gallery_756395_499341_131733/";
	static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

	/**
	 * Read per test instance from the app's resources; grid cell i pairs thumbnails[i] with
	 * photos[i], and the tap and long-press tests rely on that.
	 */
	Application app = RuntimeEnvironment.getApplication();
	String[] photos = app.getResources().getStringArray(R.array.Gallery131733_photo_files);
	String[] thumbnails = app.getResources().getStringArray(R.array.Gallery131733_photo_index_files);

	@Before
	public void freshImageCache() {
		// ImageLoader keeps its cache in a static singleton. Clearing it gives each test an empty
		// cache; otherwise a path decoded by an earlier test would already be a hit.
		ReflectionHelpers.setStaticField(ImageLoader.class, "instance", null);
	}

	@Test
	public void launcherShowsTitleAndOneCellPerPhotoWithoutAds() throws Exception {
		Activity activity = StartApp.launch();
		assertTrue(activity instanceof Gallery131733);
		assertEquals(app.getString(R.string.Gallery131733_activity_title), activity.getTitle().toString());
		RecyclerView grid = activity.findViewById(R.id.recycler);
		assertTrue(grid.getLayoutManager() instanceof GridLayoutManager);
		// getChildCount counts only laid-out cells, so it equals the thumbnail count only while
		// every cell fits on the test screen.
		assertEquals(thumbnails.length, grid.getChildCount());
		// AdLoader hides this layout because the launcher screen shows no ads.
		assertEquals(View.GONE, activity.findViewById(R.id.contentAdLayout).getVisibility());
	}

	@Test
	public void thumbnailsLoadFromAssetsIntoTheCache() throws Exception {
		RecyclerView grid = StartApp.launch().findViewById(R.id.recycler);
		Set<Integer> colours = new HashSet<>();
		for (int i = 0; i < grid.getChildCount(); i++) {
			ImageView thumbnail = grid.getChildAt(i).findViewById(R.id.thumbnail);
			// A null tag means the image reached the view, either from a cache hit or from
			// ImageLoadTask.onPostExecute.
			waitFor(() -> thumbnail.getTag() == null);
			int colour = centreColour((BitmapDrawable) thumbnail.getDrawable());
			assertEquals(assetColour(FOLDER + thumbnails[i]), colour);
			colours.add(colour);

			// The null task is never run here because the path is already cached; on a miss,
			// executeOnExecutor would be called on null.
			BitmapDrawable cached = ImageLoader.getInstance(app).loadImage(FOLDER + thumbnails[i], null);
			assertSame(thumbnail.getDrawable(), cached);
		}
		// Distinct centre colours show that no two cells got the same image; this needs the
		// thumbnail assets to differ at their centres.
		assertEquals(thumbnails.length, colours.size());
	}

	@Test
	public void loadForAViewRetaggedMeanwhileIsCachedButNotShown() throws Exception {
		ImageView view = new ImageView(app);
		// A tag other than the path stands for a view reused for another photo before the load
		// ends.
		view.setTag("another photo");
		String path = FOLDER + photos[0];
		ImageLoader loader = ImageLoader.getInstance(app);
		assertNull(loader.loadImage(path, new ImageLoadTask(view, path)));
		// Each poll that misses starts a new task, since an AsyncTask runs once; the loop ends
		// when any of them has cached the image.
		waitFor(() -> loader.loadImage(path, new ImageLoadTask(view, path)) != null);
		assertNull(view.getDrawable());
		assertEquals("another photo", view.getTag());
	}

	@Test
	public void tappingACellOpensThatPhoto() throws Exception {
		Activity activity = StartApp.launch();
		RecyclerView grid = activity.findViewById(R.id.recycler);
		grid.getChildAt(1).performClick();

		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Gallery131733_Content.class.getName(), intent.getComponent().getClassName());
		// With -1 as the default, a missing extra fails instead of passing as 0.
		assertEquals(1, intent.getIntExtra("index_position", -1));

		// setup() takes the activity through create, start, resume and visible with the tapped
		// cell's intent.
		Activity content = Robolectric.buildActivity(Gallery131733_Content.class, intent).setup().get();
		ImageView photo = content.findViewById(R.id.photo);
		waitFor(() -> photo.getTag() == null);
		assertEquals(assetColour(FOLDER + photos[1]), centreColour((BitmapDrawable) photo.getDrawable()));
	}

	@Test
	public void longPressOffersWallpaperAndShareAndShareServesThePhoto() throws Exception {
		Activity activity = StartApp.launch();
		ContextMenuBuilder menu = longPress(activity, 2);
		// Group 1 holds the wallpaper item and group 3 holds the share item, whose id is 2.
		assertEquals(2, menu.size());
		assertEquals(1, menu.getItem(0).getGroupId());
		assertEquals(3, menu.getItem(1).getGroupId());
		assertEquals(2, menu.getItem(1).getItemId());

		assertTrue(activity.onContextItemSelected(menu.getItem(1)));
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("com.ZalroLor.supapowa.provider.FileAssetProvider", stream.getAuthority());
		// Read back through the content resolver, the shared URI must give the asset's exact
		// bytes, which is stricter than comparing pixels.
		try (InputStream in = app.getContentResolver().openInputStream(stream)) {
			assertArrayEquals(assetBytes(FOLDER + photos[2]), in.readAllBytes());
		}
	}

	@Test
	public void withoutWallpaperSupportTheMenuHoldsShareAlone() throws Exception {
		String maker = Build.MANUFACTURER;
		// This is the maker that DeviceFeatures.isWallpaperUnsupported matches; the finally block
		// restores the static so it does not carry into later tests.
		ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "Amazon");
		try {
			ContextMenuBuilder menu = longPress(StartApp.launch(), 0);
			assertEquals(1, menu.size());
			assertEquals(3, menu.getItem(0).getGroupId());
		} finally {
			ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", maker);
		}
	}

	@Test
	public void withPermissionThePhotoIsSavedAndTheSetAsChooserStarts() throws Exception {
		// The permission is granted up front, so choosing the wallpaper item saves the photo at
		// once with no permission request.
		shadowOf(app).grantPermissions(WRITE);
		Activity activity = StartApp.launch();
		assertTrue(activity.onContextItemSelected(longPress(activity, 1).getItem(0)));

		Intent attach = setAsChooserTarget(activity);
		assertTrue(attach.getData().toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()));
		String saved = shadowOf(app.getContentResolver()).getInsertStatements().get(0)
				.getContentValues().getAsString(MediaStore.Images.Media.DATA);
		// The first MediaStore insert records the saved file's path, and that file must hold
		// photos[1] byte for byte.
		assertTrue(saved.endsWith(File.separator + "wallpaper.jpg"));
		try (InputStream in = new FileInputStream(saved)) {
			assertArrayEquals(assetBytes(FOLDER + photos[1]), in.readAllBytes());
		}
		assertTrue(ShadowLog.getLogsForTag("AnalyticsTracker").stream().anyMatch(l -> l.msg.contains("Set picture as")));
	}

	@Test
	public void rationaleDialogAsksForThePermissionAndAGrantSetsThePhoto() throws Exception {
		// With a rationale due, a dialog comes before any permission request.
		shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, true);
		Activity activity = StartApp.launch();
		activity.onContextItemSelected(longPress(activity, 0).getItem(0));

		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertNull(shadowOf(activity).getLastRequestedPermission());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work the button click posted to the main looper before the request is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
		// Robolectric records the system permission prompt as a started activity; consuming it
		// here leaves the chooser next in the queue.
		assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());

		shadowOf(app).grantPermissions(WRITE);
		// The shadow is granted too, so the app's permission state matches the result delivered
		// next with the same request code 2.
		activity.onRequestPermissionsResult(2, new String[] { WRITE }, new int[] { PackageManager.PERMISSION_GRANTED });
		assertEquals(Intent.ACTION_ATTACH_DATA, setAsChooserTarget(activity).getAction());
	}

	@Test
	public void deniedPermissionSavesAndStartsNothing() throws Exception {
		Activity activity = StartApp.launch();
		activity.onContextItemSelected(longPress(activity, 0).getItem(0));
		// With no grant and no rationale, the request goes out at once.
		assertArrayEquals(new String[] { WRITE }, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
		assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());

		activity.onRequestPermissionsResult(2, new String[] { WRITE }, new int[] { PackageManager.PERMISSION_DENIED });
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertTrue(shadowOf(app.getContentResolver()).getInsertStatements().isEmpty());
	}

	@Test
	public void withoutAChooserOlderReleasesSetTheWallpaperDirectlyAndToastOnce() throws Exception {
		shadowOf(app).grantPermissions(WRITE);
		// Makes startActivity fail when nothing resolves the intent, so the set-as chooser cannot
		// start.
		shadowOf(app).checkActivities(true);
		Activity activity = StartApp.launch();
		MenuItem wallpaper = longPress(activity, 3).getItem(0);

		// Android 6.0 and later: the user is told that the wallpaper was not set.
		activity.onContextItemSelected(wallpaper);
		assertEquals(app.getString(R.string.failed_to_set_wallpaper), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));

		int sdk = Build.VERSION.SDK_INT;
		// 22 is below Android 6.0, so the direct WallpaperManager path runs; the finally block
		// restores the real SDK_INT for later tests.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
		try {
			activity.onContextItemSelected(wallpaper);
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		}
		assertNotNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));

		// Counted before the two broadcasts: the first WALLPAPER_CHANGED shows the success toast,
		// and the second shows none.
		int toasts = ShadowToast.shownToastCount();
		activity.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
		activity.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
	}

	/** The context menu that a long press on the cell at this position builds. */
	static ContextMenuBuilder longPress(Activity activity, int position) {
		RecyclerView grid = activity.findViewById(R.id.recycler);
		// An empty menu that createContextMenu fills through the cell's context-menu listener; the
		// header check confirms that it is the photo menu.
		ContextMenuBuilder menu = new ContextMenuBuilder(activity);
		grid.getChildAt(position).createContextMenu(menu);
		assertEquals(activity.getString(R.string.photo_context_menu_title), menu.getHeaderTitle().toString());
		return menu;
	}

	static Intent setAsChooserTarget(Activity activity) {
		// getNextStartedActivity removes the intent it returns, so each call reads the next
		// activity in the queue.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// At most 500 rounds of 10 ms, about five seconds; idling the main looper each round lets
		// onPostExecute run.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	static int centreColour(BitmapDrawable image) {
		// The pixel at half the width and height: a 101 by 60 bitmap gives pixel (50, 30).
		return image.getBitmap().getPixel(image.getBitmap().getWidth() / 2, image.getBitmap().getHeight() / 2);
	}

	int assetColour(String path) throws IOException {
		try (InputStream in = app.getAssets().open(path)) {
			// Decoded straight from the asset without ImageLoader, so the comparison checks the
			// loader's result against an independent decode.
			return centreColour(new BitmapDrawable(app.getResources(), BitmapFactory.decodeStream(in)));
		}
	}

	byte[] assetBytes(String path) throws IOException {
		try (InputStream in = app.getAssets().open(path)) {
			return in.readAllBytes();
		}
	}
}
