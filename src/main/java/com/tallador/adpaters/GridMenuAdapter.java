/*
 * Binds each data map to a grid cell through SimpleAdapter and makes a click anywhere on the cell
 * report that cell's position to an optional OnItemsClickListener.
 */
package com.tallador.adpaters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import com.tallador.listeners.OnItemsClickListener;

import java.util.List;
import java.util.Map;

/**
 * Menu grid of the logined screen: SimpleAdapter binds the icon and the title,
 * a click on a cell calls OnItemsClickListener.onItemClick(position).
 *
 */
public class GridMenuAdapter extends SimpleAdapter {
	/**
	 * Stays null until setOnItemsClickListener is called; until then clicks do nothing.
	 */
	private OnItemsClickListener listener = null;

	public GridMenuAdapter(Context context, List<? extends Map<String, ?>> data,
			int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
	}

	public void setOnItemsClickListener(OnItemsClickListener listener){
		this.listener = listener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Captured as final for the handler; since views are recycled, a new handler is set on
		// every call so a reused view reports its current position.
		final int pos = position;
		View v = super.getView(position, convertView, parent);
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Read at click time, so a listener set after the cells were built still gets
				// clicks.
				if( listener != null ){
					listener.onItemClick(pos);
				}
			}
		});
		return v;
	}
}
