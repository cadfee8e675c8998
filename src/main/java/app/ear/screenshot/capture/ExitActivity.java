/*
 * Exit screen where a GIF plays once and is then replaced by a row of five star images with
 * rate-now and later buttons. ratingFlag is the state shared between the star listeners and
 * rate_now. A star tap sets it to 1 and lights that star and those before it, and rate now opens
 * the app's store listing only while the flag is 1. The exit button ends more than this screen,
 * while later and back only finish this activity.
 */
package app.ear.screenshot.capture;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.vectordrawable.graphics.drawable.Animatable2Compat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public class ExitActivity extends AppCompatActivity {

    ImageView btn_exit, rate_gif1, rate_now, later, main_popup, exit_logo, s1, s2, s3, s4, s5;
    TextView text, text2;
    /**
     * -1 means no star is chosen and 1 means one is. Only these two values are ever stored, so the
     * number of stars picked is not kept.
     */
    int ratingFlag = -1;
    ConstraintLayout liner_rate;

    Context mCon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exit);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mCon = this;
        btn_exit = findViewById(R.id.btn_exit);
        exit_logo = findViewById(R.id.exit_logo);
        rate_gif1 = findViewById(R.id.rate_gif1);
        liner_rate = findViewById(R.id.liner_rate);
        s1 = findViewById(R.id.s1);
        s2 = findViewById(R.id.s2);
        s3 = findViewById(R.id.s3);
        s4 = findViewById(R.id.s4);
        s5 = findViewById(R.id.s5);

        later = findViewById(R.id.later);
        rate_now = findViewById(R.id.rate_now);
        main_popup = findViewById(R.id.main_popup);
        text = findViewById(R.id.text);

        // Fills HelperResizer's static width and height straight from the display metrics before
        // the setSize calls below. These are the same fields that bitmapResize in
        // CaptureImageCropActivity2 reads as its bounds.
        HelperResizer.width = getResources().getDisplayMetrics().widthPixels;
        HelperResizer.height = getResources().getDisplayMetrics().heightPixels;

        HelperResizer.setSize(btn_exit, 560, 120, true);
        HelperResizer.setSize(main_popup, 1080, 976, true);
        HelperResizer.setSize(exit_logo, 842, 411, true);
        HelperResizer.setSize(rate_gif1, 500, 100, true);

        HelperResizer.setSize(rate_now, 400, 120, true);
        HelperResizer.setSize(later, 400, 120, true);
        HelperResizer.setSize(liner_rate, 500, 100, true);
        HelperResizer.setSize(s1, 75, 70, true);
        HelperResizer.setSize(s2, 75, 70, true);
        HelperResizer.setSize(s3, 75, 70, true);
        HelperResizer.setSize(s4, 75, 70, true);
        HelperResizer.setSize(s5, 75, 70, true);

        btn_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finishAffinity ends this activity and every activity below it in the task that
                // shares its affinity, not only this screen.
                finishAffinity();
            }
        });
        // Both listener methods return false, so Glide still delivers the result into rate_gif1
        // itself.
        Glide.with(ExitActivity.this)
                .asGif()
                .load(R.drawable.ex_gif)
                .listener(new RequestListener<GifDrawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                        // A loop count of 1 makes the GIF stop after one pass, which lets
                        // onAnimationEnd fire and swap in the star row. If loading fails, no
                        // callback is registered, and only a tap on rate_gif1 or on one of s1 to
                        // s3 performs the swap.
                        resource.setLoopCount(1);
                        resource.registerAnimationCallback(new Animatable2Compat.AnimationCallback() {
                            @Override
                            public void onAnimationEnd(Drawable drawable) {
                                rate_gif1.setVisibility(View.INVISIBLE);
                                liner_rate.setVisibility(View.VISIBLE);

                            }
                        });
                        return false;
                    }
                })
                .into(rate_gif1);

        // Lets the user skip the animation and reach the stars at once.
        rate_gif1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rate_gif1.setVisibility(View.INVISIBLE);
                liner_rate.setVisibility(View.VISIBLE);

            }
        });

        // Every star listener first clears all five images, then lights the stars up to its own.
        // Picking a lower star after a higher one therefore leaves only the lower count lit: s5
        // then s2 leaves two stars pressed.
        s1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rate_gif1.setVisibility(View.INVISIBLE);
                liner_rate.setVisibility(View.VISIBLE);
                ratingFlag = 1;
                disableAllStars();
                s1.setImageResource(R.drawable.start_pressed);
            }
        });
        s2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rate_gif1.setVisibility(View.INVISIBLE);
                liner_rate.setVisibility(View.VISIBLE);
                ratingFlag = 1;
                disableAllStars();
                s1.setImageResource(R.drawable.start_pressed);
                s2.setImageResource(R.drawable.start_pressed);
            }
        });
        s3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rate_gif1.setVisibility(View.INVISIBLE);
                liner_rate.setVisibility(View.VISIBLE);
                ratingFlag = 1;
                disableAllStars();
                s1.setImageResource(R.drawable.start_pressed);
                s2.setImageResource(R.drawable.start_pressed);
                s3.setImageResource(R.drawable.start_pressed);
            }
        });
        s4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ratingFlag = 1;
                disableAllStars();
                s1.setImageResource(R.drawable.start_pressed);
                s2.setImageResource(R.drawable.start_pressed);
                s3.setImageResource(R.drawable.start_pressed);
                s4.setImageResource(R.drawable.start_pressed);
            }
        });
        s5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ratingFlag = 1;
                disableAllStars();
                s1.setImageResource(R.drawable.start_pressed);
                s2.setImageResource(R.drawable.start_pressed);
                s3.setImageResource(R.drawable.start_pressed);
                s4.setImageResource(R.drawable.start_pressed);
                s5.setImageResource(R.drawable.start_pressed);
            }
        });

        rate_now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After the listing opens, the flag and the stars are reset, so another rate tap
                // needs a new star choice first.
                if (ratingFlag == 1) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                    ratingFlag = -1;
                    disableAllStars();
                } else {
                    Toast.makeText(mCon, "Please Select at least one Star.", Toast.LENGTH_SHORT).show();
                }
            }
        });
        later.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the overridden onBackPressed, which only finishes this activity.
                onBackPressed();
            }
        });

    }
    /**
     * Shared reset used by every star listener and after rating. It changes only the images and
     * leaves ratingFlag as it is.
     */
    private void disableAllStars() {
        s1.setImageResource(R.drawable.start_unpressed);
        s2.setImageResource(R.drawable.start_unpressed);
        s3.setImageResource(R.drawable.start_unpressed);
        s4.setImageResource(R.drawable.start_unpressed);
        s5.setImageResource(R.drawable.start_unpressed);
    }
    @Override
    public void onBackPressed() {
        // Finishes directly instead of calling super, so the back key behaves the same as the
        // later button.
        this.finish();
    }
}
