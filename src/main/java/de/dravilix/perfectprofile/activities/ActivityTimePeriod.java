/*
 * Lets the user pick a duration on a 24-hour TimePicker, reading hours and minutes as a length in
 * minutes. Every picker change goes through showSelection, which stores the values and shows the
 * total. OK returns the total as MINUTES together with the profile element index the screen was
 * opened for; the start value is 0 h 30 min.
 */
package de.dravilix.perfectprofile.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;

import de.dravilix.perfectprofile.R;

/**
 * Implements the activity to set an time period.
 * 
 */
public class ActivityTimePeriod extends Activity implements
		android.view.View.OnClickListener,
		android.widget.TimePicker.OnTimeChangedListener {

    private static final String TAG = ActivityTimePeriod.class.getSimpleName();

	private TimePicker timePicker = null;
	private Button okButton = null;
	private TextView infoText = null;

	/**
	 * Stays -1 when the caller passes no index, and is returned unchanged.
	 */
	private int profileElementIndex = -1;

	/**
	 * Start value of the picker and of the displayed total, which is 30 minutes.
	 */
	private int minute = 30;
	private int hour = 0;

	/**
	 * Stores the selected time and shows the resulting period in minutes.
	 * 
	 * @param hour
	 *            selected hours
	 * @param minute
	 *            selected minutes
	 */
	private void showSelection(int hour, int minute) {
		this.hour = hour;
		this.minute = minute;

		// The total is hour * 60 + minute, so 1 h 15 min shows 75.
		infoText.setText(Integer.toString(hour * 60 + minute) + " "
				+ getString(R.string.timeperiod_selectiontxt));
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(final View v) {

		Intent returnIntent;

		switch (v.getId()) {

			case R.id.timeperiod_ok:
				returnIntent = getIntent();
				returnIntent.putExtra("PROFILE_SELECTED_ELEMENT",
						profileElementIndex);
				// The largest possible value is 23 * 60 + 59 = 1439 minutes.
				returnIntent.putExtra("MINUTES", hour * 60 + minute);
				setResult(Activity.RESULT_OK, returnIntent);
				finish();
				break;

		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_timeperiod);

		timePicker = (TimePicker) findViewById(R.id.timeperiod_time);
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(hour);
		timePicker.setCurrentMinute(minute);
		timePicker.setOnTimeChangedListener(this);

		okButton = (Button) findViewById(R.id.timeperiod_ok);
		okButton.setOnClickListener(this);

		infoText = (TextView) findViewById(R.id.timeperiod_info);
		// Must follow the infoText lookup, since showSelection writes to it.
		showSelection(hour, minute);

		final Bundle extras = getIntent().getExtras();
		if (extras != null) {
			profileElementIndex = extras.getInt("PROFILE_SELECTED_ELEMENT", -1);
		}

	}

	/*
	 * (non-Javadoc)
	 * @see
	 * android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:

				// Home returns without a result, which leaves the caller with a cancel.
				this.onBackPressed();
				break;

		}
		return super.onOptionsItemSelected(item);
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * android.widget.TimePicker.OnTimeChangedListener#onTimeChanged(android
	 * .widget.TimePicker, int, int)
	 */
	@Override
	public void onTimeChanged(final TimePicker view, final int hourOfDay,
			final int minuteOfHour) {
		showSelection(hourOfDay, minuteOfHour);
	}

}
