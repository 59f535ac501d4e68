/*
 * Checks ListActivity end to end: each test reaches it through the main screen's file tab, waits
 * for its rows, then clicks, checks boxes and answers dialogs as a user would. Results are read
 * both from the screen and from the camera itself through MyNVTIK.getFileList, so a delete that
 * changed only the list would fail. Rows come from the adapter's getView, and every asynchronous
 * step, from loading to thumbnails and downloads, is awaited with waitFor before any assertion.
 */
package com.tortetec;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.supercwn.player.GoogleMapActivity;
import com.tortetec.LuckyCam.GalleryActivity;
import com.tortetec.LuckyCam.ListActivity;
import com.tortetec.LuckyCam.LocalFileActivity;
import com.tortetec.album.AlbumListAdapter;
import com.tortetec.album.ListItem;
import com.tortetec.mg.R;
import com.tortetec.util.MyNVTIK;
import com.tortetec.util.Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The camera's files, opened from the main screen's file tab, against the camera stand-in.
 */
public class CameraFilesTest extends CameraTestBase {
    /**
     * Sorted by name, descending, with JPG and MP4 alternating: indexes 0 and 2 are photos, 1 and
     * 3 are movies, and 3 is the locked file.
     */
    private static final String[] NEWEST_FIRST = {"2024_0131_101500_002.JPG", "2024_0131_101000_002.MP4",
            "2024_0131_100500_001.JPG", "2024_0131_100000_001.MP4"};
    /**
     * Replaced by each open, so the helpers below always act on the latest screen.
     */
    private ListActivity activity;

    /** The camera's files as the file tab opens them; waits for count rows when count > 0. */
    private ListActivity open(int count) throws Exception {
        ActivityController<MainActivity> main = mainScreen(1);
        // The tab click only records the intent; the activity is built by hand, after the main
        // screen is paused and stopped as a real switch would do.
        main.get().findViewById(R.id.rg_file2).performClick();
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        main.pause().stop();
        activity = Robolectric.buildActivity(ListActivity.class, intent).setup().get();
        if (count > 0) {
            // A full row count, a click listener and a camera listener together mean the list has
            // loaded and is wired; tests that expect an empty list pass 0 and skip this wait.
            waitFor(() -> adapter().getCount() == count && list().getOnItemClickListener() != null && camera.listeners() > 0);
        }
        return activity;
    }

    private ListView list() {
        return (ListView) activity.findViewById(R.id.custom_list);
    }

    private AlbumListAdapter adapter() {
        return (AlbumListAdapter) list().getAdapter();
    }

