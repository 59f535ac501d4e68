/*
 * Stand-in for an outside video player: it plays nothing and shows the name and location of the
 * file it was opened with.
 */
package com.supercwn.player;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class SuperVideoDetailsActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(getIntent().getStringExtra("name") + "\n" + getIntent().getStringExtra("url"));
        setContentView(text);
    }
}
