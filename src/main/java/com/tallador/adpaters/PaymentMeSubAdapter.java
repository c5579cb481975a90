/*
 * Fills rows with either a section header carrying a title and two subtitles, or an entry line
 * that shows a titled amount for a PaymentInvoiceItem.PayItem or text alone for a SimpleItem. Each
 * row is created once, its views cached in a WrapHolder tag and reused for recycled rows, with
 * reLayout switching between header and entry parts. No click listener is attached to rows here.
 */
package com.tallador.adpaters;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tallador.activities.R;
import com.tallador.data.item.BaseItem;
import com.tallador.data.item.PaymentInvoiceItem;
import com.tallador.data.item.SectionItem;
import com.tallador.data.item.SimpleItem;
import com.tallador.data.utils.UniFont;
import com.tallador.data.utils.Utils;

import java.util.ArrayList;

public class PaymentMeSubAdapter extends UniAbstractAdapter {

	public PaymentMeSubAdapter(Activity attachActivity,
			ArrayList<BaseItem> items) {
		super(attachActivity, items);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		BaseItem bi = m_items.get(position);
		WrapHolder wrapHolder;

		if (convertView == null) {
			// convertView itself is reassigned and later returned, so the same variable serves
			// both new and recycled rows.
			convertView = attachActivity.getLayoutInflater().inflate(R.layout.payment_me_sub_item, null, true);
			convertView.setOnClickListener(null);
			convertView.setOnLongClickListener(null);
			convertView.setLongClickable(false);

			wrapHolder = new WrapHolder();
			wrapHolder.section = convertView.findViewById(R.id.paymentMeSubSectionlayout);
			wrapHolder.item = convertView.findViewById(R.id.paymentMeSubItemlayout);
			wrapHolder.paymentMeSubSectionTitle = (TextView) wrapHolder.section.findViewById(R.id.paymentMeSubSectionTitle);
			wrapHolder.paymentMeSubSectionDate = (TextView) wrapHolder.section.findViewById(R.id.paymentMeSubSectionDate);
			wrapHolder.paymentMeSubSectionAmount = (TextView) wrapHolder.section.findViewById(R.id.paymentMeSubSectionAmount);
			
			wrapHolder.paymentMeSubItemTitle = (TextView) wrapHolder.item.findViewById(R.id.paymentMeSubItemTitle);
			wrapHolder.paymentMeSubItemAmount = (TextView) wrapHolder.item.findViewById(R.id.paymentMeSubItemAmount);
			
			if (UniFont.mona != null) {
				wrapHolder.paymentMeSubSectionTitle.setTypeface(UniFont.mona);
				wrapHolder.paymentMeSubSectionDate.setTypeface(UniFont.mona);
				// The section amount uses the bold style of UniFont.mona; the other text views use
				// its normal style.
				wrapHolder.paymentMeSubSectionAmount.setTypeface(UniFont.mona,Typeface.BOLD);
				wrapHolder.paymentMeSubItemTitle.setTypeface(UniFont.mona);
				wrapHolder.paymentMeSubItemAmount.setTypeface(UniFont.mona);
			}
			convertView.setTag(wrapHolder);
		} else {
			wrapHolder = (WrapHolder) convertView.getTag();

		}

		if (bi.isSection()) {

			wrapHolder.reLayout(WrapHolder.WrapHolderType.SECTION);
			
			SectionItem si = (SectionItem) bi;
			wrapHolder.paymentMeSubSectionTitle.setText(si.getTitle());
			// The section's first and second subtitles fill the date and amount fields
			// respectively.
			wrapHolder.paymentMeSubSectionDate.setText(si.getSubTitle1());
			wrapHolder.paymentMeSubSectionAmount.setText(si.getSubTitle2());

		} else {

			wrapHolder.reLayout(WrapHolder.WrapHolderType.ITEM);
			// Reset to VISIBLE on every entry bind because a SimpleItem row hides it and a
			// recycled row may arrive with it hidden.
			wrapHolder.paymentMeSubItemAmount.setVisibility(View.VISIBLE);

			// Types are tested with instanceof rather than cast; an entry of neither type leaves
			// the title and amount from the row's previous use.
			if(bi instanceof PaymentInvoiceItem.PayItem){
				PaymentInvoiceItem.PayItem piipi = (PaymentInvoiceItem.PayItem)bi;
				wrapHolder.paymentMeSubItemTitle.setText(piipi.getTitle());
				// The amount is prefixed with the R.string.Tug resource and cast to int before
				// comma formatting.
				wrapHolder.paymentMeSubItemAmount.setText(attachActivity.getResources().getString(R.string.Tug) + Utils.convertToStringWithComma((int)piipi.getAmount()));
			}
			else if(bi instanceof SimpleItem){
				SimpleItem si = (SimpleItem)bi;
				wrapHolder.paymentMeSubItemTitle.setText(si.getText());
				wrapHolder.paymentMeSubItemAmount.setVisibility(View.GONE);
			}
		}

		return convertView;
	}

	private static class WrapHolder {

		View section;
		View item;

		TextView paymentMeSubSectionTitle;
		TextView paymentMeSubSectionDate;
		TextView paymentMeSubSectionAmount;
		
		TextView paymentMeSubItemTitle;
		TextView paymentMeSubItemAmount;
		
		/**
		 * Hides the unused part with GONE so a header row and an entry row each take only their
		 * own height.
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

		private static enum WrapHolderType {
			SECTION, ITEM
		}

	}

}
