/*
 * Lets the user change the global refresh interval in Constants.REFRESH_DURATION with minus and
 * plus buttons and shows it in a label. Each click takes effect at once by writing the static
 * field; nothing else is stored here.
 */
package com.priralor.finance.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.priralor.finance.R;
import com.priralor.finance.utils.Constants;

@SuppressLint("NewApi")
public class IFutureSettingFragment extends CustomFragment {
	LinearLayout settings_wifi_view, settings_push_view;
	Switch push_switch, wifi_switch;
	CheckBox wifi_checkbox, text_color_check;
	TextView btn_minus, btn_plus, text_refresh_duration;
	CheckBox push_checkbox;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.ifuture_setting_fragment, null,
				false);

		btn_minus = (TextView) view.findViewById(R.id.btn_minus);
		btn_plus = (TextView) view.findViewById(R.id.btn_plus);

		text_refresh_duration = (TextView) view
				.findViewById(R.id.text_refresh_duration);

		// The label starts from the global value, and both buttons parse the label back, so it has
		// to hold an integer.
		text_refresh_duration.setText(Constants.REFRESH_DURATION + "");

		btn_minus.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int duration = Integer.parseInt(text_refresh_duration.getText()
						.toString());
				// Floors at 0: from 1, 1 - 1 = 0 is not above 0, so the else branch sets 0; from 0
				// the value stays 0.
				if (duration - 1 > 0) {
					Constants.REFRESH_DURATION = duration - 1;
					text_refresh_duration.setText(Constants.REFRESH_DURATION
							+ "");
				} else {
					Constants.REFRESH_DURATION = 0;
					text_refresh_duration.setText("" + Constants.REFRESH_DURATION);
				}
			}
		});

		btn_plus.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int duration = Integer.parseInt(text_refresh_duration.getText()
						.toString());
				// Caps at 100: from 100, 101 is over the limit, so the value stays 100.
				if (duration + 1 > 100) {
					Constants.REFRESH_DURATION = 100;
					text_refresh_duration.setText("" + Constants.REFRESH_DURATION);
				} else {
					Constants.REFRESH_DURATION = duration + 1;
					text_refresh_duration.setText(Constants.REFRESH_DURATION
							+ "");
				}
			}
		});

		return view;
	}

}
