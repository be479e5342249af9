/*
 * Calls HTTPRequestHelper against ApiServer and reads the replies as JSON or through
 * HTTPResponseParser, with no screen involved. A reply's status is "0" when the server accepts a
 * request and "1" when it refuses it. The server is started once and keeps its accounts between
 * tests, so each test registers names made unique with System.nanoTime.
 */
package com.priralor.finance.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.priralor.finance.chart.entity.OHLCEntity;
import com.priralor.finance.entity.ConverstionVO;
import com.priralor.finance.entity.ProfitSumVO;
import com.priralor.finance.entity.ProfitVO;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.ApiServer;

/**
 * The rules the screens rest on, through HTTPRequestHelper, the stand-in server and
 * HTTPResponseParser.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerRulesTest {

	@Before
	public void setUp() throws Exception {
		ApiServer.startOnce();
		CommonUtils.init(RuntimeEnvironment.getApplication());
	}

	private static JSONObject reply(String response) throws Exception {
		return new JSONObject(response);
	}

	/** Registers a new account with password "pw" and returns its name. */
	private static String newAccount() throws Exception {
		String account = "user" + System.nanoTime();
		assertEquals("0", reply(HTTPRequestHelper.register(account, "pw", "A001")).getString("status"));
		return account;
	}

	@Test
	public void loginIsRefusedOnAWrongPasswordAndAcceptedAfterRegister() throws Exception {
		String account = "user" + System.nanoTime();
		assertEquals("1", reply(HTTPRequestHelper.login(account, "pw")).getString("status"));
		assertEquals("0", reply(HTTPRequestHelper.register(account, "pw", "A001")).getString("status"));
		// A name can be registered only once, whatever the password.
		assertEquals("1", reply(HTTPRequestHelper.register(account, "other", "")).getString("status"));
		assertEquals("1", reply(HTTPRequestHelper.login(account, "wrong")).getString("status"));

		JSONObject data = reply(HTTPRequestHelper.login(account, "pw")).getJSONObject("data");
		assertEquals("A001", data.getString("agentcode"));
		assertEquals("华东营业部", data.getString("agentname"));
		assertFalse(data.getString("level").isEmpty());

		HTTPRequestHelper.changePassword(account, "new");
		assertEquals("1", reply(HTTPRequestHelper.login(account, "pw")).getString("status"));
		assertEquals("0", reply(HTTPRequestHelper.login(account, "new")).getString("status"));
		// A new account starts with the six default favourites LoadingActivity seeds.
		assertEquals(6, reply(HTTPRequestHelper.getSelectedStock(account)).getJSONArray("data").length());
	}

	@Test
	public void anAlertIsSetReadBackAndDeletedPerAccount() throws Exception {
		String account = newAccount();
		// An alert with empty limits is refused.
		assertEquals("1", reply(HTTPRequestHelper.setQuota("XHAU", "", "", "24", account)).getString("status"));
		// The second argument is read back as max and the third as min: 1300 and 1250.
		assertEquals("0", reply(HTTPRequestHelper.setQuota("XHAU", "1300", "1250", "48", account)).getString("status"));

		JSONObject alert = reply(HTTPRequestHelper.getQuota("XHAU", account)).getJSONArray("data").getJSONObject(0);
		assertEquals("1250", alert.getString("min"));
		assertEquals("1300", alert.getString("max"));
		assertEquals("48", alert.getString("expirehour"));
		// An empty product lists every alert of the account: one here, none for a fresh account.
		assertEquals(1, reply(HTTPRequestHelper.getQuota("", account)).getJSONArray("data").length());
		assertEquals(0, reply(HTTPRequestHelper.getQuota("", newAccount())).getJSONArray("data").length());

		assertEquals("0", reply(HTTPRequestHelper.deleteQuota("XHAU", account)).getString("status"));
		assertEquals(0, reply(HTTPRequestHelper.getQuota("XHAU", account)).getJSONArray("data").length());
		// Deleting the same alert a second time is refused.
		assertEquals("1", reply(HTTPRequestHelper.deleteQuota("XHAU", account)).getString("status"));
	}

	@Test
	public void aPositionRecordIsAddedListedAndDeleted() throws Exception {
		String account = newAccount();
		// A non-numeric count, "two", is refused and adds no lot.
		assertEquals("1", reply(HTTPRequestHelper.setAccounting(account, "XHAU", "", "two", "1280", "1", "0"))
				.getString("status"));
		HTTPRequestHelper.setAccounting(account, "XHAU", "", "2", "1280", "1", "0");
		HTTPRequestHelper.setAccounting(account, "XHAU", "", "1", "1300", "1", "1");
		HTTPRequestHelper.setAccounting(account, "AGTD", "", "3", "3600", "1", "1");

		List<ProfitVO> lots = HTTPResponseParser.parseGetProfit(HTTPRequestHelper.getAccounting(account, "XHAU"));
		assertEquals(2, lots.size());
		// The first XHAU lot is the one of 2 at 1280; at 1290 its profit of 20 matches (1290 -
		// 1280) × 2.
		assertEquals(2f, lots.get(0).getCount(), 0);
		assertEquals(20f, lots.get(0).getProfit(1290), 0.001);

		// An empty product gives one sum per product: XHAU with its two lots, then AGTD.
		List<ProfitSumVO> sums = HTTPResponseParser.parseGetProfitSum(HTTPRequestHelper.getAccounting(account, ""));
		assertEquals(2, sums.size());
		assertEquals("XHAU", sums.get(0).getId());
		assertEquals(2, sums.get(0).getSubItems().size());
		assertEquals("白银T+D", sums.get(1).getName());

		assertEquals("0", reply(HTTPRequestHelper.deleteAccounting(account, lots.get(0).getItemId())).getString("status"));
		assertEquals(1, HTTPResponseParser.parseGetProfit(HTTPRequestHelper.getAccounting(account, "XHAU")).size());
		// An id that was already deleted cannot be deleted again.
		assertEquals("1", reply(HTTPRequestHelper.deleteAccounting(account, lots.get(0).getItemId())).getString("status"));
	}

	/** Each complete candle of the longer cycle against the shorter candles it is made of. */
	private static void assertAggregated(List<OHLCEntity> shorter, List<OHLCEntity> longer) {
		int checked = 0;
		// The last longer candle is skipped because no following date ends its range.
		for (int i = 0; i < longer.size() - 1; i++) {
			String from = longer.get(i).getDate(), to = longer.get(i + 1).getDate();
			List<OHLCEntity> parts = new ArrayList<OHLCEntity>();
			for (OHLCEntity c : shorter) {
				// Dates compare as strings, so the range [from, to) only works if the date format
				// sorts in time order.
				if (c.getDate().compareTo(from) >= 0 && c.getDate().compareTo(to) < 0) {
					parts.add(c);
				}
			}
			// Only candles whose parts are all there and complete (the last one runs on).
			if (parts.isEmpty() || !parts.get(0).getDate().equals(from)
					|| parts.get(parts.size() - 1) == shorter.get(shorter.size() - 1)) {
				continue;
			}
			// The longer candle must open with its first part, close with its last, and span the
			// highest high and lowest low of all its parts.
			double high = parts.get(0).getHigh(), low = parts.get(0).getLow();
			for (OHLCEntity c : parts) {
				high = Math.max(high, c.getHigh());
				low = Math.min(low, c.getLow());
			}
			OHLCEntity c = longer.get(i);
			assertEquals(parts.get(0).getOpen(), c.getOpen(), 0);
			assertEquals(high, c.getHigh(), 0);
			assertEquals(low, c.getLow(), 0);
			assertEquals(parts.get(parts.size() - 1).getClose(), c.getClose(), 0);
			checked++;
		}
		// Requiring at least five checked candles keeps the helper from passing on skips alone.
		assertTrue(checked >= 5);
	}

	private static List<OHLCEntity> candles(String stockId, String cycle) {
		// Fetches raw candle data for the product and cycle, then parses it with the same
		// arguments.
		String response = HTTPRequestHelper.getCandleStickList(RuntimeEnvironment.getApplication(), stockId, cycle);
		return HTTPResponseParser.parseGetCandleStickList(RuntimeEnvironment.getApplication(), response, stockId, cycle);
	}

	@Test
	public void candlesAreAggregatedPerCycle() throws Exception {
		// Cycles 1 to 5, 60 to 240 and D to W are checked against their shorter cycle; M is only
		// counted.
		assertAggregated(candles("XHAU", "1"), candles("XHAU", "5"));
		assertAggregated(candles("XHAU", "60"), candles("XHAU", "240"));
		assertAggregated(candles("XHAU", "D"), candles("XHAU", "W"));
		assertEquals(100, candles("XHAU", "M").size());

		// No product and cycle means the default product's day candles.
		List<OHLCEntity> byDefault = candles(null, null);
		List<OHLCEntity> days = candles("TJAGOO", "D");
		assertEquals(days.get(0).getDate(), byDefault.get(0).getDate());
		assertEquals(days.get(0).getClose(), byDefault.get(0).getClose(), 0);

		// A failed request gives no candles.
		assertTrue(HTTPResponseParser.parseGetCandleStickList(null, "", "XHAU", "D").isEmpty());
	}

	@Test
	public void exchangeRatesAndTheConversionListAreParsed() throws Exception {
		Map<String, Float> rates = HTTPResponseParser.parseGetExchangeRate(HTTPRequestHelper.getExchangeRate());
		// Each of these keys must be present in the parsed rate map.
		for (String key : new String[] { "HLUSDCNY", "XHAU", "XHAG", "JYBJ", "HJTD", "BYTD" }) {
			assertTrue(key, rates.containsKey(key));
		}
		// JYBJ is checked as the XHAU to XHAG ratio, within 0.1.
		assertEquals(rates.get("XHAU") / rates.get("XHAG"), rates.get("JYBJ"), 0.1);

		List<ConverstionVO> list = HTTPResponseParser.parseGetConverstionList(HTTPRequestHelper.getConverstionList());
		assertEquals(3, list.size());
		for (ConverstionVO item : list) {
			// For every conversion item, buy equals sell plus agoverflow within 0.01.
			assertEquals(Float.parseFloat(item.getSell()) + Float.parseFloat(item.getAgoverflow()),
					Float.parseFloat(item.getBuy()), 0.01);
		}
		// Empty replies give empty results from both parsers.
		assertTrue(HTTPResponseParser.parseGetExchangeRate("").isEmpty());
		assertTrue(HTTPResponseParser.parseGetConverstionList("").isEmpty());
	}
}
