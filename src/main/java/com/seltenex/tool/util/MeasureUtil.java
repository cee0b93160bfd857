package com.seltenex.tool.util;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Scales units of the 1920x1080 design to the real screen.
 */
public class MeasureUtil {

	private static final float DESIGN_WIDTH = 1920f;
	private static final float DESIGN_HEIGHT = 1080f;

	public static float getWidthSize(float size) {
		return size * metrics().widthPixels / DESIGN_WIDTH;
	}

	public static float getHeightSize(float size) {
		return size * metrics().heightPixels / DESIGN_HEIGHT;
	}

	/** Text sizes follow the screen's height, so a line keeps its share of the screen. */
	public static void setTextSize(TextView textView, float size) {
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getHeightSize(size));
	}

	private static DisplayMetrics metrics() {
		return Resources.getSystem().getDisplayMetrics();
	}
}
