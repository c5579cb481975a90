/*
 * Lists packages fetched from a server in a pull-to-refresh list and opens a detail fragment for a
 * tapped entry. onCreateView builds the list and adapter and starts a GetXMLTask, and each later
 * pull starts a new one only once the previous task has finished. The task replaces the shared
 * m_packageItems list on the UI thread and posts an encrypted XML request off it. It then decrypts
 * and SAX-parses the reply and hands each parsed item back through publishProgress, so rows appear
 * as they are published. Taps open anything only when onAttach found an OnSubFragmentListener
 * parent.
 */
package com.tallador.fragments;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.tallador.activities.LoginedActivity;
import com.tallador.activities.R;
import com.tallador.adpaters.GGPackageAdapter;
import com.tallador.data.item.BaseItem;
import com.tallador.data.item.GGPackageItem;
import com.tallador.data.utils.ConnectionUtils;
import com.tallador.data.utils.StringUtils;
import com.tallador.data.utils.UniCipher;
import com.tallador.listeners.OnItemsClickListener;
import com.tallador.listeners.OnSubFragmentListener;
import com.tallador.parser.XmlGGPackageParser;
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

public class GGPackageFragment extends Fragment implements OnItemsClickListener {

	private PullToRefreshScrollView mPullRefreshScrollView;
	private ListView m_packageList = null;
	/**
	 * Shared by the adapter and GetXMLTask; it is null until the first download starts, then
	 * replaced by a fresh list at the start of every download.
	 */
	private ArrayList<BaseItem> m_packageItems = null;
	private GGPackageAdapter m_adapter = null;
	/**
	 * Last started download; onRefresh checks its status so that two downloads never run at once.
	 */
	private GetXMLTask m_task = null;

	/**
	 * Set in onAttach from the parent fragment; while it is null, onItemClick ignores taps.
	 */
	private OnSubFragmentListener listener = null;

