/*
 * Lets the user pick one of four banks to pay a given amount for a phone number, then requests a
 * pay response and hands a successful one to PaymentBankFragment. The phone and amount travel
 * through the fragment arguments. The done button maps the checked radio button to a bank code and
 * starts GetPayTask. The task posts an encrypted XML pay request off the UI thread, then decrypts
 * the reply and SAX-parses it into a PayResponseItem. Back on the UI thread it either toasts the
 * failure reason or passes the new fragment to the listener that onAttach looked up by tag.
 */
package com.tallador.fragments;

import android.app.Activity;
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.tallador.activities.R;
import com.tallador.data.item.PayResponseItem;
import com.tallador.data.utils.ConnectionUtils;
import com.tallador.data.utils.LoginInfo;
import com.tallador.data.utils.StringUtils;
import com.tallador.data.utils.UniCipher;
import com.tallador.data.utils.UniFont;
import com.tallador.data.utils.Utils;
import com.tallador.listeners.OnSubFragmentListener;
import com.tallador.parser.XmlPaymentPayParser;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class PaymentChooseBankFragment extends Fragment {
	private RadioGroup mBanks;
	private String phoneNumber;
	private float mAmount;
	private OnSubFragmentListener mSubListener = null;
	
	/**
	 * These strings go verbatim into the request's bank element and on to PaymentBankFragment.
	 */
	public static final String GOLOMT_BANK = "golomt";
	public static final String TDB_BANK = "tdb";
	public static final String STATE_BANK = "state";
	public static final String KHAN_BANK = "Khan";
	
	public static PaymentChooseBankFragment create(String phoneNumber, float amount){
		PaymentChooseBankFragment frag = new PaymentChooseBankFragment();
		frag.mAmount = amount;
		frag.phoneNumber = phoneNumber;
		Bundle args = new Bundle();
		args.putFloat("amount", amount);
		args.putString("phone", phoneNumber);
		frag.setArguments(args);
		
		return frag;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Values are read back from the arguments rather than the fields, so they survive fragment
		// recreation.
		mAmount = getArguments().getFloat("amount");
		phoneNumber = getArguments().getString("phone");
		View rootView = inflater.inflate(R.layout.payment_choose_bank,
				container, false);

		TextView title = (TextView) rootView.findViewById(R.id.banner_title);
		TextView chooseTitle = (TextView) rootView
				.findViewById(R.id.chooseBankTitle);
		TextView chooseTitleEng = (TextView) rootView
				.findViewById(R.id.chooseBankTitleEng);
		TextView paymentMoney = (TextView) rootView
				.findViewById(R.id.paymentMoney);
		// The amount is cast to int before formatting, so any fraction is dropped. For example,
		// 1500.75 is displayed from 1500.
		paymentMoney
				.setText(new StringBuilder()
								.append(getResources().getString(
										R.string.payments))
								.append(" ")
								.append(Utils.convertToStringWithComma((int)mAmount))
								.append(getResources().getString(
										R.string.Tug)));
		mBanks = (RadioGroup) rootView.findViewById(R.id.banks);
		RadioButton golomtBank = (RadioButton) rootView
				.findViewById(R.id.golomtBank);
		RadioButton tdbBank = (RadioButton) rootView.findViewById(R.id.tdbBank);
		RadioButton stateBank = (RadioButton) rootView
				.findViewById(R.id.stateBank);
		RadioButton khanBank = (RadioButton) rootView
				.findViewById(R.id.KhanBank);
		if (UniFont.mona != null) {
			title.setTypeface(UniFont.mona);
			chooseTitle.setTypeface(UniFont.mona);
			chooseTitleEng.setTypeface(UniFont.mona);
			paymentMoney.setTypeface(UniFont.mona);
			golomtBank.setTypeface(UniFont.mona);
			tdbBank.setTypeface(UniFont.mona);
			stateBank.setTypeface(UniFont.mona);
			khanBank.setTypeface(UniFont.mona);
		}
		ImageButton back = (ImageButton) rootView.findViewById(R.id.backto);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentManager fm = getFragmentManager();
		    	fm.popBackStack();
			}
		});

		ImageButton done = (ImageButton) rootView.findViewById(R.id.paymentDo);
		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					GetPayTask getPay;
					// If no radio button is checked, getCheckedRadioButtonId returns -1, no case
					// matches and bankName stays null when the task is built.
					String bankName = null;
					switch (mBanks.getCheckedRadioButtonId()) {
					case R.id.golomtBank: {
						bankName = GOLOMT_BANK;
						break;
					}
					case R.id.tdbBank: {
						bankName = TDB_BANK;
						break;
					}
					case R.id.stateBank: {
						bankName = STATE_BANK;
						break;
					}
					case R.id.KhanBank: {
						bankName = KHAN_BANK;
						break;
					}
					}
					getPay = new GetPayTask(bankName, mAmount);
					// A single URL is passed. doInBackground loops over whatever URLs it receives.
					getPay.execute("https://www.mobile-carrier.example/app.php");
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
			}
		});

		return rootView;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		try{
			// The listener is looked up by tag in this fragment's own FragmentManager. If no
			// fragment has that tag, mSubListener is null. If the fragment found does not
			// implement the interface, the cast throws, is logged, and mSubListener also stays
			// null. In both cases the later call in onPostExecute throws a NullPointerException,
			// which is caught there and shown as the failure toast.
			mSubListener = (OnSubFragmentListener)getFragmentManager().findFragmentByTag("PaymentFragment_Tag");
		} catch (ClassCastException e) {
			Log.d("PaymentChooseBankFragment", "the parent fragment must be implemented OnSubFragmentListener");
		}
	}

	/**
	 * The bank and amount are copied into the task at click time, so later changes to the
	 * selection do not affect a request already running.
	 */
	private class GetPayTask extends AsyncTask<String, Void, PayResponseItem> {
		private ProgressDialog progressWheel;
		private String bank;
		private float amount;

		public GetPayTask(String bank, float amount) {
			this.amount = amount;
			this.bank = bank;
		}

		@Override
		protected void onPreExecute() {
			try{
				// The dialog is indeterminate and not cancelable; its content is swapped for the
				// loading wheel layout.
				progressWheel = ProgressDialog.show(getActivity(), null, null,
						true, false);
				progressWheel.setContentView(R.layout.loading_wheel);
			}catch(NullPointerException e){
				e.printStackTrace();
			}
		}

		@Override
		protected void onPostExecute(PayResponseItem param) {
			try{
				// Once the fragment is detached, the task returns here before any dialog or toast
				// work.
				if (getActivity() == null) return;
				progressWheel.dismiss();
				// A null param is returned for no network, an empty response or a parse failure.
				// It throws here and lands in the catch below, which shows the generic failure
				// toast.
				if (!param.isSuccess()) {
					Toast.makeText(getActivity(), param.getReason(), Toast.LENGTH_SHORT)
							.show();

				} else {
					// open webview
					Fragment fragment = PaymentBankFragment.create(bank, param);
					mSubListener.onSubFragment(fragment);
				}
			}catch(NullPointerException e){
				e.printStackTrace();
				Toast.makeText(getActivity(), "Request for payment is failed!", Toast.LENGTH_SHORT).show();
			}
		}

		/**
		 * Returns the response body with line breaks removed, or an empty string when the status
		 * is not 200 or any exception occurs. doInBackground treats that empty string as a
		 * connection error.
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
				httpConnection.setReadTimeout(30000);
				// set the Input and Output to true
				httpConnection.setDoInput(true);
				httpConnection.setDoOutput(true);
				// set the cache to false as we will send small amounts of data.
				httpConnection.setUseCaches(false);
				httpConnection.setRequestMethod("POST");
				httpConnection.setRequestProperty("Content-Type",
						"application/xml");
				// A chunk length of 0 selects the default chunk size, so the body is streamed
				// without a Content-Length.
				httpConnection.setChunkedStreamingMode(0);
				// Now stream the outgoing request data and pass in the
				// parameters to be posted
				String request = String
						.format("<?xml version=\"1.0\" encoding=\"utf-8\"?><request><header><type>pay</type><token>%s</token></header><msisdn>%s</msisdn><amount>%s</amount><bank>%s</bank></request>",
								LoginInfo.getInstance().getToken(), phoneNumber, amount, bank);
				// The request built above carries the token, phone number, amount and bank. The
				// float amount is formatted with %s, so 5000 is sent as 5000.0. writeBytes keeps
				// only the low byte of each char, so the encrypted text must be single-byte
				// characters to arrive intact.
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
					// readLine strips line terminators, so a multi-line reply is joined into one
					// line before decryption.
					while ((s = buffer.readLine()) != null) {
						output.append(s);
					}
					// close the InputStream
					stream.close();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return output.toString();
		}

		@Override
		protected PayResponseItem doInBackground(String... urls) {
			PayResponseItem pri = null;

			SAXParserFactory spf;
			XMLReader xr;
			SAXParser sp;
			XmlPaymentPayParser xmlPayPayParser;
			InputStream stream;
			try {
				// Get a SAXParser from the SAXPArserFactory.
				spf = SAXParserFactory.newInstance();
				sp = spf.newSAXParser();

				// Get the XMLReader of the SAXParser we created.
				xr = sp.getXMLReader();
				// never resolve external entities
				xr.setEntityResolver(new EntityResolver() {
					@Override
					public InputSource resolveEntity(String publicId, String systemId) {
						// An empty source makes every external entity or DTD resolve to nothing,
						// so none is fetched.
						return new InputSource(new StringReader(""));
					}
				});
				// Create a new ContentHandler and apply it to the XML-Reader
				xmlPayPayParser = new XmlPaymentPayParser();
				xr.setContentHandler(xmlPayPayParser);
				// check network
				if (!ConnectionUtils.getInstance().isNetworkConnected()) {
					// pri is still null here, so onPostExecute takes its failure path.
					return pri;
				}
				// The same reader and handler are reused for every URL; pri ends up as the
				// response parsed from the last one.
				for (String url : urls) {
					// download xml from www and parse it
					String xml = getXmlFromUrl(url);
					if (StringUtils.isNullOrEmpty(xml)) {
						// handle connection error
						return null;
					}
					// decrypt xml response
					xml = UniCipher.getInstance().decrypt(xml);
					// getBytes uses the platform default charset, which is UTF-8 on Android.
					stream = new ByteArrayInputStream(xml.getBytes());
					xr.parse(new InputSource(stream));

					// take the parsed pay response
					pri = xmlPayPayParser.getPayResponseItem();

					stream.close();
				}

			} catch (Exception ex) {
				Log.d("XML", "XmlPaymentPayParser: parse() failed");
				ex.printStackTrace();
				// Any failure in setup, download, decryption or parsing yields null, which
				// onPostExecute reports as a failed request.
				pri = null;
			}
			return pri;
		}
	}
}
