/*
 * showPage puts a new VideoFragment or PhotoSetFragment in the main content with this activity as
 * its listener. It stores the page in MyApp.page, so this screen reopens on the same page while
 * the process lives. The fragments report back through onFragmentInteraction, which keeps the
 * recording flag that bars leaving the record screen. They also send EventBus strings that hide or
 * show the tab bar. Registration with EventBus in onCreate is paired with unregister in onDestroy.
 */
package com.tortetec;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Toast;

import com.tortetec.LuckyCam.ListActivity;
import com.tortetec.LuckyCam.LocalFileActivity;
import com.tortetec.mg.R;
import com.tortetec.util.ToastComon;
import com.ypy.eventbus.EventBus;

/**
 * The camera's main screen, opened once the handshake passes: the record screen (MyApp.page 1) or
 * the photo screen (page 0), with the bottom tabs and the side drawer.
 */
public class MainActivity extends FragmentActivity implements View.OnLayoutChangeListener, View.OnClickListener,
        VideoFragment.OnFragmentInteractionListener, PhotoSetFragment.OnFragmentInteractionListener {

    private Fragment fragment;
    private boolean isRecording;
    private ToastComon mToastComon;
    private DrawerLayout drawerLayout;
    private View drawerContent;
    private View tabBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mToastComon = ToastComon.createToastConfig();
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout2);
        // The drawer cannot be swiped open; only the settings tab opens it, in code.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        drawerContent = findViewById(R.id.drawerContent2);
        tabBar = findViewById(R.id.tab_bar);
        for (int id : new int[]{R.id.rg_recoder2, R.id.rg_photo2, R.id.rg_file2, R.id.rg_setting2, R.id.set_local, R.id.set_help}) {
            findViewById(id).setOnClickListener(this);
        }
        EventBus.getDefault().register(this);
        showPage(MyApp.page);
    }

    /** Shows the record screen for page 1, the photo screen for page 0. */
    private void showPage(int page) {
        MyApp.page = page;
        // A fresh fragment is built on each switch, so nothing carries over from the previous
        // screen.
        fragment = page == 1 ? new VideoFragment(this, this) : new PhotoSetFragment(this, this);
        getSupportFragmentManager().beginTransaction().replace(R.id.main_content, fragment).commit();
        markTab();
    }

    private void markTab() {
        ((RadioButton) findViewById(MyApp.page == 1 ? R.id.rg_recoder2 : R.id.rg_photo2)).setChecked(true);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rg_recoder2:
                if (MyApp.page != 1) {
                    showPage(1);
                }
                break;
            case R.id.rg_photo2:
                if (isRecording) {
                    mToastComon.ToastShow(this, Toast.LENGTH_SHORT, R.string.toast_stop_record);
                } else if (MyApp.page != 0) {
                    showPage(0);
                }
                break;
            case R.id.rg_file2:
                // This screen is finished so that it is not left beneath the file list.
                startActivity(new Intent(this, ListActivity.class));
                finish();
                break;
            case R.id.rg_setting2:
                drawerLayout.openDrawer(drawerContent);
                break;
            case R.id.set_local:
                startActivity(new Intent(this, LocalFileActivity.class).putExtra("connect", "1"));
                finish();
                break;
            case R.id.set_help:
                startActivity(new Intent(this, HelpTitleActivity.class));
                break;
        }
        // Every click ends by re-checking the current page's tab. Tabs that open other screens or
        // the drawer, and a refused switch to photo while recording, therefore leave the radio
        // group on the page still in view.
        markTab();
    }

    @Override
    public void onFragmentInteraction(Interaction interaction) {
        if (interaction.type == 1) {
            // Only type 1 changes state here; the values that other types carry are ignored by
            // this screen.
            isRecording = interaction.isRecording;
        }
    }

    /**
     * Layout changes go to the current fragment, which must implement OnLayoutChangeListener,
     * because both fragment types are cast to it.
     */
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight,
                               int oldBottom) {
        ((View.OnLayoutChangeListener) fragment).onLayoutChange(v, left, top, right, bottom, oldLeft, oldTop, oldRight,
                oldBottom);
    }

    /** The fragments hide the tabs ("noShow") while the landscape overlay is hidden, and show them ("show"). */
    public void onEventMainThread(String message) {
        // Other strings on the bus, such as the download dialog's "success" and "finish", fall
        // through with no effect.
        if ("noShow".equals(message)) {
            tabBar.setVisibility(View.GONE);
        } else if ("show".equals(message)) {
            tabBar.setVisibility(View.VISIBLE);
        }
    }

    /** Leaves the app: the connection screen below finishes when it sees isExit. */
    @Override
    public void onBackPressed() {
        MyApp.isExit = true;
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
