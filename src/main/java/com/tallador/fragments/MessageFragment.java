/*
 * Shows a searchable list of messages fetched from a server and opens a detail screen for a tapped
 * entry. A GetXMLTask posts an encrypted XML request in the background, then decrypts and
 * SAX-parses the reply. It passes each parsed item to the UI thread, which appends it to
 * m_messageItems and refreshes m_adapter. When the task ends, the full list is copied to
 * m_backupItems, and the search box filters that copy back into m_messageItems. A fetch starts
 * when the view is created, and again on pull-to-refresh once the previous fetch has finished.
 */
package com.tallador.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.tallador.activities.R;
import com.tallador.adpaters.MessageAdapter;
import com.tallador.data.item.BaseItem;
import com.tallador.data.item.MessageItem;
import com.tallador.data.item.SectionItem;
import com.tallador.data.utils.ConnectionUtils;
import com.tallador.data.utils.LoginInfo;
import com.tallador.data.utils.StringUtils;
import com.tallador.data.utils.UniCipher;
import com.tallador.data.utils.UniFont;
import com.tallador.listeners.OnItemsClickListener;
import com.tallador.parser.XmlMessageParser;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * 메시지 목록 화면 {@link Fragment}
 */
public class MessageFragment extends Fragment implements OnItemsClickListener {
	private MessageAdapter m_adapter;
	/**
	 * Items currently shown: the growing full list while loading, or a filtered subset after a
	 * search.
	 */
	private ArrayList<BaseItem> m_messageItems;
	/**
	 * Complete result of the last finished fetch; it is null while a fetch runs, which makes
	 * search() do nothing until loading ends.
	 */
	private ArrayList<BaseItem> m_backupItems;
	private PullToRefreshScrollView mPullRefreshScrollView;
	private ListView m_listView;
	/**
	 * Most recent fetch task; its status decides whether pull-to-refresh may start another.
	 */
	private GetXMLTask m_task;

	public static MessageFragment create() {
		MessageFragment frag = new MessageFragment();
		return frag;
	}

	public MessageFragment() {
		m_adapter = null;
		m_messageItems = null;
		m_backupItems = null;
		m_listView = null;
		m_task = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.message, container, false);

		mPullRefreshScrollView = (PullToRefreshScrollView) v
				.findViewById(R.id.messageRefreshScrollView);

		mPullRefreshScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// A refresh pulled while a fetch is still running starts nothing; the
						// running task's onPostExecute still ends the refresh animation.
						if (m_task.getStatus() == AsyncTask.Status.FINISHED) {
							String label = DateUtils.formatDateTime(
									getActivity(),
									System.currentTimeMillis(),
									DateUtils.FORMAT_SHOW_TIME
											| DateUtils.FORMAT_SHOW_DATE
											| DateUtils.FORMAT_ABBREV_ALL);

							refreshView.getLoadingLayoutProxy()
									.setLastUpdatedLabel(label);

							m_task = new GetXMLTask();
							m_task.execute("https://www.service.example/api.php");
						}
					}
				});

		m_listView = (ListView) v.findViewById(R.id.messageListView);
		// m_messageItems is still null here; GetXMLTask.onPreExecute gives the adapter an empty
		// list before any item arrives.
		m_adapter = new MessageAdapter(getActivity(), m_messageItems);
		m_adapter.setOnItemsClickListener(this);

		m_listView.setAdapter(m_adapter);

		// This must come after the adapter is created, because onPreExecute uses m_adapter at once
		// on the UI thread.
		m_task = new GetXMLTask();
		m_task.execute("https://www.service.example/api.php");

		init(v);
		return v;
	}
	
	private void init(View v) {
		EditText searchEdit = (EditText) v.findViewById(R.id.searchEdit);
		
		if (UniFont.mona != null)
			searchEdit.setTypeface(UniFont.mona);
		
		searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The left padding switches between two dimension resources depending on whether
				// the search field has focus.
				if (v.getId() == R.id.searchEdit) {
					EditText search = (EditText) v;
					int paddingLeft;
					if(hasFocus){
						paddingLeft = getResources().getDimensionPixelOffset(R.dimen.location_search_drawable_padding);
					} else {
						paddingLeft = getResources().getDimensionPixelOffset(R.dimen.location_search_drawable_padding_left);
					}
					search.setPadding(paddingLeft, search.getPaddingTop(), search.getPaddingRight(), search.getPaddingBottom());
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
				// Filtering runs on every edit, always against the full list kept in
				// m_backupItems.
				search(s.toString());
			}
		});
		
		TextView bannerTitle = (TextView) v.findViewById(R.id.banner_title);
		if (UniFont.mona != null)
			bannerTitle.setTypeface(UniFont.mona);
		
		ImageButton back = (ImageButton) v.findViewById(R.id.backToMenu);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentManager fm = getFragmentManager();
				fm.popBackStack();
			}
		});
	}

	/**
	 * Rebuilds m_messageItems from m_backupItems. Section headers are always kept, and a message
	 * stays only if its title contains subString (case-sensitive). For example, with titles "Sale"
	 * and "News", typing "Sa" keeps every section plus "Sale", and an empty string keeps
	 * everything.
	 */
	private void search(String subString) {
		if (m_backupItems != null) {
			m_messageItems = new ArrayList<BaseItem>();
	
			for (int i=0; i < m_backupItems.size(); i++) {
				BaseItem bi = m_backupItems.get(i);
	
				if (bi instanceof SectionItem) {
					m_messageItems.add(bi);
				} else if (bi instanceof MessageItem) {
					MessageItem mi = (MessageItem) bi;
					if (mi.getTitle().contains(subString)) {
						m_messageItems.add(bi);
					}
				}
			}
			
			m_adapter.setItemList(m_messageItems);
			m_adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onItemClick(int position) {
		// The filtered list is passed on, so position indexes the same list the user sees.
		if (m_messageItems != null) {
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			transaction.setCustomAnimations(
						R.anim.enter_from_right, 
						R.anim.slightly_exit_to_left, 
						R.anim.slightly_enter_from_left, 
						R.anim.exit_to_right);
			// Hiding instead of replacing keeps this fragment and its list state alive; popping
			// the back stack reverses both the hide and the add.
			transaction.hide(this);
			Fragment frag = MessageSubFragment.create(m_messageItems, position);
			transaction.add(R.id.logoFrame, frag);
			transaction.addToBackStack(null);
			transaction.commit();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	private class GetXMLTask extends AsyncTask<String, BaseItem, Void> {

		@Override
		protected void onPreExecute() {
			// Clearing the backup first makes searches typed during loading do nothing instead of
			// filtering an old list.
			m_backupItems = null;
			m_messageItems = new ArrayList<BaseItem>();
			m_adapter.setItemList(m_messageItems);
			m_adapter.notifyDataSetChanged();
		}

		@Override
		protected void onPostExecute(Void param) {
			mPullRefreshScrollView.onRefreshComplete();
			// Shallow copy. Later searches assign a new list to m_messageItems and leave this one
			// intact.
			m_backupItems = (ArrayList<BaseItem>) m_messageItems.clone();
		}

		@Override
		protected void onProgressUpdate(BaseItem... values) {
			// Runs on the UI thread for each publishProgress call, so items appear one at a time
			// as they are parsed.
			for (BaseItem bi : values) {
				m_messageItems.add(bi);
			}
			m_adapter.setItemList(m_messageItems);
			m_adapter.notifyDataSetChanged();
		}

		/**
		 * Returns the whole response body with line breaks dropped. It returns an empty string on
		 * a non-200 status or any exception, and the caller treats an empty string as failure.
		 */
		private String getXmlFromUrl(String urlString) {
			StringBuffer output = new StringBuffer("");
			
			try {
				URL url = new URL(urlString);
				HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
				// Connecting may take up to 5 s and each read up to 10 s; a timeout throws, so the
				// fetch ends with an empty result.
				httpConnection.setConnectTimeout(5000);
				httpConnection.setReadTimeout(10000);
				httpConnection.setDoInput(true);
				httpConnection.setDoOutput(true);
				httpConnection.setUseCaches(false);
				httpConnection.setRequestMethod("POST");
				httpConnection.setRequestProperty("Content-Type", "application/xml");
				// A chunk length of 0 selects the default chunk size, so the body is sent without
				// a declared length.
				httpConnection.setChunkedStreamingMode(0);

				// The request carries the login token and asks for notifications starting from id
				// 0.
				String request = String.format(
						"<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
								"<request>" +
								"<header><type>getNotification</type><token>%s</token></header>" +
								"<last_noti_id>0</last_noti_id>" +
								"</request>", LoginInfo.getInstance().getToken());
				
				DataOutputStream outputStream = new DataOutputStream(httpConnection.getOutputStream());
				
	            // The whole XML request is encrypted as one string before sending; the reply is
	            // decrypted in doInBackground.
	            outputStream.writeBytes(UniCipher.getInstance().encrypt(request));
	            outputStream.flush();
	            outputStream.close();

				if(httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK){
					InputStream stream = httpConnection.getInputStream();
					BufferedReader buffer = new BufferedReader(new InputStreamReader(stream));
					String s = "";
					while((s = buffer.readLine()) != null) {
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
				XmlMessageParser parser = new XmlMessageParser();
				reader.setContentHandler(parser);

				// Without a network connection nothing is fetched, and onPostExecute backs up an
				// empty list.
				if (ConnectionUtils.getInstance().isNetworkConnected()) {
					for (String url : urls) {
						String xml = getXmlFromUrl(url);
						
						// An empty response ends the task early with nothing more published;
						// onPostExecute still runs.
						if(StringUtils.isNullOrEmpty(xml)) return null;
						
						xml = UniCipher.getInstance().decrypt(xml);
						InputStream stream = new ByteArrayInputStream(xml.getBytes());
						
						// The same parser instance handles every URL, and its collected items are
						// read back after each parse.
						reader.parse(new InputSource(stream));
						ArrayList<BaseItem> items = parser.getMessageItems();
						
						// A null item list counts as a bad response and goes to the catch block,
						// which only logs it.
						if(items == null) throw new Exception("response error");
						
						for (BaseItem bi : items) {
							publishProgress(bi);
						}
						stream.close();
					}
				}
			} catch (Exception ex) {
				Log.d("XML", "XmlMessageParser: parse() failed");
				ex.printStackTrace();
			}
			return null;
		}
	}

	public interface OnLocationListListener {
		void onRefreshInfo(List<BaseItem> items);
	}
}
