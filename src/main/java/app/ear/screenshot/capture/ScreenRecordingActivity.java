/*
 * Shows the screen-recording settings and a main on/off switch. Stored options are read from a
 * private SharedPreferences file into text views, each is changed through a PopupWindow dropped
 * under its row, and the choice is written back under the same key. Turning the switch on chains
 * storage and audio permissions, the draw-over-other-apps grant and MediaProjection consent
 * through onRequestPermissionsResult and onActivityResult, and then starts ScreenRecordingService.
 * captureRequestCode carries which capture request (REQUEST_CODE or 64) to issue once the overlay
 * grant returns. Display density and an even display height are written to static fields of
 * VideoRecorderUtil, and an adaptive banner is loaded.
 */
package app.ear.screenshot.capture;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.ear.screenshot.capture.Adapter.AudioBitrateAppearAdapter;
import app.ear.screenshot.capture.Adapter.AudioChannelAppearAdapter;
import app.ear.screenshot.capture.Adapter.AudioSampleRateAppearAdapter;
import app.ear.screenshot.capture.Adapter.ResolutionAppearAdapter;
import app.ear.screenshot.capture.Service.ScreenRecordingService;
import app.ear.screenshot.capture.util.VideoRecorderUtil;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * Implements the four adapter click interfaces, so selections reported through them arrive in
 * prefixclick, selectAudioBitrate, selectaudiosamplerate and selectaudiochannel. The popups built
 * in this class do not go through those callbacks. Each of their row TextViews gets its own
 * anonymous listener that writes the preference, updates the row text and dismisses the window.
 */
public class ScreenRecordingActivity extends AppCompatActivity implements ResolutionAppearAdapter.Adapterclick, AudioBitrateAppearAdapter.AudioBitrate, AudioSampleRateAppearAdapter.AudiosamplerateClick, AudioChannelAppearAdapter.AudioChannelclick {

    ImageView imgSnap_bgText, imgAudioDown;
    /**
     * Request code for the screen-capture consent started by the main switch. In onActivityResult
     * a RESULT_OK under this code starts ScreenRecordingService. Any other result stores the
     * switch as off again and shows the service_off_button drawable.
     */
    private static final int REQUEST_CODE = 1000;
    public static ImageView imageViewRecodingAudio;
    ImageView imageViewBack;
    RelativeLayout relativeSnapTopBg, relativeTopBar;
    /**
     * Static, so it can be reached without an instance of the activity. It is reassigned in every
     * onCreate, and its background is swapped between service_on_button and service_off_button to
     * mirror the onoffserviceval preference.
     */
    public static Button btnOnOffService;
    /**
     * Request code for the system overlay-permission settings screen. When that screen returns,
     * onActivityResult either opens it again because the grant is still missing, or moves on to
     * the capture consent using captureRequestCode.
     */
    private static final int CODE_DRAW_OVER_OTHER_APP_PERMISSION = 2084;
    Button btnRecordingAudio, btnScreenFloating;
    public static ImageView imageViewFloatingIcon;
    /**
     * Boxed copies of stored flags. Every click handler reads them from sharedPreferences again
     * just before branching, so the preference is what decides each toggle and these fields only
     * hold the last value read.
     */
    Boolean onoffservice, recordingaudiocheck;
    /**
     * Mirrors the floatingiconcheck preference. True is drawn with bottom_off_button and false
     * with bottom_on_button, both here and in the click handler. The main switch only goes on to
     * request capture while this flag is false.
     */
    Boolean floatingiconcheck;
    TextView textViewResolution, textViewVideoBitRate, textViewVideoFrameRate, textViewVideoFrameInterval, textViewVideoAudioBitRate, textViewAudioSampleRate, textViewAudioChannel;
    LinearLayout linerResolution, linerVideoFrameRate, linerAudioSampleRate, linerFrameInterval, linerAudioBitRate, linerAudioChannel;
    LinearLayout linerResolutionAnchor, linearVideoBitRate, linerVideoBitrateAnchor, linerVideoFrameRateAnchor;
    ImageView linearAncVideoQuality, linearAnc, linearAncFrameRate, linearAncFrameInterval, linearAncAudioBitrate, linearAncAudioSample, linearAncAudioChannel;
    LinearLayout linerAudioBitRateAnchor, linerAudioSampleRateAnchor, linerAudioChannelAnchor, linerFrameIntervalAnchor;
    /**
     * One flag per settings popup. True means the next click on that row builds and shows a new
     * popup. False means the next click dismisses the one shown. Showing sets the flag to false,
     * and a row selection, a second click on the setting, or the matching adapter callback sets it
     * back to true.
     */
    Boolean resolutionpopup = true, videoframeratepopup = true, videobitrate = true, videoframeinterval = true, audiobitrate = true, audiosamplerate = true, audiochannel = true;
    /**
     * Kept as fields rather than locals so a row listener, a second click on the same setting, or
     * an adapter callback can dismiss the window that was last built. Each new show replaces the
     * field with a fresh window.
     */
    PopupWindow popupresolutionWindow, popupframeratewindow, popupvideobitratewindow, popupframeintervalwindow, popupaudiobitratewindow, popupaudiosampleratewindow, popupaudiochannelwindow;
    /**
     * Opened in onCreate. Every setting value, the onoffserviceval switch state and the two toggle
     * flags are read and written through this single instance.
     */
    SharedPreferences sharedPreferences;
    TextView textViewOnVideo, textViewOffVideo, textViewActionBar;
    /**
     * Request code for the combined runtime request for WRITE_EXTERNAL_STORAGE and RECORD_AUDIO.
     * onRequestPermissionsResult matches on it before reading the grant array.
     */
    private static final int REQUEST_PERMISSIONS = 10;
    /**
     * The capture request (REQUEST_CODE or 64) that follows the overlay grant.
     */
    private int captureRequestCode;
    /**
     * Holds the AdView that loadBanner creates in code and adds as a child.
     */
    private FrameLayout adContainerView;
    AdView adView;


