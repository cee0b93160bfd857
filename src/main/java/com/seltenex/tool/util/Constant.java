package com.seltenex.tool.util;

public class Constant {

	/** Sort order of the app list: 0 install order, 1 size order (InfoItem's natural order). */
	public static int SORT_TYPE = 0;
}
