package com.selmetra.appstore.push;

import android.content.Context;

/**
 * What the push server needs: the folder for pushed files, its port, its listener.
 */
public class LaunchHelper {

	final String dir;
	final int port;
	final OnPushListener listener;

	public LaunchHelper(String dir, int port, OnPushListener listener, Context context) {
		this.dir = dir;
		this.port = port;
		this.listener = listener;
	}
}
