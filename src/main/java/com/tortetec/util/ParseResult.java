/*
 * Holds the list that getFileList fills; the list is final and starts empty, so every caller reads
 * from and adds to one instance.
 */
package com.tortetec.util;

import java.util.ArrayList;

/**
 * The camera's file list.
 */
public class ParseResult {
    private final ArrayList<FileItem> fileItemList = new ArrayList<>();

    public ArrayList<FileItem> getFileItemList() {
        return fileItemList;
    }
}
