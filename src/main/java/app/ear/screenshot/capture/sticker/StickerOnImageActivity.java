/*
 * Lets the user pick a sticker from the assets art folder in a four-column grid, with an adaptive
 * banner ad on the screen. The grid and setImage index the same list of names, so a tapped
 * position maps straight to a file. The choice goes back through the static
 * HelperResizer.Image_Path field rather than the result intent, and the activity then ends with
 * RESULT_OK.
 */
package app.ear.screenshot.capture.sticker;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ear.screenshot.capture.HelperResizer;
import app.ear.screenshot.capture.R;
import app.ear.screenshot.capture.SplashActivity;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class StickerOnImageActivity extends Activity {

    RecyclerView recyclerViewArtList;
    ArrayList<String> artArrayList;
    ImageView imageViewBack;
    StickerAdapter stickerAdapter;
    Context context;

    //admob ads banner
    AdView adView;
    private FrameLayout adContainerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker);
        context = this;
        HelperResizer.FS(this);
        loadBanner();
        imageViewBack = findViewById(R.id.imageViewBack);
        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        recyclerViewArtList = findViewById(R.id.recyclerViewArtList);
        // The names come from HelperResizer.setList for the art folder; this same list goes to the
        // adapter and is read again in setImage.
        artArrayList = HelperResizer.setList(context, "art");
        stickerAdapter = new StickerAdapter(context, artArrayList, "art");

        GridLayoutManager gm = new GridLayoutManager(this, 4);
        recyclerViewArtList.setLayoutManager(gm);
        recyclerViewArtList.setAdapter(stickerAdapter);

        LinearLayout linearActionBar = findViewById(R.id.linearActionBar);

        HelperResizer.getheightandwidth(this);
        HelperResizer.setHeight(1080);
        HelperResizer.setSize(linearActionBar, 1080, 150, true);

        HelperResizer.setSize(imageViewBack, 90, 90, false);

    }

    /**
     * Called from StickerAdapter on a tap. It stores the asset URL in a static field for the
     * caller to read after RESULT_OK, because no data intent is set.
     */
    public void setImage(int position) {
        HelperResizer.Image_Path = "file:///android_asset/art/" + artArrayList.get(position);

        setResult(RESULT_OK);
        finish();
    }

    /**
     * The AdView must be added to its container and given a size before loadAd. layADs is resized
     * from the banner height, which AdSize reports in dp, through HelperResizer.convertDpToPixel.
     */
    private void loadBanner() {
        // Create a new ad view.
        adContainerView = findViewById(R.id.ad_view_container);
        adView = new AdView(this);
        adView.setAdUnitId(SplashActivity.banner_StickeronImage);
        adContainerView.addView(adView);

        // Request an anchored adaptive banner with a given width.
        AdSize adSize = getAdSize();
        // Set the adaptive ad size to the ad view.
        adView.setAdSize(adSize);

        findViewById(R.id.layADs).getLayoutParams().height = (int) HelperResizer.convertDpToPixel(adSize.getHeight(), this);

        // Start loading the ad.
        adView.loadAd(ConsentSDK.getAdRequest(this));
    }

    /**
     * Turns the screen width into dp for the adaptive banner: 1080 pixels at density 2.75 gives
     * 392.7, which is truncated to 392.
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
