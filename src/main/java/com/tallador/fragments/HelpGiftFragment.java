/*
 * Sends a gift request to the server for another phone number and amount. The form checks the
 * phone number's length and requires an amount of at least four characters, then asks for
 * confirmation in a dialog. On confirmation it runs SetXMLTask with the phone and amount. The task
 * shows a blocking progress dialog on the UI thread, then on a worker thread posts an encrypted
 * XML request carrying the login token, and decrypts and parses the reply with XmlResponseParser.
 * Back on the UI thread it toasts the reply's status, or a connection-failure message. The back
 * button pops the back stack.
 */
package com.tallador.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.tallador.activities.R;
import com.tallador.data.item.ResponseItem;
import com.tallador.data.utils.ConnectionUtils;
import com.tallador.data.utils.LoginInfo;
import com.tallador.data.utils.StringUtils;
import com.tallador.data.utils.UniCipher;
import com.tallador.data.utils.UniFont;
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

public class HelpGiftFragment extends Fragment {
    /**
     * Kept as fields so the pay button's listener can read the entered text when it is pressed.
     */
    private EditText phoneNumber = null;
    private EditText freeAmount = null;
    
    public HelpGiftFragment() { }
    
    public static HelpGiftFragment create() {
        HelpGiftFragment frag = new HelpGiftFragment();
        return frag;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.help_gift, container, false);
        
        /* Customize font */
        TextView bannerTitle = (TextView) v.findViewById(R.id.banner_title);
        TextView otherPayment = (TextView) v.findViewById(R.id.otherPayment);
        TextView otherComment = (TextView) v.findViewById(R.id.otherComment);
        bannerTitle.setText("Нэгж шилжүүлэх");
        phoneNumber = (EditText) v.findViewById(R.id.otherPhoneNumber);
        freeAmount = (EditText) v.findViewById(R.id.otherFrees);
        if (UniFont.mona != null) {
            bannerTitle.setTypeface(UniFont.mona);
            otherPayment.setTypeface(UniFont.mona);
            otherComment.setTypeface(UniFont.mona);
            phoneNumber.setTypeface(UniFont.mona);
            freeAmount.setTypeface(UniFont.mona);
        }
        
