/*
 * A plain holder for one Item of the camera's movie size list, filled by ParseXMLSAX from the
 * Size, FrameRate and Index entries; a missing entry leaves its field null.
 */
package com.tortetec.Bean;

/**
 * One movie size the camera offers (cmd 3030): its size, frame rate and index.
 */
public class VideoInfoBean {
    private String size;
    private String frameRate;
    private String index;

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getFrameRate() {
        return frameRate;
    }

    public void setFrameRate(String frameRate) {
        this.frameRate = frameRate;
    }

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }
}