    private View row(int position) {
        // A null convertView builds a fresh row each time, so checks see what the adapter binds
        // from its data, never a recycled view.
        return adapter().getView(position, null, list());
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private void check(int... positions) {
        for (int position : positions) {
            row(position).findViewById(R.id.item_check).performClick();
        }
    }

    /**
     * Resolves a string resource so it can be compared with ShadowToast's text.
     */
    private String toast(int text) {
        return activity.getString(text);
    }

    /**
     * Asks the camera directly, apart from the screen; a failed request returns null, and the test
     * fails here.
     */
    private int cameraFiles() {
        return MyNVTIK.getFileList().getFileItemList().size();
    }

    /** The scroll stopping with the first count rows in sight. */
    private void scrollStops(int count) {
        // Calls the list's scroll listener directly with the first count of count rows visible,
        // then reports the scroll as idle.
        AbsListView.OnScrollListener listener = shadowOf(list()).getOnScrollListener();
        listener.onScroll(list(), 0, count, count);
        listener.onScrollStateChanged(list(), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    @Test
    public void listShowsTheCardNewestFirstWithTabsAndThumbnails() throws Exception {
        open(4);
        // Opening the list must leave the camera in mode 2.
        assertEquals(2, camera.mode());
        assertArrayEquals(NEWEST_FIRST, names(list()));
        View row = row(0);
        assertEquals("2024/01/31 10:15:00", ((TextView) row.findViewById(R.id.item_time)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.item_lock).getVisibility());
        // Row 3 holds the file whose ATTR is 33, so only that row shows the lock.
        assertEquals(View.VISIBLE, row(3).findViewById(R.id.item_lock).getVisibility());
        scrollStops(4);
        // Waits on the last row's flag, then checks that each thumbnail file on disk has content.
        waitFor(() -> ((ListItem) adapter().getItem(3)).isImageDownload());
        for (String name : NEWEST_FIRST) {
            assertTrue(new File(Util.local_thumbnail_path, name).length() > 0);
        }
        assertTrue(((ImageView) row(0).findViewById(R.id.item_thumbnail)).getDrawable() instanceof BitmapDrawable);
        File cached = new File(Util.local_thumbnail_path, NEWEST_FIRST[1]);
        // If the overwritten thumbnail is unchanged after the movie tab's scroll, existing
        // thumbnails are not fetched again; the 300 ms sleep gives such a fetch time to happen.
        Files.write(cached.toPath(), "cached".getBytes());
        click(R.id.button_movie);
        waitFor(() -> adapter().getCount() == 2);
        // The movie tab keeps only the MP4 rows, still newest first.
        assertArrayEquals(new String[]{NEWEST_FIRST[1], NEWEST_FIRST[3]}, names(list()));
        scrollStops(2);
        Thread.sleep(300);
        assertEquals("cached", new String(Files.readAllBytes(cached.toPath())));
        click(R.id.button_photo);
        // The photo tab shows only the two JPG rows.
        waitFor(() -> adapter().getCount() == 2 && names(list())[0].endsWith("JPG") && names(list())[1].endsWith("JPG"));
    }

    @Test
    public void withoutAWorkingCardTheListStaysEmpty() throws Exception {
        // A card status of "0" must give the no-card toast and "3024" the card-error toast; either
        // way the list stays empty, and choosing with no rows only shows a toast, without the
        // selection bar.
        camera.cardStatus = "0";
        open(0);
        waitFor(() -> toast(R.string.toast_no_sdcard).equals(ShadowToast.getTextOfLatestToast()));
        click(R.id.iv_choose);
        assertEquals(toast(R.string.no_file), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.show_delete_all).getVisibility());
        camera.cardStatus = "3024";
        open(0);
        waitFor(() -> toast(R.string.card_err).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void photosOpenInTheGalleryAndVideosInThePlayer() throws Exception {
        open(4);
        list().performItemClick(row(0), 0, 0);
        Intent photo = shadowOf(activity).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), photo.getComponent().getClassName());
        // Photos open in GalleryActivity, at the device address plus /CARDV/PHOTO/ and the file
        // name.
        assertEquals("http://" + Util.getDeciceIP() + "/CARDV/PHOTO/" + NEWEST_FIRST[0], photo.getStringExtra("url"));
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, photo).setup().get();
        assertEquals(NEWEST_FIRST[0], ((TextView) gallery.findViewById(R.id.file)).getText().toString());
        waitFor(() -> ((ImageView) gallery.findViewById(R.id.gallery_photo)).getDrawable() instanceof BitmapDrawable);
        list().performItemClick(row(3), 3, 3);
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(GoogleMapActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("http://" + Util.getDeciceIP() + "/CARDV/MOVIE/" + NEWEST_FIRST[3], video.getStringExtra("url"));
        // Videos pass the camera-side path with backslashes, the raw ATTR and SIZE strings and the
        // type "list" on to the player.
        assertEquals("A:\\CARDV\\MOVIE\\" + NEWEST_FIRST[3], video.getStringExtra("path"));
        assertEquals("33", video.getStringExtra("attr"));
        assertEquals("300000", video.getStringExtra("size"));
        assertEquals("list", video.getStringExtra("type"));
        TextView player = (TextView) ((FrameLayout) Robolectric.buildActivity(GoogleMapActivity.class, video).setup().get()
                .findViewById(android.R.id.content)).getChildAt(0);
        // The player's first content view must be a TextView whose text begins with the file name.
        assertTrue(player.getText().toString().startsWith(NEWEST_FIRST[3]));
    }

    @Test
    public void selectionChecksRowsAndTheBackArrowLeavesIt() throws Exception {
        open(4);
        click(R.id.iv_choose);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.show_delete_all).getVisibility());
        // While selecting, the tab buttons stop taking clicks.
        assertFalse(activity.findViewById(R.id.button_photo).isClickable());
        ((CheckBox) activity.findViewById(R.id.choose_all_delete)).setChecked(true);
        for (int i = 0; i < 4; i++) {
            CheckBox check = (CheckBox) row(i).findViewById(R.id.item_check);
            assertTrue(check.isChecked());
            assertEquals(View.VISIBLE, check.getVisibility());
        }
        // The back arrow must undo all three: the bar is hidden, the tabs are clickable again and
        // the boxes are gone.
        click(R.id.iv_back2);
        assertEquals(View.GONE, activity.findViewById(R.id.show_delete_all).getVisibility());
        assertTrue(activity.findViewById(R.id.button_photo).isClickable());
        assertEquals(View.GONE, row(0).findViewById(R.id.item_check).getVisibility());
    }

