package com.tallador.data.utils;

import android.graphics.Typeface;

/**
 * Store Typeface for this Application.
 *
 */
public class UniFont {
	/**
	 * Both are null until assigned, so readers must handle null.
	 */
	static public Typeface Gotham = null;
	static public Typeface mona = null;
}
