/*
 * Shows the breakdown of one invoice received through the fragment arguments. The invoice's
 * sub-items are listed under a total-amount section row and a title row. A back button pops the
 * back stack, and a pay button opens the bank-choice fragment for the invoice amount through a
 * listener found by tag.
 */
package com.tallador.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.tallador.activities.R;
import com.tallador.adpaters.PaymentMeSubAdapter;
import com.tallador.data.item.BaseItem;
import com.tallador.data.item.PaymentInvoiceItem;
import com.tallador.data.item.SectionItem;
import com.tallador.data.item.SimpleItem;
import com.tallador.data.utils.LoginInfo;
import com.tallador.data.utils.UniFont;
import com.tallador.data.utils.Utils;
import com.tallador.listeners.OnSubFragmentListener;

import java.util.ArrayList;

public class PaymentMeSubFragment extends Fragment
{
	private ListView mInvoiceListView = null;
	private PaymentMeSubAdapter mAdapter = null;
	private PaymentInvoiceItem mInvoiceItem;
	
	private OnSubFragmentListener mSubListener = null;

	public static PaymentMeSubFragment create(PaymentInvoiceItem invoiceItem)
	{
		PaymentMeSubFragment frag = new PaymentMeSubFragment();
		// onCreateView reads the invoice again from the arguments bundle, which the system keeps
		// when the fragment is recreated, so the argument is what the view relies on.
		frag.mInvoiceItem = invoiceItem;
		Bundle args = new Bundle();
		args.putSerializable("item", invoiceItem);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		mInvoiceItem = (PaymentInvoiceItem) getArguments().getSerializable("item");
		View rootView = inflater.inflate(R.layout.payment_me_sub, container, false);
		
		if(mInvoiceItem != null)
		{	
			TextView bannerTitle = (TextView) rootView.findViewById(R.id.banner_title);
			if(UniFont.mona != null) bannerTitle.setTypeface(UniFont.mona);
			
			//InvoiceList
			ArrayList<BaseItem> items = (ArrayList<BaseItem>)mInvoiceItem.getSubItems().clone();
			// The amount is cast to int before formatting, so the fractional part is dropped:
			// 12500.75 is formatted from 12500.
			items.add(0, new SectionItem("НИЙТ ТӨЛБӨР", LoginInfo.getInstance().getNow(), getResources().getString(R.string.Tug)+Utils.convertToStringWithComma((int) mInvoiceItem.getAmount())));
			String nonePayTitle = LoginInfo.getInstance().getMsisdn();
			// isNow chooses which of the two title suffixes follows the phone number.
			if(!mInvoiceItem.isNow())	
				nonePayTitle += " Дугаарын төлбөрийн задаргаа";
			else
				nonePayTitle += " Дугаарын энэ сарын хэрэглээний төлбөр";
			
			items.add(1, new SimpleItem(nonePayTitle));
            mAdapter = new PaymentMeSubAdapter(getActivity(), items);
            
			mInvoiceListView = (ListView) rootView.findViewById(R.id.paymetMeSubListView);	
			mInvoiceListView.setAdapter(mAdapter);			
			
			ImageButton back = (ImageButton) rootView.findViewById(R.id.backto);
			back.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					getFragmentManager().popBackStack();					
				}
			});
			
			ImageButton pay = (ImageButton) rootView.findViewById(R.id.paymentMeSubPay);
			pay.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) 
				{
					try
					{
						// If no listener was found, the NullPointerException is printed and the
						// tap does nothing.
						Fragment fragment = PaymentChooseBankFragment.create(LoginInfo.getInstance().getMsisdn(), mInvoiceItem.getAmount());
						mSubListener.onSubFragment(fragment);
					} catch (NullPointerException e) {
						e.printStackTrace();
					}
				}
			});			
		}
		return rootView;
	}
	
	@Override
	public void onAttach(Activity activity) 
	{
		super.onAttach(activity);
		try {
			// The listener is looked up by tag in this fragment's FragmentManager, not taken from
			// a parent; findFragmentByTag returns null when no fragment has that tag, and null
			// casts without error.
			mSubListener = (OnSubFragmentListener)getFragmentManager().findFragmentByTag("PaymentFragment_Tag");
		} catch (ClassCastException e) {
			Log.d ("PaymentMeSubFragment", "the parent fragment must be implemented OnLocationListListener");
		}		
	}	
}
