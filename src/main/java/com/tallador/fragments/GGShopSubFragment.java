/*
 * Shows the detail of one shop item and lets the user act on it. create stores the item in a field
 * and also in the argument bundle. onCreateView reads the item back from the arguments so it
 * survives recreation, builds the image options, loads the picture and calls theme to fill in
 * texts, fonts and colours. When the host is a UniActivity, tapping the abax button switches its
 * tab host to index 2. Under any other host it asks for confirmation and then runs a SetXMLTask,
 * which posts an encrypted request carrying the login token and item id, decrypts and parses the
 * reply, and toasts the returned status.
 */
package com.tallador.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.tallador.activities.LoginedActivity;
import com.tallador.activities.R;
import com.tallador.activities.UniActivity;
import com.tallador.data.item.GGShopItem;
import com.tallador.data.item.ResponseItem;
import com.tallador.data.utils.ConnectionUtils;
import com.tallador.data.utils.LoginInfo;
import com.tallador.data.utils.StringUtils;
import com.tallador.data.utils.UniCipher;
import com.tallador.data.utils.UniFont;
import com.tallador.data.utils.Utils;
import com.tallador.data.utils._Constants;
import com.tallador.parser.XmlResponseParser;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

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

public class GGShopSubFragment extends Fragment implements View.OnClickListener{
	
	private GGShopItem m_ggShopItem = null;
	/**
	 * Built by init in both create and onCreateView, because fields set in create are lost when
	 * the system recreates the fragment.
	 */
	private DisplayImageOptions options;
	
	public static GGShopSubFragment create(GGShopItem ggShopItem) {
		GGShopSubFragment frag = new GGShopSubFragment();
		frag.m_ggShopItem = ggShopItem;
		Bundle args = new Bundle();
		// Stored under "item", the key onCreateView reads back.
		args.putSerializable("item", ggShopItem);
		frag.setArguments(args);
		frag.init();
		return frag;
	}
	
	private void init(){
		
		// Sets placeholders for loading, empty URI and failure. RGB_565 uses two bytes per pixel
		// instead of four, and IN_SAMPLE_INT decodes with an integer subsampling factor, which
		// keeps memory low.
		options = new DisplayImageOptions.Builder()
	    .showImageOnLoading(R.drawable.ic_stub) 
	    .showImageForEmptyUri(R.drawable.ic_empty) 
	    .showImageOnFail(R.drawable.ic_error) 
	    .cacheOnDisk(true)
	    .bitmapConfig(Bitmap.Config.RGB_565)
	    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
	    .considerExifParams(true)
	    .displayer(new SimpleBitmapDisplayer())
        .build(); 	
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Requires the fragment to come from create, which is what sets the arguments.
		m_ggShopItem = (GGShopItem) getArguments().getSerializable("item");
		init();
		View rootView = inflater.inflate(R.layout.gg_shop_sub, container, false);
		// With no item the layout stays unfilled and the back button is not wired.
		if(m_ggShopItem != null) {
			
				ImageView ggShopImg = (ImageView)rootView.findViewById(R.id.ggShopImg);
				ImageLoader.getInstance().displayImage(m_ggShopItem.getImgUrl(), ggShopImg, options); 
				
				 ImageButton back = (ImageButton) rootView .findViewById( R.id.back_to_ggBonus);
				 back.setOnClickListener(new View.OnClickListener() {
					 
	                 public void onClick(View v) {
	                	 // Pops the most recent back-stack entry of this fragment manager.
	                	 getFragmentManager().popBackStack();
	                 }
	             });
			
				theme(rootView);
			
		}
		
		return rootView;
	}
	
