/*
 * Shows a full-screen speedometer drawn on a SurfaceView, with a layout of text views and buttons
 * added on top, fed by GPS fixes. Between onResume and onPause two threads run. MyGameView's
 * render loop draws the dial, needle and overlays about every 50 ms and posts codes to mHandler.
 * GPSChecker2 waits for the usage agreement, polls permission and the GPS provider, and posts
 * codes to mCheckerHandler. Both handlers run on the main looper; mCheckerHandler's message 5
 * registers mListener, whose fixes update speed, distances and mCount. Settings and trip state
 * come from the "SaveSate" preferences in onResume, and some are written back in onPause.
 */
package oops.speedmeterandlantern2;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.os.VibratorManager;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.telriro.sampleapp.utils.PhUtilsKt;

public class MainActivity extends AppCompatActivity {

    private ImageView setting, alertIcon;

    /**
     * Counts location fixes received. GPSChecker2 compares it with fiveSecondTemp to judge whether
     * fixes are still arriving.
     */
    long mCount = 0;

    private Button gpsonbutton, alertoffbutton;

    /**
     * Display and alert options, loaded from preferences in onResume. isLimit is also cleared by
     * the alert-off button and saved back in onPause.
     */
    private boolean isVibration, isBeep, isTextdisplay, isTimedisplay, isLimit;
    /**
     * limitValue is the alert threshold, in whichever unit isMile selects. beep is the SoundPool
     * sound ID returned by load in onCreate and passed to play.
     */
    private int limitValue, beep;

    AlertDialog alert;
    /**
     * True for mph and miles, false for km/h and km. It selects the dial bitmap, the handler
     * message code and the conversions.
     */
    boolean isMile;
    /**
     * Output array for Location.distanceBetween, which writes the metres between the two points
     * into index 0.
     */
    float[] distance;

    /**
     * Becomes true when the user agrees in the dialog or the agreement was already stored.
     * GPSChecker2's first loop waits for it.
     */
    boolean agreementOfUsingGPS = false;
    private boolean agreement;
    private static final String TAG = "MyActivity";

    private TextView totaldistance, dist, maxspeed, textViewTime;
    LocationManager mLocMan;
    boolean alertLedBackground = false;

    private TextView permissionMessage;
    private ImageView permissionButton;

    /**
     * Latest speed in whole km/h, truncated. It is written by mListener on the main looper and
     * read by the render thread.
     */
    int speed;
    int maxSpeed;
    /**
     * Trip and total distance in whole metres, summed from successive fixes and persisted in
     * preferences.
     */
    long DISTANCE, TOTALDISTANCE;

    double curLatitude, curLongitude, lastLatitude, lastLongitude;
    /**
     * Coordinates of the previous fix, kept so the next fix can measure the step travelled since
     * this one.
     */
    double templat, templong;

    /**
     * True until the first fix after creation. That fix only seeds the previous position, so it
     * adds no distance.
     */
    boolean initCurrentLocationFlag = true;
    MyGameView mGameView;

    /**
     * Runs on the main looper once mCheckerHandler message 5 registers it. Each fix adds the step
     * distance to both counters, bumps mCount and recomputes speed.
     */
    LocationListener mListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {

            if(location != null)
            {
                // mCount starts at 0 and is only incremented, so this branch depends on the flag
                // alone. Setting last equal to current makes the first measured step 0 m.
                if(initCurrentLocationFlag && mCount>=0){
                    curLatitude = location.getLatitude();
                    curLongitude = location.getLongitude();
                    lastLatitude = curLatitude;
                    lastLongitude = curLongitude;
                    initCurrentLocationFlag = false;
                }else{
                    curLatitude = location.getLatitude();
                    curLongitude = location.getLongitude();
                    lastLatitude = templat;
                    lastLongitude = templong;
                }
                templat = curLatitude;
                templong = curLongitude;

                // distance[0] receives the metres from the previous fix to this one.
                Location.distanceBetween(lastLatitude,lastLongitude,
                        curLatitude, curLongitude, distance);

                // Fractions of a metre are dropped on every step, so a 0.9 m step adds 0.
                long distancelong = (long)distance[0];

                // speed still holds the value from the previous fix, because it is recomputed only
                // below. A step is therefore counted only when the earlier fix reported movement.
                if(speed != 0){
                    DISTANCE+=distancelong;
                    TOTALDISTANCE+=distancelong;
                }

                mCount++;

                // getSpeed is in metres per second. Multiplying by 3600 and dividing by 1000 gives
                // km/h: 10 m/s becomes 36000, then 36.
                float metresPerHour = location.getSpeed();
                metresPerHour *= 3600;

                speed = (int) (metresPerHour/1000);

            }

        }