    /**
     * The two-argument Resources.getDrawable(id, theme) used in onCreate exists from API 21 on,
     * and this annotation keeps lint from flagging those calls.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recording);

        // The banner is loaded right after setContentView because loadBanner looks up
        // ad_view_container and layADs in this layout. Called any earlier, those lookups would
        // find nothing.
        loadBanner();

        HelperResizer.FS(ScreenRecordingActivity.this);


        imageViewBack = findViewById(R.id.imageViewBack);
        relativeSnapTopBg = findViewById(R.id.relativeSnapTopBg);
        relativeTopBar = findViewById(R.id.relativeTopBar);

        // Assigning the static field here replaces any button held from an earlier instance of
        // this activity with the one in the current layout.
        btnOnOffService = findViewById(R.id.btnOnOffService);
        imgSnap_bgText = findViewById(R.id.imgSnap_bgText);
        btnRecordingAudio = findViewById(R.id.btnRecordingAudio);
        btnScreenFloating = findViewById(R.id.btnScreenFloating);

        textViewResolution = findViewById(R.id.textViewResolution);
        textViewVideoBitRate = findViewById(R.id.textViewVideoBitRate);
        textViewVideoFrameRate = findViewById(R.id.textViewVideoFrameRate);
        textViewVideoFrameInterval = findViewById(R.id.textViewVideoFrameInterval);
        textViewVideoAudioBitRate = findViewById(R.id.textViewVideoAudioBitRate);
        textViewAudioSampleRate = findViewById(R.id.textViewAudioSampleRate);
        textViewAudioChannel = findViewById(R.id.textViewAudioChannel);

        linerResolutionAnchor = findViewById(R.id.linerResolutionAnchor);
        linerVideoBitrateAnchor = findViewById(R.id.linerVideoBitrateAnchor);
        linerVideoFrameRateAnchor = findViewById(R.id.linerVideoFrameRateAnchor);
        linerAudioBitRateAnchor = findViewById(R.id.linerAudioBitRateAnchor);
        linerAudioSampleRateAnchor = findViewById(R.id.linerAudioSampleRateAnchor);
        linerAudioChannelAnchor = findViewById(R.id.linerAudioChannelAnchor);
        linerFrameIntervalAnchor = findViewById(R.id.linerFrameIntervalAnchor);

        linearVideoBitRate = findViewById(R.id.linearVideoBitRate);

        imgAudioDown = findViewById(R.id.imgAudioDown);
        linearAncVideoQuality = findViewById(R.id.linearAncVideoQuality);
        linearAnc = findViewById(R.id.linearAnc);
        linearAncFrameRate = findViewById(R.id.linearAncFrameRate);
        linearAncFrameInterval = findViewById(R.id.linearAncFrameInterval);
        linearAncAudioBitrate = findViewById(R.id.linearAncAudioBitrate);
        linearAncAudioSample = findViewById(R.id.linearAncAudioSample);
        linearAncAudioChannel = findViewById(R.id.linearAncAudioChannel);


        // Called before all the setSize and setMargin calls in this method. screenResolutionClick
        // calls it again before sizing its own rows, while the other popups size their rows
        // without it.
        HelperResizer.getheightandwidth(ScreenRecordingActivity.this);

        // Every view gets a fixed width and height pair passed to HelperResizer, for example 1080
        // by 130 for each setting row, 80 by 80 for each row icon and 29 by 15 for each down
        // arrow.
        HelperResizer.setSize(imageViewBack, 90, 90, true);
        HelperResizer.setSize(relativeSnapTopBg, 1080, 600, true);
        HelperResizer.setSize(relativeTopBar, 1080, 150, true);

        HelperResizer.setSize(btnOnOffService, 322, 157, true);
        HelperResizer.setSize(imgSnap_bgText, 618, 79, true);

        // Views with no field are looked up inline. findViewById returns null for an id that is
        // absent from activity_recording, and that null is passed straight into setSize.
        HelperResizer.setSize(findViewById(R.id.imgRecordingAudio), 80, 80, true);
        HelperResizer.setSize(btnRecordingAudio, 130, 70, true);

        HelperResizer.setSize(findViewById(R.id.imgFloatingIcon), 80, 80, true);
        HelperResizer.setSize(findViewById(R.id.btnScreenFloating), 130, 70, true);

        HelperResizer.setSize(findViewById(R.id.linearScreenRecordingAudio), 1080, 130, true);
        HelperResizer.setSize(findViewById(R.id.linearFloating), 1080, 130, true);

        HelperResizer.setSize(findViewById(R.id.linearRecordingQuality), 1080, 130, true);
        HelperResizer.setSize(findViewById(R.id.imgRecordingQuality), 80, 80, true);
        HelperResizer.setSize(findViewById(R.id.linearBitrate), 1080, 130, true);
        HelperResizer.setSize(findViewById(R.id.imgBitRate), 80, 80, true);

        HelperResizer.setSize(findViewById(R.id.imgVideoFrameRate), 80, 80, true);
        HelperResizer.setSize(findViewById(R.id.linearVideoFrameRate), 1080, 130, true);

        HelperResizer.setSize(findViewById(R.id.imgFrameEInterval), 80, 80, true);
        HelperResizer.setSize(findViewById(R.id.linearVideoFrameInterval), 1080, 130, true);

        HelperResizer.setSize(findViewById(R.id.linearAudioBitRate), 1080, 130, true);
        HelperResizer.setSize(findViewById(R.id.linearAudioSampleRate), 1080, 130, true);
        HelperResizer.setSize(findViewById(R.id.linearAudioChannel), 1080, 130, true);

        HelperResizer.setSize(imgAudioDown, 29, 15, true);
        HelperResizer.setSize(findViewById(R.id.imgOptionDown), 29, 15, true);
        HelperResizer.setSize(findViewById(R.id.imgBitrateDown), 29, 15, true);
        HelperResizer.setSize(findViewById(R.id.imgVideoFrameRateDown), 29, 15, true);
        HelperResizer.setSize(findViewById(R.id.imgFrameEIntervalDown), 29, 15, true);
        HelperResizer.setSize(findViewById(R.id.imgAudioBitRateDown), 29, 15, true);
        HelperResizer.setSize(findViewById(R.id.imgAudioSampledown), 29, 15, true);

        // The anchor image views get a height of 1. The popups attach to them through
        // showAsDropDown, so each window opens just below its anchor.
        HelperResizer.setSize(linearAncVideoQuality, 160, 1, true);
        HelperResizer.setSize(linearAnc, 180, 1, true);
        HelperResizer.setSize(linearAncFrameRate, 110, 1, true);
        HelperResizer.setSize(linearAncFrameInterval, 90, 1, true);

        HelperResizer.setSize(linearAncAudioBitrate, 180, 1, true);
        HelperResizer.setSize(linearAncAudioSample, 180, 1, true);
        HelperResizer.setSize(linearAncAudioChannel, 180, 1, true);


        // All seven anchors get the same setMargin values, so every popup drops from a matching
        // position relative to its row.
        HelperResizer.setMargin(linearAncVideoQuality, 0, 0, 40, 0, true);
        HelperResizer.setMargin(linearAnc, 0, 0, 40, 0, true);
        HelperResizer.setMargin(linearAncFrameRate, 0, 0, 40, 0, true);
        HelperResizer.setMargin(linearAncFrameInterval, 0, 0, 40, 0, true);
        HelperResizer.setMargin(linearAncAudioBitrate, 0, 0, 40, 0, true);
        HelperResizer.setMargin(linearAncAudioChannel, 0, 0, 40, 0, true);
        HelperResizer.setMargin(linearAncAudioSample, 0, 0, 40, 0, true);


        HelperResizer.setMargin(imageViewBack, 20, 0, 0, 0, true);
        HelperResizer.setMargin(findViewById(R.id.linearBottomBg), 0, -41, 0, 0, true);
        HelperResizer.setMargin(findViewById(R.id.linearScreenRecordingAudio), 0, 20, 0, 0, true);


        // Delegates to onBackPressed, which only calls the superclass, so the back image behaves
        // like the system back key.
        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The file name is used exactly as written. Anything that reads these settings has to open
        // a file of the same name, or it will see a separate, empty store.
        sharedPreferences = getSharedPreferences("ScrrenRecoding", MODE_PRIVATE);

        // Each row shows its stored string, or a default when the key is absent: 720p, 800, 30, 1,
        // 240, 12000 and 1. Each default is one of the strings its popup compares against, so on
        // first launch the matching popup row starts highlighted.
        textViewResolution.setText(sharedPreferences.getString("screenresolution", "720p"));
        textViewVideoBitRate.setText(sharedPreferences.getString("videobitratevalue", "800"));
        textViewVideoFrameRate.setText(sharedPreferences.getString("videoframerate", "30"));
        textViewVideoFrameInterval.setText(sharedPreferences.getString("videoframeintervalvalue", "1"));
        textViewVideoAudioBitRate.setText(sharedPreferences.getString("audiobitratevalue", "240"));
        textViewAudioSampleRate.setText(sharedPreferences.getString("audiosampleratevalue", "12000"));
        textViewAudioChannel.setText(sharedPreferences.getString("audiochannelvalue", "1"));


        // A missing key reads as false, so on first launch the floating toggle shows
        // bottom_on_button and the main switch is free to request capture.
        floatingiconcheck = sharedPreferences.getBoolean("floatingiconcheck", false);

        // The null theme argument makes getDrawable resolve the drawable without theme attributes,
        // the same way for both branches.
        if (floatingiconcheck) {
            btnScreenFloating.setBackground(getResources().getDrawable(R.drawable.bottom_off_button, null));
        } else {
            btnScreenFloating.setBackground(getResources().getDrawable(R.drawable.bottom_on_button, null));
        }

        // Same mapping as the floating toggle: true shows bottom_off_button and false shows
        // bottom_on_button. The listener set in onResume keeps that mapping when it flips the
        // flag.
        recordingaudiocheck = sharedPreferences.getBoolean("recordingaudiocheck", false);

        if (recordingaudiocheck) {
            btnRecordingAudio.setBackground(getResources().getDrawable(R.drawable.bottom_off_button, null));
        } else {
            btnRecordingAudio.setBackground(getResources().getDrawable(R.drawable.bottom_on_button, null));

        }

        // Density and dimensions go into static fields of VideoRecorderUtil, so whatever reads
        // them sees the values from the most recent onCreate of this activity.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        VideoRecorderUtil.mScreenDensity = metrics.densityDpi;
        // Keeps the height even. An odd height gets one pixel added, for example 2339 becomes
        // 2340, while an even 2340 is kept. The width is copied unchanged in both branches.
        if (metrics.heightPixels % 2 == 0) {
            VideoRecorderUtil.DISPLAY_HEIGHT = metrics.heightPixels;
            VideoRecorderUtil.DISPLAY_WIDTH = metrics.widthPixels;
        } else {
            VideoRecorderUtil.DISPLAY_HEIGHT = metrics.heightPixels + 1;
            VideoRecorderUtil.DISPLAY_WIDTH = metrics.widthPixels;
        }

    }


    /**
     * Click listeners are attached here rather than in onCreate, so they are set again on every
     * resume. Each setOnClickListener call replaces the previous listener, so handlers never
     * stack. RequiresApi(M) matches the Settings.canDrawOverlays calls inside.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onResume() {
        super.onResume();

        btnOnOffService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The stored flag, not the button's current drawable, decides whether this click
                // turns the switch on or off.
                onoffservice = sharedPreferences.getBoolean("onoffserviceval", false);

                // Turning on stores true and shows the on drawable before any permission or
                // consent is known. A later refusal resets it: onRequestPermissionsResult stores
                // false and finishes the activity, and onActivityResult stores false and restores
                // the off drawable.
                if (!onoffservice) {

                    // apply writes to disk in the background but updates the in-memory values at
                    // once, so every later read through sharedPreferences already sees true.
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean("onoffserviceval", true);
                    editor.apply();
                    btnOnOffService.setBackground(getResources().getDrawable(R.drawable.service_on_button, null));

                    // checkSelfPermission returns PERMISSION_GRANTED (0) or PERMISSION_DENIED
                    // (-1). The sum is therefore 0 only when both are granted: one refusal gives
                    // -1 and two give -2, and either leads to the runtime request.
                    int hasWriteExternalStoragePermissionMsg = ContextCompat.checkSelfPermission(ScreenRecordingActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    int hasRecordAudioPermissionMsg = ContextCompat.checkSelfPermission(ScreenRecordingActivity.this, Manifest.permission.RECORD_AUDIO);

                    if (hasWriteExternalStoragePermissionMsg + hasRecordAudioPermissionMsg != PackageManager.PERMISSION_GRANTED) {

                        // While this request is pending the switch stays stored as on. The result
                        // handler then either finishes the activity or continues toward the
                        // overlay and capture steps.
                        ActivityCompat.requestPermissions(ScreenRecordingActivity.this, new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.RECORD_AUDIO},
                                REQUEST_PERMISSIONS);

                    } else {


                        // Capture is only requested while floatingiconcheck is false. When it is
                        // true, the switch is stored as on and drawn as on, but nothing is started
                        // from this click.
                        floatingiconcheck = sharedPreferences.getBoolean("floatingiconcheck", false);
                        if (!floatingiconcheck) {
                            // Set before the overlay check because that branch returns early.
                            // onActivityResult reads this field after the grant to choose
                            // REQUEST_CODE here rather than the 64 used by the floating toggle.
                            captureRequestCode = REQUEST_CODE;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                                if (!Settings.canDrawOverlays(ScreenRecordingActivity.this)) {

                                    // The "package:" URI opens the overlay settings page for this
                                    // app directly. The capture prompt follows the grant, in
                                    // onActivityResult.
                                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                            Uri.parse("package:" + getPackageName()));
                                    startActivityForResult(intent, CODE_DRAW_OVER_OTHER_APP_PERMISSION);
                                    // Without this return, the capture consent below would also be
                                    // launched immediately, on top of the overlay settings screen
                                    // and before the grant exists.
                                    return;
                                }


                            }

                            // If isMyServiceRunning already finds the service, no new consent is
                            // requested and the switch simply stays stored as on.
                            if (!isMyServiceRunning(ScreenRecordingActivity.this, ScreenRecordingService.class)) {
                                // The consent dialog's result comes back to onActivityResult under
                                // REQUEST_CODE, which starts the service or resets the switch.
                                MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
                                startActivityForResult(mediaProjectionManager.createScreenCaptureIntent(), REQUEST_CODE);
                            }


                        }
                    }

                } else {
                    // Turning off resets the stored flag and the drawable first. The service is
                    // then stopped only if isMyServiceRunning finds it, so an off click with no
                    // service running just changes the preference.
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean("onoffserviceval", false);
                    editor.apply();
                    btnOnOffService.setBackground(getResources().getDrawable(R.drawable.service_off_button, null));

                    if (isMyServiceRunning(ScreenRecordingActivity.this, ScreenRecordingService.class)) {
                        Intent i = new Intent(ScreenRecordingActivity.this, ScreenRecordingService.class);
                        stopService(i);
                    }
                }

            }
        });

        // Brings the switch drawable in line with the stored flag on each resume, including when
        // the flag was changed while another screen was in front.
        onoffservice = sharedPreferences.getBoolean("onoffserviceval", false);

        if (!onoffservice) {
            btnOnOffService.setBackground(getResources().getDrawable(R.drawable.service_off_button, null));

        } else {
            btnOnOffService.setBackground(getResources().getDrawable(R.drawable.service_on_button, null));

        }


        btnRecordingAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only flips recordingaudiocheck and swaps the drawable. Nothing is started or
                // stopped here, so the new value takes effect only where the preference is read.
                recordingaudiocheck = sharedPreferences.getBoolean("recordingaudiocheck", false);
                if (recordingaudiocheck) {
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean("recordingaudiocheck", false);
                    editor.apply();
                    // setBackgroundResource leads to the same two drawables that onCreate sets
                    // through getDrawable, so the two paths always agree on which image means
                    // which state.
                    btnRecordingAudio.setBackgroundResource(R.drawable.bottom_on_button);

                } else {

                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean("recordingaudiocheck", true);
                    editor.apply();
                    btnRecordingAudio.setBackgroundResource(R.drawable.bottom_off_button);

                }

            }
        });


        btnScreenFloating.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are read again because the branch depends on the main switch as well
                // as on the floating flag.
                floatingiconcheck = sharedPreferences.getBoolean("floatingiconcheck", false);
                onoffservice = sharedPreferences.getBoolean("onoffserviceval", false);
                // When floatingiconcheck is true but the switch is off, the click does nothing at
                // all: the preference, the drawable and the service all stay as they were.
                if (floatingiconcheck) {
                    if (onoffservice) {


                        // The preference is flipped to false before the consent result is known.
                        // If the capture request under code 64 is refused, onActivityResult flips
                        // it back to true and restores the off drawable.
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putBoolean("floatingiconcheck", false);
                        editor.apply();
                        btnScreenFloating.setBackgroundResource(R.drawable.bottom_on_button);


                        // 64 is the request code this path uses for its capture prompt. Storing it
                        // here lets the return from the overlay settings screen issue the same
                        // code, so the result reaches the 64 branch of onActivityResult.
                        captureRequestCode = 64;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                            if (!Settings.canDrawOverlays(ScreenRecordingActivity.this)) {

                                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                        Uri.parse("package:" + getPackageName()));
                                startActivityForResult(intent, CODE_DRAW_OVER_OTHER_APP_PERMISSION);
                                // Same early return as the main switch. The capture prompt follows
                                // the grant in onActivityResult, using the 64 stored just above.
                                return;
                            }


                        }


                        if (!isMyServiceRunning(ScreenRecordingActivity.this, ScreenRecordingService.class)) {
                            MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
                            // The result arrives under 64. A refusal there restores
                            // floatingiconcheck to true, while the main switch preference is left
                            // untouched.
                            startActivityForResult(mediaProjectionManager.createScreenCaptureIntent(), 64);
                        }


                    }
                } else {

                    // Setting the flag back to true stops the service if it is running, whatever
                    // the main switch says. onoffserviceval keeps its stored value, so the switch
                    // can still be drawn as on with no service running.
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean("floatingiconcheck", true);
                    editor.apply();
                    btnScreenFloating.setBackgroundResource(R.drawable.bottom_off_button);

                    if (isMyServiceRunning(ScreenRecordingActivity.this, ScreenRecordingService.class)) {
                        Intent i = new Intent(ScreenRecordingActivity.this, ScreenRecordingService.class);
                        stopService(i);
                    }

                }


            }
        });


    }


    /**
     * Handles the three request codes this activity launches. Any other code gets only the
     * superclass call.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        if (requestCode == CODE_DRAW_OVER_OTHER_APP_PERMISSION) {

            // Coming back from overlay settings without the grant opens the settings page again.
            // This repeats until the permission is given, and then the capture prompt follows.
            if (!Settings.canDrawOverlays(this)) {
                // checkPermission opens the overlay settings screen again under the same request
                // code, so this branch is re-entered each time the user returns without granting.
                checkPermission();
            } else if (!isMyServiceRunning(ScreenRecordingActivity.this, ScreenRecordingService.class)) {
                // captureRequestCode, set by whichever button started the chain, makes the consent
                // result arrive under REQUEST_CODE or 64, so the matching branch below handles it.
                MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
                startActivityForResult(mediaProjectionManager.createScreenCaptureIntent(), captureRequestCode);
            }
        } else if (requestCode == REQUEST_CODE) {

            // On consent, the service intent carries the result code under resultcode and the
            // consent Intent under intentdata. Anything reading them on the service side has to
            // use these same keys.
            if (resultCode == RESULT_OK) {

                Intent i = new Intent(ScreenRecordingActivity.this, ScreenRecordingService.class);
                i.putExtra("resultcode", resultCode);
                i.putExtra("intentdata", data);
                startService(i);


            } else {

                // A refusal or cancel stores the switch as off and shows the off drawable, undoing
                // the on state that the click handler stored before asking.
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("onoffserviceval", false);
                editor.apply();
                btnOnOffService.setBackground(getResources().getDrawable(R.drawable.service_off_button));

            }
        } else if (requestCode == 64) {
            // Same service start as the REQUEST_CODE branch. Only the refusal handling differs: it
            // restores the floating flag and leaves the main switch alone.
            if (resultCode == RESULT_OK) {

                Intent i = new Intent(ScreenRecordingActivity.this, ScreenRecordingService.class);
                i.putExtra("resultcode", resultCode);
                i.putExtra("intentdata", data);
                startService(i);

            } else {

                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("floatingiconcheck", true);
                editor.apply();
                btnScreenFloating.setBackgroundResource(R.drawable.bottom_off_button);
            }
        }

    }


    /**
     * Opens the overlay settings screen only when the grant is missing. Below API 23, or with the
     * grant already present, it does nothing. It never requests capture itself, so every caller
     * follows up either directly or through onActivityResult.
     */
    public void checkPermission() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (!Settings.canDrawOverlays(ScreenRecordingActivity.this)) {

                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, CODE_DRAW_OVER_OTHER_APP_PERMISSION);

            }


        }


    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // The superclass call comes first so that fragments of this activity still receive their
        // own permission results.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSIONS) {
            // An empty grantResults means the request was interrupted, and it is treated like a
            // refusal. Index 0 is WRITE_EXTERNAL_STORAGE and index 1 RECORD_AUDIO, matching the
            // order of the array passed in the request.
            if (grantResults.length <= 1 || grantResults[0] != PackageManager.PERMISSION_GRANTED
                    || grantResults[1] != PackageManager.PERMISSION_GRANTED) {
                // Any refusal stores the switch as off and closes the activity. The drawable is
                // left as it is because the activity is finishing, and the next onResume of a new
                // instance draws it from the preference.
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("onoffserviceval", false);
                editor.apply();
                finish();
            } else if (!sharedPreferences.getBoolean("floatingiconcheck", false)) {
                // Both granted: the switch goes on as when they were already given.
                captureRequestCode = REQUEST_CODE;
                // If the overlay grant is missing, checkPermission opens settings and the
                // condition below is false, so capture waits for onActivityResult. For example,
                // with storage and audio granted but no overlay: settings opens, the user grants,
                // onActivityResult sees CODE_DRAW_OVER_OTHER_APP_PERMISSION and requests capture
                // under REQUEST_CODE.
                checkPermission();
                // With the grant already present, the capture prompt opens here instead, unless
                // the service is already running.
                if (Settings.canDrawOverlays(this) && !isMyServiceRunning(this, ScreenRecordingService.class)) {
                    MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
                    startActivityForResult(mediaProjectionManager.createScreenCaptureIntent(), REQUEST_CODE);
                }
            }
        }
    }


    /**
     * Takes a View in the form an android:onClick handler would, and the argument is never read.
     * Each call either inflates row_resoulation and shows it under linearAncVideoQuality, or, when
     * resolutionpopup says a window is open, dismisses it.
     */
    public void screenResolutionClick(View view) {


        if (resolutionpopup) {

            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            // Inflated with a null parent, so the window takes its size from the WRAP_CONTENT
            // arguments and the setSize calls below rather than from any container.
            View customView = layoutInflater.inflate(R.layout.row_resoulation, null);

            popupresolutionWindow = new PopupWindow(customView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // The resolution currently on screen decides which row starts highlighted, so the
            // highlight always follows the last stored or selected value.
            String resolution = textViewResolution.getText().toString();

            TextView textView360 = customView.findViewById(R.id.textView360);
            TextView textView480 = customView.findViewById(R.id.textView480);
            TextView textView720 = customView.findViewById(R.id.textView720);
            TextView textView1080 = customView.findViewById(R.id.textView1080);

            HelperResizer.getheightandwidth(ScreenRecordingActivity.this);

            HelperResizer.setSize(textView360, 161, 58, true);
            HelperResizer.setSize(textView480, 161, 58, true);
            HelperResizer.setSize(textView720, 161, 58, true);
            HelperResizer.setSize(textView1080, 161, 58, true);
            HelperResizer.setSize(customView.findViewById(R.id.linearResPopup), 161, 234, true);


            // The highlighted row gets white text and the popup_select background, and the others
            // get black text. Any text other than 360p, 480p or 720p, 1080p included, falls to the
            // last branch and highlights the 1080 row.
            if (resolution.equals("360p")) {


                textView360.setTextColor(Color.WHITE);
                textView480.setTextColor(Color.BLACK);
                textView720.setTextColor(Color.BLACK);
                textView1080.setTextColor(Color.BLACK);

                textView360.setBackgroundResource(R.drawable.popup_select);

            } else if (resolution.equals("480p")) {

                textView360.setTextColor(Color.BLACK);
                textView480.setTextColor(Color.WHITE);
                textView720.setTextColor(Color.BLACK);
                textView1080.setTextColor(Color.BLACK);

                textView480.setBackgroundResource(R.drawable.popup_select);

            } else if (resolution.equals("720p")) {

                textView360.setTextColor(Color.BLACK);
                textView480.setTextColor(Color.BLACK);
                textView720.setTextColor(Color.WHITE);
                textView1080.setTextColor(Color.BLACK);

                textView720.setBackgroundResource(R.drawable.popup_select);

            } else {
                textView360.setTextColor(Color.BLACK);
                textView480.setTextColor(Color.BLACK);
                textView720.setTextColor(Color.BLACK);
                textView1080.setTextColor(Color.WHITE);

                textView1080.setBackgroundResource(R.drawable.popup_select);
            }


            // Shows the trimmed label, stores it under screenresolution, reads it back into the
            // row and dismisses. apply updates the in-memory value at once, so the read-back
            // returns the value just stored, and the 720p default cannot take effect here.
            textView360.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    String selectedResolution = textView360.getText().toString().trim();


                    textViewResolution.setText(selectedResolution);

                    resolutionpopup = true;

                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("screenresolution", textViewResolution.getText().toString().trim());
                    editor.apply();

                    textViewResolution.setText(sharedPreferences.getString("screenresolution", "720p"));


                    resolutionpopup = true;
                    // The field still holds this window, because a new one is built only on a
                    // later click with the flag back at true.
                    popupresolutionWindow.dismiss();



                }
            });


            // Same steps as the 360 row. Tapping 480p leaves screenresolution as 480p, the row
            // text as 480p and resolutionpopup true.
            textView480.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {
                    String selectedResolution = textView480.getText().toString().trim();


                    textViewResolution.setText(selectedResolution);

                    resolutionpopup = true;

                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("screenresolution", textView480.getText().toString().trim());

                    editor.apply();

                    textViewResolution.setText(sharedPreferences.getString("screenresolution", "720p"));


                    popupresolutionWindow.dismiss();


                }
            });

            // Same steps for 720p, which is also the value shown when the key has never been
            // written.
            textView720.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {
                    String selectedResolution = textView720.getText().toString().trim();

                    textViewResolution.setText(selectedResolution);

                    resolutionpopup = true;

                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("screenresolution", textView720.getText().toString().trim());

                    editor.apply();

                    textViewResolution.setText(sharedPreferences.getString("screenresolution", "720p"));
                    popupresolutionWindow.dismiss();

                }
            });

            // Same steps for 1080p. The next time the popup opens, this row is highlighted through
            // the final else branch.
            textView1080.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {
                    String selectedResolution = textView1080.getText().toString().trim();

                    textViewResolution.setText(selectedResolution);

                    resolutionpopup = true;

                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("screenresolution", textView1080.getText().toString().trim());

                    editor.apply();

                    textViewResolution.setText(sharedPreferences.getString("screenresolution", "720p"));


                    popupresolutionWindow.dismiss();

                }
            });


            // Outside touches close the window. The flag is set to false only after showing, so
            // the next click on the setting row goes to the dismiss branch.
            popupresolutionWindow.setOutsideTouchable(true);
            popupresolutionWindow.showAsDropDown(linearAncVideoQuality, 0, 0);
            resolutionpopup = false;

        } else {

            // A second click while the popup is open: the flag is reset and the window from the
            // previous call is dismissed, so the click after this one builds a new window.
            resolutionpopup = true;
            popupresolutionWindow.dismiss();

        }


    }

    /**
     * Adapter callback for a chosen resolution. It dismisses popupresolutionWindow, so that window
     * has to have been built by screenResolutionClick first. It stores and shows the string,
     * re-arms the popup flag, and returns the same string it was given.
     */
    @Override
    public String prefixclick(String resolution) {

        popupresolutionWindow.dismiss();

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("screenresolution", resolution);

        editor.apply();

        // The text is read back from the preference rather than taken from the argument, so the
        // row shows exactly what was stored.
        textViewResolution.setText(sharedPreferences.getString("screenresolution", "720p"));


        resolutionpopup = true;

        return resolution;
    }


    /**
     * Same show-or-dismiss toggle as the resolution setting, using videoframeratepopup, the
     * row_frame_rate layout, six rows (15, 25, 30, 60, 90, 120) and linearAncFrameRate as the
     * anchor.
     */
    public void videoFrameRateFPSClick(View view) {


        if (videoframeratepopup) {

            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View customView = layoutInflater.inflate(R.layout.row_frame_rate, null);
            popupframeratewindow = new PopupWindow(customView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);


            // Trimmed before comparing, so a displayed value with surrounding spaces still matches
            // its row.
            String framerate = textViewVideoFrameRate.getText().toString().trim();


            TextView textView15 = customView.findViewById(R.id.textView15);
            TextView textView25 = customView.findViewById(R.id.textView25);
            TextView textView30 = customView.findViewById(R.id.textView30);
            TextView textView60 = customView.findViewById(R.id.textView60);
            TextView textView90 = customView.findViewById(R.id.textView90);
            TextView textView120 = customView.findViewById(R.id.textView120);

            // The container and each of the six rows share the width 118, so the rows line up
            // under the anchor.
            HelperResizer.setSize(customView.findViewById(R.id.linearIntervalPopup), 118, 346, true);

            HelperResizer.setSize(textView15, 118, 68, true);
            HelperResizer.setSize(textView25, 118, 68, true);
            HelperResizer.setSize(textView30, 118, 68, true);
            HelperResizer.setSize(textView60, 118, 68, true);
            HelperResizer.setSize(textView90, 118, 68, true);
            HelperResizer.setSize(textView120, 118, 68, true);

            // Text other than 15, 25, 30, 60 or 90 falls to the last branch and highlights the 120
            // row.
            if (framerate.equals("15")) {

                textView15.setTextColor(Color.WHITE);
                textView25.setTextColor(Color.BLACK);
                textView30.setTextColor(Color.BLACK);
                textView60.setTextColor(Color.BLACK);
                textView90.setTextColor(Color.BLACK);
                textView120.setTextColor(Color.BLACK);


                textView15.setBackgroundResource(R.drawable.select_frame_rate_fps);

            } else if (framerate.equals("25")) {

                textView15.setTextColor(Color.BLACK);
                textView25.setTextColor(Color.WHITE);
                textView30.setTextColor(Color.BLACK);
                textView60.setTextColor(Color.BLACK);
                textView90.setTextColor(Color.BLACK);
                textView120.setTextColor(Color.BLACK);

                textView25.setBackgroundResource(R.drawable.select_frame_rate_fps);

            } else if (framerate.equals("30")) {

                textView15.setTextColor(Color.BLACK);
                textView25.setTextColor(Color.BLACK);
                textView30.setTextColor(Color.WHITE);
                textView60.setTextColor(Color.BLACK);
                textView90.setTextColor(Color.BLACK);
                textView120.setTextColor(Color.BLACK);

                textView30.setBackgroundResource(R.drawable.select_frame_rate_fps);

            } else if (framerate.equals("60")) {

                textView15.setTextColor(Color.BLACK);
                textView25.setTextColor(Color.BLACK);
                textView30.setTextColor(Color.BLACK);
                textView60.setTextColor(Color.WHITE);
                textView90.setTextColor(Color.BLACK);
                textView120.setTextColor(Color.BLACK);

                textView60.setBackgroundResource(R.drawable.select_frame_rate_fps);

            } else if (framerate.equals("90")) {

                textView15.setTextColor(Color.BLACK);
                textView25.setTextColor(Color.BLACK);
                textView30.setTextColor(Color.BLACK);
                textView60.setTextColor(Color.BLACK);
                textView90.setTextColor(Color.WHITE);
                textView120.setTextColor(Color.BLACK);

                textView90.setBackgroundResource(R.drawable.select_frame_rate_fps);

            } else {
                textView15.setTextColor(Color.BLACK);
                textView25.setTextColor(Color.BLACK);
                textView30.setTextColor(Color.BLACK);
                textView60.setTextColor(Color.BLACK);
                textView90.setTextColor(Color.BLACK);
                textView120.setTextColor(Color.WHITE);

                textView120.setBackgroundResource(R.drawable.select_frame_rate_fps);

            }

            // The row shows the trimmed label and stores getText() as returned under
            // videoframerate. The trim in the comparison above lets either form highlight this row
            // the next time the popup opens.
            textView15.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {
                    String fps = textView15.getText().toString().trim();

                    textViewVideoFrameRate.setText(fps);

                    videoframeratepopup = true;

                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("videoframerate", textView15.getText().toString());

                    editor.apply();


                    popupframeratewindow.dismiss();

                }
            });


            textView25.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {

                    String fps = textView25.getText().toString().trim();


                    textViewVideoFrameRate.setText(fps);

                    videoframeratepopup = true;

                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("videoframerate", textView25.getText().toString());

                    editor.apply();


                    popupframeratewindow.dismiss();

                }
            });


            textView30.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {

                    String fps = textView30.getText().toString().trim();


                    textViewVideoFrameRate.setText(fps);

                    videoframeratepopup = true;

                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("videoframerate", textView30.getText().toString());
                    editor.apply();


                    popupframeratewindow.dismiss();

                }
            });


            textView60.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {

                    String fps = textView60.getText().toString().trim();


                    textViewVideoFrameRate.setText(fps);

                    videoframeratepopup = true;

                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("videoframerate", textView60.getText().toString());

                    editor.apply();


                    popupframeratewindow.dismiss();

                }
            });


            textView90.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {

                    String fps = textView90.getText().toString().trim();


                    textViewVideoFrameRate.setText(fps);

                    videoframeratepopup = true;

                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("videoframerate", textView90.getText().toString());

                    editor.apply();


                    popupframeratewindow.dismiss();

                }
            });

            textView120.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {

                    String fps = textView120.getText().toString().trim();


                    textViewVideoFrameRate.setText(fps);

                    videoframeratepopup = true;

                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("videoframerate", textView120.getText().toString());

                    editor.apply();


                    popupframeratewindow.dismiss();

                }
            });

            // Shown under linearAncFrameRate. The flag changes after showing, as in every popup
            // here.
            popupframeratewindow.setOutsideTouchable(true);
            popupframeratewindow.showAsDropDown(linearAncFrameRate, 0, 0);
            videoframeratepopup = false;

        } else {

            // The second click on the setting dismisses the window kept from the previous call and
            // re-arms the flag.
            videoframeratepopup = true;

            popupframeratewindow.dismiss();

        }

    }


    /**
     * Same toggle pattern for video bitrate: ten rows from row_video_bitrate, stored under
     * videobitratevalue and dropped under the view with id linearAnc.
     */
    public void videoBitRateKBPSClick(View view) {

        if (videobitrate) {

            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View customView = layoutInflater.inflate(R.layout.row_video_bitrate, null);

            popupvideobitratewindow = new PopupWindow(customView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // Compared without trimming. The row listeners store trimmed labels, so a value
            // written by them matches its branch exactly.
            String bitrate = textViewVideoBitRate.getText().toString();


            // The container id linearResPopup is looked up inside row_video_bitrate, so it refers
            // to that layout's container and not to the resolution popup's.
            LinearLayout linerPopup = customView.findViewById(R.id.linearResPopup);
            TextView textView800 = customView.findViewById(R.id.textView800);
            TextView textView1200 = customView.findViewById(R.id.textView1200);
            TextView textView1600 = customView.findViewById(R.id.textView1600);
            TextView textView2000 = customView.findViewById(R.id.textView2000);
            TextView textView2500 = customView.findViewById(R.id.textView2500);
            TextView textView5000 = customView.findViewById(R.id.textView5000);
            TextView textView10000 = customView.findViewById(R.id.textView10000);
            TextView textView12000 = customView.findViewById(R.id.textView12000);
            TextView textView16000 = customView.findViewById(R.id.textView16000);
            TextView textView25000 = customView.findViewById(R.id.textView25000);


            // The container and rows share the width 184, the same width the audio popups use.
            HelperResizer.setSize(linerPopup, 184, 346, true);
            HelperResizer.setSize(textView800, 184, 68, true);
            HelperResizer.setSize(textView1200, 184, 68, true);
            HelperResizer.setSize(textView1600, 184, 68, true);
            HelperResizer.setSize(textView2000, 184, 68, true);
            HelperResizer.setSize(textView2500, 184, 68, true);
            HelperResizer.setSize(textView5000, 184, 68, true);
            HelperResizer.setSize(textView10000, 184, 68, true);
            HelperResizer.setSize(textView12000, 184, 68, true);
            HelperResizer.setSize(textView16000, 184, 68, true);
            HelperResizer.setSize(textView25000, 184, 68, true);


            // Ten explicit cases. Unmatched text falls to the final else, which highlights 800
            // just as an exact 800 does, so the default and an unknown value look the same in the
            // popup.
            if (bitrate.equals("800")) {


                textView800.setTextColor(Color.WHITE);
                textView1200.setTextColor(Color.BLACK);
                textView1600.setTextColor(Color.BLACK);
                textView2000.setTextColor(Color.BLACK);
                textView2500.setTextColor(Color.BLACK);
                textView5000.setTextColor(Color.BLACK);
                textView10000.setTextColor(Color.BLACK);
                textView12000.setTextColor(Color.BLACK);
                textView16000.setTextColor(Color.BLACK);
                textView25000.setTextColor(Color.BLACK);

                textView800.setBackgroundResource(R.drawable.select_video_rate);

            } else if (bitrate.equals("1200")) {

                textView800.setTextColor(Color.BLACK);
                textView1200.setTextColor(Color.WHITE);
                textView1600.setTextColor(Color.BLACK);
                textView2000.setTextColor(Color.BLACK);
                textView2500.setTextColor(Color.BLACK);
                textView5000.setTextColor(Color.BLACK);
                textView10000.setTextColor(Color.BLACK);
                textView12000.setTextColor(Color.BLACK);
                textView16000.setTextColor(Color.BLACK);
                textView25000.setTextColor(Color.BLACK);

                textView1200.setBackgroundResource(R.drawable.select_video_rate);

            } else if (bitrate.equals("1600")) {

                textView800.setTextColor(Color.BLACK);
                textView1200.setTextColor(Color.BLACK);
                textView1600.setTextColor(Color.WHITE);
                textView2000.setTextColor(Color.BLACK);
                textView2500.setTextColor(Color.BLACK);
                textView5000.setTextColor(Color.BLACK);
                textView10000.setTextColor(Color.BLACK);
                textView12000.setTextColor(Color.BLACK);
                textView16000.setTextColor(Color.BLACK);
                textView25000.setTextColor(Color.BLACK);

                textView1600.setBackgroundResource(R.drawable.select_video_rate);

            } else if (bitrate.equals("2000")) {

                textView800.setTextColor(Color.BLACK);
                textView1200.setTextColor(Color.BLACK);
                textView1600.setTextColor(Color.BLACK);
                textView2000.setTextColor(Color.WHITE);
                textView2500.setTextColor(Color.BLACK);
                textView5000.setTextColor(Color.BLACK);
                textView10000.setTextColor(Color.BLACK);
                textView12000.setTextColor(Color.BLACK);
                textView16000.setTextColor(Color.BLACK);
                textView25000.setTextColor(Color.BLACK);

                textView2000.setBackgroundResource(R.drawable.select_video_rate);

            } else if (bitrate.equals("2500")) {

                textView800.setTextColor(Color.BLACK);
                textView1200.setTextColor(Color.BLACK);
                textView1600.setTextColor(Color.BLACK);
                textView2000.setTextColor(Color.BLACK);
                textView2500.setTextColor(Color.WHITE);
                textView5000.setTextColor(Color.BLACK);
                textView10000.setTextColor(Color.BLACK);
                textView12000.setTextColor(Color.BLACK);
                textView16000.setTextColor(Color.BLACK);
                textView25000.setTextColor(Color.BLACK);

                textView2500.setBackgroundResource(R.drawable.select_video_rate);

            } else if (bitrate.equals("5000")) {

                textView800.setTextColor(Color.BLACK);
                textView1200.setTextColor(Color.BLACK);
                textView1600.setTextColor(Color.BLACK);
                textView2000.setTextColor(Color.BLACK);
                textView2500.setTextColor(Color.BLACK);
                textView5000.setTextColor(Color.WHITE);
                textView10000.setTextColor(Color.BLACK);
                textView12000.setTextColor(Color.BLACK);
                textView16000.setTextColor(Color.BLACK);
                textView25000.setTextColor(Color.BLACK);

                textView5000.setBackgroundResource(R.drawable.select_video_rate);

            } else if (bitrate.equals("10000")) {

                textView800.setTextColor(Color.BLACK);
                textView1200.setTextColor(Color.BLACK);
                textView1600.setTextColor(Color.BLACK);
                textView2000.setTextColor(Color.BLACK);
                textView2500.setTextColor(Color.BLACK);
                textView5000.setTextColor(Color.BLACK);
                textView10000.setTextColor(Color.WHITE);
                textView12000.setTextColor(Color.BLACK);
                textView16000.setTextColor(Color.BLACK);
                textView25000.setTextColor(Color.BLACK);

                textView10000.setBackgroundResource(R.drawable.select_video_rate);

            } else if (bitrate.equals("12000")) {

                textView800.setTextColor(Color.BLACK);
                textView1200.setTextColor(Color.BLACK);
                textView1600.setTextColor(Color.BLACK);
                textView2000.setTextColor(Color.BLACK);
                textView2500.setTextColor(Color.BLACK);
                textView5000.setTextColor(Color.BLACK);
                textView10000.setTextColor(Color.BLACK);
                textView12000.setTextColor(Color.WHITE);
                textView16000.setTextColor(Color.BLACK);
                textView25000.setTextColor(Color.BLACK);

                textView12000.setBackgroundResource(R.drawable.select_video_rate);

            } else if (bitrate.equals("16000")) {

                textView800.setTextColor(Color.BLACK);
                textView1200.setTextColor(Color.BLACK);
                textView1600.setTextColor(Color.BLACK);
                textView2000.setTextColor(Color.BLACK);
                textView2500.setTextColor(Color.BLACK);
                textView5000.setTextColor(Color.BLACK);
                textView10000.setTextColor(Color.BLACK);
                textView12000.setTextColor(Color.BLACK);
                textView16000.setTextColor(Color.WHITE);
                textView25000.setTextColor(Color.BLACK);

                textView16000.setBackgroundResource(R.drawable.select_video_rate);

            } else if (bitrate.equals("25000")) {

                textView800.setTextColor(Color.BLACK);
                textView1200.setTextColor(Color.BLACK);
                textView1600.setTextColor(Color.BLACK);
                textView2000.setTextColor(Color.BLACK);
                textView2500.setTextColor(Color.BLACK);
                textView5000.setTextColor(Color.BLACK);
                textView10000.setTextColor(Color.BLACK);
                textView12000.setTextColor(Color.BLACK);
                textView16000.setTextColor(Color.BLACK);
                textView25000.setTextColor(Color.WHITE);

                textView25000.setBackgroundResource(R.drawable.select_video_rate);

            } else {
                textView800.setTextColor(Color.WHITE);
                textView1200.setTextColor(Color.BLACK);
                textView1600.setTextColor(Color.BLACK);
                textView2000.setTextColor(Color.BLACK);
                textView2500.setTextColor(Color.BLACK);
                textView5000.setTextColor(Color.BLACK);
                textView10000.setTextColor(Color.BLACK);
                textView12000.setTextColor(Color.BLACK);
                textView16000.setTextColor(Color.BLACK);
                textView25000.setTextColor(Color.BLACK);

                textView800.setBackgroundResource(R.drawable.select_video_rate);

            }

            // Each bitrate row repeats the same steps: show the trimmed label, set videobitrate to
            // true, store the trimmed label and dismiss the window held in the field.
            textView800.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {

                    String selectedBitrate = textView800.getText().toString().trim();

                    textViewVideoBitRate.setText(selectedBitrate);

                    videobitrate = true;

                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    // Stored and shown as the trimmed label, so a later popup comparison in
                    // videoBitRateKBPSClick finds an exact match.
                    editor.putString("videobitratevalue", textView800.getText().toString().trim());
                    editor.apply();


                    popupvideobitratewindow.dismiss();


                }
            });


            textView1200.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {
                    String selectedBitrate = textView1200.getText().toString().trim();

                    textViewVideoBitRate.setText(selectedBitrate);

                    videobitrate = true;

                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("videobitratevalue", textView1200.getText().toString().trim());
                    editor.apply();


                    popupvideobitratewindow.dismiss();

                }
            });


            textView1600.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {
                    String selectedBitrate = textView1600.getText().toString().trim();

                    textViewVideoBitRate.setText(selectedBitrate);

                    videobitrate = true;

                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("videobitratevalue", textView1600.getText().toString().trim());
                    editor.apply();


                    popupvideobitratewindow.dismiss();

                }
            });


            textView2000.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {
                    String selectedBitrate = textView2000.getText().toString().trim();

                    textViewVideoBitRate.setText(selectedBitrate);

                    videobitrate = true;

                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("videobitratevalue", textView2000.getText().toString().trim());
                    editor.apply();


                    popupvideobitratewindow.dismiss();

                }
            });


            textView2500.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {
                    String selectedBitrate = textView2500.getText().toString().trim();

                    textViewVideoBitRate.setText(selectedBitrate);

                    videobitrate = true;

                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("videobitratevalue", textView2500.getText().toString().trim());
                    editor.apply();


                    popupvideobitratewindow.dismiss();

                }
            });

            textView5000.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {
                    String selectedBitrate = textView5000.getText().toString().trim();

                    textViewVideoBitRate.setText(selectedBitrate);

                    videobitrate = true;

                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("videobitratevalue", textView5000.getText().toString().trim());
                    editor.apply();


                    popupvideobitratewindow.dismiss();

                }
            });


            textView10000.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {
                    String selectedBitrate = textView10000.getText().toString().trim();

                    textViewVideoBitRate.setText(selectedBitrate);

                    videobitrate = true;

                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("videobitratevalue", textView10000.getText().toString().trim());
                    editor.apply();


                    popupvideobitratewindow.dismiss();

                }
            });


            textView12000.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {
                    String selectedBitrate = textView12000.getText().toString().trim();

                    textViewVideoBitRate.setText(selectedBitrate);

                    videobitrate = true;

                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("videobitratevalue", textView12000.getText().toString().trim());
                    editor.apply();


                    popupvideobitratewindow.dismiss();

                }
            });


            textView16000.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {
                    String selectedBitrate = textView16000.getText().toString().trim();

                    textViewVideoBitRate.setText(selectedBitrate);

                    videobitrate = true;

                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("videobitratevalue", textView16000.getText().toString().trim());
                    editor.apply();


                    popupvideobitratewindow.dismiss();

                }
            });


            textView25000.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {
                    String selectedBitrate = textView25000.getText().toString().trim();

                    textViewVideoBitRate.setText(selectedBitrate);

                    videobitrate = true;

                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("videobitratevalue", textView25000.getText().toString().trim());
                    editor.apply();


                    popupvideobitratewindow.dismiss();

                }
            });


            popupvideobitratewindow.setOutsideTouchable(true);
            // The anchor is looked up by id at show time. It is the same view that onCreate stored
            // in the linearAnc field.
            popupvideobitratewindow.showAsDropDown(findViewById(R.id.linearAnc), 0, 0);
            videobitrate = false;

        } else {
            // Re-arms the flag and dismisses the open bitrate window, so the next click builds a
            // fresh one.
            videobitrate = true;
            popupvideobitratewindow.dismiss();

        }

    }


    /**
     * Frame-interval toggle with five rows (1, 5, 10, 20, 30) from row_frame_interval, stored
     * under videoframeintervalvalue and dropped under linearAncFrameInterval.
     */
    public void videoFrameIntervalClick(View view) {

        if (videoframeinterval) {

            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View customView = layoutInflater.inflate(R.layout.row_frame_interval, null);
            popupframeintervalwindow = new PopupWindow(customView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // Trimmed, so the default 1 set in onCreate, or any stored value, matches its row
            // exactly.
            String value = textViewVideoFrameInterval.getText().toString().trim();

            LinearLayout linerPopup = customView.findViewById(R.id.linearIntervalPopup);
            TextView textView1 = customView.findViewById(R.id.textView1);
            TextView textView5 = customView.findViewById(R.id.textView5);
            TextView textView10 = customView.findViewById(R.id.textView10);
            TextView textView20 = customView.findViewById(R.id.textView20);
            TextView textView30 = customView.findViewById(R.id.textView30);

            // The container and rows share the width 91, narrower than the other popups because
            // the labels are at most two characters long.
            HelperResizer.setSize(linerPopup, 91, 268, true);
            HelperResizer.setSize(textView1, 91, 68, true);
            HelperResizer.setSize(textView5, 91, 68, true);
            HelperResizer.setSize(textView10, 91, 68, true);
            HelperResizer.setSize(textView20, 91, 68, true);
            HelperResizer.setSize(textView30, 91, 68, true);


            // Text that is not 1, 5, 10 or 20 falls to the last branch and highlights the 30 row.
            if (value.equals("1")) {


                textView1.setTextColor(Color.WHITE);
                textView5.setTextColor(Color.BLACK);
                textView10.setTextColor(Color.BLACK);
                textView20.setTextColor(Color.BLACK);
                textView30.setTextColor(Color.BLACK);


                textView1.setBackgroundResource(R.drawable.select_frame_interval);

            } else if (value.equals("5")) {

                textView1.setTextColor(Color.BLACK);
                textView5.setTextColor(Color.WHITE);
                textView10.setTextColor(Color.BLACK);
                textView20.setTextColor(Color.BLACK);
                textView30.setTextColor(Color.BLACK);

                textView5.setBackgroundResource(R.drawable.select_frame_interval);


            } else if (value.equals("10")) {

                textView1.setTextColor(Color.BLACK);
                textView5.setTextColor(Color.BLACK);
                textView10.setTextColor(Color.WHITE);
                textView20.setTextColor(Color.BLACK);
                textView30.setTextColor(Color.BLACK);

                textView10.setBackgroundResource(R.drawable.select_frame_interval);


            } else if (value.equals("20")) {

                textView1.setTextColor(Color.BLACK);
                textView5.setTextColor(Color.BLACK);
                textView10.setTextColor(Color.BLACK);
                textView20.setTextColor(Color.WHITE);
                textView30.setTextColor(Color.BLACK);

                textView20.setBackgroundResource(R.drawable.select_frame_interval);

            } else {
                textView1.setTextColor(Color.BLACK);
                textView5.setTextColor(Color.BLACK);
                textView10.setTextColor(Color.BLACK);
                textView20.setTextColor(Color.BLACK);
                textView30.setTextColor(Color.WHITE);

                textView30.setBackgroundResource(R.drawable.select_frame_interval);

            }

            // Each interval row shows and stores its trimmed label and then dismisses. Nothing is
            // kept between openings, because the popup is inflated again on every open.
            textView1.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {
                    String selectedInterval = textView1.getText().toString().trim();

                    textViewVideoFrameInterval.setText(selectedInterval);

                    videoframeinterval = true;

                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("videoframeintervalvalue", textView1.getText().toString().trim());
                    editor.apply();


                    popupframeintervalwindow.dismiss();

                }
            });


            textView5.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {
                    String selectedInterval = textView5.getText().toString().trim();

                    textViewVideoFrameInterval.setText(selectedInterval);

                    videoframeinterval = true;

                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("videoframeintervalvalue", textView5.getText().toString().trim());
                    editor.apply();


                    popupframeintervalwindow.dismiss();

                }
            });

            textView10.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {
                    String selectedInterval = textView10.getText().toString().trim();

                    textViewVideoFrameInterval.setText(selectedInterval);


                    videoframeinterval = true;

                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("videoframeintervalvalue", textView10.getText().toString().trim());
                    editor.apply();


                    popupframeintervalwindow.dismiss();

                }
            });

            textView20.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {
                    String selectedInterval = textView20.getText().toString().trim();

                    textViewVideoFrameInterval.setText(selectedInterval);

                    videoframeinterval = true;

                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("videoframeintervalvalue", textView20.getText().toString().trim());
                    editor.apply();


                    popupframeintervalwindow.dismiss();

                }
            });


            textView30.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {
                    String selectedInterval = textView30.getText().toString().trim();

                    textViewVideoFrameInterval.setText(selectedInterval);

                    videoframeinterval = true;

                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("videoframeintervalvalue", textView30.getText().toString().trim());
                    editor.apply();


                    popupframeintervalwindow.dismiss();

                }
            });

            // Dropped under linearAncFrameInterval, with outside touches closing it.
            popupframeintervalwindow.setOutsideTouchable(true);
            popupframeintervalwindow.showAsDropDown(linearAncFrameInterval, 0, 0);
            videoframeinterval = false;

        } else {

            // The second click dismisses the open interval window and re-arms videoframeinterval.
            videoframeinterval = true;
            popupframeintervalwindow.dismiss();

        }

    }


    /**
     * Audio-bitrate toggle with five rows (160, 240, 320, 400, 480) from row_audio_bitrate, stored
     * under audiobitratevalue and dropped under linearAncAudioBitrate.
     */
    public void AudioBitRateClick(View view) {

        if (audiobitrate) {

            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View customView = layoutInflater.inflate(R.layout.row_audio_bitrate, null);
            popupaudiobitratewindow = new PopupWindow(customView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // Trimmed before comparing. The default 240 set in onCreate highlights the second row.
            String bitrate = textViewVideoAudioBitRate.getText().toString().trim();

            LinearLayout linerPopup = customView.findViewById(R.id.linearAudioBitRatePopup);
            TextView textView160 = customView.findViewById(R.id.textView160);
            TextView textView240 = customView.findViewById(R.id.textView240);
            TextView textView320 = customView.findViewById(R.id.textView320);
            TextView textView400 = customView.findViewById(R.id.textView400);
            TextView textView480 = customView.findViewById(R.id.textView480);

            // The container height of 346 is set here, and each of the five rows is 184 by 68.
            HelperResizer.setSize(linerPopup, 184, 346, true);
            HelperResizer.setSize(textView160, 184, 68, true);
            HelperResizer.setSize(textView240, 184, 68, true);
            HelperResizer.setSize(textView320, 184, 68, true);
            HelperResizer.setSize(textView400, 184, 68, true);
            HelperResizer.setSize(textView480, 184, 68, true);


            // Text other than 160, 240, 320 or 400 falls to the last branch and highlights the 480
            // row.
            if (bitrate.equals("160")) {

                textView160.setTextColor(Color.WHITE);
                textView240.setTextColor(Color.BLACK);
                textView320.setTextColor(Color.BLACK);
                textView400.setTextColor(Color.BLACK);
                textView480.setTextColor(Color.BLACK);

                textView160.setBackgroundResource(R.drawable.select_video_rate);

            } else if (bitrate.equals("240")) {

                textView160.setTextColor(Color.BLACK);
                textView240.setTextColor(Color.WHITE);
                textView320.setTextColor(Color.BLACK);
                textView400.setTextColor(Color.BLACK);
                textView480.setTextColor(Color.BLACK);

                textView240.setBackgroundResource(R.drawable.select_video_rate);

            } else if (bitrate.equals("320")) {

                textView160.setTextColor(Color.BLACK);
                textView240.setTextColor(Color.BLACK);
                textView320.setTextColor(Color.WHITE);
                textView400.setTextColor(Color.BLACK);
                textView480.setTextColor(Color.BLACK);

                textView320.setBackgroundResource(R.drawable.select_video_rate);

            } else if (bitrate.equals("400")) {

                textView160.setTextColor(Color.BLACK);
                textView240.setTextColor(Color.BLACK);
                textView320.setTextColor(Color.BLACK);
                textView400.setTextColor(Color.WHITE);
                textView480.setTextColor(Color.BLACK);

                textView400.setBackgroundResource(R.drawable.select_video_rate);

            } else {
                textView160.setTextColor(Color.BLACK);
                textView240.setTextColor(Color.BLACK);
                textView320.setTextColor(Color.BLACK);
                textView400.setTextColor(Color.BLACK);
                textView480.setTextColor(Color.WHITE);

                textView480.setBackgroundResource(R.drawable.select_video_rate);

            }

            // Each audio-bitrate row stores its trimmed label as a String under audiobitratevalue,
            // shows it in textViewVideoAudioBitRate and dismisses.
            textView160.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {
                    String selectedBitrate = textView160.getText().toString().trim();

                    textViewVideoAudioBitRate.setText(selectedBitrate);

                    audiobitrate = true;

                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("audiobitratevalue", textView160.getText().toString().trim());
                    editor.apply();


                    popupaudiobitratewindow.dismiss();

                }
            });


            textView240.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {
                    String selectedBitrate = textView240.getText().toString().trim();

                    textViewVideoAudioBitRate.setText(selectedBitrate);

                    audiobitrate = true;

                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("audiobitratevalue", textView240.getText().toString().trim());
                    editor.apply();


                    popupaudiobitratewindow.dismiss();

                }
            });


            textView320.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {
                    String selectedBitrate = textView320.getText().toString().trim();

                    textViewVideoAudioBitRate.setText(selectedBitrate);

                    audiobitrate = true;

                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("audiobitratevalue", textView320.getText().toString().trim());
                    editor.apply();


                    popupaudiobitratewindow.dismiss();

                }
            });


            textView400.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {

                    String selectedBitrate = textView400.getText().toString().trim();

                    textViewVideoAudioBitRate.setText(selectedBitrate);

                    audiobitrate = true;

                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("audiobitratevalue", textView400.getText().toString().trim());
                    editor.apply();


                    popupaudiobitratewindow.dismiss();

                }
            });

            textView480.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {
                    String selectedBitrate = textView480.getText().toString().trim();

                    textViewVideoAudioBitRate.setText(selectedBitrate);

                    audiobitrate = true;

                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("audiobitratevalue", textView480.getText().toString().trim());
                    editor.apply();


                    popupaudiobitratewindow.dismiss();

                }
            });


            // Dropped under linearAncAudioBitrate, with outside touches closing it.
            popupaudiobitratewindow.setOutsideTouchable(true);
            popupaudiobitratewindow.showAsDropDown(linearAncAudioBitrate, 0, 0);
            audiobitrate = false;

        } else {

            // The second click dismisses the open audio-bitrate window and re-arms audiobitrate.
            audiobitrate = true;
            popupaudiobitratewindow.dismiss();

        }

    }

    /**
     * Adapter callback taking the bitrate as an int. It dismisses popupaudiobitratewindow, so that
     * window has to have been built first. It stores the int and shows it divided by 1000 with
     * integer division, then re-arms the flag and returns null.
     */
    @Override
    public String selectAudioBitrate(int audiobitrate) {


        popupaudiobitratewindow.dismiss();

        SharedPreferences.Editor editor = sharedPreferences.edit();
        // putInt under the same key the row listeners write as a String. Whichever was written
        // last is what the key holds.
        editor.putInt("audiobitratevalue", audiobitrate);
        editor.apply();


        // Integer division drops the remainder: 128000 shows as 128, 44100 as 44, and the 320000
        // default used for a missing key shows as 320.
        textViewVideoAudioBitRate.setText("" + sharedPreferences.getInt("audiobitratevalue", 320000) / 1000);

        // The this. prefix is needed because the int parameter has the same name and shadows the
        // Boolean popup flag.
        this.audiobitrate = true;

        return null;
    }

    /**
     * Audio sample-rate toggle with five rows from row_audio_sample_rate, stored under
     * audiosampleratevalue and dropped under linearAncAudioSample.
     */
    public void AudioSampleRateClick(View view) {

        if (audiosamplerate) {
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View customView = layoutInflater.inflate(R.layout.row_audio_sample_rate, null);
            popupaudiosampleratewindow = new PopupWindow(customView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // Trimmed before comparing. The default 12000 from onCreate highlights the first row.
            String samplerate = textViewAudioSampleRate.getText().toString().trim();

            // The id linearAudioBitRatePopup is looked up inside row_audio_sample_rate, so it
            // names that layout's container even though the id reads like the bitrate popup's.
            LinearLayout linerPopup = customView.findViewById(R.id.linearAudioBitRatePopup);
            TextView textView12000 = customView.findViewById(R.id.textView12000);
            TextView textView16000 = customView.findViewById(R.id.textView16000);
            TextView textView24000 = customView.findViewById(R.id.textView24000);
            TextView textView22050 = customView.findViewById(R.id.textView22050);
            TextView textView32000 = customView.findViewById(R.id.textView32000);


            HelperResizer.setSize(linerPopup, 184, 346, true);
            HelperResizer.setSize(textView12000, 184, 68, true);
            HelperResizer.setSize(textView16000, 184, 68, true);
            HelperResizer.setSize(textView22050, 184, 68, true);
            HelperResizer.setSize(textView24000, 184, 68, true);
            HelperResizer.setSize(textView32000, 184, 68, true);

            // Checked in the order 12000, 16000, 22050, 24000. Any other text, 32000 included,
            // falls to the final branch and highlights the 32000 row.
            if (samplerate.equals("12000")) {

                textView12000.setTextColor(Color.WHITE);
                textView16000.setTextColor(Color.BLACK);
                textView22050.setTextColor(Color.BLACK);
                textView24000.setTextColor(Color.BLACK);
                textView32000.setTextColor(Color.BLACK);

                textView12000.setBackgroundResource(R.drawable.select_video_rate);

            } else if (samplerate.equals("16000")) {

                textView12000.setTextColor(Color.BLACK);
                textView16000.setTextColor(Color.WHITE);
                textView22050.setTextColor(Color.BLACK);
                textView24000.setTextColor(Color.BLACK);
                textView32000.setTextColor(Color.BLACK);

                textView16000.setBackgroundResource(R.drawable.select_video_rate);

            } else if (samplerate.equals("22050")) {

                textView12000.setTextColor(Color.BLACK);
                textView16000.setTextColor(Color.BLACK);
                textView22050.setTextColor(Color.WHITE);
                textView24000.setTextColor(Color.BLACK);
                textView32000.setTextColor(Color.BLACK);

                textView22050.setBackgroundResource(R.drawable.select_video_rate);

            } else if (samplerate.equals("24000")) {

                textView12000.setTextColor(Color.BLACK);
                textView16000.setTextColor(Color.BLACK);
                textView22050.setTextColor(Color.BLACK);
                textView24000.setTextColor(Color.WHITE);
                textView32000.setTextColor(Color.BLACK);

                textView24000.setBackgroundResource(R.drawable.select_video_rate);

            } else {
                textView12000.setTextColor(Color.BLACK);
                textView16000.setTextColor(Color.BLACK);
                textView22050.setTextColor(Color.BLACK);
                textView24000.setTextColor(Color.BLACK);
                textView32000.setTextColor(Color.WHITE);

                textView32000.setBackgroundResource(R.drawable.select_video_rate);

            }

            // Each sample-rate row shows its trimmed label, sets audiosamplerate to true, stores
            // the label as a String and dismisses the window.
            textView12000.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {

                    String selectedSampleRate = textView12000.getText().toString().trim();


                    textViewAudioSampleRate.setText(selectedSampleRate);

                    audiosamplerate = true;

                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("audiosampleratevalue", textView12000.getText().toString().trim());
                    editor.apply();


                    popupaudiosampleratewindow.dismiss();

                }
            });


            textView16000.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {
                    String selectedSampleRate = textView16000.getText().toString().trim();


                    textViewAudioSampleRate.setText(selectedSampleRate);

                    audiosamplerate = true;

                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("audiosampleratevalue", textView16000.getText().toString().trim());
                    editor.apply();


                    popupaudiosampleratewindow.dismiss();

                }
            });


            textView22050.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {
                    String selectedSampleRate = textView22050.getText().toString().trim();


                    textViewAudioSampleRate.setText(selectedSampleRate);

                    audiosamplerate = true;

                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("audiosampleratevalue", textView22050.getText().toString().trim());
                    editor.apply();


                    popupaudiosampleratewindow.dismiss();

                }
            });


            textView24000.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {
                    String selectedSampleRate = textView24000.getText().toString().trim();


                    textViewAudioSampleRate.setText(selectedSampleRate);

                    audiosamplerate = true;

                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("audiosampleratevalue", textView24000.getText().toString().trim());
                    editor.apply();


                    popupaudiosampleratewindow.dismiss();

                }
            });

            textView32000.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {
                    String selectedSampleRate = textView32000.getText().toString().trim();


                    textViewAudioSampleRate.setText(selectedSampleRate);
                    audiosamplerate = true;

                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("audiosampleratevalue", textView32000.getText().toString().trim());
                    editor.apply();


                    popupaudiosampleratewindow.dismiss();

                }
            });


            // Dropped under linearAncAudioSample, with outside touches closing it.
            popupaudiosampleratewindow.setOutsideTouchable(true);
            popupaudiosampleratewindow.showAsDropDown(linearAncAudioSample, 0, 0);
            audiosamplerate = false;

        } else {

            audiosamplerate = true;
            popupaudiosampleratewindow.dismiss();

        }
    }

    /**
     * Adapter callback taking the rate as an int. It dismisses the sample-rate window, stores the
     * int, shows it unchanged in decimal, re-arms the flag and returns null.
     */
    @Override
    public String selectaudiosamplerate(int samplerate) {


        popupaudiosampleratewindow.dismiss();

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("audiosampleratevalue", samplerate);
        editor.apply();


        // Shows the stored int as decimal text, for example 22050 as "22050". 44100 would appear
        // only if the key were missing, which cannot happen right after the putInt above.
        textViewAudioSampleRate.setText("" + sharedPreferences.getInt("audiosampleratevalue", 44100));


        audiosamplerate = true;

        return null;
    }


    /**
     * Two-row audio-channel toggle from row_audio_channel, stored under audiochannelvalue and
     * dropped under linearAncAudioChannel.
     */
    public void AudioChannelClick(View view) {

        if (audiochannel) {

            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View customView = layoutInflater.inflate(R.layout.row_audio_channel, null);

            popupaudiochannelwindow = new PopupWindow(customView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // Trimmed before comparing. The default 1 from onCreate highlights the first row.
            String channel = textViewAudioChannel.getText().toString().trim();

            LinearLayout linerPopup = customView.findViewById(R.id.linearAudioChannelPopup);
            TextView textView1 = customView.findViewById(R.id.textView1);
            TextView textView2 = customView.findViewById(R.id.textView2);


            // The container height 136 equals the two rows of 68 each.
            HelperResizer.setSize(linerPopup, 184, 136, true);
            HelperResizer.setSize(textView1, 184, 68, true);
            HelperResizer.setSize(textView2, 184, 68, true);

            // Any text other than 1 falls to the else branch and highlights row 2.
            if (channel.equals("1")) {

                textView1.setTextColor(Color.WHITE);
                textView2.setTextColor(Color.BLACK);

                textView1.setBackgroundResource(R.drawable.select_video_rate);

            } else {

                textView1.setTextColor(Color.BLACK);
                textView2.setTextColor(Color.WHITE);
                textView2.setBackgroundResource(R.drawable.select_video_rate);
            }


            // Each channel row shows and stores its trimmed label, sets audiochannel to true and
            // dismisses.
            textView1.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {
                    String selectedChannel = textView1.getText().toString().trim();


                    textViewAudioChannel.setText(selectedChannel);

                    audiochannel = true;

                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("audiochannelvalue", textView1.getText().toString().trim());
                    editor.apply();


                    popupaudiochannelwindow.dismiss();

                }
            });


            textView2.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {

                    String selectedChannel = textView2.getText().toString().trim();


                    textViewAudioChannel.setText(selectedChannel);


                    audiochannel = true;

                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("audiochannelvalue", textView2.getText().toString().trim());
                    editor.apply();


                    popupaudiochannelwindow.dismiss();

                }
            });


            // Dropped under linearAncAudioChannel, with outside touches closing it.
            popupaudiochannelwindow.setOutsideTouchable(true);
            popupaudiochannelwindow.showAsDropDown(linearAncAudioChannel, 0, 0);
            audiochannel = false;

        } else {

            audiochannel = true;
            popupaudiochannelwindow.dismiss();

        }

    }

    /**
     * Static helper that uses the Activity only to reach ActivityManager. It returns true on the
     * first running-service entry whose class name equals the given class's fully qualified name.
     * It returns false when none match or when the list is empty.
     */
    public static boolean isMyServiceRunning(Activity activity, Class<?> serviceClass) {


        ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for as many entries as the system will return. On newer Android
        // versions getRunningServices lists only the caller's own services, which is enough for a
        // service in this app.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            // Compared by fully qualified name, so a class with the same simple name in another
            // package does not match.
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adapter callback taking the channel count as an int. It dismisses the channel window, stores
     * the int, shows it in decimal, re-arms the flag and returns null.
     */
    @Override
    public String selectaudiochannel(int channel) {


        popupaudiochannelwindow.dismiss();

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("audiochannelvalue", channel);
        editor.apply();


        // Shows the stored int as text. The default 1 applies only to a missing key, which cannot
        // happen right after the putInt above.
        textViewAudioChannel.setText("" + sharedPreferences.getInt("audiochannelvalue", 1));


        audiochannel = true;
        return null;
    }

    /**
     * Only calls the superclass. The back image's click handler routes through here.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    /**
     * Builds an AdView in code, adds it to ad_view_container, sizes it with getAdSize and loads a
     * request from ConsentSDK. It then sets the height of layADs to the ad height in pixels.
     */
    private void loadBanner() {
        adContainerView = findViewById(R.id.ad_view_container);
        adView = new AdView(this);
        // The ad unit id comes from a static field on SplashActivity and has to be set before the
        // view loads an ad.
        adView.setAdUnitId(SplashActivity.banner_screenRec);
        adContainerView.addView(adView);

        // The adaptive size is computed after the view is added and applied before loadAd, since
        // the AdView needs a size before it loads.
        AdSize adSize = getAdSize();
        // Set the adaptive ad size to the ad view.
        adView.setAdSize(adSize);
        // The request is built by ConsentSDK for this activity rather than with AdRequest.Builder
        // directly.
        AdRequest adRequest = ConsentSDK.getAdRequest(this);

        // Start loading the ad in the background.
        adView.loadAd(adRequest);

        // The ad size height is in dp and is converted to pixels for the layout params. For
        // instance, a 50 dp banner at density 3.0 gives 150 px.
        ViewGroup.LayoutParams params = findViewById(R.id.layADs).getLayoutParams();
        params.height = (int) HelperResizer.convertDpToPixel(adSize.getHeight(), this);
    }


    /**
     * Converts the screen width from pixels to dp, which is what the anchored adaptive banner API
     * takes.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = outMetrics.widthPixels;

        // The cast truncates toward zero: 1080 px at density 2.75 gives 392.7, so the ad width is
        // 392 dp.
        int adWidth = (int) (adWidthPixels / density);

        // Returns an anchored adaptive size for the current orientation at that width. Its height
        // is what loadBanner applies to layADs.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }
}
