package com.seltenex.tool.bean;

import android.graphics.drawable.Drawable;

/**
 * One installed package as the main list shows it. The natural order is the size order of the
 * tool menu's sort tile: total size, largest first.
 */
public class InfoItem implements Comparable<InfoItem> {

	public String apkName;
	public String packageName;
	public String versionName;
	public String versionCode;
	public boolean isSystem;
	public Drawable icon;
	public String umengChannel;
	public String talkingDataChannel;

	public long cacheSize;
	public long dataSize;
	public long codeSize;
	public long totalSize;

	@Override
	public int compareTo(InfoItem another) {
		return Long.compare(another.totalSize, totalSize);
	}
}
