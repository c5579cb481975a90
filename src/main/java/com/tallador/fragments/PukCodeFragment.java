/*
 * Fetches and shows the PUK code for the logged-in user. onCreateView inflates the view, applies
 * the custom font, makes the back button pop the back stack, and starts a GetXMLTask. The task
 * shows a modal progress wheel, posts a request carrying the login token, and decrypts and
 * SAX-parses the reply into a PukItem. Back on the UI thread it dismisses the wheel and writes the
 * code into pukCode. A null item, from no network, an empty reply or a parse failure, makes
 * getPukCode throw, and the catch shows a retry toast.
 */
package com.tallador.fragments;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.tallador.activities.R;
import com.tallador.data.item.PukItem;
import com.tallador.data.utils.ConnectionUtils;
import com.tallador.data.utils.LoginInfo;
import com.tallador.data.utils.StringUtils;
import com.tallador.data.utils.UniCipher;
import com.tallador.data.utils.UniFont;
import com.tallador.parser.XmlPukParser;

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

public class PukCodeFragment extends Fragment {
	
	/**
	 * Kept as a field so onPostExecute can fill it in after the view has been built.
	 */
	private TextView pukCode;
	
	public static PukCodeFragment create(){
		
		PukCodeFragment frag = new PukCodeFragment();
		
		return frag;
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        
        View v = inflater.inflate(R.layout.help_puk, container, false);
        
        TextView   bannerTitle = (TextView) v.findViewById(R.id.banner_title);
        TextView   pukHeadTitle = (TextView) v.findViewById(R.id.pukHeadTitle);
        TextView   pukBodyTitle = (TextView) v.findViewById(R.id.pukBodyTitle);
        pukCode = (TextView) v.findViewById(R.id.pukCode);
        TextView   pukDescr = (TextView) v.findViewById(R.id.pukDescr);
        
        if( UniFont.mona != null ){
            bannerTitle.setTypeface(UniFont.mona);
            pukHeadTitle.setTypeface(UniFont.mona);
            pukBodyTitle.setTypeface(UniFont.mona);
            pukCode.setTypeface(UniFont.mona);
            pukDescr.setTypeface(UniFont.mona);
         }
        
        ImageButton  backto = (ImageButton) v.findViewById(R.id.backto);
        backto.setOnClickListener(new View.OnClickListener() {
        	
			@Override
			public void onClick(View v) {
				
				// Undoes the transaction that showed this fragment, returning to the previous
				// screen.
				getFragmentManager().popBackStack();
			}
		});
        
		// The code is fetched once per view creation; there is no refresh path.
		GetXMLTask task = new GetXMLTask();
		task.execute(new String[] { "https://www.portal.example/service.php" });
        
        return v;
    }
	
	/**
	 * Connect to server and parse content.
	 */
	private class GetXMLTask extends AsyncTask<String, Void, PukItem> {

		/**
		 * Set in onPreExecute and dismissed only in onPostExecute; it stays null if showing the
		 * dialog threw.
		 */
		private ProgressDialog progressWheel;
		
		@Override
		protected void onPreExecute() {

			// Show progress wheel while parsing content.
			try {
				// Indeterminate and not cancelable, so the user cannot dismiss it; its content is
				// then replaced with the loading_wheel layout.
				progressWheel = ProgressDialog.show(getActivity(), null, null, true, false);

				progressWheel.setContentView(R.layout.loading_wheel);			
				
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onPostExecute(PukItem puk) {
			// If the fragment is no longer attached, the result is dropped without touching views
			// or creating a Toast, which needs a context.
			if (getActivity() == null) return;
			try {
				// Dismissing before setText closes the wheel even when puk is null and the next
				// line throws.
				progressWheel.dismiss();
				
				pukCode.setText(puk.getPukCode());
			} catch (NullPointerException e) {
				e.printStackTrace();
				Toast.makeText(getActivity(), "Connecting to server is failed, retry!",Toast.LENGTH_SHORT).show();
			}
		}

		/**
		 * Returns the response lines joined without newlines, or an empty string on a non-200
		 * status or any exception.
		 */
		private String getXmlFromUrl(String urlString) {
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
		        httpConnection.setChunkedStreamingMode(0);
		        
		        // Both the request type and the current login token are inserted into the XML
		        // as-is, then encrypted before sending.
		        String requests = String.format("<?xml version=\"1.0\" encoding=\"utf-8\"?><request><header><type>%s</type><token>%s</token></header></request>","getPUKCode", LoginInfo.getInstance().getToken() );
		        DataOutputStream outputStream = new DataOutputStream(httpConnection.getOutputStream());
		        outputStream.writeBytes(UniCipher.getInstance().encrypt(requests));
		        outputStream.flush();
		        outputStream.close();
		        
		        if(httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK){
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
		protected PukItem doInBackground(String... uri) {

			// Stays null on every failure path, which onPostExecute turns into the retry toast.
			PukItem item = null;
			
			try {

				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();
				// Do not resolve external entities in the server response.
				try {
					xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
					xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (Exception featureError) {
					featureError.printStackTrace();
				}
				XmlPukParser xmlPukParser = new XmlPukParser();
				xr.setContentHandler(xmlPukParser);

				if( ConnectionUtils.getInstance().isNetworkConnected() ){
					
					String xmlString = getXmlFromUrl(uri[0]);
					
					// An empty response skips parsing entirely and leaves item null.
					if (!StringUtils.isNullOrEmpty(xmlString)) {
					
						xmlString = UniCipher.getInstance().decrypt(xmlString);
							
						InputStream stream = new ByteArrayInputStream(xmlString.getBytes());
						
						xr.parse(new InputSource(stream));
		
						stream.close();
						// Read only after parse returns, once the handler has seen the whole
						// document.
						item = xmlPukParser.getPukItem();
					}
				}

			} catch (Exception e) {
				String errMsg = "XmlPukParser: parse() failed";
				Log.d("XML", errMsg);
				e.printStackTrace();
			}

			return item;
		}
	}
}
