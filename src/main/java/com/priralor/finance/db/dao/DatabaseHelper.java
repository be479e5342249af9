package com.priralor.finance.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.priralor.finance.entity.BourseVO;
import com.priralor.finance.entity.MyStockVO;
import com.priralor.finance.entity.StockVO;
import com.priralor.finance.entity.VIPNewsVO;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's local store: the favourites of each account, the exchanges with their products (as
 * HTTPRequestHelper.getBourseList fetched them), the home quotes of each page and the news cache.
 * Every screen opens the one database through open(Context) and leaves it open.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "ifuture.db";
	private static final int DB_VERSION = 1;

	private static DatabaseHelper helper;
	private Context context;

	private DatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE mystock (account TEXT, stockid TEXT, stockname TEXT, boursecode TEXT, seqno INTEGER)");
		db.execSQL("CREATE TABLE bourse (boursecode TEXT PRIMARY KEY, boursename TEXT, seqno INTEGER)");
		db.execSQL("CREATE TABLE product (stockid TEXT PRIMARY KEY, stockname TEXT, boursecode TEXT, seqno INTEGER, "
				+ "uom TEXT, priceuom TEXT, digitnumber INTEGER)");
		db.execSQL("CREATE TABLE homeitem (boursecode TEXT, stockid TEXT, name TEXT, sellprice TEXT, buyprice TEXT, "
				+ "previoussellprice TEXT, margin TEXT, marginpercent TEXT, seqno INTEGER)");
		db.execSQL("CREATE TABLE vipnews (id TEXT, type TEXT, filter TEXT, time TEXT, content TEXT, category TEXT, "
				+ "tag TEXT, level TEXT, previous_value TEXT, forecast_value TEXT, publish_value TEXT, "
				+ "PRIMARY KEY (id, type, filter))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** The app's database, created on first use; a new application context opens its own. */
	public static synchronized SQLiteDatabase open(Context context) {
		Context app = context.getApplicationContext();
		if (helper == null || helper.context != app) {
			helper = new DatabaseHelper(app);
		}
		return helper.getWritableDatabase();
	}

	// ---- favourites ----

	/** Replaces the account's favourites with the list, kept in list order (seqNo 1, 2, ...). */
	public static void insertMyStockVO(SQLiteDatabase db, List<MyStockVO> list, String account) {
		db.beginTransaction();
		try {
			db.delete("mystock", "account = ?", new String[] { account });
			for (int i = 0; i < list.size(); i++) {
				MyStockVO vo = list.get(i);
				ContentValues values = new ContentValues();
				values.put("account", account);
				values.put("stockid", vo.getStockId());
				values.put("stockname", vo.getStockName());
				values.put("boursecode", vo.getBourseCode());
				values.put("seqno", i + 1);
				db.insert("mystock", null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * The account's favourites in their order. A favourite saved with its id only (the first
	 * launch's defaults) takes its name and exchange from the stored products.
	 */
	public static List<MyStockVO> getMyStockList(SQLiteDatabase db, String account) {
		List<MyStockVO> list = new ArrayList<MyStockVO>();
		Cursor c = db.rawQuery("SELECT m.stockid, COALESCE(m.stockname, p.stockname), COALESCE(m.boursecode, p.boursecode), "
				+ "m.seqno FROM mystock m LEFT JOIN product p ON p.stockid = m.stockid WHERE m.account = ? ORDER BY m.seqno",
				new String[] { account });
		while (c.moveToNext()) {
			MyStockVO vo = new MyStockVO();
			vo.setAccount(account);
			vo.setStockId(c.getString(0));
			vo.setStockName(c.getString(1));
			vo.setBourseCode(c.getString(2));
			vo.setSeqNo(c.getInt(3));
			list.add(vo);
		}
		c.close();
		return list;
	}

	// ---- exchanges and products ----

	/** Replaces the stored exchanges and products with the list, in its order. */
	public static void insertBourseList(SQLiteDatabase db, List<BourseVO> list) {
		db.beginTransaction();
		try {
			db.delete("bourse", null, null);
			db.delete("product", null, null);
			for (int i = 0; i < list.size(); i++) {
				BourseVO bourse = list.get(i);
				ContentValues values = new ContentValues();
				values.put("boursecode", bourse.getBourseCode());
				values.put("boursename", bourse.getBourseName());
				values.put("seqno", i + 1);
				db.insert("bourse", null, values);
				for (int j = 0; j < bourse.getStockList().size(); j++) {
					MyStockVO vo = bourse.getStockList().get(j);
					values = new ContentValues();
					values.put("stockid", vo.getStockId());
					values.put("stockname", vo.getStockName());
					values.put("boursecode", bourse.getBourseCode());
					values.put("seqno", j + 1);
					values.put("uom", vo.getUom());
					values.put("priceuom", vo.getPriceUom());
					values.put("digitnumber", vo.getDigitnumber());
					db.insertWithOnConflict("product", null, values, SQLiteDatabase.CONFLICT_REPLACE);
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	private static MyStockVO product(Cursor c) {
		MyStockVO vo = new MyStockVO();
		vo.setStockId(c.getString(0));
		vo.setStockName(c.getString(1));
		vo.setBourseCode(c.getString(2));
		vo.setSeqNo(c.getInt(3));
		vo.setUom(c.getString(4));
		vo.setPriceUom(c.getString(5));
		vo.setDigitnumber(c.getInt(6));
		return vo;
	}

	private static final String PRODUCT_QUERY = "SELECT stockid, stockname, boursecode, seqno, uom, priceuom, digitnumber FROM product";

	/** The stored product, or an empty MyStockVO when the id is unknown. */
	public static MyStockVO getProduct(SQLiteDatabase db, String stockId) {
		MyStockVO vo = new MyStockVO();
		Cursor c = db.rawQuery(PRODUCT_QUERY + " WHERE stockid = ?", new String[] { stockId });
		if (c.moveToFirst()) {
			vo = product(c);
		}
		c.close();
		return vo;
	}

	/** The stored exchanges in order, each with its products in order. */
	public static List<BourseVO> getBourseList(SQLiteDatabase db) {
		List<BourseVO> list = new ArrayList<BourseVO>();
		Cursor c = db.rawQuery("SELECT boursecode, boursename FROM bourse ORDER BY seqno", null);
		while (c.moveToNext()) {
			BourseVO bourse = new BourseVO();
			bourse.setBourseCode(c.getString(0));
			bourse.setBourseName(c.getString(1));
			Cursor p = db.rawQuery(PRODUCT_QUERY + " WHERE boursecode = ? ORDER BY seqno",
					new String[] { bourse.getBourseCode() });
			while (p.moveToNext()) {
				bourse.getStockList().add(product(p));
			}
			p.close();
			list.add(bourse);
		}
		c.close();
		return list;
	}

	// ---- home quotes ----

	/** Replaces the quotes stored for a home page ("0" the favourites, "1", "2", ... the exchange pages in order). */
	public static void insertHomeItem(SQLiteDatabase db, List<StockVO> list, String bourseCode) {
		db.beginTransaction();
		try {
			db.delete("homeitem", "boursecode = ?", new String[] { bourseCode });
			for (int i = 0; i < list.size(); i++) {
				StockVO vo = list.get(i);
				ContentValues values = new ContentValues();
				values.put("boursecode", bourseCode);
				values.put("stockid", vo.getStockId());
				values.put("name", vo.getName());
				values.put("sellprice", vo.getSellPrice());
				values.put("buyprice", vo.getBuyPrice());
				values.put("previoussellprice", vo.getPreviousSellPrice());
				values.put("margin", vo.getMargin());
				values.put("marginpercent", vo.getMarginPercent());
				values.put("seqno", i + 1);
				db.insert("homeitem", null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** The quotes stored for a home page, in their order. */
	public static List<StockVO> getHomeItemByBourseCode(SQLiteDatabase db, String bourseCode) {
		List<StockVO> list = new ArrayList<StockVO>();
		Cursor c = db.rawQuery("SELECT stockid, name, sellprice, buyprice, previoussellprice, margin, marginpercent "
				+ "FROM homeitem WHERE boursecode = ? ORDER BY seqno", new String[] { bourseCode });
		while (c.moveToNext()) {
			StockVO vo = new StockVO();
			vo.setBourseCode(bourseCode);
			vo.setStockId(c.getString(0));
			vo.setName(c.getString(1));
			vo.setSellPrice(c.getString(2));
			vo.setBuyPrice(c.getString(3));
			vo.setPreviousSellPrice(c.getString(4));
			vo.setMargin(c.getString(5));
			vo.setMarginPercent(c.getString(6));
			list.add(vo);
		}
		c.close();
		return list;
	}

	/** Empties the local caches, the news cache and the stored home quotes; favourites and products stay. */
	public static void clearCache(SQLiteDatabase db) {
		db.delete("vipnews", null, null);
		db.delete("homeitem", null, null);
	}

	// ---- news cache ----

	/** Stores news items of a type and filter; an item stored before under them is replaced. */
	public static void insertVIPNewsVO(SQLiteDatabase db, List<VIPNewsVO> list, String type, String filter) {
		db.beginTransaction();
		try {
			for (VIPNewsVO vo : list) {
				ContentValues values = new ContentValues();
				values.put("id", vo.getId());
				values.put("type", type);
				values.put("filter", filter);
				values.put("time", vo.getTime());
				values.put("content", vo.getContent());
				values.put("category", vo.getCategory());
				values.put("tag", vo.getTag());
				values.put("level", vo.getLevel());
				values.put("previous_value", vo.getPrevious_value());
				values.put("forecast_value", vo.getForecast_value());
				values.put("publish_value", vo.getPublish_value());
				db.insertWithOnConflict("vipnews", null, values, SQLiteDatabase.CONFLICT_REPLACE);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** The stored items of a type and filter timed from fromTime to toTime (both included), newest first. */
	public static List<VIPNewsVO> getVIPNewsVOList(SQLiteDatabase db, String type, String filter, String fromTime,
			String toTime) {
		List<VIPNewsVO> list = new ArrayList<VIPNewsVO>();
		Cursor c = db.rawQuery("SELECT id, time, content, category, tag, level, previous_value, forecast_value, "
				+ "publish_value FROM vipnews WHERE type = ? AND filter = ? AND time >= ? AND time <= ? ORDER BY time DESC",
				new String[] { type, filter, fromTime, toTime });
		while (c.moveToNext()) {
			VIPNewsVO vo = new VIPNewsVO();
			vo.setId(c.getString(0));
			vo.setTime(c.getString(1));
			vo.setContent(c.getString(2));
			vo.setCategory(c.getString(3));
			vo.setTag(c.getString(4));
			vo.setLevel(c.getString(5));
			vo.setPrevious_value(c.getString(6));
			vo.setForecast_value(c.getString(7));
			vo.setPublish_value(c.getString(8));
			list.add(vo);
		}
		c.close();
		return list;
	}
}
