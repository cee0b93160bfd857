/*
 * Log tag shared by all of the push server's log lines.
 */
package com.selmetra.appstore.push;

public class Constant {
	public static final String logTag = "PushServer";
}
