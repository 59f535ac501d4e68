/*
 * Stand-in for LibVLC's MediaPlayer. It decodes nothing: play() marks it playing, reports a video
 * size of 640x480 (so callers waiting for a size go on) and sends the Playing event; stop() sends
 * Stopped.
 */
package org.videolan.libvlc;

public class MediaPlayer {
    public static class Event {
        public static final int Playing = 0x104;
        public static final int Stopped = 0x106;
        public static final int EndReached = 0x109;
        public static final int PositionChanged = 0x10c;

        public final int type;

        public Event(int type) {
            this.type = type;
        }
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    private final IVLCVout vout = new IVLCVout();
    private Media media;
    private EventListener listener;
    private boolean playing;
    private boolean released;
    private float position;
    private float scale;
    private String aspectRatio;
    private Media.VideoTrack track;

    /**
     * The LibVLC argument is ignored here, and no native player is created.
     */
    public MediaPlayer(LibVLC libVLC) {
    }

    public IVLCVout getVLCVout() {
        return vout;
    }

    public void setMedia(Media media) {
        this.media = media;
    }

    public Media getMedia() {
        return media;
    }

    public void setEventListener(EventListener listener) {
        this.listener = listener;
    }

    public void play() {
        if (media == null || released) {
            return;
        }
        playing = true;
        track = new Media.VideoTrack();
        track.width = 640;
        track.height = 480;
        // The listener runs here, inside play() before it returns, rather than later through a
        // handler as in LibVLC.
        send(Event.Playing);
    }

    public void stop() {
        if (playing) {
            playing = false;
            send(Event.Stopped);
        }
    }

    public void release() {
        playing = false;
        released = true;
        listener = null;
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * Only stored: no seek happens, and PositionChanged or EndReached is never sent.
     */
    public void setPosition(float position) {
        this.position = position;
    }

    public int getVideoWidth() {
        return track == null ? 0 : track.width;
    }

    public int getVideoHeight() {
        return track == null ? 0 : track.height;
    }

    public Media.VideoTrack getCurrentVideoTrack() {
        return track;
    }

    public void setAspectRatio(String aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    private void send(int type) {
        if (listener != null) {
            listener.onEvent(new Event(type));
        }
    }
}
