package com.tallador.data.item;

import java.util.ArrayList;

/**
 * Store a postpaid invoice.
 *
 */
public class PaymentInvoiceItem implements BaseItem {
	private boolean now;
	private float amount;
	private float paidAmount;
	private String paidDate;
	private String invoiceDate;
	private String type;
	private ArrayList<BaseItem> subItems = new ArrayList<BaseItem>();

	/**
	 * @return the now
	 */
	public boolean isNow() {
		return now;
	}
	/**
	 * @param now the now to set
	 */
	public void setNow(boolean now) {
		this.now = now;
	}
	/**
	 * @return the amount
	 */
	public float getAmount() {
		return amount;
	}
	/**
	 * @param amount the amount to set
	 */
	public void setAmount(float amount) {
		this.amount = amount;
	}
	/**
	 * @param paidAmount the paidAmount to set
	 */
	public void setPaidAmount(float paidAmount) {
		this.paidAmount = paidAmount;
	}
	/**
	 * @return the paidDate
	 */
	public String getPaidDate() {
		return paidDate;
	}
	/**
	 * @param paidDate the paidDate to set
	 */
	public void setPaidDate(String paidDate) {
		this.paidDate = paidDate;
	}
	/**
	 * @return the invoiceDate
	 */
	public String getInvoiceDate() {
		return invoiceDate;
	}
	/**
	 * @param invoiceDate the invoiceDate to set
	 */
	public void setInvoiceDate(String invoiceDate) {
		this.invoiceDate = invoiceDate;
	}
	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}
	/**
	 * @param type the type to set
	 */
	public void setType(String type) {
		this.type = type;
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
	 * Store a bill line of an invoice.
	 *
	 */
	public static class PayItem implements BaseItem {
		private float amount;
		private String title;

		/**
		 * @return the amount
		 */
		public float getAmount() {
			return amount;
		}
		/**
		 * @param amount the amount to set
		 */
		public void setAmount(float amount) {
			this.amount = amount;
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
		@Override
		public boolean isSection() {
			return false;
		}
	}
}
