package com.tallador.data.item;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Store the answer of a pay request.
 *
 */
public class PayResponseItem extends ResponseItem implements Serializable {
	private boolean success;
	private String bankUrl;
	private boolean postMethod;
	/**
	 * Starts empty and has no setter. getParams returns this list itself, so callers fill the bank
	 * form by adding to it.
	 */
	private ArrayList<Param> params = new ArrayList<Param>();

	/**
	 * @return the success
	 */
	public boolean isSuccess() {
		return success;
	}
	/**
	 * @param success the success to set
	 */
	public void setSuccess(boolean success) {
		this.success = success;
	}
	/**
	 * @return the bankUrl
	 */
	public String getBankUrl() {
		return bankUrl;
	}
	/**
	 * @param bankUrl the bankUrl to set
	 */
	public void setBankUrl(String bankUrl) {
		this.bankUrl = bankUrl;
	}
	/**
	 * @return the postMethod
	 */
	public boolean isPostMethod() {
		return postMethod;
	}
	/**
	 * @param postMethod the postMethod to set
	 */
	public void setPostMethod(boolean postMethod) {
		this.postMethod = postMethod;
	}
	/**
	 * @return the params
	 */
	public ArrayList<Param> getParams() {
		return params;
	}

	/**
	 * Store a name and value pair of the bank form.
	 *
	 */
	public static class Param implements Serializable {
		/**
		 * Both fields stay null until set.
		 */
		private String name;
		private String value;

		/**
		 * @return the name
		 */
		public String getName() {
			return name;
		}
		/**
		 * @param name the name to set
		 */
		public void setName(String name) {
			this.name = name;
		}
		/**
		 * @return the value
		 */
		public String getValue() {
			return value;
		}
		/**
		 * @param value the value to set
		 */
		public void setValue(String value) {
			this.value = value;
		}
	}
}
