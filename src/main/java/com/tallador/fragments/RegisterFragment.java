/*
 * Shows a two-page screen, registration and SMS-code activation, toggled by a radio group through
 * a ViewSwitcher. Each page validates its fields, builds an XML request and hands it to a
 * background task. onCreateView wires the buttons, then init binds the EditTexts into the
 * RegisterGroup and ActivateGroup holders that the click handlers read at click time. GetXMLTask
 * shows a progress dialog, checks the network, posts the request encrypted, decrypts and
 * SAX-parses the reply into a ResponseItem, and finally shows its status and reason in an alert.
 */
package com.tallador.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.tallador.activities.R;
import com.tallador.data.item.ResponseItem;
import com.tallador.data.utils.ConnectionUtils;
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
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class RegisterFragment extends Fragment implements RadioGroup.OnCheckedChangeListener{
	private ViewSwitcher viewSwitcher = null;
	
	/**
	 * These holders start with null fields until init binds them, so a click before binding raises
	 * a NullPointerException that the handlers catch and print.
	 */
	private RegisterGroup registerGroup = new RegisterGroup();
	private ActivateGroup activateGroup = new ActivateGroup();
	
	public static RegisterFragment create() {
		RegisterFragment frag = new RegisterFragment();
		return frag;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Registers this fragment as contributing items to the host's options menu.
		setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.register, container, false);
		ImageButton imgBtn = (ImageButton) v.findViewById(R.id.backto);
		imgBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getFragmentManager().popBackStack();
			}
		});
		
		ImageButton registerBtn = (ImageButton) v.findViewById(R.id.registerBtnReg);
		registerBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				_Constants.playBtnSound();
				try {
					String phoneNumber = registerGroup.phoneNumber.getText().toString();
					String mailAddress = registerGroup.mailAddress.getText().toString();
					String password = registerGroup.password.getText().toString();
					String confirmPwd = registerGroup.confirmpwd.getText().toString();
					
					// Checks run in order (phone, then password, then confirmation match), and
					// only the first failure shows a toast. Email is not checked, so an empty
					// email is sent as an empty element.
					if (StringUtils.isNullOrEmpty(phoneNumber)) {
						Toast.makeText(getActivity(), R.string.enter_phone_number, Toast.LENGTH_SHORT).show();
					} else if(StringUtils.isNullOrEmpty(password)) {
						Toast.makeText(getActivity(), R.string.enter_password, Toast.LENGTH_SHORT).show();
					} else if(!password.equals(confirmPwd)) {
						Toast.makeText(getActivity(), "Нууц үг тохирохгүй байна", Toast.LENGTH_SHORT).show();
					} else {
						// Each value passes through htmlEncode, so characters such as < & " cannot
						// break the XML structure; for example, a password a<b is sent as a&lt;b.
						String request = String.format("<?xml version=\"1.0\" encoding=\"utf-8\"?><request><header><type>register</type></header><msisdn>%s</msisdn><email>%s</email><password>%s</password></request>", TextUtils.htmlEncode(phoneNumber), TextUtils.htmlEncode(mailAddress), TextUtils.htmlEncode(password));
						GetXMLTask task = new GetXMLTask(request);
						// A new task is built on every click because an AsyncTask instance can run
						// only once. execute returns at once, and the result arrives later in
						// onPostExecute.
						task.execute(new String[] {"https://www.operator.example/api.php"});
					}
					
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
			}
		});
		
		ImageButton activateBtn = (ImageButton) v.findViewById(R.id.activateBtnAct);
		activateBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				_Constants.playBtnSound();
				try {
					String phoneNumber = activateGroup.phoneNumber.getText().toString();
					String code = activateGroup.code.getText().toString();
					
					// Activation needs both the phone number and the SMS code before any request
					// is built.
					if (StringUtils.isNullOrEmpty(phoneNumber)) {
						Toast.makeText(getActivity(), "Please Enter Phone Number!", Toast.LENGTH_SHORT).show();
					} else if (StringUtils.isNullOrEmpty(code)) {
						Toast.makeText(getActivity(), "Please SMS Code!", Toast.LENGTH_SHORT).show();
					} else {
						String request = String.format("<?xml version=\"1.0\" encoding=\"utf-8\"?><request><header><type>activate</type></header><msisdn>%s</msisdn><code>%s</code></request>", TextUtils.htmlEncode(phoneNumber), TextUtils.htmlEncode(code));
						GetXMLTask task = new GetXMLTask(request);
						task.execute(new String[] {"https://www.operator.example/api.php"});
					}
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
			}
		});
		// Binding happens after the listeners are set, which works because the listeners read the
		// holders only when clicked.
		init(v);
		return v;
	}
	
	private void init(View v) {
		viewSwitcher = (ViewSwitcher) v.findViewById(R.id.registerViewSwitcher);
		RadioGroup rdGroup = (RadioGroup) v.findViewById(R.id.registerGroup);
		rdGroup.setOnCheckedChangeListener(this);
		// Custom fonts are applied only when UniFont.mona is non-null; otherwise the layout's own
		// typefaces remain.
		if (null != UniFont.mona) {
			TextView tv = (TextView) v.findViewById(R.id.banner_title);
			tv.setTypeface(UniFont.mona);
			
			tv = (TextView) v.findViewById(R.id.registerTextReg);
			tv.setTypeface(UniFont.mona);
			
			tv = (TextView) v.findViewById(R.id.activatTextAct);
			tv.setTypeface(UniFont.mona);
			
			RadioButton rd = (RadioButton) v.findViewById(R.id.registerRd);
			rd.setTypeface(UniFont.mona);
			rd = (RadioButton) v.findViewById(R.id.activationRd);
			rd.setTypeface(UniFont.mona);
		}
		
		registerGroup.phoneNumber = (EditText) v.findViewById(R.id.phoneNumberEditReg);
		registerGroup.mailAddress = (EditText) v.findViewById(R.id.emailEditReg);
		registerGroup.password = (EditText) v.findViewById(R.id.pwdEditReg);
		registerGroup.confirmpwd = (EditText) v.findViewById(R.id.repwdEditReg);
		registerGroup.setFont(UniFont.mona);
		
		activateGroup.phoneNumber = (EditText) v.findViewById(R.id.phoneEditAct);
		activateGroup.code = (EditText) v.findViewById(R.id.codeEditAct);
		activateGroup.setFont(UniFont.mona);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		_Constants.playBtnSound();
		// registerRd shows child 0 sliding in from the left, and activationRd shows child 1
		// sliding in from the right. The animations are set before setDisplayedChild so that this
		// switch uses them; other ids change nothing.
		switch (checkedId) {
		case R.id.registerRd:
			viewSwitcher.setInAnimation(getActivity(), R.anim.enter_from_left);
			viewSwitcher.setOutAnimation(getActivity(), R.anim.exit_to_right);
			viewSwitcher.setDisplayedChild(0);
			
			break;
		case R.id.activationRd:
			viewSwitcher.setInAnimation(getActivity(), R.anim.enter_from_right);
			viewSwitcher.setOutAnimation(getActivity(), R.anim.exit_to_left);
			viewSwitcher.setDisplayedChild(1);
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * setFont skips a null typeface and any field still null, so it can run before or after
	 * binding without throwing.
	 */
	private class RegisterGroup {
		EditText phoneNumber = null;
		EditText mailAddress = null;
		EditText password = null;
		EditText confirmpwd = null;
		public RegisterGroup() {
		}
		
		public void setFont(Typeface tf) {
			if (null != tf) {
				if (null != phoneNumber) {
					phoneNumber.setTypeface(tf);
				}
				if (null != mailAddress) {
					mailAddress.setTypeface(tf);
				}
				if (null != password) {
					password.setTypeface(tf);
				}
				if (null != confirmpwd) {
					confirmpwd.setTypeface(tf);
				}
			}
		}
	}
	/**
	 * Holds the activation inputs, with the same null-skipping setFont as RegisterGroup.
	 */
	private class ActivateGroup {
		EditText phoneNumber = null;
		EditText code = null;
		public ActivateGroup() {
		}
		public void setFont(Typeface tf) {
			if (null != tf) {
				if (null != phoneNumber) {
					phoneNumber.setTypeface(tf);
				}
				if (null != code) {
					code.setTypeface(tf);
				}
			}
		}
	}
	
	/**
	 * Parameters are URLs and the result is a ResponseItem. The result is null when there is no
	 * network, the reply is empty or failed, or an exception occurs before a parse completes.
	 */
	private class GetXMLTask extends AsyncTask<String, Void, ResponseItem> {
		private ProgressDialog progressWheel;
		private String postData;
		public GetXMLTask(String postData) {
			this.postData = postData;
		}
		@Override
		protected void onPreExecute() {
			// The dialog is indeterminate and not cancelable, and its content is replaced by the
			// loading layout. It stays up until onPostExecute dismisses it.
			progressWheel = ProgressDialog.show(getActivity(), null, null, true, false);
			progressWheel.setContentView(R.layout.loading_wheel);
		}

		@Override
		protected void onPostExecute(ResponseItem responseItem) {
			// A detached fragment has no activity to build a dialog or toast from, so the method
			// returns early.
			if(getActivity() == null) return;
			progressWheel.dismiss();
			try {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				// A null responseItem throws a NullPointerException here, which the catch below
				// turns into the connection-failure toast.
				builder.setTitle(responseItem.getStatus());
				builder.setMessage(responseItem.getReason());
				builder.setCancelable(true);
				builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
				AlertDialog responseAlert = builder.create();
				responseAlert.show();
				
				
			} catch (NullPointerException e) {
				e.printStackTrace();
				Toast.makeText(getActivity(), "Sorry!, can not connect to Server.", Toast.LENGTH_SHORT).show();
			}
		}
		
		private String getXmlFromUrl(String urlString) {
			// The output stays empty unless the server answers 200. doInBackground treats an empty
			// string the same as a failure.
			StringBuffer output = new StringBuffer("");
			try {
				URL url = new URL(urlString);
				HttpURLConnection httpConnection = (HttpURLConnection) url
						.openConnection();
				// The connect timeout is 5 seconds and the read timeout is 10 seconds. Expiry
				// throws, which is caught below and makes this method return null.
				httpConnection.setConnectTimeout(5000);
				httpConnection.setReadTimeout(10000);
				httpConnection.setDoInput(true); 
				httpConnection.setDoOutput(true); 
				httpConnection.setUseCaches(false);
				httpConnection.setRequestMethod("POST");
				httpConnection.setRequestProperty("Content-Type", "application/xml");
				// A chunk length of 0 selects the default chunk size, so the body is streamed
				// without a Content-Length.
				httpConnection.setChunkedStreamingMode(0);
				DataOutputStream outputStream = new DataOutputStream(httpConnection.getOutputStream());
				
				String encryptedXML = UniCipher.getInstance().encrypt(postData);
				// writeBytes writes only the low eight bits of each char of the cipher output.
				outputStream.writeBytes(encryptedXML);
				
				outputStream.flush();
				outputStream.close();
				if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
					InputStream stream = httpConnection.getInputStream();
					BufferedReader buffer = new BufferedReader(new InputStreamReader(stream));

					String s = "";
					// readLine drops line terminators, so a multi-line reply is joined into one
					// line before decryption.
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
		protected ResponseItem doInBackground(String... urls) {
			// Stays null unless a parse finishes and returns an item.
			ResponseItem responseItem = null;
			try {
				// get a SAXParser from the SAXPArserFactory
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();

				// get the XMLReader of the SAXParser we created
				XMLReader xr = sp.getXMLReader();
				// create a SAXXMLHandler
				XmlResponseParser xmlHandler = new XmlResponseParser();
				// set the ContentHandler of the XMLReader
				xr.setContentHandler(xmlHandler);
				// never resolve external entities referenced by the response
				xr.setEntityResolver(new EntityResolver() {
					@Override
					public InputSource resolveEntity(String publicId, String systemId) {
						return new InputSource(new StringReader(""));
					}
				});

				// The network check runs after the parser is built. Without a connection the task
				// returns null, and onPostExecute reports a connection failure.
				if (!ConnectionUtils.getInstance().isNetworkConnected()) {
					return null;
				}
				
				// Each URL's reply is decrypted and parsed into the same handler, so the last
				// URL's item wins; the click handlers pass one URL. An empty reply ends the loop
				// with null.
				for (String url : urls) {
					String xml = getXmlFromUrl(url);
					
					if (StringUtils.isNullOrEmpty(xml)) {
						return null;
					}
					
					xml = UniCipher.getInstance().decrypt(xml);
					// getBytes uses the platform default charset to turn the decrypted text back
					// into bytes for the parser.
					InputStream is = new ByteArrayInputStream(xml.getBytes());
					xr.parse(new InputSource(is));
					
					// get the parsed data
					responseItem = xmlHandler.getResponseItem();
					is.close();
				}
			} catch (Exception ex) {
				// Any failure in setup, request, decryption or parsing is logged, and whatever
				// item was assigned so far is returned, or null.
				Log.d("XML", "XmlResponseParser: parse() failed");
				ex.printStackTrace();
			}
			return responseItem;
		}
	}
}
