/*
 * Drives the speedometer's main screen under Robolectric, with location fixes fed through the
 * shadow location manager and the dial's drawing captured by CanvasSurfaceShadow. start() launches
 * the activity as the launcher would; ready() also accepts the agreement dialog, grants location
 * and sets the GPS provider; fix() and drive() deliver fixes once a listener is registered.
 * until() polls a condition, calling Start.run between checks, and fails after 20 seconds. The
 * settings screen is reached through settings(), and the last tests set the activity's fields and
 * call its methods directly to check unit conversion, trip rules, dial angles and alert beeps.
 */
package oops.speedmeterandlantern2;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.app.AlertDialog.BUTTON_NEGATIVE;
import static android.app.AlertDialog.BUTTON_POSITIVE;
import static android.location.LocationManager.GPS_PROVIDER;
import static android.view.View.INVISIBLE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.media.SoundPool;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import oops.speedmeterandlantern2.example.CanvasSurfaceShadow;
import oops.speedmeterandlantern2.example.Start;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CanvasSurfaceShadow.class)
public class MainActivityTest {

    /**
     * Background colour of the dial's frame when no alert is showing; an alert paints the top-left
     * pixel red instead.
     */
    static final int DARK = Color.parseColor("#252525");
    Application app;
    ShadowLocationManager lm;
    ActivityController<MainActivity> c;
    MainActivity a;

    @Before
    public void before() {
        app = RuntimeEnvironment.getApplication();
        lm = shadowOf(app.getSystemService(LocationManager.class));
        // The shadow keeps the last canvas and frame in static fields, so they are cleared to keep
        // one test's drawing from leaking into the next.
        CanvasSurfaceShadow.posted = null;
        CanvasSurfaceShadow.frame = null;
    }

    @After
    public void after() {
        if (c != null) end();
        // The screen switches the process-wide default night mode, so it is reset for the next
        // test.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_UNSPECIFIED);
    }

