package com.tallador.data.item;

/**
 * Base item of the About list.
 *
 */
public abstract class AboutBaseItem implements BaseItem {
	private String title;

	public AboutBaseItem() {
	}
	public AboutBaseItem(String title) {
		this.title = title;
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
}
