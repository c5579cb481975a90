/*
 * Shows one discount entry, with its image and a list of its sub-items, and lets the user request
 * a sub-item. create stores the entry both in a field and in the arguments bundle. onCreateView
 * reads it back from the arguments, rebuilds the image options and fills the views. Tapping a
 * sub-item either switches UniActivity to tab 2 or asks for confirmation. On confirmation
 * SetXMLTask posts the session token and the sub-item's sms value, decrypts and parses the reply
 * into a ResponseItem, and shows its status and reason in a toast.
 */
package com.tallador.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tallador.activities.LoginedActivity;
import com.tallador.activities.R;
import com.tallador.activities.UniActivity;
import com.tallador.adpaters.GGDiscountSubAdapter;
import com.tallador.data.item.GGDiscountItem;
import com.tallador.data.item.ResponseItem;
import com.tallador.data.utils.ConnectionUtils;
import com.tallador.data.utils.LoginInfo;
import com.tallador.data.utils.StringUtils;
import com.tallador.data.utils.UniCipher;
import com.tallador.data.utils.UniFont;
import com.tallador.listeners.OnItemsClickListener;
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

/**
 * 
 * Discount detail fragment
 * 
 */
public class GGServiceSubFragment extends Fragment implements
		OnItemsClickListener {
	/**
	 * Set by create, then reread from the arguments in onCreateView, so a fragment recreated
	 * through its no-argument constructor still gets the entry.
	 */
	private GGDiscountItem m_ggDiscountItem;
	private ListView m_ggDiscountList = null;
	/**
	 * Built by init, which onCreateView calls again for the same reason the entry is reread.
	 */
	private DisplayImageOptions options;

	private GGDiscountSubAdapter m_adapter = null;

	// Create fragment
	public static GGServiceSubFragment create(GGDiscountItem ggDiscountItem) {
		GGServiceSubFragment frag = new GGServiceSubFragment();
		frag.m_ggDiscountItem = ggDiscountItem;
		Bundle args = new Bundle();
		// Stored as Serializable so it outlives the instance fields when the arguments bundle is
		// restored.
		args.putSerializable("item", ggDiscountItem);
		frag.setArguments(args);
		frag.init();

		return frag;
	}

	private void init() {
		// Placeholder images for loading, an empty URI and a failure, plus disk caching. RGB_565
		// uses 2 bytes per pixel, and IN_SAMPLE_INT downscales by an integer sample factor.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_stub)
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_error).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.considerExifParams(true).displayer(new SimpleBitmapDisplayer())
				.build();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		m_ggDiscountItem = (GGDiscountItem) getArguments().getSerializable("item");
		init();
		View rootView = inflater.inflate(R.layout.gg_service_sub, container,
				false);

		// With no entry, the bare layout is returned and the back button is left unwired.
		if (m_ggDiscountItem != null) {
			ImageView ggServiceImg = (ImageView) rootView
					.findViewById(R.id.ggServiceImg);
			ImageLoader.getInstance().displayImage(
					m_ggDiscountItem.getImgUrl(), ggServiceImg, options);

			m_adapter = new GGDiscountSubAdapter(getActivity(),
					m_ggDiscountItem.getSubItems());
			m_adapter.setOnItemsClickListener(GGServiceSubFragment.this);
			m_ggDiscountList = (ListView) rootView
					.findViewById(R.id.ggDiscountList);
			m_ggDiscountList.setAdapter(m_adapter);

			ImageButton back = (ImageButton) rootView
					.findViewById(R.id.back_to_ggBonus);
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Pops this fragment off the back stack, returning to the previous screen.
					getFragmentManager().popBackStack();
				}
			});

			// Must follow the assignment of m_ggDiscountList, because theme sets its divider.
			theme(rootView);
		}
		return rootView;
	}

	/**
	 * Applies the banner font only if it has been loaded, and the logged-in colors and divider
	 * only when the host is a LoginedActivity.
	 */
	private void theme(View root) {
		TextView bannerTitle = (TextView) root.findViewById(R.id.banner_title);
		if (UniFont.mona != null)
			bannerTitle.setTypeface(UniFont.mona);

		if (getActivity() instanceof LoginedActivity) {
			root.setBackgroundColor(getResources().getColor(
					R.color.bg_color_logined));

			root.findViewById(R.id.gg_service_sub_banner)
					.setBackgroundColor(
							getResources().getColor(R.color.color6));
			m_ggDiscountList.setDivider(new ColorDrawable(getResources()
					.getColor(R.color.divider_color_logined)));

			m_ggDiscountList.setDividerHeight(getResources()
					.getDimensionPixelOffset(R.dimen.seperator_height));
		}
	}

	@Override
	public void onItemClick(int position) {
		// Inside UniActivity a tap only switches to tab index 2, whatever the position.
		if (getActivity() instanceof UniActivity) {
			((UniActivity) getActivity()).getTabHost().setCurrentTab(2);
		} else {
			try {
				// A position outside the sub-item list or a null entry lands in the catch blocks
				// below, and no dialog is shown.
				final GGDiscountItem.GGItem ggItem = (GGDiscountItem.GGItem) m_ggDiscountItem
						.getSubItems().get(position);
				AlertDialog.Builder builder = new AlertDialog.Builder(
						getActivity());
				builder.setMessage("Хөнгөлөлтийг авах бол ОК дарна уу");
				builder.setCancelable(true);
				builder.setPositiveButton("Ok",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								// Dismisses the dialog, then starts the request for the chosen
								// sub-item captured in the final ggItem.
								new SetXMLTask().execute(ggItem);
							}
						});

				builder.setNegativeButton("Болих",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						});
				AlertDialog responseAlert = builder.create();
				// Window features must be requested before the dialog's content is set, which show
				// does.
				responseAlert.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
				responseAlert.show();
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
			}
		}
	}

	private class SetXMLTask extends
			AsyncTask<GGDiscountItem.GGItem, Void, ResponseItem> {
		private ProgressDialog progressWheel;

		@Override
		protected void onPreExecute() {
			try {
				// Indeterminate and not cancelable, so it stays until onPostExecute dismisses it.
				progressWheel = ProgressDialog.show(getActivity(), null, null,
						true, false);
				progressWheel.setContentView(R.layout.loading_wheel);
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onPostExecute(ResponseItem response) {
			// A detached fragment has no context for the toast, so the result is dropped.
			if (getActivity() == null) return;
			try {
				progressWheel.dismiss();
				// A null response, from no network, an empty reply or a parse failure, throws here
				// and shows the generic retry toast instead.
				Toast.makeText(getActivity(),
						response.getStatus() + "\n" + response.getReason(),
						Toast.LENGTH_SHORT).show();
			} catch (NullPointerException e) {
				e.printStackTrace();
				Toast.makeText(getActivity(),
						"Connecting to server is failed, retry!",
						Toast.LENGTH_SHORT).show();
			}
		}

		/**
		 * Same transport as the list download, but the request carries type gg_discount, the token
		 * from LoginInfo and the item's sms value.
		 */
		private String getXmlFromUrl(GGDiscountItem.GGItem ggItem) {
			StringBuffer output = new StringBuffer("");
			try {
				URL url = new URL("https://www.operator.example/service.php");

				HttpURLConnection httpConnection = (HttpURLConnection) url
						.openConnection();
				httpConnection.setConnectTimeout(5000);
				httpConnection.setReadTimeout(10000);
				httpConnection.setDoInput(true);
				httpConnection.setDoOutput(true);
				httpConnection.setUseCaches(false);
				httpConnection.setRequestMethod("POST");
				httpConnection.setRequestProperty("Content-Type",
						"application/xml");
				httpConnection.setChunkedStreamingMode(0);

				String requests = String
						.format("<?xml version=\"1.0\" encoding=\"utf-8\"?><request><header><type>%s</type><token>%s</token></header><sms>%s</sms></request>",
								"gg_discount", LoginInfo.getInstance()
										.getToken(), ggItem.getSms());

				DataOutputStream outputStream = new DataOutputStream(
						httpConnection.getOutputStream());

				outputStream.writeBytes(UniCipher.getInstance().encrypt(
						requests));
				outputStream.flush();
				outputStream.close();

				int responseCode = httpConnection.getResponseCode();

				if (responseCode == HttpURLConnection.HTTP_OK) {
					InputStream stream = httpConnection.getInputStream();
					BufferedReader buffer = new BufferedReader(
							new InputStreamReader(stream));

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
		protected ResponseItem doInBackground(GGDiscountItem.GGItem... params) {
			ResponseItem response = null;
			if (ConnectionUtils.getInstance().isNetworkConnected()) {
				try {
					SAXParserFactory spf = SAXParserFactory.newInstance();
					SAXParser sp = spf.newSAXParser();
					XMLReader xr = sp.getXMLReader();
					XmlResponseParser responseParser = new XmlResponseParser();
					xr.setContentHandler(responseParser);

					String xml = getXmlFromUrl(params[0]);

					if (!StringUtils.isNullOrEmpty(xml)) {
						xml = UniCipher.getInstance().decrypt(xml);
						InputStream stream = new ByteArrayInputStream(
								xml.getBytes());

						xr.parse(new InputSource(stream));

						stream.close();

						response = responseParser.getResponseItem();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			return response;
		}

	}
}
