/*
 * share turns the path into a content URI under the app's FileProvider authority, grants read
 * access to it and sends it through a chooser. delete removes the file straight from storage.
 */
package app.ear.screenshot.capture;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Share and delete for a saved screenshot or recording.
 */
public class Screenshot_help {

    public static void share(Activity activity, String path) {
        Uri uri = FileProvider.getUriForFile(activity, "app.ear.screenshot.capture.provider", new File(path));
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The path is lowercased before the test, so "clip.MP4" is also sent as video; any other
        // ending is sent as an image.
        intent.setType(path.toLowerCase().endsWith(".mp4") ? "video/*" : "image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, "Share via"));
    }

    /**
     * Returns whether the file was deleted.
     */
    public static boolean delete(Activity activity, String path) {
        return new File(path).delete();
    }
}
