/*
 * Runs a Wi-Fi camera's photo screen: a live preview in a TextureView inside videoLayout, a
 * capture button, a photo-size picker, and battery, card and signal indicators. onResume registers
 * eventHandler with NVTKitModel, swaps in a fresh TextureView and queues onResumeTask, which reads
 * device status, switches the device to photo mode and starts the preview. Device calls run one at
 * a time on the executor single and post their results back with runOnUiThread, while setLoading
 * shows or hides the shared CustomDialog. eventHandler turns device messages into toasts, preview
 * restarts, a jump to MainActivity or closing the activity. onPause and onDestroy tear this down.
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
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mediaCut.view.CustomDialog;
import com.tortetec.mg.R;
import com.tortetec.util.MyNVTIK;
import com.tortetec.util.ProfileItem;
import com.tortetec.util.ToastComon;
import com.tortetec.util.Util;
import com.umeng.analytics.MobclickAgent;
import com.ypy.eventbus.EventBus;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Expects context from the two-argument constructor. Nearly every method casts context to
 * Activity, either to post to the UI thread or to finish it. The preview calls also cast it to
 * View.OnLayoutChangeListener, so the host activity must implement that interface too.
 */
@SuppressLint("ValidFragment")
public class PhotoSetFragment extends Fragment implements View.OnLayoutChangeListener {
    public static final String TAG = "PhotoSetFragment";

    public PhotoSetFragment() {
    }

    /**
     * context serves as the parent of the dialogs. Cast to Activity, it posts work to the UI
     * thread and is the activity that is finished on disconnect.
     */
    public PhotoSetFragment(View.OnLayoutChangeListener activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    private View.OnLayoutChangeListener activity;
    private Context context;
    private View view;
    private Button send_3016;
    private ImageView wifiImageView;
    private TextView resTextView;
    private TextView recordTimeTextView;
    private Button button_capture;
    private FrameLayout videoLayout;
    private RelativeLayout mPhotoSize;
    private ImageView imageView_battery;
    private WifiManager wManager;
    private String sdCard;
    private ToastComon mToastComon;
    private ProgressDialog psDialog;
    private ProgressDialog pausedialog;
    private WifiInfo wifiInfo;
    private int rssi;
    /**
     * Single worker thread for the device calls from onResumeTask, getPhoto, getMaxPhoto and the
     * capture button, so they run one after another in submission order. onDestroy shuts it down.
     */
    ExecutorService single = Executors.newSingleThreadExecutor();
    private ImageView ivCard;
    private boolean hidePanel = true;
    private boolean isProcessing = false;

    /**
     * True while the loading dialog is shown. It is read and written only inside setLoading's
     * UI-thread runnable, and it keeps repeated open requests from calling show again.
     */
    private boolean isLoading = false;
    /**
     * True in portrait; the tap toggle on the preview acts only when this is false.
     */
    private boolean isPorat = true;
    private SurfaceHolder holder;
    /**
     * Whether the capture button and size bar are visible in landscape; each preview tap flips it.
     */
    private boolean showPorat = true;
    /**
     * Set from the card status codes in checkDeviceStatus and checked by the capture button before
     * it sends a capture.
     */
    private boolean hasSDCard = true;
    MediaPlayer mediaPlayer;
    private String free_capture_num;
    private Map deviceStatusMap;
    /**
     * Set to true by card status 3024. The capture button checks it before hasSDCard, so the
     * card-error toast takes precedence over the no-card toast.
     */
    private boolean isSdCardError;
    private OnFragmentInteractionListener mListener;

    /**
     * Replaced by a new instance on each onResume and removed from videoLayout in onPause. Every
     * preview start first shrinks it to 1 by 1 pixel.
     */
    public TextureView mTextureView;
    private CustomDialog dialog;

    /**
     * Each layout change triggers NVTKitModel.updateVideoSurfaces(true), the same call that
     * onConfigurationChanged makes after a rotation.
     */
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        Log.e("updateVideoSurfaces", "photo");
        NVTKitModel.updateVideoSurfaces(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * A host without OnFragmentInteractionListener raises the RuntimeException, which the empty
     * catch swallows. Attaching still succeeds, and mListener stays null.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            if (context instanceof OnFragmentInteractionListener) {
                mListener = (OnFragmentInteractionListener) context;
            } else {
                throw new RuntimeException(context.toString()
                        + " must implement OnFragmentInteractionListener");
            }
        } catch (Exception e) {

        }

    }

