package com.priralor.finance.utils;

import android.content.Context;

import com.priralor.finance.db.dao.DatabaseHelper;
import com.priralor.finance.entity.BourseVO;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * One blocking call per server endpoint. Each returns the server's reply, {"status":"0",
 * "message":...,"data":...}, or "" when the server cannot be reached. Reads are sent as GET,
 * changes as a form POST. Call from a background thread.
 */
public class HTTPRequestHelper {

	/** The product and cycle a candlestick request without them asks for. */
	public static final String DEFAULT_STOCK_ID = "TJAGOO";
	public static final String DEFAULT_CYCLE = "D";

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

	/** Joins name, value, name, value, ... into a query string. */
	private static String params(String... pairs) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i + 1 < pairs.length; i += 2) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(pairs[i]).append('=').append(encode(pairs[i + 1]));
		}
		return sb.toString();
	}

	private static String get(String url, String param) {
		try {
			return CommonUtils.getConnResponse(url, param, true, false);
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	private static String post(String url, String param) {
		try {
			return CommonUtils.getConnResponse(url, param, false, false);
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	// ---- accounts ----

	/** data: {account, agentcode, agentname, level, levelname}; status "1" on a wrong password. */
	public static String login(String account, String password) {
		return post(Constants.API_URL_LOGIN, params("account", account, "password", password));
	}

	/** data as login; status "1" when the account exists or the agent code is unknown. */
	public static String register(String account, String password, String agentcode) {
		return post(Constants.API_URL_REGISTER,
				params("account", account, "password", password, "agentcode", agentcode));
	}

	/** Logs in an account of another platform, creating it the first time; data as login. */
	public static String registerThirdAccount(String nickName, String account, String agentcode) {
		return post(Constants.API_URL_REGISTERTHIRDACCOUNT,
				params("nickname", nickName, "account", account, "agentcode", agentcode));
	}

	/** Sets a new password and sends it to the account's phone. */
	public static String forgetPassword(String account) {
		return post(Constants.API_URL_FORGETPASSWORD, params("account", account));
	}

	public static String changePassword(String account, String newPassword) {
		return post(Constants.API_URL_CHANGEPASSWORD, params("account", account, "password", newPassword));
	}

	public static String changeAgentCode(String account, String agentcode) {
		return post(Constants.API_URL_CHANGEAGENTCODE, params("account", account, "agentcode", agentcode));
	}

	/** data: the agent's name. */
	public static String getAgentName(String agentcode) {
		return get(Constants.API_URL_GETAGENTNAME, params("agentcode", agentcode));
	}

	// ---- favourites ----

	/** data: [{code, name, bourse_code}], the account's favourites in order. */
	public static String getSelectedStock(String account) {
		return get(Constants.API_URL_GETSELECTEDSTOCK, params("account", account));
	}

	/** Saves the account's favourites; ids are product ids joined by commas. */
	public static String setFocusFuture(String account, String ids) {
		return post(Constants.API_URL_SETFOCUSFUTURE, params("account", account, "ids", ids));
	}

	// ---- market data ----

	/**
	 * Fetches the exchanges with their products and stores them through DatabaseHelper, where
	 * MyStockActivity and the product lookups read them; a failed fetch keeps the stored ones.
	 */
	public static List<BourseVO> getBourseList(Context context) {
		String response = get(Constants.API_URL_GETBOURSELIST, null);
		List<BourseVO> list = HTTPResponseParser.parseGetBourseList(response);
		if (list.size() > 0) {
			DatabaseHelper.insertBourseList(DatabaseHelper.open(context), list);
		}
		return list;
	}

	/**
	 * data: [{code, name, bourse_code, p, s, b, o, h, l, c, margin, mp, t}], as getFutureDetail, for
	 * the ids joined by commas (all products when ids is "").
	 */
	public static String getBatchFutures(String ids) {
		return get(Constants.API_URL_GETBATCHFUTURES, params("ids", ids));
	}

	/**
	 * data: {code, n (name), p (last), s (sell), b (buy), o, h, l (today's open, high, low), c (the
	 * previous close), margin (p - c), mp (margin in percent), t ("yyyyMMddHHmmss")}.
	 */
	public static String getFutureDetail(String stockId) {
		return get(Constants.API_URL_GETFUTUREDETAIL, params("id", stockId));
	}

	/**
	 * data: [{t, o, h, l, c}], oldest first. cycleType is M, W, D or the minutes 1, 5, 15, 30, 60,
	 * 240 (also written 5M, 15M); a null product or cycle means DEFAULT_STOCK_ID or the day cycle.
	 */
	public static String getCandleStickList(Context context, String stockId, String cycleType) {
		return get(Constants.API_URL_GETCANDLESTICK, params("id", stockId == null ? DEFAULT_STOCK_ID : stockId,
				"cycle", cycleType == null ? DEFAULT_CYCLE : cycleType));
	}

	/**
	 * data: {dv1, dv2, dv3}, each [{t, v}] one value a minute of a day's session starting at the
	 * given "HHmm": today, yesterday, the day before. A null day is not fetched.
	 */
	public static String getFutureTrend(Context context, String stockId, String day1, String day2, String day3) {
		String param = params("id", stockId, "d1", day1);
		if (day2 != null) {
			param += "&" + params("d2", day2);
			if (day3 != null) {
				param += "&" + params("d3", day3);
			}
		}
		return get(Constants.API_URL_GETFUTURETREND, param);
	}

	/** data: {HLUSDCNY, XHAU, XHAG, JYBJ, HJTD, BYTD}. */
	public static String getExchangeRate() {
		return get(Constants.API_URL_GETEXCHANGERATE, null);
	}

	/** data: [{code, name, sell, buy, agoverflow}], silver in yuan a kilogram. */
	public static String getConverstionList() {
		return get(Constants.API_URL_GETCONVERSTIONLIST, null);
	}

	// ---- news ----

	/** VIP news of one filter (OT01-OT03) that the agent and level may read, newest first. */
	public static String getOutlineList(String filterType, String agentcode, String level) {
		return get(Constants.API_URL_GETOUTLINELIST,
				params("filter", filterType, "agentcode", agentcode, "level", level));
	}

	/** News items (NT01) with a time from fromTime to toTime, newest first. */
	public static String getNewsList(String fromTime, String toTime) {
		return get(Constants.API_URL_GETNEWSLIST, params("from", fromTime, "to", toTime));
	}

	/** data: {normal, vip}, the counts of news and VIP news later than the two times. */
	public static String getNewsCount(String newsLastTime, String vipLastTime, String agentcode, String level) {
		return get(Constants.API_URL_GETNEWSCOUNT, params("newstime", newsLastTime, "viptime", vipLastTime,
				"agentcode", agentcode, "level", level));
	}

	/** data: the about-us text. */
	public static String getAboutUs() {
		return get(Constants.API_URL_GETABOUTUS, null);
	}

	// ---- price alerts ----

	public static String setQuota(String stockId, String max, String min, String expirehour, String account) {
		return post(Constants.API_URL_SETQUOTA, params("id", stockId, "max", max, "min", min,
				"expirehour", expirehour, "account", account));
	}

	/** data: [{id, name, min, max, expirehour, expireddate}]; an empty stockId lists them all. */
	public static String getQuota(String stockId, String account) {
		return get(Constants.API_URL_GETQUOTA, params("id", stockId, "account", account));
	}

	public static String deleteQuota(String stockId, String account) {
		return post(Constants.API_URL_DELETEQUOTA, params("id", stockId, "account", account));
	}

	/** data: [{buyingprice, sallingprice, line, target}], the analysis lines of the product. */
	public static String getBackQuota(String stockId, String account) {
		return get(Constants.API_URL_GETBACKQUOTA, params("id", stockId, "account", account));
	}

	// ---- position records ----

	/** data: [{itemid, code, name, bullbear, salesbuy, count, price, time}]; "" lists all products. */
	public static String getAccounting(String account, String stockId) {
		return get(Constants.API_URL_GETACCOUNTING, params("account", account, "id", stockId));
	}

	/** Adds a lot, or replaces lot itemid when it is not "". */
	public static String setAccounting(String account, String stockId, String itemid, String count, String price,
			String salesbuy, String bullbear) {
		return post(Constants.API_URL_SETACCOUNTING, params("account", account, "id", stockId, "itemid", itemid,
				"count", count, "price", price, "salesbuy", salesbuy, "bullbear", bullbear));
	}

	public static String deleteAccounting(String account, String itemid) {
		return post(Constants.API_URL_DELACCOUNTING, params("account", account, "itemid", itemid));
	}

	// ---- feedback ----

	public static String postFeedback(String account, String content, String phone) {
		return post(Constants.API_URL_POSTFEEDBACK, params("account", account, "content", content, "phone", phone));
	}

	public static String postOpenAccount(String remark, String type, String name, String phone, String qq) {
		return post(Constants.API_URL_POSTOPENACCOUNT,
				params("remark", remark, "type", type, "name", name, "phone", phone, "qq", qq));
	}
}
