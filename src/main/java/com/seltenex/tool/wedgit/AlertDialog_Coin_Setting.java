/*
 * A settings dialog with two choice groups, display language and coin sort order. Each group is a
 * column of option labels beside narrow marker views, and the visible marker shows the current
 * choice. onCreate opens the "apkname" preferences and sizes every view. It then marks the stored
 * choices, writes the label texts, and attaches click handlers. A click on a new option moves the
 * marker, saves the value under "LANGUAGE_TYPE" or "COIN_SORT", sends a message to the Handler
 * passed in by the caller, and reports an analytics event through MobclickAgent.
 */
package com.seltenex.tool.wedgit;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.seltenex.tool.R;
import com.seltenex.tool.util.MeasureUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds no data of its own beyond the views. The selection state lives in two places: which marker
 * is visible, and the SharedPreferences entries. Click handlers compare against marker visibility
 * rather than re-reading the preferences.
 */
public class AlertDialog_Coin_Setting extends Dialog {
	
	/**
	 * Root container of the dialog layout; its size comes from the width and hight passed to the
	 * four-argument constructor.
	 */
	private RelativeLayout layout = null;
	private TextView tvTitleLanguage = null ;
	private TextView tvLanguageChinese = null ;
	private TextView tvLanguageEnglish = null ;
	private TextView tvTitleSort = null  ;
	private TextView tvSortDefault = null ;
	private TextView tvSortUp = null  ;
	private TextView tvSortDown = null ;
	private TextView tvScoreDescending = null ;
	private TextView tvScoreAscending = null ;
	
	/**
	 * Marker views, one per option, that flag the active choice. Only one per group is made
	 * visible at a time by the click handlers.
	 */
	private TextView tvLanguageChineseTab = null ;
	private TextView tvLanguageEnglishTab = null ;
	private TextView tvSortDefaultTab = null ;
	private TextView tvSortUpTab = null ;
	private TextView tvSortDownTab = null ;
	private TextView tvScoreDescendingTab = null ;
	private TextView tvScoreAscendingTab = null ;
	
	/**
	 * Design-unit dimensions for the whole dialog, converted through MeasureUtil in initView. They
	 * stay 0 when the two-argument constructor is used on its own.
	 */
	private int width = 0 ;
	private int hight = 0 ;
	
	/**
	 * Caller-owned Handler that is told, by message code, when a language or sort setting has been
	 * changed and saved.
	 */
	private Handler handler ;
	
	/**
	 * Message code sent after a sort option changes.
	 */
	private final int DataReflash = 1 ;
	/**
	 * Message code sent after a language option changes.
	 */
	private final int ReflashLanguage = 3 ;
	
	/**
	 * Kept separately from Dialog's own context because onCreate and the click handlers use it for
	 * preferences, resources and analytics.
	 */
	private Context context ;
	/**
	 * Preferences store shared with the rest of the app under the name "apkname"; read in initView
	 * and initViewLanguage and written by every click handler.
	 */
	private SharedPreferences sp ; 
	
	/**
	 * Stores the context so that onCreate can open the preferences from it.
	 */
	public AlertDialog_Coin_Setting(Context context, int theme) {
		super(context, theme);
		this.context=context ;
	}
	
	/**
	 * Main entry point: applies the R.style.dialog theme and records the size and the message
	 * target used later in onCreate and in the listeners.
	 */
	public AlertDialog_Coin_Setting(Context context, int width, int hight,Handler handler) {
		this(context, R.style.dialog);
		this.width = width ;
		this.hight = hight ;
		this.handler = handler ;
	}
	
