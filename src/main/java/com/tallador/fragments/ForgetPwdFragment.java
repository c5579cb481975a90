/*
 * Runs a two-step password reset: the first button asks the server to send a confirmation code to
 * the entered phone number, and the second sends that number, the code and a new password once the
 * two password fields match. Each request is built as XML and handed to a fresh GetXMLTask. On a
 * background thread, the task posts the request through UniCipher, reads the reply, passes it
 * through UniCipher.decrypt and SAX-parses it into a ResponseItem. Back on the UI thread, it shows
 * the item's status and reason in an alert.
 */
package com.tallador.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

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
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class ForgetPwdFragment extends Fragment {

    /**
     * Phone field, read by both requests, so the code step needs the same number as the first
     * step.
     */
    private EditText mPhoneEdit;
    private EditText mCodeEdit;
    private EditText mPwdEdit, mConfirmPwdEdit;

    public static ForgetPwdFragment create() {
        ForgetPwdFragment frag = new ForgetPwdFragment();
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.forget_pwd, container, false);

        // Popping the back stack undoes whatever transaction put this fragment on screen.
        ImageButton imgBtn = (ImageButton) v.findViewById(R.id.backto);
        imgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fm = getFragmentManager();
                fm.popBackStack();
            }
        });

        ImageButton verifyBtn = (ImageButton) v.findViewById(R.id.getVerifCodeBtn);
        verifyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _Constants.playBtnSound();

                // htmlEncode escapes XML-special characters, so input such as "a<b" becomes
                // "a&lt;b" and cannot break the element structure of the request.
                String request = String.format("<?xml version=\"1.0\" encoding=\"utf-8\"?><request><header><type>forgetpassword</type></header><msisdn>%s</msisdn></request>",
                        TextUtils.htmlEncode(mPhoneEdit.getText().toString()));

                // A new task is made on every click because an AsyncTask instance can be executed
                // only once.
                GetXMLTask task = new GetXMLTask(request);
                // The URL is passed as the single varargs element that doInBackground loops over.
                task.execute("https://www.telecom.example/service.php");
            }
        });

        ImageButton pwdBtn = (ImageButton) v.findViewById(R.id.getPwdBtn);
        pwdBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _Constants.playBtnSound();
                String pwd = mPwdEdit.getText().toString();
                String confirmPwd = mConfirmPwdEdit.getText().toString();
                // The comparison is exact and case-sensitive; two empty fields count as matching
                // and go on to the request.
                if (!(pwd.equals(confirmPwd))) {
                    Toast.makeText(getActivity(), "Please make password sure!", Toast.LENGTH_SHORT).show();
                } else {
                    String request = String.format("<?xml version=\"1.0\" encoding=\"utf-8\"?><request><header><type>activatepassword</type></header>" +
                            "<msisdn>%s</msisdn><confirmcode>%s</confirmcode><password>%s</password></request>",
                            TextUtils.htmlEncode(mPhoneEdit.getText().toString()),
                            TextUtils.htmlEncode(mCodeEdit.getText().toString()), TextUtils.htmlEncode(pwd));
                    GetXMLTask task = new GetXMLTask(request);
                    task.execute("https://www.telecom.example/service.php");
                }
            }
        });

        // The fields are assigned here, after the listeners are attached; clicks can only arrive
        // after this view is returned, so the listeners always see assigned fields.
        init(v);
        return v;
    }

    private void init(View v) {
        mPhoneEdit = (EditText) v.findViewById(R.id.phoneEdit);
        mCodeEdit = (EditText) v.findViewById(R.id.verifyCodeEdit);
        mPwdEdit = (EditText) v.findViewById(R.id.pwdEdit);
        mConfirmPwdEdit = (EditText) v.findViewById(R.id.repwdEdit);

        // When UniFont.mona is null, every view keeps its layout typeface.
        if (UniFont.mona != null) {
            TextView tv = (TextView) v.findViewById(R.id.banner_title);
            tv.setTypeface(UniFont.mona);

            TextView tv1 = (TextView) v.findViewById(R.id.forgetText);
            tv1.setTypeface(UniFont.mona);
            mPhoneEdit.setTypeface(UniFont.mona);
            mCodeEdit.setTypeface(UniFont.mona);
            mPwdEdit.setTypeface(UniFont.mona);
            mConfirmPwdEdit.setTypeface(UniFont.mona);
        }
    }

    /**
     * Holds one plaintext request body; the URL comes through execute and the result goes to
     * onPostExecute.
     */
    private class GetXMLTask extends AsyncTask<String, Void, ResponseItem> {
        private String postData;
        private ProgressDialog progressWheel;

        public GetXMLTask(String postData) {
            this.postData = postData;
        }

        @Override
        protected void onPreExecute() {
            // An indeterminate dialog that cannot be cancelled; setContentView swaps its default
            // content for the loading_wheel layout.
            progressWheel = ProgressDialog.show(getActivity(), null, null, true, false);
            progressWheel.setContentView(R.layout.loading_wheel);
        }

        @Override
        protected void onPostExecute(ResponseItem response) {
            // Once the fragment is detached, getActivity() is null and no dialog or toast can be
            // built, so the method returns.
            if (getActivity() == null) return;
            progressWheel.dismiss();
            // A null response, from no network, an empty reply or a failed parse, makes getStatus
            // throw NullPointerException, which is caught below and turned into the connection
            // toast.
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(response.getStatus());
                builder.setMessage(response.getReason());
                builder.setCancelable(true);
                builder.setPositiveButton("Ok",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog responseAlert = builder.create();
                responseAlert.show();
            } catch (NullPointerException e) {
                Toast.makeText(getActivity(), "Sorry!, can not connect to Server.", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }

        /**
         * Postoor xml-n fileaa irsen dataa string uurchilj avna
         * @param urlString - Postoor data avah server holbogdoh url
         * @return - Amjilttai avsan bol data bgaa xml, aldaa garval null
         */
        private String getXmlFromUrl(String urlString) {
            // readLine strips line terminators, so a multi-line reply is joined into one line
            // before it is decrypted.
            StringBuffer output = new StringBuffer("");
            try {
                URL url = new URL(urlString);
                HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
                // 5 s to connect and 10 s per read; a timeout throws, and the catch below turns it
                // into a null return.
                httpConnection.setConnectTimeout(5000);
                httpConnection.setReadTimeout(10000);
                httpConnection.setDoInput(true);
                httpConnection.setDoOutput(true);
                httpConnection.setUseCaches(false);
                httpConnection.setRequestMethod("POST");
                httpConnection.setRequestProperty("Content-Type", "application/xml");
                // A chunk length of 0 selects the default chunk size, so the body streams without
                // being buffered to compute Content-Length.
                httpConnection.setChunkedStreamingMode(0);
                DataOutputStream outputStream = new DataOutputStream(httpConnection.getOutputStream());
                // writeBytes sends only the low eight bits of each char, so the ciphered string
                // goes out as one byte per character.
                outputStream.writeBytes(UniCipher.getInstance().encrypt(postData));
                outputStream.flush();
                outputStream.close();

                // Any status other than 200 leaves the buffer empty, and doInBackground treats an
                // empty string the same as null.
                if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream stream = httpConnection.getInputStream();
                    // InputStreamReader without a charset decodes with the platform default
                    // charset.
                    BufferedReader buffer = new BufferedReader(new InputStreamReader(stream));
                    String s = "";
                    while ((s = buffer.readLine()) != null) {
                        output.append(s);
                    }
                    stream.close();
                }

            } catch (Exception e) {
                e.printStackTrace();
                // Any failure in connecting, writing or reading yields null instead of a partial
                // body.
                return null;
            }

            return output.toString();
        }

        @Override
        protected ResponseItem doInBackground(String... urls) {
            // Stays null when there is no network connection, which leads onPostExecute to the
            // connection toast.
            ResponseItem response = null;
            try {
                /** Handling XML */
                SAXParserFactory spf = SAXParserFactory.newInstance();
                SAXParser sp = spf.newSAXParser();
                XMLReader xr = sp.getXMLReader();
                /** Parser for the response XML */
                XmlResponseParser xmlResponseParser = new XmlResponseParser();

                /** Set handler for XML tags */
                xr.setContentHandler(xmlResponseParser);

                // Without a connection no request is sent at all.
                if (ConnectionUtils.getInstance().isNetworkConnected()) {

                    for (String url : urls) {

                        String xmlText = getXmlFromUrl(url);

                        // An empty or null reply ends the loop with a null result, so nothing is
                        // decrypted or parsed.
                        if (StringUtils.isNullOrEmpty(xmlText)) {
                            response = null;
                            break;
                        }

                        xmlText = UniCipher.getInstance().decrypt(xmlText);

                        // getBytes uses the default charset, matching how the reply was decoded
                        // above.
                        InputStream stream = new ByteArrayInputStream(xmlText.getBytes());
                        xr.parse(new InputSource(stream));

                        // Each URL overwrites the result, so with the one URL passed here it is
                        // that reply's parsed item.
                        response = xmlResponseParser.getResponseItem();
                        stream.close();
                    }

                }
            } catch (Exception e) {
                // Decryption or parse errors land here, and the method returns whatever response
                // held before the failure: null unless an earlier URL succeeded.
                Log.d("XML", "XmlResponseParser: parse() failed");
                e.printStackTrace();
            }
            return response;
        }
    }
}
