/*
 * Robolectric tests with native graphics that write a real 400x300 grey PNG and drive Open Option,
 * the final preview, the editor with its crop, sticker and text screens, and the crop-from-URI
 * screen. Screens started normally are popped from the started-activity queue; screens started for
 * a result are built from their request intent, and returnTo hands their result back. Several
 * screens share static fields (bitmaps, the text view being edited, the crop URI, the save
 * format), so the @Before method resets them for each test. tap lets two seconds of looper time
 * pass before every click, and waitFor keeps advancing the looper and real time until a condition
 * holds.
 */
package app.ear.screenshot.capture;

import static org.junit.Assert.*;
import static android.view.MotionEvent.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.*;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import app.ear.screenshot.capture.sticker.StickerOnImageActivity;
import app.ear.screenshot.capture.sticker.TextOnImageActivity2;
import app.ear.screenshot.capture.util.ScreenShotUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Open Option, the final preview, the editor and the crop from a URI. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorTest {

    /**
     * Robolectric's application context, used to build intents, find the screenshot folder and
     * open shared URIs.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Request intent of the screen most recently started for a result, kept by startedForResult so
     * returnTo can deliver the result under the same request.
     */
    private Intent request;

    @Before
    public void reset() throws Exception {
        // As on a device, Pictures lies in external storage (FileProvider's root), new for each test.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // Clears FileProvider's static map through reflection, so its next lookup is built from
        // the external storage folder just set for this test rather than one cached from an
        // earlier test.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // Save format and quality are static and would otherwise carry over between tests; fixed
        // here so saved output does not depend on test order.
        ScreenShotUtil.imageformatetext = "JPEG";
        ScreenShotUtil.imagequailty = 100;
        // Clears the static bitmaps, text views, URI and path shared by the editor and helper,
        // which would otherwise leak from one test into the next.
        OpenModifyImageActivity.mBitmap = HelperResizer.mBitmap = null;
        OpenModifyImageActivity.currentEditText = HelperResizer.mTextView = null;
        HelperResizer.mUri = null;
        HelperResizer.Image_Path = null;
    }

    /** A real 400x300 grey picture in the app's Screenshot folder. */
    private String picture() throws Exception {
        // Grey 0xff808080 has red, green and blue all 128, which the save test counts as picture
        // pixels.
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff808080);
        // The nanoTime in the name gives each call its own file, so a test that deletes one
        // picture does not affect another.
        File file = new File(ScreenShotUtil.createFolder(context), "Picture_" + System.nanoTime() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) { bitmap.compress(Bitmap.CompressFormat.PNG, 100, out); }
        return file.getAbsolutePath();
    }

    private <T extends Activity> T start(Class<T> cls, String path) {
        // Every screen here takes the picture path from this one extra; null is passed when a
        // screen gets its input elsewhere, as the crop-from-URI test does.
        return Robolectric.buildActivity(cls, new Intent(context, cls).putExtra("scrrenshotimagepath", path)).setup().get();
    }

    private static void idle() {
        // Unlike plain idling, moves the looper clock forward by 100 ms, so tasks posted with a
        // short delay also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds, each 100 ms of looper time then a 20 ms real sleep (20 s looper,
        // about 4 s real), after which the final assertion fails if the condition never held.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++, Thread.sleep(20)) idle();
        assertTrue(done.getAsBoolean());
    }

    /** Open Option ignores taps within a second of the last. */
    private static void tap(Activity activity, int id) {
        // Two seconds is beyond the one-second window, so every click is taken as a fresh tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        activity.findViewById(id).performClick();
    }

    private static Intent next(Activity activity, Class<?> expected) {
        // Pops the next started intent and checks its target class; the intent is returned for its
        // extras or to build the next screen.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static Bitmap shown(Activity editor) {
        // The cast throws if the editor's image view holds anything other than a BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.imageViewEdit)).getDrawable()).getBitmap();
    }

    private <T extends Activity> T startedForResult(Activity caller, Class<T> cls) {
        request = shadowOf(caller).getNextStartedActivityForResult().intent;
        assertEquals(cls.getName(), request.getComponent().getClassName());
        return Robolectric.buildActivity(cls, request).setup().get();
    }

    private void returnTo(Activity caller, Activity callee) {
        assertTrue(callee.isFinishing());
        // Delivers the callee's code and data to the caller as onActivityResult would receive
        // them, then idles so posted UI updates run.
        shadowOf(caller).receiveResult(request, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
        idle();
    }

    private static float[] matrix(ImageView image) {
        // The nine values of the 3x3 image matrix, indexed with Matrix.MSCALE_X, MTRANS_X and the
        // like.
        float[] values = new float[9];
        image.getImageMatrix().getValues(values);
        return values;
    }

    private static void touch(View view, int action, float... xy) {
        // Each x,y pair becomes one pointer; the pointer id array has two entries, which covers
        // the one- and two-finger events used here.
        PointerCoords[] coords = new PointerCoords[xy.length / 2];
        for (int i = 0; i < coords.length; i++) {
            coords[i] = new PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Down and event time 0, no meta state, precision 1, and zero device, edge, source and
        // flags; only action and coordinates vary.
        view.dispatchTouchEvent(obtain(0, 0, action, coords.length, new int[]{0, 1}, coords, 0, 1, 1, 0, 0, 0, 0));
    }

    /**
     * Open Option shares the picture, saves to the final preview, and on a second screen back and
     * delete each lead to the exit screen, delete removing the file, while cancel just finishes.
     */
    @Test
    public void openOptionEditsSharesSavesDeletesCancelsAndBacks() throws Exception {
        String path = picture();
        OpenOptionActivity option = start(OpenOptionActivity.class, path);
        // The picture loads into a static image view, so the test waits until a drawable is set
        // before acting.
        waitFor(() -> OpenOptionActivity.imageViewEditPreview.getDrawable() != null);
        tap(option, R.id.linearSharePreview);
        // Sharing goes through a chooser whose real send intent is in EXTRA_INTENT; its stream is
        // opened through the content resolver and decoded to prove the 400-pixel-wide picture is
        // what is shared.
        Intent send = shadowOf(option).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        try (InputStream in = context.getContentResolver().openInputStream(send.getParcelableExtra(Intent.EXTRA_STREAM))) {
            assertEquals(400, BitmapFactory.decodeStream(in).getWidth());
        }
        tap(option, R.id.imageViewSave);
        assertEquals(path, next(option, OpenFinalImagePreviewActivity.class).getStringExtra("scrrenshotimagepath"));

        // A second screen on the same file, since the first has already moved on to the preview.
        OpenOptionActivity second = start(OpenOptionActivity.class, path);
        tap(second, R.id.imageViewBack);
        next(second, ExitActivity.class);
        tap(second, R.id.linearDeletePreview);
        assertFalse(new File(path).exists());
        next(second, ExitActivity.class);
        // Cancel finishes the screen without starting another.
        tap(second, R.id.linearCancel);
        assertTrue(second.isFinishing());
    }

    /**
     * Pinch zooms and drag pans the final preview, share sends an image type, and delete through
     * the dialog removes the file and finishes; on a missing file delete is refused with a toast
     * and only back closes the screen.
     */
    @Test
    public void finalPreviewZoomsDragsSharesAndDeletesThroughDialog() throws Exception {
        String path = picture();
        OpenFinalImagePreviewActivity preview = start(OpenFinalImagePreviewActivity.class, path);
        ImageView image = preview.findViewById(R.id.mainImagePreview);
        waitFor(() -> image.getDrawable() != null);
        float[] before = matrix(image);
        touch(image, ACTION_DOWN, 100, 200);
        // Pointer index 1 is shifted into the action bits, so the second finger is the one
        // reported as going down.
        touch(image, ACTION_POINTER_DOWN | 1 << ACTION_POINTER_INDEX_SHIFT, 100, 200, 300, 200);
        // Fingers start 200 px apart at x 100 and 300 and each moves 20 px outward per step; after
        // 5 steps they are at 0 and 400, 400 px apart, so the scale must grow by more than 1.5.
        for (int i = 1; i <= 5; i++) touch(image, ACTION_MOVE, 100 - 20 * i, 200, 300 + 20 * i, 200);
        float[] after = matrix(image);
        assertTrue("pinch zooms in", after[Matrix.MSCALE_X] > before[Matrix.MSCALE_X] * 1.5f);
        // A new single-finger down ends the pinch; a move of (30, 40) must shift the translation
        // by exactly that, within half a pixel.
        touch(image, ACTION_DOWN, 100, 100);
        touch(image, ACTION_MOVE, 130, 140);
        float[] dragged = matrix(image);
        assertEquals(after[Matrix.MTRANS_X] + 30, dragged[Matrix.MTRANS_X], 0.5f);
        assertEquals(after[Matrix.MTRANS_Y] + 40, dragged[Matrix.MTRANS_Y], 0.5f);

        tap(preview, R.id.imageViewVideoShare);
        Intent send = shadowOf(preview).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND + " image/*", send.getAction() + " " + send.getType());

        tap(preview, R.id.imageViewVideoDelete);
        ShadowDialog.getLatestDialog().findViewById(R.id.imageViewDelete).performClick();
        assertFalse(new File(path).exists());
        assertTrue(preview.isFinishing());
        // Now the file is gone:
        OpenFinalImagePreviewActivity missing = start(OpenFinalImagePreviewActivity.class, path);
        // Deleting a file that no longer exists must show a toast and leave this screen open.
        tap(missing, R.id.imageViewVideoDelete);
        ShadowDialog.getLatestDialog().findViewById(R.id.imageViewDelete).performClick();
        assertEquals("Image not delete", ShadowToast.getTextOfLatestToast());
        assertFalse(missing.isFinishing());
        tap(missing, R.id.imageViewBack);
        assertTrue(missing.isFinishing());
    }

    /**
     * Cropping is first cancelled and leaves the same bitmap, then rotated and saved; a sticker
     * and a blue text are added, the text is edited in place, and the saved file must show
     * picture, sticker and text at the cropped size.
     */
    @Test
    public void editCropStickerTextSaveWritesOverlaidCrop() throws Exception {
        OpenOptionActivity option = start(OpenOptionActivity.class, picture());
        tap(option, R.id.linearEditPreview);
        OpenModifyImageActivity editor = Robolectric.buildActivity(OpenModifyImageActivity.class,
                next(option, OpenModifyImageActivity.class)).setup().get();

        // Kept to prove the cancelled crop leaves the very same bitmap object both shown and
        // stored.
        Bitmap original = OpenModifyImageActivity.mBitmap;
        tap(editor, R.id.buttonCrop);
        CaptureImageCropActivity crop = startedForResult(editor, CaptureImageCropActivity.class);
        tap(crop, R.id.imageViewBack); // cancelled: the picture stays
        returnTo(editor, crop);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());
        assertSame(original, shown(editor));
        assertSame(original, OpenModifyImageActivity.mBitmap);
        tap(editor, R.id.buttonCrop);
        crop = startedForResult(editor, CaptureImageCropActivity.class);
        // Rotate then save turns the 400x300 picture into 300x400, and the editor must show the
        // bitmap it now stores.
        tap(crop, R.id.imageViewRotate);
        tap(crop, R.id.imageViewSave);
        returnTo(editor, crop);
        assertSame(OpenModifyImageActivity.mBitmap, shown(editor));
        assertEquals("300x400", shown(editor).getWidth() + "x" + shown(editor).getHeight());

        tap(editor, R.id.buttonSticker);
        StickerOnImageActivity sticker = startedForResult(editor, StickerOnImageActivity.class);
        RecyclerView grid = sticker.findViewById(R.id.recyclerViewArtList);
        grid.findViewHolderForAdapterPosition(1).itemView.performClick(); // sticker_2.png, green
        returnTo(editor, sticker);
        FrameLayout frame = editor.findViewById(R.id.frameEdit);
        // The frame holds the picture plus one placed sticker.
        assertEquals(2, frame.getChildCount());

        tap(editor, R.id.buttonText);
        TextOnImageActivity2 text = startedForResult(editor, TextOnImageActivity2.class);
        EditText edit = text.findViewById(R.id.autoFitEditText);
        edit.setText("Hi");
        tap(text, R.id.imageViewTextSelectColor);
        text.onColorSelected(0, Color.BLUE); // as the picker does
        tap(text, R.id.imageViewTextSelectStyle);
        Dialog fonts = ShadowDialog.getLatestDialog();
        idle();
        GridView list = fonts.findViewById(R.id.stylelist);
        // Picking font 1 must close the dialog and give the edit text a typeface different from
        // font 0's.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertFalse(fonts.isShowing());
        assertNotSame(((TextView) list.getChildAt(0)).getTypeface(), edit.getTypeface());
        tap(text, R.id.imageViewDone);
        returnTo(editor, text);
        // Third child of the frame, after picture and sticker; text and colour are joined so one
        // assertion checks both.
        TextView placed = (TextView) frame.getChildAt(2);
        assertEquals("Hi" + Color.BLUE, placed.getText().toString() + placed.getCurrentTextColor());

        // Clicking placed text makes it the current text and reopens the text screen for a result,
        // prefilled with its text and colour; the change must replace the text in place rather
        // than add a child.
        placed.performClick();
        assertSame(placed, OpenModifyImageActivity.currentEditText);
        TextOnImageActivity2 again = startedForResult(editor, TextOnImageActivity2.class);
        EditText edit2 = again.findViewById(R.id.autoFitEditText);
        assertEquals("Hi" + Color.BLUE, edit2.getText().toString() + edit2.getCurrentTextColor());
        edit2.setText("WWW");
        tap(again, R.id.imageViewDone);
        returnTo(editor, again);
        assertEquals("WWW", placed.getText().toString());

        tap(editor, R.id.buttonSave);
        String saved = next(editor, OpenFinalImagePreviewActivity.class).getStringExtra("scrrenshotimagepath");
        // The saved picture goes into the same screenshot folder the app creates.
        assertEquals(ScreenShotUtil.createFolder(context), new File(saved).getParent());
        Bitmap out = BitmapFactory.decodeFile(saved);
        assertEquals("300x400", out.getWidth() + "x" + out.getHeight());
        // Scans all 300x400 = 120000 pixels: green for the sticker, blue for the text, within 12
        // of grey 128 for the picture; more than 1000, 50 and 60000 of each (half the image for
        // grey) must be found.
        int green = 0, blue = 0, grey = 0;
        for (int i = 0; i < 300 * 400; i++) {
            // i % 300 gives x and i / 300 gives y, walking the picture row by row.
            int p = out.getPixel(i % 300, i / 300), r = Color.red(p), g = Color.green(p), b = Color.blue(p);
            if (g > 130 && r < 100 && b < 100) green++;
            if (b > 180 && r < 80 && g < 80) blue++;
            if (Math.abs(r - 128) + Math.abs(g - 128) + Math.abs(b - 128) < 12) grey++;
        }
        assertTrue(green + " sticker, " + blue + " text, " + grey + " picture", green > 1000 && blue > 50 && grey > 60000);
        // Reopening the saved file proves the final preview can decode it.
        ImageView opened = start(OpenFinalImagePreviewActivity.class, saved).findViewById(R.id.mainImagePreview);
        waitFor(() -> opened.getDrawable() != null);
    }

    @Test
    public void cropFromUriLeavesScreenFittedCrop() throws Exception {
        // This host has no EGL to tell the GPU's texture limit: the cropper gets its own fallback.
        Field max = Class.forName("com.canhub.cropper.BitmapUtils").getDeclaredField("mMaxTextureSize");
        max.setAccessible(true);
        // Set before the screen opens so the cropper uses 2048 as its texture limit.
        max.setInt(null, 2048);
        // The crop screen reads its input from this static URI, which is why the path extra is
        // null.
        HelperResizer.mUri = Uri.fromFile(new File(picture()));
        CaptureImageCropActivity2 crop = start(CaptureImageCropActivity2.class, null);
        // Done is tapped each round because the picture may not be loaded yet; the loop ends once
        // the screen finishes.
        waitFor(() -> {
            tap(crop, R.id.imageViewDone);
            return crop.isFinishing();
        });
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        // The result keeps the 400x300 aspect at the helper's width: with width 1080, say, the
        // height is 810.
        assertEquals(HelperResizer.width * 3 / 4, HelperResizer.mBitmap.getHeight());
        assertEquals(HelperResizer.width, HelperResizer.mBitmap.getWidth());
    }

    @Test
    public void unreadablePictureHasNoCropAndBlankTextIsRefused() throws Exception {
        // No picture can be read from this path, so the editor has nothing to crop.
        OpenModifyImageActivity editor = start(OpenModifyImageActivity.class, "/none.png");
        tap(editor, R.id.buttonCrop);
        CaptureImageCropActivity crop = startedForResult(editor, CaptureImageCropActivity.class);
        // Saving with nothing loaded shows a toast and keeps the crop screen open.
        tap(crop, R.id.imageViewSave);
        assertEquals("Unable to Crop", ShadowToast.getTextOfLatestToast());
        assertFalse(crop.isFinishing());

        tap(editor, R.id.buttonText);
        TextOnImageActivity2 text = startedForResult(editor, TextOnImageActivity2.class);
        EditText edit = text.findViewById(R.id.autoFitEditText);
        // Both an empty string and whitespace only are refused: done shows the toast and the text
        // screen stays open.
        for (String blank : new String[]{"", " \n\t "}) {
            edit.setText(blank);
            tap(text, R.id.imageViewDone);
            assertEquals("Your written text is invalid", ShadowToast.getTextOfLatestToast());
            assertFalse(text.isFinishing());
        }
        // The starting size is kept so the long line, after idling, must have shrunk the text and
        // must fit the box's height inside its padding.
        float size = edit.getTextSize();
        edit.setText("A long line of words that cannot fit the box at its first size, so it must shrink again and again.");
        idle();
        assertTrue(edit.getTextSize() < size);
        assertTrue(edit.getLayout().getHeight() <= edit.getHeight() - edit.getCompoundPaddingTop() - edit.getCompoundPaddingBottom());
    }
}
