/*
 * Shows one of three information pages chosen by the type of the AboutLocalItem passed to create.
 * Help shows an expandable FAQ list loaded from a server, About shows a bundled HTML page and an
 * image, and any other type shows the bundled terms page. onCreateView reads the item back from
 * the arguments, then reLayout picks and fills the layout and theme colours it for the host
 * activity. For Help, GetXMLTask posts an encrypted request, decrypts and SAX-parses the reply,
 * and hands each FAQ item to the UI thread. The items collect in m_aboutFAQItems, and
 * onPostExecute wraps them in the adapter.
 */
package com.tallador.fragments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallador.activities.LoginedActivity;
import com.tallador.activities.R;
import com.tallador.adpaters.AboutFAQExpandableAdapter;
import com.tallador.data.item.AboutFAQItem;
import com.tallador.data.item.AboutLocalItem;
import com.tallador.data.utils.DimensionUtils;
import com.tallador.data.utils.StringUtils;
import com.tallador.data.utils.UniCipher;
import com.tallador.data.utils.UniFont;
import com.tallador.parser.XmlMoreSubParser;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class MoreSubFragment extends Fragment {
	
	/**
	 * Assigned for every type, including Help, because theme recolours it for a logged-in host
	 * whatever the type.
	 */
	private WebView htmlDescr;
	private AboutLocalItem m_aboutLocalItem;
	/**
	 * Set only for the Help type; the group-expand and layout listeners read it.
	 */
	private ExpandableListView m_listView = null;
	private ArrayList<AboutFAQItem> m_aboutFAQItems = null;
	/**
	 * Stays null until GetXMLTask finishes, so no groups can be expanded before then.
	 */
	private AboutFAQExpandableAdapter m_adapter = null;
	
	public MoreSubFragment() {}
	
	/**
	 * The item goes into both the field and the arguments bundle; the bundle copy is the one
	 * onCreateView reads, so it survives the framework recreating the fragment through the
	 * no-argument constructor.
	 */
	public static MoreSubFragment create(AboutLocalItem item) {
		MoreSubFragment frag = new MoreSubFragment();
		frag.m_aboutLocalItem = item;
		Bundle args = new Bundle();
		args.putSerializable("item", item);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Needs arguments set by create; an item missing from the bundle leaves the layout
		// inflated but unwired.
		m_aboutLocalItem = (AboutLocalItem) getArguments().getSerializable("item");
		View rootView = inflater.inflate(R.layout.more_about_sub, container, false);
		
		if (m_aboutLocalItem != null) {
			htmlDescr = (WebView)rootView.findViewById(R.id.htmDescr);
			ImageButton back = (ImageButton)rootView.findViewById(R.id.back_to_more);
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getFragmentManager().popBackStack();
				}
			});
			
			reLayout(rootView);
			theme(rootView);
		}
		
		return rootView;
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@SuppressWarnings("deprecation")
    private void removeGlobalLayoutListener(ViewTreeObserver observe, 
    		ViewTreeObserver.OnGlobalLayoutListener listener) {
        // Below API 16 only the older, deprecated method name exists, so the call is chosen by SDK
        // level.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
        	observe.removeGlobalOnLayoutListener(listener);
        } else {
        	observe.removeOnGlobalLayoutListener(listener);
        }
    }
	
	// Places the group expand indicator at the right edge of the list
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	private void setGroupIconToRight() {
        // Example: with a 1080-pixel-wide screen and a converter returning 120 and 30 pixels for
        // 40 and 10 dp, the indicator spans 960 to 1050.
        int width = DimensionUtils.getInstance().getMetrics().widthPixels;
        // Below API 18 absolute left/right bounds are used; from API 18 the relative start/end
        // form is used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
        	m_listView.setIndicatorBounds(width - DimensionUtils.getInstance().DpiToPixel(40.0f),
            		width - DimensionUtils.getInstance().DpiToPixel(10.0f));
        } else {
        	m_listView.setIndicatorBoundsRelative(width - 
        			DimensionUtils.getInstance().DpiToPixel(40.0f),
            		width - DimensionUtils.getInstance().DpiToPixel(10.0f));
        }
    }
	
	private void reLayout(View root) {
		
		if (m_aboutLocalItem.getType() == AboutLocalItem.AboutLocalItemType.Help) {
			root.findViewById(R.id.imgLayout).setVisibility(View.GONE);
			root.findViewById(R.id.listLayout).setVisibility(View.VISIBLE);
			m_listView = (ExpandableListView)root.findViewById(R.id.moreSubListView);
			// Accordion behaviour: expanding one group collapses every other, so at most one
			// answer is open.
			m_listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
				@Override
				public void onGroupExpand(int groupPosition) {
					int len = m_adapter.getGroupCount();
					for (int i = 0; i < len; i++) {
						if (i != groupPosition) {
							m_listView.collapseGroup(i);
						}
					}
				}
			});
			
			// Indicator bounds are set after the first layout pass, and the listener then removes
			// itself so it runs once.
			ViewTreeObserver vto = m_listView.getViewTreeObserver();
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					setGroupIconToRight();
					removeGlobalLayoutListener(m_listView.getViewTreeObserver(), this);
				}
			});
			
			GetXMLTask task = new GetXMLTask(getActivity());
			task.execute(new String[] {"https://www.operator.example/service.php"});	
		} else {
			root.findViewById(R.id.imgLayout).setVisibility(View.VISIBLE);
			root.findViewById(R.id.listLayout).setVisibility(View.GONE);
			// Among non-Help types only About gets the image; every other type shows the terms
			// page.
			if (m_aboutLocalItem.getType() == AboutLocalItem.AboutLocalItemType.About) {
				htmlDescr.loadUrl("file:///android_asset/about_app.html");
                ImageView imageView = (ImageView)root.findViewById(R.id.mbicImg);
                imageView.setImageResource(R.drawable.mbic);
			} else {
				htmlDescr.loadUrl("file:///android_asset/terms_conditions.html");	
			}
		}
	}
	
	private void theme(View root) {
		Activity attachActivity = getActivity();
		TextView bannerTitle = (TextView)root.findViewById(R.id.banner_title);
		bannerTitle.setText(m_aboutLocalItem.getTitle());
		if (UniFont.mona != null) {
			bannerTitle.setTypeface(UniFont.mona);
		}
		// Hosting in LoginedActivity selects the logged-in colours for banner, root and WebView.
		if (attachActivity instanceof LoginedActivity) {
			root.findViewById(R.id.more_sub_banner).setBackgroundColor(
        			attachActivity.getResources().getColor(R.color.more_title_bgColor_logined));
			root.setBackgroundColor(
					attachActivity.getResources().getColor(R.color.bg_color_logined));
			
			htmlDescr.setBackgroundColor(getResources().getColor(R.color.bg_color_logined));
		} else {
			root.findViewById(R.id.more_sub_banner).setBackgroundColor(
        			attachActivity.getResources().getColor(R.color.banner_bg_color));
			// When not logged in, Help gets a drawable background on the whole root, while other
			// types colour only the WebView.
			if (m_aboutLocalItem.getType() == AboutLocalItem.AboutLocalItemType.Help) {
				root.setBackgroundResource(R.drawable.background);
			} else {
				htmlDescr.setBackgroundColor(getResources().getColor(R.color.bg_color));
			}
		}
	}
	
	@Override
    public void onDestroy() {
        super.onDestroy();
    }
	
	/**
	 * Takes URL strings as input, reports FAQ items as progress and returns no result.
	 */
	private class GetXMLTask extends AsyncTask<String, AboutFAQItem, Void> {
		
		private Activity activity;

		public GetXMLTask(Activity context) {
			this.activity = context;
		}
		
		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the background work, so every run starts with a fresh
			// empty list.
			m_aboutFAQItems = new ArrayList<AboutFAQItem>();
		}

		@Override
		protected void onProgressUpdate(AboutFAQItem... aboutFAQItems) {
			for (AboutFAQItem FAQItem : aboutFAQItems) {
				m_aboutFAQItems.add(FAQItem);
			}
		}

		@Override
		protected void onPostExecute(Void param) {
			// Also runs after an early return or a caught failure in doInBackground, so the
			// adapter may wrap an empty or partial list.
			m_adapter = new AboutFAQExpandableAdapter(activity, m_aboutFAQItems);
			m_listView.setAdapter(m_adapter);
		}
		
		/**
		 * POSTs a fixed getFAQ request, encrypted, and joins the response lines with no
		 * separators; a non-200 status or any exception gives an empty string.
		 */
		private String getXmlFromUrl(String urlString) {
			StringBuffer output = new StringBuffer("");
			try {
		        URL url = new URL(urlString);
		        HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
		        httpConnection.setDoInput(true);
	            httpConnection.setDoOutput(true);
	            httpConnection.setUseCaches(false);
	            httpConnection.setRequestMethod("POST");
	            httpConnection.setRequestProperty("Content-Type", "application/xml");
	            // A chunk length of 0 makes the connection use its default chunk size, so the body
	            // length need not be known in advance.
	            httpConnection.setChunkedStreamingMode(0);
	            
	            String request = String.format("<?xml version=\"1.0\" encoding=\"utf-8\"?><request><header><type>%s</type></header></request>",
	            		"getFAQ");
	            DataOutputStream outputStream = new DataOutputStream(httpConnection.getOutputStream());
                // writeBytes writes only the low byte of each character of the encrypted text.
                outputStream.writeBytes(UniCipher.getInstance().encrypt(request));
                outputStream.flush();
                outputStream.close();
		        if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
		            InputStream stream = httpConnection.getInputStream();
		            BufferedReader buffer = new BufferedReader(new InputStreamReader(stream));
		            String s = "";
		            while ((s = buffer.readLine()) != null) {
		            	output.append(s);
		            }
		            stream.close();
		        }
		    } catch (Exception ex) {
		            ex.printStackTrace();
		    }
			
			return output.toString();
		}

		@Override
		protected Void doInBackground(String... urls) {
			try {
				SAXParserFactory factory = SAXParserFactory.newInstance();
	        	SAXParser sp = factory.newSAXParser();
	        	XMLReader reader = sp.getXMLReader();
	        	XmlMoreSubParser parser = new XmlMoreSubParser();
	        	reader.setContentHandler(parser);
	        	
				for (String url : urls) {
					String xml = getXmlFromUrl(url);	
					if (StringUtils.isNullOrEmpty(xml)) {
						return null;
					}
					
					xml = UniCipher.getInstance().decrypt(xml);
				    // Converts using the platform default charset before parsing.
				    InputStream stream = new ByteArrayInputStream(xml.getBytes());

				    reader.parse(new InputSource(stream));
				    ArrayList<AboutFAQItem> aboutFAQItems = parser.getAboutFAQItems();
				    if (aboutFAQItems != null) {
				    	for (AboutFAQItem FAQItem : aboutFAQItems) {
				    		publishProgress(FAQItem);
						}
					} else {
						// A null item list counts as a failed response; the catch below logs it
						// and stops.
						throw new Exception("response error");
					}
					stream.close();
				}
			} catch (Exception ex) {
				Log.d("XML","XmlGGDiscountParser: parse() failed");
				ex.printStackTrace();
			}
			return null;
		}
		
	}
	
}
