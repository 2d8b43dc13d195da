/*
 * Keeps four page bitmaps and a default size in static fields shared across the page-curl code.
 * getBitmapWhite makes a new white bitmap of the current default size, and the setters and getters
 * read or replace the page slots by index. loadBitmap scales a page to fit a given box, centres it
 * and draws it onto a white bitmap.
 */
package com.gartaro.folhinha.pagecurl;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public final class DrawableController {

	/**
	 * Stays 10 by 10 until setDefaultSize is called.
	 */
	private static int width = 10;
	private static int height = 10;
	
	private static Bitmap defaultBitmap;
	/**
	 * Starts with four slots, indexes 0 to 3; setBitmaps(Bitmap[]) can swap in an array of another
	 * length, and an index outside it throws.
	 */
	private static Bitmap[] Bitmaps = new Bitmap[4];

	public static Bitmap getBitmapWhite() {
		final Bitmap bitmap = Bitmap.createBitmap(width, height,Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.WHITE);
		return bitmap;
	}
	
	public static Bitmap[] getBitmaps() {
		return Bitmaps;
	}

	public static void setBitmaps(Bitmap[] bitmaps) {
		Bitmaps = bitmaps;
	}
	
	public static void setBitmaps(int index,Bitmap bitmap) {
		Bitmaps[index] = bitmap;
	}

	/**
	 * Recycles the old bitmap only when the flag is set and the slot is non-null. Anyone holding
	 * it from getBitmaps without a copy then has an unusable bitmap.
	 */
	public static void setBitmaps(int index,Bitmap bitmap,boolean recycle) {
		
		if (recycle)
		if (Bitmaps[index] != null) Bitmaps[index].recycle();
		
		Bitmaps[index] = bitmap;
	}
	
	public static Bitmap getBitmaps(int index) {
		return Bitmaps[index];
	}

	public static Bitmap getBitmaps(int index, boolean copy) {
		
		if (copy){
			return Bitmap.createBitmap(Bitmaps[index]);
		}
		else
			return Bitmaps[index];
	}

	private Bitmap loadBitmap(Resources res, int width, int height, int page) {
		// The canvas size comes from the static default size, because the width and height
		// parameters shadow those fields; the parameters size only the target box.
		final Bitmap bitmap = getBitmapWhite();
		int margin = 0;
		int border = 0;
		final Canvas canvas = new Canvas(bitmap);

		// fetch the actual image
		final Drawable d = new BitmapDrawable(res, DrawableController.getBitmaps(page,true));

		Rect rect = new Rect(0, 0, width, height);
		rect.left += margin;
		rect.right -= margin;
		rect.top += margin;
		rect.bottom -= margin;
		try {
			int w = rect.width() - 2 * border;
			// Fits to the box width first, then to its height if the image is too tall. Example:
			// box 100x200 and image 50x200 give h = 200*100/50 = 400, which is over 200, so h =
			// 200 and w = 50*200/200 = 50; the left edge then moves by (100-50)/2 = 25.
			int h = d.getIntrinsicHeight() * w / d.getIntrinsicWidth();
			if (h > rect.height() - 2 * border) {
				h = rect.height() - 2 * border;
				w = d.getIntrinsicWidth() * h / d.getIntrinsicHeight();
			}
			rect.left += (rect.width() - w) / 2 - border;
			rect.right = rect.left + w + border + border;
			rect.top += (rect.height() - h) / 2 - border;
			rect.bottom = rect.top + h + border + border;

			final Paint paint = new Paint();
			// A grey frame is drawn behind the image; it shows only when border is above zero, and
			// border is 0 here.
			paint.setColor(0xffc0c0c0);
			canvas.drawRect(rect, paint);

			rect.left += border;
			rect.right -= border;
			rect.top += border;
			rect.bottom -= border;

			d.setBounds(rect);
			d.draw(canvas);
		} catch (final Exception e) {
		}
		return bitmap;
	}

	/**
	 * Affects only bitmaps made by later getBitmapWhite calls; existing ones keep their size.
	 */
	public static void setDefaultSize(int w, int h) {
		width = w;
		height = h;
	}
	
	public static int getWidth (){
		return DrawableController.width;
	}
	
	public static int getHeight (){
		return DrawableController.height;
	}

}
