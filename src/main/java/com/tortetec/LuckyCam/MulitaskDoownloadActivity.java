/*
 * Screen for multi-file downloads. onCreate inflates muti_download, takes the "url" and "name"
 * string-list extras from the launching intent, and gives the down_recycler list a vertical
 * LinearLayoutManager.
 */
package com.tortetec.LuckyCam;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.tortetec.Bean.MediaFile;
import com.tortetec.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class MulitaskDoownloadActivity extends BaseActivity {

	ArrayList<String> urlList = new ArrayList<String>();
	ArrayList<String> nameList = new ArrayList<String>();
	private List<MediaFile> datas = new ArrayList<MediaFile>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.muti_download);
		// These extras replace the empty starting lists and are null if the intent lacks them.
		urlList = getIntent().getStringArrayListExtra("url");
		nameList = getIntent().getStringArrayListExtra("name");

		RecyclerView recyclerView = (RecyclerView) findViewById(R.id.down_recycler);

		recyclerView.setLayoutManager(new LinearLayoutManager(this));

	}
}
