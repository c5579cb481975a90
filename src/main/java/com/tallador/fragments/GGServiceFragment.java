/*
 * Loads a list of discount entries from a server into a pull-to-refresh list, and opens a detail
 * fragment when an entry is tapped. onCreateView wires up the list, the adapter and the scroll
 * listener, then starts a GetXMLTask. A pull starts a new task only once the previous one has
 * finished. Each task resets the shared m_ggDiscountItems list on the UI thread, posts a fixed XML
 * request in the background, passes the reply through UniCipher's decrypt and a SAX handler, and
 * publishes parsed items back so the adapter grows as they arrive. onAttach takes the click target
 * from the parent fragment.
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
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tallador.activities.R;
import com.tallador.adpaters.GGDiscountAdapter;
import com.tallador.data.item.BaseItem;
import com.tallador.data.item.GGDiscountItem;
import com.tallador.data.utils.ConnectionUtils;
import com.tallador.data.utils.StringUtils;
import com.tallador.data.utils.UniCipher;
import com.tallador.listeners.OnItemsClickListener;
import com.tallador.listeners.OnSubFragmentListener;
import com.tallador.parser.XmlGGDiscountParser;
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

/**
 * 
 * Discount service list fragment
 * 
 */
public class GGServiceFragment extends Fragment implements OnItemsClickListener {

	/**
	 * The refresh listener on this view starts reloads, and GetXMLTask.onPostExecute ends its
	 * refresh animation.
	 */
	private PullToRefreshListView mPullRefreshListView;

	private GGDiscountAdapter m_adapter = null;
	/**
	 * List shown by the adapter; null until the first task's onPreExecute replaces it with an
	 * empty list, which onProgressUpdate then fills.
	 */
	private ArrayList<BaseItem> m_ggDiscountItems = null;
	private ListView m_listView = null;

	/**
	 * The parent fragment, cast in onAttach; stays null when there is no parent or it lacks the
	 * interface, and item clicks then do nothing.
	 */
	private OnSubFragmentListener listener = null;

	/**
	 * Latest load; the refresh listener checks its status so that a second load never overlaps a
	 * running one.
	 */
	private GetXMLTask m_task = null;

	// Create fragment
	public static GGServiceFragment create() {
		GGServiceFragment frag = new GGServiceFragment();

		return frag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.gg_service, container, false);

