/*
 * Shows the signed-in subscriber's account details and a pull-to-refresh list of value-added
 * services, and lets the user switch a service on or off, open a service's detail screen or change
 * the password. Three AsyncTask inner classes do the network work: each builds an XML request with
 * the login token, encrypts it with UniCipher, POSTs it, decrypts the reply and parses it with a
 * SAX handler, then updates the UI on the main thread. preferenceItems is shared by the fragment,
 * the adapter and the tasks: GetXMLTask replaces it, while onItemClick and onSelectedChange index
 * into it by adapter position. Sub-screens are added to the logoFrame container on the back stack,
 * and the back button pops it.
 */
package com.tallador.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.tallador.activities.R;
import com.tallador.adpaters.PreferenceAdapter;
import com.tallador.data.item.BaseItem;
import com.tallador.data.item.ResponseItem;
import com.tallador.data.item.VasItem;
import com.tallador.data.utils.ConnectionUtils;
import com.tallador.data.utils.LoginInfo;
import com.tallador.data.utils.StringUtils;
import com.tallador.data.utils.UniCipher;
import com.tallador.data.utils.UniFont;
import com.tallador.data.utils._Constants;
import com.tallador.listeners.OnPreferenceSelectedChangeListener;
import com.tallador.listeners.OnSubFragmentListener;
import com.tallador.parser.XmlPreferenceParser;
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

public class PreferencesFragment extends Fragment implements OnPreferenceSelectedChangeListener, OnSubFragmentListener {
	/**
	 * Current service list; null until the first GetXMLTask finishes and null again while a reload
	 * runs, so adapter positions only match the list the adapter was last given.
	 */
	private List<BaseItem> preferenceItems;
	private PreferenceAdapter adapter;
	private PullToRefreshScrollView mPullRefreshScrollView;
	private ListView listView;
	/**
	 * Running or last list-loading task; onRefresh reads its status, so it must be assigned before
	 * the user can pull, which the end of onCreateView ensures.
	 */
	private GetXMLTask task = null;

	public static PreferencesFragment create() {
		PreferencesFragment frag = new PreferencesFragment();

		return frag;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.perference, container, false);

