/*
 * Shows a pull-to-refresh list of promotion items fetched from a remote service, and opens a
 * detail fragment when an item is tapped. onCreateView wires the list, adapter and scroll
 * listener, then starts a GetXMLTask. A pull starts a fresh task only after the previous one has
 * finished. Each task replaces the shared m_promotionInfos list on the UI thread, posts a request
 * in the background, SAX-parses the decrypted reply, and publishes each parsed item back to the UI
 * thread. There the item is appended and the adapter refreshed, and onItemClick indexes into that
 * same list by position.
 */
package com.tallador.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tallador.activities.R;
import com.tallador.adpaters.PromotionInfoAdapter;
import com.tallador.data.item.BaseItem;
import com.tallador.data.item.PromotionItem;
import com.tallador.data.utils.ConnectionUtils;
import com.tallador.data.utils.StringUtils;
import com.tallador.data.utils.UniCipher;
import com.tallador.data.utils.UniFont;
import com.tallador.listeners.OnItemsClickListener;
import com.tallador.parser.XmlPromotionParser;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class PromotionFragment extends Fragment implements OnItemsClickListener {

	private PullToRefreshListView mPullRefreshListView;

	private ArrayList<BaseItem> m_promotionInfos = null;
	private PromotionInfoAdapter m_adapter = null;
	private ListView m_listView = null;

	/**
	 * Holds the most recently started task; the refresh listener reads its status, and it is first
	 * assigned near the end of onCreateView.
	 */
	GetXMLTask m_task;
	
	public static PromotionFragment create() {
		PromotionFragment frag = new PromotionFragment();
		return frag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View v = inflater.inflate(R.layout.promotion_info, container, false);
		
		mPullRefreshListView = (PullToRefreshListView) v.findViewById(R.id.newsList);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Do work to refresh the list here.
				if (m_task.getStatus() == AsyncTask.Status.FINISHED) {

					// Reached only when the previous load has finished, so two tasks never append
					// to the list at once. A pull during a load does nothing here; the running
					// task's onPostExecute ends the spinner.
					String label = DateUtils.formatDateTime(getActivity(),
							System.currentTimeMillis(),
							DateUtils.FORMAT_SHOW_TIME
									| DateUtils.FORMAT_SHOW_DATE
									| DateUtils.FORMAT_ABBREV_ALL);

					// Update the LastUpdatedLabel
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
							label);

					// Start loading
					m_task = new GetXMLTask();
					// A new task object is needed because an AsyncTask instance can be executed
					// only once.
					m_task.execute(new String[] { "https://www.portal.example/service.php" });
				}
			}
		});
		
		m_listView = mPullRefreshListView.getRefreshableView();
		
		/** Lazy load content. */
		PauseOnScrollListener puseOnScrollListener = new PauseOnScrollListener(ImageLoader.getInstance(), true, true);
		
		// With both flags true, image loading is paused while the list is scrolled or flung and
		// resumes when it stops.
		m_listView.setOnScrollListener(puseOnScrollListener);
		
		// The custom typeface is applied only when it has been loaded; otherwise the layout's
		// default font stays.
		if(UniFont.mona!=null){
			TextView title = (TextView)v.findViewById(R.id.banner_title);
			title.setTypeface(UniFont.mona);
		}

		// m_promotionInfos is still null here on first creation; the task's onPreExecute swaps in
		// an empty list before any item arrives.
		m_adapter = new PromotionInfoAdapter(getActivity(), m_promotionInfos);
		m_adapter.setOnItemsClickListener(this);
		m_listView.setAdapter(m_adapter);

		m_task = new GetXMLTask();
		m_task.execute(new String[] { "https://www.portal.example/service.php" });
		
		return v;
	}
	
	
	@Override
	public void onItemClick(int position) {
        // Hides this list and adds the detail fragment to the newsFrag container on the back
        // stack, so Back removes the detail and shows the list again.
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft =fm.beginTransaction();
        ft.setCustomAnimations(R.anim.enter_from_right, R.anim.slightly_exit_to_left, R.anim.slightly_enter_from_left, R.anim.exit_to_right);
        ft.hide(PromotionFragment.this);

		// The cast holds because only PromotionItem objects are ever added to the list, through
		// onProgressUpdate.
		Fragment frag = PromotionContentFragment.create((PromotionItem)m_promotionInfos.get(position));
		ft.add(R.id.newsFrag, frag);
		ft.addToBackStack(null);
		ft.commit();
	}
	
	/**
	 * Connect to server and parse content.
	 */
	private class GetXMLTask extends AsyncTask<String, PromotionItem, Void> {

		@Override
		protected void onPreExecute() {

			// Runs on the UI thread before the background work, so previous results are dropped
			// and the adapter is pointed at the fresh list.
			m_promotionInfos = new ArrayList<BaseItem>();
			m_adapter.setItemList(m_promotionInfos);
			m_adapter.notifyDataSetChanged();
		}

		@Override
		protected void onProgressUpdate(PromotionItem... result) {
			for (PromotionItem item : result) {
				// Each publishProgress call delivers one item, so items appear in the order the
				// parser returned them.
				m_promotionInfos.add(item);
			}
			 m_adapter.setItemList(m_promotionInfos);
			m_adapter.notifyDataSetChanged();
		}

		@Override
		protected void onPostExecute(Void s) {
			
			// Also runs after failures, because doInBackground returns null on every path, so the
			// pull indicator always stops.
			mPullRefreshListView.onRefreshComplete();
		}

		/**
		 * Returns the response lines joined without newlines, or an empty string on a non-200
		 * status or any exception.
		 */
		private String getXmlFromUrl(String urlString) {
		    StringBuffer output = new StringBuffer("");
		    try {
		        URL url = new URL(urlString);
		        
		        HttpsURLConnection httpConnection = (HttpsURLConnection) url.openConnection();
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
		        
		        String requests = String.format("<?xml version=\"1.0\" encoding=\"utf-8\"?><request><header><type>%s</type></header></request>","getPromotionInfo");
		        DataOutputStream outputStream = new DataOutputStream(httpConnection.getOutputStream());
		        // DataOutputStream.writeBytes writes only the low eight bits of each char of the
		        // encrypted string.
		        outputStream.writeBytes(UniCipher.getInstance().encrypt(requests));
		        outputStream.flush();
		        outputStream.close();
		        
		        // Only a 200 reply is read; any other status leaves output empty, which the caller
		        // treats as "no data".
		        if(httpConnection.getResponseCode() == HttpsURLConnection.HTTP_OK){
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
		protected Void doInBackground(String... uri) {

			try {

				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();
				// Do not resolve external entities in the server response.
				try {
					xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
					xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (Exception featureError) {
					featureError.printStackTrace();
				}
				XmlPromotionParser xmlPromotionParser = new XmlPromotionParser();
				xr.setContentHandler(xmlPromotionParser);

				// Without a network nothing is fetched, and the list stays empty.
				if(ConnectionUtils.getInstance().isNetworkConnected()){
					
					// Items from each URL are appended in turn; an empty response returns at once,
					// keeping items already published from earlier URLs.
					for (String s : uri) {
												
						String xmlString = getXmlFromUrl(s);

						if(StringUtils.isNullOrEmpty(xmlString)){
							return null;
						}
						
						// The text is decrypted before parsing; getBytes uses the platform default
						// charset.
						xmlString = UniCipher.getInstance().decrypt(xmlString);
						
						InputStream stream = new ByteArrayInputStream(xmlString.getBytes());
						
						xr.parse(new InputSource(stream));

						ArrayList<PromotionItem> infoArray = xmlPromotionParser.getPromotionInfos();

						// A null list is turned into an exception, so the outer catch logs it and
						// the remaining URLs are skipped.
						if (infoArray == null){
							throw new Exception("response error");
						}
						for (PromotionItem promotionInfo : infoArray) {
							publishProgress(promotionInfo);
						}

						stream.close();
					}
				}

			} catch (Exception e) {
				// Any failure is only logged; items already published stay in the list.
				String errMsg = "XmlPromotionParser: parse() failed";
				Log.d("XML", errMsg);
				e.printStackTrace();
			}

			return null;
		}
	}
}
