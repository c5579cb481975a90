/*
 * Shows discount entries as rows of image and title, loading each image from its URL. Taps on the
 * image are reported with the row position through the inherited listener. Rows are inflated once,
 * their views cached in a tag holder, and refilled on reuse.
 */
package com.tallador.adpaters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallador.activities.R;
import com.tallador.data.item.BaseItem;
import com.tallador.data.item.GGDiscountItem;
import com.tallador.data.utils.UniFont;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.ArrayList;

public class GGDiscountAdapter extends UniAbstractAdapter {

	public GGDiscountAdapter(Activity attachActivity, ArrayList<BaseItem> items) {
		super(attachActivity, items);
	}

	private static class WrapHolder {
		ImageView imgView;
		TextView title;
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	/**
	 * resetViewBeforeLoading clears a recycled ImageView first, so it does not show the previous
	 * row's image while the new one loads; images are also cached on disk and decoded as RGB_565.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ic_stub)
			.showImageForEmptyUri(R.drawable.ic_empty)
			.resetViewBeforeLoading(true).showImageOnFail(R.drawable.ic_error)
			.bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisk(true)
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			.considerExifParams(true).displayer(new SimpleBitmapDisplayer())
			.build();

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// stays null when there is no item at this position
		View result = null;
		GGDiscountItem ggDiscount = (GGDiscountItem) m_items.get(position);
		if (ggDiscount != null) {
			WrapHolder wrapholder = null;
			if (convertView == null) {
				convertView = attachActivity.getLayoutInflater().inflate(
						R.layout.img_info_item, null, true);
				convertView.setOnClickListener(null);
				convertView.setOnLongClickListener(null);
				convertView.setLongClickable(false);
				wrapholder = new WrapHolder();
				wrapholder.imgView = (ImageView) convertView
						.findViewById(R.id.img);
				wrapholder.title = (TextView) convertView
						.findViewById(R.id.title);
				if (UniFont.mona != null) {
					wrapholder.title.setTypeface(UniFont.mona);
				}
				convertView.setTag(wrapholder);
			} else {
				wrapholder = (WrapHolder) convertView.getTag();
			}
			// These null checks let the layout omit either view; findViewById returns null when no
			// view has that id.
			if (wrapholder.imgView != null) {
				ImageLoader.getInstance().displayImage(ggDiscount.getImgUrl(),
						wrapholder.imgView, options);
				// Rebinding the listener on each call keeps the reported position in step with the
				// row's current position after recycling.
				wrapholder.imgView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (listener != null) {
							listener.onItemClick(position);
						}
					}
				});
			}
			if (wrapholder.title != null) {
				wrapholder.title.setText(ggDiscount.getTitle());
			}
			result = convertView;
		}
		return result;
	}
}
