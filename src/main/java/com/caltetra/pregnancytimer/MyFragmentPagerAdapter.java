/*
 * Supplies five pages to a view pager in a fixed order, building a new fragment for a position
 * when getItem is called. PAGE_COUNT must stay equal to the number of switch cases.
 */
package com.caltetra.pregnancytimer;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
	
	final int PAGE_COUNT = 5;

	public MyFragmentPagerAdapter(FragmentManager fm) {
		
		super(fm);
	
	}

	public int getCount() {
		
		return PAGE_COUNT;
	
	}

	public Fragment getItem(int position) {
		
		Fragment fragment = null;
		
		// Positions outside 0 to 4 leave fragment null.
		switch (position) {
			case 0:
				fragment = new CounterFragment();
				break;
			case 1:
				fragment = new VeggieFragment();
				break;
			case 2:
				fragment = new BabyFragment();
				break;
			case 3:
				fragment = new ShareFragment();
				break;
			case 4:
				fragment = new UpgradeFragment();
				break;
	    }
		
		return fragment;
		
	}
	
}
