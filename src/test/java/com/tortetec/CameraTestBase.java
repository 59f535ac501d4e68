/*
 * Base for the Robolectric tests: before each test it starts a CameraStandIn whose card lives in a
 * temporary folder, points the app at it through system properties, and resets the static MyApp
 * and NVTKitModel state a test would otherwise pass on. After each test it closes the event
 * socket, stops the camera, waits out and drains leftover main-looper work, then releases the
 * player. handshake and mainScreen bring up the connection and main screens, answer and
 * wifiDisconnects play user and system input, and waitFor polls a condition while running the main
 * looper.
 */
package com.tortetec;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.widget.ListView;

import com.tortetec.album.ListItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.concurrent.Callable;

import camera.CameraStandIn;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against a fresh camera stand-in on 127.0.0.1, with the app's settings pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class CameraTestBase {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    protected CameraStandIn camera;

    @Before
    public void startCamera() throws Exception {
        // The ports are read back from the camera below, so the app always uses the ports this
        // camera holds.
        camera = new CameraStandIn(0, 0, folder.newFolder("card"));
        // These properties are set before any screen or kit call runs, so each test contacts its
        // own camera.
        System.setProperty("device.ip", "127.0.0.1:" + camera.httpPort());
        System.setProperty("device.notify.port", String.valueOf(camera.notifyPort()));
        // MyApp's static fields survive between tests, so they go back to page 1, not exiting, not
        // paused, and empty movie lists that the handshake refills.
        MyApp.page = 1;
        MyApp.isExit = false;
        MyApp.isOnPause = false;
        MyApp.movieList.clear();
        MyApp.movieIndexList.clear();
        // Play mode 1 is the mode that createPlayer calls in the tests pass as matching.
        NVTKitModel.setPlayMode(1);
        // Every media source reports a 100 ms duration and no preparation delay, so players such
        // as the capture sound can start.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    @After
    public void stopCamera() throws Exception {
        NVTKitModel.closeNotifySocket();
        camera.stop();
        // Work the screens still have in flight (some of it waits 500 ms) ends now that the camera is
        // gone: let it land here, not against the next test's camera.
        Thread.sleep(800);
        // idle may rethrow an exception from a screen's leftover work; it is caught so that
        // cleanup still releases the player.
        try {
            shadowOf(Looper.getMainLooper()).idle();
        } catch (RuntimeException leftover) {
            // a screen of this test finishing its work
        }
        VlcEngine.releasePlayer();
    }

    /** Resumes the connection screen and waits until its handshake with the camera is over. */
    protected static ActivityController<ConnectionActivity> handshake() throws Exception {
        ActivityController<ConnectionActivity> connection = Robolectric.buildActivity(ConnectionActivity.class).setup();
        // The handshake counts as over once a dialog has been shown and is no longer showing.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
        return connection;
    }

    /** Begins behind the camera check, as its success branch does: the kit, page, then the main screen. */
    protected static ActivityController<MainActivity> mainScreen(int page) throws Exception {
        ActivityController<ConnectionActivity> connection = handshake();
        // The kit is built with the connection screen and a main-looper handler, and the page is
        // set before MainActivity is built; page 0 gives PhotoSetFragment in ConnectionTest.
        new NVTKitModel(connection.get(), new Handler(Looper.getMainLooper()));
        MyApp.page = page;
        // The connection screen is paused and stopped, as it is when the main screen covers it.
        connection.pause().stop();
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** The names in a file list, top to bottom. */
    protected static String[] names(ListView list) {
        String[] names = new String[list.getAdapter().getCount()];
        for (int i = 0; i < names.length; i++) {
            // Each adapter item must be a ListItem, or the cast throws.
            names[i] = ((ListItem) list.getAdapter().getItem(i)).getName();
        }
        return names;
    }

    /** Presses a button of the question on screen. */
    protected static void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // 10 ms of looper time lets the handlers queued by the click run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    /** The Wi-Fi link dropping, as the system tells the app. */
    protected static void wifiDisconnects() {
        // The broadcast carries a disconnected Wi-Fi NetworkInfo, and idling the main looper
        // delivers it to the app's receivers.
        Intent intent = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                        NetworkInfo.State.DISCONNECTED));
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, 10 ms at a time, until check holds; fails after about 10 s. */
    protected static void waitFor(Callable<Boolean> check) throws Exception {
        // 500 rounds of 10 ms looper time plus a 20 ms real sleep; the sleep gives camera and
        // worker threads real time, which idling alone does not.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (check.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }
}
