/*
 * Encodes text as a QR code with ZXing at the requested pixel size and paints it black on white
 * into a Bitmap. The Bitmap is set on the ImageView, optionally with a logo drawn over its centre.
 */
package com.seltenex.tool.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

/**
 * Draws QR codes into ImageViews.
 */
public class QRImageUtil {

	public static void createQRImage(ImageView imageView, int width, int height, String text) {
		createQRImage(imageView, width, height, text, null);
	}

	/** With a logo, the logo covers the code's centre; the highest error correction keeps it readable. */
	public static void createQRImage(ImageView imageView, int width, int height, String text, Bitmap logo) {
		Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
		// A margin of one module keeps the quiet zone narrow, so the code fills more of the image.
		hints.put(EncodeHintType.MARGIN, 1);
		try {
			BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height, hints);
			int[] pixels = new int[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					// matrix.get takes x and then y, while the array is row-major: pixel (x, y)
					// sits at y * width + x.
					pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
			if (logo != null) {
				// A bitmap created from an int array is immutable, so Canvas needs this mutable
				// copy.
				bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
				// The logo is a square a fifth of the shorter side: 500 by 400 gives 80, drawn
				// from (210, 160) to (290, 240).
				int size = Math.min(width, height) / 5;
				Rect centre = new Rect((width - size) / 2, (height - size) / 2, (width + size) / 2, (height + size) / 2);
				new Canvas(bitmap).drawBitmap(logo, null, centre, null);
			}
			imageView.setImageBitmap(bitmap);
		} catch (WriterException e) {
			e.printStackTrace();
		}
	}
}
