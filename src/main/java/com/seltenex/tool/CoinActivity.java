/*
 * Shows a ranked list of coins with a market index bar on top, plus a second list holding only the
 * coins the user saved, and refreshes both about once a minute. onCreate starts a worker thread
 * that fetches an AllCoinInfoBean and posts DataComplete to the main-thread handler. The handler
 * then builds the screen in a fixed order: initSelectionData, initView, initViewLanguage,
 * initListener. After that it keeps a refresh loop of DataReflash and DataReflashComplete
 * messages, which replace coinList and call reflashView. onPause drops queued messages, and
 * onResume restarts the loop; ShowTag records which list is visible.
 */
package com.seltenex.tool;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seltenex.tool.api.AllCoinJson;
import com.seltenex.tool.bean.AllCoinInfoBean;
import com.seltenex.tool.bean.SimpleCoinInfoBean;
import com.seltenex.tool.util.MeasureUtil;
import com.seltenex.tool.wedgit.AlertDialog_Coin_Setting;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 币种交易排行主界面
 */
public class CoinActivity extends Activity {

	private ProgressBar loadingBar = null;
	private LinearLayout indexLayout = null;// 标题指数显示布局
	private LinearLayout loadingLayout = null;// 等待布局

	private RelativeLayout tabLayout = null;// 标签切换布局
	private ListView coinListView = null;
	private ListView selectionCoinListView = null;

	private ImageView indexPoint = null;// 指数标记点
	private ImageView erweimaImage = null;// 二维码图片
	private TextView recommendText = null;// 二维码图片标题
	private TextView indexName = null;// 指数名称
	private TextView indexNumber = null;// 指数数值
	private TextView indexRise = null;// 指数涨跌

	private TextView titleType = null;
	private TextView titlePrice = null;
	private TextView titleRise = null;
	private TextView titleScore = null;

	private TextView buttonSelection = null;
	private TextView buttonAll = null;
	private TextView buttonSelectionTab = null;
	private TextView buttonAllTab = null;

	private TextView version = null;
	private ImageView imageSetting = null;
	private ImageView imageSearch = null;

	/**
	 * The user's chosen coins, rebuilt by initSelectionData from the saved COIN_NAME string. It
	 * starts empty, so the selection list shows no rows until a stored choice matches fetched
	 * data.
	 */
	private ArrayList<SimpleCoinInfoBean> selectionCoinList = new ArrayList<SimpleCoinInfoBean>();
	/**
	 * Both adapters are created once in initView and then reused. Later data changes only call
	 * notifyDataSetChanged on them.
	 */
	private ListAdapter coinListAdapter = null;
	private SelectionListAdapter selectionCoinListAdapter = null;
	/**
	 * Message codes for the handler. DataComplete follows the first fetch, DataReflash starts a
	 * new fetch, DataReflashComplete carries the fetched bean in obj, and ReflashLanguage
	 * re-applies the label texts.
	 */
	private final int DataComplete = 0;// 数据获取结束（首次）
	private final int DataReflash = 1;// 数据刷新
	private final int DataReflashComplete = 2;// 数据刷新完毕
	private final int ReflashLanguage = 3;// 语言刷新
	/**
	 * The two values ShowTag takes. ShowTag decides which list is visible and focused, and each
	 * tab button acts only when ShowTag differs from its own page.
	 */
	private final int AllInfoPage = 1;
	private final int SelectionPage = 2;

	/**
	 * The fetched snapshot that the all-coins list, the index bar and the selection lookup all
	 * read. The first worker thread sets it before sending DataComplete; after that it is replaced
	 * only on the main thread, in DataReflashComplete.
	 */
	private AllCoinInfoBean coinList;
	private int ShowTag = AllInfoPage;
	/**
	 * Stays true until the first onResume, which directly follows onCreate, so that resume does
	 * not start a second fetch.
	 */
	private boolean isCreat = true;

	/**
	 * Null until initSelectionData first runs. The language labels and the search toast read it
	 * and do nothing while it is null.
	 */
	private SharedPreferences sp;// 数据保存属性文件

