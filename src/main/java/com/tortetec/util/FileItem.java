/*
 * Plain holder: MyNVTIK.getFileList copies each reply element's text into it, and an absent
 * element leaves its field null.
 */
package com.tortetec.util;

/**
 * One file on the camera's card (cmd 3015); ATTR 33 is a locked file.
 */
public class FileItem {
    public String NAME;
    public String FPATH;
    public String SIZE;
    public String TIMECODE;
    public String TIME;
    public String ATTR;
}
