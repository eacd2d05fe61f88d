/*
 * Lists videos from the media store whose bucket display name matches a given name, newest date
 * taken first, and offers per-row actions on them. A background task runs the query; when it
 * finishes on the main thread it swaps the fragment's cursor, binds an adapter, and wires a click
 * to play the video and a long click to a popup menu. The menu offers extract, share, play, info
 * and delete. Delete removes the file from disk, then its media store row, then reloads the list.
 * The cursor field is shared by the task and every handler, and cursors that are replaced are
 * closed on swap, cancellation or destroy.
 */
package com.zallevik.video.to.mp3cutter.converter.result;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.zallevik.video.to.mp3cutter.converter.R;
import com.zallevik.video.to.mp3cutter.converter.TodoCursorAdapterPopup;
import com.zallevik.video.to.mp3cutter.converter.activity.ExtractAudio;
import com.zallevik.video.to.mp3cutter.converter.util.ProcessGalleryFile;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

public class ResultTrimVideo extends Fragment {
    private ListView listView = null;
    /**
     * Rows the list currently shows. It is replaced only in onPostExecute and closed in onDestroy,
     * and the menu and click handlers read list positions from it.
     */
    private Cursor cursor = null;
    /**
     * Latest query task. call_loadVideo_list cancels it before starting another, so an older
     * result cannot overwrite a newer one.
     */
    private VideoQueryTask videoTask;
    Set<ProcessGalleryFile> selectedFiles = new HashSet<>();

    public ResultTrimVideo() {
    }

    /**
     * Deletes the media store row whose data column equals the file's path. It tries the canonical
     * path first, and tries the absolute path only when no row matched and the two paths differ; a
     * path through a symbolic link may be stored under either form. Below Honeycomb nothing is
     * deleted.
     */
    public static void deleteFileFromMediaStore(final FragmentActivity activity,
                                                final ContentResolver contentResolver, final File file) {
        String canonicalPath;
        try {
            canonicalPath = file.getCanonicalPath();
        } catch (final IOException e) {
            canonicalPath = file.getAbsolutePath();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // The Files table covers every media type, so the row is found however it was indexed.
            final Uri uri = MediaStore.Files.getContentUri("external");
            final int result = contentResolver.delete(uri,
                    MediaStore.Files.FileColumns.DATA + "=?", new String[]{canonicalPath});
            if (result == 0) {
                final String absolutePath = file.getAbsolutePath();
                if (!absolutePath.equals(canonicalPath)) {
                    contentResolver.delete(uri,
                            MediaStore.Files.FileColumns.DATA + "=?", new String[]{absolutePath});
                }
            }
        }
    }


