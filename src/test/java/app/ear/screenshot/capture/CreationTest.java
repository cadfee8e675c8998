/*
 * Robolectric tests that seed the app's screenshot and recording folders with small files, then
 * drive the My Creation pager, the standalone list screens, the previews and the exit screen
 * through clicks, looper idling and delivered activity results. Each test starts from folders
 * emptied by the @Before method, with storage permission granted, so item counts depend only on
 * the files that test writes. A screen's started intent is read back from the shadow's queue and
 * then built by hand with that same intent, which is how one screen hands off to the next. Static
 * model lists on the fragments and activities are read directly to check which files were listed
 * and in what order.
 */
package app.ear.screenshot.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewRootImpl;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.ear.screenshot.capture.Model.StoragePathModel;
import app.ear.screenshot.capture.Service.ScreenRecordingService;
import app.ear.screenshot.capture.fragment.ScreenRecordingFragment;
import app.ear.screenshot.capture.fragment.SnapShotFragment;
import app.ear.screenshot.capture.util.ScreenShotUtil;

import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My Creation, the lists started by intent, and the exit screen. */
@RunWith(RobolectricTestRunner.class)
public class CreationTest {

    /**
     * Robolectric's application context, used by the folder helpers and to build intents; the
     * folders it yields live in the sandboxed file system Robolectric gives each test.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Set before each test by folders(): shots is where screenshot files are written, recordings
     * where recording files are written.
     */
    private File shots, recordings;

    /** The folders the app saves to: the screenshot saver's and the recorder service's. */
    @Before
    public void folders() {
        // createFolder returns a path string, wrapped in a File so it can be listed and written
        // into; the recordings path is the app name from resources plus "/ScreenRecording".
        shots = new File(ScreenShotUtil.createFolder(context));
        recordings = new File(ScreenRecordingService.createFolder(context.getString(R.string.app_name) + "/ScreenRecording"));
        // Deletes whatever is left in both folders so each test sees only the files it writes
        // itself; only direct children are removed.
        for (File dir : new File[]{shots, recordings}) for (File f : dir.listFiles()) f.delete();
        // Granted up front so the list screens load without asking; the permission test denies it
        // again on its own.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Writes a real 8x8 PNG that image decoders accept; whatever extension the given name carries,
     * the bytes are always PNG, so a ".jpg" or ".webp" name still holds PNG data.
     */
    private static File picture(File dir, String name) throws IOException {
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Writes 64 zero bytes: the file exists with a nonzero length but is neither a decodable
     * picture nor a playable video.
     */
    private static File file(File dir, String name) throws IOException {
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[64]);
        }
        return file;
    }

    /**
     * Runs every task already posted to the main looper without moving its clock forward, so work
     * queued by setup or clicks, such as fragment loading and adapter updates, completes before
     * the assertions.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The grid of the My Creation page that holds a fragment of this class. */
    private static RecyclerView page(FragmentActivity activity, Class<? extends Fragment> type) {
        // Both pages use the same grid id, so the fragment's class, not the view id, picks the
        // page; returns null when no fragment of that type is attached, and callers then fail with
        // a NullPointerException.
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (type.isInstance(f)) return f.requireView().findViewById(R.id.recyclerViewScreenRecordingVideo);
        return null;
    }

