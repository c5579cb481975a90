/*
 * Shows a help menu as a list: a section header, then entries for the PUK code, SMS packages, data
 * packages and a Pay entry whose label depends on whether LoginInfo reports a postpaid user. The
 * fragment registers itself as the adapter's item-click listener. onItemClick maps the clicked
 * entry's type to a follow-up fragment. That fragment is added on top of this one in the logoFrame
 * container, while this fragment is hidden and a back-stack entry is recorded. The back button
 * pops the back stack.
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
import android.widget.ListView;
import android.widget.TextView;

import com.tallador.activities.R;
import com.tallador.adpaters.AboutListAdapter;
import com.tallador.data.item.AboutLocalItem;
import com.tallador.data.item.BaseItem;
import com.tallador.data.item.SectionItem;
import com.tallador.data.utils.LoginInfo;
import com.tallador.data.utils.UniFont;
import com.tallador.listeners.OnItemsClickListener;

import java.util.ArrayList;
import java.util.List;

public class HelpFragment extends Fragment
                          implements OnItemsClickListener {
    private ListView listView;
    private AboutListAdapter adapter = null;
    /**
     * Built in onCreateView and indexed by onItemClick with the clicked position, so the order of
     * entries added here is the order of positions.
     */
    private List<BaseItem> helpItems;
    
    public HelpFragment() { }
    
    /* Create HelpFragment instance */
    public static HelpFragment create(){
        HelpFragment frag = new HelpFragment();
        return frag;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.help, container, false);
        
        /* Customize banner title font */
        TextView bannerTitle = (TextView) v.findViewById(R.id.banner_title);
        if (UniFont.mona != null) {
            bannerTitle.setTypeface(UniFont.mona);
        }
        
        /* Populate ListView of help items */
        helpItems = new ArrayList<BaseItem>();
        // Index 0 is a SectionItem, not an AboutLocalItem; if a click reports position 0, the cast
        // in onItemClick throws ClassCastException, which is caught there, so nothing opens.
        helpItems.add(new SectionItem(""));
        helpItems.add(new AboutLocalItem("PUK код хараах", AboutLocalItem.AboutLocalItemType.Puk));
        helpItems.add(new AboutLocalItem("SMS багц", AboutLocalItem.AboutLocalItemType.SMS));
        helpItems.add(new AboutLocalItem("DATA багц", AboutLocalItem.AboutLocalItemType.Data));
        // The Pay entry's label follows the account type; onItemClick repeats the same check to
        // choose HelpGiftFragment for postpaid users and HelpLoanFragment otherwise.
        if (LoginInfo.getInstance().isPostPaidUser()) {
            helpItems.add(new AboutLocalItem("Нэгж шилжүүлэх", AboutLocalItem.AboutLocalItemType.Pay));
        } else {
            helpItems.add(new AboutLocalItem("Нэгжийн зээл", AboutLocalItem.AboutLocalItemType.Pay));
        }
        adapter = new AboutListAdapter(getActivity(), helpItems);
        adapter.setOnItemsClickListener(this);
        listView = (ListView) v.findViewById(R.id.helpListView);
        listView.setAdapter(adapter);
        
        /* Handle back button clicks */
        ImageButton back = (ImageButton) v.findViewById(R.id.backToMenu);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fm = HelpFragment.this.getFragmentManager();
                // Reverses the most recent back-stack transaction, returning to whatever screen
                // added this fragment.
                fm.popBackStack();
            }
        });
        
        return v;
    }

    /* Handle ListView item click */
    @Override
    public void onItemClick(int position) {
        try {
            /* Get clicked list item */
            BaseItem bi = helpItems.get(position);
            AboutLocalItem ali = (AboutLocalItem) bi;
            
            Fragment nextFragment = null;
            
            /* Create corresponding fragment from clicked item */
            switch (ali.getType()) {
                case Puk:
                    nextFragment = PukCodeFragment.create();
                    break;
                case SMS:
                    nextFragment = HelpSubFragment.create(ali);
                    break;
                case Data:
                    nextFragment = HelpSubFragment.create(ali);
                    break;
                case Pay:
                    if (LoginInfo.getInstance().isPostPaidUser()) {
                        nextFragment = HelpGiftFragment.create();
                    } else {
                        nextFragment = HelpLoanFragment.create();
                    }
                    break;
                default:
                    break;
            }
            
            /* Begin new fragment transaction */
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            // The four animations are enter, exit, pop-enter and pop-exit, so popping the back
            // stack slides this screen back in from the left while the child exits to the right.
            transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.slightly_exit_to_left,
                                            R.anim.slightly_enter_from_left, R.anim.exit_to_right);
            // Hiding instead of replacing keeps this fragment and its list alive; addToBackStack
            // lets a later popBackStack undo this transaction, removing the child and showing this
            // fragment again.
            transaction.hide(this);
            transaction.add(R.id.logoFrame, nextFragment);
            transaction.addToBackStack(null);
            transaction.commit();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }
    
}
