/*
 * Carries one row's file fields as plain strings, plus two flags that the list screens change as
 * the user works; it does no conversion or checking of its own.
 */
package com.tortetec.album;

/**
 * One row of a file list: a file on the camera (ATTR 33 is locked) or on the phone.
 */
public class ListItem {
    private String url;
    /**
     * The local adapter's sort compares this field, so it must be set before sorting.
     */
    private String name;
    private String fpath;
    private String time;
    /**
     * Kept as text, such as "300000", and passed on unchanged to the player.
     */
    private String size;
    private String attr;
    private String timeCode;
    /**
     * Whether the row is checked while the list is in selection mode.
     */
    private boolean isChoose;
    /**
     * Turns true once the row's thumbnail is on the phone; the camera list test waits on this flag
     * before it reads the thumbnail files.
     */
    private boolean imageDownload;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFpath() {
        return fpath;
    }

    public void setFpath(String fpath) {
        this.fpath = fpath;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getAttr() {
        return attr;
    }

    public void setAttr(String attr) {
        this.attr = attr;
    }

    public String getTimeCode() {
        return timeCode;
    }

    public void setTimeCode(String timeCode) {
        this.timeCode = timeCode;
    }

    public boolean isChoose() {
        return isChoose;
    }

    public void setIsChoose(boolean isChoose) {
        this.isChoose = isChoose;
    }

    public boolean isImageDownload() {
        return imageDownload;
    }

    public void setImageDownload(boolean imageDownload) {
        this.imageDownload = imageDownload;
    }
}
