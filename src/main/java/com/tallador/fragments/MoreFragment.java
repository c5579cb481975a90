/*
 * Shows the More screen: a list that starts with fixed local entries and then gains remote app
 * entries fetched in the background. onCreateView fills m_moreItems, binds it to an
 * AboutListAdapter and starts GetXMLTask. The task posts an encrypted request, decrypts the reply,
 * parses it with XmlMoreParser and hands each item to publishProgress, so onProgressUpdate appends
 * it on the UI thread. A click looks the item up by position in the same list. onSubFragment then
 * hides this fragment and adds the detail fragment on the back stack, in a container chosen by the
 * host activity.
 */
package com.tallador.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.tallador.activities.LoginedActivity;
import com.tallador.activities.R;
import com.tallador.activities.UniActivity;
import com.tallador.adpaters.AboutListAdapter;
import com.tallador.data.item.AboutLocalItem;
import com.tallador.data.item.AboutRemoteItem;
import com.tallador.data.item.BaseItem;
import com.tallador.data.item.SectionItem;
import com.tallador.data.utils.ConnectionUtils;
import com.tallador.data.utils.StringUtils;
import com.tallador.data.utils.UniCipher;
import com.tallador.data.utils.UniFont;
import com.tallador.listeners.OnItemsClickListener;
import com.tallador.listeners.OnSubFragmentListener;
import com.tallador.parser.XmlMoreParser;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class MoreFragment extends Fragment implements OnItemsClickListener, OnSubFragmentListener {
	private ListView m_listView = null;
	private AboutListAdapter m_adapter = null;
	/**
	 * Shared by the adapter, the click handler and the task; clicked positions index straight into
	 * it, so adding items anywhere but the end would change what a click opens.
	 */
	private ArrayList<BaseItem> m_moreItems = null;

	public static MoreFragment create() {
		MoreFragment frag = new MoreFragment();
		return frag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.more, container, false);

		/* Local items: what MoreSubFragment shows */
		m_moreItems = new ArrayList<BaseItem>();
		// A section with an empty title heads the local group; clicking it opens nothing, since
		// onItemClick only handles About items.
		m_moreItems.add(new SectionItem(""));
		m_moreItems.add(new AboutLocalItem("Түгээмэл асуулт, хариулт", AboutLocalItem.AboutLocalItemType.Help));
		m_moreItems.add(new AboutLocalItem("Аппликейшний тухай", AboutLocalItem.AboutLocalItemType.About));
		m_moreItems.add(new AboutLocalItem("Үйлчилгээний нөхцөл", AboutLocalItem.AboutLocalItemType.Service));

		m_adapter = new AboutListAdapter(getActivity(), m_moreItems);
		m_adapter.setOnItemsClickListener(this);
		m_listView = (ListView) v.findViewById(R.id.moreListView);
		m_listView.setAdapter(m_adapter);

		ImageButton back = (ImageButton) v.findViewById(R.id.backToMenu);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentManager fm = getFragmentManager();
				// Pops the latest back-stack entry, undoing the transaction that showed this
				// screen.
				fm.popBackStack();
			}
		});

		theme(v);

		/* Remote items: the other apps */
		GetXMLTask task = new GetXMLTask();
		// Started only after m_adapter and m_moreItems exist, because onProgressUpdate writes to
		// both.
		task.execute(new String[] { "https://www.operator.example/service.php" });

		return v;
	}

	private void theme(View root) {
		TextView bannerTitle = (TextView) root.findViewById(R.id.banner_title);
		if (UniFont.mona != null) {
			bannerTitle.setTypeface(UniFont.mona);
		}

		// Only the logged-in host gets the alternate colors and a visible back button; other hosts
		// keep the layout defaults.
		if (getActivity() instanceof LoginedActivity) {
			root.setBackgroundColor(getResources().getColor(R.color.bg_color_logined));
			root.findViewById(R.id.more_banner).setBackgroundColor(getResources().getColor(R.color.more_title_bgColor_logined));
			root.findViewById(R.id.backToMenu).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onItemClick(int position) {
		// Position maps one-to-one onto m_moreItems; a SectionItem leaves fragment null, so
		// nothing happens.
		BaseItem bi = m_moreItems.get(position);
		Fragment fragment = null;
		if (bi instanceof AboutLocalItem) {
			fragment = MoreSubFragment.create((AboutLocalItem) bi);
		} else if (bi instanceof AboutRemoteItem) {
			fragment = MoreLinkFragment.create((AboutRemoteItem) bi);
		}
		if (fragment != null) {
			onSubFragment(fragment);
		}
	}

	@Override
	public void onSubFragment(Fragment fragment) {
		FragmentManager fm = getFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		// Enter, exit, pop-enter and pop-exit animations, in that order.
		transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.slightly_exit_to_left, R.anim.slightly_enter_from_left, R.anim.exit_to_right);
		transaction.hide(this);
		// UniActivity hosts sub screens in moreFrag and LoginedActivity in logoFrame; under any
		// other host only the hide is committed.
		if (getActivity() instanceof UniActivity) {
			Fragment curFrag = fm.findFragmentById(R.id.moreFrag);
			if (curFrag != null) {
				transaction.hide(curFrag);
			}
			transaction.add(R.id.moreFrag, fragment);
		} else if (getActivity() instanceof LoginedActivity) {
			Fragment curFrag = fm.findFragmentById(R.id.logoFrame);
			if (curFrag != null) {
				transaction.hide(curFrag);
			}
			transaction.add(R.id.logoFrame, fragment);
		}
		// Lets the back button and popBackStack reverse both the hide and the add.
		transaction.addToBackStack(null);
		transaction.commit();
	}

	private class GetXMLTask extends AsyncTask<String, BaseItem, Void> {

		@Override
		protected void onProgressUpdate(BaseItem... items) {
			for (BaseItem bi : items) {
				m_moreItems.add(bi);
			}
			// Called on the UI thread once per publishProgress call, each adding one item and
			// refreshing the list.
			m_adapter.setItemList(m_moreItems);
			m_adapter.notifyDataSetChanged();
		}

		/**
		 * Returns the reply body with line breaks removed by readLine; a non-200 status or any
		 * exception yields an empty string.
		 */
		private String getXmlFromUrl(String urlString) {
			StringBuffer output = new StringBuffer("");
			try {
				URL url = new URL(urlString);
				HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
				// Timeouts in milliseconds: 5 s to connect, 10 s to read.
				httpConnection.setConnectTimeout(5000);
				httpConnection.setReadTimeout(10000);
				httpConnection.setDoInput(true);
				httpConnection.setDoOutput(true);
				httpConnection.setUseCaches(false);
				httpConnection.setRequestMethod("POST");
				httpConnection.setRequestProperty("Content-Type", "application/xml");
				// Length 0 selects the default chunk size, so the body is streamed without a
				// Content-Length.
				httpConnection.setChunkedStreamingMode(0);

				String request = String.format("<?xml version=\"1.0\" encoding=\"utf-8\"?><request><header><type>%s</type></header></request>", "getApps");
				DataOutputStream outputStream = new DataOutputStream(httpConnection.getOutputStream());
				// writeBytes keeps only the low byte of each char; the cipher output is Base64
				// ASCII, so no data is lost.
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
				XmlMoreParser parser = new XmlMoreParser();
				reader.setContentHandler(parser);
				// External entities resolve to empty content
				reader.setEntityResolver(new EntityResolver() {
					@Override
					public InputSource resolveEntity(String publicId, String systemId) {
						return new InputSource(new StringReader(""));
					}
				});

				// Without a network nothing is fetched and the list keeps only the local entries.
				if (ConnectionUtils.getInstance().isNetworkConnected()) {
					for (String url : urls) {
						String xml = getXmlFromUrl(url);
						if (StringUtils.isNullOrEmpty(xml)) {
							// An empty reply ends the loop; any later URLs are not tried.
							break;
						}
						xml = UniCipher.getInstance().decrypt(xml);

						InputStream stream = new ByteArrayInputStream(xml.getBytes());
						reader.parse(new InputSource(stream));
						ArrayList<AboutRemoteItem> remoteItems = parser.getRemoteItems();
						if (remoteItems == null) {
							// Jumps to the catch below, which logs the failure and ends the task
							// without adding more items.
							throw new Exception("response error");
						}

						// The header goes in only if items follow: three apps give four updates,
						// the section and then each app.
						if (!remoteItems.isEmpty()) {
							publishProgress(new SectionItem(""));
						}
						for (AboutRemoteItem ri : remoteItems) {
							publishProgress(ri);
						}
						stream.close();
					}
				}
			} catch (Exception ex) {
				Log.d("XML", "XmlMoreParser: parse() failed");
				ex.printStackTrace();
			}
			return null;
		}
	}
}
