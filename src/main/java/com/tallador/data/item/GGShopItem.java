package com.tallador.data.item;

/**
 * Store GGShop information.
 *
 */
public class GGShopItem implements BaseItem {
	private String id;
	private String title;
	private String imgUrl;
	private int ggAmt;
	private String description;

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
	 * @return the ggAmt
	 */
	public int getGgAmt() {
		return ggAmt;
	}
	/**
	 * @param ggAmt the ggAmt to set
	 */
	public void setGgAmt(int ggAmt) {
		this.ggAmt = ggAmt;
	}
	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}
	/**
	 * @param description the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}
	@Override
	public boolean isSection() {
		return false;
	}
}