	private void theme(View rootView){
		
		TextView bannerTitle = ((TextView)rootView.findViewById(R.id.banner_title));
		TextView ggShopTitle = ((TextView)rootView.findViewById(R.id.ggShopTitle));
		TextView productTitle = ((TextView)rootView.findViewById(R.id.productTitle));
		TextView productContents = ((TextView)rootView.findViewById(R.id.productContents));
		TextView descrTitle = ((TextView)rootView.findViewById(R.id.descrTitle));
		TextView descrContents = ((TextView)rootView.findViewById(R.id.descrContents));
		
		Button abax = (Button) rootView.findViewById(R.id.ggShopAbax);
		// Only abax gets this fragment as its click listener; the gg button only shows the amount.
		abax.setOnClickListener(this); 
		Button gg = (Button) rootView.findViewById(R.id.ggShopGG);
		
		ggShopTitle.setText(m_ggShopItem.getTitle());
		// A dash starts each new line once rendered: "A-B-C" becomes "A<br>-B<br>-C", so after
		// Html.fromHtml the text shows as "A", "-B" and "-C" on separate lines.
		String descr = m_ggShopItem.getDescription().replace("-", "<br>-");
		descrContents.setText(Html.fromHtml(descr));
		// The text is the amount as formatted by convertToStringWithComma, followed by the gg
		// string resource.
		gg.setText(Utils.convertToStringWithComma(m_ggShopItem.getGgAmt()) + getResources().getString(R.string.gg));
		
		// When the font is not loaded, every view keeps its default typeface.
		if(UniFont.mona != null) {
			bannerTitle.setTypeface(UniFont.mona);
			ggShopTitle.setTypeface(UniFont.mona);
			productTitle.setTypeface(UniFont.mona);
			productContents.setTypeface(UniFont.mona);
			descrTitle.setTypeface(UniFont.mona);
			descrContents.setTypeface(UniFont.mona);
			abax.setTypeface(UniFont.mona);
			gg.setTypeface(UniFont.mona);
			
		}
		
		// Only a LoginedActivity host gets these colours; any other host keeps the layout's own.
		if(getActivity() instanceof LoginedActivity) {
			rootView.setBackgroundColor(getResources().getColor(R.color.bg_color_logined));
			View bannerGroup = rootView.findViewById(R.id.gg_shop_sub_banner);
			bannerGroup.setBackgroundColor(getResources().getColor(R.color.color6));
			productTitle.setBackgroundColor(Color.WHITE);
			productTitle.setTextColor(getResources().getColor(R.color.gg_shop_sub_title_color_logined));
			productContents.setTextColor(getResources().getColor(R.color.item_color2));
			descrTitle.setBackgroundColor(Color.WHITE);
			descrTitle.setTextColor(getResources().getColor(R.color.gg_shop_sub_title_color_logined));
			descrContents.setTextColor(getResources().getColor(R.color.item_color2));
			ggShopTitle.setTextColor(getResources().getColor(R.color.gg_shop_sub_title_color_logined));
		}
	}

