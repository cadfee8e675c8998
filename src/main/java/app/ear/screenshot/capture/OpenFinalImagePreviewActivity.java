/*
 * Shows one saved screenshot full size with pinch-to-zoom and lets the user share or delete it.
 * The file path arrives in the "scrrenshotimagepath" extra and is read again by each action, so
 * all of them act on the same file. An interstitial starts loading in onCreate and may be shown on
 * back, but only when the launching intent marks the screen as reached from the creation flow.
 * MyApplication.needToShow is true only while that ad is on screen: it is cleared on every resume
 * and when the ad closes.
 */
package app.ear.screenshot.capture;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.bogdwellers.pinchtozoom.ImageMatrixTouchHandler;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

public class OpenFinalImagePreviewActivity extends AppCompatActivity {

    ImageView mainImagePreview, imageViewVideoDelete, imageViewBack, imageViewVideoShare;
    TextView previewTextView;
    SharedPreferences sharedPreferences;
    /**
     * Created in onCreate by loadInterstitial, so it is set before any back press can read it.
     */
    InterstitialAd interstitialAd;

    @Override
    protected void onResume() {
        super.onResume();
        MyApplication.needToShow = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_preview);
        HelperResizer.FS(this);
        // Loading starts at once so the ad has the whole visit to become ready before a back
        // press.
        loadInterstitial();

        // Marks "checkactivityopenornot" as true in the "ScrrenRecoding" preferences; apply writes
        // to disk in the background.
        sharedPreferences = getSharedPreferences("ScrrenRecoding", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("checkactivityopenornot", true);
        editor.apply();

        mainImagePreview = findViewById(R.id.mainImagePreview);
        imageViewBack = findViewById(R.id.imageViewBack);
        imageViewVideoDelete = findViewById(R.id.imageViewVideoDelete);
        imageViewVideoShare = findViewById(R.id.imageViewVideoShare);
        previewTextView = findViewById(R.id.previewTextView);
        previewTextView.setText("Preview");

        HelperResizer.getheightandwidth(this);
        HelperResizer.setHeight(1080);

        HelperResizer.setSize(findViewById(R.id.liner_action_bar_header), 1080, 150, true);

        HelperResizer.setSize(imageViewBack, 90, 90, true);
        HelperResizer.setSize(imageViewVideoDelete, 90, 90, true);
        HelperResizer.setSize(imageViewVideoShare, 90, 90, true);

        HelperResizer.setSize(findViewById(R.id.linearMain), 915, 1601, true);

        Glide.with(this).load(getIntent().getStringExtra("scrrenshotimagepath")).into(mainImagePreview);

        // Matrix-based touch handling gives the preview pinch zoom and panning.
        mainImagePreview.setOnTouchListener(new ImageMatrixTouchHandler(OpenFinalImagePreviewActivity.this));

        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onBackPressed();

            }
        });

        imageViewVideoDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDeleteDialog();
            }
        });

        imageViewVideoShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Screenshot_help.share(OpenFinalImagePreviewActivity.this, getIntent().getStringExtra("scrrenshotimagepath"));
            }
        });

    }

    @Override
    public void onBackPressed() {

        String screenshotcreation = getIntent().getStringExtra("screenshotimagecreation");

        // The ad path runs only when the extra equals "screenshotimagecreation" exactly; a
        // missing, empty or different value falls back to the normal back behaviour.
        if (screenshotcreation != null && !screenshotcreation.isEmpty() && screenshotcreation.equals("screenshotimagecreation")) {

            if (interstitialAd.isLoaded()) {
                MyApplication.needToShow = true;

                // The listener is attached just before show, so the screen finishes only after the
                // user closes the ad.
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        MyApplication.needToShow = false;
                        finish();
                    }
                });
                interstitialAd.show();
            } else {
                // No ad is ready, so the screen closes straight away instead of waiting.
                finish();
            }

        } else {
            super.onBackPressed();
        }

    }

    /**
     * Builds a title-less dialog with a transparent background, sizes its parts, then wires Cancel
     * to dismiss it and Delete to remove the file.
     */
    public void openDeleteDialog() {
        final Dialog delete = new Dialog(this);
        // requestFeature has to come before setContentView, which Android requires for window
        // features.
        delete.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        delete.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        delete.setContentView(R.layout.custom_delete_dailog);
        LinearLayout linearMainDeleteDialog = delete.findViewById(R.id.linerMainDeleteDialog);
        ImageView imageViewCancel = delete.findViewById(R.id.imageViewCancel);
        ImageView imageViewDelete = delete.findViewById(R.id.imageViewDelete);
        ImageView imgDeleteIcon = delete.findViewById(R.id.imgDeleteIcon);
        HelperResizer.getheightandwidth(this);
        HelperResizer.setHeight(1080);
        HelperResizer.setSize(linearMainDeleteDialog, 818, 553, true);
        HelperResizer.setSize(imgDeleteIcon, 353, 182, true);
        HelperResizer.setSize(imageViewCancel, 240, 84, true);
        HelperResizer.setSize(imageViewDelete, 240, 84, true);

        delete.show();

        imageViewCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delete.dismiss();
            }
        });

        imageViewDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A successful delete closes the dialog and goes through onBackPressed, so the ad
                // rules apply; a failed delete shows a toast and leaves the dialog open.
                if (Screenshot_help.delete(OpenFinalImagePreviewActivity.this, getIntent().getStringExtra("scrrenshotimagepath"))) {
                    delete.dismiss();
                    onBackPressed();
                } else {

                    Toast.makeText(OpenFinalImagePreviewActivity.this, "Image not delete", Toast.LENGTH_SHORT).show();
                }
            }
        });


    }

    /**
     * Each call makes a new interstitial with the unit ID from SplashActivity and starts its
     * request.
     */
    private void loadInterstitial() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(SplashActivity.fullscreen_openFinal);
        interstitialAd.loadAd(ConsentSDK.getAdRequest(this));
    }

}
