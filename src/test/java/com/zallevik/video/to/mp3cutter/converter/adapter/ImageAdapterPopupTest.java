/*
 * Checks ImageAdapterPopup's rows. Three videos are scanned into the media store and one is then
 * deleted from disk. The store's _ID and DATA columns are turned into a list by
 * Utils.extractMediaList and handed to the adapter. The first two rows are then inflated and
 * compared by name and length.
 */
package com.zallevik.video.to.mp3cutter.converter.adapter;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zallevik.video.to.mp3cutter.converter.R;
import com.zallevik.video.to.mp3cutter.converter.TestMedia;
import com.zallevik.video.to.mp3cutter.converter.util.MediaType;
import com.zallevik.video.to.mp3cutter.converter.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import device.Device;

@RunWith(RobolectricTestRunner.class)
public class ImageAdapterPopupTest {

    @Test
    public void listsTheReadableVideosNewestFirstWithTheirNamesAndLengths() throws Exception {
        Device.setUp();
        File older = TestMedia.video("Camera/older.mp4", 3);
        File newer = TestMedia.video("Camera/newer.mp4", 2);
        File gone = TestMedia.video("Camera/gone.mp4", 2);
        // Fixed modification times, older lower than newer, set before scanning so the
        // newest-first order checked below follows them.
        older.setLastModified(1_000_000_000_000L);
        newer.setLastModified(2_000_000_000_000L);
        Device.scan(older);
        Device.scan(newer);
        Device.scan(gone);
        // gone stays in the media store but not on disk, and must be left out of the list.
        gone.delete();
        Context context = RuntimeEnvironment.getApplication();
        ImageAdapterPopup adapter = new ImageAdapterPopup(null, context);
        try (Cursor rows = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA}, null, null, null)) {
            adapter.setData(Utils.extractMediaList(rows, MediaType.VIDEO));
        }

        FrameLayout parent = new FrameLayout(context);
        View first = adapter.getView(0, null, parent);
        View second = adapter.getView(1, null, parent);
        // The rows are read only after Device.settle.
        Device.settle();
        assertEquals(2, adapter.getCount());
        assertEquals("newer.mp4", ((TextView) first.findViewById(R.id.file_name)).getText().toString());
        // The 2-second clip shows as 00:02, with two-digit minutes, unlike the 0:01 style on the
        // trim screen.
        assertEquals("00:02", ((TextView) first.findViewById(R.id.duration)).getText().toString());
        assertEquals("older.mp4", ((TextView) second.findViewById(R.id.file_name)).getText().toString());
        assertEquals("00:03", ((TextView) second.findViewById(R.id.duration)).getText().toString());
    }
}
