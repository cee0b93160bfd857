package com.seltenex.tool.bean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The market list in the server's order, and the market index.
 */
public class AllCoinInfoBean {
	public ArrayList<SimpleCoinInfoBean> CoinInfoList = new ArrayList<SimpleCoinInfoBean>();
	/** The symbols, one entry a coin, in the same order. */
	public ArrayList<String> CoinList = new ArrayList<String>();
	/** Symbol to position in CoinInfoList. */
	public Map<String, Integer> CoinPosition = new HashMap<String, Integer>();
	public double indexNumber;
	/** The index's change in points, and in percent. */
	public double indexRise;
	public double indexRise_;
}
