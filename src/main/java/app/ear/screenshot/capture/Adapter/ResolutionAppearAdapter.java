/*
 * Lists resolution options in a RecyclerView using the row_resoulation layout and forwards the
 * tapped option's String to the Adapterclick callback. The constructor also takes
 * textResolutionValue, which onBindViewHolder compares against "360p", "480p", "720p" and "1080p".
 * MyViewHolder holds four text views and a clickable layout and sizes each text view through
 * HelperResizer. A tap stores the position, calls the callback and then rebinds every row.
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

public class ResolutionAppearAdapter extends RecyclerView.Adapter<ResolutionAppearAdapter.MyViewHolder> {

    private Context context;
    /**
     * Resolution label compared during binding. It must be non-null, because equals is called on
     * it for every bound row.
     */
    String textResolutionValue;
    private ArrayList<String> resolutionData;
    /**
     * Last tapped row index, 0 before any tap.
     */
    int pos = 0;
    Adapterclick adapterclick;

    public ResolutionAppearAdapter(Context context, ArrayList<String> resolutionData, Adapterclick adapterclick, String textResolutionValue) {
        this.context = context;
        this.resolutionData = resolutionData;
        this.adapterclick = adapterclick;
        this.textResolutionValue = textResolutionValue;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View mView = LayoutInflater.from(context).inflate(R.layout.row_resoulation, parent, false);
        return new MyViewHolder(mView);

    }

    @Override
    public void onBindViewHolder(@NonNull ResolutionAppearAdapter.MyViewHolder holder, int position) {

        // The label is matched exactly and is case-sensitive, so "720P" matches none of the four
        // branches.
        if (textResolutionValue.equals("360p")) {

        } else if (textResolutionValue.equals("480p")) {

        } else if (textResolutionValue.equals("720p")) {

        } else if (textResolutionValue.equals("1080p")) {


        }

        // Binding sets no text from resolutionData. The only per-row data used is the String
        // handed to the callback on a tap.
        holder.linerPrefix.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pos = position;
                // Sends the list entry at the position captured when the row was bound.
                adapterclick.prefixclick(resolutionData.get(position));
                // All rows are rebound after the tap.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return resolutionData.size();
    }

    public interface Adapterclick {
        /**
         * Receives the tapped entry from resolutionData. Its return value is not used here.
         */
        String prefixclick(String prefix);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        /**
         * Each row has four labelled views, one per resolution, all looked up by id from
         * row_resoulation.
         */
        TextView textView360, textView480, textView720, textView1080;
        LinearLayout linerPrefix;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            this.textView360 = itemView.findViewById(R.id.textView360);
            this.textView480 = itemView.findViewById(R.id.textView480);
            this.textView720 = itemView.findViewById(R.id.textView720);
            this.textView1080 = itemView.findViewById(R.id.textView1080);
            this.linerPrefix = itemView.findViewById(R.id.linerPrefix);
            HelperResizer.getheightandwidth(context);
            HelperResizer.setHeight(1080);
            // All four text views get the same size, 161 by 68, after HelperResizer is set up with
            // the context and 1080.
            HelperResizer.setSize(textView360, 161, 68, true);
            HelperResizer.setSize(textView480, 161, 68, true);
            HelperResizer.setSize(textView720, 161, 68, true);
            HelperResizer.setSize(textView1080, 161, 68, true);

        }
    }
}
