/*
 * Lets the user pay for another phone number. The pay button checks that the number is long enough
 * and that an amount was entered. It then hands a bank-choice fragment for that number and amount
 * to the parent fragment's OnSubFragmentListener.
 */
package com.tallador.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.tallador.activities.R;
import com.tallador.data.utils.UniFont;
import com.tallador.listeners.OnSubFragmentListener;

public class PaymentOtherFragment extends Fragment
{
	private EditText phoneNumber = null;	
	private EditText freeAmount = null;
	private OnSubFragmentListener mSubListener = null;
	
	public static PaymentOtherFragment create()
	{
		PaymentOtherFragment frag = new PaymentOtherFragment();
		return frag;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.payment_other, container, false);
		
		TextView otherPayment = (TextView)v.findViewById(R.id.otherPayment);
		TextView otherComment = (TextView)v.findViewById(R.id.otherComment);
		phoneNumber = (EditText) v.findViewById(R.id.otherPhoneNumber);
		freeAmount = (EditText) v.findViewById(R.id.otherFrees);		
		
		if(UniFont.mona != null)
		{
			otherPayment.setTypeface(UniFont.mona);
			otherComment.setTypeface(UniFont.mona);
			phoneNumber.setTypeface(UniFont.mona);
			freeAmount.setTypeface(UniFont.mona);
		}
		
		ImageButton otherPay = (ImageButton)v.findViewById(R.id.otherPay);
		otherPay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				try
				{
					String phone = phoneNumber.getText().toString();
					String amount = freeAmount.getText().toString();
					
					// Only the length is checked, against the phone_number_length resource; the
					// characters themselves are not.
					if(phoneNumber.length() < getResources().getInteger(R.integer.phone_number_length))
					{
						Toast.makeText(getActivity(), "Утасны дугаар буруу байна", Toast.LENGTH_SHORT).show();
					}
					else if((freeAmount.length() < 1))
					{
						Toast.makeText(getActivity(), "Мөнгөн дүнгээ зөв бичнэ үү", Toast.LENGTH_SHORT).show();
					}
					else
					{
						// Float.valueOf accepts forms such as "12.5" or "1e3"; the text must parse
						// fully or the NumberFormatException handler runs.
						Fragment fragment = PaymentChooseBankFragment.create(phone, Float.valueOf(amount) );
						mSubListener.onSubFragment(fragment);
					}
				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (NumberFormatException e) {
					Toast.makeText(getActivity(), "Мөнгөн дүнгээ зөв бичнэ үү", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		return v;
	}
	@Override
	public void onAttach(Activity activity) 
	{
		super.onAttach(activity);
		// getParentFragment returns null when this fragment is not nested, leaving mSubListener
		// null without a ClassCastException.
		Fragment parent = getParentFragment();
		try {
			mSubListener = (OnSubFragmentListener) parent;
		} catch (ClassCastException e) {
			Log.d ("PaymentOtherFragment", "the parent fragment must be implemented OnLocationListListener");
		}		
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
