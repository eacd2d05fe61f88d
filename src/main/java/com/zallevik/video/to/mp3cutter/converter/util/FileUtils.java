/*
 * Lists directory entries newest first and builds output paths under "mp3 converter" subfolders of
 * external storage, creating those folders when they are missing. The two list methods share the
 * same descending lastModified sort and differ only in returning bare names or full paths. The
 * three target-path methods take a source file's name, strip its extension or add a numbered
 * prefix, and place the result in a fixed or caller-chosen folder.
 */
package com.zallevik.video.to.mp3cutter.converter.util;

import android.os.Environment;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class FileUtils {

    /**
     * Returns the bare names of the entries in maindir, newest modification first; a missing or
     * unreadable directory makes listFiles return null, which yields an empty list.
     */
    public static ArrayList<String> getFileList(String maindir) {
        File[] children;
        File file = new File(maindir);
        ArrayList<String> files = new ArrayList<String>();
        children = file.listFiles();
        if (children != null) {
            Arrays.sort(children, new Comparator<File>() {
                public int compare(File object1, File object2) {
                    // Sorts descending by lastModified: times 200 and 100 give -1, so the 200
                    // entry comes first; equal times return 0 and keep their listing order,
                    // because Arrays.sort on objects is stable.
                    return object1.lastModified() > object2.lastModified() ? -1
                            : object1.lastModified() < object2.lastModified() ? 1 : 0;
                }
            });
            if (children != null) {
                for (int readcount = 0; readcount < children.length; readcount++) {
                    String filename = children[readcount].getName();
                    files.add(filename);
                }
            }
        }
        return files;
    }

    /**
     * Same as getFileList, but each element is getPath(), which is maindir joined with the entry
     * name, so callers can open the entries directly.
     */
    public static ArrayList<String> getFilePathList(String maindir) {
        File[] children;
        File file = new File(maindir);
        ArrayList<String> files = new ArrayList<String>();
        children = file.listFiles();
        if (children != null) {
            Arrays.sort(children, new Comparator<File>() {
                public int compare(File object1, File object2) {
                    return object1.lastModified() > object2.lastModified() ? -1
                            : object1.lastModified() < object2.lastModified() ? 1 : 0;
                }
            });
            if (children != null) {
                for (int readcount = 0; readcount < children.length; readcount++) {
                    String filename = children[readcount].getPath();
                    files.add(filename);
                }
            }
        }
        return files;
    }

    /**
     * The returned path has no extension: the source name loses its last extension and is placed
     * in the extracted audio folder.
     */
    public static String getTargetFileName(String targetFilePath) {
        File fileFromPath = new File(targetFilePath).getAbsoluteFile();
        String name = fileFromPath.getName();

        // mkdirs also creates "mp3 converter" itself if it is absent; its result is not checked.
        if (!new File(Environment.getExternalStorageDirectory() + "/mp3 converter/extracted audio").exists()) {
            new File(Environment.getExternalStorageDirectory() + "/mp3 converter/extracted audio").mkdirs();
        }

        String sourceName = "audio track"; //default value when something get wrong with path
        try {
            // "clip.mp4" gives "clip", and "a.b.mp4" gives "a.b" because only the last extension
            // is cut. A name without a dot makes lastIndexOf return -1, substring throws, and
            // "audio track" is kept.
            sourceName = (name.substring(0, name.lastIndexOf(".")));
        } catch (Exception ex) {
            //do nothing
        }
        File finalFilePath = new File(Environment.getExternalStorageDirectory().toString() + "/mp3 converter/extracted audio", sourceName);

        return finalFilePath.getPath();
    }

    /**
     * Picks a free name "trimmed-NNN-<source name>" in the trimmed video folder and keeps the
     * source extension.
     */
    public static String getTargetFileNameTrim(String targetFilePath) {
        if (!new File(Environment.getExternalStorageDirectory() + "/mp3 converter/trimmed video").exists()) {
            new File(Environment.getExternalStorageDirectory() + "/mp3 converter/trimmed video").mkdirs();
        }
        File fileFromPath = new File(targetFilePath).getAbsoluteFile();
        String oldName = fileFromPath.getName();
        final String sourceName = oldName;
        int index = 0;
        String name;

        File trimmedFolder = new File(Environment.getExternalStorageDirectory() + "/mp3 converter/trimmed video");
        // Only existing names that start with "trimmed-" and end with the full source name are
        // gathered, so the loop checks its candidates against just these.
        List<String> list = Arrays.asList(trimmedFolder.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return filename != null && filename.startsWith("trimmed-") && filename.endsWith(sourceName);
            }
        }));
        // Counts up from 000 until a name is not taken. If trimmed-000-a.mp4 and trimmed-001-a.mp4
        // exist, the result is trimmed-002-a.mp4; past 999 the number just grows wider.
        do {
            name = "trimmed-" + String.format("%03d", index) + "-" + sourceName;
            index++;
        } while (list.contains(name));

        File finalFilePath = new File(Environment.getExternalStorageDirectory().toString() + "/mp3 converter/trimmed video", name);
        return finalFilePath.getPath();
    }

    /**
     * Works like getTargetFileName but writes into the caller's subfolder. It has no fallback, so
     * a source name without a dot throws StringIndexOutOfBoundsException to the caller.
     */
    public static String getTargetFileNameWithFolder(String targetFilePath, String folder) {
        File fileFromPath = new File(targetFilePath).getAbsoluteFile();
        String name = fileFromPath.getName();

        if (!new File(Environment.getExternalStorageDirectory() + "/mp3 converter/" + folder).exists()) {
            new File(Environment.getExternalStorageDirectory() + "/mp3 converter/" + folder).mkdirs();
        }

        String sourceName = name.substring(0, name.lastIndexOf("."));
        File finalFilePath = new File(Environment.getExternalStorageDirectory().toString() + "/mp3 converter/" + folder, sourceName);

        return finalFilePath.getPath();
    }
}
