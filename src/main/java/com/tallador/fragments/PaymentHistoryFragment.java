/*
 * Payment history list that fills itself from the server each time its view is created.
 * onCreateView binds a PaymentHistoryAdapter to the list field and starts GetXMLTask. In
 * onPreExecute the task replaces the list with a new empty one and shows a progress wheel. Off the
 * UI thread it posts an encrypted getpaymenthistory request, decrypts and SAX-parses the reply,
 * and publishes each parsed item. onProgressUpdate appends each published item to the shared list
 * and refreshes the adapter. Because the list is only changed from the task's UI-thread callbacks,
 * the background thread never touches it directly.
 */
package com.tallador.fragments;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.tallador.activities.R;
import com.tallador.adpaters.PaymentHistoryAdapter;
import com.tallador.data.item.BaseItem;
import com.tallador.data.utils.ConnectionUtils;
import com.tallador.data.utils.LoginInfo;
import com.tallador.data.utils.StringUtils;
import com.tallador.data.utils.UniCipher;
import com.tallador.data.utils.UniFont;
import com.tallador.parser.XmlPaymentHistoryParser;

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

public class PaymentHistoryFragment extends Fragment {
	private GetXMLTask m_task;
	private ArrayList<BaseItem> m_historyItems;
	private PaymentHistoryAdapter m_adapter;
	private ListView m_listView;

	public static PaymentHistoryFragment create(){
		PaymentHistoryFragment frag = new PaymentHistoryFragment();
		return frag;
	}
	
	/**
	 * All fields start null. The adapter and list view are built in onCreateView, and the item
	 * list is built in onPreExecute.
	 */
	public PaymentHistoryFragment() {
		m_adapter = null;
		m_historyItems = null;
		m_listView = null;
		m_task = null;
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.payment_history, container, false);

