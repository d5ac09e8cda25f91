/*
 * Tests of the home-screen widget. placeWidget makes Robolectric's widget manager host a widget
 * from PregnancyTimerAppWidgetProvider, and each test drives PregnancyTimerAppWidgetConfigure with
 * that widget's id. After Ok, the widget's view is read back from the host to check its count
 * text, text colour and background. update() replays the home screen's broadcast to show that the
 * settings persist beyond the configure screen.
 */
package com.caltetra.pregnancytimer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

	private ShadowAppWidgetManager host;
	private int widgetId;

	/** The home screen places the widget: the provider updates it, then its configure screen opens. */
	@Before
	public void placeWidget() {
		host = shadowOf(AppWidgetManager.getInstance(App.context()));
		// The returned id is what the configure screen and the broadcasts use to reach this
		// widget.
		widgetId = host.createWidget(PregnancyTimerAppWidgetProvider.class, R.layout.pregnancy_timer_appwidget);
	}

	private PregnancyTimerAppWidgetConfigure configure() {
		Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
				.setClass(App.context(), PregnancyTimerAppWidgetConfigure.class)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		return Robolectric.buildActivity(PregnancyTimerAppWidgetConfigure.class, intent).setup().get();
	}

	/** Opens the configure screen with a due date and Weeks (0) or Days (1) chosen. */
	private PregnancyTimerAppWidgetConfigure configure(Calendar due, int weeksOrDays) {
		PregnancyTimerAppWidgetConfigure screen = configure();
		App.pickDate(screen.findViewById(R.id.dueDateButton), due);
		App.choose(screen.findViewById(R.id.displaySettingsButton), weeksOrDays);
		return screen;
	}

	private TextView widgetText() {
		return (TextView) host.getViewFor(widgetId).findViewById(R.id.down_weeks_widget_text);
	}

	/** The home screen's update broadcast. */
	private void update() {
		App.context().sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
				.setClass(App.context(), PregnancyTimerAppWidgetProvider.class)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {widgetId}));
		// Idling runs the provider's handling of the broadcast before the widget is read.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void assertWidgetShows(String text, int background, int textColor) {
		assertEquals(text, widgetText().getText().toString());
		assertEquals(textColor, widgetText().getCurrentTextColor());
		// The background is compared by the drawable resource it was created from.
		assertEquals(background, App.resourceOf(host.getViewFor(widgetId).findViewById(R.id.widgetLayout).getBackground()));
	}

	@Test
	public void configuredWidgetShowsWeeksToGoInItsColours() {
		Calendar due = App.daysFromToday(71);
		PregnancyTimerAppWidgetConfigure screen = configure(due, 0);
		// Background list item 0 is expected to give the widget_blue drawable.
		App.choose(screen.findViewById(R.id.backgroundColorButton), 0);
		int textColor = App.pickColor(screen.findViewById(R.id.textColorButton), 4);
		// The picked colour is held in the provider's static textColor as soon as it is picked,
		// before Ok.
		assertEquals(textColor, PregnancyTimerAppWidgetProvider.textColor);
		// Just under 71 days left is 10 whole weeks, so the widget should read "10\nWeeks\nTo
		// Go!".
		long weeks = (due.getTimeInMillis() - System.currentTimeMillis()) / App.WEEK;
		screen.findViewById(R.id.okconfig).performClick();

		assertWidgetShows(weeks + "\nWeeks\nTo Go!", R.drawable.widget_blue, textColor);
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		// The result carries the widget id back, as the home screen needs in order to keep a
		// configured widget.
		assertEquals(widgetId, shadowOf(screen).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));

		// a later update from the home screen keeps the settings
		update();
		assertWidgetShows(weeks + "\nWeeks\nTo Go!", R.drawable.widget_blue, textColor);
	}

	@Test
	public void daysChosenCountsDays() {
		Calendar due = App.daysFromToday(30);
		PregnancyTimerAppWidgetConfigure screen = configure(due, 1);
		// Just under 30 days left gives 29.
		long days = (due.getTimeInMillis() - System.currentTimeMillis()) / App.DAY;
		screen.findViewById(R.id.okconfig).performClick();
		assertEquals(days + "\nDays\nTo Go!", widgetText().getText().toString());
	}

	@Test
	public void aPassedDueDateLeavesNothingToGo() {
		configure(App.daysFromToday(-10), 1).findViewById(R.id.okconfig).performClick();
		// A due date ten days past shows 0, both right after Ok and after a later update.
		assertEquals("0\nDays\nTo Go!", widgetText().getText().toString());
		update();
		assertEquals("0\nDays\nTo Go!", widgetText().getText().toString());
	}

	@Test
	public void tapOnTheWidgetOpensItsConfigureScreen() {
		// Clicking the widget's root layout is expected to open the configure screen for this same
		// widget id.
		host.getViewFor(widgetId).findViewById(R.id.widgetLayout).performClick();
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(PregnancyTimerAppWidgetConfigure.class.getName(), opened.getComponent().getClassName());
		assertEquals(widgetId, opened.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
	}

	@Test
	public void openAppButtonStartsTheApp() {
		PregnancyTimerAppWidgetConfigure screen = configure();
		// Robolectric records the started activity instead of launching it, so the intent is read
		// from the screen's shadow.
		screen.findViewById(R.id.loadAppButton).performClick();
		assertEquals(MainActivity.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}
}
