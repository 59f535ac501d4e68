/*
 * Tests the connection screen, the help title screen and MainActivity. Each test reaches its
 * screen through CameraTestBase's handshake or mainScreen, clicks views found by id, and checks
 * the intents started, the toasts shown, the fragments attached and the static lists the handshake
 * fills. The drawer check reads DrawerLayout's private open state by reflection, since views are
 * never drawn here.
 */
package com.tortetec;

import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.tortetec.LuckyCam.LocalFileActivity;
import com.tortetec.mg.R;
import com.tortetec.util.ProfileItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The connection screen, the help titles and the main screen's frame.
 */
public class ConnectionTest extends CameraTestBase {

    @Test
    public void resumeReadsTheCameraAndTheRefusedCheckKeepsTheScreen() throws Exception {
        ConnectionActivity activity = handshake().get();
        // The handshake fills MyApp's movie-size labels and their indices in the camera's order,
        // along with ProfileItem's menus.
        assertEquals(Arrays.asList("1920*1080 30P", "1280*720 30P", "848*480 30P", "640*480 30P"), MyApp.movieList);
        assertEquals(Arrays.asList("0", "1", "2", "3"), MyApp.movieIndexList);
        assertEquals(6, ProfileItem.list_capturesize.size());
        assertEquals("OFF", ProfileItem.list_cyclic_rec.get(0));
        // After the handshake nothing is started and the screen stays open.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void controlsOpenWifiLocalFilesDrawerAndHelp() throws Exception {
        ConnectionActivity activity = handshake().get();
        ShadowActivity shadow = shadowOf(activity);
        // The touch view opens the system Wi-Fi picker, with extras that show its button bar and
        // enable next on connect.
        activity.findViewById(R.id.touch).performClick();
        Intent wifi = shadow.getNextStartedActivity();
        assertEquals("android.net.wifi.PICK_WIFI_NETWORK", wifi.getAction());
        assertTrue(wifi.getBooleanExtra("extra_prefs_show_button_bar", false));
        assertTrue(wifi.getBooleanExtra("wifi_enable_next_on_connect", false));
        for (int tab : new int[]{R.id.rg_recoder2, R.id.rg_photo2}) {
            // The toasts are reset so that each tab's toast is checked on its own.
            ShadowToast.reset();
            activity.findViewById(tab).performClick();
            assertEquals(activity.getString(R.string.toast_introduce), ShadowToast.getTextOfLatestToast());
        }
        for (int local : new int[]{R.id.rg_file2, R.id.set_local}) {
            activity.findViewById(local).performClick();
            Intent intent = shadow.getNextStartedActivity();
            assertEquals(LocalFileActivity.class.getName(), intent.getComponent().getClassName());
            // Both entry points pass connect "0", the connection-screen case in PhoneFilesTest.
            assertEquals("0", intent.getStringExtra("connect"));
        }
        activity.findViewById(R.id.rg_setting2).performClick();
        assertTrue(drawerOpening(activity.findViewById(R.id.drawerContent2)));
        // Opening the drawer also toasts the app version.
        assertEquals(activity.getString(R.string.set_app_version) + "：DVR (1.0)", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.set_help).performClick();
        assertEquals(HelpTitleActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        // A second click on help starts nothing, although the first did.
        activity.findViewById(R.id.set_help).performClick();
        assertNull(shadow.getNextStartedActivity());
        activity.onBackPressed();
        // Back does not leave at once; it shows the exit toast.
        assertEquals(activity.getString(R.string.toast_exit_app), ShadowToast.getTextOfLatestToast());
    }

    /** The drawer was asked to open (views are not drawn here, so its animation never ends). */
    private static boolean drawerOpening(View drawer) throws Exception {
        // The field is private, hence the reflection; a value other than 0 means opening was
        // requested.
        Field openState = DrawerLayout.LayoutParams.class.getDeclaredField("openState");
        openState.setAccessible(true);
        return openState.getInt(drawer.getLayoutParams()) != 0;
    }

    @Test
    public void helpTitlesOpenTheirPanels() {
        HelpTitleActivity activity = Robolectric.buildActivity(HelpTitleActivity.class).setup().get();
        int[] titles = {R.id.help_use1, R.id.help_use2, R.id.help_use3};
        for (int i = 0; i < titles.length; i++) {
            activity.findViewById(titles[i]).performClick();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(AppHelpActivity.class.getName(), intent.getComponent().getClassName());
            // Title i starts AppHelpActivity with type i + 1, so the types are "1", "2" and "3".
            assertEquals(String.valueOf(i + 1), intent.getStringExtra("type"));
        }
        activity.findViewById(R.id.iv_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void mainScreenShowsItsPageHidesItsBarAndBackEndsTheApp() throws Exception {
        ActivityController<MainActivity> main = mainScreen(0);
        assertTrue(main.get().getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof PhotoSetFragment);
        // onEventMainThread is called directly, as an event would be, to hide and then show the
        // tab bar.
        main.get().onEventMainThread("noShow");
        assertEquals(View.GONE, main.get().findViewById(R.id.tab_bar).getVisibility());
        main.get().onEventMainThread("show");
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.tab_bar).getVisibility());
        main.get().findViewById(R.id.rg_recoder2).performClick();
        // Pending transactions are run so the tab's new fragment is attached before the check.
        main.get().getSupportFragmentManager().executePendingTransactions();
        assertTrue(main.get().getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof VideoFragment);
        // A second connection screen is built first; after back sets MyApp.isExit, resuming that
        // screen finishes it too, so the exit also reaches screens left behind.
        ActivityController<ConnectionActivity> connection = Robolectric.buildActivity(ConnectionActivity.class).setup();
        main.get().onBackPressed();
        assertTrue(MyApp.isExit);
        assertTrue(main.get().isFinishing());
        connection.pause().resume();
        assertTrue(connection.get().isFinishing());
    }
}
