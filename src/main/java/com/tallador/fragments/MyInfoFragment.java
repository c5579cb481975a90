/*
 * Shows the logged-in subscriber's account summary: a header with number, owner, payment type and
 * service name, and a list built from the LoginInfo singleton. createItems runs in onAttach, so
 * the list exists before onCreateView hands it to MyInfoListAdapter. The rows are a balance
 * section, billing period, calls, SMS, data and bonus points, with postpaid and prepaid users
 * getting different labels and amounts. The fragment is the adapter's click listener, and tapping
 * the SMS or data row opens a HelpSubFragment over it.
 */
package com.tallador.fragments;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tallador.activities.R;
import com.tallador.adpaters.MyInfoListAdapter;
import com.tallador.data.item.AboutLocalItem;
import com.tallador.data.item.BaseItem;
import com.tallador.data.item.MyInfoExItem;
import com.tallador.data.item.MyInfoItem;
import com.tallador.data.item.SectionItem;
import com.tallador.data.utils.LoginInfo;
import com.tallador.data.utils.UniFont;
import com.tallador.data.utils.Utils;
import com.tallador.data.utils._Constants;
import com.tallador.listeners.OnItemsClickListener;

import java.util.ArrayList;
import java.util.Date;

public class MyInfoFragment extends Fragment implements OnItemsClickListener {
	
	/**
	 * Row order is fixed by createItems; adapter positions index straight into this list in
	 * onItemClick.
	 */
	private ArrayList<BaseItem> m_myinfoItems;
	private ListView listView;
    private MyInfoListAdapter adapter;
	
	public static MyInfoFragment create() {
		MyInfoFragment frag = new MyInfoFragment();
		return frag;
	}
	
	/**
	 * Postpaid users see their invoice and a remaining-days count, prepaid users their remaining
	 * units; the other rows are built the same way for both.
	 */
	private void createItems() {
		m_myinfoItems = new ArrayList<BaseItem>();
		Resources res = getResources();
		String total = "";
		if (LoginInfo.getInstance().isPostPaidUser()) {
			total = "НИЙТ ТӨЛБӨР";
		} else {
			total = "Нэгжийн үлдэгдэл";
		}
		String tug = res.getString(R.string.Tug) + " ";
		if (LoginInfo.getInstance().isPostPaidUser()) {
			// The cast drops any fraction before formatting, so 12345.9 becomes 12345.
			tug += Utils.convertToStringWithComma((int)LoginInfo.getInstance().getInvoice());
		} else {
			tug += Utils.convertToStringWithComma((int)LoginInfo.getInstance().getRemains());
		}
		// The section row pairs the label and amount chosen above with the current date string
		// from LoginInfo.
		m_myinfoItems.add(new SectionItem(total, LoginInfo.getInstance().getNow(), tug));
		
		String title = res.getString(R.string.time);
		String subTitle = "";
		if (LoginInfo.getInstance().isPostPaidUser()) {
			subTitle = res.getString(R.string.time_of_payment);
		} else {
			subTitle = res.getString(R.string.end_of_payment);
		}
		// info1 stays empty for prepaid users, while info2 always shows the raw bill date string.
		String info1 = "";
		String info2 = LoginInfo.getInstance().getBill();
		Date billdate = Utils.convertToDate(LoginInfo.getInstance().getBill());
		Date now = Utils.convertToDate(LoginInfo.getInstance().getNow());
		if (LoginInfo.getInstance().isPostPaidUser()) {
			info1 = Utils.getRemmainDays(billdate, now) + " " + res.getString(R.string.day);
		}
		// The period progress is computed for both user kinds from the bill date and the current
		// date.
		float progressValue = Utils.getPeriodPercent(billdate, now);
		m_myinfoItems.add(new MyInfoExItem(R.drawable.corner_list_date, title, 
				 subTitle, info1, info2, progressValue));

		title = res.getString(R.string.call);
		subTitle = res.getString(R.string.call_right);
		info1 = Utils.convertToString((int)LoginInfo.getInstance().getCallUsed()) 
				+ " " + res.getString(R.string.minute);
		info2 = Utils.convertToString((int)LoginInfo.getInstance().getCallLimit()) 
				+ " " + res.getString(R.string.minute);
		// Each usage row pairs used and limit values, both truncated to int for display, with a
		// percentage for the progress bar.
		progressValue = Utils.getUsedPercent(LoginInfo.getInstance().getCallUsed(), 
				LoginInfo.getInstance().getCallLimit());
		m_myinfoItems.add(new MyInfoExItem(R.drawable.corner_list_call, title, 
				subTitle, info1, info2, progressValue));

		title = res.getString(R.string.Message);
		subTitle = res.getString(R.string.message_right);
		info1 = Utils.convertToString((int)LoginInfo.getInstance().getSmsUsed()) 
				+ " " + res.getString(R.string.message);
		info2 = Utils.convertToString((int)LoginInfo.getInstance().getSmsLimit()) 
				+ " " + res.getString(R.string.message);
		progressValue = Utils.getUsedPercent(LoginInfo.getInstance().getSmsUsed(), 
				LoginInfo.getInstance().getSmsLimit());
		MyInfoExItem messageItem = new  MyInfoExItem(R.drawable.corner_list_msg, title,
				subTitle, info1, info2, progressValue);
		// Only the SMS and data rows get an explicit type; onItemClick opens a detail page only
		// for these two.
		messageItem.setType(MyInfoExItem.Type.Message);
		m_myinfoItems.add(messageItem);

		title = res.getString(R.string.data_app);
		subTitle = res.getString(R.string.data_right);
		info1 = Utils.convertToString((int)LoginInfo.getInstance().getDataUsed()) 
				+ " " + res.getString(R.string.mb);
		info2 = Utils.convertToString((int)LoginInfo.getInstance().getDataLimit()) 
				+ " " + res.getString(R.string.mb);
		progressValue = Utils.getUsedPercent(LoginInfo.getInstance().getDataUsed(), 
				LoginInfo.getInstance().getDataLimit());
		MyInfoExItem dataItem = new MyInfoExItem(R.drawable.corner_list_data, title,
				subTitle, info1, info2, progressValue);
		dataItem.setType(MyInfoExItem.Type.Data);
		m_myinfoItems.add(dataItem);
		
		title = res.getString(R.string.gg_bonus);
		subTitle = res.getString(R.string.gg_point);
		info1 = Utils.convertToString((int)LoginInfo.getInstance().getGg())
				+ " " + res.getString(R.string.gg);	
		// The bonus row is a plain MyInfoItem with no limit or progress bar.
		m_myinfoItems.add(new MyInfoItem(R.drawable.corner_list_gg, title,
				subTitle, info1));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.myinfo, container, false);
		listView = (ListView)v.findViewById(R.id.myinfoList);
		
