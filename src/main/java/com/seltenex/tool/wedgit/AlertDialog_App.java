/*
 * Shows one installed package in a dialog: its version, its cache, data and code sizes, and a QR
 * code of the package name with the app icon passed in as a bitmap, plus clean, open and uninstall
 * buttons. onCreate builds and sizes the views, wires the listeners, then asks
 * CleanUtils.getPkgSize to report sizes to mHandler. Message 1 fills the size texts, writes the
 * sizes into the shared InfoItem and forwards what 4 to the caller's Handler. A clean sets
 * cleanTag, and reflashData re-queries sizes once per clean. setOpenClick and setUninstallClick
 * take effect only if called before onCreate runs, because initListener reads them there.
 */
package com.seltenex.tool.wedgit;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Formatter;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltenex.tool.R;
import com.seltenex.tool.bean.InfoItem;
import com.seltenex.tool.util.CleanUtils;
import com.seltenex.tool.util.MeasureUtil;
import com.seltenex.tool.util.QRImageUtil;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

public class AlertDialog_App extends Dialog {

	/**
	 * Kept for the package manager, analytics events, animations and size formatting.
	 */
	private Context context;
	private LinearLayout appInfoLayout;
	private TextView versionText;
	private TextView cacheSizeText;
	private TextView dataSizeText;
	private TextView codeSizeText;

	private ImageView QRImageview;
	/**
	 * Shared with the caller; message 1 on mHandler overwrites its size fields.
	 */
	private InfoItem appInfo;
	private TextView actionInfoTextView;
	private ImageView cleanButton;
	private ImageView uninstallButton;
	private ImageView openButton;
	/**
	 * Caller's handler; receives an empty what 4 each time sizes have been stored into appInfo.
	 */
	private Handler handler;
	/**
	 * Optional; if still null when onCreate runs, the open button gets neither a click nor a focus
	 * listener, and the same holds for uninstallClick.
	 */
	private View.OnClickListener openClick;
	private View.OnClickListener uninstallClick;

	public void setOpenClick(View.OnClickListener openClick) {
		this.openClick = openClick;
	}

	public void setUninstallClick(View.OnClickListener uninstallClick) {
		this.uninstallClick = uninstallClick;
	}