	/**
	 * Only the loading layout is used at this point; the rest of the screen is looked up and sized
	 * in initView after the first fetch arrives.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coin);
		// Keeps the display on while this activity's window is showing, so the minute-by-minute
		// refresh stays visible.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		loadingLayout = (LinearLayout) super.findViewById(R.id.layout_loading);
		loadingBar = (ProgressBar) super.findViewById(R.id.loading);
		LinearLayout.LayoutParams loadingBarPa = (LinearLayout.LayoutParams) loadingBar
				.getLayoutParams();
		// The loading bar's size comes from MeasureUtil, with the design number 135 passed for
		// both sides.
		loadingBarPa.width = (int) MeasureUtil.getHeightSize(135);
		loadingBarPa.height = (int) MeasureUtil.getWidthSize(135);
		loadingBar.setLayoutParams(loadingBarPa);
		initData();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// The fetch runs off the main thread so the loading bar keeps drawing. Its result reaches
		// the views only through the handler.
		new Thread(new Runnable() {
			public void run() {
				AllCoinJson allCoinInfo = new AllCoinJson(CoinActivity.this);
				coinList = allCoinInfo.getData();
				// Sent after coinList is assigned, so the handler reads the fetched data when it
				// handles DataComplete.
				handler.sendEmptyMessage(DataComplete);
			}
		}).start();
	}

	/**
	 * Turns the saved COIN_NAME string into coin beans. For example, "A_C_Z", where CoinPosition
	 * maps A to 0 and C to 3 and has no Z, yields CoinInfoList items 0 and 3 in that order. A key
	 * listed twice is added twice.
	 */
	private void initSelectionData() {
		// Also assigns sp. initViewLanguage and the search click read sp, so this must run before
		// them in DataComplete.
		sp = getSharedPreferences("apkname", MODE_PRIVATE);
		String selectionCoin = sp.getString("COIN_NAME", "");
		// A missing or empty COIN_NAME leaves selectionCoinList exactly as it was, with no rows
		// removed.
		if (!selectionCoin.equals("")) {
			String[] shareCoin = selectionCoin.split("_");
			ArrayList<SimpleCoinInfoBean> allInfoList = coinList.CoinInfoList;
			// Returns before the list is replaced, so the previous selection stays shown when a
			// fetch brings no coins.
			if (allInfoList == null || allInfoList.size() == 0) {

				return;
			}
			// A fresh list on every call, so coins removed from COIN_NAME or missing from the new
			// snapshot drop out.
			selectionCoinList = new ArrayList<SimpleCoinInfoBean>();
			for (int i = 0; i < shareCoin.length; i++) {
				int index;
				// The map value is checked for null before it is unboxed into an int. An unknown
				// key becomes -1 and is skipped below.
				if (coinList.CoinPosition.get(shareCoin[i]) == null) {
					index = -1;
				} else {
					index = coinList.CoinPosition.get(shareCoin[i]);
				}

				// Skips positions outside CoinInfoList, so a stale index from CoinPosition cannot
				// reach get().
				if (index >= 0 && index < allInfoList.size()) {
					selectionCoinList.add(allInfoList.get(index));
				}
			}
		}
	}

