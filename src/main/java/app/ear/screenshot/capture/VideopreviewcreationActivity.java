/*
 * Plays a video passed in the "videopath" extra, like the preview screen, but reports back to the
 * screen that started it instead of opening an exit screen. onCreate wires the views, starts
 * playback and schedules a 200 ms poll on the shared handler that keeps the seek bar on the
 * playback position, while the seek bar listener updates the time label and seeks on release. A
 * plain back press finishes with RESULT_CANCELED, after the interstitial if one is loaded. A
 * successful delete finishes with RESULT_OK and shows no ad. onDestroy empties the handler and
 * stops the player.
 */
package app.ear.screenshot.capture;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

public class VideopreviewcreationActivity extends AppCompatActivity {
	VideoView videoViewScreenRecorder;
	RelativeLayout relativeTopBar;
	ImageView imageViewBack, imageViewVideoDelete, imageViewVideoShare, imageViewPlayPause, imageViewPrev, imgNext;
	TextView textViewVideoTotalDuration, textViewVideoCurrentDuration,previewTextView;
	SeekBar videoDurationSeekbar;
	InterstitialAd interstitialAd;
	String mUrl;
	// Runs the seek bar poll; emptied in onDestroy.
	final Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reuses the preview screen's layout, so every view id looked up below must exist in it.
		setContentView(R.layout.activity_video_preview);
		HelperResizer.FS(this);

		mUrl = getIntent().getStringExtra("videopath");

		// The ad request starts at creation; only a back press can show the ad.
		loadInterstitial();

		videoViewScreenRecorder = findViewById(R.id.videoViewScreenRecorder);
		relativeTopBar = findViewById(R.id.relativeTopBar);
		imageViewBack = findViewById(R.id.imageViewBack);
		imageViewVideoDelete = findViewById(R.id.imageViewVideoDelete);
		imageViewVideoShare = findViewById(R.id.imageViewVideoShare);
		textViewVideoTotalDuration = findViewById(R.id.textViewVideoTotalDuration);
		textViewVideoCurrentDuration = findViewById(R.id.textViewVideoCurrentDuration);
		videoDurationSeekbar = findViewById(R.id.videoDurationSeekbar);
		imageViewPlayPause = findViewById(R.id.imageViewPlayPause);
		imageViewPrev = findViewById(R.id.imageViewPrev);
		imgNext = findViewById(R.id.imgNext);

		//Resizer region
		HelperResizer.getheightandwidth(this);
		HelperResizer.setHeight(1080);

		// The back icon here is 80 and the delete and share icons 100, and no margins are set,
		// unlike the other preview screen.
		HelperResizer.setSize(imageViewBack, 80, 80, true);
		HelperResizer.setSize(imageViewVideoDelete, 100, 100, true);
		HelperResizer.setSize(imageViewVideoShare, 100, 100, true);

		HelperResizer.setSize(relativeTopBar, 1080, 150, true);

		HelperResizer.setSize(imageViewPrev, 80, 80, true);
		HelperResizer.setSize(imgNext, 80, 80, true);
		HelperResizer.setSize(imageViewPlayPause, 140, 140, true);
		HelperResizer.setSize(findViewById(R.id.linearSeekbg), 1080, 112, true);

		imageViewBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				onBackPressed();
			}
		});

		imageViewVideoDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteDialogOpen();
			}
		});

		imageViewVideoShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Screenshot_help.share(VideopreviewcreationActivity.this,getIntent().getStringExtra("videopath"));
			}
		});

		videoViewScreenRecorder.setVideoPath(mUrl);
		videoViewScreenRecorder.requestFocus();
		// Playback begins immediately; the icon switches only on the first toggle or on
		// completion.
		videoViewScreenRecorder.start();

		textViewVideoTotalDuration.setText(HelperResizer.getVideoDuration(mUrl));

		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Max is re-read each tick because the player reports the real duration only once
				// prepared; at 200 ms ticks the bar updates five times a second.
				videoDurationSeekbar.setMax(videoViewScreenRecorder.getDuration());
				// Left alone while the thumb is dragged, so the release seeks where it was dropped.
				if (!videoDurationSeekbar.isPressed())
					videoDurationSeekbar.setProgress(videoViewScreenRecorder.getCurrentPosition());
				// Reposts itself until onDestroy clears the handler.
				handler.postDelayed(this, 200);
			}
		}, 200);

		videoViewScreenRecorder.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mediaPlayer) {
				imageViewPlayPause.setImageResource(R.drawable.play);
			}
		});

		videoDurationSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Fires for the poll's updates as well as for drags, so the label follows playback
				// and previews a drag.
				textViewVideoCurrentDuration.setText(HelperResizer.getDuration(progress));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// The player seeks only when the thumb is released.
				videoViewScreenRecorder.seekTo(seekBar.getProgress());
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Set before either branch, so a finish from the ad close and the direct finish both hand
		// RESULT_CANCELED back to the caller.
		setResult(RESULT_CANCELED, new Intent());
		if (interstitialAd.isLoaded()) {
			// The flag is true only while the ad is on screen; this screen has no onResume that
			// clears it, so onAdClosed is the only reset here.
			MyApplication.needToShow = true;

			interstitialAd.setAdListener(new AdListener() {
				@Override
				public void onAdClosed() {
					MyApplication.needToShow = false;
					// No new ad is loaded after closing, because the screen ends right away.
					finish();
				}
			});
			interstitialAd.show();
		} else {
			finish();
		}
	}


	public void videoPlayPause(View view)
	{
		// Toggles playback and swaps the icon to match the new state.
		if (videoViewScreenRecorder.isPlaying())
		{
			videoViewScreenRecorder.pause();
			imageViewPlayPause.setImageResource(R.drawable.play);
		} else
		{
			videoViewScreenRecorder.start();
			imageViewPlayPause.setImageResource(R.drawable.pause);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pauses when the screen leaves the front; nothing restarts playback on return.
		if (videoViewScreenRecorder.isPlaying())
		{
			videoViewScreenRecorder.pause();
			imageViewPlayPause.setImageResource(R.drawable.play);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the poll so it stops reading the player and views after destruction.
		handler.removeCallbacksAndMessages(null);
		if (videoViewScreenRecorder.isPlaying())
		{
			videoViewScreenRecorder.stopPlayback();
			imageViewPlayPause.setImageResource(R.drawable.play);
		}
	}

	public void deleteDialogOpen() {
		final Dialog delete = new Dialog(VideopreviewcreationActivity.this);
		// Must come before setContentView, as Android requires for window features.
		delete.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		delete.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		delete.setContentView(R.layout.custom_delete_dailog);

		LinearLayout linerMainDeleteDialog = delete.findViewById(R.id.linerMainDeleteDialog);
		ImageView imageViewCancel = delete.findViewById(R.id.imageViewCancel);
		ImageView imageViewDelete = delete.findViewById(R.id.imageViewDelete);

		HelperResizer.getheightandwidth(this);
		HelperResizer.setHeight(1080);

		HelperResizer.setSize(linerMainDeleteDialog, 980, 700, true);
		HelperResizer.setSize(imageViewCancel, 300, 100, true);
		HelperResizer.setSize(imageViewDelete, 300, 100, true);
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


				if (Screenshot_help.delete(VideopreviewcreationActivity.this, getIntent().getStringExtra("videopath"))) {
					// RESULT_OK is set only after the file is deleted, so the caller can tell a
					// removal from a back press; a failed delete leaves the dialog open and the
					// result unchanged.
					setResult(RESULT_OK, new Intent());
					delete.dismiss();
					// Unlike the back path, no interstitial is shown here.
					finish();
				}
			}
		});
	}

	private void loadInterstitial() {
		interstitialAd = new InterstitialAd(this);
		// Builds a fresh ad object on this screen's own ad unit and starts loading it; isLoaded
		// stays false until the request completes.
		interstitialAd.setAdUnitId(SplashActivity.fullscreen_videoCreation);
		interstitialAd.loadAd(ConsentSDK.getAdRequest(this));
	}
}
