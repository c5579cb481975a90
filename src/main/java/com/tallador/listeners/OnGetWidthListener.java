/*
 * Callback that delivers a width together with whether it belongs to the Front or Back view.
 */
package com.tallador.listeners;

public interface OnGetWidthListener {

	public static enum ViewType {
		Front, Back;
	}

	void onGetWidth(ViewType viewType, int width);
}