	public static GGPackageFragment create() {
		GGPackageFragment frag = new GGPackageFragment();
		return frag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.gg_package, container, false);
		mPullRefreshScrollView = (PullToRefreshScrollView) v.findViewById(R.id.packageRefreshScrollView);
		mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// only start a new download once the previous one has finished
				if (m_task.getStatus() == AsyncTask.Status.FINISHED) {
					// Stamps the pull header with the current time as an abbreviated date and
					// time.
					String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
							DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
					// An AsyncTask instance can execute only once, so each refresh needs a new
					// one.
					m_task = new GetXMLTask();
					m_task.execute(new String[] { "https://www.mobile-operator.example/service.php" });
				}
			}
		});
		m_packageList = (ListView) v.findViewById(R.id.packageListView);
		// The two true flags pause image loading both while the list scrolls and while it flings.
		PauseOnScrollListener listener = new PauseOnScrollListener(ImageLoader.getInstance(), true, true);
		m_packageList.setOnScrollListener(listener);
		// m_packageItems is still null here; the task's onPreExecute gives the adapter a real list
		// before any row is added.
		m_adapter = new GGPackageAdapter(getActivity(), m_packageItems);
		m_adapter.setOnItemsClickListener(this);
		m_packageList.setAdapter(m_adapter);
		m_task = new GetXMLTask();
		m_task.execute(new String[] { "https://www.mobile-operator.example/service.php" });
		theme(v);
		return v;
	}

	/**
	 * Divider colour depends on the host: the logined colour under LoginedActivity, the plain one
	 * otherwise; the height comes from a dimension resource.
	 */
	private void theme(View rootView) {
		if (m_packageList != null) {
			if (getActivity() instanceof LoginedActivity) {
				m_packageList.setDivider(new ColorDrawable(getResources().getColor(R.color.divider_color_logined)));
			} else {
				m_packageList.setDivider(new ColorDrawable(getResources().getColor(R.color.divider_color)));
			}
			m_packageList.setDividerHeight(getResources().getDimensionPixelOffset(R.dimen.seperator_height));
		}
	}

	@Override
	public void onItemClick(int position) {
		// The adapter shows m_packageItems, so position indexes that same list; items that are not
		// GGPackageItem open nothing.
		if (m_packageItems != null && listener != null) {
			BaseItem bi = m_packageItems.get(position);
			if (bi instanceof GGPackageItem) {
				Fragment fragment = GGPackageSubFragment.create((GGPackageItem) bi);
				listener.onSubFragment(fragment);
			}
		}
	}

	/**
	 * Fetches and parses each given URL in the background; progress values are single parsed items
	 * and there is no result value.
	 */
	private class GetXMLTask extends AsyncTask<String, BaseItem, Void> {
		public GetXMLTask() {
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the download, so old rows disappear and new items land
			// in a fresh list.
			m_packageItems = new ArrayList<BaseItem>();
			m_adapter.setItemList(m_packageItems);
			m_adapter.notifyDataSetChanged();
		}

		@Override
		protected void onPostExecute(final Void praram) {
			// Runs after doInBackground returns, whether it stopped early, caught an exception or
			// finished, so the pull indicator is released in each case.
			mPullRefreshScrollView.onRefreshComplete();
		}

		@Override
		protected void onProgressUpdate(final BaseItem... ggPackageItems) {
			for (BaseItem item : ggPackageItems) {
				m_packageItems.add(item);
			}
			m_adapter.setItemList(m_packageItems);
			m_adapter.notifyDataSetChanged();
		}

		/**
		 * Returns null if any step throws and an empty string if the status is not 200. readLine
		 * drops line breaks, so a multi-line reply is joined into one string before decryption.
		 */
		private String getXmlFromUrl(final String urlString) {
			StringBuffer output = new StringBuffer("");
			try {
				URL url = new URL(urlString);
				HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
				// Gives up after 5 seconds connecting or 10 seconds waiting for data.
				httpConnection.setConnectTimeout(5000);
				httpConnection.setReadTimeout(10000);
				httpConnection.setDoInput(true);
				httpConnection.setDoOutput(true);
				httpConnection.setUseCaches(false);
				httpConnection.setRequestMethod("POST");
				httpConnection.setRequestProperty("Content-Type", "application/xml");
				// A chunk length of 0 selects the default chunk size, so the body streams without
				// a declared length.
				httpConnection.setChunkedStreamingMode(0);

				final String request = String.format("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
						+ "<request><header><type>%s</type></header></request>", "get_gg_packet");

				// the request body is sent encrypted
				DataOutputStream outputStream = new DataOutputStream(httpConnection.getOutputStream());
				// writeBytes sends only the low eight bits of each char of the encrypted text.
				outputStream.writeBytes(UniCipher.getInstance().encrypt(request));
				outputStream.flush();
				outputStream.close();

				// getResponseCode completes the request and waits for the reply status.
				int responseCode = httpConnection.getResponseCode();
				if (responseCode == HttpURLConnection.HTTP_OK) {
					InputStream stream = httpConnection.getInputStream();
					BufferedReader buffer = new BufferedReader(new InputStreamReader(stream));
					String s = "";
					while ((s = buffer.readLine()) != null)
						output.append(s);
					stream.close();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				return null;
			}
			return output.toString();
		}

		@Override
		protected Void doInBackground(final String... urls) {
			try {
				SAXParserFactory factory = SAXParserFactory.newInstance();
				SAXParser sp = factory.newSAXParser();
				XMLReader reader = sp.getXMLReader();
				XmlGGPackageParser parser = new XmlGGPackageParser();
				reader.setContentHandler(parser);

				// Without a network connection nothing is fetched and the list stays empty.
				if (ConnectionUtils.getInstance().isNetworkConnected()) {
					for (String url : urls) {
						String xml = getXmlFromUrl(url);
						// A failed or non-200 request ends the task here without an error; rows
						// from earlier URLs remain.
						if (StringUtils.isNullOrEmpty(xml)) {
							return null;
						}
						// the response comes back encrypted
						xml = UniCipher.getInstance().decrypt(xml);
						// getBytes uses the platform default charset to turn the decrypted text
						// back into bytes for the parser.
						InputStream stream = new ByteArrayInputStream(xml.getBytes());
						reader.parse(new InputSource(stream));
						ArrayList<BaseItem> items = parser.getPackageItems();
						if (items == null) {
							// Jumps to the catch below; items already published stay in the list.
							throw new Exception("response error");
						}
						for (BaseItem bi : items) {
							// Each item is queued for onProgressUpdate on the UI thread.
							publishProgress(bi);
						}
						stream.close();
					}
				}
			} catch (Exception ex) {
				Log.d("XML", "XmlGGDiscountParser: parse() failed");
				ex.printStackTrace();
			}
			return null;
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// With no parent fragment this is null, and casting null succeeds, so listener ends up
		// null without the catch running.
		Fragment parent = getParentFragment();
		try {
			listener = (OnSubFragmentListener) parent;
		} catch (ClassCastException e) {
			Log.d("GGPackageFragment", "the parent fragment must be implemented OnSubFragmentListener");
		}
	}
}
