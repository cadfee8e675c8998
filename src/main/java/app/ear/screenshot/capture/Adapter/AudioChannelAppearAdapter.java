/*
 * Shows audio channel counts as rows in a RecyclerView and reports the tapped count to the
 * AudioChannelclick callback passed to the constructor. Each row inflates row_prefix and shows its
 * list value as plain text. The click listener set in onBindViewHolder records the position, calls
 * the callback and then rebinds all rows. MyViewHolder finds the row views and sizes the text view
 * through HelperResizer when the holder is built.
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

public class AudioChannelAppearAdapter extends RecyclerView.Adapter<AudioChannelAppearAdapter.MyViewHolder> {

    private Context context;
    /**
     * Position of the last tapped row, starting at 0. It is set only inside the click listener
     * below.
     */
    int pos = 0;
    private ArrayList<Integer> audioChannelData;

    AudioChannelclick audioChannelclick;

    public AudioChannelAppearAdapter(Context context, ArrayList<Integer> audioChannelData, AudioChannelclick audioChannelclick) {
        this.context = context;
        this.audioChannelData = audioChannelData;
        this.audioChannelclick = audioChannelclick;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View mView = LayoutInflater.from(context).inflate(R.layout.row_prefix, parent, false);
        return new MyViewHolder(mView);
    }

    @Override
    public void onBindViewHolder(@NonNull AudioChannelAppearAdapter.MyViewHolder holder, int position) {

        // String concatenation shows the value unchanged, so 2 shows as "2". A null entry shows as
        // "null", because concatenation does not unbox it.
        holder.textViewValue.setText(audioChannelData.get(position)+"");

        holder.linerPrefix.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pos = position;
                // Passing the Integer to an int parameter unboxes it, so a null entry throws here
                // on tap.
                audioChannelclick.selectaudiochannel(audioChannelData.get(position));
                // Every visible row is rebound after the callback returns.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return audioChannelData.size();
    }

    public interface AudioChannelclick {
        /**
         * The returned String is ignored by this adapter.
         */
        String selectaudiochannel(int audiochannel);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView textViewValue;
        LinearLayout linerPrefix;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            this.textViewValue = itemView.findViewById(R.id.textViewValue);
            this.linerPrefix = itemView.findViewById(R.id.linerPrefix);
            // The context and 1080 go to HelperResizer before the text view is sized to 240 by 80.
            HelperResizer.getheightandwidth(context);
            HelperResizer.setHeight(1080);
            HelperResizer.setSize(textViewValue, 240, 80, true);

        }
    }
}
