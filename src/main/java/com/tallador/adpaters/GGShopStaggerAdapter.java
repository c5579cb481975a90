/*
 * Binds GGShopItem rows: each row's image is loaded asynchronously through Universal Image Loader,
 * and its title and amount text are filled in. getView inflates gg_shop_item only when no recycled
 * view is passed in. It caches the child views in a ViewHolder stored as the view's tag, so later
 * calls reuse them without lookups. A tap on the image forwards the row position to the inherited
 * listener when one is set.
 */
package com.tallador.adpaters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tallador.activities.R;
import com.tallador.data.item.BaseItem;
import com.tallador.data.item.GGShopItem;
import com.tallador.data.utils.UniFont;
import com.tallador.views.ScaleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.ArrayList;

public class GGShopStaggerAdapter extends UniAbstractAdapter {

	public GGShopStaggerAdapter(Activity attachActivity,
			ArrayList<BaseItem> items) {
		super(attachActivity, items);
	}
	
	/**
	 * Shared by every row. Images are cached on disk, and each view is cleared before loading so a
	 * recycled row does not show the previous image. Bitmaps are decoded as RGB_565 (2 bytes per
	 * pixel instead of 4) and downsampled by an integer factor to save memory.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
    .showImageOnLoading(R.drawable.ic_stub) // resource or drawable
    .showImageForEmptyUri(R.drawable.ic_empty) // resource or drawable
    .showImageOnFail(R.drawable.ic_error) // resource or drawable
    .cacheOnDisk(true)
    .resetViewBeforeLoading(true)
    .bitmapConfig(Bitmap.Config.RGB_565)
    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
    .considerExifParams(true)
    .displayer(new SimpleBitmapDisplayer())
    .build();

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		final int pos = position;
		GGShopItem ggShopItem = (GGShopItem)m_items.get(position);
		
		if( null == convertView ){

			convertView = attachActivity.getLayoutInflater().inflate(R.layout.gg_shop_item, null);
			convertView.setOnClickListener(null);
			convertView.setOnLongClickListener(null);
			// This runs after setOnLongClickListener, which marks a view long-clickable, so the
			// row ends up not long-clickable.
			convertView.setLongClickable(false);
			
			ViewHolder holder = new ViewHolder();
			holder.imageView = (ScaleImageView)convertView.findViewById(R.id.staggerScaleImgView);
			holder.title = (TextView)convertView.findViewById(R.id.ggShopItemTitle);
			holder.ggAmount = (TextView)convertView.findViewById(R.id.ggShopGGAmount);
			
			if(UniFont.mona!=null){
				holder.title.setTypeface(UniFont.mona);
				holder.ggAmount.setTypeface(UniFont.mona);
			}
			
			convertView.setTag( holder );
		}
		
		ViewHolder holder = (ViewHolder)convertView.getTag();
		
		if(holder.imageView!=null){
			
			//use Universal Image Loader lib
			ImageLoader.getInstance().displayImage(ggShopItem.getImgUrl(), holder.imageView, options);
			
			// A new listener is attached on every bind, so a recycled image view reports its
			// current position and not the one it was created for.
			holder.imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if( listener != null ){ 
						listener.onItemClick(pos);
					}				
				}
			});
		}
		
		if(holder.title!=null)
			holder.title.setText(ggShopItem.getTitle());
		if(holder.ggAmount!=null)
			holder.ggAmount.setText(String.format("%,d",ggShopItem.getGgAmt())+attachActivity.getResources().getString(R.string.gg));
		
		return convertView;
	}
	
	/**
	 * Filled once at inflation; findViewById returns null for an id the layout lacks, which the
	 * null checks in getView allow for.
	 */
	static class ViewHolder {
		
		ScaleImageView 		imageView; 
		TextView 	title;
		TextView 	ggAmount;

    }

}
