/*
 * Shows every installed package in a landscape list (number, icon, label, package name) and opens
 * a per-app dialog to launch or uninstall it. getAppInfo builds infoList and asks CleanUtils for
 * each package's sizes. Those results come back as message 3 on the main-thread handler, which
 * fills them in and, once the last index arrives, sorts and builds the view. Install and removal
 * broadcasts rebuild infoList, and the sort type applied through message 4 is saved in
 * preferences. Background threads run an update check and a two-pass cache cleanup whose callback
 * shows the freed memory and cache for five seconds.
 */
package com.seltenex.tool;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.format.Formatter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seltenex.tool.bean.InfoItem;
import com.seltenex.tool.util.CleanUtils;
import com.seltenex.tool.util.Constant;
import com.seltenex.tool.util.DeviceUtil;
import com.seltenex.tool.util.MeasureUtil;
import com.seltenex.tool.util.UpdateManager;
import com.seltenex.tool.wedgit.AlertDialog_App;
import com.seltenex.tool.wedgit.AlertDialog_Exit;
import com.seltenex.tool.wedgit.AlertDialog_Tool;
import com.umeng.analytics.MobclickAgent;
import com.obdevo.tv.ObdeVoAgent;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 几个主要事件：
 * 1）界面初始化；
 * 2）读取应用信息包括图标；
 * 3）后台线程获取信息并通知更新；
 */
public class MainActivity extends Activity implements CleanUtils.CallCache {

    private TextView functionText = null;//功能按钮
    private TextView appBottomText = null;//应用简介

    private TextView numText = null;
    private TextView apknameText = null;
    private TextView packagenameText = null;
    private TextView versionnameText = null;
    private TextView cleanText = null;

    private ProgressBar loadingBar = null;
    private ListView list = null;
    private ListAdapter listAdapter = null;

    private ArrayList<InfoItem> infoList;//信息列表
    /**
     * Set to the number of packages each time getAppInfo runs and shown in the bottom text.
     */
    private int appTotal = 0;//应用总数

    private AlertDialog_App appDialog;

    private SharedPreferences sp;//应用初次启动标志
    /**
     * Loaded from preference key sortType; 0 means nothing was saved, so Constant.SORT_TYPE is
     * left as it is.
     */
    private int sortTypeTag;//应用保存的排序方式

    /**
     * Set by the second getCache call as the before value minus the after value, clamped at zero,
     * and read by handler case 1.
     */
    private long cleanCacheSize;//一键清理缓存大小
    private long cleanMemorySize;//一键清理内存大小
    /**
     * Milliseconds the cleanup result stays visible before message 0 hides it.
     */
    private int cleanTextShowTime = 5000;

    /**
     * Total cache reported by the first getCache call, before any cleaning.
     */
    private long beforeCache;
    /**
     * True until the first getCache call; selects between the measure-and-clean pass and the
     * result pass.
     */
    private boolean beforeFlag = true;
    /**
     * Free memory read just before processes are killed; the second pass subtracts it from the new
     * free size.
     */
    private long beforeMemory;

    //是否捕获长按按键
    public boolean isLongPressKey;
    //是否锁长按按键
    public boolean lockLongPressKey;

