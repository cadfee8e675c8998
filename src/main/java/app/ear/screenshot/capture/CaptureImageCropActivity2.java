/*
 * Loads the image at the static HelperResizer.mUri into a crop view asynchronously, and lets the
 * user turn it in 90-degree steps and pick a crop area. Done scales the crop with bitmapResize,
 * stores it in the static HelperResizer.mBitmap and returns RESULT_OK. Any failure shows a message
 * and keeps the screen open. A caller sets mUri before starting this screen and reads mBitmap
 * after an OK result.
 */
package app.ear.screenshot.capture;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.theartofdev.edmodo.cropper.CropImageView;

public class CaptureImageCropActivity2 extends Activity {

	Context context;

	CropImageView cropImageView;

	ImageView imageViewBack, imageViewDone, imageViewRotate;
	TextView textViewTitle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity2_capture_image_crop);
		context = this;
		HelperResizer.FS(this);
		cropImageView = findViewById(R.id.cropImageView);

		imageViewBack = findViewById(R.id.imageViewBack);
		imageViewDone = findViewById(R.id.imageViewDone);
		imageViewRotate = findViewById(R.id.imageViewRotate);
		textViewTitle = findViewById(R.id.textViewTitle);

		cropImageView.setImageUriAsync(HelperResizer.mUri);

		imageViewDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// A null crop makes bitmapResize throw before the null check is reached. The
					// catch shows the same message, and the screen stays open.
					HelperResizer.mBitmap = bitmapResize(cropImageView.getCroppedImage());
					if (HelperResizer.mBitmap != null) {
						setResult(RESULT_OK);
						finish();
					} else
						HelperResizer.Toast(context, "Something went wrong");
				} catch (Exception e) {
					HelperResizer.Toast(context, "Something went wrong");
				}
			}
		});

		imageViewBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		imageViewRotate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Adds 90 to the angle already applied, so each tap adds one more quarter turn.
				cropImageView.setRotatedDegrees(cropImageView.getRotatedDegrees() + 90);
			}
		});


		HelperResizer.getheightandwidth(this);

		HelperResizer.setHeight(1080);
		HelperResizer.setSize(findViewById(R.id.header), 1080, 150, true);
		HelperResizer.setSize(imageViewBack, 60, 60, true);
		HelperResizer.setSize(imageViewDone, 60, 60, true);
		HelperResizer.setSize(imageViewRotate, 110, 110, true);


	}

	// Scales the bitmap to fit within the screen size, keeping its aspect ratio
	public Bitmap bitmapResize(Bitmap bmp) {
		// The bounds are HelperResizer's static width and height as they stand when done is
		// tapped; ExitActivity also writes these fields.
		int width = HelperResizer.width;
		int height = HelperResizer.height;
		int initWidth = bmp.getWidth();
		int initHeight = bmp.getHeight();
		// Landscape and square crops are fitted to the width first. With bounds 1080 by 1920 and a
		// 2000 by 1000 crop, tempHeight is 1080*1000/2000 = 540, which fits, so the result is 1080
		// by 540.
		if (initWidth >= initHeight) {
			int tempHeight = width * initHeight / initWidth;
			// If the fitted height overflows, the width shrinks by the same factor. With bounds
			// 1920 by 1080 and a 1000 by 1000 crop, tempHeight is 1920, so width becomes
			// 1920*1080/1920 = 1080 and the result is 1080 by 1080.
			if (tempHeight > height) {
				width = width * height / tempHeight;
			} else
				height = tempHeight;
		} else {
			// Portrait crops are fitted to the height first: with bounds 1080 by 1920, a 1000 by
			// 3000 crop gives 640 by 1920. Integer division truncates, so a very thin crop can
			// reach 0, which createScaledBitmap rejects with an exception that the done handler
			// catches.
			int tempWidth = height * initWidth / initHeight;
			if (tempWidth > width) {
				height = height * width / tempWidth;
			} else
				width = tempWidth;
		}
		return Bitmap.createScaledBitmap(bmp, width, height, true);
	}

}
