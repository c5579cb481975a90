package com.tallador.data.item;

import java.util.ArrayList;

/**
 * Store a call forward group.
 *
 */
public class CallForwardItem implements BaseItem {
	private String name;
	private String desc;
	private ArrayList<BaseItem> serviceItems = new ArrayList<BaseItem>();

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}
	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * @return the desc
	 */
	public String getDesc() {
		return desc;
	}
	/**
	 * @param desc the desc to set
	 */
	public void setDesc(String desc) {
		this.desc = desc;
	}
	/**
	 * @return the serviceItems
	 */
	public ArrayList<BaseItem> getServiceItems() {
		return serviceItems;
	}
	@Override
	public boolean isSection() {
		return false;
	}

	/**
	 * Store a call forward service (switch).
	 *
	 */
	public static class ServiceItem extends VasItem {
	}
}
