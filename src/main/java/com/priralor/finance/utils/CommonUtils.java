/*
 * Static helpers for network checks and HTTP calls, UI feedback, asset images, unit conversion and
 * number formatting, plus one-time assembly of the API endpoint URLs stored in Constants. State
 * lives in static fields shared by every caller: a ConnectivityManager cached by
 * isNetworkAvailable and reused by getConnectionType, the last accepted click time, the single
 * progress dialog that showProgressDialog and cancelProgressDialog manage as a pair, and a bitmap
 * cache. init must run before any API_URL_* constant is used as a full URL.
 */
package com.priralor.finance.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.util.Log;
import android.view.WindowManager;
import android.widget.TextView;

import com.priralor.finance.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class CommonUtils {

	private final static String TAG = CommonUtils.class.getSimpleName();
	/**
	 * Filled from the first context passed to isNetworkAvailable and reused for all later calls.
	 */
	private static ConnectivityManager connManager;
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", new Locale("en", "SG"));
	private static SimpleDateFormat df = new SimpleDateFormat("MM/d/yyyy hh:mm:ss a", new Locale("en", "SG"));

	private static String remindMeStr = "";
	private static List<String> remindMeList = new ArrayList<String>();
	public static DateProcess dp = new DateProcess();

	/**
	 * Decoded asset bitmaps keyed by file name, filled by getImageFromAssetsFile.
	 */
	public static HashMap<String, Bitmap> imageMap = new HashMap<String, Bitmap>();

	/**
	 * check for the Wifi and Mobile internet connections
	 * 
	 * @return true for connected and false for not connected.
	 */
	public static boolean isNetworkAvailable(Context context) {
		if (connManager == null) {
			connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		}
		// A device without a mobile (or wifi) network has no NetworkInfo of that type.
		NetworkInfo wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// Only wifi and mobile are checked; a connection of any other type yields false.
		boolean isNetworkConnected = (wifi != null && wifi.isConnected()) || (mobile != null && mobile.isConnected());
		return isNetworkConnected;
	}

	/*
	 * turn WiFi on/off, based on aEnabled
	 */
	public static boolean toggleWiFi(Context aContext, boolean aEnabled) {
		WifiManager wifiManager = (WifiManager) aContext.getSystemService(Context.WIFI_SERVICE);
		// Returns whether the platform accepted the request, not whether wifi is now on.
		return wifiManager.setWifiEnabled(aEnabled);
	}

	public static boolean checkAppExist(Context context, String pkgName) {
		if (pkgName == null || "".equals(pkgName)) {
			return false;
		}
		try {
			// GET_UNINSTALLED_PACKAGES makes the lookup also find packages removed with their data
			// kept; a failed lookup maps to false.
			context.getPackageManager().getApplicationInfo(pkgName, PackageManager.GET_UNINSTALLED_PACKAGES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/*
	 * turn mobileData on/off via reflection, based on aEnabled;
	 * returns true if the active connection is mobile afterwards
	 */
	public static boolean toggleMobileData(Context aContext, boolean aEnabled) {

		final ConnectivityManager conman = (ConnectivityManager) aContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		try {
			// Reads the manager's private mService object and its setMobileDataEnabled(boolean)
			// method by reflection. If either is missing or inaccessible, the exception is logged
			// and false is returned.
			final Field iConnectivityManagerField = Class.forName(conman.getClass().getName()).getDeclaredField(
					"mService");
			iConnectivityManagerField.setAccessible(true);
			final Object iConnectivityManager = iConnectivityManagerField.get(conman);
			final Class<?> iConnectivityManagerClass = Class.forName(iConnectivityManager.getClass().getName());
			final Method setMobileDataEnabledMethod = iConnectivityManagerClass.getDeclaredMethod(
					"setMobileDataEnabled", Boolean.TYPE);
			setMobileDataEnabledMethod.setAccessible(true);

			setMobileDataEnabledMethod.invoke(iConnectivityManager, aEnabled);
			try {
				// Blocks the calling thread for five seconds so the switch can take effect before
				// the check below; keep it off the UI thread.
				Thread.sleep(5000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Checks the active network through the cached manager, so enabling data while wifi is
			// active still returns false.
			if (getConnectionType(aContext) == ConnectivityManager.TYPE_MOBILE) {

				return true;
			} else {

				return false;
			}

		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * get the type of the active network connection
	 * 
	 * @return the ConnectivityManager type of the active network, or -1 if there is none.
	 */
	public static int getConnectionType(Context context) {
		int result = -1;
		// With no cached manager, isNetworkAvailable caches one from this context and the
		// recursive call then takes this branch; -1 means no active network.
		if (connManager != null) {
			NetworkInfo info = connManager.getActiveNetworkInfo();
			if (info != null) {
				result = info.getType();
			}
		} else {
			isNetworkAvailable(context);
			result = getConnectionType(context);
		}
		return result;
	}


	public static String getSHA1Token(String input) throws NoSuchAlgorithmException {
        MessageDigest mDigest = MessageDigest.getInstance("SHA1");
        // getBytes() encodes with the platform default charset, so non-ASCII input can hash
        // differently under different charsets.
        byte[] result = mDigest.digest(input.getBytes());
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < result.length; i++) {
            // Adding 0x100 guarantees three hex digits and substring(1) drops the leading 1, so
            // each byte yields two lowercase digits: 0x0a becomes 10a, then 0a. The 20-byte digest
            // gives 40 characters.
            sb.append(Integer.toString((result[i] & 0xff) + 0x100, 16).substring(1));
        }

        return sb.toString();
    }

	@SuppressWarnings("deprecation")
	public static String getConnResponse(String url, String param, boolean isGet, boolean isJsonParam) throws IOException {

		Log.i(TAG, "Connection to url = " + url);

		HttpURLConnection conn = null;
		if (isGet) {
			// GET appends param after '?' unchanged, so it must already be URL-encoded; null sends
			// the bare URL.
			if (param == null) {
				conn = (HttpURLConnection) (new URL(url)).openConnection();
			} else {
				conn = (HttpURLConnection) (new URL(url + "?" + param)).openConnection();
			}
			conn.setDoOutput(false);
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(20000);
			conn.setRequestProperty("Accept", "application/json,text/html");
			conn.setRequestProperty("Content-Type", "application/json");
		} else {
			// POST sends param as the UTF-8 body, so it must be non-null; this path sets only a 10
			// s read timeout and no connect timeout.
			conn = (HttpURLConnection) (new URL(url)).openConnection();
			conn.setDoOutput(true);
			conn.setReadTimeout(10000); // milliseconds
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", isJsonParam?"application/json":"application/x-www-form-urlencoded");
			
			// The body is written and closed before getInputStream reads the reply.
			OutputStream os = conn.getOutputStream();
			os.write(param.getBytes("UTF-8"));

			os.flush();
			os.close();
		}
		
		// Errors while opening the connection or writing the POST body propagate as IOException;
		// only failures from here on are caught.
		try {
			// HttpURLConnection throws here for HTTP error statuses, so a 4xx or 5xx reply, like
			// any read failure, ends in the empty string returned at the end.
			InputStream is = conn.getInputStream();
			BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			StringBuffer sb = new StringBuffer();
			String line;
			while ((line = br.readLine()) != null) {
				// Every line, including the last, gets a trailing newline, and CRLF line ends come
				// back as LF.
				sb.append(line).append("\n");
			}
			br.close();
			is.close();
			conn.disconnect();
			return sb.toString();
		} catch (SocketException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			conn.disconnect();
		}
		return "";
	}

	public static void printout(String tag, String key, String response) {
		int length = 2000;
		if(response==null){
			return;
		}
		// Ceiling division into 2000-char chunks: 4500 chars gives 2 + 1 = 3 chunks, [0,2000),
		// [2000,4000) and [4000,4500). Exactly 4000 gives 2, and an empty string gives 0, logging
		// only the two key lines.
		int loop = response.length()/length + (response.length()%length==0?0:1);
		Log.e(tag, key + "\n");
		for(int i = 0;i<loop;i++){
		// The last chunk runs to the end of the string and may be shorter than 2000.
		if(i==loop-1){
			Log.e(tag, key +i+"- "+ response.substring(i*length));
		}else{
			Log.e(tag, key +i+"- "+ response.substring(i*length, (i+1)*length));
		}
		
		}
		Log.e(tag, key + "\n");
	}

	
	private static long lastClickTime;

	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		// The timestamp updates only on accepted clicks, so the 800 ms window is measured from the
		// last accepted one: calls at 0, 500 and 900 ms give false, true, false. A zero or
		// negative gap, as after a clock change, counts as a normal click.
		if (0 < timeD && timeD < 800) {
			return true;
		} else {
			lastClickTime = time;
		}
		return false;

	}
	
	private static Dialog dialogProgress = null;

	public static void showProgressDialog(Context con, String msg) {
		// If a dialog is already showing, the call does nothing and msg is ignored; otherwise a
		// stale hidden dialog is dismissed and replaced.
		if (dialogProgress == null || !dialogProgress.isShowing()) {
			
			if (dialogProgress != null) {
				dialogProgress.dismiss();
				dialogProgress = null;
			}
			
			dialogProgress = new Dialog(con, android.R.style.Theme_Translucent_NoTitleBar);
			dialogProgress.setContentView(R.layout.dialog_progress);
			TextView vMsg = (TextView) dialogProgress.findViewById(R.id.pb_msg);
			vMsg.setText(msg);

			dialogProgress.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
			// Back cancels the dialog, but touches outside it do not.
			dialogProgress.setCancelable(true);
			dialogProgress.setCanceledOnTouchOutside(false);
			dialogProgress.show();
		}
	}

	public static void cancelProgressDialog() {
		try {
			// The reference is kept after dismissal, so the next showProgressDialog sees it is not
			// showing and replaces it. Any error from dismiss is swallowed.
			if (dialogProgress != null && dialogProgress.isShowing()) {
				dialogProgress.dismiss();
			}
		} catch (Throwable e) {
			
		}
	}
	
	public static Bitmap getImageFromAssetsFile(Context context, String fileName) {
		Bitmap image = null;
		// Cached results are returned without reading assets again, including a null stored when a
		// file failed to decode.
		if (imageMap.containsKey(fileName)) {
			image = imageMap.get(fileName);
		} else {
			AssetManager am = context.getResources().getAssets();
			try {
				// Files are read from the images/ folder of the app's assets.
				InputStream is = am.open("images/" + fileName);
				image = BitmapFactory.decodeStream(is);
				imageMap.put(fileName, image);
				is.close();
			} catch (Exception e) {
				// If the file can't be opened, nothing is cached and null is returned, so the next
				// call retries.
				e.printStackTrace();
			}
		}

		return image;
	}

	public static int dip2px(Context context, float dpValue) {
		if (context == null) {
			return 0;
		}
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncation rounds to nearest: 3 dp at density 1.5 is 4.5 + 0.5 = 5 px,
		// and 10 dp is 15.5, giving 15.
		return (int) (dpValue * scale + 0.5f);
	}

	public static int px2dip(Context context, float pxValue) {
		if (context == null) {
			return 0;
		}
		final float scale = context.getResources().getDisplayMetrics().density;
		// Inverse of dip2px with the same rounding: 15 px at density 1.5 is 10 + 0.5, giving 10
		// dp.
		return (int) (pxValue / scale + 0.5f);
	}
	
	public static String formatNumber(double number) {
		// Two decimals unless Constants.decimal_format is 4. DecimalFormat rounds half-even and
		// uses the default locale's separator, so 0.125 gives 0.12, or 0.1250 with four digits.
		DecimalFormat df = new DecimalFormat("0.00");
		if(Constants.decimal_format==4){
			df = new DecimalFormat("0.0000");
		}
		return df.format(number);
	}
	
	public static void init(Context mContext){
		// Each API_URL_* is built once; a second call would put the address in front again.
		if (!"".equals(Constants.API_URL)) {
			return;
		}
		// The base must be assigned before the lines below, which all use it as their prefix.
		Constants.API_URL = "https://api.example:9300/ifuture/";
		
		// Each field becomes base + a string resource read through mContext + the value the field
		// held before, which serves as the suffix.
		Constants.API_URL_GETNEWSLIST = Constants.API_URL + mContext.getResources().getString(R.string.newslist) + Constants.API_URL_GETNEWSLIST;
		Constants.API_URL_GETOUTLINELIST = Constants.API_URL + mContext.getResources().getString(R.string.outlinelist) + Constants.API_URL_GETOUTLINELIST;
		Constants.API_URL_GETCANDLESTICK = Constants.API_URL + mContext.getResources().getString(R.string.candlestick) + Constants.API_URL_GETCANDLESTICK;
		Constants.API_URL_GETFUTURETREND = Constants.API_URL + mContext.getResources().getString(R.string.futuretrend) + Constants.API_URL_GETFUTURETREND;
		Constants.API_URL_GETBOURSELIST = Constants.API_URL + mContext.getResources().getString(R.string.bourselist) + Constants.API_URL_GETBOURSELIST;
		Constants.API_URL_GETBATCHFUTURES = Constants.API_URL + mContext.getResources().getString(R.string.batchfutures) + Constants.API_URL_GETBATCHFUTURES;
		Constants.API_URL_GETEXCHANGERATE = Constants.API_URL + mContext.getResources().getString(R.string.exchangerate) + Constants.API_URL_GETEXCHANGERATE;
		Constants.API_URL_GETCONVERSTIONLIST = Constants.API_URL + mContext.getResources().getString(R.string.converstionlist) + Constants.API_URL_GETCONVERSTIONLIST;
		Constants.API_URL_GETFUTUREDETAIL = Constants.API_URL + mContext.getResources().getString(R.string.futuredetail) + Constants.API_URL_GETFUTUREDETAIL;
		Constants.API_URL_GETNOTIFICATION = Constants.API_URL + mContext.getResources().getString(R.string.notification) + Constants.API_URL_GETNOTIFICATION;
		Constants.API_URL_SETQUOTA = Constants.API_URL + mContext.getResources().getString(R.string.setquote) + Constants.API_URL_SETQUOTA;
		Constants.API_URL_GETQUOTA = Constants.API_URL + mContext.getResources().getString(R.string.getquote) + Constants.API_URL_GETQUOTA;
		Constants.API_URL_GETBACKQUOTA = Constants.API_URL + mContext.getResources().getString(R.string.backquote) + Constants.API_URL_GETBACKQUOTA;
		Constants.API_URL_DELQUOTA = Constants.API_URL + mContext.getResources().getString(R.string.delquote) + Constants.API_URL_DELQUOTA;
		Constants.API_URL_FORGETPASSWORD = Constants.API_URL + mContext.getResources().getString(R.string.forgetpassword) + Constants.API_URL_FORGETPASSWORD;
		Constants.API_URL_CHANGEAGENTCODE = Constants.API_URL + mContext.getResources().getString(R.string.changeagentcode) + Constants.API_URL_CHANGEAGENTCODE;
		Constants.API_URL_CHANGEPASSWORD = Constants.API_URL + mContext.getResources().getString(R.string.changepassword) + Constants.API_URL_CHANGEPASSWORD;
		Constants.API_URL_GETAGENTNAME = Constants.API_URL + mContext.getResources().getString(R.string.getagentname) + Constants.API_URL_GETAGENTNAME;
		Constants.API_URL_POSTFEEDBACK = Constants.API_URL + mContext.getResources().getString(R.string.postfeedback) + Constants.API_URL_POSTFEEDBACK;
		Constants.API_URL_DELETEQUOTA = Constants.API_URL + mContext.getResources().getString(R.string.deletequote) + Constants.API_URL_DELETEQUOTA;
		Constants.API_URL_GETLASTDAYFUTURE = Constants.API_URL + mContext.getResources().getString(R.string.lastdayfuture) + Constants.API_URL_GETLASTDAYFUTURE;
		Constants.API_URL_GETACCOUNTING = Constants.API_URL + mContext.getResources().getString(R.string.getaccounting) + Constants.API_URL_GETACCOUNTING;
		Constants.API_URL_SETACCOUNTING = Constants.API_URL + mContext.getResources().getString(R.string.setaccounting) + Constants.API_URL_SETACCOUNTING;
		Constants.API_URL_DELACCOUNTING = Constants.API_URL + mContext.getResources().getString(R.string.deleteaccounting) + Constants.API_URL_DELACCOUNTING;
		Constants.API_URL_GETGUIDE= Constants.API_URL + mContext.getResources().getString(R.string.getguide) + Constants.API_URL_GETGUIDE;
		Constants.API_URL_SETFOCUSFUTURE= Constants.API_URL + mContext.getResources().getString(R.string.setfocusfuture) + Constants.API_URL_SETFOCUSFUTURE;
		Constants.API_URL_GETSELECTEDSTOCK= Constants.API_URL + mContext.getResources().getString(R.string.getselectedstock) + Constants.API_URL_GETSELECTEDSTOCK;
		Constants.API_URL_GETNEWSCOUNT= Constants.API_URL + mContext.getResources().getString(R.string.getnewscount) +  Constants.API_URL_GETNEWSCOUNT;
		Constants.API_URL_GETABOUTUS= Constants.API_URL + mContext.getResources().getString(R.string.aboutus) +  Constants.API_URL_GETABOUTUS;
		Constants.API_URL_REGISTERTHIRDACCOUNT = Constants.API_URL + mContext.getResources().getString(R.string.registerthirdaccount) + Constants.API_URL_REGISTERTHIRDACCOUNT;
		Constants.API_URL_REGISTER = Constants.API_URL + mContext.getResources().getString(R.string.registeraccount) + Constants.API_URL_REGISTER;
		Constants.API_URL_LOGIN = Constants.API_URL + mContext.getResources().getString(R.string.validateuser) + Constants.API_URL_LOGIN;
		Constants.API_URL_GETLIVEINFO = Constants.API_URL + mContext.getResources().getString(R.string.getLiveInfo) + Constants.API_URL_GETLIVEINFO;
		// This one uses a literal path segment instead of a string resource.
		Constants.API_URL_POSTOPENACCOUNT = Constants.API_URL + "postOpenAccount" + Constants.API_URL_POSTOPENACCOUNT;
	}
}
