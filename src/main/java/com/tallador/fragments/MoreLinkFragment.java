/*
 * Displays details of one remote app: its icon, its name, an HTML description and a horizontal
 * strip of screenshot thumbnails. Two buttons open its Android and iOS links through ACTION_VIEW
 * intents. create() stores the item in the fragment's arguments, and onCreateView reads it back
 * from there before building any view. The icon and thumbnails load through the shared ImageLoader
 * with options built in create(), and colours change when the host activity is a LoginedActivity.
 */
package com.tallador.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallador.activities.LoginedActivity;
import com.tallador.activities.R;
import com.tallador.data.item.AboutRemoteItem;
import com.tallador.data.utils.UniFont;
import com.tallador.views.HorizontalListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.List;

public class MoreLinkFragment extends Fragment {
	private AboutRemoteItem m_aboutRemoteItem;

	/**
	 * Image display settings shared by the icon and by MoreScreenAdapter; set only in create().
	 */
	private DisplayImageOptions options;
	
	public static MoreLinkFragment create(AboutRemoteItem item) {
		MoreLinkFragment frag = new MoreLinkFragment();
		frag.m_aboutRemoteItem = item;
		
		// Configures loading, empty-URI and failure placeholders and disk caching. Bitmaps use
		// RGB_565, which takes 2 bytes per pixel instead of 4 for ARGB_8888. Images are scaled by
		// integer subsampling, and EXIF orientation is honoured.
		frag.options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ic_stub)
			.showImageForEmptyUri(R.drawable.ic_empty)
			.showImageOnFail(R.drawable.ic_error).cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			.considerExifParams(true).displayer(new SimpleBitmapDisplayer())
			.build();
		Bundle args = new Bundle();
		// The framework keeps arguments when it recreates the fragment, unlike plain fields.
		args.putSerializable("item", item);
		frag.setArguments(args);
		
		return frag;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		m_aboutRemoteItem = (AboutRemoteItem) getArguments().getSerializable("item");
		View rootView = inflater.inflate(R.layout.more_about_link, container, false);
	
		// Without an item, only the bare layout is returned and no listeners are attached.
		if (m_aboutRemoteItem != null) {
			ImageButton back = (ImageButton) rootView.findViewById(R.id.back_to_more);
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getFragmentManager().popBackStack();
				}
			});
	
			ImageView appIcon = (ImageView) rootView.findViewById(R.id.moreAppIcon);
			ImageLoader.getInstance().displayImage(m_aboutRemoteItem.getIconUrl(), appIcon, options);
			
			HorizontalListView screenListView = (HorizontalListView) rootView.findViewById(R.id.appScreenThumbs);
			MoreScreenAdapter adapter = new MoreScreenAdapter(getActivity(), m_aboutRemoteItem.getScreens());
			screenListView.setAdapter(adapter);
			
			ImageButton androidLink = (ImageButton) rootView.findViewById(R.id.goolePlayLink); 
			androidLink.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Uri.parse throws NullPointerException for a null link, so a missing link
					// makes the tap do nothing except print the trace.
					try {
						link(m_aboutRemoteItem.getAndroidLink());
					} catch(NullPointerException e) {
						e.printStackTrace();
					}
				}
			});
			
			ImageButton appStoreLink = (ImageButton) rootView.findViewById(R.id.appStoreLink);
			appStoreLink.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						link(m_aboutRemoteItem.getIosLink());
					} catch(NullPointerException e) {
						e.printStackTrace();
					}
				}
			});
			
			theme(rootView);
		}
		
		return rootView;
	}
	
	private void link(String url) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		startActivity(i);
	}
	
    private void theme(View root) {
        Activity attachActivity = getActivity();
        
        TextView bannerTitle = (TextView) root.findViewById(R.id.banner_title);
        TextView appName = (TextView) root.findViewById(R.id.moreAppName);
        appName.setText(m_aboutRemoteItem.getTitle());
        
        WebView appDescr = (WebView) root.findViewById(R.id.appDescr);
        // With a null base URL, the description string is rendered as UTF-8 HTML.
        appDescr.loadDataWithBaseURL(null, m_aboutRemoteItem.getDescr(), "text/html", "utf-8", null);

        if (UniFont.mona != null) {
            bannerTitle.setTypeface(UniFont.mona);
            appName.setTypeface(UniFont.mona);
        }

        // Logged-in hosts get their own banner, page and description colours and black app-name
        // text; otherwise only the description background is set.
        if (attachActivity instanceof LoginedActivity) {
            root.findViewById(R.id.more_sub_banner).setBackgroundColor(
                    attachActivity.getResources().getColor(
                            R.color.more_title_bgColor_logined));
            root.setBackgroundColor(attachActivity.getResources().getColor(
                    R.color.bg_color_logined));

            appName.setTextColor(Color.BLACK);
            appDescr.setBackgroundColor(getResources().getColor(R.color.bg_color_logined));
        } else {
            appDescr.setBackgroundColor(getResources().getColor(R.color.bg_color));
        }
    }
    
	/**
	 * Supplies screenshot URLs to the horizontal list. Resource id 0 is passed to super because
	 * getView inflates its own row layout.
	 */
	public class MoreScreenAdapter extends ArrayAdapter<String> {
		private LayoutInflater inflater;
		
		public MoreScreenAdapter(Activity context, List<String> screenUrls) {
			super(context, 0, screenUrls);
			inflater = LayoutInflater.from(context);
		}
		
		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder viewHolder;
			
			// Recycled rows reuse the ViewHolder stored in their tag, which avoids repeated
			// findViewById calls.
			if (view == null) {
				view = inflater.inflate(R.layout.more_screen_item, null, true);
				
				viewHolder = new ViewHolder();
				viewHolder.imgView = (ImageView) view.findViewById(R.id.thumbView);
				
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}
			
			String screenUrl = getItem(position);
			// The image request is issued on every bind, so a recycled row loads the URL for its
			// new position.
			if (viewHolder.imgView != null)
				ImageLoader.getInstance().displayImage(screenUrl, viewHolder.imgView, options);

			return view;
		}
		
		private class ViewHolder {
			ImageView imgView;
		}
	}
}
