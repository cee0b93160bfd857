package com.seltenex.tool;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.TextView;

import com.seltenex.tool.util.MeasureUtil;

/**
 * Shows the address to push APKs to, refreshed whenever the push service reports its state.
 */
public class RemoteInstallActivity extends Activity {

	public static final String RUN_TuisongService = "com.seltenex.tool.RUN_TuisongService";

	private TextView addressText;

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			addressText.setText(MainApplication.ipAddress);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addressText = new TextView(this);
		MeasureUtil.setTextSize(addressText, 40);
		setContentView(addressText);
		// Registered before the first read, so a state reported in between is not missed.
		registerReceiver(receiver, new IntentFilter(RUN_TuisongService));
		addressText.setText(MainApplication.ipAddress);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}
}
