/*
 * Binds a mixed list of section headers and payment entries to rows of one inflated layout that
 * holds both a header part and an entry part. getView inflates a row once, caches its child views
 * in a WrapHolder stored as the view's tag, and on each bind shows one part via reLayout before
 * filling it from the matching item type. Taps on the entry part reach the listener inherited from
 * UniAbstractAdapter with the row position.
 */
package com.tallador.adpaters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tallador.activities.R;
import com.tallador.data.item.BaseItem;
import com.tallador.data.item.PaymentHistoryItem;
import com.tallador.data.item.SectionItem;
import com.tallador.data.utils.UniFont;
import com.tallador.data.utils.Utils;

import java.util.ArrayList;

public class PaymentHistoryAdapter extends UniAbstractAdapter{

	public PaymentHistoryAdapter(Activity attachActivity,
			ArrayList<BaseItem> items) {
		super(attachActivity, items);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View returnView;
		BaseItem bi = m_items.get(position);
		WrapHolder wrapHolder;

		// A null convertView means there is no recycled row, so the lookups and typeface setup
		// below run once per created row; recycled rows reuse the holder stored in the tag.
		if (convertView == null) {
			returnView = attachActivity.getLayoutInflater().inflate(R.layout.payment_history_item, null, true);
		
			returnView.setOnClickListener(null);
			returnView.setOnLongClickListener(null);
			returnView.setLongClickable(false);

			wrapHolder = new WrapHolder();
			wrapHolder.section = returnView.findViewById(R.id.historySectionlayout);
			wrapHolder.item = returnView.findViewById(R.id.historyItemLayout);
			wrapHolder.historySection = (TextView) wrapHolder.section.findViewById(R.id.historySection);
			wrapHolder.paymentAmount = (TextView) wrapHolder.item.findViewById(R.id.paymentAmount);
			wrapHolder.paymentDate = (TextView) wrapHolder.item.findViewById(R.id.paymentDate);

			// UniFont.mona may be null, in which case the layout's own typefaces are kept.
			if (UniFont.mona != null) {
				wrapHolder.historySection.setTypeface(UniFont.mona);
				wrapHolder.paymentAmount.setTypeface(UniFont.mona);
				wrapHolder.paymentDate.setTypeface(UniFont.mona);
			}
			returnView.setTag(wrapHolder);
		}
		else {
			returnView = convertView;
			wrapHolder = (WrapHolder) convertView.getTag();
		}

		// Items reporting isSection are cast to SectionItem, all others to PaymentHistoryItem; an
		// item of any other type would throw a ClassCastException here.
		if (bi.isSection()) {
			wrapHolder.reLayout(WrapHolder.WrapHolderType.SECTION);

			SectionItem si = (SectionItem) bi;
			wrapHolder.historySection.setText(si.getTitle());

		} else {
			wrapHolder.reLayout(WrapHolder.WrapHolderType.ITEM);

			PaymentHistoryItem phi = (PaymentHistoryItem) bi;
			// The amount is cast to int before Utils.convertToStringWithComma formats it, so any
			// fractional part is dropped.
			wrapHolder.paymentAmount.setText(Utils.convertToStringWithComma((int)phi.getAmount()));
			wrapHolder.paymentDate.setText(phi.getPaidDate());

		}
		final int pos = position;
		// A new listener is set on every bind and replaces the one from the row's previous
		// position, so a recycled row reports its current position; it is also attached to the
		// hidden entry part of section rows.
		wrapHolder.item.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (listener != null) {

					listener.onItemClick(pos);
				}

			}
		});

		return returnView;
	}

	private static class WrapHolder {

		View section;
		View item;
		TextView historySection;
		TextView paymentAmount;
		TextView paymentDate;

		/**
		 * The unused part is set to GONE rather than INVISIBLE so it takes no space in the row.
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
