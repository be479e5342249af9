package com.priralor.finance.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Times as the server, the parser and the database write them: "yyyy-MM-dd HH:mm:ss".
 */
public class DateProcess {

	public static final String FORMAT = "yyyy-MM-dd HH:mm:ss";

	private String today() {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
	}

	/** The first second of today. */
	public String getDefaultTodayFromTime() {
		return today() + " 00:00:00";
	}

	/** The last second of today. */
	public String getDefaultTodayToTime() {
		return today() + " 23:59:59";
	}

	public String getDefaultCurrentTime() {
		return new SimpleDateFormat(FORMAT, Locale.US).format(new Date());
	}
}
