/*
 * Renders section headers and LocationItem rows from the location_item layout, which contains both
 * a section part and an item part. getView inflates that layout only when no view is recycled,
 * caching the children in a WrapHolder tag. When the attached activity is a LoginedActivity, it
 * recolours the row at that point. On each bind, reLayout shows the matching part and fills it. A
 * click listener on the item part forwards the row position to the inherited listener.
 */
package com.tallador.adpaters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tallador.activities.LoginedActivity;
import com.tallador.activities.R;
import com.tallador.data.item.BaseItem;
import com.tallador.data.item.LocationItem;
import com.tallador.data.item.SectionItem;
import com.tallador.data.utils.UniFont;

import java.util.ArrayList;

public class LocationListAdapter extends UniAbstractAdapter {

	public LocationListAdapter(Activity attachActivity,
			ArrayList<BaseItem> items) {
		super(attachActivity, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final int pos = position;
		BaseItem bi = m_items.get(position);
    	WrapHolder wrapHolder = null;
    	
    	if (convertView == null) {
    		
    		convertView = attachActivity.getLayoutInflater().inflate(
    				R.layout.location_item, null, true);
    		
    		convertView.setOnClickListener(null);
    		convertView.setOnLongClickListener(null);
    		// This runs after setOnLongClickListener, which marks a view long-clickable, so the
    		// row ends up not long-clickable.
    		convertView.setLongClickable(false);
    		
    		wrapHolder = new WrapHolder();
    		wrapHolder.section = convertView.findViewById(R.id.locationSectionLayout);
    		wrapHolder.item = convertView.findViewById(R.id.locationItemLayout);
    		
    		wrapHolder.locationSection = (TextView)wrapHolder.section.findViewById(R.id.locationSection);
    		wrapHolder.locationItemTitle = (TextView)wrapHolder.item.findViewById(R.id.locationItemTitle);
    		wrapHolder.locationItemDescr = (TextView)wrapHolder.item.findViewById(R.id.locationItemDescr);
    		
    		if(UniFont.mona!=null){
    			
    			wrapHolder.locationSection.setTypeface(UniFont.mona);
    			wrapHolder.locationItemTitle.setTypeface(UniFont.mona);
    			wrapHolder.locationItemDescr.setTypeface(UniFont.mona);
    		}
    		
    		// Colours are applied only at inflation. Recycled views keep them, which is consistent
    		// because the colours depend only on the activity, not on the row.
    		if( attachActivity instanceof LoginedActivity ){
    			
    			wrapHolder.item.setBackgroundColor(attachActivity.getResources().getColor(R.color.item_bg_color_logined));
				wrapHolder.locationSection.setTextColor(attachActivity.getResources().getColor(R.color.item_color1)); 
		    	wrapHolder.locationItemTitle.setTextColor(attachActivity.getResources().getColor(R.color.item_color2)); 
		    	wrapHolder.locationItemDescr.setTextColor(attachActivity.getResources().getColor(R.color.location_item_descr_color_logined));
				
			}
    		
    		convertView.setTag(wrapHolder);
    	} else {
    		wrapHolder = (WrapHolder) convertView.getTag();
    	}

    	wrapHolder.item.setOnClickListener(null);
		if (bi.isSection()) {
			
			wrapHolder.reLayout(WrapHolder.WrapHolderType.SECTION);
			
			SectionItem si = (SectionItem)bi;
			wrapHolder.locationSection.setText(si.getTitle());

		} else {
			
			wrapHolder.reLayout(WrapHolder.WrapHolderType.ITEM);
			// Every non-section entry must be a LocationItem, or this cast throws
			// ClassCastException.
			LocationItem li = (LocationItem)bi;
			wrapHolder.locationItemTitle.setText(li.getTitle());
			wrapHolder.locationItemDescr.setText(li.getDescr());
		}
		
		// Attached for both kinds of entry, but section rows hide the item layout, so only item
		// rows can be tapped through it. The final pos copy lets the anonymous class read the
		// position, and rebuilding the listener each time keeps recycled views reporting their
		// current position.
		wrapHolder.item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if( listener != null ){
					listener.onItemClick(pos);
				}		
			}
		});

		return convertView;
	}
	
	private static class WrapHolder {

		private View item;
		private View section;
		
		private TextView locationSection;
		private TextView locationItemTitle;
		private TextView locationItemDescr;
		
		private enum WrapHolderType { SECTION, ITEM };

		/**
		 * Hides the unused part with GONE rather than INVISIBLE, so it takes no space in the row.
		 */
		private void reLayout(WrapHolderType type) {

			if (type == WrapHolderType.SECTION) {
				
				section.setVisibility(View.VISIBLE);
				item.setVisibility(View.GONE);
				
			} else {
				
				section.setVisibility(View.GONE);
				item.setVisibility(View.VISIBLE);
			}
		}

	};

}
