package com.tallador.data.item;

/**
 * Store a value added service and its on/off state.
 *
 */
public class VasItem implements BaseItem {
	private String serviceCode;
	private String title;
	private String detail;
	/**
	 * Defaults to false until setOn is called.
	 */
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
	/**
	 * Always false: a VasItem is never a section entry.
	 */
	@Override
	public boolean isSection() {
		return false;
	}
}
