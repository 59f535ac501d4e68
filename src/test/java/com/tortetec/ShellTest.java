/*
 * Runs under Robolectric with no camera. Each test builds its own activity or context, drives a
 * screen, a dialog, an adapter or the polling helper, and checks the result through views, started
 * intents or the shadow alarm manager. help() builds AppHelpActivity for a given type extra.
 * WifiDirectActivity serves as the host context for the dialog and adapter tests, and
 * PollingService gives the alarm a real service class to point at. The tests share no state.
 */
package com.tortetec;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tortetec.Bean.DownloadListItem;
import com.tortetec.Bean.MediaFile;
import com.tortetec.LuckyCam.MulitaskDoownloadActivity;
import com.tortetec.LuckyCam.PollingUtils;
import com.tortetec.mg.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The given screens, dialogs and helpers that need no camera.
 */
@RunWith(RobolectricTestRunner.class)
public class ShellTest {

    /**
     * A null type leaves the extra out, so the activity is also tested with no type at all.
     */
    private static AppHelpActivity help(String type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppHelpActivity.class);
        if (type != null) {
            intent.putExtra("type", type);
        }
        // setup() takes the activity through create, start and resume, so its views already
        // reflect the intent.
        return Robolectric.buildActivity(AppHelpActivity.class, intent).setup().get();
    }

    @Test
    public void appHelpShowsThePanelOfItsTypeAndBackCloses() {
        int[] panels = {R.id.show_version1, R.id.show_version2, R.id.show_version3};
        String[] types = {"1", "2", "3", null};
        // The last title repeats app_use3 because a missing type is expected to show the third
        // title and panel.
        int[] titles = {R.string.app_use1, R.string.app_use2, R.string.app_use3, R.string.app_use3};
        for (int t = 0; t < types.length; t++) {
            AppHelpActivity activity = help(types[t]);
            for (int p = 0; p < panels.length; p++) {
                // Exactly one panel is visible: for t from 0 to 2 it is panel t, and Math.min
                // sends the missing type (t of 3) to panel 2.
                assertEquals(p == Math.min(t, 2) ? View.VISIBLE : View.GONE, activity.findViewById(panels[p]).getVisibility());
            }
            assertEquals(activity.getString(titles[t]), ((TextView) activity.findViewById(R.id.file)).getText().toString());
        }
        AppHelpActivity activity = help("1");
        activity.findViewById(R.id.iv_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void plainScreensOpen() {
        // isShown holds only when the view and all of its ancestors are visible, so this confirms
        // the screen came up.
        assertTrue(Robolectric.buildActivity(WifiDirectActivity.class).setup().get().getWindow().getDecorView().isShown());
        // One download URL with its name. The loop below also opens the screen with no extras, so
        // missing lists must not stop it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MulitaskDoownloadActivity.class)
                .putStringArrayListExtra("url", new ArrayList<>(Arrays.asList("http://a/x.MP4")))
                .putStringArrayListExtra("name", new ArrayList<>(Arrays.asList("x.MP4")));
        for (ActivityController<MulitaskDoownloadActivity> controller : Arrays.asList(
                Robolectric.buildActivity(MulitaskDoownloadActivity.class, intent),
                Robolectric.buildActivity(MulitaskDoownloadActivity.class))) {
            MulitaskDoownloadActivity activity = controller.setup().get();
            // Both launches must end with the list set up with a LinearLayoutManager.
            assertTrue(((RecyclerView) activity.findViewById(R.id.down_recycler)).getLayoutManager() instanceof LinearLayoutManager);
        }
    }

    @Test
    public void commonDialogAppliesWhatWasSetAndShowsProgress() {
        // The dialog needs an activity context, so a set-up WifiDirectActivity hosts it.
        CommonDialog dialog = new CommonDialog(Robolectric.buildActivity(WifiDirectActivity.class).setup().get());
        dialog.setTitle("Title");
        dialog.setMessage("Message");
        dialog.setMax(150);
        final boolean[] cancelled = {false};
        dialog.setOnClickCancel(new CommonDialog.MyOnClickListener() {
            @Override
            public void MyOnclick() {
                cancelled[0] = true;
            }
        });
        dialog.show();
        // Progress is set after show(), and the main looper is idled so that any posted view
        // updates land before the views are read.
        dialog.setProgress(37);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Title", ((TextView) dialog.findViewById(R.id.hint_title)).getText().toString());
        assertEquals("Message", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        ProgressBar bar = (ProgressBar) dialog.findViewById(R.id.progress);
        assertEquals(150, bar.getMax());
        assertEquals(37, bar.getProgress());
        // 37 of 150 is 24.67 percent, and it shows as 25%, so the percent is not truncated, which
        // would give 24%.
        assertEquals("25%", ((TextView) dialog.findViewById(R.id.progress_percent)).getText().toString());
        dialog.findViewById(R.id.cancel_button).performClick();
        assertTrue(cancelled[0]);
    }

    @Test
    public void downloadRowsShowNamePercentAndStateAndHandOnCancel() {
        Context context = Robolectric.buildActivity(WifiDirectActivity.class).setup().get();
        List<DownloadListItem> items = new ArrayList<>();
        // Five items, one for each state from 0 to 4, with progress 0, 20, 40, 60 and 80.
        for (int state = 0; state <= 4; state++) {
            MediaFile file = new MediaFile();
            file.setName("file" + state);
            DownloadListItem item = new DownloadListItem(file);
            item.setState(state);
            item.setProgress(state * 20);
            items.add(item);
        }
        DownloadAdapter2 adapter = new DownloadAdapter2(context, items);
        final int[] cancelled = {-1};
        adapter.setOnDownloadCancelListener(new DownloadAdapter2.OnDownloadCancelListener() {
            @Override
            public void onCancel(int position) {
                cancelled[0] = position;
            }
        });
        // The state strings are in state order, so row n must show states[n].
        int[] states = {R.string.wait_download, R.string.downloding_download, R.string.cancel_dd, R.string.finish_download,
                R.string.download_failure};
        // The holders are made without a RecyclerView, so a bare FrameLayout serves as their
        // parent.
        FrameLayout parent = new FrameLayout(context);
        for (int position = 0; position < items.size(); position++) {
            // createViewHolder and bindViewHolder are RecyclerView.Adapter's public methods that
            // call onCreateViewHolder and onBindViewHolder, so each row is built as a list would
            // build it.
            DownloadAdapter2.ViewHolder holder = adapter.createViewHolder(parent, adapter.getItemViewType(position));
            adapter.bindViewHolder(holder, position);
            View row = holder.itemView;
            assertEquals("file" + position, ((TextView) row.findViewById(R.id.down_name)).getText().toString());
            assertEquals(position * 20 + "%", ((TextView) row.findViewById(R.id.down_current)).getText().toString());
            assertEquals(position * 20, ((ProgressBar) row.findViewById(R.id.down_progress)).getProgress());
            assertEquals(context.getString(states[position]), ((TextView) row.findViewById(R.id.down_start)).getText().toString());
            // The cancel button shows only for states 0 and 1, waiting and downloading.
            assertEquals(position <= 1 ? View.VISIBLE : View.GONE, row.findViewById(R.id.down_cancel).getVisibility());
            // performClick runs the listener even on a view that is gone, so every row is expected
            // to pass its own position to onCancel.
            row.findViewById(R.id.down_cancel).performClick();
            assertEquals(position, cancelled[0]);
        }
    }

    @Test
    public void pollingSetsAndCancelsARepeatingAlarm() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        long before = SystemClock.elapsedRealtime();
        // The interval is given in seconds: 30 becomes 30000 ms.
        PollingUtils.startPollingService(context, 30, PollingService.class, "poll");
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME, alarm.getType());
        assertEquals(30000, alarm.getIntervalMs());
        // The first trigger must not come before the start time, which is read from the same
        // elapsed-realtime clock the alarm type uses.
        assertTrue(alarm.getTriggerAtMs() >= before);
        // The pending intent must start PollingService with the given action.
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("poll", intent.getAction());
        assertEquals(PollingService.class.getName(), intent.getComponent().getClassName());
        // Stopping with the same class and action cancels the alarm, so none is left scheduled.
        PollingUtils.stopPollingService(context, PollingService.class, "poll");
        assertNull(alarms.getNextScheduledAlarm());
    }

    /** A service for the alarm to start. */
    public static class PollingService extends android.app.IntentService {
        public PollingService() {
            // IntentService uses this name for its worker thread.
            super("poll");
        }

        @Override
        protected void onHandleIntent(Intent intent) {
        }
    }
}
