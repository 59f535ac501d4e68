/*
 * Three help titles open AppHelpActivity with a type extra of "1", "2" or "3", one per title, and
 * the back arrow finishes the screen.
 */
package com.tortetec;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.tortetec.base.BaseActivity;
import com.tortetec.mg.R;

/**
 * The help titles; each opens its help panel.
 */
public class HelpTitleActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_title);
        findViewById(R.id.help_use1).setOnClickListener(this);
        findViewById(R.id.help_use2).setOnClickListener(this);
        findViewById(R.id.help_use3).setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        String type;
        switch (view.getId()) {
            case R.id.help_use1:
                type = "1";
                break;
            case R.id.help_use2:
                type = "2";
                break;
            case R.id.help_use3:
                type = "3";
                break;
            // Only the back arrow reaches here, and it closes the screen without opening a help
            // panel.
            default:
                finish();
                return;
        }
        // This screen is not finished, so it stays beneath the help panel.
        startActivity(new Intent(this, AppHelpActivity.class).putExtra("type", type));
    }
}
