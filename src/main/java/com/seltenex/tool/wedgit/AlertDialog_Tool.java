/*
 * Shows a tool menu of five image tiles that a remote can move focus between. onCreate inflates
 * the layout, sizes every tile through MeasureUtil in initView, attaches click and focus listeners
 * in initListener, and then focuses the first tile. Clicks start StartupActivity or CoinActivity,
 * open AlertDialog_Device, open a settings screen, or toggle the shared Constant.SORT_TYPE and
 * notify the caller's Handler. Each click logs a MobclickAgent event. The settings tile tries the
 * platform settings screen first and, if none is found, falls back to two vendor settings apps
 * through openSystemSetting.
 */
package com.seltenex.tool.wedgit;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.seltenex.tool.CoinActivity;
import com.seltenex.tool.R;
import com.seltenex.tool.util.Constant;
import com.seltenex.tool.util.DeviceUtil;
import com.seltenex.tool.util.MeasureUtil;
import com.umeng.analytics.MobclickAgent;
import com.obdevo.tv.view.StartupActivity;

import java.util.HashMap;

public class AlertDialog_Tool extends Dialog{

	private Context context;
	/**
	 * Set only by the Context/Handler constructor, which is the one to use when the sort tile may
	 * be clicked, because that click posts message 4 here.
	 */
	private Handler handler;
	
	private RelativeLayout fileLayout = null;
	private RelativeLayout deviceLayout = null;
	private RelativeLayout systemLayout = null;
	private RelativeLayout sortLayout = null;
	private RelativeLayout coinLayout = null;
	
	private ImageView fileImage = null;
	private ImageView deviceImage = null;
	private ImageView systemImage = null;
	private ImageView sortImage = null;
	private ImageView coinImage = null;
	
	/**
	 * Base constructor; the Handler variant passes R.style.dialog here and then stores the
	 * handler.
	 */
	public AlertDialog_Tool(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}
	
