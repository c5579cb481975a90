/*
 * Shows a pull-to-refresh grid of shop items fetched from a remote XML service, and hands a detail
 * fragment to the parent when an item is tapped. onCreateView builds the grid and adapter and
 * starts a GetXMLTask. Each pull starts a new task only after the previous one has finished. The
 * task's onPreExecute swaps in a fresh empty item list. doInBackground posts an encrypted request,
 * then decrypts and SAX-parses the reply and publishes each parsed item, which onProgressUpdate
 * appends on the UI thread. onAttach takes the parent fragment as the listener that onItemClick
 * reports to.
 */
package com.tallador.fragments;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.tallador.activities.R;
import com.tallador.adpaters.GGShopStaggerAdapter;
import com.tallador.data.item.BaseItem;
import com.tallador.data.item.GGShopItem;
import com.tallador.data.utils.ConnectionUtils;
import com.tallador.data.utils.StringUtils;
import com.tallador.data.utils.UniCipher;
import com.tallador.listeners.OnItemsClickListener;
import com.tallador.listeners.OnSubFragmentListener;
import com.tallador.parser.XmlGGShopParser;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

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

public class GGShopFragment extends Fragment implements OnItemsClickListener{
	
	/**
	 * Created in onCreateView with whatever list exists then; every task later rebinds it through
	 * setItemList.
	 */
	private GGShopStaggerAdapter m_adapter = null;
	/**
	 * Replaced by each task's onPreExecute and appended to only on the UI thread; onItemClick
	 * indexes it by grid position.
	 */
	private ArrayList<BaseItem> m_ggShopItems = null;
	private GridView m_staggerView = null;
	/**
	 * Stays null if the parent does not implement OnSubFragmentListener, and then item clicks do
	 * nothing.
	 */
	private OnSubFragmentListener listener = null;
	/**
	 * The most recent load; onRefresh checks its status so two loads never append into the shared
	 * list at the same time.
	 */
	private GetXMLTask m_task = null;
	
	PullToRefreshGridView m_refreshStaggerdView = null;
	
	public static GGShopFragment create() {
		final GGShopFragment frag = new GGShopFragment();
		return frag;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.gg_shop, container, false);
		
