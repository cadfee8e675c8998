/*
 * Shows images from one asset subfolder in a RecyclerView and reports a tapped position back to
 * the hosting StickerOnImageActivity through setImage. Each row loads its image with Glide from an
 * android_asset URL built from the folder name and the file name at that position.
 */
package app.ear.screenshot.capture.sticker;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.ear.screenshot.capture.HelperResizer;
import app.ear.screenshot.capture.R;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.MyViewHolder> {

    /**
     * The click handler casts it, so the context must be a StickerOnImageActivity or the cast
     * throws ClassCastException.
     */
    Context mContext;
    ArrayList<String> paths;
    /**
     * Name of the asset subfolder that holds the files listed in paths.
     */
    String folder;

    public StickerAdapter(Context context, ArrayList<String> paths, String folder) {
        mContext = context;
        this.paths = paths;
        this.folder = folder;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.shape_adapter, viewGroup, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder myViewHolder, final int postion) {
        Glide.with(mContext).load(Uri.parse("file:///android_asset/" + folder + "/" + paths.get(postion))).into(myViewHolder.img);
        // The listener keeps the position from bind time. setImage uses it to index the activity's
        // own list, so that list must match paths in content and order.
        myViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((StickerOnImageActivity) mContext).setImage(postion);
            }
        });
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {

        public ImageView img;
        RelativeLayout mainLay;

        public MyViewHolder(View itemView) {
            super(itemView);

            mainLay = itemView.findViewById(R.id.mainLay);
            img = itemView.findViewById(R.id.img);

            HelperResizer.setCenterHorizontal(img);

            HelperResizer.setSize(mainLay, 261, 260, false);

        }
    }

}
