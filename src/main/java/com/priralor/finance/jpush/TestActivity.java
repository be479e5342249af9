/*
 * Opens the screen named by a JSON payload from the launching intent's "extras" string, then
 * closes itself: MainActivity with an "index" extra, or ChartActivity with a stock code, name and
 * index 1.
 */
package com.priralor.finance.jpush;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.priralor.finance.ChartActivity;
import com.priralor.finance.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class TestActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String extras = getIntent().getStringExtra("extras");

		JSONObject obj;
		try {
			// A malformed payload throws here and skips every branch; the matching below uses the
			// raw text.
			obj = new JSONObject(extras);

			// Codes are found anywhere in the raw string, not in one field, and are tried in this
			// order, so text holding both OT02 and WARNING opens MainActivity with index 7.
			if (extras.indexOf("OT01") != -1) {
				Intent intent = new Intent();
				intent.putExtra("index", 2);
				intent.setClass(this, MainActivity.class);
				startActivity(intent);
				finish();
			} else if (extras.indexOf("OT02") != -1) {
				Intent intent = new Intent();
				intent.putExtra("index", 7);
				intent.setClass(this, MainActivity.class);
				startActivity(intent);
				finish();
			} else if (extras.indexOf("OT03") != -1) {
				Intent intent = new Intent();
				intent.putExtra("index", 8);
				intent.setClass(this, MainActivity.class);
				startActivity(intent);
				finish();
			} else if (extras.indexOf("WARNING") != -1) {

				String id;

				try {
					// A missing code or name key throws JSONException, caught below, so no chart
					// opens.
					id = (String) obj.get("code");
					String name = (String) obj.get("name");
					
					Intent intent = new Intent();
					intent.putExtra("stockId", id);
					intent.putExtra("stockName", name);
					intent.putExtra("index", 1);
					intent.setClass(this, ChartActivity.class);
					startActivity(intent);
					finish();
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// A payload that fails to parse or matches no code has nothing to open.
		finish();

	}

}
