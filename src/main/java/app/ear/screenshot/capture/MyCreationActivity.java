/*
 * Shows the user's saved captures on a portrait screen with two tabs, one for screenshots and one
 * for screen recordings, above an adaptive banner ad. The tab strip and the ViewPager drive each
 * other: selecting a tab moves the pager, and swiping the pager selects the matching tab through
 * the page-change listener. Each tab's view is an image whose drawable switches between a pressed
 * and an unpressed form on selection. The pager adapter is told to refresh on every resume and
 * when a child screen returns RESULT_OK for request 101, so the lists can pick up changes.
 */
package app.ear.screenshot.capture;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.ear.screenshot.capture.fragment.MyCreationFragmentAdapter;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;

public class MyCreationActivity extends AppCompatActivity {

    TabLayout tabLayout;
    ViewPager viewpager;
    ImageView tab1ImageView, tab2ImageView, imageViewBack;
    TextView textViewActionBar;
    PagerAdapter pagerAdapter;
    AdView adView;

    private FrameLayout adContainerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_creation);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        HelperResizer.FS(this);

        // The banner is set up right after setContentView because it looks up the ad container and
        // the layADs view from this layout.
        loadBanner();

        imageViewBack = findViewById(R.id.imageViewBack);

        HelperResizer.getheightandwidth(this);
        HelperResizer.setHeight(1080);
        HelperResizer.setSize(imageViewBack, 90, 90, true);
        // The top bar's width of 1080 is the same figure passed to setHeight just above.
        HelperResizer.setSize(findViewById(R.id.relativeTopBar), 1080, 150, true);
        HelperResizer.setMargin(imageViewBack, 20, 0, 0, 0, true);

        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Static width and height are taken straight from the display metrics here, after the
        // top-bar sizing and before the tab sizing below.
        HelperResizer.width = getResources().getDisplayMetrics().widthPixels;
        HelperResizer.height = getResources().getDisplayMetrics().heightPixels;

        tabLayout = findViewById(R.id.tabLayout);
        viewpager = findViewById(R.id.viewpager);

        // Both tabs must exist before the adapter is built, because the adapter's page count is
        // read from getTabCount.
        tabLayout.addTab(tabLayout.newTab());
        tabLayout.addTab(tabLayout.newTab());

        HelperResizer.setSize(tabLayout, 900, 117, true);
        HelperResizer.setMargin(tabLayout, 0, 20, 0, 0, true);

        tab1ImageView = (ImageView) getLayoutInflater().inflate(R.layout.row_custom_tab_item, null);
        // Tab 0 starts with the pressed image because the pager first shows page 0.
        tab1ImageView.setImageResource(R.drawable.my_screenshot_pressed);
        tabLayout.getTabAt(0).setCustomView(tab1ImageView);
        HelperResizer.setSize(tab1ImageView, 480, 110, true);

        tab2ImageView = (ImageView) getLayoutInflater().inflate(R.layout.row_custom_tab_item, null);
        tab2ImageView.setImageResource(R.drawable.my_screen_recorder_unpressed);
        tabLayout.getTabAt(1).setCustomView(tab2ImageView);
        HelperResizer.setSize(tab2ImageView, 480, 110, true);

        // getTabCount returns 2 here, so the adapter is built for two pages.
        pagerAdapter = new MyCreationFragmentAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
        viewpager.setAdapter(pagerAdapter);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewpager.setCurrentItem(tab.getPosition());
                // Position 0 makes the screenshot image pressed and the recorder image unpressed,
                // and position 1 does the reverse, so only the selected tab looks pressed; any
                // other position changes nothing.
                if (tab.getPosition() == 0) {
                    tab1ImageView.setImageResource(R.drawable.my_screenshot_pressed);
                    tabLayout.getTabAt(tab.getPosition()).setCustomView(tab1ImageView);
                    tab2ImageView.setImageResource(R.drawable.my_screen_recorder_unpressed);
                    tabLayout.getTabAt(1).setCustomView(tab2ImageView);
                    pagerAdapter.notifyDataSetChanged();
                } else if (tab.getPosition() == 1) {
                    tab1ImageView.setImageResource(R.drawable.my_screenshot_unpressed);
                    tabLayout.getTabAt(0).setCustomView(tab1ImageView);
                    tab2ImageView.setImageResource(R.drawable.my_screen_recorder_pressed);
                    tabLayout.getTabAt(tab.getPosition()).setCustomView(tab2ImageView);
                    pagerAdapter.notifyDataSetChanged();
                }

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // A swipe selects the matching tab, which fires onTabSelected above, so the tab images
        // follow swipes as well as taps.
        viewpager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Refreshes the pages each time the screen returns to the front.
        if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 101 with RESULT_OK refreshes the pages; cancelled or other results
        // leave them as they are.
        if (requestCode == 101 && resultCode == RESULT_OK) {
            viewpager.getAdapter().notifyDataSetChanged();

        }
    }

    /**
     * Creates the banner in code, adds it to the container, gives it an adaptive size and reserves
     * its height before starting the request, since the size has to be set before loadAd.
     */
    private void loadBanner() {
        adContainerView = findViewById(R.id.ad_view_container);
        // Create a new ad view.
        adView = new AdView(this);
        adView.setAdUnitId(SplashActivity.banner_myCreation);
        adContainerView.addView(adView);

        AdSize adSize = getAdSize();
        // Set the adaptive ad size on the ad view.
        adView.setAdSize(adSize);
        // The ad area gets the ad's height in dp converted to pixels, so the space is reserved
        // before the ad arrives.
        findViewById(R.id.layADs).getLayoutParams().height = (int) HelperResizer.convertDpToPixel(adSize.getHeight(), this);
        // Start loading the ad in the background.
        adView.loadAd(ConsentSDK.getAdRequest(this));

    }

    /**
     * Computes the width in dp for an anchored adaptive banner: a display 1080 px wide at density
     * 2.75 gives 1080 / 2.75 = 392.7, which the cast cuts to 392.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();

        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = outMetrics.widthPixels;

        int adWidth = (int) (adWidthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

}
