/*
 * Hides the title bar, wires the back button to close the screen, and fetches the about-us text on
 * a background AsyncTask. onPostExecute runs on the main thread, so it may set the reply's "data"
 * string into text_content.
 */
package com.priralor.finance;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.priralor.finance.utils.HTTPRequestHelper;

import org.json.JSONObject;

/**
 * 关于我们: shows the about-us text the server returns.
 */
public class AboutUsActivity extends Activity {
	TextView text_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android accepts window features only before setContentView, so this call has to come
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_about_us);

		text_content = (TextView) findViewById(R.id.text_content);
		findViewById(R.id.backBtn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				return HTTPRequestHelper.getAboutUs();
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// If the reply is not JSON or has no "data" string, the text stays as the layout
				// left it and msg_exception is shown.
				try {
					text_content.setText(new JSONObject(result).getString("data"));
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(AboutUsActivity.this, R.string.msg_exception, Toast.LENGTH_SHORT).show();
				}
			}
		}.execute();
	}
}
