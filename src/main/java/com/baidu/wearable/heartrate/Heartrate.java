/*
 * Plain data holder for one heart-rate reading: a date string, the rate value and a long time
 * stamp, filled either through the three-argument constructor or through the setters, and read
 * back through the getters.
 */
package com.baidu.wearable.heartrate;

public class Heartrate {
	private String date;

	/**
	 * heart rate
	 */
	private int heartrateNumber;

	/**
	 * the suppporting time stamp of this heart beat number
	 */
	private long timeStamp;

	public Heartrate() {
	}

	/**
	 * Stores the three values as given, with no checks.
	 */
	public Heartrate(String date, int heartrateNumber, long timeStamp) {
		this.date = date;
		this.heartrateNumber = heartrateNumber;
		this.timeStamp = timeStamp;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setHeartrateNumber(int heartrateNumber) {
		this.heartrateNumber = heartrateNumber;
	}

	public String getDate() {
		return date;
	}

	public int getHeartrateNumber() {
		return heartrateNumber;
	}

	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}

	public long getTimeStamp() {
		return timeStamp;
	}
}
