/*
 * Lists the media files stored on a connected camera device, lets the user filter them to all
 * files, photos or videos, select entries, delete them on the device or queue them for download,
 * and open one for viewing. onResume checks the card status on the single-thread executor and,
 * when the card is usable, calls NVTKitModel.changeMode(2) and posts message 1 to handler, which
 * reloads through initAllFile. initAllFile and initAllList fetch the device file list through the
 * adapter's add(Runnable), refill the shared listData and rebind the item click handler on the UI
 * thread. Selection mode is entered through ivChoose and left through clickDialogeButton or the
 * matching resets in each dialog, while checked items reach mCheckedData through the adapter
 * listener. Leaving is blocked until the timer started in onResume sets canIntent, and losing
 * Wi-Fi or certain device event codes close the notify socket and finish the activity.
 */
package com.tortetec.LuckyCam;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mediaCut.view.CustomDialog;
import com.tortetec.Bean.DownloadBean;
import com.tortetec.Bean.MediaFile;
import com.tortetec.CustomDialogHint;
import com.tortetec.DownloadListDailog;
import com.tortetec.MainActivity;
import com.tortetec.MyApp;
import com.tortetec.NVTKitModel;
import com.tortetec.album.AlbumListAdapter;
import com.tortetec.album.ListItem;
import com.tortetec.util.FileItem;
import com.tortetec.util.MyNVTIK;
import com.tortetec.util.ParseResult;
import com.tortetec.util.ToastComon;
import com.tortetec.util.Util;
import com.supercwn.player.GoogleMapActivity;
import com.supercwn.player.SuperVideoDetailsActivity;
import com.umeng.analytics.MobclickAgent;
import com.ypy.eventbus.EventBus;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Activity state is spread across the fields below: listData feeds the adapter, mCheckedData
 * tracks the selection, and canIntent, isShow and isLoading are flags that the click handlers and
 * worker tasks read and write.
 */
public class ListActivity extends Activity {
	private static final String TAG = "ListActivity";
	AlertDialog alertDialog;
	AlertDialog.Builder builder;
	private DownloadFileFromURL MovieDownloadFileFromURL;
	/**
	 * Three-second gate built in initViews but started only in onResume once the card is usable;
	 * its onFinish sets canIntent, which the back button, the back icon and the switch-to-local
	 * icon all check before navigating.
	 */
	private CountDownTimer timer;

	private TextView fi, down, textView;
	private ImageView change_phone, ivAll, ivVideo, ivPhoto, mIvBack, mIvBack2, ivChoose, chooseAllDelete, dowAll;
	private CheckBox chooseAll;
	private RelativeLayout file_all, button_photo, button_movie, showDelteAll;
	private ListView listView;
	private RelativeLayout.LayoutParams layoutBottomParams;
	private CustomDialog dialog;
	private AlbumListAdapter mCustomListAdapter;
	private DownloadFileFromURL downloadFileFromURL;
	private ProgressDialog pDialog, pausedialog, psDialog;
	/**
	 * Dialog id passed to showDialog and dismissDialog by DownloadFileFromURL and matched in
	 * onCreateDialog; it is the only id onCreateDialog builds a dialog for.
	 */
	public static final int progress_bar_type = 0;
	private File cancleFile;
	/**
	 * isLoading keeps setLoading2 from showing the CustomDialog again while it is already up;
	 * isFirst is not read in the code shown here.
	 */
	private boolean isLoading = false, isFirst = true;
	/**
	 * Timestamps of the last accepted switch-to-local click and back-icon click; a click arriving
	 * within 3000 ms and 2000 ms of those respectively is dropped, and each is updated only when
	 * navigation actually happens.
	 */
	private long lastTimeMillis = 0L, lastTimeMillis2 = 0L;
	private String url, url2, result, savePath, name;
	/**
	 * Passed to the adapter constructor together with listData; initAllList clears it before each
	 * filtered load.
	 */
	private List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

	private boolean isPause = false;
	private boolean isPhoto;
	/**
	 * True while selection mode is on; it also picks the larger bottom margin in setListViewParams
	 * and stops taps from opening files in the handler that initAllFile installs.
	 */
	private boolean isShow = false;
	/**
	 * Holds the current selection; the adapter's OnCheckedDataListener replaces this reference
	 * with the adapter's own list, so clearing it here clears whatever list the adapter last
	 * handed over.
	 */
	private ArrayList<ListItem> mCheckedData = new ArrayList<>();
	/**
	 * The same instance is given to the adapter, so clear and addAll here change what the list
	 * shows once notifyDataSetChanged is called.
	 */
	private ArrayList<ListItem> listData = new ArrayList<>();

	/**
	 * Current filter: 0 all files, 1 videos, 2 photos; deleteData uses it to choose which loader
	 * refreshes the list afterwards.
	 */
	private int jungleDeleteAll = 0;

	private ToastComon toastComon;

	/**
	 * One worker thread, so the card query in onResume and the delete jobs run one after another
	 * in submission order.
	 */
	ExecutorService single = Executors.newSingleThreadExecutor();

	private TextView tvDeleteAll;

	// 为true时忽略列表项点击
	private boolean hintDownMenu = false;
	// 是否显示wifi无连接弹框
	private boolean noWifi = false;

	// 滑动时首个可见位置及可见数量
	private int mFirstPosition = -1, mVisibleCount = -1;
	// 是否允许离开列表界面
	private boolean canIntent = false;
	// 下载文件数量
	private int dowSize;

