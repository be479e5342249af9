/*
 * Carries one news item with its server codes and its three figure values, all as strings set and
 * read through plain accessors. The only derived value is the hour-and-minute text cut from time
 * by character position.
 */
package com.priralor.finance.entity;

/**
 * A news item. time is "yyyy-MM-dd HH:mm:ss"; category NC01-NC04, tag NB01-NB03 ("" for none) and
 * level NL01-NL03 are the server's codes.
 */
public class VIPNewsVO {
	private String id;
	private String time;
	private String content;
	private String category;
	private String tag;
	private String level;
	private String previous_value;
	private String forecast_value;
	private String publish_value;

	/**
	 * The hour and minute of time, "HH:mm".
	 */
	public String getTimeHHMM2() {
		// Characters 11 to 15 of "yyyy-MM-dd HH:mm:ss" are the hour and minute, so a time ending
		// in " 09:30:15" gives "09:30". A null time or one shorter than 16 characters gives "".
		// The format itself is not checked, so any string of 16 or more characters yields whatever
		// sits at those positions.
		return time != null && time.length() >= 16 ? time.substring(11, 16) : "";
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getPrevious_value() {
		return previous_value;
	}

	public void setPrevious_value(String previous_value) {
		this.previous_value = previous_value;
	}

	public String getForecast_value() {
		return forecast_value;
	}

	public void setForecast_value(String forecast_value) {
		this.forecast_value = forecast_value;
	}

	public String getPublish_value() {
		return publish_value;
	}

	public void setPublish_value(String publish_value) {
		this.publish_value = publish_value;
	}
}
