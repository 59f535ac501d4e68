/*
 * Stand-in for LibVLC (the VLC renderer, native code for Android only). It keeps the options it was
 * built with and renders nothing.
 */
package org.videolan.libvlc;

import android.content.Context;

import java.util.List;

public class LibVLC {
    private final List<String> options;

    public LibVLC(Context context, List<String> options) {
        this.options = options;
    }

    public String version() {
        // A fixed text, not the native library's version string.
        return "stand-in";
    }

    public void release() {
    }
}
