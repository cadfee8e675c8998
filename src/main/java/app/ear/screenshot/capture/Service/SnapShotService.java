/*
 * Runs in the foreground as a floating screenshot bubble: a draggable image drawn over other apps,
 * plus a close target at the bottom of the screen. A tap on the bubble, the "TAKESCRRENSHOT"
 * broadcast or a shake with that option on each hide the bubble, play a click unless muted and
 * call ScreenShotUtil, but only while "checkrecordingonoff" is false. onCreate builds the windows,
 * receiver and shake detector, and onStartCommand stores the result code and intent data passed to
 * each capture. Dropping the bubble on the close target or receiving "STOPSERVICE" clears
 * "screenshotservicecheck" and stops the service.
 */
package app.ear.screenshot.capture.Service;

import android.app.Activity;
import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ServiceInfo;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.core.util.Pair;

import app.ear.screenshot.capture.HelperResizer;
import app.ear.screenshot.capture.MyApplication;
import app.ear.screenshot.capture.R;
import app.ear.screenshot.capture.util.ScreenShotUtil;
import app.ear.screenshot.capture.util.Shakedetactor;
import app.ear.screenshot.capture.util.VideoRecorderUtil;

import java.util.Calendar;

public class SnapShotService extends Service {
    /**
     * Click sound currently playing; play and stop release it, so at most one player exists at a
     * time.
     */
    public MediaPlayer mMediaPlayer;
    WindowManager.LayoutParams closeparams;
    /**
     * Result intent and result code taken from onStartCommand's extras and passed unchanged to
     * each ScreenShotUtil.takeScreenshot call.
     */
    Intent data;
    Integer rescode;
    ImageView imageViewCollapsed;
    ImageView imageViewCloseService;
    /**
     * Preferences file "ScrrenRecoding", read by every trigger and written when the service is
     * closed.
     */
    SharedPreferences sharedPreferences;
    Boolean screenshotsoundval;
    private WindowManager mWindowManager;
    private View mFloatingView;
    private View mCloseView;
    private SensorManager mSensorManager;
    private Sensor mAccelerometer;
    private Shakedetactor mShakeDetector;
    Boolean checkshakeisonoff;
    /**
     * Registered in onCreate for "STOPSERVICE" and "TAKESCRRENSHOT"; any other action returns
     * after the dialogs broadcast.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            // Sent first so the notification shade, where these broadcasts come from, is asked to
            // collapse.
            Intent closeDialogs = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            sendBroadcast(closeDialogs);
            String action = intent.getAction();
            if (!action.equals("STOPSERVICE")) {
                if (!action.equals("TAKESCRRENSHOT"))
                    return;
                // Screenshot action: needToShow is set even when an active recording then blocks
                // the capture.
                MyApplication.needToShow = true;
                if (!sharedPreferences.getBoolean("checkrecordingonoff",false)) {
                    imageViewCollapsed.setVisibility(View.GONE);
                    // The Handler is bound to the main looper, since a registered receiver's
                    // onReceive runs on the main thread. The 1000 ms wait gives the shade time to
                    // close and the hidden bubble time to leave the screen, and the sound
                    // preference is read when the delay ends.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            screenshotsoundval = sharedPreferences.getBoolean("screenshotsoundcheck", true);
                            if (screenshotsoundval)
                                play(SnapShotService.this, R.raw.ss_click);
                            ScreenShotUtil.takeScreenshot( SnapShotService.this, rescode, data, imageViewCollapsed);
                        }
                    }, 1000);

                }
                return;

            }
            // Only "STOPSERVICE" reaches here; stopping the service leads to onDestroy, which
            // removes the windows and listeners, and the preference records that the service is
            // off.
            Intent closeService = new Intent(c, SnapShotService.class);
            SnapShotService.this.stopService(closeService);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("screenshotservicecheck", false);
            editor.apply();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startid) {

         IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction(Intent.ACTION_INSERT);

        // Each start command overwrites the capture arguments; rescode is -1 when no result code
        // was passed.
        rescode=intent.getIntExtra("resultcode",-1);
        data= intent.getParcelableExtra("intentdata");


        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // Uses mShakeDetector and mAccelerometer as assigned at the end of onCreate, which runs
        // before the first onStartCommand.
        mSensorManager.registerListener(mShakeDetector, mAccelerometer, SensorManager.SENSOR_DELAY_UI);
        mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // With START_NOT_STICKY the system does not recreate the service after its process is
        // killed.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // From Android 10 (API 29) the three-argument startForeground declares the media
        // projection service type; older versions use the plain form with the same notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Pair<Integer, Notification> notification = NotificationService.getNotification(this);
            startForeground(notification.first, notification.second, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
        } else {
            Pair<Integer, Notification> notification = NotificationService.getNotification(this);
            startForeground(notification.first, notification.second);

        }
        //Inflate the floating view layout we created
        mFloatingView = LayoutInflater.from(this).inflate(R.layout.layout_floating_widget, null);
        final WindowManager.LayoutParams params;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("STOPSERVICE");
        intentFilter.addAction("TAKESCRRENSHOT");
        // From Android 13 (API 33) the flag marks the receiver as not exported, so it only
        // receives broadcasts from this app, such as NotificationService's package-scoped intents.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, intentFilter);
        }
        sharedPreferences = getSharedPreferences("ScrrenRecoding", Activity.MODE_PRIVATE);
        imageViewCollapsed = mFloatingView.findViewById(R.id.imageViewCollapsed);
         HelperResizer.getheightandwidth(this);
        HelperResizer.setHeight(1080);
        HelperResizer.setSize(imageViewCollapsed, 103, 103, true);
        //Add the view to the window.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params = new WindowManager.LayoutParams(

                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
        } else {

            params = new WindowManager.LayoutParams(

                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
        }
        //Specify the view position
        params.gravity = Gravity.TOP | Gravity.LEFT;        //Initially view will be added to top-left corner
        // With top-left gravity, x and y are offsets from that corner, and the touch handler edits
        // them in place.
        params.x = 0;
        params.y = 100;

        //Add the view to the window
        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        mWindowManager.addView(mFloatingView, params);
        // Needs mWindowManager, set just above, and must run before any touch, since the handler
        // reads mCloseView and imageViewCloseService.
        createClosingWindow();

        //Drag and move floating view using user's touch action.
        imageViewCollapsed.setOnTouchListener(new View.OnTouchListener() {
            // Bubble position and raw finger position captured on ACTION_DOWN; later events
            // measure movement against them.
            private int initialX;
            private int initialY;
            private float initialTouchX;
            private float initialTouchY;
            private long startClickTime;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                MyApplication.needToShow = true;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startClickTime = Calendar.getInstance().getTimeInMillis();
                        //remember the initial position.
                        initialX = params.x;
                        initialY = params.y;

                        //get the touch location
                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();
                        return true;

                    // Close zone, shared with ACTION_MOVE: with width 1080, height 1920 and a
                    // close view 100 high, x must lie in 380..580 and y in 1750..2010. This test
                    // runs before the tap test, so a tap while the bubble sits in the zone also
                    // closes the service.
                    case MotionEvent.ACTION_UP:
                        //released over the close area: remove the widget and stop the service
                        if (params.x >= (VideoRecorderUtil.DISPLAY_WIDTH_SCRRENSHOT / 2) - 160 && params.x <= (VideoRecorderUtil.DISPLAY_WIDTH_SCRRENSHOT / 2) + 40
                                && params.y >= VideoRecorderUtil.DISPLAY_HEIGHT_SCRRENSHOT - 170 && params.y <= VideoRecorderUtil.DISPLAY_HEIGHT_SCRRENSHOT - 90 + mCloseView.getHeight() + 80
                        ) {
                            mWindowManager.removeView(mFloatingView);
                            mWindowManager.removeView(mCloseView);
                            // The null tells onDestroy that both views are already removed, since
                            // removing a detached view again throws.
                            mFloatingView = null;

                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putBoolean("screenshotservicecheck", false);
                            editor.apply();
                            stopSelf();
                            return true;
                        }
                        // Snaps to the nearer side edge: with width 1080, a drop at x 600 goes to
                        // 1080, and one at 540 or less goes to 0.
                        int halfScreenWidth = VideoRecorderUtil.DISPLAY_WIDTH_SCRRENSHOT / 2;
                        if (params.x > halfScreenWidth) {
                            params.x = VideoRecorderUtil.DISPLAY_WIDTH_SCRRENSHOT;
                            mWindowManager.updateViewLayout(mFloatingView, params);
                        } else {
                            params.x = 0;
                            mWindowManager.updateViewLayout(mFloatingView, params);
                        }

                        // Hides the close target after the current touch handling finishes on the
                        // main thread.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if(imageViewCloseService.getVisibility()== View.VISIBLE)
                                imageViewCloseService.setVisibility(View.GONE);
                            }
                        });




                        //a tap without movement takes a screenshot
                        if(initialTouchX == event.getRawX() && initialTouchY == event.getRawY() )
                        {

                            // Only exactly equal raw coordinates count as a tap, so moving by a
                            // single pixel makes it a drag; unlike the broadcast path, this
                            // capture has no delay.
                            if(imageViewCloseService.getVisibility()== View.VISIBLE)
                                imageViewCloseService.setVisibility(View.GONE);
                            if (!sharedPreferences.getBoolean("checkrecordingonoff",false)) {
                                imageViewCollapsed.setVisibility(View.GONE);
                                screenshotsoundval = sharedPreferences.getBoolean("screenshotsoundcheck", true);
                                if (screenshotsoundval)
                                    play(SnapShotService.this, R.raw.ss_click);

                                ScreenShotUtil.takeScreenshot(SnapShotService.this, rescode, data, imageViewCollapsed);

                            }

                        }
                        return false;
                    case MotionEvent.ACTION_MOVE:
                        // Shows the close target as soon as the finger has left its down point.
                        if(initialTouchX != event.getRawX() || initialTouchY != event.getRawY() )
                        {
                            if(imageViewCloseService.getVisibility()== View.GONE)
                                imageViewCloseService.setVisibility(View.VISIBLE);

                        }
                        // New position is the start position plus finger travel: a bubble at x 0
                        // touched at raw x 50 and dragged to 250 moves to x 200.
                        params.x = initialX + (int) (event.getRawX() - initialTouchX);

                        params.y = initialY + (int) (event.getRawY() - initialTouchY);

                        // Vibrates 100 ms on each move event while the bubble is in the close
                        // zone, so it keeps buzzing as the finger moves there.
                        if(params.x >= (VideoRecorderUtil.DISPLAY_WIDTH_SCRRENSHOT/2)-160 && params.x<= (VideoRecorderUtil.DISPLAY_WIDTH_SCRRENSHOT/2)+40
                                && params.y>= VideoRecorderUtil.DISPLAY_HEIGHT_SCRRENSHOT-170 && params.y<= VideoRecorderUtil.DISPLAY_HEIGHT_SCRRENSHOT -90+ mCloseView.getHeight() +80
                        )
                        {
                            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                            // Vibrate for 100 milliseconds
                            vibrator.vibrate(100);
                        }

                        mWindowManager.updateViewLayout(mFloatingView, params);
                        return true;
                }
                return false;
            }
        });
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        mSensorManager.registerListener(mShakeDetector, mAccelerometer, SensorManager.SENSOR_DELAY_UI);
        mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mShakeDetector = new Shakedetactor();
        // The shake count is ignored; "shakeyourphonecheck" defaults to false, so shaking does
        // nothing until that option is turned on.
        mShakeDetector.setOnShakeListener(new Shakedetactor.OnShakeListener() {

            @Override

            public void onShake(int count) {
                MyApplication.needToShow = true;
                checkshakeisonoff = sharedPreferences.getBoolean("shakeyourphonecheck", false);

                if (checkshakeisonoff && !sharedPreferences.getBoolean("checkrecordingonoff",false)) {

                    imageViewCollapsed.setVisibility(View.GONE);
                    screenshotsoundval = sharedPreferences.getBoolean("screenshotsoundcheck", true);
                    if (screenshotsoundval)
                        play(SnapShotService.this, R.raw.ss_click);
                    MyApplication.needToShow = true;

                    ScreenShotUtil.takeScreenshot(SnapShotService.this, rescode, data, imageViewCollapsed);

                }

            }
        });


    }

    @Override
    public void onDestroy() {
        // The receiver is unregistered first, so no stop or screenshot broadcast runs while the
        // windows are being removed.
        unregisterReceiver(receiver);
        super.onDestroy();
        // mFloatingView is null when a drop in the close zone has already removed both views.
        if (mFloatingView != null) {
            mWindowManager.removeView(mFloatingView);
            mWindowManager.removeView(mCloseView);
        }
        // onStartCommand registers the listener whatever the shake setting.
        mSensorManager.unregisterListener(mShakeDetector);
    }

    public void stop() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }


    public void play(Context c, int rid) {
        // Releases any player still active, so repeated clicks never leave an older MediaPlayer
        // holding resources.
        stop();

        mMediaPlayer = MediaPlayer.create(c, rid);
        // Releases the player when the sound ends and leaves mMediaPlayer null for the next call.
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stop();
            }
        });
        mMediaPlayer.start();
    }

    public void createClosingWindow() {


        //Inflate the removing view layout we created
        mCloseView = LayoutInflater.from(this).inflate(R.layout.close_floating_layout, null);
        //Add the view to the window.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            closeparams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
        } else {
            closeparams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
        }
        //Specify the view position
        closeparams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        // Zero offsets with BOTTOM and CENTER_HORIZONTAL gravity center the close target on the
        // bottom edge, which is where the touch handler's close-zone arithmetic places it.
        closeparams.x = 0;
        closeparams.y = 0;
        //Add the view to the window
        mWindowManager.addView(mCloseView, closeparams);
        // Kept in a field so the touch handler can show and hide the close target.
        imageViewCloseService = mCloseView.findViewById(R.id.imageViewCloseService);

        HelperResizer.setSize(imageViewCloseService, 100, 100, true);
    }

}
