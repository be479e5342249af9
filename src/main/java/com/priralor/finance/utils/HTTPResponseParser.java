package com.priralor.finance.utils;

import android.content.Context;

import com.priralor.finance.chart.entity.DateValueEntity;
import com.priralor.finance.chart.entity.OHLCEntity;
import com.priralor.finance.entity.BourseVO;
import com.priralor.finance.entity.ConverstionVO;
import com.priralor.finance.entity.FutureTrendVO;
import com.priralor.finance.entity.MyStockVO;
import com.priralor.finance.entity.ProfitSumVO;
import com.priralor.finance.entity.ProfitVO;
import com.priralor.finance.entity.StockVO;
import com.priralor.finance.entity.VIPNewsVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the server's replies into the app's value objects. A reply that is empty, not JSON or has
 * a status other than "0" gives an empty result, never null.
 */
public class HTTPResponseParser {

	/** The "data" array of a successful reply, or an empty array. */
	private static JSONArray dataArray(String response) {
		try {
			JSONObject jo = new JSONObject(response);
			if ("0".equals(jo.optString("status")) && jo.optJSONArray("data") != null) {
				return jo.getJSONArray("data");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new JSONArray();
	}

	/** The "data" object of a successful reply, or an empty object. */
	private static JSONObject dataObject(String response) {
		try {
			JSONObject jo = new JSONObject(response);
			if ("0".equals(jo.optString("status")) && jo.optJSONObject("data") != null) {
				return jo.getJSONObject("data");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new JSONObject();
	}

	/** The candles of a product and cycle, oldest first. */
	public static List<OHLCEntity> parseGetCandleStickList(Context context, String response, String stockId,
			String cycleType) {
		List<OHLCEntity> list = new ArrayList<OHLCEntity>();
		JSONArray data = dataArray(response);
		for (int i = 0; i < data.length(); i++) {
			try {
				JSONObject item = data.getJSONObject(i);
				list.add(new OHLCEntity(item.getDouble("o"), item.getDouble("h"), item.getDouble("l"),
						item.getDouble("c"), item.getString("t")));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	public static List<ConverstionVO> parseGetConverstionList(String response) {
		List<ConverstionVO> list = new ArrayList<ConverstionVO>();
		JSONArray data = dataArray(response);
		for (int i = 0; i < data.length(); i++) {
			JSONObject item = data.optJSONObject(i);
			if (item != null) {
				ConverstionVO vo = new ConverstionVO();
				vo.setId(item.optString("code"));
				vo.setName(item.optString("name"));
				vo.setSell(item.optString("sell"));
				vo.setBuy(item.optString("buy"));
				vo.setAgoverflow(item.optString("agoverflow"));
				list.add(vo);
			}
		}
		return list;
	}

	/** The rates and prices by key (HLUSDCNY, XHAU, XHAG, JYBJ, HJTD, BYTD). */
	public static Map<String, Float> parseGetExchangeRate(String response) {
		Map<String, Float> map = new HashMap<String, Float>();
		JSONObject data = dataObject(response);
		Iterator<String> keys = data.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			try {
				map.put(key, Float.parseFloat(data.getString(key)));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return map;
	}

	private static List<DateValueEntity> trendDay(JSONObject data, String key) {
		List<DateValueEntity> list = new ArrayList<DateValueEntity>();
		JSONArray day = data.optJSONArray(key);
		for (int i = 0; day != null && i < day.length(); i++) {
			JSONObject item = day.optJSONObject(i);
			if (item != null) {
				list.add(new DateValueEntity((float) item.optDouble("v"), item.optString("t")));
			}
		}
		return list;
	}

	/** The trend of up to three days; a day the reply lacks is an empty list. */
	public static FutureTrendVO parseGetFutureTrend(String response) {
		JSONObject data = dataObject(response);
		FutureTrendVO vo = new FutureTrendVO();
		vo.setDv1(trendDay(data, "dv1"));
		vo.setDv2(trendDay(data, "dv2"));
		vo.setDv3(trendDay(data, "dv3"));
		return vo;
	}

	/** The position lots of a getAccounting reply, in the server's order. */
	public static List<ProfitVO> parseGetProfit(String response) {
		List<ProfitVO> list = new ArrayList<ProfitVO>();
		JSONArray data = dataArray(response);
		for (int i = 0; i < data.length(); i++) {
			JSONObject item = data.optJSONObject(i);
			if (item != null) {
				ProfitVO vo = new ProfitVO();
				vo.setItemId(item.optString("itemid"));
				vo.setStockId(item.optString("code"));
				vo.setBullbear(item.optString("bullbear"));
				vo.setCount((float) item.optDouble("count", 0));
				vo.setPrice((float) item.optDouble("price", 0));
				vo.setTime(item.optString("time"));
				list.add(vo);
			}
		}
		return list;
	}

	/**
	 * The lots of a getAccounting reply grouped by product, one ProfitSumVO each (id and name of the
	 * product, its lots as subItems), in the order the products first appear. The sums are left to
	 * the caller, which knows the latest price.
	 */
	public static List<ProfitSumVO> parseGetProfitSum(String response) {
		Map<String, ProfitSumVO> sums = new LinkedHashMap<String, ProfitSumVO>();
		JSONArray data = dataArray(response);
		List<ProfitVO> lots = parseGetProfit(response);
		for (int i = 0; i < lots.size(); i++) {
			ProfitVO lot = lots.get(i);
			ProfitSumVO sum = sums.get(lot.getStockId());
			if (sum == null) {
				sum = new ProfitSumVO();
				sum.setId(lot.getStockId());
				sum.setName(data.optJSONObject(i).optString("name"));
				sums.put(lot.getStockId(), sum);
			}
			sum.getSubItems().add(lot);
		}
		return new ArrayList<ProfitSumVO>(sums.values());
	}

	/** The items of the given type (NT01 news, NT02 VIP news) in a news reply, newest first. */
	public static List<VIPNewsVO> parseGetNewsList(String response, String newsType) {
		List<VIPNewsVO> list = new ArrayList<VIPNewsVO>();
		JSONArray data = dataArray(response);
		for (int i = 0; i < data.length(); i++) {
			JSONObject item = data.optJSONObject(i);
			if (item != null && newsType.equals(item.optString("type"))) {
				VIPNewsVO vo = new VIPNewsVO();
				vo.setId(item.optString("id"));
				vo.setTime(item.optString("time"));
				vo.setContent(item.optString("content"));
				vo.setCategory(item.optString("category"));
				vo.setTag(item.optString("tag"));
				vo.setLevel(item.optString("level"));
				vo.setPrevious_value(item.optString("previous_value"));
				vo.setForecast_value(item.optString("forecast_value"));
				vo.setPublish_value(item.optString("publish_value"));
				list.add(vo);
			}
		}
		return list;
	}

	/** The quotes of a getBatchFutures reply, in the order asked for. */
	public static List<StockVO> parseGetBatchFutures(String response) {
		List<StockVO> list = new ArrayList<StockVO>();
		JSONArray data = dataArray(response);
		for (int i = 0; i < data.length(); i++) {
			JSONObject item = data.optJSONObject(i);
			if (item != null) {
				StockVO vo = new StockVO();
				vo.setStockId(item.optString("code"));
				vo.setName(item.optString("name"));
				vo.setBourseCode(item.optString("bourse_code"));
				vo.setSellPrice(item.optString("s"));
				vo.setBuyPrice(item.optString("b"));
				vo.setMargin(item.optString("margin"));
				vo.setMarginPercent(item.optString("mp"));
				list.add(vo);
			}
		}
		return list;
	}

	/** The exchanges of a getBourseList reply, each with its products. */
	public static List<BourseVO> parseGetBourseList(String response) {
		List<BourseVO> list = new ArrayList<BourseVO>();
		JSONArray data = dataArray(response);
		for (int i = 0; i < data.length(); i++) {
			JSONObject item = data.optJSONObject(i);
			if (item != null) {
				BourseVO bourse = new BourseVO();
				bourse.setBourseCode(item.optString("code"));
				bourse.setBourseName(item.optString("name"));
				JSONArray products = item.optJSONArray("products");
				for (int j = 0; products != null && j < products.length(); j++) {
					JSONObject p = products.optJSONObject(j);
					MyStockVO vo = new MyStockVO();
					vo.setStockId(p.optString("code"));
					vo.setStockName(p.optString("name"));
					vo.setBourseCode(bourse.getBourseCode());
					vo.setSeqNo(j + 1);
					vo.setUom(p.optString("uom"));
					vo.setPriceUom(p.optString("price_uom"));
					vo.setDigitnumber(p.optInt("digitnumber", 2));
					bourse.getStockList().add(vo);
				}
				list.add(bourse);
			}
		}
		return list;
	}
}
