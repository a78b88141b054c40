package oops.speedmeterandlantern2;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Lifecycle;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.ads.MobileAds;
import com.telriro.premium.PremiumActivity;
import com.telriro.premiumhelper.BuildConfig;
import com.telriro.premiumhelper.PremiumHelper;
import com.telriro.premiumhelper.configuration.appconfig.PremiumHelperConfiguration;
import com.telriro.premiumhelper.support.ContactSupportActivity;
import com.telriro.sampleapp.utils.PhUtilsKt;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Map;

import oops.speedmeterandlantern2.example.CanvasSurfaceShadow;
import oops.speedmeterandlantern2.example.Start;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CanvasSurfaceShadow.class)
public class SettingTest {
    private static final int[] RESETS = {R.id.resetmax, R.id.resetdistance, R.id.resettotal};
    private ActivityController<MainActivity> main;
    private ActivityController<setting> sc;

    @After
    public void tearDown() {
        BillingClient.setStandInPurchase(null);
        if (main == null) return;
        if (main.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) main.pause();
        main.stop().destroy();
    }

    private static SharedPreferences sp() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("SaveSate", 0);
    }

    // Distinct addresses for each pair, so that a swap fails.
    private static void distinctAddresses() {
        Application app = RuntimeEnvironment.getApplication();
        PremiumHelper.initialize(app, new PremiumHelperConfiguration.Builder(app, false)
                .setValue(BuildConfig.PH_PRIVACY_URL, "https://example.com/privacy")
                .setValue(BuildConfig.PH_TERMS_URL, "https://example.com/terms")
                .setValue(BuildConfig.PH_SUPPORT_EMAIL, "support@example.com")
                .setValue(BuildConfig.PH_SUPPORT_VIP_EMAIL, "vip@example.com").build());
    }

    private void start() {
        sp().edit().putBoolean("agreement", true).commit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        main = Robolectric.buildActivity(MainActivity.class).setup();
    }

    // The gear on the main screen, which pauses while the settings screen is in front.
    private setting open() {
        click(main.get(), R.id.setting);
        Intent intent = next(main.get());
        assertEquals(setting.class.getName(), intent.getComponent().getClassName());
        main.pause();
        sc = Robolectric.buildActivity(setting.class, intent).setup();
        return sc.get();
    }

    private void back() {
        main.resume();
    }

    // Polls the main screen, whose texts come from its render thread.
    private void shown(int id, String expected) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end && !expected.equals(text(main.get(), id)); ) {
            Start.run(50);
        }
        assertEquals(expected, text(main.get(), id));
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static boolean checked(Activity a, int id) {
        return ((CompoundButton) a.findViewById(id)).isChecked();
    }

    private static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    private static long count(String event) {
        return ShadowLog.getLogsForTag("Analytics").stream().filter(l -> l.msg.startsWith(event)).count();
    }

    private static AlertDialog confirm(setting s, int id) {
        click(s, id);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        return d;
    }

    private static androidx.appcompat.app.AlertDialog rateDialog(setting s) {
        DialogFragment f = (DialogFragment) s.getSupportFragmentManager().findFragmentByTag("rate_dialog");
        return f == null ? null : (androidx.appcompat.app.AlertDialog) f.getDialog();
    }

    private static long[] stored() {
        return new long[] {sp().getInt("maxspeed", -1), sp().getLong("distance", -1), sp().getLong("totaldistance", -1)};
    }

    @Test
    public void opensWithDefaultsThenSavedValues() throws Exception {
        start();
        setting s = open();
        assertTrue(checked(s, R.id.mode2) && checked(s, R.id.textdisplay) && checked(s, R.id.timedisplay));
        assertFalse(checked(s, R.id.mode1) || checked(s, R.id.alerton) || checked(s, R.id.vibrationcheck) || checked(s, R.id.beepcheck));
        assertEquals("", text(s, R.id.speedlimitvalue));
        click(s, R.id.cancelbutton);
        sp().edit().putBoolean("ismile", false).putBoolean("isLimit", true).putInt("limitValue", 90)
                .putBoolean("isVibration", true).putBoolean("isBeep", true)
                .putBoolean("isTextdisplay", false).putBoolean("isTimedisplay", false).commit();
        back();
        s = open();
        assertTrue(checked(s, R.id.mode1) && checked(s, R.id.alerton) && checked(s, R.id.vibrationcheck) && checked(s, R.id.beepcheck));
        assertFalse(checked(s, R.id.mode2) || checked(s, R.id.textdisplay) || checked(s, R.id.timedisplay));
        assertEquals("90", text(s, R.id.speedlimitvalue));
    }

    private static void edit(setting s) {
        for (int id : new int[] {R.id.mode1, R.id.alerton, R.id.vibrationcheck, R.id.beepcheck, R.id.textdisplay, R.id.timedisplay}) {
            click(s, id);
        }
        ((TextView) s.findViewById(R.id.speedlimitvalue)).setText("70");
    }

    @Test
    public void everyControlSavedOrCancelled() throws Exception {
        sp().edit().putLong("totaldistance", 12345).putLong("distance", 5000).putInt("maxspeed", 40)
                .putBoolean("isTextdisplay", false).putBoolean("isTimedisplay", false).commit();
        start();
        setting s = open();
        Map<String, ?> before = sp().getAll();
        edit(s);
        click(s, R.id.cancelbutton);
        assertTrue(s.isFinishing());
        assertEquals(before, sp().getAll());
        back();
        s = open();
        edit(s);
        click(s, R.id.savebutton);
        assertTrue(s.isFinishing());
        assertFalse(sp().getBoolean("ismile", true));
        assertTrue(sp().getBoolean("isLimit", false) && sp().getBoolean("isVibration", false) && sp().getBoolean("isBeep", false)
                && sp().getBoolean("isTextdisplay", false) && sp().getBoolean("isTimedisplay", false));
        assertEquals(70, sp().getInt("limitValue", 0));
        assertArrayEquals(new long[] {40, 5000, 12345}, stored());
        back();
        shown(R.id.totaldistance, "TOTAL: 12.3 km");
        assertEquals("TRIP: 5.0 km", text(main.get(), R.id.dist));
        assertEquals("MAX: 40 km/h", text(main.get(), R.id.maxspeed));
        assertFalse(text(main.get(), R.id.textViewTime).isEmpty());
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.alerticon).getVisibility());
    }

    @Test
    public void emptyLimitKeepsPreviousLimit() throws Exception {
        start();
        setting s = open();
        ((TextView) s.findViewById(R.id.speedlimitvalue)).setText("50");
        ((TextView) s.findViewById(R.id.speedlimitvalue)).setText("");
        click(s, R.id.savebutton);
        assertEquals(50, sp().getInt("limitValue", 0));
        back();
        assertEquals("50", text(open(), R.id.speedlimitvalue));
    }

    @Test
    public void resetsAskThenResetOnSaveWithAdAndRateDialog() throws Exception {
        sp().edit().putLong("totaldistance", 12345).putLong("distance", 5000).putInt("maxspeed", 40).commit();
        start();
        long[] v = {40, 5000, 12345};
        setting s = open();
        for (int id : RESETS) {
            AlertDialog d = confirm(s, id);
            d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertFalse(d.isShowing());
            confirm(s, id).getButton(BUTTON_NEGATIVE).performClick();
            idle();
        }
        click(s, R.id.savebutton);
        assertArrayEquals(v, stored());
        assertEquals(0, count("ad_shown"));
        for (int i = 0; i < 3; i++) {
            back();
            s = open();
            confirm(s, RESETS[i]).getButton(BUTTON_POSITIVE).performClick();
            idle();
            assertEquals(i + 1, count("ad_shown {type=INTERSTITIAL}"));
            assertNull(rateDialog(s));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            assertTrue(rateDialog(s).isShowing());
            rateDialog(s).getButton(BUTTON_NEGATIVE).performClick();
            idle();
            assertArrayEquals(v, stored());
            click(s, R.id.savebutton);
            v[i] = 0;
            assertArrayEquals(v, stored());
        }
        back();
        shown(R.id.totaldistance, "TOTAL: 0.0 mi");
        assertEquals("MAX: 0 mph", text(main.get(), R.id.maxspeed));
    }

    @Test
    public void rateDialogWaitsForTheScreenToComeBack() throws Exception {
        start();
        setting s = open();
        confirm(s, R.id.resetmax).getButton(BUTTON_POSITIVE).performClick();
        idle();
        sc.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertNull(rateDialog(s));
        sc.restart().resume();
        idle();
        assertTrue(rateDialog(s).isShowing());
    }

    @Test
    public void resetWithoutAdOrRateDialogStillResets() throws Exception {
        sp().edit().putInt("maxspeed", 40).commit();
        start();
        setting s = open();
        MobileAds.failNextLoad(3, "No fill");
        confirm(s, R.id.resetmax).getButton(BUTTON_POSITIVE).performClick();
        idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(0, count("ad_shown"));
        assertNull(rateDialog(s));
        click(s, R.id.savebutton);
        assertEquals(0, sp().getInt("maxspeed", -1));
    }

    @Test
    public void removeAdsPurchaseFlow() throws Exception {
        start();
        setting s = open();
        assertEquals(View.VISIBLE, s.findViewById(R.id.removeAds).getVisibility());
        click(s, R.id.removeAds);
        Intent intent = next(s);
        assertEquals(PremiumActivity.class.getName(), intent.getComponent().getClassName());
        sc.pause();
        PremiumActivity<?> p = Robolectric.buildActivity(PremiumActivity.class, intent).setup().get();
        idle();
        click(p, R.id.btnCta);
        assertFalse(p.isFinishing() || PhUtilsKt.hasActivePurchase());
        BillingClient.setStandInPurchase("", Purchase.PurchaseState.PENDING);
        click(p, R.id.btnCta);
        assertFalse(p.isFinishing() || PhUtilsKt.hasActivePurchase());
        BillingClient.setStandInPurchase("");
        click(p, R.id.btnCta);
        assertTrue(p.isFinishing() && PhUtilsKt.hasActivePurchase());
        sc.resume();
        assertEquals(View.GONE, s.findViewById(R.id.removeAds).getVisibility());
        assertEquals(s.getString(R.string.ph_vip_customer_support), text(s, R.id.customerSupport));
        confirm(s, R.id.resetmax).getButton(BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(0, count("ad_shown"));
    }

    @Test
    public void personalizedAdsRecordsConsentChoice() throws Exception {
        start();
        setting s = open();
        assertEquals(View.VISIBLE, s.findViewById(R.id.personalizedAds).getVisibility());
        click(s, R.id.personalizedAds);
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(form.isShowing());
        form.getButton(BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(1, count("consent_updated"));
    }

    private static String email(setting s) {
        click(s, R.id.customerSupport);
        Intent intent = next(s);
        assertEquals(ContactSupportActivity.class.getName(), intent.getComponent().getClassName());
        ContactSupportActivity c = Robolectric.buildActivity(ContactSupportActivity.class, intent).setup().get();
        ((TextView) c.findViewById(R.id.edit_text_message)).setText("Needle stuck");
        click(c, R.id.button_send);
        Intent mail = next(c);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        assertEquals("Needle stuck", mail.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(c.isFinishing());
        return String.join(",", mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void customerSupportSendsEmailToSupportOrVip() throws Exception {
        distinctAddresses();
        start();
        setting s = open();
        assertEquals("support@example.com", email(s));
        PremiumHelper.getInstance().getPreferences().onPurchaseCompleted();
        assertEquals("vip@example.com", email(s));
    }

    @Test
    public void rateUsOpensStoreListing() throws Exception {
        start();
        setting s = open();
        click(s, R.id.rateUs);
        rateDialog(s).getButton(BUTTON_POSITIVE).performClick();
        idle();
        Intent intent = next(s);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=" + s.getPackageName(), intent.getDataString());
        confirm(s, R.id.resetmax).getButton(BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(1, count("ad_shown"));
        assertFalse(rateDialog(s) != null && rateDialog(s).isShowing());
    }

    @Test
    public void privacyAndTermsOpenBrowser() throws Exception {
        distinctAddresses();
        start();
        setting s = open();
        click(s, R.id.privacy);
        Intent intent = next(s);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.com/privacy", intent.getDataString());
        click(s, R.id.termsbutton);
        intent = next(s);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.com/terms", intent.getDataString());
    }
}