    /**
     * Starts a fresh query for the given bucket name. An earlier task that is still running is
     * cancelled first, so it closes its cursor in onCancelled instead of binding it.
     */
    public void call_loadVideo_list(String loadBucket) {
        if (videoTask != null && videoTask.getStatus() != AsyncTask.Status.FINISHED) {
            videoTask.cancel(true);
        }
        videoTask = new VideoQueryTask();
        // From Honeycomb on, the thread pool executor is named explicitly so the query does not
        // wait behind other tasks on the default serial executor.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
            videoTask.execute(loadBucket);
        else
            videoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, loadBucket);
    }


    /**
     * Shows the row's menu anchored to the given view. The chosen item is looked up at position in
     * the cursor current at click time, not the cursor current when the menu opened.
     */
    public void onContextPopupMenu(View anchor, final int position) {
        final PopupMenu popupMenu = new PopupMenu(getActivity(), anchor);
        popupMenu.getMenuInflater().inflate(R.menu.menu_result_trim_video, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                boolean success = false;
                // Act on the row that was long-clicked
                cursor.moveToPosition(position);
                // The data column holds the file path that every action below uses.
                final String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                switch (menuItem.getItemId()) {

                    case R.id.menu_extract: {
                        final Intent intent_main = new Intent(getActivity(), ExtractAudio.class);
                        intent_main.putExtra("videofilename", path);
                        startActivity(intent_main);
                        success = true;
                        break;
                    }

                    case R.id.menu_share: {
                        final Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_SEND);
                        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(!path.startsWith("file") && !path.startsWith("content") && !path.startsWith("FILE") && !path.startsWith("CONTENT") ? "file://" + path : path));
                        intent.setType("video/*");
                        startActivity(Intent.createChooser(intent, getResources().getString(R.string.share_file)));
                        success = true;
                        break;
                    }

                    case R.id.menu_play: {
                        final Intent intent = new Intent(getActivity(), PlayVideoActivity.class);
                        intent.putExtra("video_path", path);
                        startActivity(intent);
                        success = true;
                        break;
                    }

                    case R.id.menu_info: {
                        File file = new File(path);
                        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                        alert.setTitle(getString(R.string.info));
                        // Only the last path segment, the file name, is shown.
                        alert.setMessage(file.getName())
                                .setCancelable(false)
                                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                        AlertDialog alertDialog = alert.create();
                        alertDialog.show();
                        success = true;
                        break;
                    }

                    case R.id.menu_delete: {
                        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                        alert.setTitle(getString(R.string.are_you_sure));
                        alert.setMessage(getString(R.string.delete_the_file))
                                .setCancelable(false)
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {

                                        File file = new File(path);

                                        // Order matters: the file is removed from disk first, then
                                        // its media store row, then the list is reloaded so the
                                        // row disappears. The toast from removeFile reports only
                                        // the disk deletion.
                                        removeFile(path);

                                        final ContentResolver contentResolver = getActivity().getApplicationContext().getContentResolver();
                                        deleteFileFromMediaStore(getActivity(), contentResolver, file);

                                        // Reloads the same bucket that onCreateView loads.
                                        call_loadVideo_list("trimmed video");


                                    }
                                })
                                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                        AlertDialog alertDialog = alert.create();
                        alertDialog.show();
                        success = true;
                        break;
                    }

                }
                // Ids not handled above return false, so the click is not consumed.
                return success;
            }
        });
        popupMenu.show();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.result_trim_video, container, false);
        listView = (ListView) rootView.findViewById(R.id.trim_video_listview);
        // The list stays empty until the task's onPostExecute binds an adapter.
        call_loadVideo_list("trimmed video");

        return rootView;
    }


    @Override
    public void onDestroy() {
        // Closes whichever cursor is bound at destruction. Cursors replaced earlier were already
        // closed in onPostExecute.
        if (cursor != null) {
            cursor.close();
        }
        super.onDestroy();
    }

    /**
     * Deletes the file on disk and shows a toast for either outcome. It does not touch the media
     * store.
     */
    public void removeFile(String filePath) {
        File file = new File(filePath);
        if (file.delete()) {
            Toast.makeText(getActivity(), getString(R.string.file_deleted), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getActivity(), getString(R.string.sorry_unable_to_delete), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The query runs off the main thread. Its result is kept by the task rather than returned, and
     * onPostExecute stores it in the fragment's cursor field and binds it on the main thread.
     */
    private final class VideoQueryTask extends AsyncTask<String, Void, Object> {
        /**
         * Cursor from the query. It is handed to the fragment in onPostExecute, or closed in
         * onCancelled.
         */
        private Cursor found;
        /**
         * True once the query returns without throwing, even if it returned null. A thrown
         * exception leaves it false, so onPostExecute keeps the old cursor.
         */
        private boolean queried;

        private Void queryVideos(final String... bucketNames) {
            // Only the first bucket name is used.
            final String bucket = bucketNames[0];

            try {
                String dateTaken = MediaStore.Video.Media.DATE_TAKEN;
                final String selection = "bucket_display_name = ?";
                final String[] projection = null;
                found = getActivity().getApplicationContext().getContentResolver()
                        .query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, selection, new String[]{bucket}, dateTaken + " DESC");
                queried = true;
            } catch (Exception e) {

                // The exception is printed and swallowed, and queried stays false.
                e.printStackTrace();
            }


            return null;
        }

        @Override
        protected final Object doInBackground(final String... bucketNames) {
            return queryVideos(bucketNames);
        }

        @Override
        protected final void onPostExecute(final Object result) {
            super.onPostExecute(result);
            // The rows are swapped in here, on the main thread, together with the adapter, so a
            // list position always reads the cursor that the list shows.
            final Cursor old = cursor;
            if (queried) {
                cursor = found;
            }
            // A null or empty cursor clears the adapter instead of binding zero rows.
            if (ResultTrimVideo.this.cursor != null && ResultTrimVideo.this.cursor.getCount() > 0) {
                final TodoCursorAdapterPopup adapter = new TodoCursorAdapterPopup(getActivity(), ResultTrimVideo.this.cursor, 0);
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Reads the cursor field at click time, so the click follows whatever
                        // result was bound last.
                        if (cursor != null && cursor.getCount() > 0) {
                            if (cursor.moveToPosition(position)) {
                                final String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                                final Intent intent = new Intent(getContext(), PlayVideoActivity.class);
                                intent.putExtra("video_path", path);
                                startActivity(intent);

                            }
                        }
                    }
                });
                listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                        // The popup anchors to the row's more view and uses the list position as
                        // the cursor row.
                        onContextPopupMenu(view.findViewById(R.id.video_more), position);

                        // Returning true consumes the long click, so the item click does not also
                        // fire.
                        return true;
                    }
                });
            } else {
                listView.setAdapter(null);
            }
            // The previous cursor is closed only after the adapter is replaced, so the list never
            // holds a closed cursor. When the query failed, old equals cursor and stays open.
            if (old != null && old != cursor) {
                old.close();
            }
        }

        @Override
        protected final void onCancelled(final Object result) {
            // A cancelled task never reaches onPostExecute, so this is the only place its cursor
            // gets closed.
            if (found != null) {
                found.close();
            }
        }
    }
}
