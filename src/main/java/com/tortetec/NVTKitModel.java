/*
 * Commands and queries turn a command number into a URL with MyNVTIK.url, send it and read the XML
 * reply through MyNVTIK, while qryDeviceStatus parses the whole status list itself. Camera events
 * arrive on one static notify socket. A background thread reads it and hands each event code to
 * whichever handler was registered last. Live view calls pass straight to VlcEngine under the
 * class lock, and the activity they receive is kept so that updateVideoSurfaces can measure its
 * window later.
 */
package com.tortetec;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import com.tortetec.util.HttpUtilXml;
import com.tortetec.util.MyNVTIK;
import com.tortetec.util.Util;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The camera kit: its commands and queries, its notify socket and the live view.
 * A query gives the camera's value, a command "success"; either gives null when the camera fails
 * or can't be reached.
 */
public class NVTKitModel {
    /**
     * Captures an optional minus sign and digits between Status tags, with spaces allowed; a
     * message holding Status 5 yields "5".
     */
    private static final Pattern EVENT = Pattern.compile("<Status>\\s*(-?\\d+)\\s*</Status>");
    private static int playMode = 1;
    private static volatile Handler eventHandler;
    private static volatile Socket notifySocket;
    private static Activity videoActivity;
    private static List<Object> videoSurfaces;

    /** Starts the kit for the camera just verified; handler hears NVTKIT_INIT_INVALID when the camera does not answer. */
    public NVTKitModel(Context context, Handler handler) {
        // Only a failed heartbeat is reported; a live camera produces no message.
        if (!WifiCommand.isAlive()) {
            handler.obtainMessage(0, "NVTKIT_INIT_INVALID").sendToTarget();
        }
    }

    private static String command(int cmd, String par) {
        // The parameter is added as par to the command's URL; for example 2001 with "1" is
        // recordStart and with "0" is recordStop.
        return customFunctionForCommand(MyNVTIK.url(cmd) + "&par=" + par);
    }

    private static String query(int cmd) {
        Map<String, String> reply = MyNVTIK.reply(MyNVTIK.url(cmd), "Function");
        // Value is read only from a reply that MyNVTIK.success accepts, so a failed reply gives
        // null rather than a value.
        return MyNVTIK.success(reply) != null ? reply.get("Value") : null;
    }

    /** 0 photo, 1 movie, 2 playback. */
    public static String changeMode(int mode) {
        return command(3001, String.valueOf(mode));
    }

    /** Every setting (cmd 3014) by its command number; 2016 is "1" while recording. */
    public static Map<String, String> qryDeviceStatus() {
        try (InputStream in = HttpUtilXml.getXML(MyNVTIK.url(3014))) {
            NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
                    .getDocumentElement().getChildNodes();
            Map<String, String> map = new HashMap<>();
            // The reply is a flat list in which each Cmd sets the number and the Status after it
            // is stored under that number. A Status before any Cmd is dropped, and a repeated Cmd
            // overwrites the earlier one; for example Cmd 2016 followed by Status 1 maps "2016" to
            // "1".
            String cmd = null;
            for (int i = 0; i < nodes.getLength(); i++) {
                Node node = nodes.item(i);
                if ("Cmd".equals(node.getNodeName())) {
                    cmd = node.getTextContent().trim();
                } else if ("Status".equals(node.getNodeName()) && cmd != null) {
                    map.put(cmd, node.getTextContent().trim());
                }
            }
            return map;
        } catch (Exception e) {
            return null;
        }
    }

    /** 0 no card, 1 ready. */
    public static String qryCardStatus() {
        return query(3024);
    }

    /** 0 to 5. */
    public static String qryBatteryStatus() {
        return query(3019);
    }

    public static String qryMaxPhotoNum() {
        return query(1003);
    }

    /** Seconds of recording the card still holds. */
    public static String qryMaxRecSec() {
        return query(2009);
    }

    /** Seconds recorded so far. */
    public static String qryRecTime() {
        return query(2016);
    }

    public static String recordStart() {
        return command(2001, "1");
    }

    public static String recordStop() {
        return command(2001, "0");
    }

    public static String setPhotoSize(String index) {
        return command(1002, index);
    }

    public static String setMovieRecordSize(String index) {
        return command(2002, index);
    }

    public static String setMovieEV(String ev) {
        return command(2005, ev);
    }

    /** A photo taken while recording. */
    public static String movie_rec_trigger_rawenc() {
        return customFunctionForCommand(MyNVTIK.url(2017));
    }

    public static String delFileFromUrl(String encodedPath) {
        return MyNVTIK.delFileFromUrl(encodedPath);
    }

