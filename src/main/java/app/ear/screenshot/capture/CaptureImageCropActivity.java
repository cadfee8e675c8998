/*
 * Shows a bitmap from the static OpenModifyImageActivity.mBitmap field in a crop view, where the
 * user can rotate it and choose a crop area. Saving replaces that same static field with the
 * cropped bitmap and returns RESULT_OK. A caller therefore sets the field before starting this
 * screen and reads it back after an OK result. Back closes the screen without touching the field.
 */
package app.ear.screenshot.capture;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.theartofdev.edmodo.cropper.CropImageView;

public class CaptureImageCropActivity extends AppCompatActivity {

    CropImageView cropImageView;
    RelativeLayout cropRelativeLayout;
    ImageView imageViewBack, imageViewSave;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture_image_crop);
        HelperResizer.FS(this);
        cropRelativeLayout = findViewById(R.id.cropRelativeLayout);
        imageViewBack = findViewById(R.id.imageViewBack);
        imageViewSave = findViewById(R.id.imageViewSave);

        cropImageView = findViewById(R.id.cropImageView);


        HelperResizer.getheightandwidth(this);

        HelperResizer.setHeight(1080);
        HelperResizer.setSize(imageViewBack, 90, 90, true);
        HelperResizer.setSize(imageViewSave, 90, 90, true);
        HelperResizer.setSize(findViewById(R.id.imageViewRotate), 270, 136, true);
        HelperResizer.setSize(findViewById(R.id.relativeTopBar), 1080, 150, true);
        HelperResizer.setSize(findViewById(R.id.relativeCropSsBg), 815, 1428, true);
        HelperResizer.setMargin(imageViewBack, 20, 0, 0, 0, true);
        HelperResizer.setMargin(imageViewSave, 0, 0, 20, 0, true);


        // The image is read only once, here, so a later assignment to the static field does not
        // reach this view.
        cropImageView.setImageBitmap(OpenModifyImageActivity.mBitmap);
        imageViewSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bitmap cropped = cropImageView.getCroppedImage();
                // On a null crop the shared field keeps the old bitmap, and the screen stays open
                // behind the message.
                if (cropped != null) {
                    OpenModifyImageActivity.mBitmap = cropped;
                    setResult(RESULT_OK);
                    finish();
                } else {
                    Toast.makeText(CaptureImageCropActivity.this, "Unable to Crop", Toast.LENGTH_LONG).show();

                }
            }
        });
        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed()
    {
        // No result is set on this path, so the caller receives the default RESULT_CANCELED.
        super.onBackPressed();

    }
    /**
     * Each call turns the image a further 90 degrees, so four calls bring it back to where it
     * started.
     */
    public void imageViewRotateClick(View v) {
        cropImageView.rotateImage(90);

    }
}
