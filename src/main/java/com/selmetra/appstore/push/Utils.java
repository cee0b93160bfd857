/*
 * Provides debug logging and the lookup of the device's IPv4 address that PushLauncher builds its
 * address from.
 */
package com.selmetra.appstore.push;

import android.util.Log;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

public class Utils {

	public static void showLog(String tag, String msg) {
		Log.d(tag, msg);
	}

	/** This device's first IPv4 network address other than loopback, or null. */
	public static String getLocalIp() {
		try {
			for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
					if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
						return address.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			showLog(Constant.logTag, "no network: " + e);
		}
		return null;
	}
}
