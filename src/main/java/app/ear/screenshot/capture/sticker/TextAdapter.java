/*
 * Feeds a grid with font file names. Each cell is a TextView that shows the name without its
 * extension, drawn in the typeface loaded from assets/fonts under that name.
 */
package app.ear.screenshot.capture.sticker;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.ear.screenshot.capture.HelperResizer;

import java.util.ArrayList;

/**
 * The font dialog's grid: each font file of assets/fonts shown by its name in its own typeface.
 */
public class TextAdapter extends BaseAdapter {

    Context context;
    ArrayList<String> fonts;

    public TextAdapter(Context context, ArrayList<String> fonts) {
        this.context = context;
        this.fonts = fonts;
    }

    @Override
    public int getCount() {
        return fonts.size();
    }

    @Override
    public Object getItem(int position) {
        return fonts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell keeps the style and size set when it was first made. Its text and
        // typeface are set again on every call because it may have shown another font before.
        TextView textView = (TextView) convertView;
        if (textView == null) {
            textView = new TextView(context);
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(Color.BLACK);
            textView.setTextSize(20);
            // The size scales by HelperResizer's static screen width, so getheightandwidth must
            // have run earlier; on a 1080-wide screen the cell is 600 by 110 pixels.
            HelperResizer.setSize(textView, 600, 110, true);
        }
        String name = fonts.get(position);
        // "Title.ttf" shows as "Title" and "a.b.ttf" as "a.b"; a name with no dot is shown whole.
        textView.setText(name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
        textView.setTypeface(HelperResizer.getTypeface(context, "fonts/" + name));
        return textView;
    }
}
