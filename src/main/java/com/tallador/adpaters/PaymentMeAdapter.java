/*
 * Shows a list of section headers and payment entries whose entry rows take one of two forms,
 * chosen by the isPostPaidUser flag of LoginInfo: post-paid rows are filled from
 * PaymentInvoiceItem, other rows from PaymentCardItem with a card image. getView inflates a row
 * once, keeps its child views in a WrapHolder tag, then calls reLayout to pick header or entry and
 * showLayout to pick the post-paid or pre-paid part. Card images go through the Universal Image
 * Loader singleton with options built once in the constructor. Taps on the entry part are passed
 * by position to the inherited listener.
 */
package com.tallador.adpaters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallador.activities.R;
import com.tallador.data.item.BaseItem;
import com.tallador.data.item.PaymentCardItem;
import com.tallador.data.item.PaymentInvoiceItem;
import com.tallador.data.item.SectionItem;
import com.tallador.data.utils.LoginInfo;
import com.tallador.data.utils.UniFont;
import com.tallador.data.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

public class PaymentMeAdapter extends UniAbstractAdapter {

	/**
	 * Corner radius handed to RoundedBitmapDisplayer, so card images are drawn with rounded
	 * corners.
	 */
	private static final int CORNER_ROUND = 13;
	private DisplayImageOptions options;
	
	public PaymentMeAdapter(Activity attachActivity, List<BaseItem> items) {
		super(attachActivity, items);

		// Shared by every row: the stub, empty-URI and error drawables cover loading, a null or
		// empty URL and failure; images are cached on disk, decoded as RGB_565 and subsampled by
		// integer factors, and resetViewBeforeLoading clears a recycled ImageView so it does not
		// keep showing the previous card while loading.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_stub)
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_error).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.considerExifParams(true).displayer(new RoundedBitmapDisplayer(CORNER_ROUND)).build();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View returnView;
		BaseItem bi = m_items.get(position);
		WrapHolder wrapHolder;

		// Both the post-paid and pre-paid views are looked up for every fresh row, since a
		// recycled row may later need either form.
		if (convertView == null) {
			returnView 
			= LayoutInflater.from(attachActivity).
				inflate(R.layout.payment_me_item, null, true);		
		
			returnView.setOnClickListener(null);
			returnView.setOnLongClickListener(null);
			returnView.setLongClickable(false);

			wrapHolder = new WrapHolder();
			wrapHolder.section = returnView.findViewById(R.id.paymentMeSectionlayout);
			wrapHolder.item = returnView.findViewById(R.id.paymentMeItemlayout);
			wrapHolder.postPaidUserLayout = wrapHolder.item.findViewById(R.id.paymentPostpaidlayout);
			wrapHolder.prePaidUserLayout = wrapHolder.item.findViewById(R.id.paymentPrepaidlayout);
			wrapHolder.paymentMeSection = (TextView) wrapHolder.section.findViewById(R.id.paymentMeSection);
			wrapHolder.paymentPostType = (TextView) wrapHolder.item.findViewById(R.id.paymentPostType);
			wrapHolder.paymentPostInvoiceDate = (TextView) wrapHolder.item.findViewById(R.id.paymentPostInvoiceDate);
			wrapHolder.paymentPostPayAmount = (TextView) wrapHolder.item.findViewById(R.id.paymentPostPayAmount);
			wrapHolder.paymentPostPayDate = (TextView) wrapHolder.item.findViewById(R.id.paymentPostPayDate);
			wrapHolder.paymentPreDesc = (TextView) wrapHolder.item.findViewById(R.id.paymentPreDesc);
			wrapHolder.paymentPreAmount = (TextView) wrapHolder.item.findViewById(R.id.paymentPreAmount);
			wrapHolder.paymentPreCard = (ImageView) wrapHolder.item.findViewById(R.id.paymentPreCard);
			wrapHolder.checkedView = (ImageView) wrapHolder.item.findViewById(R.id.checkedView);

			// checkedView and paymentPreCard are images, so only the text views get the
			// UniFont.mona typeface, and only when it is non-null.
			if (UniFont.mona != null) {
				wrapHolder.paymentMeSection.setTypeface(UniFont.mona);
				wrapHolder.paymentPostType.setTypeface(UniFont.mona);
				wrapHolder.paymentPostInvoiceDate.setTypeface(UniFont.mona);
				wrapHolder.paymentPostPayAmount.setTypeface(UniFont.mona);
				wrapHolder.paymentPostPayDate.setTypeface(UniFont.mona);
				wrapHolder.paymentPreDesc.setTypeface(UniFont.mona);
				wrapHolder.paymentPreAmount.setTypeface(UniFont.mona);
			}
			returnView.setTag(wrapHolder);
		} else {
			returnView = convertView;
			wrapHolder = (WrapHolder) convertView.getTag();
		}

