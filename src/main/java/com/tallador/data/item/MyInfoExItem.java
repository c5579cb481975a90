package com.tallador.data.item;

/**
 * Store User's message and data information that using the second row.    
 *
 */
public class MyInfoExItem extends MyInfoItem{	
	
	public enum Type{
		None,
		Message,
		Data
	};
	
	private float progressValue;
	private String infoStr2 = null;
	private Type type;
	
	/**
	 * type always starts as None. Call setType afterwards to mark the row as Message or Data.
	 * progressValue is kept exactly as given, with no clamping.
	 */
	public MyInfoExItem(int profile_img, String title, String subTitle,
			String inforStr1, String infoStr2, float progressValue) {
		super(profile_img, title, subTitle, inforStr1);
		this.infoStr2 = infoStr2;
		this.progressValue = progressValue;
		this.type = Type.None;

	}

	/**
	 * @return the progressValue
	 */
	public float getProgressValue() {
		return progressValue;
	}

	/**
	 * @return the infoStr2
	 */
	public String getInfoStr2() {
		return infoStr2;
	}

	/**
	 * @return the type
	 */
	public Type getType() {
		return type;
	}

	/**
	 * @param type the type to set
	 */
	public void setType(Type type) {
		this.type = type;
	}
}
