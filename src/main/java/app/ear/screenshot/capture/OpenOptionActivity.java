/*
 * Offers the actions for a freshly captured screenshot: preview, save to the final preview screen,
 * edit, share, delete and cancel. The path comes from the "scrrenshotimagepath" extra and is
 * passed on to each next screen. The four bottom buttons share one timestamp, so any two taps on
 * them less than a second apart count once. Back shows an interstitial when one is loaded and then
 * opens ExitActivity over this screen, and a fresh ad is requested after each one is closed. The
 * current instance and its preview view are published in static fields for other classes to reach.
 */
package app.ear.screenshot.capture;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

public class OpenOptionActivity extends AppCompatActivity {

    /**
     * Static, and reassigned in every onCreate, so it points at the preview view of the newest
     * instance.
     */
    public static ImageView imageViewEditPreview;
    ImageView imageViewBack, imageViewSave;
    LinearLayout linearEditPreview, linearSharePreview, linearDeletePreview, linearCancel;
    SharedPreferences sharedPreferences;
    /**
     * Set in onCreate to the current instance.
     */
    public static Activity activity;
    InterstitialAd interstitialAd;
    String imagepath;
    /**
     * Shared by the edit, share, delete and cancel buttons; starting at 0 lets the first tap
     * through.
     */
    private long mLastClickTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_option);
        HelperResizer.FS(this);

        sharedPreferences = getSharedPreferences("ScrrenRecoding", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("checkactivityopenornot", true);
        editor.apply();

        activity = OpenOptionActivity.this;
        loadInterstitial();

        imageViewBack = findViewById(R.id.imageViewBack);
        imageViewEditPreview = findViewById(R.id.imageViewEditPreview);
        imageViewSave = findViewById(R.id.imageViewSave);
        linearEditPreview = findViewById(R.id.linearEditPreview);
        linearSharePreview = findViewById(R.id.linearSharePreview);
        linearDeletePreview = findViewById(R.id.linearDeletePreview);
        linearCancel = findViewById(R.id.linearCancel);

        // Cached for the save and edit buttons; share and delete read the same extra again.
        imagepath = getIntent().getStringExtra("scrrenshotimagepath");

        Glide.with(this).load(getIntent().getStringExtra("scrrenshotimagepath")).into(imageViewEditPreview);

        HelperResizer.getheightandwidth(this);
        HelperResizer.setHeight(1080);

        HelperResizer.setSize(imageViewBack, 90, 90, true);
        HelperResizer.setSize(imageViewSave, 90, 90, true);

        HelperResizer.setSize(findViewById(R.id.linearBottom), 1080, 150, true);
        HelperResizer.setSize(linearEditPreview, 270, 150, true);
        HelperResizer.setSize(linearSharePreview, 270, 150, true);
        HelperResizer.setSize(linearDeletePreview, 270, 150, true);
        HelperResizer.setSize(linearCancel, 270, 150, true);
        HelperResizer.setSize(findViewById(R.id.linearMain), 1080, 1620, true);

        HelperResizer.setSize(findViewById(R.id.linearImgBorder), 815, 1428, true);
        HelperResizer.setSize(findViewById(R.id.relativeTopBar), 1080, 150, true);
        HelperResizer.setMargin(imageViewBack, 20, 0, 0, 0, true);

        HelperResizer.setMargin(imageViewSave, 0, 0, 20, 0, true);

        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        imageViewSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With a missing or empty path, tapping save does nothing.
                if (imagepath != null && !imagepath.isEmpty()) {
                    Intent start = new Intent(OpenOptionActivity.this, OpenFinalImagePreviewActivity.class);
                    start.putExtra("scrrenshotimagepath", imagepath);
                    // CLEAR_TOP with NEW_TASK, followed by finish, removes this option screen once
                    // the final preview opens.
                    start.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(start);
                    finish();

                }
            }
        });

        linearEditPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps at 5000 ms and 5600 ms are 600 ms apart, so the second is ignored and the
                // stored time stays 5000; a tap at 6100 ms passes and becomes the new stored time.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                if (imagepath != null && !imagepath.isEmpty()) {
                    Intent intent = new Intent(OpenOptionActivity.this, OpenModifyImageActivity.class);
                    intent.putExtra("scrrenshotimagepath", imagepath);
                    // This screen stays open under the editor; the path is passed along unchanged.
                    startActivity(intent);
                }
            }
        });

        linearSharePreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                Screenshot_help.share(OpenOptionActivity.this, getIntent().getStringExtra("scrrenshotimagepath"));
            }
        });

        linearDeletePreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                // Either result leads to onBackPressed, so the ad and the exit screen follow a
                // delete.
                if (Screenshot_help.delete(OpenOptionActivity.this, getIntent().getStringExtra("scrrenshotimagepath"))) {
                    onBackPressed();
                } else {
                    onBackPressed();
                }
            }
        });

        linearCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                // finishAffinity closes this activity and the ones below it in the task that share
                // its affinity.
                OpenOptionActivity.this.finishAffinity();
            }
        });
    }

    public void openEditPreview(View view) {

    }

    public void openSharePreview(View view) {


    }

    public void openDeletePreview(View view) {


    }

    public void openCancelPreview(View view) {

    }


    @Override
    protected void onResume() {
        super.onResume();
        MyApplication.needToShow = false;
    }

    @Override
    public void onBackPressed() {

        // Back never finishes this activity itself; ExitActivity is started on top of it, after
        // the ad when one is ready.
        if (interstitialAd.isLoaded()) {
            MyApplication.needToShow = true;

            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    MyApplication.needToShow = false;
                    Intent intent = new Intent(OpenOptionActivity.this, ExitActivity.class);
                    startActivity(intent);
                    // A new ad is requested after this one is closed, so a later back press can
                    // show one again.
                    loadInterstitial();
                }
            });
            interstitialAd.show();
        } else {
            Intent intent = new Intent(OpenOptionActivity.this, ExitActivity.class);
            startActivity(intent);
        }

    }

    /**
     * Each call replaces the interstitial with a new one using the unit ID from SplashActivity and
     * starts its request.
     */
    private void loadInterstitial() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(SplashActivity.fullscreen_openOption);
        interstitialAd.loadAd(ConsentSDK.getAdRequest(this));
    }

}
