/*
 * Lists the app's saved screen recordings (.mp4 files) in a two-column grid. The folder path
 * depends on the Android version: Android 10 and later use a subfolder of the public Pictures
 * directory, older versions a folder at the root of external storage. onResume rebuilds the shared
 * static list from the folder each time and gives a new adapter to the grid, so files added or
 * removed elsewhere appear on return. onCreate asks for the storage permission if it is missing.
 */
package app.ear.screenshot.capture;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ear.screenshot.capture.Adapter.ScreenshotImageAdapter;
import app.ear.screenshot.capture.Model.StoragePathModel;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

public class ScreenRecorderVideoActivity extends AppCompatActivity {


    /**
     * Request code sent with the storage permission request and matched in
     * onRequestPermissionsResult.
     */
    private static final int STORAGE_PERMISSION_CODE = 101;
    ScreenshotImageAdapter screenshotImageAdapter;
    RecyclerView recyclerViewScreenRecordingVideo;
    ImageView imageViewBack, imageViewSave;

    /**
     * Static and shared: each resume clears and refills it, and the adapter is given this same
     * list.
     */
    public static ArrayList<StoragePathModel> storagePathModels = new ArrayList<>();

    String foldername;
    String folderPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_recorder_video);
        HelperResizer.FS(this);

        recyclerViewScreenRecordingVideo = findViewById(R.id.recyclerViewScreenRecordingVideo);
        imageViewSave = findViewById(R.id.imageViewSave);
        imageViewBack =findViewById(R.id.imageViewBack);

        // This screen has no save action, so the toolbar's save icon is hidden.
        imageViewSave.setVisibility(View.GONE);

        // Asked once per screen: the request is asynchronous and onResume lists at once. Closing
        // the permission dialog resumes the activity again, which reruns the listing.
        checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, STORAGE_PERMISSION_CODE);

        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Evaluates to "<app_name>/ScreenRecording".
        foldername = getResources().getString(R.string.app_name) + "/ScreenRecording";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            folderPath = createFolder(this, foldername);
        } else {
            folderPath = createFolderBelow10(foldername);
        }

        // Cleared before refilling so a return to this screen does not show duplicate entries.
        storagePathModels.clear();

        File folder = new File(folderPath);

        File[] files = folder.listFiles(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                // The match is case-sensitive: "clip.mp4" is listed, "clip.MP4" is not.
                return name.endsWith(".mp4");

            }
        });

        // listFiles returns null when the folder can't be read
        if (files != null && files.length != 0) {
            // Files appear in the order listFiles returns, which java.io.File does not specify.
            for (int i = 0; i < files.length; i++) {
                storagePathModels.add(new StoragePathModel(files[i].getAbsolutePath()));
            }
        }
        // A new adapter and a two-column grid manager are set on each resume, replacing the
        // previous ones.
        screenshotImageAdapter = new ScreenshotImageAdapter(this, storagePathModels);
        recyclerViewScreenRecordingVideo.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerViewScreenRecordingVideo.setAdapter(screenshotImageAdapter);


    }

    /**
     * Requests the permission only when it is denied; if it is already granted, nothing happens.
     */
    public void checkPermission(String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == STORAGE_PERMISSION_CODE && grantResults.length > 0) {
            int result = grantResults[0];
        }
    }


    /**
     * Builds the path from the external storage root plus "/" and the folder name; mkdirs also
     * creates missing parents, and the path is returned whether or not creation succeeds.
     */
    public static String createFolderBelow10(String foldername) {
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() +
                "/" + foldername);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }

    /**
     * Creates the folder and any missing parents if absent and returns its absolute path either
     * way.
     */
    public static String createFolder(Context context, String folderName) {
        // Resolves to "Pictures/<app_name>/ScreenRecording", the folder the service records to.
        String absPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES + File.separator + folderName).getAbsolutePath();
        File file = new File(absPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
