/*
 * Renders a mixed list of BaseItem rows, each shown either as a section header or as a settings
 * row, and turns user taps and toggles into calls on an OnPreferenceSelectedChangeListener.
 * getView reuses an inflated row through a WrapHolder tag and clears that row's old handlers. It
 * then picks the row shape from the item's concrete type. Product and call-forward entries show an
 * arrow and report clicks, service and VAS entries show a toggle that reports its new state, and
 * sub-products show a radio that reports true. WrapHolder caches the child views and switches
 * which ones are visible. Callbacks carry only the list position, so the receiver resolves the
 * item itself.
 */
package com.tallador.adpaters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.tallador.activities.R;
import com.tallador.data.item.BaseItem;
import com.tallador.data.item.CallForwardItem;
import com.tallador.data.item.ProductItem;
import com.tallador.data.item.SectionItem;
import com.tallador.data.item.VasItem;
import com.tallador.data.utils.UniFont;
import com.tallador.listeners.OnPreferenceSelectedChangeListener;

import java.util.List;

public class PreferenceAdapter extends UniAbstractAdapter {
    /**
     * Stays null until setOnPreferenceChangeListener is called. Every handler reads this field
     * when the tap happens, not when the row is bound, so a listener set after rows are drawn is
     * still reached.
     */
    private OnPreferenceSelectedChangeListener prefListener;
    public void setOnPreferenceChangeListener(OnPreferenceSelectedChangeListener listener){
        prefListener = listener;
    }

