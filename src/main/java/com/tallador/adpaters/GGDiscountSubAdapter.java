/*
 * Renders discount details grouped under section headings, using one layout whose section part or
 * item part is shown depending on the entry. Section entries fill the heading text. Other entries
 * are read as GGDiscountItem.GGItem and fill the percent, time, SMS and amount fields, with the
 * amount suffixed by a string resource. Views are looked up and styled once per inflated row and
 * cached in the row's tag, and each bind attaches a fresh click listener to the button that
 * reports the row position to the inherited listener.
 */
package com.tallador.adpaters;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.tallador.activities.LoginedActivity;
import com.tallador.activities.R;
import com.tallador.data.item.BaseItem;
import com.tallador.data.item.GGDiscountItem;
import com.tallador.data.item.SectionItem;
import com.tallador.data.utils.UniFont;

import java.util.ArrayList;

public class GGDiscountSubAdapter extends UniAbstractAdapter {
	public GGDiscountSubAdapter(Activity attachActivity,
			ArrayList<BaseItem> items) {
		super(attachActivity, items);
	}

	private static class WrapHolder {
		View section;
		View item;

		TextView ggServiceSubSection;

		TextView ggDiscountPercent;
		TextView ggTimeSheet;
		TextView ggSMS;
		TextView ggAmount;

		private static enum WrapHolderType {
			SECTION, ITEM
		}

		/**
		 * Exactly one part is visible per row; GONE keeps the hidden part out of layout.
		 */
		private void reLayout(WrapHolderType wrapHolderType) {
			if (wrapHolderType == WrapHolderType.SECTION) {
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
		if (convertView == null) {
			convertView = attachActivity.getLayoutInflater().inflate(
					R.layout.gg_service_sub_item, null, true);
			convertView.setOnClickListener(null);
			convertView.setOnLongClickListener(null);
			convertView.setLongClickable(false);
			wrapHolder = new WrapHolder();
			wrapHolder.section = convertView
					.findViewById(R.id.ggServiceSection);
			wrapHolder.item = convertView.findViewById(R.id.ggServiceItem);
			wrapHolder.ggServiceSubSection = (TextView) wrapHolder.section
					.findViewById(R.id.ggServiceSubSection);
			wrapHolder.ggDiscountPercent = (TextView) wrapHolder.item
					.findViewById(R.id.ggDiscountPercent);
			wrapHolder.ggTimeSheet = (TextView) wrapHolder.item
					.findViewById(R.id.ggTimeSheet);
			wrapHolder.ggSMS = (TextView) wrapHolder.item
					.findViewById(R.id.ggSMS);
			// The SMS line is hidden once at inflation and not shown again here, so the text set
			// during binding stays invisible.
			wrapHolder.ggSMS.setVisibility(View.GONE);
			wrapHolder.ggAmount = (TextView) wrapHolder.item
					.findViewById(R.id.ggAmount);
			Button ggDiscountAbax = (Button) wrapHolder.item
					.findViewById(R.id.ggDiscountAbax);
			if (UniFont.mona != null) {
				wrapHolder.ggServiceSubSection.setTypeface(UniFont.mona);
				wrapHolder.ggDiscountPercent.setTypeface(UniFont.mona);
				wrapHolder.ggTimeSheet.setTypeface(UniFont.mona);
				wrapHolder.ggSMS.setTypeface(UniFont.mona);
				// Only the amount is drawn in the bold style of the same typeface.
				wrapHolder.ggAmount.setTypeface(UniFont.mona, Typeface.BOLD);
				ggDiscountAbax.setTypeface(UniFont.mona);
			}
			// Only LoginedActivity hosts get these colors; in other activities the colors from the
			// layout resource remain.
			if (attachActivity instanceof LoginedActivity) {
				wrapHolder.item.setBackgroundColor(attachActivity.getResources()
						.getColor(R.color.item_bg_color_logined));
				wrapHolder.ggServiceSubSection
						.setTextColor(attachActivity.getResources().getColor(
								R.color.item_color1));
				wrapHolder.ggDiscountPercent.setTextColor(attachActivity
						.getResources().getColor(R.color.item_color4));
				wrapHolder.ggTimeSheet.setTextColor(attachActivity
						.getResources().getColor(R.color.item_color2));
				wrapHolder.ggSMS.setTextColor(attachActivity.getResources()
						.getColor(
								R.color.gg_service_sub_sms_color_logined));
				wrapHolder.ggAmount.setTextColor(attachActivity.getResources()
						.getColor(
								R.color.gg_service_sub_amount_color_logined));
			} 
			convertView.setTag(wrapHolder);
		} else {
			wrapHolder = (WrapHolder) convertView.getTag();
		}

		// The button is looked up on every bind rather than cached in the holder, and its listener
		// is replaced each time so the reported position follows recycling. The listener is also
		// set on section rows, but there the item part holding the button is GONE.
		Button ggDiscountAbax = (Button) wrapHolder.item
				.findViewById(R.id.ggDiscountAbax);
		ggDiscountAbax.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onItemClick(position);
				}
			}
		});

		if (bi.isSection()) {
			wrapHolder.reLayout(WrapHolder.WrapHolderType.SECTION);
			SectionItem si = (SectionItem) bi;
			wrapHolder.ggServiceSubSection.setText(si.getTitle());
		} else {
			wrapHolder.reLayout(WrapHolder.WrapHolderType.ITEM);
			GGDiscountItem.GGItem ggi = (GGDiscountItem.GGItem) bi;
			// For example, a percent of 15 shows as "15%", and an sms value of 20 shows as "SMS
			// 20".
			wrapHolder.ggDiscountPercent.setText(ggi.getPercent() + "%");
			wrapHolder.ggTimeSheet.setText(ggi.getTime());
			wrapHolder.ggSMS.setText("SMS " + ggi.getSms());
			// The amount is followed directly by the R.string.gg text, with no separator added
			// here.
			wrapHolder.ggAmount
					.setText(ggi.getAmount()
							+ this.attachActivity.getResources().getString(
									R.string.gg));
		}
		return convertView;
	}
}
