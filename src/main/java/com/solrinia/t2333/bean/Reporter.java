/*
 * Holds one report record: an id, the reporting user's id, creation and modification dates, a
 * reason text and a count. Each field has a getter and setter pair with no checks, and the dates
 * and count are kept as Number, so callers pick the boxed numeric type and must convert it when
 * reading.
 */
package com.solrinia.t2333.bean;

public class Reporter {
	private String report_id;
	private String user_id;
	private Number create_date;
	private Number mod_date;
	private String reason;
	private Number times;
	
	public String getReport_id() {
		return report_id;
	}

	public void setReport_id(String report_id) {
		this.report_id = report_id;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public Number getCreate_date() {
		return create_date;
	}

	public void setCreate_date(Number create_date) {
		this.create_date = create_date;
	}

	public Number getMod_date() {
		return mod_date;
	}

	public void setMod_date(Number mod_date) {
		this.mod_date = mod_date;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public Number getTimes() {
		return times;
	}

	public void setTimes(Number times) {
		this.times = times;
	}

}
