package com.telmevio.ui;

/**
 * Receives the colour chosen in the picker as a packed ARGB int.
 */
public interface ColorListener {
	public void onColorSelected(int color);
}