		adapter = new MyInfoListAdapter(getActivity(), m_myinfoItems);
		adapter.setOnItemsClickListener(this);
		listView.setAdapter(adapter);
		
		ImageView loginIcon = (ImageView)v.findViewById(R.id.loginIcon);
		// The icon id indexes the constant resource array directly, so it must be within that
		// array's bounds.
		loginIcon.setImageResource(_Constants.Icon_Resource[LoginInfo.getInstance().getIconId()]);
		
		TextView bannerTitle = (TextView)v.findViewById(R.id.banner_title);
		TextView msisdn = (TextView)v.findViewById(R.id.msisdn);
		TextView owerName = (TextView)v.findViewById(R.id.owerName);
		TextView payTypeName = (TextView)v.findViewById(R.id.payTypeName);
		TextView serviceTypeName = (TextView)v.findViewById(R.id.serviceTypeName);
		
		msisdn.setText(Integer.valueOf(LoginInfo.getInstance().getMsisdn()).toString());
		owerName.setText(LoginInfo.getInstance().getOwner());
		payTypeName.setText(LoginInfo.getInstance().getPaymentTypeMn());
		serviceTypeName.setText(LoginInfo.getInstance().getServiceName());
		if (UniFont.mona != null) {
			bannerTitle.setTypeface(UniFont.mona);
			msisdn.setTypeface(UniFont.mona);
			owerName.setTypeface(UniFont.mona);
			payTypeName.setTypeface(UniFont.mona);
			serviceTypeName.setTypeface(UniFont.mona);
		}
		
		ImageButton back = (ImageButton)v.findViewById(R.id.backToMenu);
		back.setOnClickListener(new ImageButton.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentManager fm = getFragmentManager();
        		fm.popBackStack();
			}
		});
		
		return v;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			createItems();
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must be 'LoginedActivity'");
        }
	}

	@Override
	public void onItemClick(int position) {
		try {
			MyInfoExItem exItem = (MyInfoExItem) m_myinfoItems.get(position);
			Fragment fragment = null;
			switch (exItem.getType()) {
			case Message:					
				fragment = HelpSubFragment.create(new AboutLocalItem("SMS багц",
						AboutLocalItem.AboutLocalItemType.SMS));
				break;
			case Data:
				fragment = HelpSubFragment.create(new AboutLocalItem("DATA багц",
						AboutLocalItem.AboutLocalItemType.Data));
				break;
			default:
				break;
			}
			if (fragment != null) {
				FragmentTransaction transaction = getFragmentManager().beginTransaction();
				transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.slightly_exit_to_left,
		                R.anim.slightly_enter_from_left, R.anim.exit_to_right);
				// Hiding this fragment rather than replacing it keeps its views, and popping the
				// back stack undoes both the add and the hide.
				transaction.hide(this);
		        transaction.add(R.id.logoFrame, fragment);
		        transaction.addToBackStack(null);
				transaction.commit();
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
	}
	
}