    /**
     * Not reset by getAppInfo, because checkAppType adds one per system package; the package
     * receiver zeroes it before rebuilding the list.
     */
    private int systemAppTotal = 0;//系统应用总数

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //横屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.activity_main);
        loadingBar = (ProgressBar) super.findViewById(R.id.loading);
        // The loading indicator is sized through MeasureUtil and stays visible until initView
        // hides it.
        RelativeLayout.LayoutParams loadingBarPa = (RelativeLayout.LayoutParams) loadingBar.getLayoutParams();
        loadingBarPa.width = (int) MeasureUtil.getHeightSize(135);
        loadingBarPa.height = (int) MeasureUtil.getWidthSize(135);
        loadingBar.setLayoutParams(loadingBarPa);
        // 开启一个线程check更新
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Looper.prepare gives this thread a message queue, so code called from here can
                // create a Handler on it.
                Looper.prepare();
                update();
                // The loop runs what the check posted to this thread, then ends it.
                Looper.myLooper().quitSafely();
                Looper.loop();
            }
        }).start();
        // Registered before the list is built, so install and removal broadcasts can arrive before
        // initView; onDestroy unregisters it.
        initReceiver();///注册监听器
        initData();///初始化数据
        //log...设备信息
        Log.e("设备型号：", "" + DeviceUtil.getDeviceModel());
        Log.e("系统版本：", "" + DeviceUtil.getBuildVersion());
        // CPU names shorter than five characters are logged as N/A.
        Log.e("CPU：", "" + ((DeviceUtil.getCpuName().length() < 5) ? "N/A" : DeviceUtil.getCpuName()));
        Log.e("缓存空间：", DeviceUtil.getAvailMemory(this) + "/" + DeviceUtil.getTotalMemory(this));
        Log.e("存储空间：", "" + DeviceUtil.getTotalInternalMemorySize(this));
        // Falls back to the wireless address when the wired address is empty.
        Log.e("IP地址：", "" + (DeviceUtil.getLocalIp().equals("") ? DeviceUtil.getWirelessIp() : DeviceUtil.getLocalIp()));
        Log.e("有线MAC：", "" + DeviceUtil.getLocalEthernetMacAddress());
        Log.e("无线MAC：", "" + DeviceUtil.getWifiMacAddr(this));

        //查询缓存的线程，结果通过 getCache 回调
        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                // The activity is both the context and the CallCache, so the total comes back
                // through getCache, which starts the cleanup.
                CleanUtils.queryTotalCache(MainActivity.this, MainActivity.this);
                // As in the update thread, quit is requested before loop, so loop only delivers
                // messages that are already due and then returns, letting the thread end.
                Looper.myLooper().quitSafely();
                Looper.loop();
            }
        }).start();
    }

    private void initData() {
        // Runs first so infoList exists before the copy below. The size results it requests are
        // handled on the main thread only after onCreate returns, and by then the saved sort type
        // has been loaded.
        getAppInfo();

        //初始化 首次启动 及 排序方式
        sp = getSharedPreferences("apkname", MODE_PRIVATE);
        sortTypeTag = sp.getInt("sortType", 0);
        if (sortTypeTag != 0) Constant.SORT_TYPE = sortTypeTag;

        // The thread reads a copy: the main thread may sort infoList in place meanwhile.
        final ArrayList<InfoItem> infoList = new ArrayList<InfoItem>(this.infoList);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String apkList;
                // On first launch isNew is still true, so every package counts as new and is
                // reported.
                if (sp.getBoolean("isNew", true)) {
                    apkList = "";
                } else apkList = sp.getString("apkList", "");
                if (infoList != null && infoList.size() > 0) {

                    for (InfoItem infoItem : infoList) {
                        // Matching is a whole-name test against the ';'-joined string of names seen
                        // so far.
                        if ((apkList + ";").indexOf(";" + infoItem.packageName + ";") < 0) {
                            apkList += ";" + infoItem.packageName;
                            // System packages are reported under one key; the others are also
                            // reported under a second key carrying the same name.
                            if (infoItem.isSystem) {
                                HashMap<String, String> map = new HashMap<>();
                                map.put("系统应用", infoItem.packageName);
                                MobclickAgent.onEvent(MainActivity.this, "package_list",
                                        map);
                            } else {
                                HashMap<String, String> map = new HashMap<>();
                                map.put("非系统应用", infoItem.packageName);
                                map.put("shafa_appstore", infoItem.packageName);
                                MobclickAgent.onEvent(MainActivity.this, "package_list",
                                        map);
                            }
                        }//if
                    }

                    // Unlike the loop above, this reports every package on every launch, with
                    // label and package name joined by "---".
                    for (InfoItem infoItem2 : infoList) {
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("应用", infoItem2.apkName + "---" + infoItem2.packageName);
                        MobclickAgent.onEvent(MainActivity.this, "apk_list", map);
                    }
                }
                // Saved after both loops, so the next launch treats every package seen in this run
                // as already known.
                SharedPreferences.Editor ed = sp.edit();
                ed.putBoolean("isNew", false);
                ed.putString("apkList", apkList);
                ed.commit();
            }
        }).start();
    }

    /**
     * 获取所有包名信息并添加入列表
     */
    public void getAppInfo() {
        // Replaces infoList with a new list rather than clearing it. The adapter and handler read
        // the field, so they see the new list, while the copy handed to the initData thread keeps
        // the old one.
        infoList = new ArrayList<InfoItem>();
        PackageManager pm = getPackageManager();
        List<PackageInfo> list = pm.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
        // Counts every returned package, system ones included.
        appTotal = list.size();//获取应用程序总的个数
        for (PackageInfo packageInfo : list) {
            //packageInfo.applicationInfo.loadLabel(getPackageManager()).toString()获取应用名称
            //packageInfo.packageName获取包名
            //packageInfo.versionCode获取版本号
            //packageInfo.versionName获取版本名称
            InfoItem item = new InfoItem();
            String appName = packageInfo.applicationInfo.loadLabel(getPackageManager()).toString();
            String packageName = packageInfo.packageName;
            String appVersionCode = packageInfo.versionCode + "";
            String appVersionName = packageInfo.versionName;
            item.apkName = appName;
            item.packageName = packageName;
            item.versionName = appVersionName;
            item.versionCode = appVersionCode;
            // checkAppType also increments systemAppTotal for system packages.
            item.isSystem = checkAppType(item.packageName);
            try {
                // If the package cannot be found, icon stays null, and getView then does not set
                // an image from it.
                item.icon = pm.getApplicationInfo(packageName, 0).loadIcon(pm);
            } catch (PackageManager.NameNotFoundException e1) {
                e1.printStackTrace();
            }
            try {
                ApplicationInfo appInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                // Channel values are copied only when the metadata holds a string under that key;
                // otherwise the fields keep their defaults.
                if (appInfo.metaData != null) {
                    if (appInfo.metaData.getString("UMENG_CHANNEL") != null) {
                        item.umengChannel = appInfo.metaData.getString("UMENG_CHANNEL");
                    }
                    if (appInfo.metaData.getString("TD_CHANNEL_ID") != null) {
                        item.talkingDataChannel = appInfo.metaData.getString("TD_CHANNEL_ID");
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // Added before the size request so that indexOf can find the item and pass its
            // position in this list.
            infoList.add(item);
            try {
                // Sizes arrive later as handler message 3 carrying this index. Reflection failures
                // are only logged, leaving that entry's sizes unfilled.
                CleanUtils.getPkgSize(this, item.packageName, handler, infoList.indexOf(item));
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the list screen once: handler case 3 calls it only while list is null, after the size
     * result for the last index has arrived. Every size here goes through MeasureUtil, and the
     * final step hides the loading bar.
     */
    private void initView() {
        appBottomText = (TextView) super.findViewById(R.id.app_bottom_text);
        {
            RelativeLayout.LayoutParams app_bottom_textPa = (RelativeLayout.LayoutParams) appBottomText.getLayoutParams();
            app_bottom_textPa.height = (int) MeasureUtil.getHeightSize(90);
            app_bottom_textPa.leftMargin = (int) MeasureUtil.getWidthSize(20);
            appBottomText.setLayoutParams(app_bottom_textPa);
            MeasureUtil.setTextSize(appBottomText, 20);
        }
        functionText = (TextView) super.findViewById(R.id.function_text);
        {
            RelativeLayout.LayoutParams functionTextPa = (RelativeLayout.LayoutParams) functionText.getLayoutParams();
            functionTextPa.width = (int) MeasureUtil.getWidthSize(350);
            functionTextPa.height = (int) MeasureUtil.getHeightSize(90);
            functionTextPa.rightMargin = (int) MeasureUtil.getWidthSize(20);
            functionText.setLayoutParams(functionTextPa);
            MeasureUtil.setTextSize(functionText, 20);
        }

        numText = (TextView) super.findViewById(R.id.numText);
        {
            numText.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams numTextPa = (LinearLayout.LayoutParams) numText.getLayoutParams();
            numTextPa.width = (int) MeasureUtil.getWidthSize(213);
            numText.setLayoutParams(numTextPa);
            MeasureUtil.setTextSize(numText, 25);
        }

        apknameText = (TextView) super.findViewById(R.id.apkicon);
        {
            apknameText.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams apknameTextPa = (LinearLayout.LayoutParams) apknameText.getLayoutParams();
            apknameTextPa.width = (int) MeasureUtil.getWidthSize(106);
            apknameTextPa.rightMargin = (int) MeasureUtil.getWidthSize(106);
            apknameTextPa.leftMargin = (int) MeasureUtil.getWidthSize(106);
            apknameText.setLayoutParams(apknameTextPa);
            MeasureUtil.setTextSize(apknameText, 25);
        }

        packagenameText = (TextView) super.findViewById(R.id.packagenameText);
        {
            packagenameText.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams packagenameTextPa = (LinearLayout.LayoutParams) packagenameText.getLayoutParams();
            packagenameTextPa.width = (int) MeasureUtil.getWidthSize(640);
            packagenameText.setLayoutParams(packagenameTextPa);
            MeasureUtil.setTextSize(packagenameText, 25);
        }

        versionnameText = (TextView) super.findViewById(R.id.versionnameText);
        {
            versionnameText.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams versionnameTextPa = (LinearLayout.LayoutParams) versionnameText.getLayoutParams();
            versionnameTextPa.width = (int) MeasureUtil.getWidthSize(640);
            versionnameText.setLayoutParams(versionnameTextPa);
            MeasureUtil.setTextSize(versionnameText, 25);
        }
        list = (ListView) super.findViewById(R.id.listview);
        {
            RelativeLayout.LayoutParams listPa = (RelativeLayout.LayoutParams) list.getLayoutParams();
            listPa.height = (int) MeasureUtil.getHeightSize(990);
            list.setLayoutParams(listPa);
            // The adapter reads infoList on every call, so later replacements and sorts only need
            // notifyDataSetChanged.
            if (listAdapter == null)
                listAdapter = new ListAdapter();
            list.setAdapter(listAdapter);
            // The bottom line joins three string resources with the package count and the system
            // package count.
            appBottomText.setText(getString(R.string.bottom_info1) + appTotal + getString(R.string.bottom_info2) + systemAppTotal + getString(R.string.bottom_info3));
        }

        cleanText = (TextView) super.findViewById(R.id.clean_text);
        {
            RelativeLayout.LayoutParams cleanTextPa = (RelativeLayout.LayoutParams) cleanText.getLayoutParams();
            cleanTextPa.height = (int) MeasureUtil.getHeightSize(80);
            cleanText.setLayoutParams(cleanTextPa);
            MeasureUtil.setTextSize(cleanText, 25);
        }

        // Listeners are attached only once list exists.
        initListener();
        loadingBar.setVisibility(View.GONE);
    }

    private void initListener() {
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int pos, long id) {
                // The dialog receives the entry at pos and the main-thread handler.
                appDialog = new AlertDialog_App(MainActivity.this, infoList.get(pos), handler);
                WindowManager.LayoutParams l = appDialog.getWindow().getAttributes();
                // The dialog is sized through MeasureUtil as 1920 wide and 900 high, in its units.
                l.width = (int) MeasureUtil.getWidthSize(1920);
                l.height = (int) MeasureUtil.getHeightSize(900);
                appDialog.getWindow().setAttributes(l);
                appDialog.setOpenClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Both buttons read infoList.get(pos) at click time, so they act on
                        // whichever entry is at pos when clicked.
                        appDialog.setText("");
                        Intent intent = getPackageManager().getLaunchIntentForPackage(infoList.get(pos).packageName);
                        // getLaunchIntentForPackage returns null for packages with no launch
                        // entry, and that case is reported in the dialog instead.
                        if (intent != null) {
                            startActivity(intent);
                            appDialog.dismiss();
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("功能", "应用操作");
                            map.put("类型", "打开 ");
                            MobclickAgent.onEvent(MainActivity.this, "function", map);

                            HashMap<String, String> map2 = new HashMap<String, String>();
                            map2.put("打开", infoList.get(pos).packageName);
                            MobclickAgent.onEvent(MainActivity.this, "package_action", map2);
                        } else appDialog.setText("此应用无法打开！");
                    }
                });

                appDialog.setUninstallClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        appDialog.setText("");
                        // With an empty or null package name, the dialog stays open and shows a
                        // message.
                        if (infoList.get(pos).packageName != null && !infoList.get(pos).packageName.equals("")) {
                            unstallApp(infoList.get(pos).packageName);
                            appDialog.dismiss();
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("功能", "应用操作");
                            map.put("类型", "卸载 ");
                            MobclickAgent.onEvent(MainActivity.this, "function", map);
                            HashMap<String, String> map2 = new HashMap<String, String>();
                            map2.put("卸载", infoList.get(pos).packageName);
                            MobclickAgent.onEvent(MainActivity.this, "package_action", map2);
                        } else appDialog.setText("未找到该应用！");
                    }
                });
                appDialog.show();
            }
        });
        functionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tool dialog gets the activity's handler, whose case 4 sorts the list by
                // Constant.SORT_TYPE and saves it.
                AlertDialog_Tool toolDialog = new AlertDialog_Tool(MainActivity.this, handler);
                WindowManager.LayoutParams l = toolDialog.getWindow().getAttributes();
                l.height = (int) MeasureUtil.getHeightSize(550);
                toolDialog.getWindow().setAttributes(l);
                toolDialog.show();
            }
        });

    }


    /**
     * Reads the outer infoList field directly, so every call sees the current list.
     */
    public class ListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return infoList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the InfoItem; click handling reads infoList by
            // position instead.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates only when no view is being recycled; a reused row gets its texts and sizes
            // set again below.
            if (convertView == null)
                convertView = LayoutInflater.from(MainActivity.this).inflate(R.layout.list_item, null);
            ImageView iconImage = (ImageView) convertView.findViewById(R.id.icon);
            TextView numText = (TextView) convertView.findViewById(R.id.num);
            TextView apkNameText = (TextView) convertView.findViewById(R.id.apk_name);
            TextView packageNameText = (TextView) convertView.findViewById(R.id.package_name);
            {
                LinearLayout.LayoutParams numTextPa = (LinearLayout.LayoutParams) numText.getLayoutParams();
                numTextPa.width = (int) MeasureUtil.getWidthSize(213);
                numText.setLayoutParams(numTextPa);
                // Row numbers are 1-based: position 0 shows "1".
                numText.setText((position + 1) + "");
            }

            {
                LinearLayout.LayoutParams iconImagePa = (LinearLayout.LayoutParams) iconImage.getLayoutParams();
                iconImagePa.width = (int) MeasureUtil.getWidthSize(106);
                iconImagePa.height = (int) MeasureUtil.getHeightSize(106);
                iconImagePa.rightMargin = (int) MeasureUtil.getWidthSize(106);
                iconImagePa.leftMargin = (int) MeasureUtil.getWidthSize(106);
                iconImagePa.topMargin = (int) MeasureUtil.getHeightSize(3);
                iconImagePa.bottomMargin = (int) MeasureUtil.getHeightSize(3);
                iconImage.setLayoutParams(iconImagePa);
                if (infoList.get(position).icon != null)
                    iconImage.setImageDrawable(infoList.get(position).icon);
            }

            {
                LinearLayout.LayoutParams textViewPa = (LinearLayout.LayoutParams) apkNameText.getLayoutParams();
                textViewPa.width = (int) MeasureUtil.getWidthSize(640);
                apkNameText.setLayoutParams(textViewPa);
                apkNameText.setText(infoList.get(position).apkName);
            }

            {
                LinearLayout.LayoutParams packageNameTextPa = (LinearLayout.LayoutParams) packageNameText.getLayoutParams();
                packageNameTextPa.width = (int) MeasureUtil.getWidthSize(640);
                packageNameText.setLayoutParams(packageNameTextPa);
                packageNameText.setText(infoList.get(position).packageName);
            }

            MeasureUtil.setTextSize(numText, 25);
            MeasureUtil.setTextSize(apkNameText, 25);
            MeasureUtil.setTextSize(packageNameText, 25);
            return convertView;
        }

    }

    /**
     * Both actions rebuild the whole list rather than adding or removing a single entry.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) {
                    String tempName = intent.getDataString();
                    // Drops the 8-character "package:" prefix of the data string.
                    String packageName = tempName.substring(8, tempName.length());// 应用安装完成了
                    // Counters are zeroed first because getAppInfo sets appTotal but only adds to
                    // systemAppTotal.
                    appTotal = 0;
                    systemAppTotal = 0;
                    // The new size requests return as message 3. After the last one arrives, the
                    // list is re-sorted if a sort type is set; list already exists, so initView
                    // does not run again.
                    getAppInfo();
                    listAdapter.notifyDataSetChanged();
                    appBottomText.setText(getString(R.string.bottom_info1) + appTotal + getString(R.string.bottom_info2) + systemAppTotal + getString(R.string.bottom_info3));
                } else if (intent.getAction().equals("android.intent.action.PACKAGE_REMOVED")) {
                    String tempName = intent.getDataString();
                    String packageName = tempName.substring(8, tempName.length()); // 应用卸载了
                    appTotal = 0;
                    systemAppTotal = 0;
                    getAppInfo();
                    listAdapter.notifyDataSetChanged();
                    appBottomText.setText(getString(R.string.bottom_info1) + appTotal + getString(R.string.bottom_info2) + systemAppTotal + getString(R.string.bottom_info3));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 几条消息，功能：
     * 0）隐藏清理结果提示并清空字符；
     * 1）显示清理的内存和缓存大小；
     * 2）显示“系统已是最优运行状态”的提示；
     * 3）更新单个应用的大小信息，全部完成后排序并初始化界面；
     * 4）更新应用排序列表并保存排序方式；
     */
    private Handler handler = new Handler() {

        // The handler is created in a field initializer on the thread that builds the activity, so
        // its messages run on the main thread. Background work can post UI changes through it.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Hides the result only if it is showing; this message is sent 5000 ms after
                    // case 1 or 2.
                    if (cleanText.getVisibility() == View.VISIBLE) {
                        cleanText.setText("");
                        cleanText.setVisibility(View.GONE);
                    }
                    break;
                case 1:
                    // Formatter renders both byte counts as readable size strings.
                    String cleanInfo = "自动清理：" + Formatter.formatFileSize(MainActivity.this, cleanMemorySize) + "内存，" + Formatter.formatFileSize(MainActivity.this, cleanCacheSize) + "缓存。";
                    cleanText.setText(cleanInfo);
                    cleanText.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    cleanText.setText("系统已是最优运行状态。");
                    cleanText.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    Bundle data = msg.getData();
                    // Results whose index is at or past the end of the current list, for example
                    // after it was replaced by a shorter one, are ignored.
                    if (infoList != null) {
                        int index = data.getInt("index");
                        if (index < infoList.size()) {
                            infoList.get(index).cacheSize = data.getLong("cacheSize");
                            infoList.get(index).dataSize = data.getLong("dataSize");
                            infoList.get(index).codeSize = data.getLong("codeSize");
                            // totalSize is the sum of the three sizes; for example, cache 2 MB,
                            // data 10 MB and code 30 MB give 42 MB.
                            infoList.get(index).totalSize = data.getLong("cacheSize") + data.getLong("dataSize") + data.getLong("codeSize");
                        }
                        // Completion is judged by the last index alone. When index equals size -
                        // 1, the list is sorted if a sort type is set, and the view is built on
                        // the first such arrival.
                        if (index == infoList.size() - 1) {
                            if (Constant.SORT_TYPE != 0)
                                apkListSort(Constant.SORT_TYPE);
                            if (list == null)
                                initView();
                        }
                    }
                    break;
                case 4:
                    // Sorts by the current Constant.SORT_TYPE and saves it under sortType, so
                    // initData restores it on the next launch.
                    apkListSort(Constant.SORT_TYPE);
                    if (sp != null) {
                        SharedPreferences.Editor ed = sp.edit();
                        ed.putInt("sortType", Constant.SORT_TYPE);
                        ed.commit();
                    }
                    break;
                default:
                    break;

            }
        }
    };

    /**
     * 排序列表，类型：
     * 0）重新加载应用列表；
     * 1）按 InfoItem 的默认顺序排序；
     */
    private void apkListSort(int sortType) {

        // Type 0 rebuilds the list in package-manager order through getAppInfo, and its size
        // results come back later as message 3. Type 1 sorts in place using InfoItem's compareTo.
        // Any other type leaves the list as it is.
        if (sortType == 0) {
            getAppInfo();
            if (listAdapter != null)
                listAdapter.notifyDataSetChanged();
        } else if (sortType == 1) {
            Collections.sort(infoList);
            if (listAdapter != null)
                listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * check app类型
     * 系统 or 非系统
     * true 为系统
     */
    private boolean checkAppType(String pname)
    {
        boolean isSystem = false;
        try
        {
            // A package counts as system when it is built in or an update of a built-in app. A
            // package that cannot be found counts as a user app and is not added to the count.
            PackageInfo pInfo = this.getPackageManager().getPackageInfo(pname, 0);
            if (isSystemApp(pInfo) || isSystemUpdateApp(pInfo))
            {
                systemAppTotal++;
                isSystem = true;
            }
        } catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        return isSystem;

    }

    /**
     * 系统程序
     */
    public boolean isSystemApp(PackageInfo pInfo)
    {
        return (pInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    /**
     * 系统更新程序
     */
    public boolean isSystemUpdateApp(PackageInfo pInfo)
    {
        return ((pInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0);
    }

    /**
     * 非系统程序
     */
    public boolean isUserApp(PackageInfo pInfo)
    {
        // True only when neither flag is set, so an updated built-in app is not a user app.
        return (!isSystemApp(pInfo) && !isSystemUpdateApp(pInfo));
    }

    /**
     * update apk
     */
    private void update() {
        // Runs on the looper thread started in onCreate, not on the main thread.
        UpdateManager update = new UpdateManager(MainActivity.this);
        update.checkUpdate();
    }

    /**
     * 捕获 KEYCODE_MENU and KEYCODE_BACK
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Menu and back are acted on at key release and consumed by returning true. Their press
        // events and all other keys go to the default dispatch.
        boolean isExit = true;

        // Menu opens the same tool dialog, with the same height, as the function button.
        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_UP) {
            AlertDialog_Tool toolDialog = new AlertDialog_Tool(MainActivity.this, handler);
            WindowManager.LayoutParams l = toolDialog.getWindow().getAttributes();
            l.height = (int) MeasureUtil.getHeightSize(550);
            toolDialog.getWindow().setAttributes(l);
            toolDialog.show();
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            // Back opens an exit dialog, since this release event never reaches the activity's
            // default key handling.
            AlertDialog_Exit exitDialog = new AlertDialog_Exit(MainActivity.this);
            exitDialog.show();
        } else {
            isExit = super.dispatchKeyEvent(event);
        }
        return isExit;
    }

    /**
     * 卸载
     */
    public void unstallApp(String packageName) {
        // ACTION_DELETE with a package: URI opens the system uninstall prompt. If the package is
        // removed, the list refreshes through the removal broadcast.
        Intent uninstall_intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName));
        startActivity(uninstall_intent);
    }

    /**
     * 初始化BroadcastReceiver
     */
    public void initReceiver() {
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        mFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Without the package scheme the filter would not match these broadcasts, because they
        // carry package: data URIs.
        mFilter.addDataScheme("package");
        registerReceiver(mReceiver, mFilter);
    }

    @Override
    protected void onResume() {
        MobclickAgent.onResume(this);
        ObdeVoAgent.getInstance().init(getApplicationContext());
        // Refreshes the app dialog if it is still open on return, for example after the launched
        // app or the uninstall prompt closes.
        if (appDialog != null && appDialog.isShowing()) {
            appDialog.reflashData();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPause(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration made in onCreate through initReceiver.
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
        super.onDestroy();
    }

    /**
     * 获得全局的Context
     */
    public static Context getContext()
    {
        return MainApplication.getContext();
    }

    /**
     * 获得全部缓存：首次回调记录清理前的数据并执行清理，
     * 再次回调时计算清理结果并显示
     */
    @Override
    public void getCache(long totalCache) {
        // First pass: records cache and free memory, kills processes and clears cache. It then
        // queries the total again, which calls back here with beforeFlag now false.
        if (beforeFlag) {
            beforeFlag = false;
            beforeCache = totalCache;
            beforeMemory = CleanUtils.getFreeMemSize();
            CleanUtils.killAllProcess(MainActivity.this);
            CleanUtils.clearCache(MainActivity.this);
            CleanUtils.queryTotalCache(MainActivity.this, MainActivity.this);

        } else {

            // Example: 500 MB of cache before and 120 MB after gives 380 MB. A larger value after
            // the cleanup is clamped to 0. Free memory of 300 MB before and 450 MB after gives 150
            // MB freed.
            cleanCacheSize = beforeCache - totalCache;
            if (cleanCacheSize < 0) cleanCacheSize = 0;
            cleanMemorySize = CleanUtils.getFreeMemSize() - beforeMemory;
            if (cleanMemorySize < 0) cleanMemorySize = 0;
            // When nothing was freed, message 2 shows the already-optimal text; otherwise message
            // 1 shows the amounts. Both go through the handler so the views change on the main
            // thread.
            if (cleanCacheSize <= 0 && cleanMemorySize <= 0) {
                handler.sendEmptyMessage(2);
            } else handler.sendEmptyMessage(1);
            // Either text is hidden by message 0 after cleanTextShowTime, 5000 ms.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    handler.sendEmptyMessage(0);
                }
            }, cleanTextShowTime);

            // Free memory as a whole percent. Multiplying before dividing avoids truncating to 0;
            // for example, 450 of 1000 MB gives 45.
            int per = (int) (CleanUtils.getFreeMemSize() * 100 / CleanUtils.getTotalMemSize());
            Log.e("clean", per + "%");
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("设备型号", "" + DeviceUtil.getDeviceModel());
            map.put("系统版本", "" + DeviceUtil.getBuildVersion());
            map.put("shafa_appstore", "" + DeviceUtil.getDeviceModel());
            MobclickAgent.onEvent(MainActivity.this, "devices", map);
            CleanUtils.resetData();
        }
    }

}
