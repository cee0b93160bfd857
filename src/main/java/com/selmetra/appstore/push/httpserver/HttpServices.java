package com.selmetra.appstore.push.httpserver;

import com.selmetra.appstore.push.Constant;
import com.selmetra.appstore.push.Utils;
import com.seltenex.tool.util.HttpUtil;

/**
 * Requests to the store's server.
 */
public class HttpServices {

	/** Tells the store's server this device's IP and the push server's port. Off the main thread. */
	public static void sendIPport(int port) {
		try {
			Utils.showLog(Constant.logTag, HttpUtil.get(HttpUtil.url("store/ipport?ip=" + Utils.getLocalIp() + "&port=" + port)));
		} catch (Exception e) {
			Utils.showLog(Constant.logTag, "store not told: " + e);
		}
	}
}
