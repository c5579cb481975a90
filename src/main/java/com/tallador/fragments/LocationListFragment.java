/*
 * Loads location entries from a remote XML service and shows them in a searchable pull-to-refresh
 * list. A GetXMLTask posts an encrypted request in the background, decrypts and SAX-parses the
 * reply, and sends each parsed item to the UI thread, where it is appended to the shown list. When
 * the task ends, the full list is copied into m_backupItems, which search filters by title as the
 * user types. The parent's OnLocationListListener is told when a load starts, when it ends and
 * after each search. Taps on a row or on the contact area open detail fragments through the
 * parent's OnSubFragmentListener.
 */
package com.tallador.fragments;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.tallador.activities.LoginedActivity;
import com.tallador.activities.R;
import com.tallador.adpaters.LocationListAdapter;
import com.tallador.data.item.BaseItem;
import com.tallador.data.item.LocationItem;
import com.tallador.data.item.SectionItem;
import com.tallador.data.utils.ConnectionUtils;
import com.tallador.data.utils.StringUtils;
import com.tallador.data.utils.UniCipher;
import com.tallador.data.utils.UniFont;
import com.tallador.listeners.OnItemsClickListener;
import com.tallador.listeners.OnSubFragmentListener;
import com.tallador.parser.XmlLocationParser;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class LocationListFragment extends Fragment implements OnItemsClickListener {
	private PullToRefreshScrollView mPullRefreshScrollView;
	
	private LocationListAdapter m_adapter = null;
	/**
	 * Items the adapter currently shows: it grows during a load and is replaced by the filtered
	 * result on each search.
	 */
	private ArrayList<BaseItem> m_locationItems = null;
	/**
	 * Snapshot of the full result, set when a load finishes and cleared when one starts. search
	 * does nothing while it is null, so typing during a load leaves the list alone.
	 */
	private ArrayList<BaseItem> m_backupItems = null;
	private ListView m_listView = null;
	private OnSubFragmentListener mSubListener = null;
	/**
	 * The current load. onRefresh starts a new one only once this one reports FINISHED, so a pull
	 * during a load starts no second request.
	 */
	private GetXMLTask m_task = null;
	private OnLocationListListener mListListener = null;

	public interface OnLocationListListener {
	    public void onRefreshInfo(List<BaseItem> items);
	}	
	
	public static LocationListFragment create() {
		LocationListFragment frag = new LocationListFragment();			
		return frag;
	}	

    @Override  
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {  
        final View v = inflater.inflate(R.layout.location_list, container, false);
        
        mPullRefreshScrollView = (PullToRefreshScrollView) v.findViewById(R.id.locationRefreshScrollView);
        mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
        	
        	@Override
        	public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
        		// A pull while a load is still running does nothing here; the running task's
        		// onPostExecute stops the indicator.
        		if (m_task.getStatus() == AsyncTask.Status.FINISHED) {
	                String label = DateUtils.formatDateTime(
	                        getActivity(),
	                        System.currentTimeMillis(),
	                        DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_TIME
	                                | DateUtils.FORMAT_SHOW_DATE);
	
	                // Update the LastUpdatedLabel.
	                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
	
	                // Do work to refresh the list here.
	                m_task = new GetXMLTask();
	                m_task.execute(new String[] { "https://www.mobile-operator.example/service.php" });
        		}
        	}
        });        
        
        m_listView = (ListView) v.findViewById(R.id.locationList);
        // On first creation m_locationItems is still null here; GetXMLTask.onPreExecute gives the
        // adapter a real list before any item arrives.
        m_adapter = new LocationListAdapter(getActivity(), m_locationItems);
        m_adapter.setOnItemsClickListener(this);
        m_listView.setAdapter(m_adapter);
        
        // A fresh load starts every time the view is created, not only on pull.
        m_task = new GetXMLTask();
        m_task.execute(new String[] { "https://www.mobile-operator.example/service.php" });
        
        View locationContactUsLayout = v.findViewById(R.id.locationContactUsLayout);
        locationContactUsLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Without a parent listener, the tap does nothing.
				if (mSubListener != null) {
					Fragment fragment = LocationContactFragment.create();					
					mSubListener.onSubFragment(fragment);
				}
			}
		});
        
        theme(v);
        
        return v;  
    }
    
    private void theme(View v) {
		EditText searchEdit = (EditText) v.findViewById(R.id.searchEdit);
		if (UniFont.mona != null) {
			searchEdit.setTypeface(UniFont.mona);
		}
		// Uses one left padding while focused and another while not; top, right and bottom padding
		// are kept as they are.
		searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (v.getId() == R.id.searchEdit) {
					EditText search = (EditText) v;
					
					int padding_left = 0;
					if (hasFocus) {
						padding_left = getResources().getDimensionPixelOffset(R.dimen.location_search_drawable_padding);
					} else {
						padding_left = getResources().getDimensionPixelOffset(R.dimen.location_search_drawable_padding_left);
					}
					
					search.setPadding(padding_left, search.getPaddingTop(), search.getPaddingRight(), search.getPaddingBottom());
				}
			}
		});
		searchEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Runs after every edit, including clearing the field. An empty string matches
				// every title because contains("") is true, so the full list comes back.
				search(s.toString());
			}
		});
		
		if (getActivity() instanceof LoginedActivity) {
			v.findViewById(R.id.locationSearchLayout).setBackgroundColor(getResources().getColor(R.color.location_search_layout_color_logined));
			v.findViewById(R.id.locationContactUsLayout).setBackgroundColor(getResources().getColor(R.color.bg_color_logined));
			searchEdit.setBackgroundResource(R.drawable.location_search_bg_logined);
			searchEdit.setCompoundDrawablesWithIntrinsicBounds(R.drawable.search_icon_gray, 0, 0, 0);
			m_listView.setDivider(new ColorDrawable(getResources().getColor(R.color.divider_color_logined)));
			m_listView.setDividerHeight(getResources().getDimensionPixelOffset(R.dimen.seperator_height));
			TextView locationTitle = (TextView) v.findViewById(R.id.locationTitle);
			locationTitle.setTextColor(getResources().getColor(R.color.item_color2));
			if (UniFont.mona != null) {
				locationTitle.setTypeface(UniFont.mona);
			} 
			v.findViewById(R.id.seperator1).setBackgroundColor(getResources().getColor(R.color.divider_color_logined));
			v.findViewById(R.id.seperator2).setBackgroundColor(getResources().getColor(R.color.divider_color_logined));
		}
    }
    
    /**
     * Rebuilds the shown list from m_backupItems. Section items are always kept, and location
     * items are kept only when their title contains subString, case-sensitively. Example: backup
     * [Section, Loc "Main St", Loc "Park Ave"] with "Main" gives [Section, Loc "Main St"]. Items
     * of any other kind are dropped. The result goes to both the adapter and the parent listener,
     * so the map shows the same filtered set.
     */
    private void search(String subString) {		
    	if (m_backupItems != null) {
        	m_locationItems = new ArrayList<BaseItem>();
        	for (int i = 0; i < m_backupItems.size(); i++) {
        		BaseItem bi = m_backupItems.get(i);
        		if (bi instanceof SectionItem) {
        			m_locationItems.add(bi);
        		} else if (bi instanceof LocationItem) {
        			LocationItem li = (LocationItem) bi;
        			if (li.getTitle().contains(subString)) {
        				m_locationItems.add(bi);
        			} 
        		}
        	}
        	m_adapter.setItemList(m_locationItems);
        	m_adapter.notifyDataSetChanged();
        	if (mListListener != null) {
				mListListener.onRefreshInfo(m_locationItems);
			}
    	}	
	}

	@Override
	public void onItemClick(int position) {
		// position indexes m_locationItems, the list last given to the adapter, so after a search
		// it refers to the filtered list.
		if (m_locationItems != null && mSubListener != null) {			
			Fragment fragment = LocationSubFragment.create((LocationItem) m_locationItems.get(position));					
			mSubListener.onSubFragment(fragment);
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// Both listeners come from the parent fragment, not the activity. If the first cast fails,
		// the second is skipped and both stay null. A null parent also leaves both null, and the
		// callbacks that check for null then do nothing.
		Fragment parent = getParentFragment();
        try {
        	mListListener = (OnLocationListListener) parent;
        	mSubListener = (OnSubFragmentListener) parent;
        } catch (ClassCastException e) {
			Log.d("LocationListFragment", "the parent fragment must be implemented OnLocationListListener");
			Log.d("LocationListFragment", "the parent fragment must be implemented OnSubFragmentListener");
        }
	}

	@Override
    public void onDestroy() {  
        super.onDestroy();
    }
	
	/**
	 * Runs one load: onPreExecute empties the list on the UI thread, doInBackground fetches and
	 * parses off it, each parsed item returns through onProgressUpdate, and onPostExecute takes
	 * the snapshot.
	 */
	private class GetXMLTask extends AsyncTask<String, BaseItem, Void> {	
		public GetXMLTask() {
		}
	
		@Override
		protected void onPreExecute() {
			// Clearing the snapshot first disables search until this load ends.
			m_backupItems = null;
			m_locationItems = new ArrayList<BaseItem>();
			m_adapter.setItemList(m_locationItems);
			m_adapter.notifyDataSetChanged();
			if (mListListener != null) {
				mListListener.onRefreshInfo(m_locationItems);
			}
		}
		
		@Override
		protected void onPostExecute(Void param) {
			// Runs even when the fetch or the parse failed, so the pull indicator stops. The
			// snapshot then holds whatever items arrived before the failure.
			mPullRefreshScrollView.onRefreshComplete();
			if (mListListener != null) {
				mListListener.onRefreshInfo(m_locationItems);
			}
			// ArrayList.clone is a shallow copy: a new list holding the same item objects, so
			// later searches that replace m_locationItems leave the snapshot intact.
			m_backupItems = (ArrayList<BaseItem>) m_locationItems.clone();				
		}
	
		@Override
		protected void onProgressUpdate(BaseItem... items) {
			for (BaseItem bi : items) {
				m_locationItems.add(bi);
			}
			m_adapter.setItemList(m_locationItems);
			m_adapter.notifyDataSetChanged();
		}
	
		/**
		 * Posts the encrypted request and returns the response body with its line breaks removed,
		 * since readLine strips them. A non-200 status or any exception gives an empty string,
		 * which doInBackground treats as the end of input.
		 */
		private String getXmlFromUrl(String urlString) {
			StringBuffer output = new StringBuffer("");
			try {
				URL url = new URL(urlString);
				HttpURLConnection httpConnection = (HttpURLConnection)url.openConnection();
				// Timeouts are in milliseconds: 5 s to connect and 10 s for each read.
				httpConnection.setConnectTimeout(5000);
				httpConnection.setReadTimeout(10000);
				
				httpConnection.setDoInput(true);
				httpConnection.setDoOutput(true);
				httpConnection.setUseCaches(false);				
				httpConnection.setRequestMethod("POST");
				httpConnection.setRequestProperty("Content-Type", "application/xml");
				
				// A chunk length of 0 selects the default chunk size, so the body is streamed
				// without a Content-Length header.
				httpConnection.setChunkedStreamingMode(0);
			
				String request = String.format("<?xml version=\"1.0\" encoding=\"utf-8\"?><request><header><type>getLocations</type></header><type>all</type></request>");

			    DataOutputStream outputStream = new DataOutputStream(httpConnection.getOutputStream());
			    // writeBytes keeps only the low byte of each char, so the encrypted text must
			    // consist of single-byte characters to arrive intact.
			    outputStream.writeBytes(UniCipher.getInstance().encrypt(request));
			    outputStream.flush();
			    outputStream.close();
			    
				if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
					InputStream stream = httpConnection.getInputStream();
					BufferedReader buffer = new BufferedReader(new InputStreamReader(stream));
					for (;;) {
						String s = buffer.readLine();
						if (s == null) {
							break;
						}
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
								
				XmlLocationParser parser = new XmlLocationParser();				
				reader.setContentHandler(parser);
				// External entities resolve to empty content
				reader.setEntityResolver(new EntityResolver() {
					@Override
					public InputSource resolveEntity(String publicId, String systemId) {
						return new InputSource(new StringReader(""));
					}
				});
				
				if (ConnectionUtils.getInstance().isNetworkConnected()) {
					for (String url : urls) {
						String xml = getXmlFromUrl(url);	
						// An empty body stops the loop and skips any remaining URLs without
						// raising an error.
						if (StringUtils.isNullOrEmpty(xml)) {
							break;
						}
						xml = UniCipher.getInstance().decrypt(xml);
						
						// getBytes encodes the decrypted text with the platform default charset
						// before parsing.
						InputStream stream = new ByteArrayInputStream(xml.getBytes());
						reader.parse(new InputSource(stream));
						ArrayList<BaseItem> locationItems = parser.getLocationItems();
						
						// A null item list is turned into an exception, so the catch below logs it
						// and the task publishes no more items.
						if (locationItems == null) {
							throw new Exception("response error");	
						}
						
						for (BaseItem bi : locationItems) {
							// Publishing item by item lets the list grow on the UI thread while
							// parsing continues.
							publishProgress(bi);
						}	
						
						stream.close();
					}
				}
			} catch (Exception ex) {
				Log.d("XML","XmlLocationParser: parse() failed");
				ex.printStackTrace();
			}		
			return null;	
		}
	}	
}