    public PreferenceAdapter(Activity attachActivity, List<BaseItem> items) {
        super(attachActivity, items);
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        // There is no bounds or null check here, so position must index an existing entry of
        // m_items.
        final BaseItem bi = m_items.get(position);

        WrapHolder wrapHolder;
        if(convertView==null){
            // With a null root the attach flag has no effect, so the row is returned detached and
            // the ListView adds it itself.
            convertView = attachActivity.getLayoutInflater().inflate(R.layout.preference_item, null, true);

            wrapHolder = new WrapHolder();
            wrapHolder.section = convertView.findViewById(R.id.sectionLayout);
            wrapHolder.item = convertView.findViewById(R.id.itemLayout);
            wrapHolder.sectionTitle = (TextView) convertView.findViewById(R.id.sectionTitle);
            wrapHolder.itemTitle = (TextView) convertView.findViewById(R.id.itemTitle);
            wrapHolder.itemDetail = (TextView) convertView.findViewById(R.id.itemDetail);
            wrapHolder.switcher = (ToggleButton) convertView.findViewById(R.id.switherVas);
            wrapHolder.radio = (RadioButton) convertView.findViewById(R.id.radioProduct);
            wrapHolder.nextArrow = (ImageView) convertView.findViewById(R.id.actionNext);

            // The typeface is applied only to freshly inflated rows, because recycled rows already
            // carry it.
            if(UniFont.mona!=null){
                wrapHolder.sectionTitle.setTypeface(UniFont.mona);
                wrapHolder.itemTitle.setTypeface(UniFont.mona);
                wrapHolder.itemDetail.setTypeface(UniFont.mona);
            }

            // Storing the holder in the tag means the findViewById lookups run once per row view
            // rather than on every bind.
            convertView.setTag(wrapHolder);
        }else{
            wrapHolder = (WrapHolder) convertView.getTag();
        }

        // A recycled row still holds the handlers bound for the position it last showed. Clearing
        // them first stops the setChecked calls below from firing the old listener with a stale
        // position. It also leaves no click handler on rows that turn into sections or toggle
        // rows.
        wrapHolder.item.setOnClickListener(null);
        wrapHolder.radio.setOnClickListener(null);
        wrapHolder.switcher.setOnCheckedChangeListener(null);

        // This is a final copy so the anonymous handlers below can capture the position.
        final int pos = position;
        if(bi.isSection()){
            // Section rows hide the whole item layout, so their right-side views are left
            // untouched.
            wrapHolder.reLayout(WrapHolder.WrapHolderType.SECTION);

            final SectionItem si  = (SectionItem) bi;
            wrapHolder.sectionTitle.setText(si.getTitle());

        }else{
            wrapHolder.reLayout(WrapHolder.WrapHolderType.ITEM);

            String title = null;
            String detail = null;

            if(bi instanceof ProductItem){
                final ProductItem pi = (ProductItem) bi;
                title = pi.getName();
                detail = pi.getDesc();
                // The arrow is shown, and a tap anywhere on the row reports onItemClick with this
                // position.
                wrapHolder.reRightLayout(WrapHolder.RightViewType.IMAGEVIEW);

                wrapHolder.item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(prefListener!=null){
                            prefListener.onItemClick(pos);
                        }
                    }
                });

            }else if(bi instanceof CallForwardItem){
                final CallForwardItem ci = (CallForwardItem) bi;
                title = ci.getName();
                detail = ci.getDesc();
                wrapHolder.reRightLayout(WrapHolder.RightViewType.IMAGEVIEW);

                wrapHolder.item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(prefListener!=null){
                            prefListener.onItemClick(pos);
                        }
                    }
                });

            }else if(bi instanceof CallForwardItem.ServiceItem){
                final CallForwardItem.ServiceItem csi = (CallForwardItem.ServiceItem) bi;
                title = csi.getTitle();
                detail = csi.getDetail();
                wrapHolder.reRightLayout(WrapHolder.RightViewType.SWITCH);
                // setChecked runs before the new listener is attached, so binding the stored state
                // fires no callback. Only a user toggle reaches onSelectedChange, with the new
                // checked value.
                wrapHolder.switcher.setChecked(csi.isOn());
                wrapHolder.switcher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if(prefListener!=null){
                            prefListener.onSelectedChange(pos, isChecked);
                        }
                    }
                });

            }else if(bi instanceof ProductItem.SubProductItem){
                final ProductItem.SubProductItem psi = (ProductItem.SubProductItem) bi;
                title = psi.getTitle();
                detail = psi.getDetail();
                wrapHolder.reRightLayout(WrapHolder.RightViewType.RADIO);
                wrapHolder.radio.setChecked(psi.isOn());
                // Both the radio and the whole row report true. A deselection is never reported
                // from this adapter.
                wrapHolder.radio.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(prefListener!=null){
                            prefListener.onSelectedChange(pos, true);
                        }
                    }
                });
                wrapHolder.item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(prefListener!=null){
                            prefListener.onSelectedChange(pos, true);
                        }
                    }
                });

            }else if(bi instanceof VasItem){
                final VasItem vi = (VasItem) bi;
                title = vi.getTitle();
                detail = vi.getDetail();
                wrapHolder.reRightLayout(WrapHolder.RightViewType.SWITCH);
                // Same order as the service row: the stored state is set first and the listener
                // attached after, so only user changes are reported.
                wrapHolder.switcher.setChecked(vi.isOn());
                wrapHolder.switcher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if(prefListener!=null){
                            prefListener.onSelectedChange(pos, isChecked);
                        }
                    }
                });
            }

            // If the item matched none of the branches, both strings stay null and the texts are
            // blanked.
            wrapHolder.itemTitle.setText(title);
            wrapHolder.itemDetail.setText(detail);
        }
		return convertView;
	}

    /**
     * Caches the row's child views and decides which of them show for the bound item.
     */
    private static class WrapHolder{
        private static enum WrapHolderType{
            SECTION, ITEM
        }

        private static enum RightViewType{
            SWITCH, RADIO, IMAGEVIEW
        }

        View section;
        View item;

        TextView sectionTitle;
        TextView itemTitle;

        TextView itemDetail;
        ToggleButton switcher;
        RadioButton radio;
        ImageView nextArrow;

        /**
         * Exactly one of the section and item layouts is visible after this call.
         */
        private void reLayout(WrapHolderType type){
            if(type==WrapHolderType.SECTION){
                section.setVisibility(View.VISIBLE);
                item.setVisibility(View.GONE);
            }else{
                section.setVisibility(View.GONE);
                item.setVisibility(View.VISIBLE);
            }
        }

        /**
         * All three right-side views are hidden first, so a recycled row that showed a toggle
         * doesn't keep it after becoming a radio or arrow row. Exactly one of them is then made
         * visible.
         */
        private void reRightLayout(RightViewType type){
            switcher.setVisibility(View.GONE);
            radio.setVisibility(View.GONE);
            nextArrow.setVisibility(View.GONE);

            switch (type) {
                case SWITCH:
                    switcher.setVisibility(View.VISIBLE);
                    break;
                case RADIO:
                    radio.setVisibility(View.VISIBLE);
                    break;
                case IMAGEVIEW:
                    nextArrow.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }
}
