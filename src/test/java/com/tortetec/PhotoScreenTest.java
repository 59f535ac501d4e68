/*
 * Tests PhotoSetFragment, which MainActivity shows on page 0, against the CameraStandIn. open
 * builds the main screen and waits until the fragment shows the camera's free photo count, the
 * camera is in mode 0, the live-view player exists and the event socket is connected. fragment,
 * view and text then read from whatever fragment sits in main_content. Tests change the camera's
 * fields (battery, freePhotos, cardStatus), stop it, or push event codes to drive the fragment's
 * other paths.
 */
package com.tortetec;

import android.app.Dialog;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tortetec.mg.R;
import com.tortetec.util.MyNVTIK;
import com.tortetec.util.Util;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The photo screen, against the camera stand-in.
 */
public class PhotoScreenTest extends CameraTestBase {
    private ActivityController<MainActivity> main;

    /** The photo screen, once it has read the camera's state and started its live view. */
    private PhotoSetFragment open() throws Exception {
        main = mainScreen(0);
        // "200" is the free photo count the camera starts with, which this field shows once read.
        waitFor(() -> "200".equals(text(R.id.textView_top_max_record_time2)) && camera.mode() == 0
                && new VlcEngine(main.get()).getMediaPlayer() != null && camera.listeners() > 0);
        return fragment();
    }

    private PhotoSetFragment fragment() {
        return (PhotoSetFragment) main.get().getSupportFragmentManager().findFragmentById(R.id.main_content);
    }

    private View view(int id) {
        return fragment().getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private String toast(int text) {
        return main.get().getString(text);
    }

    @Test
    public void photoScreenStopsARecordingAndShowsTheCameraState() throws Exception {
        // A recording is started before the screen opens; opening it stops the recording, so the
        // 2016 entry reads "0".
        NVTKitModel.recordStart();
        camera.battery = "4";
        open();
        assertEquals("0", NVTKitModel.qryDeviceStatus().get("2016"));
        TextureView texture = (TextureView) ((FrameLayout) view(R.id.photo_surface_frame)).getChildAt(0);
        // The live view plays Util.photo_url into the TextureView placed in photo_surface_frame.
        assertSame(texture, new VlcEngine(main.get()).getMediaPlayer().getVLCVout().getVideoView());
        assertEquals(Util.photo_url, new VlcEngine(main.get()).getMediaPlayer().getMedia().getLocation());
        assertTrue(new VlcEngine(main.get()).getMediaPlayer().isPlaying());
        assertEquals("12M", text(R.id.textView_top_resolution2));
        // Battery "4" from the camera shows battery_25.
        assertEquals(R.mipmap.battery_25, shadowOf(view(R.id.imageView_battery2).getBackground()).getCreatedFromResId());
        assertEquals(View.VISIBLE, view(R.id.sdcard).getVisibility());
    }

    @Test
    public void captureTakesAPhotoWithItsSoundUntilTheCardIsFull() throws Exception {
        PhotoSetFragment photo = open();
        view(R.id.button_capture2).performClick();
        // A capture lowers the count to 199 and adds a fifth file, and the fragment's mediaPlayer
        // plays the capture sound.
        waitFor(() -> "199".equals(text(R.id.textView_top_max_record_time2)));
        assertEquals(5, MyNVTIK.getFileList().getFileItemList().size());
        assertTrue(photo.mediaPlayer.isPlaying());
        view(R.id.button_capture2).performClick();
        // A second click right away only toasts qucik_opera.
        assertEquals(toast(R.string.qucik_opera), ShadowToast.getTextOfLatestToast());
        camera.freePhotos = 0;
        // Waits 1.6 s of real time before the next capture, which must fail with the card-full
        // toast and leave five files.
        Thread.sleep(1600);
        view(R.id.button_capture2).performClick();
        waitFor(() -> toast(R.string.toast_card_full).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(5, MyNVTIK.getFileList().getFileItemList().size());
    }

    @Test
    public void withoutACardCaptureOnlyTellsSo() throws Exception {
        camera.cardStatus = "0";
        main = mainScreen(0);
        // With cardStatus "0" the screen toasts no_sdcard on opening, and capture only repeats the
        // toast.
        waitFor(() -> toast(R.string.toast_no_sdcard).equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
        view(R.id.button_capture2).performClick();
        assertEquals(toast(R.string.toast_no_sdcard), ShadowToast.getTextOfLatestToast());
        // cardStatus goes back to "1" before the file list is read, and the list still holds the
        // first four files.
        camera.cardStatus = "1";
        assertEquals(4, MyNVTIK.getFileList().getFileItemList().size());
    }

    @Test
    public void photoSizeIsChosenFromTheCameraMenu() throws Exception {
        open();
        view(R.id.layout_top2).performClick();
        ListView list = ShadowAlertDialog.getLatestAlertDialog().getListView();
        assertEquals(6, list.getAdapter().getCount());
        // Item 2 of the six sizes is "8M"; the camera's 1002 setting becomes "2" and the free
        // count stays 200.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        waitFor(() -> "8M".equals(text(R.id.textView_top_resolution2)));
        assertEquals("2", NVTKitModel.qryDeviceStatus().get("1002"));
        assertEquals("200", text(R.id.textView_top_max_record_time2));
        Thread.sleep(3100);
        view(R.id.layout_top2).performClick();
        // The camera stops before the next choice, so the loading dialog must close on failure,
        // the live view keeps playing and "8M" stays.
        camera.stop();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        waitFor(() -> !loading.isShowing());
        assertTrue(new VlcEngine(main.get()).getMediaPlayer().isPlaying());
        assertEquals("8M", text(R.id.textView_top_resolution2));
    }

    @Test
    public void cameraSwitchToVideoOpensTheRecordScreen() throws Exception {
        open();
        // Event code "22" from the camera makes the screen finish, set MyApp.page to 1 and start a
        // new MainActivity.
        camera.push("22");
        waitFor(() -> main.get().isFinishing());
        assertEquals(1, MyApp.page);
        assertEquals(MainActivity.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
    }
}
