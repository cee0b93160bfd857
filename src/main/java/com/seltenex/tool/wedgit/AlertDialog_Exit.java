/*
 * Asks the user to confirm leaving the app. It shows an image area, filled from exit_bg.jpg in the
 * app's files directory when that file exists, and two buttons. Cancel dismisses the dialog, and
 * exit kills the app's own process. The focus listeners swap each button's image and play the
 * shared tool_focus_anim. initView must run before initListener because the listeners use the
 * buttons found there.
 */
package com.seltenex.tool.wedgit;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.seltenex.tool.R;
import com.seltenex.tool.util.MeasureUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class AlertDialog_Exit extends Dialog {

	

	private Context context;
	private ImageView addImage;
	private ImageView cancelButton;
	private ImageView exitButton;
	
	
	/**
	 * Stores the context for the files directory and the animations.
	 */
	public AlertDialog_Exit(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	public AlertDialog_Exit(Context context) {
		this(context, R.style.dialog);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_exit);
		initView();
		initListener();
	}

	private void initView() {
		addImage=(ImageView) findViewById(R.id.add_image);
		LinearLayout.LayoutParams addImagePa = (LinearLayout.LayoutParams) addImage
				.getLayoutParams();
		// Sizes are design units scaled by MeasureUtil; the bottom margin uses the width scale.
		addImagePa.width=(int)MeasureUtil.getWidthSize(711);
		addImagePa.height=(int)MeasureUtil.getHeightSize(400);
		addImagePa.bottomMargin=(int)MeasureUtil.getWidthSize(10);
		addImage.setLayoutParams(addImagePa);
		try {
			// Without the file, the image given by the layout stays. If decodeStream cannot decode
			// the file, it returns null, and setImageBitmap(null) clears the image.
			File file=new File(context.getFilesDir(),"exit_bg.jpg");
			if(file.exists()){
			FileInputStream fis = new FileInputStream(file);
			Bitmap bitmap = BitmapFactory.decodeStream(fis);
			// The stream is closed before the bitmap is shown; an IOException from opening or
			// closing is only printed.
			fis.close();
			addImage.setImageBitmap(bitmap);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		
		// Cancel and exit are the same size, and their facing margins of 10 units each keep a gap
		// between them.
		cancelButton=(ImageView) findViewById(R.id.cancel_button);
		LinearLayout.LayoutParams cancelButtonPa = (LinearLayout.LayoutParams) cancelButton
				.getLayoutParams();
		cancelButtonPa.width=(int)MeasureUtil.getWidthSize(200);
		cancelButtonPa.height=(int)MeasureUtil.getHeightSize(64);
		cancelButtonPa.rightMargin=(int)MeasureUtil.getWidthSize(10);
		cancelButton.setLayoutParams(cancelButtonPa);
		
		exitButton=(ImageView) findViewById(R.id.exit_button);
		LinearLayout.LayoutParams exitButtonPa = (LinearLayout.LayoutParams) exitButton
				.getLayoutParams();
		exitButtonPa.width=(int)MeasureUtil.getWidthSize(200);
		exitButtonPa.height=(int)MeasureUtil.getHeightSize(64);
		exitButtonPa.leftMargin=(int)MeasureUtil. getWidthSize(10);
		exitButton.setLayoutParams(exitButtonPa);
		
		
	}

	private void initListener() {
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only closes the dialog; the app keeps running.
				AlertDialog_Exit.this.dismiss();
			}
		});
		// A focused button shows its focus image and runs tool_focus_anim; losing focus restores
		// the normal image.
		cancelButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if ( hasFocus) {
					cancelButton.setImageResource(R.drawable.cancel_focus);
					Animation animation = AnimationUtils
					.loadAnimation(context, R.anim.tool_focus_anim);
					cancelButton.setAnimation(animation);
					animation.start();
				} else {
					cancelButton.setImageResource(R.drawable.cancel_normal);
				}
			}
		});
		
		exitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ends the current process at once, without finishing activities or dismissing
				// this dialog first.
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});
		exitButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if ( hasFocus) {
					exitButton.setImageResource(R.drawable.exit_focus);
					Animation animation = AnimationUtils
					.loadAnimation(context, R.anim.tool_focus_anim);
					exitButton.setAnimation(animation);
					animation.start();
				} else {
					exitButton.setImageResource(R.drawable.exit_normal);
				}
			}
		});
	}

	public void dismiss() {
		super.dismiss();

	}
}
