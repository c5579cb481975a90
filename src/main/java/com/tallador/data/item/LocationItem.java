package com.tallador.data.item;

import java.util.ArrayList;

/**
 * Store Location information.
 *
 */
public class LocationItem implements BaseItem {
	private String imgUrl;
	private String title;
	private String descr;
	private double latitude;
	private double longitude;
	private ArrayList<BaseItem> timeSheets = new ArrayList<BaseItem>();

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
	/**
	 * @return the latitude
	 */
	public double getLatitude() {
		return latitude;
	}
	/**
	 * @param latitude the latitude to set
	 */
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	/**
	 * @return the longitude
	 */
	public double getLongitude() {
		return longitude;
	}
	/**
	 * @param longitude the longitude to set
	 */
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	/**
	 * @return the timeSheets
	 */
	public ArrayList<BaseItem> getTimeSheets() {
		return timeSheets;
	}
	@Override
	public boolean isSection() {
		return false;
	}

	/**
	 * Store the days and hours of a time sheet.
	 *
	 */
	public static class Time implements BaseItem {
		private String days;
		private String hours;

		/**
		 * @return the days
		 */
		public String getDays() {
			return days;
		}
		/**
		 * @param days the days to set
		 */
		public void setDays(String days) {
			this.days = days;
		}
		/**
		 * @return the hours
		 */
		public String getHours() {
			return hours;
		}
		/**
		 * @param hours the hours to set
		 */
		public void setHours(String hours) {
			this.hours = hours;
		}
		@Override
		public boolean isSection() {
			return false;
		}
	}
}
