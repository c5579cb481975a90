/*
 * Shows the contact page bundled in the app assets in a WebView under a banner, with a back button
 * that pops the fragment back stack. When the host is LoginedActivity, the background and banner
 * use the logged-in colors.
 */
package com.tallador.fragments;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.tallador.activities.LoginedActivity;
import com.tallador.activities.R;
import com.tallador.data.utils.UniFont;

public class LocationContactFragment extends Fragment {

	public static LocationContactFragment create() {
		LocationContactFragment frag = new LocationContactFragment();
		return frag;
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.location_contact, container, false);
		TextView bannerTitle = (TextView)v.findViewById(R.id.banner_title);
        if(UniFont.mona != null)
        	bannerTitle.setTypeface(UniFont.mona);

        ImageButton back = (ImageButton)v.findViewById(R.id.backToLocation);
        back.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				getFragmentManager().popBackStack();
			}});
        
        WebView contactWebView = (WebView)v.findViewById(R.id.contactWebView);
        // An alpha of 0x01 makes the WebView background almost fully transparent, so the layout
        // background shows through. The software layer is set only on API 11 and up, where
        // setLayerType exists.
        contactWebView.setBackgroundColor(0x01000000);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        	contactWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        contactWebView.loadUrl("file:///android_asset/contact_us.html");
        
        theme(v);
		return v;
	}
	
	/**
	 * Only a LoginedActivity host gets the logged-in colors; any other host keeps the colors from
	 * the layout.
	 */
	private void theme(View v) {
		if(getActivity() instanceof LoginedActivity) {
			v.setBackgroundColor(getResources().getColor(R.color.bg_color_logined));
			v.findViewById(R.id.location_banner).setBackgroundColor(getResources().getColor(R.color.location_banner_bg_color_logined));
		}
	}
}
