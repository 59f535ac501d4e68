/*
 * Plays one video stream through a single static LibVLC player drawn into a caller-supplied
 * TextureView or SurfaceView inside a FrameLayout, and reports events back as Handler messages
 * with what=1 and a string or event-type object. createPlayer frees any earlier player, builds a
 * LibVLC with a network-caching option, attaches the view and starts playback; releasePlayer
 * undoes this in reverse order. All state is static and shared, so the constructor must run first
 * to set the Context, and createPlayer must run before any method that touches the player or the
 * Handler. The two updateVideoSurfaces variants and changeMediaPlayerLayout size the output
 * window, the views and the frame for the current orientation and the aspect mode chosen through
 * setVideoAspectRatio.
 */
package com.tortetec;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.tortetec.util.Util;

import java.util.ArrayList;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

public class VlcEngine {
    public static final String TAG = "VideoEngine";
    /**
     * Cleared by createPlayer, releasePlayer and getAlive; set true only after
     * WifiCommand.isAlive() has been called, or through setIsPlay.
     */
    public static boolean isPlay=false;
    private static boolean isRtspPlay;
    private static LibVLC mLibVLC;
    private static MediaPlayer mMediaPlayer;
    private static final Handler mHandler = new Handler();
    private static Context mContext;
    /**
     * Read only by the no-argument updateVideoSurfaces; while width times height is zero that
     * method falls back to a MATCH_PARENT layout.
     */
    private static int mVideoHeight;
    private static int mVideoWidth;
    private static int mVideoVisibleHeight;
    private static int mVideoVisibleWidth;
    private static int mVideoSarDen;
    private static int mVideoSarNum;

    private static boolean flag;
    private static SurfaceView mVideoSurface;
    private static TextureView mTextureView;
    private static FrameLayout mVideoSurfaceFrame;
    /**
     * Aspect modes held in CURRENT_SIZE and handled by both changeMediaPlayerLayout and
     * updateVideoSurfaces(); the field's default of 0 means best fit.
     */
    private static final int SURFACE_BEST_FIT = 0;
    private static final int SURFACE_FIT_SCREEN = 1;
    private static final int SURFACE_FILL = 2;
    private static final int SURFACE_16_9 = 3;
    private static final int SURFACE_4_3 = 4;
    private static final int SURFACE_ORIGINAL = 5;
    private static int CURRENT_SIZE;
    private static SurfaceHolder holder;
    private static String SAMPLE_URL = "rtsp://192.168.1.254/xxx.mov";
    private static View.OnLayoutChangeListener mOnLayoutChangeListener;
    /**
     * Buffering passed to LibVLC as --network-caching; it is read only when a LibVLC is built, so
     * setNetwork_cache affects the next createPlayer call.
     */
    private static int network_cache = 300;
    /**
     * Caller's Handler that receives every notification from this class; it is set in
     * createPlayer, which must run before setBrcUp or any player event.
     */
    private static Handler videoHandler;
    /**
     * One shared listener instance, attached to each new MediaPlayer in createPlayer.
     */
    private static MediaPlayer.EventListener mPlayerListener = new MyPlayerListener();

    /**
     * The Context is later cast to Activity to read the decor view size, so it has to be an
     * Activity.
     */
    public VlcEngine(Context context) {
        mContext = context;
    }

    public MediaPlayer getMediaPlayer() {
        return mMediaPlayer;
    }

