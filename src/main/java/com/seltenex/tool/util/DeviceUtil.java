/*
 * Collects device facts as display strings: model and Android release from Build, and the
 * processor name from /proc/cpuinfo. Memory comes through CleanUtils, formatted by Formatter, and
 * the data partition's size is read too. IPv4 and MAC addresses come from the first interfaces
 * whose names start with eth and wlan. A lookup that finds nothing gives "" for the processor and
 * IP addresses, and N/A for MAC addresses.
 */
package com.seltenex.tool.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.format.Formatter;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * Reads the device's facts as display strings.
 */
public class DeviceUtil {

	public static String getDeviceModel() {
		return Build.MODEL;
	}

	public static String getBuildVersion() {
		return "Android " + Build.VERSION.RELEASE;
	}

	/** The processor's name from /proc/cpuinfo, or "" when it names none. */
	public static String getCpuName() {
		try (BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.startsWith("Hardware") || line.startsWith("model name") || line.startsWith("Processor")) {
					// Keeps the trimmed text after the first colon, so a line of model name : X1
					// gives X1. Whichever of the three keys comes first in the file wins.
					return line.substring(line.indexOf(':') + 1).trim();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "";
	}

	public static String getAvailMemory(Context context) {
		return Formatter.formatFileSize(context, CleanUtils.getFreeMemSize());
	}

	public static String getTotalMemory(Context context) {
		return Formatter.formatFileSize(context, CleanUtils.getTotalMemSize());
	}

	/** Size of the data partition. */
	public static String getTotalInternalMemorySize(Context context) {
		return Formatter.formatFileSize(context, Environment.getDataDirectory().getTotalSpace());
	}

	/** IPv4 address of the wired interface, or "". */
	public static String getLocalIp() {
		return getIp("eth");
	}

	/** IPv4 address of the wireless interface, or "". */
	public static String getWirelessIp() {
		return getIp("wlan");
	}

	public static String getLocalEthernetMacAddress() {
		return getMac("eth");
	}

	public static String getWifiMacAddr(Context context) {
		return getMac("wlan");
	}

	private static String getIp(String prefix) {
		// Only the first interface whose name starts with the prefix is read, so with eth0 and
		// eth1 only eth0 counts. An interface with only IPv6 addresses gives "".
		NetworkInterface networkInterface = find(prefix);
		if (networkInterface != null) {
			for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
				if (address instanceof Inet4Address) {
					return address.getHostAddress();
				}
			}
		}
		return "";
	}

	private static String getMac(String prefix) {
		try {
			NetworkInterface networkInterface = find(prefix);
			byte[] mac = networkInterface == null ? null : networkInterface.getHardwareAddress();
			if (mac == null) {
				return "N/A";
			}
			StringBuilder builder = new StringBuilder();
			for (byte b : mac) {
				// Each byte becomes two lowercase hex digits, with colons between them: bytes 0,
				// 26 and -1 give 00:1a:ff.
				builder.append(builder.length() == 0 ? "" : ":").append(String.format("%02x", b));
			}
			return builder.toString();
		} catch (SocketException e) {
			return "N/A";
		}
	}

	private static NetworkInterface find(String prefix) {
		try {
			// find gives null both when no name matches and when the interfaces can't be listed.
			for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				if (networkInterface.getName().startsWith(prefix)) {
					return networkInterface;
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		return null;
	}
}
