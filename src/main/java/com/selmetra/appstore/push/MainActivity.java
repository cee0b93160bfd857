package com.selmetra.appstore.push;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.widget.TextView;
import android.widget.Toast;

import com.seltenex.tool.R;
import com.selmetra.appstore.push.httpserver.HttpServices;

import java.util.Map;

public class MainActivity extends Activity {

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			if(msg.what == 0){
				//直接安装文件
				MainActivity.install(MainActivity.this, (String)msg.obj);
			}else if(msg.obj != null){
				//显示本地保存记录路径
				((TextView)findViewById(R.string.xbfile_activity)).setText((String)msg.obj);
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.abc_action_bar_decor);
		Utils.showLog(Constant.logTag, "服务启动！");
		PushLauncher.getInstance().startService(
				new LaunchHelper(FileAccessUtil.createDir(""+getPackageName()), 12345, new OnPushListener() {
					//端口服务一旦启动，随时待命
					@Override
					public void onStart(String httpAdress,final int port,int state) {						
						Toast.makeText(getApplicationContext(), httpAdress+"|"+state, Toast.LENGTH_LONG).show();
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								// 这里放上IP以及PORT
								HttpServices.sendIPport(port);
							}
						}).start();
						
					}
					@Override
					public void onPush(String localPath,Map<String,String> pkgInfo,int type) {
						handler.obtainMessage(0, localPath).sendToTarget();
					}
					//服务结束了
					@Override
					public void onStop(String httpAddress, int state) {
						
					}
				},getApplicationContext()));
	}

	
	
	public static void install(Context context, String filePath) {
		Uri uri = filePath == null ? null : Uri.parse("file://" + filePath);
		if (uri != null) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(uri, "application/vnd.android.package-archive");
			context.startActivity(intent);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.push_main, menu);
		return true;
	}
	
	@Override
	protected void onDestroy() {
		PushLauncher.getInstance().stopService();	
		super.onDestroy();
	}
}
