/*
 * The name extra labels the screen and the url extra picks the source: an http address is fetched
 * and decoded on a worker thread, and anything else is decoded as a local file path.
 */
package com.tortetec.LuckyCam;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortetec.base.BaseActivity;
import com.tortetec.util.HttpUtilXml;

import java.io.InputStream;

/**
 * Shows one photo: a file on the phone, or one on the camera fetched by its URL.
 */
public class GalleryActivity extends BaseActivity {

	private ImageView photo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallery);
		photo = (ImageView) findViewById(R.id.gallery_photo);
		((TextView) findViewById(R.id.file)).setText(getIntent().getStringExtra("name"));
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		final String url = getIntent().getStringExtra("url");
		if (url.startsWith("http")) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try (InputStream in = HttpUtilXml.getXML(url)) {
						final Bitmap bitmap = BitmapFactory.decodeStream(in);
						// The bitmap is set on the UI thread because views may only be touched
						// there; a stream that BitmapFactory cannot decode gives null, which
						// clears the image.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								photo.setImageBitmap(bitmap);
							}
						});
					} catch (Exception e) {
						// A failed fetch only logs, leaving the image empty.
						e.printStackTrace();
					}
				}
			}).start();
		} else {
			photo.setImageBitmap(BitmapFactory.decodeFile(url));
		}
	}
}
