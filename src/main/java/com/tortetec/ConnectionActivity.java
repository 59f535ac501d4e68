/*
 * Entry screen shown before the phone talks to the camera. It offers a button that opens the
 * system Wi-Fi picker, a local-files shortcut, a help page and a side drawer. Unless an exit was
 * requested, each onResume runs initData on one background thread. That task calls getRec to fetch
 * the live-view URLs and the resolution list into MyApp, loads the device profile, then sends a
 * random number to the device and checks the reply. Only a matching reply starts NVTKitModel and
 * opens MainActivity. setLoading shows and hides the blocking dialog from any thread.
 */
package com.tortetec;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.RequiresApi;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.mediaCut.view.CustomDialog;
import com.tortetec.Bean.VideoInfoBean;
import com.tortetec.LuckyCam.LocalFileActivity;
import com.tortetec.mg.R;
import com.tortetec.util.HttpUtilXml;
import com.tortetec.util.MyNVTIK;
import com.tortetec.util.ProfileItem;
import com.tortetec.util.RC4;
import com.tortetec.util.SaxService;
import com.tortetec.util.ToastComon;
import com.tortetec.util.Util;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 連接界面
 */
public class ConnectionActivity extends FragmentActivity implements View.OnClickListener {
    
    private RadioButton rbRecord;//底部四个标签
    private RadioButton rbPhoto;
    private RadioButton rbFile;
    private RadioButton rbSetting;
    private ToastComon mToastComon;
    private CustomDialog dialog;
    private RelativeLayout touch;
    private RC4 rc4;// 加密验证
    private DrawerLayout drawerLayout;//侧滑菜单
    private LinearLayout drawerContent;
    private LinearLayout setLocal;//侧滑菜单包裹内容
    private LinearLayout set_help;
    /**
     * Single worker thread, so initData tasks queued by repeated onResume calls run one after
     * another and never overlap.
     */
    ExecutorService single = Executors.newSingleThreadExecutor();
    private long lastTimeMillis;
    long lastTimeMillis2 = 0;
    private boolean isFirst = true;//判断是否是第一次点击返回键
    /**
     * New replies are inserted at index 0, so get(0) in initData reads the first entry of the
     * latest reply. Older entries stay in the list behind it.
     */
    private List<HashMap<String, String>> list2 = new ArrayList<>();//设备端返回用户密码
    /**
     * Built once when the activity object is created, from the device IP returned at that moment.
     * initData appends the random number after "str=".
     */
    private String path = "http://" + Util.getDeciceIP() + "/?custom=1&cmd=9999&str=";
    /**
     * Read and written only inside runOnUiThread, so show and dismiss requests are handled in
     * order on one thread.
     */
    private boolean isLoading = false;//当前对话框是否正在请求网络
    private List<String> secList=new ArrayList<>();//解析设备分辨率数据，传递界面
    private List<String> secIndexList=new ArrayList<>();
    private List<VideoInfoBean> videoInfoBeanList = new ArrayList<>();
    private VideoInfoBean videoInfoBean = new VideoInfoBean();
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connetcion);
        mToastComon = ToastComon.createToastConfig();//连接提示框
        rc4 = new RC4();
        dialog = new CustomDialog(this);//请求
        //初始化控件
        touch = (RelativeLayout) findViewById(R.id.touch);
        rbRecord = (RadioButton) findViewById(R.id.rg_recoder2);
        rbPhoto = (RadioButton) findViewById(R.id.rg_photo2);
        rbFile = (RadioButton) findViewById(R.id.rg_file2);
        rbSetting = (RadioButton) findViewById(R.id.rg_setting2);
        setLocal = (LinearLayout) findViewById(R.id.set_local);
        set_help = (LinearLayout) findViewById(R.id.set_help);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout2);//侧滑菜单
        drawerContent = (LinearLayout) findViewById(R.id.drawerContent2);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);//禁止侧滑
        rbRecord.setOnClickListener(this);
        rbPhoto.setOnClickListener(this);
        rbFile.setOnClickListener(this);
        rbSetting.setOnClickListener(this);
        setLocal.setOnClickListener(this);
        set_help.setOnClickListener(this);
        drawerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("侧滑菜单点击","点击了1");
            }
        });
        drawerContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("侧滑菜单点击","点击了2");
            }
        });


        touch.setOnClickListener(new View.OnClickListener() {//连接wifi按钮
            @Override
            public void onClick(View v) {
                getSystemWifi();
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);

        // Clears the app-wide download flag whenever this screen returns to the front.
        MyApp.isDowloading=false;
        Log.e("ConnectionActivity","onResume + "+MyApp.isExit);
        // MyApp.isExit asks this screen to end the whole app. The flag is reset first, then the
        // activity finishes and the process is killed.
        if(MyApp.isExit){
            MyApp.isExit=false;
           finish();
            android.os.Process.killProcess(android.os.Process.myPid());
        }else{
            // Otherwise the connection check reruns on every resume, so coming back from the Wi-Fi
            // picker retries it.
            mToastComon = ToastComon.createToastConfig();//连接提示框
            initData();
        }
    }


    /**
     * Binds the whole process to the first network whose type is Wi-Fi, so later sockets use it
     * even when mobile data is also up. From API 23 it uses bindProcessToNetwork, and
     * setProcessDefaultNetwork before that. It returns after the first Wi-Fi network whether or
     * not binding succeeded; with no Wi-Fi network nothing changes.
     */
    public void SetProcessNetwork() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        Network[] networks = connectivityManager.getAllNetworks();
        for(Network network : networks) {
            NetworkInfo ni = connectivityManager.getNetworkInfo(network);
            if(ni.getType() == ConnectivityManager.TYPE_WIFI) {
                boolean setOK;
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    setOK = connectivityManager.bindProcessToNetwork(network);
                } else {
                    setOK = ConnectivityManager.setProcessDefaultNetwork(network);
                }
                Log.e("MainActivity","setOK:"+setOK);
                return;
            }

        }
    }
    /**
     * 是否显示请求框
     */

    public void setLoading(final boolean isOpen) {//true 打开
        // Posted to the UI thread because callers include the background executor. The isLoading
        // flag stops a second open request from showing the dialog again. Any exception from show
        // or dismiss is only printed.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (isOpen) {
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

    private void changeSize() {
        Drawable drawable = getResources().getDrawable(R.drawable.btn_photo_selector);
        // setCompoundDrawables draws each drawable at its own bounds, so each icon gets a fixed
        // 115 by 90 pixel box before it is attached above its button.
        drawable.setBounds(0, 0, 115, 90);
        rbPhoto.setCompoundDrawables(null, drawable, null, null);
        Drawable drawable1 = getResources().getDrawable(R.mipmap.icon_reacoder);
        drawable1.setBounds(0, 0, 115, 90);
        rbRecord.setCompoundDrawables(null, drawable1, null, null);
        Drawable drawable2 = getResources().getDrawable(R.mipmap.icon_file);
        drawable2.setBounds(0, 0, 115, 90);
        rbFile.setCompoundDrawables(null, drawable2, null, null);
        Drawable drawable3 = getResources().getDrawable(R.mipmap.icon_setting);
        drawable3.setBounds(0, 0, 115, 90);
        rbSetting.setCompoundDrawables(null, drawable3, null, null);
    }


    /**
     * 获取设备预览地址和视频分辨率列表
     */
    private void getRec() {
        try {
            Map map = MyNVTIK.get_liveView_FMT();
            // A non-null map must hold both live-view links. The loading dialog is shown only on
            // this path, and initData hides it later. Without a map, cmd9994 is sent to the device
            // instead.
            if (map != null) {
                setLoading(true);
                Util.movie_url = map.get("MovieLiveViewLink").toString();
                Util.photo_url = map.get("PhotoLiveViewLink").toString();
            } else {
                MyNVTIK.cmd9994();
            }
            
            // The local and shared lists are all cleared before parsing, so each call rebuilds
            // them from scratch.
            videoInfoBeanList.clear();
            secList.clear();
            secIndexList.clear();
            MyApp.movieList.clear();
            MyApp.movieIndexList.clear();
            videoInfoBeanList=ParseXMLSAX.getInstance().parse();
            Log.e("数据----",videoInfoBeanList.toString()+videoInfoBeanList.size());
            if(videoInfoBeanList.size()!=0){
                for (int i = 0; i < videoInfoBeanList.size(); i++) {
                    videoInfoBean = videoInfoBeanList.get(i);
                    String size=videoInfoBean.getSize();
                    String frameRate=videoInfoBean.getFrameRate();
                    String index=videoInfoBean.getIndex();
                    // Each entry is the size plus the frame rate, e.g. size "1920*1080" and rate
                    // "30" give "1920*1080 30P". The device index goes to the same position in the
                    // parallel index list.
                    secList.add(size+" "+frameRate+"P");
                    secIndexList.add(index);
                }

                if(MyApp.movieList.size()==0){
                    MyApp.movieList.addAll(secList);
                }
                if(MyApp.movieIndexList.size()==0){
                    MyApp.movieIndexList.addAll(secIndexList);
                }
            }else{
                // When the device returns no entries, four default resolutions with indexes 0 to 3
                // are used, so later screens still have a list.
                MyApp.movieList.add("1920*1080 30P");
                MyApp.movieList.add("1280*720 30P");
                MyApp.movieList.add("848*480 30P");
                MyApp.movieList.add("640*480 30P");
                
                MyApp.movieIndexList.add("0");
                MyApp.movieIndexList.add("1");
                MyApp.movieIndexList.add("2");
                MyApp.movieIndexList.add("3");
            }
            Log.e("引导视频分辨率",MyApp.movieList.toString()+"  "+MyApp.movieIndexList.toString());
        } catch (Exception e) {
            // Any failure here is only printed, and the lists keep whatever they held at that
            // point.
            e.printStackTrace();
        }
    }

    private void initData() {//验证加密数据
        single.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    getRec();
                    // A 500 ms pause between the live-view query and the profile and handshake
                    // requests.
                    SystemClock.sleep(500);
                    ProfileItem profileItem = new ProfileItem();
                    profileItem.get_pofile();//模式，分辨率参数
                    // Handshake: a random number is appended to the request, and the device's
                    // reply, passed through enRC4LuckyCam, must equal that number in decimal.
                    int rd = rc4.getRandnum();
                    InputStream in = HttpUtilXml.getXML(path + rd);
                    list2.addAll(0, SaxService.readXML(in, "String"));
                    // If the parsed reply is empty and list2 holds no earlier entries, this
                    // throws, and the catch below hides the dialog.
                    String str = list2.get(0).get("String");
                    String rd2 = String.valueOf(rd); //验证密码
                    Log.e("得到的加密随机数",rd2);
                    if (rd2.equals(rc4.enRC4LuckyCam(str))) {
                        /** 初始化互动 */
                        new NVTKitModel(ConnectionActivity.this, kitInitHandler);
                        MyApp.page = 1;
                        Intent intent = new Intent();
                        intent.setClass(ConnectionActivity.this, MainActivity.class);
                        startActivity(intent);
                        setLoading(false);
                    } else {
                        setLoading(false);
                    }
                } catch (Exception e) {
                    setLoading(false);
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Created during field initialisation on the main thread, so it is bound to the main looper.
     * It only logs when the message text is "NVTKIT_INIT_INVALID" and ignores every other message.
     */
    private Handler kitInitHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String message = msg.obj.toString();
            switch (message) {
                 case "NVTKIT_INIT_INVALID":
                    Log.e("加密验证","NVTKIT_INIT_INVALID = " + msg.what);
                     break;
            }
        }
    };

    /**
     * 获取系统Wifi列表
     */
    void getSystemWifi() {

        Intent intent2 = new Intent();
        // Opens the system Wi-Fi picker so the user can join the camera's network. The two boolean
        // extras are passed to that settings screen as they are.
        intent2.setAction("android.net.wifi.PICK_WIFI_NETWORK");
        intent2.putExtra("extra_prefs_show_button_bar", true);
        intent2.putExtra("wifi_enable_next_on_connect", true);
        startActivity(intent2);

    }


    @Override
    public void onBackPressed() {//退出应用
        // Two-step exit. The first press only shows a toast and starts a 2-second window. A later
        // press inside that window calls System.exit(0); one outside it shows the toast again and
        // restarts the window. isFirst is never set back, so only the very first press skips the
        // time check.
        if(isFirst){
            mToastComon.ToastShow(this, Toast.LENGTH_SHORT, R.string.toast_exit_app);
            lastTimeMillis = System.currentTimeMillis();
            isFirst = false;
        }else{
            if (System.currentTimeMillis() - lastTimeMillis < 2 * 1000) {
                System.exit(0);
            } else {
                mToastComon.ToastShow(this, Toast.LENGTH_SHORT, R.string.toast_exit_app);
                lastTimeMillis = System.currentTimeMillis();
            }
        }
    }

    // 跳转本地文件选择界面
    void goToLocalFile() {
        Intent i = new Intent(ConnectionActivity.this, LocalFileActivity.class);
        i.putExtra("connect", "0");
        startActivity(i);
    }

    //跳转帮助界面
    void goToAppHelp() {
        startActivity(new Intent(ConnectionActivity.this, HelpTitleActivity.class));
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guarded so that a destroy before the views were bound does not throw.
        if(drawerLayout!=null && drawerContent!=null){
            drawerLayout.closeDrawer(drawerContent);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rg_recoder2:
                // On this screen the record and photo tabs only show a toast.
                mToastComon.ToastShow(this, Toast.LENGTH_SHORT, R.string.toast_introduce);
                break;
            case R.id.rg_photo2:
                mToastComon.ToastShow(this, Toast.LENGTH_SHORT, R.string.toast_introduce);

                break;
            case R.id.rg_file2:
                goToLocalFile();
                break;
            case R.id.rg_setting2:
                // onCreate locks the drawer closed against swiping, but openDrawer still opens it
                // from code. The toast appends the installed versionName after the label, in the
                // form "DVR (versionName)".
                drawerLayout.openDrawer(drawerContent);
                try {
                    mToastComon.ToastShow(this, Toast.LENGTH_SHORT,getString(R.string.set_app_version)+ "：DVR ("+this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName+")");
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.set_local:
                goToLocalFile();
                break;
            case R.id.set_help:
                // A click less than 2000 ms after the last accepted one is ignored, so the help
                // screen does not open twice. lastTimeMillis2 starts at 0, so the first click
                // always passes.
                long secondTimeMillis = System.currentTimeMillis();
                if(secondTimeMillis-lastTimeMillis2 >2000){
                    lastTimeMillis2=secondTimeMillis;
                    goToAppHelp();
                }

                break;
        }
    }

}
