/*
 * Shows the signed-in screen in one container, logoFrame. It starts with the menu fragment, and
 * onItemClick (from OnItemsClickListener) swaps in the fragment for the clicked menu position.
 * Each swap is recorded on the back stack, so Back steps through earlier screens until only the
 * menu is left. At that point Back asks before closing this activity.
 */
package com.tallador.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;

import com.tallador.data.utils._Constants;
import com.tallador.fragments.GGBonusFragment;
import com.tallador.fragments.HelpFragment;
import com.tallador.fragments.LocationFragment;
import com.tallador.fragments.MenuFragment;
import com.tallador.fragments.MessageFragment;
import com.tallador.fragments.MoreFragment;
import com.tallador.fragments.MyInfoFragment;
import com.tallador.fragments.PaymentFragment;
import com.tallador.fragments.PreferencesFragment;
import com.tallador.listeners.OnItemsClickListener;
import com.nostra13.universalimageloader.core.ImageLoader;

public class LoginedActivity extends FragmentActivity implements OnItemsClickListener{
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Slides the activity in from the bottom; the exit item in onItemClick plays the reverse,
        // exit_to_bottom.
        overridePendingTransition(R.anim.enter_from_bottom, R.anim.hold);
        //SET CONTENT VIEW
        setContentView(R.layout.logined);
        
        //OPEN INITIAL MENU FRAGMENT
        if(savedInstanceState == null){
            // Only on a fresh start: after recreation the fragment manager restores the fragment
            // already in logoFrame, and adding another would stack a second menu on top.
            getSupportFragmentManager().beginTransaction().add(R.id.logoFrame, MenuFragment.create()).commit();
        }
    }
	
	@Override
	public void onBackPressed() {
		FragmentManager fm = getSupportFragmentManager();
		int count = fm.getBackStackEntryCount();
		// A count above zero means a screen opened by onItemClick is showing, so popping returns
		// to the one before it instead of asking to exit.
		if(count > 0){
			fm.popBackStack();
		}else{
			// At the root menu, Back opens a confirmation dialog; only the positive button ends
			// the activity.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Та аппликейшнээс гарах уу?");
			builder.setCancelable(true);
			builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
					// finish closes only this activity, not the whole application.
					finish();
				}
			});
			builder.setNegativeButton("Болих", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			AlertDialog responseAlert = builder.create();
			//To hide the alert dialog title bar
			responseAlert.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			// The title feature is requested after create but before show, which is the order
			// requestFeature needs.
			responseAlert.show();	
		}
	}
	
	@Override
	public void onLowMemory() {
		// Frees the image loader's cached bitmaps in memory when the system runs low.
		ImageLoader.getInstance().clearMemoryCache();
		super.onLowMemory();
	}
	
	
	
	@Override
	public void onItemClick(int position) {
		// The click sound plays for every position, even one that matches no case.
		_Constants.playBtnSound();
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// The four animations are enter and exit for this replace, then popEnter and popExit for
		// when Back pops it.
		ft.setCustomAnimations(R.anim.enter_from_top, R.anim.fade_out, R.anim.fade_in, R.anim.exit_to_top);
		Fragment fragment = null;
        // Positions 0 to 8 follow the menu order; any other position leaves ft uncommitted, so
        // nothing changes.
        switch(position){
         case 0: //Миний мэдээлэл
        	 fragment = MyInfoFragment.create();
        	 // Replacing removes the current fragment from logoFrame; addToBackStack lets
        	 // onBackPressed bring it back.
        	 ft.replace(R.id.logoFrame, fragment, "MyInfoFragment_Tag");
    		 ft.addToBackStack(null);    
    		 ft.commit();   
      		 break;
         case 1: //төлбөр
        	 fragment = PaymentFragment.create();
        	 ft.replace(R.id.logoFrame, fragment, "PaymentFragment_Tag");
    		 ft.addToBackStack(null);    
    		 ft.commit(); 
             break;
         case 2: //G&G бонус
        	 fragment = GGBonusFragment.create();
        	 ft.replace(R.id.logoFrame, fragment, "GGBonusFragment");
    		 ft.addToBackStack(null);    
    		 ft.commit();
             break;
         case 3: //Тохиргоо
        	 fragment = PreferencesFragment.create();
        	 ft.replace(R.id.logoFrame, fragment, "Preference_Tag");
    		 ft.addToBackStack(null);    
    		 ft.commit(); 
             break; 
         case 4: //Notification
        	 fragment = MessageFragment.create();
        	 ft.replace(R.id.logoFrame, fragment, "Notification_Tag");
    		 ft.addToBackStack(null);    
    		 ft.commit(); 
             break;  
         case 5: //Тусламж
        	 fragment = HelpFragment.create();
        	 ft.replace(R.id.logoFrame, fragment, "HelpFragment_Tag");
    		 ft.addToBackStack(null);    
    		 ft.commit(); 
             break; 
         case 6: //Байршил
        	 fragment = LocationFragment.create();
        	 ft.replace(R.id.logoFrame, fragment, "LocationFragment_Tag");
    		 ft.addToBackStack(null);    
    		 ft.commit(); 
             break;  
         case 7: //Дэлгэрэнгүй
        	 fragment = MoreFragment.create();
        	 ft.replace(R.id.logoFrame, fragment, "MoreFragment_Tag");
    		 ft.addToBackStack(null);    
    		 ft.commit(); 
             break;    
         case 8: //Гарах
        	 // Exit closes at once with no dialog and never commits ft, then slides the screen out
        	 // to the bottom.
        	 super.finish();
        	 overridePendingTransition(R.anim.hold, R.anim.exit_to_bottom);
             break;                           
      }     
	}
}
