/*
 * Payment screen: PaymentMeFragment and PaymentOtherFragment are child fragments inside a
 * ViewSwitcher, and a segmented radio group switches between them with sliding animations. The
 * fragment also implements OnSubFragmentListener. onSubFragment pushes a new screen into the
 * activity's logoFrame container on the back stack, hiding the current one. The history button
 * uses it, and PaymentChooseBankFragment reaches it by tag lookup.
 */
package com.tallador.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.tallador.activities.R;
import com.tallador.data.utils.UniFont;
import com.tallador.data.utils._Constants;
import com.tallador.listeners.OnSubFragmentListener;

public class PaymentFragment extends Fragment implements
		RadioGroup.OnCheckedChangeListener, OnSubFragmentListener {
	private ViewSwitcher segmentSwitcher = null;
	
	public static PaymentFragment create(){
		PaymentFragment frag = new PaymentFragment();
		
		return frag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.payment, container, false);

		segmentSwitcher = (ViewSwitcher) v.findViewById(R.id.paymentSwitcher);
		
		// The child manager restores its children after recreation, so these checks keep a second
		// copy from being added to the same container.
		if(getChildFragmentManager().findFragmentById(R.id.paymentMeFrag) == null){
			Fragment paymentMe = PaymentMeFragment.create();
			getChildFragmentManager().beginTransaction().add(R.id.paymentMeFrag, paymentMe).commit();
		}
		if(getChildFragmentManager().findFragmentById(R.id.paymentOtherFrag) == null){
			Fragment paymentOther = PaymentOtherFragment.create();
			getChildFragmentManager().beginTransaction().add(R.id.paymentOtherFrag, paymentOther).commit();
		}
		
		// segmented button group segmented control to switcher
		RadioGroup segRg = (RadioGroup) v.findViewById(R.id.paymentSegGroup);
		segRg.setOnCheckedChangeListener(this);
		
		// back to the main menu
		ImageButton back_to = (ImageButton) v.findViewById(R.id.backToMenu);
		back_to.setOnClickListener(new View.OnClickListener() {
			@Override
	    	public void onClick(View v) {
				FragmentManager fm = getFragmentManager();
		    	fm.popBackStack();
	    	}
		});
		
		// go to the payment history
		ImageButton goto_history = (ImageButton) v.findViewById(R.id.gotoHistory);
		goto_history.setOnClickListener(new View.OnClickListener() {
			@Override
	    	public void onClick(View v) {
				Fragment frag = PaymentHistoryFragment.create();
				onSubFragment(frag);
	    	}
		});
		
		// theme
		theme(v);

		return v;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The view must already be created before switching; a change arriving earlier is ignored.
		if (segmentSwitcher != null) {
			_Constants.playBtnSound();
			switch (checkedId) {
			case R.id.paymentMeSeg:
				// The direction matches the segment position: going to the first segment slides in
				// from the left, and going to the second slides in from the right.
				segmentSwitcher.setInAnimation(getActivity(),
						R.anim.enter_from_left);
				segmentSwitcher.setOutAnimation(getActivity(),
						R.anim.exit_to_right);
				// Indices 0 and 1 follow the order of the switcher's children in the payment
				// layout.
				segmentSwitcher.setDisplayedChild(0);
				break;

			case R.id.paymentOtherSeg:
				segmentSwitcher.setInAnimation(getActivity(),
						R.anim.enter_from_right);
				segmentSwitcher.setOutAnimation(getActivity(),
						R.anim.exit_to_left);
				segmentSwitcher.setDisplayedChild(1);
				break;

			default:
				break;
			}
		}
	}
	
	// theme of the fragment
	private void theme(View root){
		RadioButton paymentMeSeg = (RadioButton) root.findViewById(R.id.paymentMeSeg);
		RadioButton paymentOtherSeg = (RadioButton) root.findViewById(R.id.paymentOtherSeg);
		TextView bannerTitle = (TextView) root.findViewById(R.id.banner_title);
		
		
		if(UniFont.mona != null){
			bannerTitle.setTypeface(UniFont.mona);
			paymentMeSeg.setTypeface(UniFont.mona);
			paymentOtherSeg.setTypeface(UniFont.mona);
		}
	}

	@Override
	public void onSubFragment(Fragment fragment) {
		FragmentManager fm = getFragmentManager();
		// The screen currently in logoFrame is hidden rather than replaced, so it keeps its state.
		// Popping the back stack removes the added screen and shows this one again.
		Fragment curFrag = fm.findFragmentById(R.id.logoFrame);
		FragmentTransaction transaction = fm.beginTransaction();
		// The four animations are, in order, enter, exit, pop-enter and pop-exit for the back
		// stack entry.
		transaction.setCustomAnimations(R.anim.enter_from_right,
				R.anim.slightly_exit_to_left, 
				R.anim.slightly_enter_from_left,
				R.anim.exit_to_right);
		if(curFrag != null){
			transaction.hide(curFrag);
		}
		transaction.add(R.id.logoFrame, fragment);
		// A null name adds an unnamed back stack entry, which a plain popBackStack in the
		// sub-screen undoes.
		transaction.addToBackStack(null);
		transaction.commit();
	}

}
