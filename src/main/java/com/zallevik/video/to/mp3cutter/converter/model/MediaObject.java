/*
 * Holds one media item's id, path, type and taken date, plus an optional duration string, and
 * orders items by that date with the newest first.
 */
package com.zallevik.video.to.mp3cutter.converter.model;

import android.net.Uri;

import com.zallevik.video.to.mp3cutter.converter.util.MediaType;

public class MediaObject implements Comparable<MediaObject> {
    /**
     * The constructor does not set it, so it stays null until setDuration is called.
     */
    private String duration;
    private int id;
    private MediaType mediaType;
    private Long mediaTakenDateMillis;
    private String path;

    public MediaObject(int id, String path, MediaType mediaType, long mediaTakenDateMillis) {
        this.id = id;
        this.path = path;
        this.mediaType = mediaType;
        this.mediaTakenDateMillis = Long.valueOf(mediaTakenDateMillis);
    }

    /**
     * Compares the other object's date against this one, which reverses the natural order: an item
     * dated 2000 against one dated 1000 compares 1000 with 2000, a negative result, so the 2000
     * item sorts first.
     */
    @Override
    public int compareTo(MediaObject mediaObject) {
        return mediaObject.mediaTakenDateMillis.compareTo(this.mediaTakenDateMillis);
    }

    public String getDuration() {
        return this.duration;
    }

    public int getId() {
        return this.id;
    }

    public Long getMediaTakenDateMillis() {
        return this.mediaTakenDateMillis;
    }

    public MediaType getMediaType() {
        return this.mediaType;
    }

    /**
     * Parses the stored path string exactly as it is, with no conversion from a file path.
     */
    public Uri getMediaUri() {
        return Uri.parse(this.path);
    }

    public String getPath() {
        return this.path;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMediaTakenDateMillis(long mediaTakenDateMillis) {
        this.mediaTakenDateMillis = Long.valueOf(mediaTakenDateMillis);
    }

    public void setMediaType(MediaType mediaType) {
        this.mediaType = mediaType;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
