/*
 * Serves as the entry screen. It sets up the shared helpers (connection, dimensions, constants,
 * image loader) with the application context, then inflates the layout and builds a five-tab
 * TabHost. Each tab shows a FrameLayout holding one fragment, and the app opens on the middle
 * login tab. On a tab change it plays a sound and slides the contents left or right, depending on
 * whether the new index is higher than oldSelected. tabContents must stay in the same order as the
 * tabs are added, because a tab index picks which frame to animate. Back asks before ending the
 * process.
 */
package com.tallador.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.tallador.data.utils.ConnectionUtils;
import com.tallador.data.utils.DimensionUtils;
import com.tallador.data.utils.UniFont;
import com.tallador.data.utils._Constants;
import com.tallador.fragments.GGBonusFragment;
import com.tallador.fragments.LocationFragment;
import com.tallador.fragments.LoginLogoFragment;
import com.tallador.fragments.MoreFragment;
import com.tallador.fragments.PromotionFragment;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class UniActivity extends FragmentActivity{
	/**
	 * Must equal the number of tabs added in init; it sizes tabContents and guards the tab-change
	 * animation.
	 */
	private static final int TabCount = 5;
	private TabHost tabHost;
	/**
	 * Indexed by tab position, 0 to 4, in the same order the tabs are added.
	 */
	private FrameLayout[] tabContents;
	/**
	 * Index of the tab shown before the latest change; it starts at 2, the login tab.
	 */
	private int oldSelected;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helpers and the image loader are set up before setContentView and before any
        // fragment is created in init.
        ConnectionUtils.getInstance().init(getApplicationContext());
        DimensionUtils.getInstance().init(getApplicationContext());
        _Constants.init(getApplicationContext());
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
        setContentView(R.layout.main);
        init(savedInstanceState);
    }

	@Override
	public void onDestroy(){	
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		// Negative dismisses the dialog only; positive ends the whole process through System.exit.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Та аппликейшнээс гарах уу?");
		builder.setCancelable(true);
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();	
				UniActivity.this.onBackPressed();
				System.exit(0);
				return;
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
		responseAlert.show();	
	}
	
	@Override
	public void onLowMemory() {
		ImageLoader.getInstance().clearMemoryCache();
		super.onLowMemory();
	}
	
	private void init(Bundle savedInstanceState){	
		// Each slot holds the content frame of the tab at the same index.
		tabContents = new FrameLayout[TabCount];
		tabContents[0] = (FrameLayout)findViewById(R.id.newsFrag);
		tabContents[1] = (FrameLayout)findViewById(R.id.ggFrag);
		tabContents[2] = (FrameLayout)findViewById(R.id.loginFrag);
		tabContents[3] = (FrameLayout)findViewById(R.id.mapFrag);
		tabContents[4] = (FrameLayout)findViewById(R.id.moreFrag);
		
		TextView newsTextView = (TextView)findViewById(R.id.newsTab);
		TextView ggTextView = (TextView)findViewById(R.id.ggTab);
		TextView mapTextView = (TextView)findViewById(R.id.mapTab);
		TextView moreTextView = (TextView)findViewById(R.id.moreTab); 
		ImageView loginView = (ImageView)findViewById(R.id.loginTab);
		
		// The custom typeface is applied only when it loaded; otherwise the tab labels keep the
		// default font.
		if(UniFont.Gotham != null){
			newsTextView.setTypeface(UniFont.Gotham);
			ggTextView.setTypeface(UniFont.Gotham);
			mapTextView.setTypeface(UniFont.Gotham);
			moreTextView.setTypeface(UniFont.Gotham);
		}
		
		tabHost = (TabHost)findViewById(R.id.tabhost);
        tabHost.setup();
        TabWidget tw = tabHost.getTabWidget();
        // Clears the widget's children before any tab is added, so it ends up holding only the
        // five indicators set below.
        tw.removeAllViews();

        // Each spec gets a tag from string resources, an existing FrameLayout id as content, and a
        // view from the layout as indicator.
        TabHost.TabSpec spec = tabHost.newTabSpec(getResources().getString(R.string.news_tab_tag));
        spec.setContent(R.id.newsFrag);
        spec.setIndicator(newsTextView);    
        
        TabHost.TabSpec spec2 = tabHost.newTabSpec(getResources().getString(R.string.gg_tab_tag));
        spec2.setContent(R.id.ggFrag);
        spec2.setIndicator(ggTextView); 
        
        TabHost.TabSpec spec3 = tabHost.newTabSpec(getResources().getString(R.string.login_tab_tag));
        spec3.setContent(R.id.loginFrag);
        // The login tab uses an image as its indicator rather than a text label.
        spec3.setIndicator(loginView); 
        
        TabHost.TabSpec spec4 = tabHost.newTabSpec(getResources().getString(R.string.map_tab_tag));
        spec4.setContent(R.id.mapFrag);
        spec4.setIndicator(mapTextView);   
        
        TabHost.TabSpec spec5 = tabHost.newTabSpec(getResources().getString(R.string.more_tab_tag));
        spec5.setContent(R.id.moreFrag);
        spec5.setIndicator(moreTextView);  

        // The order of addTab sets the tab indices 0 to 4 that tabContents and oldSelected rely
        // on.
        tabHost.addTab(spec);
        tabHost.addTab(spec2);
        tabHost.addTab(spec3);
        tabHost.addTab(spec4);
        tabHost.addTab(spec5);
        
        // Fragments are added only on a fresh start; after recreation the fragment manager
        // restores them into their frames.
        if(savedInstanceState == null){
            // Each fragment goes in with its own transaction and a tag, into the frame its tab
            // shows.
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            Fragment fragment = PromotionFragment.create();
            transaction.add(R.id.newsFrag, fragment, "PromotionFragment");
            transaction.commit();   
        
            transaction = getSupportFragmentManager().beginTransaction();
            fragment = GGBonusFragment.create();
            transaction.add(R.id.ggFrag, fragment, "GGBonusFragment");
            transaction.commit();   
        
            transaction = getSupportFragmentManager().beginTransaction();
            fragment = LoginLogoFragment.create();
            transaction.add(R.id.loginFrag, fragment, "LoginLogoFragment_Tag");
            transaction.commit();   
        
            transaction = getSupportFragmentManager().beginTransaction();
            fragment = LocationFragment.create();
            transaction.add(R.id.mapFrag, fragment, "LocationFragment_Tag");
            transaction.commit();   
        
            transaction = getSupportFragmentManager().beginTransaction();
            fragment = MoreFragment.create();
            transaction.add(R.id.moreFrag, fragment, "MoreFragment_Tag");
            transaction.commit();      
        }
        
        oldSelected = 2;
        // The tab is set before the listener is attached, so startup plays no sound and no
        // animation.
        tabHost.setCurrentTab(oldSelected);
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
        	public void onTabChanged(String tabId) {
        		_Constants.playBtnSound();  
        		//Tab opened setAnimation
        		if(TabCount == tabHost.getTabWidget().getTabCount()){
        			Animation inAnimation = null;
        			Animation outAnimation = null;
        			int currentSel = tabHost.getCurrentTab();
        			// Moving from tab 2 to tab 4, 4 > 2, so the new frame enters from the right
        			// and the old one slides slightly left; moving from 2 to 0 takes the else
        			// branch and mirrors this.
        			if(currentSel > oldSelected){
        				inAnimation = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.enter_from_right);
        				outAnimation = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.slightly_exit_to_left);
        			}else{	
        				inAnimation = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.slightly_enter_from_left);
        				outAnimation = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.exit_to_right);
        			}
        			// Both frames are animated together: the incoming one by its index, the
        			// outgoing one by the previous index.
        			tabContents[currentSel].startAnimation(inAnimation);
        			tabContents[oldSelected].startAnimation(outAnimation);
        			// Stored so the next change compares against this tab; if the guard above
        			// fails it stays unchanged.
        			oldSelected = currentSel;  
        		}
        	}
        });      
    }   
    
	/**
	 * Returns null until init has run in onCreate.
	 */
	public TabHost getTabHost() {
		return tabHost;
	}	
}
