/*
 * Shows a list of frame-rate numbers as tappable rows and hands the tapped value to a callback.
 * Each row's click handler stores that row's position in pos, passes its number to the callback
 * and then rebinds every row.
 */
package app.ear.screenshot.capture.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.ear.screenshot.capture.HelperResizer;
import app.ear.screenshot.capture.R;

import java.util.ArrayList;

public class VideoFrameRateAppearAdapter extends RecyclerView.Adapter<VideoFrameRateAppearAdapter.MyViewHolder> {
    private Context context;
    private ArrayList<Integer> videoFrameFpsData;
    VideoFrameRateClick  videoFrameRateClick;
    /**
     * Index of the most recently tapped row; starts at 0 and is written only by the click handler
     * below.
     */
    int pos =0;
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView textViewValue;
        LinearLayout linerPrefix;

        public MyViewHolder(View view) {
            super(view);
             textViewValue = view.findViewById(R.id.textViewValue);
            linerPrefix = view.findViewById(R.id.linerPrefix);
            // Runs for every new holder and uses the context given to the adapter's constructor,
            // before the value text is sized with 240 and 80.
            HelperResizer.getheightandwidth(context);
            HelperResizer.setHeight(1080);
            HelperResizer.setSize(textViewValue, 240, 80, true);
        }
    }

    public VideoFrameRateAppearAdapter(Context context, ArrayList<Integer> videoFrameFpsData,VideoFrameRateClick videoFrameRateClick) {
        this.context = context;
        this.videoFrameFpsData = videoFrameFpsData;
        this.videoFrameRateClick = videoFrameRateClick;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        View itemView = LayoutInflater.from(context).inflate(R.layout.row_prefix, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        // Concatenating with an empty string turns the Integer into its decimal text, so 30
        // becomes "30".
        holder.textViewValue.setText("" + videoFrameFpsData.get(position));
        holder.linerPrefix.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener keeps the position it was bound with; the callback's String result
                // is ignored, and notifyDataSetChanged then rebinds every visible row.
                pos = position;
                videoFrameRateClick.selectfps(videoFrameFpsData.get(position));

                notifyDataSetChanged();

            }
        });

    }

    @Override
    public int getItemCount() {
        return videoFrameFpsData.size();
    }

    /**
     * Receives the tapped frame rate as an int, unboxed from the list.
     */
    public interface VideoFrameRateClick {
        String selectfps(int fps);


    }
}
