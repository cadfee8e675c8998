package app.ear.screenshot.capture.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import app.ear.screenshot.capture.OpenFinalImagePreviewActivity;
import app.ear.screenshot.capture.OpenModifyImageActivity;
import app.ear.screenshot.capture.OpenOptionActivity;
import app.ear.screenshot.capture.R;
import app.ear.screenshot.capture.fragment.SnapShotFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Takes one screenshot through the MediaProjection grant, with the settings that
 * ScreenSnapShotActivity puts in the static fields below.
 */
public class ScreenShotUtil {

    public static String actionaftercapture = "Open Option";
    public static String imageformatetext = "JPEG";
    public static int imagequailty = 100;
    public static boolean statusbaronoff = false;
    public static boolean naviagtiononoff = false;
    public static int statusbarheight = 0;
    public static int navigationbarheight = 0;
    static VirtualDisplay mVirtualDisplay;

    public static void takeScreenshot(final Context context, Integer resultCode, Intent data, final ImageView floating) {
        MediaProjectionManager projectionManager = (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        final MediaProjection mediaProjection = projectionManager.getMediaProjection(resultCode, data);

        final int width = VideoRecorderUtil.DISPLAY_WIDTH_SCRRENSHOT;
        final int height = VideoRecorderUtil.DISPLAY_HEIGHT_SCRRENSHOT;
        ImageReader imageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);
        // The listener is set before the virtual display exists, so its first frame is not missed.
        imageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(ImageReader reader) {
                Image image = reader.acquireLatestImage();
                if (image == null)
                    return;
                // A row may hold padding after the last pixel: the bitmap is made as wide as the
                // row, then cut to the display width.
                Image.Plane plane = image.getPlanes()[0];
                ByteBuffer buffer = plane.getBuffer();
                int pixelStride = plane.getPixelStride();
                int rowPadding = plane.getRowStride() - pixelStride * width;
                Bitmap bitmap = Bitmap.createBitmap(width + rowPadding / pixelStride, height, Bitmap.Config.ARGB_8888);
                bitmap.copyPixelsFromBuffer(buffer);
                image.close();

                reader.setOnImageAvailableListener(null, null);
                mVirtualDisplay.release();
                mediaProjection.stop();

                File file = saveBitmap(context, cutBars(Bitmap.createBitmap(bitmap, 0, 0, width, height)));
                floating.setVisibility(View.VISIBLE);
                actionAfterCapture(context, file.getAbsolutePath());
            }
        }, new Handler(Looper.getMainLooper()));
        mVirtualDisplay = mediaProjection.createVirtualDisplay("screenshot", width, height,
                VideoRecorderUtil.mScreenDensity_SCRRENSHOT, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                imageReader.getSurface(), null, null);
    }

    /**
     * Cuts the top statusbarheight rows when statusbaronoff and the bottom navigationbarheight
     * rows when naviagtiononoff.
     */
    public static Bitmap cutBars(Bitmap bitmap) {
        int top = statusbaronoff ? statusbarheight : 0;
        int bottom = naviagtiononoff ? navigationbarheight : 0;
        return Bitmap.createBitmap(bitmap, 0, top, bitmap.getWidth(), bitmap.getHeight() - top - bottom);
    }

    /**
     * Writes the bitmap as "Screenshot_<millis>" into the Screenshot folder, in the format
     * imageformatetext ("JPEG", "PNG", "WEBP") at quality imagequailty.
     */
    public static File saveBitmap(Context context, Bitmap bitmap) {
        Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        String ext = ".jpg";
        if (imageformatetext.equals("PNG")) {
            format = Bitmap.CompressFormat.PNG;
            ext = ".png";
        } else if (imageformatetext.equals("WEBP")) {
            format = Bitmap.CompressFormat.WEBP;
            ext = ".webp";
        }
        File file = new File(createFolder(context), "Screenshot_" + System.currentTimeMillis() + ext);
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(format, imagequailty, out);
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * The folder the screenshots go to, made when missing: the one My Creation lists.
     */
    public static String createFolder(Context context) {
        String folderName = context.getResources().getString(R.string.app_name) + "/Screenshot";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            return SnapShotFragment.createFolder(context, folderName);
        return SnapShotFragment.createFolderForBelow10(folderName);
    }

    /**
     * Opens the screen chosen as the action after capture with the saved file; "No Action" opens
     * none.
     */
    public static void actionAfterCapture(Context context, String path) {
        Class<?> next;
        if (actionaftercapture.equals("Open Option"))
            next = OpenOptionActivity.class;
        else if (actionaftercapture.equals("Open Edit"))
            next = OpenModifyImageActivity.class;
        else if (actionaftercapture.equals("Open Preview"))
            next = OpenFinalImagePreviewActivity.class;
        else
            return;
        Intent intent = new Intent(context, next);
        intent.putExtra("scrrenshotimagepath", path);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
