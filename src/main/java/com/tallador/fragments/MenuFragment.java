/*
 * Shows the logged-in main menu as a grid of image buttons with titles and hands item clicks to
 * the host activity. onAttach takes the activity as the OnItemsClickListener. init() builds the
 * image and title arrays, turns them into row maps through fillMap() and passes the listener to
 * GridMenuAdapter.
 */
package com.tallador.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.tallador.activities.R;
import com.tallador.adpaters.GridMenuAdapter;
import com.tallador.data.utils.UniFont;
import com.tallador.listeners.OnItemsClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MenuFragment extends Fragment{
	private String[] texts = null;
	private Integer[] images = null;
	private OnItemsClickListener listener = null;
	
	public static MenuFragment create() {
		MenuFragment frag = new MenuFragment();
		return frag;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try{
			// If the activity does not implement OnItemsClickListener, the cast fails, the trace
			// is printed and listener stays null, and that null is then passed to the adapter.
			listener= (OnItemsClickListener) activity;
		}catch (ClassCastException e) {
			e.printStackTrace();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.menu_logined, container, false);
        init(v);
        return v;
    }
	
	private void init(View v){
		// Position i of this array pairs with title i of the loginedGridMenuTitle string array.
		images = new Integer[]{R.drawable.btn_menu1, R.drawable.btn_menu2, R.drawable.btn_menu3, R.drawable.btn_menu4, 
				R.drawable.btn_menu5, R.drawable.btn_menu6, R.drawable.btn_menu7, R.drawable.btn_menu8, R.drawable.btn_menu9};
		texts = getResources().getStringArray(R.array.loginedGridMenuTitle);

		GridMenuAdapter gridAdapter = new GridMenuAdapter(
                getActivity(),
                fillMap(),
                R.layout.logined_item,                      
                new String[] { "imageView", "imageTitle" },     
                new int[] { R.id.loginedGrid_ImgView,R.id.loginedGrid_txtView }
        );
		gridAdapter.setOnItemsClickListener(listener);
		GridView gridView = (GridView) v.findViewById(R.id.gridLoginedMenu);
		gridView.setAdapter(gridAdapter);

		TextView copyright = (TextView) v.findViewById(R.id.copyright);
		if(UniFont.mona != null){
			copyright.setTypeface(UniFont.mona);
		}
	}
	/**
	 * Builds one map per title, keyed by the names given in the adapter's from array. init() must
	 * set texts and images first. The title array may hold at most nine entries, since a tenth
	 * would make images[9] throw ArrayIndexOutOfBoundsException.
	 */
	public List<Map<String, Object>> fillMap() {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
 
        for (int i = 0, j = texts.length; i < j; i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("imageView", images[i]);           
            map.put("imageTitle", texts[i]);
            list.add(map);
        }
 
        return list;
    }
}
