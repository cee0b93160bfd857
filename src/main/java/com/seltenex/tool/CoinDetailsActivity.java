/*
 * Shows the details of one coin whose symbol comes from the launching intent. A background thread
 * fetches a CoinDetailsBean through DetailsCoinJson, and the main-thread handler then builds and
 * sizes the views, labels them in the stored language and wires the add button. After that the
 * handler refetches every 60 seconds, swapping in a new coinDetails and redrawing the numbers and
 * the per-platform list; onPause clears queued messages and onResume restarts the cycle. A watch
 * list is kept in shared preferences as underscore-joined symbols under COIN_NAME, and the add
 * button toggles this coin's membership in it.
 */
package com.seltenex.tool;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seltenex.tool.api.DetailsCoinJson;
import com.seltenex.tool.bean.CoinDetailsBean;
import com.seltenex.tool.util.MeasureUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.Arrays;
import java.util.List;

public class CoinDetailsActivity extends Activity {
	/**
	 * Preferences file "apkname", read for LANGUAGE_TYPE and COIN_NAME; the click handler
	 * reassigns it to the same file before each write.
	 */
	private SharedPreferences sp;
	private ProgressBar loadingBar = null;
	private LinearLayout loadingLayout = null;
	private RelativeLayout basicsInfoLayout;
	private TextView coinName;
	private TextView price;
	private TextView rise;
	private TextView volume;
	private TextView volumeData;
	private TextView rankCap;
	private TextView rankCapData;
	private TextView availableMax;
	private TextView availableMaxData;
	private TextView coinAdd;
	/**
	 * Whether symbol is in the stored COIN_NAME list. initAddButton sets it, and each click on
	 * coinAdd flips it, so it decides whether the next click removes or appends.
	 */
	private boolean added = false;
	private LinearLayout platformInfoLayout;
	private TextView titleName;
	private TextView titlePair;
	private TextView titlePrice;
	private TextView titleVolume;
	private TextView titleRatio;
	private ListView platformListView;
	/**
	 * Created once in initView, so a non-null value also tells onResume that the screen has been
	 * built.
	 */
	private ListAdapter listAdapter;
	
	private Intent intent;
	/**
	 * Symbol from the intent extra "symbol"; it is both the fetch key passed to DetailsCoinJson
	 * and the token stored in COIN_NAME.
	 */
	private String symbol;
	/**
	 * Current fetched data. The first background thread writes it once, and afterwards only the
	 * handler replaces it on DataReflashComplete; every view and the adapter read from it.
	 */
	private CoinDetailsBean coinDetails;
	
	/**
	 * Message codes for the handler.
	 */
	private final int DataComplete = 0;
	private final int DataReflash = 1;
	private final int DataReflashComplete = 2;
	
