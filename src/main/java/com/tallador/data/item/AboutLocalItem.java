/*
 * Pairs an About-list title with a drawable resource picked from its type. The constructor stores
 * the type and resolves the icon once, so later changes to the login state do not change an
 * existing item's icon.
 */
package com.tallador.data.item;

import com.tallador.activities.R;
import com.tallador.data.utils.LoginInfo;

/**
 * Local item of the About list, with an icon chosen by its type.
 *
 */
public class AboutLocalItem extends AboutBaseItem {
	
	public enum AboutLocalItemType{
		Help,
		Link,
		Service,
		About,
		Puk,
		SMS,
		Data,
		Pay		
	};
	
	private AboutLocalItemType type = null;
	private int iconId; 
	public AboutLocalItem( String title, AboutLocalItemType type){
		super(title);
		this.type = type;
		this.setIconId(type);
	}

	/**
	 * A null type skips the switch and leaves iconId at 0, which is not a valid resource id.
	 */
	private void setIconId(AboutLocalItemType type) {
		if( type != null){
			switch (type) {
			case Help:
				iconId = R.drawable.more_list_help;	
				break;
			case Link:
				iconId = R.drawable.more_list_link;	
				break;
			case Service:
				iconId = R.drawable.more_list_service;	
				break;
			case About:
				iconId = R.drawable.more_list_about;	
				break;
			case Puk:
				iconId = R.drawable.puk_code;	
				break;
			case SMS:
				iconId = R.drawable.sms_code;	
				break;
			case Data:
				iconId = R.drawable.data_cloud;	
				break;
			case Pay:
				// The Pay icon depends on the shared login singleton, so its payment name must
				// already be set. Postpaid users get one icon and all others get the prepaid one.
				if(LoginInfo.getInstance().isPostPaidUser())
					iconId = R.drawable.pay_other;
				else
					iconId = R.drawable.pay_other_pre;
				break;	
			default:
				break;
			}
		}
	}
			

	/**
	 * @return the iconId
	 */
	public int getIconId() {
		return iconId;
	}
	
	/**
	 * @return the type
	 */
	public AboutLocalItemType getType() {
		return type;
	}
	
	@Override
	public boolean isSection() {
		return false;
	}
}
