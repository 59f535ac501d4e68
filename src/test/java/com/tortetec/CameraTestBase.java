package com.tortetec;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        camera = new CameraStandIn(0, 0, folder.newFolder("card"));
        System.setProperty("device.ip", "127.0.0.1:" + camera.httpPort());
        System.setProperty("device.notify.port", String.valueOf(camera.notifyPort()));
        MyApp.page = 1;
        MyApp.isExit = false;
        MyApp.movieList.clear();
        MyApp.movieIndexList.clear();
        NVTKitModel.setPlayMode(1);
    }

    @After
    public void stopCamera() throws Exception {
        NVTKitModel.closeNotifySocket();
        VlcEngine.releasePlayer();
        camera.stop();
    }

    /** Runs the main looper until check holds; fails after about 10 s. */
    protected static void waitFor(Callable<Boolean> check) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (check.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }
}
