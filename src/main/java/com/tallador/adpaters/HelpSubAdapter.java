/*
 * Renders a mixed list of section headers and VasItem rows from the help_sub_item layout, which
 * contains both a section part and an item part. getView reuses the WrapHolder kept as the view's
 * tag, then reLayout shows only the part that matches the entry. A VasItem row shows its title,
 * checked according to isOn, and its detail text beneath.
 */
package com.tallador.adpaters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.tallador.activities.R;
import com.tallador.data.item.BaseItem;
import com.tallador.data.item.SectionItem;
import com.tallador.data.item.VasItem;
import com.tallador.data.utils.UniFont;

import java.util.List;

public class HelpSubAdapter extends UniAbstractAdapter {

	public HelpSubAdapter(Activity attachActivity, List<BaseItem> items) {
		super(attachActivity, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		BaseItem bi = m_items.get(position);
    	WrapHolder wrapHolder = null;
    	
    	if (convertView == null) {
    		
    		convertView = attachActivity.getLayoutInflater().inflate(
    				R.layout.help_sub_item, null, true);
    		
    		wrapHolder = new WrapHolder();
    		wrapHolder.section = convertView.findViewById(R.id.sectionLayout);
    		wrapHolder.item = convertView.findViewById(R.id.itemLayout);
    		
    		wrapHolder.sectionTitle = (TextView)convertView.findViewById(R.id.sectionTitle);
    		wrapHolder.itemTitle = (CheckedTextView)convertView.findViewById(R.id.itemTitle);
    		wrapHolder.itemDetail = (TextView)convertView.findViewById(R.id.itemDetail);
    		
    		if(UniFont.mona!=null){
    			
    			wrapHolder.sectionTitle.setTypeface(UniFont.mona);
    			wrapHolder.itemTitle.setTypeface(UniFont.mona);
    			wrapHolder.itemDetail.setTypeface(UniFont.mona);
    		}
    		
    		convertView.setTag(wrapHolder);
    	} else {
    		wrapHolder = (WrapHolder) convertView.getTag();
    	}

		// isSection decides the cast, so a section entry must be a SectionItem or the cast throws
		// ClassCastException.
		if (bi.isSection()) {
			
			wrapHolder.reLayout(WrapHolder.WrapHolderType.SECTION);
			
			SectionItem si = (SectionItem)bi;
			wrapHolder.sectionTitle.setText(si.getTitle());

		} else {
			
			wrapHolder.reLayout(WrapHolder.WrapHolderType.ITEM);
			
			if(bi instanceof VasItem){
				
				VasItem vi = (VasItem)bi;
				wrapHolder.itemTitle.setText(vi.getTitle());
				// The checked state mirrors isOn on every bind, so a recycled row never keeps the
				// previous row's check mark.
				wrapHolder.itemTitle.setChecked(vi.isOn());
				// Title, check and detail are all rewritten here, so nothing from a recycled
				// VasItem row carries over.
				wrapHolder.itemDetail.setText(vi.getDetail());
			}

		}

		return convertView;
	}
	
	private static class WrapHolder {

		private View item;
		private View section;
		private TextView sectionTitle;
		private CheckedTextView itemTitle;
		private TextView itemDetail;
		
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
