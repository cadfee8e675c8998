/*
 * Lists audio sample rates in a RecyclerView and forwards the tapped rate to the
 * AudiosamplerateClick callback supplied at construction. onCreateViewHolder inflates row_prefix
 * for each row, and MyViewHolder binds and sizes its text view and clickable layout.
 * onBindViewHolder writes the rate as unmodified text and installs a listener. On a tap, the
 * listener stores the position, invokes the callback with that list entry and rebinds all rows.
 * The row count equals the list size, so an empty list shows nothing.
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

public class AudioSampleRateAppearAdapter extends RecyclerView.Adapter<AudioSampleRateAppearAdapter.MyViewHolder> {

    private Context context;
    /**
     * Last tapped position, 0 until the first tap. It is assigned in the click listener.
     */
    int pos = 0;
    private ArrayList<Integer> audioSampleData;

    AudiosamplerateClick audiosamplerateClick;

    public AudioSampleRateAppearAdapter(Context context, ArrayList<Integer> audioSampleData, AudiosamplerateClick audiosamplerateClick) {
        this.context = context;
        this.audioSampleData = audioSampleData;
        this.audiosamplerateClick = audiosamplerateClick;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View mView = LayoutInflater.from(context).inflate(R.layout.row_prefix, parent, false);
        return new MyViewHolder(mView);

    }

    @Override
    public void onBindViewHolder(@NonNull AudioSampleRateAppearAdapter.MyViewHolder holder, int position) {

        // The rate is shown as is, for example 44100 as "44100". It is not divided as the bitrate
        // adapters do.
        holder.textViewValue.setText(audioSampleData.get(position)+"");

        holder.linerPrefix.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position comes from this bind call and is captured by the listener.
                pos = position;
                // The entry is unboxed into the int parameter, so a null entry throws on tap.
                audiosamplerateClick.selectaudiosamplerate(audioSampleData.get(position));
                // Rebinds the whole list after the callback.
                notifyDataSetChanged();
            }
        });

    }

    @Override
    public int getItemCount() {
        return audioSampleData.size();
    }

    public interface AudiosamplerateClick {
        /**
         * The adapter never reads the returned String.
         */
        String selectaudiosamplerate(int audiosamplerate);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView textViewValue;
        LinearLayout linerPrefix;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            this.textViewValue = itemView.findViewById(R.id.textViewValue);
            this.linerPrefix = itemView.findViewById(R.id.linerPrefix);
            // HelperResizer is given the context and 1080 first, then sets the text view to 240 by
            // 80.
            HelperResizer.getheightandwidth(context);
            HelperResizer.setHeight(1080);
            HelperResizer.setSize(textViewValue, 240, 80, true);

        }
    }
}
