/*
 * Exercises the screenshot settings screen, the capture service's floating button, shake and
 * notification actions, and the static ScreenShotUtil.takeScreenshot under Robolectric. Three
 * shadows stand in for the host. The sensor manager refuses null registrations. The projection
 * makes a virtual display and posts an image-available event to the last ImageReader whose surface
 * was taken. That reader returns one RGBA frame whose rows are marked as status bar, content or
 * navigation bar by byte value. saved() finds each new file in Pictures/Quick
 * ScreenShot/Screenshot, and assertPicture reads the markers of the first and last rows to tell
 * which bars were cut.
 */
package app.ear.screenshot.capture;

import static android.app.Activity.RESULT_OK;
import static app.ear.screenshot.capture.util.ScreenShotUtil.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.hardware.*;
import android.hardware.display.*;
import android.media.*;
import android.media.projection.*;
import android.os.*;
import android.provider.Settings;
import android.view.*;
import android.widget.*;

import app.ear.screenshot.capture.Service.SnapShotService;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.*;

import javax.imageio.ImageIO;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.*;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Screenshot settings, taking a screenshot and stopping the service. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ScreenshotTest.Sensors.class, ScreenshotTest.Projection.class, ScreenshotTest.Reader.class})
public class ScreenshotTest {

    // The host's part: sensors as on a device (no null listener), the prompt's answer (a projection binder), a display
    // that hands the reader one frame: status bar, content and navigation bar rows.
    @Implements(SensorManager.class)
    public static class Sensors extends ShadowSensorManager {
        @Implementation @Override
        protected boolean registerListener(SensorEventListener listener, Sensor sensor, int rate) {
            // A null listener or sensor returns false before reaching the base shadow, so
            // hasListener later sees only real registrations.
            return listener != null && sensor != null && super.registerListener(listener, sensor, rate);
        }
    }

    @Implements(MediaProjection.class)
    public static class Projection {
        @Implementation
        protected VirtualDisplay createVirtualDisplay(String name, int w, int h, int dpi, int flags, Surface surface, VirtualDisplay.Callback c, Handler handler) {
            // Each virtual display at once fires ImageReader's native callback for Reader.last,
            // the reader whose getSurface ran most recently, as if a frame arrived; the
            // WeakReference is the form that callback takes.
            VirtualDisplay display = RuntimeEnvironment.getApplication().getSystemService(DisplayManager.class).createVirtualDisplay(name, w, h, dpi, surface, 0);
            ReflectionHelpers.callStaticMethod(ImageReader.class, "postEventFromNative", ClassParameter.from(Object.class, new WeakReference<>(Reader.last)));
            return display;
        }
    }

    @Implements(ImageReader.class)
    public static class Reader {
        /**
         * Static, so only the most recent reader receives the event.
         */
        static ImageReader last;
        @RealObject ImageReader reader;

        @Implementation
        protected Surface getSurface() {
            // The display is given a null Surface; the frame comes only from acquireLatestImage.
            last = reader;
            return null;
        }

        @Implementation
        protected Image acquireLatestImage() {
            int w = reader.getWidth(), h = reader.getHeight();
            ByteBuffer buffer = ByteBuffer.allocate(w * h * 4);
            // Byte i lies in row i / (w * 4): rows above statusBar get STATUS, the last
            // navigationBar rows get NAVIGATION, the rest CONTENT. With w = 320, byte 5000 falls
            // in row 3. All four channels of a pixel carry the same byte.
            for (int i = 0, y; i < w * h * 4; i++)
                buffer.put((y = i / (w * 4)) < statusBar ? STATUS : y >= h - navigationBar ? NAVIGATION : CONTENT);
            // rewind puts the position back to 0, so the buffer is read from the first byte.
            buffer.rewind();
            return new Image() {
                public int getFormat() { return PixelFormat.RGBA_8888; }
                public int getWidth() { return w; }
                public int getHeight() { return h; }
                public long getTimestamp() { return 0; }
                public int getTransform() { return 0; }
                public int getScalingMode() { return 0; }
                public void close() { }
                public Plane[] getPlanes() {
                    return new Plane[]{new Plane() {
                        // The row stride equals w * 4, with no padding at row ends.
                        public int getRowStride() { return w * 4; }
                        public int getPixelStride() { return 4; }
                        public ByteBuffer getBuffer() { return buffer; }
                    }};
                }
            };
        }
    }

