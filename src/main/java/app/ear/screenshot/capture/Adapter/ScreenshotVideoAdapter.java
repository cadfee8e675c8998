/*
 * Shows recording thumbnails in a RecyclerView and hands the tapped item's path to an Adapterclick
 * callback, so the caller decides what to do with it. Each row uses the row_screen_recording
 * layout. Glide loads the item's path, center-cropped, into the rounded image view. Unlike the
 * screenshot image adapter, this one leaves the play icon visible and starts no activity itself.
 * The holder sizes the thumbnail, the icon and the thumbnail's margins through HelperResizer.
 */
package app.ear.screenshot.capture.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.ear.screenshot.capture.HelperResizer;
import app.ear.screenshot.capture.Model.StoragePathModel;
import app.ear.screenshot.capture.R;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;

public class ScreenshotVideoAdapter extends RecyclerView.Adapter<ScreenshotVideoAdapter.MyvideoHolder> {

    Context context;
    /**
     * Each entry's path is used both as the Glide source and as the callback argument.
     */
    ArrayList<StoragePathModel> storagePathModels;
    /**
     * Receives the path of each tapped thumbnail.
     */
    Adapterclick adapterclick;

    public ScreenshotVideoAdapter(Context context, ArrayList<StoragePathModel> storagePathModels, Adapterclick adapterclick) {
        this.context = context;
        this.storagePathModels = storagePathModels;
        this.adapterclick = adapterclick;
    }

    @NonNull
    @Override
    public MyvideoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        return new MyvideoHolder(LayoutInflater.from(context).inflate(R.layout.row_screen_recording, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyvideoHolder holder, int position) {


        // Glide loads the frame from the path, and centerCrop fills the rounded view without
        // distorting it.
        Glide.with(context).load(storagePathModels.get(position).getPath()).centerCrop().into(holder.imageViewThumbNil);

        // Only the thumbnail view handles taps, so taps elsewhere in the row are not forwarded.
        holder.imageViewThumbNil.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is captured at bind time and looks the path up again from the list
                // when tapped.
                adapterclick.folderclick(storagePathModels.get(position).getPath());
            }
        });

    }

    @Override
    public int getItemCount() {
        return storagePathModels.size();
    }

    public interface Adapterclick {

        /**
         * The returned String is not used by this adapter.
         */
        String  folderclick(String path);
    }

    public class MyvideoHolder extends RecyclerView.ViewHolder {
        RoundedImageView imageViewThumbNil;
        ImageView imageViewRowPlay;

        public MyvideoHolder(@NonNull View itemView) {
            super(itemView);
            this.imageViewThumbNil = itemView.findViewById(R.id.imageViewThumbNil);
            this.imageViewRowPlay = itemView.findViewById(R.id.imageViewRowPlay);
            // The play icon keeps the visibility set by the layout, because this holder never
            // changes it.
            HelperResizer.getheightandwidth(context);
            HelperResizer.setHeight(1080);
            // The thumbnail is 470 by 550 with margins of 30, 20, 30 and 0, applied after
            // HelperResizer is set up with the context and 1080.
            HelperResizer.setSize(imageViewThumbNil, 470, 550, true);
            HelperResizer.setSize(imageViewRowPlay, 120, 120, true);
            HelperResizer.setMargin(imageViewThumbNil, 30, 20, 30, 0, true);

        }
    }
}
