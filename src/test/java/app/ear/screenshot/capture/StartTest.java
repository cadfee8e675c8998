/*
 * Robolectric tests that drive the app from its launcher activity to the home screen, and from
 * home into each screen. launch sets up the manifest's launcher activity and answers its
 * permission request; waitForNext then steps the main looper until that activity starts another
 * screen. The tests vary what decides the path: network state, ids saved in bdcPref, the default
 * locale that the consent stub's EEA check reads, and the Server shadow's answer to okhttp calls.
 * Several of these inputs are static fields, so their values outlive a single launch.
 */
package app.ear.screenshot.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.Button;

import com.ayoubfletcher.consentsdk.ConsentSDK;

import java.time.Duration;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/** The start and the home screen. The first test is also the README's start command. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Only false changes anything, by clearing the active network info; true leaves the shadow's
     * default network in place, as in tests that never call this.
     */
    private void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (!online) shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** Launches the manifest's launcher activity and answers its permission request. */
    private Activity launch(int answer) throws Exception {
        // The activity is found through the MAIN/LAUNCHER filter, so whichever activity the
        // manifest declares there is started; if none matches, info is null and the next line
        // throws.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        ResolveInfo info = context.getPackageManager().resolveActivity(main, 0);
        Class<? extends Activity> launcher = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, main).setup().get();
        // This is the request made during setup's lifecycle; if the activity asked for no
        // permission it is null and the lines below throw.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Removing it means later peeks see only the screen the activity itself opens.
        shadowOf(activity).getNextStartedActivity(); // the system's permission dialog
        int[] results = new int[request.requestedPermissions.length];
        // Every requested permission gets the same answer.
        java.util.Arrays.fill(results, answer);
        // Granting on the application shadow too keeps later permission checks in line with the
        // result delivered; a denial leaves them ungranted.
        if (answer == PackageManager.PERMISSION_GRANTED) shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        return activity;
    }

    /** Runs the main looper until the activity starts another screen or the time runs out. */
    private static Intent waitForNext(Activity activity, int seconds) throws InterruptedException {
        // This runs seconds * 10 steps of 100 ms of looper time, so 9 gives 90 steps. On timeout
        // it returns null, and the caller's getComponent then throws.
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(activity).peekNextStartedActivity();
            if (next != null) return next;
            // A short real pause lets work on other threads post back to the main looper before
            // the next step.
            Thread.sleep(5);
        }
        return null;
    }

    @Test
    public void startReachesHome() throws Exception {
        setOnline(false);
        Activity splash = launch(PackageManager.PERMISSION_GRANTED);
        Intent next = waitForNext(splash, 9);
        String reached = next.getComponent().getShortClassName();
        System.out.println("Started " + splash.getClass().getSimpleName() + ", reached " + reached);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void refusedPermissionClosesSplash() throws Exception {
        Activity splash = launch(PackageManager.PERMISSION_DENIED);
        assertTrue(splash.isFinishing());
        // Ten seconds of looper time run first, so a start posted within that delay would be
        // caught by the check below.
        ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.SECONDS);
        assertNull(shadowOf(splash).peekNextStartedActivity());
    }

    @Test
    public void onlineFailedRequestKeepsSavedIdsAndAsksConsentInEea() throws Exception {
        context.getSharedPreferences("bdcPref", Context.MODE_PRIVATE).edit().putString("appopen", "saved-id").commit();
        // The field is static, so a dialog left from an earlier test would end the wait below at
        // once.
        ConsentSDK.Builder.dialog = null;
        Locale before = Locale.getDefault();
        // Germany gives country DE, which the consent stub matches when telephony reports no
        // country; the finally block restores the locale for later tests.
        Locale.setDefault(Locale.GERMANY);
        try {
            Activity splash = launch(PackageManager.PERMISSION_GRANTED);
            AlertDialog dialog = null;
            // The loop runs up to 200 rounds with 25 ms real pauses; if no dialog appears, dialog
            // stays null and getButton throws.
            for (int i = 0; i < 200 && dialog == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                dialog = ConsentSDK.Builder.dialog;
                Thread.sleep(25);
            }
            assertEquals("saved-id", SplashActivity.appopen);
            Button yes = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            // Yes calls the consent callback with true; the test then expects the isDone flag to
            // be saved and home to start.
            yes.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(context.getSharedPreferences("consentpreff", Context.MODE_PRIVATE).getBoolean("isDone", false));
            assertEquals(HomeActivity.class.getName(), waitForNext(splash, 9).getComponent().getClassName());
        } finally {
            Locale.setDefault(before);
        }
    }

    /** The ad-config server's part: the status and body it answers with. */
    @Implements(className = "okhttp3.RealCall", isInAndroidSdk = false)
    public static class Server {
        static int status;
        static String body;
        /**
         * The shadowed call, injected by Robolectric; its request is copied onto the response.
         */
        @RealObject Call call;

        @Implementation
        protected Response getResponseWithInterceptorChain() {
            return new Response.Builder().request(call.request()).protocol(Protocol.HTTP_1_1).code(status).message("answer")
                    .body(ResponseBody.create(MediaType.get("text/plain"), body)).build();
        }
    }

    /**
     * instrumentedPackages lets Robolectric rewrite the okhttp3 classes, which are outside the
     * Android SDK, so the Server shadow applies to them.
     */
    @Test
    @Config(shadows = Server.class, instrumentedPackages = "okhttp3")
    public void onlineAnswerSetsTheIdsItHoldsThenGoesOn() throws Exception {
        context.getSharedPreferences("bdcPref", Context.MODE_PRIVATE).edit().putString("appopen", "saved-id").commit();
        String[] answers = {"404 pubid$refused", "200 appopen$#pubid$fetched"}; // an error status; an entry without a value
        for (String answer : answers) {
            // Each answer is split at its space into status and body, e.g. "404 pubid$refused"
            // gives 404 and "pubid$refused"; a body must therefore hold no space.
            Server.status = Integer.parseInt(answer.split(" ")[0]);
            Server.body = answer.split(" ")[1];
            Activity splash = launch(PackageManager.PERMISSION_GRANTED);
            assertEquals(HomeActivity.class.getName(), waitForNext(splash, 30).getComponent().getClassName());
            // The expected strings are "saved-id 11" after the 404 and "saved-id fetched" after
            // the 200: the saved appopen survives both, including the 200 body's empty appopen
            // entry.
            assertEquals("saved-id " + (Server.status == 200 ? "fetched" : "11"), SplashActivity.appopen + " " + SplashActivity.pubid);
            shadowOf(splash).getNextStartedActivity(); // home, taken off the list the next launch reads
        }
    }

    @Test
    public void homeOpensEachScreen() {
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Pressing buttons[i] must start screens[i].
        int[] buttons = {R.id.btnScreenshot, R.id.btnScreenRecorder, R.id.btnMyCreation};
        Class<? extends Activity>[] screens = new Class[]{ScreenSnapShotActivity.class, ScreenRecordingActivity.class, MyCreationActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            Intent next = shadowOf(home).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            // Each screen is then set up with the intent home sent, so a screen that cannot be
            // created from it fails this test.
            Robolectric.buildActivity(screens[i], next).setup();
        }
    }
}
