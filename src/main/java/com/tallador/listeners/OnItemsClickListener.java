/*
 * Single-method callback that reports a click by the clicked item's position.
 */
package com.tallador.listeners;

public interface OnItemsClickListener {

	void onItemClick(int position);
}
