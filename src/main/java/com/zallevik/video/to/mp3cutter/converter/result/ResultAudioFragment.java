/*
 * Lists the files of one folder under "mp3 converter" in external storage; the subclass names the
 * folder through the constructor. The subclass also builds the row adapter over the same path list
 * that clicks and menu actions index into. Playing opens PlayVideoActivity with the path. Deleting
 * removes the file, drops it from the media store and reloads, so row positions match the new
 * list.
 */
package com.zallevik.video.to.mp3cutter.converter.result;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.zallevik.video.to.mp3cutter.converter.R;
import com.zallevik.video.to.mp3cutter.converter.util.FileUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * A results tab listing the files of one "mp3 converter" folder, newest first. A tap plays the
 * file; each row's more-options menu plays, shares, shows info and deletes.
 */
public abstract class ResultAudioFragment extends Fragment {

    /**
     * The subfolder under "mp3 converter"; each subclass fixes it.
     */
    private final String folder;
    private ListView listView;
    /**
     * Each load replaces this list rather than changing it. The adapter and the click handlers
     * read the same list, so a row's position maps straight to its path.
     */
    private ArrayList<String> paths = new ArrayList<String>();

    protected ResultAudioFragment(String folder) {
        this.folder = folder;
    }

    /**
     * Called on every reload with the new list. The adapter has to show the paths in the same
     * order so that positions line up with paths.
     */
    protected abstract BaseAdapter createAdapter(ArrayList<String> paths);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's root must be a ListView, and it becomes the fragment's whole view.
        // attachToRoot is false because the fragment manager adds the view itself.
        listView = (ListView) inflater.inflate(R.layout.result_audio, container, false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                play(paths.get(position));
            }
        });
        loadFiles();
        return listView;
    }

    void loadFiles() {
        // The path is rebuilt from the external storage root on each load, so files added or
        // removed since the last load show up.
        paths = FileUtils.getFilePathList(Environment.getExternalStorageDirectory() + "/mp3 converter/" + folder);
        listView.setAdapter(createAdapter(paths));
    }

    private void play(String path) {
        Intent intent = new Intent(getActivity(), PlayVideoActivity.class);
        intent.putExtra("video_path", path);
        startActivity(intent);
    }

    /**
     * Takes the anchor view and the row position. The path is looked up at once, so the menu acts
     * on that file even if the list reloads while the menu is open.
     */
    public void onContextPopupMenu(View anchor, final int position) {
        final String path = paths.get(position);
        PopupMenu popupMenu = new PopupMenu(getActivity(), anchor);
        popupMenu.getMenuInflater().inflate(R.menu.menu_result_trim_video, popupMenu.getMenu());
        // The menu is shared with the trimmed video results. Its extract item does not apply to
        // audio, so it is removed.
        popupMenu.getMenu().removeItem(R.id.menu_extract);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.menu_play:
                        play(path);
                        return true;
                    case R.id.menu_share: {
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        // The file goes as a file Uri in EXTRA_STREAM with a generic audio type.
                        // The chooser lets the user pick the receiving app.
                        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
                        intent.setType("audio/*");
                        startActivity(Intent.createChooser(intent, getString(R.string.share_file)));
                        return true;
                    }
                    case R.id.menu_info:
                        new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.info))
                                .setMessage(new File(path).getName())
                                .setNegativeButton(android.R.string.cancel, null)
                                .show();
                        return true;
                    case R.id.menu_delete:
                        // Deletion waits for OK; cancel closes the dialog and does nothing.
                        new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.are_you_sure))
                                .setMessage(getString(R.string.delete_the_file))
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        delete(path);
                                    }
                                })
                                .setNegativeButton(android.R.string.cancel, null)
                                .show();
                        return true;
                    default:
                        return false;
                }
            }
        });
        popupMenu.show();
    }

    private void delete(String path) {
        File file = new File(path);
        // The toast reports whether the delete worked. The media store entry is removed and the
        // list reloaded either way.
        boolean deleted = file.delete();
        Toast.makeText(getActivity(), deleted ? R.string.file_deleted : R.string.sorry_unable_to_delete,
                Toast.LENGTH_SHORT).show();
        ResultTrimVideo.deleteFileFromMediaStore(getActivity(),
                getActivity().getApplicationContext().getContentResolver(), file);
        loadFiles();
    }
}
