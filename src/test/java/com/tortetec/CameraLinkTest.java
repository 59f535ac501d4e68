/*
 * Checks the app's camera-control layer (NVTKitModel, MyNVTIK, WifiCommand, VlcEngine,
 * ProfileItem, CountdownUtils) against the CameraStandIn that CameraTestBase starts fresh for each
 * test. Each test calls the static control methods directly and compares the strings, maps and
 * file lists they return with the state the camera was given. To reach the failure paths, tests
 * stop the camera or change its fields, such as freePhotos or pushed event codes. Static state
 * outlives a test, so CameraTestBase resets the play mode before each test and closes the event
 * socket after it.
 */
package com.tortetec;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tortetec.Bean.VideoInfoBean;
import com.tortetec.util.CountdownUtils;
import com.tortetec.util.FileItem;
import com.tortetec.util.MyNVTIK;
import com.tortetec.util.ProfileItem;
import com.tortetec.util.Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The camera link the screens rest on, against the camera stand-in.
 */
public class CameraLinkTest extends CameraTestBase {

    @Test
    public void deviceStatusGivesEverySettingAndTheRecordingFlag() {
        // The first read shows the starting values of the camera's settings; the second shows
        // recordStart turning the 2016 entry from "0" to "1" and setMovieRecordSize("2") appearing
        // in the 2002 entry.
        Map<String, String> status = NVTKitModel.qryDeviceStatus();
        assertEquals("0", status.get("2002"));
        assertEquals("1", status.get("2007"));
        assertEquals("0", status.get("2016"));
        assertEquals("success", NVTKitModel.recordStart());
        assertEquals("success", NVTKitModel.setMovieRecordSize("2"));
        status = NVTKitModel.qryDeviceStatus();
        assertEquals("1", status.get("2016"));
        assertEquals("2", status.get("2002"));
    }

    @Test
    public void queriesGiveTheCameraValueAndNullOnFailure() throws Exception {
        assertEquals("1", NVTKitModel.qryCardStatus());
        assertEquals("200", NVTKitModel.qryMaxPhotoNum());
        // Returns null here because nothing in this test has started a recording.
        assertNull("a snapshot needs a recording", NVTKitModel.movie_rec_trigger_rawenc());
        // Once the camera stops, each query and MyNVTIK call must return null; a thrown exception
        // would fail the test through its throws clause.
        camera.stop();
        assertNull(NVTKitModel.qryCardStatus());
        assertNull(NVTKitModel.qryDeviceStatus());
        assertNull(NVTKitModel.changeMode(1));
        assertNull(MyNVTIK.getFileList());
        assertNull(MyNVTIK.takePhoto());
    }

    @Test
    public void fileListGivesEachFileWithItsAttribute() {
        // The items are keyed by name, so the check does not depend on list order; the card starts
        // with four files.
        Map<String, String> attributes = new HashMap<>();
        for (FileItem item : MyNVTIK.getFileList().getFileItemList()) {
            attributes.put(item.NAME, item.ATTR);
        }
        assertEquals(4, attributes.size());
        assertEquals("33", attributes.get("2024_0131_100000_001.MP4"));
        assertEquals("32", attributes.get("2024_0131_100500_001.JPG"));
    }

    @Test
    public void photoGivesStatusAndFreeCountAndAFullCardFails() {
        Map photo = MyNVTIK.takePhoto();
        assertEquals("0", photo.get("Status"));
        // FREEPICNUM drops from the 200 that qryMaxPhotoNum reported to 199, and the new photo
        // makes the list five long.
        assertEquals("199", photo.get("FREEPICNUM"));
        assertEquals(5, MyNVTIK.getFileList().getFileItemList().size());
        // With no free photos the camera still answers, giving Status "-11" instead of null.
        camera.freePhotos = 0;
        assertEquals("-11", MyNVTIK.takePhoto().get("Status"));
    }

    @Test
    public void aLockedFileIsNotDeleted() throws Exception {
        // Paths are passed URL-encoded in ISO-8859-1; the movie the list gave attribute "33" is
        // refused with null, while the other movie deletes with "success".
        assertNull(MyNVTIK.delFileFromUrl(URLEncoder.encode("A:\\CARDV\\MOVIE\\2024_0131_100000_001.MP4", "ISO-8859-1")));
        assertEquals("success", NVTKitModel.delFileFromUrl(URLEncoder.encode("A:\\CARDV\\MOVIE\\2024_0131_101000_002.MP4", "ISO-8859-1")));
        // Four files minus the deleted movie leaves three, and delete-all removes all but the
        // refused movie, so one stays.
        assertEquals("success", NVTKitModel.delAllDeviceFile());
        assertEquals(1, MyNVTIK.getFileList().getFileItemList().size());
    }

