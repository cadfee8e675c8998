/*
 * Plays one recorded video whose path arrives in the "videopath" extra and lets the user scrub,
 * pause, share or delete it. onCreate wires the views and listeners, starts playback and schedules
 * a 200 ms poll on the shared handler that moves the seek bar. The seek bar listener in turn
 * updates the time label and seeks on release. Back presses and successful deletes both go through
 * onBackPressed, which shows the interstitial loaded at creation if it is ready and then opens
 * ExitActivity. onPause pauses playback, and onDestroy empties the handler and stops the player.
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

public class VideoPreviewActivity extends AppCompatActivity {
	VideoView videoViewScreenRecorder;
	RelativeLayout relativeTopBar;
	ImageView imageViewBack, imageViewVideoDelete, imageViewVideoShare, imageViewPlayPause, imageViewPrev, imgNext;
	TextView textViewVideoTotalDuration, textViewVideoCurrentDuration;
	SeekBar videoDurationSeekbar;
	InterstitialAd interstitialAd;
	String mUrl;
	// Runs the seek bar poll; emptied in onDestroy.
	final Handler handler = new Handler();

	@Override
	protected void onResume() {
		super.onResume();
		// Cleared each time the screen comes back to the front; onBackPressed sets it true only
		// for the span an interstitial is showing.
		MyApplication.needToShow = false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_preview);
		HelperResizer.FS(this);

		// Read once into mUrl for playback and the duration label; the share and delete handlers
		// read the same extra again.
		mUrl = getIntent().getStringExtra("videopath");

		// Loading starts here, before the views are set up, so the ad has the whole viewing time
		// to arrive; a back press before it loads goes straight to ExitActivity.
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
		// The sizes and margins that follow are numbers in the scale HelperResizer sets up from
		// these two calls.
		HelperResizer.setHeight(1080);

		HelperResizer.setSize(imageViewBack, 90, 90, true);
		HelperResizer.setSize(imageViewVideoDelete, 90, 90, true);
		HelperResizer.setSize(imageViewVideoShare, 90, 90, true);

		HelperResizer.setSize(relativeTopBar, 1080, 150, true);

		HelperResizer.setSize(imageViewPrev, 80, 80, true);
		HelperResizer.setSize(imgNext, 80, 80, true);
		HelperResizer.setSize(imageViewPlayPause, 140, 140, true);
		HelperResizer.setSize(findViewById(R.id.linearSeekbg), 1080, 112, true);

		HelperResizer.setMargin(imageViewBack, 20, 0, 0, 0, true);
		HelperResizer.setMargin(imageViewVideoDelete, 0, 0, 20, 0, true);
		HelperResizer.setMargin(imageViewVideoShare, 0, 0, 20, 0, true);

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
				Screenshot_help.share(VideoPreviewActivity.this,getIntent().getStringExtra("videopath"));
			}
		});

		// Playback starts as soon as the path is set; the play/pause icon is not set here, so it
		// keeps what the layout gives it until the first toggle or completion.
		videoViewScreenRecorder.setVideoPath(mUrl);
		videoViewScreenRecorder.requestFocus();
		videoViewScreenRecorder.start();

		// The total-time label is read from the file, not from the player, so it can be filled
		// before the video is prepared.
		textViewVideoTotalDuration.setText(HelperResizer.getVideoDuration(mUrl));

		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Max is refreshed on every tick because the player reports a real duration only
				// once the video is prepared; with ticks every 200 ms the bar moves five times a
				// second.
				videoDurationSeekbar.setMax(videoViewScreenRecorder.getDuration());
				// Left alone while the thumb is dragged, so the release seeks where it was dropped.
				if (!videoDurationSeekbar.isPressed())
					videoDurationSeekbar.setProgress(videoViewScreenRecorder.getCurrentPosition());
				// Reposts itself, so the poll keeps running until onDestroy removes it.
				handler.postDelayed(this, 200);
			}
		}, 200);

		videoViewScreenRecorder.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mediaPlayer) {
				// Only the icon changes; the seek bar stays at the end until the user seeks or
				// plays again.
				imageViewPlayPause.setImageResource(R.drawable.play);
			}
		});

		videoDurationSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Runs for the poll's setProgress as well as for user drags, so the current-time
				// label tracks playback and also previews the drag position.
				textViewVideoCurrentDuration.setText(HelperResizer.getDuration(progress));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Seeking happens only on release; positions passed during a drag change only the
				// label.
				videoViewScreenRecorder.seekTo(seekBar.getProgress());
			}
		});
	}

	@Override
	public void onBackPressed() {
		// isLoaded is false until the request from loadInterstitial completes, and again after a
		// show until the replacement ad loads.
		if (interstitialAd.isLoaded()) {
			MyApplication.needToShow = true;

			// The listener is attached right before show, so the close path belongs to this back
			// press: it clears the flag, opens ExitActivity and replaces the shown ad with a newly
			// loaded one for the next back press.
			interstitialAd.setAdListener(new AdListener() {
				@Override
				public void onAdClosed() {
					MyApplication.needToShow = false;
					startActivity(new Intent(VideoPreviewActivity.this, ExitActivity.class));
					loadInterstitial();
				}
			});
			interstitialAd.show();
		} else {
			// Without an ad, the exit screen opens at once; neither branch finishes this activity
			// itself.
			startActivity(new Intent(this, ExitActivity.class));
		}
	}

	/**
	 * Toggles playback and keeps the button icon in step: the play icon while paused, the pause
	 * icon while playing.
	 */
	public void videoPlayPause(View view)
	{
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
		// Pauses on leaving the foreground; resuming does not restart playback, so the user
		// presses play again.
		if (videoViewScreenRecorder.isPlaying())
		{
			videoViewScreenRecorder.pause();
			imageViewPlayPause.setImageResource(R.drawable.play);
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing every queued message stops the 200 ms poll from touching the destroyed views.
		handler.removeCallbacksAndMessages(null);
		if (videoViewScreenRecorder.isPlaying())
		{
			videoViewScreenRecorder.stopPlayback();
			imageViewPlayPause.setImageResource(R.drawable.play);
		}
	}

	public void deleteDialogOpen() {
		final Dialog delete = new Dialog(VideoPreviewActivity.this);
		// requestFeature has to run before setContentView, which Android requires for window
		// features.
		delete.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// A transparent window background lets only the layout's own drawing show around the
		// dialog content.
		delete.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		delete.setContentView(R.layout.custom_delete_dailog);

		LinearLayout linerMainDeleteDialog = delete.findViewById(R.id.linerMainDeleteDialog);
		ImageView imageViewCancel = delete.findViewById(R.id.imageViewCancel);
		ImageView imageViewDelete = delete.findViewById(R.id.imageViewDelete);

		HelperResizer.getheightandwidth(this);
		HelperResizer.setHeight(1080);

		// The resizer scale is set again before sizing, because the dialog views are new and were
		// not sized in onCreate.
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
				if (Screenshot_help.delete(VideoPreviewActivity.this, getIntent().getStringExtra("videopath"))) {
					// Reuses the back path, ad included, after a successful delete, and closes the
					// deleted video's screen. If the delete fails, the dialog stays open.
					delete.dismiss();
					onBackPressed();
					finish();
				}
			}
		});
	}

	private void loadInterstitial() {
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(SplashActivity.fullscreen_videoPreview);
		interstitialAd.loadAd(ConsentSDK.getAdRequest(this));
	}
}
