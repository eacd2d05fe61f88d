/*
 * Drives screens under Robolectric on storage prepared by Device.setUp. The launcher's buttons
 * must start the expected activities. The video browser must group scanned media into folders,
 * list a folder's videos, open the cutter with the chosen file and collapse again on back.
 */
package com.zallevik.video.to.mp3cutter.converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zallevik.video.to.mp3cutter.converter.activity.MainActivity;
import com.zallevik.video.to.mp3cutter.converter.activity.TrimVideo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import device.Device;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        Device.setUp();
    }

    @Test
    public void mainScreenOpensEachPart() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // In a test, starting an activity only records its Intent. getNextStartedActivity takes
        // the oldest recorded one, so each click is checked before the next.
        main.findViewById(R.id.video_cutter_button).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(TrimVideoList.class.getName(), next.getComponent().getClassName());
        main.findViewById(R.id.results_button).performClick();
        assertEquals("com.zallevik.video.to.mp3cutter.converter.activity.ResultActivity",
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void videoBrowserListsFoldersThenTheirVideos() throws Exception {
        File clip = TestMedia.video("Camera/clip.mp4", 3);
        Device.scan(clip);
        Device.scan(TestMedia.video("Camera/other.mp4", 2));
        // The audio file sits in Music, so finding only one folder row shows that audio is not
        // listed as video.
        Device.scan(TestMedia.audio("Music/tone.mp3", 2));
        TrimVideoList browser = Robolectric.buildActivity(TrimVideoList.class).setup().get();
        Device.settle();

        ListView folders = browser.findViewById(R.id.folder_listview);
        assertEquals(1, folders.getAdapter().getCount());
        View folderRow = folders.getAdapter().getView(0, null, folders);
        assertEquals("Camera", ((TextView) folderRow.findViewById(R.id.folder_name)).getText().toString());
        // Camera holds clip.mp4 and other.mp4, hence 2.
        assertEquals("2", ((TextView) folderRow.findViewById(R.id.count)).getText().toString());

        folders.performItemClick(folderRow, 0, 0);
        Device.settle();
        ListView videos = browser.findViewById(R.id.video_listview);
        assertTrue(browser.hasRowExpanded());
        View videoRow = videos.getAdapter().getView(0, null, videos);
        assertEquals("clip", ((TextView) videoRow.findViewById(R.id.file_name)).getText().toString());
        // The 3-second clip shows without its extension and as minutes:seconds.
        assertEquals("0:03", ((TextView) videoRow.findViewById(R.id.duration)).getText().toString());

        videos.performItemClick(videoRow, 0, 0);
        Intent open = shadowOf(browser).getNextStartedActivity();
        assertEquals(TrimVideo.class.getName(), open.getComponent().getClassName());
        // The cutter gets the absolute path in the "videofilename" extra.
        assertEquals(clip.getAbsolutePath(), open.getStringExtra("videofilename"));

        // Back closes the open folder's video list.
        browser.onBackPressed();
        assertTrue(!browser.hasRowExpanded());
    }
}