	public AlertDialog_App(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	/**
	 * Uses the R.style.dialog theme. appInfo must be non-null because onCreate reads packageName,
	 * and h must be non-null because message 1 sends to it.
	 */
	public AlertDialog_App(Context context, InfoItem appInfo, Handler h) {
		this(context, R.style.dialog);
		this.appInfo = appInfo;
		handler = h;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_app);
		initView();
		initListener();

		// 查询应用缓存大小
		try {
			// Sizes come back later as message what 1 on mHandler; reflection exceptions are only
			// printed, which leaves the size texts unset.
			CleanUtils.getPkgSize(context, appInfo.packageName, mHandler);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		versionText.setText("版本号：" + appInfo.versionName);
		// 设置二维码
		if (QRImageview != null) {
			// 图片icon
			Bitmap bm = null;
			// getAppIcon returns null when the package is not installed; bm then stays null and is
			// passed to createQRImage as is.
			Drawable drawable = getAppIcon(appInfo.packageName);
			if (drawable != null && !appInfo.packageName.equals("")) {
				// The bitmap takes the icon's intrinsic size, and the drawable is stretched to
				// fill it exactly.
				bm = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
				drawable.setBounds(0, 0, bm.getWidth(), bm.getHeight());
				drawable.draw(new Canvas(bm));
			}
			// The generated image is 300x300 in design units, scaled by MeasureUtil, while
			// initView makes the view box 600x600.
			QRImageUtil.createQRImage(QRImageview,
					(int) MeasureUtil.getWidthSize(300),
					(int) MeasureUtil.getHeightSize(300),
					appInfo.packageName, bm);
		}
	}

	/**
	 * Converts design-unit sizes to screen pixels through MeasureUtil. Each view's existing params
	 * are cast to LinearLayout.LayoutParams, so these views must sit directly in a LinearLayout in
	 * dialog_app, or the cast throws.
	 */
	private void initView() {
		appInfoLayout = (LinearLayout) findViewById(R.id.appInfoLayout);
		LinearLayout.LayoutParams appInfoLayoutPa = (LinearLayout.LayoutParams) appInfoLayout
				.getLayoutParams();
		appInfoLayoutPa.width = (int) MeasureUtil.getWidthSize(600);
		appInfoLayoutPa.leftMargin = (int) MeasureUtil.getWidthSize(20);
		appInfoLayout.setLayoutParams(appInfoLayoutPa);

		versionText = (TextView) findViewById(R.id.versionText);
		cacheSizeText = (TextView) findViewById(R.id.cacheSizeText);
		dataSizeText = (TextView) findViewById(R.id.dataSizeText);
		codeSizeText = (TextView) findViewById(R.id.codeSizeText);
		MeasureUtil.setTextSize(versionText, 30);
		MeasureUtil.setTextSize(cacheSizeText, 30);
		MeasureUtil.setTextSize(dataSizeText, 30);
		MeasureUtil.setTextSize(codeSizeText, 30);

		QRImageview = (ImageView) findViewById(R.id.QR_imageview);
		LinearLayout.LayoutParams QRImageviewPa = (LinearLayout.LayoutParams) QRImageview
				.getLayoutParams();
		QRImageviewPa.width = (int) MeasureUtil.getWidthSize(600);
		QRImageviewPa.height = (int) MeasureUtil.getHeightSize(600);
		QRImageviewPa.bottomMargin = (int) MeasureUtil.getHeightSize(20);
		QRImageview.setLayoutParams(QRImageviewPa);

		actionInfoTextView = (TextView) findViewById(R.id.action_info);
		LinearLayout.LayoutParams actionInfoTextViewPa = (LinearLayout.LayoutParams) actionInfoTextView
				.getLayoutParams();
		actionInfoTextViewPa.topMargin = (int) MeasureUtil.getHeightSize(15);
		actionInfoTextViewPa.bottomMargin = (int) MeasureUtil.getHeightSize(15);
		actionInfoTextView.setLayoutParams(actionInfoTextViewPa);
		MeasureUtil.setTextSize(actionInfoTextView, 20);

		openButton = (ImageView) findViewById(R.id.open_button);
		LinearLayout.LayoutParams openButtonPa = (LinearLayout.LayoutParams) openButton
				.getLayoutParams();
		openButtonPa.width = (int) MeasureUtil.getWidthSize(170);
		openButtonPa.height = (int) MeasureUtil.getHeightSize(64);
		openButtonPa.rightMargin = (int) MeasureUtil.getWidthSize(10);
		openButton.setLayoutParams(openButtonPa);

		uninstallButton = (ImageView) findViewById(R.id.uninstall_button);
		LinearLayout.LayoutParams uninstallButtonPa = (LinearLayout.LayoutParams) uninstallButton
				.getLayoutParams();
		uninstallButtonPa.width = (int) MeasureUtil.getWidthSize(170);
		uninstallButtonPa.height = (int) MeasureUtil.getHeightSize(64);
		uninstallButtonPa.rightMargin = (int) MeasureUtil.getWidthSize(10);
		uninstallButton.setLayoutParams(uninstallButtonPa);

		cleanButton = (ImageView) findViewById(R.id.clean_button);
		LinearLayout.LayoutParams cleanButtonPa = (LinearLayout.LayoutParams) cleanButton
				.getLayoutParams();
		cleanButtonPa.width = (int) MeasureUtil.getWidthSize(170);
		cleanButtonPa.height = (int) MeasureUtil.getHeightSize(64);
		cleanButton.setLayoutParams(cleanButtonPa);
	}

	private void initListener() {
		// Clears the previous status, starts the clean, then logs two analytics events: one for
		// the function type, one keyed by the cleaned package.
		cleanButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setText("");
				cleanAppCache(appInfo.packageName);
				HashMap<String, String> map1 = new HashMap<String, String>();
				map1.put("功能", "应用操作");
				map1.put("类型", "清理");
				MobclickAgent.onEvent(context, "function", map1);
				HashMap<String, String> map2 = new HashMap<String, String>();
				map2.put("清理", appInfo.packageName);
				MobclickAgent.onEvent(context, "package_action", map2);
			}
		});
		// A focused button swaps to its focus image and plays tool_focus_anim; losing focus
		// restores the normal image.
		cleanButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					cleanButton.setImageResource(R.drawable.clean_focus);
					Animation animation = AnimationUtils
							.loadAnimation(context, R.anim.tool_focus_anim);
					cleanButton.setAnimation(animation);
					animation.start();
				} else {
					cleanButton.setImageResource(R.drawable.clean_normal);
				}
			}
		});

		if (openClick != null) {
			openButton.setOnClickListener(openClick);
			openButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
	
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						openButton.setImageResource(R.drawable.open_focus);
						Animation animation = AnimationUtils
								.loadAnimation(context, R.anim.tool_focus_anim);
						openButton.setAnimation(animation);
						animation.start();
					} else {
						openButton.setImageResource(R.drawable.open_normal);
					}
				}
			});
		}
		
		if(uninstallClick != null){
			uninstallButton.setOnClickListener(uninstallClick);
			uninstallButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
	
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						uninstallButton.setImageResource(R.drawable.uninstall_focus);
						Animation animation = AnimationUtils
								.loadAnimation(context, R.anim.tool_focus_anim);
						uninstallButton.setAnimation(animation);
						animation.start();
					} else {
						uninstallButton.setImageResource(R.drawable.uninstall_normal);
					}
				}
			});
		}

	}

	/**
	 * Returns null and prints the exception when no application with that name is installed.
	 */
	public Drawable getAppIcon(String packname) {
		PackageManager pm = context.getPackageManager();
		Drawable d = null;
		try {
			ApplicationInfo info = pm.getApplicationInfo(packname, 0);
			d = info.loadIcon(pm);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return d;
	}

	/**
	 * The null check covers calls made before onCreate has found the view.
	 */
	public void setText(String info) {
		if (actionInfoTextView != null)
			actionInfoTextView.setText(info);
	}

	/**
	 * Uses the looper of the thread that constructs the dialog. Case 1 carries sizes in the
	 * message bundle, case 2 means the clean succeeded and case 3 means it failed.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle data;
			switch (msg.what) {
			// 显示应用包大小
			case 1:
				data = msg.getData();
				cacheSizeText.setText("缓存："
						+ Formatter.formatFileSize(context,
								data.getLong("cacheSize")));
				dataSizeText.setText("数据："
						+ Formatter
								.formatFileSize(context, data.getLong("dataSize")));
				codeSizeText.setText("程序："
						+ Formatter
								.formatFileSize(context, data.getLong("codeSize")));
				// totalSize is the sum of the three values; for example, cache 2048 + data 4096 +
				// code 10240 gives 16384 bytes.
				appInfo.cacheSize = data.getLong("cacheSize");
				appInfo.dataSize = data.getLong("dataSize");
				appInfo.codeSize = data.getLong("codeSize");
				appInfo.totalSize = data.getLong("cacheSize")
						+ data.getLong("dataSize") + data.getLong("codeSize");
				handler.sendEmptyMessage(4);
				break;
			// 清理缓存成功
			case 2:
				setText("已清理完成！");
				// Re-queries sizes only if cleanTag is still set.
				reflashData();
				break;
			// 清理缓存失败
			case 3:
				setText("数据清理失败！");
				// Clearing the flag stops a later reflashData from re-querying after a failed
				// clean.
				cleanTag = false;
				break;
			}
		}
	};

	// 应用请求清理
	private void cleanAppCache(String packageName) {
		try {
			// Opens the system details screen for "package:<name>", where the user clears the
			// data. cleanTag is set so that a later reflashData call re-reads the sizes.
			Uri packageURI = Uri.parse("package:" + packageName);
			Intent intent = new Intent(
					"android.settings.APPLICATION_DETAILS_SETTINGS", packageURI);
			this.context.startActivity(intent);
			cleanTag = true;
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
			// 直接清理
			CleanUtils.cleanSingleApp(context, packageName, mHandler);
			cleanTag = true;
		} catch (Exception e) {
			e.printStackTrace();
			setText("数据清理异常！");
			cleanTag = false;
		}
	}

	/**
	 * True from the start of a clean until one re-query runs, a failure is reported, or the dialog
	 * is dismissed.
	 */
	private boolean cleanTag = false;

	// 重新获取数据
	public void reflashData() {
		if (cleanTag) {
			try {
				CleanUtils.getPkgSize(context, this.appInfo.packageName,
						mHandler);
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
			cleanTag = false;
		}
	}

	/**
	 * Resets cleanTag so that a later reflashData does not re-query for a closed dialog.
	 */
	public void dismiss() {
		cleanTag = false;
		super.dismiss();
	}

}
