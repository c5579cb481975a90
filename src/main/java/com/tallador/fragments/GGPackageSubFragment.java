/*
 * Shows the details of one package and lets the user activate it. create stores the item in the
 * arguments bundle and onCreateView reads it back from there, so the item is restored when the
 * fragment is recreated from its arguments. Under a UniActivity the activation button switches the
 * host's tab; elsewhere it asks for confirmation and runs SetXMLTask. That task sends an encrypted
 * request with the login token and the item's SMS value, parses the decrypted reply into a
 * ResponseItem, and shows its status and reason in a toast.
 */
package com.tallador.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.tallador.activities.LoginedActivity;
import com.tallador.activities.R;
import com.tallador.activities.UniActivity;
import com.tallador.data.item.GGPackageItem;
import com.tallador.data.item.ResponseItem;
import com.tallador.data.utils.ConnectionUtils;
import com.tallador.data.utils.LoginInfo;
import com.tallador.data.utils.StringUtils;
import com.tallador.data.utils.UniCipher;
import com.tallador.data.utils.UniFont;
import com.tallador.data.utils._Constants;
import com.tallador.parser.XmlResponseParser;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class GGPackageSubFragment extends Fragment implements View.OnClickListener {

	private GGPackageItem m_ggPackageItem = null;

	public static GGPackageSubFragment create(GGPackageItem ggPackageItem) {
		GGPackageSubFragment frag = new GGPackageSubFragment();
		// Set directly as well, though onCreateView overwrites it from the arguments.
		frag.m_ggPackageItem = ggPackageItem;
		Bundle args = new Bundle();
		// The key "item" is the one onCreateView reads back.
		args.putSerializable("item", ggPackageItem);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		m_ggPackageItem = (GGPackageItem) getArguments().getSerializable("item");
		final View rootView = inflater.inflate(R.layout.gg_package_sub, container, false);
		// Without an item the bare layout is returned: no back handler, no texts and no activation
		// listener.
		if (m_ggPackageItem != null) {
			ImageButton back = (ImageButton) rootView.findViewById(R.id.back_to_ggBonus);
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Undoes the last transaction on this fragment manager's back stack; the pop
					// runs asynchronously.
					getFragmentManager().popBackStack();
				}
			});
			theme(rootView);
		}
		return rootView;
	}

	/**
	 * The item's postpaid valid date fills the description line, and the amount is followed
	 * directly by the gg string resource, so an amount of 30 shows as 30 with that text appended.
	 */
	private void theme(View rootView) {
		TextView bannerTitle = (TextView) rootView.findViewById(R.id.banner_title);
		TextView ggPackageSubTitle = (TextView) rootView.findViewById(R.id.ggPackageSubTitle);
		TextView ggPackageSubDescr = (TextView) rootView.findViewById(R.id.ggPackageSubDescr);
		TextView ggPackageSubGG = (TextView) rootView.findViewById(R.id.ggPackageSubGG);
		Button ggPackageActivation = (Button) rootView.findViewById(R.id.ggPackageActivation);
		ggPackageActivation.setOnClickListener(this);

		ggPackageSubTitle.setText(m_ggPackageItem.getTitle());
		ggPackageSubDescr.setText(m_ggPackageItem.getPostpaid_valid_date());
		ggPackageSubGG.setText(new StringBuilder().append(m_ggPackageItem.getGg_amt())
				.append(getResources().getString(R.string.gg)).toString());

		// The custom typeface is applied only once UniFont.mona has been loaded; otherwise the
		// default font stays.
		if (UniFont.mona != null) {
			bannerTitle.setTypeface(UniFont.mona);
			ggPackageSubTitle.setTypeface(UniFont.mona);
			ggPackageSubDescr.setTypeface(UniFont.mona);
			ggPackageSubGG.setTypeface(UniFont.mona);
			ggPackageActivation.setTypeface(UniFont.mona);
		}
		// Logined screens get their own background, banner and text colours; other hosts keep the
		// layout's colours.
		if (getActivity() instanceof LoginedActivity) {
			rootView.setBackgroundColor(getResources().getColor(R.color.bg_color_logined));
			View bannerGroup = rootView.findViewById(R.id.gg_package_sub_banner);
			bannerGroup.setBackgroundColor(getResources().getColor(R.color.color6));
			ggPackageSubTitle.setTextColor(getResources().getColor(R.color.item_color1));
			ggPackageSubDescr.setTextColor(getResources().getColor(R.color.item_color2));
		}
	}

	public void onClick(View v) {
		if (v.getId() == R.id.ggPackageActivation) {
			_Constants.playBtnSound();
			if (getActivity() instanceof UniActivity) {
				// Inside a UniActivity the tap only moves to tab index 2; a null TabHost makes it
				// do nothing.
				TabHost tabHost = ((UniActivity) getActivity()).getTabHost();
				if (tabHost != null) {
					tabHost.setCurrentTab(2);
				}
			} else {
				// Elsewhere the user confirms in a dialog first, and only the positive button
				// starts SetXMLTask.
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setMessage("Багцыг идэвхжүүлэх бол ОК дарна уу");
				builder.setCancelable(true);
				builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						new SetXMLTask().execute();
					}
				});
				builder.setNegativeButton("Болих", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
				AlertDialog responseAlert = builder.create();
				// Requested before show(), because a window feature must be set before the
				// dialog's content is installed.
				responseAlert.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
				responseAlert.show();
			}
		}
	}

	/**
	 * Takes no input, shows a spinner while it runs, and hands the parsed ResponseItem, or null,
	 * to onPostExecute.
	 */
	private class SetXMLTask extends AsyncTask<Void, Void, ResponseItem> {

		private ProgressDialog progressWheel;

		public SetXMLTask() {
		}

		@Override
		protected void onPreExecute() {
			try {
				// Indeterminate and not cancelable, so the user cannot close it while the request
				// runs.
				progressWheel = ProgressDialog.show(getActivity(), null, null, true, false);
				progressWheel.setContentView(R.layout.loading_wheel);
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onPostExecute(final ResponseItem response) {
			// The fragment may have been detached while the request ran; without an activity there
			// is no context for a toast.
			if (getActivity() == null) return;
			// a null response (no network or failed request) ends up in the catch branch
			try {
				progressWheel.dismiss();
				// Status and reason appear on two lines of a short toast.
				Toast.makeText(getActivity(), new StringBuilder().append(response.getStatus()).append("\n")
						.append(response.getReason()).toString(), Toast.LENGTH_SHORT).show();
			} catch (NullPointerException e) {
				e.printStackTrace();
				Toast.makeText(getActivity(), "Connecting to server is failed, retry!", Toast.LENGTH_SHORT).show();
			}
		}

		/**
		 * Unlike the list download, any failure returns an empty string rather than null: both a
		 * thrown exception and a non-200 status give "", which doInBackground treats as no reply.
		 */
		private String getXmlFromUrl() {
			StringBuffer output = new StringBuffer("");
			try {
				URL url = new URL("https://www.mobile-operator.example/service.php");
				HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
				httpConnection.setConnectTimeout(5000);
				httpConnection.setReadTimeout(10000);
				httpConnection.setDoInput(true);
				httpConnection.setDoOutput(true);
				httpConnection.setUseCaches(false);
				httpConnection.setRequestMethod("POST");
				httpConnection.setRequestProperty("Content-Type", "application/xml");
				httpConnection.setChunkedStreamingMode(0);

				// The three placeholders take, in order, the request type, the token from
				// LoginInfo and the selected item's SMS value.
				final String requests = String.format("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
						+ "<request>" + "<header>" 
						+ "<type>%s</type>" 
						+ "<token>%s</token>" 
						+ "</header>"
						+ "<sms>%s</sms>" 
						+ "</request>", "gg_packet", LoginInfo.getInstance().getToken(), m_ggPackageItem.getSms());

				// the request body is sent encrypted
				DataOutputStream outputStream = new DataOutputStream(httpConnection.getOutputStream());
				// The encrypted text is written with writeBytes, one low-order byte per char, as
				// in the list download.
				outputStream.writeBytes(UniCipher.getInstance().encrypt(requests));
				outputStream.flush();
				outputStream.close();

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
			}
			return output.toString();
		}

		@Override
		protected ResponseItem doInBackground(final Void... params) {
			ResponseItem item = null;
			// With no network the request is skipped, so onPostExecute gets null and shows the
			// failure toast.
			if (ConnectionUtils.getInstance().isNetworkConnected()) {
				try {
					SAXParserFactory factory = SAXParserFactory.newInstance();
					SAXParser sp = factory.newSAXParser();
					XMLReader reader = sp.getXMLReader();
					XmlResponseParser parser = new XmlResponseParser();
					reader.setContentHandler(parser);

					String xml = getXmlFromUrl();
					if (!StringUtils.isNullOrEmpty(xml)) {
						// the response comes back encrypted
						xml = UniCipher.getInstance().decrypt(xml);
						// getBytes uses the platform default charset to turn the decrypted text
						// into bytes for the parser.
						InputStream stream = new ByteArrayInputStream(xml.getBytes());
						reader.parse(new InputSource(stream));
						stream.close();
						// Read only after parse has finished; an exception in any earlier step
						// leaves item null.
						item = parser.getResponseItem();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			return item;
		}
	}
}
