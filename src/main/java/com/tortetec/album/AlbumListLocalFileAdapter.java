/*
 * Shows the phone's downloaded files in the same row layout as the camera list, and can reorder
 * its rows in place by name, descending.
 */
package com.tortetec.album;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The phone's files: rows as the camera's, with the name and size.
 */
public class AlbumListLocalFileAdapter extends AlbumListAdapter {

    public AlbumListLocalFileAdapter(Context context, ArrayList<ListItem> data) {
        super(context, data, null);
    }

    /** Newest first: the camera names its files by date and time. */
    public void paixu() {
        Collections.sort(data, new Comparator<ListItem>() {
            @Override
            public int compare(ListItem a, ListItem b) {
                // Swapping a and b reverses the natural order, so "b" sorts before "a"; a row with
                // a null name throws here.
                return b.getName().compareTo(a.getName());
            }
        });
    }
}
