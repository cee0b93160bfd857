/*
 * Fetches the market list from the app's server for the sort code saved under COIN_SORT in the
 * apkname preferences. It builds an AllCoinInfoBean holding the index and the coins in the
 * server's order.
 */
package com.seltenex.tool.api;

import android.content.Context;
import android.util.Log;

import com.seltenex.tool.bean.AllCoinInfoBean;
import com.seltenex.tool.bean.SimpleCoinInfoBean;
import com.seltenex.tool.util.HttpUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the market list, in the order of the saved sort code COIN_SORT ("10/" to "14/").
 */
public class AllCoinJson {

	private final Context context;

	public AllCoinJson(Context context) {
		this.context = context;
	}

	/** Off the main thread. A server that can't be read gives empty lists. */
	public AllCoinInfoBean getData() {
		AllCoinInfoBean bean = new AllCoinInfoBean();
		// With no saved sort code, the list is requested with 10/.
		String sort = context.getSharedPreferences("apkname", Context.MODE_PRIVATE).getString("COIN_SORT", "10/");
		try {
			JSONObject json = new JSONObject(HttpUtil.get(HttpUtil.url("coin/list/" + sort)));
			JSONObject index = json.getJSONObject("index");
			bean.indexNumber = index.getDouble("number");
			bean.indexRise = index.getDouble("rise");
			bean.indexRise_ = index.getDouble("rise_percent");
			JSONArray coins = json.getJSONArray("coins");
			for (int i = 0; i < coins.length(); i++) {
				JSONObject coin = coins.getJSONObject(i);
				SimpleCoinInfoBean item = new SimpleCoinInfoBean();
				item.symbol = coin.getString("symbol");
				item.name_CN = coin.getString("name_cn");
				item.price_usd = coin.getDouble("price_usd");
				item.price_cny = coin.getDouble("price_cny");
				item.percent_change_24h = coin.getDouble("percent_change_24h");
				item.score = coin.getDouble("score");
				// The position is taken before the add, so it is the item's own index: the first
				// coin gets 0. A repeated symbol maps to its last position.
				bean.CoinPosition.put(item.symbol, bean.CoinInfoList.size());
				bean.CoinInfoList.add(item);
				bean.CoinList.add(item.symbol);
			}
		} catch (Exception e) {
			Log.w("AllCoinJson", "market list not read: " + e);
			// This returns a fresh bean, not the half-filled one, so a bad field anywhere gives
			// empty lists and zeros.
			return new AllCoinInfoBean();
		}
		return bean;
	}
}