	// 待下载的文件数据
	private List<MediaFile> datas = new ArrayList<>();
	/**
	 * urlList and nameList are appended to by getDownloadData, copied into MyApp.URLIST and
	 * MyApp.NAMELIST by dow, and cleared only when the "finish" event arrives.
	 */
	ArrayList<String> urlList = new ArrayList<String>();
	ArrayList<String> nameList = new ArrayList<String>();
	RecyclerView recyclerView;
	DownloadBean downloadBean;
	// 下载列表弹框
	private DownloadListDailog mDownloadListDialog = null;
	/**
	 * Created on the main thread, so message 1, posted from onResume's worker, runs initAllFile on
	 * the main thread after a 200 ms sleep.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				initAllFile();
			}
		};
	};
	LinearLayout layout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);

		EventBus.getDefault().register(this);
		// Only network state changes are subscribed, and the receiver reacts to a DISCONNECTED
		// state by calling toWifi.
		IntentFilter filter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		registerReceiver(mReceiver, filter);
		toastComon = ToastComon.createToastConfig();

		initViews();
	}

	/**
	 * Binds every view and click listener; the filter tabs are looked up after the back-icon
	 * listener is created, which works because listeners only read those fields when clicked.
	 */
	private void initViews() {
		// 计时结束后才允许离开列表界面
		timer = new CountDownTimer(3000, 1000) {
			@Override
			public void onFinish() {
				canIntent = true;
			}

			@Override
			public void onTick(long millisUntilFinished) {
			}
		};
		dowAll = (ImageView) findViewById(R.id.dow_all);
		tvDeleteAll = (TextView) findViewById(R.id.tv_delete_all);

		dialog = new CustomDialog(this);
		listView = (ListView) findViewById(R.id.custom_list);
		fi = (TextView) findViewById(R.id.file);
		change_phone = (ImageView) findViewById(R.id.change_phone);
		ivAll = (ImageView) findViewById(R.id.iv_all);
		ivVideo = (ImageView) findViewById(R.id.iv_video);
		ivPhoto = (ImageView) findViewById(R.id.iv_photo);
		fi.setText(R.string.file_title);
		change_phone.setImageResource(R.mipmap.change_to_local);
		mCustomListAdapter = new AlbumListAdapter(this, listData, list);
		listView.setAdapter(mCustomListAdapter);
		// 停止滑动时加载可见项，滑动中停止加载
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The adapter is told the scroll state first so it can skip loading while the list
				// moves.
				mCustomListAdapter.setScrollingState(scrollState);
				// Before any onScroll call both positions are -1, so the loop runs from -1 while i
				// < -2 and queues nothing.
				if (scrollState == SCROLL_STATE_IDLE) {
					// For example, first 5 and count 4 queue items 5 through 8 for loading once
					// scrolling stops.
					for (int i = mFirstPosition; i < mFirstPosition + mVisibleCount; i++) {
						mCustomListAdapter.add(i);
					}
				} else {
					mCustomListAdapter.stopLoading();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				mFirstPosition = firstVisibleItem;
				mVisibleCount = visibleItemCount;
			}
		});
		mIvBack = (ImageView) findViewById(R.id.iv_back);
		mIvBack2 = (ImageView) findViewById(R.id.iv_back2);
		// 确定返回
		mIvBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The adapter is released even when the 2000 ms window or the canIntent gate then
				// refuses to navigate.
				if (mCustomListAdapter != null) {
					mCustomListAdapter.release();
				}
				long currentTimeMillis = System.currentTimeMillis();
				if (currentTimeMillis - lastTimeMillis2 > 2000) {
					if (canIntent) {
						timer.cancel();
						lastTimeMillis2 = currentTimeMillis;
						Intent intent = new Intent();
						intent.setClass(ListActivity.this, MainActivity.class);
						startActivity(intent);
						finish();
					} else {
						// Until the timer has finished, the filter tabs are made unclickable and a
						// toast asks the user to wait.
						file_all.setClickable(false);
						button_movie.setClickable(false);
						button_photo.setClickable(false);
						toastComon.ToastShow(ListActivity.this, Toast.LENGTH_SHORT, R.string.qucik_opera);
					}
				}
			}
		});
		// 取消
		mIvBack2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaves selection mode and drops the selection; apart from clearing mCheckedData
				// this is the same view reset as clickDialogeButton.
				mCheckedData.clear();
				isShow = false;
				showDelteAll.setVisibility(View.GONE);
				mIvBack2.setVisibility(View.GONE);
				file_all.setClickable(true);
				button_movie.setClickable(true);
				button_photo.setClickable(true);
				listView.setEnabled(true);
				mCustomListAdapter.enableItem();
				mCustomListAdapter.noShowCheck();
				change_phone.setVisibility(View.VISIBLE);
				ivChoose.setVisibility(View.VISIBLE);
				mIvBack.setVisibility(View.VISIBLE);
				fi.setVisibility(View.VISIBLE);
			}
		});

		// 选择本地文件切换
		change_phone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				long currentTimeMillis = System.currentTimeMillis();
				// Clicks closer than 3000 ms to the last accepted one are ignored, and a click is
				// accepted only once canIntent is true.
				if (currentTimeMillis - lastTimeMillis > 3000) {
					if (canIntent) {
						lastTimeMillis = currentTimeMillis;
						Intent intent = new Intent();
						intent.setClass(ListActivity.this, LocalFileActivity.class);
						startActivity(intent);
						finish();
					} else {
						toastComon.ToastShow(ListActivity.this, Toast.LENGTH_SHORT, R.string.qucik_opera);
					}
				}
			}
		});

		// 全部文件
		file_all = (RelativeLayout) findViewById(R.id.file_all);
		file_all.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shows the loading dialog, sets filter 0, stops pending thumbnail loads and
				// reloads everything; the two background colours mark the selected and unselected
				// tabs.
				setLoading2(true);
				isPhoto = false;
				jungleDeleteAll = 0;
				mCustomListAdapter.stopLoading();
				initAllFile();
				file_all.setBackgroundColor(Color.parseColor("#32303d"));
				button_movie.setBackgroundColor(Color.parseColor("#272530"));
				button_photo.setBackgroundColor(Color.parseColor("#272530"));
			}
		});
		// 照片
		button_photo = (RelativeLayout) findViewById(R.id.button_photo);
		button_photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setLoading2(true);
				isPhoto = true;
				file_all.setBackgroundColor(Color.parseColor("#272530"));
				button_movie.setBackgroundColor(Color.parseColor("#272530"));
				button_photo.setBackgroundColor(Color.parseColor("#32303d"));
				// Filter 2 makes a later deleteData reload with initAllList(true), the photo list.
				jungleDeleteAll = 2;
				mCustomListAdapter.stopLoading();
				initAllList(isPhoto);
			}
		});
		// 视频
		button_movie = (RelativeLayout) findViewById(R.id.button_movie);
		button_movie.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setLoading2(true);
				isPhoto = false;
				// Filter 1 makes a later deleteData reload with initAllList(false), the non-photo
				// list.
				jungleDeleteAll = 1;
				file_all.setBackgroundColor(Color.parseColor("#272530"));
				button_movie.setBackgroundColor(Color.parseColor("#32303d"));
				button_photo.setBackgroundColor(Color.parseColor("#272530"));

				mCustomListAdapter.stopLoading();
				initAllList(isPhoto);
			}
		});
		// 小编辑图标
		ivChoose = (ImageView) findViewById(R.id.iv_choose);

		chooseAll = (CheckBox) findViewById(R.id.choose_all_delete);
		chooseAllDelete = (ImageView) findViewById(R.id.delete_all);
		showDelteAll = (RelativeLayout) findViewById(R.id.show_delete_all);

		ivChoose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With nothing listed, selection mode is not entered and a toast is shown instead.
				if (mCustomListAdapter.getCount() == 0) {
					toastComon.ToastShow(ListActivity.this, Toast.LENGTH_SHORT, R.string.no_file);
				} else {
					isShow = true;
					showDelteAll.setVisibility(View.VISIBLE);
					mIvBack2.setVisibility(View.VISIBLE);
					file_all.setClickable(false);
					button_movie.setClickable(false);
					button_photo.setClickable(false);
					// showCheck is followed by clearCheckedMap so checks from an earlier selection
					// session do not carry over.
					mCustomListAdapter.showCheck();
					mCustomListAdapter.clearCheckedMap();
					mCustomListAdapter.notifyDataSetChanged();
					change_phone.setVisibility(View.GONE);
					ivChoose.setVisibility(View.GONE);
					mIvBack.setVisibility(View.GONE);
					fi.setVisibility(View.GONE);
				}
			}
		});

		// 删除列表中所有文件
		tvDeleteAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the whole current listData, so everything shown under the active filter
				// is offered for deletion.
				deleteData(jungleDeleteAll, listData);
			}
		});

		// 选中所有列表项
		chooseAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Only each item's isChoose flag is set here; mCheckedData changes only through
				// the adapter listener, which is why the delete handler tests
				// chooseAll.isChecked() and then uses listData.
				if (isChecked) {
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
			}
		});

		// 删除选中列表项
		chooseAllDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty selection shows a toast and deletes nothing.
				if (mCheckedData.size() == 0) {
					toastComon.ToastShow(ListActivity.this, Toast.LENGTH_SHORT, getString(R.string.add_delete_not));
				} else {
					if (chooseAll.isChecked()) {
						deleteData(jungleDeleteAll, listData);
					} else {
						deleteData(jungleDeleteAll, mCheckedData);
					}
				}
			}
		});

		// 下载所有选中列表项
		dowAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Collects the selected files, opens the download dialog, then leaves selection
				// mode with the same view reset used elsewhere.
				if (mCheckedData.size() == 0) {
					toastComon.ToastShow(ListActivity.this, Toast.LENGTH_SHORT, R.string.add_dow_file);
				} else {
					getDownloadData();
					dow();

					isShow = false;
					showDelteAll.setVisibility(View.GONE);
					mIvBack2.setVisibility(View.GONE);
					file_all.setClickable(true);
					button_movie.setClickable(true);
					button_photo.setClickable(true);
					listView.setEnabled(true);
					mCustomListAdapter.enableItem();
					mCustomListAdapter.noShowCheck();
					change_phone.setVisibility(View.VISIBLE);
					ivChoose.setVisibility(View.VISIBLE);
					mIvBack.setVisibility(View.VISIBLE);
					fi.setVisibility(View.VISIBLE);

				}
			}
		});

		// Device events are delivered to eventHandler from here on.
		NVTKitModel.setWifiEventListener(eventHandler);

	}

	/**
	 * 重新设置listview的底部边距
	 */
	private void setListViewParams() {
		// Posting through runOnUiThread lets callers on any thread use this; the margin follows
		// isShow as it is when the runnable runs, not when it was posted.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				layoutBottomParams = (RelativeLayout.LayoutParams) listView.getLayoutParams();
				if (isShow) {
					layoutBottomParams.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.choose_bottom);
				} else {
					layoutBottomParams.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.un_local_bottom);
				}
				listView.setLayoutParams(layoutBottomParams);
			}
		});
	}

	// 在线eventbus
	public void onEventMainThread(String message) {

		// "finish" ends a download session and "notfinish" scrolls the dialog's list, and both
		// need dow to have run first, since mDownloadListDialog and recyclerView are assigned only
		// there.
		if ("finish".equals(message)) {

			MyApp.isDowloading = false;
			mDownloadListDialog.dismiss();
			mCustomListAdapter.notifyDataSetChanged();
			mCheckedData.clear();
			urlList.clear();
			nameList.clear();
			hintDownMenu = false;
		} else if ("success".equals(message)) {
			// 列表更新
			Log.e("------", "----------");
			mCustomListAdapter.notifyDataSetChanged();
		} else if ("notfinish".equals(message)) {
			// Keeps the dialog's list on the entry MyApp.WHICH points at.
			recyclerView.scrollToPosition(MyApp.WHICH);
		} else {
			// Any other string clears MyApp.isOnPause so the next onResume reloads.
			MyApp.isOnPause = false;

		}
	}

	// 收集选中文件的下载数据
	private void getDownloadData() {
		// datas is rebuilt from scratch, but urlList and nameList keep growing; selecting 3 files
		// and then 2 more before "finish" gives dowSize 5.
		datas.clear();
		for (int i = 0; i < mCheckedData.size(); i++) {
			String url = mCheckedData.get(i).getUrl();
			String name = mCheckedData.get(i).getName();
			String size = mCheckedData.get(i).getSize();
			urlList.add(url);
			nameList.add(name);
			MediaFile file = new MediaFile();
			file.setName(name);
			file.setUrl(url);
			file.setSize(size);
			datas.add(file);
		}
		dowSize = urlList.size();
	}

	// 弹出在线下载列表
	private void dow() {
		// Nothing happens when no file was gathered; otherwise the download flag is raised and the
		// dialog is created once and reused with new data afterwards.
		if (datas != null && datas.size() != 0) {
			MyApp.isDowloading = true;
			if (mDownloadListDialog == null) {
				mDownloadListDialog = new DownloadListDailog(this, datas);
				mDownloadListDialog.setCancelable(false);
				mDownloadListDialog.setCanceledOnTouchOutside(false);
			} else {
				mDownloadListDialog.setData(datas);
			}
			mDownloadListDialog.show();
			// Looked up after show() so the dialog's content view already exists.
			recyclerView = (RecyclerView) mDownloadListDialog.findViewById(R.id.down_recycler);
			// Appends to the app-wide queues; the "finish" event clears only the local lists.
			MyApp.URLIST.addAll(urlList);
			MyApp.NAMELIST.addAll(nameList);
		}
	}

	/**
	 * After confirmation, deletes every file in listData on the device one at a time on the
	 * executor, then on the UI thread empties listData, leaves selection mode and reloads with
	 * initAllList, where the flag passed in selects photos when true.
	 */
	private void deleteAllPhotoVideo(final boolean isVideo) {
		CustomDialogHint.Builder builder = new CustomDialogHint.Builder(ListActivity.this);
		builder.setMessage(getString(R.string.add_delete_choose_camera));
		builder.setTitle(getString(R.string.add_delete_choose_camera));
		builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, int which) {
				dialog.dismiss();
				setLoading2(true);
				Runnable run = new Runnable() {
					@Override
					public void run() {

						for (int i = 0; i < listData.size(); i++) {

							String path = "";
							String enurl = null;
							try {
								path = listData.get(i).getFpath();
								// The device expects the stored Fpath URL-encoded as ISO-8859-1
								// before it is sent.
								enurl = URLEncoder.encode(path, "ISO-8859-1");
								Log.e("path------", listData.get(i).getFpath() + "  enurl---" + enurl);
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							try {
								String result = NVTKitModel.delFileFromUrl(enurl);
								// Any reply other than "success", null included, shows the lock
								// toast once per failed file, and the loop goes on with the next
								// file.
								if (!"success".equals(result)) {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											toastComon.ToastShow(ListActivity.this, Toast.LENGTH_SHORT, getString(R.string.choose_lock));
										}
									});
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

						}

						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								isShow = false;
								listData.clear();
								mCustomListAdapter.clearCheckedMap();
								showDelteAll.setVisibility(View.GONE);
								mIvBack2.setVisibility(View.GONE);
								file_all.setClickable(true);
								button_movie.setClickable(true);
								button_photo.setClickable(true);
								listView.setEnabled(true);
								mCustomListAdapter.noShowCheck();
								mCustomListAdapter.enableItem();
								change_phone.setVisibility(View.VISIBLE);
								ivChoose.setVisibility(View.VISIBLE);
								mIvBack.setVisibility(View.VISIBLE);
								fi.setVisibility(View.VISIBLE);
								initAllList(isVideo);
								setLoading2(false);
							}
						});
					}
				};
				single.execute(run);
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancel only leaves selection mode; listData and the device are untouched.
				dialog.dismiss();
				isShow = false;
				showDelteAll.setVisibility(View.GONE);
				mIvBack2.setVisibility(View.GONE);
				file_all.setClickable(true);
				button_movie.setClickable(true);
				button_photo.setClickable(true);
				listView.setEnabled(true);
				mCustomListAdapter.noShowCheck();
				mCustomListAdapter.enableItem();
				change_phone.setVisibility(View.VISIBLE);
				ivChoose.setVisibility(View.VISIBLE);
				mIvBack.setVisibility(View.VISIBLE);
				fi.setVisibility(View.VISIBLE);
			}
		});
		builder.create().show();
	}

	/**
	 * After confirmation, removes each checked item from listData and deletes it on the device by
	 * its encoded Fpath, then resets the views and reloads through onResume.
	 */
	private void deleteChooseData() {

		CustomDialogHint.Builder builder = new CustomDialogHint.Builder(ListActivity.this);
		builder.setMessage(getString(R.string.add_delete_choose_camera));
		builder.setTitle(getString(R.string.add_delete_choose_camera));
		builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, int which) {
				dialog.dismiss();
				setLoading2(true);
				Runnable run = new Runnable() {
					@Override
					public void run() {
						for (int i = 0; i < mCheckedData.size(); i++) {
							// The item is dropped from the list before the device call, so it
							// stays out of listData even when the device refuses the delete.
							listData.remove(mCheckedData.get(i));

							String path = "";
							String enurl = null;
							try {
								path = mCheckedData.get(i).getFpath();
								enurl = URLEncoder.encode(path, "ISO-8859-1");
								Log.e("path------", mCheckedData.get(i).getFpath() + "  enurl---" + enurl);
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}

							try {
								String result = NVTKitModel.delFileFromUrl(enurl);
								if (!"success".equals(result)) {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											toastComon.ToastShow(ListActivity.this, Toast.LENGTH_SHORT, getString(R.string.choose_lock));
										}
									});
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								isShow = false;
								mCheckedData.clear();
								mCustomListAdapter.clearCheckedMap();
								showDelteAll.setVisibility(View.GONE);
								mIvBack2.setVisibility(View.GONE);
								file_all.setClickable(true);
								button_movie.setClickable(true);
								button_photo.setClickable(true);
								listView.setEnabled(true);
								mCustomListAdapter.noShowCheck();
								mCustomListAdapter.enableItem();
								change_phone.setVisibility(View.VISIBLE);
								ivChoose.setVisibility(View.VISIBLE);
								mIvBack.setVisibility(View.VISIBLE);
								fi.setVisibility(View.VISIBLE);
								// onResume reloads only while MyApp.isOnPause is false, so it is
								// cleared before this direct call.
								MyApp.isOnPause = false;
								onResume();
								setLoading2(false);
							}
						});
					}
				};
				single.execute(run);
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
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
				mCustomListAdapter.noShowCheck();
				mCustomListAdapter.enableItem();
				change_phone.setVisibility(View.VISIBLE);
				ivChoose.setVisibility(View.VISIBLE);
				mIvBack.setVisibility(View.VISIBLE);
				fi.setVisibility(View.VISIBLE);
			}
		});
		builder.create().show();
	}

	// 删除所有
	private void deleteAllData() {
		CustomDialogHint.Builder builder = new CustomDialogHint.Builder(ListActivity.this);
		builder.setMessage(R.string.list_delete_all);
		builder.setTitle(R.string.file_delete_all);
		builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, int which) {
				dialog.dismiss();
				setLoading2(true);

				Runnable run = new Runnable() {
					@Override
					public void run() {
						// A single locked file blocks the whole operation; the toast is shown and
						// the views are reset, but nothing is sent to the device.
						if (mCustomListAdapter.isHasLock()) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									toastComon.ToastShow(ListActivity.this, Toast.LENGTH_SHORT, getString(R.string.choose_lock));
									isShow = false;
									showDelteAll.setVisibility(View.GONE);
									mIvBack2.setVisibility(View.GONE);
									file_all.setClickable(true);
									button_movie.setClickable(true);
									button_photo.setClickable(true);
									listView.setEnabled(true);
									mCustomListAdapter.noShowCheck();
									mCustomListAdapter.enableItem();
									change_phone.setVisibility(View.VISIBLE);
									ivChoose.setVisibility(View.VISIBLE);
									mIvBack.setVisibility(View.VISIBLE);
									fi.setVisibility(View.VISIBLE);

									setLoading2(false);
								}
							});
						} else {
							try {
								String result = NVTKitModel.delAllDeviceFile();
								// The list is emptied and the views reset only for a non-null
								// reply; a null reply or an exception skips the UI update.
								if (result != null) {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											isShow = false;
											MyApp.isOnPause = false;
											onResume();
											mCustomListAdapter.removeAll();
											mCustomListAdapter.notifyDataSetChanged();
											showDelteAll.setVisibility(View.GONE);
											mIvBack2.setVisibility(View.GONE);
											file_all.setClickable(true);
											button_movie.setClickable(true);
											button_photo.setClickable(true);
											listView.setEnabled(true);
											mCustomListAdapter.noShowCheck();
											mCustomListAdapter.enableItem();
											change_phone.setVisibility(View.VISIBLE);
											ivChoose.setVisibility(View.VISIBLE);
											mIvBack.setVisibility(View.VISIBLE);
											fi.setVisibility(View.VISIBLE);
											setLoading2(false);
										}

									});
								}
							} catch (Exception e) {
							}

						}

					}
				};
				single.execute(run);
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				isShow = false;
				mCustomListAdapter.clearCheckedMap();
				mCheckedData.clear();
				showDelteAll.setVisibility(View.GONE);
				mIvBack2.setVisibility(View.GONE);
				file_all.setClickable(true);
				button_movie.setClickable(true);
				button_photo.setClickable(true);
				listView.setEnabled(true);
				mCustomListAdapter.noShowCheck();
				mCustomListAdapter.enableItem();
				change_phone.setVisibility(View.VISIBLE);
				ivChoose.setVisibility(View.VISIBLE);
				mIvBack.setVisibility(View.VISIBLE);
				fi.setVisibility(View.VISIBLE);
			}
		});
		builder.create().show();
	}

	/**
	 * Both parameters shadow the fields of the same names; the list passed in is either the field
	 * listData (delete all) or mCheckedData (delete selected), and jungleDeleteAll picks the
	 * reload.
	 */
	private void deleteData(final int jungleDeleteAll, final ArrayList<ListItem> listData) {

		CustomDialogHint.Builder builder = new CustomDialogHint.Builder(ListActivity.this);
		builder.setMessage(R.string.list_delete_all);
		builder.setTitle(R.string.file_delete_all);
		builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, int which) {
				dialog.dismiss();
				new Thread(new Runnable() {
					@Override
					public void run() {
						// All or nothing: if any item carries the lock attribute, none are deleted
						// and only the toast and reset run.
						if (isContainLockFile(listData)) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									toastComon.ToastShow(ListActivity.this, Toast.LENGTH_SHORT, getString(R.string.choose_lock));
								}
							});
						} else {
							try {
								setLoading2(true);
								// An exception from any item ends the loop, so later items are not
								// attempted, but the reload below still runs.
								for (ListItem listItem : listData) {
									String path = listItem.getFpath();
									String enurl = URLEncoder.encode(path, "ISO-8859-1");
									String result = MyNVTIK.delFileFromUrl(enurl);
									Log.e("path------", listItem.getFpath() + "  enurl---" + enurl + ",result:" + result);
								}
							} catch (Exception e) {
							}

							// 0 reloads everything, 1 reloads the non-photo list and any other
							// value reloads photos.
							if (jungleDeleteAll == 0) {
								initAllFile();
							} else if (jungleDeleteAll == 1) {
								initAllList(false);
							} else {
								initAllList(true);
							}
							setLoading2(false);
						}
						// Runs in both branches, so selection mode always ends and the bottom
						// margin returns to its normal value.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mCheckedData.clear();
								mCustomListAdapter.clearCheckedMap();
								mCustomListAdapter.notifyDataSetChanged();
								clickDialogeButton();
								setListViewParams();
							}
						});
					}
				}).start();
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancel drops the selection and leaves selection mode without touching the
				// device.
				mCheckedData.clear();
				dialog.dismiss();
				clickDialogeButton();
				setListViewParams();
			}
		});
		builder.create().show();

	}

	private void toWifi() {
		// Closes the device notify socket before finishing; used for Wi-Fi loss, several device
		// event codes and the backWifi dialog.
		NVTKitModel.closeNotifySocket();
		finish();
	}

	/**
	 * WIFI断开
	 */
	private void backWifi() {
		// Sets noWifi so onPause also calls toWifi; the dialog is created on the first call and
		// reused later, and show() is wrapped so a failure to show is only logged.
		MyApp.showC = false;
		noWifi = true;
		if (psDialog == null) {
			psDialog = new ProgressDialog(ListActivity.this);
			psDialog.setMessage(getString(R.string.toast_back_introduce));
			psDialog.setCancelable(false);
			psDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					toWifi();
					finish();
				}
			});
			try {
				psDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			try {
				if (!psDialog.isShowing()) {
					psDialog.show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only NETWORK_STATE_CHANGED_ACTION is registered in onCreate; a DISCONNECTED network
			// state leaves the screen through toWifi.
			if (intent.getAction().equals(WifiManager.RSSI_CHANGED_ACTION)) {

			} else if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
				System.out.println("网络状态改变");
				NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				if (networkInfo.getState().equals(NetworkInfo.State.DISCONNECTED)) {
					toWifi();
				} else if (networkInfo.getState().equals(NetworkInfo.State.CONNECTED)) {
					WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
					wifiManager.getConnectionInfo().getSSID();
				}
			} else if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
				int wifistate = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED);
				if (wifistate == WifiManager.WIFI_STATE_DISABLED) {
					System.out.println("系统关闭wifi");
				} else if (wifistate == WifiManager.WIFI_STATE_ENABLED) {
					System.out.println("系统开启wifi");
				}
			}
		}

	};

	@Override
	protected void onResume() {
		super.onResume();

		MobclickAgent.onResume(this);
		Log.e("isOnPause  1", "" + MyApp.isOnPause);
		// onPause sets isOnPause, so returning from another activity skips the reload; it is
		// cleared by onDestroy, device event 9, deleteChooseData, deleteAllData and the EventBus
		// default case.
		if (!MyApp.isOnPause) {
			Runnable run = new Runnable() {
				@Override
				public void run() {

					try {
						String qryResult = NVTKitModel.qryCardStatus();

						Log.e("卡卡卡卡", qryResult);
						// 查询SD卡状态
						if (!TextUtils.isEmpty(qryResult)) {
							// The reply is matched only against the literals "0", "3024" and
							// "3025" to "3027"; the first two show their toasts and allow leaving,
							// and the next three only allow leaving.
							if ("0".equals(qryResult)) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										setLoading2(false);
										canIntent = true;
										toastComon.ToastShow(ListActivity.this, Toast.LENGTH_SHORT, R.string.toast_no_sdcard);
									}
								});
							} else if (qryResult.contains("3024")) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										setLoading2(false);
										canIntent = true;
										toastComon.ToastShow(ListActivity.this, Toast.LENGTH_SHORT, R.string.card_err);
									}
								});
							} else if (qryResult.contains("3025") || qryResult.contains("3026") || qryResult.contains("3027")) {
								canIntent = true;
							} else {
								// Any other non-empty reply starts the loading dialog and the
								// three-second gate, switches the device mode and queues the
								// reload through handler. An empty reply does none of this and
								// leaves canIntent unchanged.
								setLoading2(true);
								timer.start();
								result = NVTKitModel.changeMode(2);
								handler.sendEmptyMessage(1);
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			single.execute(run);

			// The "all" tab is highlighted whenever the query is started, whatever it later
			// returns.
			file_all.setBackgroundColor(Color.parseColor("#32303d"));
			button_movie.setBackgroundColor(Color.parseColor("#272530"));
			button_photo.setBackgroundColor(Color.parseColor("#272530"));
		}

	}

	// 返回主界面，计时未结束时只提示
	@Override
	public void onBackPressed() {
		// Unlike the back icon there is no time window, only the canIntent gate.
		if (canIntent) {
			mCustomListAdapter.release();
			MyApp.showC = false;
			timer.cancel();
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), MainActivity.class);
			startActivity(intent);
			finish();
		} else {
			toastComon.ToastShow(ListActivity.this, Toast.LENGTH_SHORT, R.string.qucik_opera);
		}
	}

	/**
	 * Receives device messages through NVTKitModel; the payload is msg.obj as text, and only the
	 * listed values do anything.
	 */
	private Handler eventHandler = new Handler() {
		@Override
		@SuppressLint("NewApi")
		public void handleMessage(final Message msg) {
			String msgContent = msg.obj.toString();
			Log.e("在线文件夹界面信息", msgContent);

			if (Util.isContainExactWord(msgContent, "qwer")) {

			} else if (Util.isContainExactWord(msgContent, "SocketHBModel")) {
				if (Util.isContainExactWord(msgContent, "on")) {

				} else if (Util.isContainExactWord(msgContent, "off")) {

				}

			} else if (msgContent.equals(String.valueOf(6))) {
				// Values 6, 3, 7, -1001 and -1002 all close the socket and finish.
				toWifi();
			} else if (msgContent.equals(String.valueOf(-9))) {

			} else if (msgContent.equals(String.valueOf(3))) {
				toWifi();
			} else if (msgContent.equals(String.valueOf(7))) {
				toWifi();
			} else if (msgContent.equals(String.valueOf(-1001))) {
				toWifi();
			} else if (msgContent.equals(String.valueOf(-1002))) {
				toWifi();
			} else if (msgContent.equals(String.valueOf(10))) {
				// Value 10 goes through onBackPressed, so it still needs canIntent to be true.
				onBackPressed();
			} else if (msgContent.equals(String.valueOf(9))) {
				// Value 9 shows the loading dialog and forces a fresh card query and reload.
				setLoading2(true);
				MyApp.isOnPause = false;
				onResume();
			}
		}

	};

	@Override
	protected void onPause() {
		super.onPause();

		MobclickAgent.onPause(this);
		// If backWifi ran earlier, pausing also leaves the screen.
		if (noWifi) {
			toWifi();
		}
		MyApp.isOnPause = true;
		Log.e("isOnPause  1", "" + MyApp.isOnPause);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes what onCreate and initViews set up; removing handler messages keeps a queued
		// reload from running after destroy, and shutdown lets already queued tasks finish but
		// accepts no new ones.
		mCustomListAdapter.release();
		EventBus.getDefault().unregister(this);
		if (mReceiver != null) {
			this.unregisterReceiver(mReceiver);
		}
		if (eventHandler != null) {
			eventHandler.removeCallbacksAndMessages(null);
		}
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}

		if (single != null) {
			single.shutdown();
		}
		MyApp.isOnPause = false;
	}

	/**
	 * Sends a GET for path plus the query "?custom=1&cmd=4001" on the calling thread and returns
	 * true only if the UTF-8 body contains "xml"; an IOException yields false.
	 */
	private boolean checkThumbnailGetAble(String path) {
		HttpGet httpGet = new HttpGet(path + "?custom=1&cmd=4001");
		HttpClient httpClient = new DefaultHttpClient();
		try {
			String data = EntityUtils.toString(httpClient.execute(httpGet).getEntity(), "UTF-8");
			return data.contains("xml");
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Hands a job to the adapter's add(Runnable); the job builds ListItems from
	 * MyNVTIK.getFileList, replaces listData, marks which thumbnails already exist locally, and
	 * finishes on the UI thread.
	 */
	private void initAllFile() {

		try {
			mCustomListAdapter.add(new Runnable() {
				@Override
				public void run() {
					ParseResult list = MyNVTIK.getFileList();
					ArrayList<FileItem> fileItemList = null;
					// A null result or a null item list leaves item empty, so listData is simply
					// cleared.
					if (list != null) {
						fileItemList = list.getFileItemList();
					}
					ArrayList<ListItem> item = new ArrayList<ListItem>();
					if (fileItemList != null) {
						for (int i = 0; i < list.getFileItemList().size(); i++) {
							ListItem listItem = new ListItem();
							String fileUrl = list.getFileItemList().get(i).FPATH.replace("A:", "http://" + Util.getDeciceIP());

							url2 = fileUrl.replace("\\", "/");

							listItem.setUrl(url2);
							listItem.setName(list.getFileItemList().get(i).NAME);
							listItem.setFpath(list.getFileItemList().get(i).FPATH);
							listItem.setTime(list.getFileItemList().get(i).TIME);
							listItem.setSize(list.getFileItemList().get(i).SIZE);
							listItem.setTimeCode(list.getFileItemList().get(i).TIMECODE);
							listItem.setAttr(list.getFileItemList().get(i).ATTR);
							listItem.setIsChoose(false);

							// Each item is put in front and the list is re-sorted after every
							// insert, so the final order is ComparatorTime's descending time
							// order.
							item.add(0, listItem);
							Collections.sort(item, new ComparatorTime());
						}
					}
					Log.e("视频详细信息", item.toString());
					listData.clear();
					listData.addAll(item);
					for (int i = 0; i < listData.size(); i++) {
						File file = new File(Util.local_thumbnail_path + "/" + listData.get(i).getName());
						ListItem itemData = listData.get(i);
						// isInFolder keeps names that resolve outside the thumbnail folder from
						// being checked or deleted; a zero-length thumbnail is removed and counted
						// as not downloaded.
						if (isInFolder(Util.local_thumbnail_path, file) && file.exists()) {
							if (0 == file.length()) {
								itemData.setImageDownload(false);
								file.delete();
							} else {
								itemData.setImageDownload(true);
							}

						} else {
							itemData.setImageDownload(false);
						}
					}

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Tab transparency follows the isPhoto field as last set by a tab
							// click.
							if (isPhoto) {
								button_photo.getBackground().setAlpha(255);
								button_movie.getBackground().setAlpha(100);
							} else {
								button_photo.getBackground().setAlpha(100);
								button_movie.getBackground().setAlpha(255);
							}
							mCustomListAdapter.paixu(listData);
							mCustomListAdapter.setOnCheckedDataListener(new AlbumListAdapter.OnCheckedDataListener() {
								@Override
								public void checkedData(List<ListItem> checkedData) {
									if (checkedData != null) {
										// The cast requires the adapter to hand over an ArrayList.
										mCheckedData = (ArrayList<ListItem>) checkedData;
									}
								}
							});
							mCustomListAdapter.notifyDataSetChanged();
							setLoading2(false);
							listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
									// Taps are ignored while hintDownMenu is set, and nothing
									// opens during selection mode.
									if (!hintDownMenu) {
										ListItem listItem = (ListItem) listView.getItemAtPosition(position);
										if (!isShow) {
											Log.e(TAG, "seName : " + listItem.getName());
											Log.e(TAG, "setUrl : " + listItem.getUrl());
											Log.e(TAG, "setFpath : " + listItem.getFpath());
											Log.e(TAG, "setTime : " + listItem.getTime());
											Log.e(TAG, "setTimeCode : " + listItem.getTimeCode());
											Log.e(TAG, "attr : " + listItem.getAttr());
											// Names Util.isContainExactWord matches against "JPG"
											// open in GalleryActivity with their position; a copy
											// in the local photo folder is preferred over the
											// device URL.
											if (Util.isContainExactWord(listItem.getName(), "JPG")) {
												File file = new File(Util.local_photo_path + "/" + listItem.getName());
												Intent intent = new Intent(ListActivity.this, GalleryActivity.class);
												Bundle bundle = new Bundle();
												bundle.putString("name", listItem.getName());
												bundle.putString("path", listItem.getFpath());
												bundle.putString("size", listItem.getSize().toString());
												bundle.putString("attr", listItem.getAttr().toString());
												bundle.putString("type", "list");
												if (file.exists()) {
													bundle.putString("url", Util.local_photo_path + "/" + listItem.getName());
												} else {
													bundle.putString("url", listItem.getUrl());
												}
												bundle.putInt("position", position);
												intent.putExtras(bundle);
												startActivity(intent);
											} else {
												File file = new File(Util.local_movie_path + "/" + listItem.getName());
												Intent intent = null;
												// Other files open in SuperVideoDetailsActivity when
												// the locale country is "CN" and in
												// GoogleMapActivity otherwise, again preferring a
												// local copy.
												if ("CN".equals(getResources().getConfiguration().locale.getCountry())) {
													intent = new Intent(ListActivity.this, SuperVideoDetailsActivity.class);// 播放器
												} else {
													intent = new Intent(ListActivity.this, GoogleMapActivity.class);
												}
												Bundle bundle = new Bundle();
												bundle.putString("attr", listItem.getAttr().toString());
												bundle.putString("size", listItem.getSize().toString());
												bundle.putString("name", listItem.getName());
												bundle.putString("path", listItem.getFpath().toString());
												bundle.putString("type", "list");
												if (file.exists()) {
													bundle.putString("url", Util.local_movie_path + "/" + listItem.getName());
												} else {
													bundle.putString("url", listItem.getUrl());
												}
												intent.putExtras(bundle);
												startActivity(intent);
											}
										}
									}
								}
							});
						}
					});
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void setLoading2(final boolean isLoading) {
		// Posts to the UI thread, so the worker threads in the delete methods and onResume can
		// call it. isLoading keeps show() to one call per loading period, and hiding also closes
		// pausedialog if it exists.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					if (isLoading) {
						if (!ListActivity.this.isLoading) {
							dialog.setCancelable(false);
							dialog.show();
							ListActivity.this.isLoading = true;
						}
					} else {
						ListActivity.this.isLoading = false;
						dialog.dismiss();
						if (pausedialog != null) {
							pausedialog.dismiss();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Same flow as initAllFile but keeps only names matching "JPG" when isPhoto is true and only
	 * the others when false; these items get no time code and no explicit isChoose reset.
	 */
	private void initAllList(final boolean isPhoto) {
		try {
			mCustomListAdapter.add(new Runnable() {
				@Override
				public void run() {
					ParseResult list = MyNVTIK.getFileList();
					ArrayList<ListItem> item = new ArrayList<ListItem>();
					// The local variable list shadows the field, so the field is reached through
					// ListActivity.this.
					ListActivity.this.list.clear();
					if (list != null && list.getFileItemList() != null) {
						for (int i = 0; i < list.getFileItemList().size(); i++) {

							if (isPhoto) {
								ListItem listItem = new ListItem();
								if (Util.isContainExactWord(list.getFileItemList().get(i).NAME, "JPG")) {
									String fileUrl = list.getFileItemList().get(i).FPATH.replace("A:", "http://" + Util.getDeciceIP());
									url2 = fileUrl.replace("\\", "/");

									listItem.setUrl(url2);
									listItem.setName(list.getFileItemList().get(i).NAME);
									listItem.setFpath(list.getFileItemList().get(i).FPATH);
									listItem.setTime(list.getFileItemList().get(i).TIME);
									listItem.setSize(list.getFileItemList().get(i).SIZE);
									listItem.setAttr(list.getFileItemList().get(i).ATTR);
									item.add(0, listItem);
									Collections.sort(item, new ComparatorTime());
								}
							} else {
								ListItem listItem = new ListItem();
								if (!Util.isContainExactWord(list.getFileItemList().get(i).NAME, "JPG")) {
									String fileUrl = list.getFileItemList().get(i).FPATH.replace("A:", "http://" + Util.getDeciceIP());
									url2 = fileUrl.replace("\\", "/");

									listItem.setUrl(url2);
									listItem.setName(list.getFileItemList().get(i).NAME);
									listItem.setFpath(list.getFileItemList().get(i).FPATH);
									listItem.setTime(list.getFileItemList().get(i).TIME);
									listItem.setSize(list.getFileItemList().get(i).SIZE);
									listItem.setAttr(list.getFileItemList().get(i).ATTR);

									item.add(0, listItem);
									Collections.sort(item, new ComparatorTime());
								}
							}

						}
					}
					listData.clear();
					listData.addAll(item);
					Log.e(TAG, "listData:" + listData.toString());
					for (int i = 0; i < listData.size(); i++) {
						File file = new File(Util.local_thumbnail_path + "/" + listData.get(i).getName());
						ListItem itemData = listData.get(i);
						if (isInFolder(Util.local_thumbnail_path, file) && file.exists()) {
							if (0 == file.length()) {
								itemData.setImageDownload(false);
								file.delete();
							} else {
								itemData.setImageDownload(true);
							}

						} else {
							itemData.setImageDownload(false);
						}
					}

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Hides the inline loading panel in addition to the dialog closed by
							// setLoading2 below.
							setLoading(false);
							if (isPhoto) {
								button_photo.getBackground().setAlpha(255);
								button_movie.getBackground().setAlpha(100);
							} else {
								button_photo.getBackground().setAlpha(100);
								button_movie.getBackground().setAlpha(255);
							}
							mCustomListAdapter.paixu(listData);
							mCustomListAdapter.setOnCheckedDataListener(new AlbumListAdapter.OnCheckedDataListener() {
								@Override
								public void checkedData(List<ListItem> checkedData) {
									if (checkedData != null) {
										mCheckedData = (ArrayList<ListItem>) checkedData;
									}
								}
							});
							mCustomListAdapter.notifyDataSetChanged();
							setLoading2(false);
							listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
									// Unlike initAllFile's handler, there is no hintDownMenu or
									// isShow check here; with isPhoto true every tap opens
									// GalleryActivity, otherwise "JPG" names still open
									// GalleryActivity and the rest go to the locale-chosen video
									// activity.
									ListItem listItem = (ListItem) listView.getItemAtPosition(position);
									if (isPhoto) {
										File file = new File(Util.local_photo_path + "/" + listItem.getName());
										Intent intent = new Intent(ListActivity.this, GalleryActivity.class);
										Bundle bundle = new Bundle();
										bundle.putString("name", listItem.getName());
										bundle.putString("path", listItem.getFpath());
										bundle.putString("size", listItem.getSize().toString());
										bundle.putString("attr", listItem.getAttr().toString());
										bundle.putString("type", "list");
										if (file.exists()) {
											bundle.putString("url", Util.local_photo_path + "/" + listItem.getName());
										} else {
											bundle.putString("url", listItem.getUrl());
										}
										bundle.putInt("position", position);
										intent.putExtras(bundle);
										startActivity(intent);
									} else if (Util.isContainExactWord(listItem.getName(), "JPG")) {
										File file = new File(Util.local_photo_path + "/" + listItem.getName());
										Intent intent = new Intent(ListActivity.this, GalleryActivity.class);
										Bundle bundle = new Bundle();
										bundle.putString("name", listItem.getName());
										bundle.putString("attr", listItem.getAttr().toString());
										bundle.putString("path", listItem.getFpath());
										bundle.putString("size", listItem.getSize().toString());
										bundle.putString("type", "list");
										if (file.exists()) {
											bundle.putString("url", Util.local_photo_path + "/" + listItem.getName());
										} else {
											bundle.putString("url", listItem.getUrl());
										}
										bundle.putInt("position", position);
										intent.putExtras(bundle);
										startActivity(intent);
									} else {
										File file = new File(Util.local_movie_path + "/" + listItem.getName());
										Intent intent = null;
										if ("CN".equals(getResources().getConfiguration().locale.getCountry())) {
											intent = new Intent(ListActivity.this, SuperVideoDetailsActivity.class);
										} else {
											intent = new Intent(ListActivity.this, GoogleMapActivity.class);
										}
										Bundle bundle = new Bundle();
										bundle.putString("path", listItem.getFpath().toString());
										Log.e("传过去的path", listItem.getFpath().toString());
										bundle.putString("name", listItem.getName());
										bundle.putString("attr", listItem.getAttr().toString());
										bundle.putString("size", listItem.getSize().toString());
										bundle.putString("type", "list");
										if (file.exists()) {
											bundle.putString("url", Util.local_movie_path + "/" + listItem.getName());
										} else {
											bundle.putString("url", listItem.getUrl());
										}
										intent.putExtras(bundle);

										startActivity(intent);
									}
								}
							});

						}
					});
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case progress_bar_type:
			pDialog = new ProgressDialog(this);
			pDialog.setTitle(getString(R.string.file_file_dow));
			pDialog.setMessage(getString(R.string.file_downloading));
			pDialog.setIndeterminate(false);
			pDialog.setMax(100);
			pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pDialog.setCancelable(false);
			pDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					downloadFileFromURL.cancel(true);
					cancleFile.delete();
					dialog.dismiss();
				}
			});
			pDialog.show();
			return pDialog;
		default:
			return null;
		}
	}

	/**
	 * Downloads args[0] into the local photo or movie folder under the name args[1], resuming from
	 * whatever part of that file already exists and reporting percentages to pDialog.
	 */
	class DownloadFileFromURL extends AsyncTask<String, String, String> {
		private String fileName;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDialog(progress_bar_type);
		}

		/**
		 * Removes the local copy of the last downloaded name from the photo or movie folder, and
		 * only when it resolves inside that folder.
		 */
		public void deleteFile() {
			if (Util.isContainExactWord(fileName, "JPG")) {
				File file = new File(Util.local_photo_path + "/" + fileName);
				if (isInFolder(Util.local_photo_path, file) && file.exists()) {
					file.delete();
				}
			} else {
				File file = new File(Util.local_movie_path + "/" + fileName);
				if (isInFolder(Util.local_movie_path, file) && file.exists()) {
					file.delete();
				}
			}
		}

		@Override
		protected String doInBackground(String... args) {
			int count;
			try {
				String fPath = "";
				fileName = args[1];
				URL url = new URL(args[0]);
				URLConnection connection = url.openConnection();
				String folder;
				if (Util.isContainExactWord(fileName, "JPG")) {
					folder = Util.local_photo_path;
				} else {
					folder = Util.local_movie_path;
				}
				fPath = folder + "/" + fileName;
				File downloadedFile = new File(fPath);
				// A name such as "../x" resolves outside the folder and is rejected; the
				// IOException is caught below and only logged.
				if (!isInFolder(folder, downloadedFile)) {
					throw new IOException("Invalid file name: " + fileName);
				}
				// Opened in append mode so the bytes received after the Range request follow the
				// part already on disk.
				OutputStream output = new FileOutputStream(fPath, true);
				// 断点续传：从已下载长度处继续
				connection.setRequestProperty("Range", "bytes=" + downloadedFile.length() + "-");
				connection.connect();
				int lenghtOfFile = connection.getContentLength();
				InputStream input = new BufferedInputStream(connection.getInputStream());
				byte data[] = new byte[1024];

				long total = downloadedFile.length();
				int progress1 = 0;
				String progress = "";

				while ((count = input.read(data)) != -1) {
					total += count;
					// total starts at the local length, and the text percentage is parsed back to
					// an int in onProgressUpdate.
					progress = "" + (int) ((total * 100) / lenghtOfFile);
					publishProgress(progress);
					output.write(data, 0, count);
					// progress1 divides by the response length plus the local length: with 400
					// bytes on disk and 600 in the response, 300 bytes read gives 700*100/1000 =
					// 70, and it is logged only when it rises.
					if (progress1 < (int) ((total * 100) / (lenghtOfFile + downloadedFile.length()))) {
						progress1 = (int) ((total * 100) / (lenghtOfFile + downloadedFile.length()));
						Log.e("progress", progress1 + "");
					}
				}
				output.flush();
				output.close();
				input.close();
			} catch (Exception e) {
				Log.e("Error: ", e.getMessage());
			}

			return null;
		}

		@Override
		protected void onProgressUpdate(String... progress) {
			// Runs on the UI thread with the string published by doInBackground.
			pDialog.setProgress(Integer.parseInt(progress[0]));
		}

		@Override
		protected void onPostExecute(String file_url) {
			dismissDialog(progress_bar_type);
			toastComon.ToastShow(ListActivity.this, Toast.LENGTH_SHORT, R.string.toast_download_success);
			isPause = false;
		}
	}

	/**
	 * Compares canonical paths, so ".." and symbolic links are resolved first; the added separator
	 * makes "/d/photos2/x" fail for folder "/d/photos", the folder itself returns false, and an
	 * IOException also returns false.
	 */
	private static boolean isInFolder(String folder, File file) {
		try {
			String folderPath = new File(folder).getCanonicalPath();
			return file.getCanonicalPath().startsWith(folderPath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Looks up the view on every call, so it must run on the UI thread, as it does inside
	 * initAllList's runnable.
	 */
	private void setLoading(boolean show) {
		if (show) {
			findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.loadingPanel).setVisibility(View.GONE);
		}
	}

	class ComparatorTime implements Comparator<ListItem> {

		@Override
		public int compare(ListItem item1, ListItem item2) {
			// Arguments are reversed to sort in descending order; for time strings t1 < t2 in
			// string order the item with t2 comes first, so order follows getTime's string
			// comparison.
			return item2.getTime().compareTo(item1.getTime());
		}

	}

	/**
	 * Leaves selection mode by restoring the normal toolbar and list state; it touches views, so
	 * callers run it on the UI thread, as deleteData does.
	 */
	private void clickDialogeButton() {
		isShow = false;
		showDelteAll.setVisibility(View.GONE);
		mIvBack2.setVisibility(View.GONE);
		file_all.setClickable(true);
		button_movie.setClickable(true);
		button_photo.setClickable(true);
		listView.setEnabled(true);
		mCustomListAdapter.noShowCheck();
		mCustomListAdapter.enableItem();
		change_phone.setVisibility(View.VISIBLE);
		ivChoose.setVisibility(View.VISIBLE);
		mIvBack.setVisibility(View.VISIBLE);
		fi.setVisibility(View.VISIBLE);
	}

	/**
	 * 判断是否有加锁文件 true 有 false 无
	 */
	private boolean isContainLockFile(ArrayList<ListItem> items) {
		// Compares getAttr() to "33" by equals, so a null attribute does not match; the loop scans
		// every item and an empty list gives false.
		boolean isLock = false;
		for (ListItem item : items) {
			if ("33".equals(item.getAttr())) {
				isLock = true;
			}
		}
		return isLock;
	}

}
