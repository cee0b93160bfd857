/*
 * Runs at most one NanoHTTPD server that takes a multipart upload, copies its first file into the
 * helper's folder and hands it to the helper's listener. startService stops any running server,
 * checks the helper and finds the device's address through Utils.getLocalIp. Only then does it
 * start a new server, and every check reports its result as an onStart state. The synchronized
 * start and stop guard the server and address fields, while serve runs on NanoHTTPD's request
 * threads.
 */
package com.selmetra.appstore.push;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD;

/**
 * The push server: takes a file uploaded by a multipart POST (as `curl -F file=@app.apk
 * http://IP:port/` sends it), saves it in the helper's folder and hands it to the listener.
 */
public class PushLauncher {

	private static final PushLauncher instance = new PushLauncher();

	private PushServer server;
	private String address;

	public static PushLauncher getInstance() {
		return instance;
	}

	/** One server at a time: a running one stops first, and the new helper takes its place. */
	public synchronized void startService(LaunchHelper helper) {
		// This runs before the checks, so even a rejected helper leaves no server running, and the
		// old listener still gets onStop.
		stopService();
		if (helper.listener == null) {
			Utils.showLog(Constant.logTag, "no listener");
			return;
		}
		// Only ports 1 to 65535 are allowed, so port 0 is rejected rather than left for the system
		// to pick.
		if (helper.dir == null || helper.dir.isEmpty() || helper.port <= 0 || helper.port > 65535) {
			helper.listener.onStart(null, helper.port, 1);
			return;
		}
		String ip = Utils.getLocalIp();
		if (ip == null) {
			helper.listener.onStart(null, helper.port, 2);
			return;
		}
		PushServer newServer = new PushServer(helper);
		try {
			// A port that is already bound makes start throw, and that is reported as state 3.
			newServer.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
		} catch (IOException e) {
			Utils.showLog(Constant.logTag, "port " + helper.port + " taken: " + e);
			helper.listener.onStart(null, helper.port, 3);
			return;
		}
		// The fields are set only after a successful start, so any failure leaves server null.
		server = newServer;
		address = "http://" + ip + ":" + helper.port;
		Utils.showLog(Constant.logTag, "started at " + address);
		helper.listener.onStart(address, helper.port, 0);
	}

	public synchronized void stopService() {
		if (server != null) {
			server.stop();
			// The onStop goes to the stopped server's own helper, not to the helper of a start in
			// progress.
			server.helper.listener.onStop(address, 0);
			server = null;
		}
	}

	private static class PushServer extends NanoHTTPD {

		final LaunchHelper helper;

		PushServer(LaunchHelper helper) {
			super(helper.port);
			this.helper = helper;
		}

		@Override
		public Response serve(IHTTPSession session) {
			Map<String, String> files = new HashMap<String, String>();
			try {
				if (Method.POST.equals(session.getMethod())) {
					session.parseBody(files);
				}
			} catch (IOException | ResponseException e) {
				return newFixedLengthResponse(Response.Status.BAD_REQUEST, MIME_PLAINTEXT, "bad upload: " + e.getMessage() + "\n");
			}
			if (files.isEmpty()) {
				return newFixedLengthResponse(Response.Status.BAD_REQUEST, MIME_PLAINTEXT, "no file in the upload\n");
			}
			Map<String, String> info = new HashMap<String, String>();
			for (Map.Entry<String, List<String>> field : session.getParameters().entrySet()) {
				// Only the first value of a repeated field is kept.
				info.put(field.getKey(), field.getValue().get(0));
			}
			// The first file of the upload; its form field's value is the client's file name.
			String field = files.keySet().iterator().next();
			// getName drops any directory part, so a client name of dir/app.apk is saved as
			// app.apk. An existing file of that name is overwritten.
			String name = new File(info.containsKey(field) ? info.remove(field) : field).getName();
			File saved = new File(helper.dir, name);
			try (InputStream in = new FileInputStream(files.get(field)); OutputStream out = new FileOutputStream(saved)) {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
				}
			} catch (IOException e) {
				return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, "not saved: " + e.getMessage() + "\n");
			}
			// This is set after the copy, so it replaces any form field of that name.
			info.put("filePath", saved.getAbsolutePath());
			Utils.showLog(Constant.logTag, "pushed " + saved);
			// The test is case-sensitive: app.apk gives 0 and APP.APK gives 1.
			helper.listener.onPush(saved.getAbsolutePath(), info, name.endsWith(".apk") ? 0 : 1);
			return newFixedLengthResponse(Response.Status.OK, MIME_PLAINTEXT, "saved " + saved.getAbsolutePath() + "\n");
		}
	}
}
