/*
 * Login screen: reads a phone number and password, restores them from the default
 * SharedPreferences when remember was checked, and sends them to the server from the login button
 * or from Enter in the password field. GetLoginInfoTask resets LoginInfo and, on a background
 * thread, posts an XML login request encrypted with UniCipher. It decrypts the reply and passes it
 * to XmlLoginParser through SAX, then reads the outcome from LoginInfo on the UI thread. On
 * success it saves or removes the remembered credentials and starts LoginedActivity; on failure it
 * shows the reason in a centred toast. The forgot-password and sign-up buttons stack their
 * fragments over this one.
 */
package com.tallador.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.tallador.activities.LoginedActivity;
import com.tallador.activities.R;
import com.tallador.data.utils.ConnectionUtils;
import com.tallador.data.utils.LoginInfo;
import com.tallador.data.utils.StringUtils;
import com.tallador.data.utils.UniCipher;
import com.tallador.data.utils.UniFont;
import com.tallador.data.utils._Constants;
import com.tallador.parser.XmlLoginParser;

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

public class LoginLogoFragment extends Fragment {
	private EditText mPhoneNumberEdit;
	private EditText mPwdEdit;
	private CheckBox rememberMe;
	
	/**
	 * Preference keys shared by init(), which restores the form, and onPostExecute(), which saves
	 * it after a successful login.
	 */
	private static final String REMEMBER = "remember";
	private static final String PHONE_NUMBER = "phone_number";
	private static final String PASSWORD = "pwd";
	
	public static LoginLogoFragment create(){
		LoginLogoFragment frag = new LoginLogoFragment();
		return frag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.login_logo, container, false);

