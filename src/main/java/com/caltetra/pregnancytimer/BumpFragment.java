/*
 * Shows the fragment_bump layout and returns the inflated view with no further logic.
 */
package com.caltetra.pregnancytimer;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class BumpFragment extends Fragment {
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_bump, null);
		return v;
	}
}
