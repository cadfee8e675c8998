// Stand-in for the Edmodo cropper's CropImageView: a FrameLayout that holds the served com.canhub.cropper.CropImageView and hands on its calls.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CropImageView extends FrameLayout {
    private com.canhub.cropper.CropImageView cropper;

    public CropImageView(Context context) {
        super(context);
        init(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // The XML attributes are not passed to the inner view, so settings that the Edmodo view
        // reads from them have no effect here.
        cropper = new com.canhub.cropper.CropImageView(context);
        addView(cropper, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setImageBitmap(Bitmap bitmap) {
        cropper.setImageBitmap(bitmap);
    }

    public void setImageUriAsync(Uri uri) {
        cropper.setImageUriAsync(uri);
    }

    public Bitmap getCroppedImage() {
        return cropper.getCroppedImage();
    }

    public void rotateImage(int degrees) {
        cropper.rotateImage(degrees);
    }

    public int getRotatedDegrees() {
        return cropper.getRotatedDegrees();
    }

    public void setRotatedDegrees(int degrees) {
        cropper.setRotatedDegrees(degrees);
    }
}