    // Row markers. Because every channel holds the same byte, the low byte of a decoded PNG
    // pixel's getRGB gives the marker back.
    static final byte STATUS = 0x40, CONTENT = (byte) 0xff, NAVIGATION = (byte) 0x80;
    // Bar heights in pixels, set in setUp before any frame is built.
    static int statusBar, navigationBar;

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("ScrrenRecoding", Context.MODE_PRIVATE);
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    private final File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Quick ScreenShot/Screenshot");
    // Names saved() has already reported, so each call returns only files new since the last one.
    private final Set<String> seen = new HashSet<>();
    // Display size in pixels; an uncropped picture must match it.
    private final int width = app.getResources().getDisplayMetrics().widthPixels, height = app.getResources().getDisplayMetrics().heightPixels;

    @Before
    public void setUp() {
        Resources system = Resources.getSystem();
        // The framework dimens give the bar heights, used both to build the frame and to predict
        // cropped heights.
        statusBar = system.getDimensionPixelSize(system.getIdentifier("status_bar_height", "dimen", "android"));
        navigationBar = system.getDimensionPixelSize(system.getIdentifier("navigation_bar_height", "dimen", "android"));
        shadowOf(app.getSystemService(SensorManager.class)).addSensor(accelerometer);
        // Any data source reports 60 s, so the click sound's MediaPlayer can be set up.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0)); // the click sound
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO); // as the start does
        ShadowSettings.setCanDrawOverlays(true);
        screen(); // the settings' statics from the defaults and the display
    }

    private static ScreenSnapShotActivity screen() {
        return Robolectric.buildActivity(ScreenSnapShotActivity.class).setup().get();
    }

    private static void click(Activity screen, int... ids) {
        for (int id : ids) screen.findViewById(id).performClick();
    }

    private static void pick(ScreenSnapShotActivity screen, int row, int item) {
        // The file format row opens popupimageformate and any other row popupactionaftercapture;
        // item is an entry id inside that popup.
        click(screen, row);
        (row == R.id.linearFileFormate ? screen.popupimageformate : screen.popupactionaftercapture).getContentView().findViewById(item).performClick();
    }

    /** Switches (service, shake, sound, status bar, navigation bar, floating), popups, quality as shown. */
    private static String shown(Activity s) {
        // A switch counts as on when its background's resource entry name contains _on_. The
        // result is six on/off words, then after-capture action, file format and quality, e.g. "on
        // on off on on off Open Edit WEBP 70%".
        String shown = "";
        for (int id : new int[]{R.id.imgService, R.id.btnShakeYourPhone, R.id.btnScreenShotSound, R.id.btnCutStatusBar, R.id.btnNaviagtionbarCut, R.id.btnFloatingDisplay})
            shown += s.getResources().getResourceEntryName(shadowOf(s.findViewById(id).getBackground()).getCreatedFromResId()).contains("_on_") ? "on " : "off ";
        for (int id : new int[]{R.id.textViewAfterCapture, R.id.textViewFileFormate, R.id.textViewImageQuality})
            shown += ((TextView) s.findViewById(id)).getText() + " ";
        return shown.trim();
    }

    private static Intent grant() {
        // The capture prompt's answer: an intent carrying a Binder as the projection extra.
        return new Intent().putExtra(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, new Binder());
    }

    /** The one picture saved while the main looper runs for millis, or null. */
    private File saved(long millis) {
        // Runs the looper for millis of virtual time, then compares the folder listing with seen.
        // More than one new file fails the test; none gives null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        List<String> now = new ArrayList<>(Arrays.asList(folder.exists() ? folder.list() : new String[0]));
        now.removeAll(seen);
        seen.addAll(now);
        assertTrue(now.toString(), now.size() <= 1);
        return now.isEmpty() ? null : new File(folder, now.get(0));
    }

    private void assertPicture(File file, int cut, byte first, byte last) throws Exception {
        BufferedImage image = ImageIO.read(file);
        // Expects width x (height - cut) and the markers of the top-left and bottom-left pixels.
        // For example, cut = statusBar with first = CONTENT means the status bar rows were
        // dropped.
        assertEquals(width + "x" + (height - cut) + " " + first + " " + last,
                image.getWidth() + "x" + image.getHeight() + " " + (byte) image.getRGB(0, 0) + " " + (byte) image.getRGB(0, image.getHeight() - 1));
    }

    private String opened() { // the screen opened next, with its picture
        Intent next = shadowOf(app).getNextStartedActivity();
        // null when no activity was started, as after a No Action capture.
        return next == null ? null : next.getComponent().getShortClassName() + " " + next.getStringExtra("scrrenshotimagepath");
    }

    private ServiceController<SnapShotService> startService() {
        // Marks the service on and starts it with RESULT_OK and a grant: onCreate, then one
        // startCommand.
        prefs.edit().putBoolean("screenshotservicecheck", true).commit();
        Intent start = new Intent(app, SnapShotService.class).putExtra("resultcode", RESULT_OK).putExtra("intentdata", grant());
        return Robolectric.buildService(SnapShotService.class, start).create().startCommand(0, 1);
    }

    private List<View> windows() {
        // Views added to the window manager, in the order they were added.
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    private ImageView floatingButton() { // the latest service's windows: its floating view, then its close target
        return windows().get(windows().size() - 2).findViewById(R.id.imageViewCollapsed);
    }

    private static void drag(View button, float x0, float y0, float x1, float y1) {
        // DOWN, MOVE and UP 10 ms apart; equal start and end points make a tap.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x0, y0, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x1, y1, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    private void shake() {
        // 30 m/s² on x alone, about three times gravity, enough for the detector to count a shake.
        shadowOf(app.getSystemService(SensorManager.class)).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[]{30f, 0f, 0f}).build());
    }

    private void press(int requestCode, String action) throws Exception { // a notification button's PendingIntent
        // FLAG_NO_CREATE finds the service's PendingIntent by request code, action and package,
        // and send delivers it: 2 with STOPSERVICE, 3 with TAKESCRRENSHOT.
        PendingIntent.getBroadcast(app, requestCode, new Intent(action).setPackage(app.getPackageName()), PendingIntent.FLAG_NO_CREATE).send();
    }

    private void running(boolean running) { // as the system lists the app's services
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, SnapShotService.class);
        // setServices replaces the list ActivityManager reports, so the screen sees the service as
        // running or not.
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(running ? Arrays.asList(info) : new ArrayList<>());
    }

    private void assertStopped() {
        // screenshotservicecheck is read with a default of true, so a missing key fails too.
        assertEquals(".Service.SnapShotService false", shadowOf(app).getNextStoppedService().getComponent().getShortClassName() + " " + prefs.getBoolean("screenshotservicecheck", true));
    }

    @Test
    public void settingsAreStoredAndShownAgainAndTheSwitchStartsTheServiceWithTheGrant() {
        // Without overlay permission, the switch first sends the user to the overlay settings
        // screen; the capture prompt comes only after that grant.
        ShadowSettings.setCanDrawOverlays(false);
        ScreenSnapShotActivity screen = screen();
        click(screen, R.id.btnShakeYourPhone, R.id.btnScreenShotSound, R.id.btnCutStatusBar, R.id.btnNaviagtionbarCut, R.id.imgService);
        pick(screen, R.id.linearAfterCapture, R.id.textViewOpenEdit);
        pick(screen, R.id.linearFileFormate, R.id.textViewWEBP);
        ((SeekBar) screen.findViewById(R.id.imageQualitySeekbar)).setProgress(70);
        Intent overlay = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());
        assertNull(shadowOf(screen).getNextStartedActivityForResult()); // the capture prompt follows the grant
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(screen).receiveResult(overlay, Activity.RESULT_CANCELED, null);
        Intent prompt = shadowOf(screen).getNextStartedActivityForResult().intent;
        Intent answer = grant();
        shadowOf(screen).receiveResult(prompt, RESULT_OK, answer);
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(SnapShotService.class.getName() + " " + RESULT_OK, start.getComponent().getClassName() + " " + start.getIntExtra("resultcode", 0));
        // The intent carried to the service is the prompt's own answer, not a copy built from it.
        assertSame(answer, start.getParcelableExtra("intentdata"));
        click(screen, R.id.btnFloatingDisplay); // with the service on: button off

        // Clearing the statics before reopening shows the screen reloads them from preferences.
        // Expected: service, shake, status bar cut and navigation bar cut on; sound and floating
        // off.
        imageformatetext = actionaftercapture = "";
        naviagtiononoff = false;
        assertEquals("on on off on on off Open Edit WEBP 70%", shown(screen())); // shown from the statics the capture reads
    }

    @Test
    public void tapOnTheFloatingButtonSavesTheScreenAndOpensTheChosenScreen() throws Exception {
        // PNG, status bar cut and Open Preview are stored before the screen and service read them.
        prefs.edit().putString("actionimageformatecheck", "PNG").putBoolean("statusbarcheck", true).putString("actionaftercapturetextcheck", "Open Preview").commit();
        ScreenSnapShotActivity screen = screen();
        SnapShotService service = startService().get(); // as the switch does
        ImageView button = floatingButton();
        // A tap at (30, 130) captures: the click sound player is created and one picture is saved
        // within 10 ms.
        drag(button, 30, 130, 30, 130);
        assertNotNull(service.mMediaPlayer); // the click
        File png = saved(10);
        assertTrue(png.getName().endsWith(".png"));
        // With the status bar cut, the first row is content and the last is navigation bar.
        assertPicture(png, statusBar, CONTENT, NAVIGATION);
        assertEquals(".OpenFinalImagePreviewActivity " + png.getAbsolutePath(), opened());

        // Picks on the open screen take effect at the next tap without restarting the service:
        // JPEG saves a .jpg and No Action opens nothing.
        pick(screen, R.id.linearFileFormate, R.id.textViewJPEG);
        pick(screen, R.id.linearAfterCapture, R.id.textViewNoAction);
        drag(button, 30, 130, 30, 130);
        assertTrue(saved(10).getName().endsWith(".jpg"));
        assertNull(opened());
    }

    @Test
    public void notificationCloseDropOnCloseTargetAndSwitchEachStopTheService() throws Exception {
        ServiceController<SnapShotService> service = startService();
        // The service's last two windows, copied before stopping so their removal can be checked
        // after destroy.
        List<View> overlays = new ArrayList<>(windows().subList(windows().size() - 2, windows().size())); // button, close target
        press(2, "STOPSERVICE");
        shadowOf(Looper.getMainLooper()).idle();
        assertStopped();
        service.destroy(); // as the system does with a stopped service
        assertTrue(Collections.disjoint(overlays, windows()));
        // Destroy must also unregister the shake detector.
        assertFalse(shadowOf(app.getSystemService(SensorManager.class)).hasListener(ReflectionHelpers.getField(service.get(), "mShakeDetector")));

        service = startService();
        View button = floatingButton();
        // Moving the touch by (width / 2 - 60, height - 230) drops it on the close target. The
        // service then stops itself, clears its switch and removes the button's window.
        drag(button, 10, 110, 10 + width / 2 - 60, 110 + height - 230); // from (0, 100) onto the close target, bottom middle
        assertTrue(shadowOf(service.get()).isStoppedBySelf() && !prefs.getBoolean("screenshotservicecheck", true));
        assertFalse(windows().contains(button.getRootView()));
        service.destroy();

        prefs.edit().putBoolean("screenshotservicecheck", true).commit();
        ScreenSnapShotActivity screen = screen();
        // With the service listed as running, a switch click stops it.
        running(true);
        click(screen, R.id.imgService);
        assertStopped();
        running(false);
        click(screen, R.id.imgService); // on again, the capture prompt refused: the switch is back off
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(shown(screen).startsWith("off") && !prefs.getBoolean("screenshotservicecheck", true));
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void permissionsAskedByTheSwitchLeadToTheCapturePromptOrTurnItOff() {
        // With RECORD_AUDIO denied, the switch asks for permissions, and both answers in a round
        // are equal.
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        for (int answer : new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED}) {
            prefs.edit().putBoolean("screenshotservicecheck", false).commit();
            ScreenSnapShotActivity screen = screen();
            click(screen, R.id.imgService);
            ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
            screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{answer, answer});
            ShadowActivity.IntentForResult next = shadowOf(screen).getNextStartedActivityForResult();
            boolean granted = answer == PackageManager.PERMISSION_GRANTED;
            // Only a full grant starts the capture prompt, request code 100, and leaves the switch
            // on.
            assertEquals(granted, next != null && next.requestCode == 100); // the capture prompt
            assertEquals(granted, !screen.isFinishing() && prefs.getBoolean("screenshotservicecheck", false));
        }
    }

    private File capture() {
        // A hidden button passed in must be visible again after the capture; the statics as set
        // decide format, cuts and action.
        ImageView button = new ImageView(app);
        button.setVisibility(View.GONE);
        takeScreenshot(app, RESULT_OK, grant(), button);
        File file = saved(10);
        assertEquals(View.VISIBLE, button.getVisibility());
        return file;
    }

    @Test
    public void formatQualityBarCutsAndActionFollowTheSettings() throws Exception {
        actionaftercapture = "No Action";
        imageformatetext = "WEBP";
        assertTrue(capture().getName().endsWith(".webp"));
        imageformatetext = "JPEG";
        File best = capture();
        // Quality 5 must give a smaller JPEG than the capture before it at the quality the screen
        // set.
        imagequailty = 5;
        File worst = capture();
        assertTrue(best.getName().endsWith(".jpg") && worst.length() < best.length());

        // PNG keeps the row markers exact. No cut keeps both bars, the navigation cut drops the
        // bottom rows, and both cuts leave only content.
        imageformatetext = "PNG";
        assertPicture(capture(), 0, STATUS, NAVIGATION);
        naviagtiononoff = true;
        assertPicture(capture(), navigationBar, STATUS, CONTENT);
        statusbaronoff = true;
        assertPicture(capture(), statusBar + navigationBar, CONTENT, CONTENT);

        actionaftercapture = "Open Option";
        // Open Option and Open Edit each open their screen with the saved path under
        // scrrenshotimagepath.
        assertEquals(".OpenOptionActivity " + capture().getAbsolutePath(), opened());
        actionaftercapture = "Open Edit";
        assertEquals(".OpenModifyImageActivity " + capture().getAbsolutePath(), opened());
    }

    @Test
    public void shakeAndNotificationActionCaptureWhenAllowedWithTheClickOnlyWhileSoundIsOn() throws Exception {
        actionaftercapture = "No Action";
        SnapShotService service = startService().get();
        ImageView button = floatingButton();
        shake();
        assertNull(saved(10)); // the shake switch is off
        Thread.sleep(600); // the detector counts one shake per 500 ms of the wall clock
        prefs.edit().putBoolean("shakeyourphonecheck", true).commit();
        shake();
        // With shake enabled, a shake saves a picture and creates the click sound player.
        assertNotNull(saved(10));
        MediaPlayer click = service.mMediaPlayer;
        assertNotNull(click);

        // With sound off, a notification capture hides the button, saves nothing within 500 ms,
        // saves by 1100 ms, shows the button again and leaves the sound player as it was.
        prefs.edit().putBoolean("screenshotsoundcheck", false).commit();
        press(3, "TAKESCRRENSHOT");
        assertNull(saved(500));
        assertEquals(View.GONE, button.getVisibility());
        assertNotNull(saved(600)); // a second after the press
        assertSame(click, service.mMediaPlayer);
        assertEquals(View.VISIBLE, button.getVisibility());

        Thread.sleep(600); // while a recording runs, none of the three captures
        // With checkrecordingonoff true, a tap, the notification action and a shake save nothing
        // within 1.5 s; the sound player is never replaced, though sound is on.
        prefs.edit().putBoolean("checkrecordingonoff", true).putBoolean("screenshotsoundcheck", true).commit();
        drag(button, 30, 130, 30, 130);
        press(3, "TAKESCRRENSHOT");
        shake();
        assertNull(saved(1500));
        assertSame(click, service.mMediaPlayer);
    }
}