		mPullRefreshScrollView = (PullToRefreshScrollView) v.findViewById(R.id.prefRefreshScrollView);
		// Pull-to-refresh handler; the data is not refreshed here directly but by starting a new
		// GetXMLTask.
		mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(final PullToRefreshBase<ScrollView> refreshView) {

				// A new load starts only once the previous one has finished, so pulls during a
				// running load are ignored; a new task object is made because an AsyncTask
				// instance can execute only once.
				if (task.getStatus() == AsyncTask.Status.FINISHED) {
					final String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
							DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

					// Update the LastUpdatedLabel
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

					// Do work to refresh the list here.
					task = new GetXMLTask();
					task.execute(new String[] { "https://service.example/api.php" });
				}
			}
		});
		listView = (ListView) v.findViewById(R.id.prefVasListView);
		// preferenceItems may still be null here; the loaded list reaches the adapter later
		// through setItemList in GetXMLTask.
		adapter = new PreferenceAdapter(getActivity(), preferenceItems);
		adapter.setOnPreferenceChangeListener(this);
		listView.setAdapter(adapter);

		final ImageView loginIcon = (ImageView) v.findViewById(R.id.loginIcon);
		// The icon id from LoginInfo is used as an index into _Constants.Icon_Resource, so it must
		// lie within that array's bounds.
		loginIcon.setImageResource(_Constants.Icon_Resource[LoginInfo.getInstance().getIconId()]);

		final TextView bannerTitle = (TextView) v.findViewById(R.id.banner_title);
		final TextView msisdn = (TextView) v.findViewById(R.id.msisdn);
		final TextView owerName = (TextView) v.findViewById(R.id.owerName);
		final TextView payTypeName = (TextView) v.findViewById(R.id.payTypeName);
		final TextView serviceTypeName = (TextView) v.findViewById(R.id.serviceTypeName);
		final TextView forgetPwdTitle = (TextView) v.findViewById(R.id.forgetPwdTitle);

		msisdn.setText(Integer.valueOf(LoginInfo.getInstance().getMsisdn()).toString());
		owerName.setText(LoginInfo.getInstance().getOwner());
		payTypeName.setText(LoginInfo.getInstance().getPaymentTypeMn());
		serviceTypeName.setText(LoginInfo.getInstance().getServiceName());

		// The custom typeface is applied only when UniFont.mona has been loaded; otherwise the
		// layout's default font stays.
		if (UniFont.mona != null) {
			bannerTitle.setTypeface(UniFont.mona);
			msisdn.setTypeface(UniFont.mona);
			owerName.setTypeface(UniFont.mona);
			payTypeName.setTypeface(UniFont.mona);
			serviceTypeName.setTypeface(UniFont.mona);
			forgetPwdTitle.setTypeface(UniFont.mona);
		}

		final ImageButton back = (ImageButton) v.findViewById(R.id.backToMenu);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				final FragmentManager fm = getFragmentManager();
				// Pops the top back-stack entry, undoing the transaction that put this screen in
				// place.
				fm.popBackStack();
			}
		});

		final View changePwdGroup = v.findViewById(R.id.changePwdGroup);
		changePwdGroup.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				// Inflated with a null parent because the AlertDialog supplies the container once
				// setView is called.
				final View customView = LayoutInflater.from(getActivity()).inflate(R.layout.pwd_change_alert, null);
				final TextView view = (TextView) customView.findViewById(R.id.title);

				final EditText oldPwd = (EditText) customView.findViewById(R.id.oldPwdEdit);
				final EditText newPwd = (EditText) customView.findViewById(R.id.newPwdEdit);
				final EditText confirmPwd = (EditText) customView.findViewById(R.id.confirmPwdEdit);

				final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setView(customView);

				builder.setCancelable(true);
				builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int id) {
						// The dialog is closed before the fields are checked, so on a mismatch the
						// user must open it again and retype everything.
						dialog.cancel();

						try {
							final String oldPassword = oldPwd.getText().toString();
							final String newPassword = newPwd.getText().toString();
							final String confirmPassword = confirmPwd.getText().toString();

							// Only the new and confirmation fields are compared here; two empty
							// fields are equal and are sent on.
							if (newPassword.equals(confirmPassword) == false) {
								Toast.makeText(getActivity(), "Нууц үг тохирохгүй байна", Toast.LENGTH_SHORT).show();
							} else {
								final GetPwdTask task = new GetPwdTask();
								// Passed as varargs: GetPwdTask.doInBackground reads index 0 as
								// the old password and index 1 as the new one.
								task.execute(new String[] { oldPassword, newPassword });
							}
						} catch (final NullPointerException e) {
							e.printStackTrace();
						}
					}
				});
				builder.setNegativeButton("Болих", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int which) {
						dialog.cancel();
					}
				});
				builder.show();
			}
		});

		// First load; it has to come after the adapter is created because onPreExecute calls
		// adapter.setItemList.
		task = new GetXMLTask();
		task.execute(new String[] { "https://service.example/api.php" });
		return v;
	}

	@Override
	public void onItemClick(final int position) {
		try {
			final Fragment fragment = PreferenceSubFragment.create(preferenceItems.get(position));
			onSubFragment(fragment);
		} catch (final NullPointerException e) {
			e.printStackTrace();
		} catch (final IndexOutOfBoundsException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onSelectedChange(final int position, final boolean checked) {

		final int pos = position;
		try {

			final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			// checked is the state the user asked for: a string resource is shown for switching on
			// and a literal message for switching off.
			if (checked)
				builder.setMessage(R.string.service_activation);
			else
				builder.setMessage("Үйлчилгээг цуцлах бол ок дарна уу");
			// Not cancelable, so the user must pick a button; the negative button redraws the rows
			// from the items, whose on state has not changed.
			builder.setCancelable(false);
			builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog, final int id) {
					dialog.cancel();

					final BaseItem bi = preferenceItems.get(pos);
					// The toggle only works on VasItem entries; GetVasTask keeps this same object
					// and flips its state in place on success.
					final VasItem vi = (VasItem) bi;
					final GetVasTask vasTask = new GetVasTask(vi);
					vasTask.execute(new String[] { "https://service.example/api.php" });
				}
			});
			builder.setNegativeButton("Болих", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog, final int which) {
					adapter.notifyDataSetChanged();
				}
			});
			final AlertDialog responseAlert = builder.create();

			// Must run before show(), because window features cannot be requested once the
			// dialog's content is set.
			responseAlert.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			responseAlert.show();
		} catch (final NullPointerException e) {
			e.printStackTrace();
		} catch (final IndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch (final ClassCastException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onSubFragment(final Fragment fragment) {
		final FragmentManager fm = getFragmentManager();
		final FragmentTransaction transaction = fm.beginTransaction();
		transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.slightly_exit_to_left, R.anim.slightly_enter_from_left,
				R.anim.exit_to_right);
		final Fragment curFrag = fm.findFragmentById(R.id.logoFrame);
		if (curFrag != null) {
			transaction.hide(curFrag);
		}
		transaction.add(R.id.logoFrame, fragment);
		transaction.addToBackStack(null);
		transaction.commit();
	}

	/**
	 * Asynchronous task to read XML from server
	 * 
	 */
	private class GetXMLTask extends AsyncTask<String, Void, List<BaseItem>> {

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the request: the adapter is given a null list so the
			// old rows disappear while loading.
			preferenceItems = null;
			adapter.setItemList(preferenceItems);
			adapter.notifyDataSetChanged();
		}

		@Override
		protected void onPostExecute(final List<BaseItem> result) {
			// Ends the pull-to-refresh spinner whatever the outcome; on any failure result is null
			// and the list stays empty.
			mPullRefreshScrollView.onRefreshComplete();
			preferenceItems = result;
			adapter.setItemList(preferenceItems);
			adapter.notifyDataSetChanged();
		}

		@Override
		protected List<BaseItem> doInBackground(final String... urls) {

			// Stays null when offline, when no URL is given, when the reply is empty, or when
			// anything in the try block throws.
			List<BaseItem> result = null;

			try {
				final SAXParserFactory factory = SAXParserFactory.newInstance();
				final SAXParser sp = factory.newSAXParser();
				final XMLReader reader = sp.getXMLReader();

				final XmlPreferenceParser parser = new XmlPreferenceParser();
				reader.setContentHandler(parser);

				if (ConnectionUtils.getInstance().isNetworkConnected() && urls.length != 0) {
					final String url = urls[0];
					String xml = getXmlFromUrl(url);
					if (StringUtils.isNullOrEmpty(xml) == false) {

						// The reply body is ciphertext and is decrypted before parsing; getBytes
						// uses the platform default charset.
						xml = UniCipher.getInstance().decrypt(xml);

						final ByteArrayInputStream stream = new ByteArrayInputStream(xml.getBytes());
						reader.parse(new InputSource(stream));
						stream.close();

						result = parser.getPreferenceItems();
					}
				}
			} catch (final Exception ex) {
				Log.d("XML", "XmlPreferenceParser: parse() failed");
				ex.printStackTrace();
			}

			return result;
		}

		/**
		 * POSTs an encrypted "getvas" request carrying the session token and returns the reply
		 * body, or an empty string on a non-200 status or any exception, which doInBackground
		 * treats as no data.
		 */
		private String getXmlFromUrl(final String urlString) {
			StringBuffer output = new StringBuffer("");
			try {
				final URL url = new URL(urlString);
				final HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
				// Waits up to 5 seconds to connect and 10 seconds between reads before throwing,
				// which the catch below turns into an empty result.
				httpConnection.setConnectTimeout(5000);
				httpConnection.setReadTimeout(10000);
				httpConnection.setDoInput(true);
				httpConnection.setDoOutput(true);
				httpConnection.setUseCaches(false);
				httpConnection.setRequestMethod("POST");
				httpConnection.setRequestProperty("Content-Type", "application/xml");
				// Chunked streaming with the default chunk size, so the body length need not be
				// known before writing.
				httpConnection.setChunkedStreamingMode(0);
				final String requestFormat = "<?xml version=\"1.0\" encoding=\"utf-8\"?><request><header><type>%s</type>"
						+ "<token>%s</token></header></request>";
				final String request = String.format(requestFormat, "getvas", LoginInfo.getInstance().getToken());

				final DataOutputStream outputStream = new DataOutputStream(httpConnection.getOutputStream());
				// writeBytes writes only the low byte of each char, so the encrypted request must
				// consist of single-byte characters to arrive intact.
				outputStream.writeBytes(UniCipher.getInstance().encrypt(request));

				outputStream.flush();
				outputStream.close();

				if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
					final InputStream stream = httpConnection.getInputStream();
					final BufferedReader buffer = new BufferedReader(new InputStreamReader(stream));
					String s = "";
					// readLine drops line terminators, so a multi-line reply is joined into one
					// string with no separators before it is decrypted.
					while ((s = buffer.readLine()) != null)
						output.append(s);

					stream.close();
				}
			} catch (final Exception ex) {
				ex.printStackTrace();
			}
			return output.toString();
		}
	}

	/**
	 * Asynchronous task to switch a value-added service on or off on the server
	 * 
	 */
	private class GetVasTask extends AsyncTask<String, Void, ResponseItem> {

		/**
		 * The service being switched; the same object sits in the adapter's list, so flipping it
		 * updates its row on the next redraw.
		 */
		private VasItem vasItem;

		public GetVasTask(final VasItem vItem) {
			vasItem = vItem;
		}

		@Override
		protected void onPostExecute(final ResponseItem result) {
			try {
				// The server's status text is shown as is; the local state is flipped only when it
				// matches the literal ignoring case, and a null result (failed request) is caught
				// and the rows redrawn.
				Toast.makeText(getActivity(), result.getStatus(), Toast.LENGTH_SHORT).show();
				if (result.getStatus().equalsIgnoreCase("Амжилттай"))
					vasItem.setOn(!vasItem.isOn());

				adapter.notifyDataSetChanged();
			} catch (final NullPointerException e) {
				e.printStackTrace();
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		protected ResponseItem doInBackground(final String... urls) {

			ResponseItem result = null;

			try {
				final SAXParserFactory factory = SAXParserFactory.newInstance();
				final SAXParser sp = factory.newSAXParser();
				final XMLReader reader = sp.getXMLReader();

				final XmlResponseParser parser = new XmlResponseParser();
				reader.setContentHandler(parser);

				if (ConnectionUtils.getInstance().isNetworkConnected() && urls.length != 0) {
					final String url = urls[0];
					String xml = getXmlFromUrl(url);
					if (StringUtils.isNullOrEmpty(xml) == false) {

						xml = UniCipher.getInstance().decrypt(xml);

						final ByteArrayInputStream stream = new ByteArrayInputStream(xml.getBytes());
						reader.parse(new InputSource(stream));
						stream.close();

						result = parser.getResponseItem();
					}
				}
			} catch (final Exception ex) {
				Log.d("XML", "XmlResponseParser: parse() failed");
				ex.printStackTrace();
			}

			return result;
		}

		private String getXmlFromUrl(final String urlString) {
			StringBuffer output = new StringBuffer("");
			try {
				final URL url = new URL(urlString);
				final HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
				httpConnection.setConnectTimeout(5000);
				httpConnection.setReadTimeout(10000);
				httpConnection.setDoInput(true);
				httpConnection.setDoOutput(true);
				httpConnection.setUseCaches(false);
				httpConnection.setRequestMethod("POST");
				httpConnection.setRequestProperty("Content-Type", "application/xml");
				httpConnection.setChunkedStreamingMode(0);
				final String requestFormat = "<?xml version=\"1.0\" encoding=\"utf-8\"?><request><header><type>setvas</type>"
						+ "<token>%s</token></header><servicecode>%s</servicecode><value>%s</value></request>";
				// The value sent is the opposite of the current state: an item that is on sends 0,
				// one that is off sends 1; the local state changes only in onPostExecute.
				final int value = vasItem.isOn() ? 0 : 1;
				final String request = String.format(requestFormat, LoginInfo.getInstance().getToken(), vasItem.getServiceCode(), value);

				final DataOutputStream outputStream = new DataOutputStream(httpConnection.getOutputStream());
				outputStream.writeBytes(UniCipher.getInstance().encrypt(request));

				outputStream.flush();
				outputStream.close();

				if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
					final InputStream stream = httpConnection.getInputStream();
					final BufferedReader buffer = new BufferedReader(new InputStreamReader(stream));
					String s = "";
					while ((s = buffer.readLine()) != null)
						output.append(s);

					stream.close();
				}
			} catch (final Exception ex) {
				ex.printStackTrace();
			}
			return output.toString();
		}
	}

	private class GetPwdTask extends AsyncTask<String, Void, ResponseItem> {

		@Override
		protected void onPostExecute(final ResponseItem result) {
			// The fragment may have been detached before the reply arrived; with no activity there
			// is nothing to show a toast on.
			if (getActivity() == null) return;
			try {
				String message = result.getStatus();
				// For a status equal to the failure literal, a second line is appended to the
				// toast.
				if (message.equalsIgnoreCase("Амжилтгүй"))
					message += "\nХуучин нууц үг буруу";
				Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
			} catch (final NullPointerException e) {
				Toast.makeText(getActivity(), "Амжилтгүй \nСервертэй холбогдоход алдаа гарлаа. Дахин оролдоно уу",
						Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		}

		@Override
		protected ResponseItem doInBackground(final String... passwords) {

			ResponseItem result = null;

			try {
				final SAXParserFactory factory = SAXParserFactory.newInstance();
				final SAXParser sp = factory.newSAXParser();
				final XMLReader reader = sp.getXMLReader();

				final XmlResponseParser parser = new XmlResponseParser();
				reader.setContentHandler(parser);

				if (ConnectionUtils.getInstance().isNetworkConnected()) {

					// No length check: the dialog always passes exactly two values.
					final String oldPwd = passwords[0];
					final String newPwd = passwords[1];
					String xml = getXmlFromUrl(oldPwd, newPwd);
					if (StringUtils.isNullOrEmpty(xml) == false) {

						xml = UniCipher.getInstance().decrypt(xml);

						final ByteArrayInputStream stream = new ByteArrayInputStream(xml.getBytes());
						reader.parse(new InputSource(stream));
						stream.close();

						result = parser.getResponseItem();
					}
				}
			} catch (final Exception ex) {
				Log.d("XML", "XmlResponseParser: parse() failed");
				ex.printStackTrace();
			}

			return result;
		}

		private String getXmlFromUrl(final String oldPwd, final String newPwd) {
			StringBuffer output = new StringBuffer("");
			try {
				// Unlike the other tasks, the endpoint is fixed here rather than passed to
				// execute.
				final URL url = new URL("https://service.example/api.php");
				final HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
				httpConnection.setConnectTimeout(5000);
				httpConnection.setReadTimeout(10000);
				httpConnection.setDoInput(true);
				httpConnection.setDoOutput(true);
				httpConnection.setUseCaches(false);
				httpConnection.setRequestMethod("POST");
				httpConnection.setRequestProperty("Content-Type", "application/xml");
				httpConnection.setChunkedStreamingMode(0);
				final String requestFormat = "<?xml version=\"1.0\" encoding=\"utf-8\"?><request><header><type>passwordchange</type>"
						+ "<token>%s</token></header><oldpassword>%s</oldpassword><newpassword>%s</newpassword></request>";
				// passwords are user input, so escape XML special characters
				final String request = String.format(requestFormat, LoginInfo.getInstance().getToken(), TextUtils.htmlEncode(oldPwd),
						TextUtils.htmlEncode(newPwd));

				final DataOutputStream outputStream = new DataOutputStream(httpConnection.getOutputStream());
				outputStream.writeBytes(UniCipher.getInstance().encrypt(request));

				outputStream.flush();
				outputStream.close();

				if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
					final InputStream stream = httpConnection.getInputStream();
					final BufferedReader buffer = new BufferedReader(new InputStreamReader(stream));
					String s = "";
					while ((s = buffer.readLine()) != null)
						output.append(s);

					stream.close();
				}
			} catch (final Exception ex) {
				ex.printStackTrace();
			}
			return output.toString();
		}
	}
}
