/*
 * A themed update prompt that scales its title, detail text and two image buttons through
 * MeasureUtil and shows the update text as a numbered list. Pressing update sends message 2 to the
 * caller's Handler, then dismisses; cancel only dismisses. Both buttons swap between focus and
 * normal images and play a focus animation on gaining focus. onCreate sets the layout before
 * initView looks up views, and initListener and initData depend on the fields initView fills.
 */
package com.seltenex.tool.wedgit;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltenex.tool.R;
import com.seltenex.tool.util.MeasureUtil;

public class AlertDialog_Update extends Dialog {

	private TextView titleTextView;
	private TextView detailTextView;
	private LinearLayout bottomLayout;
	private ImageView updateButton;
	private ImageView cancelButton;
	private Handler handler;
	private Context context;
	private String  updateInfo;
	private String[] detail;
	
	/**
	 * Leaves handler and updateInfo unset; only the three-argument constructor supplies them, and
	 * initData and the update click read them.
	 */
	public AlertDialog_Update(Context context,int theme) {
		super(context,theme);
		this.context = context;
	}
	
	public AlertDialog_Update(Context context,Handler handler,String updateInfo) {
		this(context,R.style.dialog);
		this.handler = handler;
		this.updateInfo = updateInfo;
	}
	
	/* (non-Javadoc)
	 * @see android.app.Dialog#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before initView, since every findViewById there needs this layout inflated.
		setContentView(R.layout.dialog_update);
		initView();
		initListener();
		initData();
	}

	private void initView(){
        titleTextView = (TextView)findViewById(R.id.update_title);
        // Each cast assumes the view sits inside a LinearLayout in dialog_update; sizes are design
        // units scaled separately for width and height.
        LinearLayout.LayoutParams titleTextViewPa = (LinearLayout.LayoutParams)titleTextView.getLayoutParams();
        titleTextViewPa.width = (int)(MeasureUtil.getWidthSize(400));
        titleTextViewPa.height = (int)(MeasureUtil.getHeightSize(80));
        titleTextView.setLayoutParams(titleTextViewPa);
        MeasureUtil.setTextSize(titleTextView, 25);
        
        detailTextView = (TextView)findViewById(R.id.update_detail); 
        LinearLayout.LayoutParams detailTextViewPa = (LinearLayout.LayoutParams)detailTextView.getLayoutParams();
        detailTextViewPa.width = (int)(MeasureUtil.getWidthSize(350));
        detailTextViewPa.height = (int)(MeasureUtil.getHeightSize(330));
        detailTextView.setLayoutParams(detailTextViewPa);
        MeasureUtil.setTextSize(detailTextView, 21);
        
        bottomLayout = (LinearLayout)findViewById(R.id.buttom_layout);
        LinearLayout.LayoutParams bottomLayoutPa =(LinearLayout.LayoutParams) bottomLayout.getLayoutParams();
        bottomLayoutPa.width = (int)(MeasureUtil.getWidthSize(460));
        bottomLayoutPa.height = (int)(MeasureUtil.getHeightSize(90));
        bottomLayout.setLayoutParams(bottomLayoutPa);

        // The two buttons take 200 + 10 + 200 + 10 = 420 width units, which fits inside the 460
        // given to bottomLayout.
        updateButton = (ImageView)findViewById(R.id.update_button);
        LinearLayout.LayoutParams updateButtonPa = (LinearLayout.LayoutParams)updateButton.getLayoutParams();
        updateButtonPa.width = (int)(MeasureUtil.getWidthSize(200));
        updateButtonPa.height = (int)(MeasureUtil.getHeightSize(64));
        updateButtonPa.rightMargin = (int)(MeasureUtil.getWidthSize(10));
        updateButton.setLayoutParams(updateButtonPa);
        
        cancelButton = (ImageView)findViewById(R.id.cancel_button);
        LinearLayout.LayoutParams cancelButtonPa = (LinearLayout.LayoutParams)cancelButton.getLayoutParams();
        cancelButtonPa.width = (int)(MeasureUtil.getWidthSize(200));
        cancelButtonPa.height = (int)(MeasureUtil.getHeightSize(64));
        cancelButtonPa.leftMargin = (int)(MeasureUtil.getWidthSize(10));
        cancelButton.setLayoutParams(cancelButtonPa);
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
	}
	
	private void initData(){
		// Example: "Fix crash;Faster start" becomes "1.Fix crash\n2.Faster start", with a newline
		// only between items. split drops trailing empty pieces, so "a;b;" gives two items, while
		// an empty string gives one item shown as "1.".
		detail = this.updateInfo.split(";");
		this.updateInfo = "";
		for (int i = 0; i < detail.length; i++) {
			this.updateInfo += (i+1)+"."+detail[i];
			if(i != detail.length-1){
				this.updateInfo += "\n";
			}
		}
		detailTextView.setText(this.updateInfo);
	}
	
	private void initListener(){
		updateButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The message goes out before the dialog closes; what 2 triggers is up to the
				// handler's owner.
				handler.sendEmptyMessage(2);
				dismiss();
			}
		});
		updateButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					updateButton.setImageResource(R.drawable.update_focus);
					// A fresh animation is loaded from the stored context on each focus gain and
					// attached to the button before starting.
					Animation animation = AnimationUtils.loadAnimation(context, R.anim.tool_focus_anim);
					updateButton.setAnimation(animation);
					animation.start();
				}else {
					updateButton.setImageResource(R.drawable.update_normal);
				}
			}
		});
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		cancelButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					cancelButton.setImageResource(R.drawable.cancel_focus);
					Animation animation = AnimationUtils.loadAnimation(context, R.anim.tool_focus_anim);
					cancelButton.setAnimation(animation);
					animation.start();
				}else {
					cancelButton.setImageResource(R.drawable.cancel_normal);
				}
			}
		});
	}
}