    void start() {
        // A launcher intent with an explicit component, as when the app is opened from the home
        // screen.
        c = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setComponent(new ComponentName(app, MainActivity.class))).setup();
        a = c.get();
    }

    void end() {
        c.pause().stop().destroy();
        c = null;
    }

    AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    void click(AlertDialog d, int button) {
        d.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    void ready(boolean gps) {
        start();
        // Accepts the agreement dialog shown on a fresh start.
        click(dialog(), BUTTON_POSITIVE);
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        lm.setProviderEnabled(GPS_PROVIDER, gps);
    }

    void fix(double lat, float speed) throws Exception {
        Location l = new Location(GPS_PROVIDER);
        l.setLatitude(lat);
        l.setSpeed(speed);
        l.setAccuracy(5);
        l.setTime(System.currentTimeMillis());
        // simulateLocation reaches only listeners already registered, so this waits for the screen
        // to register one.
        until(() -> !lm.getLocationUpdateListeners().isEmpty());
        lm.simulateLocation(l);
        Start.run(100);
    }

    /** Three fixes 0.01 degree apart at 100 km/h: two counted legs. */
    void drive() throws Exception {
        for (int i = 0; i < 3; i++) fix(51 + i / 100.0, 27.8f);
    }

    void until(BooleanSupplier b) throws Exception {
        // The limit is wall-clock time, 20 seconds from the first check.
        for (long end = System.currentTimeMillis() + 20000; !b.getAsBoolean(); Start.run(50)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
    }

    String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    int vis(int id) {
        return a.findViewById(id).getVisibility();
    }

    SharedPreferences prefs() {
        return app.getSharedPreferences("SaveSate", 0);
    }

    /** Through the gear: clicks the ids on the settings screen, types the limit, saves, returns. */
    void settings(String limit, int... ids) {
        a.findViewById(R.id.setting).performClick();
        c.pause();
        // Opens the settings activity from the intent the gear started, with the main screen
        // paused as it would be behind it.
        ActivityController<setting> s = Robolectric.buildActivity(setting.class, shadowOf(a).getNextStartedActivity()).setup();
        for (int id : ids) s.get().findViewById(id).performClick();
        if (limit != null) ((EditText) s.get().findViewById(R.id.speedlimitvalue)).setText(limit);
        s.get().findViewById(R.id.savebutton).performClick();
        s.pause().stop().destroy();
        // Resuming returns to the main screen, where the following checks see the saved settings.
        c.resume();
    }

    /** The bitmaps drawn on the dial's frames so far. */
    static String drawn() {
        Bitmap frame = CanvasSurfaceShadow.frame;
        // The shadow bitmap's description lists each bitmap drawn onto the frame, such as
        // "drawable/speedometer "; the trailing space tells that name apart from speedometer2.
        return frame == null ? "" : shadowOf(frame).getDescription();
    }

    /** The speed drawn on the last frame, checked to be centred. */
    String speedDrawn() {
        if (CanvasSurfaceShadow.posted == null) return "";
        ShadowCanvas.TextHistoryEvent e = shadowOf(CanvasSurfaceShadow.posted).getDrawnTextEvent(0);
        // Centring rule: x equals the view width minus the text width rounded up, halved in
        // integer maths, for example (1080 - 101) / 2 = 489.
        assertEquals((a.mGameView.width - (int) Math.ceil(e.paint.measureText(e.text))) / 2, e.x, 0);
        return e.text;
    }

    @Test
    public void startOpensDialAndSendsEvent() throws Exception {
        start();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        ViewGroup content = a.findViewById(android.R.id.content);
        // The dial view is the first child of the content view and the text overlay holding the
        // trip distance is the second.
        assertTrue(content.getChildAt(0) instanceof MainActivity.MyGameView);
        assertNotNull(content.getChildAt(1).findViewById(R.id.dist));
        until(() -> drawn().contains("drawable/speedometer "));
        assertTrue(ShadowLog.getLogsForTag("Analytics").stream().anyMatch(l -> l.msg.equals("main_screen {}")));
    }

    @Test
    public void gpsAgreementDialog() {
        start();
        AlertDialog d = dialog();
        assertTrue(d.isShowing());
        assertEquals(a.getString(R.string.title), shadowOf(d).getTitle());
        assertEquals(a.getString(R.string.message), shadowOf(d).getMessage());
        assertEquals(a.getString(R.string.disagress), d.getButton(BUTTON_NEGATIVE).getText());
        click(d, BUTTON_NEGATIVE);
        // Declining closes the screen and stores agreement=false in the SaveSate preferences.
        assertTrue(a.isFinishing());
        assertFalse(prefs().getBoolean("agreement", true));
        end();
        start();
        d = dialog();
        assertEquals(a.getString(R.string.agree), d.getButton(BUTTON_POSITIVE).getText());
        click(d, BUTTON_POSITIVE);
        assertFalse(d.isShowing());
        assertTrue(prefs().getBoolean("agreement", false));
        // Accepting stores agreement=true and asks for fine location.
        assertTrue(Arrays.asList(shadowOf(a).getLastRequestedPermission().requestedPermissions).contains(ACCESS_FINE_LOCATION));
        end();
        start();
        // After acceptance a new start shows no dialog, so the latest dialog is still the one
        // accepted above.
        assertSame(d, dialog());
    }

    @Test
    public void locationPermissionPrompt() throws Exception {
        start();
        click(dialog(), BUTTON_POSITIVE);
        // Without a grant the screen shows the permission button with the second
        // location-permission message.
        until(() -> vis(R.id.permissionbutton) == VISIBLE
                && text(R.id.permissionmessage).equals(a.getString(R.string.locationpermission2)));
        a.findViewById(R.id.permissionbutton).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, i.getAction());
        assertEquals("package:" + a.getPackageName(), i.getDataString());
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
        // Once fine location is held, the button hides and the message clears.
        until(() -> vis(R.id.permissionbutton) == INVISIBLE && text(R.id.permissionmessage).isEmpty());
    }

    @Test
    public void gpsOffShowsButton() throws Exception {
        ready(false);
        // With GPS off the screen shows the GPS button and draws the messagegps bitmap.
        until(() -> vis(R.id.gpson) == VISIBLE && drawn().contains("drawable/messagegps"));
        a.findViewById(R.id.gpson).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
        shadowOf(a).clearNextStartedActivities();
        c.pause().stop();
        lm.setProviderEnabled(GPS_PROVIDER, true);
        c.restart().resume();
        // Enabling GPS while stopped and then coming back starts nothing and hides the button.
        assertNull(shadowOf(a).getNextStartedActivity());
        until(() -> vis(R.id.gpson) == INVISIBLE);
    }

    @Test
    public void fixesShowSpeedDistancesInBothUnits() throws Exception {
        ready(true);
        drive();
        // Two legs of 0.01 degree latitude come to about 2224 m, shown as 1.3 mi; 27.8 m/s is
        // about 100 km/h, drawn as 62 in miles.
        until(() -> text(R.id.dist).equals("TRIP: 1.3 mi") && speedDrawn().equals("62"));
        assertEquals("TOTAL: 1.3 mi", text(R.id.totaldistance));
        assertEquals("MAX: 62 mph", text(R.id.maxspeed));
        assertEquals(2, a.getTransformSpeedToDegrees());
        assertTrue(text(R.id.textViewTime).matches("\\d\\d:\\d\\d:\\d\\d [AP]M"));
        // mode1 switches to kilometres: the same trip reads 2.2 km and the dial uses speedometer2.
        settings(null, R.id.mode1);
        until(() -> text(R.id.dist).equals("TRIP: 2.2 km") && speedDrawn().equals("100")
                && drawn().contains("drawable/speedometer2"));
        assertEquals("TOTAL: 2.2 km", text(R.id.totaldistance));
        assertEquals("MAX: 100 km/h", text(R.id.maxspeed));
        assertEquals(7, a.getTransformSpeedToDegrees());
        // Turning off the text and time displays empties all four text fields.
        settings(null, R.id.textdisplay, R.id.timedisplay);
        until(() -> (text(R.id.dist) + text(R.id.totaldistance) + text(R.id.maxspeed) + text(R.id.textViewTime)).isEmpty());
    }

    @Test
    public void valuesSavedOnPauseAndRestored() throws Exception {
        ready(true);
        drive();
        // Kilometres and the speed alert on; the alert icon shows as soon as the screen resumes.
        settings(null, R.id.mode1, R.id.alerton);
        assertEquals(VISIBLE, vis(R.id.alerticon));
        // The alert-off button turns the alert off, and after pause and resume the icon stays
        // hidden.
        a.findViewById(R.id.alertoff).performClick();
        c.pause().resume();
        assertEquals(INVISIBLE, vis(R.id.alerticon));
        until(() -> text(R.id.dist).equals("TRIP: 2.2 km"));
        // A full restart restores trip, total and maximum speed from storage, together with the
        // alert being off.
        end();
        start();
        until(() -> text(R.id.dist).equals("TRIP: 2.2 km") && text(R.id.totaldistance).equals("TOTAL: 2.2 km")
                && text(R.id.maxspeed).equals("MAX: 100 km/h"));
        assertEquals(INVISIBLE, vis(R.id.alerticon));
    }

    @Test
    public void speedLimitAlert() throws Exception {
        ready(true);
        // Limit 50 with beep and vibration; the fix below, at about 100 km/h, is over it.
        settings("50", R.id.alerton, R.id.beepcheck, R.id.vibrationcheck);
        assertEquals(VISIBLE, vis(R.id.alerticon));
        fix(51, 27.8f);
        // Over the limit the frame's top-left pixel turns red and the alert-off button shows.
        until(() -> vis(R.id.alertoff) == VISIBLE && CanvasSurfaceShadow.frame.getPixel(0, 0) == Color.RED);
        assertTrue(shadowOf((SoundPool) ReflectionHelpers.getField(a, "pool")).wasResourcePlayed(R.raw.beep));
        // One alert vibrates for 150 ms.
        assertEquals(150, shadowOf((Vibrator) ReflectionHelpers.getField(a, "vibrator")).getMilliseconds());
        // 10 m/s is 36 km/h, under the limit, so the alert clears and the background returns to
        // DARK.
        fix(51.001, 10);
        until(() -> vis(R.id.alertoff) == INVISIBLE);
        Start.run(300);
        assertEquals(DARK, CanvasSurfaceShadow.frame.getPixel(0, 0));
        fix(51.002, 27.8f);
        until(() -> vis(R.id.alertoff) == VISIBLE);
        // Pressing alert-off while over the limit turns the alert off entirely: icon and button
        // hide and the frame stays dark.
        a.findViewById(R.id.alertoff).performClick();
        Start.run(300);
        assertEquals(INVISIBLE, vis(R.id.alerticon));
        assertEquals(INVISIBLE, vis(R.id.alertoff));
        assertEquals(DARK, CanvasSurfaceShadow.frame.getPixel(0, 0));
    }

    @Test
    public void gearOpensSettingsAndBackCloses() {
        start();
        a.findViewById(R.id.setting).performClick();
        assertEquals(setting.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // Back on the main screen finishes it.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(a.isFinishing());
    }

    @Test
    public void unitConversion() {
        // The activity is only constructed; the fields below are set by hand.
        MainActivity m = Robolectric.buildActivity(MainActivity.class).get();
        m.DISTANCE = 12345;
        m.TOTALDISTANCE = 99999;
        m.speed = 100;
        // 12345 m reads 12.3 km and 99999 m reads 99.9 rather than 100.0, so tenths are cut, not
        // rounded.
        assertEquals(12.3, m.getDistance(), 0);
        assertEquals(99.9, m.getTotalDistance(), 0);
        assertEquals(100, m.getMaxSpeed());
        // In miles the same values read 7.6, 62.0 and 62.
        m.isMile = true;
        assertEquals(7.6, m.getDistance(), 0);
        assertEquals(62.0, m.getTotalDistance(), 0);
        assertEquals(62, m.getMaxSpeed());
    }

    @Test
    public void tripAndMaxRules() {
        MainActivity m = Robolectric.buildActivity(MainActivity.class).create().get();
        // A leg counts only after a moving fix; 0.27 m/s is 0 km/h.
        float[] speeds = {10, 0.27f, 10};
        for (int i = 0; i < speeds.length; i++) {
            Location l = new Location(GPS_PROVIDER);
            l.setLatitude(51 + i / 100.0);
            l.setSpeed(speeds[i]);
            // The listener is called directly; 10 m/s gives the 36 km/h asserted below.
            m.mListener.onLocationChanged(l);
        }
        assertEquals(36, m.speed);
        assertEquals(3, m.mCount);
        // 0.01 degree of latitude is about 1112 m; only one leg is counted, and trip and total
        // grow together.
        assertEquals(1112, m.DISTANCE);
        assertEquals(1112, m.TOTALDISTANCE);
        m.maxSpeed = 50;
        m.speed = 80;
        // The maximum follows the speed upward but keeps 80 when the speed falls back to 30.
        assertEquals(80, m.getMaxSpeed());
        m.speed = 30;
        assertEquals(80, m.getMaxSpeed());
    }

    @Test
    public void dialAngleRanges() {
        MainActivity m = Robolectric.buildActivity(MainActivity.class).get();
        // Each row alternates speed and expected degrees; the first row runs in km/h and the
        // second after isMile is set, for example 90 km/h maps to 360 and 91 km/h to 0.
        int[][] cases = {{90, 360, 91, 0, 331, 180}, {97, 360, 99, 1, 324, 160}};
        for (int[] kc : cases) {
            for (int i = 0; i < kc.length; i += 2) {
                m.speed = kc[i];
                assertEquals("speed " + kc[i] + " mile " + m.isMile, kc[i + 1], m.getTransformSpeedToDegrees());
            }
            m.isMile = true;
        }
    }

    @Test
    public void alertBeepsOncePerFifteenOverMessages() {
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
        start();
        settings(null, R.id.alerton, R.id.beepcheck);
        c.pause();
        ShadowSoundPool pool = shadowOf((SoundPool) ReflectionHelpers.getField(a, "pool"));
        // 3 is the value the checker reaches after a fix, as the last test shows.
        a.showMessageControlOfGUI = 3;
        for (int n = 1; n <= 31; n++) {
            a.mHandler.sendEmptyMessage(5);
            shadowOf(Looper.getMainLooper()).idle();
            // The beep plays on the first message and then on every fifteenth: (n + 14) / 15 is 1
            // for n from 1 to 15, 2 from 16, and 3 at 31.
            assertEquals((n + 14) / 15, pool.getResourcePlaybacks(R.raw.beep).size());
        }
        assertTrue(a.alertLedBackground);
        assertEquals(VISIBLE, vis(R.id.alertoff));
        // Vibration wasn't ticked in settings, so the vibrator stays at 0 ms.
        assertEquals(0, shadowOf((Vibrator) ReflectionHelpers.getField(a, "vibrator")).getMilliseconds());
        // With the value back at 1, the next message clears the alert without another beep.
        a.showMessageControlOfGUI = 1;
        a.mHandler.sendEmptyMessage(5);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(a.alertLedBackground);
        assertEquals(INVISIBLE, vis(R.id.alertoff));
        assertEquals(3, pool.getResourcePlaybacks(R.raw.beep).size());
    }

    @Test
    public void checkerWaitsForFineLocationThenSearchesUntilFixes() throws Exception {
        shadowOf(app).grantPermissions(ACCESS_COARSE_LOCATION);
        start();
        click(dialog(), BUTTON_POSITIVE);
        // Coarse location alone doesn't lead to a prompt after agreeing.
        assertNull(shadowOf(a).getLastRequestedPermission());
        lm.setProviderEnabled(GPS_PROVIDER, true);
        Start.run(500);
        assertEquals(0, a.showMessageControlOfGUI);
        // Without fine location the checker stays at 0 and registers no location listener, even
        // with GPS on.
        assertTrue(lm.getLocationUpdateListeners().isEmpty());
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
        // Granting fine location moves it to 1 and draws message1; a fix, even at speed 0, then
        // moves it to 3.
        until(() -> a.showMessageControlOfGUI == 1 && drawn().contains("drawable/message1"));
        fix(51, 0);
        until(() -> a.showMessageControlOfGUI == 3);
    }
}
