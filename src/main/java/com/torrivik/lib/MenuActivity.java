/*
 * Main menu screen. On creation it starts two background threads: one hides the store-backed
 * buttons when neither store manager can be built, and one copies hole videos from raw resources
 * to external storage and then loads hole point data through HoleManager. Most other methods are
 * click handlers that launch activities or outside intents from string resources, and the three
 * store handlers try StoreManager first and ParseStoreManager second. The PREFS preferences file
 * holds the installed video version, and onDestroy clears a course entry and ScoringActivity's
 * preferences. Static tintBitmap helpers recolor a bitmap's opaque pixels with a radial gradient.
 */
package com.torrivik.lib;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

import com.torrivik.lib.helpers.HoleManager;
import com.torrivik.lib.helpers.ParseStoreManager;
import com.torrivik.lib.helpers.StoreManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class MenuActivity extends Activity {

    /**
     * Public so other classes can open the same preferences file; it is also reused as the log
     * tag.
     */
    public final static String PREFS = "MenuActivity";
    /**
     * Key for the video version of the last finished copy; when absent it reads as -1.
     */
    private static final String PREF_VIDEO_VERSION = "video_version";
    private static final String TAG = PREFS;
    private TabWidget mTabWidget;
    /**
     * Set true when a copy begins and reset to false whenever a hole resource is missing; the copy
     * loop never resets it when it finishes.
     */
    private boolean copyingFiles = false;
    /**
     * Built during construction on the main thread, so runnables posted to it run on the UI
     * thread.
     */
    private Handler mUIHandler = new Handler();
    private String mTeeTimePage;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_menu);

        final Activity activity = this;
        (new Thread(new Runnable() {

            @Override
            public void run() {
                // Both lookups run on this worker thread rather than the UI thread; null from both
                // means neither store backend is available.
                ParseStoreManager psm = ParseStoreManager.getInstance(activity);
                StoreManager sm = StoreManager.getInstance(activity);
                if (psm == null && sm == null) {
                    // Views are changed on the UI thread only
                    mUIHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            View food = findViewById(R.id.food_and_bev_frame);
                            View golf = findViewById(R.id.golf_shop_frame);
                            View events = findViewById(R.id.events_frame);
                            // INVISIBLE keeps the frames' space, so the remaining buttons stay
                            // where they are.
                            food.setVisibility(View.INVISIBLE);
                            golf.setVisibility(View.INVISIBLE);
                            events.setVisibility(View.INVISIBLE);
                        }
                    });
                }
            }
        })).start();

        // Show the contest button only if we have a contest
        if (!"".equals(getString(R.string.contest_url))) {
            View frame = findViewById(R.id.contest_frame);
            frame.setVisibility(View.VISIBLE);
        }

        (new Thread() {

            @Override
            public void run() {

                try {
                    // Videos are copied before any points load. A failed copy is only logged, so
                    // the points still load after it.
                    try {
                        checkAndCopyResources();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // The base point file always loads first; point2 through point4 are optional
                    // extras.
                    HoleManager.loadHoles(MenuActivity.this, R.raw.points);
                    // Probes point2, point3 and point4 in order. getIdentifier returns 0 for an
                    // unknown name, and the first gap stops the search, so point4 is skipped when
                    // point3 is absent.
                    for (int cnt = 2; cnt < 5; cnt++) {
                        int rId = getResources().getIdentifier(String.format("point%d", cnt), "raw", getPackageName());
                        if (rId == 0)
                            break;
                        Log.d(TAG, "Loading point file " + cnt);
                        HoleManager.loadHoles(MenuActivity.this, rId);
                    }
                } catch (IOException e) {
                    // An IOException from any loadHoles call also skips every point file after it.
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SharedPreferences prefs = getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // Clearing the course choice and the scoring data means the next creation of this activity
        // starts without them.
        prefs.edit().remove("pref_course").commit();
        ScoringActivity.erasePreferences(this);
    }

    /**
     * Builds a selector in which the selected, focused and pressed states share one gradient tint,
     * and the empty state set is the fallback. StateListDrawable uses the first entry that
     * matches, so the catch-all must stay last. The resource must be a BitmapDrawable or the cast
     * throws.
     */
    private Drawable buildStateDrawableFromResource(int drawableRes) {
        StateListDrawable result = new StateListDrawable();

        BitmapDrawable bmd = (BitmapDrawable) getResources().getDrawable(drawableRes);
        Bitmap bm = bmd.getBitmap();

        Drawable blued = tintBitmap(bm, 0xFFB2E2FF, 0xFF65C5FF);

        result.addState(new int[] {
            android.R.attr.state_selected
        }, blued);
        result.addState(new int[] {
            android.R.attr.state_focused
        }, blued);
        result.addState(new int[] {
            android.R.attr.state_pressed
        }, blued);

        result.addState(new int[] { }, tintBitmap(bm, 0xffdddddd));

        return result;
    }

    public Drawable tintBitmap(Bitmap bm, int color) {
        return tintBitmap(getResources(), bm, color);
    }

    /**
     * The single-color overloads pass 0xffdddddd as the gradient's center color and the given
     * color as its edge color.
     */
    public static Drawable tintBitmap(Resources res, Bitmap bm, int color) {
        return tintBitmap(res, bm, 0xffdddddd, color);
    }

    public Drawable tintBitmap(Bitmap bm, int color1, int color2) {
        return tintBitmap(getResources(), bm, color1, color2);
    }

    /**
     * Copies the bitmap into a new ARGB_8888 bitmap, then paints a radial gradient over it with
     * SRC_ATOP, which draws only where the copy already has alpha, so transparent areas stay
     * transparent and outlines keep their shape. The gradient is centered at the top-left corner
     * with a radius equal to the height. For a 100x100 bitmap, color1 sits at (0,0) and blends to
     * color2 at distance 100, and CLAMP keeps color2 beyond that, out to the bottom-right corner
     * about 141 away.
     */
    public static Drawable tintBitmap(Resources res, Bitmap bm, int color1, int color2) {
        Bitmap result = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), Bitmap.Config.ARGB_8888);
        Rect r = new Rect(0, 0, bm.getWidth(), bm.getHeight());
        Canvas c = new Canvas(result);
        Paint paint = new Paint();
        c.drawBitmap(bm, r, r, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));

        RadialGradient grad = new RadialGradient(0, 0, bm.getHeight(), color1, color2, Shader.TileMode.CLAMP);
        paint.setShader(grad);
        paint.setDither(true);

        c.drawRect(r, paint);

        return new BitmapDrawable(res, result);
    }

    /**
     * Uses the same SRC_ATOP fill as tintBitmap but with one flat color over every opaque pixel,
     * keeping the source alpha and so the outline.
     */
    private Drawable brightenDrawable(int drawableResource) {
        BitmapDrawable bmd = (BitmapDrawable) getResources().getDrawable(drawableResource);
        Bitmap bm = bmd.getBitmap();

        Bitmap result = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), Bitmap.Config.ARGB_8888);
        Rect r = new Rect(0, 0, bm.getWidth(), bm.getHeight());
        Canvas c = new Canvas(result);
        Paint paint = new Paint();
        c.drawBitmap(bm, r, r, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        paint.setColor(0xFFDDDDDD);

        c.drawRect(r, paint);
        return new BitmapDrawable(getResources(), result);
    }

    /**
     * Build the output directory for application files on external storage.
     * 
     * @param c  The context of the app makeing the call
     * @return  Path to the relevant application directory.
     */
    public final static String getExternalPath(Context c) {
        // Concatenates the path under the external storage root; the trailing slash lets callers
        // append a file name directly.
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/"
                + c.getPackageName() + "/files/";
    }

    /**
     * Check if the videos have been copied, if not copy them to external storage.
     * 
     * @throws IOException
     */
    private void checkAndCopyResources() throws IOException {

        Log.d(TAG, "Checking if movies have been copied");

        String state = Environment.getExternalStorageState();

        // -1 when no copy has ever completed.
        int currentVersion = getSharedPreferences(PREFS, MODE_PRIVATE).getInt(PREF_VIDEO_VERSION, -1);
        // Stays 0 when the resource is not an integer, so it still differs from the default -1 and
        // one copy is made.
        int videoVersion = 0;
        try {
            videoVersion = Integer.parseInt(getString(R.string.video_version));
        } catch (NumberFormatException e) {
            // Don't care
        }

        Log.d(TAG, String.format("Video: Installed version %d Package version %d", currentVersion, videoVersion));

        // When storage is not mounted, nothing is copied and no version is saved, so the check
        // runs again on later launches.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // We can read and write the media
            final String EXTERNAL_FILES_PATH = getExternalPath(this);
            File appPath = new File(EXTERNAL_FILES_PATH);
            Log.d(TAG, "Path points to: " + appPath.getPath());
            Log.d(TAG, "Good for writing: " + appPath.canWrite());

            // Copies when the directory is not writable, which includes a directory that does not
            // exist yet because canWrite is then false, or when the versions differ, for example
            // stored 2 and packaged 3.
            if (!appPath.canWrite() || videoVersion != currentVersion) {

                // Get on to it:
                copyingFiles = true;
                // If the directories cannot be created, opening the first output file throws
                // FileNotFoundException, an IOException, and the method exits.
                appPath.mkdirs();
                // One 4096-byte buffer is reused for every file.
                byte[] data = new byte[4096];

                // Hole numbers 1 to 18 become raw names hole01 to hole18 through %02d; a missing
                // resource is skipped rather than ending the loop.
                for (int i = 1; i <= 18; ++i) {
                    String curFile = String.format("hole%02d", i);
                    int rId = getResources().getIdentifier(curFile, "raw", getPackageName());
                    if (rId == 0) {
                        copyingFiles = false;
                        continue;
                    }
                    InputStream fis = getResources().openRawResource(rId);
                    // Each video is written as name.mp4 in the app directory and replaces any
                    // earlier copy.
                    String output = appPath.getAbsolutePath() + File.separator + curFile + ".mp4";
                    Log.d(TAG, "Reading in: " + String.format("%s (%d)", curFile, rId) + " Writing out: " + output);
                    FileOutputStream fos = null;
                    try {
                        fos = new FileOutputStream(output);

                        while (true) {
                            // read returns up to 4096 bytes, or -1 at the end; only the count
                            // actually read is written, so the last partial chunk is not padded.
                            int read = fis.read(data, 0, data.length);
                            if (read == -1) {
                                break;
                            }
                            fos.write(data, 0, read);
                        }
                    } finally {
                        // The finally block closes the input even when a write throws; fos is
                        // still null only if opening the output failed.
                        fis.close();
                        if (fos != null) {
                            fos.close();
                        }
                    }
                }

                // The version is saved only after the whole loop. If an IOException interrupts
                // it, the old version remains and the copy runs again on the next launch.
                // Save the version number
                getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt(PREF_VIDEO_VERSION, videoVersion)
                        .commit();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public void onTeeTimes(final View v) {
        String page = getResources().getString(R.string.tee_time_webpage);

        if ("".equals(page)) {
            // An empty web page setting falls back to dialing the tee-time phone number.
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("tel:%s", getResources().getString(R.string.tee_time_phone))));
            startActivity(i);
        } else {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(page));
            startActivity(i);
        }
    }

    public void onHandicap(View v) {
        // A fixed page, not read from resources.
        String page = "http://www.courseapp.example/ghin";
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(page));
        startActivity(i);
    }

    public void onContest(View v) {
        String page = getResources().getString(R.string.contest_url);
        if ("".equals(page)) {
            // With no contest page, shows a toast and opens the contact screen; passing null works
            // because onContactUs never reads its View.
            Toast.makeText(this, R.string.tee_time_phone_toast, Toast.LENGTH_LONG).show();
            onContactUs(null);
        } else {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(page));
            startActivity(i);
        }
    }

    public void onYardageGuide(View v) {
        Intent i = new Intent(this, YardageGuideActivity.class);
        startActivity(i);
    }

    public void onLocation(View v) {
        try {
            // Same guard as ContactActivity: a device with no app for the query gets a toast
            // instead of an exception.
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.google_maps_locate_query)));
            startActivity(i);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "Sorry no mapping application found.", Toast.LENGTH_SHORT).show();
        }
    }

    public void onContactUs(View v) {
        Intent i = new Intent(this, ContactActivity.class);
        startActivity(i);
    }

    public void onGolfShop(View v) {
        // StoreManager is tried first and ParseStoreManager only when it returns null; if both are
        // null the tap does nothing. The types used are 0 for food and beverage, 1 for the golf
        // shop and 2 for events, matching the checks in ParseStoreFrontActivity, and the literal
        // key equals ParseStoreFrontActivity.EXTRA_TYPE.
        StoreManager sm = StoreManager.getInstance(this);
        if (sm != null) {
            Intent i = new Intent(this, StoreFrontActivity.class);
            i.putExtra("com.torrivik.lib.StoreFrontActivity.type", 1);
            startActivity(i);
        } else {
            ParseStoreManager psm = ParseStoreManager.getInstance(this);
            if (psm != null) {
                Intent i = new Intent(this, ParseStoreFrontActivity.class);
                i.putExtra(ParseStoreFrontActivity.EXTRA_TYPE, 1);
                startActivity(i);
            }
        }
    }

    public void onFoodAndBev(View v) {
        // Same fallback order as onGolfShop, with type 0.
        StoreManager sm = StoreManager.getInstance(this);
        if (sm != null) {
            Intent i = new Intent(this, StoreFrontActivity.class);
            i.putExtra("com.torrivik.lib.StoreFrontActivity.type", 0);
            startActivity(i);
        } else {
            ParseStoreManager psm = ParseStoreManager.getInstance(this);
            if (psm != null) {
                Intent i = new Intent(this, ParseStoreFrontActivity.class);
                i.putExtra(ParseStoreFrontActivity.EXTRA_TYPE, 0);
                startActivity(i);
            }
        }
    }

    public void onPhotos(View v) {
        Intent i = new Intent(this, GalleryActivity.class);
        startActivity(i);
    }

    public void onEvents(View v) {
        // Same fallback order as onGolfShop, with type 2, which ParseStoreFrontActivity shows with
        // the event layout.
        StoreManager sm = StoreManager.getInstance(this);
        if (sm != null) {
            Intent i = new Intent(this, StoreFrontActivity.class);
            i.putExtra("com.torrivik.lib.StoreFrontActivity.type", 2);
            startActivity(i);
        } else {
            ParseStoreManager psm = ParseStoreManager.getInstance(this);
            if (psm != null) {
                Intent i = new Intent(this, ParseStoreFrontActivity.class);
                i.putExtra(ParseStoreFrontActivity.EXTRA_TYPE, 2);
                startActivity(i);
            }
        }
    }

    public void onCourseInfo(View v) {
        Intent i = new Intent(this, InfoActivity.class);
        startActivity(i);
    }

    public void onWeather(View v) {
        Intent i = new Intent(this, WeatherActivity.class);
        startActivity(i);
    }

    public void onScoring(View v) {
    	Intent i = new Intent(this, ScoringActivity.class);
    	startActivity(i);
    }
}