    /**
     * Set by backWifi. Once true, every onPause closes the notify socket and finishes the activity
     * through toWifi.
     */
    private boolean noWifi = false;

    /**
     * Flags noWifi and shows a non-cancelable progress dialog whose button leaves the screen.
     * psDialog is shared with toRush, so whichever of the two builds it first fixes its message.
     * Later calls from either one only show it again if it is hidden. A failed show is printed and
     * ignored.
     */
    private void backWifi() {
        noWifi = true;
        if (psDialog == null) {
            psDialog = new ProgressDialog(context);
            psDialog.setMessage(getString(R.string.toast_back_introduce));
            psDialog.setCancelable(false);
            // Pressing the button closes the notify socket and finishes the activity.
            psDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    toWifi();
                    ((Activity) context).finish();
                }
            });
            try {
                psDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (!psDialog.isShowing()) {
                try {
                    psDialog.show();
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.e("log", " PhotoSetFragment__onCreateView");
        view = inflater.inflate(R.layout.photo, container, false);
        mToastComon = ToastComon.createToastConfig();
        // On the first call mTextureView is still null. initSurface therefore skips the tap
        // listener, and its TextureView sizing ends in the swallowed exception. onResume repeats
        // initSurface once a TextureView exists.
        initViews();
        IntentFilter intentFilter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION); //监听WIFI连接变化
        // Registered on the host activity. It stays registered across pause and resume until
        // onDestroy unregisters it.
        getActivity().registerReceiver(wifiRecevier, intentFilter);
        return view;
    }

    /**
     * Closes NVTKitModel's notify socket, then finishes the host activity. This is the exit used
     * by the disconnect branches of eventHandler, by onPause after backWifi, and by both dialogs'
     * buttons.
     */
    private void toWifi() {
        NVTKitModel.closeNotifySocket();
        ((Activity) context).finish();
    }

    /**
     * Same dialog flow as backWifi but with the connection-failed message. It leaves noWifi
     * unchanged and wraps both building and showing in one try.
     */
    private void toRush() {
        try {
            if (psDialog == null) {
                psDialog = new ProgressDialog(context);
                psDialog.setMessage(getString(R.string.toast_wifi_connect_fail));
                psDialog.setCancelable(false);
                psDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        toWifi();
                        ((Activity) context).finish();
                    }
                });
                psDialog.show();
            } else {
                if (!psDialog.isShowing()) {
                    psDialog.show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Restarts the preview: stops the current stream, shrinks mTextureView to 1 by 1, then starts
     * photo-capture playback into videoLayout. This is the same sequence used by onResumeTask,
     * getPhoto and message 8.
     */
    public void rushPhotoView() {
        NVTKitModel.videoStop();
        ViewGroup.LayoutParams layoutParams = mTextureView.getLayoutParams();
        layoutParams.height = 1;
        layoutParams.width = 1;
        mTextureView.setLayoutParams(layoutParams);
        NVTKitModel.videoPlayForPhotoCapture((Activity) context, videoLayout, videoHandler, mTextureView, (View.OnLayoutChangeListener) context);
    }

    /**
     * Binds the views of R.layout.photo. Every other method that touches these fields relies on
     * this having run in onCreateView.
     */
    private void initViews() {
        wifiImageView = (ImageView) view.findViewById(R.id.wifi);
        ivCard = (ImageView) view.findViewById(R.id.sdcard);
        button_capture = (Button) view.findViewById(R.id.button_capture2);
        resTextView = (TextView) view.findViewById(R.id.textView_top_resolution2);
        recordTimeTextView = (TextView) view.findViewById(R.id.textView_top_max_record_time2);
        imageView_battery = (ImageView) view.findViewById(R.id.imageView_battery2);
        mPhotoSize = (RelativeLayout) view.findViewById(R.id.layout_top2);
        videoLayout = (FrameLayout) view.findViewById(R.id.photo_surface_frame);
        initSurface();
    }

    /**
     * Attaches the preview's tap toggle when a TextureView exists, then applies the current
     * orientation. Portrait forces the controls visible; landscape leaves them as they are.
     */
    private void initSurface() {
        if (mTextureView != null) {
            mTextureView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In landscape each tap alternates. With showPorat true, a tap hides the
                    // capture button and size bar and posts noShow on EventBus; the next tap shows
                    // them and posts show. Taps in portrait do nothing.
                    if (!isPorat){
                        if (showPorat){
                            showPorat = false;
                            button_capture.setVisibility(View.GONE);
                            mPhotoSize.setVisibility(View.GONE);
                            EventBus.getDefault().post("noShow");
                        }else{
                            showPorat = true;
                            button_capture.setVisibility(View.VISIBLE);
                            mPhotoSize.setVisibility(View.VISIBLE);
                            EventBus.getDefault().post("show");
                        }
                    }
                }
            });
        }


        DisplayMetrics metrics = new DisplayMetrics();
        try {


            // Portrait always restores the controls and posts show, undoing any hide made by a
            // landscape tap.
            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                isPorat = true;
                EventBus.getDefault().post("show");
                button_capture.setVisibility(View.VISIBLE);
                mPhotoSize.setVisibility(View.VISIBLE);
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
                ViewGroup.LayoutParams layoutParams = mTextureView.getLayoutParams();
                layoutParams.width = 1;
                layoutParams.height = 1;
                mTextureView.setLayoutParams(layoutParams);
            } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                isPorat = false;
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
                ViewGroup.LayoutParams layoutParams = mTextureView.getLayoutParams();
                layoutParams.width = 1;
                layoutParams.height = 1;
                mTextureView.setLayoutParams(layoutParams);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("log", "PhotoFragment__onResume");
        // Setup runs only while MyApp.page is 0. Once message "22" sets it to 1, a later resume
        // skips all of it. Each pass adds a fresh TextureView to videoLayout, and onPause removes
        // it again; a pass with no pause before it (codes 9 and 10) drops the old view and dialog.
        if (MyApp.page == 0) {
            // Pairs with the onPageEnd call in onPause for Umeng page tracking.
            MobclickAgent.onPageStart("PhotoFragment");
            NVTKitModel.setAskMenuItemBeforePlay(false);
            setLoading(false);
            dialog = new CustomDialog(context);
            MyApp.page = 0;
            // From here on, device messages arrive in eventHandler.
            NVTKitModel.setWifiEventListener(eventHandler);
            // The dialog opened here is closed by onResumeTask after the mode switch, or earlier
            // by an init fail message or a SocketHBModel off message.
            setLoading(true);
            button_capture.setVisibility(View.VISIBLE);
            videoLayout.removeView(mTextureView);
            mTextureView = new TextureView(getActivity());
            videoLayout.addView(mTextureView);
            // Runs again so that the tap listener attaches to the new TextureView and the
            // orientation state is refreshed.
            initSurface();
            onResumeTask();
            initPhotoRightPanel();
            initTop();
            Log.e("拍照界面2", "photoFragment onResume");
        }
    }

    /**
     * 获取最大剩余拍照次数
     */
    public void getMaxPhoto() {
        // Runs on the worker. A null reply leaves the label unchanged, and an exception is only
        // printed.
        single.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final String free_capture_num = NVTKitModel.qryMaxPhotoNum();
                    if (free_capture_num != null) {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                recordTimeTextView.setText(free_capture_num);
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
     * Receives the chosen photo size from the picker as an Interaction with code 3 and the chosen
     * label.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Interaction data);
    }

    private void initTop() {
        mPhotoSize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    long currentTimeMillis = System.currentTimeMillis();
                    // Opens the picker at most once per 3000 ms. Example: photoSizeTime starts at
                    // 0, so the first tap opens it. If that tap is at 10000 ms, a tap at 12000 ms
                    // shows the quick-operation toast and one at 13500 ms opens the picker again.
                    if (currentTimeMillis - photoSizeTime > 3000) {
                        photoSizeTime = currentTimeMillis;
                        ArrayAdapter<String> capAdapter = new ArrayAdapter<>(
                                context, R.layout.simple, ProfileItem.list_capturesize
                        );
                        View titleView = LayoutInflater.from(getActivity()).inflate(
                                R.layout.custom_title, null);
                        TextView titleTextView = (TextView) titleView.findViewById(R.id.custom_title);
                        titleTextView.setText(R.string.set_photo);
                        new AlertDialog.Builder(context)
                                .setCustomTitle(titleView)
                                .setAdapter(capAdapter, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Sends the size to the device on the worker, then reports
                                        // the label to the host right away, without waiting for
                                        // the device reply.
                                        getPhoto(which);
                                        mListener.onFragmentInteraction(new Interaction(3, ProfileItem.list_capturesize.get(which)));
                                        dialog.dismiss();
                                    }
                                }).create().show();
                    } else {
                        mToastComon.ToastShow(getActivity(), Toast.LENGTH_SHORT, R.string.qucik_opera);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Preview is stopped before the remaining count is queried and restarted on the UI thread once
     * the size is set. The label and count are applied only when both replies are non-null.
     */
    public void getPhoto(final int which) {
        setLoading(true);
        single.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Position which picks the device value from list_capturesize_index and the
                    // label from list_capturesize, so both lists must line up index by index.
                    String photostatus = NVTKitModel.setPhotoSize(ProfileItem.list_capturesize_index.get(which));
                    if (photostatus != null) {
                        // The stream is stopped only when the size command got a reply. With a
                        // null reply the preview keeps running and only the loading dialog is
                        // closed.
                        NVTKitModel.videoStop();
                        final String free_capture_num = NVTKitModel.qryMaxPhotoNum();
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (free_capture_num != null) {
                                    resTextView.setText(ProfileItem.list_capturesize.get(which));
                                    recordTimeTextView.setText(free_capture_num);
                                }
                                ViewGroup.LayoutParams layoutParams = mTextureView.getLayoutParams();
                                layoutParams.height = 1;
                                layoutParams.width = 1;
                                mTextureView.setLayoutParams(layoutParams);
                                NVTKitModel.videoPlayForPhotoCapture((Activity) context, videoLayout, videoHandler, mTextureView, (View.OnLayoutChangeListener) context);

                            }
                        });
                    }
                    // When the preview runnable was posted, this close is queued after it on the
                    // UI thread, so the dialog goes away after playback is started.
                    setLoading(false);

                } catch (Exception e) {
                }
            }
        });

    }

    /**
     * Passed to every videoPlayForPhotoCapture call. It ignores every message, and onDestroy
     * clears its queue.
     */
    private Handler videoHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };

    /**
     * Receives device notices as msg.obj strings. The init fail check runs first for every
     * message. After it, only the first matching branch of the else-if chain acts.
     */
    private Handler eventHandler = new Handler() {
        @SuppressLint("NewApi")
        @Override
        public void handleMessage(Message msg) {
            String messageStr = msg.obj.toString();
            int s = -1;
            Log.e("拍照界面信息", messageStr);
            if (messageStr.contains("init fail")) {
                setLoading(false);
            }
            // Any message containing & stops at this branch, whatever its code. The part before
            // the first & is mapped to s.
            if (Util.isContainExactWord(messageStr, "&")) {
                String[] c = messageStr.split("&");
                String str = c[0];
                switch (str) {
                    case "1":
                        s = 0;
                        break;
                    case "2":
                        s = 1;
                        break;
                    case "3":
                        s = 2;
                        break;
                    case "5":
                        s = 3;
                        break;
                    case "6":
                        s = 4;
                        break;
                }
                switch (s) {
                    case 0:
                        break;
                    case 1:
                        break;
                    case 2:
                        break;
                    case 3:
                        break;
                    case 4:
                        break;

                }
            } else if (Util.isContainExactWord(messageStr, "qwer")) {
                toWifi();
            } else if (Util.isContainExactWord(messageStr, "SocketHBModel")) {
                if (Util.isContainExactWord(messageStr, "on")) {
                    toWifi();
                } else if (Util.isContainExactWord(messageStr, "off")) {
                    setLoading(false);
                }
            } else if (messageStr.equals(String.valueOf(6))) {
                toWifi();
            } else if (messageStr.equals(String.valueOf(-8))) {
                mToastComon.ToastShow(getActivity(), Toast.LENGTH_SHORT, R.string.card_err);

            } else if (messageStr.equals(String.valueOf(-9))) {
                mToastComon.ToastShow(getActivity(), Toast.LENGTH_SHORT, R.string.slow_sdcard);

            } else if (messageStr.equals(String.valueOf(-10))) {
                mToastComon.ToastShow(getActivity(), Toast.LENGTH_SHORT, R.string.slow_battery);

            } else if (messageStr.equals(String.valueOf(7))) {

            } else if (messageStr.equals("22")) {
                Log.e(TAG, "拍照界面信息22");
                // Posts video on EventBus, sets play mode 1 and blocks this handler's thread for
                // 2000 ms. It then sets MyApp.page to 1, so this screen's onResume setup is
                // skipped from then on, opens MainActivity and finishes the host.
                EventBus.getDefault().post("video");
                NVTKitModel.setPlayMode(1);
                SystemClock.sleep(2000);
                MyApp.page = 1;
                Intent intent = new Intent();
                intent.setClass(MyApp.getApp(), MainActivity.class);
                startActivity(intent);
                getActivity().finish();
            } else if (messageStr.equals("9")) {
                onResume();
            } else if (messageStr.equals("10")) {
                onResume();
            } else if (messageStr.equals(String.valueOf(-1001))) {

            } else if (messageStr.equals(String.valueOf(-1002))) {
                toWifi();
            } else if (messageStr.equals(String.valueOf(8))) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Code 8 restarts the preview with the same 1 by 1 shrink and playback
                        // call as rushPhotoView.
                        ViewGroup.LayoutParams layoutParams = mTextureView.getLayoutParams();
                        layoutParams.height = 1;
                        layoutParams.width = 1;
                        mTextureView.setLayoutParams(layoutParams);
                        NVTKitModel.videoPlayForPhotoCapture((Activity) context, videoLayout, videoHandler, mTextureView, (View.OnLayoutChangeListener) context);
                    }
                });
            }
        }
    };

    /**
     * Time of the last accepted tap on the size bar, used for the 3000 ms picker debounce in
     * initTop.
     */
    private long photoSizeTime = 0;

    /**
     * Runs when the host handles the rotation itself. Portrait restores the controls and posts
     * show. Landscape only clears isPorat, leaving the controls as they were until a preview tap
     * toggles them.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            isPorat = true;
            EventBus.getDefault().post("show");
            button_capture.setVisibility(View.VISIBLE);
            mPhotoSize.setVisibility(View.VISIBLE);
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isPorat = false;
        }
        NVTKitModel.updateVideoSurfaces(true);
    }

    /**
     * Worker-thread startup. It reads device status, waits 500 ms and switches the device to mode
     * 0. On a success reply it waits another 500 ms and starts the preview on the UI thread. The
     * loading dialog is closed whether or not the switch succeeded, unless a call throws.
     */
    private void onResumeTask() {
        hidePanel = true;
        single.execute(new Runnable() {
            @Override
            public void run() {
                // checkDeviceStatus returns true whenever it returns, so this test never skips the
                // mode switch.
                if (checkDeviceStatus()) {
                    try {
                        Thread.sleep(500);
                        String photoMode = NVTKitModel.changeMode(0);
                        Log.e("PhotoSetFragment", "拍照模式:" + photoMode);
                        if ("success".equals(photoMode)) {
                            SystemClock.sleep(500);
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ViewGroup.LayoutParams layoutParams = mTextureView.getLayoutParams();
                                    layoutParams.height = 1;
                                    layoutParams.width = 1;
                                    mTextureView.setLayoutParams(layoutParams);
                                    NVTKitModel.videoPlayForPhotoCapture((Activity) context, videoLayout, videoHandler, mTextureView, (View.OnLayoutChangeListener) context);


                                }
                            });
                        }
                        setLoading(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        });
    }

    /**
     * Undoes onResume: the dialogs close, the capture button hides, this resume's TextureView
     * leaves videoLayout, and the notify socket and stream stop. The next onResume rebuilds all of
     * it, but only while MyApp.page is 0.
     */
    @Override
    public void onPause() {
        super.onPause();
        // A disconnect flagged by backWifi turns any pause into leaving the activity.
        if (noWifi) {
            toWifi();
        }
        MobclickAgent.onPageEnd("PhotoFragment");
        setLoading(false);
        if (pausedialog != null) {
            pausedialog.dismiss();
        }
        if (psDialog != null) {
            psDialog.dismiss();
        }
        if (button_capture != null) {
            button_capture.setVisibility(View.GONE);
        }
        try {
            if (mTextureView != null) {
                videoLayout.removeView(mTextureView);
            }
        } catch (Exception e) {

        }
        NVTKitModel.closeNotifySocket();
        NVTKitModel.videoStop();
    }


    /**
     * Clearing both handlers drops queued messages and callbacks, so none is handled after
     * destroy. shutdown still lets tasks already queued on single finish, but rejects new ones.
     */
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
            videoHandler.removeCallbacksAndMessages(null);
        }
        if (eventHandler != null) {
            eventHandler.removeCallbacksAndMessages(null);
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        // Matches the registration made on the same activity in onCreateView.
        if (wifiRecevier != null) {
            getActivity().unregisterReceiver(wifiRecevier);
        }
        if (single != null) {
            single.shutdown();
        }
    }

    /**
     * 查询设备状态、剩余拍照数、电量和存储卡状态并更新界面，在子线程调用
     */
    private boolean checkDeviceStatus() {
        // Each reply is checked and applied on its own, in the order status map, photo count,
        // battery, card. A failure in the first two is printed, and the later queries still run.
        try {
            deviceStatusMap = NVTKitModel.qryDeviceStatus();
            if (deviceStatusMap != null) {
                // Key 2016 with value 1 stops recording on the device before the photo-mode switch
                // that onResumeTask makes next.
                if (deviceStatusMap.get("2016") != null && "1".equals(deviceStatusMap.get("2016"))) {
                    NVTKitModel.recordStop();
                }
                for (final Map.Entry<String, String> entry : (Set<Map.Entry<String, String>>) deviceStatusMap.entrySet()) {
                    String key = entry.getKey();
                    final String val = entry.getValue();
                    // The value of key 1002 is an index into list_capturesize for the size label.
                    // A bad number or index only prints the exception.
                    if (key.equals("1002")) {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    resTextView.setText(ProfileItem.list_capturesize.get(Integer.valueOf(val)));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }
            }
            // Kept in the field, which the capture button later overwrites with the FREEPICNUM
            // reply.
            free_capture_num = NVTKitModel.qryMaxPhotoNum();
            if (free_capture_num != null) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        recordTimeTextView.setText(free_capture_num);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        final String ack_battery = NVTKitModel.qryBatteryStatus();

        if (ack_battery != null) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Codes 0 and 1 both show battery_75; 2 shows battery_half, 3 battery_zero, 4
                    // battery_25 and 5 battery_charging. Any other value leaves the icon as it
                    // was.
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
        // sdCard is a field, so the UI runnable switches on its value at the time it runs, not
        // when it is posted.
        sdCard = NVTKitModel.qryCardStatus();
        if (sdCard != null) {
            Log.e("sdCard", "sdCard:" + sdCard);
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Codes 0, 3024 and 3025 hide the card icon and block capture through
                    // hasSDCard, and 3024 also sets isSdCardError. Code 1 shows the icon and
                    // allows capture. Codes 3 and 3029 show it with a card-full toast but leave
                    // hasSDCard unchanged. Other codes change nothing.
                    switch (sdCard) {
                        case "0":
                            ivCard.setVisibility(View.GONE);
                            mToastComon.ToastShow(context, Toast.LENGTH_SHORT, R.string.toast_no_sdcard);
                            hasSDCard = false;
                            break;
                        case "1":
                            ivCard.setVisibility(View.VISIBLE);
                            hasSDCard = true;
                            break;
                        case "3":
                            ivCard.setVisibility(View.VISIBLE);
                            Toast.makeText(context, R.string.toast_card_full, Toast.LENGTH_SHORT).show();
                            break;
                        case "3024":
                            ivCard.setVisibility(View.GONE);
                            mToastComon.ToastShow(context, Toast.LENGTH_SHORT, R.string.card_err);
                            hasSDCard = false;
                            isSdCardError = true;
                            break;
                        case "3025":
                            ivCard.setVisibility(View.GONE);
                            hasSDCard = false;
                            break;
                        case "3029":
                            ivCard.setVisibility(View.VISIBLE);
                            Toast.makeText(context, R.string.toast_card_full, Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
            });
        }
        return true;
    }

    /**
     * Changes only whether the capture button accepts clicks, not its visibility.
     */
    public void canTakePhoto(boolean needCapture) {
        if (needCapture) {
            button_capture.setClickable(true);
        } else {
            button_capture.setClickable(false);
        }
    }

    /**
     * Time of the last accepted capture tap, used for the 1500 ms debounce.
     */
    private long lastTimeMillis2 = 0;

    private void initPhotoRightPanel() {
        button_capture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The card checks come before the debounce, so a blocked tap never moves
                // lastTimeMillis2.
                if (isSdCardError) {
                    mToastComon.ToastShow(getActivity(), Toast.LENGTH_SHORT, R.string.card_err);
                } else if (!hasSDCard) {
                    mToastComon.ToastShow(getActivity(), Toast.LENGTH_SHORT, R.string.toast_no_sdcard);
                } else {
                    long currentTimeMillis = System.currentTimeMillis();
                    // Example: with a tap accepted at time T, a tap at T plus 1000 ms shows the
                    // quick-operation toast and one at T plus 1600 ms captures again. The first
                    // tap always passes because lastTimeMillis2 starts at 0.
                    if (currentTimeMillis - lastTimeMillis2 > 1500) {
                        lastTimeMillis2 = currentTimeMillis;
                        setLoading(true);
                        single.execute(new Runnable() {
                            @Override
                            public void run() {
                                // The device reply is a map. Status 0 is the success path, and
                                // FREEPICNUM then carries the new remaining count for the label.
                                final Map result = MyNVTIK.takePhoto();
                                ((Activity) context).runOnUiThread(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                if (result != null) {

                                                    if ("0".equals(result.get("Status"))) {
                                                        try {
                                                            free_capture_num = (String) result.get("FREEPICNUM");
                                                            recordTimeTextView.setText(free_capture_num);
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                        //如果存在先释放
                                                        if (mediaPlayer != null) {
                                                            mediaPlayer.stop();
                                                            mediaPlayer.release();
                                                            mediaPlayer = null;
                                                        }
                                                        // A new player is created for every successful shot
                                                        // and started at once. It is released by the next
                                                        // shot or in onDestroy.
                                                        mediaPlayer = MediaPlayer.create(getActivity(), R.raw.captrue);
                                                        if (!mediaPlayer.isPlaying()) {
                                                            mediaPlayer.start();
                                                        } else {
                                                            mediaPlayer.reset();
                                                        }
                                                    } else {
                                                        // Statuses -7, -11 and -12 give the card-full toast;
                                                        // any other failure status passes silently.
                                                        if (result.get("Status").equals("-7")
                                                                || result.get("Status").equals("-11")
                                                                || result.get("Status").equals("-12")) {
                                                            mToastComon.ToastShow(getActivity(), Toast.LENGTH_SHORT, R.string.toast_card_full);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                );
                                // Queued after the result runnable, so the loading dialog closes
                                // only after the reply has been applied.
                                setLoading(false);
                            }
                        });


                    } else {
                        mToastComon.ToastShow(getActivity(), Toast.LENGTH_SHORT, R.string.qucik_opera);
                    }
                }
            }
        });
    }

    /**
     * Callable from any thread: the work is posted to the UI thread, or runs at once when already
     * on it. Opening shows the dialog only while isLoading is false; closing always clears the
     * flag and dismisses. dialog is created in onResume, and show or dismiss failures are ignored.
     */
    private void setLoading(final boolean isOpen) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isOpen) {
                    if (!isLoading) {
                        dialog.setCancelable(false);
                        try {
                            dialog.show();
                        } catch (Exception e) {
                        }
                        isLoading = true;
                    }
                } else {
                    try {
                        isLoading = false;
                        dialog.dismiss();
                    } catch (Exception e) {
                    }
                }
            }
        });
    }

    private BroadcastReceiver wifiRecevier = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            NetworkInfo netInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            // Only broadcasts that report a connected state update the signal icon.
            if (netInfo.getState().equals(NetworkInfo.State.CONNECTED)) {// WIFI已连接
                try {
                    wManager = (WifiManager) ((Activity) context).getSystemService(Context.WIFI_SERVICE);
                } catch (Exception e) {
                }

                wifiInfo = wManager.getConnectionInfo();
                if (wifiInfo.getBSSID() != null) {
                    rssi = wifiInfo.getRssi();

                    // RSSI bands: below -70 gives wifi0, from -70 up to -51 gives wifi2, and -50
                    // and above gives wifi3. For example, -65 shows wifi2 and -50 shows wifi3.
                    if (rssi < -70) {
                        wifiImageView.setImageResource(R.mipmap.wifi0);
                    } else if ((rssi >= -70) & (rssi < -50)) {
                        wifiImageView.setImageResource(R.mipmap.wifi2);
                    } else {
                        wifiImageView.setImageResource(R.mipmap.wifi3);
                    }
                }
            } else if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {// WIFI开关

                int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED);
                if (wifiState == WifiManager.WIFI_STATE_DISABLED) {
                    //关闭wifi
                    System.out.println("系统关闭wifi");
                } else if (wifiState == WifiManager.WIFI_STATE_ENABLED) {
                    //打开wifi
                    System.out.println("系统开启wifi");
                }
            }
        }

    };

    /**
     * Sends the exposure value on a new thread of its own instead of single, so it does not wait
     * behind queued device calls.
     */
    private void setEV(final String ev) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                NVTKitModel.setMovieEV(ev);
            }
        }).start();
    }
}
