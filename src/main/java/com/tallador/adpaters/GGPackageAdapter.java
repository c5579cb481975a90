/*
 * Lists packages under section headings, each row built from one layout that shows either its
 * heading part or its package part. Section entries set the heading; other entries are cast to
 * GGPackageItem and fill the title plus the postpaid and prepaid validity dates. Row views are
 * found and styled once when inflated and cached in the tag. Every bind then switches visibility,
 * fills the text and attaches a click listener to the package part that passes the position to the
 * inherited listener.
 */
package com.tallador.adpaters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tallador.activities.LoginedActivity;
import com.tallador.activities.R;
import com.tallador.activities.UniActivity;
import com.tallador.data.item.BaseItem;
import com.tallador.data.item.GGPackageItem;
import com.tallador.data.item.SectionItem;
import com.tallador.data.utils.UniFont;

import java.util.ArrayList;

public class GGPackageAdapter extends UniAbstractAdapter {

	public GGPackageAdapter(Activity attachActivity, ArrayList<BaseItem> items) {
		super(attachActivity, items);
	}

	/**
	 * Holds the views of one inflated row and travels as its tag, so reuse skips the lookups.
	 */
	private static class WrapHolder {
		View section;
		View item;

		TextView ggPackageSection;
		TextView ggPackageTitle;
		TextView ggPackagePostDate;
		TextView ggPackagePreDate;

		private enum WrapHolderType {
			SECTION, ITEM
		}

		/**
		 * One part is visible at a time; GONE removes the other from layout entirely.
		 */
		private void reLayout(WrapHolderType wht) {
			if (wht == WrapHolderType.SECTION) {
				section.setVisibility(View.VISIBLE);
				item.setVisibility(View.GONE);
			} else {
				section.setVisibility(View.GONE);
				item.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final BaseItem bi = m_items.get(position);
		WrapHolder wrapHolder = null;
		// Font and colors depend only on the attached activity, so they are applied once per new
		// view and carried over when it is recycled.
		if (convertView == null) {
			convertView = attachActivity.getLayoutInflater().inflate(R.layout.gg_package_item, null, true);
			convertView.setOnClickListener(null);
			convertView.setOnLongClickListener(null);
			convertView.setLongClickable(false);
			wrapHolder = new WrapHolder();
			wrapHolder.section = convertView.findViewById(R.id.ggPackageSectionLayout);
			wrapHolder.item = convertView.findViewById(R.id.ggPackageItemlayout);
			wrapHolder.ggPackageSection = (TextView) wrapHolder.section.findViewById(R.id.ggPackageSection);
			wrapHolder.ggPackageTitle = (TextView) wrapHolder.item.findViewById(R.id.ggPackageTitle);
			wrapHolder.ggPackagePostDate = (TextView) wrapHolder.item.findViewById(R.id.ggPackagePostDate);
			wrapHolder.ggPackagePreDate = (TextView) wrapHolder.item.findViewById(R.id.ggPackagePreDate);
			if (UniFont.mona != null) {
				wrapHolder.ggPackageSection.setTypeface(UniFont.mona);
				wrapHolder.ggPackageTitle.setTypeface(UniFont.mona);
				wrapHolder.ggPackagePostDate.setTypeface(UniFont.mona);
				wrapHolder.ggPackagePreDate.setTypeface(UniFont.mona);
			}
			// The LoginedActivity check runs first, so it wins for any activity matching both
			// types; an activity that is neither keeps the colors declared in the layout.
			if (attachActivity instanceof LoginedActivity) {
				wrapHolder.item.setBackgroundColor(attachActivity.getResources().getColor(R.color.item_bg_color_logined));
				wrapHolder.ggPackageSection.setTextColor(attachActivity.getResources().getColor(R.color.item_color1));
				wrapHolder.ggPackageTitle.setTextColor(attachActivity.getResources().getColor(R.color.item_color2));
				wrapHolder.ggPackagePostDate.setTextColor(attachActivity.getResources().getColor(R.color.gg_package_item_date_color_logined));
				// Both date fields share one color in each branch.
				wrapHolder.ggPackagePreDate.setTextColor(attachActivity.getResources().getColor(R.color.gg_package_item_date_color_logined));
			} else if (attachActivity instanceof UniActivity) {
				wrapHolder.item.setBackgroundColor(attachActivity.getResources().getColor(R.color.item_bg_color));
				wrapHolder.ggPackageSection.setTextColor(attachActivity.getResources().getColor(R.color.gg_package_section_color));
				wrapHolder.ggPackageTitle.setTextColor(attachActivity.getResources().getColor(R.color.item_color3));
				wrapHolder.ggPackagePostDate.setTextColor(attachActivity.getResources().getColor(R.color.gg_package_item_date_color));
				wrapHolder.ggPackagePreDate.setTextColor(attachActivity.getResources().getColor(R.color.gg_package_item_date_color));
			}
			convertView.setTag(wrapHolder);
		} else {
			wrapHolder = (WrapHolder) convertView.getTag();
		}
		if (bi.isSection()) {
			wrapHolder.reLayout(WrapHolder.WrapHolderType.SECTION);
			SectionItem si = (SectionItem) bi;
			wrapHolder.ggPackageSection.setText(si.getTitle());
		} else {
			wrapHolder.reLayout(WrapHolder.WrapHolderType.ITEM);
			// Every non-section entry must be a GGPackageItem for this cast to succeed.
			GGPackageItem pi = (GGPackageItem) bi;
			wrapHolder.ggPackageTitle.setText(pi.getTitle());
			wrapHolder.ggPackagePostDate.setText(pi.getPostpaid_valid_date());
			wrapHolder.ggPackagePreDate.setText(pi.getPrepaid_valid_date());
		}
		// Set on every bind, including section rows, where the item part is GONE and cannot be
		// tapped, so a recycled row reports its current position.
		wrapHolder.item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onItemClick(position);
				}
			}
		});
		return convertView;
	}
}
