/*
 * Tests the audio trimming flow that starts from the SelectTrack list. setUp scans a 5-second and
 * a 2-second MP3 plus a video, then opens SelectTrack, so the list must hold only the two audio
 * tracks. A tapped track opens AudioEditor through the started intent; drag moves its seek bar by
 * percentage and runs the main looper. The markers and the cut button then produce a file in the
 * trimmed audio folder. The share and search tests reuse ResultActivityTest's row-menu helper and
 * the toolbar's search view.
 */
package com.zallevik.video.to.mp3cutter.converter.audiotrimmer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;

import com.zallevik.video.to.mp3cutter.converter.R;
import com.zallevik.video.to.mp3cutter.converter.TestMedia;
import com.zallevik.video.to.mp3cutter.converter.activity.ResultActivityTest;
import com.zallevik.video.to.mp3cutter.converter.activity.ShowDialogueAudio;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import device.Device;

@RunWith(RobolectricTestRunner.class)
public class AudioCutterTest {

    private SelectTrack tracks;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        Device.setUp();
        Device.scan(TestMedia.audio("Music/tone.mp3", 5));
        Device.scan(TestMedia.audio("Music/beep.mp3", 2));
        // Scanned so the track list can be checked to leave out video.
        Device.scan(TestMedia.video("Camera/clip.mp4", 2));
        tracks = Robolectric.buildActivity(SelectTrack.class).setup().get();
        Device.settle();
        list = tracks.findViewById(R.id.track_list);
    }

    private static void drag(AudioEditor editor, int percent) {
        SeekBar seekBar = editor.findViewById(R.id.player_overlay_seekbar);
        editor.onStartTrackingTouch(seekBar);
        seekBar.setProgress(percent);
        editor.onStopTrackingTouch(seekBar);
        // Runs whatever the drag queued on the main looper before the marker is tapped.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void cutsTheTappedTrackIntoTheTrimmedAudioFolder() throws Exception {
        assertEquals(2, list.getAdapter().getCount());
        // Items are titles without extension: tone is at index 1, and beep at index 0, which the
        // share test relies on.
        assertEquals("tone", list.getAdapter().getItem(1));
        list.performItemClick(null, 1, 1);
        Intent open = shadowOf(tracks).getNextStartedActivity();
        // The editor is built from the intent SelectTrack started, so it gets the same extras a
        // real tap passes.
        AudioEditor editor = Robolectric.buildActivity(AudioEditor.class, open).setup().get();

        drag(editor, 20);
        editor.findViewById(R.id.start_time_marker).performClick();
        drag(editor, 80);
        editor.findViewById(R.id.stop_time_marker).performClick();
        editor.findViewById(R.id.cut_video).performClick();
        Device.settle();

        File cut = new File(Environment.getExternalStorageDirectory(), "mp3 converter/trimmed audio/tone.mp3");
        // 20 % and 80 % of 5 s give 1 s to 4 s, so 3000 ms, allowed to differ by 150 ms. The
        // output keeps the source name tone.mp3.
        assertEquals(3000, TestMedia.lengthOf(cut), 150);
        Intent shown = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ShowDialogueAudio.class.getName(), shown.getComponent().getClassName());
        assertEquals(cut.getPath(), shown.getStringExtra("file_path"));
    }

    @Test
    public void sharesATrackAsAFileUri() throws Exception {
        ResultActivityTest.menu(list, 0, R.id.result_more_options, tracks.getString(R.string.share));
        // The started intent carries the send intent in EXTRA_INTENT, as a chooser does.
        Intent send = shadowOf(tracks).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is a file URI whose path is the track's absolute path.
        assertEquals("file", stream.getScheme());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Music/beep.mp3").getPath(), stream.getPath());
    }

    @Test
    public void searchFiltersTracksByName() throws Exception {
        SearchView search = (SearchView) ((Toolbar) tracks.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.action_search_filter).getActionView();
        // The upper-case query shows that matching ignores case. submit is false, so only the text
        // change filters.
        search.setQuery("TON", false);
        ListAdapter adapter = list.getAdapter();
        // The loop sleeps and runs the main looper up to 100 times, about 2 s in all, until one
        // row remains.
        for (int i = 0; i < 100 && adapter.getCount() != 1; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, adapter.getCount());
        assertEquals("tone", adapter.getItem(0));
        // Position 0 of the filtered list must map to tone, not to beep, which is row 0 of the
        // unfiltered list.
        list.performItemClick(null, 0, 0);
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Music/tone.mp3").getPath(),
                shadowOf(tracks).getNextStartedActivity().getStringExtra("url"));
    }
}
