/*
 * Shows a pregnancy's elapsed and remaining time in weeks, days, hours and minutes, on a screen
 * styled from choices the user makes in InputActivity. Those choices arrive as string extras in
 * onActivityResult. saveData writes them to SharedPreferences, and setter methods apply them to
 * the views. When the view is created, loadData replays the same setters from preferences, and the
 * instance-state Bundle replays them after that, so Bundle values win. setDate turns the due date
 * into dueTime and startTime, which a Runnable reposted every 500 ms reads to refresh both
 * counters until onDestroyView stops it. The gender image and both label layouts can be dragged;
 * their margins are saved per orientation and reapplied by loadData.
 */
package com.caltetra.pregnancytimer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ActionProvider;
import android.support.v4.view.MenuItemCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CounterFragment extends Fragment {

    // define temporary info strings
    private String date;
    /**
     * Set by setDate to the string it was asked to parse; date is the field that the preference,
     * Bundle and intent paths assign and persist.
     */
    private String dueDate;
    private String mom;
    private String baby;
    private String gender;
    /**
     * Read from preferences and the result intent and written to the Bundle, but no view in this
     * fragment displays it.
     */
    private String day;
    /**
     * Starts as "false", which is neither "hide" nor "show": setHideImage ignores it and
     * setGender's check fails, so the image shows until a real value is loaded. setGender calls
     * equals on this field, and every path assigns it only after a null check.
     */
    private String hide = "false";
    private String background;
    /**
     * Scratch for the formatted label text in setMomName and setBabyName; each call overwrites it.
     */
    private String name;
    /**
     * Scratch that holds each extra or preference for its null test; after the test the value is
     * read again into its own field.
     */
    private String nullChecker;
    /**
     * Background and text colours kept as decimal strings of ARGB ints. Each use passes them
     * through Integer.parseInt, so a non-numeric string throws NumberFormatException. Opaque
     * colours are negative ints, which parseInt accepts with the leading minus.
     */
    private String color;
    private String textColor;
    private Drawable genderDrawable;
    private Drawable backgroundDrawable;
    /**
     * Epoch milliseconds where the up counter starts and the down counter ends. setDate sets both,
     * and timerRunnable reads them on every tick; both stay 0 until a date parses.
     */
    private long startTime;
    private long dueTime;
    /**
     * Scratch margins used only by loadData; the touch listeners declare local variables of the
     * same names instead.
     */
    private int left, top, right, bottom;

    /**
     * These strings key both the preferences file and the instance-state Bundle. The coordinate
     * keys that follow are used only in preferences, with separate portrait and landscape keys so
     * each orientation keeps its own arrangement.
     */
    private final String KEY_GENDER = "gender";
    private final String KEY_MOM = "mom";
    private final String KEY_BABY = "baby";
    private final String KEY_DATE = "date";
    private final String KEY_DAY = "day";
    private final String KEY_BACKGROUND = "background";
    private final String KEY_HIDE = "hide";
    private final String KEY_COLOR = "color";
    private final String KEY_TEXT_COLOR = "text_color";
    private final String KEY_MOM_X = "mom_x";
    private final String KEY_MOM_LAND_X = "mom_land_x";
    private final String KEY_GENDER_X = "gender_x";
    private final String KEY_GENDER_LAND_X = "gender_land_x";
    private final String KEY_BABY_X = "baby_x";
    private final String KEY_BABY_LAND_X = "baby_land_x";
    private final String KEY_MOM_Y = "mom_y";
    private final String KEY_MOM_LAND_Y = "mom_land_y";
    private final String KEY_GENDER_Y = "gender_y";
    private final String KEY_GENDER_LAND_Y = "gender_land_y";
    private final String KEY_BABY_Y = "baby_y";
    private final String KEY_BABY_LAND_Y = "baby_land_y";

    // instantiate UI variables
    private TextView upWeeksTextView;
    private TextView upDaysTextView;
    private TextView upHoursTextView;
    private TextView upMinutesTextView;
    private TextView downWeeksTextView;
    private TextView downDaysTextView;
    private TextView downHoursTextView;
    private TextView downMinutesTextView;
    private TextView momLabelTextView;
    private TextView babyLabelTextView;
    private ImageView genderImageView;
    private RelativeLayout backgroundLayout;
    /**
     * Draggable containers for the two labels. Like genderImageView, their layout params are cast
     * to LinearLayout.LayoutParams, so they must sit directly in a LinearLayout or the cast
     * throws.
     */
    private View momLayout;
    private View babyLayout;

    // instantiate SharedPreferences file and editor
    SharedPreferences spOptions;
    /**
     * Static so that the static resetData can reach it without an instance. It is assigned in
     * onCreateView, so resetData works only after a fragment view has been created, and it uses
     * the editor from the most recent onCreateView.
     */
    static SharedPreferences.Editor spOptionEditor;

    // Provider for the settings item's action
    ActionProvider mActionProvider;

    // set SimpleDateFormat for date info
    private SimpleDateFormat sdf = new SimpleDateFormat("MM.dd.yyyy");

    // initialize view coordinates
    private int momX = 0;
    /**
     * Each coordinate field has two uses. loadData stores in it the offset of the saved margin
     * from the layout's margin, and the matching touch listener's ACTION_DOWN later overwrites it
     * with the touch point inside the view.
     */
    private int momLandX = 0;
    private int momY = 0;
    private int momLandY = 0;
    private int genderX = 0;
    private int genderLandX = 0;
    private int genderY = 0;
    private int genderLandY = 0;
    private int babyX = 0;
    private int babyLandX = 0;
    private int babyY = 0;
    private int babyLandY = 0;

    // set up Handler variable
    Handler timerHandler = new Handler();

    // set up Runnable for timers
    Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            // determine current time
            long currentTime = System.currentTimeMillis();
            // startTime and dueTime are 0 while setDate has no date it can parse, so with no date
            // the up counter measures from the epoch.
            // set up up timer calculations for number of weeks, days, hours, and minutes
            long upMillis = currentTime - startTime;
            // Each part divides the whole elapsed time by its unit's size and then reduces it
            // modulo the next unit, so no part carries into another. For example, 3,000,000,000 ms
            // gives minutes 50,000 % 60 = 20, hours 833 % 24 = 17, days 34 % 7 = 6 and weeks 4.
            // The int products 86,400,000 and 604,800,000 fit in an int, so these divisors do not
            // overflow.
            long upSeconds = upMillis / 1000;
            long upMinutes = upSeconds / 60;
            upMinutes = upMinutes % 60;
            long upHours = upMillis / (60 * 60 * 1000);
            upHours = upHours % 24;
            long upDays = upMillis / (24 * 60 * 60 * 1000);
            upDays = upDays % 7;
            // Weeks wrap after 51, so 53 elapsed weeks show as 1. If startTime still lies ahead,
            // upMillis is negative, and Java's truncating division and remainder then give zero or
            // negative parts.
            long upWeeks = upMillis / (7 * 24 * 60 * 60 * 1000);
            upWeeks = upWeeks % 52;
            // display calculations, repeating to display updated data every half second
            upWeeksTextView.setText("Weeks:\n" + upWeeks);
            upDaysTextView.setText("Days:\n" + upDays);
            upHoursTextView.setText("Hours:\n" + upHours);
            upMinutesTextView.setText("Minutes:\n" + upMinutes);

            // determine current time
            long dcurrentTime = System.currentTimeMillis();
            // Once the due date has passed, nothing is left to count down: it stays at 0.
            // set up down timer calculations for number of weeks, days, hours, and minutes
            long downMillis = Math.max(0, dueTime - dcurrentTime);
            // Same split as the up counter. For example, 10 days and 5 hours left (882,000,000 ms)
            // shows weeks 1, days 10 % 7 = 3, hours 245 % 24 = 5 and minutes 14,700 % 60 = 0.
            long downSeconds = downMillis / 1000;
            long downMinutes = downSeconds / 60;
            downMinutes = downMinutes % 60;
            long downHours = downMillis / (60 * 60 * 1000);
            downHours = downHours % 24;
            long downDays = downMillis / (24 * 60 * 60 * 1000);
            downDays = downDays % 7;
            long downWeeks = downMillis / (7 * 24 * 60 * 60 * 1000);
            downWeeks = downWeeks % 52;
            // display calculations, repeating to display updated data every half second
            downWeeksTextView.setText("Weeks:\n" + downWeeks);
            downDaysTextView.setText("Days:\n" + downDays);
            downHoursTextView.setText("Hours:\n" + downHours);
            downMinutesTextView.setText("Minutes:\n" + downMinutes);

            // Re-posting itself keeps both counters refreshing every 500 ms; the first run is
            // posted from onCreateView, and onDestroyView removes it.
            timerHandler.postDelayed(this, 500);
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Only delegates to the superclass; all setup happens in onCreateView.
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // inflate R.layout.fragment_counter
        View v = inflater.inflate(R.layout.fragment_counter, null);

        // Load saved preferences
        spOptions = getActivity().getSharedPreferences("com.caltetra.pregnancytimer", Context.MODE_PRIVATE);
        // Every onCreateView replaces the static editor with a new one on the same private,
        // package-named file. loadData, saveData, saveCoordinates and resetData all share that
        // file.
        spOptionEditor = spOptions.edit();

        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment, and the setup item would not appear.
        setHasOptionsMenu(true);

        // connect UI variables to widgets from the layout
        momLabelTextView = (TextView) v.findViewById(R.id.momLabelTextView);
        babyLabelTextView = (TextView) v.findViewById(R.id.babyLabelTextView);
        upWeeksTextView = (TextView) v.findViewById(R.id.up_weeks_timer_text);
        upDaysTextView = (TextView) v.findViewById(R.id.up_days_timer_text);
        upHoursTextView = (TextView) v.findViewById(R.id.up_hours_timer_text);
        upMinutesTextView = (TextView) v.findViewById(R.id.up_minutes_timer_text);
        downWeeksTextView = (TextView) v.findViewById(R.id.down_weeks_timer_text);
        downDaysTextView = (TextView) v.findViewById(R.id.down_days_timer_text);
        downHoursTextView = (TextView) v.findViewById(R.id.down_hours_timer_text);
        downMinutesTextView = (TextView) v.findViewById(R.id.down_minutes_timer_text);
        genderImageView = (ImageView) v.findViewById(R.id.genderImageView);
        // Looked up in the activity, not in v, so setBackground restyles the host activity's view.
        // That view must already hold R.id.background here, or setBackground dereferences null
        // later.
        backgroundLayout = (RelativeLayout) getActivity().findViewById(R.id.background);
        momLayout = v.findViewById(R.id.momLayout);
        // Every widget is bound before loadData runs below, because its setters and margin code
        // write to these fields directly.
        babyLayout = v.findViewById(R.id.babyLayout);

        // load necessary saved data
        loadData();

        // update view coordinates if dragged
        setViewMovement();

        // if there is no gender selected, show intro drawable
        if (gender == null) {
            // Covers a first run with no stored gender, since loadData calls setGender only when a
            // gender was found.
            genderDrawable = getResources().getDrawable(R.drawable.click_calendar);
            genderImageView.setImageDrawable(genderDrawable);
        }

        // handle the timers
        // set up the handler
        timerHandler.postDelayed(timerRunnable, 0);

        // Restore saved UI states
        if (savedInstanceState != null) {
            // Runs after loadData, so each value saved in the Bundle overrides the one from
            // preferences. Keys that are absent or null leave the preference values in place.
            nullChecker = savedInstanceState.getString(KEY_MOM);
            if (nullChecker != null) {
                mom = savedInstanceState.getString(KEY_MOM);
                setMomName(mom);
            }
            nullChecker = savedInstanceState.getString(KEY_GENDER);
            if (nullChecker != null) {
                gender = savedInstanceState.getString(KEY_GENDER);
                setGender(gender);
            }
            // Hide is applied after gender so that setHideImage acts on the image setGender has
            // just drawn.
            nullChecker = savedInstanceState.getString(KEY_HIDE);
            if (nullChecker != null) {
                hide = savedInstanceState.getString(KEY_HIDE);
                setHideImage(hide);
            }
            nullChecker = savedInstanceState.getString(KEY_BABY);
            if (nullChecker != null) {
                baby = savedInstanceState.getString(KEY_BABY);
                setBabyName(baby);
                // pass baby name to main activity
                MainActivity.setBabyName(baby);
            }
            nullChecker = savedInstanceState.getString(KEY_DATE);
            if (nullChecker != null) {
                date = savedInstanceState.getString(KEY_DATE);
                setDate(date);
            }
            nullChecker = savedInstanceState.getString(KEY_BACKGROUND);
            if (nullChecker != null) {
                background = savedInstanceState.getString(KEY_BACKGROUND);
                setBackground(background);
            }
            nullChecker = savedInstanceState.getString(KEY_COLOR);
            if (nullChecker != null) {
                color = savedInstanceState.getString(KEY_COLOR);
                // The colour was saved as a decimal string, so parseInt turns it back into an ARGB
                // int before it is applied.
                setColor(Integer.parseInt(color));
            }
            nullChecker = savedInstanceState.getString(KEY_TEXT_COLOR);
            if (nullChecker != null) {
                textColor = savedInstanceState.getString(KEY_TEXT_COLOR);
                setTextColor(Integer.parseInt(textColor));
            }
        }
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops any pending tick so the runnable stops writing to views that no longer exist; a
        // later onCreateView posts it again.
        timerHandler.removeCallbacks(timerRunnable);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result that carries an intent is handled, whatever the requestCode or resultCode; a
        // result without an intent changes nothing.
        if (data != null) {
            // Reset only resets the views and day; the other fields keep their values, and
            // preferences are cleared by resetData, not here.
            if (data.getBooleanExtra("com.caltetra.android.pregnancytimer.reset", false)) {
                setMomName(null);
                setGender(null);
                setBabyName(null);
                setHideImage(null);
                setBackground(null);
                setDate(null);
                day = null;
                // Color.TRANSPARENT is 0, so both the cell backgrounds and the text become fully
                // transparent.
                setColor(Color.TRANSPARENT);
                setTextColor(Color.TRANSPARENT);
            } else {
                // Persists every extra first. saveData also assigns the matching fields, so the
                // reads below repeat its work and then push each value to the views.
                saveData(data);
                nullChecker = data.getStringExtra("com.caltetra.android.pregnancytimer.mom");
                if (nullChecker != null) {
                    mom = data.getStringExtra("com.caltetra.android.pregnancytimer.mom");
                    setMomName(mom);
                }
                nullChecker = data.getStringExtra("com.caltetra.android.pregnancytimer.gender");
                if (nullChecker != null) {
                    gender = data.getStringExtra("com.caltetra.android.pregnancytimer.gender");
                    setGender(gender);
                }
                nullChecker = data.getStringExtra("com.caltetra.android.pregnancytimer.hide");
                // As in onCreateView, hide is applied after gender so that it acts on the freshly
                // set image.
                if (nullChecker != null) {
                    hide = data.getStringExtra("com.caltetra.android.pregnancytimer.hide");
                    setHideImage(hide);
                }
                nullChecker = data.getStringExtra("com.caltetra.android.pregnancytimer.baby");
                if (nullChecker != null) {
                    baby = data.getStringExtra("com.caltetra.android.pregnancytimer.baby");
                    setBabyName(baby);
                    // pass baby name to main activity
                    MainActivity.setBabyName(baby);
                }
                nullChecker = data.getStringExtra("com.caltetra.android.pregnancytimer.date");
                if (nullChecker != null) {
                    date = data.getStringExtra("com.caltetra.android.pregnancytimer.date");
                    setDate(date);
                }
                nullChecker = data.getStringExtra("com.caltetra.android.pregnancytimer.day");
                if (nullChecker != null) {
                    // Only the field is updated; no view shows the day.
                    day = data.getStringExtra("com.caltetra.android.pregnancytimer.day");
                }
                nullChecker = data.getStringExtra("com.caltetra.android.pregnancytimer.background");
                if (nullChecker != null) {
                    background = data.getStringExtra("com.caltetra.android.pregnancytimer.background");
                    setBackground(background);
                }
                nullChecker = data.getStringExtra("com.caltetra.android.pregnancytimer.color");
                if (nullChecker != null) {
                    color = data.getStringExtra("com.caltetra.android.pregnancytimer.color");
                    setColor(Integer.parseInt(color));
                }
                nullChecker = data.getStringExtra("com.caltetra.android.pregnancytimer.textColor");
                if (nullChecker != null) {
                    // This intent key is textColor, while the preference and Bundle key is
                    // text_color; the two names are mapped by hand here and in saveData.
                    textColor = data.getStringExtra("com.caltetra.android.pregnancytimer.textColor");
                    setTextColor(Integer.parseInt(textColor));
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Null fields are stored as null entries, and onCreateView's null checks skip them on
        // restore.
        savedInstanceState.putString(KEY_MOM, mom);
        savedInstanceState.putString(KEY_GENDER, gender);
        savedInstanceState.putString(KEY_BABY, baby);
        savedInstanceState.putString(KEY_DATE, date);
        savedInstanceState.putString(KEY_DAY, day);
        savedInstanceState.putString(KEY_BACKGROUND, background);
        savedInstanceState.putString(KEY_HIDE, hide);
        savedInstanceState.putString(KEY_COLOR, color);
        savedInstanceState.putString(KEY_TEXT_COLOR, textColor);
    }

    /**
     * Replays each saved preference through the same setters that intent results use, then moves
     * the three draggable views by their stored margins. Strings missing from the file leave their
     * fields and views untouched. Order matters: setGender reads hide before hide is loaded, so it
     * uses the previous value, and setHideImage then applies the loaded one.
     */
    private void loadData() {
        if (spOptions.getAll() != null) {
            nullChecker = spOptions.getString(KEY_MOM, null);
            if (nullChecker != null) {
                mom = spOptions.getString(KEY_MOM, null);
                setMomName(mom);
            }
            nullChecker = spOptions.getString(KEY_GENDER, null);
            if (nullChecker != null) {
                gender = spOptions.getString(KEY_GENDER, null);
                setGender(gender);
            }
            nullChecker = spOptions.getString(KEY_HIDE, null);
            if (nullChecker != null) {
                hide = spOptions.getString(KEY_HIDE, null);
                setHideImage(hide);
            }
            nullChecker = spOptions.getString(KEY_BABY, null);
            if (nullChecker != null) {
                baby = spOptions.getString(KEY_BABY, null);
                setBabyName(baby);
                // pass baby name to main activity
                MainActivity.setBabyName(baby);
            }
            nullChecker = spOptions.getString(KEY_DATE, null);
            if (nullChecker != null) {
                date = spOptions.getString(KEY_DATE, null);
                setDate(date);
            }
            nullChecker = spOptions.getString(KEY_DAY, null);
            if (nullChecker != null) {
                day = spOptions.getString(KEY_DAY, null);
            }
            nullChecker = spOptions.getString(KEY_BACKGROUND, null);
            if (nullChecker != null) {
                background = spOptions.getString(KEY_BACKGROUND, null);
                setBackground(background);
            }
            nullChecker = spOptions.getString(KEY_COLOR, null);
            if (nullChecker != null) {
                color = spOptions.getString(KEY_COLOR, null);
                setColor(Integer.parseInt(color));
            }
            nullChecker = spOptions.getString(KEY_TEXT_COLOR, null);
            if (nullChecker != null) {
                textColor = spOptions.getString(KEY_TEXT_COLOR, null);
                setTextColor(Integer.parseInt(textColor));
            }

            // The stored values are the left and top margins a drag left, and default to the
            // layout's own. The view moves by their distance from the layout's margins, mirrored on
            // the opposite side, so the size is kept. For example, a layout left margin of 16 with a
            // stored 40 gives 40, and a right margin of -8. Portrait and landscape use separate keys.
            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) momLayout.getLayoutParams();
                // A missing key defaults to the current margin, which makes the offset 0 and
                // leaves the view where the layout put it.
                momX = spOptions.getInt(KEY_MOM_X, lp1.leftMargin) - lp1.leftMargin;
                momY = spOptions.getInt(KEY_MOM_Y, lp1.topMargin) - lp1.topMargin;
                left = lp1.leftMargin + momX;
                // Vertical example: with layout top and bottom margins of 0 and a stored top of
                // 30, momY is 30, top becomes 30 and bottom becomes -30.
                top = lp1.topMargin + momY;
                right = lp1.rightMargin - momX;
                bottom = lp1.bottomMargin - momY;
                lp1.rightMargin = right;
                lp1.leftMargin = left;
                lp1.bottomMargin = bottom;
                lp1.topMargin = top;
                // Writing the params back makes the view lay out again with the moved margins.
                momLayout.setLayoutParams(lp1);
            } else {
                // Every orientation other than portrait, including an undefined one, uses the
                // landscape keys and fields.
                LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) momLayout.getLayoutParams();
                momLandX = spOptions.getInt(KEY_MOM_LAND_X, lp1.leftMargin) - lp1.leftMargin;
                momLandY = spOptions.getInt(KEY_MOM_LAND_Y, lp1.topMargin) - lp1.topMargin;
                left = lp1.leftMargin + momLandX;
                top = lp1.topMargin + momLandY;
                right = lp1.rightMargin - momLandX;
                bottom = lp1.bottomMargin - momLandY;
                lp1.rightMargin = right;
                lp1.leftMargin = left;
                lp1.bottomMargin = bottom;
                lp1.topMargin = top;
                momLayout.setLayoutParams(lp1);
            }
            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                // Same offsetting for the gender image. Its params must also be
                // LinearLayout.LayoutParams.
                LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) genderImageView.getLayoutParams();
                genderX = spOptions.getInt(KEY_GENDER_X, lp1.leftMargin) - lp1.leftMargin;
                genderY = spOptions.getInt(KEY_GENDER_Y, lp1.topMargin) - lp1.topMargin;
                left = lp1.leftMargin + genderX;
                top = lp1.topMargin + genderY;
                right = lp1.rightMargin - genderX;
                bottom = lp1.bottomMargin - genderY;
                lp1.rightMargin = right;
                lp1.leftMargin = left;
                lp1.bottomMargin = bottom;
                lp1.topMargin = top;
                genderImageView.setLayoutParams(lp1);
            } else {
                LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) genderImageView.getLayoutParams();
                genderLandX = spOptions.getInt(KEY_GENDER_LAND_X, lp1.leftMargin) - lp1.leftMargin;
                genderLandY = spOptions.getInt(KEY_GENDER_LAND_Y, lp1.topMargin) - lp1.topMargin;
                left = lp1.leftMargin + genderLandX;
                top = lp1.topMargin + genderLandY;
                right = lp1.rightMargin - genderLandX;
                bottom = lp1.bottomMargin - genderLandY;
                lp1.rightMargin = right;
                lp1.leftMargin = left;
                lp1.bottomMargin = bottom;
                lp1.topMargin = top;
                genderImageView.setLayoutParams(lp1);
            }
            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                // Same offsetting for the baby label layout. The offsets land in babyX and babyY,
                // which the baby touch listener later reuses for its touch point in both
                // orientations.
                LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) babyLayout.getLayoutParams();
                babyX = spOptions.getInt(KEY_BABY_X, lp1.leftMargin) - lp1.leftMargin;
                babyY = spOptions.getInt(KEY_BABY_Y, lp1.topMargin) - lp1.topMargin;
                left = lp1.leftMargin + babyX;
                top = lp1.topMargin + babyY;
                right = lp1.rightMargin - babyX;
                bottom = lp1.bottomMargin - babyY;
                lp1.rightMargin = right;
                lp1.leftMargin = left;
                lp1.bottomMargin = bottom;
                lp1.topMargin = top;
                babyLayout.setLayoutParams(lp1);
            } else {
                LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) babyLayout.getLayoutParams();
                babyLandX = spOptions.getInt(KEY_BABY_LAND_X, lp1.leftMargin) - lp1.leftMargin;
                babyLandY = spOptions.getInt(KEY_BABY_LAND_Y, lp1.topMargin) - lp1.topMargin;
                left = lp1.leftMargin + babyLandX;
                top = lp1.topMargin + babyLandY;
                right = lp1.rightMargin - babyLandX;
                bottom = lp1.bottomMargin - babyLandY;
                lp1.rightMargin = right;
                lp1.leftMargin = left;
                lp1.bottomMargin = bottom;
                lp1.topMargin = top;
                babyLayout.setLayoutParams(lp1);
            }
        }
    }

    /**
     * Writes each non-null string extra to preferences under its key and commits after each one.
     * commit writes synchronously, so this runs up to nine disk writes on the calling thread.
     * Extras absent from the intent keep their previously stored values. Each written value is
     * also assigned to its field.
     */
    private void saveData(Intent data) {
        nullChecker = data.getStringExtra("com.caltetra.android.pregnancytimer.mom");
        if (nullChecker != null) {
            mom = data.getStringExtra("com.caltetra.android.pregnancytimer.mom");
            spOptionEditor.putString(KEY_MOM, mom);
            spOptionEditor.commit();
        }
        nullChecker = data.getStringExtra("com.caltetra.android.pregnancytimer.hide");
        if (nullChecker != null) {
            hide = data.getStringExtra("com.caltetra.android.pregnancytimer.hide");
            spOptionEditor.putString(KEY_HIDE, hide);
            spOptionEditor.commit();
        }
        nullChecker = data.getStringExtra("com.caltetra.android.pregnancytimer.gender");
        if (nullChecker != null) {
            gender = data.getStringExtra("com.caltetra.android.pregnancytimer.gender");
            spOptionEditor.putString(KEY_GENDER, gender);
            spOptionEditor.commit();
        }
        nullChecker = data.getStringExtra("com.caltetra.android.pregnancytimer.baby");
        if (nullChecker != null) {
            baby = data.getStringExtra("com.caltetra.android.pregnancytimer.baby");
            spOptionEditor.putString(KEY_BABY, baby);
            spOptionEditor.commit();
        }
        nullChecker = data.getStringExtra("com.caltetra.android.pregnancytimer.date");
        if (nullChecker != null) {
            date = data.getStringExtra("com.caltetra.android.pregnancytimer.date");
            spOptionEditor.putString(KEY_DATE, date);
            spOptionEditor.commit();
        }
        nullChecker = data.getStringExtra("com.caltetra.android.pregnancytimer.day");
        if (nullChecker != null) {
            day = data.getStringExtra("com.caltetra.android.pregnancytimer.day");
            spOptionEditor.putString(KEY_DAY, day);
            spOptionEditor.commit();
        }
        nullChecker = data.getStringExtra("com.caltetra.android.pregnancytimer.background");
        if (nullChecker != null) {
            background = data.getStringExtra("com.caltetra.android.pregnancytimer.background");
            spOptionEditor.putString(KEY_BACKGROUND, background);
            spOptionEditor.commit();
        }
        nullChecker = data.getStringExtra("com.caltetra.android.pregnancytimer.color");
        if (nullChecker != null) {
            color = data.getStringExtra("com.caltetra.android.pregnancytimer.color");
            spOptionEditor.putString(KEY_COLOR, color);
            spOptionEditor.commit();
        }
        nullChecker = data.getStringExtra("com.caltetra.android.pregnancytimer.textColor");
        if (nullChecker != null) {
            textColor = data.getStringExtra("com.caltetra.android.pregnancytimer.textColor");
            spOptionEditor.putString(KEY_TEXT_COLOR, textColor);
            spOptionEditor.commit();
        }
    }

    /**
     * Clears every key in the file, drag coordinates included, and commits at once. Fields and
     * views keep their values; the views are reset separately when onActivityResult sees the reset
     * flag. spOptionEditor is null until onCreateView has run.
     */
    public static void resetData() {
        spOptionEditor.clear().commit();
    }

    /**
     * Fills the R.string.mom_label format through getString, which substitutes mom as its format
     * argument.
     */
    private void setMomName(String mom) {
        name = getString(R.string.mom_label, mom);
        momLabelTextView.setText(name);
    }

    /**
     * Maps "boy", "girl" and "surprise" to their drawables. Any other non-null value keeps the
     * current image, and the hide check still runs. A null gender restores the intro drawable and
     * also clears the cell backgrounds to transparent, which undoes any earlier setColor.
     */
    private void setGender(String gender) {
        if (gender == null) {
            genderDrawable = getResources().getDrawable(R.drawable.click_calendar);
            genderImageView.setImageDrawable(genderDrawable);
            setColor(Color.TRANSPARENT);
        } else {
            if (gender.equals("boy")) {
                genderDrawable = getResources().getDrawable(R.drawable.baby_boy);
                genderImageView.setImageDrawable(genderDrawable);
            }
            if (gender.equals("girl")) {
                genderDrawable = getResources().getDrawable(R.drawable.baby_girl);
                genderImageView.setImageDrawable(genderDrawable);
            }
            if (gender.equals("surprise")) {
                genderDrawable = getResources().getDrawable(R.drawable.neutral);
                genderImageView.setImageDrawable(genderDrawable);
            }
            // A stored "hide" blanks the image just set.
            if (hide.equals("hide")) {
                genderImageView.setImageBitmap(null);
            }
        }
    }

    /**
     * Applies one background colour to all ten label and counter cells. setTextColor below mirrors
     * this for text colour on the same ten views.
     */
    private void setColor(int color) {
        momLabelTextView.setBackgroundColor(color);
        upWeeksTextView.setBackgroundColor(color);
        upDaysTextView.setBackgroundColor(color);
        upHoursTextView.setBackgroundColor(color);
        upMinutesTextView.setBackgroundColor(color);
        babyLabelTextView.setBackgroundColor(color);
        downWeeksTextView.setBackgroundColor(color);
        downDaysTextView.setBackgroundColor(color);
        downHoursTextView.setBackgroundColor(color);
        downMinutesTextView.setBackgroundColor(color);
    }

    private void setTextColor(int color) {
        momLabelTextView.setTextColor(color);
        upWeeksTextView.setTextColor(color);
        upDaysTextView.setTextColor(color);
        upHoursTextView.setTextColor(color);
        upMinutesTextView.setTextColor(color);
        babyLabelTextView.setTextColor(color);
        downWeeksTextView.setTextColor(color);
        downDaysTextView.setTextColor(color);
        downHoursTextView.setTextColor(color);
        downMinutesTextView.setTextColor(color);
    }

    /**
     * Only "hide" and "show" act. "hide" removes the image, and "show" redraws it through
     * setGender when a gender is known. A null, or any other value such as the default "false",
     * leaves the image alone.
     */
    private void setHideImage(String hide) {
        if (hide != null) {
            if (hide.equals("hide")) {
                genderImageView.setImageBitmap(null);
            }
            if (hide.equals("show") && !(gender == null)) {
                setGender(gender);
            }
        }
    }

    /**
     * Same as setMomName but with the R.string.baby_label format.
     */
    private void setBabyName(String baby) {
        name = getString(R.string.baby_label, baby);
        babyLabelTextView.setText(name);
    }

    /**
     * Parses a month.day.four-digit-year string with sdf in the device's default time zone, so the
     * due time is that day's local midnight. SimpleDateFormat is lenient by default, so an
     * out-of-range month or day rolls into the next unit instead of failing.
     */
    private void setDate(String date) {
        dueDate = date;
        // calculate difference between selected date and start date of zero for upward timer
        try {
            // convert string date to date and then to long time
            Date duDate = sdf.parse(dueDate);
            dueTime = duDate.getTime();
            // the start is exactly forty weeks before the due date
            long fortyWeeks = 40L * 7 * 24 * 60 * 60 * 1000;
            startTime = dueTime - fortyWeeks;
        } catch (Exception ex) {
            // no date, as after Reset: both times go back to 0, as before any date was set
            dueTime = 0;
            // Catching Exception covers both an unparseable string and a null one.
            startTime = 0;
        }
        // pass days to go to main activity; none are left once the due date has passed
        int daysToGo = (int) (Math.max(0, dueTime - System.currentTimeMillis()) / (1000 * 60 * 60 * 24) % 365);
        // Whole days left, rounded down: 10 days and 5 hours gives 10, and a past or unset due
        // date gives 0. The % 365 makes counts above 364 wrap.
        MainActivity.setDaysToGo(daysToGo);
    }

    /**
     * A null background removes the activity background. "toy", "animal", "plane" and "bunny" each
     * load their drawable, and any other string leaves the background unchanged.
     */
    private void setBackground(String background) {
        if (background == null) {
            backgroundLayout.setBackgroundDrawable(null);
        } else {
            if (background.equals("toy")) {
                backgroundDrawable = getResources().getDrawable(R.drawable.toy_background);
                backgroundLayout.setBackgroundDrawable(backgroundDrawable);
            }
            if (background.equals("animal")) {
                backgroundDrawable = getResources().getDrawable(R.drawable.animal_background);
                backgroundLayout.setBackgroundDrawable(backgroundDrawable);
            }
            if (background.equals("plane")) {
                backgroundDrawable = getResources().getDrawable(R.drawable.plane_background);
                backgroundLayout.setBackgroundDrawable(backgroundDrawable);
            }
            if (background.equals("bunny")) {
                backgroundDrawable = getResources().getDrawable(R.drawable.bunny_background);
                backgroundLayout.setBackgroundDrawable(backgroundDrawable);
            }
        }
    }

    /**
     * Stores a view's absolute left and top margins under portrait or landscape keys, chosen by
     * the current orientation, and commits at once. key must be "mom", "gender" or "baby"; any
     * other key stores nothing. It is called on every ACTION_MOVE, so each drag step is a
     * synchronous preferences write.
     */
    private void saveCoordinates(String key, int x, int y) {
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (key.equals("mom")) {
                spOptionEditor.putInt(KEY_MOM_X, x);
                spOptionEditor.putInt(KEY_MOM_Y, y);
                spOptionEditor.commit();
            }
            if (key.equals("gender")) {
                spOptionEditor.putInt(KEY_GENDER_X, x);
                spOptionEditor.putInt(KEY_GENDER_Y, y);
                spOptionEditor.commit();
            }
            if (key.equals("baby")) {
                spOptionEditor.putInt(KEY_BABY_X, x);
                spOptionEditor.putInt(KEY_BABY_Y, y);
                spOptionEditor.commit();
            }
        } else {
            if (key.equals("mom")) {
                spOptionEditor.putInt(KEY_MOM_LAND_X, x);
                spOptionEditor.putInt(KEY_MOM_LAND_Y, y);
                spOptionEditor.commit();
            }
            if (key.equals("gender")) {
                spOptionEditor.putInt(KEY_GENDER_LAND_X, x);
                spOptionEditor.putInt(KEY_GENDER_LAND_Y, y);
                spOptionEditor.commit();
            }
            if (key.equals("baby")) {
                spOptionEditor.putInt(KEY_BABY_LAND_X, x);
                spOptionEditor.putInt(KEY_BABY_LAND_Y, y);
                spOptionEditor.commit();
            }
        }
    }

    /**
     * Attaches drag handlers to the gender image and the two label layouts. Each handler records
     * the touch point on ACTION_DOWN. On ACTION_MOVE it shifts left and top by the finger's offset
     * from that point and right and bottom by the opposite amount, then saves the new left and
     * top. Returning true consumes every event, so the views' own touch handling, such as click
     * detection, does not run.
     */
    private void setViewMovement() {
        genderImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    switch (event.getActionMasked()) {
                        case MotionEvent.ACTION_DOWN:
                            // getX and getY are relative to the view itself, so this records where
                            // inside the image the finger landed. It overwrites the offset that
                            // loadData left in genderX and genderY.
                            genderX = (int) event.getX();
                            genderY = (int) event.getY();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            int x = (int) event.getX();
                            int y = (int) event.getY();
                            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) genderImageView.getLayoutParams();
                            // Example: grabbed at (20, 30) and moved to (25, 28) gives dx 5 and dy
                            // -2. A left margin of 40 becomes 45, top 10 becomes 8, right -8
                            // becomes -13 and bottom 0 becomes 2.
                            int left = lp.leftMargin + (x - genderX);
                            int top = lp.topMargin + (y - genderY);
                            int right = lp.rightMargin - (x - genderX);
                            int bottom = lp.bottomMargin - (y - genderY);
                            lp.rightMargin = right;
                            lp.leftMargin = left;
                            lp.bottomMargin = bottom;
                            lp.topMargin = top;
                            genderImageView.setLayoutParams(lp);
                            // Only left and top are saved; loadData rebuilds right and bottom from
                            // them.
                            saveCoordinates("gender", left, top);
                            break;
                    }
                } else {
                    switch (event.getActionMasked()) {
                        case MotionEvent.ACTION_DOWN:
                            // Landscape branch: the same steps, tracked in the landscape fields
                            // and saved under the landscape keys by saveCoordinates.
                            genderLandX = (int) event.getX();
                            genderLandY = (int) event.getY();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            int x = (int) event.getX();
                            int y = (int) event.getY();
                            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) genderImageView.getLayoutParams();
                            int left = lp.leftMargin + (x - genderLandX);
                            int top = lp.topMargin + (y - genderLandY);
                            int right = lp.rightMargin - (x - genderLandX);
                            int bottom = lp.bottomMargin - (y - genderLandY);
                            lp.rightMargin = right;
                            lp.leftMargin = left;
                            lp.bottomMargin = bottom;
                            lp.topMargin = top;
                            genderImageView.setLayoutParams(lp);
                            saveCoordinates("gender", left, top);
                            break;
                    }
                }
                return true;
            }
        });
        momLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    switch (event.getActionMasked()) {
                        case MotionEvent.ACTION_DOWN:
                            // The mom layout follows the same steps as the gender image, with its
                            // own fields and the "mom" key.
                            momX = (int) event.getX();
                            momY = (int) event.getY();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            int x = (int) event.getX();
                            int y = (int) event.getY();
                            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) momLayout.getLayoutParams();
                            int left = lp.leftMargin + (x - momX);
                            int top = lp.topMargin + (y - momY);
                            int right = lp.rightMargin - (x - momX);
                            int bottom = lp.bottomMargin - (y - momY);
                            lp.rightMargin = right;
                            lp.leftMargin = left;
                            lp.bottomMargin = bottom;
                            lp.topMargin = top;
                            momLayout.setLayoutParams(lp);
                            saveCoordinates("mom", left, top);
                            break;
                    }
                } else {
                    switch (event.getActionMasked()) {
                        case MotionEvent.ACTION_DOWN:
                            momLandX = (int) event.getX();
                            momLandY = (int) event.getY();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            int x = (int) event.getX();
                            int y = (int) event.getY();
                            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) momLayout.getLayoutParams();
                            int left = lp.leftMargin + (x - momLandX);
                            int top = lp.topMargin + (y - momLandY);
                            int right = lp.rightMargin - (x - momLandX);
                            int bottom = lp.bottomMargin - (y - momLandY);
                            lp.rightMargin = right;
                            lp.leftMargin = left;
                            lp.bottomMargin = bottom;
                            lp.topMargin = top;
                            momLayout.setLayoutParams(lp);
                            saveCoordinates("mom", left, top);
                            break;
                    }
                }
                return true;
            }
        });
        babyLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Unlike the other two listeners, this one has no orientation branch and keeps its
                // touch point in babyX and babyY in every orientation; saveCoordinates still
                // chooses portrait or landscape keys.
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        babyX = (int) event.getX();
                        babyY = (int) event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        int x = (int) event.getX();
                        int y = (int) event.getY();
                        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) babyLayout.getLayoutParams();
                        int left = lp.leftMargin + (x - babyX);
                        int top = lp.topMargin + (y - babyY);
                        int right = lp.rightMargin - (x - babyX);
                        int bottom = lp.bottomMargin - (y - babyY);
                        lp.rightMargin = right;
                        lp.leftMargin = left;
                        lp.bottomMargin = bottom;
                        lp.topMargin = top;
                        babyLayout.setLayoutParams(lp);
                        saveCoordinates("baby", left, top);
                        break;
                }
                return true;
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.counter, menu);

        // Inflates R.menu.counter and keeps the setup item's action provider in mActionProvider.
        MenuItem setupItem = menu.findItem(R.id.action_setup);

        // Fetch and store the item's action provider
        mActionProvider = MenuItemCompat.getActionProvider(setupItem);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnVal = true;
        switch (item.getItemId()) {
            case R.id.action_setup:
                // Opens InputActivity for a result. What it sends back arrives in
                // onActivityResult, which applies it without checking this request code 0.
                Intent i = new Intent(getActivity(), InputActivity.class);
                startActivityForResult(i, 0);
                break;
            default:
                // Items other than setup fall through to the superclass, whose return value is
                // passed on.
                returnVal = super.onOptionsItemSelected(item);
        }
        return returnVal;
    }
}
