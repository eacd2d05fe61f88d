/*
 * Builds the launcher's toolbar and wires four buttons, each starting another screen with a plain
 * explicit Intent that carries no extras. The buttons share nothing except this activity, which is
 * the Intent's context.
 */
package com.zallevik.video.to.mp3cutter.converter.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.zallevik.video.to.mp3cutter.converter.ExtractAudioList;
import com.zallevik.video.to.mp3cutter.converter.R;
import com.zallevik.video.to.mp3cutter.converter.TrimVideoList;
import com.zallevik.video.to.mp3cutter.converter.audiotrimmer.SelectTrack;

/**
 * The launcher screen: one button for each part of the app.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(R.string.app_name);

        opens(R.id.video_to_audio_button, ExtractAudioList.class);
        opens(R.id.video_cutter_button, TrimVideoList.class);
        opens(R.id.audio_cutter_button, SelectTrack.class);
        opens(R.id.results_button, ResultActivity.class);
    }

    /**
     * Finds the button by id and installs a click listener. The target class is a final parameter
     * so that the anonymous listener can still use it when a click arrives later. An id missing
     * from the layout gives findViewById a null result, which fails here during onCreate.
     */
    private void opens(int buttonId, final Class<?> screen) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, screen));
            }
        });
    }
}
