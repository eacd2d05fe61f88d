package com.zallevik.video.to.mp3cutter.converter.model;

public class VideoPlayerState {
    private String filename;
    private String messageText;
    private int start = 0;
    private int stop = 0;
    private int currentTime = 0;

    public int getCurrentTime() {
        return this.currentTime;
    }

    /**
     * Uses the same units as start and stop, and is negative if stop is before start.
     */
    public int getDuration() {
        return this.stop - this.start;
    }

    public String getFilename() {
        return this.filename;
    }

    public String getMessageText() {
        return this.messageText;
    }

    public int getStart() {
        return this.start;
    }

    public int getStop() {
        return this.stop;
    }

    public boolean isValid() {
        // Needs at least 1000 units between start and stop. For example, start 500 and stop 1400
        // gives 900, which is invalid.
        return this.stop - this.start >= 1000;
    }

    /**
     * Only start and stop are cleared; filename, message text and current time are kept.
     */
    public void reset() {
        this.start = 0;
        this.stop = 0;
    }

    public void setCurrentTime(int i) {
        this.currentTime = i;
    }

    public void setFilename(String str) {
        this.filename = str;
    }

    public void setMessageText(String str) {
        this.messageText = str;
    }

    public void setStart(int i) {
        this.start = i;
    }

    public void setStop(int i) {
        this.stop = i;
    }
}
