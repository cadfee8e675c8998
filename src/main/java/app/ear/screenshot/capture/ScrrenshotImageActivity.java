/*
 * Lists the image files in the app's Screenshot folder as a two-column grid, and offers a back
 * button. The folder is created if missing and read again on every onResume, so the grid picks up
 * images saved while the screen was hidden. Its files fill the static storagePathModels list,
 * which is cleared first and then handed to a new ScreenshotImageAdapter. The storage permission
 * is requested once in onCreate, and the listing does not wait for the answer.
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

import androidx.annotation.NonNull;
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

public class ScrrenshotImageActivity extends AppCompatActivity {
    RecyclerView  recyclerViewScreenRecordingVideo;
    ImageView imageViewBack,imageViewSave;
    String foldername,folderPath;
    private static final int STORAGE_PERMISSION_CODE=101;
    ScreenshotImageAdapter screenshotImageAdapter;
    /**
     * Static, so it outlives the activity; each onResume empties and refills it, so it always
     * holds the most recent listing.
     */
    public static ArrayList<StoragePathModel> storagePathModels = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_recorder_video);

        HelperResizer.FS(this);


        recyclerViewScreenRecordingVideo=findViewById(R.id.recyclerViewScreenRecordingVideo);
        imageViewBack=findViewById(R.id.imageViewBack);
        imageViewSave=findViewById(R.id.imageViewSave);

             // The layout has a save button that this screen keeps hidden.
             imageViewSave.setVisibility(View.GONE);

        // Asked once per screen. The request is asynchronous, so onResume does not wait for the
        // answer; when the dialog closes, onResume runs again and lists the folder afresh.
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
        // With an app_name of "Foo" this gives "Foo/Screenshot", a path relative to the base
        // directory chosen below.
        foldername = getResources().getString(R.string.app_name) + "/Screenshot";
        // From API 29 (Q) the folder sits under the public Pictures directory; below that it sits
        // under the external storage root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            folderPath =   createFolder(this, foldername);
        } else {
            folderPath = createFolderBelow10(foldername);
        }





        // Emptying the list first keeps a second resume from listing every file twice.
        storagePathModels.clear();
        File[] files = new File(folderPath).listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                // endsWith is case-sensitive, so a file named "shot.JPG" is left out of the grid.
                return name.endsWith(".jpg")||name.endsWith(".png")||name.endsWith(".jpeg")||name.endsWith(".webp");
            }
        });
        // listFiles returns null when the folder can't be read
        if (files != null && files.length != 0) {
            for (int i = 0; i < files.length; i++) {
                storagePathModels.add(new StoragePathModel(files[i].getAbsolutePath()));
            }
        }



        // A new adapter and layout manager are set on every resume, so the grid always matches the
        // list that was just rebuilt.
        screenshotImageAdapter = new ScreenshotImageAdapter(ScrrenshotImageActivity.this,storagePathModels);
        recyclerViewScreenRecordingVideo.setLayoutManager(new GridLayoutManager(ScrrenshotImageActivity.this, 2));
        recyclerViewScreenRecordingVideo.setAdapter(screenshotImageAdapter);




    }


    /**
     * Asks only while the permission is denied; if it is already granted, nothing happens.
     */
    public void checkPermission(String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        }
    }

    /**
     * No action follows the answer; the folder is listed again by the onResume that runs when the
     * dialog closes.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case STORAGE_PERMISSION_CODE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0) {
                    return;
                }
            }
        }
    }

    /**
     * Builds the path by joining with "/". The mkdirs result is ignored, so a folder that could
     * not be created still has its path returned.
     */
    public static String createFolderBelow10(String folderName) {
        File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + folderName);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder.getAbsolutePath();
    }

    /**
     * Resolves folderName under the public Pictures directory, where the app saves. The path is
     * returned even if mkdirs fails.
     */
    public static String createFolder(Context context, String folderName) {
        File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES + File.separator + folderName);
        File folder = new File(path.getAbsolutePath());
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder.getAbsolutePath();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }


}
