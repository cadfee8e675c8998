/*
 * Shows audio bitrates as rows in a RecyclerView and reports the tapped bitrate to the
 * AudioBitrate callback passed to the constructor. onCreateViewHolder inflates row_prefix, and
 * MyViewHolder looks up and sizes its views through HelperResizer. onBindViewHolder shows each
 * value in thousands and attaches a click listener. On a tap, the listener records the position,
 * passes the full value to the callback and then rebinds every row. An empty list gives zero rows.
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

public class AudioBitrateAppearAdapter extends RecyclerView.Adapter<AudioBitrateAppearAdapter.MyViewHolder> {

    private Context context;
    /**
     * Position of the last tapped row. It starts at 0 and is set by the click listener built in
     * onBindViewHolder.
     */
    int pos = 0;
    private ArrayList<Integer> audioBitRateData;
    AudioBitrate audioBitrate;

    public AudioBitrateAppearAdapter(Context context, ArrayList<Integer> audioBitRateData, AudioBitrate audioBitrate) {
        this.context = context;
        this.audioBitRateData = audioBitRateData;
        this.audioBitrate = audioBitrate;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View mView = LayoutInflater.from(context).inflate(R.layout.row_prefix, parent, false);
        return new MyViewHolder(mView);
    }

    @Override
    public void onBindViewHolder(@NonNull AudioBitrateAppearAdapter.MyViewHolder holder, int position) {

        // Integer division truncates, so 128000 shows as "128" and 1500 as "1". A null entry
        // throws when it is unboxed for the division.
        holder.textViewValue.setText(audioBitRateData.get(position)/1000+"");

        holder.linerPrefix.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position used here is the one captured when this row was bound.
                pos = position;
                // The callback gets the raw list value, for example 128000, not the shortened
                // text. Its String result is not read here.
                audioBitrate.selectAudioBitrate(audioBitRateData.get(position));
                // Rebinds every row, not only the tapped one.
                notifyDataSetChanged();
            }
        });

    }

    @Override
    public int getItemCount() {
        return audioBitRateData.size();
    }

    public interface AudioBitrate{
        /**
         * Called once per tap with the untruncated bitrate from the list.
         */
        String selectAudioBitrate(int bitrate);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView textViewValue;
        LinearLayout linerPrefix;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            this.textViewValue = itemView.findViewById(R.id.textViewValue);
            this.linerPrefix = itemView.findViewById(R.id.linerPrefix);
            // HelperResizer gets the context and the value 1080 before setSize is called on the
            // text view.
            HelperResizer.getheightandwidth(context);
            HelperResizer.setHeight(1080);
            HelperResizer.setSize(textViewValue, 240, 80, true);

        }
    }
}
