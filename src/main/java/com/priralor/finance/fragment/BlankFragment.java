/*
 * Fragment adding nothing to CustomFragment; its default onCreateView returns no view.
 */
package com.priralor.finance.fragment;

import android.annotation.SuppressLint;

@SuppressLint("NewApi")
public class BlankFragment extends CustomFragment {
}
