/*
 * Edits one saved screenshot. onCreate decodes the file named by the "scrrenshotimagepath" extra
 * into the static mBitmap and shows it. The crop, sticker and text buttons each start a child
 * screen with its own request code. onActivityResult routes on that code and reads what the child
 * left in static fields: mBitmap, HelperResizer.Image_Path or HelperResizer.mTextView. Stickers
 * and texts become children of frameEdit laid over the picture. Save draws frameEdit at the
 * bitmap's own pixel size and writes a new file, then hands that file's path to the final preview.
 */
package app.ear.screenshot.capture;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.ear.screenshot.capture.sticker.StickerOnImageActivity;
import app.ear.screenshot.capture.sticker.TextOnImageActivity2;
import app.ear.screenshot.capture.util.ScreenShotUtil;

import java.io.File;
import java.io.IOException;

/**
 * Edits one screenshot: crop, stickers and texts placed over it; save writes a new file and opens
 * the final preview.
 */
public class OpenModifyImageActivity extends AppCompatActivity {

    /**
     * The picture being edited; CaptureImageCropActivity reads it and puts the crop back here.
     */
    public static Bitmap mBitmap;
    /**
     * The placed text being edited; TextOnImageActivity2 reads its colour and typeface.
     */
    public static TextView currentEditText;

    /**
     * The code tells onActivityResult which child screen finished; REQUEST_EDIT_TEXT changes the
     * text that was tapped instead of adding a new one.
     */
    static final int REQUEST_CROP = 1;
    static final int REQUEST_STICKER = 2;
    static final int REQUEST_TEXT = 3;
    static final int REQUEST_EDIT_TEXT = 4;

    Button buttonBack, buttonSave, buttonCrop, buttonSticker, buttonText;
    FrameLayout frameEdit;
    ImageView imageViewEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_modify_image);
        HelperResizer.FS(this);

        buttonBack = findViewById(R.id.buttonBack);
        buttonSave = findViewById(R.id.buttonSave);
        buttonCrop = findViewById(R.id.buttonCrop);
        buttonSticker = findViewById(R.id.buttonSticker);
        buttonText = findViewById(R.id.buttonText);
        frameEdit = findViewById(R.id.frameEdit);
        imageViewEdit = findViewById(R.id.imageViewEdit);

        HelperResizer.getheightandwidth(this);
        HelperResizer.setHeight(1080);
        // Both bars are as wide as the screen and 150 design pixels tall; on a 1440-wide screen
        // that is 1440*150/1080 = 200 pixels.
        HelperResizer.setSize(findViewById(R.id.linearTopBar), 1080, 150, true);
        HelperResizer.setSize(findViewById(R.id.linearBottomBar), 1080, 150, true);

        // ScreenShotUtil.actionAfterCapture and the save handler below pass the file path under
        // the same key.
        mBitmap = BitmapFactory.decodeFile(getIntent().getStringExtra("scrrenshotimagepath"));
        imageViewEdit.setImageBitmap(mBitmap);

        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        buttonCrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(OpenModifyImageActivity.this, CaptureImageCropActivity.class), REQUEST_CROP);
            }
        });

        buttonSticker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(OpenModifyImageActivity.this, StickerOnImageActivity.class), REQUEST_STICKER);
            }
        });

        buttonText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OpenModifyImageActivity.this, TextOnImageActivity2.class);
                // A new text starts from an empty string; a tapped text passes its current words
                // instead (see addText).
                intent.putExtra("text", "");
                startActivityForResult(intent, REQUEST_TEXT);
            }
        });

        buttonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The image view shows the bitmap fitted: its inverted image matrix maps the
                // frame (picture, stickers, texts) back onto the bitmap's pixels.
                Bitmap bitmap = Bitmap.createBitmap(mBitmap.getWidth(), mBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                Matrix matrix = new Matrix();
                // The saved bitmap keeps the screenshot's own size. A 1080x2340 picture is written
                // at 1080x2340 on any screen, and any sticker or text drawn outside the picture
                // falls off the canvas.
                imageViewEdit.getImageMatrix().invert(matrix);
                canvas.concat(matrix);
                frameEdit.draw(canvas);

                // The save follows ScreenShotUtil's current format and quality and uses a new
                // timestamped name, so the opened file is left unchanged.
                File file = ScreenShotUtil.saveBitmap(OpenModifyImageActivity.this, bitmap);
                Intent intent = new Intent(OpenModifyImageActivity.this, OpenFinalImagePreviewActivity.class);
                intent.putExtra("scrrenshotimagepath", file.getAbsolutePath());
                startActivity(intent);
                // Finishing here means Back from the preview does not come back to this editor.
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A child screen that was cancelled leaves the picture and its overlays as they were.
        if (resultCode != RESULT_OK)
            return;
        if (requestCode == REQUEST_CROP) {
            // The crop screen has already put its result into the static mBitmap, so only the view
            // needs the new bitmap.
            imageViewEdit.setImageBitmap(mBitmap);
        } else if (requestCode == REQUEST_STICKER) {
            addSticker();
        } else if (requestCode == REQUEST_TEXT) {
            addText();
        } else if (requestCode == REQUEST_EDIT_TEXT) {
            // Only the words, colour and typeface change; the tapped text keeps its size and
            // place.
            currentEditText.setText(HelperResizer.mTextView.getText());
            currentEditText.setTextColor(HelperResizer.mTextView.getCurrentTextColor());
            currentEditText.setTypeface(HelperResizer.mTextView.getTypeface());
        }
    }

    /**
     * Places the chosen sticker, an asset URI "file:///android_asset/art/...", in the middle of
     * the picture.
     */
    void addSticker() {
        ImageView sticker = new ImageView(this);
        try {
            // The prefix is stripped so the rest is a path that AssetManager.open accepts. If the
            // open fails, the sticker is still added, with no picture.
            sticker.setImageBitmap(BitmapFactory.decodeStream(getAssets().open(HelperResizer.Image_Path.replace("file:///android_asset/", ""))));
        } catch (IOException e) {
            e.printStackTrace();
        }
        frameEdit.addView(sticker, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // setSize changes the FrameLayout params that addView set rather than replacing them, so
        // Gravity.CENTER stays. The sticker is a 300 design-pixel square: 300 pixels on a
        // 1080-wide screen.
        HelperResizer.setSize(sticker, 300, 300, true);
    }

    /**
     * Places the written text in the middle of the picture; a tap on it opens it again for editing.
     */
    void addText() {
        TextView textView = new TextView(this);
        textView.setText(HelperResizer.mTextView.getText());
        textView.setTextColor(HelperResizer.mTextView.getCurrentTextColor());
        textView.setTypeface(HelperResizer.mTextView.getTypeface());
        // TextView.setTextSize(float) takes sp, so the text is 30sp on any screen density.
        textView.setTextSize(30);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tapped view is stored in the static field so that onActivityResult knows
                // which text the edit screen's result belongs to.
                currentEditText = (TextView) v;
                Intent intent = new Intent(OpenModifyImageActivity.this, TextOnImageActivity2.class);
                intent.putExtra("text", currentEditText.getText().toString());
                startActivityForResult(intent, REQUEST_EDIT_TEXT);
            }
        });
        frameEdit.addView(textView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }
}
