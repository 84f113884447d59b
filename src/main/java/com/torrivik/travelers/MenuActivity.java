/*
 * Builds the course app's main menu. onCreate starts three background threads and then opens the
 * yardage guide straight away. The first thread hides the store frames when neither store manager
 * returns an instance. The second sends a HEAD request to a license marker and, on a 200 reply,
 * sets the shared LICENSE to "Invalid". The third copies per-hole videos to external storage and
 * then loads point resources into HoleManager. Each button handler acts only while LICENSE is
 * "Valid" and otherwise shows an expiry toast; because the probe runs asynchronously, taps made
 * before it answers still see "Valid".
 */
package com.torrivik.travelers;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TabWidget;
import android.widget.Toast;

import com.torrivik.lib.ContactActivity;
import com.torrivik.lib.GalleryActivity;
import com.torrivik.lib.InfoActivity;
import com.torrivik.lib.ParseStoreFrontActivity;
import com.torrivik.lib.ScoringActivity;
import com.torrivik.lib.StoreFrontActivity;
import com.torrivik.lib.WeatherActivity;
import com.torrivik.lib.YardageGuideActivity;
import com.torrivik.lib.helpers.HoleManager;
import com.torrivik.lib.helpers.ParseStoreManager;
import com.torrivik.lib.helpers.StoreManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class MenuActivity extends Activity {

	private static final String TAG = "MenuActivity";

	/**
	 * Name of the private preferences file, which holds "pref_course" (cleared in onDestroy) and
	 * the installed video version.
	 */
	public static final String PREFS = "MenuActivity";
	/**
	 * Key under which checkAndCopyResources records the packaged video_version after copying, so
	 * later launches skip the copy while the stored and packaged values match.
	 */
	private static final String PREF_VIDEO_VERSION = "video_version";
	/**
	 * Static, so every instance shares it for the life of the process. The probe thread in
	 * onCreate sets it to "Invalid", every handler reads it, and nothing in this class sets it
	 * back.
	 */
	public static String LICENSE = "Valid";
	
	private TabWidget mTabWidget;
	
	private boolean copyingFiles = false;

	private String mTeeTimePage;
	/**
	 * Created while the activity is constructed on the main thread, so Runnables posted from the
	 * worker threads run on the UI thread.
	 */
	private Handler mUIHandler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Get rid of the window title
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Inflate view
		setContentView(R.layout.activity_menu_cms);

		final Activity activity = this;

		// Both store manager lookups run off the UI thread. If both return null, the food, golf
		// shop and events frames are hidden, matching those three handlers, which launch nothing
		// in that case.
		new Thread(new Runnable() {
			public void run() {
				ParseStoreManager psm = ParseStoreManager.getInstance(activity);
				StoreManager sm = StoreManager.getInstance(activity);
				if (psm == null && sm == null) {
					// Views are changed on the UI thread only
					mUIHandler.post(new Runnable() {
						public void run() {
							View food = findViewById(R.id.food_and_bev_frame);
							View golf = findViewById(R.id.golf_shop_frame);
							View events = findViewById(R.id.events_frame);
							food.setVisibility(View.INVISIBLE);
							golf.setVisibility(View.INVISIBLE);
							events.setVisibility(View.INVISIBLE);
						}
					});
				}
			}
		}).start();

		// Mark the license as expired if the marker file exists on the server
		Thread conf = new Thread(){
			public void run(){
		    try {
		      boolean FILE_EXISTS = false;
		      // This setting is static and applies to every HttpURLConnection opened afterwards in
		      // the process, so here a redirect reply is seen as its own status code and not
		      // followed.
		      HttpURLConnection.setFollowRedirects(false);
		      String URLName = "http://license-host.example/course/app/expired_license.txt";
		      HttpURLConnection con = (HttpURLConnection) new URL(URLName).openConnection();
		      // HEAD fetches only the status. Only exactly 200 marks the license invalid; any
		      // other code, or an exception such as no network, leaves LICENSE unchanged.
		      con.setRequestMethod("HEAD");
		      if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
		    	  FILE_EXISTS = true; 
		    	  Log.d("Menu FILE_EXISTS", String.valueOf(FILE_EXISTS)); 
		    	  LICENSE = "Invalid";
		      }
		      else {
		    	  Log.d("Menu FILE_EXISTS", "false"); 
		      }


		    }
		    catch (Exception e) {
		      e.printStackTrace();
		  	Log.d("Menu FILE_EXISTS", "false"); 
		    }
		}
	 
		};
		conf.start();

		// Check if contest is configured
		if (!"".equals(MenuActivity.this.getString(R.string.contest_url))) {
			findViewById(R.id.contest_frame).setVisibility(View.VISIBLE);
		}

		// Initialize hole manager and copy video files to SD
		new Thread() {
			@Override
			public void run() {
				try {
					// Check video files; a failed copy is only logged, so the points still load
					try {
						checkAndCopyResources();
					} catch (IOException e) {
						e.printStackTrace();
					}

					// Load main points
					HoleManager.loadHoles(MenuActivity.this, R.raw.points);

					// Check additional point files
					for (int i = 2; i < 5; i++) {
						int rId = getResources().getIdentifier(
								String.format("point%d", i), "raw",
								getPackageName());

						if (rId == 0)
							return;

						Log.d(TAG, "Loading point file " + i);
						HoleManager.loadHoles(MenuActivity.this, rId);
					}

				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}.start();

		// The guide opens once, when the menu is created, so the menu stays usable behind it
		Intent intent = new Intent(this, YardageGuideActivity.class);
		startActivity(intent);
		 }

		 @Override
		 protected void onStart() {
		  super.onStart();
		}

	@Override
	public void onDestroy() {
		// Runs every time this instance is destroyed, so the course preference and the scoring
		// preferences are cleared whenever the menu goes away, not only when the app exits.
		super.onDestroy();
		// Clear score preference
		getSharedPreferences(PREFS, MODE_PRIVATE).edit().remove("pref_course")
				.commit();
		ScoringActivity.erasePreferences(this);
	}

	/**
	 * StateListDrawable uses the first state set that matches, and the empty set matches anything,
	 * so it must be added last. Selected, focused and pressed share one two-color gradient copy;
	 * every other state gets the flat copy, whose two gradient ends are both 0xffdddddd.
	 */
	private Drawable buildStateDrawableFromResource(int drawableRes) {
		StateListDrawable result = new StateListDrawable();
		BitmapDrawable bmd = (BitmapDrawable) getResources().getDrawable(drawableRes);
		Bitmap bm = bmd.getBitmap();
		Drawable blued =  tintBitmap(bm,0xffb2e2ff,0xff65c5ff);
		
		result.addState(new int[] { android.R.attr.state_selected }, blued);
		result.addState(new int[] { android.R.attr.state_focused }, blued);
		result.addState(new int[] { android.R.attr.state_pressed }, blued);
		result.addState(new int[] {}, tintBitmap(bm, 0xffdddddd));
		return result;
	}
	
	public Drawable tintBitmap(Bitmap bm,int color){
		return tintBitmap(getResources(),bm,color);
	}
        
	/**
	 * Passes 0xffdddddd as the gradient's starting color and the given color as its ending color.
	 */
	public static Drawable tintBitmap(Resources res,Bitmap bm,int color){
		return tintBitmap(res,bm,0xffdddddd,color);
	}
	
	public Drawable tintBitmap(Bitmap bm,int color1,int color2){
		return tintBitmap(getResources(),bm,color1,color2);
	}
	
	/**
	 * Draws the source into a new ARGB_8888 bitmap and leaves the source untouched. It then paints
	 * a radial gradient with SRC_ATOP, which replaces the color of each visible pixel but keeps
	 * that pixel's alpha, so the shape's transparency survives. The gradient is centered on the
	 * top-left corner with a radius equal to the height. For example, on a 40x40 icon it runs from
	 * color1 at (0,0) to color2 at distance 40; the bottom-right corner, about 56.6 away, is
	 * clamped to color2.
	 */
	public static Drawable tintBitmap(Resources res,Bitmap bm,int color1,int color2){
		Bitmap result = Bitmap.createBitmap(bm.getWidth(),bm.getHeight(),Bitmap.Config.ARGB_8888);
		Rect r = new Rect(0,0,bm.getWidth(),bm.getHeight());
		Canvas c = new Canvas(result);
		Paint paint = new Paint();
		c.drawBitmap(bm, r, r, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
		
		RadialGradient grad = new RadialGradient(0,0,bm.getHeight(),color1,color2,Shader.TileMode.CLAMP);
		paint.setShader(grad);
		paint.setDither(true);
		c.drawRect(r, paint);
		return new BitmapDrawable(res,result);
		
	}
	
	/**
	 * Uses the same SRC_ATOP pass as tintBitmap, but paints one solid color instead of a gradient.
	 */
	private Drawable brightenDrawable(int drawableResource) {
		//color to 0xffdddddd
		BitmapDrawable bmd = (BitmapDrawable) getResources()
				.getDrawable(drawableResource);
		Bitmap bm = bmd.getBitmap();
		Bitmap result = Bitmap.createBitmap(bm.getWidth(),bm.getHeight(),Bitmap.Config.ARGB_8888);
		Rect r = new Rect(0,0,bm.getWidth(),bm.getHeight());
		Canvas c = new Canvas(result);
		Paint paint = new Paint();
		c.drawBitmap(bm, r, r, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
		paint.setColor(0xffdddddd);
		c.drawRect(r, paint);

		return new BitmapDrawable(getResources(),result);

	}
	
	/**
	 * Only builds the path string, always ending in a separator; the directory is created later by
	 * checkAndCopyResources.
	 */
	public static final String getExternalPath(Context c) {
		return Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ "/Android/data/"
				+ c.getPackageName() + "/files/";

	}

	/**
	 * Compares the stored version, which is -1 if none was ever saved, with the packaged
	 * video_version string, which becomes 0 if it is not an integer. For example, on a first
	 * install with "3", -1 differs from 3, so the files are copied and 3 is stored; on the next
	 * launch 3 equals 3 and the folder is writable, so the copy is skipped.
	 */
	private void checkAndCopyResources() throws IOException {
		Log.d(TAG, "Checking if movies have been copied");
		final String state = Environment.getExternalStorageState();

		int currentVersion = getSharedPreferences(PREFS, MODE_PRIVATE).getInt(
				PREF_VIDEO_VERSION, -1);
		int videoVersion = 0;
		try {
			videoVersion = Integer
					.parseInt(getString(R.string.video_version));
		} catch (NumberFormatException e) {

		}
		Log.d(TAG,
				String.format("Video: Installed version %d Package version %d",
						currentVersion, videoVersion));

		// When external storage is not mounted, nothing is copied or stored, so the next launch
		// tries again.
		if (Environment.MEDIA_MOUNTED.equals(state)) {

			// Gets the external storage app folder

			String EXTERNAL_FILES_PATH = getExternalPath(this);

			File appPath = new File(EXTERNAL_FILES_PATH);

			Log.d(TAG, "Path points to: " + appPath.getPath());
			Log.d(TAG, "Good for writing: " + appPath.canWrite());

			// canWrite is also false when the folder does not exist yet, so a fresh or cleared
			// device copies the files even if the stored version matches.
			if (!appPath.canWrite() || videoVersion != currentVersion) {
				
				copyingFiles = true;

				// The result of mkdirs is not checked. If the folder cannot be created,
				// FileOutputStream throws, the exception reaches onCreate's thread where it is
				// logged, and the version is not recorded.
				appPath.mkdirs();
				// One 4 KB buffer is reused for every file.
				byte data[] = new byte[4096];

				// Looks for hole01 to hole18 and writes each one found as, for example,
				// hole01.mp4. Names with no raw resource, where getIdentifier returns 0, are
				// skipped.
				for (int i = 1; i <= 18; i++) {
					String curFile = String.format("hole%02d", i);
					int rId = getResources().getIdentifier(curFile, "raw",
							getPackageName());

					if (rId == 0) {
						copyingFiles = false;
						continue;
					}
					InputStream fis = getResources().openRawResource(rId);

					String output = appPath.getAbsolutePath() + File.separator
							+ curFile + ".mp4";
					Log.d(TAG, "Reading in: "
							+ String.format("%s (%d)", curFile, rId)
							+ " Writing out: " + output);

					FileOutputStream fos = null;
					// The finally block closes both streams even when reading or writing throws.
					// The exception still propagates, which ends the loop before the version is
					// saved, so the next launch copies again.
					try {
						fos = new FileOutputStream(output);

						int read;

						while ((read = fis.read(data, 0, 4096)) != -1)
							fos.write(data, 0, read);
					} finally {
						fis.close();
						if (fos != null)
							fos.close();
					}
				}
				// Reached only after every hole has been processed. commit writes synchronously,
				// which is acceptable here because this runs on a background thread.
				getSharedPreferences(PREFS, MODE_PRIVATE).edit()
						.putInt(PREF_VIDEO_VERSION, videoVersion).commit();
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	public void onTeeTimes(View v) {
		// Every handler from here on has this shape: it acts while LICENSE is "Valid" and
		// otherwise shows the expiry toast.
		if(LICENSE == "Valid"){
			// Launch Tee time intent
			String page = getResources().getString(R.string.tee_time_webpage);

			// An empty tee-time web page means there is no booking site, so a tel: URI is viewed
			// instead to offer the course phone number.
			if ("".equals(page)) {
				Intent i = new Intent(Intent.ACTION_VIEW,
						Uri.parse(String.format("tel:%s", getResources()
								.getString(R.string.tee_time_phone))));
				startActivity(i);
			} else {
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(page));
				startActivity(i);
			}
		}
		else{
			Toast.makeText(getApplicationContext(), "License Expired.  Please contact the course for details.", 5000).show();
		}

	}
	
	public void onHandicap(View v) {
		if(LICENSE == "Valid"){
			// Launch handicap page
			String page = "http://www.app-vendor.example/ghin";

			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(page));
			startActivity(i);
		}
		else{
			Toast.makeText(getApplicationContext(), "License Expired.  Please contact the course for details.", 5000).show();
		}


	}

	public void onContest(View v) {
		if(LICENSE == "Valid"){
			// Launch contest page
			String page = getResources().getString(R.string.contest_url);

			// With no contest page, a toast is shown and the contact screen opens. onContactUs
			// checks the license again itself.
			if ("".equals(page)) {
				Toast.makeText(this, R.string.tee_time_phone_toast,
						Toast.LENGTH_LONG).show();
				onContactUs(null);
			} else {
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(page));
				startActivity(i);
			}
		}
		else{
			Toast.makeText(getApplicationContext(), "License Expired.  Please contact the course for details.", 5000).show();
		}

	}

	public void onYardageGuide(View v) {
		if(LICENSE == "Valid"){
			// Launch Yardage guide map activity
			Intent i = new Intent(this, YardageGuideActivity.class);
			startActivity(i);
		}
		else{
			Toast.makeText(getApplicationContext(), "License Expired.  Please contact the course for details.", 5000).show();
		}
	}

	public void onLocation(View v) {
		if(LICENSE == "Valid"){
			try {
				// Launch default maps app
				Intent i = new Intent(Intent.ACTION_VIEW, Uri
						.parse(getResources().getString(
								R.string.google_maps_locate_query)));
				startActivity(i);
			} catch (ActivityNotFoundException anfe) {
				// Reports a missing maps app with a toast instead of letting startActivity throw.
				Toast.makeText(this, "Sorry no mapping application found.",
						Toast.LENGTH_SHORT).show();
			}
		}
		else{
			Toast.makeText(getApplicationContext(), "License Expired.  Please contact the course for details.", 5000).show();
		}
	}

	public void onContactUs(View v) {
		if(LICENSE == "Valid"){
			Intent i = new Intent(this, ContactActivity.class);
			startActivity(i);
		}
		else{
			Toast.makeText(getApplicationContext(), "License Expired.  Please contact the course for details.", 5000).show();
		}
	}

	public void onGolfShop(View v) {
		if(LICENSE == "Valid"){
			// StoreManager is preferred when both managers exist. The type extra selects the store
			// section: 1 here, 0 in onFoodAndBev and 2 in onEvents. When both managers return
			// null, the tap does nothing.
			if (StoreManager.getInstance(this) != null) {
				Intent i = new Intent(this, StoreFrontActivity.class);
				i.putExtra("com.torrivik.lib.StoreFrontActivity.type", 1);
				startActivity(i);
			} else if (ParseStoreManager.getInstance(this) != null) {
				Intent i = new Intent(this, ParseStoreFrontActivity.class);
				i.putExtra("com.torrivik.lib.StoreFrontActivity.type", 1);
				startActivity(i);

			}
		}
		else{
			Toast.makeText(getApplicationContext(), "License Expired.  Please contact the course for details.", 5000).show();
		}

	}

	public void onFoodAndBev(View v) {
		if(LICENSE == "Valid"){
			// Same dispatch as onGolfShop, using type 0.
			if (StoreManager.getInstance(this) != null) {
				Intent i = new Intent(this, StoreFrontActivity.class);
				i.putExtra("com.torrivik.lib.StoreFrontActivity.type", 0);
				startActivity(i);
			} else if (ParseStoreManager.getInstance(this) != null) {
				Intent i = new Intent(this, ParseStoreFrontActivity.class);
				i.putExtra("com.torrivik.lib.StoreFrontActivity.type", 0);
				startActivity(i);
			}
		}
		else{
			Toast.makeText(getApplicationContext(), "License Expired.  Please contact the course for details.", 5000).show();
		}


	}

	public void onPhotos(View v) {
		if(LICENSE == "Valid"){
			Intent i = new Intent(this, GalleryActivity.class);
			startActivity(i);
		}
		else{
			Toast.makeText(getApplicationContext(), "License Expired.  Please contact the course for details.", 5000).show();
		}

	}

	public void onEvents(View v) {
		if(LICENSE == "Valid"){
			// Same dispatch as onGolfShop, using type 2.
			if (StoreManager.getInstance(this) != null) {
				Intent i = new Intent(this, StoreFrontActivity.class);
				i.putExtra("com.torrivik.lib.StoreFrontActivity.type", 2);
				startActivity(i);
			} else if (ParseStoreManager.getInstance(this) != null) {
				Intent i = new Intent(this, ParseStoreFrontActivity.class);
				i.putExtra("com.torrivik.lib.StoreFrontActivity.type", 2);
				startActivity(i);
			}
		}
		else{
			Toast.makeText(getApplicationContext(), "License Expired.  Please contact the course for details.", 5000).show();
		}

	}

	public void onCourseInfo(View v) {
		if(LICENSE == "Valid"){
			Intent i = new Intent(this, InfoActivity.class);
			startActivity(i);
		}
		else{
			Toast.makeText(getApplicationContext(), "License Expired.  Please contact the course for details.", 5000).show();
		}


	}

	public void onWeather(View v) {
		if(LICENSE == "Valid"){
			Intent i = new Intent(this, WeatherActivity.class);
			startActivity(i);
		}
		else{
			Toast.makeText(getApplicationContext(), "License Expired.  Please contact the course for details.", 5000).show();
		}

	}

	public void onScoring(View v) {
		if(LICENSE == "Valid"){
			Intent i = new Intent(this, ScoringActivity.class);
			startActivity(i);
		}
		else{
			Toast.makeText(getApplicationContext(), "License Expired.  Please contact the course for details.", 5000).show();
		}

	}
	
	public void onFlyovers(View v) {
		if(LICENSE == "Valid"){
			Intent i = new Intent(this, FlyoverActivity.class);
			startActivity(i);
		}
		else{
			Toast.makeText(getApplicationContext(), "License Expired.  Please contact the course for details.", 5000).show();
		}

	}
}
