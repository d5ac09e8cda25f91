/*
 * Builds, on creation, a grid of square swatches from a fixed colour table, four to a row, on a
 * light grey panel. Each swatch's click handler passes the dialog's key and that swatch's colour
 * to the listener given at construction, then dismisses the dialog, so one pick ends it. The tests
 * find swatches by their position in this grid, so its layout and column count matter to them.
 */
package com.caltetra.pregnancytimer;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A palette of opaque colours. A pick hands the colour, with the key it was given, to the listener
 * and closes the dialog.
 */
public class ColorPickerDialog extends Dialog {

	public interface OnColorChangedListener {
		void colorChanged(String key, int color);
	}

	private static final int[] COLORS = {
			Color.BLACK, Color.DKGRAY, Color.GRAY, Color.WHITE,
			0xFFE53935, 0xFFFB8C00, 0xFFFDD835, 0xFF43A047,
			0xFF00897B, 0xFF1E88E5, 0xFF8E24AA, 0xFFEC407A};
	private static final int COLUMNS = 4;

	private final OnColorChangedListener listener;
	private final String key;

	public ColorPickerDialog(Context context, OnColorChangedListener listener, String key,
			int initialColor, int defaultColor) {
		super(context);
		this.listener = listener;
		this.key = key;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Swatch side of 48 density-independent pixels converted to pixels; at density 2.0 this is
		// 96, and the cast drops any fraction.
		int size = (int) (48 * getContext().getResources().getDisplayMetrics().density);
		LinearLayout palette = new LinearLayout(getContext());
		palette.setOrientation(LinearLayout.VERTICAL);
		// grey behind the swatches, so that white shows too
		palette.setBackgroundColor(Color.LTGRAY);
		palette.setPadding(8, 8, 8, 8);
		LinearLayout row = null;
		// Index i goes to row i / COLUMNS and column i % COLUMNS, so the twelve colours make three
		// full rows, and index 8 is the first swatch of the third row. Because i starts at 0, a
		// row is always created before the first swatch is added to it.
		for (int i = 0; i < COLORS.length; i++) {
			if (i % COLUMNS == 0) {
				row = new LinearLayout(getContext());
				palette.addView(row);
			}
			final int color = COLORS[i];
			View swatch = new View(getContext());
			swatch.setBackgroundColor(color);
			swatch.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					listener.colorChanged(key, color);
					dismiss();
				}
			});
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
			lp.setMargins(4, 4, 4, 4);
			row.addView(swatch, lp);
		}
		setContentView(palette);
	}
}
