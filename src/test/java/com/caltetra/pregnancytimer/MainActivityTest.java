/*
 * Starts the app from its launcher entry and checks that the pager holds the five pages in order,
 * opens on the counter page and fills both weeks counters. It then prints the first page's ten
 * label and counter texts on one line to standard output.
 */
package com.caltetra.pregnancytimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void launcherStartsOnTheCounterPageOfFivePages() {
		MainActivity activity = App.start();
		// Confirms that the launcher intent resolves to MainActivity.
		assertEquals(MainActivity.class.getName(), activity.getIntent().getComponent().getClassName());

		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		MyFragmentPagerAdapter adapter = (MyFragmentPagerAdapter) pager.getAdapter();
		assertEquals(5, adapter.getCount());
		Class<?>[] pages = {CounterFragment.class, VeggieFragment.class, BabyFragment.class,
				ShareFragment.class, UpgradeFragment.class};
		for (int i = 0; i < pages.length; i++) {
			assertEquals(pages[i], adapter.getItem(i).getClass());
		}
		assertEquals(0, pager.getCurrentItem());
		assertTrue(App.text(activity, R.id.up_weeks_timer_text).startsWith("Weeks:"));
		assertTrue(App.text(activity, R.id.down_weeks_timer_text).startsWith("Weeks:"));
		// what the first page shows, for the README's start command
		StringBuilder page = new StringBuilder("First page:");
		for (int id : new int[] {R.id.momLabelTextView, R.id.up_weeks_timer_text, R.id.up_days_timer_text,
				R.id.up_hours_timer_text, R.id.up_minutes_timer_text, R.id.babyLabelTextView,
				R.id.down_weeks_timer_text, R.id.down_days_timer_text, R.id.down_hours_timer_text,
				R.id.down_minutes_timer_text}) {
			// Newlines inside each counter text become spaces, so "Weeks:\n9" prints as [Weeks:
			// 9].
			page.append(" [").append(App.text(activity, id).replace('\n', ' ')).append(']');
		}
		System.out.println(page);
	}
}
