package com.tallador.data.item;

/**
 * Store a single line of text.
 *
 */
public class SimpleItem implements BaseItem {
	private String text;

	public SimpleItem(String text) {
		this.text = text;
	}
	/**
	 * @return the text
	 */
	public String getText() {
		return text;
	}
	@Override
	public boolean isSection() {
		return false;
	}
}