		TextView title = (TextView) v.findViewById(R.id.banner_title);
		if (UniFont.mona != null) {
			title.setTypeface(UniFont.mona);
		}
		ImageButton backBtn = (ImageButton) v.findViewById(R.id.back_to);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentManager fm = getFragmentManager();
		    	fm.popBackStack();
			}
		});

		// list view init
		m_listView = (ListView) v.findViewById(R.id.historyListView);
		// At this point the adapter may get a null list; onPreExecute replaces it with an empty
		// one before any item arrives.
		m_adapter = new PaymentHistoryAdapter(this.getActivity(), m_historyItems);
		m_listView.setAdapter(m_adapter);
		// A new task starts on every view creation, so each return to this screen fetches the
		// history again.
		m_task = new GetXMLTask();
		m_task.execute("https://www.mobile-carrier.example/app.php");

		return v;
	}

	private class GetXMLTask extends AsyncTask<String, BaseItem, Void>{
		private ProgressDialog progressWheel;

		@Override
		protected void onPreExecute() {
			// A fresh list clears any results from an earlier load before the progress wheel
			// appears.
			m_historyItems = new ArrayList<BaseItem>();
			m_adapter.setItemList(m_historyItems);
			m_adapter.notifyDataSetChanged();
			progressWheel = ProgressDialog.show(getActivity(), null, null, true, false);
			progressWheel.setContentView(R.layout.loading_wheel);
		}

		@Override
		protected void onPostExecute(Void param) {
			// doInBackground always returns null, so the wheel is dismissed whether loading
			// succeeded or failed.
			progressWheel.dismiss();
		}

		@Override
		protected void onProgressUpdate(BaseItem... items) {
			// Runs on the UI thread; items can arrive in several calls, and each call refreshes
			// the list.
			for(BaseItem bi : items){
				m_historyItems.add(bi);
			}
			m_adapter.setItemList(m_historyItems);
			m_adapter.notifyDataSetChanged();
		}

		@Override
		protected Void doInBackground(String... urls) {
			SAXParserFactory spf;
			XMLReader xr;
			SAXParser sp;
			InputStream stream;
			
			try{	
				// Get a SAXParser from the SAXPArserFactory.
				spf = SAXParserFactory.newInstance();
				sp = spf.newSAXParser();
		
				// Get the XMLReader of the SAXParser we created.
				xr = sp.getXMLReader();
				// never resolve external entities
				xr.setEntityResolver(new EntityResolver() {
					@Override
					public InputSource resolveEntity(String publicId, String systemId) {
						return new InputSource(new StringReader(""));
					}
				});
				// Create a new ContentHandler and apply it to the XML-Reader
				XmlPaymentHistoryParser xmlParsingModel = new XmlPaymentHistoryParser();
				xr.setContentHandler(xmlParsingModel);
				// check network
				if (!ConnectionUtils.getInstance().isNetworkConnected()) {
					// With no network the task ends at once and the list stays empty.
					return null;
				}
				for (String url : urls) {
					// download xml from www, analyze it and update ui
					String xml = getXmlFromUrl(url);
					// getXmlFromUrl gives null on an exception and an empty string on a non-200
					// status; both stop the loop with no items.
					if (StringUtils.isNullOrEmpty(xml)) {
						// handle connection error
						break;
					}
					// decrypt xml response
					xml = UniCipher.getInstance().decrypt(xml);
					stream = new ByteArrayInputStream(xml.getBytes());
					xr.parse(new InputSource(stream));
					
					// load all parsed items into item list
					ArrayList<BaseItem> historyItems = xmlParsingModel.getPayHistory();
					// A null list from the parser is thrown as an error and only logged below.
					// Items already published from earlier URLs stay on screen.
					if(historyItems == null){
						throw new Exception("response error");
					}
					for (BaseItem bi : historyItems){
						// Each item is published on its own, so the list grows as items are handed
						// over.
						publishProgress(bi);
					}
					
					stream.close();
				}
			}catch(Exception e){
				Log.d("XML", "XmlPaymentHistoryParser: parse() failed");
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * Returns null if any exception occurs, and an empty string for a non-200 status.
		 * Otherwise it returns the body with line breaks removed.
		 */
		private String getXmlFromUrl(String urlString) {
			StringBuffer output = new StringBuffer("");
			try {
				URL url = new URL(urlString);
				HttpURLConnection httpConnection = (HttpURLConnection) url
						.openConnection();
				// set the timeout and deal with slow connections.
				httpConnection
						.setConnectTimeout(5000);
				// The read timeout is 20 seconds, after a 5-second connect timeout.
				httpConnection.setReadTimeout(20000);
				// set the Input and Output to true
				httpConnection.setDoInput(true);
				httpConnection.setDoOutput(true);
				// set the cache to false as we will send small amounts of data.
				httpConnection.setUseCaches(false);
				httpConnection.setRequestMethod("POST");
				httpConnection.setRequestProperty("Content-Type",
						"application/xml");
				httpConnection.setChunkedStreamingMode(0);
				// Now stream the outgoing request data and pass in the
				// parameters to be posted
				String request = String.format("<?xml version=\"1.0\" encoding=\"utf-8\"?><request><header><type>%s</type><token>%s</token></header></request>",
						"getpaymenthistory",
						LoginInfo.getInstance().getToken());
				// The request sends only the type and the login token. It is encrypted, then
				// written with writeBytes, which keeps the low byte of each char.
				DataOutputStream outputStream = new DataOutputStream(
						httpConnection.getOutputStream());
				outputStream.writeBytes(UniCipher.getInstance().encrypt(request));
				outputStream.flush();
				outputStream.close();

				// process the results only if there were no errors
				if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
					// get the InputStream from the HttpURLConnection
					InputStream stream = httpConnection.getInputStream();
					BufferedReader buffer = new BufferedReader(
							new InputStreamReader(stream));
					String s = "";
					// Lines are appended without separators, so the decrypted text is the body
					// joined into one line.
					while ((s = buffer.readLine()) != null) {
						output.append(s);
					}
					// close the InputStream
					stream.close();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				return null;
			}
			return output.toString();
		}

	}
	
}
