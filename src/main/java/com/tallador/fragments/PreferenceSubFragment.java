/*
 * Shows the child entries of one product or call-forward item in a list and turns a checkbox
 * change into a confirmed server request. create stores the item in the arguments, and
 * onCreateView reads it back, picks the matching child list and hands it to the adapter. The
 * adapter reports each change to onSelectedChange with the row position. After the user confirms
 * in a dialog, one of two AsyncTasks builds an XML request with the login token, encrypts and
 * POSTs it, decrypts the reply, parses it with XmlResponseParser and shows its status in a toast.
 * The adapter field is set only in onCreateView, so the dialogs and tasks depend on the view
 * having been created.
 */
package com.tallador.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tallador.activities.R;
import com.tallador.adpaters.PreferenceAdapter;
import com.tallador.data.item.BaseItem;
import com.tallador.data.item.CallForwardItem;
import com.tallador.data.item.ProductItem;
import com.tallador.data.item.ResponseItem;
import com.tallador.data.utils.ConnectionUtils;
import com.tallador.data.utils.LoginInfo;
import com.tallador.data.utils.StringUtils;
import com.tallador.data.utils.UniCipher;
import com.tallador.data.utils.UniFont;
import com.tallador.listeners.OnPreferenceSelectedChangeListener;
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
 * Acts as the adapter's listener: onItemClick does nothing, and onSelectedChange drives every
 * request.
 */
public class PreferenceSubFragment extends Fragment implements OnPreferenceSelectedChangeListener
{
	private ListView listView;
	/**
	 * The item whose children are listed; only ProductItem and CallForwardItem are handled, and
	 * any other type gets no child list and no dialog.
	 */
	private BaseItem item;
	
	private PreferenceAdapter adapter;
	