	/**
	 * Order matters here. sp must be assigned before initView and initViewLanguage, because both
	 * read it to pick the current choices. initView must run before the other two, because they
	 * dereference the TextView fields it fills in.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_setting);
		sp = context.getSharedPreferences("apkname", Context.MODE_PRIVATE);
		initView() ;
		initViewLanguage();
		initListener() ;
	}
	
	
	/**
	 * Looks up each view, replaces its height, width and margins with MeasureUtil conversions of
	 * fixed design numbers, and then shows the marker for the stored language and sort choice.
	 * Every view is assumed to sit in a RelativeLayout, since its layout params are cast to
	 * RelativeLayout.LayoutParams.
	 */
	private void initView(){
		layout = (RelativeLayout) super.findViewById(R.id.setting_dialog_layout) ;
		LayoutParams layoutPa = (LayoutParams) layout.getLayoutParams() ;
		// Height and width are converted separately, through getHeightSize and getWidthSize, so
		// the two axes can scale independently.
		layoutPa.height = (int)MeasureUtil.getHeightSize(this.hight) ;
		layoutPa.width = (int)MeasureUtil.getWidthSize(this.width) ;
		layout.setLayoutParams(layoutPa)  ;
		
		// Section titles use a 60-unit height and text size 30. Options below use a 50-unit height
		// and text size 25. The first item in each column gets a 15-unit top margin, and later
		// items get 10.
		tvTitleLanguage = (TextView) super.findViewById(R.id.title_language) ;
		LayoutParams tvTitleLanguagePa = (LayoutParams) tvTitleLanguage.getLayoutParams() ;
		tvTitleLanguagePa.height = (int)MeasureUtil.getHeightSize(60) ;
		tvTitleLanguagePa.width = (int)MeasureUtil.getWidthSize(250) ;
		tvTitleLanguage.setLayoutParams(tvTitleLanguagePa)  ;
		MeasureUtil.setTextSize(tvTitleLanguage, 30) ;
		
		tvLanguageChinese = (TextView) super.findViewById(R.id.language_chinese) ;
		LayoutParams tvLanguageChinesePa = (LayoutParams) tvLanguageChinese.getLayoutParams() ;
		tvLanguageChinesePa.height = (int)MeasureUtil.getHeightSize(50) ;
		tvLanguageChinesePa.width = (int)MeasureUtil.getWidthSize(250) ;
		tvLanguageChinesePa.topMargin = (int)MeasureUtil.getHeightSize(15) ;
		tvLanguageChinese.setLayoutParams(tvLanguageChinesePa)  ;
		MeasureUtil.setTextSize(tvLanguageChinese, 25) ;
				
		tvLanguageEnglish = (TextView) super.findViewById(R.id.language_english) ;
		LayoutParams tvLanguageEnglishPa = (LayoutParams) tvLanguageEnglish.getLayoutParams() ;
		tvLanguageEnglishPa.height = (int)MeasureUtil.getHeightSize(50) ;
		tvLanguageEnglishPa.width = (int)MeasureUtil.getWidthSize(250) ;
		tvLanguageEnglishPa.topMargin = (int)MeasureUtil.getHeightSize(10) ;
		tvLanguageEnglish.setLayoutParams(tvLanguageEnglishPa)  ;
		MeasureUtil.setTextSize(tvLanguageEnglish, 25) ;
		
		// The sort column is pushed right by a 40-unit left margin. Every sort label and sort
		// marker repeats that margin so they line up.
		tvTitleSort = (TextView) super.findViewById(R.id.title_sort) ;
		LayoutParams tvTitleSortPa = (LayoutParams) tvTitleSort.getLayoutParams() ;
		tvTitleSortPa.height = (int)MeasureUtil.getHeightSize(60) ;
		tvTitleSortPa.width = (int)MeasureUtil.getWidthSize(250) ;
		tvTitleSortPa.leftMargin = (int)MeasureUtil.getWidthSize(40) ;
		tvTitleSort.setLayoutParams(tvTitleSortPa)  ;
		MeasureUtil.setTextSize(tvTitleSort, 30) ;
			
		tvSortDefault = (TextView) super.findViewById(R.id.sort_default) ;
		LayoutParams tvSortDefaultPa = (LayoutParams) tvSortDefault.getLayoutParams() ;
		tvSortDefaultPa.height = (int)MeasureUtil.getHeightSize(50) ;
		tvSortDefaultPa.width = (int)MeasureUtil.getWidthSize(250) ;
		tvSortDefaultPa.topMargin = (int)MeasureUtil.getHeightSize(15) ;
		tvSortDefaultPa.leftMargin = (int)MeasureUtil.getWidthSize(40) ;
		tvSortDefault.setLayoutParams(tvSortDefaultPa)  ;
		MeasureUtil.setTextSize(tvSortDefault, 25) ;
			
		tvSortUp = (TextView) super.findViewById(R.id.sort_up) ;
		LayoutParams tvSortUpPa = (LayoutParams) tvSortUp.getLayoutParams() ;
		tvSortUpPa.height = (int)MeasureUtil.getHeightSize(50) ;
		tvSortUpPa.width = (int)MeasureUtil.getWidthSize(250) ;
		tvSortUpPa.topMargin = (int)MeasureUtil.getHeightSize(10) ;
		tvSortUpPa.leftMargin = (int)MeasureUtil.getWidthSize(40) ;
		tvSortUp.setLayoutParams(tvSortUpPa)  ;
		MeasureUtil.setTextSize(tvSortUp, 25) ;
			
		tvSortDown = (TextView) super.findViewById(R.id.sort_down) ;
		LayoutParams tvSortDownPa = (LayoutParams) tvSortDown.getLayoutParams() ;
		tvSortDownPa.height = (int)MeasureUtil.getHeightSize(50) ;
		tvSortDownPa.width = (int)MeasureUtil.getWidthSize(250) ;
		tvSortDownPa.topMargin = (int)MeasureUtil.getHeightSize(10) ;
		tvSortDownPa.leftMargin = (int)MeasureUtil.getWidthSize(40) ;
		tvSortDown.setLayoutParams(tvSortDownPa)  ;
		MeasureUtil.setTextSize(tvSortDown, 25) ;
		
		tvScoreDescending = (TextView) super.findViewById(R.id.sort_score_descending) ;
		LayoutParams tvScoreDescendingPa = (LayoutParams) tvScoreDescending.getLayoutParams() ;
		tvScoreDescendingPa.height = (int)MeasureUtil.getHeightSize(50) ;
		tvScoreDescendingPa.width = (int)MeasureUtil.getWidthSize(250) ;
		tvScoreDescendingPa.topMargin = (int)MeasureUtil.getHeightSize(10) ;
		tvScoreDescendingPa.leftMargin = (int)MeasureUtil.getWidthSize(40) ;
		tvScoreDescending.setLayoutParams(tvScoreDescendingPa)  ;
		MeasureUtil.setTextSize(tvScoreDescending, 25) ;
		
		tvScoreAscending = (TextView) super.findViewById(R.id.sort_score_ascending) ;
		LayoutParams tvScoreAscendingPa = (LayoutParams) tvScoreAscending.getLayoutParams() ;
		tvScoreAscendingPa.height = (int)MeasureUtil.getHeightSize(50) ;
		tvScoreAscendingPa.width = (int)MeasureUtil.getWidthSize(250) ;
		tvScoreAscendingPa.topMargin = (int)MeasureUtil.getHeightSize(10) ;
		tvScoreAscendingPa.leftMargin = (int)MeasureUtil.getWidthSize(40) ;
		tvScoreAscending.setLayoutParams(tvScoreAscendingPa)  ;
		MeasureUtil.setTextSize(tvScoreAscending, 25) ;
		
		// Markers share the option's 50-unit height and top margin but are only 15 units wide, so
		// each sits as a thin bar beside its label.
		tvLanguageChineseTab = (TextView) super.findViewById(R.id.language_chinese_tab) ;
		LayoutParams tvLanguageChineseTabPa = (LayoutParams) tvLanguageChineseTab.getLayoutParams() ;
		tvLanguageChineseTabPa.height = (int)MeasureUtil.getHeightSize(50) ;
		tvLanguageChineseTabPa.width = (int)MeasureUtil.getWidthSize(15) ;
		tvLanguageChineseTabPa.topMargin = (int)MeasureUtil.getHeightSize(15) ;
		tvLanguageChineseTab.setLayoutParams(tvLanguageChineseTabPa)  ;
		
		tvLanguageEnglishTab = (TextView) super.findViewById(R.id.language_english_tab) ;
		LayoutParams tvLanguageEnglishTabPa = (LayoutParams) tvLanguageEnglishTab.getLayoutParams() ;
		tvLanguageEnglishTabPa.height = (int)MeasureUtil.getHeightSize(50) ;
		tvLanguageEnglishTabPa.width = (int)MeasureUtil.getWidthSize(15) ;
		tvLanguageEnglishTabPa.topMargin = (int)MeasureUtil.getHeightSize(10) ;
		tvLanguageEnglishTab.setLayoutParams(tvLanguageEnglishTabPa)  ;
		
		//当前语言状态
		if(sp != null){
			// A missing key reads as 0, so a fresh install marks Chinese as the current language.
			int languageType = sp.getInt("LANGUAGE_TYPE", 0) ;
			switch(languageType){
			case 0:
				tvLanguageChineseTab.setVisibility(View.VISIBLE) ;
				break ;
			case 1:
				tvLanguageEnglishTab.setVisibility(View.VISIBLE) ;
				break ;
			// Any other stored value leaves both language markers untouched.
			default : 
				break ;
			}
		}
		
		tvSortDefaultTab = (TextView) super.findViewById(R.id.sort_default_tab) ;
		LayoutParams tvSortDefaultTabPa = (LayoutParams) tvSortDefaultTab.getLayoutParams() ;
		tvSortDefaultTabPa.height = (int)MeasureUtil.getHeightSize(50) ;
		tvSortDefaultTabPa.width = (int)MeasureUtil.getWidthSize(15) ;
		tvSortDefaultTabPa.topMargin = (int)MeasureUtil.getHeightSize(15) ;
		tvSortDefaultTabPa.leftMargin = (int)MeasureUtil.getWidthSize(40) ;
		tvSortDefaultTab.setLayoutParams(tvSortDefaultTabPa)  ;
		
		tvSortUpTab = (TextView) super.findViewById(R.id.sort_up_tab) ;
		LayoutParams tvSortUpTabPa = (LayoutParams) tvSortUpTab.getLayoutParams() ;
		tvSortUpTabPa.height = (int)MeasureUtil.getHeightSize(50) ;
		tvSortUpTabPa.width = (int)MeasureUtil.getWidthSize(15) ;
		tvSortUpTabPa.topMargin = (int)MeasureUtil.getHeightSize(10) ;
		tvSortUpTabPa.leftMargin = (int)MeasureUtil.getWidthSize(40) ;
		tvSortUpTab.setLayoutParams(tvSortUpTabPa)  ;
		
		tvSortDownTab = (TextView) super.findViewById(R.id.sort_down_tab) ;
		LayoutParams tvSortDownTabPa = (LayoutParams) tvSortDownTab.getLayoutParams() ;
		tvSortDownTabPa.height = (int)MeasureUtil.getHeightSize(50) ;
		tvSortDownTabPa.width = (int)MeasureUtil.getWidthSize(15) ;
		tvSortDownTabPa.topMargin = (int)MeasureUtil.getHeightSize(10) ;
		tvSortDownTabPa.leftMargin = (int)MeasureUtil.getWidthSize(40) ;
		tvSortDownTab.setLayoutParams(tvSortDownTabPa)  ;
		
		tvScoreDescendingTab = (TextView) super.findViewById(R.id.sort_score_descending_tab) ;
		LayoutParams tvScoreDescendingTabPa = (LayoutParams) tvScoreDescendingTab.getLayoutParams() ;
		tvScoreDescendingTabPa.height = (int)MeasureUtil.getHeightSize(50) ;
		tvScoreDescendingTabPa.width = (int)MeasureUtil.getWidthSize(15) ;
		tvScoreDescendingTabPa.topMargin = (int)MeasureUtil.getHeightSize(10) ;
		tvScoreDescendingTabPa.leftMargin = (int)MeasureUtil.getWidthSize(40) ;
		tvScoreDescendingTab.setLayoutParams(tvScoreDescendingTabPa)  ;
		
		tvScoreAscendingTab = (TextView) super.findViewById(R.id.sort_score_ascending_tab) ;
		LayoutParams tvScoreAscendingTabPa = (LayoutParams) tvScoreAscendingTab.getLayoutParams() ;
		tvScoreAscendingTabPa.height = (int)MeasureUtil.getHeightSize(50) ;
		tvScoreAscendingTabPa.width = (int)MeasureUtil.getWidthSize(15) ;
		tvScoreAscendingTabPa.topMargin = (int)MeasureUtil.getHeightSize(10) ;
		tvScoreAscendingTabPa.leftMargin = (int)MeasureUtil.getWidthSize(40) ;
		tvScoreAscendingTab.setLayoutParams(tvScoreAscendingTabPa)  ;
		
		//当前排序状态
		if(sp != null){
			// Sort choices are stored as the strings "10/" through "14/". They map in order to
			// default, up, down, score descending and score ascending.
			String sortType = sp.getString("COIN_SORT", "10/") ;
			if(sortType.equals("11/")){
				tvSortUpTab.setVisibility(View.VISIBLE) ;
			}else if(sortType.equals("12/")){
				tvSortDownTab.setVisibility(View.VISIBLE) ;
			}else if(sortType.equals("13/")){
				tvScoreDescendingTab.setVisibility(View.VISIBLE) ;
			}else if(sortType.equals("14/")){
				tvScoreAscendingTab.setVisibility(View.VISIBLE) ;
			}else{
				tvSortDefaultTab.setVisibility(View.VISIBLE) ;
			}
		}
		
}
	