    /**
     * Clicks the thumbnail inside the row rather than the row itself;
     * findViewHolderForAdapterPosition returns null for a position that is not laid out, so the
     * position must be on screen.
     */
    private static void tap(RecyclerView grid, int position) {
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.imageViewThumbNil).performClick();
    }

    /**
     * Presses the delete button of the most recently shown dialog, then idles so the deletion and
     * any posted finish run before the caller asserts.
     */
    private static void confirmDelete() {
        ShadowDialog.getLatestDialog().findViewById(R.id.imageViewDelete).performClick();
        idle();
    }

    /**
     * Keeps only file names so assertions do not depend on the sandbox's absolute folder paths.
     */
    private static List<String> names(ArrayList<StoragePathModel> models) {
        List<String> names = new ArrayList<>();
        for (StoragePathModel m : models) names.add(new File(m.getPath()).getName());
        return names;
    }

    /**
     * Reads which drawable resource the image was created from, via its shadow, so pressed and
     * unpressed states can be compared by resource id.
     */
    private static int drawableId(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /**
     * Two pictures and one recording: the picture page must open the newest picture in the
     * preview, the second tab must switch pages and swap both tab icons, and deleting the
     * recording from its player must return RESULT_OK and empty the recording page once that
     * result comes back.
     */
    @Test
    public void myCreationListsOpensAndDeletesARecording() throws Exception {
        picture(shots, "Screenshot_1700000001000.png");
        // The number in its name is larger than the first picture's, so it is expected at position
        // 0 of the picture grid despite the different extension.
        File newer = picture(shots, "Screenshot_1700000002000.jpg");
        File video = file(recordings, "Screenrecording1700000003000.mp4");

        MyCreationActivity creation = Robolectric.buildActivity(MyCreationActivity.class).setup().get();
        idle();
        RecyclerView pictures = page(creation, SnapShotFragment.class);
        assertEquals(2, pictures.getAdapter().getItemCount());
        assertEquals(1, page(creation, ScreenRecordingFragment.class).getAdapter().getItemCount());

        tap(pictures, 0);
        Intent preview = shadowOf(creation).getNextStartedActivity();
        assertEquals(OpenFinalImagePreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(newer.getAbsolutePath(), preview.getStringExtra("scrrenshotimagepath"));
        assertEquals("screenshotimagecreation", preview.getStringExtra("screenshotimagecreation"));
        // Built from the started intent itself, so the preview receives exactly the extras the
        // grid put in it.
        Activity image = Robolectric.buildActivity(OpenFinalImagePreviewActivity.class, preview).setup().get();
        image.findViewById(R.id.imageViewBack).performClick();
        // Back finishes the preview without starting another screen.
        assertTrue(image.isFinishing());

        TabLayout tabs = creation.findViewById(R.id.tabLayout);
        tabs.getTabAt(1).select();
        idle();
        // Tab index 1 selects pager page 1; both tab icons are checked because selecting one tab
        // must also unpress the other.
        assertEquals(1, ((androidx.viewpager.widget.ViewPager) creation.findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals(R.drawable.my_screenshot_unpressed, drawableId(creation.tab1ImageView));
        assertEquals(R.drawable.my_screen_recorder_pressed, drawableId(creation.tab2ImageView));

        tap(page(creation, ScreenRecordingFragment.class), 0);
        // Unlike the picture, the recording is opened for a result, which lets My Creation learn
        // that the player deleted the file.
        ShadowActivity.IntentForResult open = shadowOf(creation).getNextStartedActivityForResult();
        assertEquals(VideopreviewcreationActivity.class.getName(), open.intent.getComponent().getClassName());
        assertEquals(video.getAbsolutePath(), open.intent.getStringExtra("videopath"));
        ActivityController<VideopreviewcreationActivity> playing = Robolectric.buildActivity(VideopreviewcreationActivity.class, open.intent).setup();
        Activity player = playing.get();
        player.findViewById(R.id.imageViewVideoDelete).performClick();
        confirmDelete();
        assertTrue(player.isFinishing());
        playing.destroy(); // the seek bar is no longer polled
        // Giving the video a 1000 ms duration and then advancing 250 ms would run any update still
        // scheduled; the assertion expects the seek bar's max to stay at 100.
        shadowOf((VideoView) player.findViewById(R.id.videoViewScreenRecorder)).setDuration(1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertEquals(100, ((SeekBar) player.findViewById(R.id.videoDurationSeekbar)).getMax());
        assertEquals(Activity.RESULT_OK, shadowOf(player).getResultCode());
        assertFalse(video.exists());

        // Delivers the player's code and data to My Creation under the original request, as the
        // system would after the player finishes; the recording page must then be empty while the
        // picture page still holds both files.
        shadowOf(creation).receiveResult(open.intent, shadowOf(player).getResultCode(), shadowOf(player).getResultIntent());
        idle();
        assertEquals(0, page(creation, ScreenRecordingFragment.class).getAdapter().getItemCount());
        assertEquals(2, page(creation, SnapShotFragment.class).getAdapter().getItemCount());
    }

    /**
     * Standalone list screens opened by a plain intent: the picture list takes the two picture
     * files but not notes.txt, and the recording list takes the .mp4 but not the PNG placed beside
     * it.
     */
    @Test
    public void listsStartedByIntentShowTheFoldersTheAppSavesTo() throws Exception {
        picture(shots, "Screenshot_1700000001000.jpg");
        picture(shots, "Screenshot_1700000002000.webp");
        file(shots, "notes.txt");
        file(recordings, "Screenrecording1700000003000.mp4");
        picture(recordings, "Screenshot_1700000004000.png");

        ScrrenshotImageActivity images = Robolectric.buildActivity(ScrrenshotImageActivity.class,
                new Intent(context, ScrrenshotImageActivity.class)).setup().get();
        RecyclerView grid = images.findViewById(R.id.recyclerViewScreenRecordingVideo);
        assertEquals(2, grid.getAdapter().getItemCount());
        // Compared as sets because only membership, not order, is checked here.
        assertEquals(new HashSet<>(Arrays.asList("Screenshot_1700000001000.jpg", "Screenshot_1700000002000.webp")),
                new HashSet<>(names(ScrrenshotImageActivity.storagePathModels)));

        ScreenRecorderVideoActivity videos = Robolectric.buildActivity(ScreenRecorderVideoActivity.class,
                new Intent(context, ScreenRecorderVideoActivity.class)).setup().get();
        assertEquals(1, ((RecyclerView) videos.findViewById(R.id.recyclerViewScreenRecordingVideo)).getAdapter().getItemCount());
        assertEquals(Arrays.asList("Screenrecording1700000003000.mp4"), names(ScreenRecorderVideoActivity.storagePathModels));
    }

    /**
     * With storage denied, each list screen must request it once; after a refusal and a pause and
     * resume, the last request must still be the very same object, so no second request was made.
     */
    @Test
    public void listsAskForStorageOnceWhenRefused() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        for (Class<? extends Activity> list : Arrays.asList(ScrrenshotImageActivity.class, ScreenRecorderVideoActivity.class)) {
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(list).setup();
            ShadowActivity.PermissionsRequest asked = shadowOf(screen.get()).getLastRequestedPermission();
            // Simulates the user refusing by delivering a denied result for the request code and
            // permissions that were actually asked.
            screen.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
            screen.pause().resume(); // as the closing dialog does
            // assertSame rather than assertEquals: a new request would be a new PermissionsRequest
            // object even if its contents matched.
            assertSame(asked, shadowOf(screen.get()).getLastRequestedPermission());
        }
    }

    /** Closing the task is the system's part: this records which of the two finishes was asked for. */
    @Implements(Activity.class)
    public static class ShadowTaskActivity extends ShadowActivity {
        /**
         * Static so it can be read after the activity has finished; it persists across activities,
         * so the exit test resets it right before the step it checks.
         */
        static boolean taskClosed;

        @Implementation
        protected void finishAffinity() {
            // Records the call and still runs the normal shadow behaviour, so isFinishing becomes
            // true just as with a plain finish.
            taskClosed = true;
            super.finishAffinity();
        }
    }

    /**
     * The exit screen starts with the rating stars invisible; once the window is shown the gif
     * plays, after which the stars show and the gif hides. Picking the fourth star presses it but
     * not the fifth, rate now opens a VIEW intent, "later" finishes without closing the task, and
     * exit on a fresh screen closes it.
     */
    @Test
    @Config(shadows = ShadowTaskActivity.class)
    public void exitPlaysTheGifOnceThenRatesLaterAndExit() throws Exception {
        ExitActivity exit = Robolectric.buildActivity(ExitActivity.class).setup().get();
        View stars = exit.findViewById(R.id.liner_rate);
        assertEquals(View.INVISIBLE, stars.getVisibility());
        // The window manager's part: it tells the window it is shown, so the gif starts playing.
        ((ViewRootImpl) exit.getWindow().getDecorView().getViewRootImpl()).dispatchAppVisibility(true);
        // Each round advances the looper clock by 50 ms and real time by 20 ms, for at most 300
        // rounds (15 s of looper time, about 6 s real), stopping as soon as the stars show.
        for (int i = 0; i < 300 && stars.getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertEquals(View.VISIBLE, stars.getVisibility());
        assertEquals(View.INVISIBLE, exit.rate_gif1.getVisibility());

        exit.findViewById(R.id.s4).performClick();
        assertEquals(R.drawable.start_pressed, drawableId(exit.s4));
        assertEquals(R.drawable.start_unpressed, drawableId(exit.s5));
        exit.findViewById(R.id.rate_now).performClick();
        Intent store = shadowOf(exit).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=app.ear.screenshot.capture", store.getDataString());

        // Cleared just before "later" so a true value afterwards could only come from that click.
        ShadowTaskActivity.taskClosed = false;
        exit.findViewById(R.id.later).performClick();
        assertTrue(exit.isFinishing());
        assertFalse(ShadowTaskActivity.taskClosed);

        // A fresh screen is built because the first one is already finishing.
        ExitActivity again = Robolectric.buildActivity(ExitActivity.class).setup().get();
        again.findViewById(R.id.btn_exit).performClick();
        assertTrue(again.isFinishing());
        assertTrue(ShadowTaskActivity.taskClosed);
    }

    /**
     * Rate now with no star shows a toast and starts nothing; after a star is picked it opens a
     * VIEW intent and unpresses the star, so pressing it again without a new pick is refused and
     * the screen stays open.
     */
    @Test
    public void rateNowNeedsAStarEachTime() {
        ExitActivity exit = Robolectric.buildActivity(ExitActivity.class).setup().get();
        exit.findViewById(R.id.rate_now).performClick();
        assertEquals("Please Select at least one Star.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(exit).getNextStartedActivity());

        exit.findViewById(R.id.s1).performClick();
        // Picking a star makes the rating row visible, where it starts invisible until the gif
        // ends.
        assertEquals(View.VISIBLE, exit.findViewById(R.id.liner_rate).getVisibility());
        exit.findViewById(R.id.rate_now).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(exit).getNextStartedActivity().getAction());
        assertEquals(R.drawable.start_unpressed, drawableId(exit.s1));

        // Cleared so the next assertion sees a toast from the second press, not the one left from
        // the first.
        ShadowToast.reset();
        exit.findViewById(R.id.rate_now).performClick();
        assertEquals("Please Select at least one Star.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(exit).getNextStartedActivity());
        assertFalse(exit.isFinishing());
    }

    /**
     * Each page shows only its own kind of file from its own folder, highest number in the name
     * first: the .mp4 in the screenshot folder and the PNG in the recordings folder appear on
     * neither page, and notes.txt is dropped.
     */
    @Test
    public void pagesKeepTheirFileTypesNewestFirst() throws Exception {
        picture(shots, "Screenshot_1700000001000.jpg");
        picture(shots, "Screenshot_1700000004000.png");
        picture(shots, "Screenshot_1700000002000.jpeg");
        picture(shots, "Screenshot_1700000003000.webp");
        file(shots, "notes.txt");
        file(shots, "Screenrecording1700000009000.mp4");
        file(recordings, "Screenrecording1700000001000.mp4");
        file(recordings, "Screenrecording1700000002000.mp4");
        picture(recordings, "Screenshot_1700000009000.png");

        Robolectric.buildActivity(MyCreationActivity.class).setup();
        idle();
        // Written in the order 1, 4, 2, 3 but expected as 4000, 3000, 2000, 1000 across four
        // extensions, so order follows the number in the name, not write order or type.
        assertEquals(Arrays.asList("Screenshot_1700000004000.png", "Screenshot_1700000003000.webp",
                "Screenshot_1700000002000.jpeg", "Screenshot_1700000001000.jpg"), names(SnapShotFragment.storagePathModels));
        assertEquals(Arrays.asList("Screenrecording1700000002000.mp4", "Screenrecording1700000001000.mp4"),
                names(ScreenRecordingFragment.storagePathModels));
    }

    /**
     * The newest picture is deleted from its preview while My Creation is stopped; when My
     * Creation comes back to the front, its grid must hold only the older picture.
     */
    @Test
    public void pictureDeletedInPreviewIsGoneOnReturn() throws Exception {
        File older = picture(shots, "Screenshot_1700000001000.png");
        File newer = picture(shots, "Screenshot_1700000002000.png");
        ActivityController<MyCreationActivity> controller = Robolectric.buildActivity(MyCreationActivity.class).setup();
        idle();
        tap(page(controller.get(), SnapShotFragment.class), 0);
        Activity image = Robolectric.buildActivity(OpenFinalImagePreviewActivity.class,
                shadowOf(controller.get()).getNextStartedActivity()).setup().get();
        // Stops My Creation as the system does while another screen covers it; the preview was not
        // started for a result, so the list can only learn of the deletion on its way back to the
        // front.
        controller.pause().stop();
        image.findViewById(R.id.imageViewVideoDelete).performClick();
        confirmDelete();
        assertTrue(image.isFinishing());
        assertFalse(newer.exists());

        // Runs the return-to-front lifecycle, after which the grid must reflect the files now on
        // disk.
        controller.restart().start().resume();
        idle();
        assertEquals(1, page(controller.get(), SnapShotFragment.class).getAdapter().getItemCount());
        assertEquals(older.getAbsolutePath(), SnapShotFragment.storagePathModels.get(0).getPath());
    }
}
