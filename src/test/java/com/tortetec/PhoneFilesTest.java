/*
 * Tests LocalFileActivity, the screen listing files saved on the phone, in both of its entries:
 * from the connection screen with connect "0" and from the main screen's drawer with connect "1".
 * phoneFiles writes two videos to Util.local_movie_path and copies two photos from the camera's
 * card folder to Util.local_photo_path. open builds the activity and stores its controller and
 * instance in fields that list, adapter and click read, so open must run before them. The tests
 * check list order and sizes, what each item starts, the choose-and-delete flow with its dialog,
 * and where back and change_phone lead with and without the camera.
 */
package com.tortetec;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.supercwn.player.SuperVideoDetailsActivity;
import com.tortetec.LuckyCam.GalleryActivity;
import com.tortetec.LuckyCam.ListActivity;
import com.tortetec.LuckyCam.LocalFileActivity;
import com.tortetec.album.AlbumListLocalFileAdapter;
import com.tortetec.album.ListItem;
import com.tortetec.mg.R;
import com.tortetec.util.Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The phone's files, from the connection screen (connect "0") and the main screen's drawer (connect "1").
 */
public class PhoneFilesTest extends CameraTestBase {
    /**
     * Kept so that tests can pause and resume the screen.
     */
    private ActivityController<LocalFileActivity> controller;
    private LocalFileActivity activity;

    /** Files on the phone: two videos and two photos, each name's bytes as its content. */
    private void phoneFiles() throws Exception {
        for (String name : new String[]{"2024_0131_100000_001.MP4", "2024_0131_101000_002.MP4"}) {
            // Each video is zero bytes, name length × 100 long: a 24-character name gives 2400
            // bytes.
            Files.write(new File(Util.local_movie_path, name).toPath(), new byte[name.length() * 100]);
        }
        for (String name : new String[]{"2024_0131_100500_001.JPG", "2024_0131_101500_002.JPG"}) {
            // The photos come from the card folder the CameraStandIn was given, so the gallery has
            // a bitmap to decode.
            Files.copy(new File(folder.getRoot(), "card/CARDV/PHOTO/" + name).toPath(), new File(Util.local_photo_path, name).toPath());
        }
    }

    /** The phone's files as the connection screen's file tab opens them. */
    private LocalFileActivity fromConnectionScreen() throws Exception {
        ConnectionActivity connection = handshake().get();
        connection.findViewById(R.id.rg_file2).performClick();
        // The tab click only records an intent, which open turns into a running activity.
        return open(shadowOf(connection).getNextStartedActivity());
    }

    /** The phone's files as the main screen's drawer opens them. */
    private LocalFileActivity fromMainScreen() throws Exception {
        // The files are written before the screen opens, so its first listing sees them.
        phoneFiles();
        ActivityController<MainActivity> main = mainScreen(1);
        main.get().findViewById(R.id.rg_setting2).performClick();
        main.get().findViewById(R.id.set_local).performClick();
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        // The main screen is paused and stopped, as it is when the file screen covers it.
        main.pause().stop();
        return open(intent);
    }

    private LocalFileActivity open(Intent intent) {
        controller = Robolectric.buildActivity(LocalFileActivity.class, intent).setup();
        return activity = controller.get();
    }

    private ListView list() {
        return (ListView) activity.findViewById(R.id.custom_list);
    }

