package com.telmevio.ui;

import android.content.Context;

/**
 * Converts sizes for the screen's density.
 */
public class DisplayUtils {

	/**
	 * dp to px, rounded to the nearest pixel.
	 */
	public static int dpToPx(Context context, int dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// 3 dp at density 1.5: 4.5 + 0.5 = 5.0, so 5 px.
		return (int) (dp * scale + 0.5f);
	}
}
