/*
 * Wraps a single-line numeric EditText that starts at "0"; getValue parses its text, and
 * setEnabled passes the enabled state on to it.
 */
package de.dravilix.perfectprofile.utils.elements;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Entry of a whole number, usable from layouts.
 */
public class IntegerSelection extends LinearLayout {

	private EditText valueEdit = null;


	public IntegerSelection(Context context) {
		super(context);
		initViews(context);
	}


	public IntegerSelection(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}


	private void initViews(Context context) {
		valueEdit = new EditText(context);
		valueEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
		valueEdit.setSingleLine(true);
		valueEdit.setText("0");
		addView(valueEdit, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}


	/**
	 * The number entered; 0 while the field is empty.
	 */
	public int getValue() {
		try {
			// Any text that does not parse as an int, such as an empty field or a number above
			// 2147483647, yields 0.
			return Integer.parseInt(valueEdit.getText().toString());
		} catch (NumberFormatException e) {
			return 0;
		}
	}


	public void setValue(int value) {
		valueEdit.setText(Integer.toString(value));
	}


	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// Only the inner field takes input, so disabling the layout alone would leave the field
		// editable.
		valueEdit.setEnabled(enabled);
	}
}