	/**
	 * Drives the load and refresh cycle on the main thread. DataComplete fires once after the
	 * first fetch. DataReflash starts a background fetch, and DataReflashComplete takes its data,
	 * redraws the numbers and schedules the next DataReflash in place of any still queued. Each
	 * refresh is scheduled by the one before it, or by onResume after a pause.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// 当收到数据就更新界面
			switch (msg.what) {
			case DataComplete:
				// initView must come first: it looks up coinAdd and the label views that
				// initAddButton, initViewLanguage and initListener then write to or attach a
				// listener to.
				initView();
				initAddButton();
				initViewLanguage();
				initListener();
				// Starts the refresh chain one minute (60000 ms) after the screen is built.
				Message messageD = new Message();
			    messageD.what = DataReflash;
			    handler.sendMessageDelayed(messageD, 60000);
				break;
				
			case DataReflash:
				// No fetch is started for an empty symbol, and since nothing then posts
				// DataReflashComplete, the chain stops there.
				if (symbol.length() != 0 && !symbol.equals("")) {
					new Thread(new Runnable() {
				        public void run() {
				        	DetailsCoinJson detailsCoinJson = new DetailsCoinJson(symbol);
				        	// The new data goes to the main thread in the message, so coinDetails
				        	// changes there together with the list's notification.
				        	handler.obtainMessage(DataReflashComplete, detailsCoinJson.getData()).sendToTarget();
				        }
				    }).start();
				}
				break;
				
			case DataReflashComplete:
				// msg.obj is the bean posted by the refresh thread, replacing the object the views
				// and adapter read.
				coinDetails = (CoinDetailsBean) msg.obj;
				reflashView();
				// Dropping any pending DataReflash before scheduling keeps a single timer: if two
				// fetches finish, for example one from the timer and one from onResume, only one
				// refresh stays queued instead of two chains each firing every minute.
				handler.removeMessages(DataReflash);
				Message message = new Message();
			    message.what = DataReflash;
			    handler.sendMessageDelayed(message, 60000);
				break;
				
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.coin_details_layout);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);// 使屏幕一直保持开启
		sp = getSharedPreferences("apkname", Context.MODE_PRIVATE);
		
		// The loading bar is sized here, before any data exists, and stays visible until initView
		// hides it and its layout.
		loadingLayout = (LinearLayout) super.findViewById(R.id.layout_details_loading);
		loadingBar = (ProgressBar) super.findViewById(R.id.details_loading);
		LayoutParams loadingBarPa = (LayoutParams) loadingBar.getLayoutParams();
		loadingBarPa.width = (int) MeasureUtil.getHeightSize(135);
		loadingBarPa.height = (int) MeasureUtil.getWidthSize(135);
		loadingBar.setLayoutParams(loadingBarPa);
		
		// Loading starts only when an intent is present; otherwise the loading views stay up and
		// no handler message is ever sent.
		intent = getIntent();
		if (intent != null) {
			initData();
		}
	}
	
	private void initData() {
		symbol = intent.getStringExtra("symbol");
		if (symbol.length() != 0 && !symbol.equals("")) {
			// The network fetch runs off the main thread; coinDetails is assigned there before
			// DataComplete is sent, so the handler already sees the bean when it builds the views.
			new Thread(new Runnable() {
		        public void run() {
		        	DetailsCoinJson detailsCoinJson = new DetailsCoinJson(symbol);
		        	coinDetails = detailsCoinJson.getData();
		        	handler.sendEmptyMessage(DataComplete);
		        }
		    }).start();
		}
	}
	
	/**
	 * Sets the button label from whether symbol is one of the stored COIN_NAME entries. Matching
	 * is per underscore-separated token, so for "btc_eth" the symbol "eth" matches but "et" does
	 * not. When COIN_NAME is empty the label keeps its layout text, and a LANGUAGE_TYPE other than
	 * 0 or 1 also leaves it unchanged.
	 */
	private void initAddButton() {
		if (sp != null) {
			String selectionCoin = sp.getString("COIN_NAME", "");
			int languageType = sp.getInt("LANGUAGE_TYPE", 0);
			if(!selectionCoin.equals("")) {
				String[] item = selectionCoin.split("_");
				for (int i = 0; i < item.length; i++) {
					if (item[i].equals(symbol)) {
						added = true;
						break;
					}
				}
				if (added) {
					if (coinAdd != null) {
						switch (languageType) {
						case 0:
							coinAdd.setText(getResources().getString(R.string.coin_added));
							break;
							
						case 1:
							coinAdd.setText(getResources().getString(R.string.coin_added_en));
							break;

						default:
							break;
						}
					}
				} else {
					if (coinAdd != null) {
						switch (languageType) {
						case 0:
							coinAdd.setText(getResources().getString(R.string.coin_add));
							break;
							
						case 1:
							coinAdd.setText(getResources().getString(R.string.coin_add_en));
							break;

						default:
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * Looks up each view, resizes it with fixed numbers passed through MeasureUtil and fills it
	 * from coinDetails. It ends by attaching the adapter and hiding the loading views, so the list
	 * and numbers appear together once data exists.
	 */
	private void initView() {
		basicsInfoLayout = (RelativeLayout) super.findViewById(R.id.basics_info_layout);
		RelativeLayout.LayoutParams basicsInfoLayoutPa = (RelativeLayout.LayoutParams) basicsInfoLayout.getLayoutParams();
		basicsInfoLayoutPa.height = (int) MeasureUtil.getHeightSize(1080);
		basicsInfoLayoutPa.width = (int) MeasureUtil.getWidthSize(615);
		basicsInfoLayout.setLayoutParams(basicsInfoLayoutPa);
		
		coinName = (TextView) super.findViewById(R.id.tv_coin_name);
		RelativeLayout.LayoutParams coinNamePa = (RelativeLayout.LayoutParams) coinName.getLayoutParams();
		coinNamePa.height = (int) MeasureUtil.getHeightSize(56);
		coinNamePa.width = (int) MeasureUtil.getWidthSize(575);
		coinNamePa.topMargin = (int) MeasureUtil.getHeightSize(140);
		coinNamePa.leftMargin = (int) MeasureUtil.getWidthSize(30);
		coinName.setLayoutParams(coinNamePa);
		MeasureUtil.setTextSize(coinName, 30);
		// coinDetails must be non-null here. initView only runs from DataComplete, which is sent
		// after the first fetch assigns it.
		coinName.setText(coinDetails.name);
		
		price = (TextView) super.findViewById(R.id.tv_details_price);
		RelativeLayout.LayoutParams pricePa = (RelativeLayout.LayoutParams) price.getLayoutParams();
		pricePa.height = (int) MeasureUtil.getHeightSize(55);
		pricePa.width = (int) MeasureUtil.getWidthSize(575);
		pricePa.topMargin = (int) MeasureUtil.getHeightSize(20);
		pricePa.leftMargin = (int) MeasureUtil.getWidthSize(30);
		price.setLayoutParams(pricePa);
		MeasureUtil.setTextSize(price, 28);
		// Shows the USD price and the CNY price side by side, e.g. price_usd 1.5 and price_CN 10.2
		// give "$1.5 ≈¥10.2".
		price.setText("$" + coinDetails.price_usd + " ≈¥" + coinDetails.price_CN);
		
		rise = (TextView) super.findViewById(R.id.tv_details_rise);
		RelativeLayout.LayoutParams risePa = (RelativeLayout.LayoutParams) rise.getLayoutParams();
		risePa.height = (int) MeasureUtil.getHeightSize(37);
		risePa.width = (int) MeasureUtil.getWidthSize(575);
		risePa.topMargin = (int) MeasureUtil.getHeightSize(10);
		risePa.leftMargin = (int) MeasureUtil.getWidthSize(30);
		rise.setLayoutParams(risePa);
		MeasureUtil.setTextSize(rise, 22);
		// Only a strictly positive rise gets a plus sign and green; zero or negative shows in pink
		// with the number's own sign, e.g. 2.5 gives "+2.5%(...)" and -1.2 gives "-1.2%(...)".
		if (coinDetails.rise > 0) {
			rise.setTextColor(getResources().getColor(R.color.dull_green));
			rise.setText("+" + coinDetails.rise + "%(" + getResources().getString(R.string.time_string_cn) + ")");
		} else {
			rise.setTextColor(getResources().getColor(R.color.pink));
			rise.setText(coinDetails.rise + "%(" + getResources().getString(R.string.time_string_cn) + ")");
		}
		
		volume = (TextView) super.findViewById(R.id.tv_volume);
		RelativeLayout.LayoutParams volumePa = (RelativeLayout.LayoutParams) volume.getLayoutParams();
		volumePa.height = (int) MeasureUtil.getHeightSize(45);
		volumePa.width = (int) MeasureUtil.getWidthSize(250);
		volumePa.topMargin = (int) MeasureUtil.getHeightSize(20);
		volumePa.leftMargin = (int) MeasureUtil.getWidthSize(30);
		volume.setLayoutParams(volumePa);
		MeasureUtil.setTextSize(volume, 22);
		// This default label is replaced right after by initViewLanguage when LANGUAGE_TYPE is 0
		// or 1.
		volume.setText(getResources().getString(R.string.volume_titale));
		
		volumeData = (TextView) super.findViewById(R.id.tv_volume_data);
		RelativeLayout.LayoutParams volumeDataPa = (RelativeLayout.LayoutParams) volumeData.getLayoutParams();
		volumeDataPa.height = (int) MeasureUtil.getHeightSize(45);
		volumeDataPa.width = (int) MeasureUtil.getWidthSize(325);
		volumeDataPa.topMargin = (int) MeasureUtil.getHeightSize(20);
		volumeData.setLayoutParams(volumeDataPa);
		MeasureUtil.setTextSize(volumeData, 22);
		volumeData.setText(coinDetails.h24_volume_cny + "");
		
		rankCap = (TextView) super.findViewById(R.id.tv_rank_cap);
		RelativeLayout.LayoutParams rankCapPa = (RelativeLayout.LayoutParams) rankCap.getLayoutParams();
		rankCapPa.height = (int) MeasureUtil.getHeightSize(45);
		rankCapPa.width = (int) MeasureUtil.getWidthSize(250);
		rankCapPa.topMargin = (int) MeasureUtil.getHeightSize(10);
		rankCapPa.leftMargin = (int) MeasureUtil.getWidthSize(30);
		rankCap.setLayoutParams(rankCapPa);
		MeasureUtil.setTextSize(rankCap, 22);
		
		rankCapData = (TextView) super.findViewById(R.id.tv_rank_cap_data);
		RelativeLayout.LayoutParams rankCapDataPa = (RelativeLayout.LayoutParams) rankCapData.getLayoutParams();
		rankCapDataPa.height = (int) MeasureUtil.getHeightSize(45);
		rankCapDataPa.width = (int) MeasureUtil.getWidthSize(325);
		rankCapDataPa.topMargin = (int) MeasureUtil.getHeightSize(10);
		rankCapData.setLayoutParams(rankCapDataPa);
		MeasureUtil.setTextSize(rankCapData, 22);
		// Rank and market cap share one field, joined by " / ".
		rankCapData.setText(coinDetails.rank + " / " + coinDetails.handle_market_cap);
		
		availableMax = (TextView) super.findViewById(R.id.tv_available_max);
		RelativeLayout.LayoutParams availableMaxPa = (RelativeLayout.LayoutParams) availableMax.getLayoutParams();
		availableMaxPa.height = (int) MeasureUtil.getHeightSize(45);
		availableMaxPa.width = (int) MeasureUtil.getWidthSize(250);
		availableMaxPa.topMargin = (int) MeasureUtil.getHeightSize(10);
		availableMaxPa.leftMargin = (int) MeasureUtil.getWidthSize(30);
		availableMax.setLayoutParams(availableMaxPa);
		MeasureUtil.setTextSize(availableMax, 22);
		
		availableMaxData = (TextView) super.findViewById(R.id.tv_available_max_data);
		RelativeLayout.LayoutParams availableMaxDataPa = (RelativeLayout.LayoutParams) availableMaxData.getLayoutParams();
		availableMaxDataPa.height = (int) MeasureUtil.getHeightSize(45);
		availableMaxDataPa.width = (int) MeasureUtil.getWidthSize(325);
		availableMaxDataPa.topMargin = (int) MeasureUtil.getHeightSize(10);
		availableMaxData.setLayoutParams(availableMaxDataPa);
		MeasureUtil.setTextSize(availableMaxData, 22);
		// Available and maximum supply share one field in the same "a / b" form.
		availableMaxData.setText(coinDetails.available_supply + " / " + coinDetails.max_supply);
		
		coinAdd = (TextView) super.findViewById(R.id.tv_add);
		RelativeLayout.LayoutParams coinAddPa = (RelativeLayout.LayoutParams) coinAdd.getLayoutParams();
		coinAddPa.height = (int) MeasureUtil.getHeightSize(60);
		coinAddPa.width = (int) MeasureUtil.getWidthSize(250);
		coinAddPa.topMargin = (int) MeasureUtil.getHeightSize(60);
		coinAdd.setLayoutParams(coinAddPa);
		// Its text is set afterwards by initAddButton, which runs right after this method.
		MeasureUtil.setTextSize(coinAdd, 24);
		
		platformInfoLayout = (LinearLayout) super.findViewById(R.id.platform_info_layout);
		RelativeLayout.LayoutParams platformInfoLayoutPa = (RelativeLayout.LayoutParams) platformInfoLayout.getLayoutParams();
		platformInfoLayoutPa.height = (int) MeasureUtil.getHeightSize(1080);
		platformInfoLayoutPa.width = (int) MeasureUtil.getWidthSize(1305);
		platformInfoLayout.setLayoutParams(platformInfoLayoutPa);
		
		titleName = (TextView) super.findViewById(R.id.title_platform_name);
		LinearLayout.LayoutParams titleNamePa = (LinearLayout.LayoutParams) titleName.getLayoutParams();
		titleNamePa.height = (int) MeasureUtil.getHeightSize(40);
		titleNamePa.width = (int) MeasureUtil.getWidthSize(261);
		titleName.setLayoutParams(titleNamePa);
		MeasureUtil.setTextSize(titleName, 20);
		
		titlePair = (TextView) super.findViewById(R.id.title_platform_pair);
		LinearLayout.LayoutParams titlePairPa = (LinearLayout.LayoutParams) titlePair.getLayoutParams();
		titlePairPa.height = (int) MeasureUtil.getHeightSize(40);
		titlePairPa.width = (int) MeasureUtil.getWidthSize(261);
		titlePair.setLayoutParams(titlePairPa);
		MeasureUtil.setTextSize(titlePair, 20);
		
		titlePrice = (TextView) super.findViewById(R.id.title_platform_price);
		LinearLayout.LayoutParams titlePricePa = (LinearLayout.LayoutParams) titlePrice.getLayoutParams();
		titlePricePa.height = (int) MeasureUtil.getHeightSize(40);
		titlePricePa.width = (int) MeasureUtil.getWidthSize(261);
		titlePrice.setLayoutParams(titlePricePa);
		MeasureUtil.setTextSize(titlePrice, 20);
		
		titleVolume = (TextView) super.findViewById(R.id.title_platform_volume);
		LinearLayout.LayoutParams titleVolumePa = (LinearLayout.LayoutParams) titleVolume.getLayoutParams();
		titleVolumePa.height = (int) MeasureUtil.getHeightSize(40);
		titleVolumePa.width = (int) MeasureUtil.getWidthSize(261);
		titleVolume.setLayoutParams(titleVolumePa);
		MeasureUtil.setTextSize(titleVolume, 20);
		
		titleRatio = (TextView) super.findViewById(R.id.title_platform_ratio);
		LinearLayout.LayoutParams titleRatioPa = (LinearLayout.LayoutParams) titleRatio.getLayoutParams();
		titleRatioPa.height = (int) MeasureUtil.getHeightSize(40);
		titleRatioPa.width = (int) MeasureUtil.getWidthSize(261);
		titleRatio.setLayoutParams(titleRatioPa);
		MeasureUtil.setTextSize(titleRatio, 20);
		
		platformListView = (ListView) super.findViewById(R.id.platform_list);
		LinearLayout.LayoutParams platformListViewPa = (LinearLayout.LayoutParams) platformListView.getLayoutParams();
		platformListViewPa.height = (int) MeasureUtil.getHeightSize(1040);
		platformListViewPa.width = (int) MeasureUtil.getWidthSize(1305);;
		platformListView.setLayoutParams(platformListViewPa);
		// An existing adapter is reused, so calling this again keeps the same adapter instead of
		// building a new one.
		if (listAdapter == null) {
			listAdapter = new ListAdapter();
		}
		platformListView.setAdapter(listAdapter);
		platformListView.requestFocus();
		
		// Hiding the loading views here, at the end, means they stay visible if any earlier lookup
		// fails.
		loadingLayout.setVisibility(View.GONE);
		loadingBar.setVisibility(View.GONE);
	}
	
	/**
	 * Replaces the static labels with the strings for LANGUAGE_TYPE: 0 picks the plain resources,
	 * 1 the _en ones, and any other value keeps what the layout and initView set.
	 */
	private void initViewLanguage() {
		if (sp != null) {
			int type = sp.getInt("LANGUAGE_TYPE", 0);
			switch (type) {
			case 0:
				volume.setText(getResources().getString(R.string.volume_titale));
				rankCap.setText(getResources().getString(R.string.rank_cap_title));
				availableMax.setText(getResources().getString(R.string.available_max_title));
				titleName.setText(getResources().getString(R.string.title_platform_name));
				titlePair.setText(getResources().getString(R.string.title_platform_pair));
				titlePrice.setText(getResources().getString(R.string.title_platform_price));
				titleVolume.setText(getResources().getString(R.string.title_platform_volume));
				titleRatio.setText(getResources().getString(R.string.title_platform_ratio));
				break;
				
			case 1:
				volume.setText(getResources().getString(R.string.volume_titale_en));
				rankCap.setText(getResources().getString(R.string.rank_cap_title_en));
				availableMax.setText(getResources().getString(R.string.available_max_title_en));
				titleName.setText(getResources().getString(R.string.title_platform_name_en));
				titlePair.setText(getResources().getString(R.string.title_platform_pair_en));
				titlePrice.setText(getResources().getString(R.string.title_platform_price_en));
				titleVolume.setText(getResources().getString(R.string.title_platform_volume_en));
				titleRatio.setText(getResources().getString(R.string.title_platform_ratio_en));
				break;

			default:
				break;
			}
		}
	}
	
	/**
	 * Toggles this coin in the COIN_NAME list on each click, updates the label at once and
	 * persists the new list.
	 */
	private void initListener() {
		coinAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Preferences are read again on each click, so the edit starts from the list as
				// currently stored, not as it was when the screen opened.
				sp = getSharedPreferences("apkname", Context.MODE_PRIVATE);
				String selectionCoin = sp.getString("COIN_NAME", "");
				int languageType = sp.getInt("LANGUAGE_TYPE", 0);
				if (added) {
					if(!selectionCoin.equals("")) {
						// Removal rebuilds the string from every token other than symbol, putting
						// an underscore only between kept tokens: "btc_eth_ltc" without "eth"
						// becomes "btc_ltc", a list holding only "eth" becomes empty, and
						// duplicate "eth" entries all go.
						List<String> item = Arrays.asList(selectionCoin.split("_"));
						selectionCoin = "";
						for (int i = 0; i < item.size(); i++) {
							if (!item.get(i).equals(symbol)) {
								if(!selectionCoin.equals("")) {
									selectionCoin = selectionCoin + "_";
								}
								selectionCoin = selectionCoin + item.get(i);
							}
						}
					}
					added = false;
					// Here any LANGUAGE_TYPE other than 1 gets the default strings, unlike
					// initAddButton, which leaves the text unchanged for unknown types.
					coinAdd.setText(getResources().getString(languageType == 1 ? R.string.coin_add_en : R.string.coin_add));
				} else {
					// Appending adds the separator only when the list already has entries: ""
					// gives "eth" and "btc" gives "btc_eth".
					if(!selectionCoin.equals("")) {
						selectionCoin = selectionCoin + "_";
					}
					selectionCoin = selectionCoin + symbol;
					added = true;
					coinAdd.setText(getResources().getString(languageType == 1 ? R.string.coin_added_en : R.string.coin_added));
				}
				// 存入数据
				if (sp != null) {
					// commit writes synchronously on the main thread and returns whether it
					// succeeded; that result is not checked.
					Editor ed = sp.edit();
					ed.putString("COIN_NAME", selectionCoin);
					ed.commit();
				}
			}
		});
	}
	
	/**
	 * Rewrites only the data-bearing views and notifies the adapter; sizes and labels from
	 * initView stay as they are. Each view is null-checked so the method does nothing to views
	 * initView has not yet looked up.
	 */
	public void reflashView() {
		if (price != null) {
			price.setText("$" + coinDetails.price_usd + " \u922e\ufffd\u697c" + coinDetails.price_CN);
		}
		if (rise != null) {
			// Same sign and colour rule as initView: only a positive rise is green with a plus
			// sign.
			if (coinDetails.rise > 0) {
				rise.setTextColor(getResources().getColor(R.color.dull_green));
				rise.setText("+" + coinDetails.rise + "%(" + getResources().getString(R.string.time_string_cn) + ")");
			} else {
				rise.setTextColor(getResources().getColor(R.color.pink));
				rise.setText(coinDetails.rise + "%(" + getResources().getString(R.string.time_string_cn) + ")");
			}
		}
		if (volumeData != null) {
			volumeData.setText(coinDetails.h24_volume_cny + "");
		}
		if (rankCapData != null) {
			rankCapData.setText(coinDetails.rank + " / " + coinDetails.handle_market_cap);
		}
		if (availableMaxData != null) {
			availableMaxData.setText(coinDetails.available_supply + " / " + coinDetails.max_supply);
		}
		if (listAdapter != null) {
			// Makes the list call getCount and getView again, now reading the replaced
			// coinDetails.
			listAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause in onPause for the analytics session.
		MobclickAgent.onResume(this);
		// onPause stopped the refresh chain; once the screen is built, a return restarts it at once.
		if (listAdapter != null) {
			// Sending DataReflash with no delay fetches fresh data right away rather than waiting
			// a full minute after the return.
			handler.sendEmptyMessage(DataReflash);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Removing all three codes stops the handler's queued work while the screen is hidden; the
		// hasMessages checks only skip removals with nothing to remove.
		if (handler.hasMessages(DataComplete)) {
			handler.removeMessages(DataComplete);
		}
		if (handler.hasMessages(DataReflash)) {
			handler.removeMessages(DataReflash);
		}
		if (handler.hasMessages(DataReflashComplete)) {
			handler.removeMessages(DataReflashComplete);
		}
	}
	
	/**
	 * Rows are built from coinDetails, which is replaced on every refresh. notifyDataSetChanged
	 * makes the list redraw from the new object.
	 */
	public class ListAdapter extends BaseAdapter {

		/**
		 * One row per entry in coinDetails.platformInfoList, read again after each
		 * notifyDataSetChanged.
		 */
		@Override
		public int getCount() {
			return coinDetails.platformInfoList.size();
		}

		@Override
		public Object getItem(int position) {
			// Both item and id are just the position; getView reads the row data straight from
			// coinDetails instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is refilled in full below, sizes and all five texts, so a reused view
			// never keeps another position's values.
			if (convertView == null) {
				convertView = LayoutInflater.from(CoinDetailsActivity.this).inflate(R.layout.platform_item, null);
			}
			TextView itemName = (TextView) convertView.findViewById(R.id.item_platform_name);
			LinearLayout.LayoutParams itemNamePa = (LinearLayout.LayoutParams) itemName.getLayoutParams();
			itemNamePa.height = (int) MeasureUtil.getHeightSize(45);
			itemNamePa.width = (int) MeasureUtil.getWidthSize(261);
			itemName.setLayoutParams(itemNamePa);
			MeasureUtil.setTextSize(itemName, 24);
			// Source, Pair, Price, VolumeH and Volume of the same platformInfoList entry fill the
			// five columns in the order of the header titles set in initView.
			itemName.setText(coinDetails.platformInfoList.get(position).Source);
			
			TextView itemPair = (TextView) convertView.findViewById(R.id.item_platform_pair);
			LinearLayout.LayoutParams itemPairPa = (LinearLayout.LayoutParams) itemPair.getLayoutParams();
			itemPairPa.height = (int) MeasureUtil.getHeightSize(45);
			itemPairPa.width = (int) MeasureUtil.getWidthSize(261);
			itemPair.setLayoutParams(itemPairPa);
			MeasureUtil.setTextSize(itemPair, 24);
			itemPair.setText(coinDetails.platformInfoList.get(position).Pair);
			
			TextView itemPrice = (TextView) convertView.findViewById(R.id.item_platform_price);
			LinearLayout.LayoutParams itemPricePa = (LinearLayout.LayoutParams) itemPrice.getLayoutParams();
			itemPricePa.height = (int) MeasureUtil.getHeightSize(45);
			itemPricePa.width = (int) MeasureUtil.getWidthSize(261);
			itemPrice.setLayoutParams(itemPricePa);
			MeasureUtil.setTextSize(itemPrice, 24);
			// Platform price and volume are shown with a ¥ prefix, e.g. a Price of 10.2 gives
			// "¥10.2".
			itemPrice.setText("¥" + coinDetails.platformInfoList.get(position).Price);
			
			TextView itemVolume = (TextView) convertView.findViewById(R.id.item_platform_volume);
			LinearLayout.LayoutParams itemVolumePa = (LinearLayout.LayoutParams) itemVolume.getLayoutParams();
			itemVolumePa.height = (int) MeasureUtil.getHeightSize(45);
			itemVolumePa.width = (int) MeasureUtil.getWidthSize(261);
			itemVolume.setLayoutParams(itemVolumePa);
			MeasureUtil.setTextSize(itemVolume, 24);
			itemVolume.setText("¥" + coinDetails.platformInfoList.get(position).VolumeH);
			
			TextView itemRatio = (TextView) convertView.findViewById(R.id.item_platform_ratio);
			LinearLayout.LayoutParams itemRatioPa = (LinearLayout.LayoutParams) itemRatio.getLayoutParams();
			itemRatioPa.height = (int) MeasureUtil.getHeightSize(45);
			itemRatioPa.width = (int) MeasureUtil.getWidthSize(261);
			itemRatio.setLayoutParams(itemRatioPa);
			MeasureUtil.setTextSize(itemRatio, 24);
			// The Volume field fills the ratio column with a percent sign appended, e.g. 12.5
			// gives "12.5%".
			itemRatio.setText(coinDetails.platformInfoList.get(position).Volume + "%");
			return convertView;
		}
		
	}
	
}
