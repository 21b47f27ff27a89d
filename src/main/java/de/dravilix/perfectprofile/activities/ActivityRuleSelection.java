/*
 * Offers one default instance of every rule type for the user to choose from. onCreate builds each
 * class named in GlobalData.ruleTypeNames by reflection and hands the list, together with this
 * activity, to RuleSelectAdapter for the RecyclerView. selectRule then returns the chosen rule
 * under "new_rule" with RESULT_OK and closes. Backing out sets no result here.
 */
package de.dravilix.perfectprofile.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;

import de.dravilix.perfectprofile.R;
import de.dravilix.perfectprofile.adapters.RuleSelectAdapter;
import de.dravilix.perfectprofile.global.GlobalData;
import de.dravilix.perfectprofile.global.rules.Rule;

import java.util.ArrayList;

public class ActivityRuleSelection extends android.support.v7.app.AppCompatActivity
{
	// Debugging
	private static final String TAG = ActivityRuleSelection.class.getSimpleName();

	// UI Elements
	private RecyclerView ruleList = null;

	// Internal
	private GlobalData appData = null;

	private ArrayList rules = null;
	private RuleSelectAdapter ruleAdapter = null;
	private Rule selectedRule = null;
	private android.support.v7.app.ActionBar actionBar = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_rule_selection);

		// Access to Application
		this.appData = (GlobalData) this.getApplicationContext();

		// create Rule objects representing each rule
		this.rules = new ArrayList<Rule>();

		// The list order follows ruleTypeNames; each name is resolved inside the rules package and
		// created with its no-argument constructor.
		for (int i = 0; i < GlobalData.ruleTypeNames.length; i++)
		{
			// Any failure, such as an unknown name, a class that is not a Rule or a throwing
			// constructor, drops that entry silently, so the list can be shorter than the array.
			try
			{
				Class cls = Class.forName("de.dravilix.perfectprofile.global.rules." + GlobalData.ruleTypeNames[i]);
				Rule rule = (Rule) cls.newInstance();

				rules.add(rule);
			}
			catch (Exception e)
			{
				// nothing to do
			}
		}

		this.ruleList = (RecyclerView) findViewById(R.id.rule_list);

		this.ruleList.setHasFixedSize(true);

		LinearLayoutManager llm = new LinearLayoutManager(getApplicationContext());
		this.ruleList.setLayoutManager(llm);

		this.ruleAdapter = new RuleSelectAdapter(getApplicationContext(), this, this.rules);
		this.ruleList.setAdapter(this.ruleAdapter);

		// Get Action Bar and show the Up button in the action bar.
		this.actionBar = getSupportActionBar();
		this.actionBar.setDisplayHomeAsUpEnabled(true);
		this.actionBar.setHomeButtonEnabled(true);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Returns true without inflating anything, so no menu items are added.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case android.R.id.home:
			onBackPressed();

			break;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Reuses the launching intent and stores rule under "new_rule"; finishing right after setting the
	 * result hands it to the caller.
	 */
	public void selectRule(Rule rule, int position)
	{
		this.selectedRule = rule;

		// Pack the data and set the result
		Intent data = this.getIntent();

		data.putExtra("new_rule", this.selectedRule);

		// set new intent
		this.setResult(Activity.RESULT_OK, data);

		finish();
	}
}
