/*
 * Shows a web page whose address comes from the "url" intent extra, with buttons to open the
 * account application screen and to join one of two chat groups. A group button opens the group
 * through a URI built from a key, or opens a download page for the messaging app when its package
 * is not installed. An "activity" extra hides the button row and changes the title.
 */
package com.priralor.finance;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priralor.finance.utils.CommonUtils;
import com.priralor.finance.utils.Constants;

/**
 * 公告详情页面
 */
public class NofiticonActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_notification);
		
		// Opens the account application screen on top of this one.
		findViewById(R.id.btn_kaihu).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NofiticonActivity.this,ApplyAccountActivity.class);
				startActivity(intent);
			}
		});
		findViewById(R.id.btn_call_qq).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks that the messaging app's package is installed before building the group
				// URI; otherwise the download page opens in whatever handles the view intent.
				if (CommonUtils.checkAppExist(NofiticonActivity.this, "com.tencent.mobileqq")) {
					joinQQGroup(Constants.QQGROUPA);
				}else{
					String url_str="https://sqdd.myapp.com/myapp/qqteam/AndroidQQ/mobileqq_android.apk";
				    Intent intent=new Intent(Intent.ACTION_VIEW,Uri.parse(url_str));
					startActivity(intent);
				}
			}
		});
		findViewById(R.id.btn_call_qqB).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CommonUtils.checkAppExist(NofiticonActivity.this, "com.tencent.mobileqq")) {
					joinQQGroup(Constants.QQGROUPB);
				}else{
					String url_str="https://sqdd.myapp.com/myapp/qqteam/AndroidQQ/mobileqq_android.apk";
				    Intent intent=new Intent(Intent.ACTION_VIEW,Uri.parse(url_str));
					startActivity(intent);
				}
			}
		});
		
		WebView webView = (WebView) findViewById(R.id.webView);
		WebSettings ws = webView.getSettings();
		ws.setBuiltInZoomControls(true);
		ws.setDefaultFontSize(10);ws.setSupportZoom(true);
		// fontSize is fixed at 1, so the switch always picks the smallest text size.
		int fontSize = 1;
		switch (fontSize) {
		case 1:
			ws.setTextSize(WebSettings.TextSize.SMALLEST);// 最小
			break;
		case 2:
			ws.setTextSize(WebSettings.TextSize.SMALLER); // 较小
			break;
		case 3:
			ws.setTextSize(WebSettings.TextSize.NORMAL); // 正常
			break;
		case 4:
			ws.setTextSize(WebSettings.TextSize.LARGER); // 较大
			break;
		case 5:
			ws.setTextSize(WebSettings.TextSize.LARGEST); // 最大
			break;
		}
		
		// Only the presence of the "activity" extra counts, not its value.
		if (getIntent().hasExtra("activity")) {
			((LinearLayout)findViewById(R.id.ll)).setVisibility(View.GONE);
			((TextView)findViewById(R.id.titleTxt)).setText("网页");
		}
		
		webView.loadUrl(getIntent().getStringExtra("url"));
		findViewById(R.id.backBtn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				NofiticonActivity.this.finish();
			}
		});
		
		// Loads each followed link inside this WebView, and returning true marks it handled, so
		// the link is not handed to an external browser.
		webView.setWebViewClient(new WebViewClient() {
	        @Override
	        public boolean shouldOverrideUrlLoading(WebView view, String url) {
	            view.loadUrl(url); // 使用当前WebView处理页面跳转
	            return true;
	        }
	    });
	}
	
	/**
	 * Appends the group key to the encoded join URI and starts it in a new task; it returns false
	 * when startActivity throws, for example when no app handles the scheme.
	 */
	public boolean joinQQGroup(String key) {
		Intent intent = new Intent();
		intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			startActivity(intent);
			return true;
		} catch (Exception e) {
			// 未安装手Q或安装的版本不支持
			return false;
		}
	}
	
}
