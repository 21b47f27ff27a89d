/*
 * Lists every installed app with a running count of selected ones, pre-marking apps whose package
 * names arrive in the intent's EXTRA_APPS_LIST. Tapping an item toggles its selected flag, then
 * refreshes the adapter and the count. The result defaults to RESULT_CANCELED. When hasChanges is
 * set, back or Up opens dialog 100 with confirm and finish listeners; otherwise the activity just
 * finishes.
 */
package de.dravilix.perfectprofile.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import de.dravilix.perfectprofile.R;
import de.dravilix.perfectprofile.global.GlobalData;
import de.dravilix.perfectprofile.utils.elements.AppInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ActivitySelectApps
	extends android.support.v7.app.AppCompatActivity
	implements TextWatcher, AdapterView.OnItemClickListener
{
	private static final String TAG = ActivitySelectApps.class.getSimpleName();

	/** a list of InstalledApps */
	List appList = null;

	/** the ListAdapter for the apps */
	private ArrayAdapter appAdapter = null;

	/** provide access to the global dataset */
	private GlobalData globalData = null;

	/** our UI-Views */
	private ListView appListView = null;
	private TextView infoText = null;

	/** other variables */
	private boolean hasChanges = false;
	private android.support.v7.app.ActionBar actionBar = null;
	/**
	 * Package names received from the intent; null when there are no extras, in which case no app
	 * starts selected.
	 */
	private ArrayList preselectedPackages = null;


	/**
	 * Retrieve all installed apps from the devices package manager
	 * and store them in the app list
	 */
	private void loadInstalledApps()
	{
		PackageManager packageManager = getPackageManager();
		// The list is built only once; a later call keeps the existing entries and their selected
		// flags.
		if (appList == null)
		{
			List<ApplicationInfo> installedApps = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
			appList = new ArrayList<AppInfo>();
			for (int i = 0; i < installedApps.size(); i++)
			{
				ApplicationInfo info = installedApps.get(i);
				AppInfo app = new AppInfo(getApplicationContext(), info);

				// Preset the selected state
				for (int ii = 0; preselectedPackages != null && ii < preselectedPackages.size(); ++ii)
				{
					String pkg = (String)preselectedPackages.get(ii);
					if (pkg.equals(app.getPackageName()))
					{
						app.selected = true;
						break;
					}
				}

				appList.add(app);
			}

			// Sorting needs AppInfo to be Comparable and happens after the flags are set, so the
			// selection moves with each entry.
			Collections.sort(appList);
		}
	}


	/**
	 * Update the info text to reflect the current user selection
	 */
	private int updateSelectedCount()
	{
		// The count is recomputed by walking the whole list each time, e.g. three flagged apps
		// give 3 to the format string. The return value is ignored by both callers shown.
		int count = 0;
		for (int i = 0; i < appList.size(); ++i)
		{
			AppInfo item = (AppInfo)appList.get(i);
			if (item.selected)
				++count;
		}

		// Update the info text with the new counter value
		String text = String.format(getString(R.string.select_apps_info), count);
		infoText.setText(text);

		return count;
	}


	//
	// Implementations of other global methods
	//

	@Override
	public void onBackPressed()
	{
		// The confirmation dialog only appears when something changed since onCreate; otherwise
		// back closes at once with the canceled result.
		if (hasChanges)
			showDialog(100);
		else
			finish();
	}


	//
	// TextWatcher implementation
	//

	@Override
	public void afterTextChanged(Editable s)
	{
		// nothing to do here
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
		// nothing to do here
	}

	/**
	 * Any text change counts as an edit, so back will ask for confirmation.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
		// mark that there is a change
		hasChanges = true;
	}


	//
	// Implementation for the list item click
	//

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id)
	{
		hasChanges = true;

		// Toggle the selected state of this app
		AppInfo appInfo = (AppInfo)appAdapter.getItem(position);
		// The flag is toggled on the adapter's item, and the count is then read from appList; the
		// adapter was created from appList.
		appInfo.selected = !appInfo.selected;

		// update adapter data
		appAdapter.notifyDataSetChanged();
		updateSelectedCount();
	}


	//
	// Override for Lifecycle management
	//
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_apps);

		globalData = (GlobalData)getApplicationContext();

		// Set the result to canceled in case the user exits by pressing the back key
		setResult(RESULT_CANCELED, getIntent());

		// set the required views
		appListView = (ListView)findViewById(R.id.select_apps_list);
		infoText = (TextView)findViewById(R.id.select_apps_info);

		// Get the assigned applications from the intent
		Bundle extras = getIntent().getExtras();
		// The packages must be read before loadInstalledApps, which uses them to preset the
		// selection.
		if (extras != null)
			preselectedPackages = (ArrayList)extras.getSerializable("EXTRA_APPS_LIST");

		// Create the adapter and display all available apps
		loadInstalledApps();
		appAdapter = new AppListAdapter(this, getApplicationContext(), R.layout.item_app_list, appList);
		appListView.setAdapter(appAdapter);
		appListView.setOnItemClickListener(this);

		// Init values
		hasChanges = false;
		updateSelectedCount();

		// set ActionBar actions
		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		switch (id)
		{
			// Id 100 is the unsaved-changes prompt requested by onBackPressed; yes goes to the
			// confirm listener, no to the finish listener.
			case 100:
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setCancelable(true);
				builder.setMessage(getString(R.string.dialog_confirmation_text));
				builder.setPositiveButton(getString(R.string.dialog_confirmation_yes), new AppSelectConfirmListener(this));
				builder.setNegativeButton(getString(R.string.dialog_confirmation_no), new AppSelectFinishListener(this));
				return builder.create();
			}
		}
		return super.onCreateDialog(id);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			// Respond to the action bar's "Up" button
			case android.R.id.home:
				// Up reuses the back logic, so unsaved changes trigger the same confirmation.
				onBackPressed();
				break;
		}
		return super.onOptionsItemSelected(item);
	}
}
