/*
 * Fetches one coin's details from the app's server at coin/details/ plus the symbol. It copies
 * them into a CoinDetailsBean with one PlatformInfoBean for each listed exchange.
 */
package com.seltenex.tool.api;

import android.util.Log;

import com.seltenex.tool.bean.CoinDetailsBean;
import com.seltenex.tool.bean.PlatformInfoBean;
import com.seltenex.tool.util.HttpUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads one coin's details and its exchanges.
 */
public class DetailsCoinJson {

	private final String symbol;

	public DetailsCoinJson(String symbol) {
		this.symbol = symbol;
	}

	/** Off the main thread. An unknown coin, or a server that can't be read, gives an empty bean. */
	public CoinDetailsBean getData() {
		CoinDetailsBean bean = new CoinDetailsBean();
		try {
			JSONObject json = new JSONObject(HttpUtil.get(HttpUtil.url("coin/details/" + symbol)));
			bean.name = json.getString("name");
			bean.price_usd = json.getDouble("price_usd");
			bean.price_CN = json.getDouble("price_cny");
			bean.rise = json.getDouble("percent_change_24h");
			// These fields are kept as text, unlike the prices and the change, which are read as
			// doubles.
			bean.h24_volume_cny = json.getString("volume_24h_cny");
			bean.rank = json.getString("rank");
			bean.handle_market_cap = json.getString("market_cap_cny");
			bean.available_supply = json.getString("available_supply");
			bean.max_supply = json.getString("max_supply");
			JSONArray exchanges = json.getJSONArray("exchanges");
			for (int i = 0; i < exchanges.length(); i++) {
				JSONObject exchange = exchanges.getJSONObject(i);
				PlatformInfoBean platform = new PlatformInfoBean();
				platform.Source = exchange.getString("source");
				platform.Pair = exchange.getString("pair");
				platform.Price = exchange.getString("price_cny");
				platform.VolumeH = exchange.getString("volume_24h_cny");
				platform.Volume = exchange.getString("share");
				// Each name is added in the same step as its bean, so platformList and
				// platformInfoList keep the same order and length.
				bean.platformList.add(platform.Source);
				bean.platformInfoList.add(platform);
			}
		} catch (Exception e) {
			Log.w("DetailsCoinJson", symbol + " not read: " + e);
			// Any missing field or failed request returns a fresh bean with its defaults of empty
			// strings and zeros, not the half-filled one.
			return new CoinDetailsBean();
		}
		return bean;
	}
}
