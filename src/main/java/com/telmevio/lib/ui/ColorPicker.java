package com.telmevio.lib.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridLayout;

import com.telmevio.ui.CheckCircleView;
import com.telmevio.ui.ColorListener;
import com.telmevio.ui.DisplayUtils;

/**
 * Colour picker dialog: a grid of round swatches, one per colour given. Tapping a swatch checks
 * it; "确定" hands the checked colour to the listener, "取消" closes without a choice.
 * Usage: new ColorPicker(context, colors).setTitle(..).setOnColorSelectedListener(..)
 * .setColumns(..).setDefaultColor(..).show();
 */
public class ColorPicker {

	private Context context;
	private int[] colors;
	private boolean roundButton;
	private String title;
	private ColorListener listener;
	private int columns = 5;
	/**
	 * Never set means 0, so a swatch whose colour is 0 starts checked.
	 */
	private int defaultColor;

	public ColorPicker(Context context, int[] colors) {
		this.context = context;
		this.colors = colors;
	}

	/**
	 * Whether the dialog's buttons get rounded corners.
	 */
	public ColorPicker setRoundButton(boolean roundButton) {
		this.roundButton = roundButton;
		return this;
	}

	public ColorPicker setTitle(String title) {
		this.title = title;
		return this;
	}

	public ColorPicker setOnColorSelectedListener(ColorListener listener) {
		this.listener = listener;
		return this;
	}

	public ColorPicker setColumns(int columns) {
		this.columns = columns;
		return this;
	}

	/**
	 * The swatch of this colour starts checked; if no swatch has it, none is.
	 */
	public ColorPicker setDefaultColor(int defaultColor) {
		this.defaultColor = defaultColor;
		return this;
	}

	public void show() {
		int size = DisplayUtils.dpToPx(context, 36);
		int margin = DisplayUtils.dpToPx(context, 4);
		// The click listeners read this array, and by the time any swatch is tapped the loop has
		// filled every slot.
		final CheckCircleView[] swatches = new CheckCircleView[colors.length];
		GridLayout grid = new GridLayout(context);
		grid.setColumnCount(columns);
		for (int i = 0; i < colors.length; i++) {
			final CheckCircleView swatch = new CheckCircleView(context, colors[i]);
			// Colours repeated in the array that equal the default all start checked.
			swatch.setChecked(colors[i] == defaultColor);
			swatch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					for (CheckCircleView other : swatches) {
						// Checks the tapped swatch and unchecks the rest, so after any tap exactly
						// one is checked.
						other.setChecked(other == swatch);
					}
				}
			});
			GridLayout.LayoutParams params = new GridLayout.LayoutParams();
			params.width = size;
			params.height = size;
			params.setMargins(margin, margin, margin, margin);
			grid.addView(swatch, params);
			swatches[i] = swatch;
		}
		// DesignerTest.pickColour reaches the swatches as the first child of this frame, the grid;
		// wrapping them differently breaks it.
		FrameLayout content = new FrameLayout(context);
		int padding = DisplayUtils.dpToPx(context, 12);
		content.setPadding(padding, padding, padding, padding);
		content.addView(grid, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));

		AlertDialog dialog = new AlertDialog.Builder(context)
				.setTitle(title)
				.setView(content)
				.setNegativeButton("取消", null)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// With nothing checked the listener is not called; each checked swatch,
						// possibly several before any tap, gives one call.
						for (CheckCircleView swatch : swatches) {
							if (swatch.isChecked() && listener != null) {
								listener.onColorSelected(swatch.getColor());
							}
						}
					}
				})
				.create();
		// AlertDialog makes its buttons when shown, so getButton must come after show().
		dialog.show();
		if (roundButton) {
			roundCorners(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
			roundCorners(dialog.getButton(AlertDialog.BUTTON_NEGATIVE));
		}
	}

	private void roundCorners(Button button) {
		GradientDrawable background = new GradientDrawable();
		background.setColor(0xFFDEDEDE);
		background.setCornerRadius(DisplayUtils.dpToPx(context, 18));
		button.setBackground(background);
	}
}
