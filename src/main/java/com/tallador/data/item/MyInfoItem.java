package com.tallador.data.item;

/**
 * Store User's information those who using the top of the Profil page.  
 *
 */
public class MyInfoItem implements BaseItem{
	private int profile_img = 0;
	private String title = null;
	private String subTitle = null;
	private String infoStr1 = null;
	
	/**
	 * All values are fixed here. There are no setters, so a changed value needs a new item.
	 * profile_img is 0 unless given.
	 */
	public MyInfoItem(int profile_img, String title, String subTitle, String infoStr1){
		this.profile_img = profile_img;
		this.title = title;
		this.subTitle = subTitle;
		this.infoStr1 =  infoStr1;
	}
	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}		

	/**
	 * @return the profile_img
	 */
	public int getProfileImg() {
		return profile_img;
	}
	
	/**
	 * @return the subTitle
	 */
	public String getSubTitle() {
		return subTitle;
	}


	/**
	 * @return the infoStr1
	 */
	public String getInfoStr1() {
		return infoStr1;
	}

	@Override
	public boolean isSection() {
		return false;
	}
}
