/*
 * Edits a caption for an image. The user types up to 150 characters, picks a colour from a preset
 * colour picker and a typeface from a font dialog, then taps done. Done copies the text, colour
 * and typeface onto a new TextView, stores it in the static HelperResizer.mTextView and finishes
 * with RESULT_OK, so the caller reads the result from that field rather than from an intent. When
 * started with non-empty text, the editor first takes its colour and typeface from
 * OpenModifyImageActivity.currentEditText, so an existing caption keeps its look. Going back
 * finishes without a result.
 */
package app.ear.screenshot.capture.sticker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.ear.screenshot.capture.HelperResizer;
import app.ear.screenshot.capture.OpenModifyImageActivity;
import app.ear.screenshot.capture.R;
import app.ear.screenshot.capture.SplashActivity;
import app.ear.screenshot.capture.view.AutoFitEditText;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;

import java.util.ArrayList;

public class TextOnImageActivity2 extends AppCompatActivity implements ColorPickerDialogListener {

    ImageView imageViewBack, imageViewDone, imageViewTextSelectColor,
            imageViewTextSelectStyle;
    RelativeLayout relativeLayoutSave;
    RelativeLayout relativeMainLayout;
    /**
     * Holds the caption being edited; its current colour and typeface are what done copies into
     * the result.
     */
    AutoFitEditText autoFitEditText;
    TextView textViewEditName;
    Context context;
    /**
     * Starts as opaque red in ARGB form; each colour choice overwrites it, so the picker reopens
     * on the last chosen colour.
     */
    int pickColor = 0xffff0000;
    ArrayList<String> textStyleArrayList;
    TextAdapter textAdapter;

