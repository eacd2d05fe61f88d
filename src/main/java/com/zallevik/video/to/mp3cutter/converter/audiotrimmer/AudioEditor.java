/*
 * Prepares a MediaPlayer on the track and starts it, then polls it every 100 ms to drive the time
 * labels and a 0 to 100 seek bar. The start and stop markers copy the player's current position,
 * in milliseconds, into a VideoPlayerState, and that state judges whether the range is valid.
 * Cutting pauses playback and hands the range, in whole seconds, to the trimming service together
 * with a Messenger. A progress dialog stays up until the reply reaches completionHandler.
 */
package com.zallevik.video.to.mp3cutter.converter.audiotrimmer;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zallevik.video.to.mp3cutter.converter.R;
import com.zallevik.video.to.mp3cutter.converter.activity.ExtractAudio;
import com.zallevik.video.to.mp3cutter.converter.activity.MessageDialogueFragment;
import com.zallevik.video.to.mp3cutter.converter.activity.ProgressDialogueFragment;
import com.zallevik.video.to.mp3cutter.converter.activity.ShowDialogueAudio;
import com.zallevik.video.to.mp3cutter.converter.model.VideoPlayerState;
import com.zallevik.video.to.mp3cutter.converter.service.VideoTrimmingService;
import com.zallevik.video.to.mp3cutter.converter.util.FileUtils;
import com.zallevik.video.to.mp3cutter.converter.util.TimerUtils;

import java.io.File;

/**
 * The audio cutter for the track in the "url" extra: plays it, marks a start and a stop from the
 * playing position and cuts that range through VideoTrimmingService into
 * "mp3 converter/trimmed audio", then opens ShowDialogueAudio with the new file.
 */
public class AudioEditor extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener {

    MediaPlayer player;
    /**
     * Holds the track path and the marked start and stop in milliseconds. It also keeps the text
     * of the service's reply.
     */
    VideoPlayerState playerState = new VideoPlayerState();
    TextView fromTimeView, toTimeView, currentTimeView, lengthView;
    SeekBar seekBar;
    ImageView playPauseButton;
    String outputFilePath;
    /**
     * Runs only progressRunnable, so removeCallbacks on it touches nothing else.
     */
    private Handler handler = new Handler();