	/**
	 * 按当前语言设置文字
	 */
	private void initViewLanguage(){
		if(sp != null){
			// Label texts come from resource strings rather than the device locale. Type 0 uses
			// the plain string ids and type 1 uses the "_en" ids. Any other value leaves the texts
			// as the layout set them.
			int type = sp.getInt("LANGUAGE_TYPE", 0) ;
			switch(type){
			case 0: 
				tvTitleLanguage.setText(context.getResources().
						getString(R.string.setting_language)) ;
				tvTitleSort.setText(context.getResources().
						getString(R.string.setting_sort)) ;
				tvSortDefault.setText(context.getResources().
						getString(R.string.setting_sort_default)) ;
				tvSortUp.setText(context.getResources().
						getString(R.string.setting_sort_up)) ;
				tvSortDown.setText(context.getResources().
						getString(R.string.setting_sort_down)) ;
				tvScoreDescending.setText(context.getResources().
						getString(R.string.setting_sort_score_descending)) ;
				tvScoreAscending.setText(context.getResources().
						getString(R.string.setting_sort_score_ascending)) ;
				break;
			case 1 :
				tvTitleLanguage.setText(context.getResources().
						getString(R.string.setting_language_en)) ;
				tvTitleSort.setText(context.getResources().
						getString(R.string.setting_sort_en)) ;
				tvSortDefault.setText(context.getResources().
						getString(R.string.setting_sort_default_en)) ;
				tvSortUp.setText(context.getResources().
						getString(R.string.setting_sort_up_en)) ;
				tvSortDown.setText(context.getResources().
						getString(R.string.setting_sort_down_en)) ;
				tvScoreDescending.setText(context.getResources().
						getString(R.string.setting_sort_score_descending_en)) ;
				tvScoreAscending.setText(context.getResources().
						getString(R.string.setting_sort_score_ascending_en)) ;
		
			default:
				break ;
			}
		}
		
	}
		
	