	// 初始化视图
	private void initView() {
		// Looks up and sizes every screen view, fills the index bar from coinList, attaches both
		// adapters, picks the visible list from ShowTag, and finally hides the loading views. It
		// runs once, from DataComplete on the main thread; reflashView later writes to the index
		// views found here.
		tabLayout = (RelativeLayout) super.findViewById(R.id.tab_layout);
		RelativeLayout.LayoutParams tabLayoutPa = (RelativeLayout.LayoutParams) tabLayout
				.getLayoutParams();
		// Every size in this method is a design number handed to MeasureUtil. Widths go through
		// getWidthSize and heights through getHeightSize, except where a margin is given
		// otherwise.
		tabLayoutPa.height = (int) MeasureUtil.getHeightSize(1080);
		tabLayoutPa.width = (int) MeasureUtil.getWidthSize(325);
		tabLayout.setLayoutParams(tabLayoutPa);

		buttonAll = (TextView) super.findViewById(R.id.button_all);
		RelativeLayout.LayoutParams buttonAllPa = (RelativeLayout.LayoutParams) buttonAll
				.getLayoutParams();
		buttonAllPa.height = (int) MeasureUtil.getHeightSize(60);
		buttonAllPa.width = (int) MeasureUtil.getWidthSize(200);
		buttonAllPa.topMargin = (int) MeasureUtil.getHeightSize(100);
		buttonAll.setLayoutParams(buttonAllPa);
		MeasureUtil.setTextSize(buttonAll, 30);
		buttonAllTab = (TextView) super.findViewById(R.id.button_all_tab);
		RelativeLayout.LayoutParams buttonAllTabPa = (RelativeLayout.LayoutParams) buttonAllTab
				.getLayoutParams();
		buttonAllTabPa.height = (int) MeasureUtil.getHeightSize(60);
		buttonAllTabPa.width = (int) MeasureUtil.getWidthSize(20);
		buttonAllTab.setLayoutParams(buttonAllTabPa);
		buttonSelection = (TextView) super.findViewById(R.id.button_selection);
		RelativeLayout.LayoutParams buttonSelectionPa = (RelativeLayout.LayoutParams) buttonSelection
				.getLayoutParams();
		buttonSelectionPa.height = (int) MeasureUtil.getHeightSize(60);
		buttonSelectionPa.width = (int) MeasureUtil.getWidthSize(200);
		buttonSelectionPa.topMargin = (int) MeasureUtil.getHeightSize(10);
		buttonSelection.setLayoutParams(buttonSelectionPa);
		MeasureUtil.setTextSize(buttonSelection, 30);
		buttonSelectionTab = (TextView) super
				.findViewById(R.id.button_selection_tab);
		RelativeLayout.LayoutParams buttonSelectionTabPa = (RelativeLayout.LayoutParams) buttonSelectionTab
				.getLayoutParams();
		buttonSelectionTabPa.height = (int) MeasureUtil.getHeightSize(60);
		buttonSelectionTabPa.width = (int) MeasureUtil.getWidthSize(20);
		buttonSelectionTab.setLayoutParams(buttonSelectionTabPa);

		imageSearch = (ImageView) super.findViewById(R.id.image_search);
		RelativeLayout.LayoutParams imageSearchPa = (RelativeLayout.LayoutParams) imageSearch
				.getLayoutParams();
		imageSearchPa.height = (int) MeasureUtil.getHeightSize(40);
		imageSearchPa.width = (int) MeasureUtil.getWidthSize(40);
		imageSearchPa.rightMargin = (int) MeasureUtil.getWidthSize(20);
		imageSearchPa.topMargin = (int) MeasureUtil.getHeightSize(20);
		imageSearch.setLayoutParams(imageSearchPa);
		imageSetting = (ImageView) super.findViewById(R.id.image_setting);
		RelativeLayout.LayoutParams imageSettingPa = (RelativeLayout.LayoutParams) imageSetting
				.getLayoutParams();
		imageSettingPa.height = (int) MeasureUtil.getHeightSize(40);
		imageSettingPa.width = (int) MeasureUtil.getWidthSize(40);
		imageSettingPa.topMargin = (int) MeasureUtil.getHeightSize(20);
		imageSettingPa.leftMargin = (int) MeasureUtil.getWidthSize(20);
		imageSetting.setLayoutParams(imageSettingPa);
		erweimaImage = (ImageView) super.findViewById(R.id.iamge_ewm);
		RelativeLayout.LayoutParams erweimaImagePa = (RelativeLayout.LayoutParams) erweimaImage
				.getLayoutParams();
		erweimaImagePa.height = (int) MeasureUtil.getHeightSize(200);
		erweimaImagePa.width = (int) MeasureUtil.getWidthSize(200);
		erweimaImage.setLayoutParams(erweimaImagePa);
		recommendText = (TextView) super.findViewById(R.id.tv_recommend);
		RelativeLayout.LayoutParams recommendTextPa = (RelativeLayout.LayoutParams) recommendText
				.getLayoutParams();
		recommendTextPa.width = (int) MeasureUtil.getWidthSize(200);
		recommendText.setLayoutParams(recommendTextPa);
		MeasureUtil.setTextSize(recommendText, 30);

		// 版本号
		version = (TextView) super.findViewById(R.id.tv_version);
		RelativeLayout.LayoutParams versionPa = (RelativeLayout.LayoutParams) version
				.getLayoutParams();
		versionPa.width = (int) MeasureUtil.getWidthSize(200);
		versionPa.leftMargin = (int) MeasureUtil.getWidthSize(5);
		version.setLayoutParams(versionPa);
		MeasureUtil.setTextSize(version, 20);
		// The label is the version string resource followed by this package's versionName. If the
		// package lookup fails, the error string is shown instead.
		try {
			version.setText(getResources().getString(R.string.version)
					+ getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			version.setText(getResources().getString(R.string.error));
			e.printStackTrace();
		}

		// 指数页
		indexLayout = (LinearLayout) super.findViewById(R.id.index_layout);
		LinearLayout.LayoutParams indexLayoutPa = (LinearLayout.LayoutParams) indexLayout
				.getLayoutParams();
		indexLayoutPa.height = (int) MeasureUtil.getHeightSize(100);
		indexLayoutPa.width = (int) MeasureUtil.getWidthSize(1592);
		indexLayout.setLayoutParams(indexLayoutPa);
		// An index change of exactly zero counts as a rise here (green background); only a
		// negative change gives pink.
		if(coinList != null){
			if(coinList.indexRise >= 0){
				 indexLayout.setBackgroundResource(R.color.dull_green);
			} else {
				indexLayout.setBackgroundResource(R.color.pink);
			}
		}

		indexName = (TextView) super.findViewById(R.id.index_name);
		LinearLayout.LayoutParams indexNamePa = (LinearLayout.LayoutParams) indexName
				.getLayoutParams();
		indexNamePa.height = (int) MeasureUtil.getHeightSize(100);
		indexNamePa.width = (int) MeasureUtil.getWidthSize(398);
		indexName.setLayoutParams(indexNamePa);
		MeasureUtil.setTextSize(indexName, 36);
		indexPoint = (ImageView) super.findViewById(R.id.index_point);
		LinearLayout.LayoutParams indexPointPa = (LinearLayout.LayoutParams) indexPoint
				.getLayoutParams();
		indexPointPa.height = (int) MeasureUtil.getHeightSize(56);
		indexPointPa.width = (int) MeasureUtil.getWidthSize(56);
		indexPointPa.leftMargin = (int) MeasureUtil.getWidthSize(20);
		indexPointPa.rightMargin = (int) MeasureUtil.getHeightSize(322);
		indexPoint.setLayoutParams(indexPointPa);
		// The marker has three states: up for a positive change, down for a negative one, and the
		// plain point for exactly zero.
		if(coinList != null){
			if(coinList.indexRise > 0){
				indexPoint.setImageResource(R.drawable.point_up);
			} else if(coinList.indexRise < 0){
				indexPoint.setImageResource(R.drawable.point_down);
			} else {
				indexPoint.setImageResource(R.drawable.point);
			}
		}
		indexNumber = (TextView) super.findViewById(R.id.index_number);
		LinearLayout.LayoutParams indexNumberPa = (LinearLayout.LayoutParams) indexNumber
				.getLayoutParams();
		indexNumberPa.height = (int) MeasureUtil.getHeightSize(100);
		indexNumberPa.width = (int) MeasureUtil.getWidthSize(398);
		indexNumberPa.rightMargin = (int) MeasureUtil.getHeightSize(20);
		indexNumber.setLayoutParams(indexNumberPa);
		MeasureUtil.setTextSize(indexNumber, 36);
		if(coinList != null){
			indexNumber.setText(""+coinList.indexNumber);
		}
		indexRise = (TextView) super.findViewById(R.id.index_rise);
		MeasureUtil.setTextSize(indexRise, 24);
		// A positive change gets explicit plus signs, so 12.5 and 0.8 become "+12.5   +0.8%". A
		// negative change prints its own minus sign, as in "-3.0   -0.5%", and zero shows without
		// a sign.
		if(coinList != null){
			if(coinList.indexRise > 0){
				indexRise.setText("+"+coinList.indexRise+"   +"+coinList.indexRise_+"%");
			} else {
				indexRise.setText(coinList.indexRise+"   "+coinList.indexRise_+"%");
			}
		}

		// 标题
		titleType = (TextView) super.findViewById(R.id.title_type);
		LinearLayout.LayoutParams titleTypePa = (LinearLayout.LayoutParams) titleType
				.getLayoutParams();
		titleTypePa.height = (int) MeasureUtil.getHeightSize(40);
		titleTypePa.width = (int) MeasureUtil.getWidthSize(398);
		titleType.setLayoutParams(titleTypePa);
		MeasureUtil.setTextSize(titleType, 20);
		titlePrice = (TextView) super.findViewById(R.id.title_price);
		LinearLayout.LayoutParams titlePricePa = (LinearLayout.LayoutParams) titlePrice
				.getLayoutParams();
		titlePricePa.height = (int) MeasureUtil.getHeightSize(40);
		titlePricePa.width = (int) MeasureUtil.getWidthSize(398);
		titlePrice.setLayoutParams(titlePricePa);
		MeasureUtil.setTextSize(titlePrice, 20);
		titleRise = (TextView) super.findViewById(R.id.title_rise);
		LinearLayout.LayoutParams titleRisePa = (LinearLayout.LayoutParams) titleRise
				.getLayoutParams();
		titleRisePa.height = (int) MeasureUtil.getHeightSize(40);
		titleRisePa.width = (int) MeasureUtil.getWidthSize(398);
		titleRise.setLayoutParams(titleRisePa);
		MeasureUtil.setTextSize(titleRise, 20);
		titleScore = (TextView) super.findViewById(R.id.title_score);
		LinearLayout.LayoutParams titleScorePa = (LinearLayout.LayoutParams) titleScore
				.getLayoutParams();
		titleScorePa.height = (int) MeasureUtil.getHeightSize(40);
		titleScorePa.width = (int) MeasureUtil.getWidthSize(398);
		titleScore.setLayoutParams(titleScorePa);
		MeasureUtil.setTextSize(titleScore, 20);

		// 主界面
		coinListView = (ListView) super.findViewById(R.id.coin_list);
		LinearLayout.LayoutParams coinListViewPa = (LinearLayout.LayoutParams) coinListView
				.getLayoutParams();
		coinListViewPa.height = (int) MeasureUtil.getHeightSize(940);
		coinListViewPa.width = (int) MeasureUtil.getWidthSize(1592);
		coinListView.setLayoutParams(coinListViewPa);
		// The null check keeps the existing adapter if this method runs again.
		if (coinListAdapter == null) {
			coinListAdapter = new ListAdapter();
		}
		coinListView.setAdapter(coinListAdapter);

		selectionCoinListView = (ListView) super
				.findViewById(R.id.selection_coin_list);
		LinearLayout.LayoutParams selectionCoinListViewPa = (LinearLayout.LayoutParams) selectionCoinListView
				.getLayoutParams();
		selectionCoinListViewPa.height = (int) MeasureUtil.getHeightSize(940);
		selectionCoinListViewPa.width = (int) MeasureUtil.getWidthSize(1592);
		selectionCoinListView.setLayoutParams(selectionCoinListViewPa);
		if (selectionCoinListAdapter == null) {
			selectionCoinListAdapter = new SelectionListAdapter();
		}
		selectionCoinListView.setAdapter(selectionCoinListAdapter);

		// This focus request is immediately overridden by the request for whichever list is shown.
		// Key navigation therefore starts on the visible list.
		selectionCoinListView.requestFocus();
		// ShowTag starts as AllInfoPage, so the first build shows the full list with its tab
		// marker.
		if (ShowTag == AllInfoPage){
			coinListView.setVisibility(View.VISIBLE);
			selectionCoinListView.setVisibility(View.GONE);
			buttonAllTab.setVisibility(View.VISIBLE);
			coinListView.requestFocus();
		} else if (ShowTag == SelectionPage){
			selectionCoinListView.setVisibility(View.VISIBLE);
			coinListView.setVisibility(View.GONE);
			buttonSelectionTab.setVisibility(View.VISIBLE);
			selectionCoinListView.requestFocus();
		}

		 // Hidden last, so the loading views cover the screen until every view above has been
		 // sized and filled.
		 loadingLayout.setVisibility(View.GONE);
		 loadingBar.setVisibility(View.GONE);

	}

	/**
	 * Sets the label texts from LANGUAGE_TYPE, which defaults to 0. Case 0 uses the base string
	 * resources and case 1 the _en ones; any other stored value leaves the texts unchanged. It
	 * does nothing until sp is assigned, and it runs both in DataComplete and for ReflashLanguage.
	 */
	private void initViewLanguage() {
		if (sp != null) {
			int type = sp.getInt("LANGUAGE_TYPE", 0);
			switch (type) {
			case 0:
				indexName.setText(getResources()
						.getString(R.string.index_name));
				titleType.setText(getResources()
						.getString(R.string.title_type));
				titlePrice.setText(getResources().getString(
						R.string.title_price));
				titleRise.setText(getResources()
						.getString(R.string.title_rise));
				titleScore.setText(getResources().getString(
						R.string.title_score));
				buttonSelection.setText(getResources().getString(
						R.string.button_selection));
				buttonAll.setText(getResources()
						.getString(R.string.button_all));
				// Rebuilds the version label with the same error fallback as initView, so it
				// follows the chosen language.
				try {
					version.setText(getResources().getString(R.string.version)
							+ getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
				} catch (PackageManager.NameNotFoundException e) {
					version.setText(getResources().getString(R.string.error));
					e.printStackTrace();
				}
				break;
			case 1:
				indexName.setText(getResources().getString(
						R.string.index_name_en));
				titleType.setText(getResources().getString(
						R.string.title_type_en));
				titlePrice.setText(getResources().getString(
						R.string.title_price_en));
				titleRise.setText(getResources().getString(
						R.string.title_rise_en));
				titleScore.setText(getResources().getString(
						R.string.title_score_en));
				buttonSelection.setText(getResources().getString(
						R.string.button_selection_en));
				buttonAll.setText(getResources().getString(
						R.string.button_all_en));
				version.setText(getResources().getString(
						R.string.version_en));
				try {
					version.setText(getResources().getString(R.string.version_en)
							+ getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
				} catch (PackageManager.NameNotFoundException e) {
					version.setText(getResources().getString(R.string.error_en));
					e.printStackTrace();
				}
				break;
			}
		}
	}

	// 初始化监听事件
	private void initListener() {
		// The position indexes CoinInfoList, the same list the rows display, so a click opens the
		// coin that was shown. The symbol goes to CoinDetailsActivity as the "symbol" extra, and
		// then an analytics event records the coin's name and symbol.
		coinListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(CoinActivity.this,
						CoinDetailsActivity.class);
				intent.putExtra("symbol", coinList.CoinInfoList.get(position).symbol);
				startActivity(intent);
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("名称", coinList.CoinInfoList.get(position).name_CN);
				map.put("简称", coinList.CoinInfoList.get(position).symbol);
				MobclickAgent.onEvent(CoinActivity.this, "viewing_times", map);
			}
		});
		// Selection rows come from selectionCoinList, so the lookup uses that list. This path
		// sends no analytics event.
		selectionCoinListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(CoinActivity.this,
						CoinDetailsActivity.class);
				intent.putExtra("symbol", selectionCoinList.get(position).symbol);
				startActivity(intent);
			}
		});

		// Acts only when switching pages. It swaps list and tab-marker visibility and updates
		// ShowTag, so a repeated click does nothing.
		buttonAll.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (ShowTag != AllInfoPage) {
					coinListView.setVisibility(View.VISIBLE);
					selectionCoinListView.setVisibility(View.GONE);
					buttonAllTab.setVisibility(View.VISIBLE);
					buttonSelectionTab.setVisibility(View.GONE);
					ShowTag = AllInfoPage;
					// The layout animation plays on the rows at the list's next layout, in normal
					// order from the top. Each row starts 0.3 of the animation's duration after
					// the one before.
					Animation animation = AnimationUtils.loadAnimation(
							CoinActivity.this, R.anim.coin_up_down_anim);
					LayoutAnimationController lac = new LayoutAnimationController(
							animation);
					lac.setOrder(LayoutAnimationController.ORDER_NORMAL);
					lac.setDelay(0.3f);
					coinListView.setLayoutAnimation(lac);
				}
			}
		});
		buttonSelection.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (ShowTag != SelectionPage) {
					selectionCoinListView.setVisibility(View.VISIBLE);
					coinListView.setVisibility(View.GONE);
					buttonSelectionTab.setVisibility(View.VISIBLE);
					buttonAllTab.setVisibility(View.GONE);
					ShowTag = SelectionPage;
					Animation animation = AnimationUtils.loadAnimation(
							CoinActivity.this, R.anim.coin_up_down_anim);
					LayoutAnimationController lac = new LayoutAnimationController(
							animation);
					lac.setOrder(LayoutAnimationController.ORDER_NORMAL);
					lac.setDelay(0.3f);
					selectionCoinListView.setLayoutAnimation(lac);
				}
			}
		});

		// Swaps the icon between focused and normal images, because focus moves by keys and has no
		// other visual cue here.
		imageSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					imageSearch.setImageResource(R.drawable.search_focus);
				} else {
					imageSearch.setImageResource(R.drawable.search_normal);
				}
			}
		});
		// Shows the not-online toast in the stored language: case 0 uses the base string and case
		// 1 the _en one.
		imageSearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (sp != null) {
					int type = sp.getInt("LANGUAGE_TYPE", 0);
					switch (type) {
					case 0:
						// Nothing is shown while sp is null.
						Toast.makeText(
								CoinActivity.this,
								getResources()
										.getString(R.string.not_online), Toast.LENGTH_LONG)
								.show();
						break;
					case 1:
						Toast.makeText(
								CoinActivity.this,
								getResources()
										.getString(R.string.not_online_en), Toast.LENGTH_LONG)
								.show();
						break;
					}
				}
			}
		});
		imageSetting.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					imageSetting.setImageResource(R.drawable.setting_focus);
				} else {
					imageSetting.setImageResource(R.drawable.setting_noramal);
				}
			}
		});
		// Opens the settings dialog at 640 by 360 and passes the handler, so the dialog can post
		// messages back to this activity. An analytics event records that the icon opened it.
		imageSetting.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AlertDialog_Coin_Setting settingDialog = new AlertDialog_Coin_Setting(
						CoinActivity.this, 640, 360, handler);
				settingDialog.show();
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("设置", "图标");
				MobclickAgent.onEvent(CoinActivity.this, "show_type", map);
			}
		});
	}

	/**
	 * Rows for the full ranking, read from coinList. The row count comes from CoinList, while each
	 * row reads CoinInfoList at the same position. getItem and getItemId both return the position
	 * itself.
	 */
	public class ListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return coinList.CoinList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A row view is inflated only when no recycled view is offered. Every field below is
			// set on each call, so a recycled row never keeps values from another coin.
			if (convertView == null) {
				convertView = LayoutInflater.from(CoinActivity.this).inflate(
						R.layout.all_coin_item, null);
			}

			TextView numText = (TextView) convertView
					.findViewById(R.id.tv_num);
			RelativeLayout.LayoutParams numTextPa = (RelativeLayout.LayoutParams) numText
					.getLayoutParams();
			numTextPa.height = (int) MeasureUtil.getHeightSize(80);
			numTextPa.width = (int) MeasureUtil.getWidthSize(60);
			numText.setLayoutParams(numTextPa);
			MeasureUtil.setTextSize(numText, 28);
			// The rank number is 1-based: position 0 shows "1".
			numText.setText((position + 1) + "");

			TextView nameEnText = (TextView) convertView
					.findViewById(R.id.tv_name_en);
			RelativeLayout.LayoutParams nameEnTextPa = (RelativeLayout.LayoutParams) nameEnText
					.getLayoutParams();
			nameEnTextPa.height = (int) MeasureUtil.getHeightSize(38);
			nameEnTextPa.width = (int) MeasureUtil.getWidthSize(398);
			nameEnTextPa.topMargin = (int) MeasureUtil.getHeightSize(2);
			nameEnText.setLayoutParams(nameEnTextPa);
			MeasureUtil.setTextSize(nameEnText, 23);
			nameEnText.setText(coinList.CoinInfoList.get(position).symbol);

			TextView nameCnText = (TextView) convertView
					.findViewById(R.id.tv_name_cn);
			RelativeLayout.LayoutParams nameCnTextPa = (RelativeLayout.LayoutParams) nameCnText
					.getLayoutParams();
			nameCnTextPa.height = (int) MeasureUtil.getHeightSize(38);
			nameCnTextPa.width = (int) MeasureUtil.getWidthSize(398);
			nameCnTextPa.topMargin = (int) MeasureUtil.getHeightSize(2);
			nameCnText.setLayoutParams(nameCnTextPa);
			MeasureUtil.setTextSize(nameCnText, 18);
			nameCnText.setText(coinList.CoinInfoList.get(position).name_CN);

			TextView priceUsdText = (TextView) convertView
					.findViewById(R.id.tv_price_usd);
			RelativeLayout.LayoutParams priceUsdTextPa = (RelativeLayout.LayoutParams) priceUsdText
					.getLayoutParams();
			priceUsdTextPa.height = (int) MeasureUtil.getHeightSize(38);
			priceUsdTextPa.width = (int) MeasureUtil.getWidthSize(398);
			priceUsdTextPa.topMargin = (int) MeasureUtil.getHeightSize(2);
			priceUsdText.setLayoutParams(priceUsdTextPa);
			MeasureUtil.setTextSize(priceUsdText, 23);
			priceUsdText.setText("$" + coinList.CoinInfoList.get(position).price_usd);

			TextView priceCnyText = (TextView) convertView
					.findViewById(R.id.tv_price_cny);
			RelativeLayout.LayoutParams priceCnyTextPa = (RelativeLayout.LayoutParams) priceCnyText
					.getLayoutParams();
			priceCnyTextPa.height = (int) MeasureUtil.getHeightSize(38);
			priceCnyTextPa.width = (int) MeasureUtil.getWidthSize(398);
			priceCnyTextPa.topMargin = (int) MeasureUtil.getHeightSize(2);
			priceCnyText.setLayoutParams(priceCnyTextPa);
			MeasureUtil.setTextSize(priceCnyText, 18);
			priceCnyText.setText("≈¥" + coinList.CoinInfoList.get(position).price_cny);

			TextView changePercentText = (TextView) convertView
					.findViewById(R.id.tv_change_percent);
			RelativeLayout.LayoutParams changePercentTextPa = (RelativeLayout.LayoutParams) changePercentText
					.getLayoutParams();
			changePercentTextPa.height = (int) MeasureUtil.getHeightSize(55);
			changePercentTextPa.width = (int) MeasureUtil.getWidthSize(398);
			changePercentText.setLayoutParams(changePercentTextPa);
			MeasureUtil.setTextSize(changePercentText, 28);
			// Positive changes get a plus sign and green, negative ones pink, and zero blue-white.
			// For example, 2.35 becomes "+2.35%", -1.2 becomes "-1.2%", and 0.0 becomes "0.0%".
			double change = coinList.CoinInfoList.get(position).percent_change_24h;
			if(change > 0){
				changePercentText.setText("+" + change + "%");
				changePercentText.setBackgroundResource(R.color.dull_green);
			} else if(change < 0){
				changePercentText.setText( change + "%");
				changePercentText.setBackgroundResource(R.color.pink);
			} else {
				changePercentText.setText( change + "%");
				changePercentText.setBackgroundResource(R.color.blue_white);
			}

			TextView scoreText = (TextView) convertView
					.findViewById(R.id.tv_score);
			RelativeLayout.LayoutParams scoreTextPa = (RelativeLayout.LayoutParams) scoreText
					.getLayoutParams();
			scoreTextPa.height = (int) MeasureUtil.getHeightSize(55);
			scoreTextPa.width = (int) MeasureUtil.getWidthSize(398);
			scoreText.setLayoutParams(scoreTextPa);
			MeasureUtil.setTextSize(scoreText, 28);
			scoreText.setText(""+coinList.CoinInfoList.get(position).score);

			return convertView;
		}
	}

	/**
	 * Same row layout and formatting as ListAdapter, but fed from selectionCoinList. Its count is
	 * 0 while no saved coin matches.
	 */
	public class SelectionListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return selectionCoinList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(CoinActivity.this).inflate(
						R.layout.all_coin_item, null);
			}
			TextView numText = (TextView) convertView
					.findViewById(R.id.tv_num);
			RelativeLayout.LayoutParams numTextPa = (RelativeLayout.LayoutParams) numText
					.getLayoutParams();
			numTextPa.height = (int) MeasureUtil.getHeightSize(80);
			numTextPa.width = (int) MeasureUtil.getWidthSize(60);
			numText.setLayoutParams(numTextPa);
			MeasureUtil.setTextSize(numText, 28);
			// The numbering restarts at 1 within the selection, independent of each coin's place
			// in the full ranking.
			numText.setText((position + 1) + "");

			TextView nameEnText = (TextView) convertView
					.findViewById(R.id.tv_name_en);
			RelativeLayout.LayoutParams nameEnTextPa = (RelativeLayout.LayoutParams) nameEnText
					.getLayoutParams();
			nameEnTextPa.height = (int) MeasureUtil.getHeightSize(38);
			nameEnTextPa.width = (int) MeasureUtil.getWidthSize(398);
			nameEnTextPa.topMargin = (int) MeasureUtil.getHeightSize(2);
			nameEnText.setLayoutParams(nameEnTextPa);
			MeasureUtil.setTextSize(nameEnText, 23);
			nameEnText.setText(selectionCoinList.get(position).symbol);

			TextView nameCnText = (TextView) convertView
					.findViewById(R.id.tv_name_cn);
			RelativeLayout.LayoutParams nameCnTextPa = (RelativeLayout.LayoutParams) nameCnText
					.getLayoutParams();
			nameCnTextPa.height = (int) MeasureUtil.getHeightSize(38);
			nameCnTextPa.width = (int) MeasureUtil.getWidthSize(398);
			nameCnTextPa.topMargin = (int) MeasureUtil.getHeightSize(2);
			nameCnText.setLayoutParams(nameCnTextPa);
			MeasureUtil.setTextSize(nameCnText, 18);
			nameCnText.setText(selectionCoinList.get(position).name_CN);

			TextView priceUsdText = (TextView) convertView
					.findViewById(R.id.tv_price_usd);
			RelativeLayout.LayoutParams priceUsdTextPa = (RelativeLayout.LayoutParams) priceUsdText
					.getLayoutParams();
			priceUsdTextPa.height = (int) MeasureUtil.getHeightSize(38);
			priceUsdTextPa.width = (int) MeasureUtil.getWidthSize(398);
			priceUsdTextPa.topMargin = (int) MeasureUtil.getHeightSize(2);
			priceUsdText.setLayoutParams(priceUsdTextPa);
			MeasureUtil.setTextSize(priceUsdText, 23);
			priceUsdText.setText("$" + selectionCoinList.get(position).price_usd);

			TextView priceCnyText = (TextView) convertView
					.findViewById(R.id.tv_price_cny);
			RelativeLayout.LayoutParams priceCnyTextPa = (RelativeLayout.LayoutParams) priceCnyText
					.getLayoutParams();
			priceCnyTextPa.height = (int) MeasureUtil.getHeightSize(38);
			priceCnyTextPa.width = (int) MeasureUtil.getWidthSize(398);
			priceCnyTextPa.topMargin = (int) MeasureUtil.getHeightSize(2);
			priceCnyText.setLayoutParams(priceCnyTextPa);
			MeasureUtil.setTextSize(priceCnyText, 18);
			priceCnyText.setText("≈¥" + selectionCoinList.get(position).price_cny);

			TextView changePercentText = (TextView) convertView
					.findViewById(R.id.tv_change_percent);
			RelativeLayout.LayoutParams changePercentTextPa = (RelativeLayout.LayoutParams) changePercentText
					.getLayoutParams();
			changePercentTextPa.height = (int) MeasureUtil.getHeightSize(55);
			changePercentTextPa.width = (int) MeasureUtil.getWidthSize(398);
			changePercentText.setLayoutParams(changePercentTextPa);
			MeasureUtil.setTextSize(changePercentText, 28);
			// Same sign and color rules as the full list: plus and green for positive values, pink
			// for negative ones, blue-white for zero.
			double change = selectionCoinList.get(position).percent_change_24h;
			if(change > 0){
				changePercentText.setText("+" + change + "%");
				changePercentText.setBackgroundResource(R.color.dull_green);
			} else if(change < 0){
				changePercentText.setText( change + "%");
				changePercentText.setBackgroundResource(R.color.pink);
			} else {
				changePercentText.setText( change + "%");
				changePercentText.setBackgroundResource(R.color.blue_white);
			}

			TextView scoreText = (TextView) convertView
					.findViewById(R.id.tv_score);
			RelativeLayout.LayoutParams scoreTextPa = (RelativeLayout.LayoutParams) scoreText
					.getLayoutParams();
			scoreTextPa.height = (int) MeasureUtil.getHeightSize(55);
			scoreTextPa.width = (int) MeasureUtil.getWidthSize(398);
			scoreText.setLayoutParams(scoreTextPa);
			MeasureUtil.setTextSize(scoreText, 28);
			scoreText.setText(""+selectionCoinList.get(position).score);

			return convertView;
		}
	}

	/**
	 * Runs on the main thread, because a Handler built without a Looper binds to the thread that
	 * creates it, and this field is set while the activity is constructed. The first fetch assigns
	 * coinList before any list shows it; a refresh hands its list over in the message, so coinList
	 * changes here, together with the notification. Every view change happens here.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// The order matters. initSelectionData assigns sp before initViewLanguage reads it,
			// and initView finds the views that initViewLanguage and initListener use. The first
			// refresh is then queued 60000 ms later.
			case DataComplete:
				/* 数据获取完成 */
				initSelectionData();
				initView();
				initViewLanguage();
				initListener();
				Message message = new Message();
				message.what = DataReflash;
				handler.sendMessageDelayed(message, 60000L);
				break;
			// The fetch runs on a new worker thread and reports back with DataReflashComplete. The
			// next DataReflash is queued only after that message arrives, and it replaces any one
			// still queued (from a fetch that ran across a pause, or a sort change), so one loop
			// runs, its refreshes spaced by 60 s plus the fetch time.
			case DataReflash:
				/* 刷新数据 */
				new Thread(new Runnable() {
					public void run() {
						AllCoinJson allCoinInfo = new AllCoinJson(
								CoinActivity.this);
						// The fetched bean travels as the message's obj, so coinList itself is
						// only written on the main thread.
						handler.obtainMessage(DataReflashComplete, allCoinInfo.getData()).sendToTarget();
					}
				}).start();
				break;
			case DataReflashComplete:
				/* 数据刷新结束 */
				coinList = (AllCoinInfoBean) msg.obj;
				reflashView();
				handler.removeMessages(DataReflash);
				Message message1 = new Message();
				message1.what = DataReflash;
				handler.sendMessageDelayed(message1, 60000L);
				break;
			// Re-reads LANGUAGE_TYPE from sp and re-applies all label texts without fetching data.
			case ReflashLanguage:
				/* 刷新语言显示 */
				initViewLanguage();
				break;
			}
		};
	};

	/**
	 * Brings the screen up to date with the current coinList. It applies the same index-bar rules
	 * as initView, rebuilds the selection, and notifies both adapters. It writes to views found in
	 * initView, so it is only called after the screen has been built.
	 */
	public void reflashView() {
		// 刷新指数部分
		if(coinList != null){
			if(coinList.indexRise >= 0){
				 indexLayout.setBackgroundResource(R.color.dull_green);
			} else {
				indexLayout.setBackgroundResource(R.color.pink);
			}
		}
		if(coinList != null){
			if(coinList.indexRise > 0){
				indexPoint.setImageResource(R.drawable.point_up);
			} else if(coinList.indexRise < 0){
				indexPoint.setImageResource(R.drawable.point_down);
			} else {
				indexPoint.setImageResource(R.drawable.point);
			}
		}
		if(coinList != null){
			indexNumber.setText(""+coinList.indexNumber);
		}
		if(coinList != null){
			if(coinList.indexRise > 0){
				indexRise.setText("+"+coinList.indexRise+"   +"+coinList.indexRise_+"%");
			} else {
				indexRise.setText(coinList.indexRise+"   "+coinList.indexRise_+"%");
			}
		}
		// The selection is rebuilt against the new snapshot, because the positions in CoinPosition
		// refer to that snapshot's CoinInfoList.
		initSelectionData();
		if (coinListAdapter != null) {
			coinListAdapter.notifyDataSetChanged();
		}
		if (selectionCoinListAdapter != null) {
			selectionCoinListAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 拦截按键事件
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the release of the menu key opens the dialog, here at 960 by 540. Returning true
		// consumes that event, and the key-down and all other keys go through the normal dispatch.
		if (event.getKeyCode() == KeyEvent.KEYCODE_MENU
				&& event.getAction() == KeyEvent.ACTION_UP) {
			AlertDialog_Coin_Setting settingDialog = new AlertDialog_Coin_Setting(
					CoinActivity.this, 960, 540, handler);
			settingDialog.show();
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("设置", "菜单键");
			MobclickAgent.onEvent(CoinActivity.this, "show_type", map);
			return true;
		}
		return super.dispatchKeyEvent(event);
	};

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// The first resume follows onCreate, whose fetch is already running, so it only clears
		// isCreat. Later resumes rebuild the selection from COIN_NAME, which may have changed
		// while away. They also restart the refresh loop at once, because onPause dropped the
		// queued messages. A resume before the first fetch has built the screen leaves both to
		// DataComplete.
		if (!isCreat && selectionCoinListAdapter != null) {
			initSelectionData();
			selectionCoinListAdapter.notifyDataSetChanged();
			// Starts a fetch right away rather than waiting 60 s, since onPause removed the queued
			// refresh.
			handler.sendEmptyMessage(DataReflash);
		} else {
			isCreat = false;
		}
	}

	/**
	 * Clears all three data messages so no fetch is started while the activity is paused. Only
	 * queued messages are removed; a fetch thread that is already running still posts its result.
	 */
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		if (handler.hasMessages(DataComplete))
			handler.removeMessages(DataComplete);
		if (handler.hasMessages(DataReflash))
			handler.removeMessages(DataReflash);
		if (handler.hasMessages(DataReflashComplete))
			handler.removeMessages(DataReflashComplete);
	}
}
