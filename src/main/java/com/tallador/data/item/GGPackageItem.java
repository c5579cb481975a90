package com.tallador.data.item;

/**
 * Store GGPackage infomation.
 *
 */
public class GGPackageItem implements BaseItem{
	/**
	 * Plain holder. Each field keeps the String exactly as set, including both validity dates and
	 * gg_amt, with no parsing or checks. Any field not set stays null. Postpaid and prepaid
	 * validity dates are stored separately.
	 */
	private String id;
	private String title;
	private String postpaid_valid_date;
	private String prepaid_valid_date;
	private String sms;
	private String gg_amt;
	
	
	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}
	/**
	 * @param id the id to set
	 */
	public void setId(String id) {
		this.id = id;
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
	 * @return the postpaid_valid_date
	 */
	public String getPostpaid_valid_date() {
		return postpaid_valid_date;
	}
	/**
	 * @param postpaid_valid_date the postpaid_valid_date to set
	 */
	public void setPostpaid_valid_date(String postpaid_valid_date) {
		this.postpaid_valid_date = postpaid_valid_date;
	}
	/**
	 * @return the prepaid_valid_date
	 */
	public String getPrepaid_valid_date() {
		return prepaid_valid_date;
	}
	/**
	 * @param prepaid_valid_date the prepaid_valid_date to set
	 */
	public void setPrepaid_valid_date(String prepaid_valid_date) {
		this.prepaid_valid_date = prepaid_valid_date;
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
	 * @return the gg_amt
	 */
	public String getGg_amt() {
		return gg_amt;
	}
	/**
	 * @param gg_amt the gg_amt to set
	 */
	public void setGg_amt(String gg_amt) {
		this.gg_amt = gg_amt;
	}
	@Override
	public boolean isSection() {
		return false;
	}
	
	
}
