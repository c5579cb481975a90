/*
 * Shows a list of packages for one AboutLocalItem, fetched from a server, and lets the user switch
 * one of them on or off. create stores the item in the fragment arguments, and onCreateView reads
 * it back, builds the view and starts GetXMLTask. That task posts a request chosen by the item's
 * type, runs the reply through UniCipher decrypt and XmlVASParser, and hands the list to the
 * adapter. Tapping a row toggles that VasItem, turns the others off and records curIndex. The OK
 * button asks for confirmation, then starts SetXMLTask with the selected item; its result is
 * toasted and the list is fetched again.
 */
package com.tallador.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tallador.activities.R;
import com.tallador.adpaters.HelpSubAdapter;
import com.tallador.data.item.AboutLocalItem;
import com.tallador.data.item.BaseItem;
import com.tallador.data.item.ResponseItem;
import com.tallador.data.item.SectionItem;
import com.tallador.data.item.VasItem;
import com.tallador.data.utils.ConnectionUtils;
import com.tallador.data.utils.LoginInfo;
import com.tallador.data.utils.StringUtils;
import com.tallador.data.utils.UniCipher;
import com.tallador.data.utils.UniFont;
import com.tallador.parser.XmlResponseParser;
import com.tallador.parser.XmlVASParser;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class HelpSubFragment extends Fragment {
	private ListView listView;
	private AboutLocalItem item;
	private HelpSubAdapter adapter;
	private List<BaseItem> subItems;
	/**
	 * Position of the last tapped row, or -1 before any tap. It indexes subItems directly, so it
	 * counts the section header at index 0 when one is present.
	 */
	private int curIndex = -1;
	
	/**
	 * The item is also put in the arguments bundle, so onCreateView can restore it when the system
	 * recreates the fragment without calling create.
	 */
	public static HelpSubFragment create(AboutLocalItem ali) {
		HelpSubFragment frag = new HelpSubFragment();
		frag.item = ali;
		Bundle args = new Bundle();
		args.putSerializable("item", ali);
		frag.setArguments(args);
		
		return frag;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Reads the item back from the arguments rather than relying on the field, which is set
		// only through create.
		item = (AboutLocalItem) getArguments().getSerializable("item");
		View v = inflater.inflate(R.layout.help_sub, container, false);

		TextView bannerTitle = (TextView) v.findViewById(R.id.banner_title);
		// A null item is caught here, so the banner stays empty instead of view creation stopping.
		try {
			bannerTitle.setText(this.item.getTitle());
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
        if(UniFont.mona != null)
        	bannerTitle.setTypeface(UniFont.mona);
        
        ImageButton back = (ImageButton)v.findViewById(R.id.backto);
        back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FragmentManager fm = getFragmentManager();
				fm.popBackStack();
			}
        });
       
        ImageButton helpSubOkBtn = (ImageButton)v.findViewById(R.id.helpSubOkBtn);
        helpSubOkBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog is not cancelable, so it can only be closed with one of its two
				// buttons.
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setMessage("Багцыг идэвхжүүлэх бол ОК дарна уу");
				builder.setCancelable(false);
				builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						// No request is sent when subItems is still null, curIndex is -1 or past
						// the end, or the selected row is not a VasItem; each of these is caught
						// below. The value sent is the row's current isOn state, so the same
						// button both switches a package on and switches it off.
						try {
							VasItem vi = (VasItem)subItems.get(curIndex);
							new SetXMLTask().execute(vi);
							
						} catch (NullPointerException e) {
							e.printStackTrace();
						} catch (ClassCastException e) {
							e.printStackTrace();
						} catch (IndexOutOfBoundsException e) {
							e.printStackTrace();
						}
					}
				});
				builder.setNegativeButton("Болих", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancel only redraws the list; the on/off state set by the row tap is
						// kept.
						adapter.notifyDataSetChanged();
					}
				});
				AlertDialog responseAlert = builder.create();
				responseAlert.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
				responseAlert.show();
			}
        });
        
        // subItems is still null at this point; GetXMLTask fills it later and passes it in through
        // setItemList.
        adapter = new HelpSubAdapter(getActivity(), subItems);
	    listView = (ListView)v.findViewById(R.id.helpSubListView);
	    listView.setAdapter(adapter);
	    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// At most one VasItem is on after a tap: the tapped one flips and every other
				// VasItem is set off. For rows [header, A on, B off], tapping position 2 turns A
				// off and B on and sets curIndex to 2; tapping 2 again turns B off.
				for(int i = 0; i < subItems.size(); i++) {
					BaseItem bi = subItems.get(i);
					if(bi instanceof VasItem) {
						VasItem vi = (VasItem)bi;
						if(position == i)
							vi.setOn(!vi.isOn());
						else
							vi.setOn(false);
					}
				}
				curIndex = position;
				adapter.notifyDataSetChanged();
			}
	    	
	    });
		// Making Http request
		new GetXMLTask().execute("https://www.mobile-portal.example/api.php");
		
		return v;
	}
	
	/**
	 * Loads the package list in the background while a non-cancelable progress dialog covers the
	 * screen; the result replaces subItems.
	 */
	private class GetXMLTask extends AsyncTask<String, Void, List<BaseItem>> {
		private ProgressDialog progressWheel;
		
		@Override
		protected void onPreExecute() {
			try {
				// The dialog is shown as indeterminate and not cancelable, then its content is
				// swapped for the loading_wheel layout.
				progressWheel = ProgressDialog.show(getActivity(), null, null, true, false);
				progressWheel.setContentView(R.layout.loading_wheel);
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
		
		@Override
		protected void onPostExecute(List<BaseItem> items) {
			// If the fragment was detached while loading, nothing is updated.
			if (getActivity() == null) return;
			// The toast appears only when a NullPointerException is thrown in this block, for
			// example when progressWheel was never created.
			try {
				progressWheel.dismiss();
				subItems = items;
				adapter.setItemList(subItems);
				adapter.notifyDataSetChanged();
			} catch (NullPointerException e) {
				e.printStackTrace();
				Toast.makeText(getActivity(), "Connecting to server is failed, retry!", Toast.LENGTH_SHORT).show();
			}
		}
		
		/**
		 * Posts a request body with a 5 s connect and a 10 s read timeout and returns the reply
		 * lines joined without line breaks. Any exception, or a status other than 200, gives an
		 * empty string, which doInBackground treats as no data.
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
				httpConnection.setRequestProperty("Content-Type", "application/xml");
				// A chunk length of 0 selects the default chunk size, so the body length need not
				// be known before writing.
				httpConnection.setChunkedStreamingMode(0);

				String requests = null;
				// Only the header type differs between SMS and Data requests; the token comes from
				// the session held by LoginInfo.
				switch(item.getType()) {
				case SMS:
					requests = String.format(
							"<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
		    			    "<request>" +
							"<header>" +
							"<type>%s</type>" +
		    			    "<token>%s</token>" +
		    			    "</header>" +
		    			    "</request>",
		    			    "get_sms_packet",
		    			    LoginInfo.getInstance().getToken());
					break;
				case Data:
					requests = String.format(
							"<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
		    			    "<request>" +
							"<header>" +
							"<type>%s</type>" +
		    			    "<token>%s</token>" +
		    			    "</header>" +
		    			    "</request>",
		    			    "get_data_packet",
		    			    LoginInfo.getInstance().getToken());
					break;
				}
				//Write
				DataOutputStream outputStream = new DataOutputStream(httpConnection.getOutputStream());
				// The request is passed through UniCipher encrypt before writing; writeBytes keeps
				// only the low byte of each character.
				outputStream.writeBytes(UniCipher.getInstance().encrypt(requests));
				outputStream.flush();
				outputStream.close();
				
				//Read
				if(httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
					InputStream stream = httpConnection.getInputStream();
					BufferedReader buffer = new BufferedReader (new InputStreamReader(stream));
					String s = "";
					while((s = buffer.readLine()) != null)
						output.append(s);
					stream.close();
				}
				
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return output.toString();
		}
		
		@Override
		protected List<BaseItem> doInBackground(String... urls) {
			// Returns null when offline, which leaves the adapter with a null list.
			List<BaseItem> items = null;
			if(!ConnectionUtils.getInstance().isNetworkConnected())
				return items;
			try {
				SAXParserFactory factory = SAXParserFactory.newInstance();
	            SAXParser sp = factory.newSAXParser();
	            XMLReader reader = sp.getXMLReader();
	            
	            // Item types other than Data and SMS skip the switch, so null is returned.
	            switch(item.getType()) {
	            case Data:
	            case SMS:
	            	XmlVASParser parser = new XmlVASParser();
		            reader.setContentHandler(parser);

					String xml = getXmlFromUrl(urls[0]);
					// The reply is decrypted before parsing; getBytes uses the platform default
					// charset.
					if(!StringUtils.isNullOrEmpty(xml)) {
						xml = UniCipher.getInstance().decrypt(xml);
		    			InputStream stream = new ByteArrayInputStream(xml.getBytes());
		    			reader.parse(new InputSource(stream));
		    			stream.close();
		    			items = parser.getItems();
		    			// A non-empty list gets a SectionItem header at index 0, so VasItems start
		    			// at position 1, matching the row positions used by the tap handler.
		    			if(!items.isEmpty()) {
		    				String title = null;
		    				if(item.getType() == AboutLocalItem.AboutLocalItemType.SMS)
		    					title = "SMS багцаас сонгоно уу";
		    				else
		    					title = "Data багцаас сонгоно уу";
		    				items.add(0, new SectionItem(title));
		    			}
	            	}
		    		break;
	            }
			} catch (Exception ex) {
				Log.d("XML", "XmlPukParser: parse() failed");
				ex.printStackTrace();
				// Any failure in the request, decryption or parsing yields null.
				items = null;
			}
			return items;
		}
		
	}
	
	/**
	 * Sends the on/off state of one VasItem, then toasts the server's status and reloads the list.
	 */
	private class SetXMLTask extends AsyncTask<VasItem, Void, ResponseItem> {
		private ProgressDialog progressWheel;
		
		@Override
		protected void onPreExecute() {
			try {
				progressWheel = ProgressDialog.show(getActivity(), null, null, true, false);
				progressWheel.setContentView(R.layout.loading_wheel);
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
		
		@Override
		protected void onPostExecute(ResponseItem response) {
			if (getActivity() == null) return;
			try {
				progressWheel.dismiss();
				// A null response, from being offline or a failed parse, makes getStatus throw.
				// The failure toast then shows and the list is not reloaded.
				Toast.makeText(getActivity(), response.getStatus(), Toast.LENGTH_SHORT).show();
				new GetXMLTask().execute("https://www.mobile-portal.example/api.php");
			} catch (NullPointerException e) {
				e.printStackTrace();
				Toast.makeText(getActivity(), "Connecting to server is failed, retry!", Toast.LENGTH_SHORT).show();
			}
		}
		
		/**
		 * Uses the same transport as GetXMLTask.getXmlFromUrl, but with a fixed URL. The body
		 * carries the service code and a value of 1 when the item is on, 0 when off.
		 */
		private String getXmlFromUrl(VasItem vi) {
			StringBuffer output = new StringBuffer("");
			try {
				URL url = new URL("https://www.mobile-portal.example/api.php");
				HttpURLConnection httpConnection = (HttpURLConnection)url.openConnection();
				httpConnection.setConnectTimeout(5000);
				httpConnection.setReadTimeout(10000);
				httpConnection.setDoInput(true);
				httpConnection.setDoOutput(true);
				httpConnection.setUseCaches(false);
				httpConnection.setRequestMethod("POST");
				httpConnection.setRequestProperty("Content-Type", "application/xml");
				httpConnection.setChunkedStreamingMode(0);

				String requests = null;
				switch(item.getType()) {
				case SMS:
				case Data:
					requests = String.format(
							"<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
					        "<request>" +
						    "<header>" +
							"<type>setvas</type>" +
					        "<token>%s</token>" +
				    		"</header>" +
				    		"<servicecode>%s</servicecode>" +
				    		"<value>%s</value>" +
					        "</request>",
					        LoginInfo.getInstance().getToken(),
					        vi.getServiceCode(),
					        vi.isOn() ? 1 : 0);
					break;
				}
				//Write
				DataOutputStream outputStream = new DataOutputStream(httpConnection.getOutputStream());
				outputStream.writeBytes(UniCipher.getInstance().encrypt(requests));
				outputStream.flush();
				outputStream.close();
				
				//Read
				if(httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
					InputStream stream = httpConnection.getInputStream();
					BufferedReader buffer = new BufferedReader (new InputStreamReader(stream));
					String s = "";
					while((s = buffer.readLine()) != null)
						output.append(s);
					stream.close();
				}
				
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return output.toString();
		}
		
		@Override
		protected ResponseItem doInBackground(VasItem... vi) {
			// This local item shadows the fragment's item field. getXmlFromUrl still switches on
			// the fragment's AboutLocalItem.
			ResponseItem item = null;
			if(!ConnectionUtils.getInstance().isNetworkConnected())
				return item;
			try {
				SAXParserFactory factory = SAXParserFactory.newInstance();
	            SAXParser sp = factory.newSAXParser();
	            XMLReader reader = sp.getXMLReader();
	            XmlResponseParser parser = new XmlResponseParser();
	            reader.setContentHandler(parser);

				// Only the first VasItem passed to execute is sent.
				String xml = getXmlFromUrl(vi[0]);
				if(!StringUtils.isNullOrEmpty(xml)) {
					xml = UniCipher.getInstance().decrypt(xml);
	    			InputStream stream = new ByteArrayInputStream(xml.getBytes());
	    			reader.parse(new InputSource(stream));
	    			stream.close();
	    			item = parser.getResponseItem();
	            }
			} catch (Exception ex) {
				Log.d("XML", "XmlPukParser: parse() failed");
				ex.printStackTrace();
			}
			return item;
		}
		
	}
}
