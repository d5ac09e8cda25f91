/*
 * Shows the share page, whose button sends a plain-text message through the system chooser.
 */
package com.caltetra.pregnancytimer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ShareFragment extends Fragment {
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_share, null);
		v.findViewById(R.id.shareButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("text/plain");
				// The text is built at click time from MainActivity's static fields, so it
				// reflects the latest values the counter page set; with 69 days and the name Ann
				// it reads "Only 69 days to go until Ann is due!".
				share.putExtra(Intent.EXTRA_TEXT, "Only " + MainActivity.daysToGo + " days to go until "
						+ MainActivity.babyName + " is due!");
				startActivity(Intent.createChooser(share, "Share via"));
			}
		});
		return v;
	}
}
