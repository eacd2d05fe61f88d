/*
 * Holds one video folder from the grouped folder query: its id, name, date taken and data path as
 * read from the row, plus the video count from a separate per-folder query. Getters and setters
 * store and return values with no checks.
 */
package com.zallevik.video.to.mp3cutter.converter;

public class GalleryPhotoAlbum {

    private long bucketId;
    private String bucketName, dateTaken, data;
    /**
     * Stays 0 when the count query fails or finds nothing.
     */
    private int totalCount;

    public long getBucketId() {
        return bucketId;
    }

    public void setBucketId(long bucketId) {
        this.bucketId = bucketId;
    }

    public String getBucketName() {
        return this.bucketName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public String getData() {
        return this.data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getDateTaken() {
        return this.dateTaken;
    }

    public void setDateTaken(String dateTaken) {
        this.dateTaken = dateTaken;
    }

    public int getTotalCount() {
        return this.totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

}