		m_refreshStaggerdView = (PullToRefreshGridView) v.findViewById(R.id.ggShopStaggerGrid);
		m_refreshStaggerdView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {

			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
	            // A pull while the current task is pending or running starts no new task.
	            if (m_task.getStatus() == AsyncTask.Status.FINISHED) {
	            	 // Update the LastUpdatedLabel
	                String label = DateUtils.formatDateTime(getActivity(),
	                        System.currentTimeMillis(),
	                            DateUtils.FORMAT_SHOW_TIME |
	                            DateUtils.FORMAT_SHOW_DATE |
	                            DateUtils.FORMAT_ABBREV_ALL);
	 
	                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		            // An AsyncTask instance can execute only once, so every refresh needs a new
		            // one.
		            m_task = new GetXMLTask();
		            m_task.execute("https://www.operator.example/mobile.php");
	            }
	                            
			}
        });
		
		m_staggerView = m_refreshStaggerdView.getRefreshableView();
		
		// With both flags true, image loading pauses while the grid scrolls and while it flings.
		final PauseOnScrollListener listener = new PauseOnScrollListener(ImageLoader.getInstance(), true, true);
		m_staggerView.setOnScrollListener(listener);
		
		// On first creation the list is still null here; onPreExecute supplies a real list before
		// any item arrives.
		m_adapter = new GGShopStaggerAdapter(getActivity(), m_ggShopItems);
		m_adapter.setOnItemsClickListener(this);
		m_staggerView.setAdapter(m_adapter);
		
		m_task = new GetXMLTask();
		m_task.execute("https://www.operator.example/mobile.php");
		return v;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Fragment parent = getParentFragment();
		try
		{
			// If there is no parent fragment, the null cast succeeds and listener stays null.
			listener = (OnSubFragmentListener)parent;
		}
		catch(ClassCastException e){
			Log.d("GGShopFragment", "the parent fragment must be implemented OnSubFragmentListener");
		}
	}

	public void onItemClick(int position) {
		if(m_ggShopItems != null) {
			if(listener != null) {
				// The cast holds because onProgressUpdate adds only GGShopItem objects to this
				// list.
				Fragment fragment = GGShopSubFragment.create( (GGShopItem) m_ggShopItems.get(position));
				listener.onSubFragment(fragment);
			}
		}
		
	}

	
	private class GetXMLTask extends AsyncTask<String, GGShopItem, Void> {
		
		public GetXMLTask(){}

		@Override
		protected void onPreExecute() {
			// A new list rather than clear(), bound straight away, so the grid shows empty at the
			// start of every load.
			m_ggShopItems = new ArrayList<BaseItem>();
			m_adapter.setItemList(m_ggShopItems);
			m_adapter.notifyDataSetChanged();
			
		}

		@Override
		protected void onPostExecute(Void result) {
			m_refreshStaggerdView.onRefreshComplete();
		}

		@Override
		protected void onProgressUpdate(GGShopItem... values) {
			for(GGShopItem ggShop : values) {
				m_ggShopItems.add(ggShop);
			}
			m_adapter.setItemList(m_ggShopItems);
			m_adapter.notifyDataSetChanged();
		}
		
		/**
		 * Returns an empty string on a non-200 response or on any exception, and doInBackground
		 * treats that as a stop.
		 */
		private String getXmlFromUrl(String urlString) {
	        StringBuffer output = new StringBuffer("");
	        try {
	        	
	        	URL url = new URL(urlString);
				HttpURLConnection httpConnection = (HttpURLConnection)url.openConnection();
		        httpConnection.setConnectTimeout(5000);
		        httpConnection.setReadTimeout(10000);
		        httpConnection.setDoInput(true);
		        httpConnection.setDoOutput(true);
		        httpConnection.setUseCaches(false);
		        httpConnection.setRequestMethod("POST");
		        httpConnection.setRequestProperty("Content-Type","application/xml");
		        // A chunk length of 0 streams the POST body in chunks of the default size instead
		        // of buffering it to learn its length.
		        httpConnection.setChunkedStreamingMode(0);
		        
			    // The only variable part is the type get_gg_shop, and the whole document is
			    // encrypted before it is sent.
			    String requests = String.format("<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
			    		"<request>" +
			    		"<header>" +
			    		"<type>%s</type>" +
			    		"</header>" +
			    		"</request>",
		    	   		"get_gg_shop");

			    DataOutputStream outputStream = new DataOutputStream(httpConnection.getOutputStream());
			    // writeBytes keeps only the low eight bits of each char of the encrypted text.
			    outputStream.writeBytes(UniCipher.getInstance().encrypt(requests));
				outputStream.flush();
				outputStream.close();
				
				int responseCode = httpConnection.getResponseCode();
	            if (responseCode == HttpURLConnection.HTTP_OK) {
	            	InputStream stream = httpConnection.getInputStream();
	                BufferedReader buffer = new BufferedReader(new InputStreamReader(stream));
	                String s = "";
	                // readLine drops line terminators, so the reply's lines are joined into one
	                // string before decryption.
	                while ((s = buffer.readLine()) != null)
	                    output.append(s); 
	                stream.close();
	            }
	        }
	        catch (Exception ex) {
	            ex.printStackTrace();
	        }
	        return output.toString();
	    }

		
		@Override
		protected Void doInBackground(String... url) {
			try{
			    // Create a new instance of the SAX parser
			    SAXParserFactory saxPF = SAXParserFactory.newInstance();
			    SAXParser saxP = saxPF.newSAXParser();
			    XMLReader xmlR = saxP.getXMLReader();
			 
			    // Create the Handler to handle each of the XML tags.
			    final XmlGGShopParser parser = new XmlGGShopParser();
	            xmlR.setContentHandler(parser);
			    
			    // Without a network no request is made; the task just completes and onPostExecute
			    // ends the refresh with an empty grid.
			    if(ConnectionUtils.getInstance().isNetworkConnected()) {
			    	// URLs are fetched in turn. An empty reply stops the rest, and a null item
			    	// list throws into the catch below. Items already published stay in the grid.
			    	for(String s : url) { 
			            String xml = getXmlFromUrl(s);
			            if(StringUtils.isNullOrEmpty(xml)) { 
			            	break;
			            }
			            else {
			            	String decXml = UniCipher.getInstance().decrypt(xml);
			            	// getBytes uses the platform default charset.
			            	InputStream inputStream = new ByteArrayInputStream(decXml.getBytes());
			                // Call the parse method and parse the XML data
			                xmlR.parse(new InputSource(inputStream));
			                ArrayList<GGShopItem> ggShopItems = parser.getShopItems();
				            if(ggShopItems != null) {
			                	for(GGShopItem ggShop : ggShopItems) {
			                		// Each item reaches onProgressUpdate separately, so the grid
			                		// fills as items are published.
			                		publishProgress(ggShop);
				                }
			                }
			                else {
			                	throw new Exception("response error");
			                }
			                inputStream.close();
			            }
		            }
			    }
			    
			}
			catch(Exception ex) {
				// Failures are only logged; doInBackground still returns normally, so
				// onPostExecute ends the refresh.
				Log.d("XML", "XmlGGShopParser: parse() failed");
				ex.printStackTrace();
			}
	        return null;
		}
		
	}
	
}
