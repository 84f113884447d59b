/*
 * Shows a golf course's hole images one at a time, with front, middle and back yardages worked out
 * from GPS fixes. The course number from the intent picks the asset folder. The current hole
 * number is restored from the "MenuActivity" shared preferences and saved again each time a hole
 * is displayed. onResume registers an orientation listener and GPS updates, and onPause removes
 * them; each accepted fix updates the tinted GPS icon and the stored coordinates, then redraws the
 * distances. Gestures on the image zoom, pan or open a flyover video, and a deliberate device
 * rotation can also open the video through the mPlayable flag.
 */
package com.torrivik.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torrivik.lib.helpers.Hole;
import com.torrivik.lib.helpers.HoleManager;
import com.torrivik.lib.helpers.PinchImageView;

import java.io.IOException;
import java.io.InputStream;

public class YardageGuideActivity extends Activity {
    private static final String TAG = "YargageGuideActivity";
    public static final String EXTRA_COURSE_NUMBER = "com.torrivik.lib.YardageGuideActivity.COURSE_NUMBER";
    public static final String PREF_COURSE = "pref_course";
    /**
     * Converts meters to yards; for example, 100 m becomes about 109.4 yards.
     */
    public static final double METER_TO_YARD = 1.0936133;
    /**
     * Stays 1 when the intent has no course extra; setDistances passes mCourseNumber - 1 to
     * HoleManager, so course 1 is index 0.
     */
    private int mCourseNumber = 1;
    /**
     * Empty means hole images are read from the asset root; a course extra of 2 makes it "2/".
     */
    private String mAssetPath = "";
    /**
     * Kept between 1 and 18 by the wrap-around in onNavigate.
     */
    private int mHoleNumber = 1;
    private PinchImageView mHoleView;
    private ImageButton mPrevious;
    private ImageButton mNext;
    private StateListDrawable mGPSState;
    private TextView mFrontView, mMiddleView, mBackView;
    private LocationManager mLocationManager;
    private OrientationEventListener mOrientationListener;
    /**
     * Set by a reading under 45 or over 280 degrees; a later reading between 265 and 275 opens the
     * flyover and clears it, so one turn of the device fires only once.
     */
    private boolean mPlayable = false;
    private boolean mHasGPS = false;
    /**
     * While true, setDistances shows the locking message instead of yardages; it is cleared only
     * by a fix more accurate than 14 m.
     */
    private boolean mLockingGPS = true;
    private double mCurrentLat, mCurrentLong;

    // Drawable statemachine stuff
    // Used to tint GPS Drawable according to accuracy
    private final static int state_green = 3;
    private final static int state_yellow = 2;
    private final static int state_red = 1;
    /**
     * Single-element state sets; passing one to setState on the drawable built below selects the
     * copy tinted in the matching colour.
     */
    private final static int[] STATE_ARRAY_GREEN = {state_green};
    private final static int[] STATE_ARRAY_YELLOW = {state_yellow};
    private final static int[] STATE_ARRAY_RED = {state_red};

