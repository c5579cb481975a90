/*
 * Top-up payment page shown in a WebView, for a pay response passed in through the fragment
 * arguments. onCreateView reads the response back from the arguments, wires the back button to pop
 * the back stack and sets up the WebView with JavaScript, zoom and cookies. It then calls one of
 * two loaders: loadPostBank renders a hidden form whose script posts it to the bank URL, and
 * loadGetBank opens the bank URL directly with fixed Referer and origin headers. Both loaders use
 * mBankWebView, which is only assigned in onCreateView, so they must not be called before it.
 */
package com.tallador.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.tallador.activities.R;
import com.tallador.data.item.PayResponseItem;
import com.tallador.data.utils.UniFont;

import java.util.HashMap;
import java.util.Map;

public class PaymentBankFragment extends Fragment {
	private PayResponseItem mPayResponseItem;
	private String mBankName;
	private WebView mBankWebView;
	private boolean mbRequested = false;
	
	/**
	 * The item goes into both a field and the arguments Bundle. Only the arguments copy survives
	 * when the system recreates the fragment. mBankName is set here alone and is not restored
	 * after recreation.
	 */
	public static PaymentBankFragment create(String bank, PayResponseItem pri){
		PaymentBankFragment frag = new PaymentBankFragment();
		frag.mPayResponseItem = pri;
		frag.mBankName = bank;
		Bundle args = new Bundle();
		args.putSerializable("item", pri);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// If the item is null, nothing below is set up and the view is returned with an empty,
		// unloaded WebView.
		mPayResponseItem = (PayResponseItem) getArguments().getSerializable("item");
		View rootView = inflater
				.inflate(R.layout.payment_bank, container, false);
		
		if(mPayResponseItem != null) {
			
			TextView bankTitle = (TextView) rootView.findViewById(R.id.banner_title);
			if(UniFont.mona != null){
				bankTitle.setTypeface(UniFont.mona);
			}
			ImageButton backTo = (ImageButton) rootView.findViewById(R.id.backto);
			backTo.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					getFragmentManager().popBackStack();
				}
			});
			// webview
	    	CookieManager.getInstance().setAcceptCookie(true);
	    	mBankWebView = (WebView) rootView.findViewById(R.id.bankWebView);
			WebSettings webSetting = mBankWebView.getSettings();
			webSetting.setJavaScriptEnabled(true);
			webSetting.setDefaultTextEncodingName("UTF-8");
			webSetting.setLoadsImagesAutomatically(true);
			webSetting.setBuiltInZoomControls(true);
	    	mBankWebView.setWebViewClient(new WebViewClient() {
	            public void onPageFinished(WebView view, String url) {
	                // Syncs cookies after each finished page so cookies set by the bank pages are
	                // persisted.
	                CookieSyncManager.getInstance().sync();
	            }
	        });
	    	// The response chooses the transport: a POST form built locally or a plain GET of the
	    	// bank URL.
	    	if(mPayResponseItem.isPostMethod()){
	    		loadPostBank();
	    	}else{
	    		loadGetBank();
	    	}
		}
		return rootView;
	}
	
	// builds an auto-submitting form that posts the bank parameters
	private void loadPostBank(){
		String postData = "";
		String baseUrl = "https://www.mobile-carrier.example/index.php";
		
		// The URL and each parameter pass through htmlEncode so quotes or angle brackets cannot
		// break the attribute markup. String.valueOf turns a null into the literal text null.
		postData = String.format("<form id=\"merchant_form\" name=\"merchant_form\" method=\"post\" action=\"%s\">\n",
				TextUtils.htmlEncode(String.valueOf(mPayResponseItem.getBankUrl())));
		for(PayResponseItem.Param param : mPayResponseItem.getParams()){
			postData += String.format("    <input type=\"hidden\" name=\"%s\" value=\"%s\">\n", 
					TextUtils.htmlEncode(String.valueOf(param.getName())),
					TextUtils.htmlEncode(String.valueOf(param.getValue())));
		}
		postData += "</form>\n"
		+ "<script>\n"
		+ "    window.onload=function(){\n"
		+ "        document.getElementById('merchant_form').submit();}\n"
		+ "</script>";
		// The carrier URL serves as both base and history URL, so the local form page gets that
		// origin. The onload script submits the form at once, which leaves the bank's response as
		// the visible page.
		mBankWebView.loadDataWithBaseURL(baseUrl, postData, "text/html", "utf-8", baseUrl);
	}
	
	private void loadGetBank(){
		Map<String, String> extraHeaders = new HashMap<String, String>();
        extraHeaders.put("Referer", "https://portal.mobile-carrier.example");
        extraHeaders.put("origin", "https://portal.mobile-carrier.example");
        // GET path: the bank URL is loaded unchanged from the response, with the two headers added
        // to the request.
        mBankWebView.loadUrl(mPayResponseItem.getBankUrl(), extraHeaders);
	}
}
