/*
 * Stand-in for LibVLC's video output: which view the picture goes to and whether it is attached.
 */
package org.videolan.libvlc;

import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;

public class IVLCVout {
    private View videoView;
    private boolean attached;
    private int windowWidth;
    private int windowHeight;

    public void setVideoView(SurfaceView view) {
        videoView = view;
    }

    public void setVideoView(TextureView view) {
        videoView = view;
    }

    public void attachViews() {
        attached = videoView != null;
    }

    public void detachViews() {
        attached = false;
    }

    /**
     * Only stored; nothing in this stub reads the size back or lays out the video.
     */
    public void setWindowSize(int width, int height) {
        windowWidth = width;
        windowHeight = height;
    }

    public View getVideoView() {
        return videoView;
    }
}
