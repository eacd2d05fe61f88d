/*
 * Lists the device's video folders and, when one is tapped, the videos inside it; tapping a video
 * opens TrimVideo with that file's path if its duration can be read. A ViewFlipper holds two
 * pages: child 0 is the folder list and the next child is the video list, with rowExpanded
 * recording which page is shown. Two AsyncTask subclasses query the MediaStore off the main thread
 * and publish results in onPostExecute. Starting a new task of either kind first cancels an
 * unfinished one of that kind. The video cursor is shared across loads and closed when replaced or
 * on destroy, and a banner ad stays hidden until it loads.
 */
package com.zallevik.video.to.mp3cutter.converter;

import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.zallevik.video.to.mp3cutter.converter.activity.TrimVideo;
import com.zallevik.video.to.mp3cutter.converter.adapter.GalleryAlbumAdapter;
import com.zallevik.video.to.mp3cutter.converter.model.GalleryPhotoAlbum;
import com.zallevik.video.to.mp3cutter.converter.util.ProcessGalleryFile;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class TrimVideoList extends AppCompatActivity implements OnItemClickListener {
    protected AdView adView;
    private ListView folderListView;
    private GalleryAlbumAdapter albumAdapter;
    private ArrayList<GalleryPhotoAlbum> albums;
    private ViewFlipper flipper;
    /**
     * True while the video page of the flipper is shown; VideoLoaderTask.onPostExecute sets it and
     * collapseRows clears it.
     */
    private boolean rowExpanded = false;
    Set<ProcessGalleryFile> galleryFiles = new HashSet<>();
    private ListView videoListView = null;
    private FolderLoaderTask folderLoaderTask;
    private VideoLoaderTask videoLoaderTask;
    /**
     * Backs the video list adapter and its click listener; it is swapped only on the main thread,
     * the previous cursor is closed on swap, and the last one is closed in onDestroy.
     */
    private Cursor videoCursor = null;
    private Toolbar toolbar;

    /**
     * Runs a full query over the folder's videos only to read its row count, closing the cursor on
     * both paths. Any exception, including a null cursor from the resolver, gives 0. The sort
     * order has no effect on the count.
     */
    private int countVideos(String bucketName) {
        try {
            String selection = "bucket_display_name = ?";
            String[] projection = null;
            Cursor cursor = this.getApplicationContext().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, selection, new String[]{bucketName}, "datetaken DESC");
            if (cursor.getCount() > 0) {
                int count = cursor.getCount();
                cursor.close();
                return count;
            }
            cursor.close();
            return 0;
        }
        catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Cancelling an unfinished load first lets a quick second tap replace the first one; the
     * cancelled task gets onCancelled instead of onPostExecute, so it never swaps its cursor in.
     * From Honeycomb on, plain execute() runs tasks one at a time on a shared serial executor, so
     * the thread pool is chosen explicitly to let this run beside the folder load.
     */
    public void call_loadVideo_list(String bucketName) {
        if ((this.videoLoaderTask != null) && (this.videoLoaderTask.getStatus() != AsyncTask.Status.FINISHED)) {
            this.videoLoaderTask.cancel(true);
        }
        this.videoLoaderTask = new VideoLoaderTask();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            this.videoLoaderTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bucketName);
            return;
        }
        this.videoLoaderTask.execute(bucketName);
    }

    /**
     * Same cancel-then-start pattern as the video load; in the code shown it is called only from
     * onCreate.
     */
    public void call_load_folder() {
        if ((this.folderLoaderTask != null) && (this.folderLoaderTask.getStatus() != AsyncTask.Status.FINISHED)) {
            this.folderLoaderTask.cancel(true);
        }
        this.folderLoaderTask = new FolderLoaderTask();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            this.folderLoaderTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            return;
        }
        this.folderLoaderTask.execute();
    }

    /**
     * Both callers check rowExpanded first, so showPrevious only runs from the video page and
     * always lands on the folder list.
     */
    public void collapseRows() {
        this.rowExpanded = false;
        this.flipper.showPrevious();
    }

    public boolean hasRowExpanded() {
        return this.rowExpanded;
    }

    /**
     * Back on the video page returns to the folder list instead of leaving the activity.
     */
    @Override
    public void onBackPressed() {
        if (this.rowExpanded) {
            this.collapseRows();
            return;
        }
        finish();
    }

    /**
     * The folder load starts last, so the list views and flipper it touches in onPostExecute are
     * already bound.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.fragment_trim_video);
        this.toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        this.flipper = (ViewFlipper) this.findViewById(R.id.fragment_create_gallery_flipper);
        this.folderListView = (ListView) this.findViewById(R.id.folder_listview);
        this.folderListView.setOnItemClickListener(this);
        this.flipper.setDisplayedChild(0);
        this.videoListView = (ListView) this.findViewById(R.id.video_listview);
        this.albums = new ArrayList<>();
        setSupportActionBar(this.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.video_cutter));
        // A failure anywhere in the ad setup, such as a missing ad container, is only logged, and
        // the folder load below still starts.
        try {
            if (this.adView != null) {
                this.adView = null;
            }
            this.adView = new AdView(this);
            this.adView.setAdSize(AdSize.SMART_BANNER);
            this.adView.setAdUnitId(this.getResources().getString(R.string.ad_id));
            LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linearlayout_ad);
            linearLayout.removeAllViews();
            linearLayout.addView(this.adView);
            AdRequest adRequest = new AdRequest.Builder().addTestDevice(this.getResources().getString(R.string.test_device_id)).build();
            this.adView.loadAd(adRequest);
            // The banner takes no space until onAdLoaded shows it; the null check in the listener
            // covers callbacks arriving after onDestroy cleared the field.
            this.adView.setVisibility(View.GONE);
            this.adView.setAdListener(new AdListener() {
                @Override
                public final void onAdLoaded() {
                    if (TrimVideoList.this.adView != null) {
                        TrimVideoList.this.adView.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        this.call_load_folder();
    }

    /**
     * Unfinished tasks are cancelled so that AsyncTask runs their onCancelled rather than
     * onPostExecute against a destroyed activity.
     */
    @Override
    public void onDestroy() {
        if (this.adView != null) {
            this.adView.destroy();
            this.adView = null;
        }
        if ((this.folderLoaderTask != null) && (this.folderLoaderTask.getStatus() != AsyncTask.Status.FINISHED)) {
            this.folderLoaderTask.cancel(true);
            this.folderLoaderTask = null;
        }
        if ((this.videoLoaderTask != null) && (this.videoLoaderTask.getStatus() != AsyncTask.Status.FINISHED)) {
            this.videoLoaderTask.cancel(true);
            this.videoLoaderTask = null;
        }
        if (this.videoCursor != null) {
            this.videoCursor.close();
        }
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The position indexes albums directly, which matches the rows because the adapter was
        // given this same list.
        this.call_loadVideo_list(this.albums.get(position).getBucketName());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // When the folder page is showing, onBackPressed finishes the activity.
        if (item.getItemId() == android.R.id.home) {
            if (this.hasRowExpanded()) {
                this.collapseRows();
            } else {
                this.onBackPressed();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // Forwards the pause and resume lifecycle to the banner so that it stops and restarts its
        // refresh with the activity.
        if(adView!=null){
            adView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        if(adView!=null){
            adView.resume();
        }
        super.onResume();
    }

    /**
     * Loads the videos of a single folder, selected by display name and sorted by title. The query
     * result travels from doInBackground to onPostExecute through the found and queried fields,
     * not through the task's result value.
     */
    private final class VideoLoaderTask extends AsyncTask<String, Void, Object> {
        private Cursor found;
        /**
         * Set only when the query returned without throwing, so onPostExecute can tell a new
         * result from a failed query.
         */
        private boolean queried;

        private VideoLoaderTask() {
        }

        /**
         * The task keeps the result until onPostExecute puts it in the videoCursor field; the
         * return value is always null. If the query throws, the field keeps its previous cursor.
         */
        private Void queryVideos(String[] bucketNames) {
            String bucketName = bucketNames[0];
            try {
                String selection = "bucket_display_name = ?";
                String[] projection = null;
                this.found = TrimVideoList.this.getApplicationContext().getContentResolver()
                        .query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, selection, new String[]{bucketName}, "title ASC");
                this.queried = true;
                return null;
            }
            catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected final Object doInBackground(String... bucketNames) {
            return this.queryVideos(bucketNames);
        }

        @Override
        protected final void onPostExecute(Object object) {
            super.onPostExecute(object);
            // Swapped on the main thread, with the adapter, so a tapped row reads the shown folder.
            Cursor old = TrimVideoList.this.videoCursor;
            if (this.queried) {
                TrimVideoList.this.videoCursor = this.found;
            }
            if (TrimVideoList.this.videoCursor.getCount() > 0) {
                TodoCursorAdapter todoCursorAdapter = new TodoCursorAdapter(TrimVideoList.this, TrimVideoList.this.videoCursor, 0);
                TrimVideoList.this.videoListView.setAdapter(todoCursorAdapter);
                TrimVideoList.this.videoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                        // The listener reads videoCursor at click time, and moveToPosition returns
                        // false for positions beyond its rows, so such a click does nothing.
                        if ((TrimVideoList.this.videoCursor != null) && (TrimVideoList.this.videoCursor.getCount() > 0) && (TrimVideoList.this.videoCursor.moveToPosition(position))) {
                            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                            // The _data column holds the file path that is passed to TrimVideo
                            // under the videofilename key.
                            String videoPath = TrimVideoList.this.videoCursor.getString(TrimVideoList.this.videoCursor.getColumnIndexOrThrow("_data"));
                            try {
                                mediaMetadataRetriever.setDataSource(videoPath);
                                // Fails for files without a readable duration
                                Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                                Intent intent = new Intent(TrimVideoList.this, TrimVideo.class);
                                intent.putExtra("videofilename", videoPath);
                                TrimVideoList.this.startActivity(intent);
                            }
                            catch (Exception exception) {
                                exception.printStackTrace();
                                Toast.makeText(TrimVideoList.this, TrimVideoList.this.getString(R.string.error_playing), Toast.LENGTH_LONG).show();
                            }
                            finally {
                                // Releasing in finally frees the retriever on both the success and
                                // the failure path; the inner catch is needed because release() is
                                // declared to throw IOException.
                                try {
                                    mediaMetadataRetriever.release();
                                }
                                catch (IOException exception) {
                                    exception.printStackTrace();
                                }
                            }
                        }
                    }
                });

            }
            // The flip and flag happen even for an empty result, so back always returns from the
            // video page to the folders.
            TrimVideoList.this.flipper.showNext();
            TrimVideoList.this.rowExpanded = true;
            // When the query failed, old is still the shown cursor, and the identity check keeps
            // it open.
            if ((old != null) && (old != TrimVideoList.this.videoCursor)) {
                old.close();
            }
        }

        @Override
        protected final void onCancelled(Object object) {
            if (this.found != null) {
                this.found.close();
            }
        }
    }

    /**
     * Builds one GalleryPhotoAlbum per folder into the activity's albums list on a background
     * thread, then binds that list on the main thread. AsyncTask guarantees that onPostExecute
     * sees the finished list.
     */
    private final class FolderLoaderTask extends AsyncTask<Object, Object, Object> {
        private FolderLoaderTask() {
        }

        @Override
        protected final Object doInBackground(Object[] params) {

            String[] projection =  new String[] {
                            MediaStore.Video.Media.BUCKET_ID ,
                            MediaStore.Video.Media.BUCKET_DISPLAY_NAME ,
                            MediaStore.Video.Media.DATE_TAKEN,
                            MediaStore.Video.Media.DATA };
            // Selection trick that groups the rows by bucket, one row per folder
            Cursor cursor = null;
            try {
                // The content resolver wraps the selection in parentheses, giving "(1) GROUP BY
                // 1,(2)", so rows group by the first two projection columns, bucket id and bucket
                // name. Ordering by MAX(datetaken) puts the folder with the most recent video
                // first.
                cursor = TrimVideoList.this.getApplicationContext().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, "1) GROUP BY 1,(2", null, "MAX(datetaken) DESC");
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            // No media store, or one that refuses the grouping: the folder list stays empty.
            if (cursor == null) {
                return null;
            }
            // For an empty result moveToFirst is false, so nothing is added, but the cursor is
            // still closed below.
            if (cursor.moveToFirst()) {

                int bucketNameColumn = cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
                int dateTakenColumn = cursor.getColumnIndex(MediaStore.Video.Media.DATE_TAKEN);
                int dataColumn = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
                int bucketIdColumn = cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_ID);
                do {
                    String bucketName = cursor.getString(bucketNameColumn);
                    String dateTaken = cursor.getString(dateTakenColumn);
                    String data = cursor.getString(dataColumn);
                    long bucketId = cursor.getInt(bucketIdColumn);

                    // Rows with a null or empty folder name are skipped. Each kept folder costs
                    // one more query for its count.
                    if ((bucketName != null) && (bucketName.length() > 0)) {
                        GalleryPhotoAlbum galleryPhotoAlbum = new GalleryPhotoAlbum();
                        galleryPhotoAlbum.setBucketId(bucketId);
                        galleryPhotoAlbum.setBucketName(bucketName);
                        galleryPhotoAlbum.setDateTaken(dateTaken);
                        galleryPhotoAlbum.setData(data);
                        // The count and the later video load both select by display name rather
                        // than bucket id, so folders that share a name get the same count and the
                        // same list.
                        galleryPhotoAlbum.setTotalCount(TrimVideoList.this.countVideos(bucketName));
                        TrimVideoList.this.albums.add(galleryPhotoAlbum);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
            return null;
        }

        @Override
        protected final void onPostExecute(Object object) {
            super.onPostExecute(object);
            if (TrimVideoList.this.albums.size() > 0) {
                if (TrimVideoList.this.albumAdapter == null) {
                    TrimVideoList.this.albumAdapter = new GalleryAlbumAdapter(TrimVideoList.this);
                } else {
                    TrimVideoList.this.albumAdapter.notifyDataSetChanged();
                }
                TrimVideoList.this.albumAdapter.setData(TrimVideoList.this.albums);
                TrimVideoList.this.folderListView.setAdapter(TrimVideoList.this.albumAdapter);
            }
        }
    }

}
