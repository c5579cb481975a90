/*
 * Hosts a two-segment location screen: a list child and a map child inside a ViewSwitcher,
 * switched by a radio group with sliding animations. The list child reports its current items
 * through onRefreshInfo, and this fragment forwards them to the map child so both show the same
 * set. Children that open detail screens call onSubFragment, which hides this fragment and adds
 * the new one to a container chosen by the hosting activity type. The add goes on the back stack,
 * so going back returns here. Colors and back-button visibility change only when the host is a
 * LoginedActivity.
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

import com.tallador.activities.LoginedActivity;
import com.tallador.activities.R;
import com.tallador.activities.UniActivity;
import com.tallador.data.item.BaseItem;
import com.tallador.data.utils.UniFont;
import com.tallador.data.utils._Constants;
import com.tallador.listeners.OnSubFragmentListener;

import java.util.List;

public class LocationFragment extends Fragment implements RadioGroup.OnCheckedChangeListener, OnSubFragmentListener, LocationListFragment.OnLocationListListener {
	/**
	 * Set in onCreateView; until then the null check in onCheckedChanged ignores segment changes.
	 */
	private ViewSwitcher segmentSwitcher = null; 
	/**
	 * Kept so onRefreshInfo can push list items to the map; while it is null, onRefreshInfo drops
	 * the items.
	 */
	private LocationMapFragment locationMapFrag = null;
	
	public static LocationFragment create() {
		LocationFragment frag = new LocationFragment();			
		return frag;
	}	

    @Override  
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {  
        final View v = inflater.inflate(R.layout.location, container, false);
        segmentSwitcher = (ViewSwitcher) v.findViewById(R.id.locationSwitcher);
        
        // Child fragments survive recreation in the child manager, so a new map is added only when
        // none exists. Otherwise the existing one is looked up so locationMapFrag points at the
        // live instance.
        if (getChildFragmentManager().findFragmentById(R.id.locationMapFrag) == null) {
            locationMapFrag = LocationMapFragment.create();
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.add(R.id.locationMapFrag, locationMapFrag).commit();
        } else {
            locationMapFrag = (LocationMapFragment) getChildFragmentManager().findFragmentById(R.id.locationMapFrag);
        }

        // No reference to the list is kept here; the list finds this fragment through
        // getParentFragment in its own onAttach.
        if (getChildFragmentManager().findFragmentById(R.id.locationListFrag) == null) {
            Fragment listFragment = LocationListFragment.create();
            getChildFragmentManager().beginTransaction().add(R.id.locationListFrag, listFragment).commit();
        }
        
        RadioGroup segRg = (RadioGroup) v.findViewById(R.id.locationSegGroup);
        segRg.setOnCheckedChangeListener(this);
        
        ImageButton back = (ImageButton) v.findViewById(R.id.backToMenu);
        back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Pops the parent manager's back stack, which reverses the transaction that showed
				// this screen.
				FragmentManager fm = getFragmentManager();
				fm.popBackStack();
			}
		});
        
        theme(v);
        
        return v;  
    }

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (segmentSwitcher != null) {
			_Constants.playBtnSound();
			// The list segment shows child 0, sliding in from the left, and the map segment shows
			// child 1, sliding in from the right, so the motion follows the segment order.
			switch (checkedId) {
			case R.id.locationListSeg:
		    	segmentSwitcher.setInAnimation(getActivity(), R.anim.enter_from_left);
		    	segmentSwitcher.setOutAnimation(getActivity(), R.anim.exit_to_right);	
		    	segmentSwitcher.setDisplayedChild(0);
				break;
			case R.id.locationMapSeg:
		    	segmentSwitcher.setInAnimation(getActivity(), R.anim.enter_from_right);
		    	segmentSwitcher.setOutAnimation(getActivity(), R.anim.exit_to_left);
		    	segmentSwitcher.setDisplayedChild(1);
				break;
			}
		}
	}
	
	/**
	 * Applies the shared font only when UniFont.mona is loaded. The logged-in colors and the
	 * visible back button are applied only under LoginedActivity; other hosts keep the layout
	 * defaults.
	 */
	private void theme(View root) {
		RadioButton locationListSeg = (RadioButton) root.findViewById(R.id.locationListSeg);
		RadioButton locationMapSeg = (RadioButton) root.findViewById(R.id.locationMapSeg);
		
		TextView bannerTitle = (TextView) root.findViewById(R.id.banner_title);
		if (UniFont.mona != null) {
			bannerTitle.setTypeface(UniFont.mona);
			locationListSeg.setTypeface(UniFont.mona);
			locationMapSeg.setTypeface(UniFont.mona);
		}
		
		if (getActivity() instanceof LoginedActivity) {
			root.setBackgroundColor(getResources().getColor(R.color.bg_color_logined));
			root.findViewById(R.id.location_banner).setBackgroundColor(getResources().getColor(R.color.location_banner_bg_color_logined));
			root.findViewById(R.id.locationSegGroup).setBackgroundColor(getResources().getColor(R.color.location_banner_bg_color_logined));
			locationListSeg.setTextColor(getResources().getColorStateList(R.color.location_seg_colors_logined));
			locationMapSeg.setTextColor(getResources().getColorStateList(R.color.location_seg_colors_logined));
			root.findViewById(R.id.backToMenu).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onSubFragment(Fragment fragment) {
        FragmentManager fm = getFragmentManager();    
        FragmentTransaction transaction = fm.beginTransaction();
        // The last two animations are the reverse pair, played when the back stack pops this
        // transaction.
        transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.slightly_exit_to_left, R.anim.slightly_enter_from_left, R.anim.exit_to_right);
        // Hiding instead of removing keeps this fragment, its state and its child fragments alive
        // for the return.
        transaction.hide(this);
        // The target container depends on the host: mapFrag under UniActivity and logoFrame under
        // LoginedActivity. With any other host, the transaction only hides this fragment.
        if (getActivity() instanceof UniActivity) {
            Fragment curFrag = fm.findFragmentById(R.id.mapFrag);
            if (curFrag != null) {
            	transaction.hide(curFrag);
            }
            transaction.add(R.id.mapFrag, fragment);
		} else if (getActivity() instanceof LoginedActivity) {
            Fragment curFrag = fm.findFragmentById(R.id.logoFrame);
            if (curFrag != null) {
            	transaction.hide(curFrag);
            }
            transaction.add(R.id.logoFrame, fragment);
		}
        // With the transaction on the back stack, one pop undoes both the hides and the add.
        transaction.addToBackStack(null);
        transaction.commit();
	}

	@Override
	public void onRefreshInfo(List<BaseItem> items) {
		// Items that arrive before onCreateView has set the map child are dropped, not queued.
		if (locationMapFrag != null) {
			locationMapFrag.setLocationItems(items);
		}		
	}
}