	/**
	 * Puts the item into the argument Bundle as well as the field, so onCreateView can restore it
	 * when the framework recreates the fragment and the field is empty.
	 */
	public static PreferenceSubFragment create(BaseItem item)
	{
		PreferenceSubFragment frag = new PreferenceSubFragment();
		frag.item = item;
		Bundle args = new Bundle();
		args.putSerializable("item", item);
		frag.setArguments(args);
		return frag;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Reread on every view creation, because the argument copy is what survives recreation.
		item = (BaseItem) getArguments().getSerializable("item");
		View v = inflater.inflate(R.layout.perference_sub, container, false);
		
		listView = (ListView)v.findViewById(R.id.prefSubListView);
		List<BaseItem> subItems = null;
		String title=null;
		// Product items list their sub-products under a fixed resource title, and call-forward
		// items list their services under the item's own name; for any other type both stay null.
		if(item instanceof ProductItem)
		{
			ProductItem pi = (ProductItem)item;
			subItems = pi.getSubItems();
			title=getResources().getString(R.string.prefrence_title);
		}
		else if(item instanceof CallForwardItem)
		{
			CallForwardItem cfi = (CallForwardItem)item;
			subItems = cfi.getServiceItems();
			title=cfi.getName();
		}
		
		adapter = new PreferenceAdapter(getActivity(), subItems);
		// Checkbox changes in the rows come back through onSelectedChange with the row position.
		adapter.setOnPreferenceChangeListener(this);
		listView.setAdapter(adapter);
		
		TextView bannerTitle = (TextView)v.findViewById(R.id.banner_title);
		bannerTitle.setText(title);
		// The custom typeface is applied only when it has been loaded; otherwise the default
		// stays.
		if(UniFont.mona != null)
			bannerTitle.setTypeface(UniFont.mona);
		
		final ImageButton back = (ImageButton)v.findViewById(R.id.backToMenu);
		back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Returns to the previous fragment by popping this one off the back stack.
				getFragmentManager().popBackStack();
			}
		});
		
		return v;
	}
	@Override
	public void onItemClick(int position){}

	@Override
	public void onSelectedChange(int position, boolean checked)
	{
		// Copied into a final local so the dialog listeners can later index the same child list;
		// for example, position 2 selects getSubItems().get(2).
		final int pos = position;
		try
		{
			// Product changes always ask for confirmation whatever checked is, while call-forward
			// changes show a number input when checked and a cancel confirmation when unchecked.
			if(item instanceof ProductItem)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle("\u0411\u0430\u0433\u0446\u044b\u0433 \u0441\u043e\u043b\u0438\u0445 \u0431\u043e\u043b \u041e\u041a \u0434\u0430\u0440\u043d\u0430 \u0443\u0443");
				builder.setMessage("\u0422\u0430 Smart \u04af\u0439\u043b\u0447\u0438\u043b\u0433\u044d\u044d\u0440\u04af\u04af \u0448\u0438\u043b\u0436\u0441\u044d\u043d\u044d\u044d\u0440 \u0434\u0430\u0432\u0442\u0430\u043d \u0446\u044d\u043d\u044d\u0433\u043b\u044d\u043b\u0442\u044d\u043d\u0434 \u0445\u043e\u043d\u043e\u0433 \u0445\u0443\u0440\u0438\u043c\u0442\u043b\u0430\u0433\u0434\u0430\u0445\u0433\u04af\u0439, \u043e\u0434\u043e\u043e\u0433\u0438\u0439\u043d \u04af\u0439\u043b\u0447\u0438\u043b\u0433\u044d\u044d\u0440\u04af\u04af \u0431\u0443\u0446\u0430\u0436 \u0448\u0438\u043b\u0436\u0438\u0445 \u0431\u043e\u043b\u043e\u043c\u0436\u0433\u04af\u0439\u0433 \u0430\u043d\u0445\u0430\u0430\u0440\u043d\u0430 \u0443\u0443. \u041c\u04e9\u043d \u0434\u043e\u0442\u043d\u044b 5, \u0445\u043e\u0441\u044b\u043d \u04af\u0439\u043b\u0447\u0438\u043b\u0433\u044d\u044d, \u0431\u044d\u043b\u044d\u0433 \u04af\u0439\u043b\u0447\u0438\u043b\u0433\u044d\u044d\u0433 \u0430\u0448\u0438\u0433\u043b\u0430\u0445 \u0431\u043e\u043b\u043e\u043c\u0436\u0433\u04af\u0439 \u0431\u043e\u043b\u043d\u043e.");
				builder.setCancelable(false);
				builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int id) 
					{
						dialog.cancel();
						
						ProductItem pi = (ProductItem)item;
						GetProductTask task = new GetProductTask();
						// The cast assumes the entry at this position in the product's sub-item
						// list is a SubProductItem.
						task.execute((ProductItem.SubProductItem)pi.getSubItems().get(pos));
					}
				});
				
				builder.setNegativeButton("\u0411\u043e\u043b\u0438\u0445", new DialogInterface.OnClickListener() 
				{
							public void onClick(DialogInterface dialog, int which) 
							{
								// Cancelling sends nothing and only asks the adapter to redraw its
								// rows from the unchanged items.
								adapter.notifyDataSetChanged();
							}
				});
					
				AlertDialog responseAlert = builder.create();
				responseAlert.show();
			}
			else if(item instanceof CallForwardItem)
			{
				if(checked)
				{
					// The custom layout holds the phone number field that is read when Ok is
					// pressed.
					View customView = LayoutInflater.from(getActivity()).inflate(R.layout.call_forward_alert, null);
					
					TextView view = (TextView)customView.findViewById(R.id.title);
					final EditText phoneEdit = (EditText)customView.findViewById(R.id.phoneNumberEdit);
					
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setView(customView);
					builder.setCancelable(false);
					builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog, int id) 
						{
							dialog.cancel();
							
							try
							{
								// The number is passed as typed; GetCallTask escapes it, or sends
								// a placeholder when it is empty.
								String phoneNumber = phoneEdit.getText().toString();
								CallForwardItem cfi = (CallForwardItem)item;
								GetCallTask task = new GetCallTask(phoneNumber, (CallForwardItem.ServiceItem)cfi.getServiceItems().get(pos));
								task.execute();
							}
							catch(NullPointerException e)
							{
								e.printStackTrace();
							}
						}
					});
						
					builder.setNegativeButton("\u0411\u043e\u043b\u0438\u0445", new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog, int which) 
						{
							adapter.notifyDataSetChanged();
						}
					});
						
					builder.show();
				}
				else
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setMessage("\u0414\u0443\u0443\u0434\u043b\u0430\u0433\u0430 \u0448\u0438\u043b\u0436\u04af\u04af\u043b\u044d\u0445 \u04af\u0439\u043b\u0447\u0438\u043b\u0433\u044d\u044d\u0433 \u0446\u0443\u0446\u043b\u0430\u0445\u044b\u0433 \u0445\u04af\u0441\u0432\u044d\u043b \u041e\u041a \u0434\u0430\u0440\u043d\u0430 \u0443\u0443");
					builder.setCancelable(false);
					builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog, int id) 
						{
							dialog.cancel();
							
							CallForwardItem cfi = (CallForwardItem)item;
							// A null number marks the cancel request, which GetCallTask sends with
							// the placeholder text in msisdn.
							GetCallTask task = new GetCallTask(null, (CallForwardItem.ServiceItem)cfi.getServiceItems().get(pos));
							task.execute();
						}
					});
						
					builder.setNegativeButton("\u0411\u043e\u043b\u0438\u0445", new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog, int which) 
						{
							adapter.notifyDataSetChanged();
						}
					});
						
					AlertDialog responseAlert = builder.create();
					// Must run before show(), since a window's features can no longer be requested
					// once its content is set up.
					responseAlert.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
					responseAlert.show();
				}
			}
		}
		catch (Exception e)
		{
			// Any failure while building or showing a dialog is only logged, so no request is sent
			// and the list is not redrawn.
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends the chosen sub-product's service code as a setproduct request; only items[0] is read.
	 */
	private class GetProductTask extends AsyncTask<ProductItem.SubProductItem, Void, ResponseItem>
	{
		@Override
		protected void onPostExecute(ResponseItem item)
		{
			try
			{
				// A null result from doInBackground (no network, empty reply or parse failure)
				// makes getStatus throw here, and the catch then just redraws the list.
				Toast.makeText(getActivity(), item.getStatus(), Toast.LENGTH_SHORT).show();
			}
			catch(NullPointerException e)
			{
				e.printStackTrace();
				adapter.notifyDataSetChanged();
			}
		}

		private String getXmlFromUrl(ProductItem.SubProductItem item)
		{
			// Stays empty on any failure or non-200 reply, which doInBackground treats as no
			// response.
			final StringBuffer output = new StringBuffer("");
			try
			{
				URL url = new URL("https://service.example/endpoint.php");
				HttpURLConnection httpConnection = (HttpURLConnection)url.openConnection();
				// Gives up after 5 s to connect or 10 s waiting for data; a timeout lands in the
				// catch and yields an empty string.
				httpConnection.setConnectTimeout(5000);
				httpConnection.setReadTimeout(10000);

				httpConnection.setDoInput(true);
				httpConnection.setDoOutput(true);
				httpConnection.setUseCaches(false);

				httpConnection.setRequestMethod("POST");

				httpConnection.setRequestProperty("Content-Type", "application/xml");
				// Chunk length 0 selects the default chunk size, so the body is streamed without a
				// declared length.
				httpConnection.setChunkedStreamingMode(0);

				// The plain XML holds the request type, the login token and the service code; only
				// its encrypted form is written.
				String request = String.format("<?xml version=\"1.0\" encoding=\"utf-8\"?><request><header><type>setproduct</type><token>%s</token></header><servicecode>%s</servicecode></request>",
						LoginInfo.getInstance().getToken(), item.getServiceCode());

				DataOutputStream outputStream = new DataOutputStream(httpConnection.getOutputStream());
				// writeBytes sends only the low eight bits of each char of the encrypted text.
				outputStream.writeBytes(UniCipher.getInstance().encrypt(request));
				outputStream.flush();
				outputStream.close();

				int responseCode = httpConnection.getResponseCode();
				if (responseCode == HttpURLConnection.HTTP_OK)
				{
					String line;
					InputStream stream = httpConnection.getInputStream();
					BufferedReader buffer = new BufferedReader(new InputStreamReader(stream));
					// readLine drops line terminators, so a multi-line reply is joined into one
					// line before decryption.
					while ((line = buffer.readLine()) != null)
					{
						output.append(line);
					}
					stream.close();
				}

			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
			return output.toString();
		}

		@Override
		protected ResponseItem doInBackground(ProductItem.SubProductItem... items)
		{
			ResponseItem item = null;
			try
			{
				// A new parser and handler are built per call, so no parse state carries over
				// between requests.
				SAXParserFactory factory = SAXParserFactory.newInstance();
				SAXParser sp = factory.newSAXParser();

				XMLReader reader = sp.getXMLReader();
				// Do not resolve external entities in the server response
				try
				{
					reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
					reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

				XmlResponseParser parser = new XmlResponseParser();
				reader.setContentHandler(parser);

				// Without a connection no request is made and the result stays null.
				if (ConnectionUtils.getInstance().isNetworkConnected())
				{
					String xml = getXmlFromUrl(items[0]);
					if (!StringUtils.isNullOrEmpty(xml))
					{
						// The reply is decrypted before parsing; getBytes uses the platform
						// default charset.
						xml = UniCipher.getInstance().decrypt(xml);
						InputStream stream = new ByteArrayInputStream(xml.getBytes());
						reader.parse(new InputSource(stream));
						stream.close();

						item = parser.getResponseItem();
					}
				}
			}
			catch (Exception ex)
			{
				// Any exception, including a parse error, is logged and leaves item null for
				// onPostExecute.
				Log.d("XML", "XmlResponseParser: parse() failed");
				ex.printStackTrace();
			}
			return item;
		}
	}

	/**
	 * Sends a set_callforward request for one service; the phone number and service item are fixed
	 * in the constructor because execute takes no parameters.
	 */
	private class GetCallTask extends AsyncTask<Void, Void, ResponseItem>
	{
		private String phoneNumber;
		private CallForwardItem.ServiceItem serviceItem;

		public GetCallTask(String phone, CallForwardItem.ServiceItem serviceItem)
		{
			this.phoneNumber = phone;
			this.serviceItem = serviceItem;
		}

		@Override
		protected void onPostExecute(ResponseItem item)
		{
			try
			{
				Toast.makeText(getActivity(), item.getStatus(), Toast.LENGTH_SHORT).show();
				// Only a status equal to this fixed text, ignoring case, counts as success and
				// flips the stored on flag; for example, on=false becomes true after a checked row
				// succeeds. Any other status leaves the flag unchanged for the redraw.
				if (item.getStatus().equalsIgnoreCase("\u0410\u043c\u0436\u0438\u043b\u0442\u0442\u0430\u0439"))
				{
					serviceItem.setOn(!serviceItem.isOn());
				}
				adapter.notifyDataSetChanged();
			}
			catch (NullPointerException e)
			{
				e.printStackTrace();
				// A null result skips the flag change and only redraws.
				adapter.notifyDataSetChanged();
			}
		}

		private String getXmlFromUrl(CallForwardItem.ServiceItem item)
		{
			final StringBuffer output = new StringBuffer("");
			try
			{
				URL url = new URL("https://service.example/endpoint.php");
				HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
				httpConnection.setConnectTimeout(5000);
				httpConnection.setReadTimeout(10000);

				httpConnection.setDoInput(true);
				httpConnection.setDoOutput(true);
				httpConnection.setUseCaches(false);

				httpConnection.setRequestMethod("POST");

				httpConnection.setRequestProperty("Content-Type", "application/xml");
				httpConnection.setChunkedStreamingMode(0);

				// An empty or null number is sent as the literal text (null); any other number is
				// escaped before it is placed in msisdn.
				String request = String.format(
						"<?xml version=\"1.0\" encoding=\"utf-8\"?><request><header><type>set_callforward</type><token>%s</token></header><service>%s</service><msisdn>%s</msisdn></request>",
						LoginInfo.getInstance().getToken(),
						item.getServiceCode(),
						StringUtils.isNullOrEmpty(phoneNumber) ? "(null)" : escapeXml(phoneNumber));

				DataOutputStream outputStream = new DataOutputStream(httpConnection.getOutputStream());
				outputStream.writeBytes(UniCipher.getInstance().encrypt(request));
				outputStream.flush();
				outputStream.close();

				int responseCode = httpConnection.getResponseCode();
				if (responseCode == HttpURLConnection.HTTP_OK)
				{
					String line;
					InputStream stream = httpConnection.getInputStream();
					BufferedReader buffer = new BufferedReader(new InputStreamReader(stream));
					while ((line = buffer.readLine()) != null)
					{
						output.append(line);
					}
					stream.close();
				}

			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
			return output.toString();
		}

		// Keeps user input from changing the structure of the request XML
		private String escapeXml(String text)
		{
			// Ampersands are replaced first so the entities added by later steps are not escaped
			// again; for example, "a<b" becomes "a&lt;b", not "a&amp;lt;b".
			return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
					.replace("\"", "&quot;").replace("'", "&apos;");
		}

		@Override
		protected ResponseItem doInBackground(Void... items)
		{
			ResponseItem item = null;
			try
			{
				SAXParserFactory factory = SAXParserFactory.newInstance();
				SAXParser sp = factory.newSAXParser();

				XMLReader reader = sp.getXMLReader();
				// Do not resolve external entities in the server response
				try
				{
					reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
					reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

				XmlResponseParser parser = new XmlResponseParser();
				reader.setContentHandler(parser);

				// Follows the same flow as GetProductTask: no network or an empty reply leaves the
				// result null.
				if (ConnectionUtils.getInstance().isNetworkConnected())
				{
					String xml = getXmlFromUrl(serviceItem);
					if (!StringUtils.isNullOrEmpty(xml))
					{
						xml = UniCipher.getInstance().decrypt(xml);
						InputStream stream = new ByteArrayInputStream(xml.getBytes());
						reader.parse(new InputSource(stream));
						stream.close();

						item = parser.getResponseItem();
					}
				}
			}
			catch (Exception ex)
			{
				Log.d("XML", "XmlResponseParser: parse() failed");
				ex.printStackTrace();
			}
			return item;
		}
	}
}
