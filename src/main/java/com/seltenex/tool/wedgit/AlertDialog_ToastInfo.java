/*
 * Shows a themed dialog with one line of text and closes it by itself after a delay, like a
 * long-lived toast. The constructors only store text, delay and text size; onCreate applies them
 * and posts a delayed message that dismisses the dialog.
 */
package com.seltenex.tool.wedgit;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.seltenex.tool.R;
import com.seltenex.tool.util.MeasureUtil;

public class AlertDialog_ToastInfo extends Dialog{

	private Context context;
	private TextView textInfo;
	private String text;
	/**
	 * Delay in milliseconds before the dialog closes itself; 5000 unless a constructor supplies
	 * another value.
	 */
	private long time = 5000;
	private int size = 25;
	
	public AlertDialog_ToastInfo(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}
	
	public AlertDialog_ToastInfo(Context context,String text) {
		this(context,R.style.dialog);
		this.text = text;
	}
	
	public AlertDialog_ToastInfo(Context context,String text,long time) {
		this(context,R.style.dialog);
		this.text = text;
		this.time = time;
	}
	
	public AlertDialog_ToastInfo(Context context,String text,long time,int size) {
		this(context,R.style.dialog);
		this.text = text;
		this.time = time;
		this.size = size;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_info);
		textInfo = (TextView) findViewById(R.id.text);
		MeasureUtil.setTextSize(textInfo, size);
		textInfo.setText(text);
		
		// Drops any pending dismiss so that only the timer started here closes the dialog; with a
		// time of 0 it closes on the handler's next pass.
		if (mHandler.hasMessages(1)) {
			mHandler.removeMessages(1);
		}
		mHandler.sendEmptyMessageDelayed(1, time);
	}
	
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				dismiss();
				break;
			}
		};
	};
	
	@Override
	public void dismiss() {
		super.dismiss();
	}
}
