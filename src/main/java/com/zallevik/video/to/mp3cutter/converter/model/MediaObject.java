package com.zallevik.video.to.mp3cutter.converter.model;

import android.net.Uri;

import com.zallevik.video.to.mp3cutter.converter.util.MediaType;

/**
 * Instances are ordered by mediaTakenDateMillis. Duration is not set by the constructor and stays
 * null until setDuration is called.
 */
public class MediaObject implements Comparable<MediaObject> {
    private String duration;
    private int id;
    private MediaType mediaType;
    private Long mediaTakenDateMillis;
    private String path;

    public MediaObject(int i, String str, MediaType mediaType2, long j) {
        this.id = i;
        this.path = str;
        this.mediaType = mediaType2;
        this.mediaTakenDateMillis = Long.valueOf(j);
    }

    @Override
    public int compareTo(MediaObject mediaObject) {
        // The operands are reversed so sorting puts the newest first: 2000 sorts before 1000.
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
     * A plain file path parses into a Uri with no scheme.
     */
    public Uri getMediaUri() {
        return Uri.parse(this.path);
    }

    public String getPath() {
        return this.path;
    }

    public void setDuration(String str) {
        this.duration = str;
    }

    public void setId(int i) {
        this.id = i;
    }

    public void setMediaTakenDateMillis(long j) {
        this.mediaTakenDateMillis = Long.valueOf(j);
    }

    public void setMediaType(MediaType mediaType2) {
        this.mediaType = mediaType2;
    }

    public void setPath(String str) {
        this.path = str;
    }
}
