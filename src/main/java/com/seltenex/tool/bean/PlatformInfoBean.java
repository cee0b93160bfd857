package com.seltenex.tool.bean;

/**
 * One exchange's market for a coin: price and 24 h volume in CNY, and its share of the coin's
 * volume in percent.
 */
public class PlatformInfoBean {
	public String Source;
	public String Pair;
	public String Price;
	public String VolumeH;
	public String Volume;
}
