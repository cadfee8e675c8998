/*
 * Settings screen for a screenshot feature. It shows and stores switches and choices in the
 * private "ScrrenRecoding" preferences file, copies several of them into static ScreenShotUtil
 * fields, and writes display size and density into static VideoRecorderUtil fields for other code
 * to read. The service switch and the floating display switch both start the same chain: storage
 * and audio permissions, then the overlay settings screen on Android M and later, then the screen
 * capture prompt. A granted capture result goes to SnapShotService as "resultcode" and
 * "intentdata" extras, and a refusal turns the matching stored switch back off. captureRequestCode
 * remembers which switch started the chain across the overlay round trip, and two popups plus a
 * seekbar set the action after capture, the image format and the image quality.
 */
package app.ear.screenshot.capture;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.ear.screenshot.capture.Service.SnapShotService;
import app.ear.screenshot.capture.util.ScreenShotUtil;
import app.ear.screenshot.capture.util.VideoRecorderUtil;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class ScreenSnapShotActivity extends AppCompatActivity {

    String TAG = "FLoating_view_Activity";
    /**
     * Request code for the capture prompt started from the service switch, directly or after the
     * permission and overlay steps. A refusal under this code turns "screenshotservicecheck" off
     * in storage and redraws the service image as off.
     */
    private static final int REQUEST_CODE = 100;
    /**
     * Request code for the capture prompt started from the floating display switch. A refusal
     * under this code turns "scrrenshotfloatingdisplay" off instead and leaves the service switch
     * stored as on, so the two codes must stay distinct for onActivityResult to tell the paths
     * apart.
     */
    private static final int REQUEST_CODEE = 1001;
    RelativeLayout relativeSnapTopBg,relativeTopBar;
    TextView textViewActionBar,textViewAfterCapture,textViewFileFormate,textViewImageQuality,textViewStoragePath,textViewSeekbarImageQuality;
    ImageView imageViewBack,linearAncFileFormate,imgFileDown;
    Button imgService, btnShakeYourPhone,btnFloatingDisplay,btnScreenShotSound,btnCutStatusBar,btnNaviagtionbarCut;
    PopupWindow popupactionaftercapture,popupimageformate;
    /**
     * Static and public, so the handle assigned in onCreate can be read through this class once an
     * instance has been created. It is reassigned on every onCreate, always to the same file.
     */
    public static SharedPreferences sharedPreferences;
    /**
     * Cached copies of stored switches. Each click handler reads the stored value again before
     * acting, so these fields only hold the most recent read and never decide anything on their
     * own.
     */
    Boolean screenshotservicecheck,shakeyourphone,floatingdisplay,scrrenshotsound;
    SeekBar imageQualitySeekbar;
    LinearLayout linerActionAfterCapture,liner_image_quality,linerImageFileFormate,linerImageQualityShow;
    /**
     * Request code for the overlay settings screen. Its result is checked first in
     * onActivityResult and leads on to a capture prompt under captureRequestCode.
     */
    private static final int CODE_DRAW_OVER_OTHER_APP_PERMISSION = 2084;
    /**
     * Each flag is true when the next tap on its row should build and show a popup, and false
     * while that popup is shown. An option choice or a second tap on the row sets it back to true.
     */
    Boolean actionafterpopup=true,imageformatepopup=true;
    /**
     * Request code for the joint WRITE_EXTERNAL_STORAGE and RECORD_AUDIO request, whose result
     * arrives in onRequestPermissionsResult.
     */
    private static final int REQUEST_PERMISSIONS = 105;
    // The capture request (REQUEST_CODE or REQUEST_CODEE) that follows the overlay grant.
    private int captureRequestCode;
    /**
     * Parent view for the banner, found and filled by loadBanner; adView is the banner created in
     * code and added to it.
     */
    private FrameLayout adContainerView;
    AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_snap_shot);
        // loadBanner runs right after setContentView because it looks up ad_view_container and
        // layADs, which exist only once this layout is set.
        loadBanner();

        // HelperResizer.FS and getheightandwidth are called before any setSize or setMargin call
        // below, and getheightandwidth is called again before each popup is sized.
        HelperResizer.FS(ScreenSnapShotActivity.this);
        HelperResizer.getheightandwidth(ScreenSnapShotActivity.this);
        // Every stored switch and choice on this screen uses this one file, so all keys read below
        // and in the handlers share it; defaults passed to each get call apply when a key was
        // never written.
        sharedPreferences = getSharedPreferences("ScrrenRecoding", Context.MODE_PRIVATE);
        relativeSnapTopBg =findViewById(R.id.relativeSnapTopBg);
        relativeTopBar =findViewById(R.id.relativeTopBar);
        imageViewBack=findViewById(R.id.imageViewBack);
        imgService =findViewById(R.id.imgService);
        btnShakeYourPhone =findViewById(R.id.btnShakeYourPhone);
        btnFloatingDisplay =findViewById(R.id.btnFloatingDisplay);
        btnScreenShotSound =findViewById(R.id.btnScreenShotSound);
        btnCutStatusBar =findViewById(R.id.btnCutStatusBar);
        btnNaviagtionbarCut =findViewById(R.id.btnNaviagtionbarCut);
        textViewAfterCapture =findViewById(R.id.textViewAfterCapture);
        textViewFileFormate =findViewById(R.id.textViewFileFormate);
        textViewImageQuality =findViewById(R.id.textViewImageQuality);
        imageQualitySeekbar =findViewById(R.id.imageQualitySeekbar);
        linerActionAfterCapture =findViewById(R.id.linerActionAfterCapture);
        liner_image_quality =findViewById(R.id.liner_image_quality);
        linerImageFileFormate =findViewById(R.id.linerImageFileFormate);
        textViewStoragePath =findViewById(R.id.textViewStoragePath);
        imgFileDown =findViewById(R.id.imgFileDown);
        linerImageQualityShow =findViewById(R.id.linerImageQualityShow);
        linearAncFileFormate =findViewById(R.id.linearAncFileFormate);


        // The numbers passed to setSize are given as is to HelperResizer. Every full-width row
        // here uses 1080, so a new full-width row should use the same width to line up with the
        // others.
        HelperResizer.setSize(relativeSnapTopBg,1080,600,true);
        HelperResizer.setSize(relativeTopBar,1080,150,true);
        HelperResizer.setSize(imageViewBack,90,90,true);

        HelperResizer.setSize(findViewById(R.id.imgSnap_bgText),618,79,true);
        HelperResizer.setSize(imgService,322,157,true);
        HelperResizer.setSize(findViewById(R.id.imageViewShake),65,80,true);
        HelperResizer.setSize(btnShakeYourPhone,130,70,true);

        HelperResizer.setSize(findViewById(R.id.imgFloatingIcon),65,80,true);
        HelperResizer.setSize(btnFloatingDisplay ,130,70,true);

        HelperResizer.setSize(findViewById(R.id.imgSnapSound),65,80,true);
        HelperResizer.setSize(btnScreenShotSound,130,70,true);

        HelperResizer.setSize(findViewById(R.id.imgExcludeBar),65,80,true);
        HelperResizer.setSize(btnCutStatusBar,130,70,true);

        HelperResizer.setSize(findViewById(R.id.imageViewExcludeNavigationbarIcon),65,80,true);
        HelperResizer.setSize(findViewById(R.id.btnNaviagtionbarCut),130,70,true);

        HelperResizer.setSize(findViewById(R.id.linearShakeScreenshot),1080,130,true);
        HelperResizer.setSize(findViewById(R.id.linearFloating),1080,130,true);
        HelperResizer.setSize(findViewById(R.id.linearSnapShotSound),1080,130,true);
        HelperResizer.setSize(findViewById(R.id.linearExcludeBar),1080,130,true);

        HelperResizer.setSize(findViewById(R.id.imgAfterCapture),65,80,true);
        HelperResizer.setSize(findViewById(R.id.imgFileFormate),65,80,true);
        HelperResizer.setSize(findViewById(R.id.imgQuality),65,80,true);
        HelperResizer.setSize(findViewById(R.id.imgStorage),65,80,true);

        HelperResizer.setSize(findViewById(R.id.linearAfterCapture),1080,130,true);
        HelperResizer.setSize(findViewById(R.id.linearFileFormate),1080,130,true);
        HelperResizer.setSize(findViewById(R.id.linearImgQuality),1080,130,true);
        HelperResizer.setSize(findViewById(R.id.linearStoragePath),1080,150,true);
        HelperResizer.setSize(findViewById(R.id.linearExcludeNavigationBar),1080,130,true);
        HelperResizer.setSize(findViewById(R.id.linearExtra),1080,30,true);
        HelperResizer.setSize(findViewById(R.id.imgOptionDown),29,15,true);
        HelperResizer.setSize(findViewById(R.id.imgFileDown),29,15,true);
        HelperResizer.setSize(findViewById(R.id.imgQualityDown),29,15,true);
        HelperResizer.setSize(linearAncFileFormate,150,1,true);
        HelperResizer.setSize(findViewById(R.id.liner_image_quality),1080,130,true);
        HelperResizer.setSize(findViewById(R.id.linearSeekBg),900,74,true);

        HelperResizer.setMargin(imageViewBack,20,0,0,0,true);
        HelperResizer.setMargin(findViewById(R.id.linearBottomBg),0,-41,0,0,true);
        HelperResizer.setMargin(findViewById(R.id.linearShakeScreenshot),0,20,0,0,true);
        HelperResizer.setMargin(linearAncFileFormate,0,0,40,0,true);

        // The storage path is only a label on this screen. On Android 10 (Q) and later it names a
        // folder under Pictures, and before that a folder at the storage root; this class does not
        // save files to it.
        if(Build.VERSION.SDK_INT >=  Build.VERSION_CODES.Q){
            textViewStoragePath.setText(" /storage/emulated/0/Pictures/Quick ScreenShot/Screenshot");
        }else {
            textViewStoragePath.setText(" /storage/emulated/0/Quick ScreenShot/Screenshot");
        }

        // The back arrow goes through onBackPressed, so both the arrow and the system back key end
        // in the same method.
        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        //get Width and Height
        DisplayMetrics metrics = new DisplayMetrics();
        // getMetrics fills the metrics for the default display. Density, height and width are then
        // copied into static VideoRecorderUtil fields, and the bar heights below into
        // ScreenShotUtil, for code outside this activity to read later.
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        VideoRecorderUtil.mScreenDensity_SCRRENSHOT = metrics.densityDpi;
        VideoRecorderUtil.DISPLAY_HEIGHT_SCRRENSHOT = metrics.heightPixels;
        VideoRecorderUtil.DISPLAY_WIDTH_SCRRENSHOT = metrics.widthPixels;

        //get Navbar Height
        ScreenShotUtil.navigationbarheight = this.getNavBarHeight(this);
        //Get Status Bar Height
        ScreenShotUtil.statusbarheight = this.getStatusBarHeight();

        // Floating display defaults to on when never stored. The button background shows the
        // stored state with the on or off drawable, and the same pattern follows for the other
        // switches.
        floatingdisplay = sharedPreferences.getBoolean("scrrenshotfloatingdisplay", true);
        if(floatingdisplay)
            btnFloatingDisplay.setBackground(getResources().getDrawable(R.drawable.bottom_on_button,null));
        else
            btnFloatingDisplay.setBackground(getResources().getDrawable(R.drawable.bottom_off_button,null));

        // Shake defaults to off when never stored, so a fresh install shows the off background.
        shakeyourphone = sharedPreferences.getBoolean("shakeyourphonecheck", false);
        if(shakeyourphone)
            btnShakeYourPhone.setBackground(getResources().getDrawable(R.drawable.bottom_on_button,null));
        else
            btnShakeYourPhone.setBackground(getResources().getDrawable(R.drawable.bottom_off_button,null));

        // Screenshot sound defaults to on when never stored.
        scrrenshotsound = sharedPreferences.getBoolean("screenshotsoundcheck", true);
        if(scrrenshotsound)
            btnScreenShotSound.setBackground(getResources().getDrawable(R.drawable.bottom_on_button,null));
        else
            btnScreenShotSound.setBackground(getResources().getDrawable(R.drawable.bottom_off_button,null));

        //navigation Bar off cutmode
        ScreenShotUtil.naviagtiononoff = sharedPreferences.getBoolean("navigationcheck", false);
        // The navigation bar and status bar cut switches are loaded into ScreenShotUtil statics
        // rather than fields of this class, so the stored values are also visible there from this
        // point on.
        if(ScreenShotUtil.naviagtiononoff)
            btnNaviagtionbarCut.setBackground(getResources().getDrawable(R.drawable.bottom_on_button,null));
        else
            btnNaviagtionbarCut.setBackground(getResources().getDrawable(R.drawable.bottom_off_button,null));

        //status Bar off cutmode
        ScreenShotUtil.statusbaronoff = sharedPreferences.getBoolean("statusbarcheck", false);
        if(ScreenShotUtil.statusbaronoff )
            btnCutStatusBar.setBackground(getResources().getDrawable(R.drawable.bottom_on_button,null));
        else
            btnCutStatusBar.setBackground(getResources().getDrawable(R.drawable.bottom_off_button,null));

        //Action After Capture Text
        ScreenShotUtil.actionaftercapture = sharedPreferences.getString("actionaftercapturetextcheck", "Open Option");
        // The default "Open Option" matches the first branch in actionAfterClick, so that entry is
        // highlighted when nothing has been stored yet.
        textViewAfterCapture.setText( ScreenShotUtil.actionaftercapture);
        //image File Formate Text
        ScreenShotUtil.imageformatetext = sharedPreferences.getString("actionimageformatecheck", "JPEG");
        // The default "JPEG" likewise matches the first branch in imageFileFormateClick.
        textViewFileFormate.setText( ScreenShotUtil.imageformatetext);

        // Quality defaults to 100. setProgress runs before the change listener is attached below,
        // so loading the value does not trigger a write back to storage.
        ScreenShotUtil.imagequailty = sharedPreferences.getInt("imagequalityvalue", 100);
        imageQualitySeekbar.setProgress( ScreenShotUtil.imagequailty);
        textViewImageQuality.setText(ScreenShotUtil.imagequailty+"%");

        // initializeView attaches the service switch handler and needs imgService to have been
        // found above.
        initializeView();

        //Image quality seekbar
        // Every progress step, including each step of a drag, stores the new value with apply(),
        // so the last position the user leaves is what persists.
        imageQualitySeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The label, the static ScreenShotUtil.imagequailty and the stored int all take
                // the same progress value; for example dragging to 75 shows "75%", sets the static
                // to 75 and stores 75.
                textViewImageQuality.setText(progress+"%");
                ScreenShotUtil.imagequailty=progress;
                //Update Quality in SharePrefences
                SharedPreferences.Editor sharedpreferenceseditr = sharedPreferences.edit();
                sharedpreferenceseditr.putInt("imagequalityvalue", progress);
                sharedpreferenceseditr.apply();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        //Shake Your Phone Click
        btnShakeYourPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The stored value, not the field loaded in onCreate, decides which way each tap
                // toggles. The new value is written and the background is swapped to match, so
                // storage and screen change together.
                shakeyourphone = sharedPreferences.getBoolean("shakeyourphonecheck", false);
                if(shakeyourphone){
                    //Off Shake Your Phone
                    SharedPreferences.Editor sharedpreferenceseditr = sharedPreferences.edit();
                    sharedpreferenceseditr.putBoolean("shakeyourphonecheck", false);
                    sharedpreferenceseditr.apply();
                    btnShakeYourPhone.setBackground(getResources().getDrawable(R.drawable.bottom_off_button,null));
                }else {
                    //On Shake Your Phone
                    SharedPreferences.Editor sharedpreferenceseditr = sharedPreferences.edit();
                    sharedpreferenceseditr.putBoolean("shakeyourphonecheck", true);
                    sharedpreferenceseditr.apply();
                    btnShakeYourPhone.setBackground(getResources().getDrawable(R.drawable.bottom_on_button,null));
                }
            }
        });
        //Display Floating Click
        btnFloatingDisplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This switch acts only while the service switch is stored as on. While the
                // service is off, a tap changes nothing here, neither the stored value nor the
                // background.
                screenshotservicecheck = sharedPreferences.getBoolean("screenshotservicecheck", false);
                floatingdisplay = sharedPreferences.getBoolean("scrrenshotfloatingdisplay", true);
                if(screenshotservicecheck){
                    if(floatingdisplay){
                        //close Floating Button
                        SharedPreferences.Editor sharedpreferenceseditr = sharedPreferences.edit();
                        sharedpreferenceseditr.putBoolean("scrrenshotfloatingdisplay", false);
                        sharedpreferenceseditr.apply();
                        // Turning floating display off stores false first, then stops
                        // SnapShotService only if checkMyServiceRunning finds it listed.
                        if (checkMyServiceRunning()) {
                            Intent intent = new Intent(ScreenSnapShotActivity.this, SnapShotService.class);
                            stopService(intent);
                        }
                        btnFloatingDisplay.setBackground(getResources().getDrawable(R.drawable.bottom_off_button,null));
                    }else {
                        //open Floating Button
                        SharedPreferences.Editor sharedpreferenceseditr = sharedPreferences.edit();
                        sharedpreferenceseditr.putBoolean("scrrenshotfloatingdisplay", true);
                        sharedpreferenceseditr.apply();

                        // Turning it on stores true and shows the on background at once, before
                        // any prompt. A refused capture prompt later writes false back in
                        // onActivityResult under REQUEST_CODEE. If the service is already running,
                        // no prompt is shown.
                        btnFloatingDisplay.setBackground(getResources().getDrawable(R.drawable.bottom_on_button,null));
                        if (!checkMyServiceRunning()) {

                            // ###***** Overlay permission *****###
                            // The capture prompt follows the grant, in onActivityResult.
                            captureRequestCode = REQUEST_CODEE;
                            // Below Android M, drawing over other apps needs no runtime grant, so
                            // this check is skipped and the capture prompt opens directly.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                if (!Settings.canDrawOverlays(ScreenSnapShotActivity.this)) {
                                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                                    startActivityForResult(intent, CODE_DRAW_OVER_OTHER_APP_PERMISSION);
                                    // Returning here leaves the capture prompt to
                                    // onActivityResult, which opens it under captureRequestCode
                                    // once overlay drawing is allowed.
                                    return;
                                }
                            }

                            // ###***** Screen capture permission *****###
                            MediaProjectionManager mProjectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
                            // The result of this prompt reaches onActivityResult under
                            // REQUEST_CODEE, which starts the service or switches floating display
                            // off.
                            startActivityForResult(mProjectionManager.createScreenCaptureIntent(), REQUEST_CODEE);
                        }
                    }

                }

            }
        });

        //Screen ShotSound Click
        btnScreenShotSound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same toggle pattern as shake, with the sound default of true used when the key
                // was never stored.
                scrrenshotsound = sharedPreferences.getBoolean("screenshotsoundcheck", true);
                if(scrrenshotsound){
                    //Off ScreenShotSound
                    SharedPreferences.Editor sharedpreferenceseditr = sharedPreferences.edit();
                    sharedpreferenceseditr.putBoolean("screenshotsoundcheck", false);
                    sharedpreferenceseditr.apply();
                    btnScreenShotSound.setBackground(getResources().getDrawable(R.drawable.bottom_off_button,null));
                }else {
                    //On ScreenShotSound
                    SharedPreferences.Editor sharedpreferenceseditr = sharedPreferences.edit();
                    sharedpreferenceseditr.putBoolean("screenshotsoundcheck", true);
                    sharedpreferenceseditr.apply();
                    btnScreenShotSound.setBackground(getResources().getDrawable(R.drawable.bottom_on_button,null));
                }
            }
        });

        //Status Bar Cut Click
        btnCutStatusBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The stored value is read into ScreenShotUtil.statusbaronoff and read back again
                // after apply(). apply() updates the in-memory preferences at once, so the
                // read-back returns the value just written, for example true right after turning
                // it on.
                ScreenShotUtil.statusbaronoff = sharedPreferences.getBoolean("statusbarcheck", false);
                if(ScreenShotUtil.statusbaronoff){
                    //Off status Bar cut Mode
                    SharedPreferences.Editor sharedpreferenceseditr = sharedPreferences.edit();
                    sharedpreferenceseditr.putBoolean("statusbarcheck", false);
                    sharedpreferenceseditr.apply();
                    ScreenShotUtil.statusbaronoff = sharedPreferences.getBoolean("statusbarcheck", false);
                    btnCutStatusBar.setBackground(getResources().getDrawable(R.drawable.bottom_off_button,null));
                }else {
                    //On status Bar cut Mode
                    SharedPreferences.Editor sharedpreferenceseditr = sharedPreferences.edit();
                    sharedpreferenceseditr.putBoolean("statusbarcheck", true);
                    sharedpreferenceseditr.apply();
                    ScreenShotUtil.statusbaronoff = sharedPreferences.getBoolean("statusbarcheck", false);
                    btnCutStatusBar.setBackground(getResources().getDrawable(R.drawable.bottom_on_button,null));

                }
            }
        });
    }

    //Get Navigation Bar Height
    public static int getNavBarHeight(Context c) {
        // getIdentifier returns 0 when the platform has no dimen of that name, so the result stays
        // 0 and callers get a height of 0 rather than an exception.
        int result=0;
        int resourceId = c.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId>0) {
            // getDimensionPixelSize converts the platform dimension to whole pixels for this
            // display.
            result = c.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    //Get Status Bar Height
    public int getStatusBarHeight() {
        int statusBarHeight = 0;
        // Same lookup as getNavBarHeight, for status_bar_height, using this activity's resources;
        // the result is 0 when the dimen is absent.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0)
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        return statusBarHeight;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshed on every resume, so the service image follows the stored flag after returning
        // from the settings screen, the permission dialog or the capture prompt.
        screenshotservicecheck = sharedPreferences.getBoolean("screenshotservicecheck", false);
        if(screenshotservicecheck)
            imgService.setBackground(getResources().getDrawable(R.drawable.service_on_button));
        else
            imgService.setBackground(getResources().getDrawable(R.drawable.service_off_button));
    }

    private void initializeView(){

        imgService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The stored flag, not the field, picks between turning the service on and turning
                // it off.
                screenshotservicecheck = sharedPreferences.getBoolean("screenshotservicecheck", false);
                if(!screenshotservicecheck) {
                    // The flag is written as on before any permission or capture dialog appears.
                    // It is turned back off when the permissions or the capture dialog are
                    // refused.
                    SharedPreferences.Editor sharedpreferenceseditr = sharedPreferences.edit();
                    sharedpreferenceseditr.putBoolean("screenshotservicecheck", true);
                    sharedpreferenceseditr.apply();
                    imgService.setBackground(getResources().getDrawable(R.drawable.service_on_button));

                    // ######***** Storage and Audio Permission Give *****#######
                    if (ContextCompat.checkSelfPermission(ScreenSnapShotActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            + ContextCompat.checkSelfPermission(ScreenSnapShotActivity.this, Manifest.permission.RECORD_AUDIO)
                            != PackageManager.PERMISSION_GRANTED) {
                        // checkSelfPermission returns PERMISSION_GRANTED (0) or PERMISSION_DENIED
                        // (-1), so the sum equals 0 only when both are granted. One denied gives
                        // -1 and both give -2, and either case asks for both permissions again.
                        ActivityCompat.requestPermissions(ScreenSnapShotActivity.this,
                                new String[]{
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                        Manifest.permission.RECORD_AUDIO
                                },
                                REQUEST_PERMISSIONS
                        );
                    } else {
                        // With both permissions held, the capture chain starts only if floating
                        // display is stored as on and the service is not already running.
                        // Otherwise the switch is simply stored as on and nothing is started.
                        floatingdisplay = sharedPreferences.getBoolean("scrrenshotfloatingdisplay", true);
                        if (floatingdisplay) {
                            //open Floating Button
                            if (!checkMyServiceRunning()) {

                                // ###***** Overlay permission *****###
                                // The capture prompt follows the grant, in onActivityResult.
                                captureRequestCode = REQUEST_CODE;
                                // Below Android M no overlay grant is needed, so the capture
                                // prompt opens directly.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    if (!Settings.canDrawOverlays(ScreenSnapShotActivity.this)) {
                                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                                        startActivityForResult(intent, CODE_DRAW_OVER_OTHER_APP_PERMISSION);
                                        return;
                                    }
                                }

                                // ###***** Screen capture permission *****###
                                MediaProjectionManager mProjectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
                                // The result of this prompt reaches onActivityResult under
                                // REQUEST_CODE.
                                startActivityForResult(mProjectionManager.createScreenCaptureIntent(), REQUEST_CODE);
                            }
                        }

                    }
                }else {
                    // Off Service
                    SharedPreferences.Editor sharedpreferenceseditr = sharedPreferences.edit();
                    // Turning the service off stores false, swaps the image and stops
                    // SnapShotService if it is listed as running. The floating display setting is
                    // left as stored.
                    sharedpreferenceseditr.putBoolean("screenshotservicecheck", false);
                    sharedpreferenceseditr.apply();
                    imgService.setBackground(getResources().getDrawable(R.drawable.service_off_button));
                    if (checkMyServiceRunning()) {
                        Intent intent = new Intent(ScreenSnapShotActivity.this, SnapShotService.class);
                        stopService(intent);
                    }
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // ####***** Storage and Audio permission result *****#####
        if (requestCode == REQUEST_PERMISSIONS) {
            // Only the first entry, WRITE_EXTERNAL_STORAGE, decides the outcome. An empty results
            // array, which the platform returns when the request is interrupted, is treated as a
            // refusal.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Granted: the switch goes on as when the permissions were already given.
                if (sharedPreferences.getBoolean("scrrenshotfloatingdisplay", true) && !checkMyServiceRunning()) {
                    // checkAdvancePermission opens overlay settings when drawing is not yet
                    // allowed, and the capture prompt then waits for onActivityResult. When
                    // drawing is already allowed it does nothing, and the prompt opens right here
                    // under REQUEST_CODE.
                    captureRequestCode = REQUEST_CODE;
                    checkAdvancePermission();
                    if (Settings.canDrawOverlays(ScreenSnapShotActivity.this)) {
                        MediaProjectionManager mProjectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
                        startActivityForResult(mProjectionManager.createScreenCaptureIntent(), REQUEST_CODE);
                    }
                }
            } else {
                // Refused: the switch is stored as off and this screen closes.
                SharedPreferences.Editor sharedpreferenceseditr = sharedPreferences.edit();
                // The image is not redrawn because finish closes the screen. The next onResume
                // draws it from the stored flag.
                sharedpreferenceseditr.putBoolean("screenshotservicecheck", false);
                sharedpreferenceseditr.apply();
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This branch is reached only after an overlay request that was launched behind the M
        // check, so canDrawOverlays exists here. If the user comes back without granting,
        // checkAdvancePermission opens the same settings screen again, and it keeps reopening
        // until overlay drawing is allowed; then the capture prompt follows.
        if (requestCode == CODE_DRAW_OVER_OTHER_APP_PERMISSION) {
            if (!Settings.canDrawOverlays(ScreenSnapShotActivity.this)) {
                checkAdvancePermission();
            } else {
                MediaProjectionManager mProjectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
                // captureRequestCode was set before the overlay screen opened, so the capture
                // result reaches the branch of the switch that started the chain. For example, a
                // chain started by floating display resumes under 1001 (REQUEST_CODEE).
                startActivityForResult(mProjectionManager.createScreenCaptureIntent(), captureRequestCode);
            }
        }else if(requestCode == REQUEST_CODE){
            // The service receives the result code and the data Intent from the prompt. Within
            // this branch the code stored is always Activity.RESULT_OK, which is -1.
            if (resultCode == Activity.RESULT_OK){
                Intent intent = new Intent(ScreenSnapShotActivity.this, SnapShotService.class);
                intent.putExtra("resultcode",resultCode);
                intent.putExtra("intentdata",data);
                startService(intent);
            }else {
                // A cancelled capture prompt under REQUEST_CODE turns the service switch off in
                // storage and on screen.
                SharedPreferences.Editor sharedpreferenceseditr = sharedPreferences.edit();
                sharedpreferenceseditr.putBoolean("screenshotservicecheck", false);
                sharedpreferenceseditr.apply();
                imgService.setBackground(getResources().getDrawable(R.drawable.service_off_button));

            }
        } else if(requestCode == REQUEST_CODEE){
            // On success this branch starts the service in the same way as REQUEST_CODE; only the
            // refusal branch differs.
            if (resultCode == Activity.RESULT_OK){
                Intent intent = new Intent(ScreenSnapShotActivity.this, SnapShotService.class);
                intent.putExtra("resultcode",resultCode);
                intent.putExtra("intentdata",data);
                startService(intent);
            }else {
                // A refusal under REQUEST_CODEE turns floating display off and leaves the service
                // switch stored as on.
                SharedPreferences.Editor sharedpreferenceseditr = sharedPreferences.edit();
                sharedpreferenceseditr.putBoolean("scrrenshotfloatingdisplay", false);
                sharedpreferenceseditr.apply();
                btnFloatingDisplay.setBackground(getResources().getDrawable(R.drawable.bottom_off_button,null));
            }
        }
    }
    /**
     * Opens the overlay settings screen for this package when running on Android M or later and
     * drawing over other apps is not yet allowed, and does nothing otherwise. Its result returns
     * to onActivityResult under CODE_DRAW_OVER_OTHER_APP_PERMISSION, which either reopens this
     * screen or opens the capture prompt.
     */
    public void checkAdvancePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(ScreenSnapShotActivity.this)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, CODE_DRAW_OVER_OTHER_APP_PERMISSION);
            }
        }

    }
    // ### ***** check to service running or not ??? ***** ###
    private boolean checkMyServiceRunning() {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Returns true only when a running service's class name is SnapShotService's. Since API
        // 26, getRunningServices lists only the caller's own services.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            // The match uses the fully qualified class name from getName, so it keeps working if
            // the service class is renamed or moved, as long as this reference is updated with it.
            if (SnapShotService.class.getName().equals(service.service.getClassName()))
                return true;
        }
        return false;
    }

    // ###***** After Capture Screenshot Click  *****##
    public void actionAfterClick(View view) {
        // When the flag is true, a new popup is inflated and shown each time, so the highlight
        // always reflects the current label. When it is false, the popup that is showing is
        // dismissed.
        if(actionafterpopup) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layoutactionaftercapture = inflater.inflate(R.layout.action_after_capture, null);
            // WRAP_CONTENT sizes the popup window to its inflated content, which HelperResizer
            // sizes below.
            popupactionaftercapture = new PopupWindow(layoutactionaftercapture, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The highlight is chosen from the label's text, not from the stored preference. Both
            // are set together by the option handlers and in onCreate, so they agree.
            String currentAction =  textViewAfterCapture.getText().toString();
            TextView textViewOpenOption = layoutactionaftercapture.findViewById(R.id.textViewOpenOption);
            TextView textViewOpenEdit = layoutactionaftercapture.findViewById(R.id.textViewOpenEdit);
            TextView textViewOpenPreview = layoutactionaftercapture.findViewById(R.id.textViewOpenPreview);
            TextView textViewNoAction = layoutactionaftercapture.findViewById(R.id.textViewNoAction);
            LinearLayout linearActionAfterPopup = layoutactionaftercapture.findViewById(R.id.linearActionAfterPopup);


            // getheightandwidth is called again before the popup's views are sized, as it is in
            // onCreate before the screen's views.
            HelperResizer.getheightandwidth(ScreenSnapShotActivity.this);
            HelperResizer.setSize(linearActionAfterPopup,291,263,true);
            HelperResizer.setSize(textViewOpenOption,291,65,true);
            HelperResizer.setSize(textViewOpenEdit,291,65,true);
            HelperResizer.setSize(textViewOpenPreview,291,65,true);
            HelperResizer.setSize(textViewNoAction,291,65,true);
            HelperResizer.setSize(layoutactionaftercapture.findViewById(R.id.textViewExtra),291,5,true);

            // "Open Option", "Open Edit" and "Open Preview" are matched exactly. Any other label,
            // including the No Action entry's text, highlights the No Action entry.
            if(currentAction.equals("Open Option")){
                textViewOpenOption.setTextColor(Color.WHITE);
                textViewOpenEdit.setTextColor(Color.BLACK);
                textViewOpenPreview.setTextColor(Color.BLACK);
                textViewNoAction.setTextColor(Color.BLACK);
                textViewOpenOption.setBackgroundResource(R.drawable.popup_select);

            }else if(currentAction.equals("Open Edit")){
                textViewOpenOption.setTextColor(Color.BLACK);
                textViewOpenEdit.setTextColor(Color.WHITE);
                textViewOpenPreview.setTextColor(Color.BLACK);
                textViewNoAction.setTextColor(Color.BLACK);
                textViewOpenEdit.setBackgroundResource(R.drawable.popup_select);
            } else if(currentAction.equals("Open Preview")){
                textViewOpenOption.setTextColor(Color.BLACK);
                textViewOpenEdit.setTextColor(Color.BLACK);
                textViewOpenPreview.setTextColor(Color.WHITE);
                textViewNoAction.setTextColor(Color.BLACK);
                textViewOpenPreview.setBackgroundResource(R.drawable.popup_select);
            }else {
                textViewOpenOption.setTextColor(Color.BLACK);
                textViewOpenEdit.setTextColor(Color.BLACK);
                textViewOpenPreview.setTextColor(Color.BLACK);
                textViewNoAction.setTextColor(Color.WHITE);
                textViewNoAction.setBackgroundResource(R.drawable.popup_select);
            }

            // Open Option Click
            textViewOpenOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The stored choice is the entry's tag, not its visible text, so each tag must
                    // equal one of the strings matched above for that entry to be highlighted the
                    // next time the popup opens.
                    ScreenShotUtil.actionaftercapture = textViewOpenOption.getTag().toString();
                    textViewAfterCapture.setText( ScreenShotUtil.actionaftercapture);
                    // Reset to true here because dismissing from an option bypasses the else
                    // branch that would otherwise reset it.
                    actionafterpopup = true;
                    SharedPreferences.Editor sharedpreferenceseditr = sharedPreferences.edit();
                    sharedpreferenceseditr.putString("actionaftercapturetextcheck", textViewOpenOption.getTag().toString());
                    sharedpreferenceseditr.apply();
                    popupactionaftercapture.dismiss();
                }
            });

            // Open Edit Click
            textViewOpenEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same as the Open Option handler, using the Open Edit entry's tag for the
                    // label, the static and the stored string.
                    ScreenShotUtil.actionaftercapture = textViewOpenEdit.getTag().toString();
                    textViewAfterCapture.setText( ScreenShotUtil.actionaftercapture);
                    actionafterpopup = true;
                    SharedPreferences.Editor sharedpreferenceseditr = sharedPreferences.edit();
                    sharedpreferenceseditr.putString("actionaftercapturetextcheck", textViewOpenEdit.getTag().toString());
                    sharedpreferenceseditr.apply();
                    popupactionaftercapture.dismiss();
                }
            });

            // Open Preview Click
            textViewOpenPreview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same as the other entries, using the Open Preview entry's tag.
                    ScreenShotUtil.actionaftercapture = textViewOpenPreview.getTag().toString();
                    textViewAfterCapture.setText( ScreenShotUtil.actionaftercapture);
                    actionafterpopup = true;
                    SharedPreferences.Editor sharedpreferenceseditr = sharedPreferences.edit();
                    sharedpreferenceseditr.putString("actionaftercapturetextcheck", textViewOpenPreview.getTag().toString());
                    sharedpreferenceseditr.apply();
                    popupactionaftercapture.dismiss();
                }
            });

            // No Action Click
            textViewNoAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same as the other entries, using the No Action entry's tag.
                    ScreenShotUtil.actionaftercapture = textViewNoAction.getTag().toString();
                    textViewAfterCapture.setText(ScreenShotUtil.actionaftercapture);
                    actionafterpopup=true;
                    SharedPreferences.Editor sharedpreferenceseditr = sharedPreferences.edit();
                    sharedpreferenceseditr.putString("actionaftercapturetextcheck", textViewNoAction.getTag().toString());
                    sharedpreferenceseditr.apply();
                    popupactionaftercapture.dismiss();
                }
            });

            popupactionaftercapture.setOutsideTouchable(true);
            // Shown directly below the action row with no offset, then the flag is cleared so the
            // next tap on the row closes the popup.
            popupactionaftercapture.showAsDropDown(linerActionAfterCapture,0, 0);
            actionafterpopup = false;

        }else {
            actionafterpopup = true;
            popupactionaftercapture.dismiss();
        }
    }




    //###***** Image Quality Click *****###
    public void imageQualityClick(View view) {
        // The quality row toggles between VISIBLE and GONE. A row that is INVISIBLE counts as not
        // visible and becomes VISIBLE.
        if(liner_image_quality.getVisibility()==View.VISIBLE)
            liner_image_quality.setVisibility(View.GONE);
        else
            liner_image_quality.setVisibility(View.VISIBLE);
    }

    //###***** Image File Formate Click *****###
    public void imageFileFormateClick(View view) {
        // Same open-or-dismiss pattern as actionAfterClick, driven by imageformatepopup.
        if(imageformatepopup) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layoutImageFormat = inflater.inflate(R.layout.image_file_formate, null);
            popupimageformate = new PopupWindow(layoutImageFormat, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            String currentFormat =  textViewFileFormate.getText().toString();
            TextView textViewJPEG = layoutImageFormat.findViewById(R.id.textViewJPEG);
            TextView textViewPNG = layoutImageFormat.findViewById(R.id.textViewPNG);
            TextView textViewWEBP = layoutImageFormat.findViewById(R.id.textViewWEBP);
            LinearLayout linearLayoutImageFormatePopup = layoutImageFormat.findViewById(R.id.linearLayoutImageFormatePopup);


            HelperResizer.getheightandwidth(ScreenSnapShotActivity.this);
            HelperResizer.setSize(linearLayoutImageFormatePopup,151,185,true);
            HelperResizer.setSize(textViewJPEG,151,61,true);
            HelperResizer.setSize(textViewPNG,151,61,true);
            HelperResizer.setSize(textViewWEBP,151,61,true);

            // "JPEG" and "PNG" are matched exactly. Any other label highlights WEBP, which makes
            // WEBP the fallback for any stored text the popup does not recognise.
            if(currentFormat.equals("JPEG")){
                textViewJPEG.setTextColor(Color.WHITE);
                textViewPNG.setTextColor(Color.BLACK);
                textViewWEBP.setTextColor(Color.BLACK);
                textViewJPEG.setBackgroundResource(R.drawable.file_formate_select);
            }else if(currentFormat.equals("PNG")){
                textViewJPEG.setTextColor(Color.BLACK);
                textViewPNG.setTextColor(Color.WHITE);
                textViewWEBP.setTextColor(Color.BLACK);
                textViewPNG.setBackgroundResource(R.drawable.file_formate_select);
            }else {
                textViewJPEG.setTextColor(Color.BLACK);
                textViewPNG.setTextColor(Color.BLACK);
                textViewWEBP.setTextColor(Color.WHITE);
                textViewWEBP.setBackgroundResource(R.drawable.file_formate_select);
            }

            // JPEG Click
            textViewJPEG.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tag, not the visible text, becomes ScreenShotUtil.imageformatetext and
                    // the stored string. It must match the strings compared above for the
                    // highlight to follow it.
                    ScreenShotUtil.imageformatetext = textViewJPEG.getTag().toString();
                    textViewFileFormate.setText( ScreenShotUtil.imageformatetext);
                    imageformatepopup = true;
                    SharedPreferences.Editor sharedpreferenceseditr = sharedPreferences.edit();
                    sharedpreferenceseditr.putString("actionimageformatecheck", textViewJPEG.getTag().toString());
                    sharedpreferenceseditr.apply();
                    popupimageformate.dismiss();
                }
            });

            // PNG Click
            textViewPNG.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ScreenShotUtil.imageformatetext = textViewPNG.getTag().toString();
                    textViewFileFormate.setText( ScreenShotUtil.imageformatetext);
                    imageformatepopup = true;
                    SharedPreferences.Editor sharedpreferenceseditr = sharedPreferences.edit();
                    sharedpreferenceseditr.putString("actionimageformatecheck", textViewPNG.getTag().toString());
                    sharedpreferenceseditr.apply();
                    popupimageformate.dismiss();
                }
            });

            // WEBP Click
            textViewWEBP.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ScreenShotUtil.imageformatetext = textViewWEBP.getTag().toString();
                    textViewFileFormate.setText( ScreenShotUtil.imageformatetext);
                    imageformatepopup = true;
                    SharedPreferences.Editor sharedpreferenceseditr = sharedPreferences.edit();
                    sharedpreferenceseditr.putString("actionimageformatecheck", textViewWEBP.getTag().toString());
                    sharedpreferenceseditr.apply();
                    popupimageformate.dismiss();
                }
            });

            popupimageformate.setOutsideTouchable(true);
            // The popup is anchored to linearAncFileFormate, the small anchor view that onCreate
            // sizes and gives a right margin, rather than to the whole row.
            popupimageformate.showAsDropDown(linearAncFileFormate,0, 0);
            imageformatepopup = false;

        }else {
            imageformatepopup = true;
            popupimageformate.dismiss();
        }
    }
    //###***** Cut Exclude Navigation Bar Click *****###
    public void cutExcludeNavigationbarClick(View view) {
        // Same toggle pattern as the status bar cut switch. ScreenShotUtil.naviagtiononoff is read
        // back after apply(), which already returns the value just written.
        ScreenShotUtil.naviagtiononoff = sharedPreferences.getBoolean("navigationcheck", false);
        if(ScreenShotUtil.naviagtiononoff){
            //Off navigation Bar cut Mode
            SharedPreferences.Editor sharedpreferenceseditr = sharedPreferences.edit();
            sharedpreferenceseditr.putBoolean("navigationcheck", false);
            sharedpreferenceseditr.apply();
            ScreenShotUtil.naviagtiononoff = sharedPreferences.getBoolean("navigationcheck", false);
            btnNaviagtionbarCut.setBackground(getResources().getDrawable(R.drawable.bottom_off_button,null));
        }else {
            //On navigation Bar cut Mode
            SharedPreferences.Editor sharedpreferenceseditr = sharedPreferences.edit();
            sharedpreferenceseditr.putBoolean("navigationcheck", true);
            sharedpreferenceseditr.apply();
            ScreenShotUtil.naviagtiononoff = sharedPreferences.getBoolean("navigationcheck", false);
            btnNaviagtionbarCut.setBackground(getResources().getDrawable(R.drawable.bottom_on_button,null));

        }
    }

    //###***** Display Floating ********###
    public void displayFloatingClick(View view) {
    }

    //###***** ScreenShot Sound Click ********###
    public void screenShotSoundClick(View view) {
    }

    //###***** Shake your Phone Click ********###
    public void shakeYourPhone(View view) {
    }

    //###***** Status Bar Cut Click ********###
    public void cutStatusBarClick(View view) {
    }

    @Override
    public void onBackPressed() {
        // Both the back arrow and the system back key end here.
        super.onBackPressed();
        finish();
    }


    // ###****** Banner Load ********###
    private void loadBanner() {
        adContainerView = findViewById(R.id.ad_view_container);
        // The AdView is built in code, given the unit id from SplashActivity.banner_ScreenSnap and
        // added to the container. It needs both its size and its unit id set before loadAd.
        adView = new AdView(this);
        adView.setAdUnitId(SplashActivity.banner_ScreenSnap);
        adContainerView.addView(adView);
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        // The request comes from ConsentSDK.getAdRequest rather than a plain AdRequest builder.
        AdRequest adRequest = ConsentSDK.getAdRequest(this);
        adView.loadAd(adRequest);
        ViewGroup.LayoutParams params = findViewById(R.id.layADs).getLayoutParams();
        // AdSize.getHeight is in dp, so it is converted to pixels before being set as the height
        // of layADs; the height is assigned on the existing LayoutParams object.
        params.height = (int) HelperResizer.convertDpToPixel(adSize.getHeight(), this);
    }

    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        // Width in dp equals pixel width divided by density, truncated toward zero. For example,
        // 1080 px at density 2.625 gives 411.43, which is cast to 411, and the adaptive banner
        // height is then chosen for that width in the current orientation.
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }
}
