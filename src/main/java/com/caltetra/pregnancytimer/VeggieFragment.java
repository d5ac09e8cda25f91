/*
 * Shows the current pregnancy week and a matching produce picture and name, worked out from a due
 * date kept in the app's private shared preferences. onCreateView and onResume follow the same
 * order: open the preferences, call loadData to read the stored due date and two colors, derive
 * the elapsed week count from startTime, and pass it to setWeek and setPicture. loadData must run
 * before the week is computed, because setDate is the only place that fills startTime. The color
 * setters also need the views that onCreateView binds. Fields keep their values between calls, so
 * if a later date fails to parse, the previously parsed startTime stays in effect.
 */
package com.caltetra.pregnancytimer;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class VeggieFragment extends Fragment {

    /**
     * Static, so every instance of this fragment shares one editor slot. Each onCreateView and
     * onResume replaces it with a fresh editor for the same preferences file.
     */
    static SharedPreferences.Editor spOptionEditor;

    /**
     * Scratch holder used only to test whether a key is present before that key is read a second
     * time for real.
     */
    private String nullChecker;

    /**
     * Raw due-date text exactly as stored, expected in the month.day.four-digit-year form that sdf
     * parses.
     */
    private String dueDate;
    /**
     * Last label written to veggieWeekTextView by setWeek.
     */
    private String pregWeek;
    private String color;
    /**
     * Raw strings read from preferences. Both color values must hold decimal ARGB integers,
     * because loadData passes them to Integer.parseInt.
     */
    private String date;
    private String textColor;

    /**
     * Preference keys. Other screens must write under these same names for this fragment to pick
     * the values up.
     */
    private final String KEY_DATE = "date";
    private final String KEY_COLOR = "color";
    private final String KEY_TEXT_COLOR = "text_color";

    /**
     * Parses the stored due date. The pattern must match how the date string was saved, or setDate
     * silently keeps the old times.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("MM.dd.yyyy");

    private TextView veggieWeekTextView;
    private TextView veggieTextView;

    /**
     * Epoch milliseconds for the estimated start, which is the due date minus forty weeks. It
     * stays 0 until a date parses, and then the week count is measured from the epoch.
     */
    private long startTime;
    private long dueTime;

    private Drawable veggieDrawable;

    private ImageView veggieWeekImageView;
    SharedPreferences spOptions;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with no parent, so the fragment manager attaches the returned view itself.
        View v = inflater.inflate(R.layout.fragment_veggie, null);

        veggieWeekTextView = (TextView) v.findViewById(R.id.veggieWeekTextView);
        veggieWeekImageView = (ImageView) v.findViewById(R.id.veggieImageView);
        veggieTextView = (TextView) v.findViewById(R.id.veggieTextView);

        // Opened here rather than at construction because getActivity() only returns the host once
        // the fragment is attached.
        spOptions = getActivity().getSharedPreferences("com.caltetra.pregnancytimer", Context.MODE_PRIVATE);
        spOptionEditor = spOptions.edit();

        // Must come before the week calculation, because it is what sets startTime.
        loadData();

        // The divisor is 604,800,000 ms per week, which still fits in an int. For example,
        // 6,048,000,000 ms elapsed gives 10, and 10 % 52 gives week 10. A current time before
        // startTime gives a negative result, since Java's % keeps the sign, and that value falls
        // to setPicture's default case.
        long diffWeeks = ((System.currentTimeMillis() - startTime) / (1000 * 60 * 60 * 24 * 7)) % 52;

        // Week label first, then picture and name. Both calls use the same diffWeeks value so the
        // two always agree.
        setWeek(diffWeeks);
        setPicture(diffWeeks);

        return v;
    }

    @Override
    public void onResume() {
        // Repeats the onCreateView steps so values saved elsewhere while this fragment was paused
        // show up on return. On first display, both methods run, so data is loaded twice.
        super.onResume();

        spOptions = getActivity().getSharedPreferences("com.caltetra.pregnancytimer", Context.MODE_PRIVATE);
        spOptionEditor = spOptions.edit();

        loadData();

        long diffWeeks = ((System.currentTimeMillis() - startTime) / (1000 * 60 * 60 * 24 * 7)) % 52;

        setWeek(diffWeeks);
        setPicture(diffWeeks);
    }

    /**
     * Each of the three keys is optional. A missing key leaves the related field and view
     * unchanged, so defaults come from the layout.
     */
    private void loadData() {
        // getString with a null default returns null only when the key is absent, and that is what
        // this test relies on.
        nullChecker = spOptions.getString(KEY_DATE, null);
        if (nullChecker != null) {
            date = spOptions.getString(KEY_DATE, null);
            setDate(date);
        }

        nullChecker = spOptions.getString(KEY_COLOR, null);
        if (nullChecker != null) {
            color = spOptions.getString(KEY_COLOR, null);
            // A stored value that is not a decimal integer makes parseInt throw
            // NumberFormatException, and nothing here catches it. Opaque black, for example, must
            // be stored as -16777216.
            setColor(Integer.parseInt(color));
        }

        nullChecker = spOptions.getString(KEY_TEXT_COLOR, null);
        if (nullChecker != null) {
            textColor = spOptions.getString(KEY_TEXT_COLOR, null);
            setTextColor(Integer.parseInt(textColor));
        }
    }

    /**
     * Sets dueTime and derives startTime from the given text. On any parse failure, both times
     * keep their earlier values, which are 0 if nothing has parsed yet.
     */
    private void setDate(String date) {
        dueDate = date;

        try {
            // SimpleDateFormat uses the device's default time zone, so both times are midnight
            // local time on the due day.
            Date duDate = sdf.parse(dueDate);

            dueTime = duDate.getTime();

            // 40 × 7 × 24 × 60 × 60 × 1000 = 24,192,000,000 ms. The 40L literal forces long
            // arithmetic, because that product is beyond the int maximum of 2,147,483,647.
            long fortyWeeks = 40L * 7 * 24 * 60 * 60 * 1000;

            // this subtracts exactly forty weeks from the due date
            startTime = dueTime - fortyWeeks;
        } catch (Exception ignore) { }
    }

    /**
     * Formats the week number into a string resource that takes one format argument, then shows
     * the result.
     */
    private void setWeek(long week) {

        pregWeek = getString(R.string.veggie_week_label, String.valueOf(week));

        veggieWeekTextView.setText(pregWeek);
    }

    /**
     * Applies the same background color to both text views so the week label and the produce name
     * match.
     */
    private void setColor(int color) {
        veggieWeekTextView.setBackgroundColor(color);
        veggieTextView.setBackgroundColor(color);
    }

    /**
     * Text color counterpart of setColor, again applied to both labels.
     */
    private void setTextColor(int color) {
        veggieWeekTextView.setTextColor(color);
        veggieTextView.setTextColor(color);
    }

    /**
     * Maps a week number to a drawable and a display name. Only weeks 4 through 40 have entries.
     */
    private void setPicture(long week) {

        // The cast cannot lose information here, because callers pass diffWeeks, which % 52 keeps
        // between -51 and 51.
        int w = (int) week;

        switch (w) {
            // Each case follows the same pattern: load the week's drawable, show it, then set the
            // matching name. Adding a week means adding a drawable resource and one more case
            // shaped like this.
            case 4:
                veggieDrawable = getResources().getDrawable(R.drawable.week_4_poppy_seed);
                veggieWeekImageView.setImageDrawable(veggieDrawable);
                veggieTextView.setText("Poppy Seed");
                break;

            case 5:
                veggieDrawable = getResources().getDrawable(R.drawable.week_5_sesame_seed);
                veggieWeekImageView.setImageDrawable(veggieDrawable);
                veggieTextView.setText("Sesame Seed");
                break;

            case 6:
                veggieDrawable = getResources().getDrawable(R.drawable.week_6_lentil);
                veggieWeekImageView.setImageDrawable(veggieDrawable);
                veggieTextView.setText("Lentil");
                break;

            case 7:
                veggieDrawable = getResources().getDrawable(R.drawable.week_7_kidneybean);
                veggieWeekImageView.setImageDrawable(veggieDrawable);
                veggieTextView.setText("Kidney Bean");
                break;

            case 8:
                veggieDrawable = getResources().getDrawable(R.drawable.week_8_blueberry);
                veggieWeekImageView.setImageDrawable(veggieDrawable);
                veggieTextView.setText("Blueberry");
                break;

            case 9:
                veggieDrawable = getResources().getDrawable(R.drawable.week_9_grape);
                veggieWeekImageView.setImageDrawable(veggieDrawable);
                veggieTextView.setText("Grape");
                break;

            case 10:
                veggieDrawable = getResources().getDrawable(R.drawable.week_10_kumquat);
                veggieWeekImageView.setImageDrawable(veggieDrawable);
                veggieTextView.setText("Kumquat");
                break;

            case 11:
                veggieDrawable = getResources().getDrawable(R.drawable.week_11_fig);
                veggieWeekImageView.setImageDrawable(veggieDrawable);
                veggieTextView.setText("Fig");
                break;

            case 12:
                veggieDrawable = getResources().getDrawable(R.drawable.week_12_peapod);
                veggieWeekImageView.setImageDrawable(veggieDrawable);
                veggieTextView.setText("Peapod");
                break;

            case 13:
                veggieDrawable = getResources().getDrawable(R.drawable.week_13_lime);
                veggieWeekImageView.setImageDrawable(veggieDrawable);
                veggieTextView.setText("Lime");
                break;

            case 14:
                veggieDrawable = getResources().getDrawable(R.drawable.week_14_lemon);
                veggieWeekImageView.setImageDrawable(veggieDrawable);
                veggieTextView.setText("Lemon");
                break;

            case 15:
                veggieDrawable = getResources().getDrawable(R.drawable.week_15_apple);
                veggieWeekImageView.setImageDrawable(veggieDrawable);
                veggieTextView.setText("Apple");
                break;

            case 16:
                veggieDrawable = getResources().getDrawable(R.drawable.week_16_turnip);
                veggieWeekImageView.setImageDrawable(veggieDrawable);
                veggieTextView.setText("Turnip");
                break;

            case 17:
                veggieDrawable = getResources().getDrawable(R.drawable.week_17_avocado);
                veggieWeekImageView.setImageDrawable(veggieDrawable);
                veggieTextView.setText("Avocado");
                break;

            case 18:
                veggieDrawable = getResources().getDrawable(R.drawable.week_18_jicama);
                veggieWeekImageView.setImageDrawable(veggieDrawable);
                veggieTextView.setText("Jicama");
                break;

            case 19:
                veggieDrawable = getResources().getDrawable(R.drawable.week_19_bell_pepper);
                veggieWeekImageView.setImageDrawable(veggieDrawable);
                veggieTextView.setText("Bell Pepper");
                break;

            case 20:
                veggieDrawable = getResources().getDrawable(R.drawable.week_20_heirloom_tomato);
                // Every week from 4 to 40 has its own case, so no week's image or name is shared
                // with another week.
                veggieWeekImageView.setImageDrawable(veggieDrawable);
                veggieTextView.setText("Heirloom Tomato");
                break;

            case 21:
                veggieDrawable = getResources().getDrawable(R.drawable.week_21_leek);
                veggieWeekImageView.setImageDrawable(veggieDrawable);
                veggieTextView.setText("Leek");
                break;

            case 22:
                veggieDrawable = getResources().getDrawable(R.drawable.week_22_carrot);
                veggieWeekImageView.setImageDrawable(veggieDrawable);
                veggieTextView.setText("Carrot");
                break;

            case 23:
                veggieDrawable = getResources().getDrawable(R.drawable.week_23_scallion);
                veggieWeekImageView.setImageDrawable(veggieDrawable);
                veggieTextView.setText("Scallion");
                break;

            case 24:
                veggieDrawable = getResources().getDrawable(R.drawable.week_24_corn);
                veggieWeekImageView.setImageDrawable(veggieDrawable);
                veggieTextView.setText("Corn");
                break;

            case 25:
                veggieDrawable = getResources().getDrawable(R.drawable.week_25_banana);
                veggieWeekImageView.setImageDrawable(veggieDrawable);
                veggieTextView.setText("Banana");
                break;

            case 26:
                veggieDrawable = getResources().getDrawable(R.drawable.week_26_rutabaga);
                veggieWeekImageView.setImageDrawable(veggieDrawable);
                veggieTextView.setText("Rutabaga");
                break;

            case 27:
                veggieDrawable = getResources().getDrawable(R.drawable.week_27_mango);
                veggieWeekImageView.setImageDrawable(veggieDrawable);
                veggieTextView.setText("Mango");
                break;

            case 28:
                veggieDrawable = getResources().getDrawable(R.drawable.week_28_cauliflower);
                veggieWeekImageView.setImageDrawable(veggieDrawable);
                veggieTextView.setText("Cauliflower");
                break;

            case 29:
                veggieDrawable = getResources().getDrawable(R.drawable.week_29_spaghetti_squash);
                veggieWeekImageView.setImageDrawable(veggieDrawable);
                veggieTextView.setText("Spaghetti Squash");
                break;

            case 30:
                veggieDrawable = getResources().getDrawable(R.drawable.week_30_eggplant);
                veggieWeekImageView.setImageDrawable(veggieDrawable);
                veggieTextView.setText("Eggplant");
                break;

            case 31:
                veggieDrawable = getResources().getDrawable(R.drawable.week_31_butternut_squash);
                veggieWeekImageView.setImageDrawable(veggieDrawable);
                veggieTextView.setText("Butternut Squash");
                break;

            case 32:
                veggieDrawable = getResources().getDrawable(R.drawable.week_32_coconut);
                veggieWeekImageView.setImageDrawable(veggieDrawable);
                veggieTextView.setText("Coconut");
                break;

            case 33:
                veggieDrawable = getResources().getDrawable(R.drawable.week_33_cabbage);
                veggieWeekImageView.setImageDrawable(veggieDrawable);
                veggieTextView.setText("Cabbage");
                break;

            case 34:
                veggieDrawable = getResources().getDrawable(R.drawable.week_34_swiss_chard);
                veggieWeekImageView.setImageDrawable(veggieDrawable);
                veggieTextView.setText("Swiss Chard");
                break;

            case 35:
                veggieDrawable = getResources().getDrawable(R.drawable.week_35_romaine_lettuce);
                veggieWeekImageView.setImageDrawable(veggieDrawable);
                veggieTextView.setText("Romaine Lettuce");
                break;

            case 36:
                veggieDrawable = getResources().getDrawable(R.drawable.week_36_pineapple);
                veggieWeekImageView.setImageDrawable(veggieDrawable);
                veggieTextView.setText("Pineapple");
                break;

            case 37:
                veggieDrawable = getResources().getDrawable(R.drawable.week_37_honeydew_melon);
                veggieWeekImageView.setImageDrawable(veggieDrawable);
                veggieTextView.setText("Honeydew Melon");
                break;

            case 38:
                veggieDrawable = getResources().getDrawable(R.drawable.week_38_cantaloupe);
                veggieWeekImageView.setImageDrawable(veggieDrawable);
                veggieTextView.setText("Cantaloupe");
                break;

            case 39:
                veggieDrawable = getResources().getDrawable(R.drawable.week_39_mini_watermelon);
                veggieWeekImageView.setImageDrawable(veggieDrawable);
                veggieTextView.setText("Small Watermelon");
                break;

            case 40:
                veggieDrawable = getResources().getDrawable(R.drawable.week_40_pumpkin);
                // Week 40 is the last mapped week. Values from 41 to 51 reach the default branch.
                veggieWeekImageView.setImageDrawable(veggieDrawable);
                veggieTextView.setText("Small Pumpkin");
                break;

            // Weeks 0 to 3, 41 and above, and negative values change nothing, so the image view
            // and name keep whatever was shown before, or the layout's initial content.
            default:

                break;
        }
    }
}
