package com.obvizo.v2.core.common.utils.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.widget.ListView;

public class UiUtils {

	/**
	 * @return the color with its alpha set to the opacity (0 to 1)
	 */
	public static int addOpacity(int color, float opacity) {
		return Color.argb((int) (255 * opacity), Color.red(color), Color.green(color), Color.blue(color));
	}

	/**
	 * Paints the mask's shape with the texture (repeated) or, without texture, with the color
	 * @return the painted bitmap, or null without mask
	 */
	public static Bitmap createTexturedOrColoredBitmap(Bitmap mask, Bitmap texture, int color) {
		if (mask == null)
			return null;

		Bitmap result = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		if (texture != null)
			paint.setShader(new BitmapShader(texture, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
		else
			paint.setColor(color);
		canvas.drawRect(0, 0, mask.getWidth(), mask.getHeight(), paint);

		Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		canvas.drawBitmap(mask, 0, 0, maskPaint);
		return result;
	}

	public static Drawable createOvalBackground(int color) {
		GradientDrawable oval = new GradientDrawable();
		oval.setShape(GradientDrawable.OVAL);
		oval.setColor(color);
		return oval;
	}

	/**
	 * Removes the list's divider and selector, and makes its cache color transparent
	 */
	public static void reinitListView(ListView listView) {
		listView.setDivider(null);
		listView.setDividerHeight(0);
		listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		listView.setCacheColorHint(Color.TRANSPARENT);
	}
}
