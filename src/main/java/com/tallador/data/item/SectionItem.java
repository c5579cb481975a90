package com.tallador.data.item;

/**
 * Store a section title, with two optional sub titles.
 *
 */
public class SectionItem implements BaseItem {
	private String title;
	private String subTitle1;
	private String subTitle2;

	public SectionItem(String title) {
		this.title = title;
	}
	public SectionItem(String title, String subTitle1, String subTitle2) {
		this.title = title;
		this.subTitle1 = subTitle1;
		this.subTitle2 = subTitle2;
	}
	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}
	/**
	 * @return the subTitle1
	 */
	public String getSubTitle1() {
		return subTitle1;
	}
	/**
	 * @return the subTitle2
	 */
	public String getSubTitle2() {
		return subTitle2;
	}
	@Override
	public boolean isSection() {
		return true;
	}
}
