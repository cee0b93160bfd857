package com.seltenex.tool.bean;

/**
 * One coin of the market list.
 */
public class SimpleCoinInfoBean {
	public String symbol;
	public String name_CN;
	public double price_usd;
	public double price_cny;
	public double percent_change_24h;
	public double score;
}