    private AlbumListLocalFileAdapter adapter() {
        return (AlbumListLocalFileAdapter) list().getAdapter();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    @Test
    public void listsTheMovieFolderNewestFirstAndThePhotoTab() throws Exception {
        phoneFiles();
        fromConnectionScreen();
        // The movie tab is shown first, newest name first.
        assertArrayEquals(new String[]{"2024_0131_101000_002.MP4", "2024_0131_100000_001.MP4"}, names(list()));
        View row = adapter().getView(0, null, list());
        // The size column shows the byte count: 24 × 100 = 2400.
        assertEquals(String.valueOf("2024_0131_101000_002.MP4".length() * 100),
                ((TextView) row.findViewById(R.id.item_size)).getText().toString());
        // Counts this process's open descriptors through /proc before 20 tab switches, which read
        // 40 files; growth must stay under 10.
        int descriptors = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 10; i++) {
            click(R.id.button_photo);
            click(R.id.button_movie);
        }
        assertTrue(new File("/proc/self/fd").list().length < descriptors + 10); // 40 files read
        click(R.id.button_photo);
        assertArrayEquals(new String[]{"2024_0131_101500_002.JPG", "2024_0131_100500_001.JPG"}, names(list()));
        // Every file and then the movie folder itself are removed, so both tabs must come up
        // empty, including one whose folder no longer exists.
        for (String path : new String[]{Util.local_photo_path, Util.local_movie_path}) {
            for (File file : new File(path).listFiles()) {
                file.delete();
            }
        }
        new File(Util.local_movie_path).delete();
        click(R.id.button_photo);
        assertEquals(0, adapter().getCount());
        click(R.id.button_movie);
        assertEquals(0, adapter().getCount());
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void photosOpenInTheGalleryAndVideosInThePlayer() throws Exception {
        phoneFiles();
        fromConnectionScreen();
        click(R.id.button_photo);
        // Position 0 on the photo tab is the newest photo, and its full path goes to the gallery
        // as "url".
        list().performItemClick(null, 0, 0);
        Intent photo = shadowOf(activity).getNextStartedActivity();
        assertEquals(Util.local_photo_path + "/2024_0131_101500_002.JPG", photo.getStringExtra("url"));
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, photo).setup().get();
        assertTrue(((ImageView) gallery.findViewById(R.id.gallery_photo)).getDrawable() instanceof BitmapDrawable);
        gallery.findViewById(R.id.iv_back).performClick();
        assertTrue(gallery.isFinishing());
        click(R.id.button_movie);
        // Position 1 on the movie tab is the older video, started in the player with its path, its
        // name and type "local".
        list().performItemClick(null, 1, 1);
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(SuperVideoDetailsActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(Util.local_movie_path + "/2024_0131_100000_001.MP4", video.getStringExtra("url"));
        assertEquals("2024_0131_100000_001.MP4", video.getStringExtra("name"));
        assertEquals("local", video.getStringExtra("type"));
        click(R.id.button_photo);
        list().performItemClick(null, 0, 0);
        // After a photo is opened, pausing and resuming brings the screen back on the movie tab,
        // so delete-all removes only the videos and both photos stay.
        controller.pause().resume(); // back from the gallery, on the movie tab
        click(R.id.iv_choose);
        click(R.id.tv_delete_all);
        answer(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> new File(Util.local_movie_path).list().length == 0);
        assertEquals(2, new File(Util.local_photo_path).list().length);
    }

    @Test
    public void selectedFilesAreDeletedAfterAsking() throws Exception {
        phoneFiles();
        fromConnectionScreen();
        click(R.id.delete_all);
        // Deleting with nothing chosen only toasts.
        assertEquals(activity.getString(R.string.add_delete_not), ShadowToast.getTextOfLatestToast());
        click(R.id.iv_choose);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.show_delete_all).getVisibility());
        activity.onBackPressed();
        // Back while choosing leaves choice mode and does not leave the screen.
        assertEquals(View.GONE, activity.findViewById(R.id.show_delete_all).getVisibility());
        assertNull(shadowOf(activity).getNextStartedActivity());
        click(R.id.iv_choose);
        // Row 0's box is checked through a view from the adapter; answering no leaves both videos
        // in place.
        adapter().getView(0, null, list()).findViewById(R.id.item_check).performClick();
        click(R.id.delete_all);
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, new File(Util.local_movie_path).list().length);
        click(R.id.iv_choose);
        adapter().getView(0, null, list()).findViewById(R.id.item_check).performClick();
        click(R.id.delete_all);
        answer(DialogInterface.BUTTON_POSITIVE);
        // Answering yes deletes row 0, the newest video, leaving 100000_001; waitFor is needed
        // because the list updates only once the main looper runs.
        waitFor(() -> adapter().getCount() == 1);
        assertArrayEquals(new String[]{"2024_0131_100000_001.MP4"}, new File(Util.local_movie_path).list());
        click(R.id.button_photo);
        click(R.id.iv_choose);
        ((CheckBox) activity.findViewById(R.id.choose_all_delete)).setChecked(true);
        click(R.id.delete_all);
        answer(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> adapter().getCount() == 0);
        assertEquals(0, new File(Util.local_photo_path).list().length);
        assertEquals(1, new File(Util.local_movie_path).list().length);
    }

    @Test
    public void withoutTheCameraTheScreenLeadsBackToTheConnectionScreen() throws Exception {
        // phoneFiles is not called here, so the list is empty and choosing only toasts no_file.
        fromConnectionScreen();
        click(R.id.iv_choose);
        assertEquals(activity.getString(R.string.no_file), ShadowToast.getTextOfLatestToast());
        // Three seconds of looper time pass before the next click; in the camera case a sooner
        // click gives only the qucik_opera toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        click(R.id.change_phone);
        // With connect "0" change_phone starts nothing, and back returns to the connection screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
        click(R.id.iv_back);
        assertEquals(ConnectionActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withTheCameraTheScreenSwitchesToTheCameraFiles() throws Exception {
        fromMainScreen();
        // Waits until the camera reports mode 2 after the screen opens.
        waitFor(() -> camera.mode() == 2);
        click(R.id.change_phone);
        // A change_phone click right away only toasts qucik_opera; after three seconds the same
        // click starts ListActivity and finishes this screen.
        assertEquals(activity.getString(R.string.qucik_opera), ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        click(R.id.change_phone);
        assertEquals(ListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // Reopened with connect "1", back leads to the main screen, but after a Wi-Fi disconnect
        // it leads to the connection screen.
        open(new Intent().putExtra("connect", "1"));
        click(R.id.iv_back);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        open(new Intent().putExtra("connect", "1"));
        wifiDisconnects();
        click(R.id.iv_back);
        assertEquals(ConnectionActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