		mPullRefreshListView = (PullToRefreshListView) v
				.findViewById(R.id.ggServiceList);
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// Reload only once the previous load has finished
						if (m_task.getStatus() == AsyncTask.Status.FINISHED) {
							String label = DateUtils.formatDateTime(
									getActivity(),
									System.currentTimeMillis(),
									DateUtils.FORMAT_SHOW_TIME
											| DateUtils.FORMAT_SHOW_DATE
											| DateUtils.FORMAT_ABBREV_ALL);

							// Update the LastUpdatedLabel
							refreshView.getLoadingLayoutProxy()
									.setLastUpdatedLabel(label);

							// An AsyncTask instance can execute only once, so every refresh needs
							// a new one.
							m_task = new GetXMLTask();
							m_task.execute(new String[] { "https://www.operator.example/service.php" });
						}
					}

				});

		m_listView = mPullRefreshListView.getRefreshableView();

		// The two true flags pause image loading while the list is scrolled and while it is flung.
		PauseOnScrollListener listener = new PauseOnScrollListener(
				ImageLoader.getInstance(), true, true);
		m_listView.setOnScrollListener(listener);

		// m_ggDiscountItems may still be null here; the task's onPreExecute hands the adapter a
		// real list through setItemList.
		m_adapter = new GGDiscountAdapter(getActivity(), m_ggDiscountItems);
		m_adapter.setOnItemsClickListener(GGServiceFragment.this);
		m_listView.setAdapter(m_adapter);

		// Step 1: Get XML
		m_task = new GetXMLTask();
		m_task.execute(new String[] { "https://www.operator.example/service.php" });

		return v;
	}

	@Override
	public void onItemClick(int position) {
		// position indexes the same list the adapter displays, so it maps straight to an item.
		if (m_ggDiscountItems != null) {
			if (listener != null) {
				Fragment fragment = GGServiceSubFragment.create((GGDiscountItem) m_ggDiscountItems.get(position));
				listener.onSubFragment(fragment);
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		Fragment parent = getParentFragment();

		try {
			listener = (OnSubFragmentListener) parent;
		} catch (ClassCastException cce) {
			Log.d("GGServiceFragment",
					"the parent fragment must be implemented OnSubFragmentListener");
		}
	}

	private class GetXMLTask extends
			AsyncTask<String, GGDiscountItem, Void> {

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the download; a fresh list makes a refresh replace the
			// old entries rather than append to them.
			m_ggDiscountItems = new ArrayList<BaseItem>();
			m_adapter.setItemList(m_ggDiscountItems);
			m_adapter.notifyDataSetChanged();

		}

		@Override
		protected void onProgressUpdate(GGDiscountItem... ggDiscountItems) {
			for (GGDiscountItem ggDiscount : ggDiscountItems) {
				m_ggDiscountItems.add(ggDiscount);
			}

			m_adapter.setItemList(m_ggDiscountItems);
			m_adapter.notifyDataSetChanged();
			Log.d("GGService", m_adapter.getCount() + "");
		}

		@Override
		protected void onPostExecute(Void praram) {
			// Also reached after the failures doInBackground catches, so the refresh indicator
			// stops either way.
			mPullRefreshListView.onRefreshComplete();
		}

		/**
		 * Returns the response body with its lines joined, or an empty string on a non-200 status
		 * or any exception.
		 */
		private String getXmlFromUrl(String urlString) {
			StringBuffer output = new StringBuffer("");
			try {
				URL url = new URL(urlString);

				HttpURLConnection httpConnection = (HttpURLConnection) url
						.openConnection();
				// Waits up to 5 s to connect and 10 s for data.
				httpConnection.setConnectTimeout(5000);
				httpConnection.setReadTimeout(10000);
				httpConnection.setDoInput(true);
				httpConnection.setDoOutput(true);
				httpConnection.setUseCaches(false);
				httpConnection.setRequestMethod("POST");
				httpConnection.setRequestProperty("Content-Type",
						"application/xml");
				// A chunk length of 0 selects the default, so the body is streamed without a
				// Content-Length.
				httpConnection.setChunkedStreamingMode(0);

				String requests = String
						.format("<?xml version=\"1.0\" encoding=\"utf-8\"?><request><header><type>%s</type></header></request>",
								"get_gg_discount");

				DataOutputStream outputStream = new DataOutputStream(
						httpConnection.getOutputStream());

				// writeBytes writes only the low byte of each char of the cipher output.
				outputStream.writeBytes(UniCipher.getInstance().encrypt(
						requests));
				outputStream.flush();
				outputStream.close();

				int responseCode = httpConnection.getResponseCode();

				if (responseCode == HttpURLConnection.HTTP_OK) {
					InputStream stream = httpConnection.getInputStream();
					BufferedReader buffer = new BufferedReader(
							new InputStreamReader(stream));

					String s = "";
					// readLine drops line terminators, so the lines are concatenated directly.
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
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();
				XmlGGDiscountParser xmlGGDiscountParser = new XmlGGDiscountParser();
				xr.setContentHandler(xmlGGDiscountParser);
				if (ConnectionUtils.getInstance().isNetworkConnected()) {
					for (String url : urls) {
						String xml = getXmlFromUrl(url);
						if (StringUtils.isNullOrEmpty(xml))
							return null;

						xml = UniCipher.getInstance().decrypt(xml);
						InputStream stream = new ByteArrayInputStream(
								xml.getBytes());

						xr.parse(new InputSource(stream));

						ArrayList<GGDiscountItem> items = xmlGGDiscountParser
								.getDiscountItems();

						if (items == null)
							throw new Exception("response error");

						for (GGDiscountItem ggDiscount : items) {
							// Each item is published on its own; onProgressUpdate appends it on
							// the UI thread.
							publishProgress(ggDiscount);
						}

						stream.close();
					}
				}
			} catch (Exception e) {
				Log.d("XML", "XmlGGDiscountParser: parse() failed");
				e.printStackTrace();
			}

			return null;
		}

	}

}