    /**
     * Waits 60 ms, then leaves isPlay false unless isAlive is true, in which case it calls
     * WifiCommand.isAlive() and sets isPlay; an interrupt only prints a stack trace and continues.
     */
    public static void getAlive(boolean isAlive) {

        try {
            Thread.sleep(60);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        isPlay = false;
        if (isAlive) {
            WifiCommand.isAlive();
            isPlay = true;
        }
    }

    /**
     * Returns "mode_conflict" when socketMode differs from NVTKitModel.getPlayMode(), "view_null"
     * when both views are null, and "success" otherwise; each failure string is also sent to the
     * Handler. On failure the new LibVLC and MediaPlayer stay in the static fields, so a later
     * releasePlayer still frees them.
     */
    public static String createPlayer(String videoUrl, int socketMode, FrameLayout parentView, boolean isAlive, Handler handler, SurfaceView surfaceView, TextureView textureView, View.OnLayoutChangeListener listener) {

        Log.e(TAG, "createPlayer");
        // The static fields hold only one LibVLC and one MediaPlayer, so any previous pair is
        // released first.
        releasePlayer();
        isPlay = false;
        videoHandler = handler;
        isRtspPlay = Util.isContainExactWord(videoUrl, "rtsp");

        // The keep-alive command goes out only for URLs that Util.isContainExactWord matches
        // against "rtsp".
        if (isAlive && isRtspPlay) {
            WifiCommand.isAlive();
            isPlay = true;
        }

        final ArrayList<String> options = new ArrayList<>();
        options.add("--network-caching=" + network_cache);
        mLibVLC = new LibVLC(mContext, options);

        Log.e(TAG, "mLibVLC.version : " + mLibVLC.version());

        mMediaPlayer = new MediaPlayer(mLibVLC);
        mVideoSurfaceFrame = parentView;
        mVideoSurfaceFrame.addOnLayoutChangeListener(listener);
        mVideoSurface = surfaceView;
        mTextureView = textureView;

        // Sent before the mode and view checks, so the caller gets a resize request even when
        // creation then fails.
        Message msg = videoHandler.obtainMessage(1, "reSize");
        videoHandler.sendMessage(msg);

        final IVLCVout vlcVout = mMediaPlayer.getVLCVout();


        // The TextureView takes precedence when both views are given.
        if (mTextureView != null) {
            vlcVout.setVideoView(mTextureView);
        } else {
            vlcVout.setVideoView(mVideoSurface);
        }

        if (socketMode != NVTKitModel.getPlayMode()) {

            msg = videoHandler.obtainMessage(1, "mode_conflict");
            videoHandler.sendMessage(msg);
            return "mode_conflict";
        } else {
            if (mTextureView == null && mVideoSurface == null) {
                msg = videoHandler.obtainMessage(1, "view_null");
                videoHandler.sendMessage(msg);
                return "view_null";
            } else {
                // Views are attached only after both checks pass, so at least one view is non-null
                // here.
                vlcVout.attachViews();

            }
        }

        Media m;

        // Strings containing a scheme separator are parsed as a Uri; anything else is passed to
        // Media as a plain path.
        if (Util.isContainExactWord(videoUrl, "://")) {
            m = new Media(mLibVLC, Uri.parse(videoUrl));
        } else {
            m = new Media(mLibVLC, videoUrl);
        }
        mMediaPlayer.setMedia(m);
        mMediaPlayer.setEventListener(mPlayerListener);
        // Released only after setMedia has handed the media to the player, following the LibVLC
        // pattern where the player keeps its own reference.
        m.release();
        mMediaPlayer.play();
        return "success";

    }

    /**
     * Returns at once when no LibVLC exists; otherwise stops playback, detaches the views and
     * frees the player before the LibVLC it was built from, then nulls both so a repeated call
     * returns early.
     */
    public static void releasePlayer() {

        if (mLibVLC == null) {
            return;
        }
        isPlay = false;
        mMediaPlayer.stop();
        IVLCVout vlcVout = mMediaPlayer.getVLCVout();
        vlcVout.detachViews();
        mMediaPlayer.release();
        mMediaPlayer = null;
        mLibVLC.release();
        mLibVLC = null;

    }

    protected void setIsPlay(boolean isPlay) {
        VlcEngine.isPlay = isPlay;
    }

    /**
     * Replays the media already set on the player; requires a player created by createPlayer.
     */
    public static void restartPlayer() {
        mMediaPlayer.stop();
        mMediaPlayer.play();

    }

    public static boolean isPlay() {
        return isPlay;
    }

    public static void setNetwork_cache(int netCache){
        network_cache = netCache;
    }
    public static int getNetwork_cache(){
        return  network_cache;
    }

    public LibVLC getVlc() {
        return mLibVLC;
    }

    /**
     * Turns three player events into Handler messages: EndReached and PositionChanged are sent
     * with their integer event type as the object, Stopped with the string "stop"; every other
     * event is ignored.
     */
    private static class MyPlayerListener implements MediaPlayer.EventListener {

        @Override
        public void onEvent(MediaPlayer.Event event) {
            switch (event.type) {
                case MediaPlayer.Event.EndReached:
                    // Rewinds to position 0 at the end so a later play starts from the beginning.
                    mMediaPlayer.setPosition(0f);
                    Message msg = videoHandler.obtainMessage(1, MediaPlayer.Event.EndReached);
                    videoHandler.sendMessage(msg);
                    break;
                case MediaPlayer.Event.Stopped:
                    Log.e("VideoEngine", "Event.Stopped ");
                    msg = videoHandler.obtainMessage(1, "stop");
                    videoHandler.sendMessage(msg);
                    break;
                case MediaPlayer.Event.PositionChanged:
                    msg = videoHandler.obtainMessage(1, MediaPlayer.Event.PositionChanged);
                    videoHandler.sendMessage(msg);
                    break;
                default:
                    break;

            }
        }
    }

    /**
     * Stores one of the SURFACE_ constants and reapplies the layout at once; values outside 0 to 5
     * match no case in either layout method.
     */
    public static void setVideoAspectRatio(int size) {
        CURRENT_SIZE = size;
        updateVideoSurfaces();
    }

    /**
     * Only forwards a level-up or level-down string to the caller; no player setting changes here.
     */
    public static void setBrcUp(boolean isUp) {
        if (isUp) {
            Message msg = videoHandler.obtainMessage(1, "BRC_LEVEL_UP");
            videoHandler.sendMessage(msg);
        } else {
            Message msg = videoHandler.obtainMessage(1, "BRC_LEVEL_DOWN");
            videoHandler.sendMessage(msg);
        }
    }

    public static boolean isRtspPlay() {
        return isRtspPlay;
    }

    /**
     * Sizes the output in three matching steps from the decor view size: the VLC window, the
     * player's scaling through changeMediaPlayerLayout, and the frame's RelativeLayout params. In
     * portrait the height is the screen width scaled by the video's height over width, e.g. a
     * 1080-wide screen and 1280x720 video give 1080*720/1280 = 607; landscape uses the full
     * screen. Exceptions are caught and dropped.
     */
    public static void updateVideoSurfaces(boolean isOrientation) {


        try {
            flag = isOrientation;
            boolean isPortrait = mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
            Log.e("VideoEngine","isPortrait:" + isPortrait);
            final int screenWidth = ((Activity) mContext).getWindow().getDecorView().getWidth();
            final int screenHeight = ((Activity) mContext).getWindow().getDecorView().getHeight();

            int liveWidth = mMediaPlayer.getVideoWidth();
            int liveHeight = mMediaPlayer.getVideoHeight();
            Log.e("VideoEngine","screenWidth：" + screenWidth + ",screenHeight:" + screenHeight);
            // A zero width or height means the decor view has not been laid out yet, so nothing is
            // changed.
            if (screenWidth * screenHeight == 0) {
                Log.e("VideoEngine", "Invalid surface size");
                return;
            }

            if (isPortrait) {
                // Read the video size once more; without one the 640x480 ratio is used
                if (liveHeight * liveWidth == 0) {
                    liveWidth = mMediaPlayer.getVideoWidth();
                    liveHeight = mMediaPlayer.getVideoHeight();
                }
                if(liveHeight * liveWidth == 0){
                    // Integer arithmetic with multiplication first, e.g. a 1080 px width gives
                    // 1080*480/640 = 810.
                    mMediaPlayer.getVLCVout().setWindowSize(screenWidth, screenWidth * 480 / 640);
                    Log.e("VideoEngine", "竖屏1， setWindowSize：" + screenWidth + "," + screenWidth * 480 / 640);
                }else {
                    mMediaPlayer.getVLCVout().setWindowSize(screenWidth, screenWidth * liveHeight / liveWidth);
                    Log.e("VideoEngine", "竖屏2， setWindowSize：" + screenWidth + "," + screenWidth * liveHeight / liveWidth);
                }
                Log.e("VideoEngine", "竖屏3， liveHeight：" + liveHeight + ",liveWidth:" + liveWidth + ",screenWidth：" + screenWidth + ",screenHeight:" + screenHeight);


            } else {
                mMediaPlayer.getVLCVout().setWindowSize(screenWidth, screenHeight);
                Log.e("VideoEngine", "横屏1， screenWidth：" + screenWidth + ",screenHeight:" + screenHeight);
            }

            ViewGroup.LayoutParams lp;
            if (mTextureView != null) {
                lp = mTextureView.getLayoutParams();
            } else {
                lp = mVideoSurface.getLayoutParams();
            }


            // The video view fills its frame; the frame params set below decide the visible area.
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            if (mTextureView != null) {
                mTextureView.setLayoutParams(lp);
            } else {
                mVideoSurface.setLayoutParams(lp);
            }
            if (isPortrait) {
                // Keeps querying the player until it reports a nonzero size, so the layout below
                // uses the video's own ratio.
                while (liveHeight * liveWidth == 0) {
                    liveWidth = mMediaPlayer.getVideoWidth();
                    liveHeight = mMediaPlayer.getVideoHeight();
                }
                if(liveHeight * liveWidth == 0){
                    changeMediaPlayerLayout(screenWidth,screenWidth*480/640);
                    Log.e("VideoEngine", "竖屏1， changeMediaPlayerLayout：" + screenWidth + "," + screenWidth * 480 / 640);
                }else {
                    changeMediaPlayerLayout(screenWidth,screenWidth * liveHeight / liveWidth  );
                    Log.e("VideoEngine", "竖屏2， changeMediaPlayerLayout：" + screenWidth + "," + screenWidth * liveHeight / liveWidth);
                }
                Log.e("VideoEngine", "竖屏3， liveHeight：" + liveHeight + ",liveWidth:" + liveWidth + ",screenWidth：" + screenWidth + ",screenHeight:" + screenHeight);

            } else {
                changeMediaPlayerLayout(screenWidth, screenHeight);
                Log.e("VideoEngine", "横屏2， screenWidth：" + screenWidth + ",screenHeight:" + screenHeight);
            }
            RelativeLayout.LayoutParams framerl;
            if (isPortrait) {
                while (liveHeight * liveWidth == 0) {
                    liveWidth = mMediaPlayer.getVideoWidth();
                    liveHeight = mMediaPlayer.getVideoHeight();
                }
                if(liveHeight * liveWidth == 0) {
                    framerl = new RelativeLayout.LayoutParams(screenWidth,screenWidth * 480 /640);
                    Log.e("VideoEngine", "竖屏1， LayoutParams：" + screenWidth + "," + screenWidth * 480/640);
                }else {
                    framerl = new RelativeLayout.LayoutParams(screenWidth, screenWidth * liveHeight / liveWidth);
                    Log.e("VideoEngine", "竖屏2， LayoutParams：" + screenWidth + "," + screenWidth * liveHeight / liveWidth);
                }
                Log.e("VideoEngine", "竖屏3， liveHeight：" + liveHeight + ",liveWidth:" + liveWidth + ",screenWidth：" + screenWidth + ",screenHeight:" + screenHeight);
            } else {
                framerl = new RelativeLayout.LayoutParams(screenWidth, screenHeight);
                Log.e("VideoEngine", "横屏3， screenWidth：" + screenWidth + ",screenHeight:" + screenHeight);
            }
            // Pins the frame to the parent's top-left, which applies only when the parent is a
            // RelativeLayout.
            framerl.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            framerl.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            mVideoSurfaceFrame.setLayoutParams(framerl);
        } catch (Exception e) {
        }
    }


    /**
     * Maps CURRENT_SIZE onto LibVLC's own scaling: scale 0 with a null ratio lets VLC fit the
     * video to the window, while a fixed ratio string or scale 1 forces a shape or native pixels.
     */
    private static void changeMediaPlayerLayout(int displayW, int displayH) {
        // Change the video placement using MediaPlayer API
        switch (CURRENT_SIZE) {
            case SURFACE_BEST_FIT:
                mMediaPlayer.setAspectRatio(null);
                mMediaPlayer.setScale(0);
                break;
            case SURFACE_FIT_SCREEN:
            case SURFACE_FILL: {
                Media.VideoTrack vtrack = mMediaPlayer.getCurrentVideoTrack();
                // Without a current video track the player's settings are left unchanged.
                if (vtrack == null)
                    return;
                // Tracks rotated a quarter turn report width and height transposed, so they are
                // swapped before comparing ratios.
                final boolean videoSwapped = vtrack.orientation == Media.VideoTrack.Orientation.LeftBottom
                        || vtrack.orientation == Media.VideoTrack.Orientation.RightTop;
                if (CURRENT_SIZE == SURFACE_FIT_SCREEN) {
                    int videoW = vtrack.width;
                    int videoH = vtrack.height;

                    if (videoSwapped) {
                        int swap = videoW;
                        videoW = videoH;
                        videoH = swap;
                    }
                    // Non-square pixels widen the picture, e.g. 720 wide with SAR 4:3 becomes 960.
                    if (vtrack.sarNum != vtrack.sarDen)
                        videoW = videoW * vtrack.sarNum / vtrack.sarDen;

                    float ar = videoW / (float) videoH;
                    float dar = displayW / (float) displayH;

                    float scale;
                    // Scales by the side that makes the video cover the display: for 1920x1080
                    // (dar 1.78) and a 640x480 video (ar 1.33), dar >= ar so scale = 1920/640 =
                    // 3.0, and the 1440-pixel height overflows the window.
                    if (dar >= ar)
                        scale = displayW / (float) videoW;
                    else
                        scale = displayH / (float) videoH;
                    mMediaPlayer.setScale(scale);
                    mMediaPlayer.setAspectRatio(null);
                } else {
                    // Forces the display's own ratio so the picture stretches to fill it; for
                    // rotated tracks the ratio is inverted to match.
                    mMediaPlayer.setScale(0);
                    mMediaPlayer.setAspectRatio(!videoSwapped ? "" + displayW + ":" + displayH
                            : "" + displayH + ":" + displayW);
                }

                break;
            }
            case SURFACE_16_9:
                mMediaPlayer.setAspectRatio("16:9");
                mMediaPlayer.setScale(0);

                break;
            case SURFACE_4_3:
                mMediaPlayer.setAspectRatio("4:3");
                mMediaPlayer.setScale(0);

                break;
            case SURFACE_ORIGINAL:
                mMediaPlayer.setAspectRatio(null);
                mMediaPlayer.setScale(1);

                break;
        }
    }


    /**
     * Sets the VLC window to the decor view size, then sizes the video view and its frame from the
     * stored video size, visible size, SAR and CURRENT_SIZE. While the stored size is zero both
     * views fill their parent and scaling is left to changeMediaPlayerLayout; otherwise the
     * display box is computed here and the frame crops the view. Does nothing without a player;
     * exceptions are caught and dropped.
     */
    public static void updateVideoSurfaces() {
        try {
            if (mMediaPlayer != null) {
                // Updates the static height only when a track exists and its height differs from
                // the stored value.
                if (mMediaPlayer.getCurrentVideoTrack() != null && height != mMediaPlayer.getCurrentVideoTrack().height) {
                    height = mMediaPlayer.getCurrentVideoTrack().height;
                }
                int sw = ((Activity) mContext).getWindow().getDecorView().getWidth();
                int sh = ((Activity) mContext).getWindow().getDecorView().getHeight();

                // sanity check
                if (sw * sh == 0) {
                    Log.e("VideoEngine", "Invalid surface size");
                    return;
                }

                mMediaPlayer.getVLCVout().setWindowSize(sw, sh);

                ViewGroup.LayoutParams lp;

                if (mTextureView != null) {
                    lp = mTextureView.getLayoutParams();
                } else {
                    lp = mVideoSurface.getLayoutParams();
                }
                if (mVideoWidth * mVideoHeight == 0) {
                    lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    lp.height = ViewGroup.LayoutParams.MATCH_PARENT;

                    if (mTextureView != null) {
                        mTextureView.setLayoutParams(lp);
                    } else {
                        mVideoSurface.setLayoutParams(lp);
                    }
                    lp = mVideoSurfaceFrame.getLayoutParams();
                    lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    mVideoSurfaceFrame.setLayoutParams(lp);
                    changeMediaPlayerLayout(sw, sh);


                    return;
                }

                // When both dimensions are MATCH_PARENT, placement is driven by the view layout,
                // so VLC's own ratio and scale are reset.
                if (lp.width == lp.height && lp.width == ViewGroup.LayoutParams.MATCH_PARENT) {
                    // We handle the placement of the video using Android View LayoutParams
                    mMediaPlayer.setAspectRatio(null);
                    mMediaPlayer.setScale(0);
                }

                double dw = sw, dh = sh;
                final boolean isPortrait = mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

                // Swaps the box when the decor size disagrees with the configured orientation,
                // e.g. 1920x1080 reported while the configuration says portrait.
                if (sw > sh && isPortrait || sw < sh && !isPortrait) {
                    dw = sh;
                    dh = sw;
                }

                // compute the aspect ratio
                double ar, vw;
                // Equal SAR numerator and denominator means square pixels, so the visible width is
                // used unchanged.
                if (mVideoSarDen == mVideoSarNum) {
                    /* No indication about the density, assuming 1:1 */
                    vw = mVideoVisibleWidth;
                    ar = (double) mVideoVisibleWidth / (double) mVideoVisibleHeight;
                } else {
                    /* Use the specified aspect ratio */
                    vw = mVideoVisibleWidth * (double) mVideoSarNum / mVideoSarDen;
                    ar = vw / mVideoVisibleHeight;
                }

                // compute the display aspect ratio
                double dar = dw / dh;

                // Best fit shrinks one side to keep the video inside the box: for a 1080x1920 box
                // (dar 0.5625) and ar 1.78, dar < ar so dh = 1080/1.78 ≈ 607.
                switch (CURRENT_SIZE) {
                    case SURFACE_BEST_FIT:
                        if (dar < ar)
                            dh = dw / ar;
                        else
                            dw = dh * ar;
                        break;
                    case SURFACE_FIT_SCREEN:
                        // The opposite test enlarges one side instead, so the box overflows the
                        // display and the frame below crops it.
                        if (dar >= ar)
                            dh = dw / ar; /* horizontal */
                        else
                            dw = dh * ar; /* vertical */
                        break;
                    // Fill keeps the display box as is, stretching the picture.
                    case SURFACE_FILL:
                        break;
                    case SURFACE_16_9:
                        ar = 16.0 / 9.0;
                        if (dar < ar)
                            dh = dw / ar;
                        else
                            dw = dh * ar;
                        break;
                    case SURFACE_4_3:
                        ar = 4.0 / 3.0;
                        if (dar < ar)
                            dh = dw / ar;
                        else
                            dw = dh * ar;
                        break;
                    // Original uses the SAR-corrected visible size, independent of the screen.
                    case SURFACE_ORIGINAL:
                        dh = mVideoVisibleHeight;
                        dw = vw;
                        break;
                }

                // The view grows by the ratio of full to visible size so the padding outside the
                // visible area lands outside the frame; ceil avoids a one-pixel gap.
                lp.width = (int) Math.ceil(dw * mVideoWidth / mVideoVisibleWidth);
                lp.height = (int) Math.ceil(dh * mVideoHeight / mVideoVisibleHeight);

                mVideoSurface.setLayoutParams(lp);


                // set frame size (crop if necessary)
                lp = mVideoSurfaceFrame.getLayoutParams();
                // Floor keeps the frame inside the computed box; with the ceil above, the frame
                // always crops rather than reveals the view's edges.
                lp.width = (int) Math.floor(dw);
                lp.height = (int) Math.floor(dh);
                mVideoSurfaceFrame.setLayoutParams(lp);


                mVideoSurface.invalidate();


            }
        }catch (Exception e){

        }

    }

    // Height of the current video track, -1 until known
    static int height = -1;

}
