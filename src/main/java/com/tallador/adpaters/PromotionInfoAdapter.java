/*
 * Shows each PromotionItem as a remotely loaded image with a title, and reports taps on the image
 * through the inherited OnItemsClickListener. Rows are recycled through a WrapHolder tag. List
 * selection is switched off for every row, so the image is the only tap target.
 */
package com.tallador.adpaters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tallador.activities.R;
import com.tallador.data.item.BaseItem;
import com.tallador.data.item.PromotionItem;
import com.tallador.data.utils.UniFont;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.ArrayList;

public class PromotionInfoAdapter extends UniAbstractAdapter {
    /**
     * Shared by all rows. Stub, empty and error drawables cover loading, a missing URI and a
     * failed load. Images are disk-cached, decoded as RGB_565 at two bytes per pixel, subsampled
     * by an integer factor and rotated according to EXIF data.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.ic_stub)
            .showImageForEmptyUri(R.drawable.ic_empty)
            .showImageOnFail(R.drawable.ic_error)
            .cacheOnDisk(true).resetViewBeforeLoading(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .considerExifParams(true).displayer(new SimpleBitmapDisplayer())
            .build();

    public PromotionInfoAdapter(Activity context, ArrayList<BaseItem> promotions) {
        super(context, promotions);
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // The cast assumes every entry is a PromotionItem; any other BaseItem type throws
        // ClassCastException.
        PromotionItem promotionInfo = (PromotionItem) m_items.get(position);

        WrapHolder wrapHolder;
        if (view == null) {
            view = attachActivity.getLayoutInflater().inflate(R.layout.img_info_item, null, true);
            // The row root gets no click or long-press handling, leaving taps to the image view.
            view.setOnClickListener(null);
            view.setOnLongClickListener(null);
            view.setLongClickable(false);

            wrapHolder = new WrapHolder();
            wrapHolder.itemWrapper = view.findViewById(R.id.itemWrapper);
            wrapHolder.imgView = (ImageView) view.findViewById(R.id.img);
            wrapHolder.title = (TextView) view.findViewById(R.id.title);

            if(UniFont.mona!=null){
                wrapHolder.title.setTypeface(UniFont.mona);
            }

            view.setTag(wrapHolder);
        }else{
            wrapHolder = (WrapHolder) view.getTag();
        }

        // Margins are reapplied on every bind. Left and right come from the dimension resource,
        // while top and bottom keep the layout's values. The cast requires itemWrapper's parent to
        // be a RelativeLayout.
        int marginLR = attachActivity.getResources().getDimensionPixelSize(R.dimen.outSide_margin_horizontal);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) wrapHolder.itemWrapper.getLayoutParams();
        lp.setMargins(marginLR, lp.topMargin, marginLR, lp.bottomMargin);
        wrapHolder.itemWrapper.setLayoutParams(lp);

        if(wrapHolder.imgView!=null) {
            // Because resetViewBeforeLoading is set, a recycled view is cleared to the stub before
            // the new image arrives, so the previous position's image is not shown.
            ImageLoader.getInstance().displayImage(promotionInfo.getImgUrl(), wrapHolder.imgView, options);

            final int pos = position;
            wrapHolder.imgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // listener is read when the tap happens, so it may be set after binding.
                    if (listener != null) {
                        listener.onItemClick(pos);
                    }
                }
            });
        }

        if(wrapHolder.title!=null) {
            wrapHolder.title.setText(promotionInfo.getTitle());
        }

        return view;
    }

    /**
     * Returning false for every position turns off row highlighting and AdapterView item clicks,
     * leaving the image handler as the only way to report a click.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    private static class WrapHolder{
        View itemWrapper;
        ImageView imgView;
        TextView title;
    }
}
