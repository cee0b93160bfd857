package com.seltenex.tool.bean;

import java.util.ArrayList;

/**
 * One coin's details and its exchanges.
 */
public class CoinDetailsBean {
	public String name = "";
	public double price_usd;
	public double price_CN;
	public double rise;
	public String h24_volume_cny = "";
	public String rank = "";
	public String handle_market_cap = "";
	public String available_supply = "";
	public String max_supply = "";
	/** The exchanges' names, in the order of platformInfoList. */
	public ArrayList<String> platformList = new ArrayList<String>();
	public ArrayList<PlatformInfoBean> platformInfoList = new ArrayList<PlatformInfoBean>();
}
