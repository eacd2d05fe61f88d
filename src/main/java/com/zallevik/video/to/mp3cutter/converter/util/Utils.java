/*
 * Turns a media query cursor into MediaObject entries and formats a file's duration as a clock
 * string. extractMediaList reads column 0 as the id and column 1 as the file path. It calls
 * getDurationMark with a fresh retriever for each row and drops files that cannot be opened.
 * ProcessGalleryFile also uses getDurationMark for its row labels.
 */
package com.zallevik.video.to.mp3cutter.converter.util;

import android.database.Cursor;
import android.media.MediaMetadataRetriever;

import com.zallevik.video.to.mp3cutter.converter.model.MediaObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Utils {
  public static List<MediaObject> extractMediaList(Cursor cursor, MediaType mediaType) {
    List<MediaObject> mediaList = new ArrayList<>();
    if (cursor != null) {
      // An empty cursor skips the loop; a non-null cursor is closed either way, so callers must
      // not reuse it.
      if (cursor.moveToFirst()) {
        do {
          String filePath = cursor.getString(1);
          long lastModify = new File(filePath).lastModified();
          MediaObject media = new MediaObject(cursor.getInt(0), filePath, mediaType,
                  lastModify);
          MediaMetadataRetriever retriever = new MediaMetadataRetriever();
          String duration = getDurationMark(filePath, retriever);
          try {
            retriever.release();
          } catch (IOException ex) {
            ex.printStackTrace();
          }
          //skip broken content
            if(!duration.equals("?:??")){
                mediaList.add(media);
            }
        } while (cursor.moveToNext());
      }
      cursor.close();
    }
    return mediaList;
  }

  public static String getDurationMark(String filePath, MediaMetadataRetriever retriever) {
    String duration = null;
    String mark = "?:??";
    try {
      retriever.setDataSource(filePath);
    } catch (Exception ex) {
      return mark;
    }
    try {
      duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
    } catch (Exception ex) {
      // a missing duration is treated as zero below
    }

    // A null or empty duration becomes "0" and formats as 00:00.
    if (duration == null) {
      duration = "0";
    } else if (duration.isEmpty()) {
      duration = "0";
    }
    // Milliseconds are truncated to whole seconds: "3725000" gives 3725 s, so hour 1, min 2 and
    // sec 5 format as "1:02:05". Under an hour, 65000 formats as "01:05".
    int durationNumber = Integer.parseInt(duration) / 1000;
    int hour =  durationNumber / 3600;
    int min = (durationNumber % 3600) / 60;
    int sec = (durationNumber % 3600) % 60;

    StringBuilder sb = new StringBuilder();
    if (hour > 0) {
      sb.append(hour).append(":");
    }
    if (min < 10) {
      sb.append("0").append(min);
    } else {
      sb.append(min);
    }

    sb.append(":");

    if (sec < 10) {
      sb.append("0").append(sec);
    } else {
      sb.append(sec);
    }
    return sb.toString();
  }
}
