/*
 * Shows saved screenshots as a grid of thumbnails. Tapping a thumbnail opens
 * OpenFinalImagePreviewActivity for that image. Each StoragePathModel supplies a path. Glide loads
 * the path, center-cropped, into the row's rounded image view. The click listener sends the path,
 * the row position and a marker string as intent extras. The holder reuses the
 * row_screen_recording layout but hides its play icon, because these rows are still images.
 */
package app.ear.screenshot.capture.Adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.ear.screenshot.capture.HelperResizer;
import app.ear.screenshot.capture.Model.StoragePathModel;
import app.ear.screenshot.capture.OpenFinalImagePreviewActivity;
import app.ear.screenshot.capture.R;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;

public class ScreenshotImageAdapter extends RecyclerView.Adapter<ScreenshotImageAdapter.MyvideoHolder> {

    Context context;
    /**
     * Source of the rows. Each entry's getPath value is both loaded as the thumbnail and passed to
     * the preview screen.
     */
    ArrayList<StoragePathModel> storagePathModels;

    public ScreenshotImageAdapter(Context context, ArrayList<StoragePathModel> storagePathModels) {
        this.context = context;
        this.storagePathModels = storagePathModels;
    }

    @NonNull
    @Override
    public MyvideoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        return new MyvideoHolder(LayoutInflater.from(context).inflate(R.layout.row_screen_recording, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyvideoHolder holder, int position) {

        // centerCrop fills the image view and trims the overflow, so thumbnails keep their aspect
        // ratio and fill the view.
        Glide.with(context).load(storagePathModels.get(position).getPath()).centerCrop().into(holder.imageViewThumbNil);

        holder.imageViewThumbNil.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intent is started from the adapter's context, so that context must be able
                // to start activities.
                Intent intent = new Intent(context, OpenFinalImagePreviewActivity.class);
                // Extra keys are matched by exact spelling, so the preview screen must read
                // "scrrenshotimagepath", "screenshotposition" and "screenshotimagecreation" as
                // written here.
                intent.putExtra("scrrenshotimagepath", storagePathModels.get(position).getPath());
                // This is the position at bind time, which matches the list index as long as the
                // list has not changed since the row was bound.
                intent.putExtra("screenshotposition", position);
                // The value repeats the key string and is passed along with the other two extras.
                intent.putExtra("screenshotimagecreation", "screenshotimagecreation");
                context.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        return storagePathModels.size();
    }

    public class MyvideoHolder extends RecyclerView.ViewHolder {
        RoundedImageView imageViewThumbNil;
        ImageView imageViewRowPlay;

        public MyvideoHolder(@NonNull View itemView) {
            super(itemView);
            this.imageViewThumbNil = itemView.findViewById(R.id.imageViewThumbNil);
            this.imageViewRowPlay = itemView.findViewById(R.id.imageViewRowPlay);
            // The play icon is set to GONE once, when the holder is created. No bind resets it, so
            // it stays hidden for every row.
            imageViewRowPlay.setVisibility(View.GONE);
            HelperResizer.getheightandwidth(context);
            HelperResizer.setHeight(1080);

            // The thumbnail is 480 by 560, slightly larger than the 470 by 550 used by the video
            // adapter for the same layout.
            HelperResizer.setSize(imageViewThumbNil, 480, 560, true);
            HelperResizer.setSize(imageViewRowPlay, 120, 120, true);
            HelperResizer.setMargin(imageViewThumbNil, 30, 20, 30, 0, true);

        }
    }
}