    @Test
    public void eventCodesReachTheListenerUntilTheSocketCloses() throws Exception {
        final List<Object> events = new ArrayList<>();
        // The listener is a main-looper Handler, and each event arrives as msg.obj, the code
        // string the camera pushed.
        NVTKitModel.setWifiEventListener(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                events.add(msg.obj);
            }
        });
        // Codes are pushed only once the camera counts one connected listener, so none is sent
        // before the socket exists.
        waitFor(() -> camera.listeners() == 1);
        camera.push("4");
        camera.push("-1002");
        // waitFor runs the main looper, which is what delivers the handler's messages.
        waitFor(() -> events.size() == 2);
        assertEquals(Arrays.asList("4", "-1002"), events);
        NVTKitModel.closeNotifySocket();
        camera.push("1");
        // After closeNotifySocket, the sleep gives a late code time to arrive and idle drains any
        // queued message, so the count of two proves nothing got through.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, events.size());
    }

    @Test
    public void playerNeedsTheKitPlayModeAndAView() throws Exception {
        // A set-up activity gives the decor view a size, which the assertion below requires before
        // the sizing call.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new VlcEngine(activity);
        FrameLayout frame = new FrameLayout(activity);
        Handler handler = new Handler(Looper.getMainLooper());
        View.OnLayoutChangeListener listener = (v, l, t, r, b, ol, ot, or, ob) -> { };
        SurfaceView surface = new SurfaceView(activity);
        // The kit is in play mode 1 from setup, so asking for mode 0 gives "mode_conflict";
        // further down, the right mode with a null view gives "view_null".
        assertEquals("mode_conflict", VlcEngine.createPlayer("rtsp://127.0.0.1/x.mov", 0, frame, false, handler, surface, null, listener));
        assertTrue(activity.getWindow().getDecorView().getWidth() > 0);
        // The call runs on a daemon thread with a 3 s join, so a call that never returns fails the
        // assertion instead of hanging the run.
        Thread sizing = new Thread(() -> VlcEngine.updateVideoSurfaces(false)); // portrait, and no video size yet
        sizing.setDaemon(true);
        sizing.start();
        sizing.join(3000);
        assertFalse(sizing.isAlive());
        assertEquals("view_null", VlcEngine.createPlayer("rtsp://127.0.0.1/x.mov", 1, frame, false, handler, null, null, listener));
        assertEquals("success", VlcEngine.createPlayer("rtsp://127.0.0.1/x.mov", 1, frame, false, handler, surface, null, listener));
        // A new VlcEngine reaches the player that the static createPlayer made, so the player is
        // held across instances.
        assertTrue(new VlcEngine(activity).getMediaPlayer().isPlaying());
        Util.photo_url = "http://127.0.0.1/x.jpg";
        assertEquals("success", NVTKitModel.videoPlayForPhotoCapture(activity, frame, handler, new TextureView(activity), listener));
        // videoPlayForPhotoCapture plays whatever Util.photo_url holds at the time of the call.
        assertEquals("http://127.0.0.1/x.jpg", new VlcEngine(activity).getMediaPlayer().getMedia().getLocation());
        NVTKitModel.videoStop();
        VlcEngine.releasePlayer();
        // After videoStop and releasePlayer, no player is left.
        assertNull(new VlcEngine(activity).getMediaPlayer());
    }

    @Test
    public void menusAndMovieSizesFillTheirLists() throws Exception {
        // get_pofile fills ProfileItem's static lists, and each index list runs 0, 1, 2, …
        // alongside its names.
        new ProfileItem().get_pofile();
        assertEquals(Arrays.asList("12M", "10M", "8M", "5M", "3M", "VGA"), ProfileItem.list_capturesize);
        assertEquals(Arrays.asList("0", "1", "2", "3", "4", "5"), ProfileItem.list_capturesize_index);
        assertEquals("1MIN", ProfileItem.list_cyclic_rec.get(1));
        assertEquals(Arrays.asList("0", "1", "2"), ProfileItem.list_double_index);
        // ParseXMLSAX turns the camera's movie sizes into VideoInfoBeans, four in all.
        List<VideoInfoBean> sizes = ParseXMLSAX.getInstance().parse();
        assertEquals(4, sizes.size());
        assertEquals("1280*720", sizes.get(1).getSize());
        assertEquals("30", sizes.get(1).getFrameRate());
        assertEquals("1", sizes.get(1).getIndex());
    }

    @Test
    public void countdownShowsEachSecondUntilStopped() {
        TextView text = new TextView(RuntimeEnvironment.getApplication());
        CountdownUtils countdown = new CountdownUtils();
        // 3725 s is 1 h 2 min 5 s, shown as 01:02:05; two more seconds of looper time bring it to
        // 01:02:03.
        countdown.show(3725, text);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("01:02:05", text.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("01:02:03", text.getText().toString());
        // After stopRun, further looper time leaves the text unchanged.
        countdown.stopRun();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("01:02:03", text.getText().toString());
    }

    @Test
    public void heartbeatAnswersWhileTheCameraIsThere() throws Exception {
        // The heartbeat holds only while the camera runs.
        assertTrue(WifiCommand.isAlive());
        camera.stop();
        assertFalse(WifiCommand.isAlive());
    }
}
