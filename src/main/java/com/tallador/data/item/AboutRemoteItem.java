package com.tallador.data.item;

import java.util.ArrayList;
import java.util.List;

/**
 * Remote item of the About list (an app with its links and screens).
 *
 */
public class AboutRemoteItem extends AboutBaseItem {
	private String iconUrl;
	private String androidLink;
	private String iosLink;
	private List<String> screens = new ArrayList<String>();
	private String descr;

	/**
	 * @return the iconUrl
	 */
	public String getIconUrl() {
		return iconUrl;
	}
	/**
	 * @param iconUrl the iconUrl to set
	 */
	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}
	/**
	 * @return the androidLink
	 */
	public String getAndroidLink() {
		return androidLink;
	}
	/**
	 * @param androidLink the androidLink to set
	 */
	public void setAndroidLink(String androidLink) {
		this.androidLink = androidLink;
	}
	/**
	 * @return the iosLink
	 */
	public String getIosLink() {
		return iosLink;
	}
	/**
	 * @param iosLink the iosLink to set
	 */
	public void setIosLink(String iosLink) {
		this.iosLink = iosLink;
	}
	/**
	 * @return the screens
	 */
	public List<String> getScreens() {
		return screens;
	}
	/**
	 * @param screens the screens to set
	 */
	public void setScreens(List<String> screens) {
		this.screens = screens != null ? screens : new ArrayList<String>();
	}
	/**
	 * @return the descr
	 */
	public String getDescr() {
		return descr;
	}
	/**
	 * @param descr the descr to set
	 */
	public void setDescr(String descr) {
		this.descr = descr;
	}
	@Override
	public boolean isSection() {
		return false;
	}
}
