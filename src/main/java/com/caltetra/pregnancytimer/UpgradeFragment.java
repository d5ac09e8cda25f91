package com.caltetra.pregnancytimer;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class UpgradeFragment extends Fragment {
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with no parent, so layout attributes on the layout's root are not applied
		// against the pager's container.
		View v = inflater.inflate(R.layout.fragment_upgrade, null);
		v.findViewById(R.id.upgradeButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// The app's store listing.
				startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("market://details?id=" + getActivity().getPackageName())));
			}
		});
		return v;
	}
}