		if (bi.isSection()) {

			wrapHolder.reLayout(WrapHolder.WrapHolderType.SECTION);
			
			SectionItem si = (SectionItem) bi;
			wrapHolder.paymentMeSection.setText(si.getTitle());

		} else {

			wrapHolder.reLayout(WrapHolder.WrapHolderType.ITEM);
			
			// The flag is read from the LoginInfo singleton on every bind rather than stored in
			// the adapter, so all entry rows follow the current login state.
			boolean isPostPaidUser = LoginInfo.getInstance().isPostPaidUser();
			// Runs before the fields are filled so the row shows only the part that matches the
			// cast below.
			wrapHolder.showLayout( isPostPaidUser);
			
			if(isPostPaidUser){
				// A ClassCastException here is only logged; the row keeps the part chosen above
				// with whatever text the holder held before.
				try {
					PaymentInvoiceItem pii = (PaymentInvoiceItem) bi;
					
					wrapHolder.paymentPostType.setText(pii.getType());
					// The invoice date is shown followed by a fixed suffix string.
					wrapHolder.paymentPostInvoiceDate.setText(pii.getInvoiceDate() + " сарын төлбөр");
					// The R.string.Tug resource is prepended to the amount, which is cast to int
					// before Utils.convertToStringWithComma formats it.
					wrapHolder.paymentPostPayAmount.setText(attachActivity.getResources().getString(R.string.Tug) + Utils.convertToStringWithComma((int)pii.getAmount()));
					wrapHolder.paymentPostPayDate.setText(pii.getPaidDate());
					
					// Only the row at adapter position 1 hides checkedView, using INVISIBLE so the
					// row keeps its layout; every other post-paid row shows it. Positions count
					// section rows too, so with a header at position 0 this is the first entry.
					if(position == 1){
						wrapHolder.checkedView.setVisibility(View.INVISIBLE);
					}else{
						wrapHolder.checkedView.setVisibility(View.VISIBLE);
					}
					
				} catch (ClassCastException e) {
					Log.d("PaymentMeAdapter", "Error is occured in casting BaseItem to PaymentInvoiceItem");
				}

			}
			else{
				try{
					PaymentCardItem pci = (PaymentCardItem) bi;
					wrapHolder.paymentPreDesc.setText(pci.getDesc());
					wrapHolder.paymentPreAmount.setText(attachActivity.getResources().getString(R.string.Tug) + Utils.convertToStringWithComma((int)pci.getAmount()));
					// displayImage loads the icon URL into the reused ImageView using the shared
					// options, so the stub shows until the image arrives.
					ImageLoader.getInstance().displayImage(pci.getIconUrl(), wrapHolder.paymentPreCard, options);
				}
				catch(ClassCastException e){
					Log.d("PaymentMeAdapter", "Error is occured in casting BaseItem to  PaymentCardItem");
				}
			}
		}

		final int pos = position;
		// Replaced on every bind so a recycled row reports the position it now shows.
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
		View postPaidUserLayout; 
		View prePaidUserLayout;
		TextView paymentMeSection;
		TextView paymentPostType;
		TextView paymentPostInvoiceDate;
		TextView paymentPostPayAmount;
		TextView paymentPostPayDate;
		TextView paymentPreDesc;
		TextView paymentPreAmount;
		ImageView paymentPreCard;
		ImageView checkedView;
		
		private void reLayout(WrapHolderType type) {

			if (type == WrapHolderType.SECTION) {
				section.setVisibility(View.VISIBLE);
				item.setVisibility(View.GONE);
			} else {
				section.setVisibility(View.GONE);
				item.setVisibility(View.VISIBLE);
			}

		}
		
		/**
		 * Both parts are first made VISIBLE and then one is set GONE, so a recycled row of the
		 * other form is fully switched: true keeps the post-paid part, false keeps the pre-paid
		 * part.
		 */
		private void showLayout(boolean isShowPostLayout){
			
			postPaidUserLayout.setVisibility(View.VISIBLE);
			prePaidUserLayout.setVisibility(View.VISIBLE);
			
			if(isShowPostLayout){
				prePaidUserLayout.setVisibility(View.GONE);
			}
			else{
				postPaidUserLayout.setVisibility(View.GONE);
			}
		}
		
		private static enum WrapHolderType {
			SECTION, ITEM
		}

	}

}
