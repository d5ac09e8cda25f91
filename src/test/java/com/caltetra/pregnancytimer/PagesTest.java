/*
 * Checks the four pages after the counter page, and BumpFragment, with a due date 70 days ahead
 * stored before every test. showPage starts the app, jumps the pager to one page and idles the
 * main looper, so that page's view exists before its texts, pictures and buttons are read. Started
 * intents are read from Robolectric's record rather than launched.
 */
package com.caltetra.pregnancytimer;

import static com.caltetra.pregnancytimer.App.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class PagesTest {

	/**
	 * JUnit makes a new instance for each test, so this date is recomputed per test and matches
	 * what storeDueDate writes.
	 */
	private final Calendar due = App.daysFromToday(70);

	@Before
	public void storeDueDate() {
		// Clearing and storing in one commit leaves only the due date for each test to build on.
		App.prefs().edit().clear().putString("date", App.stored(due)).commit();
	}

	private MainActivity showPage(int page) {
		MainActivity activity = App.start();
		((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(page, false);
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	@Test
	public void veggiePageShowsThePregnancyWeekAndItsProduce() {
		App.prefs().edit().putString("color", "-256").putString("text_color", "-16776961").commit();
		MainActivity activity = showPage(1);
		// 70 days before the due date is just over 210 of the 280 days, so week 30, and the page
		// shows that week's produce.
		assertEquals("Week 30: the baby is the size of", text(activity, R.id.veggieWeekTextView));
		assertEquals("Eggplant", text(activity, R.id.veggieTextView));
		ImageView picture = (ImageView) activity.findViewById(R.id.veggieImageView);
		assertEquals(R.drawable.week_30_eggplant, App.resourceOf(picture.getDrawable()));
		TextView week = (TextView) activity.findViewById(R.id.veggieWeekTextView);
		// Colours are stored as decimal strings of the colour int; the text colour goes to the
		// week text and the box colour to its background.
		assertEquals(-16776961, week.getCurrentTextColor());
		assertEquals(-256, ((ColorDrawable) week.getBackground()).getColor());
	}

	@Test
	public void babyPageShowsThePregnancyMonth() {
		App.prefs().edit().putString("text_color", "-16776961").commit();
		MainActivity activity = showPage(2);
		// Just over 210 days along falls in the seventh month.
		assertEquals("You're in the Seventh Month", text(activity, R.id.babyWeekTextView));
		ImageView picture = (ImageView) activity.findViewById(R.id.babyImageView);
		assertEquals(R.drawable.seventh_month, App.resourceOf(picture.getDrawable()));
		assertEquals(-16776961, ((TextView) activity.findViewById(R.id.babyTextView)).getCurrentTextColor());
	}

	@Test
	public void sharePageSharesTheDaysToGoAndTheBabysName() {
		App.prefs().edit().putString("baby", "Ann").commit();
		MainActivity activity = showPage(3);
		// Just under 70 days are left, so this is 69; the counter page is expected to have handed
		// that number and the name to MainActivity.
		long daysToGo = (due.getTimeInMillis() - System.currentTimeMillis()) / App.DAY;
		activity.findViewById(R.id.shareButton).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/plain", share.getType());
		assertEquals("Only " + daysToGo + " days to go until Ann is due!", share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void upgradePageOpensTheStoreListing() {
		MainActivity activity = showPage(4);
		activity.findViewById(R.id.upgradeButton).performClick();
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.caltetra.pregnancytimer", store.getDataString());
	}

	@Test
	public void bumpFragmentShowsItsLayout() {
		MainActivity activity = App.start();
		BumpFragment bump = new BumpFragment();
		// commitNow adds the fragment at once, so its view can be read on the next line.
		activity.getSupportFragmentManager().beginTransaction().add(R.id.background, bump).commitNow();
		TextView label = (TextView) ((ViewGroup) bump.getView()).getChildAt(0);
		assertEquals("Baby Bump", label.getText().toString());
		assertTrue(label.isShown());
	}
}
