/*
 * Settings screen that gathers the due date, names, gender, colors, banner choice and background
 * through dialogs and returns them to the caller in one result Intent. Each listener records its
 * choice through a small setter that puts an extra into the shared data Intent and calls
 * setResult(RESULT_OK, data), so whatever has been chosen when finish() runs is sent back. If
 * nothing is chosen, setResult is never called and the caller gets the default cancelled result.
 * Radio buttons enable or disable the name buttons, the full due date is stored only when it is
 * later than now, and colors are sent as decimal strings.
 */
package com.caltetra.pregnancytimer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class InputActivity extends Activity {

	/**
	 * Keys for the extras set by the setters below; each key is written by exactly one setter.
	 */
	public static final String EXTRA_DATE = "com.caltetra.android.pregnancytimer.date";
	public static final String EXTRA_MOM = "com.caltetra.android.pregnancytimer.mom";
	public static final String EXTRA_BABY = "com.caltetra.android.pregnancytimer.baby";
	public static final String EXTRA_GENDER = "com.caltetra.android.pregnancytimer.gender";
	public static final String EXTRA_COLOR = "com.caltetra.android.pregnancytimer.color";
	public static final String EXTRA_HIDE = "com.caltetra.android.pregnancytimer.hide";
	public static final String EXTRA_TEXT_COLOR = "com.caltetra.android.pregnancytimer.textColor";
	public static final String EXTRA_RESET = "com.caltetra.android.pregnancytimer.reset";
	public static final String EXTRA_BACKGROUND = "com.caltetra.android.pregnancytimer.background";
	public static final String EXTRA_DAY = "com.caltetra.android.pregnancytimer.day";
	/**
	 * Used only to turn the picked date back into a Date so it can be compared with now.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("MM.dd.yyyy");
	
	/** Activity elements */
	private RadioButton mom;
	private RadioButton notMom;
	private RadioButton babyNotNamed;
	private RadioButton babyNamed;
	private Button momNameButton;
	private Button dueDateButton;
	private Button babyNameButton;
	private Button genderInfoButton;
	private Button textBoxButton;
	private Button textColorButton;
	private Button bannerButton;
	private Button backgroundButton;
	private Button reset;
	private Button done;
	private EditText wifeName;
	private EditText babyName;
	private AlertDialog genderDialog;
	private AlertDialog bannerDialog;
	private AlertDialog backgroundDialog;
	
	/** Activity input variables */
	private String momNameString;
	private String babyNameString;
	private String dueDate;
	private Context context;
	/**
	 * Single result Intent shared by every setter. A later pick of the same kind overwrites the
	 * earlier extra, and extras are never removed, so a value stays even after its button is
	 * disabled.
	 */
	private Intent data = new Intent();
	/**
	 * Captured when the activity is built; the three fields below take today's date from it as the
	 * picker's starting date on every opening.
	 */
	private Calendar c = Calendar.getInstance();
	private Boolean resetPreferences;
	
	/** DatePicker elements */
	int currentYear = c.get(Calendar.YEAR);
	int currentMonth = c.get(Calendar.MONTH);
	int currentDay = c.get(Calendar.DAY_OF_MONTH);
	private int dueDay;
	private int dueYear;
	private int dueMonth;
	
	/** DatePicker dialog */
	private DatePickerDialog dialog = null;
	
	/** ColorPicker dialog */
	private ColorPickerDialog colorDialog = null;
	private ColorPickerDialog textColorDialog = null;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_input);
		
		
		// The application context is used only to build the two EditTexts below, which live
		// outside any layout.
		context = getApplicationContext();
		
		mom = (RadioButton) findViewById(R.id.yesRadioButton);
		// The listener ignores isChecked, so it also runs when this button is unchecked. Each run
		// disables the mother-name button and sets the mother extra to "am I".
		mom.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				momNameButton.setEnabled(false);
				setMomName("am I");
			}
		});
		
		notMom = (RadioButton) findViewById(R.id.noRadioButton);
		// Enabling the button is the only effect; the mother extra keeps its earlier value until a
		// name is entered.
		notMom.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				momNameButton.setEnabled(true);
			}
		});
		
		// Built once, so each dialog opening shows the text last typed; each opening first takes
		// the field out of the dialog that held it before.
		final EditText momNameInput = new EditText(context);
		final EditText babyNameInput = new EditText(context);
		
		momNameButton = (Button) findViewById(R.id.momNameButton);
		momNameButton.setEnabled(false);
		momNameButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// A view can have only one parent, so the reused field is detached from the dialog
				// that last held it before setView. Without this, the second opening would throw.
				if (momNameInput.getParent() != null) {
					((ViewGroup) momNameInput.getParent()).removeView(momNameInput);
				}
				new AlertDialog.Builder(InputActivity.this)
					.setTitle("Enter the mother's name:")
					.setView(momNameInput)
					.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							momNameString = momNameInput.getText().toString();
							// The extra holds "is " plus the typed text, so pressing Ok on an
							// empty field sends just "is ".
							setMomName("is " + momNameString);
							momNameButton.setText(momNameString);
						}
					})
					.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						// Cancel records nothing, and the typed text stays in the reused field for
						// the next opening.
						public void onClick(DialogInterface dialog, int whichButton) {
							
						}
					})
					.show();
			}
		});
		
		dueDateButton = (Button) findViewById(R.id.dueDateButton);
		dueDateButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
	    		
				// A new picker is built on each click and always starts at the date captured when
				// the activity was created, not at the last pick.
				dialog = new DatePickerDialog(
					v.getContext(),
					new PickDate(),
					currentYear, currentMonth, currentDay);
	    		dialog.setTitle("Select the Due Date");
	    		dialog.show();
	    	}
	    });
		
		babyNameButton = (Button) findViewById(R.id.babyNameButton);
		babyNameButton.setEnabled(false);
		babyNameButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				if (babyNameInput.getParent() != null) {
					((ViewGroup) babyNameInput.getParent()).removeView(babyNameInput);
				}
				new AlertDialog.Builder(InputActivity.this)
					.setTitle("Enter the baby's name:")
					.setView(babyNameInput)
					.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// An empty field is stored as an empty name and also empties the
							// button's text.
							babyNameString = babyNameInput.getText().toString();
							setBabyName(babyNameString);
							babyNameButton.setText(babyNameString);
						}
					})
					.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {


						}	
					})
					.show();
			}
		});
		
		final CharSequence[] genderChoices = {" Boy ", " Girl ", " Surprise "};
		
		genderInfoButton = (Button) findViewById(R.id.genderInfoButton);
		genderInfoButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(InputActivity.this);
				builder.setTitle("What Gender is the Baby?");
				// Passing -1 opens the list with no item checked. Tapping an item both records it
				// and closes the dialog, so no Ok button is needed.
				builder.setSingleChoiceItems(genderChoices, -1, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						switch (item) {
							case 0:
								setGender("boy");
								genderInfoButton.setText("Boy");
								break;
							case 1:
								setGender("girl");
								genderInfoButton.setText("Girl");
								break;
							case 2:
								setGender("surprise");
								genderInfoButton.setText("Surprise");
								break;
						}
						// genderDialog is assigned below before show(), so it is set by the time
						// any item can be tapped.
						genderDialog.dismiss();
					}
				});
				genderDialog = builder.create();
				genderDialog.show();
			}

					
		});
		
		textBoxButton = (Button) findViewById(R.id.textBoxButton);
		textBoxButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				// The chosen color goes into the result as the text background color and also
				// tints this button as a preview.
				colorDialog = new ColorPickerDialog(v.getContext(), new ColorPickerDialog.OnColorChangedListener() {
					public void colorChanged(String key, int color) {
						setColor(color);
						textBoxButton.setBackgroundColor(color);
						
					}
				}, babyNameString, 0, currentDay);
				colorDialog.setTitle("Select the Text Background Color");
				colorDialog.show();
				
			}

		});
		
		textColorButton = (Button) findViewById(R.id.textColorButton);
		textColorButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				// Same flow as the background color, but the choice is recorded under the
				// text-color key.
				textColorDialog = new ColorPickerDialog(v.getContext(), new ColorPickerDialog.OnColorChangedListener() {
					public void colorChanged(String key, int color) {
						setTextColor(color);
						textColorButton.setBackgroundColor(color);
						
					}
				}, momNameString, 0, currentDay);
				textColorDialog.setTitle("Select the Text Color");
				textColorDialog.show();
				
			}

		});
		
		
		bannerButton = (Button) findViewById(R.id.showHideButton);
		bannerButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				final CharSequence[] showHideChoices = {" Show ", " Hide "};
				AlertDialog.Builder builder = new AlertDialog.Builder(InputActivity.this);
				builder.setTitle("Display Center Banner?");
				// Index 0 records "show" and index 1 records "hide"; closing the dialog without a
				// tap records nothing.
				builder.setSingleChoiceItems(showHideChoices, -1, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						switch (item) {
							case 0:
								setHide("show");
								bannerButton.setText("Show Banner");
								break;
							case 1:
								setHide("hide");
								bannerButton.setText("Hide Banner");
								break;
						}
						bannerDialog.dismiss();
					}
				});
				bannerDialog = builder.create();
				bannerDialog.show();
			
			}

					
		});
		
		babyNotNamed = (RadioButton) findViewById(R.id.noNameRadioButton);
		babyNotNamed.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
			// Like the mother button, this runs on both check and uncheck, each time setting the
			// baby extra to "the baby" and disabling the name button.
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				setBabyName("the baby");
				babyNameButton.setEnabled(false);
			}
		});
		
		babyNamed = (RadioButton) findViewById(R.id.yesNameRadioButton);
		babyNamed.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				babyNameButton.setEnabled(true);
			}
		});
		
		backgroundButton = (Button) findViewById(R.id.backgroundButton);
		backgroundButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				final CharSequence[] backgroundChoices = {" Toys ", " Animals ", " Planes ", " Bunny "};
				AlertDialog.Builder builder = new AlertDialog.Builder(InputActivity.this);
				builder.setTitle("Choose a Background");
				// Indexes 0 to 3 map to "toy", "animal", "plane" and "bunny", in the same order as
				// backgroundChoices.
				builder.setSingleChoiceItems(backgroundChoices, -1, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						switch (item) {
							case 0:
								setBackground("toy");
								backgroundButton.setText("Toy Background");
								break;
							case 1:
								setBackground("animal");
								backgroundButton.setText("Animal Background");
								break;
							case 2:
								setBackground("plane");
								backgroundButton.setText("Plane Background");
								break;
							case 3:
								setBackground("bunny");
								backgroundButton.setText("Bunny Background");
								break;
						}
						backgroundDialog.dismiss();
					}
				});
				backgroundDialog = builder.create();
				backgroundDialog.show();
			}

					
		});
		
		reset = (Button) findViewById(R.id.resetButton);
		reset.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// CounterFragment.resetData runs before the flag is added. The flag joins the same
				// result Intent, so any choices made earlier still go back with it.
				CounterFragment.resetData();
				setReset(true);
				finish();
			}
		});
		
		done = (Button) findViewById(R.id.doneButton);
		done.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Returns whatever the setters have put into the result so far; nothing is saved
				// here.
				finish();
			}
		});
		
	}
	
	/**
	 * Calling setResult after each put keeps the result at RESULT_OK with the shared Intent,
	 * whichever setter happens to run first.
	 */
	private void setGender(String gender) {
		data.putExtra(EXTRA_GENDER, gender);
		setResult(RESULT_OK, data);
	}
	
	
	private void setDate(String date) {
		data.putExtra(EXTRA_DATE, date);
		setResult(RESULT_OK, data);
	}
	
	private void setDay(String day) {
		data.putExtra(EXTRA_DAY, day);
		setResult(RESULT_OK, data);
	}
	
	private void setMomName(String momName) {
		data.putExtra(EXTRA_MOM, momName);
		setResult(RESULT_OK, data);
	}
	
	private void setBabyName(String babyName) {
		data.putExtra(EXTRA_BABY, babyName);
		setResult(RESULT_OK, data);
	}
	
	private void setBackground(String background) {
		data.putExtra(EXTRA_BACKGROUND, background);
		setResult(RESULT_OK, data);
	}
	
	/**
	 * The int is sent as its decimal string; for example, opaque red 0xFFFF0000 becomes "-65536".
	 */
	private void setColor(int color) {
		data.putExtra(EXTRA_COLOR, Integer.toString(color));
		setResult(RESULT_OK, data);
	}
	
	private void setTextColor(int color) {
		data.putExtra(EXTRA_TEXT_COLOR, Integer.toString(color));
		setResult(RESULT_OK, data);
	}
	
	private void setHide(String hide) {
		data.putExtra(EXTRA_HIDE, hide);
		setResult(RESULT_OK, data);
	}
	
	/**
	 * Only ever called with true, from the Reset button.
	 */
	private void setReset(Boolean yesNo) {
		data.putExtra(EXTRA_RESET, yesNo);
		setResult(RESULT_OK, data);
	}
	
	/**
	 * Handles the picked date. The day always goes into the result, the full date only when it is
	 * later than now, and the button shows the pick either way.
	 */
	private class PickDate implements DatePickerDialog.OnDateSetListener {

		public void onDateSet(DatePicker datePickerView, int year, int monthOfYear, int dayOfMonth) {
			
			// Reads the values from the picker view rather than from the callback arguments.
			dueYear = datePickerView.getYear();
			dueMonth = datePickerView.getMonth()+1; // Date picker starts at 0 Jan
			dueDay = datePickerView.getDayOfMonth();
			// The day is recorded before the date check, so it is sent even when the date is
			// rejected.
			setDay(Integer.toString(dueDay));
			// Built without zero padding, so month 3 and day 7 give "3.7." before the year. sdf
			// still parses this because the dots separate the numbers.
			dueDate = dueMonth + "." + dueDay + "." + dueYear;
			
			/** Check date picker date against current date */
			try {
				Date datePickerDate = sdf.parse(dueDate);
				Date currentDate = new Date();
				// The parsed Date is midnight of the picked day, so choosing today is always
				// before now and is rejected; tomorrow is the earliest date accepted.
				if (datePickerDate.before(currentDate) || datePickerDate.equals(currentDate)) {
					//(date picker is before or equal to current date)
				} else {
					setDate(dueDate); // set value
				}
			} catch (ParseException e) {}

			// The button shows the picked date even when it was rejected, while the result keeps
			// any date accepted earlier.
			dueDateButton.setText(dueMonth + "/" + dueDay + "/" + dueYear);
		}
	}
}
