package com.zallevik.video.to.mp3cutter.converter.result;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.zallevik.video.to.mp3cutter.converter.R;

/**
 * The app's own player: plays the file in the "video_path" extra, or the one an ACTION_VIEW
 * intent names in its data.
 */
public class PlayVideoActivity extends Activity {

    VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_video);
        videoView = (VideoView) findViewById(R.id.video_view);
        videoView.setMediaController(new MediaController(this));

        String path = getIntent().getStringExtra("video_path");
        Uri uri = path != null ? Uri.parse(path) : getIntent().getData();
        videoView.setVideoURI(uri);
        videoView.start();
    }

    @Override
    protected void onPause() {
        videoView.pause();
        super.onPause();
    }
}
