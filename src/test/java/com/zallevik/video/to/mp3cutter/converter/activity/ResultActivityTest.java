/*
 * Drives the results screen under Robolectric. Each test writes media files under external storage
 * and opens ResultActivity with the is_notification extra. It then turns the three-page pager to
 * one tab and checks that tab's rows against the files. The helpers share the results field, so
 * open must run before tab. Rows are read through ListView.getChildAt, which returns only laid-out
 * children. Outcomes are read from the next started activity intent, the latest alert dialog, the
 * files themselves and the MediaStore audio table.
 */
package com.zallevik.video.to.mp3cutter.converter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zallevik.video.to.mp3cutter.converter.R;
import com.zallevik.video.to.mp3cutter.converter.TestMedia;
import com.zallevik.video.to.mp3cutter.converter.result.PlayVideoActivity;
import com.zallevik.video.to.mp3cutter.converter.result.ResultTrimVideo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import device.Device;

@RunWith(RobolectricTestRunner.class)
public class ResultActivityTest {

    /**
     * Set by open; tab and the tests read views through it, so it stays null until a test calls
     * open.
     */
    private ResultActivity results;

    @Before
    public void setUp() throws Exception {
        Device.setUp();
    }

    private void open() throws Exception {
        // The activity is built only after the test has written and scanned its files, so its
        // first load already sees them. setup() takes it through create, start and resume.
        results = Robolectric.buildActivity(ResultActivity.class,
                new Intent().putExtra("is_notification", true)).setup().get();
        // Tests read rows straight after open, so this call comes last.
        Device.settle();
    }

