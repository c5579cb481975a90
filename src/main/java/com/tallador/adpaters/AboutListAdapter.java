/*
 * Binds a mixed list of section markers and about-entries to rows of one shared layout that holds
 * both a section part and an item part. Each bind switches which part is visible, then fills the
 * item part from one of two kinds of entry. A local entry supplies a plain title and a resource
 * icon; a remote entry supplies an HTML title and an icon URL fetched through ImageLoader. Row
 * clicks are reported through the inherited listener with the row position, while the list itself
 * treats every row as disabled.
 */
package com.tallador.adpaters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallador.activities.LoginedActivity;
import com.tallador.activities.R;
import com.tallador.data.item.AboutBaseItem;
import com.tallador.data.item.AboutLocalItem;
import com.tallador.data.item.AboutRemoteItem;
import com.tallador.data.item.BaseItem;
import com.tallador.data.utils.UniFont;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.List;

public class AboutListAdapter extends UniAbstractAdapter {

	public AboutListAdapter(Activity attachActivity, List<BaseItem> items) {
		super(attachActivity, items);
	}

	/**
	 * Caches the lookups for one inflated row and is stored as the row's tag, so recycled rows
	 * skip findViewById.
	 */
	private static class ViewHolder {
		View section;
		View item;
		TextView profileItemTitle;

		private static enum ViewHolderType {
			SECTION, ITEM
		}

		/**
		 * Exactly one of the two parts is visible; GONE also removes the hidden part from layout
		 * so it takes no space.
		 */
		private void reLayout(ViewHolderType viewHolderType) {
			if (viewHolderType == ViewHolderType.SECTION) {
				section.setVisibility(View.VISIBLE);
				item.setVisibility(View.GONE);
			} else {
				section.setVisibility(View.GONE);
				item.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Placeholders cover loading, an empty URL and a failed load; RGB_565 drops alpha and uses
	 * half the memory per pixel of ARGB_8888, and EXIF orientation is honoured.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ic_stub)
			.showImageForEmptyUri(R.drawable.ic_empty)
			.showImageOnFail(R.drawable.ic_error)
			.cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			.considerExifParams(true).displayer(new SimpleBitmapDisplayer())
			.build();

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final BaseItem bi = m_items.get(position);
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = attachActivity.getLayoutInflater().inflate(R.layout.more_about_item, null, true);
			convertView.setOnClickListener(null);
			convertView.setOnLongClickListener(null);
			convertView.setLongClickable(false);
			viewHolder = new ViewHolder();
			viewHolder.section = convertView.findViewById(R.id.sectionLayout);
			viewHolder.item = convertView.findViewById(R.id.itemLayout);
			viewHolder.profileItemTitle = (TextView) viewHolder.item.findViewById(R.id.profileItemTitle);
			if (UniFont.mona != null) {
				viewHolder.profileItemTitle.setTypeface(UniFont.mona);
			}
			// Styling depends only on the attached activity, so it is done once when the row is
			// first inflated.
			if(attachActivity instanceof LoginedActivity){
				viewHolder.item.setBackgroundColor(attachActivity.getResources().getColor(R.color.item_bg_color_logined));
				viewHolder.profileItemTitle.setTextColor(attachActivity.getResources().getColor(R.color.item_color2));
			}else{
				viewHolder.item.setBackgroundColor(attachActivity.getResources().getColor(R.color.item_bg_color));
				viewHolder.profileItemTitle.setTextColor(attachActivity.getResources().getColor(R.color.item_color3));
			}
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		if (bi.isSection()) {
			viewHolder.reLayout(ViewHolder.ViewHolderType.SECTION);
		} else {
			viewHolder.reLayout(ViewHolder.ViewHolderType.ITEM);
			final AboutBaseItem ai = (AboutBaseItem) bi;
			ImageView profileImg = (ImageView) viewHolder.item.findViewById(R.id.profileImg);
			ImageView actionImg = (ImageView) viewHolder.item.findViewById(R.id.actionImg);
			// Non-section items are expected to be either AboutLocalItem or AboutRemoteItem;
			// anything else reaching the else branch fails the cast.
			if (ai instanceof AboutLocalItem) {
				viewHolder.profileItemTitle.setText(ai.getTitle());
				actionImg.setImageResource(R.drawable.action_next);
				profileImg.setImageResource(((AboutLocalItem) ai).getIconId());
			} else {
				viewHolder.profileItemTitle.setText(Html.fromHtml(ai.getTitle()));
				actionImg.setImageResource(R.drawable.action_download);
				ImageLoader.getInstance().displayImage(((AboutRemoteItem) ai).getIconUrl(), profileImg, options);
			}
			// A new listener is set on each bind so that a recycled row reports its current
			// position rather than the one it was created for.
			viewHolder.item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onItemClick(position);
					}
				}
			});
		}
		return convertView;
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}
}
