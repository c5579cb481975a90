package com.tallador.data.item;

import java.util.ArrayList;

/**
 * Store GGDiscount information.
 *
 */
public class GGDiscountItem implements BaseItem {
	private String imgUrl;
	private String title;
	private ArrayList<BaseItem> subItems = new ArrayList<BaseItem>();

	/**
	 * @return the imgUrl
	 */
	public String getImgUrl() {
		return imgUrl;
	}
	/**
	 * @param imgUrl the imgUrl to set
	 */
	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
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
	 * Store a discount of a GGDiscount.
	 *
	 */
	public static class GGItem implements BaseItem {
		private String id;
		private String percent;
		private String time;
		private String sms;
		private int amount;

		/**
		 * @param id the id to set
		 */
		public void setId(String id) {
			this.id = id;
		}
		/**
		 * @return the percent
		 */
		public String getPercent() {
			return percent;
		}
		/**
		 * @param percent the percent to set
		 */
		public void setPercent(String percent) {
			this.percent = percent;
		}
		/**
		 * @return the time
		 */
		public String getTime() {
			return time;
		}
		/**
		 * @param time the time to set
		 */
		public void setTime(String time) {
			this.time = time;
		}
		/**
		 * @return the sms
		 */
		public String getSms() {
			return sms;
		}
		/**
		 * @param sms the sms to set
		 */
		public void setSms(String sms) {
			this.sms = sms;
		}
		/**
		 * @return the amount
		 */
		public int getAmount() {
			return amount;
		}
		/**
		 * @param amount the amount to set
		 */
		public void setAmount(int amount) {
			this.amount = amount;
		}
		@Override
		public boolean isSection() {
			return false;
		}
	}
}
