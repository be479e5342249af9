package com.priralor.finance.utils;

/**
 * The app's global settings and state. Each API_URL_* starts as the suffix that CommonUtils.init
 * appends to the server address and the endpoint's path name.
 */
public class Constants {

	public static String API_URL = "";

	public static String API_URL_GETNEWSLIST = ".do";
	public static String API_URL_GETOUTLINELIST = ".do";
	public static String API_URL_GETCANDLESTICK = ".do";
	public static String API_URL_GETFUTURETREND = ".do";
	public static String API_URL_GETBOURSELIST = ".do";
	public static String API_URL_GETBATCHFUTURES = ".do";
	public static String API_URL_GETEXCHANGERATE = ".do";
	public static String API_URL_GETCONVERSTIONLIST = ".do";
	public static String API_URL_GETFUTUREDETAIL = ".do";
	public static String API_URL_GETNOTIFICATION = ".do";
	public static String API_URL_SETQUOTA = ".do";
	public static String API_URL_GETQUOTA = ".do";
	public static String API_URL_GETBACKQUOTA = ".do";
	public static String API_URL_DELQUOTA = ".do";
	public static String API_URL_FORGETPASSWORD = ".do";
	public static String API_URL_CHANGEAGENTCODE = ".do";
	public static String API_URL_CHANGEPASSWORD = ".do";
	public static String API_URL_GETAGENTNAME = ".do";
	public static String API_URL_POSTFEEDBACK = ".do";
	public static String API_URL_DELETEQUOTA = ".do";
	public static String API_URL_GETLASTDAYFUTURE = ".do";
	public static String API_URL_GETACCOUNTING = ".do";
	public static String API_URL_SETACCOUNTING = ".do";
	public static String API_URL_DELACCOUNTING = ".do";
	public static String API_URL_GETGUIDE = ".do";
	public static String API_URL_SETFOCUSFUTURE = ".do";
	public static String API_URL_GETSELECTEDSTOCK = ".do";
	public static String API_URL_GETNEWSCOUNT = ".do";
	public static String API_URL_GETABOUTUS = ".do";
	public static String API_URL_REGISTERTHIRDACCOUNT = ".do";
	public static String API_URL_REGISTER = ".do";
	public static String API_URL_LOGIN = ".do";
	public static String API_URL_GETLIVEINFO = ".do";
	public static String API_URL_POSTOPENACCOUNT = ".do";

	/** Seconds between two quote refreshes; SettingsActivity keeps the user's choice. */
	public static int REFRESH_DURATION = 4;
	/** Decimal places of the product on screen: 2 or 4. */
	public static int decimal_format = 2;
	/** Width of the screen in pixels, set by MainActivity. */
	public static int DEVICE_WIDTH = 0;
	/** Highest and lowest price of the candles parsed last. */
	public static double MAX_VALUE = 0;
	public static double MIN_VALUE = 0;
	/** Taps counted on a quick-action filter since it was last reset. */
	public static int SINGLE_CLICK_COUNT = 0;

	/** The logged-in account, "" when nobody is logged in. */
	public static String ACCOUNT = "";

	public static final String NEWS_TYPE_NT01 = "NT01";
	public static final String NEWS_TYPE_NT02 = "NT02";

	/** Push tags for logged-in and logged-out users. */
	public static final String TAG_REGISTER = "REGISTER";
	public static final String TAG_UNREGISTER = "UNREGISTER";

	/** QQ number of the app's advisers, and the keys of its two QQ groups. */
	public static final String QQEXPORT = "800012345";
	public static final String QQGROUPA = "GroupA";
	public static final String QQGROUPB = "GroupB";
}