    /** Deletes every unlocked file. */
    public static String delAllDeviceFile() {
        return customFunctionForCommand(MyNVTIK.url(4004));
    }

    public static String customFunctionForCommand(String url) {
        return MyNVTIK.success(MyNVTIK.reply(url, "Function"));
    }

    public static void setPlayMode(int mode) {
        playMode = mode;
    }

    public static int getPlayMode() {
        return playMode;
    }

    /** The live view here never asks for a menu item before it plays, so there is nothing to set. */
    public static void setAskMenuItemBeforePlay(boolean ask) {
    }

    /**
     * Each event code the camera sends on its notify socket reaches handler as a String in msg.obj.
     * The socket is opened when it is closed.
     */
    public static synchronized void setWifiEventListener(Handler handler) {
        // The handler is replaced on every call, so a second call only redirects events while the
        // open socket keeps running.
        eventHandler = handler;
        if (notifySocket != null) {
            return;
        }
        final Socket socket = new Socket();
        // The socket is published under the lock before the thread starts, so a concurrent call
        // sees it and does not open a second one.
        notifySocket = socket;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String host = Util.getDeciceIP().split(":")[0];
                    // The host is the part of Util.getDeciceIP() before the colon, the port comes
                    // from the device.notify.port system property with 3333 as default, and the
                    // connect gives up after 3000 ms.
                    socket.connect(new InetSocketAddress(host, Integer.getInteger("device.notify.port", 3333)), 3000);
                    Reader reader = new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8);
                    StringBuilder text = new StringBuilder();
                    char[] buffer = new char[512];
                    for (int n; (n = reader.read(buffer)) > 0; ) {
                        text.append(buffer, 0, n);
                        // A read may split or join messages, so text accumulates and only complete
                        // messages ending at </Function> are matched. That tag is 11 characters
                        // long, so the delete drops the message and its tag and keeps the rest for
                        // the next read.
                        for (int end; (end = text.indexOf("</Function>")) >= 0; text.delete(0, end + 11)) {
                            Matcher matcher = EVENT.matcher(text.substring(0, end));
                            // The volatile handler is read once so that the check and the send use
                            // the same one; events from a socket that is no longer current are
                            // dropped.
                            Handler target = eventHandler;
                            if (matcher.find() && target != null && socket == notifySocket) {
                                target.obtainMessage(0, matcher.group(1)).sendToTarget();
                            }
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // On end of stream or an error the socket is closed, and notifySocket is cleared
                // if it is still this socket, so the next setWifiEventListener opens a new
                // connection.
                close(socket);
            }
        }, "notify").start();
    }

    public static synchronized void closeNotifySocket() {
        // Closing the socket makes the reader thread's blocked read fail, so that thread ends.
        close(notifySocket);
    }

    private static synchronized void close(Socket socket) {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (socket == notifySocket) {
            notifySocket = null;
        }
    }

    /** Plays the movie live view (Util.movie_url) on view, in play mode 1. The screens start and stop the one player from several threads: one at a time. */
    public static synchronized String videoPlayForLiveView(Activity activity, FrameLayout frame, Handler handler, SurfaceView view,
                                              View.OnLayoutChangeListener listener) {
        new VlcEngine(videoActivity = activity);
        return VlcEngine.createPlayer(Util.movie_url, 1, frame, false, handler, view, null, listener);
    }

    /** Plays the photo live view (Util.photo_url) on view, in play mode 0. */
    public static synchronized String videoPlayForPhotoCapture(Activity activity, FrameLayout frame, Handler handler, TextureView view,
                                                  View.OnLayoutChangeListener listener) {
        new VlcEngine(videoActivity = activity);
        playMode = 0;
        return VlcEngine.createPlayer(Util.photo_url, 0, frame, false, handler, null, view, listener);
    }

    public static synchronized void videoStop() {
        VlcEngine.releasePlayer();
    }

    /**
     * Sizes the live view to the screen and the video. Sizing lays the video frame out again, which
     * calls here again: only a new player, screen size or orientation is handed on.
     */
    public static synchronized void updateVideoSurfaces(boolean isOrientation) {
        // Before any live view has started there is no window to measure.
        if (videoActivity == null) {
            return;
        }
        View screen = videoActivity.getWindow().getDecorView();
        List<Object> surfaces = Arrays.<Object>asList(new VlcEngine(videoActivity).getMediaPlayer(), screen.getWidth(),
                screen.getHeight(), isOrientation);
        // List.equals compares the player, width, height and flag in order, so a call with no
        // change is skipped; the first call always passes because videoSurfaces starts null.
        if (!surfaces.equals(videoSurfaces)) {
            videoSurfaces = surfaces;
            VlcEngine.updateVideoSurfaces(isOrientation);
        }
    }
}
