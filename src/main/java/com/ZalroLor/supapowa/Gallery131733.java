/*
 * Shows a grid of photo thumbnails read from the app's assets. Tapping a thumbnail opens a content
 * activity at that position, and a long press offers a context menu to set the full-size photo as
 * wallpaper or to share it. onCreate registers the wallpaper-change receiver, sizes square
 * thumbnails from the screen and attaches a PhotoAdapter to the RecyclerView. The wallpaper action
 * may first need the storage-write permission, so the chosen position is kept in pendingItemId
 * until onRequestPermissionsResult resumes the work. Then setAsWallpaper copies the asset into the
 * public Pictures folder, finds or creates its MediaStore record and opens a "set as" chooser.
 */
package com.ZalroLor.supapowa;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Gallery131733 extends AndromoActivity {
	
	// Gallery id from the app configuration
	int galleryId = -1;

	//************************************************************************
	// UI State

	private int pendingIndex = -1;
	/**
	 * Read once when the activity is constructed. It gates the wallpaper menu entry, whether
	 * holders get a context menu listener, and both wallpaper routes in setAsWallpaper.
	 */
	private boolean wallpaperEnabled = !DeviceFeatures.isWallpaperUnsupported();
	private boolean shareEnabled = true;
	/**
	 * Set to true just before this activity calls WallpaperManager.setStream, and cleared on
	 * failure or by the receiver. This lets the receiver tell this activity's own change apart
	 * from changes made by others.
	 */
	private boolean wallpaperPending = false;

	
	//************************************************************************
	// Event Handlers

	// Receiver to handle system wallpaper UI
	
	private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver(); 
	
	/**
	 * Registered in onCreate for ACTION_WALLPAPER_CHANGED and unregistered in onDestroy, so it
	 * only receives while this activity exists.
	 */
	private final class WallpaperReceiver extends BroadcastReceiver
	{
	      @Override
	      public final void onReceive(Context context, final Intent intent) 
	      {
	    	  // If we issue a request to change the wallpaper, then a broadcast is received upon it being set 
	    	  // successfully. Only display a message to the user in response to our own wallpaper change, not 
	    	  // from other apps or actions.
	    	  if(wallpaperPending == true) { 
	    	     Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
	    	     // Cleared after the first matching broadcast, so later wallpaper changes from
	    	     // other sources show no toast.
	    	     wallpaperPending = false;
	    	  }    	     
	      }
	};
	
	
	//************************************************************************
	// Ads
	
	// Static ad helper
	private static AndromoActivity.AdHelper adHelper = new AndromoActivity.AdHelper();

	// Whether to show Ads or not
	@Override
	protected final boolean shouldShowAd() 
	{
		// The helper is static, so every instance of this activity shares it.
		return adHelper.shouldShowAd(this,"none");
	}

	
	//************************************************************************
	// Abstract overrides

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
		return "Photo Index";
	}

	@Override
	protected final String getActivityTitle() 
	{
		return getString(R.string.Gallery131733_activity_title);
	}
	
	@Override
	protected final void setPhotoLayout() 
	{
		// The layout must provide the recycler and contentAdLayout ids that onCreate looks up.
		setContentView(R.layout.photo_index_main);
	}
	
	
	//************************************************************************
	// Photo index-specific code


	protected RecyclerView recyclerView;
	/**
	 * Chosen in onCreate from layoutMode: a grid for mode 1, a linear list otherwise.
	 */
	protected RecyclerView.LayoutManager layoutManager;
	PhotoAdapter adapter;
	/**
	 * Holds the request code for the permission request. Only code 2 is handled in
	 * onRequestPermissionsResult.
	 */
	int pendingRequestCode;
	/**
	 * Keeps the adapter position of the photo the user picked, because the permission answer
	 * arrives later in a separate callback.
	 */
	private int pendingItemId;
	
	// dimensions for RecyclerView
	private int thumbnailSize = 0;
	/**
	 * Set in onCreate. It is also the span count of the GridLayoutManager.
	 */
	private int columnCount = 0;
	
	// configuration of RecyclerView
	private int layoutMode = 1;

	
	//************************************************************************
	// Implementation
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(wallpaperReceiver);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}


	@Override
	protected void onStart() {
		super.onStart();
	}
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// listen for broadcasts
		
		IntentFilter f = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		registerReceiver(wallpaperReceiver, f );
	                
	    // The gallery id is only loaded while it still holds its initial -1.
	    if (galleryId == -1)
	    	galleryId = ConfigLoader.loadGalleryId(this);

        setupActivity();

		// grid management
		recyclerView = (RecyclerView)findViewById(R.id.recycler);
		// If the layout has no recycler, the grid setup is skipped, but the ad below is still
		// loaded.
		if(recyclerView != null)
		{
	        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
	        Display display =  wm.getDefaultDisplay();
	         
	        int screenWidth = display.getWidth();
	        int screenHeight = display.getHeight();
	    
			// The starting size is a third of the shorter screen side. For example, a 1080x1920
			// portrait screen gives min(360, 640) = 360, which yields 3 columns, and a 1920x1080
			// landscape screen also starts at 360.
			thumbnailSize = Math.min(screenWidth / 3, screenHeight / 3);
	
			// calculate layout dimensions
			columnCount = screenWidth / thumbnailSize;
			// If the exact quotient exceeds the integer column count, some width is left over and
			// one more column is added. For example, width 1000 with size 333 gives 3 columns
			// against 3.003, so it becomes 4 columns.
			double exactColumnCount = ((double) screenWidth) / thumbnailSize;
			
			if(columnCount < exactColumnCount)
				columnCount++;
			
			// The size is recomputed so the columns fill the width. In landscape, 1920 / 360 = 5
			// against an exact 5.33, so there are 6 columns and the thumbnail size becomes 1920 /
			// 6 = 320. Integer division can leave up to columnCount - 1 pixels unused.
			thumbnailSize = screenWidth / columnCount;
	
	        // Item views have a fixed square size, so content changes need no layout pass of the
	        // RecyclerView itself.
	        recyclerView.setHasFixedSize(true);
	
	        switch(layoutMode)
	        {
	        	case 0:
	        		layoutManager = new LinearLayoutManager(this);
	        				break;
	        				
	        	case 1:
	        		layoutManager = new GridLayoutManager(this, columnCount);
	        				break;

	        	default:
	        		layoutManager = new LinearLayoutManager(this);
	        				break;
	        }
	        
	        recyclerView.setLayoutManager(layoutManager);
	        
	        // The adapter reads its thumbnail list when it is constructed, so the item count is
	        // fixed from this point.
	        adapter = new PhotoAdapter(this);
	        
	        // add any view decorators
	        if(layoutMode == 1)
		        recyclerView.addItemDecoration(new GridSpacingDecoration(this));
	        
	        recyclerView.setAdapter(adapter);
		}

		// Runs whether or not the recycler was found.
		AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
	}
	
	
	//************************************************************************
	// Context menu

	@Override 
	public boolean onContextItemSelected(MenuItem item) {
		
		// onCreateContextMenu stores the adapter position as the menu item id, so here the item id
		// is the photo index.
		int itemId = item.getItemId();
		// Context menu items use the adapter position as their item id, so NO_POSITION cannot be
		// mapped to a photo.
		if (itemId == RecyclerView.NO_POSITION) {
			return super.onContextItemSelected(item);
		}
		
		// The group id selects the action: 1 sets the wallpaper and 3 shares, matching
		// onCreateContextMenu. Group 2 is consumed without doing anything.
		switch (item.getGroupId()) {
		case 1:
			if(wallpaperEnabled)
			{
				// Code 2 is the value onRequestPermissionsResult handles. The position is stored
				// so it survives until that callback.
				pendingRequestCode = 2; // save permissions request						 
				pendingItemId = itemId;
				
				// If the storage-write permission is missing, a request is made, and the break
				// below leaves the switch without setting the wallpaper. The work resumes in
				// onRequestPermissionsResult if the user grants it.
				if (ContextCompat.checkSelfPermission(this,
			            Manifest.permission.WRITE_EXTERNAL_STORAGE)
			            != PackageManager.PERMISSION_GRANTED) {
			
					// Explain to the user why we need to write files
					if (ActivityCompat.shouldShowRequestPermissionRationale(this,
			                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

						// Show an explanation to the user *asynchronously*
						String message = getString(R.string.file_save_permission_request);
						// One listener serves both buttons. Only the positive button leads to the
						// system permission request, so Cancel drops the action.
						DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
							@Override
							public final void onClick(DialogInterface dlgiface, int which) {
								switch (which) {
									case DialogInterface.BUTTON_POSITIVE:
										ActivityCompat.requestPermissions(Gallery131733.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingRequestCode);
										break;
									default:
										break;
								}
							}
						};

						android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, onClickListener).setNegativeButton(android.R.string.cancel, onClickListener);
						android.support.v7.app.AlertDialog alert = builder.create();
						alert.show();

					} else {
			
						// No explanation needed
						ActivityCompat.requestPermissions(this,
										  new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingRequestCode);
					}
					// Leaves the switch, and the method returns true, so the menu selection counts
					// as handled even though the wallpaper is still pending.
					break;
				}
				// Reached only when the permission is already granted.
				setAsWallpaper(pendingItemId);
			}
			break;
		case 2:
			break;
		case 3:
			if(shareEnabled)
			{
				// shareImage returns null when this position has no asset path, and then no
				// activity is started.
				Intent shareIntent = shareEnabled ? shareImage(itemId) : null;
	
				if(shareIntent != null)
					startActivity(shareIntent);
			}
			break;
		default:
			return super.onContextItemSelected(item);
		}
		return true;
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	    switch (requestCode) {
	    
	    	// An empty result array means the request was cancelled. Denial or cancellation simply
	    	// drops the pending wallpaper action.
	    	case 2: {
	    
		        // If request is cancelled, the result arrays are empty.
		        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
		        	// permission was granted
		        	
		        	if(wallpaperEnabled)
		        		setAsWallpaper(pendingItemId);
		        	
		        }
	    	}
	    	break;
	    
	    	default: {
	    		super.onRequestPermissionsResult(requestCode, permissions, grantResults); 
	    		break;
	    	}
	    }
	}
	
	//************************************************************************
	// File Saving

    private Uri saveImageToGallery(int itemId, boolean isWallpaper)
    {
    	Uri uri = null;
    	
        String fromAssetName = getAssetPath(itemId);
        // An empty asset path means the photo list has no file for this position.
        if(fromAssetName == "")
			return null;

        Uri assetUri = Uri.parse(fromAssetName);
        if(assetUri != null)
        {
            String assetFileName = assetUri.getLastPathSegment();
	        // Keeps the extension including the dot, for example "photo.jpg" gives ".jpg".
	        String assetFileType = assetFileName.substring(assetFileName.lastIndexOf(".")); 

	        String fileName = assetFileName;
    		String fileType = assetFileType;

    		if(isWallpaper)
            {
    			// Wallpaper copies share the base name "wallpaper". uniqueFileName adds a counter,
    			// so earlier copies are never overwritten.
    			fileName = "wallpaper";
        		if(assetFileName == null || assetFileName.equals(""))
	    	        fileType = ".jpg";  // default to JPEG 
            }
            else if(assetFileName == null || assetFileName.equals("")) // if not getting ready to set wallpaper, make sure the file has a usable file name
        	{
        		fileName = "image";
        		fileType = ".jpg";  // default to JPEG 
        	}
	        
            // Starting with Froyo, use the standard location for pictures
	        File destImageDirectory = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) 
	        					? new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), 
	                                           File.separator + "Legendary Pokemon Wallpaper")
	                			: new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" 
                                           + File.separator + "Legendary Pokemon Wallpaper"); 
	
	        // The destination folder is created on the first save.
	        if (!destImageDirectory.exists()) 
	            destImageDirectory.mkdirs();
	
	        try 
	        {
	        	String path = destImageDirectory.getAbsolutePath();
	        	String assetFilePath = path != null ? uniqueFileName(path, fileName, fileType) : null;
	        	File assetFile = null;
	        	Uri assetFileUri = null;
	        	
	        	if(assetFilePath != null)
	        	{
	        		assetFileUri = Uri.parse(assetFilePath);
	        		if(assetFileUri != null)
	            		assetFile = new File(assetFileUri.getPath());
	        	}
	            // The destination URI is assigned before the copy and cleared again if the copy
	            // fails, so the caller receives it only for a file that was written.
	            uri = assetFileUri;

	        	if(assetFile != null)
	        	{
	            	// AssetFileDescriptor.openFd only works for assets stored uncompressed in the
	            	// package. Otherwise it throws an IOException, which leads to the catch below
	            	// and a null result.
	            	AssetFileDescriptor assetFd = getResources().getAssets().openFd(fromAssetName);
					copyAsset(assetFd, assetFile);
	    			
	    			// add the file we saved to the gallery
					
		            Intent i = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, assetFileUri);
		            // Asks the media scanner to index the new file so it appears in gallery apps.
		            // Scanning is asynchronous, which is why setAsWallpaper can insert the
		            // MediaStore record itself if the query finds nothing.
		            sendBroadcast(i);
	        	}
	        } 
	        catch (IOException ioex) 
	        {
	            ioex.printStackTrace();
	            uri = null;
	        }
        }
        
    	return uri;
    }
	
    
    /**
     * Maps an adapter position to a full-size asset path inside the gallery's asset folder. An
     * empty array entry gives "", and callers treat "" as no photo.
     */
    private String getAssetPath(int itemId)
    {
        String[] files = getResources().getStringArray(R.array.Gallery131733_photo_files);
        return !files[itemId].equals("") ? "Gallery131733/gallery_756395_499341_131733/" + files[itemId] : "";
    }
    
    private static String uniqueFileName(String srcDir, String fileName, String fileType)
    {
    	String tryName = "";
        File assetFile = null;
        int count = 0;
        
        tryName = fileName+fileType; 
       	assetFile = new File(srcDir,tryName);
       	
       	while(assetFile.exists())
       	{
           	count++;
           	tryName = fileName+count+fileType;
           	assetFile = new File(srcDir,tryName);
       	}

		return "file://"+srcDir+File.separator+tryName;
    }
    
    /**
     * Streams the asset into dest in 8192-byte chunks. Both streams are closed in the finally
     * block, and IOExceptions are logged and then rethrown to the caller.
     */
    private static void copyAsset(AssetFileDescriptor src, File dest) throws IOException {
        BufferedInputStream input = null;
        BufferedOutputStream output = null;
        try {
            byte[] buff = new byte[8192];
            input = new BufferedInputStream(src.createInputStream());
            output = new BufferedOutputStream(new FileOutputStream(dest));
            int bytesRead;
            while ((bytesRead = input.read(buff)) != -1) {
                output.write(buff, 0, bytesRead);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            throw ex;
        } finally {
            try {
                if (input != null)
                    input.close();
                if (output != null)
                    output.close();
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    
    //************************************************************************
    // Set image as wallpaper
    
    private void setAsWallpaper(int itemId)
    {
    	Uri wallpaperUri = null;

    	if(wallpaperEnabled != false)
    	{
	        // Two routes: before Gingerbread, without the wallpaper permission, the asset is
	        // streamed straight to WallpaperManager. Otherwise a saved copy is handed to a "set
	        // as" chooser so another app sets it.
	        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !PermissionHelper.hasWallpaperPermission())
	        {
	        	// Internally set, rather than use the Gallery.
	        	
	            String fromAssetName = getAssetPath(itemId);
	            if(fromAssetName != "")
	            {
		            try 
		            {
		            	// The flag is raised before setStream, so the broadcast that follows
		            	// produces the success toast.
		            	wallpaperPending = true;
		            	
		            	InputStream fis = getResources().getAssets().open(fromAssetName);
			        	WallpaperManager wpm = WallpaperManager.getInstance(this);
			            try
			            {
			            	wpm.setStream(fis);
			            }
			            finally
			            {
			            	// The asset stream is closed even if setStream throws.
			            	fis.close();
			            }

			     		AnalyticsTracker.trackEvent("Photo", "Set as wallpaper", fromAssetName);
			     		AnalyticsTracker.trackAction("Photo", "Set as wallpaper");
		
		            } catch (IOException e) {
		            	wallpaperPending = false;
			            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
		            }
	            }
	        }
	        else // Android 2.3+ or wallpaper permission granted
	        {
	        	if(wallpaperEnabled)
	        	{
		            String fromAssetName = getAssetPath(itemId);
		            if(fromAssetName != "")
		            {
			            // The isWallpaper argument is true here, so the copy is named "wallpaper"
			            // plus a counter when needed.
			            Uri savedUri = saveImageToGallery(itemId, wallpaperEnabled);
			            if(savedUri == null)
			            {
			            	Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
			            	return;
			            }
			            File wallpaperFile = new File(savedUri.getPath());
			            
			            String wallpaperPath = wallpaperFile.getAbsolutePath();
			            // Looks up the MediaStore record for the saved copy by its file path, so
			            // an existing content Uri is reused.
			            Cursor cursor = getContentResolver().query(
		            			MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
			            		new String[] { MediaStore.Images.Media._ID },
			            		MediaStore.Images.Media.DATA + "=? ",
			            		new String[] { wallpaperPath }, null);
			            
		                if (cursor != null && cursor.moveToFirst()) {
		                    int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
		                    wallpaperUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
		                } else if (wallpaperFile.exists()) {
		                    ContentValues values = new ContentValues();
		                    values.put(MediaStore.Images.Media.DATA, wallpaperPath);
		                    wallpaperUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		            	}
		                if (cursor != null)
		                    cursor.close();
	
			            if (wallpaperUri != null)
			            {
			                // ACTION_ATTACH_DATA with an image content Uri lets apps offer "set as
			                // wallpaper" or similar actions. The grant flags let the chosen app
			                // read the Uri.
			                Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
			                intent.setDataAndType(wallpaperUri, "image/*");
			                intent.putExtra("mimeType", "image/*");
			                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			                
			                Intent chooser = Intent.createChooser(intent,  getString(R.string.set_as_chooser_title));
	
			                // Make sure our Activity (or maybe even Application) can kick it off:
			                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			                	
				     		AnalyticsTracker.trackEvent("Photo", "Set picture as", fromAssetName);
				     		AnalyticsTracker.trackAction("Photo", "Set picture as");
			
			                try 
			                {
			                    startActivity(chooser);
			                } 
			                catch (ActivityNotFoundException e) 
			                {
			                    // If no chooser can be shown, Marshmallow and later defer to
			                    // PermissionHelper. Older versions fall back to the same direct
			                    // setStream route used above.
			                    if(PermissionHelper.isMarshmallowOrLater())
			                    {
			                		PermissionHelper.handleChooserUnavailable(this);
			                    } 
			                    else
			                    {
					
						            try 
						            {
							            if (fromAssetName != "")
							            {
							            	try
							            	{
								            	// As in the direct route, the flag is raised before
								            	// setStream so the broadcast produces the success
								            	// toast.
								            	wallpaperPending = true;
								            	
								            	InputStream fis = getResources().getAssets().open(fromAssetName);

									        	WallpaperManager wpm = WallpaperManager.getInstance(this);
									            try
									            {
									            	wpm.setStream(fis);
									            }
									            finally
									            {
									            	fis.close();
									            }
								                    
								     			AnalyticsTracker.trackEvent("Photo", "Set as wallpaper", fromAssetName);
								     			AnalyticsTracker.trackAction("Photo", "Set as wallpaper");
							            	} catch (IOException e1) {
								            	wallpaperPending = false;
									            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
							            	}
							            }
									}
						            catch (NullPointerException e2) {
						            	
						            }
			                    }
			                }
			    		} 
			        }	                    	
	        	}
	        } 
        }
    }

    
    //************************************************************************
    // Image sharing
    
    private Intent shareImage(int itemId)
    {
    	// Builds a chooser around an ACTION_SEND intent for the photo at itemId. It returns null
    	// when that position has no asset path.
    	Intent shareIntent = null;
    	
    	if(shareEnabled)
    	{
	        shareIntent = new Intent(android.content.Intent.ACTION_SEND);
	        shareIntent.setType("image/jpeg");
	        
	        // Add data to the intent, the receiving app will decide what to do with it.
	        String fromAssetName = getAssetPath(itemId);
	        if(fromAssetName != "")
	        {
		        // The stream is a content Uri under this app's FileAssetProvider authority
		        // followed by the asset path. The receiving app reads the asset through that
		        // provider, with no copy saved to storage.
		        Uri image_uri = Uri.parse("content://com.ZalroLor.supapowa.provider.FileAssetProvider/"+fromAssetName);
		        shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, image_uri);
		        
		        shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
	        }
	        else
	        	shareIntent = null;
    	}
    	return shareIntent; 
    }

	//************************************************************************
	//************************************************************************
	// PhotoAdapter
    
	public final class PhotoAdapter extends RecyclerView.Adapter {
		
		/**
		 * Thumbnails come from the photo_index_files array, while wallpaper and share use
		 * photo_files at the same position, so the two arrays are indexed in parallel.
		 */
		private ImageLoader thumbnailLoader = null;
	    int photoIndexArrayId = R.array.Gallery131733_photo_index_files;  // has all the thumbnails
	    Resources resources = getResources();
        /**
         * Read once when the adapter is built. Its length is the item count.
         */
        String[] photoFiles = resources.getStringArray(photoIndexArrayId);
        
		private final LayoutInflater inflater;
		private Context context;
		
		public PhotoAdapter(Context context) {
			
			this.context = context;
			inflater = LayoutInflater.from(context);
			thumbnailLoader = ImageLoader.getInstance(context);
		}

		@Override
		public final int getItemCount() {

			return photoFiles.length;
		}

		//************************************************************************
		// ThumbnailHolder
		
		public final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
			
			ImageView thumbnail = null;
			
			public ThumbnailHolder(View v) {
				super(v);
				v.setOnClickListener(this);
				// A context menu is attached only when at least one of its two actions is enabled.
				if(wallpaperEnabled || shareEnabled)
					v.setOnCreateContextMenuListener(this);
				
				thumbnail = (ImageView)v.findViewById(R.id.thumbnail);
				
				if(thumbnail != null)
					thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
			}

			@Override
			public final void onClick(View view) {

	            // The position is passed as the "index_position" extra to the content activity,
	            // which is loaded by name. If that class is missing, the ClassNotFoundException is
	            // ignored and the tap does nothing.
	            int position = getAdapterPosition();
				
				try 
				{
					Class<?> recordDisplayClass = Class.forName("com.ZalroLor.supapowa.Gallery131733_Content");
					Intent recordActivityIntent = new Intent(Gallery131733.this,recordDisplayClass);
	            	recordActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	            	recordActivityIntent.putExtra("index_position", position);
	            	ActivityLauncher.launch(Gallery131733.this, recordActivityIntent);
				} catch (ClassNotFoundException e) {
				}
			}

			@Override
			public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				
	            // The position becomes the item id of each menu entry, with group 1 for wallpaper
	            // and 3 for share. onContextItemSelected reads both values back.
	            int position = getAdapterPosition();

				menu.setHeaderTitle(R.string.photo_context_menu_title);
				
				if(wallpaperEnabled)
					menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
				if(shareEnabled)
					menu.add(3, position, 0, R.string.photo_context_menu_share);
			}
		}		

		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
			
	        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
	        View v = inflater.inflate(R.layout.index_grid_entry, parent, false);
	        return new ThumbnailHolder(v);
		}

		@Override
		public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			
			ThumbnailHolder tHolder = (ThumbnailHolder)holder;
			
			if(tHolder != null && tHolder.thumbnail != null)
			{
				String fileName = "Gallery131733/gallery_756395_499341_131733/" + photoFiles[position];
				// The tag records which file this view is waiting for. If the loader returns a
				// drawable at once, it is shown and the tag is cleared. Otherwise loadTask
				// receives the view and file name for later loading.
				ImageLoadTask loadTask = new ImageLoadTask(tHolder.thumbnail, fileName);
				
				tHolder.thumbnail.setTag(fileName);
				
				BitmapDrawable image = thumbnailLoader.loadImage(fileName, loadTask);
				if(image != null)
				{
					tHolder.thumbnail.setImageDrawable(image);
					tHolder.thumbnail.setTag(null);
				}
			}
		}
	}
}
