/*
 * Exercises DatabaseHelper's static methods as callers use them on a database opened from the
 * Robolectric application: favourites saved per account, the product catalogue
 * HTTPRequestHelper.getBourseList stores, and the VIP news cache. The helpers build favourites
 * with ids and placeholder names, and print a list as "seqNo:id" pairs, so one string checks both
 * order and numbering. The catalogue test needs ApiServer and CommonUtils; the others only touch
 * the local database.
 */
package com.priralor.finance.db.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.priralor.finance.entity.BourseVO;
import com.priralor.finance.entity.MyStockVO;
import com.priralor.finance.entity.VIPNewsVO;
import com.priralor.finance.utils.CommonUtils;
import com.priralor.finance.utils.Constants;
import com.priralor.finance.utils.DateProcess;
import com.priralor.finance.utils.HTTPRequestHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.ApiServer;

/** The local store as its callers use it: favourites, the product catalogue, the news cache. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Bourse code "0" and "name id" fill the fields a saved favourite carries, so later reads can
	 * be checked against them.
	 */
	private static List<MyStockVO> stocks(String... ids) {
		List<MyStockVO> list = new ArrayList<MyStockVO>();
		for (String id : ids) {
			MyStockVO vo = new MyStockVO();
			vo.setStockId(id);
			vo.setStockName("name " + id);
			vo.setBourseCode("0");
			list.add(vo);
		}
		return list;
	}

	/**
	 * Joins "seqNo:id" pairs with spaces, e.g. "1:XHAU 2:ZSIXIC"; trim drops the last space, and
	 * an empty list gives "".
	 */
	private static String ids(List<MyStockVO> list) {
		String ids = "";
		for (MyStockVO vo : list) {
			ids += vo.getSeqNo() + ":" + vo.getStockId() + " ";
		}
		return ids.trim();
	}

	@Test
	public void favouritesAreKeptPerAccountInOrderAndReplacedOnASecondSave() {
		SQLiteDatabase db = DatabaseHelper.open(context);
		DatabaseHelper.insertMyStockVO(db, stocks("XHAU", "ZSIXIC", "XHAG"), "alice");
		DatabaseHelper.insertMyStockVO(db, stocks("NBAG"), "");
		assertEquals("1:XHAU 2:ZSIXIC 3:XHAG", ids(DatabaseHelper.getMyStockList(db, "alice")));

		// Saved again through a second handle: alice's list is replaced, not appended to, and
		// numbered again from 1. The first handle sees the new rows, while "" and the unknown
		// account bob are untouched.
		DatabaseHelper.insertMyStockVO(DatabaseHelper.open(context), stocks("XHAG", "XHAU"), "alice");
		List<MyStockVO> alice = DatabaseHelper.getMyStockList(db, "alice");
		assertEquals("1:XHAG 2:XHAU", ids(alice));
		assertEquals("name XHAG", alice.get(0).getStockName());
		assertEquals("1:NBAG", ids(DatabaseHelper.getMyStockList(db, "")));
		assertEquals(0, DatabaseHelper.getMyStockList(db, "bob").size());
	}

	@Test
	public void productsAreLookedUpAfterGetBourseListFetchedThem() throws Exception {
		ApiServer.startOnce();
		CommonUtils.init(context);
		SQLiteDatabase db = DatabaseHelper.open(context);
		// Saved with ids only, as LoadingActivity seeds a first launch.
		MyStockVO seeded = new MyStockVO();
		seeded.setStockId("HLEURUSD");
		DatabaseHelper.insertMyStockVO(db, Arrays.asList(seeded), "");
		// Before the catalogue is fetched, a lookup returns an object with digitnumber 0, not
		// null.
		assertEquals(0, DatabaseHelper.getProduct(db, "XHAU").getDigitnumber());

		// Fetches the catalogue from the server and stores it; the lookups below read only the
		// local database.
		HTTPRequestHelper.getBourseList(context);

		MyStockVO gold = DatabaseHelper.getProduct(db, "XHAU");
		assertEquals("现货黄金", gold.getStockName());
		assertEquals("盎司", gold.getUom());
		assertEquals("美元/盎司", gold.getPriceUom());
		assertEquals(2, gold.getDigitnumber());
		assertEquals(4, DatabaseHelper.getProduct(db, "HLEURUSD").getDigitnumber());
		// An id missing from the catalogue still gives an object, with a null unit and 0 digits.
		MyStockVO unknown = DatabaseHelper.getProduct(db, "NOSUCH");
		assertNull(unknown.getUom());
		assertEquals(0, unknown.getDigitnumber());

		List<BourseVO> bourses = DatabaseHelper.getBourseList(db);
		assertEquals(6, bourses.size());
		assertEquals("国际金银", bourses.get(0).getBourseName());
		assertEquals("1:XHAU 2:XHAG", ids(bourses.get(0).getStockList()));
		assertEquals("1:HLEURUSD 2:HLUSDCNY", ids(bourses.get(1).getStockList()));

		// The favourite saved with only an id now reads back with the catalogue's name and bourse
		// code.
		MyStockVO favourite = DatabaseHelper.getMyStockList(db, "").get(0);
		assertEquals("欧元美元", favourite.getStockName());
		assertEquals("1", favourite.getBourseCode());
	}

	private static VIPNewsVO news(String id, String time) {
		VIPNewsVO vo = new VIPNewsVO();
		vo.setId(id);
		vo.setTime(time);
		vo.setContent("content " + id);
		return vo;
	}

	@Test
	public void theNewsCacheKeepsTypeFilterAndTimeWindow() {
		DateProcess dp = new DateProcess();
		// The date part of today's window start plus its space, so the times below fall inside or
		// outside that window.
		String today = dp.getDefaultTodayFromTime().substring(0, 11);
		// Yesterday is now less 24 hours in the default time zone, which puts news "1" outside
		// today's window.
		String yesterday = new SimpleDateFormat("yyyy-MM-dd ", Locale.US)
				.format(new Date(System.currentTimeMillis() - 24 * 3600 * 1000L));
		SQLiteDatabase db = DatabaseHelper.open(context);
		List<VIPNewsVO> fetched = Arrays.asList(news("2", today + "09:00:00"), news("3", today + "10:00:00"),
				news("1", yesterday + "23:59:59"));
		DatabaseHelper.insertVIPNewsVO(db, fetched, Constants.NEWS_TYPE_NT02, "OT01");
		// A refresh stores the same items again.
		DatabaseHelper.insertVIPNewsVO(db, fetched, Constants.NEWS_TYPE_NT02, "OT01");
		DatabaseHelper.insertVIPNewsVO(db, Arrays.asList(news("4", today + "11:00:00")), Constants.NEWS_TYPE_NT02, "OT02");
		DatabaseHelper.insertVIPNewsVO(db, Arrays.asList(news("5", today + "12:00:00")), Constants.NEWS_TYPE_NT01, "OT01");

		List<VIPNewsVO> cached = DatabaseHelper.getVIPNewsVOList(db, Constants.NEWS_TYPE_NT02, "OT01",
				dp.getDefaultTodayFromTime(), dp.getDefaultTodayToTime());
		// Only "2" and "3" match: "1" is outside today, "4" has type OT02 and "5" has NT01. The
		// later time comes first, so "3" is ahead of "2".
		assertEquals(2, cached.size());
		assertEquals("3", cached.get(0).getId());
		assertEquals("content 3", cached.get(0).getContent());
		assertEquals(today + "09:00:00", cached.get(1).getTime());
		assertEquals("4", DatabaseHelper.getVIPNewsVOList(db, Constants.NEWS_TYPE_NT02, "OT02",
				dp.getDefaultTodayFromTime(), dp.getDefaultTodayToTime()).get(0).getId());
	}
}
