package com.seltenex.tool.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.seltenex.tool.wedgit.AlertDialog_Update;

import org.json.JSONObject;

import java.io.File;

/**
 * Asks the update server for the newest version. A newer one opens AlertDialog_Update; its update
 * button (message 2) downloads the APK into the app's storage and opens the installer for it.
 */
public class UpdateManager {

	private static final String TAG = "UpdateManager";
	private static final int SHOW_DIALOG = 1;
	private static final int DOWNLOAD = 2;

	private final Context mContext;
	private String apkUrl;

	/** Runs on the main thread, where the dialog lives. */
	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case SHOW_DIALOG:
					new AlertDialog_Update(mContext, mHandler, (String) msg.obj).show();
					break;
				case DOWNLOAD:
					new Thread(new Runnable() {
						@Override
						public void run() {
							downloadAndInstall();
						}
					}).start();
					break;
			}
		}
	};

	public UpdateManager(Context context) {
		mContext = context;
	}

	/** Off the main thread: the request waits for the server. */
	public void checkUpdate() {
		try {
			JSONObject version = new JSONObject(HttpUtil.get(HttpUtil.url("update/version.json")));
			int current = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
			if (version.getInt("versionCode") > current) {
				apkUrl = HttpUtil.url("update/" + version.getString("apk"));
				mHandler.obtainMessage(SHOW_DIALOG, version.getString("info")).sendToTarget();
			}
		} catch (Exception e) {
			Log.w(TAG, "no update: " + e);
		}
	}

	private void downloadAndInstall() {
		File dir = mContext.getExternalFilesDir(null);
		File apk = new File(dir != null ? dir : mContext.getFilesDir(), "update.apk");
		try {
			HttpUtil.download(apkUrl, apk);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
			mContext.startActivity(intent);
		} catch (Exception e) {
			Log.w(TAG, "download failed: " + e);
		}
	}
}
