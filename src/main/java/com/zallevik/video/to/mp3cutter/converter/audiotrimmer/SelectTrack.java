/*
 * Lists the device's music tracks from the media store and lets the user open one in AudioEditor,
 * play it, share it or see its file name. refresh starts a TrackLoadTask that queries the store
 * off the main thread; its onPostExecute swaps the loaded title and path lists into the activity
 * fields and builds a SonglistAdapterFilter over them, which the search view then filters as text
 * is typed. Row taps and popup menu items both turn a row position into a path through the
 * adapter's path list. A banner ad is built in onCreate, kept hidden until it loads, and paused,
 * resumed and destroyed along with the activity.
 */
package com.zallevik.video.to.mp3cutter.converter.audiotrimmer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zallevik.video.to.mp3cutter.converter.R;
import com.zallevik.video.to.mp3cutter.converter.adapter.SonglistAdapterFilter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;

public class SelectTrack extends AppCompatActivity implements SearchView.OnQueryTextListener {

    /**
     * Set to null in onDestroy, so the null check in the ad listener keeps it from touching a
     * destroyed view.
     */
    protected AdView adView;
    private ListView trackList;
    private ArrayList<String> trackTitles;
    private ArrayList<String> trackPaths;

    private SearchView searchView;

    /**
     * Null until the first load that finds at least one track, which is why the search handler
     * checks it before filtering.
     */
    private SonglistAdapterFilter adapter;
    /**
     * The one load in flight; refresh and onDestroy cancel it while it is unfinished.
     */
    private TrackLoadTask loadTask;
    private Toolbar toolbar;

