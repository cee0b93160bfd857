package com.seltenex.tool;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.seltenex.tool.service.TuisongService;

/**
 * The application: keeps its context for the classes that have none, and starts the push
 * service of the remote install.
 */
public class MainApplication extends Application {

	/** The address to push to, or the push server's state message. */
	public static String ipAddress = "";

	private static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		startService(new Intent(this, TuisongService.class));
	}

	public static Context getContext() {
		return context;
	}
}
