/*
 * Shows the logged-in user's payment items in a pull-to-refresh list. When the view is created and
 * on each pull, a background task posts an encrypted XML request with the session token. It then
 * decrypts and SAX-parses the reply and streams the parsed items to the UI thread through
 * publishProgress. The item list is shared between the task's UI-thread callbacks and the click
 * handler, and onPreExecute swaps in a fresh list so each load starts empty. Tapping a row builds
 * a detail or bank-choice fragment and hands it to the parent fragment's OnSubFragmentListener,
 * which onAttach takes from the parent.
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
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.tallador.activities.R;
import com.tallador.adpaters.PaymentMeAdapter;
import com.tallador.data.item.BaseItem;
import com.tallador.data.item.PaymentCardItem;
import com.tallador.data.item.PaymentInvoiceItem;
import com.tallador.data.utils.ConnectionUtils;
import com.tallador.data.utils.LoginInfo;
import com.tallador.data.utils.StringUtils;
import com.tallador.data.utils.UniCipher;
import com.tallador.listeners.OnItemsClickListener;
import com.tallador.listeners.OnSubFragmentListener;
import com.tallador.parser.XmlPaymentMeParser;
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
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class PaymentMeFragment extends Fragment implements OnItemsClickListener
{
	private PaymentMeAdapter m_adapter = null;	
	/**
	 * Null until the first task's onPreExecute runs; after that it is replaced at the start of
	 * each load and grows item by item in onProgressUpdate.
	 */
	private ArrayList<BaseItem> m_paymentItems;
	private ListView m_listView = null;
	
	/**
	 * Taken from the parent in onAttach; while it is null, onItemClick does nothing.
	 */
	private OnSubFragmentListener mSubListener = null;
	
	/**
	 * The load in progress or last run; a pull starts a new one only when this one has FINISHED,
	 * so pulls do not overlap a running load.
	 */
	private GetXMLTask m_task = null;
	
	private PullToRefreshScrollView paymentMeRefreshScrollView;
	
	public static PaymentMeFragment create()
	{
		PaymentMeFragment frag = new PaymentMeFragment();
		return frag;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.payment_me, container, false);
		// The inflated root itself is the pull-to-refresh container, so this cast relies on
		// payment_me having that widget as its root.
		paymentMeRefreshScrollView = (PullToRefreshScrollView)v;
		paymentMeRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
            	// A pull during a running load starts nothing; that load's onPostExecute ends the
            	// refresh animation.
            	if(m_task.getStatus() == AsyncTask.Status.FINISHED)
				{
            		String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
					        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

					// Update the LastUpdatedLabel
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
					
					// An AsyncTask instance can execute only once, so each refresh needs a new
					// task.
					m_task = new GetXMLTask();				
					m_task.execute(new String[] { "https://www.carrier.example/account.php"});	
				}
            }
        });		
		m_listView = (ListView)v.findViewById(R.id.paymentMeListView);
		PauseOnScrollListener listener = new PauseOnScrollListener(ImageLoader.getInstance(), true, true);
		m_listView.setOnScrollListener(listener);
		
		// m_paymentItems may still be null here; the onPreExecute of the task started below gives
		// the adapter a real list.
		m_adapter = new PaymentMeAdapter(getActivity(), m_paymentItems);	
		m_adapter.setOnItemsClickListener(this);
		m_listView.setAdapter(m_adapter);	
		
		m_task = new GetXMLTask();				
		m_task.execute(new String[] { "https://www.carrier.example/account.php"});	
		
		return v;
	}
	@Override
	public void onItemClick(int position) 
	{
		// position indexes m_paymentItems directly, which works because the adapter is given this
		// same list object.
		if(m_paymentItems == null || mSubListener == null) return;
		BaseItem bi = m_paymentItems.get(position);
		// The account type picks the cast: post-paid rows are read as PaymentInvoiceItem, all
		// others as PaymentCardItem.
		if(LoginInfo.getInstance().isPostPaidUser())
		{
			PaymentInvoiceItem pii = (PaymentInvoiceItem) bi;
			Fragment fragment = PaymentMeSubFragment.create(pii);
			mSubListener.onSubFragment(fragment);
		}
		else
		{
			try
			{
				PaymentCardItem pci = (PaymentCardItem) bi;
				// A NullPointerException from the item or login data is only printed, so the tap
				// then has no effect.
				Fragment fragment = PaymentChooseBankFragment.create(LoginInfo.getInstance().getMsisdn(), pci.getAmount());
				mSubListener.onSubFragment(fragment);
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
	}
	@Override
	public void onAttach(Activity activity) 
	{
		super.onAttach(activity);
		// getParentFragment returns null when this fragment is not nested; null casts without
		// error and leaves mSubListener null.
		Fragment parent = getParentFragment();
		try {
			mSubListener = (OnSubFragmentListener) parent;
		} catch (ClassCastException e) {
			Log.d ("PaymentMeFragment", "the parent fragment must be implemented OnLocationListListener");
		}		
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private class GetXMLTask extends AsyncTask<String, BaseItem, Void>
	{
		
		public GetXMLTask() 
		{	
		}
		
		/**
		 * Runs on the UI thread before doInBackground and clears the visible list, so a refresh
		 * does not append to the old rows.
		 */
		@Override
		protected void onPreExecute() 
		{
			m_paymentItems = new ArrayList<BaseItem>();
			m_adapter.setItemList(m_paymentItems);
			m_adapter.notifyDataSetChanged();
		}
		
		@Override
		protected void onPostExecute(Void param) 
		{	
			// Reached whether the load succeeded, failed or returned early, because doInBackground
			// catches every exception; this stops the refresh spinner.
			paymentMeRefreshScrollView.onRefreshComplete();
		}

		@Override
		protected void onProgressUpdate(BaseItem... items) 
		{
			// Runs on the UI thread, so rows appear one batch at a time as the parser yields them.
			for(BaseItem bi : items)
			{
				m_paymentItems.add(bi);
			}
			m_adapter.setItemList(m_paymentItems);
			m_adapter.notifyDataSetChanged();
		}
		
		/**
		 * Returns the response body with its lines joined, or an empty string on a non-200 status
		 * or any exception; doInBackground treats the empty string as a failed load.
		 */
		private String getXmlFromUrl(String urlString) 
		{
			StringBuffer output = new StringBuffer("");
			try {
				URL url = new URL(urlString);
				HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
				httpConnection.setConnectTimeout(5000);
				httpConnection.setReadTimeout(10000);
				httpConnection.setDoInput(true);
				httpConnection.setDoOutput(true);
				httpConnection.setUseCaches(false);
				httpConnection.setRequestMethod("POST");
				httpConnection.setRequestProperty("Content-Type", "application/xml");		
				// A chunk length of 0 selects the default chunk size, so the body length need not
				// be known before writing.
				httpConnection.setChunkedStreamingMode(0);
				String request = String.format(
						"<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
						"<request><header><type>%s</type><token>%s</token></header></request>",
						"getinvoice", LoginInfo.getInstance().getToken());

				DataOutputStream outputStream = new DataOutputStream(httpConnection.getOutputStream());
				// writeBytes keeps only the low byte of each char, so the encrypted text is sent
				// as single-byte characters.
				outputStream.writeBytes(UniCipher.getInstance().encrypt(request));
				outputStream.flush();
				outputStream.close();	
				
				if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
					InputStream stream = httpConnection.getInputStream();
					BufferedReader buffer = new BufferedReader(new InputStreamReader(stream));
					String s = "";
					// readLine strips line terminators, so a multi-line reply reaches the
					// decryptor as one line.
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
		protected Void doInBackground(String... urls) 
		{	
			try {
				// One reader and handler serve every URL; getMeItems is read after each parse.
				SAXParserFactory sf=SAXParserFactory.newInstance();
		        // SAX Parser
		        SAXParser sp=sf.newSAXParser();
		        // XML Reader
		        XMLReader xr=sp.getXMLReader();
		        // Create parser Instance
		        XmlPaymentMeParser myXMLHandler= new XmlPaymentMeParser();
		        // Set Parser to XML Reader
		        xr.setContentHandler(myXMLHandler);
		        
		        // Without a connection nothing is fetched and the list stays empty.
		        if(ConnectionUtils.getInstance().isNetworkConnected())
		        { 
			        for (String url : urls) 
					{
			        	String xml = getXmlFromUrl(url); // getting XML
			        	if(StringUtils.isNullOrEmpty(xml))
						{
			        		// An empty reply ends the whole task; items already published from
			        		// earlier URLs stay in the list.
			        		return null;
						}
			        	xml = UniCipher.getInstance().decrypt(xml);
						// getBytes uses the platform default charset.
						InputStream stream = new ByteArrayInputStream(xml.getBytes());	
						xr.parse(new InputSource(stream));
						
						ArrayList<BaseItem> meItems = myXMLHandler.getMeItems();
						// A null item list counts as a bad reply; the exception is caught below
						// and logged, ending the load.
						if(meItems == null)
						{
							throw new Exception("response error");
						}
						for(BaseItem bi : meItems)
						{
							publishProgress(bi);
						}
						stream.close();				
					}
		        }
				
			} catch (Exception ex) {
				Log.d("XML","XmlPaymentMeParser: parse() failed");
				ex.printStackTrace();
			}		
			return null;
		}		
	}
	public interface OnLocationListListener
	{
		public void onRefreshInfo(List<BaseItem> items);
	}	
}
