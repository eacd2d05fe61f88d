/*
 * Checks ShowDialogueAudio's ringtone action. The dialogue opens on an audio file passed in
 * file_path and its ringtone button is clicked. The test then reads the default ringtone URI from
 * RingtoneManager and queries that row back through the content resolver.
 */
package com.zallevik.video.to.mp3cutter.converter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;

import com.zallevik.video.to.mp3cutter.converter.R;
import com.zallevik.video.to.mp3cutter.converter.TestMedia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import device.Device;

@RunWith(RobolectricTestRunner.class)
public class ShowDialogueAudioTest {

    @Test
    public void setAsRingtoneRegistersTheFileAndReturnsToTheStart() throws Exception {
        Device.setUp();
        File song = TestMedia.audio("mp3 converter/extracted audio/clip_high_quality.mp3", 2);
        ShowDialogueAudio dialogue = Robolectric.buildActivity(ShowDialogueAudio.class,
                new Intent().putExtra("file_path", song.getPath())).setup().get();

        dialogue.findViewById(R.id.ringtone).performClick();

        // The system default ringtone setting must now point at a media store row for the song.
        Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(dialogue, RingtoneManager.TYPE_RINGTONE);
        try (Cursor row = dialogue.getContentResolver().query(ringtone, null, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertEquals(song.getPath(), row.getString(row.getColumnIndexOrThrow("_data")));
            // The stored title is the file name without its .mp3 extension.
            assertEquals("clip_high_quality", row.getString(row.getColumnIndexOrThrow("title")));
            assertEquals(1, row.getInt(row.getColumnIndexOrThrow("is_ringtone")));
        }
        // After setting the ringtone the dialogue starts MainActivity and finishes itself.
        assertEquals(MainActivity.class.getName(),
                shadowOf(dialogue).getNextStartedActivity().getComponent().getClassName());
        assertTrue(dialogue.isFinishing());
    }
}
