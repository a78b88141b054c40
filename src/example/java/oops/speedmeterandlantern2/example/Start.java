/*
 * Drives the speedometer app end to end under Robolectric with native graphics. main passes the
 * fixes file and PNG path to the test through system properties, because JUnitCore gives a test no
 * arguments. The test launches MainActivity, accepts the agreement, grants location, enables GPS
 * and waits for the app to register a location listener. It then feeds each fix, letting the app's
 * threads run between fixes through run. After pausing, it prints the shown values and composes
 * the PNG by drawing the window over the last frame CanvasSurfaceShadow captured.
 */
package oops.speedmeterandlantern2.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import oops.speedmeterandlantern2.MainActivity;
import oops.speedmeterandlantern2.R;

/**
 * Starts the app as its host does, under Robolectric: App, then MainActivity from the launcher
 * intent. It taps Agree, allows location, turns GPS on, delivers the fixes of a text file (one
 * "latitude longitude speed-in-m/s" a line), then prints what the main screen shows and writes a
 * PNG of it.
 *
 * <p>Usage: Start FIXES_FILE [PNG_FILE]
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CanvasSurfaceShadow.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    public static void main(String[] args) {
        // args[0] is required; without it an exception is thrown before any test runs.
        System.setProperty("start.fixes", args[0]);
        System.setProperty("start.png", args.length > 1 ? args[1] : "target/start.png");
        Result result = JUnitCore.runClasses(Start.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        // Robolectric leaves threads behind that would keep the JVM alive.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Lets the app's own threads run for ms milliseconds, handling what they post. */
    public static void run(long ms) throws InterruptedException {
        // Unlike a plain idle, real time passes here: each pass runs the main looper, then sleeps
        // 20 ms so the app's background threads can post work.
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // A last idle handles whatever was posted during the final sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(new ComponentName(app, MainActivity.class));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        MainActivity activity = controller.get();

        // The agreement is taken as the latest alert dialog shown during setup.
        AlertDialog agreement = ShadowAlertDialog.getLatestAlertDialog();
        agreement.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Polls up to 100 times, 50 ms each (roughly five seconds), until a location listener
        // exists, since fixes simulated earlier would reach no listener.
        for (int i = 0; i < 100 && shadowOf(locationManager).getLocationUpdateListeners().isEmpty(); i++) {
            run(50);
        }

        List<String> lines = Files.readAllLines(Paths.get(System.getProperty("start.fixes")));
        for (String line : lines) {
            // Splitting on runs of whitespace, e.g. "52.1 4.3 12.5" gives latitude 52.1, longitude
            // 4.3 and 12.5 m/s; blank lines yield one field and are skipped like "#" lines.
            String[] fix = line.trim().split("\\s+");
            if (fix.length < 3 || fix[0].startsWith("#")) continue;
            Location location = new Location(LocationManager.GPS_PROVIDER);
            location.setLatitude(Double.parseDouble(fix[0]));
            location.setLongitude(Double.parseDouble(fix[1]));
            location.setSpeed(Float.parseFloat(fix[2]));
            // A fixed 5 m accuracy and the current wall-clock time give each fix its own
            // timestamp.
            location.setAccuracy(5);
            location.setTime(System.currentTimeMillis());
            shadowOf(locationManager).simulateLocation(location);
            // The 150 ms gap lets the app process each fix before the next one arrives.
            run(150);
        }
        run(300);
        controller.pause();

        for (int id : new int[] {R.id.totaldistance, R.id.dist, R.id.maxspeed, R.id.textViewTime}) {
            System.out.println(((TextView) activity.findViewById(id)).getText());
        }
        boolean alertOff = activity.findViewById(R.id.alertoff).getVisibility() == View.VISIBLE;
        System.out.println("ALERT OFF " + (alertOff ? "shown" : "hidden"));
        // get(0) throws when no Analytics event was logged.
        System.out.println(ShadowLog.getLogsForTag("Analytics").size() + " analytics events, the first: "
                + ShadowLog.getLogsForTag("Analytics").get(0).msg);

        // The window's own background would hide the surface, which a device composites below it.
        activity.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View screen = activity.getWindow().getDecorView();
        // A mutable copy is drawn on, so the captured frame itself stays unchanged.
        Bitmap png = CanvasSurfaceShadow.frame.copy(Bitmap.Config.ARGB_8888, true);
        // The decor view, now transparent, is drawn over the frame, so the dial shows beneath the
        // window's views.
        screen.draw(new Canvas(png));
        try (FileOutputStream out = new FileOutputStream(System.getProperty("start.png"))) {
            // PNG is lossless, so the quality value 100 has no effect.
            png.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen written to " + System.getProperty("start.png"));
    }
}
