/*
 * Runs a foreground service that shows a draggable floating overlay for starting and stopping
 * screen recordings, with a MediaRecorder fed by a MediaProjection virtual display. onStartCommand
 * stores the projection grant, and onCreate adds the overlay and a bottom close target to the
 * WindowManager and wires their touch listeners. A recording starts through the overlay toggle
 * (onToggleScreenShare) or the START_VIDEO_RECRDING broadcast, which run initRecorder and then
 * shareScreen. Stopping runs stopScreenSharing, then stops and releases the recorder, then opens
 * VideoPreviewActivity with finalpath. toggleButtonValue is the shared state (true idle, false
 * recording), and the "ScrrenRecoding" preferences hold the settings and status flags.
 */
package app.ear.screenshot.capture.Service;

import static app.ear.screenshot.capture.util.VideoRecorderUtil.DISPLAY_HEIGHT;
import static app.ear.screenshot.capture.util.VideoRecorderUtil.DISPLAY_WIDTH;
import static app.ear.screenshot.capture.util.VideoRecorderUtil.mScreenDensity;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ServiceInfo;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.AudioManager;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.ToggleButton;

import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;

import app.ear.screenshot.capture.HelperResizer;
import app.ear.screenshot.capture.MyApplication;
import app.ear.screenshot.capture.R;
import app.ear.screenshot.capture.ScreenRecordingActivity;
import app.ear.screenshot.capture.VideoPreviewActivity;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;

public class ScreenRecordingService extends Service {

    /**
     * Replaced by a fresh instance in initRecorder for each recording and set to null once a
     * recording is stopped and released.
     */
    MediaRecorder mediaRecorder;
    VirtualDisplay virtualDisplay;
    /**
     * Set only in shareScreen and cleared when the projection stops. While it is null, dropping
     * the overlay on the close target ends the service.
     */
    MediaProjection mMediaProjection;
    MediaProjectionManager mediaProjectionManager;
    MediaProjectionCallback mediaProjectionCallback;
    /**
     * True while idle and false while recording. Every start path sets it to false before
     * initRecorder runs, and every stop path sets it back to true, which is how onDestroy and the
     * receiver know whether a recording is still open.
     */
    Boolean toggleButtonValue = true;
    AudioManager audioManager;
    SharedPreferences sharedPreferences;
    /**
     * finalpath is set in initRecorder to the folder plus "/Screenrecording<millis>.mp4" and sent
     * as the "videopath" extra to the preview. Being static, both fields belong to the class
     * rather than to one service instance.
     */
    public static String pathofscreenrecorder, finalpath;
    /**
     * Permission result passed to getMediaProjection in shareScreen. rescode becomes -1 when the
     * "resultcode" extra is absent.
     */
    Intent data;
    Integer rescode;
    ImageView imageViewCloseService, imageViewCollapsed;
    ToggleButton recordingToggle;
    Chronometer recordingTimer;
    private View mFloatingView, mCloseView;
    private WindowManager mWindowManager;
    WindowManager.LayoutParams closeparams;
    /**
     * Guards the chronometer so repeated start or pause calls don't reset or stop it twice.
     */
    private boolean running;
    private long pauseOffset;

