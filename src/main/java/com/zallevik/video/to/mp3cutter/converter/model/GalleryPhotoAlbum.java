/*
 * Plain holder for one photo album's bucket id and name, a data string, a date-taken string and a
 * total count. It has no logic or checks: each getter returns whatever its setter last stored, and
 * any field never set keeps the Java default, null for the strings and zero for the id and count.
 */
package com.zallevik.video.to.mp3cutter.converter.model;

public class GalleryPhotoAlbum {
    private long bucketId;
    private String bucketName;
    private String data;
    private String dateTaken;
    private int totalCount;

    public long getBucketId() {
        return this.bucketId;
    }

    public String getBucketName() {
        return this.bucketName;
    }

    public String getData() {
        return this.data;
    }

    public String getDateTaken() {
        return this.dateTaken;
    }

    public int getTotalCount() {
        return this.totalCount;
    }

    public void setBucketId(long bucketId) {
        this.bucketId = bucketId;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setDateTaken(String dateTaken) {
        this.dateTaken = dateTaken;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
}