    @Test
    public void deleteAsksAndSparesLockedFiles() throws Exception {
        open(4);
        click(R.id.iv_choose);
        click(R.id.delete_all);
        // Deleting with nothing checked only shows a toast.
        assertEquals(toast(R.string.add_delete_not), ShadowToast.getTextOfLatestToast());
        check(0);
        click(R.id.delete_all);
        // Cancelling the dialog must leave the card untouched.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(4, cameraFiles());
        click(R.id.iv_choose);
        check(0, 3);
        click(R.id.delete_all);
        answer(DialogInterface.BUTTON_POSITIVE);
        // One locked file among the checked ones refuses the whole delete, so the unlocked row 0
        // survives too.
        waitFor(() -> toast(R.string.choose_lock).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(4, cameraFiles());
        click(R.id.iv_choose);
        check(0);
        click(R.id.delete_all);
        answer(DialogInterface.BUTTON_POSITIVE);
        // With only row 0 checked, the delete goes through: three rows are left and three files
        // stay on the card.
        waitFor(() -> adapter().getCount() == 3);
        assertEquals(Arrays.asList(NEWEST_FIRST).subList(1, 4), Arrays.asList(names(list())));
        assertEquals(3, cameraFiles());
        click(R.id.button_photo);
        waitFor(() -> adapter().getCount() == 1);
        // On the photo tab, whose one row is the remaining JPG, delete-all empties the list, and
        // the card keeps the two movies.
        click(R.id.tv_delete_all);
        answer(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> adapter().getCount() == 0);
        assertEquals(2, cameraFiles());
    }

    @Test
    public void downloadBringsTheCheckedFilesToThePhone() throws Exception {
        open(4);
        click(R.id.iv_choose);
        click(R.id.dow_all);
        // Downloading with nothing checked only shows a toast.
        assertEquals(toast(R.string.add_dow_file), ShadowToast.getTextOfLatestToast());
        // Two photos and one movie: rows 0, 1 and 2.
        check(0, 1, 2);
        Dialog dialog;
        DownloadAdapter2 rows;
        synchronized (camera) { // the camera answers no download until the last one is cancelled
            click(R.id.dow_all);
            dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog instanceof DownloadListDailog);
            rows = (DownloadAdapter2) ((RecyclerView) dialog.findViewById(R.id.down_recycler)).getAdapter();
            assertEquals(3, rows.getItemCount());
            // The holder for row 2 is bound by hand so that its cancel button can be clicked while
            // the camera is held.
            DownloadAdapter2.ViewHolder last = rows.createViewHolder(new FrameLayout(activity), 2);
            rows.bindViewHolder(last, 2);
            last.itemView.findViewById(R.id.down_cancel).performClick();
            activity.onEventMainThread("notfinish");
        }
        waitFor(() -> !dialog.isShowing());
        List<String> states = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            DownloadAdapter2.ViewHolder holder = rows.createViewHolder(new FrameLayout(activity), i);
            rows.bindViewHolder(holder, i);
            states.add(((TextView) holder.itemView.findViewById(R.id.down_start)).getText() + " "
                    + ((TextView) holder.itemView.findViewById(R.id.down_current)).getText());
        }
        // The two finished rows must read Done 100% and the cancelled one Cancelled 0%.
        assertEquals(Arrays.asList("Done 100%", "Done 100%", "Cancelled 0%"), states);
        // The photo must arrive as long as the card's copy, the movie must land in the movie
        // folder at 200000 bytes, and the cancelled photo must leave no file.
        assertEquals(new File(folder.getRoot(), "card/CARDV/PHOTO/" + NEWEST_FIRST[0]).length(),
                new File(Util.local_photo_path, NEWEST_FIRST[0]).length());
        assertEquals(200000, new File(Util.local_movie_path, NEWEST_FIRST[1]).length());
        assertFalse(new File(Util.local_photo_path, NEWEST_FIRST[2]).exists());
    }

    @Test
    public void leavingWaitsForTheStartTimer() throws Exception {
        open(4);
        activity.onBackPressed();
        // Within the first 3 s after opening, both back and the phone tab only show the
        // quick-operation toast.
        assertEquals(toast(R.string.qucik_opera), ShadowToast.getTextOfLatestToast());
        // Reset so that the next assertion sees a new toast, not this one.
        ShadowToast.reset();
        click(R.id.change_phone);
        assertEquals(toast(R.string.qucik_opera), ShadowToast.getTextOfLatestToast());
        // Advances main-looper time past the 3 s, so leaving is allowed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        click(R.id.change_phone);
        assertEquals(LocalFileActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        open(4);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        click(R.id.iv_back);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cameraCodesReloadGoBackOrLeave() throws Exception {
        open(4);
        // Empties the card of every file it lets be deleted; code 9 must then reload the list to
        // the single file left.
        NVTKitModel.delAllDeviceFile();
        camera.push("9");
        waitFor(() -> adapter().getCount() == 1);
        // Lets the same 3 s pass that leaving needs in leavingWaitsForTheStartTimer, before code
        // 10 sends the screen back to MainActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        camera.push("10");
        waitFor(() -> activity.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Only one file remains, so these opens wait for one row; code -1002 and a dropped Wi-Fi
        // each close the screen.
        open(1);
        camera.push("-1002");
        waitFor(() -> activity.isFinishing());
        open(1);
        wifiDisconnects();
        waitFor(() -> activity.isFinishing());
    }
}