    /**
     * Returns null, so the service can only be started, not bound.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        sharedPreferences = getSharedPreferences("ScrrenRecoding", MODE_PRIVATE);
        // A null intent leaves any earlier rescode and data in place.
        if (intent != null) {
            rescode = intent.getIntExtra("resultcode", -1);
            data = intent.getParcelableExtra("intentdata");

        }
        // START_REDELIVER_INTENT has the system restart the service with this same intent, so
        // rescode and data are set again after a restart.
        return START_REDELIVER_INTENT;
    }

    /**
     * Order matters here: startForeground runs before any projection is requested, mWindowManager
     * is set before openCLoseWindow adds the close view, and imageViewCloseService exists before
     * any touch listener can read it.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        // Inflated without a parent because the view is added straight to the WindowManager with
        // its own LayoutParams below.
        mFloatingView = LayoutInflater.from(this).inflate(R.layout.layout_floating_widget, null);
        sharedPreferences = getSharedPreferences("ScrrenRecoding", MODE_PRIVATE);
        // On Q and later the foreground type is declared as media projection, which the platform
        // expects from a service that captures the screen. getNotification returns the
        // notification id together with the notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Pair<Integer, Notification> notification = NotificationScreenRecodingService.getNotification(this);
            startForeground(notification.first, notification.second, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
        } else {
            Pair<Integer, Notification> notification = NotificationScreenRecodingService.getNotification(this);
            startForeground(notification.first, notification.second);
        }
        // Initialize views, buttons, and services
        imageViewCollapsed = mFloatingView.findViewById(R.id.imageViewCollapsed);
        imageViewCollapsed.setImageResource(R.drawable.recoarding_selector);
        ImageView imageViewSetting = mFloatingView.findViewById(R.id.imageViewSetting);
        recordingTimer = mFloatingView.findViewById(R.id.recordingTimer);
        // "%s" shows only the elapsed time, with no surrounding text.
        recordingTimer.setFormat("%s");
        recordingTimer.setBase(SystemClock.elapsedRealtime());
        recordingTimer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {

            @Override
            public void onChronometerTick(Chronometer chronometer) {

            }
        });
        recordingToggle = mFloatingView.findViewById(R.id.recordingToggle);

        // Released and replaced by initRecorder before each recording.
        mediaRecorder = new MediaRecorder();
        mediaProjectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);


        // Both actions go to screenrecodingstop. RECEIVER_NOT_EXPORTED limits it to broadcasts
        // from inside the app, and onDestroy unregisters it.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("STOPSCREENRECODINGSERVICE");
        intentFilter.addAction("START_VIDEO_RECRDING");
        ContextCompat.registerReceiver(this, screenrecodingstop, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        HelperResizer.getheightandwidth(this);
        HelperResizer.setHeight(1080);
        HelperResizer.setSize(imageViewCollapsed, 103, 103, true);
        HelperResizer.setSize(imageViewSetting, 86, 86, true);
        HelperResizer.setSize(recordingToggle, 86, 86, true);
        HelperResizer.setSize(recordingTimer, 103, 103, true);

        // From O onward, overlays must use TYPE_APPLICATION_OVERLAY. Older releases use
        // TYPE_PHONE.
        int LAYOUT_FLAG;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_PHONE;
        }

        // FLAG_NOT_FOCUSABLE keeps key input and focus with whatever is underneath, so only
        // touches on the overlay itself are taken.
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                LAYOUT_FLAG,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);

        // TOP|LEFT makes params.x and params.y absolute offsets from the top-left corner, which
        // the drag arithmetic and the edge snapping to 0 or DISPLAY_WIDTH rely on.
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.x = 0;
        params.y = 300;


        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        mWindowManager.addView(mFloatingView, params);

        // No projection exists yet while the service is being created, so the close target is
        // added every time. The drag listener and onDestroy depend on mCloseView being present.
        if (mMediaProjection == null) {
            openCLoseWindow();
        }


        // Clicking settings flips the controls between shown and hidden, then opens
        // ScreenRecordingActivity. FLAG_ACTIVITY_NEW_TASK is needed because a Service has no
        // activity task to launch into.
        imageViewSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (recordingToggle.getVisibility() == View.GONE && imageViewSetting.getVisibility() == View.GONE) {
                    recordingToggle.setVisibility(View.VISIBLE);
                    imageViewSetting.setVisibility(View.VISIBLE);
                } else {
                    recordingToggle.setVisibility(View.GONE);
                    imageViewSetting.setVisibility(View.GONE);
                }


                Intent intent = new Intent(ScreenRecordingService.this, ScreenRecordingActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        // Drags the whole overlay. DOWN records the start time and position, MOVE follows the
        // finger, and UP handles a drop on the close target, edge snapping and short taps.
        imageViewCollapsed.setOnTouchListener(new View.OnTouchListener() {

            // A press released within 200 ms counts as a tap rather than a drag.
            private static final int MAX_CLICK_DURATION = 200;

            private int initialX, initialY;
            private float initialTouchX, initialTouchY;
            private long startClickTime;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Wall-clock milliseconds, used only for the difference taken on UP.
                        startClickTime = Calendar.getInstance().getTimeInMillis();
                        initialX = params.x;
                        initialY = params.y;

                        //get the touch location
                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();
                        return true;
                    case MotionEvent.ACTION_UP:
                        // For example, DOWN at t and UP at t+150 gives 150, which is under 200, so
                        // the tap branch below runs after snapping.
                        long clickDuration = Calendar.getInstance().getTimeInMillis() - startClickTime;
                        // The close target acts only while no projection is active, so an overlay
                        // dropped there during a recording just snaps to an edge.
                        if (mMediaProjection == null) {
                            // Hit box in screen pixels: x from W/2-160 to W/2+40, and y from H-170
                            // to H-90 plus the close view height plus 80. With W=1080, H=2340 and
                            // a 100 px close view, that is x 380..580 and y 2170..2430.
                            if (params.x >= (DISPLAY_WIDTH / 2) - 160 && params.x <= (DISPLAY_WIDTH / 2) + 40) {
                                if (params.y >= DISPLAY_HEIGHT - 170 && params.y <= (DISPLAY_HEIGHT - 90) + mCloseView.getHeight() + 80) {
                                    // Removes both overlays and sets mFloatingView to null so
                                    // onDestroy won't remove them again. It then records the
                                    // service as off and stops it, returning before any snapping.
                                    mWindowManager.removeView(mFloatingView);
                                    mWindowManager.removeView(mCloseView);
                                    mFloatingView = null;
                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                    editor.putBoolean("onoffserviceval", false);
                                    editor.apply();
                                    stopSelf();
                                    return true;
                                } else {
                                    // Hiding is queued on the main looper, so it runs after this
                                    // touch event has been handled.
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (imageViewCloseService.getVisibility() == View.VISIBLE) {
                                                imageViewCloseService.setVisibility(View.GONE);
                                            }
                                        }
                                    });
                                }
                            } else {
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (imageViewCloseService.getVisibility() == View.VISIBLE) {
                                            imageViewCloseService.setVisibility(View.GONE);
                                        }
                                    }
                                });
                            }
                        }

                        // check the position of Chat head
                        // and move it to the nearest side edge
                        int xPos = DISPLAY_WIDTH / 2;
                        // Snaps to the nearer side: with W=1080, a drop at x=600 is over 540 and
                        // goes to 1080, while x=400 goes to 0.
                        if (params.x > xPos) {
                            params.x = DISPLAY_WIDTH;
                            mWindowManager.updateViewLayout(mFloatingView, params);
                        } else {
                            params.x = 0;
                            mWindowManager.updateViewLayout(mFloatingView, params);
                        }
                        // On a tap, the close icon is hidden and both controls are toggled. The
                        // toggle's click listener is also installed here, so the record toggle
                        // does nothing until the collapsed icon has been tapped once.
                        if (clickDuration < MAX_CLICK_DURATION) {

                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    if (imageViewCloseService.getVisibility() == View.VISIBLE) {
                                        imageViewCloseService.setVisibility(View.GONE);
                                    }
                                }
                            });

                            if (recordingToggle.getVisibility() == View.VISIBLE && imageViewSetting.getVisibility() == View.VISIBLE) {
                                recordingToggle.setVisibility(View.GONE);
                                imageViewSetting.setVisibility(View.GONE);
                            } else {
                                recordingToggle.setVisibility(View.VISIBLE);
                                imageViewSetting.setVisibility(View.VISIBLE);
                            }
                            // Clearing all three texts leaves only the background drawable, which
                            // start and stop swap between record and stop images.
                            recordingToggle.setText(null);
                            recordingToggle.setTextOn(null);
                            recordingToggle.setTextOff(null);
                            // Hides or shows the controls, then starts or stops a recording
                            // depending on toggleButtonValue.
                            recordingToggle.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (recordingToggle.getVisibility() == View.GONE && imageViewSetting.getVisibility() == View.GONE) {
                                        recordingToggle.setVisibility(View.VISIBLE);
                                        imageViewSetting.setVisibility(View.VISIBLE);
                                    } else {
                                        recordingToggle.setVisibility(View.GONE);
                                        imageViewSetting.setVisibility(View.GONE);
                                    }
                                    onToggleScreenShare();
                                }
                            });
                        }

                        // UP is reported as not consumed. The tap has already been acted on above.
                        return false;
                    case MotionEvent.ACTION_MOVE:
                        // The new position is the start position plus the raw finger offset.
                        // Starting at x=0 with the touch at 20, a pointer now at 120 puts the
                        // overlay at x=100.
                        params.x = initialX + (int) (event.getRawX() - initialTouchX);
                        params.y = initialY + (int) (event.getRawY() - initialTouchY);

                        //Update the layout with new X & Y coordinate
                        if (initialTouchX != event.getRawX() || initialTouchY != event.getRawY()) {
                            // Any real movement hides the expanded controls, so they don't travel
                            // with the drag.
                            if (recordingToggle.getVisibility() == View.VISIBLE && imageViewSetting.getVisibility() == View.VISIBLE) {
                                recordingToggle.setVisibility(View.GONE);
                                imageViewSetting.setVisibility(View.GONE);
                            }
                        }

                        // The close target shows for the whole drag and is hidden again on UP.
                        if (imageViewCloseService.getVisibility() == View.GONE) {
                            imageViewCloseService.setVisibility(View.VISIBLE);
                        }
                        // Uses the same hit box as the drop check. The vibration fires on every
                        // move event inside it, so hovering there keeps buzzing.
                        if (mMediaProjection == null) {
                            if (params.x >= (DISPLAY_WIDTH / 2) - 160 && params.x <= (DISPLAY_WIDTH / 2) + 40) {
                                if (params.y >= DISPLAY_HEIGHT - 170 && params.y <= (DISPLAY_HEIGHT - 90) + mCloseView.getHeight() + 80) {
                                    // Haptic feedback
                                    Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                                    vibrator.vibrate(100);
                                }
                            }
                        }
                        // Applied on every move, whether or not the controls were hidden.
                        mWindowManager.updateViewLayout(mFloatingView, params);

                        return true;
                }
                return false;
            }
        });

        // The timer, shown in place of the collapsed icon while recording, can also be dragged. It
        // has no close target and no toggle-listener setup, and a tap only toggles the controls.
        recordingTimer.setOnTouchListener(new View.OnTouchListener() {

            // A tap here must be shorter than on the collapsed icon: 100 ms instead of 200.
            private static final int MAX_CLICK_DURATIONN = 100;

            private int initialXX, initialYY;
            private float initialTouchXX, initialTouchYY;
            private long startClickTimee;

            @Override
            public boolean onTouch(View view, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startClickTimee = Calendar.getInstance().getTimeInMillis();
                        initialXX = params.x;
                        initialYY = params.y;

                        //get the touch location
                        initialTouchXX = event.getRawX();
                        initialTouchYY = event.getRawY();
                        return true;
                    case MotionEvent.ACTION_UP:
                        // Snapping happens before the tap check, with the same midpoint rule as
                        // the collapsed icon.
                        int xxPos = DISPLAY_WIDTH / 2;
                        if (params.x > xxPos) {
                            params.x = DISPLAY_WIDTH;
                            mWindowManager.updateViewLayout(mFloatingView, params);
                        } else {
                            params.x = 0;
                            mWindowManager.updateViewLayout(mFloatingView, params);
                        }
                        long clickDurationn = Calendar.getInstance().getTimeInMillis() - startClickTimee;
                        if (clickDurationn < MAX_CLICK_DURATIONN) {
                            if (recordingToggle.getVisibility() == View.GONE && imageViewSetting.getVisibility() == View.GONE) {
                                recordingToggle.setVisibility(View.VISIBLE);
                                imageViewSetting.setVisibility(View.VISIBLE);
                            } else {
                                recordingToggle.setVisibility(View.GONE);
                                imageViewSetting.setVisibility(View.GONE);
                            }
                        }

                        return false;
                    case MotionEvent.ACTION_MOVE:
                        params.x = initialXX + (int) (event.getRawX() - initialTouchXX);
                        params.y = initialYY + (int) (event.getRawY() - initialTouchYY);

                        //Update the layout with new X & Y coordinate
                        if (initialTouchXX != event.getRawX() || initialTouchYY != event.getRawY()) {
                            if (recordingToggle.getVisibility() == View.VISIBLE && imageViewSetting.getVisibility() == View.VISIBLE) {
                                recordingToggle.setVisibility(View.GONE);
                                imageViewSetting.setVisibility(View.GONE);

                            }
                        }
                        mWindowManager.updateViewLayout(mFloatingView, params);

                        return true;
                }
                return false;
            }
        });
    }


    /**
     * Unregisters the receiver registered in onCreate and removes the overlays unless a drop on
     * the close target already removed them. A recording still open is finished and previewed just
     * as a manual stop would do.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(screenrecodingstop);
        if (mFloatingView != null) {
            mWindowManager.removeView(mFloatingView);
            mWindowManager.removeView(mCloseView);
        }
        // toggleButtonValue is false only while recording. The receiver's stop path sets it back
        // to true before stopService, so that route doesn't stop the recorder a second time here.
        if (!toggleButtonValue) {
            recordingToggle.setBackgroundDrawable(getResources().getDrawable(R.drawable.recording_selector, null));
            toggleButtonValue = true;
            stopScreenSharing();
            mediaRecorder.stop();
            mediaRecorder.release();
            mediaRecorder = null;

            if (imageViewCollapsed.getVisibility() == View.GONE) {
                imageViewCollapsed.setVisibility(View.VISIBLE);
                recordingTimer.setVisibility(View.GONE);
                pauseChronometer();
            }
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("checkrecordingonoff", false);
            editor.apply();
            MyApplication.needToShow = true;
            Intent previewIntent = new Intent(this, VideoPreviewActivity.class);
            previewIntent.putExtra("videopath", finalpath);
            previewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(previewIntent);
        }
    }

    /**
     * Uses toggleButtonValue to choose between starting and stopping. The controls, the overlay
     * icon and the notification button are switched together so they show the same state.
     */
    public void onToggleScreenShare() {
        if (toggleButtonValue) {
            recordingToggle.setBackgroundDrawable(getResources().getDrawable(R.drawable.stop_selector, null));
            if (imageViewCollapsed.getVisibility() == View.VISIBLE) {
                imageViewCollapsed.setVisibility(View.GONE);
                recordingTimer.setVisibility(View.VISIBLE);
                startChronometer();
            }
            toggleButtonValue = false;
            // On failure, initRecorder has already returned the controls and notification to idle,
            // so no projection or display is created.
            if (!initRecorder()) {
                return;
            }
            // The virtual display can only be attached after prepare, because it draws into
            // mediaRecorder.getSurface().
            shareScreen();
            // Swapping the RemoteViews image and notifying again with the same id updates the
            // existing notification in place.
            NotificationScreenRecodingService.contentView.setImageViewResource(R.id.text_video_recording, R.drawable.stop_button);
            NotificationScreenRecodingService.notification.contentView = NotificationScreenRecodingService.contentView;
            NotificationScreenRecodingService.notificationManager.notify(NotificationScreenRecodingService.NOTIFICATION_ID, NotificationScreenRecodingService.notification);

        } else {
            // Stop path: UI back to idle, then teardown, preferences and the preview.
            recordingToggle.setBackgroundDrawable(getResources().getDrawable(R.drawable.recording_selector, null));
            if (imageViewCollapsed.getVisibility() == View.GONE) {
                imageViewCollapsed.setVisibility(View.VISIBLE);
                recordingTimer.setVisibility(View.GONE);
                pauseChronometer();
            }
            toggleButtonValue = true;
            // The display and projection feeding the recorder's surface are released before stop
            // finalizes the file. The recorder is then released and set to null.
            stopScreenSharing();
            mediaRecorder.stop();
            mediaRecorder.release();
            mediaRecorder = null;
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("checkrecordingonoff", false);
            editor.apply();
            MyApplication.needToShow = true;
            Intent previewIntent = new Intent(this, VideoPreviewActivity.class);
            previewIntent.putExtra("videopath", finalpath);
            previewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(previewIntent);

            NotificationScreenRecodingService.contentView.setImageViewResource(R.id.text_video_recording, R.drawable.start_button);
            NotificationScreenRecodingService.notification.contentView = NotificationScreenRecodingService.contentView;
            NotificationScreenRecodingService.notificationManager.notify(NotificationScreenRecodingService.NOTIFICATION_ID, NotificationScreenRecodingService.notification);
        }
    }

