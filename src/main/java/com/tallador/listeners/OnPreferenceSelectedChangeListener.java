/*
 * Extends the item click callback with a notice carrying a position and its new checked state.
 */
package com.tallador.listeners;

public interface OnPreferenceSelectedChangeListener extends OnItemsClickListener {

	void onSelectedChange(int position, boolean isChecked);
}
