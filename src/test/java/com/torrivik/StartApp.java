/*
 * Drives the app inside Robolectric like a scripted user: it launches the app's launch activity or
 * a given one, applies each step from the "steps" property and prints the resulting screen. It
 * keeps its own stack of activity controllers, opening an activity whenever the app starts one in
 * its own package and popping the top once it finishes, so lifecycle calls follow Android's order.
 * settle runs after the launch and after each step, draining the main looper and the app's
 * background threads. show then prints the top activity's views, any dialog, and only the toasts
 * and notifications not printed before.
 */
package com.torrivik;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torrivik.travelers.PushReceiver;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start command (README: ./start), not a test: runs the app under Robolectric as Android would
 * and prints, after the start and after each step, the activity on top, its visible views and what
 * left the app. Surefire runs it only when it is named. Steps come in the system property "steps",
 * one a line.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    /**
     * Activity controllers with the top first; get() on a controller returns its live activity.
     */
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private Application app;
    /**
     * Counts of toasts and notifications already printed, so show prints only new ones.
     */
    private int toasts;
    private int notifications;

    @Test
    public void app() throws Exception {
        start(null);
    }

    @Test
    @Config(application = com.torrivik.lib.GlobalState.class)
    public void lib() throws Exception {
        // Runs under the library's own application class, starting at its splash screen.
        start(com.torrivik.lib.SplashActivity.class);
    }

    private void start(Class<? extends Activity> launcher) throws Exception {
        app = RuntimeEnvironment.getApplication();
        // A device with its storage mounted, as the menu's video copy expects
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // With no launcher given, the activity comes from the package's launch intent in the
        // manifest.
        Intent launch = launcher == null ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent(app, launcher);
        System.out.println("== start: " + app.getClass().getName());
        open(launch);
        // Lets startup delays of up to three seconds run out before the first screen is printed.
        settle(3000);
        show();
        // Steps are split on newlines, blank lines are skipped and the rest trimmed; for example,
        // "tap:@onHome" clicks a visible view whose onClick attribute names onHome.
        for (String step : System.getProperty("steps", "").split("\n")) {
            if (step.isBlank()) {
                continue;
            }
            System.out.println("== " + step);
            step(step.trim());
            show();
        }
    }

    private Activity top() {
        return stack.isEmpty() ? null : stack.peek().get();
    }

    private void step(String step) throws Exception {
        // Text after the first colon, or the whole step when it has none, since indexOf gives -1
        // and -1 + 1 is 0; for example, "gps:1.5,2.5,10" gives "1.5,2.5,10".
        String arg = step.substring(step.indexOf(':') + 1);
        int wait = 0;
        if (step.equals("back")) {
            top().onBackPressed();
        } else if (step.startsWith("tap:")) {
            View v = find(arg);
            // A missing or hidden view is reported and the step is skipped rather than ending the
            // run.
            if (v == null || !v.isShown()) {
                System.out.println("  (no visible view " + arg + ")");
            } else {
                v.performClick();
            }
        } else if (step.startsWith("row:")) {
            // Expects a ListView with the id android.R.id.list in the top activity; row is a
            // position in its adapter, from 0.
            ListView list = (ListView) top().findViewById(android.R.id.list);
            int row = Integer.parseInt(arg);
            // Builds the row's view from the adapter, so the item click listener gets a view as a
            // real tap would, along with its position and id.
            list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getItemIdAtPosition(row));
        } else if (step.startsWith("wait:")) {
            // Only sets the time passed to settle below; every other step settles after waiting 0
            // ms.
            wait = Integer.parseInt(arg);
        } else if (step.startsWith("gps:")) {
            // Format is latitude,longitude,accuracy in metres.
            String[] f = arg.split(",");
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(Double.parseDouble(f[0]));
            fix.setLongitude(Double.parseDouble(f[1]));
            fix.setAccuracy(Float.parseFloat(f[2]));
            fix.setTime(System.currentTimeMillis());
            // The current wall and elapsed times make the fix look fresh to code that checks its
            // age.
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            // Robolectric's location manager shadow hands the fix to the app's registered
            // listeners.
            shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        } else if (step.startsWith("push:")) {
            // As the push service delivers a message
            Intent push = new Intent(PushReceiver.ACTION_PUSH).setPackage(app.getPackageName());
            // Uses the same extra and JSON shape that PushReceiver reads, with the step's text as
            // alert; setPackage keeps the broadcast inside this app.
            push.putExtra(PushReceiver.EXTRA_DATA, new JSONObject().put("alert", arg).toString());
            app.sendBroadcast(push);
        } else if (step.startsWith("shot:")) {
            // Draws the top window's root view into a bitmap; native graphics mode makes the drawn
            // pixels real, and the PNG is written to the path given after the colon.
            View screen = top().getWindow().getDecorView();
            Bitmap bm = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bm));
            try (FileOutputStream out = new FileOutputStream(arg)) {
                bm.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("  wrote " + arg);
        } else {
            // A mistyped step ends the run here.
            throw new IllegalArgumentException("unknown step " + step);
        }
        settle(wait);
    }

    /** The view with that id name (or bound to @handler), in a showing dialog first. */
    private View find(String name) {
        // The dialog's views are searched before the activity's, so a view behind a dialog is
        // found only when the dialog has none by that name.
        Dialog dialog = dialog();
        View[] roots = dialog != null
                ? new View[] { dialog.getWindow().getDecorView(), top().getWindow().getDecorView() }
                : new View[] { top().getWindow().getDecorView() };
        for (View root : roots) {
            View v = find(root, name);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    /** The showing dialog of the activity on top, if any. */
    private Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Unwraps the dialog's context down to the top activity; a dialog that is not showing, or
        // that belongs to another activity, gives null.
        Context c = d == null || !d.isShowing() ? null : d.getContext();
        while (c instanceof ContextWrapper && c != top()) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        return c != null && c == top() ? d : null;
    }

    private View find(View v, String name) {
        // A name starting with @ matches a view whose click handler comes from an onClick
        // attribute naming that method; any other name matches the view's id entry name. Hidden
        // views never match, and neither do their children, because isShown checks the parents
        // too. The first match in depth-first order wins.
        if (v.isShown() && (name.startsWith("@") ? name.substring(1).equals(handler(v)) : name.equals(idName(v)))) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String handler(View v) {
        // Reads the framework's listener fields by reflection; only a DeclaredOnClickListener,
        // which View creates for an onClick attribute, yields its method name, and any other
        // listener or none gives null.
        Object info = ReflectionHelpers.getField(v, "mListenerInfo");
        Object listener = info == null ? null : ReflectionHelpers.getField(info, "mOnClickListener");
        return listener != null && listener.getClass().getSimpleName().equals("DeclaredOnClickListener")
                ? ReflectionHelpers.getField(listener, "mMethodName") : null;
    }

    private String idName(View v) {
        try {
            // Views without an id have none of 0 or less; ids the resources cannot name throw a
            // RuntimeException and count as unnamed.
            return v.getId() <= 0 ? null : app.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Runs the main looper, the app's threads and its activity starts and finishes until all is still. */
    private void settle(int waitMs) throws Exception {
        // First advances the main looper's clock by the requested wait, then loops in 100 ms
        // slices.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(waitMs));
        // Ends only after five rounds in a row with no activity started or finished and no live
        // thread named Thread-N; any change sets the count back to 0.
        for (int quiet = 0; quiet < 5; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            boolean changed = false;
            Intent started;
            while ((started = shadowOf(app).getNextStartedActivity()) != null) {
                changed = true;
                // Starts aimed at this package are opened on the stack; anything else, such as an
                // implicit intent with no component, is printed as leaving the app.
                if (started.getComponent() != null && started.getComponent().getPackageName().equals(app.getPackageName())) {
                    open(started);
                } else {
                    System.out.println("  left the app: " + started.getAction() + " " + started.getDataString()
                            + (started.getExtras() == null ? "" : " " + started.getExtras()));
                }
            }
            // At most one finished activity is popped per round; the one below is restarted,
            // resumed and made visible, and a further finish is caught in the next round.
            if (!stack.isEmpty() && top().isFinishing()) {
                changed = true;
                stack.pop().pause().stop().destroy();
                if (!stack.isEmpty()) {
                    stack.peek().restart().resume().visible();
                }
            }
            // Java names threads made without a name Thread-N, as are the feed and image download
            // threads; while any lives, rounds continue so their posted results get run.
            boolean busy = Thread.getAllStackTraces().keySet().stream()
                    .anyMatch(t -> t.getName().startsWith("Thread-") && t.isAlive());
            quiet = changed || busy ? 0 : quiet + 1;
            // Gives those real threads time to run between rounds, since the looper clock is
            // simulated.
            Thread.sleep(20);
        }
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent) throws Exception {
        if (!stack.isEmpty()) {
            // The covered activity is paused and stopped, as Android does when a new one opens on
            // top.
            stack.peek().pause().stop();
        }
        // Works only for explicit intents; the class comes from the component's name.
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup() takes the new activity through create, start, resume and visible.
        stack.push(Robolectric.buildActivity(cls, intent).setup());
    }

    private void show() {
        // Runs everything already posted, without advancing the clock, before printing.
        shadowOf(Looper.getMainLooper()).idle();
        if (stack.isEmpty()) {
            System.out.println("  (the app is closed)");
        } else {
            Intent intent = top().getIntent();
            System.out.println("  on top: " + top().getClass().getName() + (intent.getExtras() == null ? "" : " " + intent.getExtras()));
            print(top().getWindow().getDecorView(), "    ");
        }
        Dialog dialog = dialog();
        if (dialog != null) {
            System.out.println("  dialog:");
            print(dialog.getWindow().getDecorView(), "    ");
        }
        // The shadow's count covers every toast shown in the run; toasts indexes the first one not
        // yet printed.
        for (; toasts < ShadowToast.shownToastCount(); toasts++) {
            Toast t = shadowOf(app).getShownToasts().get(toasts);
            // The toast's text is read by reflection from its shadow's text field.
            System.out.println("  toast: " + ReflectionHelpers.getField(shadowOf(t), "text"));
        }
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Like toasts, only notifications added since the last print are shown, with their title
        // and text.
        for (; notifications < shadowOf(nm).getAllNotifications().size(); notifications++) {
            Notification n = shadowOf(nm).getAllNotifications().get(notifications);
            System.out.println("  notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " / "
                    + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
    }

    private void print(View v, String indent) {
        // A hidden view is skipped together with its whole subtree.
        if (!v.isShown()) {
            return;
        }
        String id = idName(v) == null ? "" : idName(v) + ": ";
        // Empty texts are not printed, and newlines are escaped so each view stays on one line.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println(indent + id + ((TextView) v).getText().toString().replace("\n", "\\n"));
        } else if (v instanceof ImageView && ((ImageView) v).getDrawable() != null) {
            System.out.println(indent + id + "(image " + ((ImageView) v).getDrawable().getIntrinsicWidth() + "x"
                    + ((ImageView) v).getDrawable().getIntrinsicHeight() + ")");
        } else if (v instanceof WebView) {
            // Prints the last URL given to loadUrl, since the page itself is not rendered here.
            System.out.println(indent + id + "(web page " + shadowOf((WebView) v).getLastLoadedUrl() + ")");
        }
        // Children print at the same indent, so the output is a flat list in child order.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i), indent);
            }
        }
    }
}