    /**
     * Returns false, with the controls and the notification back at idle, when the recorder can't
     * be prepared.
     */
    private boolean initRecorder() {
        try {
            // Releases whatever recorder is left over, including the one created in onCreate,
            // before a new one is configured.
            if (mediaRecorder != null) {
                mediaRecorder.release();
            }
            mediaRecorder = new MediaRecorder();
            CamcorderProfile camcorderProfile;
            // Defaults are 720p and "25000". The defaults alone resolve to 25_000_000, which the
            // 720p branch does not accept, so 5_000_000 is used.
            String screenResolution = sharedPreferences.getString("screenresolution", "720p");
            // The settings screen stores each value as the text it shows, bitrates in kbps.
            int videoBitRate = Integer.parseInt(sharedPreferences.getString("videobitratevalue", "25000")) * 1000;

            // Each resolution accepts only its listed bitrates and otherwise falls back to its
            // first one. 360p and 480p start from the 480P profile, and 720p and 1080p start from
            // the 720P one. matches with these plain literals behaves as whole-string equality.
            if (screenResolution.matches("360p")) {
                if (videoBitRate == 800_000 || videoBitRate == 1_200_000) {
                    camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_480P);
                    camcorderProfile.videoBitRate = videoBitRate;
                } else {
                    camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_480P);
                    camcorderProfile.videoBitRate = 800_000;
                }
            } else if (screenResolution.matches("480p")) {
                if (videoBitRate == 1_600_000 || videoBitRate == 2_000_000 || videoBitRate == 2_500_000) {
                    camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_480P);
                    camcorderProfile.videoBitRate = videoBitRate;
                } else {
                    camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_480P);
                    camcorderProfile.videoBitRate = 1_600_000;
                }
            } else if (screenResolution.matches("720p")) {
                if (videoBitRate == 5_000_000 || videoBitRate == 10_000_000 || videoBitRate == 12_000_000) {
                    camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_720P);
                    camcorderProfile.videoBitRate = videoBitRate;
                } else {
                    camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_720P);
                    camcorderProfile.videoBitRate = 5_000_000;
                }
            } else if (screenResolution.matches("1080p")) {
                if (videoBitRate == 16_000_000 || videoBitRate == 25_000_000) {
                    camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_720P);
                    camcorderProfile.videoBitRate = videoBitRate;
                } else {
                    camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_720P);
                    camcorderProfile.videoBitRate = 16_000_000;
                }
            } else {
                // Covers any other stored resolution. An accepted bitrate here leaves the
                // profile's own bitrate unchanged, rather than copying videoBitRate.
                if (videoBitRate == 5_000_000 || videoBitRate == 10_000_000 || videoBitRate == 12_000_000) {
                    camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_720P);
                } else {
                    camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_720P);
                    camcorderProfile.videoBitRate = 5_000_000;
                }
            }

            // The frame size is always overwritten with the screen size. The resolution setting
            // therefore only chooses the bitrate and the profile's codecs and container.
            camcorderProfile.videoFrameHeight = DISPLAY_HEIGHT;
            camcorderProfile.videoFrameWidth = DISPLAY_WIDTH;
            // Each value is parsed from its stored string, and audio bitrate is in kbps, so "320"
            // becomes 320000. A non-numeric value throws NumberFormatException, which the
            // IOException handler does not catch.
            camcorderProfile.videoFrameRate = Integer.parseInt(sharedPreferences.getString("videoframerate", "30"));
            camcorderProfile.audioBitRate = Integer.parseInt(sharedPreferences.getString("audiobitratevalue", "320")) * 1000;
            camcorderProfile.audioSampleRate = Integer.parseInt(sharedPreferences.getString("audiosampleratevalue", "44100"));
            camcorderProfile.audioChannels = Integer.parseInt(sharedPreferences.getString("audiochannelvalue", "1"));

            // MediaRecorder needs its sources set before setProfile, which sets the output format
            // and encoders, and the output file set before prepare.
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            mediaRecorder.setProfile(camcorderProfile);

            // From Q onward the folder goes under the public Pictures directory. Earlier releases
            // use the external storage root.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                pathofscreenrecorder = createFolder(getResources().getString(R.string.app_name) + "/ScreenRecording");
            } else {
                pathofscreenrecorder = createFolderBelow10(getResources().getString(R.string.app_name) + "/ScreenRecording");
            }
            // Each recording gets its own file, named with the current millisecond.
            finalpath = pathofscreenrecorder + "/Screenrecording" + System.currentTimeMillis() + ".mp4";
            mediaRecorder.setOutputFile(finalpath);
            // checkrecordingonoff turns true only after prepare succeeds. On IOException the stack
            // trace is printed, the flag is left unchanged and nothing records.
            mediaRecorder.prepare();
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("checkrecordingonoff", true);
            editor.apply();

        } catch (IOException e) {
            // The half-built recorder is released and the toggle, icon, timer and notification are
            // returned to idle. The caller then stops before shareScreen.
            e.printStackTrace();
            mediaRecorder.release();
            mediaRecorder = null;
            toggleButtonValue = true;
            recordingToggle.setBackgroundDrawable(getResources().getDrawable(R.drawable.recording_selector, null));
            imageViewCollapsed.setVisibility(View.VISIBLE);
            recordingTimer.setVisibility(View.GONE);
            pauseChronometer();
            NotificationScreenRecodingService.contentView.setImageViewResource(R.id.text_video_recording, R.drawable.start_button);
            NotificationScreenRecodingService.notification.contentView = NotificationScreenRecodingService.contentView;
            NotificationScreenRecodingService.notificationManager.notify(NotificationScreenRecodingService.NOTIFICATION_ID, NotificationScreenRecodingService.notification);
            return false;
        }
        return true;
    }

    /**
     * The first call builds the projection from rescode and data and registers the stop callback.
     * Later calls reuse the open projection. In both cases the display is created on the prepared
     * recorder's surface before start.
     */
    public void shareScreen() {
        if (mMediaProjection == null) {
            mediaProjectionCallback = new MediaProjectionCallback();
            mMediaProjection = mediaProjectionManager.getMediaProjection(rescode, data);
            // A null handler delivers the callback on the calling thread's looper.
            mMediaProjection.registerCallback(mediaProjectionCallback, null);
            virtualDisplay = createVirtualDisplay();
            mediaRecorder.start();
            if (audioManager != null) {
                // The mic is muted when "recordingaudiocheck" is true. stopScreenSharing unmutes
                // it.
                audioManager.setMicrophoneMute(sharedPreferences.getBoolean("recordingaudiocheck", false));
            }
            return;
        }
        virtualDisplay = createVirtualDisplay();
        mediaRecorder.start();
        if (audioManager != null) {
            audioManager.setMicrophoneMute(sharedPreferences.getBoolean("recordingaudiocheck", false));
        }
    }


    /**
     * Mirrors the screen at DISPLAY_WIDTH by DISPLAY_HEIGHT and mScreenDensity into the recorder's
     * input surface. The string is only the virtual display's name.
     */
    private VirtualDisplay createVirtualDisplay() {
        return mMediaProjection.createVirtualDisplay("ImageEditActivity",
                DISPLAY_WIDTH, DISPLAY_HEIGHT, mScreenDensity,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                mediaRecorder.getSurface(), null, null);
    }


    /**
     * Reached when the projection is stopped from outside. destroyMediaProjection unregisters it
     * first, so the service's own teardown never lands here. It stops the recorder if one is
     * running but leaves the UI, preferences and preview untouched.
     */
    private class MediaProjectionCallback extends MediaProjection.Callback {
        @Override
        public void onStop() {
            if (!toggleButtonValue) {
                toggleButtonValue = true;
                mediaRecorder.stop();
                mediaRecorder.release();
                mediaRecorder = null;
            }
            // Cleared before stopScreenSharing, so the destroyMediaProjection call inside it finds
            // nothing left to stop.
            mMediaProjection = null;
            stopScreenSharing();
        }
    }

    /**
     * Releases the display, unmutes the mic and ends the projection. All of that is skipped when
     * no display has been created yet.
     */
    private void stopScreenSharing() {
        if (virtualDisplay == null) {
            return;
        }
        virtualDisplay.release();
        if (audioManager != null) {
            // The microphone muted for the recording is unmuted with it.
            audioManager.setMicrophoneMute(false);
        }
        destroyMediaProjection();
    }

    private void destroyMediaProjection() {
        if (mMediaProjection != null) {
            // Unregistering before stop keeps the stop from calling back into onStop, which would
            // stop and release the recorder a second time.
            mMediaProjection.unregisterCallback(mediaProjectionCallback);
            mMediaProjection.stop();
            mMediaProjection = null;
        }
    }


    /**
     * Builds the path under the external storage root and creates any missing directories. The
     * absolute path is returned whether or not mkdirs succeeds.
     */
    public static String createFolderBelow10(String folderName) {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
        File file = new File(path + "/" + folderName);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }

    public static String createFolder(String folderName) {
        File direct;
        // The extra "/" after File.separator produces a doubled separator, which File normalizes
        // away, giving Pictures/<app name>/ScreenRecording in the public directory.
        direct = new File(String.valueOf(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES + File.separator + "/" + folderName)));
        if (!direct.exists()) {
            direct.mkdirs();
        }
        return direct.getAbsolutePath();
    }

    /**
     * Adds the close target at the bottom centre. It needs mWindowManager already set, and it must
     * run before any drag, because the drag listeners use imageViewCloseService and mCloseView.
     */
    public void openCLoseWindow() {
        // Inflate the close target layout shown while dragging the floating view
        mCloseView = LayoutInflater.from(this).inflate(R.layout.close_floating_layout, null);

        int LAYOUT_FLAG;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_PHONE;
        }
        closeparams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                LAYOUT_FLAG,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);

        // BOTTOM|CENTER_HORIZONTAL with zero offsets places the target near where the drag
        // listener's absolute hit box expects it.
        closeparams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        closeparams.x = 0;
        closeparams.y = 0;
        mWindowManager.addView(mCloseView, closeparams);
        // Looked up only here. It stays null if this method has not run.
        imageViewCloseService = mCloseView.findViewById(R.id.imageViewCloseService);
        HelperResizer.setSize(imageViewCloseService, 100, 100, true);
    }

    /**
     * The base is reset on every start, so each recording's timer begins at 00:00. running keeps a
     * second call from restarting it.
     */
    public void startChronometer() {
        if (!running) {
            recordingTimer.setBase(SystemClock.elapsedRealtime());
            recordingTimer.start();
            running = true;
        }
    }

    /**
     * Stops only the display. Nothing is saved, so the next start counts from zero again.
     */
    public void pauseChronometer() {
        if (running) {
            recordingTimer.stop();
            running = false;
        }
    }

    /**
     * Handles the two actions registered in onCreate. Because only matching intents are delivered,
     * getAction returns one of those two strings.
     */
    private final BroadcastReceiver screenrecodingstop = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Collapses open system dialogs such as the notification shade, where these broadcasts
            // are triggered.
            Intent closeDialogs = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            sendBroadcast(closeDialogs);

            String action = intent.getAction();
            Boolean notificationServiceOn = sharedPreferences.getBoolean("notificationserviceonff", true);
            // Finishes any open recording the same way as the toggle, then stops the service and
            // records it as off. toggleButtonValue is already true by then, so onDestroy won't
            // stop the recorder again.
            if (action.equals("STOPSCREENRECODINGSERVICE")) {
                if (mMediaProjection != null) {
                    if (!toggleButtonValue) {
                        NotificationScreenRecodingService.contentView.setImageViewResource(R.id.text_video_recording, R.drawable.start_button);
                        NotificationScreenRecodingService.notification.contentView = NotificationScreenRecodingService.contentView;
                        NotificationScreenRecodingService.notificationManager.notify(NotificationScreenRecodingService.NOTIFICATION_ID, NotificationScreenRecodingService.notification);
                        recordingToggle.setBackgroundDrawable(getResources().getDrawable(R.drawable.recording_selector, null));
                        if (imageViewCollapsed.getVisibility() == View.GONE) {
                            imageViewCollapsed.setVisibility(View.VISIBLE);
                            recordingTimer.setVisibility(View.GONE);
                            pauseChronometer();
                        }
                        toggleButtonValue = true;
                        stopScreenSharing();
                        mediaRecorder.stop();
                        mediaRecorder.release();
                        mediaRecorder = null;

                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putBoolean("checkrecordingonoff", false);
                        editor.apply();
                        MyApplication.needToShow = true;
                        Intent previewIntent = new Intent(context, VideoPreviewActivity.class);
                        previewIntent.putExtra("videopath", finalpath);
                        previewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(previewIntent);
                    }
                }
                // stopService on itself leads to onDestroy, which removes the overlays and
                // unregisters this receiver.
                Intent screenrecordingservice = new Intent(context, ScreenRecordingService.class);
                stopService(screenrecordingservice);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("onoffserviceval", false);
                editor.apply();
            } else if (action.equals("START_VIDEO_RECRDING")) {
                // Works as a toggle: with an open projection and a running recording it stops and
                // previews. Otherwise it starts a recording the same way as onToggleScreenShare.
                if (mMediaProjection != null && !toggleButtonValue) {
                    NotificationScreenRecodingService.contentView.setImageViewResource(R.id.text_video_recording, R.drawable.start_button);
                    NotificationScreenRecodingService.notification.contentView = NotificationScreenRecodingService.contentView;
                    NotificationScreenRecodingService.notificationManager.notify(NotificationScreenRecodingService.NOTIFICATION_ID, NotificationScreenRecodingService.notification);
                    recordingToggle.setBackgroundDrawable(getResources().getDrawable(R.drawable.recording_selector, null));
                    if (imageViewCollapsed.getVisibility() == View.GONE) {
                        imageViewCollapsed.setVisibility(View.VISIBLE);
                        recordingTimer.setVisibility(View.GONE);
                        pauseChronometer();
                    }
                    toggleButtonValue = true;
                    stopScreenSharing();
                    mediaRecorder.stop();
                    mediaRecorder.release();
                    mediaRecorder = null;
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean("checkrecordingonoff", false);
                    editor.apply();
                    MyApplication.needToShow = true;
                    Intent previewIntent = new Intent(context, VideoPreviewActivity.class);
                    previewIntent.putExtra("videopath", finalpath);
                    previewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(previewIntent);
                } else {
                    // The UI and notification are switched to recording first. If initRecorder
                    // fails, it switches them back and the method returns.
                    NotificationScreenRecodingService.contentView.setImageViewResource(R.id.text_video_recording, R.drawable.stop_button);
                    NotificationScreenRecodingService.notification.contentView = NotificationScreenRecodingService.contentView;
                    NotificationScreenRecodingService.notificationManager.notify(NotificationScreenRecodingService.NOTIFICATION_ID, NotificationScreenRecodingService.notification);
                    toggleButtonValue = false;
                    recordingToggle.setBackgroundDrawable(getResources().getDrawable(R.drawable.stop_selector, null));
                    if (imageViewCollapsed.getVisibility() == View.VISIBLE) {
                        imageViewCollapsed.setVisibility(View.GONE);
                        recordingTimer.setVisibility(View.VISIBLE);
                        startChronometer();
                    }
                    if (!initRecorder()) {
                        return;
                    }
                    shareScreen();
                    // Cleared only after a recording from this broadcast has started.
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean("notificationserviceonff", false);
                    editor.apply();

                }

            }
        }
    };

}
