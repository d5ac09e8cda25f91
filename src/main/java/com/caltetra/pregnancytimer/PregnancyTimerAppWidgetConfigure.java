/*
 * Collects a due date, a weeks-or-days choice, a background color and a text color for one widget
 * instance, draws that widget once, and returns its id to the host. onCreate reads the widget id,
 * wires every picker button and clears the shared preferences. Each picker writes straight into
 * static fields of PregnancyTimerAppWidgetProvider, so those fields are the state shared between
 * this screen and the provider. The OK handler repeats the provider's countdown and background
 * logic for this id, saves the nonzero settings, sets RESULT_OK and finishes; backing out leaves
 * RESULT_CANCELED.
 */
package com.caltetra.pregnancytimer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RemoteViews;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * The configuration screen for the {@link PregnancyTimerAppWidgetProvider
 * PregnancyTimerAppWidgetProvider} AppWidget.
 */
public class PregnancyTimerAppWidgetConfigure extends Activity {
    /**
     * Stays INVALID_APPWIDGET_ID unless the launching intent carries EXTRA_APPWIDGET_ID; the OK
     * handler updates and returns whatever value is here.
     */
    int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    public static final String EXTRA_DATE = "com.caltetra.android.pregnancytimer.date";
    Button configOkButton;
    Button textColorButton, backgroundColorButton, dueDateButton,
            displaySettingsButton;
    String dueDate, timeToGo;
    Button loadAppButton;
    private AlertDialog displayDialog;
    private AlertDialog colorDialog;
    private int dueYear, dueMonth, dueDay;
    /**
     * Parses the unpadded "month.day.year" strings built in PickDate; MM and dd also accept
     * one-digit fields when parsing, so month 3, day 7 gives "3.7." plus the year.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("MM.dd.yyyy");
    private long unitsToGo;
    /**
     * Captured when the activity object is built; Calendar.MONTH is zero-based, which matches what
     * DatePickerDialog expects, so the picker opens on today.
     */
    Calendar c = Calendar.getInstance();
    int currentYear = c.get(Calendar.YEAR);
    int currentMonth = c.get(Calendar.MONTH);
    int currentDay = c.get(Calendar.DAY_OF_MONTH);
    Intent resultValue = new Intent();
    private DatePickerDialog dialog = null;
    private ColorPickerDialog textColorDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.config);
        configOkButton = (Button) findViewById(R.id.okconfig);

        configOkButton.setOnClickListener(configOkButtonOnClickListener);
        // Setting the canceled result first means any exit other than the OK button reports
        // RESULT_CANCELED to the widget host.
        setResult(RESULT_CANCELED);
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        dueDateButton = (Button) findViewById(R.id.dueDateButton);
        dueDateButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog = new DatePickerDialog(v.getContext(),
                        new PickDate(), currentYear, currentMonth, currentDay);
                dialog.show();
            }
        });
        displaySettingsButton = (Button) findViewById(R.id.displaySettingsButton);
        displaySettingsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Passing -1 as the checked index leaves no item preselected, so the first tap on
                // an item both chooses and closes the dialog.
                final CharSequence[] items = { " Weeks ", " Days " };
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        PregnancyTimerAppWidgetConfigure.this);
                builder.setTitle("Countdown in Weeks or Days?");
                builder.setSingleChoiceItems(items, -1,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int item) {
                                switch (item) {
                                case 0:
                                    // 1 means weeks and 2 means days; 0 stays "not chosen", which
                                    // the countdown code treats as days and the OK handler does
                                    // not save.
                                    PregnancyTimerAppWidgetProvider.displayWeeks = 1;
                                    displaySettingsButton.setText("Weeks");
                                    break;
                                case 1:
                                    PregnancyTimerAppWidgetProvider.displayWeeks = 2;
                                    displaySettingsButton.setText("Days");
                                    break;
                                default:
                                    break;
                                }
                                // displayDialog is assigned a few lines below, before show(), so
                                // it already refers to this dialog when an item is tapped.
                                displayDialog.dismiss();
                            }
                        });
                displayDialog = builder.create();
                displayDialog.show();
            }
        });
        backgroundColorButton = (Button) findViewById(R.id.backgroundColorButton);
        backgroundColorButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final CharSequence[] items = { " Blue ", " Green ", " Teal ",
                        " Red ", "Yellow ", " Pink ", " Purple " };
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        PregnancyTimerAppWidgetConfigure.this);
                builder.setTitle("Pick a background color");
                builder.setSingleChoiceItems(items, -1,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int item) {
                                // List index i is stored as backgroundColor i + 1, so Blue through
                                // Purple become 1 through 7, the same codes the drawable switches
                                // read; 0 is left for "unset", which draws teal.
                                switch (item) {
                                case 0:
                                    PregnancyTimerAppWidgetProvider.backgroundColor = 1;
                                    backgroundColorButton.setText("Blue");
                                    break;
                                case 1:
                                    PregnancyTimerAppWidgetProvider.backgroundColor = 2;
                                    backgroundColorButton.setText("Green");
                                    break;
                                case 2:
                                    PregnancyTimerAppWidgetProvider.backgroundColor = 3;
                                    backgroundColorButton.setText("Teal");
                                    break;
                                case 3:
                                    PregnancyTimerAppWidgetProvider.backgroundColor = 4;
                                    backgroundColorButton.setText("Red");
                                    break;
                                case 4:
                                    PregnancyTimerAppWidgetProvider.backgroundColor = 5;
                                    backgroundColorButton.setText("Yellow");
                                    break;
                                case 5:
                                    PregnancyTimerAppWidgetProvider.backgroundColor = 6;
                                    backgroundColorButton.setText("Pink");
                                    break;
                                case 6:
                                    PregnancyTimerAppWidgetProvider.backgroundColor = 7;
                                    backgroundColorButton.setText("Purple");
                                    break;
                                default:
                                    break;
                                }
                                colorDialog.dismiss();
                            }
                        });
                colorDialog = builder.create();
                colorDialog.show();
            }
        });
        textColorButton = (Button) findViewById(R.id.textColorButton);
        textColorButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                textColorDialog = new ColorPickerDialog(v.getContext(),
                        new ColorPickerDialog.OnColorChangedListener() {
                            // The chosen ARGB int goes straight into the provider's textColor and
                            // is also painted on the button as a preview.
                            public void colorChanged(String key, int color) {
                                PregnancyTimerAppWidgetProvider.textColor = color;
                                textColorButton.setBackgroundColor(color);
                            }
                        }, "dummy", 0, currentDay);
                textColorDialog.setTitle("Select the Text Color");
                textColorDialog.show();
            }
        });
        loadAppButton = (Button) findViewById(R.id.loadAppButton);
        loadAppButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(PregnancyTimerAppWidgetConfigure.this,
                        MainActivity.class);
                startActivity(i);
            }
        });
        // PregnancyTimerAppWidgetProvider.prefs is only assigned in updateWidgetContent, so that
        // must have run in this process before this line. Clearing removes every saved setting
        // each time this screen opens, while the provider's static fields keep whatever they held
        // in memory.
        SharedPreferences.Editor edt = PregnancyTimerAppWidgetProvider.prefs
                .edit();
        edt.clear().commit();
    }

    /**
     * Turns the picked date into epoch milliseconds at local midnight and stores them in the
     * provider's dueTime.
     */
    private class PickDate implements DatePickerDialog.OnDateSetListener {

        public void onDateSet(DatePicker datePickerView, int year,
                int monthOfYear, int dayOfMonth) {
            dueYear = datePickerView.getYear();
            // DatePicker months are zero-based, so 1 is added to get the 1–12 month the "MM"
            // pattern expects.
            dueMonth = datePickerView.getMonth() + 1;
            dueDay = datePickerView.getDayOfMonth();
            dueDate = dueMonth + "." + dueDay + "." + dueYear;
            try {
                Date duDate = sdf.parse(dueDate);
                // On a ParseException the catch is empty, so dueTime keeps its earlier value.
                PregnancyTimerAppWidgetProvider.dueTime = duDate.getTime();
            } catch (ParseException e) {
            }
        }
    }

    private View.OnClickListener configOkButtonOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            final Context context = PregnancyTimerAppWidgetConfigure.this;

            AppWidgetManager appWidgetManager = AppWidgetManager
                    .getInstance(context);
            // Clamped at 0 so a due date in the past shows 0 rather than a negative count.
            long ddiff = Math.max(0, PregnancyTimerAppWidgetProvider.dueTime
                    - System.currentTimeMillis());
            if (PregnancyTimerAppWidgetProvider.displayWeeks == 1) {
                // 1000*60*60*24*7 is 604,800,000, which still fits in an int; integer division
                // truncates, so 20 days (1,728,000,000 ms) shows 2 weeks, and % 52 wraps larger
                // counts, so 60 weeks shows 8.
                unitsToGo = (ddiff / (1000 * 60 * 60 * 24 * 7)) % 52;
                timeToGo = unitsToGo + "\n" + "Weeks" + "\n" + "To Go!";
            } else {
                // Any displayWeeks other than 1, including the unset 0, counts days; % 365 wraps,
                // so 400 days shows 35.
                unitsToGo = (ddiff / (1000 * 60 * 60 * 24)) % 365;
                timeToGo = unitsToGo + "\n" + "Days" + "\n" + "To Go!";
            }
            RemoteViews views = new RemoteViews(context.getPackageName(),
                    R.layout.pregnancy_timer_appwidget);
            views.setTextViewText(
                    R.id.down_weeks_widget_text,
                    timeToGo);

            // Same code-to-drawable mapping as in the provider; 0 and any unknown code fall to
            // teal.
            switch (PregnancyTimerAppWidgetProvider.backgroundColor) {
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
                    PregnancyTimerAppWidgetProvider.textColor);
            // Only this activity's widget id is redrawn here; other instances change on the
            // provider's next update.
            appWidgetManager.updateAppWidget(mAppWidgetId, views);
            SharedPreferences.Editor edt = PregnancyTimerAppWidgetProvider.prefs
                    .edit();
            // Zero values stand for "unset" and are skipped, so a field the user never chose is
            // left out of the just-cleared preferences.
            if (PregnancyTimerAppWidgetProvider.dueTime != 0) {
                edt.putLong(PregnancyTimerAppWidgetProvider.DUE_TIME_KEY,
                        PregnancyTimerAppWidgetProvider.dueTime).commit();
            }
            if (PregnancyTimerAppWidgetProvider.displayWeeks != 0) {
                edt.putInt(PregnancyTimerAppWidgetProvider.DISPLAY_WEEKS_KEY,
                        PregnancyTimerAppWidgetProvider.displayWeeks).commit();
            }
            if (PregnancyTimerAppWidgetProvider.backgroundColor != 0) {
                edt.putInt(
                        PregnancyTimerAppWidgetProvider.BACKGROUND_COLOR_KEY,
                        PregnancyTimerAppWidgetProvider.backgroundColor)
                        .commit();
            }
            // The host expects the same widget id back in the RESULT_OK intent to accept the
            // configuration.
            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    mAppWidgetId);
            setResult(RESULT_OK, resultValue);
            finish();
        }
    };

}
