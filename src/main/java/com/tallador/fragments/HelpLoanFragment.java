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
import com.tallador.adpaters.HelpLoanAdapter;
import com.tallador.data.item.BaseItem;
import com.tallador.data.item.LoanItem;
import com.tallador.data.item.ResponseItem;
import com.tallador.data.item.SectionItem;
import com.tallador.data.utils.ConnectionUtils;
import com.tallador.data.utils.LoginInfo;
import com.tallador.data.utils.StringUtils;
import com.tallador.data.utils.UniCipher;
import com.tallador.data.utils.UniFont;
import com.tallador.parser.XmlLoanParser;
import com.tallador.parser.XmlResponseParser;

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

/**
 * Lists loan options and lets one be checked. After a confirmation it posts the chosen code, then
 * reloads the list.
 */
public class HelpLoanFragment extends Fragment {
	private ListView listView;
	private HelpLoanAdapter adapter;
	private List<BaseItem> loanItems;
	/**
	 * -1 means nothing is picked. It is reset after each load.
	 */
	private int curIndex = -1;

	public static HelpLoanFragment create() {
		HelpLoanFragment frag = new HelpLoanFragment();
		return frag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.help_sub, container, false);

		TextView bannerTitle = (TextView) v.findViewById(R.id.banner_title);
		bannerTitle.setText("Нэгжийн зээл");
		// The typeface is applied only when the font is loaded.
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