	public AlertDialog_Tool(Context context,Handler h) {
		this(context, R.style.dialog);
		this.handler = h;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_tool);
		// initView must run before initListener, whose null checks and listeners read the views it
		// looks up.
		initView();
		initListener();
		// Requested only after the focus listeners exist, so the first tile's listener runs and
		// shows its highlight and animation as soon as the dialog opens.
		fileImage.requestFocus();
	}
	
	private void initView(){
		fileLayout = (RelativeLayout) findViewById(R.id.file_layout);
		// Each tile frame sits in a LinearLayout, hence this cast; all five tiles get identical
		// sizes, 486 by 486 through MeasureUtil for the frame and 305 by 305 for the icon.
		LinearLayout.LayoutParams fileLayoutPa = (LinearLayout.LayoutParams) fileLayout.getLayoutParams();
		fileLayoutPa.width = (int) MeasureUtil.getWidthSize(480 + 6);
		fileLayoutPa.height = (int) MeasureUtil.getHeightSize(480 + 6);
		// Negative left and right margins of 50, scaled through MeasureUtil, pull each frame
		// toward its neighbours on both sides.
		fileLayoutPa.leftMargin = (int) MeasureUtil.getWidthSize(-50);
		fileLayoutPa.rightMargin = (int) MeasureUtil.getWidthSize(-50);
		fileLayout.setLayoutParams(fileLayoutPa);
		fileImage = (ImageView) findViewById(R.id.file_image);
		RelativeLayout.LayoutParams fileImagePa = (RelativeLayout.LayoutParams) fileImage.getLayoutParams();
		fileImagePa.width = (int) MeasureUtil.getWidthSize(300 + 5);
		fileImagePa.height = (int) MeasureUtil.getHeightSize(300 + 5);
		fileImage.setLayoutParams(fileImagePa);
		
		deviceLayout = (RelativeLayout) findViewById(R.id.device_layout);
		LinearLayout.LayoutParams deviceLayoutPa = (LinearLayout.LayoutParams) deviceLayout.getLayoutParams();
		deviceLayoutPa.width = (int) MeasureUtil.getWidthSize(480 + 6);
		deviceLayoutPa.height = (int) MeasureUtil.getHeightSize(480 + 6);
		deviceLayoutPa.leftMargin = (int) MeasureUtil.getWidthSize(-50);
		deviceLayoutPa.rightMargin = (int) MeasureUtil.getWidthSize(-50);
		deviceLayout.setLayoutParams(deviceLayoutPa);
		deviceImage = (ImageView) findViewById(R.id.device_image);
		RelativeLayout.LayoutParams deviceImagePa = (RelativeLayout.LayoutParams) deviceImage.getLayoutParams();
		deviceImagePa.width = (int) MeasureUtil.getWidthSize(300 + 5);
		deviceImagePa.height = (int) MeasureUtil.getHeightSize(300 + 5);
		deviceImage.setLayoutParams(deviceImagePa);
		
		systemLayout = (RelativeLayout) findViewById(R.id.system_layout);
		LinearLayout.LayoutParams systemLayoutPa = (LinearLayout.LayoutParams) systemLayout.getLayoutParams();
		systemLayoutPa.width = (int) MeasureUtil.getWidthSize(480 + 6);
		systemLayoutPa.height = (int) MeasureUtil.getHeightSize(480 + 6);
		systemLayoutPa.leftMargin = (int) MeasureUtil.getWidthSize(-50);
		systemLayoutPa.rightMargin = (int) MeasureUtil.getWidthSize(-50);
		systemLayout.setLayoutParams(systemLayoutPa);
		systemImage = (ImageView) findViewById(R.id.system_image);
		RelativeLayout.LayoutParams systemImagePa = (RelativeLayout.LayoutParams) systemImage.getLayoutParams();
		systemImagePa.width = (int) MeasureUtil.getWidthSize(300 + 5);
		systemImagePa.height = (int) MeasureUtil.getHeightSize(300 + 5);
		systemImage.setLayoutParams(systemImagePa);
		
		sortLayout = (RelativeLayout) findViewById(R.id.sort_layout);
		LinearLayout.LayoutParams sortLayoutPa = (LinearLayout.LayoutParams) sortLayout.getLayoutParams();
		sortLayoutPa.width = (int) MeasureUtil.getWidthSize(480 + 6);
		sortLayoutPa.height = (int) MeasureUtil.getHeightSize(480 + 6);
		sortLayoutPa.leftMargin = (int) MeasureUtil.getWidthSize(-50);
		sortLayoutPa.rightMargin = (int) MeasureUtil.getWidthSize(-50);
		sortLayout.setLayoutParams(sortLayoutPa);
		sortImage = (ImageView) findViewById(R.id.sort_image);
		RelativeLayout.LayoutParams sortImagePa = (RelativeLayout.LayoutParams) sortImage.getLayoutParams();
		sortImagePa.width = (int) MeasureUtil.getWidthSize(300 + 5);
		sortImagePa.height = (int) MeasureUtil.getHeightSize(300 + 5);
		sortImage.setLayoutParams(sortImagePa);
		
		// Constant.SORT_TYPE is shared static state; when it is already 1, the sort icon starts as
		// the storage variant, otherwise the layout's own image stays.
		if (Constant.SORT_TYPE == 1) {
			sortImage.setImageResource(R.drawable.storage_sort_icon);
		}
		
		coinLayout = (RelativeLayout) findViewById(R.id.coin_layout);
		LinearLayout.LayoutParams coinLayoutPa = (LinearLayout.LayoutParams) coinLayout.getLayoutParams();
		coinLayoutPa.width = (int) MeasureUtil.getWidthSize(480 + 6);
		coinLayoutPa.height = (int) MeasureUtil.getHeightSize(480 + 6);
		coinLayoutPa.leftMargin = (int) MeasureUtil.getWidthSize(-50);
		coinLayoutPa.rightMargin = (int) MeasureUtil.getWidthSize(-50);
		coinLayout.setLayoutParams(coinLayoutPa);
		coinImage = (ImageView) findViewById(R.id.coin_image);
		RelativeLayout.LayoutParams coinImagePa = (RelativeLayout.LayoutParams) coinImage.getLayoutParams();
		coinImagePa.width = (int) MeasureUtil.getWidthSize(300 + 5);
		coinImagePa.height = (int) MeasureUtil.getHeightSize(300 + 5);
		coinImage.setLayoutParams(coinImagePa);
		
		if (Constant.SORT_TYPE == 1) {
			sortImage.setImageResource(R.drawable.storage_sort_icon);
		}
		
		
	}
	
	private void initListener(){
		if (fileImage != null) {
			fileImage.setOnClickListener(new android.view.View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// 项目用类名跳转
					Intent intent = new Intent(context,
							StartupActivity.class);
					context.startActivity(intent);
					// Every tile click logs the same "function" event id with a one-entry map
					// naming the tool, so the tiles differ only by the map value.
					HashMap<String, String> map = new HashMap<>();
					map.put("功能", "文件管理");
					MobclickAgent.onEvent(context, "function", map);
				}
			});
			if (fileLayout != null) {
				fileImage.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						// On focus gain, the frame gets the highlight background and the icon
						// replays tool_focus_anim; on focus loss, the background is cleared, so
						// only the focused tile is highlighted. The other four tiles repeat this
						// pattern.
						if (hasFocus) {// 获得焦点
							fileLayout
									.setBackgroundResource(R.drawable.bg_tool_item);
							Animation animation = AnimationUtils
									.loadAnimation(context,
											R.anim.tool_focus_anim);
							fileImage.setAnimation(animation);
							animation.start();
						} else {
							fileLayout.setBackgroundDrawable(null);
						}
					}
				});
			}
		}
		
		if (deviceImage != null) {
			deviceImage.setOnClickListener(new android.view.View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Opens a second dialog on top of this one; this menu is not dismissed and
					// stays behind it.
					AlertDialog_Device deviceDialog = new AlertDialog_Device(context);
					deviceDialog.show();
					HashMap<String, String> map = new HashMap<>();
					map.put("功能", "设备信息");
					MobclickAgent.onEvent(context, "function", map);
				}
			});
			if (deviceLayout != null) {
				deviceImage.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {// 获得焦点
							deviceLayout
									.setBackgroundResource(R.drawable.bg_tool_item);
							Animation animation = AnimationUtils
									.loadAnimation(context,
											R.anim.tool_focus_anim);
							deviceImage.setAnimation(animation);
							animation.start();
						} else {
							deviceLayout.setBackgroundDrawable(null);
						}
					}
				});
			}
		}
		
		if (systemImage != null) {
			systemImage.setOnClickListener(new android.view.View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Settings.ACTION_SETTINGS);
					if (intent != null) {
						try {
							// On success, a "system_setting" event records that the platform
							// settings screen was the route that worked.
							context.startActivity(intent);
							HashMap<String, String> mapSystem = new HashMap<>();
			                mapSystem.put("设置", "android原生-ACTION_SETTINGS");
			                MobclickAgent.onEvent(context, "system_setting", mapSystem);
			                
						} catch (ActivityNotFoundException e) {
							// 原生设置不可用时尝试厂商设置
							e.printStackTrace();
							// No activity answered ACTION_SETTINGS, so the vendor settings apps
							// are tried next.
							openSystemSetting();
						} catch (Exception e) {
							// Any other failure only shows an error toast, with no fallback.
							e.printStackTrace();
							Toast.makeText(context, "启动系统设置异常！", Toast.LENGTH_LONG).show();
						}
					} else {
						openSystemSetting();
					}
					// The "function" event is logged on every path, including when no settings
					// screen could be opened.
					HashMap<String, String> map = new HashMap<>();
					map.put("功能", "系统设置");
					MobclickAgent.onEvent(context, "function", map);
				}
			});
			if (systemImage != null) {
				systemImage.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {// 获得焦点
							systemLayout
									.setBackgroundResource(R.drawable.bg_tool_item);
							Animation animation = AnimationUtils
									.loadAnimation(context,
											R.anim.tool_focus_anim);
							systemImage.setAnimation(animation);
							animation.start();
						} else {
							systemLayout.setBackgroundDrawable(null);
						}
					}
				});
			}
		}
		
		if (sortImage != null) {
			sortImage.setOnClickListener(new android.view.View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Toggles the shared sort mode: 0 becomes 1 and any other value becomes 0 (1 →
					// 0, 2 → 0); the icon below then follows the new value.
					if (Constant.SORT_TYPE == 0) {
						Constant.SORT_TYPE = 1;
					} else {
						Constant.SORT_TYPE = 0;
					}
					
					switch (Constant.SORT_TYPE) {
					case 0:
						sortImage.setImageResource(R.drawable.default_sort_icon);
						break;
						
					case 1:
						sortImage.setImageResource(R.drawable.storage_sort_icon);
						break;
					default:
						break;
					}
					
					// Removing a pending message 4 before reposting it means several clicks within
					// a second produce one message, 1000 ms after the last click; for example,
					// clicks at 0 ms and 600 ms deliver a single message at 1600 ms.
					if (handler.hasMessages(4)) {
						handler.removeMessages(4);
					}
					handler.sendEmptyMessageDelayed(4, 1000);
					HashMap<String, String> map = new HashMap<>();
					map.put("功能", "应用排序");
					MobclickAgent.onEvent(context, "function", map);
				}
			});
			if (sortLayout != null) {
				sortImage.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {// 获得焦点
							sortLayout
							.setBackgroundResource(R.drawable.bg_tool_item);
							Animation animation = AnimationUtils
									.loadAnimation(context,
											R.anim.tool_focus_anim);
							sortImage.setAnimation(animation);
							animation.start();
						} else {
							sortLayout.setBackgroundDrawable(null);
						}
					}
				});
			}
		}
		
		if (coinImage != null) {
			coinImage.setOnClickListener(new android.view.View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// 项目用类名跳转
					Intent intent = new Intent(context,
							CoinActivity.class);
					// Starts CoinActivity by class from this dialog's context and logs it like the
					// other tiles.
					context.startActivity(intent);
					HashMap<String, String> map = new HashMap<>();
					map.put("功能", "虚拟币行情");
					MobclickAgent.onEvent(context, "function", map);
				}
			});
			if (coinImage != null) {
				coinImage.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {// 获得焦点
							coinLayout.setBackgroundResource(R.drawable.bg_tool_item);
							Animation animation = AnimationUtils.loadAnimation(context, R.anim.tool_focus_anim);
							coinImage.setAnimation(animation);
							animation.start();
						} else {
							coinLayout.setBackgroundDrawable(null);
						}
					}
				});
			}
		}
	}
	
	/**
	 * Asks the PackageManager for a launch intent for each of two vendor settings packages in turn
	 * and starts the first one found. It logs a "system_setting" event labelled with the route and
	 * package name. When neither package yields an intent, it logs the device model and build
	 * version under a failure key and shows a toast.
	 */
	private void openSystemSetting() {
		// PPTV-PPOS4.0-Bluetooth
		String pkgName = "";
		// pkgName is assigned inside the call so the log entry records the package actually tried;
		// getLaunchIntentForPackage returns null when that package is not installed or has no
		// launcher activity.
		Intent intent = context.getPackageManager()
				.getLaunchIntentForPackage(pkgName = "com.pptv.setting");
		if (intent != null) {
			context.startActivity(intent);
			HashMap<String, String> mapSystem = new HashMap<>();
            mapSystem.put("设置", "PPTV-PPOS4.0-Bluetooth|"+pkgName);
            MobclickAgent.onEvent(context, "system_setting", mapSystem);
		} else {
			// TCL-ROWA
			intent = context.getPackageManager().getLaunchIntentForPackage(
					pkgName = "com.tcl.systemsettings");
			if (intent != null) {
				context.startActivity(intent);
				HashMap<String, String> mapSystem = new HashMap<>();
                mapSystem.put("设置", "TCL-ROWA|"+pkgName);
                MobclickAgent.onEvent(context, "system_setting", mapSystem);
			} else {
				// Joins model and build version with "||" so the analytics entry identifies a
				// device where no settings screen could be started.
				String deviceInfo = DeviceUtil.getDeviceModel() + "||" + DeviceUtil.getBuildVersion();
				HashMap<String, String> mapSystem = new HashMap<>();
				mapSystem.put("无法启动", deviceInfo);
				MobclickAgent.onEvent(context, "system_setting", mapSystem);
				Toast.makeText(context, "未找到系统设置！", Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * Only calls Dialog.dismiss; a message 4 already posted to the caller's handler is still
	 * delivered after the menu closes.
	 */
	@Override
	public void dismiss() {
		super.dismiss();
	}

}
