package com.seltenex.tool.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.seltenex.tool.MainActivity;
import com.seltenex.tool.MainApplication;
import com.seltenex.tool.R;
import com.seltenex.tool.RemoteInstallActivity;
import com.seltenex.tool.util.Tools;
import com.selmetra.appstore.push.LaunchHelper;
import com.selmetra.appstore.push.OnPushListener;
import com.selmetra.appstore.push.PushLauncher;
import com.selmetra.appstore.push.httpserver.HttpServices;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class TuisongService extends Service {
	private final int INSTALL_APK = 0;
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case INSTALL_APK:
				@SuppressWarnings("unchecked")
				HashMap<String, String> pushMap = (HashMap<String, String>) msg.obj;
				if (pushMap != null) {
					String filePath = pushMap.get("filePath");
					installApk(filePath);
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		new Thread(new Runnable() {
			public void run() {
				startTuisong();
			}
		}).start();		
	}

	public void sleep(int sec) {
		if (sec > 0) {
			try {
				Thread.sleep(sec);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onDestroy() {	
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId) {
	}

	private void startTuisong() {
		PushLauncher.getInstance().startService(new LaunchHelper(getFile(), 12345, new OnPushListener() {
			@Override
			public void onStart(String httpAdress,int port, int state) {				
				Tools.tuiPort = port;
				new Thread(new Runnable() {
					@Override
					public void run() {
						HttpServices.sendIPport(Tools.tuiPort);
					}
				}).start();
				switch (state){
				case 0:
					MainApplication.ipAddress = httpAdress;				
					break;						
				case 1:
					MainApplication.ipAddress = getResources().getString(R.string.param_error);
					break;
				case 2:
					MainApplication.ipAddress = getResources().getString(R.string.get_ip_failed);
					break;
				case 3: //端口被占用
					MainApplication.ipAddress = getResources().getString(R.string.port_exit);
					break;
				}
				Intent intent = new Intent(RemoteInstallActivity.RUN_TuisongService);
				sendBroadcast(intent);
			}

			@Override
			public void onStop(String httpAddress, int i) {				
			}

			@Override
			public void onPush(String localPath, Map<String, String> info, int type) {
				Message msg = mHandler.obtainMessage(INSTALL_APK);
				msg.obj = info;
				mHandler.sendMessage(msg);				
			}
		}, this));
	}
	
	public String getFile() {
		String sd_path = null;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			sd_path = Environment.getExternalStorageDirectory().getAbsolutePath();
		} else {
			sd_path = null;
		}
		File rootFile = null;
		if (sd_path == null) {
			rootFile = new File(getFilesDir() + "/push");// data dir
			if (!rootFile.exists() || rootFile.isFile()) {
				rootFile.mkdirs();
				chmodPath(rootFile.getAbsolutePath());
			}
		} else {
			rootFile = new File(sd_path + "/kantvStore/push");// sdcard/kantvStore/push
			if (!rootFile.exists() || rootFile.isFile()) {
				chmodPath(rootFile.getAbsolutePath());
				rootFile.mkdirs();
			}
		}
		return rootFile.getAbsolutePath();
	}

	private void installApk(String filePath) {
		File apkfile = null;
		if (filePath.endsWith(".apk")) {
			apkfile = new File(filePath);
		} else {
			apkfile = new File(filePath + ".apk");
		}
		if (apkfile.exists()) {
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
			MainActivity.getContext().startActivity(i);
		}
	}

	public static boolean chmodPath(String path) {
			boolean issuccess = false;
			String cmd;
			try {
				cmd = "chmod 777 " + path;if (Runtime.getRuntime().exec(cmd).waitFor() == 0) {issuccess = true;}
			} catch (Exception e1) {e1.printStackTrace();issuccess = false;}				
			return issuccess;
	}

	public int startCommand() {
		Notification notification = new Notification(R.drawable.ic_launcher, "有通知到来", System.currentTimeMillis()); 		
		Intent notificationIntent = new Intent(this, MainActivity.class); 		
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0); 		
		notification.setLatestEventInfo(this, "这是通知的标题","这是通知的内容", pendingIntent); 		
		startForeground(1, notification); 		
		return START_STICKY; 
	}
}
