/*
 * A settings screen that loads saved speedometer preferences into checkboxes, a radio group and a
 * speed-limit field, and copies each edit into a matching field. The fields are written back to
 * the "SaveSate" preferences only when Save is pressed. The listeners are attached before the
 * stored values are read, so the setChecked, setText and toggle calls that restore the controls
 * fire those listeners, and each one writes back the value its field already holds. The three
 * reset dialogs only zero counters in memory, so a reset lasts only if Save follows. Cancel and
 * Back close the screen and drop every change. The last buttons and onResume pass the ads,
 * consent, support, rating and policy actions to PhUtilsKt helpers.
 */
package oops.speedmeterandlantern2;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.telriro.ads.FullscreenAdRequestCallback;
import com.telriro.sampleapp.utils.PhUtilsKt;

@SuppressLint({"SetTextI18n", "Recycle"})
public class setting extends AppCompatActivity {

    private CheckBox alerton;
    private Button resetdistance, resettotal, resetmax, savebutton, cancelbutton;
    private Button btnRemoveAds, btnConsent, btnCustomerSupport;

    private EditText speedLimitEditText;
    private RadioGroup whatmode;
    private CheckBox vibrationcheck;
    private CheckBox beepcheck;
    private CheckBox textdisplay;
    private CheckBox timedisplay;
    // True selects the mode2 radio button and false selects mode1. It is stored under "ismile" and
    // defaults to true on first run.
    private boolean isMile;
    // Trip and total distance counters kept as longs; this screen only carries them through or
    // sets them to zero.
    private long TOTALDISTANCE, DISTANCE;
    private int maxSpeed;
    private boolean isLimit;
    // Holds the last non-empty text of the speed-limit field as an int; 0 means the field is left
    // blank when the screen opens.
    private int limitValue;
    private boolean isVibration, isBeep, isTextdisplay, isTimedisplay;


