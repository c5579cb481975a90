package com.tallador.data.item;

/**
 * Store a notification message.
 *
 */
public class MessageItem implements BaseItem {
	private String id;
	private String title;
	private String detail;
	private String htmlText;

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
	 * @return the htmlText
	 */
	public String getHtmlText() {
		return htmlText;
	}
	/**
	 * @param htmlText the htmlText to set
	 */
	public void setHtmlText(String htmlText) {
		this.htmlText = htmlText;
	}
	@Override
	public boolean isSection() {
		return false;
	}
}
