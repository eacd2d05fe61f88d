/*
 * Lets the user pick a video from the media store in two steps shown on a ViewFlipper.
 * FolderLoadTask queries videos grouped by folder in the background and fills albums for the first
 * page. A tap on a folder runs VideoLoadTask for that folder's videos sorted by title and flips to
 * the second page, and a tap on a video starts ExtractAudio with its file path. rowExpanded tracks
 * which page is shown, so back and home leave the video page before closing the activity, and a
 * banner ad stays hidden until it loads.
 */
package com.zallevik.video.to.mp3cutter.converter;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.zallevik.video.to.mp3cutter.converter.activity.ExtractAudio;
import com.zallevik.video.to.mp3cutter.converter.adapter.GalleryAlbumAdapter;
import com.zallevik.video.to.mp3cutter.converter.model.GalleryPhotoAlbum;
import com.zallevik.video.to.mp3cutter.converter.util.ProcessGalleryFile;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class ExtractAudioList extends AppCompatActivity implements AdapterView.OnItemClickListener {

    protected AdView adView;
    Set<ProcessGalleryFile> selectedFiles = new HashSet<>();
    private GalleryAlbumAdapter albumAdapter;
    private ViewFlipper viewFlipper;
    private ListView videoListView = null, folderListView;
    private ArrayList<GalleryPhotoAlbum> albums;
    private Toolbar toolbar;
    /**
     * True while the video page is shown; set after VideoLoadTask flips forward and cleared by
     * collapseRows.
     */
    private boolean rowExpanded = false;
    private FolderLoadTask folderLoadTask;
    private VideoLoadTask videoLoadTask;
    /**
     * The cursor behind the video list. Only VideoLoadTask.onPostExecute replaces it, closing the
     * previous one, and onDestroy closes the last.
     */
    private Cursor videoCursor = null;

    /**
     * Counts videos whose folder name equals bucketName with its own query. A null cursor makes
     * getCount throw, which is caught, so any failure reports 0 instead of stopping the folder
     * scan.
     */
    private int getVideoCount(String bucketName) {
        try {
            String selection = MediaStore.Video.Media.BUCKET_DISPLAY_NAME
                    + " = ?";

            Cursor cursor =
                    getApplicationContext().getContentResolver().query(
                            MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                            null, selection, new String[]{bucketName}, MediaStore.Video.Media.DATE_TAKEN
                                    + " DESC");
            int count = cursor.getCount();
            cursor.close();
            if (count > 0) {
                return count;
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        return 0;

    }

    public void call_loadVideo_list(String bucketName) {
        // Cancels an unfinished earlier load so two quick folder taps don't both flip the page;
        // the cancelled task closes its own cursor in onCancelled.
        if (videoLoadTask != null
                && videoLoadTask.getStatus() != AsyncTask.Status.FINISHED) {
            videoLoadTask.cancel(true);
        }
        videoLoadTask = new VideoLoadTask();
        // On API 11 and up the task runs on the thread pool, so it need not queue behind another
        // AsyncTask on the default executor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            videoLoadTask
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bucketName);
        } else {
            videoLoadTask.execute(bucketName);
        }
    }

    public void call_load_folder() {
        if (folderLoadTask != null
                && folderLoadTask.getStatus() != AsyncTask.Status.FINISHED) {
            folderLoadTask.cancel(true);
        }
        folderLoadTask = new FolderLoadTask();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            folderLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            folderLoadTask.execute();
        }

    }

    /**
     * Both callers check rowExpanded first, so this only runs while the video page is shown.
     */
    public void collapseRows() {
        rowExpanded = false;
        viewFlipper.showPrevious();
    }

    public boolean hasRowExpanded() {
        return rowExpanded;
    }

    @Override
    public void onBackPressed() {
        if (rowExpanded) {
            collapseRows();
        } else {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_extract_audio);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        viewFlipper = (ViewFlipper) findViewById(R.id.fragment_create_gallery_flipper);
        folderListView = (ListView) findViewById(R.id.folder_listview);
        folderListView.setOnItemClickListener(this);
        // Starts on the first child; VideoLoadTask moves forward with showNext and collapseRows
        // moves back with showPrevious.
        viewFlipper.setDisplayedChild(0);
        videoListView = (ListView) findViewById(R.id.video_listview);

        albums = new ArrayList<GalleryPhotoAlbum>();

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.video_to_audio));

        // Ad setup failures are caught and logged so they can't stop the folder load at the end of
        // onCreate.
        try {
            if (adView != null) {
                adView = null;
            }

            adView = new AdView(this);
            adView.setAdSize(AdSize.SMART_BANNER);
            adView.setAdUnitId(getResources().getString(R.string.ad_id));
            LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linearlayout_ad);
            linearLayout.removeAllViews();
            linearLayout.addView(adView);

            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice(getResources().getString(R.string.test_device_id))
                    .build();
            adView.loadAd(adRequest);
            // Kept hidden until onAdLoaded fires, so an ad that never loads takes no space in the
            // layout.
            adView.setVisibility(View.GONE);

            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    if (adView != null) {
                        adView.setVisibility(View.VISIBLE);
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Started last because its onPostExecute uses folderListView and albums, which are set
        // above.
        call_load_folder();
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
        // Still-running tasks are cancelled so their onPostExecute never runs against this
        // destroyed activity; a cancelled VideoLoadTask closes its own cursor.
        if (folderLoadTask != null
                && folderLoadTask.getStatus() != AsyncTask.Status.FINISHED) {
            folderLoadTask.cancel(true);
            folderLoadTask = null;
        }
        if (videoLoadTask != null
                && videoLoadTask.getStatus() != AsyncTask.Status.FINISHED) {
            videoLoadTask.cancel(true);
            videoLoadTask = null;
        }
        if (videoCursor != null) {
            videoCursor.close();
        }
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes albums directly, which is the same list handed to the adapter in
        // FolderLoadTask.onPostExecute.
        GalleryPhotoAlbum album = albums.get(position);
        call_loadVideo_list(album.getBucketName());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home on the video page returns to the folders. On the folder page it goes through
        // onBackPressed, which finishes because rowExpanded is false.
        if (item.getItemId() == android.R.id.home) {
            if (hasRowExpanded()) {
                collapseRows();
            } else {
                onBackPressed();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (adView != null) {
            adView.resume();
        }
        super.onResume();
    }

    /**
     * Fills albums on a background thread with one entry per named folder that has videos, then
     * attaches the adapter on the main thread.
     */
    private final class FolderLoadTask extends AsyncTask {

        private FolderLoadTask() {
        }

        @Override
        protected final Object doInBackground(Object[] args) {

            String projection[] = new String[4];
            projection[0] = MediaStore.Video.Media.BUCKET_ID;
            projection[1] = MediaStore.Video.Media.BUCKET_DISPLAY_NAME;
            projection[2] = MediaStore.Video.Media.DATE_TAKEN;
            projection[3] = MediaStore.Video.Media.DATA;
            Uri videos = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            // Groups the rows by bucket through the selection clause
            String selection = "1) GROUP BY 1,(2";
            Cursor cur = null;
            // GROUP BY 1 and 2 name the first two projection columns, folder id and folder name.
            // The MAX(DATE_TAKEN) sort puts the folder holding the newest video first.
            try {
                cur = getApplicationContext().getContentResolver().query(
                            videos, projection, selection, null, "MAX("
                                    + MediaStore.Video.Media.DATE_TAKEN
                                    + ") DESC");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // No media store, or one that refuses the grouping: the folder list stays empty.
            if (cur == null) {
                return null;
            }
            // An empty result skips the loop and leaves albums empty, so onPostExecute sets no
            // adapter.
            if (cur.moveToFirst()) {
                int bucketColumn =
                        cur.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
                int datetaken =
                        cur.getColumnIndex(MediaStore.Video.Media.DATE_TAKEN);

                int data = cur.getColumnIndex(MediaStore.Video.Media.DATA);

                int bucketId =
                        cur.getColumnIndex(MediaStore.Video.Media.BUCKET_ID);
                do {
                    String bucketName = cur.getString(bucketColumn);
                    String date = cur.getString(datetaken);
                    String dataname = cur.getString(data);
                    long bucket = cur.getInt(bucketId);

                    // Rows without a folder name are left out, since getVideoCount and the later
                    // video query both match on that name.
                    if (bucketName != null && bucketName.length() > 0) {

                        GalleryPhotoAlbum galleryPhotoAlbum =
                                new GalleryPhotoAlbum();
                        galleryPhotoAlbum.setBucketId(bucket);
                        galleryPhotoAlbum.setBucketName(bucketName);
                        galleryPhotoAlbum.setDateTaken(date);
                        galleryPhotoAlbum.setData(dataname);
                        // Each kept folder costs one more media-store query, run here on the
                        // background thread.
                        galleryPhotoAlbum.setTotalCount(getVideoCount(bucketName));
                        albums.add(galleryPhotoAlbum);
                    }

                } while (cur.moveToNext());
            }
            cur.close();

            return null;
        }

        @Override
        protected final void onPostExecute(Object result) {
            super.onPostExecute(result);

            // With no folders the list gets no adapter and shows nothing.
            if (albums.size() > 0) {
                if (albumAdapter == null) {
                    albumAdapter = new GalleryAlbumAdapter(ExtractAudioList.this);
                } else {
                    albumAdapter.notifyDataSetChanged();
                }
                albumAdapter.setData(albums);
                folderListView.setAdapter(albumAdapter);
            }

        }
    }

    /**
     * Keeps its result until onPostExecute puts it in videoCursor; the returned value is always
     * null.
     */
    private final class VideoLoadTask extends AsyncTask<String, Void, Object> {
        /**
         * found carries the query result from the background thread to onPostExecute. queried is
         * true only when the query returned without throwing, even if it returned null.
         */
        private Cursor found;
        private boolean queried;

        private VideoLoadTask() {
        }

        /**
         * params[0] is the folder name passed by call_loadVideo_list, and matching videos come
         * back sorted by title.
         */
        private Void loadVideos(String... params) {
            try {
                String selection = MediaStore.Video.Media.BUCKET_DISPLAY_NAME
                        + " = ?";

                found =
                        getApplicationContext().getContentResolver().query(
                                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                null, selection, new String[]{params[0]}, MediaStore.Video.Media.TITLE
                                        + " ASC");
                queried = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected final Object doInBackground(String... params) {
            return loadVideos(params);
        }

        @Override
        protected final void onPostExecute(Object result) {
            super.onPostExecute(result);
            // Swapped on the main thread, with the adapter, so a tapped row reads the shown folder.
            Cursor old = videoCursor;
            // If the query threw, videoCursor keeps the previous folder's cursor.
            if (queried) {
                videoCursor = found;
            }

            // Only a folder with videos gets a new adapter and click listener; an empty folder
            // still flips the page.
            if (videoCursor.getCount() > 0) {
                TodoCursorAdapter videoAdapter = new TodoCursorAdapter(ExtractAudioList.this, videoCursor, 0);
                videoListView.setAdapter(videoAdapter);
                videoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> o, View v, int i, long l) {
                        // videoCursor is read at tap time and moved to the tapped row, whose DATA
                        // column is the file path sent to ExtractAudio.
                        if (videoCursor != null && videoCursor.getCount() > 0 && videoCursor.moveToPosition(i)) {
                            String filePath = videoCursor.getString(videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                            Intent extractIntent = new Intent(ExtractAudioList.this, ExtractAudio.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            extractIntent.putExtra("videofilename", filePath);
                            startActivity(extractIntent);
                        }
                    }
                });
            }

            // Flips forward and marks the page as expanded; back and home undo both through
            // collapseRows.
            viewFlipper.showNext();
            rowExpanded = true;
            // The old cursor is closed only after the list uses the new one, and it stays open
            // when the same cursor is kept.
            if (old != null && old != videoCursor) {
                old.close();
            }
        }

        @Override
        protected final void onCancelled(Object result) {
            if (found != null) {
                found.close();
            }
        }
    }
}
