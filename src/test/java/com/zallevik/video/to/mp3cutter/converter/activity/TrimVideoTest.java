/*
 * Tests the video trimming screen on a 5-second clip opened in setUp through the videofilename
 * extra. mark mimics a seek-bar drag by calling the activity's tracking callbacks around
 * setProgress, then taps a start or stop marker, so progress acts as a percentage of the clip
 * length. message reads the text of the MessageDialogueFragment shown under the tag fragment_msg.
 * Results are checked in the trimmed output file, the started dialogue intent, the media store
 * video rows and the screen's finishing state.
 */
package com.zallevik.video.to.mp3cutter.converter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zallevik.video.to.mp3cutter.converter.R;
import com.zallevik.video.to.mp3cutter.converter.TestMedia;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;

import device.Device;

@RunWith(RobolectricTestRunner.class)
public class TrimVideoTest {

    /**
     * Kept so the recreation test can rebuild the same activity through its lifecycle.
     */
    private ActivityController<TrimVideo> controller;
    private TrimVideo screen;

    @Before
    public void setUp() throws Exception {
        Device.setUp();
        // Five seconds long, so marks at 20 % and 80 % fall at 1 s and 4 s.
        File clip = TestMedia.video("Camera/clip.mp4", 5);
        controller = Robolectric.buildActivity(TrimVideo.class,
                new Intent().putExtra("videofilename", clip.getPath())).setup();
        screen = controller.get();
    }

    /** Drags the seek bar to the percentage, then taps the marker. */
    private void mark(int percent, int markerId) {
        SeekBar seekBar = screen.findViewById(R.id.player_overlay_seekbar);
        // Progress is set between the start and stop tracking callbacks, as a real drag would do
        // it.
        screen.onStartTrackingTouch(seekBar);
        seekBar.setProgress(percent);
        screen.onStopTrackingTouch(seekBar);
        screen.findViewById(markerId).performClick();
    }

    private String message() {
        // If no fragment has that tag, dialog is null and the next line throws, which fails the
        // test.
        MessageDialogueFragment dialog = (MessageDialogueFragment)
                screen.getSupportFragmentManager().findFragmentByTag("fragment_msg");
        return ((TextView) dialog.getView().findViewById(R.id.message_text)).getText().toString();
    }

    @Test
    public void cutsTheMarkedRangeIntoTheTrimmedVideoFolder() throws Exception {
        mark(20, R.id.start_time_marker);
        mark(80, R.id.stop_time_marker);
        // 5 s × 20 % = 1 s, shown as 0:01; 5 s × 80 % = 4 s, shown as 0:04.
        assertEquals("0:01", ((TextView) screen.findViewById(R.id.from_time)).getText().toString());
        assertEquals("0:04", ((TextView) screen.findViewById(R.id.to_time)).getText().toString());

        screen.findViewById(R.id.cut_video).performClick();
        Device.settle();

        // The output is expected in the trimmed video folder, named trimmed-000- followed by the
        // source name.
        File trimmed = new File(Environment.getExternalStorageDirectory(), "mp3 converter/trimmed video/trimmed-000-clip.mp4");
        // 4 s − 1 s = 3000 ms, allowed to differ by up to 200 ms.
        assertEquals(3000, TestMedia.lengthOf(trimmed), 200);
        // The dialogue start is read from the application's shadow rather than the screen's.
        Intent shown = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ShowDialogueVideo.class.getName(), shown.getComponent().getClassName());
        assertEquals(trimmed.getPath(), shown.getStringExtra("file_path"));
        try (Cursor row = screen.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null,
                "bucket_display_name = ?", new String[]{"trimmed video"}, null)) {
            assertTrue(row.moveToFirst());
            assertEquals(trimmed.getPath(), row.getString(row.getColumnIndexOrThrow("_data")));
            // The media store row holds exactly 3000 ms.
            assertEquals(3000, row.getInt(row.getColumnIndexOrThrow("duration")));
        }
        assertTrue(screen.isFinishing());
    }

    @Test
    public void refusesARangeUnderOneSecondAndACutDuringAnExtraction() throws Exception {
        mark(20, R.id.start_time_marker);
        // Start and stop at the same 20 % make a zero-length range, which must be refused as
        // invalid timing.
        mark(20, R.id.stop_time_marker);
        screen.findViewById(R.id.cut_video).performClick();
        Device.settle();
        assertEquals(screen.getString(R.string.invalid_timing), message());
        // reset_time sets the start back to 0:00, and the stop mark is set again below.
        screen.findViewById(R.id.reset_time).performClick();
        assertEquals("0:00", ((TextView) screen.findViewById(R.id.from_time)).getText().toString());

        mark(80, R.id.stop_time_marker);
        // Sets the v2a_converting flag in the all_media_converter_rating preferences as if an
        // extraction were running. commit writes it synchronously before the click.
        screen.getSharedPreferences("all_media_converter_rating", 0).edit().putBoolean("v2a_converting", true).commit();
        screen.findViewById(R.id.cut_video).performClick();
        Device.settle();
        assertEquals(screen.getString(R.string.wait), message());
        // No service may start while that flag is set.
        assertNull(shadowOf(screen).getNextStartedService());
    }

    @Test
    public void recreatingTheScreenKeepsItsMessageAndStopsTheOldPolling() throws Exception {
        // No marks are set, so the cut is refused and the invalid timing message shows before
        // recreation.
        screen.findViewById(R.id.cut_video).performClick();
        // Kept from the old instance to see whether anything still writes to it after recreate.
        TextView oldLength = screen.findViewById(R.id.player_overlay_length);
        screen = controller.recreate().get();
        // The message dialog comes back on the new instance.
        assertEquals(screen.getString(R.string.invalid_timing), message());
        oldLength.setText("");
        // Moves the main looper's clock on by 500 ms. If the old instance's length polling were
        // still running, the cleared text would be filled again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("", oldLength.getText().toString());
    }
}
