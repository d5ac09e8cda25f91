/*
 * Test helpers that drive the app through Robolectric: they start activities, seed and read the
 * app's shared preferences, and work the dialogs that buttons open by taking the most recent
 * dialog Robolectric recorded. Helpers that confirm a dialog then idle the main looper, so work
 * posted by the click has run before the test checks anything. Some helpers depend on the
 * structure of particular dialogs, such as the colour picker's four-column grid.
 */
package com.caltetra.pregnancytimer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/** What the tests do as a user would: start the app, pick from its dialogs. */
final class App {

	/**
	 * Milliseconds in a day, 86,400,000; WEEK is therefore 604,800,000.
	 */
	static final long DAY = 24 * 60 * 60 * 1000L;
	static final long WEEK = 7 * DAY;

	static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	static SharedPreferences prefs() {
		// This is the preferences file the app reads, so values written here before start() are
		// what the app loads.
		return context().getSharedPreferences("com.caltetra.pregnancytimer", Context.MODE_PRIVATE);
	}

	/** Starts the app from its launcher entry. */
	static MainActivity start() {
		return Robolectric.buildActivity(MainActivity.class,
				context().getPackageManager().getLaunchIntentForPackage(context().getPackageName()))
				.setup().get();
	}

	/** Local midnight, the given number of days from today. */
	static Calendar daysFromToday(int days) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		// The time of day is zeroed before the days are added, so the result sits exactly on a
		// midnight. Because now is later than today's midnight, a date 70 days ahead is just under
		// 70 days away, and whole-day division gives 69.
		c.add(Calendar.DAY_OF_MONTH, days);
		return c;
	}

	/** The date as the app stores it. */
	static String stored(Calendar c) {
		// Calendar.MONTH counts from 0, hence the + 1; month index 2 and day 5 give "3.5."
		// followed by the year.
		return (c.get(Calendar.MONTH) + 1) + "." + c.get(Calendar.DAY_OF_MONTH) + "." + c.get(Calendar.YEAR);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static int resourceOf(Drawable drawable) {
		return shadowOf(drawable).getCreatedFromResId();
	}

	/** Taps the button, then the item of the list it opens. */
	static void choose(View button, int item) {
		button.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	/** Taps the button, types into the dialog it opens and presses its Ok. */
	static void type(View button, String text) {
		button.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((TextView) shadowOf(dialog).getView()).setText(text);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void pickDate(View button, Calendar date) {
		button.performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog takes a zero-based month, the same as Calendar.MONTH, so no adjustment
		// is made.
		dialog.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
		dialog.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the settings screen from the counter page's menu. */
	static InputActivity openSettings(MainActivity activity) {
		shadowOf(activity).clickMenuItem(R.id.action_setup);
		// The menu action starts InputActivity for a result. Robolectric only records that start,
		// so its intent is used here to build the activity.
		Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(InputActivity.class, started).setup().get();
	}

	/** Hands what the settings screen set back to the page that opened it. */
	static void returnFrom(InputActivity input, MainActivity activity) {
		shadowOf(activity).receiveResult(input.getIntent(), shadowOf(input).getResultCode(),
				shadowOf(input).getResultIntent());
	}

	/** Taps the button and the colour picker's swatch of that colour; returns what it shows. */
	static int pickColor(View button, int swatch) {
		button.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		ViewGroup palette = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		// Mirrors ColorPickerDialog's layout: the content's first child is the palette, whose
		// children are rows of four, so swatch 8 is row 2, column 0.
		ViewGroup row = (ViewGroup) palette.getChildAt(swatch / 4);
		View view = row.getChildAt(swatch % 4);
		view.performClick();
		return ((ColorDrawable) view.getBackground()).getColor();
	}
}
