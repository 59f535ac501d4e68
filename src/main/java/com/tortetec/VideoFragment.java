/*
 * Runs a camera's live preview and video recording screen, driving the device through static
 * NVTKitModel calls. Device events arrive as strings in eventHandler, which onResume registers.
 * Blocking device commands and queries run in order on the single-thread executor, and their
 * results reach the views through runOnUiThread on the Activity passed to the constructor. Shared
 * flags such as isRecording, hasSDCard, sensorChanged and isOpen carry state between event codes,
 * executor tasks and click handlers, and changes to the recording flag are reported to the host
 * through OnFragmentInteractionListener. The live view is restarted in many places by shrinking a
 * SurfaceView to 1x1 and calling videoPlayForLiveView; onResume adds that SurfaceView, and onPause
 * stops the stream and removes it.
 */
package com.tortetec;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLayoutChangeListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mediaCut.view.CustomDialog;
import com.tortetec.Bean.VideoInfoBean;
import com.tortetec.mg.R;
import com.tortetec.util.CountdownUtils;
import com.tortetec.util.ProfileItem;
import com.tortetec.util.ToastComon;
import com.tortetec.util.Util;
import com.umeng.analytics.MobclickAgent;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The code relies on the two-argument constructor. context is cast to Activity,
 * OnLayoutChangeListener and OnFragmentInteractionListener, so the host has to be all three. With
 * the no-argument constructor context stays null, and each (Activity) context call then throws a
 * NullPointerException.
 */
@SuppressLint("ValidFragment")
public class VideoFragment extends Fragment implements OnLayoutChangeListener {

    /**
     * Also passed as the page name to MobclickAgent.onPageStart in onResume and to onPageEnd in
     * onPause, so the two calls pair up under the same name.
     */
    public String TAG = "VideoFragment";
    private SurfaceView mSurfaceView;

    private TextView resTextView;
    private Chronometer chronometer;
    private int mode = 1;
    /**
     * Written from the executor thread as well as the UI thread. It decides whether event 1 starts
     * recording, which way event 9 toggles, whether the top panel opens the resolution list, and
     * which controls setRecordUI and setRecTime show.
     */
    public boolean isRecording = false;
    private boolean isProcessing = false;
    /**
     * Read and written only inside setLoading's UI runnable. Repeated setLoading(true) calls
     * therefore show the dialog once, and any setLoading(false) clears the flag, so the next true
     * shows the dialog again.
     */
    private boolean isLoading = false;
    private TextView maxRecordTimeTextView;
    private ImageView imageView_battery;
    private String ack_battery;
    private String sdCard;
    private CountdownUtils countdownUtils;
    /**
     * Set only when card status "3" arrives while isClick is true, which is the same case that
     * clears hasSDCard.
     */
    private boolean ifFULL = false;
    private boolean clickSurface = false;
    /**
     * True in portrait and false in landscape. It is set in initViews and onConfigurationChanged,
     * and the preview-tap overlay toggle acts only while it is false.
     */
    private boolean isPorat = true;
    /**
     * Holds the landscape overlay state that the preview tap flips. onConfigurationChanged does
     * not reset it, so after a portrait round trip the first tap follows the last stored value.
     */
    private boolean showPorat = true;
    private Button ivRecordImageView;
    /**
     * Latest value of status key 3028, or the value changeDouble last sent. changeDouble finds its
     * position in list_double_index by substring match.
     */
    private String doubleStatus;
    private WifiInfo wifiInfo;
    private int rssi;
    private WifiManager wManager;
    /**
     * Tracks the state of key 2007. Device status "1" or event 4 sets it true, and "0" or event 5
     * sets it false. clickSing sends the opposite of its current value and then flips it.
     */
    private boolean isOpen = false;
    private ImageView iv_change_double;
    /**
     * Set by event 9. While it is true, event 1 is dropped without starting recording or touching
     * the loading dialog.
     */
    private boolean reInsertCard = false;
    /**
     * Position of doubleStatus in list_double_index. It becomes -1 when that position is the last
     * one, so that statusIndex + 1 wraps to the first entry.
     */
    private int statusIndex;
    /**
     * Label taken from ProfileItem.list_cyclic_rec at index cyclicRecord. It is compared with
     * "OFF" to set isClick, and with the one-, two-, three-, five- and ten-minute strings in the
     * tick listener.
     */
    private String CyclicTime;
    /**
     * Set by event 8, whose handler restarts the live view itself. The next event 1 or 2 task sees
     * it true, skips its own restart, and then clears it.
     */
    private boolean sensorChanged = false;
    /**
     * One worker thread, so device calls queued from events, clicks and lifecycle methods run one
     * at a time in submission order. A sleep inside one task delays every task queued after it.
     */
    ExecutorService single = Executors.newSingleThreadExecutor();
    public ImageView image_record;
    /**
     * Copied from isRecording in onResumeTask before the status refresh runs. While it is true,
     * getStatus and checkDeviceStatus do not start the countdown again.
     */
    private boolean wasRecordingAtResume = false;
    private RelativeLayout movie_topPanel;
    private ImageView wifiImageView;
    private ToastComon mToastComon;
    /**
     * Set by backWifi. onPause then calls toWifi, which closes the notify socket and finishes the
     * activity.
     */
    private boolean noWifi = false;
    /**
     * True when the loop-recording label is "OFF". In that case card status "3" clears hasSDCard
     * and sets ifFULL, which blocks event 1 from starting recording.
     */
    private boolean isClick;
    private View view;
    MediaPlayer mediaPlayer;
    String resultMode;