    /**
     * Makes three tinted copies of one bitmap and keys each to a state set; the cast assumes the
     * resource is a BitmapDrawable.
     */
    private StateListDrawable buildStateDrawableFromResource(int resId) {
        StateListDrawable result = new StateListDrawable();

        Resources res = getResources();
        BitmapDrawable bmd = (BitmapDrawable) res.getDrawable(resId);
        Bitmap bm = bmd.getBitmap();

        Drawable red = MenuActivity.tintBitmap(res, bm, 0xffff3333); // Red
        Drawable yellow = MenuActivity.tintBitmap(res, bm, 0xffffff33); // Yellow
        Drawable green = MenuActivity.tintBitmap(res, bm, 0xff33ff33); // Green

        result.addState(STATE_ARRAY_GREEN, green);
        result.addState(STATE_ARRAY_YELLOW, yellow);
        result.addState(STATE_ARRAY_RED, red);
        // An empty state set matches any state, so it must be added after the specific sets; it
        // acts as a red fallback because StateListDrawable uses the first entry that matches.
        result.addState(new int[0], red);

        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey(EXTRA_COURSE_NUMBER)) {
                mCourseNumber = extras.getInt(EXTRA_COURSE_NUMBER);
                mAssetPath = String.valueOf(mCourseNumber) + "/";
            }
        }

        // Load shared preferences
        SharedPreferences sp = getSharedPreferences("MenuActivity", MODE_PRIVATE);
        // Restores the hole number that saveHoleNumber writes under the same key.
        mHoleNumber = sp.getInt(PREF_COURSE, 1);

        mGPSState = buildStateDrawableFromResource(android.R.drawable.ic_menu_mylocation);
        // Red until a GPS fix accurate enough to use arrives.
        mGPSState.setState(STATE_ARRAY_RED);

        // acquire a reference to the system Location Manager
        mLocationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);

        setContentView(R.layout.activity_yardage_guide);
        ImageView gpsStatus = (ImageView) findViewById(R.id.gps_status_icon);
        gpsStatus.setImageDrawable(mGPSState);

        mPrevious = (ImageButton) findViewById(R.id.prev);
        mNext = (ImageButton) findViewById(R.id.next);

        // If Scoring is enabled, make Scoring button visible
        if (! "".equals(getString(R.string.escoring_url))) {
            findViewById(R.id.scoring).setVisibility(View.VISIBLE);
        }

        mHoleView = (PinchImageView) findViewById(R.id.course_image);
        // If ads are disabled, don't add padding at the top of the image view.
        if (! "true".equals(getString(R.string.admob))) {
            mHoleView.setPadding(mHoleView.getPaddingLeft(), 0, mHoleView.getPaddingRight(),
                    mHoleView.getPaddingBottom());
        }
        mHoleView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent ev) {
                boolean handledGesture = mGestureDetector.onTouchEvent(ev);

                // The gesture detector sees every event first. The image view's own handling runs
                // only for two-pointer events the detector did not consume, such as a pinch; every
                // other event is reported as consumed.
                return ! handledGesture && ev.getPointerCount() == 2
                        ? v.onTouchEvent(ev) : true;
            }
        });

        // Get TextFields
        mFrontView = (TextView) findViewById(R.id.front_distance);
        mMiddleView = (TextView) findViewById(R.id.middle_distance);
        mBackView = (TextView) findViewById(R.id.back_distance);

        displayCurrentHole();
        setDistances();
        // Hole 1 is used as a test for whether the course has flyover videos at all.
        if (VideoActivity.videoExists(this, 1)) {
            Toast.makeText(this, R.string.flyover_toast, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    protected void onResume() {
        super.onResume();

        mOrientationListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int orientation) {

                // Angles are in degrees. The second check is a separate if, so an armed listener
                // fires the flyover on any later reading in the 265–275 window.
                if (orientation < 45 || orientation > 280) {
                    mPlayable = true;
                } if (mPlayable && orientation > 265 && orientation < 275) {
                    onHoleClick(null);
                    mPlayable = false;
                }
            }
        };
        mOrientationListener.enable();
        mOrientationListener.enable();
        // Forces the locking message on resume, so yardages come only from a fix received after
        // this point.
        if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            mHasGPS = true;
            mLockingGPS = true;
            setDistances();
        }
        // Register the listener with the Location Manager to receive
        // location updates
        mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0,
                mLocationListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mOrientationListener.disable();
        // Updates stop while the activity is not in front; onResume requests them again.
        mLocationManager.removeUpdates(mLocationListener);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Set the distances on screen based on the current location.
     */
    public void setDistances() {
        if (mHasGPS) {
            if (mLockingGPS) {
                mFrontView.setText(R.string.gps_locking);
                mMiddleView.setText("");
                mBackView.setText("");
            } else {
                try {
                    // Looks up by zero-based course index and the current hole. Any exception,
                    // including a missing hole, is only printed, and the previous text stays on
                    // screen.
                    Hole h = HoleManager.getHole(mCourseNumber - 1, mHoleNumber);
                    double frontYards = h.getFront().distanceTo(mCurrentLat, mCurrentLong) * METER_TO_YARD;
                    double middleYards = h.getMiddle().distanceTo(mCurrentLat, mCurrentLong) * METER_TO_YARD;
                    double backYards = h.getBack().distanceTo(mCurrentLat, mCurrentLong) * METER_TO_YARD;
                    // Only the front distance is checked; beyond 1000 yards all three values are
                    // replaced by the too-far message.
                    if (frontYards > 1000) {
                        mFrontView.setText(R.string.gps_too_far_away);
                        mMiddleView.setText("");
                        mBackView.setText("");
                    } else {
                        // Rounded to whole yards; for example, 152.6 shows as "153".
                        mFrontView.setText(String.format ("%.0f", frontYards));
                        mMiddleView.setText(String.format ("%.0f", middleYards));
                        mBackView.setText(String.format ("%.0f", backYards));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            mFrontView.setText(R.string.gps_disabled);
            mMiddleView.setText("");
            mBackView.setText("");
        }
    }

    /**
     * Gets the current hole image into the view.  Also saves off the current hole number.
     */
    public void displayCurrentHole() {
        // Saved before loading, so the number is stored even if the image then fails to open.
        saveHoleNumber();
        // For example, asset path "2/" and hole 7 give "2/hole07.jpg".
        String filename = String.format("%shole%02d.jpg", mAssetPath, mHoleNumber);
        try {
            InputStream is = getAssets().open(filename);
            Drawable d = Drawable.createFromStream(is, filename);
            is.close();
            mHoleView.setImageDrawable(d);
        } catch (IOException e) {
            e.printStackTrace();
        }
        setDistances();
    }

    private boolean hasNextHole() {
        // Determine if the next hole exists or not
        boolean result = true;
        String filename = String.format("%shole%02d.jpg", mAssetPath, mHoleNumber + 1);
        try {
            getAssets().open(filename).close();
        } catch (IOException e) {
            result = false;
        }
        return result;
    }

    // Start of click handlers

    public void onContinue(View v) {
        // Re-arms the orientation trigger and makes sure the listener is enabled.
        mPlayable = true;
        mOrientationListener.enable();
    }

    public void onHoleClick(View v) {
        if (VideoActivity.videoExists(this, mHoleNumber)) {
            Intent i = new Intent(this, VideoActivity.class);
            // VideoActivity reads the hole number from this extra.
            i.putExtra("com.torrivik.extra.hole", mHoleNumber);
            startActivity(i);
        }
    }

    public void onHome(View v) {
        finish();
    }

    public void onInfo(View v) {
        // build the menu dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.yardage_guide);
        if (! VideoActivity.videoExists(this, 1)) { // if no video... doesn't matter which video
            builder.setMessage(R.string.yardage_guide_text_no_flyover);
        } else {
            builder.setMessage(R.string.yardage_guide_text);
        }
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int which) {
                       dialog.dismiss();
                   }
               }
        );
        Dialog menuDialog = builder.create();
        menuDialog.show();
    }

    public void onScoring(View v) {
        Intent i = new Intent(this, ScoringActivity.class);
        i.putExtra("com.torrivik.lib.ScoringActivity.resume", true);
        startActivity(i);
        // Finishing here removes this screen, so going back from scoring does not return to it.
        finish();
    }

    public void onNavigate(View v) {
        if (v.getId() == R.id.prev) { // Previous Hole requested
            // Previous from hole 1 wraps to 18 and next from 18 wraps to 1; any other view id
            // leaves the number unchanged but still redraws.
            if (mHoleNumber == 1) {
                mHoleNumber = 18;
            } else {
                mHoleNumber--;
            }
        } else if (v.getId() == R.id.next) { // Next Hole requested
            if (mHoleNumber == 18) {
                mHoleNumber = 1;
            } else {
                mHoleNumber++;
            }
        }
        displayCurrentHole();
    }
    // END of click handlers

    private void saveHoleNumber() {
        SharedPreferences sp = getSharedPreferences("MenuActivity", MODE_PRIVATE);
        // commit writes synchronously, and it runs on every hole change.
        sp.edit().putInt(PREF_COURSE, mHoleNumber).commit();
    }

    private final GestureDetector mGestureDetector = new GestureDetector(
            new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    Log.d(TAG, "DoubleTap");
                    // Toggles the zoom: if zoomed in, it resets to scale 1; otherwise it zooms to
                    // 3 and shifts the image by the negated tap position.
                    if (mHoleView.getScale() > 1.f) {
                        mHoleView.zoomTo(1.0f);
                    } else {
                        mHoleView.zoomTo(3.0f);
                        mHoleView.postTranslate(-e.getX(), -e.getY());
                    }
                    return true;
                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                        float distanceY) {
                    Log.d(TAG, "Scroll");
                    // The distances are the movement since the last scroll event, negated so the
                    // image follows the finger.
                    mHoleView.postTranslate(-distanceX, -distanceY);
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    Log.d(TAG, "LongPress");
                    // Clears mPlayable so that a rotation right after the long press does not open
                    // the video a second time.
                    onHoleClick(null);
                    mPlayable = false;
                }

                @Override
                public boolean onDown(MotionEvent e) {
                    Log.d(TAG, "OnDown");
                    // Returning true here lets the detector go on to recognise the scroll, long
                    // press or double tap that this touch may begin.
                    return true;
                }
            });

    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            Log.d(TAG, String.format("New GPS Location %f, %f", location.getLatitude(),
                    location.getLongitude()));
            // Accuracy is in meters. Under 7 turns the icon green and under 14 turns it yellow,
            // and both keep the position and redraw. Anything else turns it red and sets locking,
            // but leaves the old coordinates and the text on screen until the next redraw.
            if (location.getAccuracy() < 7) {
                mLockingGPS = false;
                mGPSState.setState(STATE_ARRAY_GREEN);
                mCurrentLat = location.getLatitude();
                mCurrentLong = location.getLongitude();
                setDistances();
            } else if (location.getAccuracy() < 14) {
                mLockingGPS = false;
                mGPSState.setState(STATE_ARRAY_YELLOW);
                mCurrentLat = location.getLatitude();
                mCurrentLong = location.getLongitude();
                setDistances();
            } else {
                mLockingGPS = true;
                mGPSState.setState(STATE_ARRAY_RED);
            }

        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            // Status changes are only logged and do not change mHasGPS or the icon.
            Log.d(TAG, "Provider " + provider + " changed to " + status);
        }

        @Override
        public void onProviderEnabled(String provider) {}

        @Override
        public void onProviderDisabled(String provider) {}
    };
}
