/*
 * Runs the audio extraction screen under Robolectric on a three-second clip that ffmpeg makes and
 * that is then scanned into the media store. Each format test picks options, clicks Extract and
 * then checks, in order: the service's progress notification and its removal, the output file and
 * its length, the result dialog's Intent, and a media store row for the output. Two further tests
 * cover a source deleted after opening, which must end in a toast with no result screen, and an
 * unreadable file, which must close the screen at once.
 */
package com.zallevik.video.to.mp3cutter.converter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.Spinner;

import com.zallevik.video.to.mp3cutter.converter.R;
import com.zallevik.video.to.mp3cutter.converter.TestMedia;
import com.zallevik.video.to.mp3cutter.converter.service.VideoToAudioService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import device.Device;

@RunWith(RobolectricTestRunner.class)
public class ExtractAudioTest {

    /**
     * Made fresh before each test, so a test may delete it.
     */
    private File clip;

    @Before
    public void setUp() throws Exception {
        Device.setUp();
        clip = TestMedia.video("Camera/clip.mp4", 3);
        Device.scan(clip);
    }

    /**
     * Passes the clip's absolute path in "videofilename" and settles before returning the screen.
     */
    private ExtractAudio open() throws Exception {
        Intent intent = new Intent().putExtra("videofilename", clip.getAbsolutePath());
        ExtractAudio screen = Robolectric.buildActivity(ExtractAudio.class, intent).setup().get();
        Device.settle();
        return screen;
    }

    /**
     * Clicks Extract and checks the progress notification, then that the named output is there,
     * scanned and shown, with the clip's length.
     */
    private void extractsTo(ExtractAudio screen, String name) throws Exception {
        screen.findViewById(R.id.extract_button).performClick();
        NotificationManager notifications = (NotificationManager) screen.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification progress = null;
        // One message at a time: the timer's first tick is queued ahead of the conversion's result.
        for (int i = 0; i < 100 && progress == null; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            progress = shadowOf(notifications).getNotification(VideoToAudioService.PLAYBACKSERVICE_STATUS);
        }
        assertEquals(R.layout.notification, progress.contentView.getLayoutId());
        Device.settle();
        // Advances the main looper's clock by one second, running whatever falls due, before the
        // notification must be gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(notifications).getNotification(VideoToAudioService.PLAYBACKSERVICE_STATUS));
        // The expected names show the naming rule: source name plus a quality or bitrate suffix
        // for MP3, or the bare name with .aac.
        File output = new File(Environment.getExternalStorageDirectory(), "mp3 converter/extracted audio/" + name);
        assertTrue(output.getPath(), output.isFile());
        // Accepts 2700 to 3300 ms, since the encoded length may differ slightly from the source's.
        assertEquals(3000, TestMedia.lengthOf(output), 300);
        Intent shown = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ShowDialogueAudio.class.getName(), shown.getComponent().getClassName());
        assertEquals(output.getPath(), shown.getStringExtra("file_path"));
        try (Cursor row = RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, "_data = ?", new String[]{output.getPath()}, null)) {
            assertEquals(1, row.getCount());
        }
    }

    @Test
    public void simpleModeExtractsMp3AtBestVbrQuality() throws Exception {
        extractsTo(open(), "clip_high_quality.mp3");
    }

    @Test
    public void advancedModeExtractsMp3AtTheChosenConstantBitrate() throws Exception {
        ExtractAudio screen = open();
        // Advanced mode with constant bitrate; spinner index 3 yields 128 kbps, as the expected
        // file name shows.
        screen.findViewById(R.id.advanced).performClick();
        screen.findViewById(R.id.cbr).performClick();
        Spinner bitrates = screen.findViewById(R.id.bitrate_spinner);
        bitrates.setSelection(3);
        Device.settle();
        extractsTo(screen, "clip_128kbps.mp3");
    }

    @Test
    public void aacCopiesTheAudioStream() throws Exception {
        ExtractAudio screen = open();
        // TestMedia encoded the clip's audio as AAC, so this mode can keep the stream as it is.
        screen.findViewById(R.id.aac).performClick();
        extractsTo(screen, "clip.aac");
    }

    @Test
    public void aFailedConversionShowsNoResult() throws Exception {
        ExtractAudio screen = open();
        // Deleting the file after the screen has opened makes the conversion itself fail, not the
        // opening.
        assertTrue(clip.delete());
        screen.findViewById(R.id.extract_button).performClick();
        Device.settle();
        // No result screen starts, and the toast carries the try-again text.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(screen.getString(R.string.try_again), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anUnreadableVideoIsRefused() throws Exception {
        File broken = new File(clip.getParentFile(), "broken.mp4");
        // Three bytes are not a playable video.
        Files.write(broken.toPath(), new byte[]{1, 2, 3});
        ExtractAudio screen = Robolectric.buildActivity(ExtractAudio.class,
                new Intent().putExtra("videofilename", broken.getPath())).setup().get();
        // Refused during creation: the toast appears and the screen is finishing without any
        // click.
        assertEquals(screen.getString(R.string.error_playing), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }
}