        public void onProviderDisabled(String provider) {}
        public void onProviderEnabled(String provider) {}
    };

    /**
     * Overlay mode set by GPSChecker2: 0 while location permission is missing, 1 when GPS is on
     * but fixes have stalled, 2 when the GPS provider is off, and 3 when GPS is on and fixes are
     * arriving. The render loop picks its message bitmap from this value, and the limit alert
     * requires 3.
     */
    int showMessageControlOfGUI;

    /**
     * SurfaceView whose render thread owns the bitmaps. They are decoded at the start of run and
     * recycled when its loop ends, so every resume rebuilds them.
     */
    class MyGameView extends SurfaceView implements Runnable {

        Context mContext;
        SurfaceHolder mHolder;
        Thread mThread;

        /**
         * Milliseconds slept after each frame. It is also the time base for the blink counters.
         */
        static final int DELAY = 50;

        private Bitmap SpeedoMeter, SpeedoMeter2, MeterOfHand, CenterPin, message1, message2, message3, message4, messagegps;

        private int SpeedoMeterX, SpeedoMeterY,messageX, messageY, CenterPinX, CenterPinY, MeterOfHandX, MeterOfHandY;

        float dpi;

        /**
         * Pixel geometry computed in run: the screen size, the needle pivot (cx, cy) and the
         * half-widths or heights of the scaled bitmaps.
         */
        int width, height, cx, cy, cw, cpw, pw, ph, msw, msh, spmessageX,spmessageY;

        public MyGameView(Context context) {

            super(context);

            mContext = context;

            mHolder = getHolder();
        }

        /**
         * Each call starts a new render thread running run and keeps it in mThread, which pause
         * later joins.
         */
        public void resume() {

            running = true;

            mThread = new Thread(this);

            mThread.start();
        }

        /**
         * Clears running so the loop exits after its current frame, then blocks the caller until
         * that thread has finished and recycled its bitmaps. A join that throws is retried.
         */
        public void pause()
        {
            running = false;

            while(true)
            {
                try
                {
                    mThread.join();

                    return;

                }

                catch (Exception e) {}
            }
        }

        /**
         * Written from the main thread and read by the render thread, hence volatile.
         */
        volatile boolean running = false;

        int messageControl = 0; //for gps animation
        int messageControl2 = 0; //for alert animation



        @Override
        public void run() {

            DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();

            width = dm.widthPixels;

            height = dm.heightPixels;

            // Layout is sized from the screen height. For example, height 2000 gives GuiSize 1750,
            // heightStart 350 and GuiSizeFar 1225.
            double GuiSize = height*0.875;

            int widthScreen, heightScreen;

            int heightStart = (int) (GuiSize*0.2);

            int speedMeterPlace;

            int GuiSizeFar = (int) (GuiSize*0.7);

            // The dial is a square whose side, speedMeterPlace, is the smaller of width and
            // GuiSizeFar. For example, width 1080 is less than 1225, giving side 1080, widthScreen
            // 0 and heightScreen (1225-1080)/2 = 72.
            if (width>GuiSizeFar) {
                widthScreen = (width - GuiSizeFar) / 2;
                heightScreen = 0;
                speedMeterPlace = GuiSizeFar;
            } else {
                heightScreen = (GuiSizeFar - width) / 2;
                widthScreen = 0;
                speedMeterPlace = width;
            }

            SpeedoMeter = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.speedometer);
            SpeedoMeter = Bitmap.createScaledBitmap(SpeedoMeter, speedMeterPlace, speedMeterPlace, false);

            SpeedoMeter2 = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.speedometer2);
            SpeedoMeter2 = Bitmap.createScaledBitmap(SpeedoMeter2, speedMeterPlace, speedMeterPlace, false);


            // needle and center pin are sized from the dial radius
            MeterOfHand = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.pin);
            MeterOfHand = Bitmap.createScaledBitmap(MeterOfHand, (int)(speedMeterPlace/2 * 0.2), (int)(speedMeterPlace/2 - speedMeterPlace/2 * 0.2), false);

            CenterPin = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.centerpin);
            CenterPin = Bitmap.createScaledBitmap(CenterPin, (int)(speedMeterPlace/2 * 0.3), (int)(speedMeterPlace/2 * 0.3), false);

            message1 = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.message1);
            message1 = Bitmap.createScaledBitmap(message1, (int)(speedMeterPlace - speedMeterPlace*0.1), (int)(speedMeterPlace * 0.3), false);

            message2 = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.message2);
            message2 = Bitmap.createScaledBitmap(message2, (int)(speedMeterPlace - speedMeterPlace*0.1), (int)(speedMeterPlace * 0.3), false);

            message3 = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.message3);
            message3 = Bitmap.createScaledBitmap(message3, (int)(speedMeterPlace - speedMeterPlace*0.1), (int)(speedMeterPlace * 0.3), false);

            message4 = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.message4);
            message4 = Bitmap.createScaledBitmap(message4, (int)(speedMeterPlace - speedMeterPlace*0.1), (int)(speedMeterPlace * 0.3), false);

            messagegps = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.messagegps);
            messagegps = Bitmap.createScaledBitmap(messagegps, (int)(speedMeterPlace - speedMeterPlace*0.1), (int)(speedMeterPlace * 0.3), false);

            // Needle pivot. With side 1080, cx is 540 and cy is 1225/2+350 = 962, which also
            // equals the dial top, 350+72 = 422, plus half the side.
            cx = width/2;

            cy = GuiSizeFar/2+heightStart;

            cw = speedMeterPlace/2;

            // These half-sizes repeat the casts used when scaling, so offsets match the bitmaps.
            // With side 1080, cpw is (int)(540*0.3)/2 = 81, pw is 108/2 = 54 and ph is 540-108 =
            // 432.
            cpw = (int)(speedMeterPlace/2 * 0.3)/2;

            pw = (int)(speedMeterPlace/2 * 0.2)/2;

            ph = (int)(speedMeterPlace/2 - speedMeterPlace/2 * 0.2);

            msw= (int)(speedMeterPlace - speedMeterPlace*0.1)/2;

            msh= (int)(speedMeterPlace * 0.3);

            spmessageX = cx - cpw - (int)(cpw*0.5);
            // The speed text baseline sits three center-pin radii below the pivot, for example
            // 962+243 = 1205.
            spmessageY = cy + cpw*3;

            SpeedoMeterX = widthScreen;
            SpeedoMeterY = heightStart + heightScreen;

            // The needle's bottom edge sits on the pivot, so it points straight up before
            // rotation.
            MeterOfHandX = cx - pw;
            MeterOfHandY = cy - ph;

            CenterPinX = cx - cpw;
            CenterPinY = cy - cpw;

            // Message bitmaps are centred horizontally, and their bottom edge lies at the pivot
            // height.
            messageX = cx - msw;
            messageY = cy - msh;

            Paint paint = new Paint();

            paint.setColor(Color.LTGRAY);

            Resources r = getResources();

            dpi = r.getDisplayMetrics().density;

            // Text size in dp, converted to pixels by multiplying by the display density.
            float textSizeDp = 60f;

            paint.setTextSize(textSizeDp * dpi);

            while(running) {

                // lockCanvas can return null, for example before the surface exists. Such frames
                // are skipped, but the loop still sleeps.
                Canvas canvas = mHolder.lockCanvas();

                if(canvas != null)
                {
                    try
                    {
                        synchronized(mHolder)
                        {

                            // Alert blink: frames 1 to 5 draw red and frames 6 to 10 draw dark,
                            // then the counter resets. One cycle is 10 frames of at least DELAY ms
                            // each.
                            if(alertLedBackground) {

                                messageControl2++;

                                if(messageControl2<=5){
                                    paint.setColor(Color.parseColor("#FF0000"));
                                }

                                else{
                                    paint.setColor(Color.parseColor("#252525"));
                                    if(messageControl2==10)
                                        messageControl2=0;
                                }
                            }

                            else {
                                paint.setColor(Color.parseColor("#252525"));
                            }

                            canvas.drawRect(0, 0, width, height, paint);


                            if(isMile)
                                canvas.drawBitmap(SpeedoMeter, SpeedoMeterX, SpeedoMeterY, null);
                            else
                                canvas.drawBitmap(SpeedoMeter2, SpeedoMeterX, SpeedoMeterY, null);

                            paint.setColor(Color.parseColor("#eaeaea"));

                            paint.setTextSize(textSizeDp * dpi);

                            String title = null;

                            // Speed is read once here for the text and the limit test. The needle
                            // angle below reads it again.
                            int s = getSpeed();

                            // Truncated conversion to mph, so 100 km/h gives 62.
                            int mphvar = (int) (s*0.621371);

                            title = String.valueOf(isMile ? mphvar : s);

                            // The width is measured on the string that is drawn.
                            int measurement = (int) (Math.ceil(paint.measureText(title)));

                            if(isMile) {

                                // Posted every frame so that mHandler refreshes the text rows in
                                // miles. Code 2 below does the same in km.
                                mHandler.sendEmptyMessage(1);

                                canvas.drawText(String.valueOf(mphvar), (width - measurement)/2, spmessageY, paint);

                                // Codes 5 and 6 start or clear the limit alert. A speed of 0 never
                                // alerts, even with limitValue 0.
                                if(limitValue <= mphvar && mphvar > 0)

                                    mHandler.sendEmptyMessage(5);

                                else
                                    mHandler.sendEmptyMessage(6);
                            }
                            else {

                                mHandler.sendEmptyMessage(2);

                                canvas.drawText(String.valueOf(s), (width - measurement)/2, spmessageY, paint);

                                if(limitValue <= s && s > 0)
                                    mHandler.sendEmptyMessage(5);

                                else
                                    mHandler.sendEmptyMessage(6);
                            }

                            // save and restore confine the rotation to the needle, so the center
                            // pin is drawn unrotated over it.
                            canvas.save();
                            canvas.rotate(getTransformSpeedToDegrees(), cx, cy);

                            canvas.drawBitmap(MeterOfHand, MeterOfHandX, MeterOfHandY, null);
                            canvas.restore();

                            canvas.drawBitmap(CenterPin, CenterPinX, CenterPinY, null);

                            // Mode 1 cycles message1 to message4 for 10 frames each over 40
                            // frames. Mode 2 shows the GPS message and asks for the GPS button.
                            // Modes 1 and 3 hide the button. Mode 0 draws no overlay.
                            if(showMessageControlOfGUI == 1) {
                                messageControl++;
                                if (messageControl <= 10)
                                    canvas.drawBitmap(message1, messageX, messageY, null);
                                else if (messageControl <= 20)
                                    canvas.drawBitmap(message2, messageX, messageY, null);
                                else if (messageControl <= 30)
                                    canvas.drawBitmap(message3, messageX, messageY, null);
                                else if (messageControl <= 40)
                                    canvas.drawBitmap(message4, messageX, messageY, null);

                                if (messageControl == 40)
                                    messageControl = 0;

                                mHandler.sendEmptyMessage(4);
                            }

                            else if(showMessageControlOfGUI == 2) {

                                canvas.drawBitmap(messagegps, messageX, messageY, null);

                                mHandler.sendEmptyMessage(3);

                            }

                            else if(showMessageControlOfGUI == 3) {
                                mHandler.sendEmptyMessage(4);
                            }
                        }
                    }

                    finally
                    {
                        // In finally, so a locked canvas is released and posted even when drawing
                        // throws.
                        mHolder.unlockCanvasAndPost(canvas);
                    }
                }

                try{ Thread.sleep(DELAY);}catch(Exception e){}
            }

            // Runs only after running turns false, on the render thread that used the bitmaps.
            if(SpeedoMeter!= null){
                if (!SpeedoMeter.isRecycled()) {
                    SpeedoMeter.recycle();
                    SpeedoMeter = null;}}

            if(SpeedoMeter2!= null){
                if (!SpeedoMeter2.isRecycled()) {
                    SpeedoMeter2.recycle();
                    SpeedoMeter2 = null;}}


            if(MeterOfHand!= null){
                if (!MeterOfHand.isRecycled()) {
                    MeterOfHand.recycle();
                    MeterOfHand = null;}}


            if(CenterPin!= null){
                if (!CenterPin.isRecycled()) {
                    CenterPin.recycle();
                    CenterPin = null;}}

            if(message1!= null){
                if (!message1.isRecycled()) {
                    message1.recycle();
                    message1 = null;}}

            if(message2!= null){
                if (!message2.isRecycled()) {
                    message2.recycle();
                    message2 = null;}}

            if(message3!= null){
                if (!message3.isRecycled()) {
                    message3.recycle();
                    message3 = null;}}

            if(message4!= null){
                if (!message4.isRecycled()) {
                    message4.recycle();
                    message4 = null;}}

            if(messagegps!= null){
                if (!messagegps.isRecycled()) {
                    messagegps.recycle();
                    messagegps = null;}}

        }

    }

    /**
     * Builds the two-layer UI and sets up location, sound and vibration. It then either asks for
     * the usage agreement or goes straight to the permission request.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        mGameView = new MyGameView(this);

        Window window = this.getWindow();

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The surface view becomes the base content, and the inflated layout is added over it at
        // full size, so its text and buttons appear above the drawing.
        window.setContentView(mGameView);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        LinearLayout v = null;

        if(inflater != null) v = (LinearLayout)inflater.inflate(R.layout.activity_main, null);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(

                LinearLayout.LayoutParams.MATCH_PARENT,

                LinearLayout.LayoutParams.MATCH_PARENT);

        window.addContentView(v, params);

        // On API 30 and later the status bar is hidden through the insets controller; earlier
        // versions use the fullscreen flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {

            final WindowInsetsController insetsController=getWindow().getInsetsController();

            if(insetsController!=null) insetsController.hide(WindowInsets.Type.statusBars());

        } else getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);


        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        mLocMan= (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        distance = new float[2];

        totaldistance = findViewById(R.id.totaldistance);
        dist = findViewById(R.id.dist);
        maxspeed = findViewById(R.id.maxspeed);
        textViewTime = findViewById(R.id.textViewTime);

        messageAgreement = getResources().getString(R.string.alertcheckgps);
        messageYes =  getResources().getString(R.string.alertcheckgps2);
        messageNo = getResources().getString(R.string.alertcheckgps3);

        setting = findViewById(R.id.setting);


        setting.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Opens the settings screen. onResume reads the preferences again when this
                // activity returns.
                Intent intent = new Intent(MainActivity.this, setting.class);

                MainActivity.this.startActivity(intent);

            }
        });


        alertIcon = findViewById(R.id.alerticon);

        gpsonbutton = findViewById(R.id.gpson);

        gpsonbutton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                startActivity(new Intent( Settings.ACTION_LOCATION_SOURCE_SETTINGS));

                PhUtilsKt.ignoreNextAppStart();
            }
        });

        gpsonbutton.setVisibility(View.INVISIBLE);

        alertoffbutton = findViewById(R.id.alertoff);

        alertoffbutton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Clearing isLimit stops the alert. onPause saves the false value, so it stays off
                // after a resume.
                isLimit = false;
                alertoffbutton.setVisibility(View.INVISIBLE);
                alertIcon.setVisibility(View.INVISIBLE);
                alertLedBackground = false;
            }
        });

        alertoffbutton.setVisibility(View.INVISIBLE);

        permissionMessage = findViewById(R.id.permissionmessage);
        permissionButton = findViewById(R.id.permissionbutton);

        permissionButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Opens this app's system details page, where the user can grant the location
                // permission.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);

                Uri uri = Uri.fromParts("package", getPackageName(), null);

                intent.setData(uri);

                MainActivity.this.startActivity(intent);

            }
        });

        permissionButton.setVisibility(View.INVISIBLE);

        // Volume keys adjust the music stream while this screen is in front.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // On API 31 and later the default vibrator comes from VibratorManager; older versions use
        // the vibrator service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {

            VibratorManager vibratorManager = (VibratorManager) this.getSystemService(Context.VIBRATOR_MANAGER_SERVICE);

            vibrator = vibratorManager.getDefaultVibrator();

        }else
            vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);

        createNewSoundPool();

        // load returns the sound ID at once while decoding continues in the background. play later
        // uses this ID.
        beep= pool.load(this, R.raw.beep, 1);

        SharedPreferences setting = getSharedPreferences("SaveSate", Activity.MODE_PRIVATE);

        agreement = setting.getBoolean("agreement", false);

        // Without a stored agreement the dialog decides. Otherwise agreementOfUsingGPS is set
        // directly, which lets GPSChecker2 continue.
        if(!agreement){

            alertCheckGPS();
        }

        else {
            agreementOfUsingGPS = true;
            checkPermission();
        }

        PhUtilsKt.sendAnalyticsEvent("main_screen");

    }

    private SoundPool pool;

    private String messageAgreement, messageYes, messageNo;

    /**
     * Builds the pool with the builder's default stream count and audio attributes.
     */
    protected void createNewSoundPool(){
        pool = new SoundPool.Builder()
                .build();
    }
    @SuppressWarnings("deprecation")
    protected  void createOldSoundPool(){
        pool                 = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
    }

    /**
     * Shows a dialog that cannot be dismissed. Agree stores the agreement, sets
     * agreementOfUsingGPS so GPSChecker2 continues, and requests permission. Disagree stores false
     * and finishes the activity.
     */
    private void alertCheckGPS() {

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);

        //alert창 타이틀
        builder.setTitle(getString(R.string.title))

                .setMessage(getString(R.string.message))

                .setCancelable(false)

                .setPositiveButton(getString(R.string.agree),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton){

                                agreementOfUsingGPS = true;

                                SharedPreferences setting = getSharedPreferences("SaveSate", Activity.MODE_PRIVATE);

                                SharedPreferences.Editor editor = setting.edit();

                                editor.putBoolean("agreement", true);

                                editor.apply();

                                alert.cancel();

                                checkPermission();

                            }})

                .setNegativeButton(getString(R.string.disagress),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton){

                                SharedPreferences setting = getSharedPreferences("SaveSate", Activity.MODE_PRIVATE);

                                SharedPreferences.Editor editor = setting.edit();

                                editor.putBoolean("agreement", false);

                                editor.apply();

                                agreementOfUsingGPS = false;

                                alert.cancel();

                                finish();

                            }});

        alert = builder.create();

        alert.show();

    }

    /**
     * Maps speed to a clockwise rotation of the needle, which starts at 225 degrees for speed 0.
     * In km/h, 0 to 90 maps onto 225 to 360, so 50 gives 300. Above 90 the angle restarts from 0
     * at 0.75 per km/h, so 120 gives 22. Speeds over 330 are fixed at 180. Miles use 2.25 up to 60
     * mph, then 1.125 per mph, and speeds over 200 are fixed at 160.
     */
    int getTransformSpeedToDegrees(){

        int speedvar = getSpeed();

        double degrees = 0;

        if(isMile){

            int mphs = (int)(speedvar * 0.621371);

            if(mphs<=60)
                degrees = mphs*2.25+225;
            else if(mphs<=200)
                degrees = (mphs-60)*1.125;
            else
                return 160;
        }

        else{

            if(speedvar<=90)
                degrees = speedvar*1.5+225;
            else if(speedvar<=330)
                degrees = (speedvar-90)*0.75;
            else
                return 180;
        }

        return (int) degrees;
    }



    int getSpeed(){

        return speed;
    }

    /**
     * The stored maximum rises only when this method runs, which is when mHandler refreshes the
     * text rows.
     */
    int getMaxSpeed(){

        if(maxSpeed < speed)  maxSpeed = speed;

        if(isMile)
            return (int) (maxSpeed*0.621371);

        else
            return maxSpeed;
    }

    /**
     * Truncates metres to tenths of a km, then tenths of a mile. For example, 12345 m gives 12.3
     * km, and 12.3*0.621371*10 = 76.4, giving 7.6 mi.
     */
    double getDistance(){

        double kilometres = (int) (DISTANCE/1000.0*10)/10.0;

        if(isMile) {
            double tenthsOfMiles = kilometres * 0.621371 * 10;
            int wholeTenthsOfMiles = (int) tenthsOfMiles;
            return wholeTenthsOfMiles / 10.0;
        }

        else
            return kilometres;

    }

    /**
     * Same truncation as getDistance, applied to the total.
     */
    double getTotalDistance(){

        double kilometres = (int) (TOTALDISTANCE/1000.0*10)/10.0;

        if(isMile) {
            double tenthsOfMiles = kilometres * 0.621371 * 10;
            double wholeTenthsOfMiles = (int) tenthsOfMiles;
            return wholeTenthsOfMiles / 10;
        }

        else
            return kilometres;

    }

    private Vibrator vibrator;
    /**
     * fiveSecondCounter counts GPSChecker2 polls. fiveSecondTemp holds the mCount seen at the last
     * check. isGoodRunning chooses overlay mode 3 or 1.
     */
    int fiveSecondCounter = 0;
    long fiveSecondTemp = 0;
    boolean isGoodRunning = true;

    /**
     * Applies GPSChecker2's codes on the main thread. Codes 0 and 1 show the permission prompt;
     * for code 1, API 31 and later use the second text. Code 2 hides the prompt, codes 3 and 4
     * show or hide the GPS button, and code 5 registers for location updates.
     */
    Handler mCheckerHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {

            if(msg.what == 0){
                permissionMessage.setText(getString(R.string.locationpermission2));
                permissionMessage.setBackgroundColor(Color.parseColor("#d5ffffff"));
                permissionButton.setVisibility(View.VISIBLE);
            }
            else if(msg.what == 1){
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {

                    permissionMessage.setText(getString(R.string.locationpermission2));

                }
                else permissionMessage.setText(getString(R.string.locationpermission));

                permissionMessage.setBackgroundColor(Color.parseColor("#d5ffffff"));
                permissionButton.setVisibility(View.VISIBLE);
            }

            else if(msg.what == 2){
                permissionMessage.setText("");
                permissionMessage.setBackgroundColor(Color.parseColor("#00000000"));
                permissionButton.setVisibility(View.INVISIBLE);
            }

            else if(msg.what == 3){
                gpsonbutton.setVisibility(View.VISIBLE);
            }
            else if(msg.what == 4){
                gpsonbutton.setVisibility(View.INVISIBLE);
            }
            else if(msg.what == 5){

                // Updates are requested only if at least one location permission is granted.
                // Otherwise message 5 does nothing, and isspeedometerStart stays false.
                int coarseLocationState = ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION);
                int fineLocationState = ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_FINE_LOCATION);
                if (coarseLocationState != PackageManager.PERMISSION_GRANTED && fineLocationState != PackageManager.PERMISSION_GRANTED) {

                }else {
                    // A minimum time and distance of 0 deliver every GPS fix, and mListener runs
                    // on the main looper.
                    mLocMan.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mListener);
                    isspeedometerStart = true;
                }
            }

        }
    };

    /**
     * True while mListener is registered, so onPause removes updates only after they were
     * requested.
     */
    boolean isspeedometerStart;


    final int MY_PERMISSIONS_ACCESS_FINE_LOCATION = 1;

    /**
     * Registered as a field initializer, that is, before the activity starts, as
     * registerForActivityResult requires. No branch acts on the result; GPSChecker2 notices a
     * grant by polling.
     */
    private final ActivityResultLauncher<String[]> locationPermissionRequest =
            registerForActivityResult(new ActivityResultContracts
                            .RequestMultiplePermissions(), result -> {
                        Boolean fineLocationGranted = result.get(Manifest.permission.ACCESS_FINE_LOCATION);
                        Boolean coarseLocationGranted = result.get(Manifest.permission.ACCESS_COARSE_LOCATION);
                        if (fineLocationGranted != null && fineLocationGranted) {
                            // Precise location access granted.
                        } else if (coarseLocationGranted != null && coarseLocationGranted) {
                            // Only approximate location access granted.
                        } else {
                            // No location access granted.
                        }
                    }
            );

    /**
     * Launches the system request only when neither coarse nor fine location is granted.
     */
    private void checkPermission() {
        int coarseLocationState = ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION);

        int fineLocationState = ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_FINE_LOCATION);

        if (coarseLocationState != PackageManager.PERMISSION_GRANTED && fineLocationState != PackageManager.PERMISSION_GRANTED)
            locationPermissionRequest.launch(new String[] {
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION});
    }

    /**
     * Counts code-5 messages. The beep, vibration and button appear only when it is 0, so they
     * repeat once every 15 alert messages, roughly every 15 frames.
     */
    int mHandlerDelayVar;

    /**
     * Receives the render loop's per-frame codes. With isTextdisplay, codes 1 and 2 refresh the
     * rows in miles or km and other codes leave them unchanged. Without it, every code clears the
     * rows. The clock is refreshed or cleared on every code. Codes 3 and 4 then toggle the GPS
     * button, and codes 5 and 6 drive the limit alert.
     */
    Handler mHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {

            if(isTextdisplay){
                if(msg.what == 1){
                    totaldistance.setText("TOTAL: "+getTotalDistance()+" mi");
                    dist.setText("TRIP: "+getDistance()+" mi");
                    maxspeed.setText("MAX: "+getMaxSpeed()+" mph");
                }
                else if(msg.what == 2){
                    totaldistance.setText("TOTAL: "+getTotalDistance()+" km");
                    dist.setText("TRIP: "+getDistance()+" km");
                    maxspeed.setText("MAX: "+getMaxSpeed()+" km/h");
                }

            } else {
                totaldistance.setText("");
                dist.setText("");
                maxspeed.setText("");
            } if(isTimedisplay){
                textViewTime.setText(DateFormat.format("hh:mm:ss aa",System.currentTimeMillis()).toString());
            }

            else
                textViewTime.setText(""); if(msg.what == 3){
            gpsonbutton.setVisibility(View.VISIBLE);
        }

            else if(msg.what == 4){
                gpsonbutton.setVisibility(View.INVISIBLE);
            }

            else if(msg.what == 5){

                // The alert fires only while it is enabled and GPS is on with fixes arriving (mode
                // 3). Otherwise it is cleared.
                if(isLimit && showMessageControlOfGUI ==3) {
                    alertLedBackground = true;

                    if(mHandlerDelayVar == 0){

                        if(isBeep)
                            pool.play(beep, 1, 1, 0, 0, 1);

                        if(isVibration){
                            // API 26 and later use a 150 ms one-shot effect; older versions use
                            // the 200 ms legacy call.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                            {

                                vibrator.vibrate(VibrationEffect.createOneShot(150, VibrationEffect.DEFAULT_AMPLITUDE));
                            }
                            else
                            {
                                vibrator.vibrate(200);
                            }
                        }

                    alertoffbutton.setVisibility(View.VISIBLE);

                    }

                mHandlerDelayVar++;

                    if(mHandlerDelayVar == 15)
                        mHandlerDelayVar = 0;
                }

                else {
                    alertLedBackground = false;
                    alertoffbutton.setVisibility(View.INVISIBLE);
                }
            }

            else if(msg.what == 6){
                alertLedBackground = false;
                alertoffbutton.setVisibility(View.INVISIBLE);
            }
        }
    };

    /**
     * Reloads the settings and saved trip state, then starts a new checker thread and the render
     * thread. The defaults are miles, text and clock shown, and the alert off with limit 0.
     */
    @Override
    public void onResume(){
        super.onResume();

        SharedPreferences setting = getSharedPreferences("SaveSate", Activity.MODE_PRIVATE);

        isMile = setting.getBoolean("ismile", true);

        TOTALDISTANCE = setting.getLong("totaldistance", 0);

        DISTANCE = setting.getLong("distance", 0);

        maxSpeed = setting.getInt("maxspeed",0);

        agreement = setting.getBoolean("agreement", false);

        isLimit = setting.getBoolean("isLimit", false);

        limitValue = setting.getInt("limitValue", 0);

        isVibration = setting.getBoolean("isVibration", false);

        isBeep = setting.getBoolean("isBeep", false);

        isTextdisplay = setting.getBoolean("isTextdisplay", true);

        isTimedisplay = setting.getBoolean("isTimedisplay", true);

        if(isLimit)
            alertIcon.setVisibility(View.VISIBLE);

        else
            alertIcon.setVisibility(View.INVISIBLE);

        startThread();

        mGameView.resume();

    }


    /**
     * Clears isExit before starting, so the new checker runs. As a daemon thread, it does not keep
     * the process alive.
     */
    void startThread() {

        isExit = false;

        isspeedometerStart = false;

        GPSChecker2 checker = new GPSChecker2();

        Thread checkerThread = new Thread(checker);

        checkerThread.setDaemon(true);

        checkerThread.start();

    }

    void stopThread() {

        isExit = true;

    }

    /**
     * Runs in three phases, each polled every 50 ms. It waits for the agreement, then waits for
     * the fine location permission, then monitors the GPS provider and fix flow until isExit.
     */
    class GPSChecker2 implements Runnable {

        @Override
        public void run() {

            while(true){

                if(agreementOfUsingGPS || isExit)
                    break;
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            while(true){

                int coarseLocationState = ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION);

                int fineLocationState = ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_FINE_LOCATION);

                // Fine permission ends this phase. With coarse only, or no permission, the prompt
                // is shown again on each poll.
                if (fineLocationState == PackageManager.PERMISSION_GRANTED) {
                    mCheckerHandler.sendEmptyMessage(2);
                    break;
                }

                if(coarseLocationState == PackageManager.PERMISSION_GRANTED)
                {
                    showMessageControlOfGUI = 0;
                    mCheckerHandler.sendEmptyMessage(0);
                }
                else {
                    showMessageControlOfGUI = 0;
                    mCheckerHandler.sendEmptyMessage(1);
                }
                if(isExit)
                    break;
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            int startcheckcounter  = 1;

            while(true){

                if(isExit)

                    break;

                if(mLocMan.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

                    // Message 5 is sent only on the first poll of this run that finds GPS enabled,
                    // which registers mListener once.
                    if(startcheckcounter == 1) {
                        mCheckerHandler.sendEmptyMessage(5);
                        startcheckcounter = 0;
                    }

                    if(isGoodRunning)
                        showMessageControlOfGUI = 3;

                    else
                        showMessageControlOfGUI = 1;

                    mCheckerHandler.sendEmptyMessage(4);
                }

                else {
                    showMessageControlOfGUI = 2;
                    mCheckerHandler.sendEmptyMessage(3);
                }

                // Every 50 polls (at least 2.5 s of sleep), fixes count as flowing if mCount grew
                // since the last check. For example, 12 after 9 sets true, and 9 after 9 sets
                // false.
                if(fiveSecondCounter == 50){
                    if(fiveSecondTemp < mCount){
                        fiveSecondTemp = mCount;
                        isGoodRunning=true;
                    }
                    else isGoodRunning=false;
                }

                try {

                    Thread.sleep(50);

                    // The counter wraps only after a full sleep, so the check above sees 50 once
                    // per cycle.
                    if(fiveSecondCounter == 50)
                        fiveSecondCounter = 0;

                    fiveSecondCounter++;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Set in onPause so GPSChecker2 exits at its next poll; cleared in startThread.
     */
    boolean isExit;

    @Override
    public void onDestroy(){

        super.onDestroy();

        // Frees the pool's native resources. beep is not valid after this.
        pool.release();
    }

    @Override
    public void onPause(){

        super.onPause();

        mGameView.pause();

        stopThread();

        SharedPreferences setting = getSharedPreferences("SaveSate", Activity.MODE_PRIVATE);

        SharedPreferences.Editor editor = setting.edit();

        editor.putBoolean("ismile", isMile);

        editor.putLong("totaldistance", TOTALDISTANCE);

        editor.putLong("distance", DISTANCE);

        editor.putInt("maxspeed", maxSpeed);

        editor.putBoolean("isLimit", isLimit);

        editor.apply();

        if(isspeedometerStart) {

            mLocMan.removeUpdates(mListener);

            isspeedometerStart = false;

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

}
