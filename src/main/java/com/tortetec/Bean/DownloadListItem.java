/*
 * Wraps one MediaFile with the percent and state that the download thread writes and the list
 * redraws from; both start at 0, so a new row is waiting.
 */
package com.tortetec.Bean;

/**
 * One row of the download list: the file, its percent and its state (0 waiting, 1 downloading,
 * 2 cancelled, 3 done, 4 failed).
 */
public class DownloadListItem {
    private final MediaFile mediaFile;
    private int progress;
    private int state;

    public DownloadListItem(MediaFile mediaFile) {
        this.mediaFile = mediaFile;
    }

    public MediaFile getMediaFile() {
        return mediaFile;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
