/*
 * Reads the raw resource line by line as UTF-8 on the main thread and puts the whole text into
 * text_content; the back button closes the screen.
 */
package com.priralor.finance;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 免责声明: shows the disclaimer text of res/raw/disclaimer.
 */
public class DisclaimerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_disclaimer);

		findViewById(R.id.backBtn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		StringBuffer sb = new StringBuffer();
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(getResources().openRawResource(R.raw.disclaimer), "UTF-8"));
			String line;
			while ((line = br.readLine()) != null) {
				// readLine drops line endings, so each line gets "\n" back; the shown text
				// therefore ends with one extra newline.
				sb.append(line).append("\n");
			}
			br.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		((TextView) findViewById(R.id.text_content)).setText(sb.toString());
	}
}