        ViewGroup imgLayout = (ViewGroup) v.findViewById(R.id.logoLoginLayout);
        ImageButton imgBtn = (ImageButton)imgLayout.findViewById(R.id.loginBtn);
        imgBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				_Constants.playBtnSound();
				login_clicked();
			}
		});
        init(v);
        return v;
    }
	
	/**
	 * Both fields must be non-empty; otherwise a centred toast is shown and no request is made.
	 */
	private void login_clicked() {
		String phoneNumber = mPhoneNumberEdit.getText().toString();
		String pwd = mPwdEdit.getText().toString();
		if(StringUtils.isNullOrEmpty(phoneNumber) || StringUtils.isNullOrEmpty(pwd)){
			Toast toast = Toast.makeText(getActivity(), R.string.Empty_Phone_Pwd, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER|Gravity.CENTER_HORIZONTAL, 0, 0);
			toast.show();
		}
		else
			new GetLoginInfoTask().execute("https://api.carrier.example/portal.php");
		
	}
	
	private void init(View v){
		mPhoneNumberEdit = (EditText) v.findViewById(R.id.editPhone);
		mPwdEdit = (EditText) v.findViewById(R.id.editPassword);
		mPwdEdit.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View view, int key, KeyEvent event) {
				boolean ret = false;
				// Only the key-down event triggers login, so one Enter press sends a single
				// request; returning true consumes it, so the password field does not receive that
				// Enter.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (key) {
					case KeyEvent.KEYCODE_ENTER:
						login_clicked();
						ret = true;
						break;
					}
				}
				return ret;
			}
		});
		rememberMe =  (CheckBox) v.findViewById(R.id.rememberMe);
		rememberMe.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				_Constants.playBtnSound();
			}
		});
		
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
		if(sp != null){
			// The fields are filled only when remember was saved as checked; missing keys fall
			// back to false and to empty strings.
			rememberMe.setChecked(sp.getBoolean(REMEMBER, false));
			if(rememberMe.isChecked()){
				mPhoneNumberEdit.setText(sp.getString(PHONE_NUMBER, ""));
				mPwdEdit.setText(sp.getString(PASSWORD, ""));
			}
		}
		
		Button forgetPwd = (Button) v.findViewById(R.id.forgetPwd);
		forgetPwd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				_Constants.playBtnSound();
				// Hides this fragment instead of replacing it and adds the new one to the same
				// container on the back stack. Back then removes the added fragment and shows this
				// one again with its typed input. The four animations are enter, exit, pop-enter
				// and pop-exit, in that order.
				FragmentTransaction transaction = getFragmentManager().beginTransaction();
				transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.slightly_exit_to_left, R.anim.slightly_enter_from_left, R.anim.exit_to_right); 
				transaction.hide(LoginLogoFragment.this);
				transaction.add(R.id.loginFrag, ForgetPwdFragment.create());
				transaction.addToBackStack(null);
				transaction.commit();
				_Constants.playBtnSound();
			}
		});
		if(UniFont.mona != null){
			mPhoneNumberEdit.setTypeface(UniFont.mona);
			mPwdEdit.setTypeface(UniFont.mona);
			rememberMe.setTypeface(UniFont.mona);
			forgetPwd.setTypeface(UniFont.mona);
		}
		
		ImageButton signupBtn = (ImageButton) v.findViewById(R.id.signupBtn);
		signupBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FragmentTransaction transaction = getFragmentManager().beginTransaction();
				transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.slightly_exit_to_left, R.anim.slightly_enter_from_left, R.anim.exit_to_right); 
				transaction.hide(LoginLogoFragment.this);
				// Same hide-and-add pattern as the forgot-password button, with RegisterFragment.
				transaction.add(R.id.loginFrag, RegisterFragment.create());
				transaction.addToBackStack(null);
				transaction.commit();				
				_Constants.playBtnSound();
			}
		});
	}
	
	private class GetLoginInfoTask extends AsyncTask<String, Void, Void> {
		private ProgressDialog progressLogin;
		
		@Override
        protected void onPreExecute()
		{
			// Resets LoginInfo before the request starts; if nothing is parsed, onPostExecute
			// reads LoginInfo as this call left it.
			LoginInfo.Clear();
			// Indeterminate and not cancelable, so it stays up until onPostExecute dismisses it;
			// its content is replaced by the loading wheel layout.
			progressLogin = ProgressDialog.show(getActivity(), null, null, true, false);
			progressLogin.setContentView(R.layout.loading_wheel);
		}

		@Override
		protected void onPostExecute(Void param) {
			// The fragment may be detached by the time the request returns; without an activity
			// there is no Context for the preferences, toast or Intent.
			if(getActivity() == null) return;
			progressLogin.dismiss();
			if(LoginInfo.getInstance().isSuccess()){
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
				if(sp != null){
					// The remember flag is saved on every successful login. The credentials are
					// written only when it is checked and removed otherwise, so unchecking it
					// clears them at the next successful login.
					sp.edit().putBoolean(REMEMBER, rememberMe.isChecked()).commit();
					if(rememberMe.isChecked()){
						sp.edit().putString(PHONE_NUMBER, mPhoneNumberEdit.getText().toString()).commit();
						sp.edit().putString(PASSWORD, mPwdEdit.getText().toString()).commit();
					}else{
						sp.edit().remove(PHONE_NUMBER).remove(PASSWORD).commit();
					}
				}
				Intent intent = new Intent(getActivity(), LoginedActivity.class);
				startActivity(intent);
			}else{
				String message = LoginInfo.getInstance().getReason();
				// A null or empty reason falls back to the fixed message.
				if(StringUtils.isNullOrEmpty(message))
					message = "Алдаа гарлаа!\nСервертэй холбогдож чадсангүй.";
				Toast toast = Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER|Gravity.CENTER_HORIZONTAL, 0, 0);
				toast.show();
			}
		}
				
		private String getXmlFromUrl(String urlString) {
	        // Returns the reply lines joined together, or an empty string when the status is not
	        // 200 or any step throws; doInBackground treats that as no reply.
	        StringBuffer output = new StringBuffer("");
	        try {
	            URL url = new URL(urlString);
	            HttpURLConnection httpConnection;
	            httpConnection = (HttpURLConnection) url.openConnection();
	            // Connecting may take up to 5 seconds and each read up to 10 seconds; a timeout is
	            // caught below and yields an empty result.
	            httpConnection.setConnectTimeout(5000);
	            httpConnection.setReadTimeout(10000);
	            httpConnection.setDoInput(true);
	            httpConnection.setDoOutput(true);
	            httpConnection.setUseCaches(false);
	            httpConnection.setRequestMethod("POST");
	            httpConnection.setRequestProperty("Content-Type", "application/xml");
	            // A chunk length of 0 selects the default chunk size, so the body is streamed
	            // without a Content-Length header.
	            httpConnection.setChunkedStreamingMode(0);

	            // user input is escaped so it cannot alter the XML structure
	            String request = String.format("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
	            		+ "<request>"
	            		+ "<header>"
	            		+ "<type>login</type>"
	            		+ "</header>"
	            		+ "<msisdn>%s</msisdn>"
	            		+ "<email></email>"
	            		+ "<password>%s</password>"
	            		+ "<getinfo>1</getinfo>"
	            		+ "</request>", 
	            		TextUtils.htmlEncode(mPhoneNumberEdit.getText().toString()),
	            		TextUtils.htmlEncode(mPwdEdit.getText().toString()));
	            DataOutputStream outputStream;
	            outputStream = new DataOutputStream(httpConnection.getOutputStream());
	            // The whole XML document is encrypted before sending; doInBackground decrypts the
	            // reply with the same UniCipher instance.
	            outputStream.writeBytes(UniCipher.getInstance().encrypt(request));
	            outputStream.flush();
	            outputStream.close();
	            if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
	                InputStream stream = httpConnection.getInputStream();
	                BufferedReader buffer = new BufferedReader(new InputStreamReader(stream));
	                String s = "";
	                // readLine drops line terminators, so a multi-line reply is joined with no
	                // separator before decryption.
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
				  // creation of SAX parser
				  SAXParserFactory factory = SAXParserFactory.newInstance();
				  SAXParser sp = factory.newSAXParser();
				  XMLReader reader = sp.getXMLReader();
				  // external entities are not resolved where the parser allows turning them off
				  try {
					  reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
					  reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				  } catch (Exception ignored) {
				  }
				  // register a new implemented ContentHandler
				  XmlLoginParser parser = new XmlLoginParser();
				  reader.setContentHandler(parser);

				  // Without a reported network connection nothing is requested, and LoginInfo
				  // stays as onPreExecute left it.
				  if(ConnectionUtils.getInstance().isNetworkConnected()){
					  // Each URL is fetched and parsed into the same handler in turn; the first
					  // empty reply ends the task.
					  for (String url : urls) {
						
						String xml = getXmlFromUrl(url);
						if(StringUtils.isNullOrEmpty(xml))
							return null;
						xml = UniCipher.getInstance().decrypt(xml);
						InputStream stream = new ByteArrayInputStream(xml.getBytes());
						// parse InputStream instead of an URL
						reader.parse(new InputSource(stream));
						stream.close();
					}
				  }
		   	} catch (Exception ex) {
	    		// Any failure in setup, request or parsing is only logged; onPostExecute still
	    		// runs and reads whatever LoginInfo holds.
	    		Log.d("XML", "XmlLoginInfo: parse() failed");
	    		ex.printStackTrace();
		    }
			return null;
		}
	}
}