    //admob ads banner
    AdView adView;
    private FrameLayout adContainerView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_text);

        HelperResizer.FS(this);

        context = this;

        loadBanner();

        imageViewBack = findViewById(R.id.imageViewBack);
        imageViewDone = findViewById(R.id.imageViewDone);

        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        imageViewDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String text = autoFitEditText.getText().toString();

                // If HelperResizer.hasChar rejects the text, a toast is shown and the activity
                // stays open.
                if (HelperResizer.hasChar(text)) {

                    try {
                        // The TextView is built with this activity's context and stays in the
                        // static field after finish.
                        HelperResizer.mTextView = new TextView(context);
                        HelperResizer.mTextView.setText(text);
                        HelperResizer.mTextView.setTextColor(autoFitEditText.getCurrentTextColor());
                        HelperResizer.mTextView.setTypeface(autoFitEditText.getTypeface());
                        setResult(RESULT_OK);
                        finish();
                    } catch (Exception e) {
                        e.toString();
                    }

                } else {
                    HelperResizer.Toast(context, "Your written text is invalid");
                }
            }
        });

        relativeMainLayout = findViewById(R.id.relativeMainLayout);
        autoFitEditText = findViewById(R.id.autoFitEditText);
        // Caps input at 150 characters, and longer pasted text is cut to that length.
        autoFitEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(150)});
        relativeLayoutSave = findViewById(R.id.relativeLayoutSave);
        imageViewTextSelectColor = findViewById(R.id.imageViewTextSelectColor);
        imageViewTextSelectStyle = findViewById(R.id.imageViewTextSelectStyle);

        imageViewTextSelectColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dialog id 0 comes back in onColorSelected, and the alpha slider means the chosen
                // colour may be translucent.
                ColorPickerDialog.newBuilder()
                        .setDialogType(ColorPickerDialog.TYPE_PRESETS)
                        .setAllowPresets(true)
                        .setDialogId(0)
                        .setColor(pickColor)
                        .setShowAlphaSlider(true)
                        .show(TextOnImageActivity2.this);
            }
        });

        imageViewTextSelectStyle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openStyleSelectionDialog();
            }
        });

        // Font file names for the assets fonts folder; positions in the style dialog index this
        // list to build font paths.
        textStyleArrayList = HelperResizer.setList(context, "fonts");
        textAdapter = new TextAdapter(context, textStyleArrayList);

        // The "text" extra must be present, because a null value would make text.equals throw.
        // Non-empty text means an existing text is being edited, so
        // OpenModifyImageActivity.currentEditText must then be non-null.
        String text = getIntent().getStringExtra("text");
        autoFitEditText.setText(text);
        if (!text.equals("")) {
            autoFitEditText.setTextColor(OpenModifyImageActivity.currentEditText.getCurrentTextColor());
            autoFitEditText.setTypeface(OpenModifyImageActivity.currentEditText.getTypeface());
        }

        HelperResizer.setSize(imageViewBack, 90, 90, true);
        HelperResizer.setSize(imageViewDone, 90, 90, true);
        HelperResizer.setSize(relativeMainLayout, 950, 950, true);
        HelperResizer.setSize(findViewById(R.id.linearBottomLayout), 1080, 150, true);
        HelperResizer.setSize(findViewById(R.id.relativeTopBar), 1080, 150, true);
        HelperResizer.setSize(imageViewTextSelectColor, 540, 150, true);
        HelperResizer.setSize(imageViewTextSelectStyle, 540, 150, true);

        HelperResizer.setMargin(imageViewBack, 20, 0, 0, 0, true);
        HelperResizer.setMargin(imageViewDone, 0, 0, 20, 0, true);
    }

    /**
     * If the picker is dismissed without a choice, pickColor and the text colour stay unchanged.
     */
    @Override
    public void onDialogDismissed(int dialogId) {

    }

    /**
     * Builds a new dialog on each call but reuses the single TextAdapter. requestWindowFeature has
     * to come before setContentView, because Android refuses window features once content has been
     * added.
     */
    void openStyleSelectionDialog() {
        final Dialog dialog = new Dialog(TextOnImageActivity2.this);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.sel_text);

        LinearLayout mainLay = dialog.findViewById(R.id.mainLay);
        RelativeLayout relativeTextTitleBg = dialog.findViewById(R.id.relativeTextTitleBg);
        ImageView imageViewClose = dialog.findViewById(R.id.imageViewClose);

        HelperResizer.setSize(mainLay, 650, 913, true);
        HelperResizer.setSize(relativeTextTitleBg, 640, 114, true);
        HelperResizer.setSize(imageViewClose, 66, 66, true);

        HelperResizer.setMargin(relativeTextTitleBg, 0, 2, 0, 0, true);
        HelperResizer.setMargin(imageViewClose, 0, 0, 40, 0, true);

        GridView styleList = dialog.findViewById(R.id.stylelist);
        styleList.setAdapter(textAdapter);
        styleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap at position 2 loads fonts/ followed by the third name in
                // textStyleArrayList, then closes the dialog; the text colour is left as it was.
                autoFitEditText.setTypeface(HelperResizer.getTypeface(context, "fonts/" + textStyleArrayList.get(position)));
                dialog.dismiss();
            }
        });
        imageViewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void onColorSelected(int dialogId, int pColor) {
        pickColor = pColor;
        autoFitEditText.setTextColor(pickColor);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * The banner must be attached and sized before loadAd. layADs takes its height from the banner
     * height, which AdSize reports in dp, passed through HelperResizer.convertDpToPixel.
     */
    private void loadBanner() {
        adContainerView = findViewById(R.id.ad_view_container);
        adView = new AdView(this);
        adView.setAdUnitId(SplashActivity.banner_textOnImage);
        adContainerView.addView(adView);

        //Request an anchored adaptive banner with a given width.
        AdSize adSize = getAdSize();
        //Set the adaptive ad size to the ad view.
        adView.setAdSize(adSize);

        findViewById(R.id.layADs).getLayoutParams().height = (int) HelperResizer.convertDpToPixel(adSize.getHeight(), this);

        // Start loading the ad.
        adView.loadAd(ConsentSDK.getAdRequest(this));
    }

    /**
     * Gives the width in dp for the anchored adaptive banner: 1440 pixels at density 3.5 gives
     * 411.4, which is truncated to 411.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        // Return a Height x adWidth - sized ad for the given adWidth.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }
}
