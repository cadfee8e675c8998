/*
 * Lists video frame interval values in a RecyclerView and forwards the tapped value to the
 * VideoFrameIntervalClick callback passed in at construction. Rows are inflated from row_prefix,
 * and the value is shown unchanged. onBindViewHolder sets a listener on each row's layout. The
 * listener saves the position, passes the list entry to the callback and rebinds every row.
 * MyViewHolder looks up the views and sizes the text view through HelperResizer.
 */
package app.ear.screenshot.capture.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.ear.screenshot.capture.HelperResizer;
import app.ear.screenshot.capture.R;

import java.util.ArrayList;

public class VideoFrameIntervalAppearAdapter extends RecyclerView.Adapter<VideoFrameIntervalAppearAdapter.MyViewHolder> {

    /**
     * Context used for inflating rows and for HelperResizer setup.
     */
    private Context mContext;
    /**
     * Last tapped position, 0 until a row is tapped.
     */
    int pos = 0;
    private ArrayList<Integer> videoFrameIntervalData;

    VideoFrameIntervalClick videoFrameIntervalClick;

    public VideoFrameIntervalAppearAdapter(Context mContext, ArrayList<Integer> videoFrameIntervalData, VideoFrameIntervalClick videoFrameIntervalClick) {
        this.mContext = mContext;
        this.videoFrameIntervalData = videoFrameIntervalData;
        this.videoFrameIntervalClick = videoFrameIntervalClick;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View mView = LayoutInflater.from(mContext).inflate(R.layout.row_prefix, parent, false);
        return new MyViewHolder(mView);
    }

    @Override
    public void onBindViewHolder(@NonNull VideoFrameIntervalAppearAdapter.MyViewHolder holder, int position) {

        // Concatenation turns the value into text unchanged, for example 5 as "5". A null entry
        // shows as "null".
        holder.textViewValue.setText(videoFrameIntervalData.get(position)+"");

        holder.linerPrefix.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stores the position captured when this row was bound.
                pos = position;
                // The Integer is unboxed into the int parameter, so a null entry throws here.
                videoFrameIntervalClick.selectvideointerval( videoFrameIntervalData.get(position));
                // Every row is rebound after the callback.
                notifyDataSetChanged();
            }
        });

    }

    @Override
    public int getItemCount() {
        return videoFrameIntervalData.size();
    }

    public interface VideoFrameIntervalClick {
        /**
         * Gets the tapped interval value. The returned String is not used by the adapter.
         */
        String selectvideointerval(int videointerval);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView textViewValue;
        LinearLayout linerPrefix;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            this.textViewValue = itemView.findViewById(R.id.textViewValue);
            this.linerPrefix = itemView.findViewById(R.id.linerPrefix);
            // HelperResizer receives the context and 1080 before the text view is sized to 240 by
            // 80.
            HelperResizer.getheightandwidth(mContext);
            HelperResizer.setHeight(1080);
            HelperResizer.setSize(textViewValue, 240, 80, true);

        }
    }

}
