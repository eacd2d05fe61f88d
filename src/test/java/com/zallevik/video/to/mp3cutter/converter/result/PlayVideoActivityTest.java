/*
 * Follows the play button of both result dialogues into PlayVideoActivity. Each test writes a
 * 2-second file, opens ShowDialogueVideo or ShowDialogueAudio with its path in file_path and
 * clicks play. The player is then built from the intent the dialogue started. playerOf returns the
 * player's VideoView, whose Robolectric shadow exposes the URI string and playback state.
 */
package com.zallevik.video.to.mp3cutter.converter.result;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.VideoView;

import com.zallevik.video.to.mp3cutter.converter.R;
import com.zallevik.video.to.mp3cutter.converter.TestMedia;
import com.zallevik.video.to.mp3cutter.converter.activity.ShowDialogueAudio;
import com.zallevik.video.to.mp3cutter.converter.activity.ShowDialogueVideo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;

import device.Device;

@RunWith(RobolectricTestRunner.class)
public class PlayVideoActivityTest {

    @Before
    public void setUp() throws Exception {
        Device.setUp();
    }

    private static VideoView playerOf(Intent intent) {
        PlayVideoActivity player = Robolectric.buildActivity(PlayVideoActivity.class, intent).setup().get();
        return player.findViewById(R.id.video_view);
    }

    @Test
    public void playsTheTrimmedVideoThatTheResultDialogueNames() throws Exception {
        File trimmed = TestMedia.video("mp3 converter/trimmed video/trimmed-000-clip.mp4", 2);
        ShowDialogueVideo dialogue = Robolectric.buildActivity(ShowDialogueVideo.class,
                new Intent().putExtra("file_path", trimmed.getPath())).setup().get();
        dialogue.findViewById(R.id.play).performClick();

        VideoView video = playerOf(shadowOf(dialogue).getNextStartedActivity());
        // For video the URI string is the plain file path.
        assertEquals(trimmed.getPath(), shadowOf(video).getVideoURIString());
        // Playback has already started, with no further tap.
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
        // 2000 ms, allowed to differ by 150 ms.
        assertEquals(2000, video.getDuration(), 150);
    }

    @Test
    public void playsTheExtractedAudioThatTheResultDialogueNames() throws Exception {
        File song = TestMedia.audio("mp3 converter/extracted audio/clip_high_quality.mp3", 2);
        ShowDialogueAudio dialogue = Robolectric.buildActivity(ShowDialogueAudio.class,
                new Intent().putExtra("file_path", song.getPath())).setup().get();
        dialogue.findViewById(R.id.play).performClick();

        Intent view = shadowOf(dialogue).getNextStartedActivity();
        // The audio intent is resolved through the package manager rather than naming a class, so
        // PlayVideoActivity must be the activity that handles it.
        String handler = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0).activityInfo.name;
        assertEquals(PlayVideoActivity.class.getName(), handler);
        VideoView audio = playerOf(view);
        // For audio the URI is a file URI built from the file, unlike the plain path in the video
        // test.
        assertEquals(Uri.fromFile(song).toString(), shadowOf(audio).getVideoURIString());
        assertEquals(2000, audio.getDuration(), 150);
    }
}