		ImageButton loanOkBtn = (ImageButton)v.findViewById(R.id.helpSubOkBtn);
		loanOkBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setMessage("Нэгжийн зээл авах бол ОК дарна уу");
				builder.setCancelable(false);
				builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						// Failures are swallowed. -1 (nothing picked) gives
						// IndexOutOfBoundsException, the header row at index 0 gives
						// ClassCastException, and an unloaded list gives NullPointerException. A
						// request is sent only if the row is still checked, since a second tap
						// unchecks it.
						try {
							LoanItem li = (LoanItem)loanItems.get(curIndex);
							if(li.isChecked())
								new SetXMLTask().execute(li);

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
						// Cancel only redraws the list; the selection stays.
						adapter.notifyDataSetChanged();
					}
				});
				AlertDialog responseAlert = builder.create();
				responseAlert.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
				responseAlert.show();
			}
		});

		// loanItems is null on first creation. The loaded list arrives through setItemList.
		adapter = new HelpLoanAdapter(getActivity(), loanItems);
		listView = (ListView)v.findViewById(R.id.helpSubListView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Single choice: the tapped loan toggles and every other loan is cleared.
				// Positions match list indexes, header included, so curIndex is set even for the
				// header or an unchecked row.
				for(int i = 0; i < loanItems.size(); i++) {
					BaseItem bi = loanItems.get(i);
					if(bi instanceof LoanItem) {
						LoanItem li = (LoanItem)bi;
						if(position == i)
							li.setChecked(!li.isChecked());
						else
							li.setChecked(false);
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

	private class GetXMLTask extends AsyncTask<String, Void, List<BaseItem>> {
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
		protected void onPostExecute(List<BaseItem> items) {
			// Skips UI work once the fragment is detached. A NullPointerException below, such as
			// from a dialog that never showed, is reported as a connection failure.
			if (getActivity() == null) return;
			try {
				progressWheel.dismiss();
				loanItems = items;
				curIndex = -1;
				adapter.setItemList(loanItems);
				adapter.notifyDataSetChanged();
			} catch (NullPointerException e) {
				e.printStackTrace();
				Toast.makeText(getActivity(), "Connecting to server is failed, retry!", Toast.LENGTH_SHORT).show();
			}
		}

		private String getXmlFromUrl(String urlString) {
			StringBuffer output = new StringBuffer("");
			try {
				URL url = new URL(urlString);
				HttpURLConnection httpConnection = (HttpURLConnection)url.openConnection();
				// Waits up to 5 s to connect and 10 s per read. Chunked mode with 0 uses the
				// default chunk length.
				httpConnection.setConnectTimeout(5000);
				httpConnection.setReadTimeout(10000);
				httpConnection.setDoInput(true);
				httpConnection.setDoOutput(true);
				httpConnection.setUseCaches(false);
				httpConnection.setRequestMethod("POST");
				httpConnection.setRequestProperty("Content-Type", "application/xml");
				httpConnection.setChunkedStreamingMode(0);

				String requests = String.format(
						"<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
						"<request>" +
						"<header>" +
						"<type>%s</type>" +
						"<token>%s</token>" +
						"</header>" +
						"</request>",
						"get_loan",
						LoginInfo.getInstance().getToken());
				//Write
				DataOutputStream outputStream = new DataOutputStream(httpConnection.getOutputStream());
				// The whole request is encrypted. doInBackground decrypts the reply the same way.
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
			// Returns null when offline, when the reply is empty, or when parsing fails.
			List<BaseItem> items = null;
			if(!ConnectionUtils.getInstance().isNetworkConnected())
				return items;
			try {
				SAXParserFactory factory = SAXParserFactory.newInstance();
				SAXParser sp = factory.newSAXParser();
				XMLReader reader = sp.getXMLReader();
				XmlLoanParser parser = new XmlLoanParser();
				reader.setContentHandler(parser);

				String xml = getXmlFromUrl(urls[0]);
				if(!StringUtils.isNullOrEmpty(xml)) {
					xml = UniCipher.getInstance().decrypt(xml);
					InputStream stream = new ByteArrayInputStream(xml.getBytes());
					reader.parse(new InputSource(stream));
					stream.close();
					items = parser.getItems();
					// The header goes at index 0 only for a non-empty list, which shifts each loan
					// down one position.
					if(!items.isEmpty()) {
						items.add(0, new SectionItem("Зээлийн хэмжээгээ сонгоно уу"));
					}
				}
			} catch (Exception ex) {
				Log.d("XML", "XmlLoanParser: parse() failed");
				ex.printStackTrace();
				items = null;
			}
			return items;
		}

	}

	private class SetXMLTask extends AsyncTask<LoanItem, Void, ResponseItem> {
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
				// A null response throws here and shows the failure toast. On success the list is
				// reloaded, which also resets curIndex.
				Toast.makeText(getActivity(), response.getStatus(), Toast.LENGTH_SHORT).show();
				new GetXMLTask().execute("https://www.mobile-portal.example/api.php");
			} catch (NullPointerException e) {
				e.printStackTrace();
				Toast.makeText(getActivity(), "Connecting to server is failed, retry!", Toast.LENGTH_SHORT).show();
			}
		}

		private String getXmlFromUrl(LoanItem li) {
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

				String requests = String.format(
						"<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
						"<request>" +
						"<header>" +
						"<type>uloan</type>" +
						"<token>%s</token>" +
						"</header>" +
						"<code>%s</code>" +
						"</request>",
						LoginInfo.getInstance().getToken(),
						li.getCode());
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
		protected ResponseItem doInBackground(LoanItem... li) {
			ResponseItem item = null;
			if(!ConnectionUtils.getInstance().isNetworkConnected())
				return item;
			try {
				SAXParserFactory factory = SAXParserFactory.newInstance();
				SAXParser sp = factory.newSAXParser();
				XMLReader reader = sp.getXMLReader();
				XmlResponseParser parser = new XmlResponseParser();
				reader.setContentHandler(parser);

				// Only the first LoanItem is sent.
				String xml = getXmlFromUrl(li[0]);
				if(!StringUtils.isNullOrEmpty(xml)) {
					xml = UniCipher.getInstance().decrypt(xml);
					InputStream stream = new ByteArrayInputStream(xml.getBytes());
					reader.parse(new InputSource(stream));
					stream.close();
					item = parser.getResponseItem();
				}
			} catch (Exception ex) {
				Log.d("XML", "XmlResponseParser: parse() failed");
				ex.printStackTrace();
			}
			return item;
		}

	}
}
