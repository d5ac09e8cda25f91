/*
 * Tests of the counter page and of the settings screen that feeds it. Each test clears the app's
 * preferences, seeds what it needs, starts MainActivity through App, and checks the texts,
 * pictures, colours and stored preferences. Time-dependent expectations are recomputed from the
 * same due date and the current time with whole-unit division. Settings travel through
 * InputActivity's result, which App.returnFrom hands back to the activity that opened it.
 */
package com.caltetra.pregnancytimer;

import static com.caltetra.pregnancytimer.App.DAY;
import static com.caltetra.pregnancytimer.App.WEEK;
import static com.caltetra.pregnancytimer.App.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CounterPageTest {

	private SharedPreferences prefs;

	@Before
	public void clearPreferences() {
		prefs = App.prefs();
		// commit() writes synchronously, so the clean state is in place before any activity reads
		// it.
		prefs.edit().clear().commit();
	}

	@Test
	public void countersRunFromFortyWeeksBeforeTheDueDateAndUntilIt() {
		Calendar due = App.daysFromToday(70);
		prefs.edit().putString("date", App.stored(due)).commit();
		MainActivity activity = App.start();

		// With the due date at midnight 70 days ahead, left is just under 70 days: left / WEEK is
		// 9, and left / DAY % 7 is 69 % 7 = 6. The up counters measure from 280 days, forty weeks,
		// before the due date, so since is just over 210 days: 30 weeks and 0 days.
		long left = due.getTimeInMillis() - System.currentTimeMillis();
		long since = 280 * DAY - left;
		assertEquals("Weeks:\n" + since / WEEK, text(activity, R.id.up_weeks_timer_text));
		assertEquals("Days:\n" + since / DAY % 7, text(activity, R.id.up_days_timer_text));
		assertEquals("Weeks:\n" + left / WEEK, text(activity, R.id.down_weeks_timer_text));
		assertEquals("Days:\n" + left / DAY % 7, text(activity, R.id.down_days_timer_text));

		// refreshed every half second
		((TextView) activity.findViewById(R.id.down_weeks_timer_text)).setText("");
		// The text was blanked, so seeing it again after half a second of looper time shows that
		// the refresh posted itself again.
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		assertEquals("Weeks:\n" + left / WEEK, text(activity, R.id.down_weeks_timer_text));
	}

	@Test
	public void aPassedDueDateLeavesNothingUntilIt() {
		prefs.edit().putString("date", App.stored(App.daysFromToday(-10))).commit();
		MainActivity activity = App.start();
		// Ten days past due gives a negative remainder; the page shows zeros and hands on 0 rather
		// than a negative count.
		assertEquals("Weeks:\n0", text(activity, R.id.down_weeks_timer_text));
		assertEquals("Days:\n0", text(activity, R.id.down_days_timer_text));
		assertEquals(0, MainActivity.daysToGo);
	}

	@Test
	public void countersStopWhenTheirPageGoesAndRunAgainWhenItComesBack() {
		MainActivity activity = App.start();
		CounterFragment counter = null;
		// The pager's fragments are searched for the counter page; its handler and runnable fields
		// can be reached directly because the test is in the same package.
		for (Fragment page : activity.getSupportFragmentManager().getFragments()) {
			if (page instanceof CounterFragment) counter = (CounterFragment) page;
		}
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		// Jumping to page 2 without animation takes the counter page off screen, and idling lets
		// the pager finish that change before the pending refresh is checked.
		pager.setCurrentItem(2, false);
		ShadowLooper.idleMainLooper();
		assertFalse(counter.timerHandler.hasCallbacks(counter.timerRunnable));
		pager.setCurrentItem(0, false);
		ShadowLooper.idleMainLooper();
		assertTrue(counter.timerHandler.hasCallbacks(counter.timerRunnable));
	}

	@Test
	public void settingsChosenShowOnThePageAndAreKept() {
		MainActivity activity = App.start();
		InputActivity input = App.openSettings(activity);
		assertEquals(InputActivity.class.getName(), input.getIntent().getComponent().getClassName());

		input.findViewById(R.id.noRadioButton).performClick();
		// each name dialog opened a second time
		App.type(input.findViewById(R.id.momNameButton), "Jo");
		App.type(input.findViewById(R.id.momNameButton), "Jane");
		Calendar due = App.daysFromToday(100);
		App.pickDate(input.findViewById(R.id.dueDateButton), due);
		input.findViewById(R.id.yesNameRadioButton).performClick();
		App.type(input.findViewById(R.id.babyNameButton), "Al");
		App.type(input.findViewById(R.id.babyNameButton), "Ann");
		// Gender list item 1 is expected to store "girl" and background item 0 to store "toy", as
		// checked below.
		App.choose(input.findViewById(R.id.genderInfoButton), 1);
		App.choose(input.findViewById(R.id.backgroundButton), 0);
		// Swatch 8 is the first colour of the palette's third row and swatch 4 the first of its
		// second; pickColor returns the colour each shows, so the asserts need not repeat the
		// table.
		int background = App.pickColor(input.findViewById(R.id.textBoxButton), 8);
		int textColor = App.pickColor(input.findViewById(R.id.textColorButton), 4);
		input.findViewById(R.id.doneButton).performClick();
		assertTrue(input.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(input).getResultCode());
		Intent result = shadowOf(input).getResultIntent();
		assertEquals(Integer.toString(textColor), result.getStringExtra(InputActivity.EXTRA_TEXT_COLOR));

		App.returnFrom(input, activity);
		assertEquals("How far along is Jane?", text(activity, R.id.momLabelTextView));
		assertEquals("Time until Ann arrives", text(activity, R.id.babyLabelTextView));
		ImageView gender = (ImageView) activity.findViewById(R.id.genderImageView);
		assertEquals(R.drawable.baby_girl, App.resourceOf(gender.getDrawable()));
		assertEquals(R.drawable.toy_background, App.resourceOf(activity.findViewById(R.id.background).getBackground()));
		TextView down = (TextView) activity.findViewById(R.id.down_weeks_timer_text);
		assertEquals(textColor, down.getCurrentTextColor());
		long left = due.getTimeInMillis() - System.currentTimeMillis();
		// Half a second of looper time lets a refresh apply the new due date, 100 days out: just
		// under 100 days is 14 whole weeks.
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		assertEquals("Weeks:\n" + left / WEEK, down.getText().toString());

		// The mom's name is stored as "is Jane", matching the label "How far along is Jane?";
		// colours are stored as the decimal string of the colour int.
		assertEquals("is Jane", prefs.getString("mom", null));
		assertEquals(App.stored(due), prefs.getString("date", null));
		assertEquals("Ann", prefs.getString("baby", null));
		assertEquals("girl", prefs.getString("gender", null));
		assertEquals("toy", prefs.getString("background", null));
		assertEquals(Integer.toString(background), prefs.getString("color", null));
		assertEquals(Integer.toString(textColor), prefs.getString("text_color", null));

		// the next start shows the same
		MainActivity again = App.start();
		assertEquals("How far along is Jane?", text(again, R.id.momLabelTextView));
		assertEquals(textColor, ((TextView) again.findViewById(R.id.momLabelTextView)).getCurrentTextColor());
	}

	@Test
	public void hiddenBannerClearsTheGenderPicture() {
		prefs.edit().putString("gender", "boy").commit();
		MainActivity activity = App.start();
		ImageView gender = (ImageView) activity.findViewById(R.id.genderImageView);
		assertEquals(R.drawable.baby_boy, App.resourceOf(gender.getDrawable()));

		InputActivity input = App.openSettings(activity);
		App.choose(input.findViewById(R.id.showHideButton), 1);
		App.returnFrom(input, activity);
		// Hiding leaves the picture as a BitmapDrawable with no bitmap, rather than removing the
		// drawable.
		assertNull(((BitmapDrawable) gender.getDrawable()).getBitmap());
		assertEquals("hide", prefs.getString("hide", null));
	}

	@Test
	public void aDueDateOfTodayIsNotSent() {
		// Built without a launch intent, so the screen runs on its own; picking a date sets the
		// result even before Done.
		InputActivity input = Robolectric.buildActivity(InputActivity.class).setup().get();
		Calendar today = App.daysFromToday(0);
		App.pickDate(input.findViewById(R.id.dueDateButton), today);
		Intent result = shadowOf(input).getResultIntent();
		// Today's date is left out of the result, yet the day of the month still comes back, as a
		// string.
		assertFalse(result.hasExtra(InputActivity.EXTRA_DATE));
		assertEquals(Integer.toString(today.get(Calendar.DAY_OF_MONTH)), result.getStringExtra(InputActivity.EXTRA_DAY));
	}

	@Test
	public void resetClearsThePreferencesAndThePage() {
		// A drag offset, mom_x, is seeded too, to show that reset clears int values as well as
		// strings.
		prefs.edit().putString("gender", "boy").putString("background", "plane").putInt("mom_x", 5).commit();
		MainActivity activity = App.start();
		InputActivity input = App.openSettings(activity);
		input.findViewById(R.id.resetButton).performClick();

		assertTrue(prefs.getAll().isEmpty());
		assertTrue(input.isFinishing());
		App.returnFrom(input, activity);
		ImageView gender = (ImageView) activity.findViewById(R.id.genderImageView);
		assertEquals(R.drawable.click_calendar, App.resourceOf(gender.getDrawable()));
		assertNull(activity.findViewById(R.id.background).getBackground());
	}

	@Test
	public void draggedLabelAndPictureKeepTheirPlaceOnTheNextStart() {
		MainActivity activity = App.start();
		View mom = activity.findViewById(R.id.momLayout);
		int margin = ((LinearLayout.LayoutParams) mom.getLayoutParams()).leftMargin;
		long now = SystemClock.uptimeMillis();
		// A press at (10, 10) and a move to (40, 30) drag by 30 across and 20 down, so the left
		// margin grows by 30 and the saved offset is (30, 20).
		mom.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		mom.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 40, 30, 0));
		assertEquals(margin + 30, ((LinearLayout.LayoutParams) mom.getLayoutParams()).leftMargin);
		assertEquals(30, prefs.getInt("mom_x", 0));
		assertEquals(20, prefs.getInt("mom_y", 0));

		View gender = activity.findViewById(R.id.genderImageView);
		int genderMargin = ((LinearLayout.LayoutParams) gender.getLayoutParams()).leftMargin;
		gender.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		gender.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 40, 30, 0));

		// A fresh start reads the saved offsets and applies them to the views' margins.
		MainActivity again = App.start();
		View moved = again.findViewById(R.id.momLayout);
		assertEquals(margin + 30, ((LinearLayout.LayoutParams) moved.getLayoutParams()).leftMargin);
		assertEquals(20, ((LinearLayout.LayoutParams) moved.getLayoutParams()).topMargin);
		// the picture's own layout margin is counted once
		LinearLayout.LayoutParams picture = (LinearLayout.LayoutParams) again.findViewById(R.id.genderImageView).getLayoutParams();
		assertEquals(genderMargin + 30, picture.leftMargin);
		assertEquals(genderMargin - 30, picture.rightMargin);
	}
}
