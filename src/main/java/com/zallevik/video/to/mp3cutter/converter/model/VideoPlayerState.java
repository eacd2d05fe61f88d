/*
 * Tracks a start mark, a stop mark, a current time, a file name and a message text, and treats the
 * span between the two marks as its length.
 */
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
     * Not clamped: a stop of 300 with a start of 500 gives -200.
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

    /**
     * Needs a span of at least 1000: start 500 with stop 1500 passes, stop 1499 fails, and any
     * stop before start fails.
     */
    public boolean isValid() {
        return this.stop - this.start >= 1000;
    }

    /**
     * Only the two marks go back to zero; the current time, file name and message text are kept.
     */
    public void reset() {
        this.start = 0;
        this.stop = 0;
    }

    public void setCurrentTime(int currentTime) {
        this.currentTime = currentTime;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setMessageText(String messageText) {
        this.messageText = messageText;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public void setStop(int stop) {
        this.stop = stop;
    }
}