    /**
     * Shared by getStatus and checkDeviceStatus. Their UI runnables read this field when they run,
     * not a snapshot taken at query time.
     */
    private Map<String, String> deviceStatusMap;
    /**
     * Created in a field initializer with no explicit Looper, so it is bound to the looper of the
     * thread that constructs the fragment. onResume hands it to NVTKitModel.setWifiEventListener,
     * and each message carries the event as its obj.
     */
    private Handler eventHandler = new Handler() {
        @Override
        @SuppressLint("NewApi")
        public void handleMessage(Message data) {
            // data.obj must be non-null. Every branch below works on this string form of it.
            @SuppressLint("RestrictedApi") String szkeyValue = data.obj.toString();
            Log.e("信息是", szkeyValue);
            // No else follows this check, so a string containing "init fail" is still tested
            // against every later branch.
            if (szkeyValue.contains("init fail")) {
                setLoading(false);
            }
            // A string with "&" is split, and only the part before the first "&" is compared. "5"
            // is matched but triggers nothing, and nothing below runs for such a string.
            if (Util.isContainExactWord(szkeyValue, "&")) {
                String[] strArray = szkeyValue.split("&");
                switch (strArray[0]) {
                    case "5":
                        break;
                }
            } else {
                if (Util.isContainExactWord(szkeyValue, "qwer")) {

                } else {
                    // On a heartbeat report, "on" leaves the page through toWifi, and "off" only
                    // hides the loading dialog.
                    if (Util.isContainExactWord(szkeyValue, "SocketHBModel")) {
                        if (Util.isContainExactWord(szkeyValue, "on")) {
                            toWifi();
                        } else if (Util.isContainExactWord(szkeyValue, "off")) {
                            setLoading(false);
                        }
                    } else {
                        // Event codes are compared as exact strings. For example, "06" or " 6"
                        // matches no branch and is ignored.
                        if (szkeyValue.equals(String.valueOf(6))) {
                            toWifi();

                        } else if (szkeyValue.equals(String.valueOf(1))) {
                            // Event 1 acts only while a card is known present and event 9 has not
                            // been seen. Otherwise it is dropped without showing or hiding the
                            // loading dialog.
                            if (hasSDCard && reInsertCard == false) {
                                setLoading(true);
                                Log.e("状态值", "状态" + isRecording);
                                single.execute(new Runnable() {
                                    public void run() {
                                        try {
                                            // If recording is already marked on, this block is
                                            // skipped and the task only restarts the view and
                                            // hides the dialog.
                                            if (isRecording == false) {
                                                NVTKitModel.recordStart();
                                                NVTKitModel.setPlayMode(1);
                                                // The 500 ms wait between setPlayMode and the
                                                // remaining-time query blocks the executor, so later
                                                // queued device calls wait as well.
                                                SystemClock.sleep(500);
                                                String video_max_time = NVTKitModel.qryMaxRecSec();
                                                if (video_max_time != null) {
                                                    // The reply must parse as a long. For example,
                                                    // "3600" starts a countdown from 3600 seconds. A
                                                    // non-numeric reply jumps to the catch, which skips
                                                    // the flag update and the setLoading(false) below.
                                                    countdownUtils.show(Long.parseLong(video_max_time), maxRecordTimeTextView);
                                                }
                                                isRecording = true;
                                                if (mListener != null) {
                                                    mListener.onFragmentInteraction(new Interaction(1, true));
                                                }
                                                Log.e("这里调用", "1" + isRecording);
                                                setRecordUI();
                                            }
                                            if (sensorChanged == false) {
                                                ((Activity) context).runOnUiThread(new Runnable() {
                                                    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
                                                    @Override
                                                    public void run() {
                                                        // The same restart sequence appears throughout:
                                                        // shrink the current SurfaceView to 1x1, then pass
                                                        // it to videoPlayForLiveView together with
                                                        // videoLayout and videoHandler. Both steps run on
                                                        // the UI thread.
                                                        LayoutParams params = mSurfaceView.getLayoutParams();
                                                        params.height = 1;
                                                        params.width = 1;
                                                        mSurfaceView.setLayoutParams(params);
                                                        NVTKitModel.videoPlayForLiveView((Activity) context, videoLayout, videoHandler, mSurfaceView, (OnLayoutChangeListener) context);
                                                    }
                                                });
                                            }
                                            setLoading(false);
                                            sensorChanged = false;
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        } else if (szkeyValue.equals(String.valueOf(2))) {
                            // Event 2 stops recording on the executor. The loading dialog is shown
                            // first and hidden on both the success and the null-reply paths.
                            setLoading(true);
                            single.execute(new Runnable() {
                                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
                                @Override
                                public void run() {
                                    try {
                                        // A null reply leaves isRecording and the record controls
                                        // unchanged and only hides the dialog. The countdown,
                                        // however, has already been stopped on the next line in
                                        // either case.
                                        String result = NVTKitModel.recordStop();
                                        countdownUtils.stopRun();
                                        if (result != null) {
                                            isRecording = false;
                                            if (mListener != null) {
                                                mListener.onFragmentInteraction(new Interaction(1, false));
                                            }
                                            Log.e("这里调用", "3" + isRecording);
                                            setRecordUI();
                                            setLoading(false);
                                            if (sensorChanged == false) {
                                                try {
                                                    ((Activity) context).runOnUiThread(new Runnable() {
                                                        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
                                                        @Override
                                                        public void run() {
                                                            LayoutParams params = mSurfaceView.getLayoutParams();
                                                            params.height = 1;
                                                            params.width = 1;
                                                            mSurfaceView.setLayoutParams(params);
                                                            NVTKitModel.videoPlayForLiveView((Activity) context, videoLayout, videoHandler, mSurfaceView, (OnLayoutChangeListener) context);
                                                        }
                                                    });
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                            sensorChanged = false;
                                        } else {
                                            setLoading(false);
                                            return;
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } else if (szkeyValue.equals(String.valueOf(-9))) {
                            //SD卡写速率慢
                            mToastComon.ToastShow(getActivity(), Toast.LENGTH_SHORT, R.string.slow_sdcard);
                        } else if (szkeyValue.equals(String.valueOf(-10))) {
                            // Only shows a toast. Recording state and the view are left as they
                            // are.
                            mToastComon.ToastShow(getActivity(), Toast.LENGTH_SHORT, R.string.slow_battery);
                        } else if (szkeyValue.equals(String.valueOf(3))) {
                            // Codes 3, 6, 7, -1001 and -1002 all lead to toWifi, which closes the
                            // notify socket, stops the timer and finishes the hosting activity.
                            toWifi();
                        } else if (szkeyValue.equals(String.valueOf(4))) {
                            // Event 4 mirrors the on state of the sound control. Unlike most
                            // branches, mListener is used here without a null check, so it must be
                            // attached.
                            ivOpenSong.setImageResource(R.mipmap.open_song);
                            mListener.onFragmentInteraction(new Interaction(2, "1"));
                            isOpen = true;
                        } else if (szkeyValue.equals(String.valueOf(-8))) {
                            // Event -8 resets only local state while recording: countdown, flag,
                            // host notification and controls. No stop command is sent to the
                            // device, and any exception in this block is swallowed.
                            mToastComon.ToastShow(getActivity(), Toast.LENGTH_SHORT, R.string.card_err);
                            //SD卡坏了
                            if (isRecording) {
                                try {
                                    countdownUtils.stopRun();
                                    isRecording = false;
                                    if (mListener != null) {
                                        mListener.onFragmentInteraction(new Interaction(1, false));
                                    }
                                    setRecordUI();
                                    ((Activity) context).runOnUiThread(new Runnable() {
                                        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
                                        @Override
                                        public void run() {
                                            LayoutParams params = mSurfaceView.getLayoutParams();
                                            params.height = 1;
                                            params.width = 1;
                                            mSurfaceView.setLayoutParams(params);
                                            NVTKitModel.videoPlayForLiveView((Activity) context, videoLayout, videoHandler, mSurfaceView, (OnLayoutChangeListener) context);
                                        }
                                    });

                                } catch (Exception e) {
                                }
                            }


                        } else if (szkeyValue.equals(String.valueOf(5))) {
                            // Event 5 is the counterpart of event 4. It shows the closed icon,
                            // reports "0" to the host and clears isOpen.
                            ivOpenSong.setImageResource(R.mipmap.close_song);
                            mListener.onFragmentInteraction(new Interaction(2, "0"));
                            isOpen = false;
                        } else if (szkeyValue.equals(String.valueOf(9))) {
                            // Event 9 queues the card check before the record toggle. Because the
                            // executor runs tasks in order, the card query finishes first,
                            // although its UI update to hasSDCard is posted separately.
                            reInsertCard = true;
                            setLoading(true);
                            checkSDcardStaus();
                            single.execute(new Runnable() {
                                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
                                @Override
                                public void run() {
                                    try {
                                        // The task toggles recording: it starts when isRecording
                                        // is false and stops otherwise. Unlike event 1, this start
                                        // path does not call setPlayMode or sleep.
                                        if (isRecording == false) {
                                            NVTKitModel.recordStart();
                                            String video_max_time = NVTKitModel.qryMaxRecSec();
                                            if (video_max_time != null) {
                                                countdownUtils.show(Long.parseLong(video_max_time), maxRecordTimeTextView);
                                            }
                                            isRecording = true;
                                            if (mListener != null) {
                                                mListener.onFragmentInteraction(new Interaction(1, true));
                                            }
                                            setRecordUI();
                                        } else {
                                            NVTKitModel.recordStop();
                                            countdownUtils.stopRun();
                                            isRecording = false;
                                            if (mListener != null) {
                                                mListener.onFragmentInteraction(new Interaction(1, false));
                                            }
                                            // checkDeviceStatus refreshes battery, card and status
                                            // views and hides the loading dialog. It returns true
                                            // on every path because each query failure is caught
                                            // inside it.
                                            if (!checkDeviceStatus()) {
                                                setLoading(false);
                                                return;
                                            }
                                            setRecordUI();
                                        }
                                        setLoading(false);
                                        ((Activity) context).runOnUiThread(new Runnable() {
                                            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
                                            @Override
                                            public void run() {
                                                LayoutParams params = mSurfaceView.getLayoutParams();
                                                params.height = 1;
                                                params.width = 1;
                                                mSurfaceView.setLayoutParams(params);
                                                NVTKitModel.videoPlayForLiveView((Activity) context, videoLayout, videoHandler, mSurfaceView, (OnLayoutChangeListener) context);
                                            }
                                        });

                                    } catch (Exception e) {

                                    }
                                }
                            });

                        } else if (szkeyValue.equals(String.valueOf(10))) {
                            // Event 10 changes only local state and sends no stop command. It then
                            // refreshes device status, updates the controls, and restarts the view
                            // after the 1 s wait.
                            single.execute(new Runnable() {
                                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
                                @Override
                                public void run() {
                                    try {
                                        countdownUtils.stopRun();
                                        isRecording = false;
                                        if (mListener != null) {
                                            mListener.onFragmentInteraction(new Interaction(1, false));
                                        }
                                        if (!checkDeviceStatus()) {
                                            setLoading(false);
                                            return;
                                        }
                                        setRecordUI();
                                        // The restart waits 1 s here, on the executor.
                                        SystemClock.sleep(1000);
                                        ((Activity) context).runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                LayoutParams params = mSurfaceView.getLayoutParams();
                                                params.height = 1;
                                                params.width = 1;
                                                mSurfaceView.setLayoutParams(params);
                                                NVTKitModel.videoPlayForLiveView((Activity) context, videoLayout, videoHandler, mSurfaceView, (OnLayoutChangeListener) context);
                                            }
                                        });

                                    } catch (Exception e) {

                                    }
                                }
                            });
                        } else if (szkeyValue.equals(String.valueOf(7))) {
                            toWifi();
                        } else if (szkeyValue.equals(String.valueOf(-1001))) {
                            toWifi();

                        } else if (szkeyValue.equals("27")) {
                            // Event 27 restarts the elapsed-time chronometer from zero on the
                            // handler's thread without querying the device.
                            btnClick(chronometer);
                        } else if (szkeyValue.equals(String.valueOf(-1002))) {
                            toWifi();
                        } else if (szkeyValue.equals(String.valueOf(8))) {
                            // The local stop runs at once on the handler thread. The resolution
                            // refresh is queued on the executor, and the view restart further down
                            // is posted to the UI thread without waiting for that refresh.
                            sensorChanged = true;
                            countdownUtils.stopRun();
                            isRecording = false;
                            if (mListener != null) {
                                mListener.onFragmentInteraction(new Interaction(1, false));
                            }
                            setRecordUI();
                            single.execute(new Runnable() {
                                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
                                @Override
                                public void run() {
                                    // RefreshRec rebuilds both MyApp resolution lists from the
                                    // parsed XML. The status query runs only when that leaves at
                                    // least one label.
                                    setLoading(true);
                                    RefreshRec();
                                    if (MyApp.movieList.size() > 0) {
                                        SystemClock.sleep(500);
                                        final Map<String, String> sensorchangedMap = NVTKitModel.qryDeviceStatus();
                                        Log.e("录像界面的状态值2", String.valueOf(sensorchangedMap));
                                        if (sensorchangedMap != null) {
                                            ((Activity) context).runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Each key gets its own posted runnable, but only
                                                    // key 2002 is handled. The label becomes the
                                                    // movieList entry whose index string equals the
                                                    // value, and only that path hides the dialog here.
                                                    for (final String key : sensorchangedMap.keySet()) {
                                                        final String value = sensorchangedMap.get(key);
                                                        ((Activity) context).runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                switch (key) {
                                                                    case "2002":
                                                                        Log.e("录像界面", MyApp.movieIndexList.size() + value);
                                                                        try {
                                                                            for (int i = 0; i < MyApp.movieIndexList.size(); i++) {
                                                                                if (MyApp.movieIndexList.get(i).equals(value)) {
                                                                                    resTextView.setText(MyApp.movieList.get(i));
                                                                                }
                                                                            }
                                                                            setLoading(false);
                                                                        } catch (Exception e) {
                                                                            e.printStackTrace();
                                                                        }

                                                                        break;


                                                                }
                                                            }
                                                        });

                                                    }


                                                }
                                            });

                                        }
                                    }
                                }

                            });
                            // Posted before the executor task above has even run, so this
                            // setLoading(false) may come before that task's setLoading(true). In
                            // that case the dialog reopens and closes again only if key 2002
                            // arrives.
                            try {
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
                                    @Override
                                    public void run() {
                                        LayoutParams params = mSurfaceView.getLayoutParams();
                                        params.height = 1;
                                        params.width = 1;
                                        mSurfaceView.setLayoutParams(params);
                                        NVTKitModel.videoPlayForLiveView((Activity) context, videoLayout, videoHandler, mSurfaceView, (OnLayoutChangeListener) context);
                                        setLoading(false);
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else if (szkeyValue.equals(String.valueOf(-12)) || szkeyValue.equals(String.valueOf(-7)) || szkeyValue.equals(String.valueOf(-11))) {
                            //sd卡满了
                            Toast.makeText(context, R.string.toast_card_full, Toast.LENGTH_SHORT).show();
                            // The card-full codes show a toast every time, but stop recording only
                            // while isRecording is true, through stopVideo followed by a view
                            // restart.
                            if (isRecording) {
                                setLoading(true);
                                single.execute(new Runnable() {
                                    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
                                    @Override
                                    public void run() {
                                        stopVideo();
                                        ((Activity) context).runOnUiThread(new Runnable() {
                                            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
                                            @Override
                                            public void run() {
                                                LayoutParams params = mSurfaceView.getLayoutParams();
                                                params.height = 1;
                                                params.width = 1;
                                                mSurfaceView.setLayoutParams(params);
                                                NVTKitModel.videoPlayForLiveView((Activity) context, videoLayout, videoHandler, mSurfaceView, (OnLayoutChangeListener) context);
                                            }
                                        });

                                        setLoading(false);
                                    }
                                });
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Last accepted tap of the capture button in picOnRecord. Taps within 2500 ms of it are
     * ignored.
     */
    private long lastTimeMillis = 0;
    private long lastTimeMillis2 = 0;

    private CustomDialog dialog;
    private FrameLayout videoLayout;
    private ImageView ivCard;
    private ImageView ivOpenSong;
    /**
     * Last accepted tap of the top panel in initTop. Taps within 3000 ms of it show a toast
     * instead of the resolution list.
     */
    private long videoSizeTime = 0;
    private OnFragmentInteractionListener mListener;

    /**
     * secList and secIndexList are filled in parallel by RefreshRec, so entry i of each describes
     * the same parsed video format.
     */
    private List<VideoInfoBean> videoInfoBeanList = new ArrayList<>();
    private VideoInfoBean videoInfoBean = new VideoInfoBean();
    private List<String> secList = new ArrayList<>();
    private List<String> secIndexList = new ArrayList<>();

    /**
     * Registered in onCreateView for "android.net.wifi.STATE_CHANGE" and unregistered in
     * onDestroy. It maps the signal strength of a connected network to one of three icons.
     */
    private BroadcastReceiver wifiRecevier = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if (info.getState().equals(NetworkInfo.State.CONNECTED)) {
                try {
                    // A failure to get the service is swallowed, and the next line then uses
                    // whatever wManager already holds.
                    wManager = (WifiManager) ((Activity) context).getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                } catch (Exception e) {
                }
                wifiInfo = wManager.getConnectionInfo();
                // A connected network with a null BSSID leaves the wifi icon unchanged.
                if (wifiInfo.getBSSID() == null) {
                } else {
                    rssi = wifiInfo.getRssi();
                    // RSSI bands: below -70 dBm shows wifi0, from -70 up to -51 shows wifi2, and
                    // -50 or above shows wifi3.
                    if (rssi < -70) {
                        wifiImageView.setImageResource(R.mipmap.wifi0);
                    } else if (rssi >= -70 & rssi < -50) {
                        wifiImageView.setImageResource(R.mipmap.wifi2);
                    } else {
                        wifiImageView.setImageResource(R.mipmap.wifi3);
                    }
                }
            } else if (intent.getAction().equals(
                    WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
                        WifiManager.WIFI_STATE_DISABLED);
                if (wifiState == WifiManager.WIFI_STATE_DISABLED) {
                    System.out.println("系统关闭wifi");
                } else if (wifiState == WifiManager.WIFI_STATE_ENABLED) {
                    System.out.println("系统开启wifi");
                }
            }
        }

    };
    /**
     * Built in initViews with the WIFI_STATE_CHANGED action. The receiver itself is registered
     * with a separate filter in onCreateView.
     */
    private IntentFilter wifiIntentFilter;
    /**
     * Becomes true on card status "1" or changeCradStatus. It becomes false on "0", "3024", or "3"
     * while isClick is true. Event 1 needs it true.
     */
    private boolean hasSDCard;
    private SurfaceHolder holder;

    Timer blinkTimer;
    private ProgressDialog psDialog;
    private ProgressDialog pausedialog;
    private String max_rec_time;
    private boolean isSdCardError;
    private String timeString;
    private TextView recordTime;
    private String time;
    private boolean hasDouble = false;

    /**
     * An index into ProfileItem.list_cyclic_rec, read from key 2003. It starts at 0, so
     * getCyclicTime and the tick listener use the first entry until a status reply arrives.
     */
    private int cyclicRecord;    //循环录像的值

    /**
     * Empty handler passed to every videoPlayForLiveView call. onDestroy removes its pending
     * callbacks and messages.
     */
    private Handler videoHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
        }
    };

    /**
     * listener is kept in the field activity, and context is used for every UI-thread post, dialog
     * and cast in this class.
     */
    public VideoFragment(View.OnLayoutChangeListener listener, Context context) {
        activity = listener;
        this.context = context;
    }

    public VideoFragment() {
        // Required empty public constructor
    }

    private View.OnLayoutChangeListener activity;
    private Context context;


    /**
     * On any layout change it calls updateVideoSurfaces(false), the same call
     * onConfigurationChanged makes after an orientation switch.
     */
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        Log.e("updateVideoSurfaces", "video");
        NVTKitModel.updateVideoSurfaces(false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Callbacks that null-check mListener skip reporting after detach. The song, resolution
        // and double-view handlers call it directly and need it set.
        mListener = null;
    }

    /**
     * Labels are built as size, a space, the frame rate and "P". For example, size "1920x1080"
     * with frame rate "30" gives "1920x1080 30P", stored at the same position as its index string.
     */
    private void RefreshRec() {
        try {
            videoInfoBeanList.clear();
            secList.clear();
            secIndexList.clear();
            // If parsing throws, the local lists are already cleared but the MyApp lists keep
            // their previous contents, because the catch skips the copy below.
            videoInfoBeanList = ParseXMLSAX.getInstance().parse();
            for (int i = 0; i < videoInfoBeanList.size(); i++) {
                videoInfoBean = videoInfoBeanList.get(i);
                String resolution = videoInfoBean.getSize();
                String fream = videoInfoBean.getFrameRate();
                String index = videoInfoBean.getIndex();
                String res = resolution + " " + fream + "P";
                secList.add(res);
                secIndexList.add(index);
            }
            // After these clears both size checks below always hold, so the MyApp lists are
            // replaced outright by the newly built ones.
            MyApp.movieList.clear();
            MyApp.movieIndexList.clear();

            if (MyApp.movieList.size() == 0) {
                MyApp.movieList.addAll(secList);


            }
            if (MyApp.movieIndexList.size() == 0) {
                MyApp.movieIndexList.addAll(secIndexList);


            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    private void backWifi() {
        // Setting noWifi makes the next onPause call toWifi, even if this dialog is never
        // answered.
        noWifi = true;

        try {

            // psDialog is shared with toRush. Whichever method creates it first fixes its message
            // and button, and later calls from either method only show it again.
            if (psDialog == null) {
                psDialog = new ProgressDialog(context);
                psDialog.setMessage(getString(R.string.toast_back_introduce));
                psDialog.setCancelable(false);
                psDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                        toWifi();
                        ((Activity) context).finish();
                    }


                });
                psDialog.show();
            } else if (!psDialog.isShowing()) {
                psDialog.show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same dialog flow as backWifi, with the connection-failed message, but it does not set
     * noWifi.
     */
    private void toRush() {

        try {

            if (psDialog == null) {
                psDialog = new ProgressDialog(context);
                psDialog.setMessage(getString(R.string.toast_wifi_connect_fail));
                psDialog.setCancelable(false);
                psDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                        toWifi();
                        ((Activity) context).finish();
                    }
                });
                psDialog.show();
            } else if (!psDialog.isShowing()) {
                psDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Used for every exit path. It closes the notify socket, stops and hides the timer, and
     * finishes the hosting activity, which then runs onPause.
     */
    private void toWifi() {
        NVTKitModel.closeNotifySocket();
        stopClick();
        ((Activity) context).finish();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The layout is inflated and the views bound before the wifi receiver is registered,
        // because the receiver writes to wifiImageView.
        view = inflater.inflate(R.layout.activity_photo, container, false);
        mToastComon = ToastComon.createToastConfig();
        // A fresh CountdownUtils is created with each view, and its show and stopRun calls drive
        // the remaining-time text.
        countdownUtils = new CountdownUtils();

        initViews(view);
        IntentFilter filter = new IntentFilter("android.net.wifi.STATE_CHANGE");
        getActivity().registerReceiver(wifiRecevier, filter);
        Log.e("Video", "onCreateView");
        return view;
    }

    /**
     * mSurfaceView is created in onResume. On the first view creation it is still null, so the
     * size resets in both orientation branches throw into their catch blocks.
     */
    private void initViews(View view) {
        // Copies the app-wide flag. getRec can later set it to true when key 3028 has a value.
        hasDouble = MyApp.HAS_DOUBLE;
        wifiImageView = (ImageView) view.findViewById(R.id.wifi);
        image_record = (ImageView) view.findViewById(R.id.image_onRecord);
        resTextView = (TextView) view.findViewById(R.id.textView_top_resolution);
        maxRecordTimeTextView = (TextView) view.findViewById(R.id.textView_top_max_record_time);
        imageView_battery = (ImageView) view.findViewById(R.id.imageView_battery);
        wifiIntentFilter = new IntentFilter();
        wifiIntentFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        ivOpenSong = (ImageView) view.findViewById(R.id.open_song);
        iv_change_double = (ImageView) view.findViewById(R.id.iv_change_double);
        movie_topPanel = (RelativeLayout) view.findViewById(R.id.layout_top);
        recordTime = (TextView) view.findViewById(R.id.tt);
        chronometer = (Chronometer) view.findViewById(R.id.timer);
        // The tick listener resyncs the countdown when it reaches zero and re-reads the device's
        // recording time at loop-segment boundaries.
        chronometer.setOnChronometerTickListener(new OnChronometerTickListenerImpl());
        ivRecordImageView = (Button) view.findViewById(R.id.iv_recording_photo);
        ivCard = (ImageView) view.findViewById(R.id.sdcard);
        videoLayout = (FrameLayout) view.findViewById(R.id.video_surface_frame);
        // In landscape, a preview tap toggles the top panel, sound button, record button (only
        // while recording) and double-view button (only when hasDouble), and posts "noShow" or
        // "show" on EventBus for other listeners.
        videoLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isPorat == false) {
                    if (showPorat) {
                        showPorat = false;
                        movie_topPanel.setVisibility(View.GONE);
                        ivOpenSong.setVisibility(View.GONE);
                        if (isRecording) {
                            ivRecordImageView.setVisibility(View.GONE);
                        }
                        if (hasDouble) {
                            iv_change_double.setVisibility(View.GONE);
                        }
                        EventBus.getDefault().post("noShow");
                    } else {
                        showPorat = true;
                        movie_topPanel.setVisibility(View.VISIBLE);
                        ivOpenSong.setVisibility(View.VISIBLE);
                        if (isRecording) {
                            ivRecordImageView.setVisibility(View.VISIBLE);
                        }
                        if (hasDouble) {
                            iv_change_double.setVisibility(View.VISIBLE);
                        }
                        EventBus.getDefault().post("show");
                    }
                }
            }
        });
        DisplayMetrics dm = new DisplayMetrics();
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            isPorat = true;
            // Portrait posts "show" and makes the top panel visible, while landscape only records
            // the orientation.
            EventBus.getDefault().post("show");
            movie_topPanel.setVisibility(View.VISIBLE);
            try {
                ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
                LayoutParams params = mSurfaceView.getLayoutParams();
                params.width = 1;
                params.height = 1;
                mSurfaceView.setLayoutParams(params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isPorat = false;

            try {
                ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
                LayoutParams params = mSurfaceView.getLayoutParams();
                params.width = 1;
                params.height = 1;
                mSurfaceView.setLayoutParams(params);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    public String getCyclicTime() {
        // Throws IndexOutOfBoundsException when cyclicRecord is past the end of the list. The list
        // must be loaded before this is called.
        return ProfileItem.list_cyclic_rec.get(cyclicRecord);
    }

    private long lastTimeMillis3 = 0;

    /*启动录像计时器*/
    public void btnRecClick(final Chronometer chronometer) {
        // The device's recording time is queried on the executor, then the chronometer is rebased
        // on the UI thread. An empty reply starts from zero.
        single.execute(new Runnable() {
            @Override
            public void run() {
                final String time = NVTKitModel.qryRecTime();
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (TextUtils.isEmpty(time)) {
                            chronometer.setBase(SystemClock.elapsedRealtime());
                            int minute = (int) ((SystemClock.elapsedRealtime() - chronometer.getBase())
                                    / 1000 / 60);
                            chronometer.setFormat("0" + String.valueOf(minute) + ":%s");
                            chronometer.start();
                        } else {
                            // The base is moved back by the reported seconds. For example, "125"
                            // sets it 125000 ms before now, the prefix is 125000/1000/60/60 = 0,
                            // and the display reads "00:02:05".
                            chronometer.setBase(SystemClock.elapsedRealtime() - (Integer.valueOf(time) * 1000));
                            int minute = (int) ((SystemClock.elapsedRealtime() - chronometer.getBase())
                                    / 1000 / 60 / 60);
                            chronometer.setFormat("0" + String.valueOf(minute) + ":%s");
                            chronometer.start();
                        }
                    }
                });
            }
        });

    }

    public void btnClick(Chronometer chronometer) {
        // Because the base is set to now just before, the computed minute is 0, so the format is
        // always "00:%s" and the display starts at "00:00:00".
        chronometer.setBase(SystemClock.elapsedRealtime());
        int minute = (int) ((SystemClock.elapsedRealtime() - chronometer.getBase())
                / 1000 / 60);
        chronometer.setFormat("0" + String.valueOf(minute) + ":%s");
        chronometer.start();
    }

    /*结束录像计时器*/
    public void stopClick() {
        // Hides the timer and the blinking record icon, then stops the chronometer. Exceptions are
        // swallowed, so it is harmless before the views are bound.
        try {
            chronometer.setVisibility(View.INVISIBLE);
            image_record.setVisibility(View.INVISIBLE);
            chronometer.stop();
        } catch (Exception e) {
        }
    }

    public void rushView() {
        // Stops the stream before the standard 1x1 restart. Must run on the UI thread, since it
        // resizes mSurfaceView directly.
        NVTKitModel.videoStop();
        LayoutParams params = mSurfaceView.getLayoutParams();
        params.height = 1;
        params.width = 1;
        mSurfaceView.setLayoutParams(params);
        NVTKitModel.videoPlayForLiveView((Activity) context, videoLayout, videoHandler, mSurfaceView, (OnLayoutChangeListener) context);

    }


    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public void onResume() {
        super.onResume();
        Log.e("Video", "onResume");
        Log.e("录像界面1", "videoFragment onResume");

        // Everything here runs only while MyApp.page is 1, so resuming on another page leaves the
        // event listener, surface and click handlers untouched.
        if (MyApp.page == 1) {
            MobclickAgent.onPageStart(TAG);
            NVTKitModel.setAskMenuItemBeforePlay(false);
            dialog = new CustomDialog(context);
            MyApp.page = 1;
            // Registered before the loading dialog is shown and before the resume task is queued,
            // so device events arriving during the mode change reach eventHandler.
            NVTKitModel.setWifiEventListener(eventHandler);
            setLoading(true);
            // A fresh SurfaceView is added on every resume and removed in onPause. It must be
            // created before onResumeTask, whose restart reads mSurfaceView.
            mSurfaceView = new SurfaceView(getActivity());
            videoLayout.addView(mSurfaceView);
            onResumeTask();
            // These calls set the click listeners again on each resume. Setting a listener also
            // makes the view clickable again, which undoes a setClickable(false) from
            // getRelotionMax.
            initTop();
            picOnRecord();
            clickSing();
            changeDouble();
            Log.e("录像界面2", "videoFragment onResume");
        }
    }

    public void rushVideoFragment() {
        // Like onResume but reuses the existing SurfaceView and refreshes status through getStatus
        // instead of changing mode. It must run while mSurfaceView is set, that is, between
        // onResume and onPause.
        if (MyApp.page == 1) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
                @Override
                public void run() {
                    LayoutParams params = mSurfaceView.getLayoutParams();
                    params.height = 1;
                    params.width = 1;
                    mSurfaceView.setLayoutParams(params);
                    NVTKitModel.videoPlayForLiveView((Activity) context, videoLayout, videoHandler, mSurfaceView, (OnLayoutChangeListener) context);
                }
            });
            single.execute(new Runnable() {
                @Override
                public void run() {
                    getStatus();
                }
            });
            initTop();
            picOnRecord();
            clickSing();
            changeDouble();
            Log.e("录像界面2", "videoFragment onResume");

        }
    }

    private void getStatus() {
        try {
            // Runs on the executor. A null reply throws on the following log call, and the outer
            // catch then ends the method before any UI or remaining-time update.
            deviceStatusMap = NVTKitModel.qryDeviceStatus();
            Log.e("录像界面的状态值2", deviceStatusMap.toString());
            if (deviceStatusMap != null) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Key 2016 alone sets the recording flag: "1" means recording and any
                        // other value means not recording. The change is reported to the host
                        // before the other keys are handled.
                        if (deviceStatusMap.get("2016") != null) {
                            if ("1".equals(deviceStatusMap.get("2016"))) {
                                isRecording = true;
                                if (mListener != null) {
                                    mListener.onFragmentInteraction(new Interaction(1, true));
                                }
                            } else {
                                //相机没有再录像
                                isRecording = false;
                                if (mListener != null) {
                                    mListener.onFragmentInteraction(new Interaction(1, false));
                                }

                            }
                        }
                        // Each key's handler is posted as a further UI runnable, so the handlers
                        // run after this runnable ends, that is, after the setRecTime call below.
                        for (final String key : deviceStatusMap.keySet()) {
                            final String value = deviceStatusMap.get(key);
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    switch (key) {
                                        //循环录像
                                        case "2003":
                                            try {
                                                // The value must parse as an integer index into
                                                // list_cyclic_rec. For example, a value past the
                                                // list's end is caught here and leaves the previous
                                                // CyclicTime and isClick.
                                                cyclicRecord = Integer.valueOf(value);
                                                CyclicTime = ProfileItem.list_cyclic_rec.get(cyclicRecord);
                                                Log.e("循环录像", CyclicTime);
                                                if ("OFF".equals(CyclicTime)) {
                                                    isClick = true;
                                                } else {
                                                    isClick = false;
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }


                                            break;
                                        //do hotkey
                                        case "2007":
                                            if ("0".equals(value)) {
                                                ivOpenSong.setImageResource(R.mipmap.close_song);
                                                isOpen = false;
                                            }
                                            if ("1".equals(value)) {

                                                ivOpenSong.setImageResource(R.mipmap.open_song);
                                                isOpen = true;
                                            }
                                            break;
                                        //do resolution
                                        case "2002":
                                            Log.e("录像界面", MyApp.movieIndexList.size() + value);
                                            try {
                                                // If several index strings match, the last match
                                                // sets the label. The loading dialog is hidden
                                                // whether or not any matched.
                                                for (int i = 0; i < MyApp.movieIndexList.size(); i++) {
                                                    if (MyApp.movieIndexList.get(i).equals(value)) {
                                                        resTextView.setText(MyApp.movieList.get(i));
                                                    }
                                                }
                                                setLoading(false);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            break;
                                        // A non-empty value shows the double-view button and
                                        // stores the value for changeDouble, but, unlike getRec,
                                        // leaves hasDouble unchanged.
                                        case "3028":
                                            if (!TextUtils.isEmpty(value)) {
                                                iv_change_double.setVisibility(View.VISIBLE);
                                                doubleStatus = value;
                                                Log.e("录像界面", doubleStatus);
                                            }
                                            break;

                                    }
                                }
                            });

                        }
                        Log.e("这里调用", "8" + isRecording);
                        setRecTime();
                    }
                });
                // This query runs on the executor right after the UI runnable is posted, so the
                // isRecording checked below is whatever the UI thread has set by then.
                max_rec_time = NVTKitModel.qryMaxRecSec();
                // wasRecordingAtResume is fixed in onResumeTask. While it is true, the countdown is
                // not started here.
                if (wasRecordingAtResume == false) {
                    if (isRecording == true) {
                        if (max_rec_time != null) {
                            countdownUtils.show(Long.parseLong(max_rec_time), maxRecordTimeTextView);
                        }
                    }
                }
                if (max_rec_time != null) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
                        @Override
                        public void run() {
                            try {
                                // Seconds are shown as hours, minutes and seconds. For example,
                                // 3725 gives 01:02:05. A negative value shows 00:00:00, and a
                                // non-numeric reply is caught and leaves the text.
                                int t = Integer.valueOf(max_rec_time);
                                if (t < 0) {
                                    t = 0;
                                }
                                maxRecordTimeTextView.setText(String.format("%02d", t / 3600) + ":"
                                        + String.format("%02d", (t / 60) % 60) + ":"
                                        + String.format("%02d", t % 60));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void clickSing() {
        // The sound toggle's reply is not checked. The icon, host report and isOpen flip whatever
        // the device answers.
        ivOpenSong.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                single.execute(new Runnable() {
                    public void run() {
                        if (isOpen) {
                            // The device address comes from Util.getDeciceIP, and the parameter is
                            // the inverse of isOpen: 0 when currently open, 1 when closed.
                            NVTKitModel.customFunctionForCommand("http://" + Util.getDeciceIP() + "/?custom=1&cmd=2007&par=0");
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ivOpenSong.setImageResource(R.mipmap.close_song);
                                    mListener.onFragmentInteraction(new Interaction(2, "0"));
                                }
                            });
                            // isOpen is flipped on the executor thread right after posting the
                            // icon update, so the next queued tap sees the new value.
                            isOpen = false;
                        } else {
                            NVTKitModel.customFunctionForCommand("http://" + Util.getDeciceIP() + "/?custom=1&cmd=2007&par=1");

                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ivOpenSong.setImageResource(R.mipmap.open_song);
                                    mListener.onFragmentInteraction(new Interaction(2, "1"));
                                }
                            });
                            isOpen = true;
                        }
                    }
                });
            }
        });

    }

    public void changeDouble() {
        // Taps closer than 3500 ms to the last accepted one only show a toast. For example, taps
        // at 0 ms and 3000 ms show the toast for the second, while a tap at 4000 ms is accepted.
        iv_change_double.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                long currentTime3 = System.currentTimeMillis();
                if (currentTime3 - lastTimeMillis3 > 3500) {
                    lastTimeMillis3 = currentTime3;
                    setLoading(true);
                    try {

                        single.execute(new Runnable() {
                            @Override
                            public void run() {
                                // The stream is stopped before the switch command and restarted
                                // only after it, on the UI thread. Without options it keeps playing.
                                if (ProfileItem.list_double_index.size() != 0) {
                                    NVTKitModel.videoStop();
                                    for (int i = 0; i < ProfileItem.list_double_index.size(); i++) {
                                        // Matching uses contains, so doubleStatus must be
                                        // non-null. If nothing matches, statusIndex keeps its
                                        // previous value.
                                        if (ProfileItem.list_double_index.get(i).contains(doubleStatus)) {
                                            statusIndex = i;
                                            // For example, with three entries and a match at
                                            // position 2, statusIndex becomes -1 and entry 0 is
                                            // sent. A match at position 0 sends entry 1.
                                            if (statusIndex == ProfileItem.list_double_index.size() - 1) {
                                                statusIndex = -1;
                                            }

                                        }
                                    }


                                    // Each list entry must parse as an integer, since it is sent
                                    // through Integer.valueOf as the value of cmd=3028.
                                    NVTKitModel.customFunctionForCommand("http://" + Util.getDeciceIP() + "/?custom=1&cmd=3028&par=" + Integer.valueOf(ProfileItem.list_double_index.get(statusIndex + 1)));
                                    try {
                                        Thread.sleep(500);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }

                                    doubleStatus = ProfileItem.list_double_index.get(statusIndex + 1);
                                    ((Activity) context).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            // Reports the new position followed by "A" to the
                                            // host. For example, switching to entry 1 reports
                                            // "1A", and wrapping reports "0A".
                                            mListener.onFragmentInteraction(new Interaction(2, (statusIndex + 1) + "A"));

                                            LayoutParams params = mSurfaceView.getLayoutParams();
                                            params.height = 1;
                                            params.width = 1;
                                            mSurfaceView.setLayoutParams(params);
                                            NVTKitModel.videoPlayForLiveView((Activity) context, videoLayout, videoHandler, mSurfaceView, (OnLayoutChangeListener) context);
                                            setLoading(false);
                                        }
                                    });

                                } else {
                                    setLoading(false);
                                }

                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    mToastComon.ToastShow(getActivity(), Toast.LENGTH_SHORT, R.string.qucik_opera);

                }
            }
        });
    }


    /**
     * Waits 1 s, then queries the status; without a reply it does nothing more. Unlike getStatus
     * and checkDeviceStatus, key 3028 here also sets hasDouble. That adds the double-view button
     * to the landscape toggle and to the portrait restore.
     */
    public void getRec() {
        // All work runs on the executor, and the 1 s sleep delays every task queued after it.
        single.execute(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(1000);
                    // The map is untyped, so keys and values are cast to String. A non-String
                    // entry throws ClassCastException and ends the loop through the catch.
                    Map map = NVTKitModel.qryDeviceStatus();
                    if (map == null) {
                        return;
                    }
                    Log.e("录像界面的状态值1", map.toString());
                    for (final String key : (Set<String>) map.keySet()) {
                        final String value = (String) map.get(key);
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                switch (key) {
                                    //循环录像
                                    case "2003":
                                        try {
                                            cyclicRecord = Integer.valueOf(value);
                                            CyclicTime = ProfileItem.list_cyclic_rec.get(cyclicRecord);
                                            Log.e("循环录像", CyclicTime);
                                            if ("OFF".equals(CyclicTime)) {
                                                isClick = true;
                                            } else {
                                                isClick = false;
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }


                                        break;
                                    //do hotkey
                                    case "2007":
                                        if ("0".equals(value)) {
                                            ivOpenSong.setImageResource(R.mipmap.close_song);
                                            isOpen = false;
                                        }
                                        if ("1".equals(value)) {

                                            ivOpenSong.setImageResource(R.mipmap.open_song);
                                            isOpen = true;
                                        }
                                        break;
                                    //do resolution
                                    case "2002":
                                        try {
                                            for (int i = 0; i < MyApp.movieIndexList.size(); i++) {
                                                if (MyApp.movieIndexList.get(i).equals(value)) {
                                                    resTextView.setText(MyApp.movieList.get(i));
                                                }
                                            }
                                            setLoading(false);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                    case "3028":
                                        if (!TextUtils.isEmpty(value)) {
                                            iv_change_double.setVisibility(View.VISIBLE);
                                            hasDouble = true;
                                            doubleStatus = value;
                                            Log.e("录像界面", doubleStatus);
                                        }
                                        break;

                                }
                            }
                        });

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }


    public void checkSDcardStaus() {
        // Card statuses "0", "1" and "3" update the icon and hasSDCard. Any other reply, including
        // "3024", which checkDeviceStatus handles, is ignored here.
        single.execute(new Runnable() {
            public void run() {

                try {
                    sdCard = NVTKitModel.qryCardStatus();
                    if (sdCard != null) {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // sdCard is a shared field, so it is checked again here in case a
                                // later query has changed it before this runnable runs.
                                if (sdCard != null) {
                                    switch (sdCard) {
                                        case "0":
                                            ivCard.setVisibility(View.GONE);
                                            mToastComon.ToastShow(getActivity(), Toast.LENGTH_SHORT, R.string.toast_no_sdcard);
                                            hasSDCard = false;
                                            break;
                                        case "3":
                                            ivCard.setVisibility(View.VISIBLE);
                                            if (isClick) {
                                                ifFULL = true;
                                                hasSDCard = false;
                                            }
                                            break;
                                        case "1":
                                            ivCard.setVisibility(View.VISIBLE);
                                            hasSDCard = true;
                                            break;
                                    }
                                }
                            }
                        });

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

    }


    /**
     * Runs on the executor, and which must be a valid position in both MyApp lists. It stops the
     * stream and sets the record size by the index string. Only when both replies are non-null
     * does it show the new label and remaining time and restart the live view. A null reply to
     * the size restarts the live view with the label unchanged. A null remaining-time reply
     * makes the top panel unclickable until stopVideo, a later success, or the listener set again
     * in onResume makes it clickable.
     */
    public void getRelotionMax(final int which) {
        try {
            NVTKitModel.videoStop();
            // which must be a valid position in movieIndexList. An out-of-range value is caught
            // below, and on that path setLoading(false) is not called.
            String sizeResult = NVTKitModel.setMovieRecordSize(MyApp.movieIndexList.get(which));
            Log.e("设置", String.valueOf(sizeResult));
            if (sizeResult != null) {
                final String max_rec_time_weid_video = NVTKitModel.qryMaxRecSec();
                if (max_rec_time_weid_video != null) {
                    movie_topPanel.setClickable(true);
                    setLoading(false);
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
                        @Override
                        public void run() {
                            if (MyApp.movieList != null) {
                                try {
                                    // movieList must still be parallel to movieIndexList. A
                                    // position missing here is caught and only leaves the label
                                    // unchanged.
                                    resTextView.setText(MyApp.movieList.get(which));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            if (max_rec_time_weid_video != null) {
                                int t = Integer.valueOf(max_rec_time_weid_video);
                                if (t < 0) {
                                    t = 0;
                                }
                                maxRecordTimeTextView.setText(String.format("%02d", t / 3600) + ":"
                                        + String.format("%02d", (t / 60) % 60) + ":"
                                        + String.format("%02d", t % 60));
                            }
                            LayoutParams params = mSurfaceView.getLayoutParams();
                            params.height = 1;
                            params.width = 1;
                            mSurfaceView.setLayoutParams(params);
                            NVTKitModel.videoPlayForLiveView((Activity) context, videoLayout, videoHandler, mSurfaceView, (OnLayoutChangeListener) context);
                        }
                    });
                } else {
                    setLoading(false);
                    movie_topPanel.setClickable(false);
                }
            } else {
                setLoading(false);
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        rushView();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    private void initTop() {


        movie_topPanel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // While recording, the top panel only shows a toast. Otherwise, taps within 3000
                // ms of the last accepted tap are refused.
                if (isRecording) {
                    mToastComon.ToastShow(getActivity(), Toast.LENGTH_SHORT, R.string.toast_stop_record);
                } else {
                    long currentTime2 = System.currentTimeMillis();
                    if (currentTime2 - videoSizeTime > 3000) {
                        videoSizeTime = currentTime2;
                        try {
                            // The adapter wraps MyApp.movieList directly, so the list shown is
                            // whatever RefreshRec last stored there.
                            final ArrayAdapter<String> adapter =
                                    new ArrayAdapter<String>(context, R.layout.simple, MyApp.movieList);
                            View view = LayoutInflater.from(getActivity()).inflate(R.layout.custom_title, null);
                            TextView titleTextView = (TextView) view.findViewById(R.id.custom_title);
                            titleTextView.setText(R.string.set_reslution);
                            new AlertDialog.Builder(context).setCustomTitle(view).setAdapter(adapter, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, final int which) {

                                    // isRecording is checked again on selection, since recording
                                    // may have started while the list was open.
                                    if (isRecording) {
                                        mToastComon.ToastShow(getActivity(), Toast.LENGTH_SHORT, R.string.toast_stop_record);
                                    } else {
                                        setLoading(true);
                                        single.execute(new Runnable() {
                                            public void run() {
                                                // The resolution change runs on the executor. The
                                                // host is told the chosen label right away, before
                                                // the device has replied.
                                                getRelotionMax(which);

                                            }
                                        });

                                        String str = MyApp.movieIndexList.get(which);
                                        int m = 0;
                                        // Finds the last position whose index string equals the
                                        // chosen one. Without duplicates that is which itself.
                                        // With duplicates the later label is reported.
                                        for (int i = 0; i < MyApp.movieIndexList.size(); i++) {
                                            if (MyApp.movieIndexList.get(i).equals(str)) {
                                                m = i;
                                            }
                                        }
                                        mListener.onFragmentInteraction(new Interaction(2, MyApp.movieList.get(m)));
                                    }
                                    dialog.dismiss();
                                }
                            }).create().show();


                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                    } else {

                        mToastComon.ToastShow(getActivity(), Toast.LENGTH_SHORT, R.string.qucik_opera);
                    }
                }
            }
        });

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.e("Video", "onConfigurationChanged");

        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Returning to portrait restores every control the landscape tap may have hid. The
            // record button is restored only while recording, and the double-view button only when
            // hasDouble.
            isPorat = true;
            EventBus.getDefault().post("show");
            movie_topPanel.setVisibility(View.VISIBLE);
            ivOpenSong.setVisibility(View.VISIBLE);
            if (isRecording) {
                ivRecordImageView.setVisibility(View.VISIBLE);
            }
            if (hasDouble) {
                iv_change_double.setVisibility(View.VISIBLE);
            }
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isPorat = false;


        }

        // The surfaces are updated after the flags change, in both orientations.
        NVTKitModel.updateVideoSurfaces(false);
    }


    private void onResumeTask() {
        // Queued behind any earlier executor tasks, so the mode change waits for them. The UI
        // calls after this block run immediately.
        single.execute(new Runnable() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
            public void run() {
                try {
                    // Only the exact reply "success" counts. Any other reply, including null, just
                    // hides the loading dialog.
                    String changeRet = NVTKitModel.changeMode(1);
                    SystemClock.sleep(500);
                    if ("success".equals(changeRet)) {
                        NVTKitModel.setPlayMode(1);
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
                            @Override
                            public void run() {
                                // mSurfaceView must already be added, which onResume does before
                                // queuing this task.
                                LayoutParams params = mSurfaceView.getLayoutParams();
                                params.height = 1;
                                params.width = 1;
                                mSurfaceView.setLayoutParams(params);
                                NVTKitModel.videoPlayForLiveView((Activity) context, videoLayout, videoHandler, mSurfaceView, (OnLayoutChangeListener) context);
                            }
                        });
                        // checkDeviceStatus always returns true, and it hides the loading dialog
                        // that onResume showed. An exception thrown earlier in this task is logged
                        // and leaves the dialog showing.
                        if (!checkDeviceStatus()) {
                            return;
                        }

                    } else {
                        setLoading(false);
                    }
                    Log.e("3028", changeRet + "");
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("3028", e.toString());
                }
            }
        });
        Log.e("这里调用", "7" + isRecording);
        // Captures the recording flag before the executor task above has refreshed it, so
        // wasRecordingAtResume reflects the state known at resume.
        if (isRecording) {
            wasRecordingAtResume = true;
        } else {
            wasRecordingAtResume = false;
        }
        // Shows or hides the timer from the pre-refresh flag. getStatus or checkDeviceStatus call
        // setRecTime again once key 2016 has been read.
        setRecTime();

    }

    @Override
    public void onPause() {
        super.onPause();
        Log.e("onPause", "Video");
        MobclickAgent.onPageEnd(TAG);
        // The loading dialog and both progress dialogs are closed before leaving, so none stays on
        // screen while paused.
        setLoading(false);
        if (pausedialog != null) {
            pausedialog.dismiss();
        }
        if (psDialog != null) {
            psDialog.dismiss();
        }

        if (noWifi) {
            toWifi();
        }

        // The notify socket is closed and the stream stopped before the SurfaceView is removed.
        // onResume adds a new one next time.
        NVTKitModel.closeNotifySocket();
        NVTKitModel.videoStop();
        try {
            if (mSurfaceView != null) {
                videoLayout.removeView(mSurfaceView);
            }
        } catch (Exception e) {
        }
        Log.e("Video", "onPause");

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (pausedialog != null) {
            pausedialog.dismiss();
        }
        if (psDialog != null) {
            psDialog.dismiss();
        }
        if (videoHandler != null) {
            // Pending messages on both handlers are dropped, so no event handling runs after
            // destroy.
            videoHandler.removeCallbacksAndMessages(null);
        }
        if (eventHandler != null) {
            eventHandler.removeCallbacksAndMessages(null);
        }
        if (wifiRecevier != null) {
            // Pairs with the registration in onCreateView. The field is always non-null, so this
            // always unregisters.
            getActivity().unregisterReceiver(wifiRecevier);
        }
        if (single != null) {
            // shutdown rejects new tasks but lets queued ones finish. Those may still post to the
            // activity.
            single.shutdown();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        Log.e("Video", "onDestroy");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Checks the constructor's context, not the activity argument. If it does not
            // implement the listener, the exception is caught and mListener stays null.
            if (context instanceof OnFragmentInteractionListener) {
                mListener = (OnFragmentInteractionListener) context;
            } else {
                throw new RuntimeException(context.toString()
                        + " must implement OnFragmentInteractionListener");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public onListener oListener;

    public void setB(onListener b) {
        this.oListener = b;
    }

    private String maxTime;

    public void rushMaxTime() {
        // Stores the reply in maxTime, where the tick listener later reads it to restart the
        // countdown, and formats it into the remaining-time text.
        single.execute(new Runnable() {
            @Override
            public void run() {
                maxTime = NVTKitModel.qryMaxRecSec();
                if (maxTime != null) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
                        @Override
                        public void run() {
                            try {
                                int t = Integer.valueOf(maxTime);
                                if (t < 0) {
                                    t = 0;
                                }
                                maxRecordTimeTextView.setText(String.format("%02d", t / 3600) + ":"
                                        + String.format("%02d", (t / 60) % 60) + ":"
                                        + String.format("%02d", t % 60));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                }
            }
        });

    }

    public boolean checkDeviceStatus() {
        try {
            // Runs on the calling thread and makes four blocking device queries, so callers run it
            // on the executor. Battery codes "0" and "1" both show the 75% image, and other codes
            // leave the image.
            ack_battery = NVTKitModel.qryBatteryStatus();
            if (ack_battery != null) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        switch (ack_battery) {
                            case "0":
                                imageView_battery.setBackgroundResource(R.mipmap.battery_75);
                                break;
                            case "1":
                                imageView_battery.setBackgroundResource(R.mipmap.battery_75);
                                break;
                            case "2":
                                imageView_battery.setBackgroundResource(R.mipmap.battery_half);
                                break;
                            case "3":
                                imageView_battery.setBackgroundResource(R.mipmap.battery_zero);
                                break;
                            case "4":
                                imageView_battery.setBackgroundResource(R.mipmap.battery_25);
                                break;
                            case "5":
                                imageView_battery.setBackgroundResource(R.mipmap.battery_charging);
                                break;
                        }

                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            sdCard = NVTKitModel.qryCardStatus();
            if (sdCard != null) {
                // Besides the statuses checkSDcardStaus handles, "3024" hides the card icon, shows
                // a card error toast and sets isSdCardError.
                Log.e("录像界面卡状态", sdCard);
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        switch (sdCard) {
                            case "0":
                                ivCard.setVisibility(View.GONE);
                                mToastComon.ToastShow(getActivity(), Toast.LENGTH_SHORT, R.string.toast_no_sdcard);
                                hasSDCard = false;
                                break;
                            case "3":
                                ivCard.setVisibility(View.VISIBLE);
                                if (isClick) {
                                    ifFULL = true;
                                    hasSDCard = false;
                                }
                                break;
                            case "1":
                                ivCard.setVisibility(View.VISIBLE);
                                hasSDCard = true;
                                break;
                            case "3024":
                                ivCard.setVisibility(View.GONE);
                                mToastComon.ToastShow(getActivity(), Toast.LENGTH_SHORT, R.string.card_err);
                                hasSDCard = false;
                                isSdCardError = true;
                                break;
                        }
                    }
                });

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            deviceStatusMap = NVTKitModel.qryDeviceStatus();
            // A null map throws on this log call, and the catch below skips the status and
            // remaining-time updates. The dialog is still hidden afterwards.
            Log.e("录像界面的状态值2", deviceStatusMap.toString());
            if (deviceStatusMap != null) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (deviceStatusMap.get("2016") != null) {
                            if ("1".equals(deviceStatusMap.get("2016"))) {
                                isRecording = true;
                                if (mListener != null) {
                                    mListener.onFragmentInteraction(new Interaction(1, true));
                                }
                            } else {
                                //相机没有再录像
                                isRecording = false;
                                if (mListener != null) {
                                    mListener.onFragmentInteraction(new Interaction(1, false));
                                }

                            }
                        }
                        for (final String key : deviceStatusMap.keySet()) {
                            final String value = deviceStatusMap.get(key);
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    switch (key) {
                                        //循环录像
                                        case "2003":


                                            try {
                                                cyclicRecord = Integer.valueOf(value);
                                                CyclicTime = ProfileItem.list_cyclic_rec.get(cyclicRecord);
                                                Log.e("循环录像", CyclicTime);
                                                if ("OFF".equals(CyclicTime)) {
                                                    isClick = true;
                                                } else {
                                                    isClick = false;
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }


                                            break;
                                        //do hotkey
                                        case "2007":
                                            if ("0".equals(value)) {
                                                ivOpenSong.setImageResource(R.mipmap.close_song);
                                                isOpen = false;
                                            }
                                            if ("1".equals(value)) {

                                                ivOpenSong.setImageResource(R.mipmap.open_song);
                                                isOpen = true;
                                            }
                                            break;
                                        //do resolution
                                        case "2002":
                                            Log.e("录像界面", MyApp.movieIndexList.size() + value);
                                            try {
                                                for (int i = 0; i < MyApp.movieIndexList.size(); i++) {
                                                    if (MyApp.movieIndexList.get(i).equals(value)) {
                                                        resTextView.setText(MyApp.movieList.get(i));
                                                    }
                                                }
                                                setLoading(false);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            break;
                                        case "3028":
                                            if (!TextUtils.isEmpty(value)) {
                                                iv_change_double.setVisibility(View.VISIBLE);
                                                doubleStatus = value;
                                                Log.e("录像界面", doubleStatus);
                                            }
                                            break;

                                    }
                                }
                            });

                        }
                        Log.e("这里调用", "8" + isRecording);
                        setRecTime();
                    }
                });


                max_rec_time = NVTKitModel.qryMaxRecSec();
                // The countdown is started only when recording was not already known at resume but
                // is known now. For example, with wasRecordingAtResume false and isRecording true,
                // a reply "600" starts a 600-second countdown.
                if (wasRecordingAtResume == false) {
                    if (isRecording) {
                        if (max_rec_time != null) {
                            countdownUtils.show(Long.parseLong(max_rec_time), maxRecordTimeTextView);
                        }
                    }
                }
                if (max_rec_time != null) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
                        @Override
                        public void run() {
                            try {
                                int t = Integer.valueOf(max_rec_time);
                                if (t < 0) {
                                    t = 0;
                                }
                                maxRecordTimeTextView.setText(String.format("%02d", t / 3600) + ":"
                                        + String.format("%02d", (t / 60) % 60) + ":"
                                        + String.format("%02d", t % 60));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Hides the loading dialog and returns true on every path, whatever the queries returned.
        setLoading(false);
        return true;
    }

    public void getBatteryLevel() {
        try {
            // Battery-only version of the first step of checkDeviceStatus. It runs on the calling
            // thread and uses the same code-to-image mapping.
            ack_battery = NVTKitModel.qryBatteryStatus();
            if (ack_battery != null) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        switch (ack_battery) {
                            case "0":
                                imageView_battery.setBackgroundResource(R.mipmap.battery_75);
                                break;
                            case "1":
                                imageView_battery.setBackgroundResource(R.mipmap.battery_75);
                                break;
                            case "2":
                                imageView_battery.setBackgroundResource(R.mipmap.battery_half);
                                break;
                            case "3":
                                imageView_battery.setBackgroundResource(R.mipmap.battery_zero);
                                break;
                            case "4":
                                imageView_battery.setBackgroundResource(R.mipmap.battery_25);
                                break;
                            case "5":
                                imageView_battery.setBackgroundResource(R.mipmap.battery_charging);
                                break;
                        }

                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    private void picOnRecord() {
        ivRecordImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                final long currentTimeMillis = System.currentTimeMillis();
                // Taps closer than 2500 ms to the last accepted one are dropped without any
                // message.
                if (currentTimeMillis - lastTimeMillis > 2500) {
                    lastTimeMillis = currentTimeMillis;
                    setLoading(true);
                    single.execute(new Runnable() {
                        public void run() {
                            try {
                                String movie_rec_trigger_rawenc = NVTKitModel.movie_rec_trigger_rawenc();
                                // Only the reply "success" shows the toast. The dialog is hidden
                                // on both the normal and the exception paths.
                                if ("success".equals(movie_rec_trigger_rawenc)) {
                                    ((Activity) context).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mToastComon.ToastShow(getActivity(), Toast.LENGTH_SHORT, R.string.toast_cut_photo);
                                        }
                                    });
                                }
                                setLoading(false);
                            } catch (Exception e) {
                                setLoading(false);
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });
    }

    public void changeCradStatus() {
        // Lets other code mark a card as present, which re-enables event 1's start path.
        hasSDCard = true;
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void stopVideo() {
        try {
            // Runs on the executor. A null reply shows an error toast and leaves the recording
            // flag and controls unchanged.
            final String result = NVTKitModel.recordStop();
            if (result != null) {
                countdownUtils.stopRun();
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mediaPlayer != null) {
                            mediaPlayer.stop();
                            mediaPlayer.release();
                            mediaPlayer = null;
                        }
                        // Any earlier player is released first. A new player is then created from
                        // the raw resource and started, since a freshly created player is not yet
                        // playing.
                        mediaPlayer = MediaPlayer.create(getActivity(), R.raw.lltop);
                        if (!mediaPlayer.isPlaying()) {
                            mediaPlayer.start();
                        } else {
                            mediaPlayer.reset();
                        }
                        isRecording = false;
                        if (mListener != null) {
                            mListener.onFragmentInteraction(new Interaction(1, false));
                        }
                        // Makes the top panel clickable again after stopping. This covers a panel
                        // disabled earlier by getRelotionMax.
                        movie_topPanel.setClickable(true);
                        Log.e("这里调用", "10" + isRecording);
                        setRecordUI();
                    }
                });
                // A fresh remaining-time value is queried after the stop and formatted the same
                // way as in getStatus.
                final String max_rec_time = NVTKitModel.qryMaxRecSec();
                if (max_rec_time != null) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                int t = Integer.valueOf(max_rec_time);
                                if (t < 0) {
                                    t = 0;
                                }
                                maxRecordTimeTextView.setText(String.format("%02d", t / 3600) + ":"
                                        + String.format("%02d", (t / 60) % 60) + ":"
                                        + String.format("%02d", t % 60));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                }
            } else {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mToastComon.ToastShow(getActivity(), Toast.LENGTH_SHORT, R.string.error_hint);
                    }
                });

                Log.e("这里调用", "11 " + "result为空");

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public interface onListener {
        public void is(boolean a);
    }

    /**
     * 内部类，显示经过多久时间
     */
    public class OnChronometerTickListenerImpl implements Chronometer.OnChronometerTickListener {

        /**
         * Runs on every timer tick, on the UI thread. When the remaining-time text reaches
         * 00:00:00, it stops the countdown and requests a fresh maximum 1 s later. It then
         * restarts the countdown from maxTime, which still holds the reply of an earlier
         * rushMaxTime, because the new query runs later on the executor. Afterwards it resyncs
         * the timer at each loop-recording segment boundary.
         */
        @Override
        public void onChronometerTick(final Chronometer cArg) {
            try {
                // Compares the displayed text, so this depends on the countdown writing exactly
                // "00:00:00" into maxRecordTimeTextView.
                if (maxRecordTimeTextView.getText().toString().contains("00:00:00")) {
                    countdownUtils.stopRun();
                    cArg.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            rushMaxTime();
                        }
                    }, 1000);
                    // Restarts only while recording and only when the stored value is above zero.
                    // For example, "0" or a negative value leaves the countdown stopped.
                    if (isRecording) {
                        if (maxTime != null) {
                            Log.e("信息", maxTime);
                            if (Long.parseLong(maxTime) > 0) {
                                countdownUtils.show(Long.parseLong(maxTime), maxRecordTimeTextView);
                            }
                        }
                    }
                }
                // Re-read on every tick, so a new cyclicRecord from a status reply takes effect
                // within one tick.
                CyclicTime = ProfileItem.list_cyclic_rec.get(cyclicRecord);
            } catch (Exception e) {
                Log.e("信息", "异常：" + e.toString());
                e.printStackTrace();
            }

            // Each loop length has its own limit in seconds: one minute 60, two 120, three 180,
            // five 300 and ten 600. Once elapsed time passes the limit, the base is reset and
            // btnRecClick re-reads the device's time.
            if (getString(R.string.th_min).equals(CyclicTime)) {
                // For example, with the three-minute label and a base 181 seconds back, 181 > 180,
                // so the base is reset to now and the device's recording time is requested.
                if ((SystemClock.elapsedRealtime() - chronometer.getBase()) / 1000 > 180) {
                    cArg.setBase(SystemClock.elapsedRealtime());
                    btnRecClick(chronometer);
                }

            }

            if (getString(R.string.five_min).equals(CyclicTime)) {
                if ((SystemClock.elapsedRealtime() - chronometer.getBase()) / 1000 > 300) {
                    cArg.setBase(SystemClock.elapsedRealtime());
                    btnRecClick(chronometer);
                }

            }

            if (getString(R.string.ten_min).equals(CyclicTime)) {
                if ((SystemClock.elapsedRealtime() - chronometer.getBase()) / 1000 > 600) {
                    cArg.setBase(SystemClock.elapsedRealtime());
                    btnRecClick(chronometer);
                }

            }

            if (getString(R.string.one_min).equals(CyclicTime)) {
                if ((SystemClock.elapsedRealtime() - chronometer.getBase()) / 1000 > 60) {
                    cArg.setBase(SystemClock.elapsedRealtime());
                    btnRecClick(chronometer);
                }

            }

            if (getString(R.string.two_min).equals(CyclicTime)) {
                if ((SystemClock.elapsedRealtime() - chronometer.getBase()) / 1000 > 120) {
                    cArg.setBase(SystemClock.elapsedRealtime());
                    btnRecClick(chronometer);
                }

            }
        }

    }

    private void setRecTime() {
        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                // Not recording hides the timer, capture button and record icon. Recording shows
                // them and starts the timer from the device's reported elapsed time through
                // btnRecClick.
                if (isRecording == false) {
                    chronometer.setVisibility(View.INVISIBLE);
                    ivRecordImageView.setVisibility(View.INVISIBLE);
                    image_record.setVisibility(View.INVISIBLE);
                    stopClick();
                } else {
                    chronometer.setVisibility(View.VISIBLE);
                    ivRecordImageView.setVisibility(View.VISIBLE);
                    image_record.setVisibility(View.VISIBLE);
                    btnRecClick(chronometer);
                }
            }
        });
    }

    private void setRecordUI() {
        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                // Same visibility rules as setRecTime, but recording starts the timer from zero
                // through btnClick without querying the device. It is used right after a start or
                // stop.
                if (isRecording == false) {
                    chronometer.setVisibility(View.INVISIBLE);
                    ivRecordImageView.setVisibility(View.INVISIBLE);
                    image_record.setVisibility(View.INVISIBLE);
                    stopClick();

                } else {
                    chronometer.setVisibility(View.VISIBLE);
                    ivRecordImageView.setVisibility(View.VISIBLE);
                    image_record.setVisibility(View.VISIBLE);
                    btnClick(chronometer);
                }
            }
        });
    }

    //用到的定时器
    public class MyTimerTask extends TimerTask {
        /**
         * Flips on each run while recording, so the record icon alternates between hidden and
         * shown. When not recording, the icon and isOn stay as they are.
         */
        boolean isOn = true;

        @Override
        public void run() {
            if (isRecording) {
                if (isOn) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            image_record.setVisibility(View.GONE);
                        }
                    });

                    isOn = false;
                } else {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            image_record.setVisibility(View.VISIBLE);
                        }
                    });

                    isOn = true;

                }
            }
        }
    }

    public void setLoading(final boolean is) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The dialog is created in onResume. Before then dialog is null, and the
                    // exception is caught, so nothing is shown.
                    if (is) {
                        if (!isLoading) {
                            dialog.setCancelable(false);
                            dialog.show();
                            isLoading = true;
                        }
                    } else {
                        isLoading = false;
                        dialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    public void canTakeVideo(boolean b) {
    }

    /**
     * The host receives type 1 with the recording flag, and type 2 with a string: the sound state
     * "0" or "1", a resolution label, or a double-view position followed by "A".
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Interaction interaction);
    }
}
