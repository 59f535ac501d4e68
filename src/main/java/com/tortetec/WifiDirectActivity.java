/*
 * Shows the activity_wifi_direct layout on creation and adds no other behavior beyond what
 * BaseActivity provides.
 */
package com.tortetec;

import android.os.Bundle;

import com.tortetec.base.BaseActivity;
import com.tortetec.mg.R;

public class WifiDirectActivity extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_direct);
    }
}
