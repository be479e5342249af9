package com.priralor.finance.fragment;

import android.app.Fragment;
import android.os.Bundle;

/**
 * Shared abstract base for the app's fragments, built on the platform android.app.Fragment.
 */
public abstract class CustomFragment extends Fragment {

	/**
	 * Keeps name, value, name, value, ... as the fragment's arguments. The system makes a fragment
	 * again through its constructor without arguments when it recreates the activity, and the
	 * fragment reads its values back from the arguments in onCreate.
	 */
	protected void keepArguments(String... namesAndValues) {
		Bundle args = new Bundle();
		for (int i = 0; i < namesAndValues.length; i += 2) {
			args.putString(namesAndValues[i], namesAndValues[i + 1]);
		}
		setArguments(args);
	}
}
