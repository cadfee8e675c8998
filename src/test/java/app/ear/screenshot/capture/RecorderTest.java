/*
 * Drives the screen-recorder settings screen, the recording service's floating widget and
 * notification actions, and the video preview under Robolectric, on a 360x780 dp xxhdpi display.
 * Two shadows stand in for the host. One turns an accepted capture prompt into a MediaProjection.
 * The other makes MediaRecorder.prepare fail when the output folder lacks its owner write bit.
 * Tests share the "ScrrenRecoding" preferences, which the screens write and the assertions read,
 * and several follow the same path: open settings, switchOn through the overlay and capture
 * prompts, build the service from the resulting intent, start or stop recording, then check the
 * shadow recorder and the preview intent.
 */
package app.ear.screenshot.capture;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.*;
import android.media.projection.*;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import app.ear.screenshot.capture.Service.ScreenRecordingService;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.*;
import java.nio.file.attribute.PosixFilePermission;
import java.time.Duration;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

/** Recorder settings, recording and the video preview, on a 1080x2340 phone. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp-xxhdpi", shadows = {RecorderTest.ShadowProjectionManager.class, RecorderTest.Recorder.class})
public class RecorderTest {

    /** The host's part: an accepted capture prompt gives a projection. */
    @Implements(MediaProjectionManager.class)
    public static class ShadowProjectionManager {
        /**
         * Gives a projection backed by a null proxy binder only for RESULT_OK with non-null data;
         * any other answer yields null.
         */
        @Implementation
        protected MediaProjection getMediaProjection(int resultCode, Intent data) {
            if (resultCode != Activity.RESULT_OK || data == null) return null;
            return new MediaProjection(RuntimeEnvironment.getApplication(), ReflectionHelpers.createNullProxy(IMediaProjection.class));
        }
    }

    /** As on a device, prepare opens the output file: an app, unlike root, can't write a folder without its write bit. */
    @Implements(MediaRecorder.class)
    public static class Recorder extends ShadowMediaRecorder {
        @Implementation @Override
        protected void prepare() {
            // Looks up the POSIX permissions of the output file's parent folder; without
            // OWNER_WRITE it throws FileNotFoundException naming the path before the shadow's own
            // prepare runs, so the recorder never reaches the prepared state.
            try {
                if (!Files.getPosixFilePermissions(Paths.get(getOutputPath()).getParent()).contains(PosixFilePermission.OWNER_WRITE))
                    throw new FileNotFoundException(getOutputPath());
            } catch (IOException e) {
                // prepare declares no checked exception, so raise rethrows the IOException
                // unchecked and the caller still sees a FileNotFoundException rather than a
                // wrapper.
                Recorder.<RuntimeException>raise(e);
            }
            super.prepare();
        }

        @SuppressWarnings("unchecked")
        private static <T extends Throwable> void raise(Throwable e) throws T {
            // T is inferred as RuntimeException and the cast is erased, so any Throwable passes
            // through unchanged.
            throw (T) e;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    // The preference file the assertions read and some tests seed, under keys such as
    // checkrecordingonoff and onoffserviceval.
    private final SharedPreferences prefs = app.getSharedPreferences("ScrrenRecoding", 0);

    @Before
    public void setUp() {
        // A default CameraInfo faces back; camera 0 then has the two profiles added below.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo()); // facing back
        for (int quality : new int[]{CamcorderProfile.QUALITY_480P, CamcorderProfile.QUALITY_720P}) {
            // Both qualities get the same 1280x720 profile at 30 fps, 2000000 bps video and 96000
            // bps, 48000 Hz, two-channel audio; only the quality constant differs.
            ShadowCamcorderProfile.addProfile(0, quality, ShadowCamcorderProfile.createProfile(
                    30, quality, 2, 2, 2_000_000, 30, 1280, 720, 3, 96_000, 48_000, 2));
        }
        // As on a device, Pictures lies in the shared storage the FileProvider serves.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // Storage and microphone are granted up front so the switch tests reach the overlay and
        // capture prompts; the permission test denies RECORD_AUDIO itself.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
    }

    private static Activity openSettings() {
        // setup runs create, start and resume, so the screen reads the stored preferences as on
        // opening; a second call shows what the first one stored.
        return Robolectric.buildActivity(ScreenRecordingActivity.class).setup().get();
    }

    private static TextView find(View v, String text) {
        // Depth-first search for the first TextView whose text equals text exactly.
        TextView t = v instanceof TextView && ((TextView) v).getText().toString().equals(text) ? (TextView) v : null;
        // The loop stops as soon as a child subtree yields a match; with no match the result is
        // null.
        for (int i = 0; t == null && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) t = find(((ViewGroup) v).getChildAt(i), text);
        return t;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int res(View v) {
        // The resource id the background drawable was inflated from, which tells the on and off
        // button states apart.
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    // ROWS and SHOWN are parallel: index i pairs a settings row with the TextView showing its
    // value, in the order pickAll walks them.
    private static final int[] ROWS = {R.id.linearRecordingQuality, R.id.linearBitrate, R.id.linearVideoFrameRate,
            R.id.linearVideoFrameInterval, R.id.linearAudioBitRate, R.id.linearAudioSampleRate, R.id.linearAudioChannel};
    private static final int[] SHOWN = {R.id.textViewResolution, R.id.textViewVideoBitRate, R.id.textViewVideoFrameRate,
            R.id.textViewVideoFrameInterval, R.id.textViewVideoAudioBitRate, R.id.textViewAudioSampleRate, R.id.textViewAudioChannel};

    /** Each row's popup highlights the value shown; the entry picked closes it and is shown. */
    private void pickAll(Activity a, String[] picks) {
        // Entries the screen shows before any pick, so pickAll expects nothing stored yet: each
        // popup must show its entry in white when it opens.
        String[] shownFirst = {"720p", "800", "30", "1", "240", "12000", "1"};
        for (int i = 0; i < ROWS.length; i++) {
            a.findViewById(ROWS[i]).performClick();
            // The popup the row click just showed; its content view is searched by text for both
            // the highlighted and the picked entry.
            PopupWindow popup = shadowOf(app).getLatestPopupWindow();
            assertEquals(Color.WHITE, find(popup.getContentView(), shownFirst[i]).getCurrentTextColor());
            find(popup.getContentView(), picks[i]).performClick();
            assertFalse(popup.isShowing());
            assertEquals(picks[i], text(a, SHOWN[i]));
        }
    }

    /** The service switch; the overlay prompt granted, then the capture prompt accepted. Returns the service intent. */
    private static Intent switchOn(Activity a) {
        // Overlay permission is reported missing, so the switch first starts the overlay settings
        // screen for a result; it is granted before that result arrives.
        ShadowSettings.setCanDrawOverlays(false);
        a.findViewById(R.id.btnOnOffService).performClick();
        Intent overlay = shadowOf(a).getNextStartedActivityForResult().intent;
        ShadowSettings.setCanDrawOverlays(true);
        // RESULT_CANCELED here shows the overlay answer is judged by the permission check, not by
        // the result code; the capture prompt then follows and is accepted with an intent whose
        // action is grant.
        shadowOf(a).receiveResult(overlay, Activity.RESULT_CANCELED, null);
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent("grant"));
        // The accepted capture leads to a started service, whose intent is returned for the caller
        // to inspect or pass to buildService.
        return shadowOf(a).getNextStartedService();
    }

    private static ScreenRecordingService startService(Activity a) {
        // Runs onCreate, then one onStartCommand with start id 1, so the service holds the
        // projection answer from the intent.
        return Robolectric.buildService(ScreenRecordingService.class, switchOn(a)).create().startCommand(0, 1).get();
    }

    private static View toggle(ScreenRecordingService s) {
        // A tap on the collapsed floating icon, DOWN then UP at the same point, after which the
        // toggle is read from the service's private field.
        View icon = ReflectionHelpers.getField(s, "imageViewCollapsed");
        touch(icon, MotionEvent.ACTION_DOWN, 0, 0);
        touch(icon, MotionEvent.ACTION_UP, 0, 0);
        return ReflectionHelpers.getField(s, "recordingToggle");
    }

    private static void touch(View v, int action, float x, float y) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        // Idling the main looper after each event runs whatever the touch handling posted before
        // the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sends what the notification's PendingIntent for this action holds. */
    private void notificationAction(int requestCode, String action) {
        // FLAG_NO_CREATE returns the PendingIntent already registered for this request code and
        // action, or null if none matches. Request code 5 with START_VIDEO_RECRDING starts or
        // stops recording; 4 with STOPSCREENRECODINGSERVICE stops the service.
        PendingIntent held = PendingIntent.getBroadcast(app, requestCode, new Intent(action), PendingIntent.FLAG_NO_CREATE);
        app.sendBroadcast(shadowOf(held).getSavedIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ShadowMediaRecorder recorder(ScreenRecordingService s) {
        // Read after a start, so it reflects the recorder that start configured.
        return shadowOf((MediaRecorder) ReflectionHelpers.getField(s, "mediaRecorder"));
    }

    private static String settings(ShadowMediaRecorder r) {
        // For picks 10000, 60, 320, 22050 and 2 this gives "10000000 60 320000 22050 2": both bit
        // rates are stored in thousands and reach the recorder multiplied by 1000.
        return r.getVideoEncodingBitRate() + " " + r.getVideoFrameRate() + " " + r.getAudioEncodingBitRate() + " "
                + r.getAudioSamplingRate() + " " + r.getAudioChannels();
    }

    /** The recording stopped: file finalized, preview opened with its path. */
    private void stopOpensPreview(ShadowMediaRecorder r, Runnable stop) {
        // The recorder must be recording before stop runs. checkrecordingonoff is read with a
        // default of true, so a missing key fails as well as a stale one.
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, r.getState());
        stop.run();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, r.getState());
        Intent preview = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoPreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(r.getOutputPath(), preview.getStringExtra("videopath"));
        assertFalse(prefs.getBoolean("checkrecordingonoff", true));
    }

    @Test
    public void settingsPopupsStoreShowAndSwitchStartsService() {
        Activity a = openSettings();
        // Every pick differs from the defaults pickAll checks, so stored values can't pass for
        // defaults.
        String[] picked = {"480p", "2000", "25", "10", "400", "16000", "2"};
        pickAll(a, picked);
        // This click turns audio off, which the reopened screen must show as bottom_off_button.
        a.findViewById(R.id.btnRecordingAudio).performClick();

        Activity again = openSettings(); // shows what was stored
        for (int i = 0; i < SHOWN.length; i++) assertEquals(picked[i], text(again, SHOWN[i]));
        assertEquals(R.drawable.bottom_off_button, res(again.findViewById(R.id.btnRecordingAudio)));
        Intent service = switchOn(again);
        // The service intent carries the capture result code under resultcode and the prompt's
        // answer under intentdata.
        assertEquals(Activity.RESULT_OK, service.getIntExtra("resultcode", 0));
        assertEquals("grant", ((Intent) service.getParcelableExtra("intentdata")).getAction());
        assertEquals(R.drawable.service_on_button, res(again.findViewById(R.id.btnOnOffService)));
    }

    @Test
    public void pickedSettingsReachRecorderAndNotificationStopOpensPreview() {
        Activity a = openSettings();
        // 720p allows 10000, so it reaches the recorder as 10000000 rather than falling back.
        pickAll(a, new String[]{"720p", "10000", "60", "1", "320", "22050", "2"});
        a.findViewById(R.id.btnRecordingAudio).performClick(); // audio off
        ScreenRecordingService s = startService(a);

        toggle(s).performClick();
        ShadowMediaRecorder r = recorder(s);
        assertEquals("10000000 60 320000 22050 2", settings(r));
        // The file is a numbered Screenrecording*.mp4 under Pictures/Quick
        // ScreenShot/ScreenRecording, which setUp places in shared storage.
        assertTrue(r.getOutputPath().matches(".*/Pictures/Quick ScreenShot/ScreenRecording/Screenrecording\\d+\\.mp4"));
        assertTrue(prefs.getBoolean("checkrecordingonoff", false));
        // With audio off, the microphone stays muted while recording and is unmuted once the
        // recording stops.
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        assertTrue(audio.isMicrophoneMute());
        stopOpensPreview(r, () -> notificationAction(5, "START_VIDEO_RECRDING"));
        assertFalse(audio.isMicrophoneMute());
    }

    @Test
    public void recordingThatCannotBePreparedLeavesTheWidgetIdle() throws Exception {
        ScreenRecordingService s = startService(openSettings());
        File folder = new File(ScreenRecordingService.createFolder("Quick ScreenShot/ScreenRecording"));
        // Without the write bit the shadow prepare throws. A start from the widget toggle and one
        // from the notification must each leave the timer hidden and the toggle on its idle
        // drawable.
        folder.setWritable(false);
        View toggle = toggle(s), timer = ReflectionHelpers.getField(s, "recordingTimer");
        for (Runnable start : new Runnable[]{toggle::performClick, () -> notificationAction(5, "START_VIDEO_RECRDING")}) {
            start.run();
            assertEquals(View.GONE, timer.getVisibility());
            assertEquals(R.drawable.recording_selector, res(toggle));
        }
        // With the write bit back, the failed starts have left no state behind: the next
        // notification start records.
        folder.setWritable(true);
        notificationAction(5, "START_VIDEO_RECRDING"); // the next start records
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder(s).getState());
    }

    @Test
    public void previewPlaysSharesDeletesAndGoesBack() throws Exception {
        File video = new File(ScreenRecordingService.createFolder("Quick ScreenShot/ScreenRecording"), "Screenrecording1.mp4");
        video.createNewFile();
        // 3725000 ms is 1 h 2 min 5 s, shown as 01:02:05.
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3725000");
        ActivityController<VideoPreviewActivity> screen = Robolectric.buildActivity(VideoPreviewActivity.class,
                new Intent(app, VideoPreviewActivity.class).putExtra("videopath", video.getPath())).setup();
        Activity a = screen.get();
        VideoView view = a.findViewById(R.id.videoViewScreenRecorder);
        assertEquals(video.getPath(), shadowOf(view).getVideoPath());
        assertEquals("01:02:05", text(a, R.id.textViewVideoTotalDuration));

        ImageView playPause = a.findViewById(R.id.imageViewPlayPause);
        // The first click leaves the video paused with the play icon, the second plays it and
        // shows the pause icon.
        for (int icon : new int[]{R.drawable.play, R.drawable.pause}) {
            playPause.performClick();
            assertEquals(icon == R.drawable.pause, view.isPlaying());
            assertEquals(icon, shadowOf(playPause.getDrawable()).getCreatedFromResId());
        }

        // With the duration set, 250 ms of looper time lets the periodic update run and set the
        // seek bar's max to 3725000.
        shadowOf(view).setDuration(3725000);
        SeekBar seek = a.findViewById(R.id.videoDurationSeekbar);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        seek.setProgress(7000);
        // The video seeks only when tracking stops, to 7000 ms, shown as 00:07: below an hour, no
        // hours field.
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        assertEquals(7000, view.getCurrentPosition());
        assertEquals("00:07", text(a, R.id.textViewVideoCurrentDuration));

        a.findViewById(R.id.imageViewVideoShare).performClick();
        Intent share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("video/* app.ear.screenshot.capture.provider", share.getType() + " " + stream.getAuthority());

        a.findViewById(R.id.imageViewVideoDelete).performClick(); // then back
        // Confirming in the dialog deletes the file and starts ExitActivity.
        ShadowDialog.getLatestDialog().findViewById(R.id.imageViewDelete).performClick();
        assertFalse(video.exists());
        assertEquals(ExitActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // After destroy, a changed duration must not reach the seek bar, so the max stays 3725000.
        screen.destroy(); // the seek bar is no longer polled
        shadowOf(view).setDuration(1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertEquals(3725000, seek.getMax());
    }

    @Test
    public void eachResolutionKeepsItsBitratesElseItsLowestAndDefaultsHold() {
        ScreenRecordingService s = startService(openSettings());
        // resolution, kbps stored, bitrate given; first nothing stored
        String[] cases = {"- - 5000000", "360p 1200 1200000", "360p 5000 800000", "480p 2500 2500000", "480p 1200 1600000",
                "720p 12000 12000000", "720p 16000 5000000", "1080p 25000 25000000", "1080p 12000 16000000"};
        for (String c : cases) {
            String[] v = c.split(" ");
            // commit writes synchronously, so the start below reads this case's values.
            if (!v[0].equals("-")) prefs.edit().putString("screenresolution", v[0]).putString("videobitratevalue", v[1]).commit();
            notificationAction(5, "START_VIDEO_RECRDING");
            ShadowMediaRecorder r = recorder(s);
            // The case string is the failure message, naming the case that broke.
            assertEquals(c, Integer.parseInt(v[2]), r.getVideoEncodingBitRate());
            if (v[0].equals("-")) assertEquals("5000000 30 320000 44100 1", settings(r));
            // Each start is paired with a stop, so every case begins idle and its recorder ends
            // released.
            notificationAction(5, "START_VIDEO_RECRDING");
            assertEquals(ShadowMediaRecorder.STATE_RELEASED, r.getState());
        }
    }

    @Test
    public void widgetNotificationAndCloseActionStartAndStop() {
        ScreenRecordingService s = startService(openSettings());
        View toggle = toggle(s);
        assertEquals(View.VISIBLE, toggle.getVisibility());
        View timer = ReflectionHelpers.getField(s, "recordingTimer");
        // A recording started from the notification is stopped from the widget toggle here; the
        // next one is started from the widget and stopped by the close action.
        notificationAction(5, "START_VIDEO_RECRDING");
        assertEquals(View.VISIBLE, timer.getVisibility());
        stopOpensPreview(recorder(s), toggle::performClick);
        assertEquals(View.GONE, timer.getVisibility());

        toggle(s).performClick();
        // The close action both ends the recording, opening the preview, and stops the service,
        // clearing onoffserviceval.
        stopOpensPreview(recorder(s), () -> notificationAction(4, "STOPSCREENRECODINGSERVICE"));
        assertNotNull(shadowOf(app).getNextStoppedService());
        assertFalse(prefs.getBoolean("onoffserviceval", true));

        // A new service, not recording: the widget dropped on the close target stops it.
        ScreenRecordingService idle = startService(openSettings());
        View icon = ReflectionHelpers.getField(idle, "imageViewCollapsed");
        // The drag ends at (400, 2200) px, near the bottom of the 2340 px screen, on the close
        // target; the service must stop itself and detach the icon.
        touch(icon, MotionEvent.ACTION_DOWN, 0, 300);
        touch(icon, MotionEvent.ACTION_MOVE, 400, 2200);
        touch(icon, MotionEvent.ACTION_UP, 400, 2200);
        assertTrue(shadowOf(idle).isStoppedBySelf());
        assertFalse(icon.isAttachedToWindow());
        assertFalse(prefs.getBoolean("onoffserviceval", true));
    }

    @Test
    public void refusedCapturePromptsTurnTheirSwitchOff() {
        ShadowSettings.setCanDrawOverlays(true);
        Activity a = openSettings();
        // With overlay drawing allowed, the switch goes straight to the capture prompt; refusing
        // it turns the switch and onoffserviceval off.
        a.findViewById(R.id.btnOnOffService).performClick();
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertFalse(prefs.getBoolean("onoffserviceval", true));
        assertEquals(R.drawable.service_off_button, res(a.findViewById(R.id.btnOnOffService)));

        // The floating switch off, then on again (service switch on): its prompt refused.
        Button floating = a.findViewById(R.id.btnScreenFloating);
        // The first click turns the floating switch off. With the service switch forced on in
        // preferences, the second click turns it on and asks for capture again.
        floating.performClick();
        prefs.edit().putBoolean("onoffserviceval", true).commit();
        floating.performClick();
        assertEquals(R.drawable.bottom_on_button, res(floating));
        // Refusing leaves floatingiconcheck true, yet the button shows off and no service starts.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(prefs.getBoolean("floatingiconcheck", false));
        assertEquals(R.drawable.bottom_off_button, res(floating));
        assertNull(shadowOf(a).getNextStartedService());
    }

    @Test
    public void permissionsAskedByTheSwitchLeadToTheCapturePromptOrTurnItOff() {
        ShadowSettings.setCanDrawOverlays(true);
        // With RECORD_AUDIO denied, the switch requests permissions. The answer grants the first
        // permission and gives the loop's value for the second.
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        for (int audio : new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED}) {
            // Reset each round so the click turns the switch on rather than off.
            prefs.edit().putBoolean("onoffserviceval", false).commit();
            Activity a = openSettings();
            a.findViewById(R.id.btnOnOffService).performClick();
            ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
            a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED, audio});
            ShadowActivity.IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
            boolean granted = audio == PackageManager.PERMISSION_GRANTED;
            // Only when both are granted does the capture prompt, request code 1000, start and the
            // switch stay on; otherwise the activity finishes or onoffserviceval stays false.
            assertEquals(granted, next != null && next.requestCode == 1000); // the capture prompt
            assertEquals(granted, !a.isFinishing() && prefs.getBoolean("onoffserviceval", false));
        }
    }
}
