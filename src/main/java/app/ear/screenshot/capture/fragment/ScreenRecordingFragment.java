/*
 * Lists the .mp4 files in the app's ScreenRecording folder and shows them as a two-column grid,
 * opening a preview screen when one is tapped. onCreateView picks the folder by platform level and
 * creates it if needed. It then refills the static storagePathModels list, sorts it and hands it
 * to ScreenshotVideoAdapter, which calls back into folderclick with the tapped path. Because the
 * list is static, every instance of this fragment shares it, and each new view replaces its
 * contents.
 */
package app.ear.screenshot.capture.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ear.screenshot.capture.Adapter.ScreenshotVideoAdapter;
import app.ear.screenshot.capture.Model.StoragePathModel;
import app.ear.screenshot.capture.R;
import app.ear.screenshot.capture.VideopreviewcreationActivity;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;

public class ScreenRecordingFragment extends Fragment implements ScreenshotVideoAdapter.Adapterclick {

    RecyclerView recyclerViewScreenRecordingVideo;
    String folderName, folderPath;
    ScreenshotVideoAdapter screenshotVideoAdapter;
    /**
     * Shared across instances and read by the adapter; it holds the absolute paths of the videos
     * found by the last onCreateView.
     */
    public static ArrayList<StoragePathModel> storagePathModels = new ArrayList<>();

    public ScreenRecordingFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_screen_recorder_video, container, false);
        recyclerViewScreenRecordingVideo = rootView.findViewById(R.id.recyclerViewScreenRecordingVideo);
        // The folder sits under a directory named after the app label, so the result has the form
        // <app label>/ScreenRecording.
        folderName = getResources().getString(R.string.app_name) + "/ScreenRecording";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            folderPath = createFolder(getContext(), folderName);
        } else {
            folderPath = createFolderForBelow10(folderName);
        }

        // Cleared first so that recreating the view does not append the same files a second time.
        storagePathModels.clear();
        File file = new File(folderPath);
        FilenameFilter video_filter = new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return (name.endsWith(".mp4"));
            }
        };
        // listFiles returns null when the folder is missing or unreadable, and the check below
        // turns that into an empty grid.
        File[] videoFile = file.listFiles(video_filter);
        if (videoFile != null && videoFile.length != 0) {
            for (int i = 0; i < videoFile.length; i++) {
                storagePathModels.add(new StoragePathModel(videoFile[i].getAbsolutePath()));
            }
        }
        screenshotVideoAdapter = new ScreenshotVideoAdapter(getContext(), storagePathModels, this);

        recyclerViewScreenRecordingVideo.setLayoutManager(new GridLayoutManager(getContext(), 2));
        recyclerViewScreenRecordingVideo.setAdapter(screenshotVideoAdapter);

        // The sort runs after the adapter already holds the list, so notifyDataSetChanged is what
        // makes the grid redraw in sorted order.
        Collections.sort(storagePathModels, StoragePathModel.imageurl);
        screenshotVideoAdapter.notifyDataSetChanged();

        return rootView;
    }

    /**
     * Used below Android 10: the folder sits directly under the external storage root, and the
     * path is returned even if mkdirs did not create it.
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
     * Used from Android 10 on: the folder sits inside the public Pictures directory, is created
     * with mkdirs if absent, and its path is returned even if creation did not succeed.
     */
    public static String createFolder(Context context, String folderName) {
        String path = String.valueOf(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES + File.separator + "/" + folderName));
        File file = new File(path);
        if (!file.exists()) file.mkdirs();
        return file.getAbsolutePath();
    }

    @Override
    public String folderclick(String path) {
        Intent intent = new Intent(getContext(), VideopreviewcreationActivity.class);
        intent.putExtra("videopath", path);
        intent.putExtra("screenshotvideocreation", "screenshotvideocreation");
        getActivity().startActivityForResult(intent, 101);
        return null;
    }
}
