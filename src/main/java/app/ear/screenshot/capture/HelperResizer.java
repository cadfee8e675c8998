package app.ear.screenshot.capture;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * Sizes views on a 1080-wide design, and holds the values screens hand to each other.
 */
public class HelperResizer {

    public static Uri mUri;
    public static Bitmap mBitmap;
    public static String Image_Path;
    public static TextView mTextView;

    /**
     * Screen size in pixels, read by getheightandwidth.
     */
    public static int width, height;

    /**
     * The design value that stands for the full screen width (set by setHeight), and the design
     * height used when a size is not scaled by the width alone.
     */
    static int designWidth = 1080;
    static final int DESIGN_HEIGHT = 1920;

    public static void FS(Activity activity) {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static void getheightandwidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        width = metrics.widthPixels;
        height = metrics.heightPixels;
    }

    /**
     * Sets the design value that maps to the full screen width: with 1080, setSize(v, 1080, ...)
     * makes v as wide as the screen.
     */
    public static void setHeight(int value) {
        designWidth = value;
    }

    /**
     * w and h are design pixels. With sameRatio both follow the screen width, so the design's
     * proportions stay; otherwise h follows the screen height.
     */
    public static void setSize(View view, int w, int h, boolean sameRatio) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(0, 0);
        }
        params.width = width * w / designWidth;
        params.height = sameRatio ? width * h / designWidth : height * h / DESIGN_HEIGHT;
        view.setLayoutParams(params);
    }

    public static void setMargin(View view, int l, int t, int r, int b, boolean sameRatio) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        ViewGroup.MarginLayoutParams params;
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            params = (ViewGroup.MarginLayoutParams) lp;
        } else if (lp != null) {
            params = new ViewGroup.MarginLayoutParams(lp);
        } else {
            params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        params.leftMargin = width * l / designWidth;
        params.rightMargin = width * r / designWidth;
        params.topMargin = sameRatio ? width * t / designWidth : height * t / DESIGN_HEIGHT;
        params.bottomMargin = sameRatio ? width * b / designWidth : height * b / DESIGN_HEIGHT;
        view.setLayoutParams(params);
    }

    public static float convertDpToPixel(float dp, Context context) {
        return dp * (context.getResources().getDisplayMetrics().densityDpi / 160f);
    }

    public static void setCenterHorizontal(View view) {
        if (view.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            view.setLayoutParams(params);
        }
    }

    public static void Toast(Context context, String text) {
        android.widget.Toast.makeText(context, text, android.widget.Toast.LENGTH_SHORT).show();
    }

    /**
     * True when the text holds at least one character that is not white space.
     */
    public static boolean hasChar(String text) {
        for (int i = 0; i < text.length(); i++) {
            if (!Character.isWhitespace(text.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * The file names in an assets folder, e.g. setList(context, "fonts").
     */
    public static ArrayList<String> setList(Context context, String folder) {
        ArrayList<String> list = new ArrayList<>();
        try {
            list.addAll(Arrays.asList(context.getAssets().list(folder)));
        } catch (IOException e) {
            e.toString();
        }
        return list;
    }

    /**
     * path is relative to assets, e.g. "fonts/name.ttf".
     */
    public static Typeface getTypeface(Context context, String path) {
        return Typeface.createFromAsset(context.getAssets(), path);
    }

    /**
     * Milliseconds as "mm:ss", or "hh:mm:ss" from one hour on: 5000 gives "00:05".
     */
    public static String getDuration(int ms) {
        int seconds = ms / 1000;
        int hours = seconds / 3600;
        int minutes = seconds / 60 % 60;
        seconds = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    /**
     * The length of the video file as a getDuration label; "00:00" when it cannot be read.
     */
    public static String getVideoDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return getDuration(duration == null ? 0 : Integer.parseInt(duration));
        } catch (RuntimeException e) {
            return getDuration(0);
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.toString();
            }
        }
    }
}
