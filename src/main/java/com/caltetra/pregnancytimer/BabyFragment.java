/*
 * Shows a pregnancy-month picture and caption worked out from the saved due date. When the view is
 * created and again on each resume, it reads the app's private preferences. loadData then applies
 * the saved colors to both text views, and setDate turns the due date into a start time 280 days
 * earlier. The days since that start are split into 31-day months by setMonth, and setPicture
 * picks one of nine drawables and captions. The text views must be looked up before loadData runs,
 * because the color setters write to them.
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

public class BabyFragment extends Fragment {

	private String nullChecker;
	SharedPreferences spOptions;
	static SharedPreferences.Editor spOptionEditor;
	private TextView babyWeekTextView;
	private TextView babyTextView;
	private ImageView babyWeekImageView;
	private Drawable babyDrawable;
	/**
	 * Start of the pregnancy in epoch milliseconds. It stays 0 until a date parses, so with
	 * nothing saved the day count covers all the time since 1970 and setPicture falls to its
	 * default, leaving the image and caption untouched.
	 */
	private long startTime;
	private long dueTime;
	private String date;
	private String dueDate;
	private String color;
	private String textColor;
	private final String KEY_DATE = "date";
	private final String KEY_COLOR = "color";
	private final String KEY_TEXT_COLOR = "text_color";
	/**
	 * Parses the stored date text as month, day and year separated by dots.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("MM.dd.yyyy");
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.fragment_baby,null);
		babyWeekTextView = (TextView) v.findViewById(R.id.babyWeekTextView);
		babyWeekImageView = (ImageView) v.findViewById(R.id.babyImageView);
		babyTextView = (TextView) v.findViewById(R.id.babyTextView);
		
		spOptions = getActivity().getSharedPreferences("com.caltetra.pregnancytimer", Context.MODE_PRIVATE);
		spOptionEditor = spOptions.edit();
		loadData();
		
		// 86400000 is the number of milliseconds in a day and the division truncates, so 100.9
		// days after the start counts as 100. Then 100 / 31 gives month 3 and the Fourth Month
		// picture.
		long diffDays = ((System.currentTimeMillis() - startTime) / 86400000);
		setPicture(setMonth(diffDays));
		
		return v;

	}
	
	public void onResume() {
		
		super.onResume();
		
		// Rereads the preferences instead of relying on what onCreateView loaded, so values saved
		// while the fragment was paused show when it returns.
		spOptions = getActivity().getSharedPreferences("com.caltetra.pregnancytimer", Context.MODE_PRIVATE);
		spOptionEditor = spOptions.edit();
		loadData();
		
		long diffDays = ((System.currentTimeMillis() - startTime) / 86400000);
		setPicture(setMonth(diffDays));
		
	}
	
	private void loadData() {
		
		// Each setting is applied only when its key holds a string; a missing key leaves the
		// earlier field value and the view's current styling.
		nullChecker = spOptions.getString(KEY_DATE, null);
		if (nullChecker != null) {
			date = spOptions.getString(KEY_DATE, null);
			setDate(date);
		}
		
		nullChecker = spOptions.getString(KEY_COLOR, null);
		if (nullChecker != null) {
			color = spOptions.getString(KEY_COLOR, null);
			// Colors are kept as decimal strings of an ARGB int. A value that is not a whole
			// number makes parseInt throw, and nothing here catches it.
			setColor(Integer.parseInt(color));
		}
		
		nullChecker = spOptions.getString(KEY_TEXT_COLOR, null);
		if (nullChecker != null) {
			textColor = spOptions.getString(KEY_TEXT_COLOR, null);
			setTextColor(Integer.parseInt(textColor));
		}
	}
	
	private void setDate(String date) {
		dueDate = date;
		// A parse failure is swallowed, so startTime and dueTime keep whatever values they held
		// before.
		try {
			Date duDate = sdf.parse(dueDate);
			dueTime = duDate.getTime();
			// this subtracts 280 days from the due date
			long fortyWeeks = 40L * 7 * 24 * 60 * 60 * 1000;
			// Example: a due date 280 days after today gives a start time of today, so diffDays is
			// 0 and the first-month picture shows.
			startTime = dueTime - fortyWeeks;
		} catch (Exception e) {}
	}
	
	private int setMonth(long days) {
		// The cast applies to days before the division, and integer division truncates toward
		// zero. So days 0 to 30 give 0, 31 gives 1, 279 gives 9, and a start up to 30 days in the
		// future still gives 0.
		int month = (int) days/31;
		return month;
	}
	
	private void setColor(int color) {
		babyWeekTextView.setBackgroundColor(color);
		babyTextView.setBackgroundColor(color);
	}
	
	private void setTextColor(int color) {
		babyWeekTextView.setTextColor(color);
		babyTextView.setTextColor(color);
	}
	
	private void setPicture(int month) {
		
		// Months 0 to 8 map to the nine pictures. A month of 9 or more, or below 0, hits the
		// default and changes nothing, so the last picture and caption shown stay.
		switch (month) {
			case 0:
				babyDrawable = getResources().getDrawable(R.drawable.first_month);
				babyWeekImageView.setImageDrawable(babyDrawable);
				babyWeekTextView.setText("You're in the First Month");
				break;
			case 1:
				babyDrawable = getResources().getDrawable(R.drawable.second_month);
				babyWeekImageView.setImageDrawable(babyDrawable);
				babyWeekTextView.setText("You're in the Second Month");
				break;
			case 2:
				babyDrawable = getResources().getDrawable(R.drawable.third_month);
				babyWeekImageView.setImageDrawable(babyDrawable);
				babyWeekTextView.setText("You're in the Third Month");
				break;
			case 3:
				babyDrawable = getResources().getDrawable(R.drawable.fourth_month);
				babyWeekImageView.setImageDrawable(babyDrawable);
				babyWeekTextView.setText("You're in the Fourth Month");
				break;
			case 4:
				babyDrawable = getResources().getDrawable(R.drawable.fifth_month);
				babyWeekImageView.setImageDrawable(babyDrawable);
				babyWeekTextView.setText("You're in the Fifth Month");
				break;
			case 5:
				babyDrawable = getResources().getDrawable(R.drawable.sixth_month);
				babyWeekImageView.setImageDrawable(babyDrawable);
				babyWeekTextView.setText("You're in the Sixth Month");
				break;
			case 6:
				babyDrawable = getResources().getDrawable(R.drawable.seventh_month);
				babyWeekImageView.setImageDrawable(babyDrawable);
				babyWeekTextView.setText("You're in the Seventh Month");
				break;
			case 7:
				babyDrawable = getResources().getDrawable(R.drawable.eighth_month);
				babyWeekImageView.setImageDrawable(babyDrawable);
				babyWeekTextView.setText("You're in the Eighth Month");
				break;
			case 8:
				babyDrawable = getResources().getDrawable(R.drawable.ninth_month);
				babyWeekImageView.setImageDrawable(babyDrawable);
				babyWeekTextView.setText("You're in the Ninth Month");
				break;
			default:
				break;
		}
		
	}

}
