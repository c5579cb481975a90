/*
 * Renders section headers and MyInfoItem rows from the myinfo_item layout, which contains both a
 * section part and an item part. getView inflates that layout only when no view is recycled,
 * caching every text view in a ViewHolder tag. reLayout then shows the part that matches the
 * entry. A section shows a title and two subtitles. An item shows a title, a subtitle and info
 * text. A MyInfoExItem also shows a second info line and a progress bar. Only item rows get a
 * click listener, which forwards the position to the inherited listener.
 */
package com.tallador.adpaters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tallador.activities.R;
import com.tallador.data.item.BaseItem;
import com.tallador.data.item.MyInfoExItem;
import com.tallador.data.item.MyInfoItem;
import com.tallador.data.item.SectionItem;
import com.tallador.data.utils.UniFont;

import java.util.ArrayList;

public class MyInfoListAdapter extends UniAbstractAdapter {

	public MyInfoListAdapter(Activity attachActivity,
			ArrayList<BaseItem> items) {
		super(attachActivity, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Without an activity there is no layout inflater, so no view is built and null is
		// returned.
		if( null == attachActivity )
			return null;

		final int pos = position; 
		BaseItem bi = m_items.get(position);
    	ViewHolder viewHolder = null;
    	
    	if (convertView == null) {
    		
    		convertView = attachActivity.getLayoutInflater().inflate(
    				R.layout.myinfo_item, null, true);
    		
    		convertView.setOnClickListener(null);
    		convertView.setOnLongClickListener(null);
    		// This runs after setOnLongClickListener, which marks a view long-clickable, so the
    		// row ends up not long-clickable.
    		convertView.setLongClickable(false);
    		
    		viewHolder = new ViewHolder();
    		
    		viewHolder.section = convertView.findViewById(R.id.sectionLayout);
    		viewHolder.item = convertView.findViewById(R.id.miitemLayout);
    		
    		viewHolder.sectionTitle = (TextView)viewHolder.section.findViewById(R.id.sectionTitle);
    		viewHolder.sectionSubTitle1 = (TextView)viewHolder.section.findViewById(R.id.sectionSubTitle1);
    		viewHolder.sectionSubTitle2 = (TextView)viewHolder.section.findViewById(R.id.sectionSubTitle2);
    		viewHolder.title = (TextView)viewHolder.item.findViewById(R.id.title);
    		viewHolder.subTitle = (TextView)viewHolder.item.findViewById(R.id.subTitle);
    		viewHolder.info1 = (TextView)viewHolder.item.findViewById(R.id.info1);
    		viewHolder.info2 = (TextView)viewHolder.item.findViewById(R.id.info2);
			
			if(UniFont.mona!=null){
				
				viewHolder.sectionTitle.setTypeface(UniFont.mona);
				viewHolder.sectionSubTitle1.setTypeface(UniFont.mona);
				viewHolder.sectionSubTitle2.setTypeface(UniFont.mona);
				viewHolder.title.setTypeface(UniFont.mona);
				viewHolder.subTitle.setTypeface(UniFont.mona);
				viewHolder.info1.setTypeface(UniFont.mona);
				viewHolder.info2.setTypeface(UniFont.mona);
			}
    		
    		convertView.setTag(viewHolder);
    	} else {
    		viewHolder = (ViewHolder) convertView.getTag();
    	}

    	// Cleared on every bind, and only item rows get a new listener below. A view that last
    	// showed an item therefore keeps no listener once it shows a section.
    	viewHolder.item.setOnClickListener(null);
		if (bi.isSection()) {
			
			viewHolder.reLayout(ViewHolder.ViewHolderType.SECTION);
			
			SectionItem si = (SectionItem)bi;
			viewHolder.sectionTitle.setText(si.getTitle());
			viewHolder.sectionSubTitle1.setText(si.getSubTitle1());
			viewHolder.sectionSubTitle2.setText(si.getSubTitle2());

		} else {
			
			viewHolder.reLayout(ViewHolder.ViewHolderType.ITEM);
			// Every non-section entry must be a MyInfoItem, or this cast throws
			// ClassCastException.
			MyInfoItem mii = (MyInfoItem)bi;
			viewHolder.title.setText(mii.getTitle());
			viewHolder.subTitle.setText(mii.getSubTitle());
			viewHolder.info1.setText(mii.getInfoStr1());
			
			// Whether the progress block is shown is decided on every bind, so a recycled row
			// shows it only for a MyInfoExItem.
			if( mii instanceof MyInfoExItem ){
				
				MyInfoExItem mixi = (MyInfoExItem)mii;
				// The progress views are looked up on each bind rather than cached in the holder.
				viewHolder.item.findViewById(R.id.progressbarLayout).setVisibility(View.VISIBLE);
				ProgressBar progress = (ProgressBar)viewHolder.item.findViewById(R.id.progress);
				viewHolder.info2.setText(mixi.getInfoStr2());
				// Cast to int because setProgress takes an int. If the value is floating-point,
				// its fraction is dropped; for example, 42.9 becomes 42.
				progress.setProgress((int)mixi.getProgressValue());
				
			}else{
				
				viewHolder.item.findViewById(R.id.progressbarLayout).setVisibility(View.GONE);
			}
			
			// The final pos copy lets this anonymous class read the position. Building a new
			// listener on every bind keeps recycled rows reporting their current position.
			viewHolder.item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if( listener != null ){
						listener.onItemClick(pos);
					}		
				}
			});
		}

		return convertView;
	}
	
	private static class ViewHolder {

		private View item;
		private View section;
		
		private TextView sectionTitle;
		private TextView sectionSubTitle1;
		private TextView sectionSubTitle2;
		
		private TextView title;
		private TextView subTitle;
		private TextView info1;
		private TextView info2;
		
		private enum ViewHolderType { SECTION, ITEM };

		/**
		 * Hides the unused part with GONE rather than INVISIBLE, so it takes no space in the row.
		 */
		private void reLayout(ViewHolderType type) {

			if (type == ViewHolderType.SECTION) {
				
				section.setVisibility(View.VISIBLE);
				item.setVisibility(View.GONE);
				
			} else {
				
				section.setVisibility(View.GONE);
				item.setVisibility(View.VISIBLE);
			}
		}

	};

}
