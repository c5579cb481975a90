package com.tallador.data.item;

/**
 * Store a payment of the payment history.
 *
 */
public class PaymentHistoryItem implements BaseItem {
	private float amount;
	private String paidDate;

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
	@Override
	public boolean isSection() {
		return false;
	}
}
