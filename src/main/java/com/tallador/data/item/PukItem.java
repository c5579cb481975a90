package com.tallador.data.item;

/**
 * Store puk code.
 *
 */
public class PukItem extends ResponseItem{
	/**
	 * Stays null until setPukCode is called.
	 */
	private String pukCode;

	/**
	 * @return the pukCode
	 */
	public String getPukCode() {
		return pukCode;
	}

	/**
	 * @param pukCode the pukCode to set
	 */
	public void setPukCode(String pukCode) {
		this.pukCode = pukCode;
	}
	
	
}