    /**
     * Created on the main thread, so a reply the service sends from its worker thread through the
     * Messenger runs here on the UI thread. The output is passed to scanMedia before
     * ShowDialogueAudio opens with outputFilePath. Then the service is stopped and this screen
     * closes.
     */
    protected Handler completionHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            playerState.setMessageText(msg.getData().getString("text"));
            ExtractAudio.scanMedia(AudioEditor.this, new File(outputFilePath));
            Intent intent = new Intent(AudioEditor.this, ShowDialogueAudio.class);
            intent.putExtra("file_path", outputFilePath);
            startActivity(intent);
            stopService(new Intent(AudioEditor.this, VideoTrimmingService.class));
            finish();
        }
    };

    /**
     * Seek bar progress is a percentage. Position 45000 of duration 180000 gives 100*45000/180000
     * = 25. The long product keeps long tracks from overflowing int, and a zero duration shows 0
     * instead of dividing by zero.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            int duration = player.getDuration();
            int position = player.getCurrentPosition();
            lengthView.setText(TimerUtils.milliSecondsToTimer(duration));
            currentTimeView.setText(TimerUtils.milliSecondsToTimer(position));
            seekBar.setProgress(duration > 0 ? (int) (100L * position / duration) : 0);
            // Reposts itself, so it keeps running until removeCallbacks is called, which happens
            // when a drag starts and in onDestroy.
            handler.postDelayed(this, 100);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_editor);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.audio_cutter);

        playerState.setFilename(getIntent().getStringExtra("url"));
        ((TextView) findViewById(R.id.track_name)).setText(new File(playerState.getFilename()).getName());
        fromTimeView = (TextView) findViewById(R.id.from_time);
        toTimeView = (TextView) findViewById(R.id.to_time);
        currentTimeView = (TextView) findViewById(R.id.player_overlay_time);
        lengthView = (TextView) findViewById(R.id.player_overlay_length);
        seekBar = (SeekBar) findViewById(R.id.player_overlay_seekbar);
        seekBar.setOnSeekBarChangeListener(this);
        playPauseButton = (ImageView) findViewById(R.id.play_pause);

        // prepare is synchronous, so getDuration is valid once polling starts. On failure the
        // screen closes and returns before any listener is wired or playback begins.
        player = new MediaPlayer();
        try {
            player.setDataSource(playerState.getFilename());
            player.prepare();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, getString(R.string.error_playing), Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        findViewById(R.id.start_time_marker).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playerState.setStart(player.getCurrentPosition());
                updateTimeLabels();
            }
        });
        findViewById(R.id.stop_time_marker).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playerState.setStop(player.getCurrentPosition());
                updateTimeLabels();
            }
        });
        findViewById(R.id.reset_time).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playerState.reset();
                updateTimeLabels();
            }
        });
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player.isPlaying()) {
                    pause();
                } else {
                    player.start();
                    playPauseButton.setImageResource(R.drawable.ic_pause);
                }
            }
        });
        findViewById(R.id.cut_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pause();
                // isValid is VideoPlayerState's own rule for the two marks. An invalid range only
                // shows a message and starts nothing.
                if (!playerState.isValid()) {
                    new MessageDialogueFragment(getString(R.string.invalid_timing), true)
                            .show(getSupportFragmentManager(), "fragment_msg");
                    return;
                }
                String input = playerState.getFilename();
                // The output keeps the input's extension, taken from the last dot. For song.mp3,
                // ".mp3" is appended to the name FileUtils builds in the "trimmed audio" folder.
                outputFilePath = FileUtils.getTargetFileNameWithFolder(input, "trimmed audio")
                        + input.substring(input.lastIndexOf("."));
                Intent intent = new Intent(AudioEditor.this, VideoTrimmingService.class);
                intent.putExtra("inputFileName", input);
                intent.putExtra("outputFileName", outputFilePath);
                // Integer division drops the fraction: a start of 12750 ms is sent as 12. The
                // duration is cut the same way.
                intent.putExtra("start", playerState.getStart() / 1000);
                intent.putExtra("duration", playerState.getDuration() / 1000);
                intent.putExtra("type", "trim");
                // completionHandler reads outputFilePath, which was set just above, when the reply
                // comes back.
                intent.putExtra("messenger", new Messenger(completionHandler));
                startService(intent);
                new ProgressDialogueFragment().show(getSupportFragmentManager(), "fragment_prog");
            }
        });

        player.start();
        updateTimeLabels();
        handler.postDelayed(progressRunnable, 100);
    }

    final void updateTimeLabels() {
        fromTimeView.setText(TimerUtils.milliSecondsToTimer(playerState.getStart()));
        toTimeView.setText(TimerUtils.milliSecondsToTimer(playerState.getStop()));
    }

    /**
     * Pauses only a playing player. The play icon is set either way, so callers need not check the
     * state first.
     */
    private void pause() {
        if (player.isPlaying()) {
            player.pause();
        }
        playPauseButton.setImageResource(R.drawable.ic_play);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Polling stops during a drag so that the runnable does not move the thumb out from under
        // the user's finger.
        handler.removeCallbacks(progressRunnable);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // TimerUtils turns the percentage back into milliseconds against the track length. Polling
        // then resumes.
        player.seekTo(TimerUtils.progressToTimer(seekBar.getProgress(), player.getDuration()));
        handler.postDelayed(progressRunnable, 100);
    }

    /**
     * Nothing happens while dragging; the position is applied only when the drag ends.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    protected void onPause() {
        if (player != null) {
            pause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Polling must stop before release, or the next tick would query a released player.
        handler.removeCallbacks(progressRunnable);
        if (player != null) {
            player.release();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
