/*
 * Stand-in for LibVLC's Media: the location of what a MediaPlayer plays, a URI or a local path.
 */
package org.videolan.libvlc;

import android.net.Uri;

public class Media {
    private final String location;

    public Media(LibVLC libVLC, Uri uri) {
        location = uri.toString();
    }

    public Media(LibVLC libVLC, String path) {
        location = path;
    }

    public String getLocation() {
        return location;
    }

    /**
     * Does nothing here; LibVLC's release frees the native media.
     */
    public void release() {
    }

    public static class VideoTrack {
        public static final class Orientation {
            public static final int TopLeft = 0;
            public static final int LeftBottom = 6;
            public static final int RightTop = 7;
        }

        public int width;
        public int height;
        public int sarNum = 1;
        public int sarDen = 1;
        public int orientation = Orientation.TopLeft;
    }
}
