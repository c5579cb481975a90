/*
 * Shared base for list adapters that show BaseItem entries. It keeps the host activity and the
 * item list, and answers count, item and id queries from that list, treating a null list as empty.
 * Section items are reported as disabled. Subclasses supply getView and use m_items,
 * attachActivity and listener directly.
 */
package com.tallador.adpaters;

import android.app.Activity;
import android.widget.BaseAdapter;

import com.tallador.data.item.BaseItem;
import com.tallador.listeners.OnItemsClickListener;

import java.util.List;

public abstract class UniAbstractAdapter extends BaseAdapter {
	protected final Activity attachActivity;
	protected List<BaseItem> m_items;


    /**
     * Subclasses decide when this is called. It stays null until setOnItemsClickListener is used.
     */
    protected OnItemsClickListener listener = null;
    public void setOnItemsClickListener(OnItemsClickListener listener){
        this.listener = listener;
    }

	public UniAbstractAdapter(Activity context, List<BaseItem> items){
		this.attachActivity = context;
		this.m_items = items;
	}
	
	/**
	 * Only the reference is replaced; callers must still call notifyDataSetChanged for the list to
	 * redraw.
	 */
	public void setItemList(List<BaseItem> items){
		m_items = items;
	}

	@Override
	public int getCount() {
		return m_items!=null?m_items.size():0;
	}

	@Override
	public BaseItem getItem(int position) {
		return m_items!=null?m_items.get(position):null;
	}

	@Override
	public long getItemId(int position) {
        // The id is the item's hashCode widened to long; a null list gives 0.
        return m_items!=null?m_items.get(position).hashCode():0;
    }

    @Override
    public boolean isEnabled(int position) {
        // A section item yields false and any other item true; a null list raises
        // NullPointerException, which is caught and also yields false.
        boolean enabled = false;
        BaseItem bi;
        try{
             bi = m_items.get(position);
        }catch (ArrayIndexOutOfBoundsException | NullPointerException e){
            return enabled;
        }

        enabled = !bi.isSection();
        return enabled;
    }
}
