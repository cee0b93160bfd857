package com.selmetra.appstore.push;

import java.util.Map;

/**
 * Events of the push server.
 */
public interface OnPushListener {

	/**
	 * @param address "http://IP:port" when started, else null
	 * @param state   0 started, 1 bad parameters, 2 no network address, 3 port taken
	 */
	void onStart(String address, int port, int state);

	/**
	 * @param localPath where the pushed file was saved
	 * @param info      "filePath" (the saved path) and the upload's other form fields
	 * @param type      0 for an APK, 1 for any other file
	 */
	void onPush(String localPath, Map<String, String> info, int type);

	void onStop(String address, int state);
}
