/*
 * Drives MainActivity's record screen (VideoFragment) and its bottom bar against the camera field
 * of CameraTestBase, checking the results through the views and through the camera's side. Each
 * test opens the screen with open(), and shown() waits until the fragment has its view, shows the
 * camera's remaining record time and is connected to the camera's notify socket; only after that
 * do pushed button codes reach the app. press() pushes such a code and waits for its effect.
 * setting() reads the value NVTKitModel keeps for a command number, and icon() and resource()
 * compare images by the resource they were loaded from.
 */
package com.tortetec;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortetec.LuckyCam.ListActivity;
import com.tortetec.LuckyCam.LocalFileActivity;
import com.tortetec.mg.R;
import com.tortetec.util.MyNVTIK;
import com.tortetec.util.ProfileItem;
import com.tortetec.util.Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The record screen and the main screen's bar, against the camera stand-in.
 */
public class RecordScreenTest extends CameraTestBase {
    /**
     * The activity under test. open() sets it, and the bar test replaces it with a plainly built
     * MainActivity once the first one has finished.
     */
    private ActivityController<MainActivity> main;

    /** The record screen, once it has read the camera's state. */
    private VideoFragment open() throws Exception {
        // The controller is kept so the helpers below and the tests all reach the same activity.
        main = mainScreen(1);
        return shown();
    }

    /** The record screen shown, once it has read the camera's state and listens to it. */
    private VideoFragment shown() throws Exception {
        // 01:06:40 is 4000 seconds. CameraStandIn answers 2009 with CARD_BYTES 8,000,000,000
        // divided by the 2,000,000 bytes per second of size 0 while nothing records, so this text
        // shows the camera's state has been read. A listener count above zero means that codes
        // sent by press() will be delivered.
        waitFor(() -> fragment() instanceof VideoFragment && fragment().getView() != null
                && "01:06:40".equals(text(R.id.textView_top_max_record_time)) && camera.listeners() > 0);
        return fragment();
    }

    private VideoFragment fragment() {
        // The cast has no check, so callers must know that a VideoFragment is in main_content.
        return (VideoFragment) main.get().getSupportFragmentManager().findFragmentById(R.id.main_content);
    }

