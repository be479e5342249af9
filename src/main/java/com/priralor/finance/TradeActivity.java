/*
 * Shows a fixed list of five external trading apps. A tapped app is launched if its package is
 * installed; otherwise its WebSite address is opened. onCreate fills tradeApps through
 * InitialTradeApps and hands that list to the adapter. It maps each tapped row position back into
 * the same list before calling OpenApp, which asks isAvilible whether the package is present. The
 * header button opens ApplyAccountActivity and the back button finishes this screen.
 */
package com.priralor.finance;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.priralor.finance.adapter.TradeListItemAdapter;
import com.priralor.finance.entity.TradeApp;
import com.priralor.finance.view.TypefaceTextView;

import java.util.ArrayList;
import java.util.List;

public class TradeActivity extends Activity {

	TypefaceTextView btnTrade;
	ListView listview_trade;
	/**
	 * Filled once per instance in onCreate; row positions in listview_trade index straight into
	 * it.
	 */
	List<TradeApp> tradeApps = new ArrayList<TradeApp>();
	TradeListItemAdapter adapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android rejects window features once content is set, so the no-title request must come
		// before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Keeps the screen on while this activity is in front.
		getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_trade);

		btnTrade = (TypefaceTextView) findViewById(R.id.btnTrade);
		btnTrade.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(TradeActivity.this, ApplyAccountActivity.class);
				TradeActivity.this.startActivity(intent);
			}
		});
		findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TradeActivity.this.finish();
			}
		});

		// Filled before the adapter is built, so the list holds all five entries when handed over.
		InitialTradeApps();
		adapter = new TradeListItemAdapter(this, tradeApps);
		listview_trade = (ListView) findViewById(R.id.listview_trade);
		listview_trade.setAdapter(adapter);
		listview_trade.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// i is the tapped row and picks the entry at that index; row 2, for example, gives
				// the third entry added in InitialTradeApps.
				TradeApp tradeApp = tradeApps.get(i);
				OpenApp(tradeApp);
			}
		});
	}

	/**
	 * Appends five entries in display order, each with a label, a description, a fallback download
	 * address, the package name checked for installation and a drawable icon.
	 */
	private void InitialTradeApps(){
		TradeApp app = new TradeApp();
		app.Title = "天津贵金属手机交易软件";
		app.Desc = "可交易白银、铜镍铝、钯金铂金等品种";
		app.WebSite = "https://android.app.qq.com/myapp/detail.htm?apkName=com.llbt.tmbs";
		app.PackageName = "com.llbt.tmbs";
		app.AppIcon = R.drawable.trade_tj;
		tradeApps.add(app);

		app = new TradeApp();
		app.Title = "东盟交易所手机交易软件";
		app.Desc = "可交易沥青、铜镍铝等品种";
		app.WebSite = "https://www.chinancce.com/download/NCCE_Sell_app_v2.0.1.apk";
		app.PackageName = "com.czzdit.mit_atrade.xs.E196";
		app.AppIcon = R.drawable.trade_dm;
		tradeApps.add(app);

		app = new TradeApp();
		app.Title = "MT4";
		app.Desc = "可交易黄金、外汇等品种";
		app.WebSite = "https://android.app.qq.com/myapp/detail.htm?apkName=net.metaquotes.metatrader4";
		app.PackageName = "net.metaquotes.metatrader4";
		app.AppIcon = R.drawable.trade_mt4;
		tradeApps.add(app);

		app = new TradeApp();
		app.Title = "新华产权手机交易软件";
		app.Desc = "可交易原油等品种";
		app.WebSite = "https://soft.woofbest.com/uploads/soft/android_shipan.apk";
		app.PackageName = "cn.holysky.android.app";
		app.AppIcon = R.drawable.trade_xh;
		tradeApps.add(app);

		app = new TradeApp();
		app.Title = "宁波大宗手机交易软件";
		app.Desc = "可交易白银、原油等品种";
		app.WebSite = "https://www.574888.cn/web/down/yss.apk";
		app.PackageName = "com.view.android.yongshangsuo";
		app.AppIcon = R.drawable.trade_nb;
		tradeApps.add(app);
	}

	/* 判断是否安装目标应用 */
	private boolean isAvilible(Context context, String packageName){
		final PackageManager packageManager = context.getPackageManager();
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
		// Compares every installed package name ignoring case: true on the first match, false if
		// the list is empty or nothing matches.
		for(int i = 0; i < pinfo.size(); i++){
			if(pinfo.get(i).packageName.equalsIgnoreCase(packageName))
				return true;
		}
		return false;
	}

	/**
	 * An installed app starts through its launcher intent; a null intent, as for a package with no
	 * launcher entry, leaves the tap with no effect. A missing app gets an ACTION_VIEW intent on
	 * WebSite, so the system picks a handler for that address.
	 */
	private void OpenApp(TradeApp tradeApp) {
		boolean bInstall = isAvilible(this, tradeApp.PackageName);
		if (bInstall) {
			Intent intent = getPackageManager()
					.getLaunchIntentForPackage(tradeApp.PackageName);
			if (intent != null) {
				startActivity(intent);
			}
		} else {
			Uri uri = Uri.parse(tradeApp.WebSite);
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(it);
		}
	}
}
