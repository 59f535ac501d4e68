/*
 * Shows one of three help panels, chosen by the "type" intent extra, with a matching title, and
 * closes when the back icon is tapped. onCreate does all the setup in one pass: it binds the
 * views, fills the hint texts, then makes one panel visible. onResume and onPause only forward
 * lifecycle events to the Umeng MobclickAgent analytics.
 */
package com.tortetec;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortetec.base.BaseActivity;
import com.tortetec.mg.R;
import com.umeng.analytics.MobclickAgent;

public class AppHelpActivity extends BaseActivity {

    private RelativeLayout information1;
    private RelativeLayout information2;
    private RelativeLayout information3;
    private String type;
    
    private TextView help1Hint1;
    private TextView help1Hint2;
    private TextView help1Hint3;
    
    private TextView help2Hint2;
    
    private ImageView back;
    private TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_help);
        // "type" is null when the extra is missing. The equals calls below are made on the
        // literal, so a null value falls through to the third panel.
        type = getIntent().getStringExtra("type");
        information1 = (RelativeLayout) findViewById(R.id.show_version1);
        information2 = (RelativeLayout) findViewById(R.id.show_version2);
        information3 = (RelativeLayout) findViewById(R.id.show_version3);
        
        help1Hint1 = (TextView) findViewById(R.id.hint1);
        help1Hint2 = (TextView) findViewById(R.id.hint222);
        help1Hint3 = (TextView) findViewById(R.id.hint3);
        
        // Each hint gets eight leading spaces to indent its first line. All four hints are filled
        // whatever the type, because only panel visibility depends on it.
        help1Hint1.setText("        "+getString(R.string.app_help1));
        help1Hint2.setText("        "+getString(R.string.app_help12));
        help1Hint3.setText("        "+getString(R.string.app_help13));
        
        help2Hint2 = (TextView) findViewById(R.id.hint2);
        help2Hint2.setText("        "+getString(R.string.app_help2));

        
        title = (TextView) findViewById(R.id.file);
        // "1" shows panel 1, "2" shows panel 2, and any other value, including an absent extra,
        // shows panel 3.
        if ("1".equals(type)) {
            title.setText(getString(R.string.app_use1));
            information1.setVisibility(View.VISIBLE);
        } else if ("2".equals(type)) {
            title.setText(getString(R.string.app_use2));
            information2.setVisibility(View.VISIBLE);
        } else {
            title.setText(getString(R.string.app_use3));
            information3.setVisibility(View.VISIBLE);
        }

        back = (ImageView) findViewById(R.id.iv_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause below, so the analytics session covers the time this
        // screen is in the foreground.
        MobclickAgent.onResume(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