    private View view(int id) {
        return fragment().getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private static int resource(Drawable drawable) {
        // Robolectric records the resource id a drawable was created from, so icons and
        // backgrounds are compared by id rather than by their pixels.
        return shadowOf(drawable).getCreatedFromResId();
    }

    private int icon(int id) {
        return resource(((ImageView) view(id)).getDrawable());
    }

    private static String setting(String cmd) {
        // Map.get gives null when NVTKitModel holds no value for that command number.
        return NVTKitModel.qryDeviceStatus().get(cmd);
    }

    /** Presses a button on the camera and lets the screen act on it. */
    private void press(String code, java.util.concurrent.Callable<Boolean> done) throws Exception {
        // push only writes to the sockets connected at that moment, and the app handles the event
        // on its own time, so each press waits for a visible effect instead of checking at once.
        camera.push(code);
        waitFor(done);
    }

    private boolean playing() {
        // Having no player yet counts as not playing.
        return new VlcEngine(main.get()).getMediaPlayer() != null && new VlcEngine(main.get()).getMediaPlayer().isPlaying();
    }

    private boolean recording() {
        // The visibility of the record timer is the test's sign that the screen believes it is
        // recording.
        return view(R.id.timer).getVisibility() == View.VISIBLE;
    }

    @Test
    public void recordScreenShowsTheCameraStateAndItsLiveView() throws Exception {
        // Set before opening so the screen's first read already sees it; the battery_half icon
        // expected below follows from this value.
        camera.battery = "2";
        open();
        assertEquals(1, camera.mode());
        // The live view surface is the frame's first child, and the player must render into that
        // same SurfaceView.
        SurfaceView surface = (SurfaceView) ((FrameLayout) view(R.id.video_surface_frame)).getChildAt(0);
        // The player comes up after the fragment shows, so the test waits for it before checking
        // its surface and media.
        waitFor(() -> new VlcEngine(main.get()).getMediaPlayer() != null);
        assertSame(surface, new VlcEngine(main.get()).getMediaPlayer().getVLCVout().getVideoView());
        assertEquals(Util.movie_url, new VlcEngine(main.get()).getMediaPlayer().getMedia().getLocation());
        assertTrue(new VlcEngine(main.get()).getMediaPlayer().isPlaying());
        assertEquals(R.mipmap.battery_half, resource(view(R.id.imageView_battery).getBackground()));
        assertEquals(View.VISIBLE, view(R.id.sdcard).getVisibility());
        // 1920*1080 30P is size 0 of CameraStandIn's 3030 list with its fixed frame rate of 30,
        // matching the 2002 default of 0.
        assertEquals("1920*1080 30P", text(R.id.textView_top_resolution));
        assertEquals(R.mipmap.open_song, icon(R.id.open_song));
        assertEquals(View.VISIBLE, view(R.id.iv_change_double).getVisibility());
    }

    @Test
    public void cameraButtonsStartAndStopRecordingAndSetTheSound() throws Exception {
        open();
        // Code 1 is expected to start recording: the timer shows, and the app's 2016 value turns
        // to 1.
        press("1", this::recording);
        assertEquals("1", setting("2016"));
        assertEquals(View.VISIBLE, view(R.id.image_onRecord).getVisibility());
        press("2", () -> !recording());
        assertEquals("0", setting("2016"));
        press("5", () -> icon(R.id.open_song) == R.mipmap.close_song);
        press("4", () -> icon(R.id.open_song) == R.mipmap.open_song);
        ((TextView) view(R.id.textView_top_max_record_time)).setText("00:00:00");
        // A tick is called directly on the test thread and must return within half a second; after
        // that, the blanked text must be replaced, either by the tick or soon after it.
        long tick = System.nanoTime();
        Chronometer timer = (Chronometer) view(R.id.timer);
        timer.getOnChronometerTickListener().onChronometerTick(timer);
        assertTrue(System.nanoTime() - tick < 500_000_000);
        waitFor(() -> !"00:00:00".equals(text(R.id.textView_top_max_record_time)));
        // Code -9 is expected only to show the slow card toast.
        press("-9", () -> main.get().getString(R.string.slow_sdcard).equals(ShadowToast.getTextOfLatestToast()));
        // Recording starts again so that -11 can be seen to stop it, show the card full toast and
        // reset 2016 to 0.
        press("1", this::recording);
        press("-11", () -> !recording());
        assertEquals(main.get().getString(R.string.toast_card_full), ShadowToast.getTextOfLatestToast());
        assertEquals("0", setting("2016"));
        // Code 7 is expected to close the activity, so it comes last.
        press("7", () -> main.get().isFinishing());
    }

    @Test
    public void sensorChangeReadsTheSizesAgain() throws Exception {
        open();
        // The record size is changed without the screen knowing, so the old text stays until code
        // 8 makes the screen read the sizes again; 640*480 is index 3 of CameraStandIn's list.
        NVTKitModel.setMovieRecordSize("3");
        press("8", () -> "640*480 30P".equals(text(R.id.textView_top_resolution)));
    }

    @Test
    public void resolutionIsChosenFromTheCameraSizesButNotWhileRecording() throws Exception {
        open();
        // layout_top opens the size chooser, which lists 4 entries, one for each CameraStandIn
        // movie size.
        view(R.id.layout_top).performClick();
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // Robolectric reports items only for dialogs built from an item array, so a list backed by
        // an adapter is counted through its ListView instead.
        assertEquals(4, dialog.getItems() == null ? ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getCount() : dialog.getItems().length);
        // Item 1 is 1280*720. At CameraStandIn's 1,000,000 bytes per second for that size, the
        // card holds 8000 seconds, shown as 02:13:20, and the live view must be playing again
        // after the change.
        dialog.clickOnItem(1);
        waitFor(() -> "02:13:20".equals(text(R.id.textView_top_max_record_time)));
        assertEquals("1280*720 30P", text(R.id.textView_top_resolution));
        assertEquals("1", setting("2002"));
        assertTrue(new VlcEngine(main.get()).getMediaPlayer().isPlaying());
        // A click right after a change is expected to give the too-quick toast, and a click while
        // recording gives the stop-record toast.
        view(R.id.layout_top).performClick();
        assertEquals(main.get().getString(R.string.qucik_opera), ShadowToast.getTextOfLatestToast());
        press("1", this::recording);
        view(R.id.layout_top).performClick();
        assertEquals(main.get().getString(R.string.toast_stop_record), ShadowToast.getTextOfLatestToast());
        press("2", () -> !recording());
        // Waits past three seconds so the next click is not refused like the earlier quick one.
        Thread.sleep(3100);
        view(R.id.layout_top).performClick();
        // The camera stops answering before item 0 is chosen. The loading dialog must still show,
        // then close with the player playing, and the resolution text keeps 1280*720.
        camera.stop();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        waitFor(() -> !loading.isShowing() && playing());
        assertEquals("1280*720 30P", text(R.id.textView_top_resolution));
    }

    @Test
    public void soundButtonFlipsTheCameraSound() throws Exception {
        open();
        // Each click flips the icon; the test expects 0 with the closed icon and 1 with the open
        // one, read back under 2007.
        view(R.id.open_song).performClick();
        waitFor(() -> icon(R.id.open_song) == R.mipmap.close_song);
        assertEquals("0", setting("2007"));
        view(R.id.open_song).performClick();
        waitFor(() -> icon(R.id.open_song) == R.mipmap.open_song);
        assertEquals("1", setting("2007"));
    }

    @Test
    public void doubleViewStepsThroughItsOptionsAndWraps() throws Exception {
        // Asks for 3028 with par=2 through NVTKitModel before the screen opens. CameraStandIn
        // lists three options for 3028, so 2 is the last, and the later clicks show the wrap to 0
        // and then 1.
        NVTKitModel.customFunctionForCommand(MyNVTIK.url(3028) + "&par=2");
        open();
        // The option list is emptied before the first click; that click must still show the
        // loading dialog and end with the player playing.
        ProfileItem.list_double_index.clear();
        view(R.id.iv_change_double).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        waitFor(() -> !loading.isShowing() && playing());
        // The profile is read again before the clicks that are expected to step from 2 to 0 and
        // then to 1.
        new ProfileItem().get_pofile();
        Thread.sleep(3600);
        view(R.id.iv_change_double).performClick();
        waitFor(() -> "0".equals(setting("3028")));
        Thread.sleep(3600);
        view(R.id.iv_change_double).performClick();
        waitFor(() -> "1".equals(setting("3028")));
    }

    @Test
    public void snapshotWhileRecording() throws Exception {
        open();
        press("1", this::recording);
        view(R.id.iv_recording_photo).performClick();
        waitFor(() -> main.get().getString(R.string.toast_cut_photo).equals(ShadowToast.getTextOfLatestToast()));
        // Five is the four sample files CameraStandIn puts on its card plus the one photo taken
        // while recording.
        assertEquals(5, MyNVTIK.getFileList().getFileItemList().size());
    }

    @Test
    public void barSwitchesScreensAndOpensFilesAndTheDrawer() throws Exception {
        open();
        // The photo tab is expected to put the camera in mode 0 and show a PhotoSetFragment.
        // Coming back waits in shown() again before mode 1 is checked.
        main.get().findViewById(R.id.rg_photo2).performClick();
        waitFor(() -> camera.mode() == 0);
        assertTrue(main.get().getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof PhotoSetFragment);
        main.get().findViewById(R.id.rg_recoder2).performClick();
        shown();
        assertEquals(1, camera.mode());
        // While recording, the photo tab is refused with the stop-record toast, and the record
        // screen stays.
        press("1", this::recording);
        main.get().findViewById(R.id.rg_photo2).performClick();
        assertEquals(main.get().getString(R.string.toast_stop_record), ShadowToast.getTextOfLatestToast());
        assertTrue(fragment() instanceof VideoFragment);
        // Help starts HelpTitleActivity and keeps the main screen. Local files starts
        // LocalFileActivity with connect set to 1 and finishes the main screen.
        main.get().findViewById(R.id.rg_setting2).performClick();
        main.get().findViewById(R.id.set_help).performClick();
        assertEquals(HelpTitleActivity.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
        assertFalse(main.get().isFinishing());
        main.get().findViewById(R.id.set_local).performClick();
        android.content.Intent local = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(LocalFileActivity.class.getName(), local.getComponent().getClassName());
        assertEquals("1", local.getStringExtra("connect"));
        assertTrue(main.get().isFinishing());
        // The finished activity is torn down, and a fresh one is built straight from Robolectric
        // rather than through open(), since the files tab is expected to leave at once for
        // ListActivity and finish.
        main.pause().stop().destroy();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.rg_file2).performClick();
        assertEquals(ListActivity.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.get().isFinishing());
    }
}
