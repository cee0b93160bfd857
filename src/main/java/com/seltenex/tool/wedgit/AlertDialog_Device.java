/*
 * Displays device details: initData builds labelled strings from DeviceUtil, and initView puts
 * each string into its text view. initView also encodes all eight lines, joined by newlines, into
 * a QR code. initData must run first because initView only reads the strings it built. The values
 * are read once per onCreate and are not refreshed while the dialog is shown.
 */
package com.seltenex.tool.wedgit;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltenex.tool.R;
import com.seltenex.tool.util.DeviceUtil;
import com.seltenex.tool.util.MeasureUtil;
import com.seltenex.tool.util.QRImageUtil;

public class AlertDialog_Device extends Dialog {

	private Context context;
	private String deviceTypeStr;
	private String systemStr;
	private String cpuStr;
	private String ramStr;
	private String romStr;
	private String ipStr;
	private String localMacStr;
	private String wifiMacStr;
	private TextView deviceTypeTx;
	private TextView systemTx;
	private TextView cpuTx;
	private TextView ramTx;
	private TextView romTx;
	private TextView ipTx;
	private TextView localMacTx;
	private TextView wifiMacTx;
	private LinearLayout textLayout;
	private ImageView deviceQR;
	private LinearLayout QRLayout;

	public AlertDialog_Device(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	public AlertDialog_Device(Context context) {
		this(context, R.style.dialog);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_device_info);
		initData();
		initView();
	}

	private void initData() {
		deviceTypeStr = "设备型号：" + DeviceUtil.getDeviceModel();
		systemStr = "系统版本：" + DeviceUtil.getBuildVersion();
		// A CPU name shorter than 5 characters is shown as "N/A"; for example, "arm" becomes N/A.
		// getCpuName is called twice.
		cpuStr = "CPU：" + ((DeviceUtil.getCpuName().length() < 5) ? "N/A" : DeviceUtil.getCpuName());
		ramStr = "缓存空间："
				+ DeviceUtil.getAvailMemory(context) + "/"
				+ DeviceUtil.getTotalMemory(context);
		romStr = "存储空间：" + DeviceUtil.getTotalInternalMemorySize(context);
		// The wired IP is preferred; the wireless IP is used only when getLocalIp returns an empty
		// string.
		ipStr = "IP地址："
				+ (DeviceUtil.getLocalIp().equals("") ? DeviceUtil
						.getWirelessIp() : DeviceUtil.getLocalIp());
		localMacStr = "有线MAC：" + DeviceUtil.getLocalEthernetMacAddress();
		// Uppercases the whole line, so the hex digits of the MAC change (aa:bb becomes AA:BB)
		// while the Chinese label is unaffected.
		localMacStr = localMacStr.toUpperCase();
		wifiMacStr = "无线MAC：" + DeviceUtil.getWifiMacAddr(context);
		wifiMacStr = wifiMacStr.toUpperCase();

	}

	private void initView() {
		deviceTypeTx = (TextView) findViewById(R.id.text_devicetype);
		systemTx = (TextView) findViewById(R.id.text_system);
		cpuTx = (TextView) findViewById(R.id.text_cpu);
		ramTx = (TextView) findViewById(R.id.text_ram);
		romTx = (TextView) findViewById(R.id.text_rom);
		ipTx = (TextView) findViewById(R.id.text_ip);
		localMacTx = (TextView) findViewById(R.id.text_localMac);
		wifiMacTx = (TextView) findViewById(R.id.text_wifiMac);

		MeasureUtil.setTextSize(deviceTypeTx, 30);
		MeasureUtil.setTextSize(systemTx, 30);
		MeasureUtil.setTextSize(cpuTx, 30);
		MeasureUtil.setTextSize(ramTx, 30);
		MeasureUtil.setTextSize(romTx, 30);
		MeasureUtil.setTextSize(ipTx, 30);
		MeasureUtil.setTextSize(localMacTx, 30);
		MeasureUtil.setTextSize(wifiMacTx, 30);

		deviceTypeTx.setText(deviceTypeStr);
		systemTx.setText(systemStr);
		cpuTx.setText(cpuStr);
		ramTx.setText(ramStr);
		romTx.setText(romStr);
		ipTx.setText(ipStr);
		localMacTx.setText(localMacStr);
		wifiMacTx.setText(wifiMacStr);

		// The QR payload lists the same eight lines in the same order as the text views.
		String infoStr = deviceTypeStr + "\n" + systemStr + "\n" + cpuStr
				+ "\n" + ramStr + "\n" + romStr + "\n" + ipStr + "\n"
				+ localMacStr + "\n" + wifiMacStr;

		deviceQR = (ImageView) findViewById(R.id.QR_device);
		LinearLayout.LayoutParams deviceQRPa = (LinearLayout.LayoutParams) deviceQR
				.getLayoutParams();
		// Only the right margin is adjusted; the QR view keeps its layout width and height.
		deviceQRPa.rightMargin = (int)  MeasureUtil.getWidthSize(50);
		deviceQR.setLayoutParams(deviceQRPa);
		
		
		// Both dimensions use getWidthSize, so the QR image stays square at 450 design units.
		QRImageUtil.createQRImage(deviceQR,
				(int) MeasureUtil.getWidthSize(450),
				(int) MeasureUtil.getWidthSize(450), infoStr);

	}

	public void dismiss() {
		super.dismiss();

	}
}
