/*
 * Plays the video named by the "videofilename" extra and lets the user mark start and stop times
 * at the current playback position, then hands the cut to VideoTrimmingService. The service is
 * started with a Messenger that wraps completionHandler. When a reply arrives, the handler
 * registers the output file in MediaStore, opens ShowDialogueVideo and stops the service. A
 * Runnable that reposts itself keeps the seek bar and time labels in step with playback.
 * Play/pause, incoming calls, completion and pause/resume all share pausedPosition, isPlaying and
 * playerState, and the banner ad is shown only while playback is stopped.
 */
package com.zallevik.video.to.mp3cutter.converter.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.VideoView;

import com.zallevik.video.to.mp3cutter.converter.R;
import com.zallevik.video.to.mp3cutter.converter.model.VideoPlayerState;
import com.zallevik.video.to.mp3cutter.converter.service.VideoTrimmingService;
import com.zallevik.video.to.mp3cutter.converter.util.FileUtils;
import com.zallevik.video.to.mp3cutter.converter.util.TimerUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;

public class TrimVideo extends FragmentActivity implements OnItemSelectedListener,OnSeekBarChangeListener
{
	VideoView videoView;
	TextView fromTimeView, toTimeView;
	/**
	 * Set from the spinner selection in onItemSelected, in the form "320k".
	 */
	String audioBitrate = "320k";
	/**
	 * Position in ms, saved whenever playback is paused so the play button can resume from it;
	 * completion resets it to 0.
	 */
	int pausedPosition;
	private SeekBar seekBar;
	TextView currentTimeView, lengthView;
	ImageView startMarker, stopMarker, resetButton,cutButton,playPauseButton;
	protected AdView adView;
	TelephonyManager telephonyManager;
	/**
	 * Starts true because onCreate begins playback at once; a ringing call, a cut or completion
	 * clears it.
	 */
	boolean isPlaying = true;
	/**
	 * Holds the file name, the start and stop marks, and the position saved in onPause.
	 */
	VideoPlayerState playerState = new VideoPlayerState();
	private Handler handler = new Handler();
	String outputFilePath;
	
	
	/**
	 * Runs on the main thread when a message arrives through the Messenger given to
	 * VideoTrimmingService. outputFilePath must already be set by the cut listener, or new
	 * File(null) throws.
	 */
	protected Handler completionHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			playerState.setMessageText(msg.getData().getString("text"));
			File file = new File(outputFilePath);
			addVideo(file);
			int pid = android.os.Process.myPid();
			Intent intent = new Intent(TrimVideo.this,ShowDialogueVideo.class);
			intent.putExtra("file_path", outputFilePath);
			intent.putExtra("pid", pid);
			startActivity(intent);
			// Stopping the service and finishing here means this screen is not kept behind the
			// result dialog.
			Intent trimmingIntent = new Intent(TrimVideo.this,VideoTrimmingService.class);
			stopService(trimmingIntent);
			finish();
		}
	};
	PhoneStateListener phoneStateListener = new PhoneStateListener() 
	{
		@Override
		public void onCallStateChanged(int state, String incomingNumber) 
		{
			
			// Only the ringing state acts: playback pauses the same way the play button pauses it,
			// so the user resumes from pausedPosition; other states just reach the superclass.
			if (state == TelephonyManager.CALL_STATE_RINGING) {
				if (videoView.isPlaying()) {
					isPlaying = false;
					playPauseButton.setImageResource(R.drawable.ic_play);
					pausedPosition = videoView.getCurrentPosition();
					videoView.pause();
				}
			}
			super.onCallStateChanged(state, incomingNumber);
		}
	};
	
	final void updateTimeLabels()
	{
		String start = TimerUtils.milliSecondsToTimer(playerState.getStart());
		String stop = TimerUtils.milliSecondsToTimer(playerState.getStop());
		fromTimeView.setText(start);
		toTimeView.setText(stop);
	}

	/**
	 * Asks the media scanner, through a broadcast, to index the given file; any exception is
	 * printed and swallowed.
	 */
	public static void scanMedia(Context inContext, File file)
	{
	    try 
	    {
	        Uri contentUri = Uri.fromFile(file);
	        inContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri));
	    } 
	    catch (Exception e)
	    {
	        e.printStackTrace();

	    }
	}

	public Uri addVideo(File videoFile) 
	{
		// The name must contain a dot; for example "clip.mp4" gives the title "clip".
		String title = videoFile.getName().substring(0, videoFile.getName().lastIndexOf("."));
		ContentValues values = new ContentValues(3);
		values.put(MediaStore.Video.Media.TITLE, title);
		String name = videoFile.getName();
		// Unrecognised extensions fall back to video/mp4.
		String mime = "video/mp4";
		if (name.endsWith(".mp4")) {
			mime = "video/mp4";
		} else if (name.endsWith(".3gp")) {
			mime = "video/3gpp";
		} else if (name.endsWith(".avi")) {
			mime = "video/x-msvideo";
		} else if (name.endsWith(".mkv")) {
			mime = "video/mkv";
		} else if (name.endsWith(".vob")) {
			mime = "video/vob";
		} else if (name.endsWith(".flv")) {
			mime = "video/x-flv";
		} else if (name.endsWith(".wmv")) {
			mime = "video/x-ms-wmv";
		}
		// The duration is the marked span in milliseconds, not a value read from the output: start
		// 5,000 and stop 20,000 store 15,000.
		values.put(MediaStore.Video.Media.DURATION, playerState.getStop() - playerState.getStart());
		values.put(MediaStore.Video.Media.MIME_TYPE, mime);
		values.put(MediaStore.Video.Media.DATA, videoFile.getAbsolutePath());
		// Returns the new row's URI, or null when the resolver does not insert.
		Uri uri = getContentResolver().insert(
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);

		return uri;
	}

	/**
	 * Both values are cut to whole seconds before dividing: 65,500 ms of 200,000 ms gives 65/200 =
	 * 32.5, returned as 32. When both are under a second, 0.0/0 gives NaN, which intValue turns
	 * into 0.
	 */
	public int getProgressPercentage(long currentDuration, long totalDuration) 
	{
		long currentSeconds = (int) (currentDuration / 1000);
		long totalSeconds = (int) (totalDuration / 1000);
		
		Double percentage =(((double)currentSeconds)/totalSeconds)*100;
		
		
		return percentage.intValue();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trim_video);
		// The call listener is registered only when the telephony service exists, and onDestroy
		// unregisters it with the same null check.
		telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager != null)
			telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

		fromTimeView = (TextView) findViewById(R.id.from_time);
		toTimeView = (TextView) findViewById(R.id.to_time);
		seekBar = (SeekBar) findViewById(R.id.player_overlay_seekbar);
		seekBar.setOnSeekBarChangeListener(this);

		currentTimeView = (TextView) findViewById(R.id.player_overlay_time);
		lengthView = (TextView) findViewById(R.id.player_overlay_length);

		startMarker = (ImageView) findViewById(R.id.start_time_marker);
		// The marks capture the player's current position, so the user plays or scrubs to a point
		// and then taps start or stop.
		startMarker.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				int currentTime = videoView.getCurrentPosition();
				playerState.setStart(currentTime);
				updateTimeLabels();
			}
		});

		stopMarker = (ImageView) findViewById(R.id.stop_time_marker);
		stopMarker.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int currentTime = videoView.getCurrentPosition();
				playerState.setStop(currentTime);
				updateTimeLabels();
			}
		});

		resetButton = (ImageView) findViewById(R.id.reset_time);
		resetButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				playerState.reset();
				updateTimeLabels();
			}
		});
		
		cutButton = (ImageView) findViewById(R.id.cut_video);
		cutButton.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Playback is paused first, so the position stands still while the dialog or the
				// conversion runs.
				isPlaying = false;
				playPauseButton.setImageResource(R.drawable.ic_play);
				pausedPosition = videoView.getCurrentPosition();
				videoView.pause();
				
				SharedPreferences settings = getSharedPreferences("all_media_converter_rating",
						Context.MODE_PRIVATE);
				// A shared preference flag set elsewhere blocks a new trim while a conversion is
				// running, and the wait message is shown instead.
				boolean v2a_converting = settings.getBoolean("v2a_converting", false);
				if(v2a_converting){
					FragmentManager fragmentManager = getSupportFragmentManager();
					MessageDialogueFragment fragmentDialog = new MessageDialogueFragment(getString(R.string.wait), true);
					fragmentDialog.show(fragmentManager, "fragment_msg");
				}
				else if(!playerState.isValid()){
					FragmentManager fragmentManager = getSupportFragmentManager();
					MessageDialogueFragment fragmentDialog = new MessageDialogueFragment(getString(R.string.invalid_timing), true);
					fragmentDialog.show(fragmentManager, "fragment_msg");
				}
				else{
				
					Intent intent = new Intent(TrimVideo.this,VideoTrimmingService.class);
					String input = playerState.getFilename();
					intent.putExtra("inputFileName",input);
					intent.putExtra("outputFileName",FileUtils.getTargetFileNameTrim(input));
					// Kept for completionHandler, which needs the output path when the service
					// replies.
					outputFilePath = FileUtils.getTargetFileNameTrim(input);
					// Start and duration are sent in whole seconds by integer division, so a start
					// of 12,750 ms becomes 12.
					intent.putExtra("start",playerState.getStart() / 1000);
					intent.putExtra("duration",playerState.getDuration() / 1000);
					intent.putExtra("type", "trim");
					// The Messenger lets the service post its reply to completionHandler on this
					// activity's main thread.
					intent.putExtra("messenger", new Messenger(completionHandler));
					startService(intent);
				
					FragmentManager fragmentManager = getSupportFragmentManager();
					ProgressDialogueFragment progressDialog = new ProgressDialogueFragment();
					progressDialog.show(fragmentManager, "fragment_prog");
			        
				}
			}
			
		});
		
		
		playPauseButton = (ImageView) findViewById(R.id.play_pause);
		playPauseButton.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Resuming seeks to pausedPosition unless that position has reached the video's
				// duration; in that case playback restarts from 0. The banner is visible only
				// while paused.
				if(isPlaying){
					isPlaying = false;
					playPauseButton.setImageResource(R.drawable.ic_play);
					pausedPosition = videoView.getCurrentPosition();
					videoView.pause();
					adView.setVisibility(View.VISIBLE);
				}
				else{
					isPlaying = true;
					playPauseButton.setImageResource(R.drawable.ic_pause);
					if(pausedPosition < videoView.getDuration()){
						videoView.seekTo(pausedPosition);
						videoView.start();
					}
					else{
						videoView.seekTo(0);
						videoView.start();
					}
					adView.setVisibility(View.INVISIBLE);
				}
			}
			
		});
		
		// The launching intent must carry extras; without them getExtras returns null and this
		// line throws.
		Bundle extras = this.getIntent().getExtras();
		playerState.setFilename(extras.getString("videofilename"));
		// videoView is assigned after the listeners above are set; they read it only when clicked.
		videoView = (VideoView) findViewById(R.id.VideoView);
		videoView.setVideoPath(playerState.getFilename());
		MediaController mediaController = 	new MediaController(this);
		videoView.setMediaController(mediaController);
		mediaController.setVisibility(View.INVISIBLE);
		videoView.requestFocus();
		videoView.setOnCompletionListener(new OnCompletionListener() 
		{
			@Override
			public void onCompletion(MediaPlayer player) 
			{
				playPauseButton.setImageResource(R.drawable.ic_play);
				pausedPosition = 0;
				isPlaying = false;
				adView.setVisibility(View.VISIBLE);
			}
		});
		videoView.start();
		updateProgressBar();
		try
		{
			if(adView != null){
				adView = null;
			}
			adView = new AdView(this);
			adView.setAdSize(AdSize.SMART_BANNER);
			adView.setAdUnitId(getResources().getString(R.string.ad_id));
			LinearLayout layout = (LinearLayout)findViewById(R.id.linearlayout_ad);
			layout.removeAllViews();
			layout.addView(adView);
			// The request adds the test-device id from resources, and the banner stays hidden
			// until it has loaded and playback has stopped.
			AdRequest adRequest = new AdRequest.Builder().addTestDevice(getResources().getString(R.string.test_device_id)).build();
			adView.loadAd(adRequest);
			adView.setVisibility(View.INVISIBLE);
			adView.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					// A freshly loaded ad appears only if the video is not playing at that moment.
					if(adView != null && !videoView.isPlaying())
						adView.setVisibility(View.VISIBLE);
				}
			});
			
		}catch(Exception e){
			e.printStackTrace();
		}
		adView.setVisibility(View.INVISIBLE);
		updateTimeLabels();
	}

	@Override
	protected void onDestroy() 
	{
		// Tear-down releases the ad, stops listening for calls and removes any pending progress
		// tick, so the runnable stops rescheduling itself.
		if (adView != null) {
			adView.destroy();
			adView = null;
		}
		if (telephonyManager != null) {
			telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		}
		handler.removeCallbacks(progressRunnable);
		super.onDestroy();
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,long id) 
	{
		// The item text must contain a space: "128 kbps" becomes "128" and then "128k", while text
		// without a space makes substring throw.
		String selectedBitrate = parent.getItemAtPosition(position).toString();
		audioBitrate = selectedBitrate.substring(0, selectedBitrate.lastIndexOf(" "));
		audioBitrate = audioBitrate + "k";
	}
	
	@Override
	public void onNothingSelected(AdapterView<?> parent) 
	{
	}

	
	@Override
	protected void onPause() 
	{
		if (adView != null) {
			adView.pause();
		}
		// Pauses playback and stores its position in playerState, which onResume seeks back to.
		videoView.pause();
		super.onPause();
		playerState.setCurrentTime(videoView.getCurrentPosition());
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) 
	{	
	}

	@Override
	protected void onResume() 
	{
		if (adView != null) {
			adView.resume();
		}

		super.onResume();
		videoView.seekTo(playerState.getCurrentTime());
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar)
	{
		// Stops periodic updates so they don't move the bar while the user drags it.
		handler.removeCallbacks(progressRunnable);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) 
	{
		// The pending tick is removed before updateProgressBar posts a new one, which keeps a
		// single update chain. The bar's progress and the total duration are turned into a
		// position for seekTo.
		handler.removeCallbacks(progressRunnable);
		long totalDuration = videoView.getDuration();
		long currentPosition = 
				TimerUtils.progressToTimer(seekBar.getProgress(),(int)totalDuration);
		videoView.seekTo((int)currentPosition);
		updateProgressBar();
	}
	
	/**
	 * Reads the duration and position in milliseconds, updates both time labels and sets the bar
	 * to the percentage from getProgressPercentage.
	 */
	private Runnable progressRunnable = new Runnable()
	{
		@Override
		public void run() 
		{
			long totalDuration = videoView.getDuration();
			long currentPosition = videoView.getCurrentPosition();
			lengthView.setText(TimerUtils.milliSecondsToTimer(totalDuration));
			currentTimeView.setText(TimerUtils.milliSecondsToTimer(currentPosition));

			int progress = getProgressPercentage(currentPosition,totalDuration);
			seekBar.setProgress(progress);
			// Re-posts itself every 100 ms; the seek-bar touch handlers and onDestroy remove it.
			handler.postDelayed(this, 100);
		}
	};
	/**
	 * Posts one tick after 100 ms; a call made without removing the pending tick first would start
	 * a second chain.
	 */
	public void updateProgressBar() {
		handler.postDelayed(progressRunnable, 100);
	}
}
