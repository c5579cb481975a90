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
	public static class ServiceItem implements BaseItem {
		private String serviceCode;
		private String title;
		private String detail;
		private boolean on;

		/**
		 * @return the serviceCode
		 */
		public String getServiceCode() {
			return serviceCode;
		}
		/**
		 * @param serviceCode the serviceCode to set
		 */
		public void setServiceCode(String serviceCode) {
			this.serviceCode = serviceCode;
		}
		/**
		 * @return the title
		 */
		public String getTitle() {
			return title;
		}
		/**
		 * @param title the title to set
		 */
		public void setTitle(String title) {
			this.title = title;
		}
		/**
		 * @return the detail
		 */
		public String getDetail() {
			return detail;
		}
		/**
		 * @param detail the detail to set
		 */
		public void setDetail(String detail) {
			this.detail = detail;
		}
		/**
		 * @return the on
		 */
		public boolean isOn() {
			return on;
		}
		/**
		 * @param on the on to set
		 */
		public void setOn(boolean on) {
			this.on = on;
		}
		@Override
		public boolean isSection() {
			return false;
		}
	}
}
