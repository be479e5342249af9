package com.priralor.finance.fragment;

import android.app.Fragment;

/**
 * Shared abstract base for the app's fragments, built on the platform android.app.Fragment.
 */
public abstract class CustomFragment extends Fragment {

}
