/*
 * Sets up a pager over the pages from MyFragmentPagerAdapter, and keeps the baby's name and the
 * days to go in static fields. These fields outlive any one activity instance, and ShareFragment
 * reads them when its button is pressed.
 */
package com.caltetra.pregnancytimer;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

/**
 * Holds the five pages. The counter page hands the baby's name and the days to go here, for the
 * share page.
 */
public class MainActivity extends AppCompatActivity {

	/** "the baby" is what the settings screen sends for an unnamed baby. */
	static String babyName = "the baby";
	/**
	 * Stays 0 until set; a passed due date is expected to leave it at 0.
	 */
	static int daysToGo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager()));
	}

	public static void setBabyName(String name) {
		babyName = name;
	}

	public static void setDaysToGo(int days) {
		daysToGo = days;
	}
}
