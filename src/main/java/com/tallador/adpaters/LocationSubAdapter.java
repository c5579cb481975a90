/*
 * Shows LocationItem.Time entries as a days label and a bold hours label, reusing inflated views
 * through a ViewHolder stored as the tag. When the attached activity is a LoginedActivity, the
 * background and days colour are set at inflation. Entries of any other type are logged, and the
 * row is returned without new text.
 */
package com.tallador.adpaters;

import android.app.Activity;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tallador.activities.LoginedActivity;
import com.tallador.activities.R;
import com.tallador.data.item.BaseItem;
import com.tallador.data.item.LocationItem;
import com.tallador.data.utils.UniFont;

import java.util.ArrayList;

public class LocationSubAdapter extends UniAbstractAdapter {

	public LocationSubAdapter(Activity attachActivity,
			ArrayList<BaseItem> items) {
		super(attachActivity, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		BaseItem bi = m_items.get(position);
		final ViewHolder viewHolder;
		
		if (convertView == null) {

			convertView = attachActivity.getLayoutInflater().inflate(
					R.layout.location_sub_item, null, true);
			convertView.setOnClickListener(null);
			convertView.setOnLongClickListener(null);
			convertView.setLongClickable(false);
			
			viewHolder = new ViewHolder();
			
			viewHolder.timeDays = (TextView)convertView.findViewById(R.id.timeSheetDays);
    		viewHolder.timeHours = (TextView)convertView.findViewById(R.id.timeSheetHours);
    		
    		if(UniFont.mona!=null){
    			
    			viewHolder.timeDays.setTypeface(UniFont.mona);
    			// Hours use the bold style of the same font, setting them apart from the plain
    			// days label.
    			viewHolder.timeHours.setTypeface(UniFont.mona,Typeface.BOLD);
    		}
    		
    		if( attachActivity instanceof LoginedActivity ){
    			
    			convertView.setBackgroundColor(attachActivity.getResources().getColor(R.color.item_bg_color_logined));
    			viewHolder.timeDays.setTextColor(attachActivity.getResources().getColor(R.color.item_color1));
				
			}
			
			convertView.setTag( viewHolder );

		} else {

			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		// A non-Time entry throws ClassCastException here. It is caught so the list keeps
		// rendering, and the row shows the text it last held, or the layout's defaults for a
		// freshly inflated view.
		try {

			LocationItem.Time time = (LocationItem.Time)bi;
			viewHolder.timeDays.setText(time.getDays());
			viewHolder.timeHours.setText(time.getHours()); 

		} catch (ClassCastException e) {
			Log.d("LocationSubAdapter", "item must be instance of LocationItem");
		}

		return convertView;
	}
	
	/**
	 * Filled once at inflation and reused for every later bind of the same view.
	 */
	private static class ViewHolder {

		TextView timeDays;
		TextView timeHours;
    }

}
