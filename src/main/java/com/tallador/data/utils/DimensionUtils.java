/*
 * Holds one shared DisplayMetrics and converts dp to whole pixels with it; init must run with a
 * Context before getMetrics or DpiToPixel are used.
 */
package com.tallador.data.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * Display metrics and dp to pixel conversion.
 * Singleton
 *
 */
public class DimensionUtils {
	private static final DimensionUtils self = new DimensionUtils();
	private DisplayMetrics mMetrics;

	public static DimensionUtils getInstance(){
		return self;
	}

	public void init(Context context){
		mMetrics = context.getResources().getDisplayMetrics();
	}

	public DisplayMetrics getMetrics(){
		return mMetrics;
	}

	/**
	 * Rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5, returned as 5.
	 */
	public int DpiToPixel(float dp){
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, mMetrics));
	}
}
