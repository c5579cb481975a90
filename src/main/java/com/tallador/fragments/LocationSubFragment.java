/*
 * Shows the detail screen for one location: its image, title, description and a list of its time
 * sheets, with a back button that pops the fragment back stack. The location travels in the
 * argument Bundle under the key "item". create() writes it there and onCreateView() reads it back
 * and rebuilds the image options, so an instance restored by the system without create() can still
 * draw itself. onCreateView fills the views first and then calls theme(), which recolours them
 * only when the host is a LoginedActivity.
 */
package com.tallador.fragments;

import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tallador.activities.LoginedActivity;
import com.tallador.activities.R;
import com.tallador.adpaters.LocationSubAdapter;
import com.tallador.data.item.LocationItem;
import com.tallador.data.utils.UniFont;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

public class LocationSubFragment extends Fragment{
	private LocationItem m_locationItem;
	private ListView m_timeSheetList = null;
	private DisplayImageOptions options;
	private LocationSubAdapter m_adapter = null;
	
	/**
	 * Sets the field and options directly and also stores the item in the arguments, because only
	 * the arguments survive when the system recreates the fragment through its no-argument
	 * constructor; LocationItem has to be Serializable for putSerializable to accept it.
	 */
	public static LocationSubFragment create(LocationItem locationItem){
		LocationSubFragment frag = new LocationSubFragment();
		frag.m_locationItem = locationItem;
		frag.init();
		Bundle args = new Bundle();
		args.putSerializable("item", locationItem);
		frag.setArguments(args);
		return frag;
	}
	
	private void init(){
		// Image options: stub drawables for loading, empty URL and failure, disk caching, and
		// RGB_565 bitmaps at two bytes per pixel, so a 400 by 300 image takes 240,000 bytes
		// instead of 480,000 with ARGB_8888. Images are also downsampled by an integer factor and
		// rotated per their EXIF data.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_stub)
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_error)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.considerExifParams(true)
				.displayer(new SimpleBitmapDisplayer())
				.build();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        // Only create() sets the arguments, so instances must come from there; options are rebuilt
        // because a restored instance never ran create().
        m_locationItem = (LocationItem) getArguments().getSerializable("item");
        init();
        View rootView = inflater.inflate(R.layout.location_sub, container, false);
        // With no item, the inflated layout is returned unfilled and theme() is not applied.
        if(m_locationItem != null){
	        ImageView locationImg = (ImageView) rootView.findViewById(R.id.locationImg);
	        ImageLoader.getInstance().displayImage(m_locationItem.getImgUrl(), locationImg, options);
	        TextView subTitle = (TextView) rootView.findViewById(R.id.subTitle);
	        TextView subDescr = (TextView) rootView.findViewById(R.id.subDescr);
	        if(UniFont.mona != null){
	        	subTitle.setTypeface(UniFont.mona);
	        	subDescr.setTypeface(UniFont.mona);
	        }
	        subTitle.setText(m_locationItem.getTitle());
	        subDescr.setText(m_locationItem.getDescr());
	        
	        // Each time sheet of the item becomes one row of the list through LocationSubAdapter.
	        m_adapter = new LocationSubAdapter(getActivity(), m_locationItem.getTimeSheets());
	        m_timeSheetList = (ListView)rootView.findViewById(R.id.timeSheetList);
	        m_timeSheetList.setAdapter(m_adapter);
	        
	        ImageButton back = (ImageButton) rootView.findViewById(R.id.backtoLocation);
	        back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getFragmentManager().popBackStack();
				}
			});
	        // Must run after m_timeSheetList is assigned, because theme() sets its divider.
	        theme(rootView);
        }
        return rootView;
    }

	private void theme(View root) {
		TextView bannerTitle = (TextView) root.findViewById(R.id.banner_title);
		if(UniFont.mona != null){
			bannerTitle.setTypeface(UniFont.mona);
		}

		// The logined colour set is applied only inside LoginedActivity; in any other host the
		// layout keeps its own colours and only the banner font changes.
		if(getActivity() instanceof LoginedActivity){
			root.setBackgroundColor(getResources().getColor(R.color.bg_color_logined));
			root.findViewById(R.id.location_sub_banner).setBackgroundColor(getResources().getColor(R.color.location_banner_bg_color_logined));
			m_timeSheetList.setDivider(new ColorDrawable(getResources().getColor(R.color.divider_color_logined)));
			m_timeSheetList.setDividerHeight(getResources().getDimensionPixelOffset(R.dimen.seperator_height));
			TextView subTitle = (TextView) root.findViewById(R.id.subTitle);
			subTitle.setTextColor(getResources().getColor(R.color.item_color1));
			TextView subDescr = (TextView) root.findViewById(R.id.subDescr);
	        subDescr.setTextColor(getResources().getColor(R.color.item_color1));
	        root.findViewById(R.id.subDescrLayout).setBackgroundColor(getResources().getColor(R.color.item_bg_color_logined));
	        root.findViewById(R.id.seprator1).setBackgroundColor(getResources().getColor(R.color.divider_color_logined));
	        root.findViewById(R.id.seprator2).setBackgroundColor(getResources().getColor(R.color.divider_color_logined));
	        root.findViewById(R.id.seprator3).setBackgroundColor(getResources().getColor(R.color.divider_color_logined));
		}		
	}
}