    /** Shows the tab and gives its list. */
    private ListView tab(int index, int listId) throws Exception {
        ViewPager pager = results.findViewById(R.id.pager);
        // smoothScroll is false so the page jumps to the index at once instead of animating, which
        // the scroll-offset check below relies on.
        pager.setCurrentItem(index, false);
        Device.settle();
        // Exactly three tabs are expected. The tests use index 0 for trimmed audio, 1 for trimmed
        // video and 2 for extracted audio.
        assertEquals(3, pager.getAdapter().getCount());
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // ViewPager keeps neighbouring pages attached, and tabs 0 and 2 both use
            // audio_listview. A page therefore matches only when its id fits, it is shown and its
            // left edge equals the pager's scroll offset. Example: with pages at left 0, w and 2w,
            // index 2 scrolls the pager to 2w, so only the third page matches.
            if (page.getId() == listId && page.isShown() && page.getLeft() == pager.getScrollX()) {
                return (ListView) page;
            }
        }
        // Reached when no attached page passes all three checks, for example when listId belongs
        // to another tab.
        throw new AssertionError("tab " + index + " not shown");
    }

    private static String titleOf(ListView list, int position, int textId) {
        // position is a child index, not an adapter index, so it works only for rows currently
        // laid out. textId is result_text for audio rows and file_name for video rows.
        return ((TextView) list.getChildAt(position).findViewById(textId)).getText().toString();
    }

    /** Taps the row's more-options view, then the menu item with that title. */
    public static void menu(ListView list, int position, int moreId, String item) {
        // Public and static so AudioCutterTest can reuse it on its track list. The click must open
        // a popup window whose content holds a list of entry titles.
        list.getChildAt(position).findViewById(moreId).performClick();
        // Reads the newest popup from the application's shadow, and findList searches its content
        // for the list of entries.
        ListView menu = findList(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // Entries are matched by toString, so the adapter's items must render as their titles.
            // The first equal title is clicked.
            if (menu.getAdapter().getItem(i).toString().equals(item)) {
                // No view is passed, and the id is set equal to the position.
                menu.performItemClick(null, i, i);
                return;
            }
        }
        // Reached when no entry's text equals item, for example when that action is missing from
        // the row's menu.
        throw new AssertionError("no menu item " + item);
    }

    /**
     * Depth-first search that returns the first ListView at or under view, or null. The loop
     * condition ends at once for leaf views, which are not ViewGroups.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = findList(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    @Test
    public void trimmedAudioTabListsTheNewestFirstAndPlaysATappedRow() throws Exception {
        File older = TestMedia.audio("mp3 converter/trimmed audio/older.mp3", 1);
        File newer = TestMedia.audio("mp3 converter/trimmed audio/newer.mp3", 1);
        // older is set a minute before newer, so the newest-first order checked below doesn't
        // depend on when the two files were written.
        older.setLastModified(newer.lastModified() - 60_000);
        open();
        ListView list = tab(0, R.id.audio_listview);
        // Both files are listed although neither was passed to Device.scan.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(newer.getPath(), titleOf(list, 0, R.id.result_text));
        assertEquals(older.getPath(), titleOf(list, 1, R.id.result_text));

        // Tapping row 1 (older) shows the tap uses that row's own path rather than the first
        // row's.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent play = shadowOf(results).getNextStartedActivity();
        assertEquals(PlayVideoActivity.class.getName(), play.getComponent().getClassName());
        // Audio results also open in PlayVideoActivity, with the path in the video_path extra.
        assertEquals(older.getPath(), play.getStringExtra("video_path"));
    }

    @Test
    public void trimmedVideoTabListsTheCutterRowsAndPlaysFromItsMenu() throws Exception {
        File trimmed = TestMedia.video("mp3 converter/trimmed video/trimmed-000-clip.mp4", 2);
        Device.scan(trimmed);
        // The Camera clip is scanned too but must not appear, which shows the tab lists only the
        // trimmed video folder.
        Device.scan(TestMedia.video("Camera/clip.mp4", 2));
        open();
        ListView list = tab(1, R.id.trim_video_listview);
        assertEquals(1, list.getAdapter().getCount());
        // The row shows the file name without its .mp4 extension.
        assertEquals("trimmed-000-clip", titleOf(list, 0, R.id.file_name));

        // Unlike the audio tab, play here goes through the row's video_more menu, picked by the
        // localized play string.
        menu(list, 0, R.id.video_more, results.getString(R.string.play));
        Intent play = shadowOf(results).getNextStartedActivity();
        assertEquals(trimmed.getPath(), play.getStringExtra("video_path"));
    }

    @Test
    public void trimmedVideoRowTappedWhileTheListReloadsPlaysTheRowShown() throws Exception {
        // shown is the only row when the screen opens. added is newer, so after the reload it
        // would sort first and take row 0.
        File shown = TestMedia.video("mp3 converter/trimmed video/trimmed-000-clip.mp4", 2);
        Device.scan(shown);
        open();
        ListView list = tab(1, R.id.trim_video_listview);
        File added = TestMedia.video("mp3 converter/trimmed video/trimmed-001-clip.mp4", 2);
        added.setLastModified(shown.lastModified() + 60_000);
        Device.scan(added);
        // The reload is started directly on each ResultTrimVideo fragment, with the trimmed video
        // folder name, rather than through the UI.
        for (Fragment fragment : results.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ResultTrimVideo) {
                ((ResultTrimVideo) fragment).call_loadVideo_list("trimmed video");
            }
        }
        // The reload's query is done and its result waits for the main thread.
        for (int i = 0; i < 1000 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            // Waits until the main looper has a queued message, giving up after 1000 × 10 ms = 10
            // s. It never idles the looper, so the reload's result stays undelivered.
            Thread.sleep(10);
        }
        // Row 0 on screen is still shown, and the started activity must get that path, not the
        // newer file the pending result would put first.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(shown.getPath(), shadowOf(results).getNextStartedActivity().getStringExtra("video_path"));
    }

    @Test
    public void extractedAudioTabDeletesTheFileAndItsRowAfterAsking() throws Exception {
        File kept = TestMedia.audio("mp3 converter/extracted audio/clip_128kbps.mp3", 1);
        // extracted is scanned and kept is not, yet both are expected in the list; only extracted
        // gets deleted.
        File extracted = TestMedia.audio("mp3 converter/extracted audio/clip_high_quality.mp3", 1);
        Device.scan(extracted);
        open();
        ListView list = tab(2, R.id.audio_listview);
        assertEquals(2, list.getAdapter().getCount());

        // The order of the two rows isn't pinned down here, so the row to delete is found by its
        // text.
        int row = titleOf(list, 0, R.id.result_text).equals(extracted.getPath()) ? 0 : 1;
        menu(list, row, R.id.result_more_options, results.getString(R.string.delete));
        // The file is deleted only after the dialog's positive button. Device.settle then lets the
        // change reach the list.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.settle();

        assertFalse(extracted.exists());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(kept.getPath(), titleOf(list, 0, R.id.result_text));
        // The delete must also remove the media store row whose _data column holds the path.
        try (Cursor rows = results.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                null, "_data = ?", new String[]{extracted.getPath()}, null)) {
            assertEquals(0, rows.getCount());
        }
    }
}
