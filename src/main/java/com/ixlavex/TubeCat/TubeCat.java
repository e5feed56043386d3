/*
 * Runs a Cocos2d-x game activity and links a few game commands to Android features. The native
 * library loads with the class, onCreate keeps a static reference to the activity and lays an
 * empty LinearLayout over the GL view, and EasyTracker starts and stops with the activity. Native
 * code sends requests through showDialog, using the title "command" and a keyword in the message.
 * The twitter keyword copies a bundled PNG into a JPEG under PATH, adds it to the MediaStore, and
 * sends the resulting content Uri with the post text in an ACTION_SEND intent.
 */
package com.ixlavex.TubeCat;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.LinearLayout;

import com.google.analytics.tracking.android.EasyTracker;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class TubeCat extends Cocos2dxActivity {

	/**
	 * Folder name added to the external-storage root to build PATH, where shared images are
	 * written.
	 */
	private static final String APPLICATION_NAME = "CAT";

	private static final String TAG = "ImageManager";
	/**
	 * All MediaStore rows made by addImageAsApplication go into this external images table.
	 */
	private static final Uri IMAGE_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

	/**
	 * Worked out once, when the class is initialised, from the external storage directory at that
	 * moment.
	 */
	private static final String PATH =
			Environment.getExternalStorageDirectory().toString()
			+ "/"
			+ APPLICATION_NAME;
	
	/**
	 * Overlay layout added on top of the GL content in onCreate; nothing in the shown code puts
	 * child views in it.
	 */
	private static LinearLayout container;
		

	/**
	 * Set in onCreate, so the static state and twitterPost calls always refer to the most recently
	 * created activity.
	 */
	private static TubeCat me=null;
	static{
		// Loads the native game library when the class is first initialised, so it is in place
		// before the engine starts in onCreate.
		System.loadLibrary("cocos2dcpp");
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		me = this; 
		
		// Must come after super.onCreate, which sets up the game view that this layout covers at
		// full size.
		container = new LinearLayout(me);
		me.addContentView(container, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
	}
	
	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
		// Asks for RGB565 with no alpha channel and a 16-bit depth buffer; the last argument is
		// the stencil size.
		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);    
		// TubeCat should create stencil buffer    
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
		return glSurfaceView;    
	}
	
	@Override
	public void onStart() {
		super.onStart();
        // Paired with activityStop in onStop, so analytics sees each visible period of the
        // activity.
        EasyTracker.getInstance(this).activityStart(this);
	}
	
	@Override
	public void onStop() {
		super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
	}
	
	@Override
	public void showDialog(String pTitle, String pMessage){
		// Takes over the engine's dialog call. Only the title "command" is handled, and the first
		// matching keyword wins in the order twitter, review, ExitAd. ExitAd does nothing, and
		// other titles show no dialog, because super is not called.
		if ( pTitle.equals("command") && pMessage.indexOf("twitter")>=0){
			// The message is split on '@', and the part after the first '@' is used, e.g.
			// "twitter@Hello" posts "Hello".
			String[] str = pMessage.split("@");
			me.twitterPost(str[1]);
			
		}else if ( pTitle.equals("command") && pMessage.indexOf("review")>=0){
			String[] str = pMessage.split("@");
			// Shows a platform dialog with a fixed title and the text after the first '@' as its
			// message.
			super.showDialog("ちくわ猫をレビューしよう!", str[1]);
					
		}else if ( pTitle.equals("command") && pMessage.indexOf("ExitAd")>=0){
			
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
		// Only logs the result; no request code or result is read.
		Log.i("TUBECAT", " onActivResult callback");
	
	}
	
	
	public void twitterPost(String mess){


		// An IOException from opening or closing the asset is caught and ignored, so in that case
		// nothing is shared.
		try{

			InputStream is = getResources().getAssets().open("tubuCatImg.png");
			Bitmap bm = BitmapFactory.decodeStream(is);
			is.close();

			ContentResolver cr = getContentResolver(); 
			// Saves the bitmap as a timestamped JPEG and gets its MediaStore Uri, which is null if
			// writing the file fails.
			Uri imageuri = TubeCat.addImageAsApplication(cr,  bm);

			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_SEND);
			// Matches the JPEG format that addImageAsApplication writes.
			intent.setType("image/jpeg"); 
			intent.putExtra(Intent.EXTRA_STREAM, imageuri);  
			intent.putExtra(Intent.EXTRA_TEXT, mess);  
			startActivity(intent);
		}catch(IOException e){
		}

	}


	 /**
	  * Uses one timestamp-based name, such as "<date>_<time>.jpg", as both the MediaStore title
	  * and the file name, and passes no raw JPEG bytes.
	  */
	 public static Uri addImageAsApplication(ContentResolver cr, Bitmap bitmap) {
         long dateTaken = System.currentTimeMillis();
         String name = createName(dateTaken) + ".jpg";
         return addImageAsApplication(cr, name, dateTaken, PATH, name, bitmap, null);
	 }

	 private static String createName(long dateTaken) {
	        return DateFormat.format("yyyy-MM-dd_kk.mm.ss", dateTaken).toString();
	 }

	 /**
	  * Writes either the bitmap or the raw jpegData to directory/filename, then adds an images row
	  * pointing at that path. An IOException during writing returns null and no row is added.
	  */
	 public static Uri addImageAsApplication(ContentResolver cr, String name,
				long dateTaken, String directory, String filename, Bitmap source, byte[] jpegData) {
		    
		 
		    OutputStream outputStream = null;
		    String filePath = directory + "/" + filename;
		   
		    try {
				File dir = new File(directory);
				
				// Creates any missing parent folders before the file is made.
				if (!dir.exists()) {
					dir.mkdirs();
					Log.d(TAG, dir.toString() + " create");
				}

		        File file = new File(directory, filename);
		        // createNewFile returns false when the file already exists, so nothing is written,
		        // but the row below is still inserted for that path.
		        if (file.createNewFile()) {
		        	outputStream = new FileOutputStream(file);
		            if (source != null) {
		                // Quality 75 of 100; when source is null, the caller's jpegData is written
		                // as given.
		                source.compress(Bitmap.CompressFormat.JPEG, 75, outputStream);
		            } else {
		                outputStream.write(jpegData);
		            }
		        }
		    } catch (FileNotFoundException ex) {
		        Log.w(TAG, ex);
		        return null;
		    } catch (IOException ex) {
		        Log.w(TAG, ex);
		        return null;
		    } finally {
		        // Closes the stream on every path, including early returns, and ignores errors
		        // from close.
		        if (outputStream != null) {
		            try {
		                outputStream.close();
		            } catch (Throwable t) {
		            }
		        }
		    }

		    // 7 is only an initial capacity; five values are put.
		    ContentValues values = new ContentValues(7);
		    values.put(MediaStore.Images.Media.TITLE, name);
		    values.put(MediaStore.Images.Media.DISPLAY_NAME, filename);
		    values.put(MediaStore.Images.Media.DATE_TAKEN, dateTaken);
		    values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		    // The DATA column stores the absolute file path, so the new row refers to the file
		    // written above.
		    values.put(MediaStore.Images.ImageColumns.DATA, filePath);
		    
		    // Returns the content Uri of the new row, which twitterPost attaches as EXTRA_STREAM.
		    return cr.insert(IMAGE_URI, values);
	    
	}


	
}
