/*
 * A plain holder filled through setters; each field is null until set, and size is kept as text
 * that the download code parses as a byte count.
 */
package com.tortetec.Bean;

/**
 * A camera file to download: its name, url and size.
 */
public class MediaFile {
    private String name;
    private String url;
    private String size;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }
}