    // Maps the checked radio id to isMile: mode1 clears it and mode2 sets it. Any other id, or a
    // group other than whatmode, leaves it unchanged.
    RadioGroup.OnCheckedChangeListener RadioListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (group.getId() == R.id.whatmode)
                switch (checkedId) {
                    case R.id.mode1:
                        isMile = false;
                        break;
                    case R.id.mode2:
                        isMile = true;
                        break;

                }
        }
    };

    // Writes all ten fields under the same keys that onCreate reads, then closes the screen.
    // apply() commits asynchronously, so finish() does not wait for the disk write.
    void saveSetting() {

        // The file name and mode must match the getSharedPreferences call in onCreate.
        SharedPreferences sp_save = getSharedPreferences("SaveSate", MODE_PRIVATE);
        SharedPreferences.Editor edit_sp = sp_save.edit();
        edit_sp.putBoolean("ismile", isMile);
        edit_sp.putLong("totaldistance", TOTALDISTANCE);
        edit_sp.putLong("distance", DISTANCE);
        edit_sp.putInt("maxspeed", maxSpeed);
        edit_sp.putBoolean("isLimit", isLimit);
        edit_sp.putInt("limitValue", limitValue);
        edit_sp.putBoolean("isVibration", isVibration);
        edit_sp.putBoolean("isBeep", isBeep);
        edit_sp.putBoolean("isTextdisplay", isTextdisplay);
        edit_sp.putBoolean("isTimedisplay", isTimedisplay);
        edit_sp.apply();
        finish();
    }

    // Closes without writing anything, so every edit made here is discarded, including resets
    // already confirmed in a dialog.
    void cancelSetting() {

        finish();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = this.getWindow();
        // requestWindowFeature must come before setContentView; Android rejects feature requests
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.option);

        // On Android 11 and later the status bar is hidden through the insets controller. Earlier
        // versions fall back to the FLAG_FULLSCREEN window flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowInsetsController controller = window.getInsetsController();
            if (controller != null) {
                controller.hide(WindowInsets.Type.statusBars());
            }
        } else {
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        }

        alerton = findViewById(R.id.alerton);
        // Registered before preferences are loaded; the setChecked call further down fires this
        // listener once more with the stored value.
        alerton.setOnCheckedChangeListener((compoundButton, b) -> {
            if (b) {
                isLimit = true;
            } else {
                isLimit = false;
            }

        });

        speedLimitEditText = findViewById(R.id.speedlimitvalue);
        speedLimitEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String stg = editable.toString();
                // Empty text is skipped, so clearing the field keeps the previous limit. For
                // example, typing "80" and then deleting both digits leaves limitValue at 8:
                // deleting "0" parses "8", and the empty string that follows is ignored.
                if (!stg.equals("")) {
                    limitValue = Integer.parseInt(stg);

                }

            }
        });


        whatmode = findViewById(R.id.whatmode);
        whatmode.setOnCheckedChangeListener(RadioListener);

        vibrationcheck = findViewById(R.id.vibrationcheck);
        vibrationcheck.setOnCheckedChangeListener((compoundButton, b) -> {
            if (b) {
                isVibration = true;
            } else {
                isVibration = false;
            }

        });

        beepcheck = findViewById(R.id.beepcheck);
        beepcheck.setOnCheckedChangeListener((compoundButton, b) -> {
            if (b) {
                isBeep = true;
            } else {
                isBeep = false;
            }

        });

        textdisplay = findViewById(R.id.textdisplay);
        textdisplay.setOnCheckedChangeListener((compoundButton, b) -> {
            if (b) {
                isTextdisplay = true;
            } else {
                isTextdisplay = false;
            }

        });

        timedisplay = findViewById(R.id.timedisplay);
        timedisplay.setOnCheckedChangeListener((compoundButton, b) -> {
            if (b) {
                isTimedisplay = true;
            } else {
                isTimedisplay = false;
            }

        });


        resetmax = findViewById(R.id.resetmax);
        resetmax.setOnClickListener(view -> {
            // Confirming sets maxSpeed to 0 in memory only and then shows an interstitial. The
            // zero reaches storage only if saveSetting runs afterward.
            AlertDialog.Builder builder = new AlertDialog.Builder(setting.this);
            builder.setMessage(getString(R.string.resetmaxmessage))
                    .setCancelable(true)
                    .setPositiveButton(getString(R.string.savemessage), (di, which) -> {
                        maxSpeed = 0;
                        showInterstitialAndHappyMoment();
                    })
                    .setNegativeButton(getString(R.string.cancelmessage), (di, which) -> di.cancel());
            final AlertDialog alert = builder.create();

            // Back dismisses the dialog. Returning true consumes every key event, so no key
            // reaches the dialog's default handling.
            alert.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        dialog.dismiss();
                    }
                    return true;
                }
            });
            alert.show();
        });


        resetdistance = findViewById(R.id.resetdistance);
        resetdistance.setOnClickListener(view -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(setting.this);
            builder.setMessage(getString(R.string.resettripmessage))
                    .setCancelable(true)
                    .setPositiveButton(getString(R.string.savemessage), (di, which) -> {
                        // Clears only the trip counter in memory; the total is untouched, and
                        // saving is still required.
                        DISTANCE = 0;
                        showInterstitialAndHappyMoment();
                    })
                    .setNegativeButton(getString(R.string.cancelmessage), (di, which) -> di.cancel());

            final AlertDialog alert = builder.create();

            alert.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        dialog.dismiss();
                    }
                    return true;
                }
            });
            alert.show();

        });


        resettotal = findViewById(R.id.resettotal);
        resettotal.setOnClickListener(view -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(setting.this);
            builder.setMessage(getString(R.string.resettotalmessage))
                    .setCancelable(true)
                    .setPositiveButton(getString(R.string.savemessage), (di, which) -> {
                        // Clears the total counter in memory; like the other resets, it is lost
                        // unless Save is pressed.
                        TOTALDISTANCE = 0;
                        showInterstitialAndHappyMoment();
                    })
                    .setNegativeButton(getString(R.string.cancelmessage), (di, which) -> di.cancel());
            final AlertDialog alert = builder.create();
            alert.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        dialog.dismiss();
                    }
                    return true;
                }
            });
            alert.show();

        });


        savebutton = findViewById(R.id.savebutton);
        savebutton.setOnClickListener(view -> saveSetting());

        cancelbutton = findViewById(R.id.cancelbutton);
        cancelbutton.setOnClickListener(view -> cancelSetting());

        // Read after all listeners are attached. First-run defaults are: miles selected, both
        // display boxes checked, alert, vibration and beep off, and counters and limit at 0.
        SharedPreferences sp = getSharedPreferences("SaveSate", MODE_PRIVATE);

        isMile = sp.getBoolean("ismile", true);
        TOTALDISTANCE = sp.getLong("totaldistance", 0);
        DISTANCE = sp.getLong("distance", 0);
        maxSpeed = sp.getInt("maxspeed", 0);
        isLimit = sp.getBoolean("isLimit", false);
        limitValue = sp.getInt("limitValue", 0);
        isVibration = sp.getBoolean("isVibration", false);
        isBeep = sp.getBoolean("isBeep", false);
        isTextdisplay = sp.getBoolean("isTextdisplay", true);
        isTimedisplay = sp.getBoolean("isTimedisplay", true);

        // Each setChecked below also fires its listener, which stores the same value back into the
        // field.
        if (isLimit) {
            alerton.setChecked(true);
        } else {
            alerton.setChecked(false);

        }


        // A stored limit of 0 leaves the field empty. setText fires afterTextChanged, which parses
        // the same number back into limitValue.
        if (limitValue != 0) {
            speedLimitEditText.setText(String.valueOf(limitValue));
        }

        // Toggling an unchecked radio button checks it in the group, which triggers RadioListener
        // and sets isMile to the value it already holds.
        if (isMile) {
            RadioButton rb = findViewById(R.id.mode2);
            rb.toggle();
        } else {
            RadioButton rb = findViewById(R.id.mode1);
            rb.toggle();
        }

        if (isVibration) {
            vibrationcheck.setChecked(true);
        } else {
            vibrationcheck.setChecked(false);
        }

        if (isBeep) {
            beepcheck.setChecked(true);
        } else {
            beepcheck.setChecked(false);
        }

        if (isTextdisplay) {
            textdisplay.setChecked(true);
        } else {
            textdisplay.setChecked(false);
        }
        if (isTimedisplay) {
            timedisplay.setChecked(true);
        } else {
            timedisplay.setChecked(false);
        }

        // The remaining buttons only forward to PhUtilsKt helpers; this screen keeps no state for
        // them.
        btnRemoveAds = findViewById(R.id.removeAds);
        btnRemoveAds.setOnClickListener(view -> {
            PhUtilsKt.showPremiumOffering(this);
        });

        btnConsent = findViewById(R.id.personalizedAds);
        btnConsent.setOnClickListener(view -> {
            PhUtilsKt.showConsent(this);
        });

        btnCustomerSupport = findViewById(R.id.customerSupport);
        btnCustomerSupport.setOnClickListener(view -> {
            PhUtilsKt.sendEmail(this);
        });

        Button btnRateUs = findViewById(R.id.rateUs);
        btnRateUs.setOnClickListener(view -> {
            PhUtilsKt.showRateDialog(getSupportFragmentManager());
        });

        Button privacy = findViewById(R.id.privacy);
        privacy.setOnClickListener(view -> {
            PhUtilsKt.showPrivacyPolicy(this);
        });

        Button terms = findViewById(R.id.termsbutton);
        terms.setOnClickListener(view -> {
            PhUtilsKt.showTermsAndConditions(this);
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate, so the button fields are already set. Because it runs again on
        // every resume, the purchase and consent checks are redone each time the screen returns to
        // the front.
        if (PhUtilsKt.hasActivePurchase()) {
            btnRemoveAds.setVisibility(View.GONE);
            btnCustomerSupport.setText(R.string.ph_vip_customer_support);
        } else {
            btnRemoveAds.setVisibility(View.VISIBLE);
            btnCustomerSupport.setText(R.string.ph_customer_support);
        }

        if (PhUtilsKt.isConsentAvailable()) {
            btnConsent.setVisibility(View.VISIBLE);
        } else {
            btnConsent.setVisibility(View.GONE);
        }
    }

    private void showInterstitialAndHappyMoment() {
        // onHappyMoment is called only from onClosed, so it runs after the interstitial is
        // dismissed and never before it.
        PhUtilsKt.showInterstitial(this, new FullscreenAdRequestCallback() {
            @Override
            public void onClosed() {
                super.onClosed();
                PhUtilsKt.onHappyMoment(setting.this);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen without saving, the same as Cancel. The event is still passed on
        // to the superclass afterward.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            finish();

        }
        return super.onKeyDown(keyCode, event);
    }
}
