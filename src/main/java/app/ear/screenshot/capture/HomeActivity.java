/*
 * Home screen that reads the screen size, scales its three buttons from 1080-wide design pixels
 * through HelperResizer, and gives each button a plain intent to one screen. The size must be read
 * before any setSize or setMargin call, because those scale by the static width and height it
 * fills in.
 */
package app.ear.screenshot.capture;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Home: opens the screenshot settings, the recorder settings and My Creation.
 */
public class HomeActivity extends AppCompatActivity {

    Button btnScreenshot, btnScreenRecorder, btnMyCreation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        HelperResizer.FS(this);

        btnScreenshot = findViewById(R.id.btnScreenshot);
        btnScreenRecorder = findViewById(R.id.btnScreenRecorder);
        btnMyCreation = findViewById(R.id.btnMyCreation);

        // setSize and setMargin read HelperResizer's static width and height, so this must come
        // first. On a 720-pixel-wide screen, 700 by 150 design pixels become 720*700/1080 = 466 by
        // 720*150/1080 = 100 pixels.
        HelperResizer.getheightandwidth(this);
        HelperResizer.setHeight(1080);
        HelperResizer.setSize(btnScreenshot, 700, 150, true);
        HelperResizer.setSize(btnScreenRecorder, 700, 150, true);
        HelperResizer.setSize(btnMyCreation, 700, 150, true);
        // Only the middle button gets vertical margins, which keeps the three buttons apart: 40
        // design pixels above and below, or 720*40/1080 = 26 pixels on a 720-wide screen.
        HelperResizer.setMargin(btnScreenRecorder, 0, 40, 0, 40, true);

        btnScreenshot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomeActivity.this, ScreenSnapShotActivity.class));
            }
        });

        btnScreenRecorder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomeActivity.this, ScreenRecordingActivity.class));
            }
        });

        btnMyCreation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomeActivity.this, MyCreationActivity.class));
            }
        });
    }
}