        /* Handle back button clicks */
        ImageButton back = (ImageButton) v.findViewById(R.id.backto);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HelpGiftFragment.this.getFragmentManager().popBackStack();
            }
        });
        
        /* Handle payement */
        ImageButton otherPay = (ImageButton) v.findViewById(R.id.otherPay);
        otherPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String phone = phoneNumber.getText().toString();
                    String amount = freeAmount.getText().toString();
                    // The entered text's length is compared with the phone_number_length resource;
                    // shorter input shows an error toast and nothing is sent.
                    if (phoneNumber.length() < getResources().getInteger(R.integer.phone_number_length)) {
                        Toast.makeText(getActivity(), "Утасны дугаар буруу байна", Toast.LENGTH_SHORT).show();
                    } else if (freeAmount.length() < 4) {
                        Toast.makeText(getActivity(), 
                                "Та 1000 төгрөгнөөс дээш нэгж бэлэглэх боломжтой.\nДахин оруулна уу", 
                                Toast.LENGTH_SHORT).show();
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(R.string.gift_activation);
                        builder.setCancelable(true);
                        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    try {
                                        // Order matters: doInBackground reads params[0] as the
                                        // phone number and params[1] as the amount. Both were
                                        // captured when the pay button was pressed, so edits made
                                        // while the dialog is open are not sent.
                                        new SetXMLTask().execute(phone, amount);
                                    } catch (NullPointerException e) {
                                        e.printStackTrace();
                                    } catch (ClassCastException e) {
                                        e.printStackTrace();
                                    } catch(IndexOutOfBoundsException e) {
                                        e.printStackTrace();
                                    }
                                }
                        });
                        builder.setNegativeButton("Болих", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                        });
                        AlertDialog responseAlert = builder.create();
                        // Requested after create but before show, while the window has no content
                        // yet, so the dialog appears without a title bar.
                        responseAlert.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                        responseAlert.show();
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        });
        return v;
    }
    
    /*
     * Asynchronous process class for making POST request
     * to the XML server to activate the gift and
     * parsing received XML data
     */
    private class SetXMLTask extends AsyncTask<String, Void, ResponseItem> {	
        /**
         * Created in onPreExecute and dismissed in onPostExecute; both run on the UI thread.
         */
        private ProgressDialog progressWheel;
		
        @Override
        protected void onPreExecute() {
            try {
                // Indeterminate and not cancelable, so the user cannot dismiss it while the
                // request runs; the custom layout replaces the default dialog content.
                progressWheel = ProgressDialog.show(getActivity(), null, null, true, false);
                progressWheel.setContentView(R.layout.loading_wheel);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
	
        @Override
        protected void onPostExecute(ResponseItem response) {
            try {
                progressWheel.dismiss();
                // response is null when there was no network, the reply was empty or parsing
                // failed. The resulting NullPointerException is caught below and turned into the
                // connection-failure toast.
                Toast.makeText(getActivity(), response.getStatus(), Toast.LENGTH_SHORT).show();
            } catch (NullPointerException e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), R.string.connecting_server_failed, Toast.LENGTH_SHORT).show();
            }
        }
	
        /**
         * Send gift request with specified gift phone number 
         * and amount to the XML server
         * 
         * @param phoneNumber   gift phone number
         * @param amount        gift amount
         * @return              returns encrypted response received from server
         */
        private String getXmlFromUrl(String phoneNumber, String amount) {
            // Stays empty on a non-200 status or an exception before reading; an exception during
            // reading returns the lines read so far.
            StringBuffer output = new StringBuffer("");
            try {
                URL url = new URL("https://www.carrier.example/app.php");
                HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
                // Connecting gives up after 5 seconds and reading after 10; a timeout is caught
                // below and yields an empty or partial result.
                httpConnection.setConnectTimeout(5000);
                httpConnection.setReadTimeout(10000);
                httpConnection.setDoInput(true);
                httpConnection.setDoOutput(true);
                httpConnection.setUseCaches(false);
                httpConnection.setRequestMethod("POST");
                httpConnection.setRequestProperty("Content-Type", "application/xml");
                // Chunk length 0 selects the default chunk size, so the body is streamed without a
                // Content-Length.
                httpConnection.setChunkedStreamingMode(0);
                // Phone and amount are HTML-escaped so characters such as < or & cannot break the
                // XML structure; the token comes from the shared LoginInfo instance.
                String requests = String.format("<?xml version=\"1.0\" encoding=\"utf-8\"?><request><header><type>ugift</type><token>%s</token></header><to_msisdn>%s</to_msisdn><amt>%s</amt></request>", 
                                LoginInfo.getInstance().getToken(), TextUtils.htmlEncode(phoneNumber), TextUtils.htmlEncode(amount));
                DataOutputStream outputStream = new DataOutputStream(httpConnection.getOutputStream());
                // The whole XML document goes through UniCipher before sending, and doInBackground
                // applies the matching decrypt to the reply.
                outputStream.writeBytes(UniCipher.getInstance().encrypt(requests));
                outputStream.flush();
                outputStream.close();
                if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream stream = httpConnection.getInputStream();
                    BufferedReader buffer = new BufferedReader(new InputStreamReader(stream));
                    String s = "";
                    // readLine drops line terminators, so the reply's lines are joined with no
                    // separator.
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
        protected ResponseItem doInBackground(String... params) {
            ResponseItem item = null;
            // Without a network connection the request is skipped and null is returned.
            if (ConnectionUtils.getInstance().isNetworkConnected()) {
                try{
                    //Create parse instance
                    SAXParserFactory factory = SAXParserFactory.newInstance();
                    SAXParser sp = factory.newSAXParser();
                    XMLReader reader = sp.getXMLReader();
                    XmlResponseParser parser = new XmlResponseParser();
                    // The handler must be attached before parse, and getResponseItem is read only
                    // after parse returns.
                    reader.setContentHandler(parser);
                    //Send request to server
                    String xml = getXmlFromUrl(params[0], params[1]);

                    // An empty string means no 200 reply was read, and item then stays null.
                    if (!StringUtils.isNullOrEmpty(xml)) {
                        //Parse retrieved xml
                        xml = UniCipher.getInstance().decrypt(xml);
                        // getBytes uses the platform default charset to turn the decrypted text
                        // back into bytes for the SAX parser.
                        InputStream stream = new ByteArrayInputStream(xml.getBytes());
                        reader.parse(new InputSource(stream));
                        stream.close();
                        item = parser.getResponseItem();
                    }
                }catch(Exception ex) {
                    // Any exception from parser setup, decryption or parsing is logged here and
                    // leaves item null.
                    Log.d("XML","XmlPukParser: parse() failed");
                    ex.printStackTrace();
                }
            }
		
            return item;
        }
    }
}
