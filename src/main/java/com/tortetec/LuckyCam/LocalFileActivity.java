/*
 * Lists the photos or movies kept in the phone's local folders (Util.local_photo_path and
 * Util.local_movie_path), opens a tapped file in a gallery or video screen, and deletes files
 * either by selection or by emptying the current folder. onCreate binds the views, registers a
 * Wi-Fi network receiver and an NVTKitModel event handler, starts a 3-second timer that gates the
 * switch to the camera file list, and queries the card status in the background; onResume then
 * rebuilds the movie list. The choose icon enters a selection mode that hides the title controls
 * and shows the delete bar, and each way out of it shows those controls again. The adapter reports
 * checked items through a listener into mCheckedData, which the delete actions read.
 */
package com.tortetec.LuckyCam;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tortetec.ConnectionActivity;
import com.tortetec.CustomDialogHint;
import com.tortetec.MainActivity;
import com.tortetec.NVTKitModel;
import com.tortetec.album.AlbumListLocalFileAdapter;
import com.tortetec.album.ListItem;
import com.tortetec.base.BaseActivity;
import com.tortetec.util.ToastComon;
import com.tortetec.util.Util;
import com.supercwn.player.GoogleMapActivity;
import com.supercwn.player.SuperVideoDetailsActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LocalFileActivity extends BaseActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {

	/**
	 * Tag for this screen's log lines.
	 */
	private static final String TAG = "LocalFileActivity";

	private ListView listView;

	/**
	 * Hidden in initView, yet still wired to onClick and recoloured with the tabs.
	 */
	private RelativeLayout file_all;

	/**
	 * Title text, hidden while selection mode is on.
	 */
	private TextView fi;
	private RelativeLayout button_photo;

	private RelativeLayout button_movie;
	private ImageView changePhone;

	/**
	 * Bar with the delete controls; visible only in selection mode.
	 */
	private RelativeLayout showDelteAll;
	/**
	 * Items the adapter reports as checked. The listener set in initAllList replaces this
	 * reference with the list the adapter supplies, so after the first callback it is the
	 * adapter's list, not this initial one.
	 */
	private List<ListItem> mCheckedData = new ArrayList<ListItem>();
	private TextView tvDeleteAll;
	/**
	 * mIvBack2 is the back icon shown only in selection mode; onBackPressed tests its visibility
	 * to decide whether to leave selection mode or the screen.
	 */
	private ImageView ivChoose, mIvBack, mIvBack2,dowAll;
	/**
	 * Rebuilt on every initAllList call, so any reference to an older adapter goes stale after a
	 * reload.
	 */
	private AlbumListLocalFileAdapter mCustomListAdapter;
	/**
	 * Shared with the adapter: initAllList clears and refills this same instance, so
	 * onCheckedChanged edits the items the adapter shows.
	 */
	private ArrayList<ListItem> listData = new ArrayList<ListItem>();
 
	/**
	 * Byte count of the last file read by initAllList.
	 */
	private long size;

	/**
	 * Which folder is shown; deleteAllData reads it to choose the folder to empty.
	 */
	private boolean isPhoto = false;

	private CheckBox chooseAll;
	private ImageView chooseAllDelete;
	/**
	 * True while selection mode is on; set when the choose icon is tapped and reset by the delete
	 * dialog.
	 */
	private boolean isShow = false;
	private ToastComon toastComon;
	/**
	 * Runs once for 3 seconds after onCreate and sets canIntent when done.
	 */
	private CountDownTimer timer;
	/**
	 * Stays false until the timer finishes, so the switch to the camera list is refused in the
	 * first 3 seconds.
	 */
	private boolean canIntent = false;
	/**
	 * Time of the last accepted switch tap, used for a 2000 ms debounce; 0 at start, so the first
	 * tap always passes the debounce check.
	 */
	private long lastTimeMillis = 0;
	/**
	 * Taken from the "connect" extra and set to "0" by the receiver on Wi-Fi disconnect; "0"
	 * blocks the camera-list switch and sends back to ConnectionActivity.
	 */
	private String connect;

	/**
	 * initView must run before setListener, since setListener calls methods on the view fields it
	 * fills.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		initView();
		initData();
		initCountDownTimer();
		qryCardState();
		setListener();
	}

	/**
	 * Pairs the analytics pause call with the resume call in onResume.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * All clicks go to the onClick switch, and the select-all box goes to onCheckedChanged.
	 */
	private void setListener() {
		chooseAll.setOnCheckedChangeListener(this);
		chooseAllDelete.setOnClickListener(this);
		button_photo.setOnClickListener(this);
		button_movie.setOnClickListener(this);
		changePhone.setOnClickListener(this);
		tvDeleteAll.setOnClickListener(this);
		ivChoose.setOnClickListener(this);
		mIvBack2.setOnClickListener(this);
		file_all.setOnClickListener(this);
		mIvBack.setOnClickListener(this);
	}

	/**
	 * Runs on a worker thread; only when the status string is exactly "1" does it call
	 * changeMode(2), and any exception from that call is swallowed.
	 */
	private void qryCardState() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String qryCardStatus = NVTKitModel.qryCardStatus();
				if (!TextUtils.isEmpty(qryCardStatus)
						&& "1".equals(qryCardStatus)) {
					try {
						NVTKitModel.changeMode(2);
					} catch (Exception e) {
					}
				}
			}
		}).start();
	}

	/**
	 * Only NETWORK_STATE_CHANGED_ACTION is in the filter, so that is the branch of mReceiver this
	 * registration feeds; onDestroy unregisters it.
	 */
	private void initData() {
		IntentFilter mFilter = new IntentFilter(
				WifiManager.NETWORK_STATE_CHANGED_ACTION);
		// Registered before the handler is set, so disconnect events can update connect from the
		// start.
		registerReceiver(mReceiver, mFilter);
		connect = getIntent().getStringExtra("connect");
		toastComon = ToastComon.createToastConfig();
		NVTKitModel.setWifiEventListener(eventHandler);

	}

	/**
	 * 3000 ms total with 1000 ms ticks; ticks do nothing and only onFinish matters.
	 */
	private void initCountDownTimer() {
		timer = new CountDownTimer(3000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {

			}

			@Override
			public void onFinish() {
				canIntent = true;
			}
		};
		timer.start();
	}

	/**
	 * Binds each view field; dowAll and file_all start hidden.
	 */
	private void initView() {
		chooseAll = (CheckBox) findViewById(R.id.choose_all_delete);
		showDelteAll = (RelativeLayout) findViewById(R.id.show_delete_all);
		button_photo = (RelativeLayout) findViewById(R.id.button_photo);
		chooseAllDelete = (ImageView) findViewById(R.id.delete_all);
		changePhone = (ImageView) findViewById(R.id.change_phone);
		changePhone.setImageResource(R.mipmap.change_to_phone);
		tvDeleteAll = (TextView) findViewById(R.id.tv_delete_all);
		listView = (ListView) findViewById(R.id.custom_list);
		ivChoose = (ImageView) findViewById(R.id.iv_choose);
		mIvBack = (ImageView) findViewById(R.id.iv_back);
		mIvBack2 = (ImageView) findViewById(R.id.iv_back2);
		dowAll = (ImageView) findViewById(R.id.dow_all);
		dowAll.setVisibility(View.GONE);
		fi = (TextView) findViewById(R.id.file);
		fi.setText(R.string.local_file_title);
		button_movie = (RelativeLayout) findViewById(R.id.button_movie);
		file_all = (RelativeLayout) findViewById(R.id.file_all);
		file_all.setVisibility(View.GONE);
	}

	/**
	 * Asks for confirmation, then deletes each checked item on a worker thread and returns to the
	 * UI thread to reload the list and leave selection mode. Cancel leaves selection mode without
	 * touching files.
	 */
	private void deleteChooseData() {
		CustomDialogHint.Builder builder = new CustomDialogHint.Builder(this);
		builder.setMessage(getString(R.string.add_delete_local));
		builder.setTitle(getString(R.string.add_delete_local));
		builder.setPositiveButton(R.string.confirm,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						new Thread(new Runnable() {
							@Override
							public void run() {
								// A name containing the word "JPG" is looked up in the photo
								// folder, any other name in the movie folder; files that no longer
								// exist are skipped.
								for (int i = 0; i < mCheckedData.size(); i++) {
									if (Util.isContainExactWord(mCheckedData
											.get(i).getName(), "JPG")) {
										File photo = new File(Util.local_photo_path
												+ "/"
												+ mCheckedData.get(i).getName());
										if (photo.exists()) {
											photo.delete();
										}

									} else {
										File movie = new File(Util.local_movie_path
												+ "/"
												+ mCheckedData.get(i).getName());
										if (movie.exists()) {
											movie.delete();
										}
									}
								}
								// View changes must run on the main thread, so the cleanup is
								// posted there after the deletions finish.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										isShow = false;
										// onResume reloads the movie folder and builds a new
										// adapter, so the adapter calls that follow act on that
										// new instance.
										onResume();
										mCheckedData.clear();
										mCustomListAdapter.clearCheckedMap();
										mCustomListAdapter
												.notifyDataSetChanged();
										showDelteAll
												.setVisibility(View.GONE);
										mIvBack2.setVisibility(View.GONE);
										file_all.setClickable(true);
										button_movie.setClickable(true);
										button_photo.setClickable(true);
										listView.setEnabled(true);
										mCustomListAdapter
												.noShowCheck();
										changePhone
												.setVisibility(View.VISIBLE);
										ivChoose.setVisibility(View.VISIBLE);
										mIvBack.setVisibility(View.VISIBLE);
										fi.setVisibility(View.VISIBLE);
									}
								});
							}
						}).start();
					}
				});
		// Ends selection mode and clears the checked list; no file is deleted.
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						isShow = false;
						mCheckedData.clear();
						showDelteAll.setVisibility(View.GONE);
						mIvBack2.setVisibility(View.GONE);
						file_all.setClickable(true);
						button_movie.setClickable(true);
						button_photo.setClickable(true);
						listView.setEnabled(true);
						mCustomListAdapter
								.noShowCheck();
						changePhone.setVisibility(View.VISIBLE);
						ivChoose.setVisibility(View.VISIBLE);
						mIvBack.setVisibility(View.VISIBLE);
						fi.setVisibility(View.VISIBLE);
					}
				});
		builder.create().show();
	}

	/**
	 * Confirm empties the whole folder picked by isPhoto, whatever items are checked. The worker
	 * thread only posts a runnable, so deleteAllFiles runs on the main thread.
	 */
	private void deleteAllData() {
		CustomDialogHint.Builder builder = new CustomDialogHint.Builder(this);
		builder.setMessage(R.string.local_delete_all);
		builder.setTitle(R.string.file_delete_all_local);
		builder.setPositiveButton(R.string.confirm,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						new Thread(new Runnable() {
							@Override
							public void run() {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										String path = isPhoto ? Util.local_photo_path
												: Util.local_movie_path;
										File file = new File(path);
										deleteAllFiles(file);
										// Empties the adapter directly instead of rescanning the
										// folder.
										mCustomListAdapter.removeAll();
										mCustomListAdapter.notifyDataSetChanged();
										showDelteAll.setVisibility(View.GONE);
										mIvBack2.setVisibility(View.GONE);
										button_movie.setClickable(true);
										button_photo.setClickable(true);
										listView.setEnabled(true);
										mCustomListAdapter
												.noShowCheck();
										changePhone.setVisibility(View.VISIBLE);
										ivChoose.setVisibility(View.VISIBLE);
										mIvBack.setVisibility(View.VISIBLE);
										fi.setVisibility(View.VISIBLE);
									}
								});
							}
						}).start();
					}
				});
		// Leaves selection mode and keeps every file.
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						showDelteAll.setVisibility(View.GONE);
						mIvBack2.setVisibility(View.GONE);
						button_movie.setClickable(true);
						button_photo.setClickable(true);
						listView.setEnabled(true);
						mCustomListAdapter
								.noShowCheck();
						changePhone.setVisibility(View.VISIBLE);
						ivChoose.setVisibility(View.VISIBLE);
						mIvBack.setVisibility(View.VISIBLE);
						fi.setVisibility(View.VISIBLE);
					}
				});
		builder.create().show();
	}

	/**
	 * Deletes everything under root but not root itself. Example: root/a/b.jpg deletes b.jpg in
	 * the nested call, then a; root stays. For a plain file the recursive call returns at once
	 * because listFiles returns null for a non-directory.
	 */
	void deleteAllFiles(File root) {
		File files[] = root.listFiles();
		// null means root is missing or is not a directory, and then nothing is deleted.
		if (files != null)
			for (File f : files) {
				if (f.isDirectory()) { // 判断是否为文件夹
					deleteAllFiles(f);
					try {
						f.delete();
					} catch (Exception e) {
					}
				} else {
					if (f.exists()) { // 判断是否存在
						deleteAllFiles(f);
						try {
							f.delete();
						} catch (Exception e) {
						}
					}
				}
			}
	}

	/**
	 * Runs after onCreate and each time the screen returns to the front, so coming back always
	 * resets to the movie tab.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Always loads the movie folder and selects its tab. This matches the colours below, where
		// the movie tab gets the selected shade #32303d and the photo tab the unselected #272530.
		isPhoto = false;
		initAllList(false);
		file_all.setBackgroundColor(Color.parseColor("#32303d"));
		button_movie.setBackgroundColor(Color.parseColor("#32303d"));
		button_photo.setBackgroundColor(Color.parseColor("#272530"));
	}

	/**
	 * Routes every click registered in setListener by view id.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only recolours the tabs and sets isPhoto; the list is not reloaded here.
		case R.id.file_all:
			isPhoto = false;
			file_all.setBackgroundColor(Color.parseColor("#32303d"));
			button_movie.setBackgroundColor(Color.parseColor("#272530"));
			button_photo.setBackgroundColor(Color.parseColor("#272530"));

			break;
		// Rescans the photo folder and marks the photo tab as selected.
		case R.id.button_photo:
			isPhoto = true;
			initAllList(isPhoto);
			file_all.setBackgroundColor(Color.parseColor("#272530"));
			button_movie.setBackgroundColor(Color.parseColor("#272530"));
			button_photo.setBackgroundColor(Color.parseColor("#32303d"));
			break;
		case R.id.button_movie:
			isPhoto = false;
			initAllList(isPhoto);
			file_all.setBackgroundColor(Color.parseColor("#272530"));
			button_movie.setBackgroundColor(Color.parseColor("#32303d"));
			button_photo.setBackgroundColor(Color.parseColor("#272530"));

			break;
		// Needs at least one checked item. With the select-all box checked it empties the folder;
		// otherwise it deletes only the checked files.
		case R.id.delete_all:
			if (mCheckedData.size() == 0) {
				toastComon.ToastShow(this, Toast.LENGTH_SHORT,
						getString(R.string.add_delete_not));
				return;
			}
			if (chooseAll.isChecked()) {
				// 全部删除
				deleteAllData();
			} else {
				// 删除选中的文件
				deleteChooseData();
			}
			break;
		// Selection mode needs a non-empty list; the tab buttons are disabled so the folder cannot
		// change while items are checked.
		case R.id.iv_choose:
			if (mCustomListAdapter.getCount() == 0) {
				toastComon.ToastShow(this, Toast.LENGTH_SHORT, R.string.no_file);
				return;
			}
			isShow = true;
			showDelteAll.setVisibility(View.VISIBLE);
			mIvBack2.setVisibility(View.VISIBLE);
			button_movie.setClickable(false);
			button_photo.setClickable(false);
			mCheckedData.clear();
			mCustomListAdapter.showCheck();
			mCustomListAdapter.clearCheckedMap();
			changePhone.setVisibility(View.GONE);
			ivChoose.setVisibility(View.GONE);
			mIvBack.setVisibility(View.GONE);
			fi.setVisibility(View.GONE);
			break;
		// Checks the whole list rather than the checked items before offering to empty the folder.
		case R.id.tv_delete_all:
			if (listData.size() == 0) {
				toastComon.ToastShow(this, Toast.LENGTH_SHORT,
						getString(R.string.add_delete_not));
				return;
			}
			deleteAllData();
			break;
		case R.id.iv_back2:
			checkBoxBack();
			break;
		case R.id.iv_back:
			backActivity();
			break;
		// Switches to the camera's file list unless Wi-Fi is marked down ("0"). Example: a tap 1.5
		// s after onCreate passes the 2000 ms check (lastTimeMillis is 0) but canIntent is still
		// false, so it toasts; a tap at 4 s opens ListActivity and finishes this screen.
		case R.id.change_phone:

			if ("0".equals(connect)) {
				return;
			}
			Log.e(TAG, "当前时间:" + canIntent);
			long currentTime = System.currentTimeMillis();
			// A tap within 2000 ms of the last accepted one is ignored without a message.
			if (currentTime - lastTimeMillis > 2000) {
				if (canIntent) {
					timer.cancel();
					lastTimeMillis = currentTime;
					Intent intent = new Intent();
					intent.setClass(LocalFileActivity.this, ListActivity.class);
					startActivity(intent);
					this.finish();
				} else {
					toastComon.ToastShow(this, Toast.LENGTH_SHORT, R.string.qucik_opera);
					return;
				}
			}
			break;
		}
	}

	/**
	 * Leaves selection mode: clears the checked list, hides the delete bar and shows the title
	 * controls again.
	 */
	private void checkBoxBack() {
		mCheckedData.clear();
		showDelteAll.setVisibility(View.GONE);
		mIvBack2.setVisibility(View.GONE);
		button_movie.setClickable(true);
		button_photo.setClickable(true);
		listView.setEnabled(true);
		mCustomListAdapter
				.noShowCheck();
		changePhone.setVisibility(View.VISIBLE);
		ivChoose.setVisibility(View.VISIBLE);
		mIvBack.setVisibility(View.VISIBLE);
		fi.setVisibility(View.VISIBLE);
	}

	/**
	 * Goes back to ConnectionActivity when connect is "0", otherwise to MainActivity, and finishes
	 * this screen.
	 */
	private void backActivity() {
		Class<?> targetClass = "0".equals(connect) ? ConnectionActivity.class : MainActivity.class;
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), targetClass);
		startActivity(intent);
		finish();
	}

	/**
	 * The select-all box sets or clears the isChoose flag on every item in listData and redraws
	 * the list.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isCheckAll) {
		switch (buttonView.getId()) {
		case R.id.choose_all_delete:
			if (isCheckAll) {
				for (int i = 0; i < listData.size(); i++) {
					listData.get(i).setIsChoose(true);
				}
				mCustomListAdapter.notifyDataSetChanged();
			} else {
				for (int i = 0; i < listData.size(); i++) {
					listData.get(i).setIsChoose(false);
				}
				mCustomListAdapter.notifyDataSetChanged();
			}
			break;
	}
		}

	/**
	 * Builds one ListItem per entry in the folder, filling only the name and a size from
	 * FileInputStream.available(); if reading fails the size stays "". Then it rebinds a new
	 * adapter and the item click handler.
	 */
	private void initAllList(boolean isPhoto) {
		String path = isPhoto ? Util.local_photo_path : Util.local_movie_path;
		File file = new File(path);
		
		File[] array = file.listFiles();
		String[] filess = file.list();
		final List<ListItem> list = new ArrayList<ListItem>();
		if (filess != null) {
			for (int i = 0; i < filess.length; i++) {
				ListItem item = new ListItem();
				item.setUrl("");
				item.setName(filess[i]);
				item.setFpath("");
				item.setTime("");
				item.setSize("");
				// try-with-resources closes each stream even when available() throws.
				try (FileInputStream in = new FileInputStream(array[i])) {
					size = in.available();
					item.setSize("" + size);
				} catch (Exception e) {
					e.printStackTrace();
				}
				list.add(item);
				// Sorts by name in descending order after each add, so "B.MP4" comes before
				// "A.MP4".
				Collections.sort(list, new ComparatorTime());
			}
		}
		final ListView listView = (ListView) findViewById(R.id.custom_list);
		// Refills the shared list in place rather than replacing it, so code holding listData sees
		// the new items.
		listData.clear();
		listData.addAll(list);
		mCustomListAdapter = new AlbumListLocalFileAdapter(this, listData);
		mCustomListAdapter.paixu();
		/**
		 * 设置可以删除本地文件
		 */
		mCustomListAdapter
				.setOnCheckedDataListener(new AlbumListLocalFileAdapter.OnCheckedDataListener() {
					// A null report keeps the previous checked list.
					public void checkedData(List<ListItem> checkedData) {
						if (checkedData != null) {
							mCheckedData = checkedData;
						}
					}

				});
		listView.setAdapter(mCustomListAdapter);
		// A name containing "JPG" opens GalleryActivity with the photo path and list position. Any
		// other name opens a video screen chosen by locale: SuperVideoDetailsActivity for country
		// "CN", otherwise GoogleMapActivity.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ListItem listItem = (ListItem) listView
						.getItemAtPosition(position);
				Log.e(TAG,
						"本地地址:" + Util.local_movie_path + "/"
								+ listItem.getName());
				if (Util.isContainExactWord(listItem.getName(), "JPG")) {
					Intent intent = new Intent(LocalFileActivity.this,
							GalleryActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("name", listItem.getName());
					bundle.putString("url", Util.local_photo_path + "/"
							+ listItem.getName());
					bundle.putString("type", "local");
					bundle.putInt("position", position);
					intent.putExtras(bundle);
					startActivity(intent);
				} else {
					Intent intent = null;
					if ("CN".equals(getResources().getConfiguration().locale
							.getCountry())) {
						intent = new Intent(LocalFileActivity.this,
								SuperVideoDetailsActivity.class);
					} else {
						intent = new Intent(LocalFileActivity.this,
								GoogleMapActivity.class);
					}
					Bundle bundle = new Bundle();
					bundle.putString("name", listItem.getName());
					bundle.putString("type", "local");
					bundle.putString("local", "local");
					bundle.putString("url", Util.local_movie_path + "/"
							+ listItem.getName());
					intent.putExtras(bundle);
					startActivity(intent);
				}

			}
		});

		// Full alpha (255) marks the shown tab and alpha 100 dims the other.
		if (isPhoto) {
			button_photo.getBackground().setAlpha(255);
			button_movie.getBackground().setAlpha(100);
		} else {
			button_photo.getBackground().setAlpha(100);
			button_movie.getBackground().setAlpha(255);
		}
	}

	class ComparatorTime implements Comparator<ListItem> {

		/**
		 * Compares the names in reverse order, which gives a descending alphabetical sort by file
		 * name.
		 */
		@Override
		public int compare(ListItem item1, ListItem item2) {
			return item2.getName().compareTo(item1.getName());
		}

	}

	/**
	 * On a network DISCONNECTED state it sets connect to "0", which blocks the camera-list switch
	 * and changes where back goes. On CONNECTED it only reads the SSID.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(WifiManager.RSSI_CHANGED_ACTION)) {// signal
																				// strength
																				// changed
			} else if (intent.getAction().equals(
					WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
				System.out.println("4网络状态改变");
				NetworkInfo info = intent
						.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				if (info.getState().equals(NetworkInfo.State.DISCONNECTED)) {

					connect = "0";
				} else if (info.getState().equals(NetworkInfo.State.CONNECTED)) {

					WifiManager wifiManager = (WifiManager) context
							.getSystemService(Context.WIFI_SERVICE);
					WifiInfo wifiInfo = wifiManager.getConnectionInfo();
					String name = wifiInfo.getSSID();

				}
			} else if (intent.getAction().equals(
					WifiManager.WIFI_STATE_CHANGED_ACTION)) {
				int wifiState = intent.getIntExtra(
						WifiManager.EXTRA_WIFI_STATE,
						WifiManager.WIFI_STATE_DISABLED);
				if (wifiState == WifiManager.WIFI_STATE_DISABLED) {
					System.out.println("系统关闭wifi");
				} else if (wifiState == WifiManager.WIFI_STATE_ENABLED) {
					System.out.println("系统开启wifi");
				}
			}
		}
	};

	@SuppressLint("NewApi")
	private Handler eventHandler = new Handler() {

		// Reads every message from NVTKitModel through msg.obj.toString(). Messages containing
		// "qwer" or "SocketHBModel" are ignored.
		@Override
		public void handleMessage(Message msg) {
			final String messageString = msg.obj.toString();
			Log.e(TAG, "本地文件夹界面信息" + messageString);
			if (Util.isContainExactWord(messageString, "qwer")) {
				return;
			}
			if (Util.isContainExactWord(messageString, "SocketHBModel")) {
				if (Util.isContainExactWord(messageString, "on")) {
					return;
				} else if (Util.isContainExactWord(messageString, "off")) {
					return;
				}
			} else {
				// Any of these five codes makes the switch icon unclickable; nothing in this file
				// makes it clickable again.
				if ((messageString.equals(String.valueOf(6))
						|| messageString.equals(String.valueOf(3))
						|| messageString.equals(String.valueOf(7))
						|| messageString.equals(String.valueOf(-1001)) || messageString
							.equals(String.valueOf(-1002)))) {
					changePhone.setClickable(false);
				}
			}
		}

	};

	/**
	 * Unregisters the receiver from initData and drops any pending handler messages.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
	   if(eventHandler != null){
		eventHandler.removeCallbacksAndMessages(null);
	   }
	}

	/**
	 * In selection mode, back leaves selection mode instead of leaving the screen.
	 */
	@Override
	public void onBackPressed() {
		if(mIvBack2.getVisibility() == View.VISIBLE){
			checkBoxBack();
		}else{
		backActivity();
		}
	}

}