	public void onClick(View v) {
		// Clicks from any other view id are ignored.
		if(v.getId() == R.id.ggShopAbax) {
			_Constants.playBtnSound();
			if(getActivity() instanceof UniActivity) {
				TabHost tabHost = ((UniActivity)getActivity()).getTabHost();
				if(tabHost != null) {
					// Skipped silently when the host has no tab host.
					tabHost.setCurrentTab(2);
				}
			}
			else {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()); 
				builder.setMessage("Барааг авах бол ОК дарна уу")
						.setCancelable(true)
						.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
							
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								// A new task each time, since an AsyncTask executes only once.
								new SetXMLTask().execute();
							}
						})
				.setNegativeButton("Болих", new DialogInterface.OnClickListener() {
					        public void onClick(DialogInterface dialog, int which) {
					            dialog.cancel();
					        }
				});
				AlertDialog responseAlert = builder.create();
				// Asking for no title has to happen before show, while the dialog has no content
				// yet.
				responseAlert.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
				responseAlert.show();
			}
		}
		
	}
	
	private class SetXMLTask extends AsyncTask<Void, Void, ResponseItem> {
		
		/**
		 * Stays null if ProgressDialog.show threw. Then dismiss in onPostExecute throws a
		 * NullPointerException, which leads to the failure toast.
		 */
		private ProgressDialog progressWheel;

		@Override
		protected void onPreExecute() {

			try {
				// Show a progress spinner
				progressWheel = ProgressDialog.show(getActivity(), null, null, true, false);
		        progressWheel.setContentView(R.layout.loading_wheel);
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onPostExecute(ResponseItem result) {
			// Skips all UI work when the fragment is no longer attached to an activity.
			if (getActivity() == null) return;
			try {
				progressWheel.dismiss();
				// A null result (no network, an empty reply or a parse failure) makes getStatus
				// throw. The catch below then shows the generic failure message, and the spinner
				// is already dismissed by then.
				Toast.makeText(getActivity(), result.getStatus(), Toast.LENGTH_SHORT).show();
			} catch (NullPointerException e) {
				e.printStackTrace();
				Toast.makeText(getActivity(), "Connecting to server is failed, retry!", Toast.LENGTH_SHORT).show();
			}
		}

		private String getXmlFromUrl() {
	        StringBuffer output = new StringBuffer("");
	        try {
	        	
	        	
	        	URL url = new URL("https://www.operator.example/mobile.php");
				HttpURLConnection httpConnection = (HttpURLConnection)url.openConnection();
		        httpConnection.setConnectTimeout(5000);
		        httpConnection.setReadTimeout(10000);
		        httpConnection.setDoInput(true);
		        httpConnection.setDoOutput(true);
		        httpConnection.setUseCaches(false);
		        httpConnection.setRequestMethod("POST");
		        httpConnection.setRequestProperty("Content-Type","application/xml");
		        httpConnection.setChunkedStreamingMode(0);
		        
			    // Unlike the list request, this one carries the login token and the item id, read
			    // here on the background thread.
			    String requests = String.format("<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
			    		"<request>" +
			    		"<header>" +
			    		"<type>%s</type>" +
			    		"<token>%s</token>" +
			    		"</header>" +
			    		"<id>%s</id>" +
			    		"</request>",
			    		"gg_shop", LoginInfo.getInstance().getToken(), m_ggShopItem.getId());
			    
			    DataOutputStream outputStream = new DataOutputStream(httpConnection.getOutputStream());
			    outputStream.writeBytes(UniCipher.getInstance().encrypt(requests));
				outputStream.flush();
				outputStream.close();
				
				int responseCode = httpConnection.getResponseCode();
	            // Any other status leaves the output empty, so doInBackground returns a null
	            // response.
	            if (responseCode == HttpURLConnection.HTTP_OK) {
	            	InputStream stream = httpConnection.getInputStream();
	                BufferedReader buffer = new BufferedReader(new InputStreamReader(stream));
	                String s = "";
	                while ((s = buffer.readLine()) != null)
	                    output.append(s); 
	                stream.close();
	            }
	        }
	        catch (Exception ex) {
	            ex.printStackTrace();
	        }
	        return output.toString();
	    }
		
		
		@Override
		protected ResponseItem doInBackground(Void... params) {
			ResponseItem response = null;
			// Without a network nothing is sent, and the null response leads to the failure toast.
			if(ConnectionUtils.getInstance().isNetworkConnected()) {
				try{
					// Create a new instance of the SAX parser
					SAXParserFactory saxPF = SAXParserFactory.newInstance();
					SAXParser saxP = saxPF.newSAXParser();
					XMLReader xmlR = saxP.getXMLReader();
					
					// Create the Handler to handle each of the XML tags.
					final XmlResponseParser parser = new XmlResponseParser();
					xmlR.setContentHandler(parser);
				    
				    String xml = getXmlFromUrl(); // getting XML from URL
					if(!StringUtils.isNullOrEmpty(xml)) { 
						String decXml = UniCipher.getInstance().decrypt(xml);
						InputStream inputStream = new ByteArrayInputStream(decXml.getBytes());
				        // Call the parse method and parse the XML data
				        xmlR.parse(new InputSource(inputStream));
				        inputStream.close();
				        // Read only after a full parse; any exception before this line leaves
				        // response null.
				        response = parser.getResponseItem();
					}
				}
				catch(Exception ex) {
					ex.printStackTrace();
				}
			}
			return response;
		}
	}
}
