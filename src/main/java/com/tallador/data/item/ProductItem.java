package com.tallador.data.item;

import java.util.ArrayList;

/**
 * Store a product group.
 *
 */
public class ProductItem implements BaseItem {
	private String name;
	private String desc;
	private ArrayList<BaseItem> subItems = new ArrayList<BaseItem>();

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
	 * @return the subItems
	 */
	public ArrayList<BaseItem> getSubItems() {
		return subItems;
	}
	@Override
	public boolean isSection() {
		return false;
	}

	/**
	 * Store a product choice (radio).
	 *
	 */
	public static class SubProductItem extends VasItem {
	}
}
