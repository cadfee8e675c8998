/*
 * Keeps at most one loaded app-open ad in the AppOpenAdManager that onCreate creates. loadAd
 * fetches the ad with the unit id in SplashActivity.appopen. showAdIfAvailable shows the ad once,
 * drops it when it is dismissed or fails to show, then calls the listener. The isLoadingAd and
 * isShowingAd flags stop loads from overlapping and shows from overlapping. isFaildLoadingAd lets
 * a caller that is waiting learn that a load ended without an ad.
 */
package app.ear.screenshot.capture;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

/**
 * Holds the app-open ad that SplashActivity waits for.
 */
public class MyApplication extends Application {

    public static boolean needToShow;
    public AppOpenAdManager appOpenAdManager;

    @Override
    public void onCreate() {
        super.onCreate();
        appOpenAdManager = new AppOpenAdManager();
    }

    /**
     * Shows the loaded ad; without one the listener is called at once.
     */
    public void showAdIfAvailable(Activity activity, OnShowAdCompleteListener onShowAdCompleteListener) {
        appOpenAdManager.showAdIfAvailable(activity, onShowAdCompleteListener);
    }

    public interface OnShowAdCompleteListener {
        void onShowAdComplete();
    }

    public class AppOpenAdManager {
        private AppOpenAd appOpenAd;
        private boolean isLoadingAd;
        private boolean isShowingAd;
        /**
         * Set when a load fails; SplashActivity reads it and clears it.
         */
        public boolean isFaildLoadingAd;

        public void loadAd(Context context) {
            // A call while a load is running, or while an ad is already held, does nothing, so no
            // more than one ad is ever held.
            if (isLoadingAd || isAdAvailable()) {
                return;
            }
            isLoadingAd = true;
            AppOpenAd.load(context, SplashActivity.appopen, new AdRequest.Builder().build(),
                    new AppOpenAd.AppOpenAdLoadCallback() {
                        @Override
                        public void onAdLoaded(AppOpenAd ad) {
                            appOpenAd = ad;
                            isLoadingAd = false;
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            // Clearing isLoadingAd lets a later loadAd try again; isFaildLoadingAd
                            // stays set until the reader clears it.
                            isLoadingAd = false;
                            isFaildLoadingAd = true;
                        }
                    });
        }

        public boolean isAdAvailable() {
            return appOpenAd != null;
        }

        public boolean isFaildLoadingAd() {
            return isFaildLoadingAd;
        }

        void showAdIfAvailable(Activity activity, final OnShowAdCompleteListener onShowAdCompleteListener) {
            // A call during a show returns without calling the listener, so only the first caller
            // is told when the show ends.
            if (isShowingAd) {
                return;
            }
            if (!isAdAvailable()) {
                // Without an ad the listener runs at once, inside this call, so the caller can go
                // on without waiting.
                onShowAdCompleteListener.onShowAdComplete();
                return;
            }
            appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    // Dropping the used ad means the next show needs a new loadAd. The listener
                    // runs on both dismissal and failure, so the caller is never left waiting once
                    // a show has started.
                    appOpenAd = null;
                    isShowingAd = false;
                    onShowAdCompleteListener.onShowAdComplete();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    appOpenAd = null;
                    isShowingAd = false;
                    onShowAdCompleteListener.onShowAdComplete();
                }

                @Override
                public void onAdShowedFullScreenContent() {
                }
            });
            // Set before show, so a second call made while the ad opens is ignored.
            isShowingAd = true;
            appOpenAd.show(activity);
        }
    }
}
