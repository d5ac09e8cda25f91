/*
 * Draws the countdown widget: days or weeks left until the due date, on a chosen background with a
 * chosen text color, and tapping it opens the configuration screen. Settings live in static fields
 * shared with the configuration activity and are persisted in default shared preferences. Both
 * onReceive and onUpdate send each id to updateWidgetContent, which loads nonzero preferences over
 * the statics, builds the views and writes the statics back.
 */
package com.caltetra.pregnancytimer;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import java.text.SimpleDateFormat;

/**
 * Implementation of App Widget functionality.
 */
public class PregnancyTimerAppWidgetProvider extends AppWidgetProvider {
	/**
	 * Reassigned on every updateWidgetContent call; the configuration activity also edits
	 * preferences through this field.
	 */
	protected static SharedPreferences prefs;
	protected static final String DUE_TIME_KEY = "dueTimeKey";
	protected static final String DISPLAY_WEEKS_KEY = "displayWeeksKey";
	protected static final String BACKGROUND_COLOR_KEY = "backgroundColorKey";
	protected static final String TEXT_COLOR_KEY = "textColorKey";
	/**
	 * 0 means "unset" for all three; displayWeeks uses 1 for weeks and 2 for days, and
	 * backgroundColor uses 1–7 for the drawables below.
	 */
	protected static int  displayWeeks = 0, backgroundColor = 0,
			textColor = 0;

	/**
	 * Epoch milliseconds of the due date; 0 means no date has been picked.
	 */
	protected static long dueTime;
	static String timeToGo;
	private SimpleDateFormat sdf = new SimpleDateFormat("MM.dd.yyyy");
	private long unitsToGo;

	@Override
	public void onReceive(Context context, Intent intent) {
		// super dispatches by action to onUpdate and the other callbacks; the loop after it
		// redraws every instance of this provider whatever the action was, so an update broadcast
		// draws each widget twice.
		super.onReceive(context, intent);
		AppWidgetManager appWidgetManager = AppWidgetManager
				.getInstance(context);
		ComponentName thisAppWidget = new ComponentName(
				context.getPackageName(), PregnancyTimerAppWidgetProvider.class.getName());
		int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget);
		for (int i = 0; i < appWidgetIds.length; i++) {
			updateWidgetContent(context, appWidgetManager, appWidgetIds[i]);
		}
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		for (int i = 0; i < appWidgetIds.length; i++) {
			updateWidgetContent(context, appWidgetManager, appWidgetIds[i]);
		}
	}

	public void updateWidgetContent(Context context,
			AppWidgetManager appWidgetManager, int appWidgetId) {
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		long time = prefs.getLong(DUE_TIME_KEY, 0);	
        // Only a nonzero stored value replaces the static, so after the configuration screen
        // clears the preferences the in-memory choices still apply.
        if (time!=0) dueTime = time;
        
		int display = prefs.getInt(DISPLAY_WEEKS_KEY, 0);
        if (display!=0) displayWeeks = display;
        
		int background = prefs.getInt(BACKGROUND_COLOR_KEY, 0);
        if (background!=0) backgroundColor = background;
        
		int text =prefs.getInt(TEXT_COLOR_KEY, 0);
        // A text color of exactly 0 (transparent black) can't be told apart from "unset" and is
        // never loaded or saved.
        if (text!=0) textColor = text;
		
		// Time remaining until the due date, in weeks or days; 0 once it has passed
		long ddiff = Math.max(0, dueTime - System.currentTimeMillis());
		if (displayWeeks == 1) {
			unitsToGo = (ddiff / (1000 * 60 * 60 * 24 * 7)) % 52;
			timeToGo = unitsToGo + "\n" + "Weeks" + "\n" + "To Go!";
		} else {
			unitsToGo = (ddiff / (1000 * 60 * 60 * 24)) % 365;
			timeToGo = unitsToGo + "\n" + "Days" + "\n" + "To Go!";
		}
		RemoteViews views = new RemoteViews(context.getPackageName(),
				R.layout.pregnancy_timer_appwidget);
		views.setTextViewText(
				R.id.down_weeks_widget_text,
				timeToGo);
		switch (backgroundColor) {
		case 1:
			views.setInt(R.id.widgetLayout, "setBackgroundResource",
					R.drawable.widget_blue);
			break;
		case 2:
			views.setInt(R.id.widgetLayout, "setBackgroundResource",
					R.drawable.widget_green);
			break;
		case 3:
			views.setInt(R.id.widgetLayout, "setBackgroundResource",
					R.drawable.widget_teal);
			break;
		case 4:
			views.setInt(R.id.widgetLayout, "setBackgroundResource",
					R.drawable.widget_red);
			break;
		case 5:
			views.setInt(R.id.widgetLayout, "setBackgroundResource",
					R.drawable.widget_yellow);
			break;
		case 6:
			views.setInt(R.id.widgetLayout, "setBackgroundResource",
					R.drawable.widget_pink);
			break;
		case 7:
			views.setInt(R.id.widgetLayout, "setBackgroundResource",
					R.drawable.widget_purple);
			break;
		default:
			views.setInt(R.id.widgetLayout, "setBackgroundResource",
					R.drawable.widget_teal);
			break;
		}
		views.setTextColor(R.id.down_weeks_widget_text,
				textColor);

		Intent configIntent = new Intent(context,
				PregnancyTimerAppWidgetConfigure.class);
		configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Using the intent's own URI as its data makes the intent for each widget id distinct, so
		// PendingIntent.getActivity with the shared request code 0 keeps a separate pending intent
		// per widget instead of one shared entry.
		configIntent.setData(Uri.parse(configIntent.toUri(Intent.URI_INTENT_SCHEME)));
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				configIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.widgetLayout, pendingIntent);
		
		appWidgetManager.updateAppWidget(appWidgetId, views);
		SharedPreferences.Editor edt = prefs.edit();
        // Unlike the fields below, dueTime is written even when it is 0.
        edt.putLong(DUE_TIME_KEY,
                        dueTime)
                        .commit();
        if (displayWeeks != 0) {
	        edt.putInt(DISPLAY_WEEKS_KEY,
	                        displayWeeks)
	                        .commit();
        }
        if (backgroundColor != 0) {
	        edt.putInt(BACKGROUND_COLOR_KEY,
	                        backgroundColor)
	                        .commit();
        }
        if (textColor != 0) {
	        edt.putInt(TEXT_COLOR_KEY,
	                        textColor)
	                        .commit();
        }
	}

}
