/*
 * Plays a chosen video and lets the user pick an output format (mp3 or aac), a simple or advanced
 * mode and mp3 encoding settings, then hands the job to a bound conversion service through its
 * AIDL-style interface. onCreate binds the service, reads the video path, measures the duration
 * and wires the radio groups, spinner and seek bar into the format, encodingMode, bitrate and
 * quality fields. extractAudio reads those fields to build a target name and call
 * audioService.start, showing a timer-driven progress bar meanwhile. Completion arrives as a
 * broadcast, which the receiver registered between onResume and onPause turns into a media scan
 * and a jump to ShowDialogueAudio. onDestroy unbinds only when no conversion is running.
 */
package com.zallevik.video.to.mp3cutter.converter.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.zallevik.video.to.mp3cutter.converter.R;
import com.zallevik.video.to.mp3cutter.converter.model.VideoPlayerState;
import com.zallevik.video.to.mp3cutter.converter.service.JithinUtils;
import com.zallevik.video.to.mp3cutter.converter.service.VideoToAudioInterface;
import com.zallevik.video.to.mp3cutter.converter.util.FileUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ExtractAudio extends AppCompatActivity implements ServiceConnection {

	private InterstitialAd interstitialAd;
	protected AdView adView;
	private RadioGroup modeGroup;
	private RadioGroup formatGroup;
	private RadioGroup encodingGroup;
	/**
	 * CBR bitrate handed to the service, kept as "<number>k"; the spinner listener rewrites it
	 * from labels such as "320 kbps".
	 */
	private String bitrate = "320k";
	private String format = "mp3";
	private String encodingMode = "vbr";
	private LinearLayout bitrateLayout;
	private TextView qualityText;
	private SeekBar qualitySeekBar;
	/**
	 * Seek bar position from 0 to 9; extractAudio inverts it so that a lower number sent to the
	 * service means higher quality.
	 */
	private int quality = 0;
	private String targetFileName;
	private Button extractButton;
	private VideoToAudioInterface audioService;
	private Toolbar toolbar;
	private VideoView videoView;
	private VideoPlayerState playerState = new VideoPlayerState();
	private LinearLayout encodingBitrateLayout;
	private LinearLayout progressLayout;
	ProgressBar progressBar;
	private LinearLayout qualityLayout;
	/**
	 * Video length in milliseconds; it sizes the progress timer and is passed to the service.
	 */
	private int duration;
	int initialState = 1;
	private JithinUtils.ServiceToken serviceToken;
	private CountDownTimer progressTimer;
	private boolean extracting = false;
	TelephonyManager telephonyManager;
	PhoneStateListener phoneListener;
	/**
	 * Action the completion broadcast must carry; broadcastFilter matches only this action.
	 */
	public static final String mBroadcastStringAction = "test_broadcast";
	private IntentFilter broadcastFilter;
	private static boolean activityRunning = false;
	public static final int progress_bar_type = 0;

	/**
	 * Kills the whole app process, not just this screen, so every in-process state and binding
	 * goes with it.
	 */
	public static void closeActivity() {

		try {
			android.os.Process.killProcess(android.os.Process.myPid());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Asks the media scanner by broadcast to index the new file so other media apps can see it;
	 * failures are only logged.
	 */
	public static void scanMedia(Context context, File file) {
		try {
			Uri uri = Uri.fromFile(file);
			Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
			context.sendBroadcast(scanFileIntent);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * The phone listener pauses playback when a call starts ringing; onCreate registers it and
	 * onDestroy unregisters it.
	 */
	public ExtractAudio() {
		phoneListener = new PhoneStateListener() {
			public void onCallStateChanged(int state, String incomingNumber) {
				if (state == TelephonyManager.CALL_STATE_RINGING) {
					if (videoView.isPlaying()) {
						videoView.pause();
					}

				}

				super.onCallStateChanged(state, incomingNumber);
			}
		};
	}

	/**
	 * Only onProgressChanged does work, mirroring the seek bar into quality and its label for user
	 * and programmatic changes alike.
	 */
	private SeekBar.OnSeekBarChangeListener qualityChangeListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar arg0) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar arg0) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			quality = progress;
			qualityText.setText(getString(R.string.quality) + ": " + quality);
		}
	};

	/**
	 * Builds the output name from FileUtils.getTargetFileName plus a suffix, then starts the
	 * service job if a service is bound; with no service only targetFileName changes and the
	 * button stays visible.
	 */
	protected void extractAudio() {
		extracting = true;
		String inputFileName = playerState.getFilename();
		String target = FileUtils.getTargetFileName(inputFileName);
		int tempQuality = 0;

		// For aac, tempQuality stays 0 and no quality or bitrate suffix is added.
		if (format.equals("aac")) {
			target += ".aac";
		} else if (format.equals("mp3")) {

			switch (encodingMode) {
				case "vbr":
					// Inverts the seek bar: position 9 gives 0, position 4 gives 5, position 0
					// gives 9.
					int convertedQuality = 9 - quality;
					tempQuality = convertedQuality;
					// Bands: 0 to 2 is high, 3 to 6 is medium, 7 to 9 is low; so the default
					// position 9 yields "_high_quality.mp3".
					if (convertedQuality < 3) {
						target += ("_high_quality");
					} else if (convertedQuality > 2 && convertedQuality < 7) {
						target += ("_medium_quality");
					} else {
						target += ("_low_quality");
					}

					break;
				case "cbr":
					// For example bitrate "192k" gives "_192kbps", then ".mp3".
					target += ("_" + bitrate + "bps");
					break;

			}

			target += ".mp3";
		}

		targetFileName = target;

		if (audioService != null) {

			extractButton.setVisibility(View.GONE);
			progressLayout.setVisibility(View.VISIBLE);
			// The bar is an estimate: the timer lasts a quarter of the video and ticks every
			// hundredth of that, so a 60000 ms video gives a 15000 ms timer ticking every 150 ms,
			// about 100 steps; the broadcast receiver sets the final 100.
			int timerDuration = duration / 4;
			progressTimer = new CountDownTimer(timerDuration, timerDuration / 100) {

				int i = 0;

				public void onTick(long millisUntilFinished) {
					i++;
					progressBar.setProgress(i);

				}

				public void onFinish() {

				}
			};

			progressTimer.start();

			try {

				// Service errors, including RemoteException, are only logged; the progress layout
				// stays shown and the button hidden.
				audioService.start(inputFileName, targetFileName, format, encodingMode, bitrate, tempQuality, duration);

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Returns the width for "width" and the height for any other string; older platforms use
	 * getWidth/getHeight, newer ones Display.getSize.
	 */
	@SuppressLint("NewApi")
	public int getScreenDimen(String whichDimen) {
		int currentapiVersion = Build.VERSION.SDK_INT;
		int width;
		int height;

		if (currentapiVersion < Build.VERSION_CODES.HONEYCOMB_MR2) {
			Display display = getWindowManager().getDefaultDisplay();
			width = display.getWidth();
			height = display.getHeight();
		} else {
			Display display = getWindowManager().getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			width = size.x;
			height = size.y;
		}

		if (whichDimen.equals("width")) {
			return width;
		} else {
			return height;
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Service connection callbacks run on the main thread after onCreate returns, so the views
		// that onServiceConnected touches exist by then.
		ExtractAudio.activityRunning = true;
		telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		if (telephonyManager != null) {
			telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
		}

		serviceToken = JithinUtils.bindToService(this, this);
		setContentView(R.layout.extract_audio);
		toolbar = (Toolbar) findViewById(R.id.toolbar);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

		Bundle extras = getIntent().getExtras();
		// The path comes from the launching intent's "videofilename" extra and lives in
		// playerState, which also keeps the playback position across pause and resume.
		playerState.setFilename(extras.getString("videofilename"));

		videoView = (VideoView) findViewById(R.id.VideoView);

		int height;
		int width = getScreenDimen("width");
		// Sizes the player to 16:9 of the screen width, e.g. width 1080 gives 1080 / 16 * 9 =
		// 607.5, truncated to 607.
		height = (int) ((double) width / 16 * 9);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
		videoView.setLayoutParams(lp);
		videoView.setVideoPath(playerState.getFilename());
		MediaController mc = new MediaController(this);

		videoView.setMediaController(mc);
		videoView.requestFocus();
		videoView.start();

		Spinner spinner = (Spinner) findViewById(R.id.bitrate_spinner);
		// The labels must end in " kbps": the listener cuts at the last space and appends "k", so
		// "320 kbps" becomes "320k".
		List<SpinnerItem> list = new ArrayList<SpinnerItem>(7);
		list.add(new SpinnerItem("320 kbps"));
		list.add(new SpinnerItem("256 kbps"));
		list.add(new SpinnerItem("192 kbps"));
		list.add(new SpinnerItem("128 kbps"));
		list.add(new SpinnerItem("96 kbps"));
		list.add(new SpinnerItem("64 kbps"));
		list.add(new SpinnerItem("32 kbps"));
		CustomSpinnerAdapter dataAdapter = new CustomSpinnerAdapter(this, list);

		spinner.setAdapter(dataAdapter);

		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View arg1, int pos, long arg3) {
				SpinnerItem item = (SpinnerItem) parent.getItemAtPosition(pos);

				bitrate = item.getName();

				int i = bitrate.lastIndexOf(" ");
				bitrate = bitrate.substring(0, i);
				bitrate = bitrate + "k";

			}

			public void onNothingSelected(AdapterView<?> arg0) {

			}

		});

		// The encoding row and the progress area start hidden; advanced mode and extraction reveal
		// them.
		encodingBitrateLayout = (LinearLayout) findViewById(R.id.encoding_bitrate_layout);
		encodingBitrateLayout.setVisibility(View.GONE);
		qualityLayout = (LinearLayout) findViewById(R.id.qulaity_layout);
		bitrateLayout = (LinearLayout) findViewById(R.id.bitrate_layout);
		progressLayout = (LinearLayout) findViewById(R.id.progress_layout);
		progressBar = (ProgressBar) findViewById(R.id.ex_progress);
		progressLayout.setVisibility(View.GONE);

		modeGroup = (RadioGroup) findViewById(R.id.mode_);
		// Advanced mode forces VBR and shows the quality and encoding rows for mp3 only; simple
		// mode hides the encoding row and shows quality only for mp3, leaving encodingMode as last
		// set.
		modeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.advanced) {
					encodingGroup.check(R.id.vbr);
					if (formatGroup.getCheckedRadioButtonId() == R.id.mp3) {
						qualityLayout.setVisibility(View.VISIBLE);
						encodingBitrateLayout.setVisibility(View.VISIBLE);
					}

					Toast.makeText(getApplicationContext(), getString(R.string.advanced_mode), Toast.LENGTH_SHORT).show();
				} else if (checkedId == R.id.simple) {

					if (formatGroup.getCheckedRadioButtonId() == R.id.mp3) {
						qualityLayout.setVisibility(View.VISIBLE);
					} else {
						qualityLayout.setVisibility(View.GONE);
					}
					encodingBitrateLayout.setVisibility(View.GONE);
					Toast.makeText(getApplicationContext(), getString(R.string.simple_mode), Toast.LENGTH_SHORT).show();
				}

			}

		});

		formatGroup = (RadioGroup) findViewById(R.id.format);
		// mp3 shows the quality row, plus the encoding row outside simple mode; aac hides both
		// since aac takes no quality or bitrate choice here.
		formatGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.mp3) {
					format = "mp3";
					if (modeGroup.getCheckedRadioButtonId() != R.id.simple) {
						encodingBitrateLayout.setVisibility(View.VISIBLE);
					}
					qualityLayout.setVisibility(View.VISIBLE);
				} else if (checkedId == R.id.aac) {
					format = "aac";
					qualityLayout.setVisibility(View.GONE);
					encodingBitrateLayout.setVisibility(View.GONE);
				}

			}
		});

		encodingGroup = (RadioGroup) findViewById(R.id.encoding);
		// VBR shows the quality slider, CBR swaps it for the bitrate spinner; the chosen mode
		// picks the suffix branch in extractAudio.
		encodingGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.vbr) {
					encodingMode = "vbr";
					qualityLayout.setVisibility(View.VISIBLE);
					bitrateLayout.setVisibility(View.GONE);
				} else if (checkedId == R.id.cbr) {
					encodingMode = "cbr";
					qualityLayout.setVisibility(View.GONE);
					bitrateLayout.setVisibility(View.VISIBLE);
				}

			}
		});

		qualityText = (TextView) findViewById(R.id.quality_text);
		qualitySeekBar = (SeekBar) findViewById(R.id.quality_seekbar);
		// Starts at 9 so the default maps to the high-quality band; the field and label are set by
		// hand because the listener is attached only afterwards.
		qualitySeekBar.setMax(9);
		qualitySeekBar.setProgress(9);
		quality = 9;
		qualityText.setText(getString(R.string.quality) + ": " + quality);

		qualitySeekBar.setOnSeekBarChangeListener(qualityChangeListener);

		extractButton = (Button) findViewById(R.id.extract_button);
		// Pauses playback, starts extraction, then shows the interstitial at most once: the
		// "ad_shown" flag is written only after an ad actually loaded and was shown.
		extractButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				videoView.pause();
				extractAudio();
				SharedPreferences settings = getSharedPreferences("all_media_converter_rating", MODE_PRIVATE);
				boolean bAlreadyShown = settings.getBoolean("ad_shown", false);
				if ((!bAlreadyShown)) {
					if (interstitialAd != null) {
						if (interstitialAd.isLoaded()) {
							interstitialAd.show();
							SharedPreferences.Editor editor = settings.edit();
							editor.putBoolean("ad_shown", true);
							editor.commit();
						}
					}
				}
			}
		});

		// The duration first comes from the VideoView, then from the file's metadata in
		// milliseconds; if reading the metadata fails the user gets an error toast and the screen
		// finishes.
		duration = videoView.getDuration();

		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(playerState.getFilename());
			duration = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));

		} catch (Exception ex) {
			ex.printStackTrace();
			Toast.makeText(this, getString(R.string.error_playing), Toast.LENGTH_LONG).show();
			finish();
		}

		setSupportActionBar(toolbar);
		// The up button is routed to onBackPressed by onOptionsItemSelected.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setTitle(R.string.video_to_audio);

		try {

			// A new banner is placed into linearlayout_ad and stays hidden until onAdLoaded fires;
			// any setup failure is only logged.
			if (adView != null) {
				adView = null;
			}
			adView = new AdView(this);
			adView.setAdSize(AdSize.SMART_BANNER);
			adView.setAdUnitId(getResources().getString(R.string.ad_id));

			LinearLayout layout = (LinearLayout) findViewById(R.id.linearlayout_ad);
			layout.removeAllViews();
			layout.addView(adView);

			AdRequest adRequest = new AdRequest.Builder().addTestDevice(getResources().getString(R.string.test_device_id)).build();
			adView.loadAd(adRequest);

			adView.setVisibility(View.GONE);
			adView.setAdListener(new AdListener() {
				public void onAdLoaded() {
					if (adView != null) {
						adView.setVisibility(View.VISIBLE);
					}
				}

			});

		} catch (Exception e) {
			e.printStackTrace();
		}

		// The interstitial is created only while "ad_shown" is unset; otherwise interstitialAd
		// stays null and the click handler skips it.
		SharedPreferences settings = getSharedPreferences("all_media_converter_rating", MODE_PRIVATE);
		boolean bAlreadyShown = settings.getBoolean("ad_shown", false);
		if ((!bAlreadyShown)) {
			interstitialAd = new InterstitialAd(this);
			interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_id));

			interstitialAd.setAdListener(new AdListener() {
				public void onAdClosed() {
				}
			});

			AdRequest adRequest = new AdRequest.Builder().addTestDevice(getResources().getString(R.string.test_device_id)).build();
			interstitialAd.loadAd(adRequest);
		}

		// onResume registers completionReceiver with this filter.
		broadcastFilter = new IntentFilter();
		broadcastFilter.addAction(mBroadcastStringAction);

	}

	@Override
	public void onDestroy() {
		if (adView != null) {
			adView.destroy();
			adView = null;
		}
		try {
			ExtractAudio.activityRunning = false;
			// The binding is released only when there is no service or it reports idle, so a
			// running conversion keeps its binding.
			if (audioService == null || !audioService.isProcessing()) {
				JithinUtils.unbindFromService(serviceToken);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (telephonyManager != null) {
			telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
		}
		// Stops the estimated progress so its ticks do not touch views of a destroyed screen.
		if (progressTimer != null) {
			progressTimer.cancel();
		}
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {

			onBackPressed();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		if (adView != null) {
			adView.pause();
		}

		// Pairs with the registration in onResume; unregistering a receiver that is not registered
		// throws IllegalArgumentException, so the two must stay matched.
		unregisterReceiver(completionReceiver);
		Log.i("VideoView", "In on pause");
		// Saves the position so onResume can seek back to it.
		playerState.setCurrentTime(videoView.getCurrentPosition());

		videoView.pause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (adView != null) {
			adView.resume();
		}
		super.onResume();


		if (extracting) {
			Log.i("VideoView", "In on resume");
		}

		// Returns to the position saved in onPause.
		videoView.seekTo(playerState.getCurrentTime());

		// Completion broadcasts are therefore handled only while this screen is in the foreground.
		registerReceiver(completionReceiver, broadcastFilter);

	}

	/**
	 * On a matching action it sets the bar to 100 and asks the service for the output path: "try
	 * again" means failure and shows a toast; any other non-null path is scanned, passed with the
	 * process id to ShowDialogueAudio, and this screen finishes. A RemoteException leaves the path
	 * null and nothing further happens.
	 */
	private BroadcastReceiver completionReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				if (intent.getAction().equals(ExtractAudio.mBroadcastStringAction)) {

					progressBar.setProgress(100);
					Toast.makeText(ExtractAudio.this, getString(R.string.convetred_to_audio), Toast.LENGTH_SHORT).show();

					String audioFilename = null;
					try {
						audioFilename = audioService.getOutputPath();
					} catch (RemoteException e) {
						e.printStackTrace();
					}


					if (audioFilename != null) {
						if (!"try again".equals(audioFilename)) {
							scanMedia(ExtractAudio.this, new File(audioFilename));

							int pid = android.os.Process.myPid();

							Intent i = new Intent(ExtractAudio.this, ShowDialogueAudio.class);
							i.putExtra("file_path", audioFilename);
							i.putExtra("pid", pid);
							startActivity(i);

							finish();

						} else {
							Toast.makeText(ExtractAudio.this, getString(R.string.try_again), Toast.LENGTH_SHORT).show();
						}
					}

				}
			}
		}
	};

	public void onServiceConnected(ComponentName name, IBinder obj) {
		// Wraps the raw binder in the generated proxy; each later call may throw RemoteException.
		audioService = VideoToAudioInterface.Stub.asInterface(obj);
		// If the user returns to this screen, while the service is processing
		// keep it disabled.
		try {
			if (audioService.isProcessing()) {
				extractButton.setVisibility(View.GONE);
				Toast.makeText(this, getString(R.string.wait), Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Without the service extraction cannot continue, so the screen closes.
	 */
	public void onServiceDisconnected(ComponentName name) {
		audioService = null;
		finish();
	}
}
