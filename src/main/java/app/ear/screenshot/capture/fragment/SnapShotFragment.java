/*
 * Shows the images in the app's Screenshot folder as a two-column grid, working like the screen
 * recording list but with no tap callback. onCreateView chooses the folder by platform level and
 * creates it if needed. It then refills the static storagePathModels list with matching files,
 * sorts it and binds it to ScreenshotImageAdapter.
 */
package app.ear.screenshot.capture.fragment;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ear.screenshot.capture.Adapter.ScreenshotImageAdapter;
import app.ear.screenshot.capture.Model.StoragePathModel;
import app.ear.screenshot.capture.R;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;

public class SnapShotFragment extends Fragment {

    RecyclerView recyclerViewScreenRecordingVideo;
    String folderName, folderPath;
    ScreenshotImageAdapter screenshotImageAdapter;
    /**
     * A separate static list from the recording fragment's; all instances of this fragment share
     * it, and each view creation replaces its contents.
     */
    public static ArrayList<StoragePathModel> storagePathModels = new ArrayList<>();

    public SnapShotFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_screen_recorder_video, container, false);
        recyclerViewScreenRecordingVideo = rootView.findViewById(R.id.recyclerViewScreenRecordingVideo);
        folderName = getResources().getString(R.string.app_name) + "/Screenshot";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            folderPath = createFolder(getContext(), folderName);
        } else {
            folderPath = createFolderForBelow10(folderName);
        }

        // Cleared so that recreating the view does not add the same images twice.
        storagePathModels.clear();
        File file = new File(folderPath);
        FilenameFilter filter = new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                // endsWith is case-sensitive, so a file named shot.PNG is left out of the grid.
                return (name.endsWith(".jpg") || name.endsWith(".png") || name.endsWith(".jpeg") || name.endsWith(".webp"));
            }
        };
        // Null when the folder is missing or unreadable; the grid then stays empty.
        File[] pictureFile = file.listFiles(filter);
        if (pictureFile != null && pictureFile.length != 0) {
            for (int i = 0; i < pictureFile.length; i++) {
                storagePathModels.add(new StoragePathModel(pictureFile[i].getAbsolutePath()));
            }
        }
        screenshotImageAdapter = new ScreenshotImageAdapter(getContext(), storagePathModels);

        recyclerViewScreenRecordingVideo.setLayoutManager(new GridLayoutManager(getContext(), 2));
        recyclerViewScreenRecordingVideo.setAdapter(screenshotImageAdapter);

        // Sorting happens after binding, so the adapter must be notified before it shows the new
        // order.
        Collections.sort(storagePathModels, StoragePathModel.imageurl);
        screenshotImageAdapter.notifyDataSetChanged();

        return rootView;
    }

    /**
     * Below Android 10 the folder sits directly under the external storage root and is created if
     * absent; the path is returned either way.
     */
    public static String createFolderForBelow10(String folderName) {
        File f = new File(Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/" + folderName);
        if (!f.exists()) {
            f.mkdirs();
        }
        return f.getAbsolutePath();
    }

    /**
     * From Android 10 on the folder sits inside the public Pictures directory, and the path is
     * returned even if mkdirs did not create it.
     */
    public static String createFolder(Context context, String folderName) {
        String path = String.valueOf(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES + File.separator + "/" + folderName));
        File file = new File(path);
        if (!file.exists()) file.mkdirs();
        return file.getAbsolutePath();
    }
}
