/*
 * Runs the splash screen. It asks for storage and audio permissions, loads ad unit ids into static
 * fields, and shows a consent dialog when one is due. It then loads an app-open ad and waits on a
 * timer before moving to HomeActivity. Control passes in a fixed chain: onCreate, then the
 * permission result, then onSuccess and getOnlineIds. Next come next and goToMain, then
 * createTimer. The ids are read first from the "bdcPref" preferences and may then be replaced by a
 * remote key/value file fetched with OkHttp. Whatever results is saved back, so the next launch
 * starts from the latest values even when offline. Any permission denial finishes the activity
 * before the chain starts.
 */
package app.ear.screenshot.capture;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.bumptech.glide.Glide;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class SplashActivity extends AppCompatActivity {

    ProgressBar splace_progress;

    SharedPreferences sharedPreferences;
    /**
     * "11" is the fallback for every id: it is used when neither the stored preferences nor the
     * fetched file supply a value.
     */
    public static String
            banner_myCreation = "11",
            banner_StickeronImage = "11",
            banner_textOnImage = "11",
            banner_screenRec = "11",
            banner_ScreenSnap = "11",
            fullscreen_home = "11",
            fullscreen_exit = "11",
            fullscreen_openFinal = "11",
            fullscreen_openOption = "11",
            fullscreen_videoPreview = "11",
            fullscreen_videoCreation = "11",
            nativeid_home = "11",
            appopen = "11",
            pubid = "11";
    public static int checkAds = 1;

    SharedPreferences.Editor myEdit;

    ImageView gif;


    private ConsentSDK consentSDK;
    /**
     * Whole seconds left on the splash timer, recomputed on each tick and reset to 0 when the
     * timer starts and when it ends.
     */
    private long secondsRemaining;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        HelperResizer.FS(this);
        HelperResizer.getheightandwidth(this);
        HelperResizer.setSize(findViewById(R.id.imgSplashLogo), 1080, 1319, true);
        HelperResizer.setSize(findViewById(R.id.imgSplashText), 647, 99, true);

        HelperResizer.setSize(findViewById(R.id.gif), 500, 500, true);


        checkPermission();

        // Resets "devicecheck" to 0 in the "ScreenRecoding" preferences on every launch. The field
        // is later pointed at the different "bdcPref" file by getOnlineIds.
        sharedPreferences = getSharedPreferences("ScreenRecoding",MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("devicecheck",0);
        editor.apply();



        gif = findViewById(R.id.gif);
        // A failure to load the animation is swallowed, so the splash carries on without it.
        try{
            Glide.with(this).asGif().load(R.drawable.gif).into(gif);
        }catch (Exception e){
            e.getMessage();
        }

    }

    private void checkPermission() {
        String[] permission = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE
                , Manifest.permission.READ_EXTERNAL_STORAGE
                , Manifest.permission.RECORD_AUDIO
        };
        // Runtime permissions exist only from API 23, so devices above LOLLIPOP_MR1 are asked.
        // Older ones already hold the permissions from install and go straight on.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1)
            requestPermissions(permission, 101);
        else
            onSuccess();
    }

    private void onPermissionGranted() {
        if (!isConsentDone() && isNetworkAvailable()) {
            onSuccess();
        } else {
            onSuccess();
        }


    }

    private void onSuccess() {

        getOnlineIds();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // All three permissions must be granted; one denial finishes the activity. An empty result
        // array, as when the request is cancelled, calls neither finish nor onSuccess.
        if (requestCode == 101 && grantResults.length > 0) {
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    finish();
                    return;
                }
            }
            onSuccess();
        }
    }


    private void getOnlineIds() {
        // Stored values are loaded first so that an offline launch, a failed request or a missing
        // key still yields the last saved ids.
        sharedPreferences = getSharedPreferences("bdcPref", MODE_PRIVATE);
        myEdit = sharedPreferences.edit();
        banner_myCreation = sharedPreferences.getString("banner_myCreation", "11");
        banner_StickeronImage = sharedPreferences.getString("banner_StickeronImage", "11");
        banner_textOnImage = sharedPreferences.getString("banner_textOnImage", "11");
        banner_screenRec = sharedPreferences.getString("banner_screenRec", "11");
        banner_ScreenSnap = sharedPreferences.getString("banner_ScreenSnap", "11");
        fullscreen_home = sharedPreferences.getString("fullscreen_home", "11");
        fullscreen_exit = sharedPreferences.getString("fullscreen_exit", "11");
        fullscreen_openFinal = sharedPreferences.getString("fullscreen_openFinal", "11");
        fullscreen_openOption = sharedPreferences.getString("fullscreen_openOption", "11");
        fullscreen_videoPreview = sharedPreferences.getString("fullscreen_videoPreview", "11");
        fullscreen_videoCreation = sharedPreferences.getString("fullscreen_videoCreation", "11");
        nativeid_home = sharedPreferences.getString("nativeid_home", "11");
        appopen = sharedPreferences.getString("appopen", "11");

        pubid = sharedPreferences.getString("pubid", "11");



        // With no active connection the fetch is skipped and the stored ids stand.
        if (isNetworkAvailable()) {
            try{
                OkHttpClient client = new OkHttpClient();
                // The file is named after the package name, so each app id maps to its own config
                // file.
                String url = "https://ads-config.example/AdsID/" + getPackageName() + ".txt";

                Request request = new Request.Builder()
                        .url(url)

                        .build();

                // enqueue calls back on an OkHttp worker thread, so each path posts next() to the
                // UI thread instead of calling it directly.
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        runOnUiThread(() -> next());
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (!response.isSuccessful()) {
                            // OkHttp drops what onResponse throws, so the failure path is taken here.
                            response.close();
                            onFailure(call, new IOException("Unexpected code " + response));
                        } else {
                            Headers responseHeaders = response.headers();
                            for (int i = 0, size = responseHeaders.size(); i < size; i++) {
                                System.out.println(responseHeaders.name(i) + ": " + responseHeaders.value(i));
                            }
                            // Example: the body "pubid$abc#appopen$xyz" splits on '#' into
                            // "pubid$abc" and "appopen$xyz". Splitting "pubid$abc" on "\\$" gives
                            // ["pubid", "abc"], so pubid becomes "abc". The '$' is escaped because
                            // split takes a regex, in which a bare '$' is an end anchor.
                            String responseBody = response.body().string().trim();
                            // Entries are separated by '#', each as key$value
                            String[] full_ad_data = responseBody.trim().split("#");
                            for (int i = 0; i < full_ad_data.length; i++) {
                                // An entry with no value after its '$' keeps the loaded value.
                                if (full_ad_data[i].split("\\$").length < 2) continue;
                                // The key is trimmed, so " pubid " still matches. Keys that match
                                // no case fall through the switch and are ignored.
                                switch ((full_ad_data[i].split("\\$")[0]).trim()) {
                                    case "banner_myCreation":
                                        banner_myCreation = full_ad_data[i].split("\\$")[1].trim();
                                        break;
                                    case "banner_StickeronImage":
                                        banner_StickeronImage = full_ad_data[i].split("\\$")[1].trim();
                                        break;
                                    case "banner_textOnImage":
                                        banner_textOnImage = full_ad_data[i].split("\\$")[1].trim();
                                        break;
                                    case "banner_screenRec":
                                        banner_screenRec = full_ad_data[i].split("\\$")[1].trim();
                                        break;
                                    case "banner_ScreenSnap":
                                        banner_ScreenSnap = full_ad_data[i].split("\\$")[1].trim();
                                        break;
                                    case "fullscreen_home":
                                        fullscreen_home = full_ad_data[i].split("\\$")[1].trim();
                                        break;
                                    case "fullscreen_exit":
                                        fullscreen_exit = full_ad_data[i].split("\\$")[1].trim();
                                        break;
                                    case "fullscreen_openFinal":
                                        fullscreen_openFinal = full_ad_data[i].split("\\$")[1].trim();
                                        break;
                                    case "fullscreen_openOption":
                                        fullscreen_openOption = full_ad_data[i].split("\\$")[1].trim();
                                        break;
                                    case "fullscreen_videoPreview":
                                        fullscreen_videoPreview = full_ad_data[i].split("\\$")[1].trim();
                                        break;
                                    case "fullscreen_videoCreation":
                                        fullscreen_videoCreation = full_ad_data[i].split("\\$")[1].trim();
                                        break;
                                    case "nativeid_home":
                                        nativeid_home = full_ad_data[i].split("\\$")[1].trim();
                                        break;
                                    case "appopen":
                                        appopen = full_ad_data[i].split("\\$")[1].trim();
                                        break;
                                    case "pubid":
                                        pubid = full_ad_data[i].split("\\$")[1].trim();
                                        break;
                                }
                            }
                            // All fourteen values are written back, including the ones the file
                            // left unchanged, so the stored set always mirrors the fields.
                            myEdit.putString("banner_myCreation", banner_myCreation);
                            myEdit.putString("banner_StickeronImage", banner_StickeronImage);
                            myEdit.putString("banner_textOnImage", banner_textOnImage);
                            myEdit.putString("banner_screenRec", banner_screenRec);
                            myEdit.putString("banner_ScreenSnap", banner_ScreenSnap);
                            myEdit.putString("fullscreen_home", fullscreen_home);
                            myEdit.putString("fullscreen_exit", fullscreen_exit);
                            myEdit.putString("fullscreen_openFinal", fullscreen_openFinal);
                            myEdit.putString("fullscreen_openOption", fullscreen_openOption);
                            myEdit.putString("fullscreen_videoPreview", fullscreen_videoPreview);
                            myEdit.putString("fullscreen_videoCreation", fullscreen_videoCreation);
                            myEdit.putString("nativeid_home", nativeid_home);
                            myEdit.putString("appopen", appopen);
                            myEdit.putString("pubid", pubid);
                            // commit writes synchronously, which happens here on the worker thread
                            // before next() is posted. The saved ids are therefore on disk before
                            // the splash moves on.
                            myEdit.commit();


                            runOnUiThread(() -> next());
                        }
                    }
                });
            }catch (Exception e){
                next();
            }

        } else {

            next();
        }
    }



    void next() {

        // Built after getOnlineIds so that it receives the pubid the fetch may just have replaced.
        initConsentSDK(getApplicationContext());

        // The consent dialog appears only when consent has not yet been recorded, a network is up
        // and the user is located in the EEA. In any other case the splash goes straight to
        // goToMain.
        if (!isConsentDone() && isNetworkAvailable() && ConsentSDK.isUserLocationWithinEea(getApplicationContext())) {
            consentSDK.checkConsent(new ConsentSDK.ConsentCallback() {
                @Override
                public void onResult(boolean consented) {
                    // Marks consent as done whatever the answer, so later launches skip the
                    // dialog.
                    setPref();
                    ConsentSDK.Builder.dialog.dismiss();
                    goToMain();
                }
            });
        } else {
           goToMain();
        }
    }




    public void goToMain() {
        secondsRemaining = 0;


        // An app-open ad is requested only when none is already held. The 9-second timer then
        // decides when to leave the splash.
        if (!((MyApplication) getApplication()).appOpenAdManager.isAdAvailable()) {
            ((MyApplication) getApplication()).appOpenAdManager.loadAd(this);
        }
        createTimer(9);
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, which counts here as
        // offline.
        @SuppressLint("MissingPermission") NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        boolean isAvailable = false;
        if (networkInfo != null && networkInfo.isConnected()) {
            isAvailable = true;
        }
        return isAvailable;
    }

    private void initConsentSDK(Context context) {

        consentSDK = new ConsentSDK.Builder(this)
                .addCustomLogTag("CUSTOM_TAG") // add custom tag for logs
                .addPrivacyPolicy(getString(R.string.privacy_link)) // Add your privacy policy url
                .addPublisherId(pubid) // Add your admob Publisher id
                .build();
    }

    void setPref() {
        SharedPreferences sharedPreferences = getSharedPreferences("consentpreff", MODE_PRIVATE);
        SharedPreferences.Editor myEdit = sharedPreferences.edit();
        myEdit.putBoolean("isDone", true);
        myEdit.apply();
    }

    boolean isConsentDone() {
        SharedPreferences sharedPreferences = getSharedPreferences("consentpreff", MODE_PRIVATE);
        return sharedPreferences.getBoolean("isDone", false);
    }

    /**
     * Ticks once a second. Example: millisUntilFinished of 8998 gives 8998/1000+1 = 9. The "< 7"
     * checks therefore first pass once under 6000 ms remain, about 3 seconds in. On each tick the
     * checks run in order: offline, ad load failed, ad available. If none holds, the timer keeps
     * waiting until onFinish.
     */
    private void createTimer(long seconds) {
        CountDownTimer countDownTimer =
                new CountDownTimer(seconds * 1000, 1000) {

                    @Override
                    public void onTick(long millisUntilFinished) {

                        secondsRemaining = millisUntilFinished / 1000 + 1;
                        if (secondsRemaining < 7 && !isNetworkAvailable()) {
                            // When the connection drops after the first seconds, the splash stops
                            // waiting for an ad and opens HomeActivity. The timer is cancelled so
                            // no later tick navigates a second time.
                            MyApplication.needToShow=false;
                            startActivity(new Intent(SplashActivity.this, HomeActivity.class));
                            finish();
                            cancel();
                        }else if (secondsRemaining < 7 && ((MyApplication) getApplication()).appOpenAdManager.isFaildLoadingAd()) {
                            MyApplication.needToShow=false;
                            ((MyApplication) getApplication()).appOpenAdManager.isFaildLoadingAd = false;
                            startActivity(new Intent(SplashActivity.this, HomeActivity.class));
                            finish();
                            cancel();
                        } else if (secondsRemaining < 7 && ((MyApplication) getApplication()).appOpenAdManager.isAdAvailable()) {
                                Application application = getApplication();
                                // Without MyApplication no ad can be shown, so the splash moves on
                                // directly.
                                if (!(application instanceof MyApplication)) {
                                    MyApplication.needToShow=false;
                                    startActivity(new Intent(SplashActivity.this, HomeActivity.class));
                                    finish();
                                    cancel();
                                }else{
                                    ((MyApplication) application).showAdIfAvailable(
                                            SplashActivity.this,
                                            new MyApplication.OnShowAdCompleteListener() {
                                                @Override
                                                public void onShowAdComplete() {
                                                    MyApplication.needToShow=false;
                                                    startActivity(new Intent(SplashActivity.this, HomeActivity.class));
                                                    finish();
                                                }
                                            });
                                    // Ticks stop as soon as the ad is handed over. From then on,
                                    // HomeActivity is started only by the completion listener.
                                    cancel();
                                }
                        }
                    }

                    @Override
                    public void onFinish() {
                        secondsRemaining = 0;
                        Application application = getApplication();
                        if (!(application instanceof MyApplication)) {
                            MyApplication.needToShow=false;
                            startActivity(new Intent(SplashActivity.this, HomeActivity.class));
                            finish();
                        }else{
                            //Show the ad (if available) when the timer elapses.
                            ((MyApplication) application).showAdIfAvailable(
                                    SplashActivity.this,
                                    new MyApplication.OnShowAdCompleteListener() {
                                        @Override
                                        public void onShowAdComplete() {
                                            MyApplication.needToShow=false;
                                            startActivity(new Intent(SplashActivity.this, HomeActivity.class));
                                            finish();
                                        }
                                    });
                        }
                    }
                };
        countDownTimer.start();
    }
}