	/**
	 * 点击事件
	 */
	private void initListener(){
		tvLanguageChinese.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				//如果语言不为中文，将其切换为中文
				if(tvLanguageChineseTab.getVisibility()!=View.VISIBLE){
					tvLanguageChineseTab.setVisibility(View.VISIBLE) ;
					tvLanguageEnglishTab.setVisibility(View.GONE) ;
					// commit() writes synchronously and runs before the handler message is sent.
					// Whatever reads "LANGUAGE_TYPE" when handling that message therefore sees the
					// new value.
					if(sp != null){
						SharedPreferences.Editor ed = sp.edit() ;
						ed.putInt("LANGUAGE_TYPE", 0) ;
						ed.commit() ;
					}
					// ReflashLanguage lets the owning screen react to the change, while the next
					// call re-texts this dialog's own labels in place.
					handler.sendEmptyMessage(ReflashLanguage) ;
					initViewLanguage();
					//统计语言切换
					Map<String,String> map = new HashMap<String,String>();
					map.put("\u7487\ue161\u2588","\u6d93\ue15f\u6783");
					MobclickAgent.onEvent(context, "display_settings" , map);
				}
			}
			
		});
		
		// Mirror of the Chinese handler: stores LANGUAGE_TYPE 1 and switches the dialog's labels
		// to the "_en" strings.
		tvLanguageEnglish.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				//如果语言不为English，将其切换为English
				if(tvLanguageEnglishTab.getVisibility()!=View.VISIBLE){
					tvLanguageEnglishTab.setVisibility(View.VISIBLE) ;
					tvLanguageChineseTab.setVisibility(View.GONE) ;
					if(sp != null){
						SharedPreferences.Editor ed = sp.edit() ;
						ed.putInt("LANGUAGE_TYPE", 1) ;
						ed.commit() ;
					}
					handler.sendEmptyMessage(ReflashLanguage) ;
					initViewLanguage();
					//统计语言切换
					Map<String,String> map = new HashMap<String,String>();
					map.put("\u7487\ue161\u2588", "\u947b\u8fa8\u6783");
					MobclickAgent.onEvent(context, "display_settings" , map);
				}
			}
			
		});
		
		// Selecting default order hides all four other sort markers so that only one stays
		// visible. Adding a new sort option means adding its marker to the hide list in every sort
		// listener.
		tvSortDefault.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				//如果当前不是该排序方式，将其切换为该排序方式
				if(tvSortDefaultTab.getVisibility()!=View.VISIBLE){
					tvSortDefaultTab.setVisibility(View.VISIBLE) ;
					tvSortUpTab.setVisibility(View.GONE) ;
					tvSortDownTab.setVisibility(View.GONE) ;
					tvScoreDescendingTab.setVisibility(View.GONE) ;
					tvScoreAscendingTab.setVisibility(View.GONE) ;
					// Stores "10/", the same value initView treats as the default when the key is
					// absent.
					if(sp != null){
						SharedPreferences.Editor ed = sp.edit() ;
						ed.putString("COIN_SORT", "10/") ;
						ed.commit() ;
					}
					// Sort changes send DataReflash instead of ReflashLanguage, and they do not
					// call initViewLanguage because label texts are unaffected.
					handler.sendEmptyMessage(DataReflash) ;
					// All five sort listeners log under one shared key with a value unique to each
					// option.
					Map<String,String> map = new HashMap<String,String>();
					map.put("\u93ba\u6391\u7c2d","\u752f\u509a?");
					MobclickAgent.onEvent(context, "display_settings" , map);
				} 
			} 
			
		}); 
		
		// Stores "11/", which initView maps back to the up-order marker on the next opening.
		tvSortUp.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				//如果当前不是该排序方式，将其切换为该排序方式
				if(tvSortUpTab.getVisibility()!=View.VISIBLE){
					tvSortUpTab.setVisibility(View.VISIBLE) ;
					tvSortDefaultTab.setVisibility(View.GONE) ;
					tvSortDownTab.setVisibility(View.GONE) ;
					tvScoreDescendingTab.setVisibility(View.GONE) ;
					tvScoreAscendingTab.setVisibility(View.GONE) ;
					if(sp != null){
						SharedPreferences.Editor ed = sp.edit() ;
						ed.putString("COIN_SORT", "11/") ;
						ed.commit() ;
					}
					handler.sendEmptyMessage(DataReflash) ;
					//统计排序方式切换
					Map<String,String> map = new HashMap<String,String>();
					map.put("\u93ba\u6391\u7c2d","\u5a11\u3125\u7b99" );
					MobclickAgent.onEvent(context, "display_settings" , map);
				} 
			} 
			
		});
		
		// Stores "12/", which initView maps back to the down-order marker.
		tvSortDown.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				//如果当前不是该排序方式，将其切换为该排序方式
				if(tvSortDownTab.getVisibility()!=View.VISIBLE){
					tvSortDownTab.setVisibility(View.VISIBLE) ;
					tvSortDefaultTab.setVisibility(View.GONE) ;
					tvSortUpTab.setVisibility(View.GONE) ;
					tvScoreDescendingTab.setVisibility(View.GONE) ;
					tvScoreAscendingTab.setVisibility(View.GONE) ;
					if(sp != null){
						SharedPreferences.Editor ed = sp.edit() ;
						ed.putString("COIN_SORT", "12/") ;
						ed.commit() ;
					}
					handler.sendEmptyMessage(DataReflash) ;
					//统计排序方式切换
					Map<String,String> map = new HashMap<String,String>();
					map.put("\u93ba\u6391\u7c2d","\u74ba\u5c7d\u7b99" );
					MobclickAgent.onEvent(context, "display_settings" , map);
				} 
			}  
			
		});
		
		// Stores "13/", which initView maps back to the score-descending marker.
		tvScoreDescending.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				//如果当前不是该排序方式，将其切换为该排序方式
				if(tvScoreDescendingTab.getVisibility()!=View.VISIBLE){
					tvScoreDescendingTab.setVisibility(View.VISIBLE) ;
					tvSortDefaultTab.setVisibility(View.GONE) ;
					tvSortUpTab.setVisibility(View.GONE) ;
					tvSortDownTab.setVisibility(View.GONE) ;
					tvScoreAscendingTab.setVisibility(View.GONE) ;
					if(sp != null){
						SharedPreferences.Editor ed = sp.edit() ;
						ed.putString("COIN_SORT", "13/") ;
						ed.commit() ;
					}
					handler.sendEmptyMessage(DataReflash) ;
					//统计排序方式切换
					Map<String,String> map = new HashMap<String,String>();
					map.put("\u93ba\u6391\u7c2d","\u7487\u52eb\u578e\u95c4\u5d85\u7c2d");
					MobclickAgent.onEvent(context, "display_settings" , map);
				} 
			}
			
		});
		
		// Stores "14/", which initView maps back to the score-ascending marker.
		tvScoreAscending.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				//如果当前不是该排序方式，将其切换为该排序方式
				if(tvScoreAscendingTab.getVisibility()!=View.VISIBLE){
					tvScoreAscendingTab.setVisibility(View.VISIBLE) ;
					tvSortDefaultTab.setVisibility(View.GONE) ;
					tvSortUpTab.setVisibility(View.GONE) ;
					tvSortDownTab.setVisibility(View.GONE) ;
					tvScoreDescendingTab.setVisibility(View.GONE) ;
					if(sp != null){
						SharedPreferences.Editor ed = sp.edit() ;
						ed.putString("COIN_SORT", "14/") ;
						ed.commit() ;
					}
					handler.sendEmptyMessage(DataReflash) ;
					//统计排序方式切换
					Map<String,String> map = new HashMap<String,String>();
					map.put("\u93ba\u6391\u7c2d","\u7487\u52eb\u578e\u9357\u56e7\u7c2d");
					MobclickAgent.onEvent(context, "display_settings" , map);
				} 
			}
			
		});
	}
	
	/**
	 * Only delegates to Dialog.dismiss. Closing the dialog sends no message, since every change
	 * was already saved and announced at click time.
	 */
	@Override
	public void dismiss() {
		super.dismiss();
	}

}