    /**
     * Passes the track path under the "url" extra; any exception from starting the editor is
     * caught here, so the list screen stays open.
     */
    private void openEditor(String s) {
        try {
            Intent i = new Intent(SelectTrack.this, AudioEditor.class);
            Bundle bundle = new Bundle();
            bundle.putString("url",s);
            i.putExtras(bundle);
            startActivity(i);
        } catch (Exception e) {
        }
    }
    /**
     * Returns true for the four item ids handled here and false for any other id, so the popup
     * leaves those to its default handling.
     */
    private boolean handleTrackMenuItem(MenuItem item, int position) {
        // position is a row of the list view, so it is looked up in the adapter's own path list,
        // the one the rows are drawn from.
        String path = adapter.getPathList().get(position);
        switch (item.getItemId()) {
            case R.id.menu_play:
                Uri myUri = Uri.fromFile(new File(path));
                Intent playIntent = new Intent();
                playIntent.setAction(Intent.ACTION_VIEW);
                // Limiting the intent to this app's package means only an activity inside this app
                // can take the play request.
                playIntent.setPackage(getPackageName());
                playIntent.setDataAndType(myUri, "audio/*");
                startActivity(playIntent);
                return true;
            case R.id.menu_cut:
                openEditor(path);
                return true;
            case R.id.menu_share:
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
                intent.setType("audio/*");
                startActivity(Intent.createChooser(intent, getResources().getString(R.string.share_file)));
                return true;
            case R.id.menu_info:
                File file = new File(path);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.info));
                // With cancelable off, back presses and outside taps do not close the dialog; the
                // cancel button is the only way out.
                builder.setMessage(file.getName()).setCancelable(false).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.create().show();
                return true;
            default:
                return false;
        }
    }

    /**
     * Each popup keeps the row position it was opened for and hands it to handleTrackMenuItem when
     * an item is picked.
     */
    public void onContextPopupMenu(View mView, final int position) {
        PopupMenu navPopupMenu = new PopupMenu(this, mView);
        navPopupMenu.getMenuInflater().inflate(R.menu.menu_cut_audio, navPopupMenu.getMenu());
        navPopupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public final boolean onMenuItemClick(MenuItem item) {
                return handleTrackMenuItem(item, position);
            }
        });
        navPopupMenu.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.media_select);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.audio_cutter));


        this.trackList = (ListView) findViewById(R.id.track_list);
        this.trackTitles = new ArrayList<>();
        this.trackPaths = new ArrayList<>();
        this.trackList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> a, View v, int position, long id) {
                // A plain row tap skips the popup and goes straight to the editor.
                String path = adapter.getPathList().get(position);
                openEditor(path);
            }
        });
        try {
            if (adView != null) {
                adView = null;
            }
            adView = new AdView(this);
            adView.setAdSize(AdSize.SMART_BANNER);
            adView.setAdUnitId(getResources().getString(R.string.ad_id));

            final LinearLayout layout = (LinearLayout) findViewById(R.id.linearlayout_ad);
            layout.removeAllViews();
            layout.addView(adView);

            AdRequest adRequest = new AdRequest.Builder().addTestDevice(getResources().getString(R.string.test_device_id)).build();
            adView.loadAd(adRequest);
            // The banner stays hidden while it loads and is shown only from onAdLoaded, so a
            // failed load takes up no space on screen.
            adView.setVisibility(View.GONE);
            adView.setAdListener(new AdListener() {
                @Override
                public final void onAdLoaded() {
                    if (adView != null) {
                        adView.setVisibility(View.VISIBLE);
                    }
                }
            });
        } catch (Exception ex) {
            // An ad setup failure is only printed, and the track list still loads through the
            // refresh below.
            ex.printStackTrace();
        }
        // onResume runs right after onCreate and calls refresh again, which cancels this load if
        // it has not finished yet.
        refresh();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_select_track_search, menu);
        MenuItem searchFilter = menu.findItem(R.id.action_search_filter);
        searchView = (SearchView) MenuItemCompat.getActionView(searchFilter);
        searchView.setOnQueryTextListener(this);
        searchView.setQueryHint(getString(R.string.search_hint));
        return true;
    }

    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
        // Cancelling here keeps onPostExecute from running against the views of this destroyed
        // activity.
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadTask.cancel(true);
            loadTask = null;
        }
        super.onDestroy();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return false;
        }
    }

    @Override
    protected void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        if (adapter != null) {
            adapter.getFilter().filter(newText);
        }
        // Returning false lets the SearchView carry out its default action as well as the
        // filtering.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    protected void onResume() {
        if (adView != null) {
            adView.resume();
        }
        super.onResume();
        // Reloading on each resume picks up tracks added or removed while the activity was in the
        // background.
        refresh();
    }

    public void refresh() {
        // Only an unfinished load is cancelled; a finished one is simply replaced by the new task.
        if (!(loadTask == null || loadTask.getStatus() == AsyncTask.Status.FINISHED)) {
            loadTask.cancel(true);
        }
        this.loadTask = new TrackLoadTask();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // From API 11 on, the thread pool executor lets this load run without waiting behind
            // other tasks on the default serial executor.
            this.loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            this.loadTask.execute();
        }
    }

    /**
     * Collects into its own lists, so a cancelled load never touches the lists the screen is
     * showing.
     */
    private final class TrackLoadTask extends AsyncTask < Object, Object, Object > {
        private final ArrayList<String> titles = new ArrayList<String>();
        private final ArrayList<String> paths = new ArrayList<String>();

        private TrackLoadTask() {}

        protected final Object doInBackground(Object...params) {
            String[] found_audio_projection = new String[]{
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Audio.Media.DURATION
            };
            Uri audio_uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

            // Only rows flagged as music are returned, sorted by title.
            Cursor cursor = getContentResolver().query(
                audio_uri,
                found_audio_projection,
                MediaStore.Audio.Media.IS_MUSIC + " != 0",
                null,
                MediaStore.Audio.Media.TITLE);
            if (cursor != null) {
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    // Indexes 2 and 3 are TITLE and DATA in the projection above; reordering that
                    // array changes which columns are read here.
                    titles.add(cursor.getString(2));
                    paths.add(cursor.getString(3));
                }
                cursor.close();
            }

            return null;
        }

        protected final void onPostExecute(Object result) {
            super.onPostExecute(result);
            // Only the newest load gets here: it replaces the lists, so a reload adds no duplicates.
            trackTitles = titles;
            trackPaths = paths;
            try {
                // A load that finds no tracks leaves the previous adapter and rows in place; if
                // every track disappears, the old rows stay shown until a later load finds some.
                if (trackTitles.size() > 0) {
                    adapter = new SonglistAdapterFilter(SelectTrack.this, getApplicationContext(), trackTitles, trackPaths);
                    trackList.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
