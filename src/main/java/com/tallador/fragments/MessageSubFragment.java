package com.tallador.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.tallador.activities.R;
import com.tallador.data.item.BaseItem;
import com.tallador.data.item.MessageItem;
import com.tallador.data.utils.UniFont;

import java.util.ArrayList;

/**
 * Shows the HTML of one message and steps to the previous or next entry of the list it was given.
 */
public class MessageSubFragment extends Fragment {
	private ArrayList<BaseItem> messageItems;
	private int curItemIndex;
	private WebView htmMsg;
	
	private enum NAV {
		NONE,
		PREV, 
		NEXT
	}
	
	/**
	 * The list and index also go into the arguments. onCreateView reads them back from there, so
	 * they return when the fragment is recreated.
	 */
	public static MessageSubFragment create(ArrayList<BaseItem> items, int curIndex) {
		MessageSubFragment frag = new MessageSubFragment();
		frag.messageItems = items;
		frag.curItemIndex = curIndex;
		Bundle args = new Bundle();
		args.putSerializable("items", items);
		args.putInt("index", curIndex);
		frag.setArguments(args);
		return frag;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// This runs every time the view is created, so the index returns to the one given at
		// creation and any prev/next steps are lost.
		messageItems = (ArrayList<BaseItem>) getArguments().getSerializable("items");
		curItemIndex = getArguments().getInt("index");
		View v = inflater.inflate(R.layout.message_sub, container, false);
		TextView banner_title = (TextView) v.findViewById(R.id.banner_title);
		htmMsg = (WebView) v.findViewById(R.id.msgHtml);
		htmMsg.setBackgroundColor(getResources().getColor(R.color.bg_color_logined));
		
		if (UniFont.mona != null)
			banner_title.setTypeface(UniFont.mona);

		ImageButton backTo = (ImageButton) v.findViewById(R.id.backTo);
		backTo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getFragmentManager().popBackStack();
			}
		});

		ImageButton prevTo = (ImageButton) v.findViewById(R.id.upTo);
		prevTo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setContent(NAV.PREV);
			}
		});

		ImageButton nextTo = (ImageButton) v.findViewById(R.id.downTo);
		nextTo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setContent(NAV.NEXT);
			}
		});

		setContent(NAV.NONE);
		return v;
	}
	
	/**
	 * Moves the index, then shows that entry. A section entry fails the cast and leaves the page
	 * unchanged, but the index stays on it. With [section, m1, m2] at index 1, PREV gives 0 and
	 * the page does not change. PREV again gives -1, which is clamped back to 0.
	 */
	private void setContent(NAV nav) {
		try {
			switch(nav) {
				case PREV: curItemIndex--; break;
				case NEXT: curItemIndex++; break;
				default: break;
			}

			BaseItem bi = messageItems.get(curItemIndex);
			MessageItem item = (MessageItem) bi;
			
			htmMsg.loadDataWithBaseURL(null, item.getHtmlText(), "text/html", "utf-8", null);
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (IndexOutOfBoundsException e) {
			// Pulls the index back to the nearest end so repeated presses do not drift. With size
			// 3, index 3 becomes 2. The previous page stays shown.
			if (curItemIndex>= messageItems.size())
				curItemIndex = messageItems.size() - 1;
			else if (curItemIndex < 0)
				curItemIndex = 0;
			e.printStackTrace();
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
	}
}
