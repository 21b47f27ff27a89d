/*
 * Edits one rule collection: its name, start and end delays, the profile to activate and the one
 * after, the toast and exclusive flags, the notification sound and the list of contained rules.
 * onCreate copies the incoming collection into editedRule and fills the form. Child activities for
 * choosing, adding and editing rules, and the system ringtone picker, report back through
 * onActivityResult, keyed by request code. Context menus map menu ids back to profile indices or
 * list positions. On back or home, readFormIntoRule pulls the form into editedRule, and a
 * confirmation dialog appears only if it differs from originalRule; otherwise the activity
 * finishes without a result.
 */
package de.dravilix.perfectprofile.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import de.dravilix.perfectprofile.R;
import de.dravilix.perfectprofile.global.GlobalData;
import de.dravilix.perfectprofile.global.profile.Profile;
import de.dravilix.perfectprofile.global.rules.Rule;
import de.dravilix.perfectprofile.global.rules.RuleCollection;
import de.dravilix.perfectprofile.utils.elements.IntegerSelection;
import de.dravilix.perfectprofile.utils.elements.ListViewHeightHelper;
import de.dravilix.perfectprofile.utils.elements.ProfileSelection;

/**
 * Main view for the user to edit a collection.
 */
public class ActivityRuleCollection extends android.support.v7.app.AppCompatActivity 
	implements View.OnClickListener, AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener {

	private final static String logTag=ActivityRuleCollection.class.getSimpleName();
		
	/** Access to global data of the application. */
	private GlobalData globalData=null;
	
	/** Index of the edited rule. */
	private int ruleIndex=-1;
	
    /** Radiogroup of the status */
    private RadioGroup radioGroup=null;
    
    /** Name of this collection */
    EditText nameEdit=null;
    
    /** The profile to activate. */
    private ProfileSelection profileSelection=null;
    
    /** The profile to activate afterwards */
    private ProfileSelection profileAfterSelection=null;
    
    /** Delay the activation of the profile */
    private IntegerSelection delayStartSelection=null;
    
    /** Delay the activation of the profile at the end */
    private IntegerSelection delayEndSelection=null;
    
    /** Button to select the notification sound */
    private Button notifyButton=null;
    
    /** Information what needs to be done to trigger this collection */
    private TextView conditionInfoText=null;
    
    /** Priority of this collection */
    private TextView priorityText=null;

	/** Uri to the notification sound */
	private String ringtoneUri="";     
    
    /** List view to display all defined rules. */
    ListView ruleList=null;
    
    /** Send a toast if profile changes */
    private CheckBox toastCheckBox=null;
    
    /** Should this collection be executed exclusively */
    private CheckBox exclusiveCheckBox=null;

    /** Edited rule */
	private RuleCollection editedRule=null;
    
    /** Original rule */
	private RuleCollection originalRule=null;
	    
    /** Access to the action bar */
    private android.support.v7.app.ActionBar actionBar=null;
    
    /** Button to add new conditions to this collection */
    private ImageButton addButton=null;
    
    private int counter=0;
    
    /** True if this dialog opened for editing of an existing entry. */
    private boolean editMode=false;
	
	
	/**
	 * Return the edit result.
	 */
	final void returnResult() {
        // Reuses the launching intent, so the caller gets its own extras back together with the
        // edited collection under RuleCollection.KEYWORD and ruleIndex exactly as received in
        // onCreate. RESULT_OK is set here, but the activity is not finished.
        Intent intent=getIntent();
		
		// put data into the intent to return it
		intent.putExtra(RuleCollection.KEYWORD, editedRule);
		intent.putExtra("RULE_INDEX", ruleIndex);

        setResult(Activity.RESULT_OK, intent);
    }
	
	/* =============================== Operations for class data =============================== */
	
	/**
	 * Read UI elements into the selected rule.
	 */
	public void readFormIntoRule() {
		// read the name
		editedRule.name=nameEdit.getText().toString();
		
    	// read the start delay value
		editedRule.delayMinutes=delayStartSelection.getValue();
		
		// read the end delay value
		editedRule.delayEndMinutes=delayEndSelection.getValue();
		
		// read the profile from <profileSelection>
		editedRule.profileId=profileSelection.profileId;
		
		// read the profile after from <profileAfterSelection>
		editedRule.afterProfileId=profileAfterSelection.profileId;
		
		// the notification sound
		editedRule.notifySound=ringtoneUri;
		
		// read the Toast result
		if(toastCheckBox.isChecked()) 
			editedRule.toast=true;
		else
			editedRule.toast=false;

		// read the exclusive flag
		if(exclusiveCheckBox.isChecked()) 
			editedRule.exclusive=true;
		else
			editedRule.exclusive=false;

	}
	
	/**
	 * Refreshes the rule list.
	 */
	public void refreshRuleList() {
		((RuleListAdapter)ruleList.getAdapter()).notifyDataSetChanged();
		
		// when there are no rules there needs to be a help to the user what needs to be done
		if(editedRule.rules.size()==0) {
			// The info text switches between a hint for an empty collection and a done text, so
			// this method must run after every add, edit or delete; the list is then resized to
			// its new content.
			conditionInfoText.setText(getString(R.string.rule_collection_condition_text));
		} else {
			conditionInfoText.setText(getString(R.string.rule_collection_condition_text_done));
		}
		
		// don't forget to relayout the list view to the new size
		ListViewHeightHelper.setHeightToContent(ruleList);
		ruleList.invalidate();
	}
	
	

	/* ============================ Android activities handling ============================ */
	
    /**
     * Main handler for all pending intents.<br>
     * Will specify by the <code>requestCode</code> and <code>resultCode</code> what to do
     * with this result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
   
        // Adding a rule takes two steps. Code 7 returns the rule type chosen in
        // ActivityRuleSelection and at once opens its editor with code 1978 and index -1, since
        // there is no existing entry yet. Code 1978 then returns the configured rule, which is
        // appended. Code 1981 returns an edited existing rule, and 2014 comes back from the
        // ringtone picker. Results other than RESULT_OK, for example a cancel, change nothing.
        switch(requestCode) {
        case 7:   // return from rule selection
            if(resultCode == Activity.RESULT_OK){
                ((Rule)data.getExtras().getSerializable("new_rule")).openEditor(this, 1978, -1);
            }
            break;
        case 1978:  // return from rule dialog
            if(resultCode == Activity.RESULT_OK){
                // get selected rule from the intent
                Rule addedRule=(Rule)data.getExtras().getSerializable(Rule.keyword);
              
                // add the rule to the collection.
                editedRule.addRule(addedRule);
                
                // refresh the rule list
                refreshRuleList();
            }
            break;
        case 1981:  // return from condition edit dialog
            if(resultCode == Activity.RESULT_OK){
            	// RULE_INDEX is the list position that onItemClick or the edit context menu passed
            	// to openEditor. The returned values are copied into the existing object in
            	// editedRule.rules, so the adapter keeps the same element.
            	Bundle param=data.getExtras();
            	
                // read the rule index the dialog was running with
            	int ruleIndex=param.getInt("RULE_INDEX");
            	
            	// now get the original rule
            	Rule originalRule=(Rule)((RuleListAdapter)ruleList.getAdapter()).getItem(ruleIndex);
            	
            	// return the modified rule from the intent
                Rule updatedRule=(Rule)param.getSerializable(Rule.keyword);
                
                // copy the content to the rule in the array
                originalRule.copyFrom(updatedRule);
                originalRule.reset();
                
                refreshRuleList();
            }
            break;
            
		case 2014: // return from ringtone picker
			if (resultCode==Activity.RESULT_OK) {
				// the sound selection is voidable.. 
				ringtoneUri="";
				// ringtoneUri is cleared first. A null picked URI (the silent choice) or a URI
				// that RingtoneManager cannot resolve therefore leaves the collection without a
				// sound and the button showing the none text.
				notifyButton.setText(getString(R.string.rule_notify_none));
				
				// get selected item
				Uri ringtone=null;
				ringtone = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
				if (ringtone!=null){
					Ringtone rt=RingtoneManager.getRingtone(this, ringtone);
					if (rt!=null) {
						String ringtoneName=rt.getTitle(this);
						
						// set the returned value back as new uri
						ringtoneUri=ringtone.toString();
						notifyButton.setText(ringtoneName);
					}
				}
			}
			break;
        }
    }
    
    /**
     * Back does not save directly. The form is read into editedRule and compared with
     * originalRule. On a change, dialog 100 asks whether to save, and the empty-collection toast
     * is only a warning shown alongside it. With no change, finish() leaves the result at its
     * default RESULT_CANCELED, so the caller keeps its data.
     */
    @Override
    public void onBackPressed() {
    	// get values from items to <editedRule>
    	readFormIntoRule();
    	
    	// compare the new values to the old values
    	if(editedRule.differsFrom(originalRule)) {
    		// for empty collections there is nothing to save
    		if(editedRule.rules.size()==0)
    			Toast.makeText(getApplicationContext(), getString(R.string.tip_no_rules_defined), Toast.LENGTH_SHORT).show();
    		
    		// show dialog
    		showDialog(100);
    	} else {
    		// don't write back the data, so don't set RESULT_OK
    		finish();
    	}
    }
    
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	}

	@Override
	public void onClick(View v) {

		// rule_notify opens the notification-sound picker with a silent option. rule_profile and
		// rule_profile_after open the context menus built in onCreateContextMenu. rule_add starts
		// the add flow that onActivityResult handles under request code 7.
		switch(v.getId()) {
		case R.id.rule_notify:
			Intent intent=new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true);
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getString(R.string.rule_collection_select_sound));
			
			// is there a ringtone selected already?
			if(ringtoneUri.length()>0) {
				// A stored sound URI preselects that sound in the picker; a parse failure only
				// skips the preselection.
				Uri pickedUri=null;
				try {
					pickedUri=Uri.parse(ringtoneUri);
					if(pickedUri!=null)
						intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, pickedUri);
				} catch(Exception ex) {
					// don't perceive this as error --> just don't set the field
				}
			}
			startActivityForResult(intent, 2014);
			break;
		case R.id.rule_profile:
			openContextMenu(profileSelection);
			break;
			
		case R.id.rule_profile_after:
			openContextMenu(profileAfterSelection);
			break;
			
		// The count is checked against RuleCollection.MAX_ITEMS here and again for the action bar
		// add item in onOptionsItemSelected, so both entry points keep the same limit.
		case R.id.rule_add:
			// continue only if fewer than the maximum number of rules are defined
			if (((RuleListAdapter)ruleList.getAdapter()).getCount()<RuleCollection.MAX_ITEMS){
				Intent childIntent=new Intent(getApplicationContext(), ActivityRuleSelection.class);
				startActivityForResult(childIntent, 7);
			} else {
				Toast.makeText(getApplicationContext(), 
						getString(R.string.error_too_much_rules), 
						Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	/**
	 * Handle a selection of a profile
     */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Menu items are told apart by group id, which onCreateContextMenu sets to the id of the
		// view the menu belongs to; item ids are list positions that must be mapped back here.
		switch(item.getGroupId()){
		case R.id.rule_profile: // main profile selected
			// The item id is the position in globalData.profiles, not the profile's stored index.
			// For example, the third menu entry has item id 2, and profiles.get(2).index is what
			// profileSelection receives.
			int profileIndex=item.getItemId();
			
			// use the original profile index to access the global profile array
			profileIndex=((Profile)globalData.profiles.get(profileIndex)).index;
			
	    	// set the selected profile to the TextView
			profileSelection.setProfile(profileIndex, getApplicationContext());
			break;
			
		case R.id.rule_profile_after: // after profile selected
			int afterIndex=item.getItemId();
			// Ids 0 to 2 are the fixed choices added first in onCreateContextMenu and map to -1,
			// -2 and -3. Higher ids are list positions offset by 3, so id 5 means profiles.get(2),
			// whose index is stored. readFormIntoRule later copies this value into afterProfileId.
			switch(afterIndex) {
				case 0: // none
					afterIndex=-1;
					break;
				case 1: // previous profile
					afterIndex=-2;
					break;
				case 2: 
					afterIndex=-3;
					break;
				default: 
					// read index & modify offset
					afterIndex=afterIndex-3;
					
					// use the original profile index to access the global profile array
					afterIndex=((Profile)globalData.profiles.get(afterIndex)).index;
					break;
			}
			
			// set the selected profile
			profileAfterSelection.setProfile(afterIndex, getApplicationContext());
			break; 
			
			
	    case R.id.rule_list: // rule item
	    	// get menu info which item was selected
    		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        	
    		// get the rule which was selected
    		Rule selectedRule=(Rule)(((RuleListAdapter)ruleList.getAdapter()).getItem(info.position));
    		
        	// Edit opens the rule's editor with request code 1981 and the list position, which
        	// onActivityResult uses to find the rule again. Delete removes the rule from
        	// editedRule.rules, the list the adapter was built on, so refreshRuleList is enough to
        	// update the view.
        	switch (item.getItemId()) {
            case 0:		// edit rule
            	selectedRule.openEditor(this, 1981, info.position);
            	return true;
        	
            case 1:		// delete rule
            	editedRule.rules.remove(info.position);
            	refreshRuleList();
                return true;
            }
            break;

		default:
			break;
		}
		
		// Every path returns true, so the event counts as handled even for an unknown group.
		return true;
	}	
	
	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rule_collection);
		// The application object is cast to GlobalData, whose profiles list feeds both profile
		// context menus.
		globalData = (GlobalData)getApplicationContext();
		
		// setup UI item access
		conditionInfoText=(TextView)findViewById(R.id.rule_rule_info);
		
		ruleList=(ListView)findViewById(R.id.rule_list);
		ruleList.setOnItemClickListener(this);		
		// A long press on a list entry opens the edit/delete menu built in onCreateContextMenu.
		registerForContextMenu(ruleList);
		
		nameEdit=(EditText)findViewById(R.id.rule_name);
		priorityText=(TextView)findViewById(R.id.rule_prio_value);
		profileSelection=(ProfileSelection)findViewById(R.id.rule_profile);
		profileAfterSelection=(ProfileSelection)findViewById(R.id.rule_profile_after);
		toastCheckBox=(CheckBox)findViewById(R.id.rule_toast);
		exclusiveCheckBox=(CheckBox)findViewById(R.id.rule_exclusive);
		notifyButton=(Button)findViewById(R.id.rule_notify);
		notifyButton.setOnClickListener(this);		
		delayStartSelection=(IntegerSelection)findViewById(R.id.rule_delay_start);
		delayEndSelection=(IntegerSelection)findViewById(R.id.rule_delay_end);
		addButton=(ImageButton)findViewById(R.id.rule_add);
		addButton.setOnClickListener(this);
		
		
		// setup action bar features
		actionBar=getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);                
        
		// set click listeners of profile selection
		profileSelection.setOnClickListener(this);
		profileAfterSelection.setOnClickListener(this);
		
		// activate context menus for profile selection
		registerForContextMenu(profileSelection);
		registerForContextMenu(profileAfterSelection);
		
		// read parameter intent to get informed about the content to load into the UI
		Bundle extras=getIntent().getExtras();
		// Without extras, a new empty collection is edited and ruleIndex stays -1. With extras,
		// RULE_EDIT only picks the title, and RULE_INDEX is handed back unchanged by returnResult.
		if(extras!=null) {
			// one rule has been passed in
			originalRule=(RuleCollection)extras.getSerializable(RuleCollection.KEYWORD);
			editMode=extras.getBoolean("RULE_EDIT", false);
			ruleIndex=extras.getInt("RULE_INDEX");
		} else {
			// nothing has been set, so create a new rule collection
			originalRule=new RuleCollection();
		}
		// now copy <originalRule> to <editedRule> to be able to store the original rule
		editedRule=new RuleCollection(originalRule);
		
		// The adapter is built on editedRule.rules itself, so adds, deletes and edits made on that
		// list show after notifyDataSetChanged. originalRule stays untouched for the differsFrom
		// check in onBackPressed.
		RuleListAdapter adapter=new RuleListAdapter(this, this, R.layout.item_rulecollection_list, editedRule.rules);
		ruleList.setAdapter(adapter);
		ListViewHeightHelper.setHeightToContent(ruleList);
		
		// now onto the UI
		nameEdit.setText(editedRule.name);
		delayStartSelection.setValue(editedRule.delayMinutes);
		delayEndSelection.setValue(editedRule.delayEndMinutes);
		toastCheckBox.setChecked(editedRule.toast);
		exclusiveCheckBox.setChecked(editedRule.exclusive);
		profileSelection.setProfile(editedRule.profileId, getApplicationContext());
		profileAfterSelection.setProfile(editedRule.afterProfileId, getApplicationContext());
		priorityText.setText(String.format(getString(R.string.rule_collection_rule_prio_value),
				editedRule.priority));
		
		// update the ringtone indicated for this collection
		ringtoneUri=editedRule.notifySound;
		// The button shows the none text unless the stored URI resolves to a ringtone title.
		// ringtoneUri keeps the stored value either way, so a sound whose title cannot be read is
		// still saved back.
		String ringtoneName=getString(R.string.rule_notify_none);		
		if(ringtoneUri.length()>0) {
			Uri pickedUri=null;
			try {
				pickedUri=Uri.parse(ringtoneUri);
				if(pickedUri!=null) {
					Ringtone ringtone=RingtoneManager.getRingtone(this, pickedUri);
					if(ringtone!=null) {
						ringtoneName=ringtone.getTitle(this);
					}
				}
			} catch(Exception ex) {
				// don't perceive this as error --> just don't set the field
			}
		}
		notifyButton.setText(ringtoneName);
		
		// and update the rule list
		refreshRuleList();
		
		// set a proper title for this activity		
		if(editMode) setTitle(getString(R.string.rule_title_edit));
			else setTitle(getString(R.string.rule_title_new));
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// Menu ids are chosen so that onContextItemSelected can decode them. Profile items use
		// their list position; after-profile items reserve 0 to 2 for the fixed choices and use
		// position plus 3; rule list items use 0 for edit and 1 for delete. Each group id is the
		// id of the view the menu belongs to.
		switch(v.getId()){
			case R.id.rule_profile:
				menu.setHeaderTitle(getString(R.string.rule_collection_select_profile));
				// add a item for each defined profile
				for(int i=0; i<globalData.profiles.size(); i++){
					// use the list position as context menu id, as this will be used later
					menu.add(R.id.rule_profile, i, i,
							((Profile)globalData.profiles.get(i)).name);   
				}
				break;
			
			case R.id.rule_profile_after:
				menu.setHeaderTitle(getString(R.string.rule_collection_select_profile));
				
				// add the fixed choices first
				menu.add(R.id.rule_profile_after, 0, 0,
						getString(R.string.rule_profile_none));
				menu.add(R.id.rule_profile_after, 1, 1,
						getString(R.string.rule_profile_previous));
				menu.add(R.id.rule_profile_after, 2, 2,
						getString(R.string.rule_profile_pp));
				
				// then add the rest of the list..
				for(int i=0; i<globalData.profiles.size(); i++){
					// use the list position plus offset as context menu id, as this will be used later
					menu.add(R.id.rule_profile_after, 3+i, 3+i,
							((Profile)globalData.profiles.get(i)).name);
				}
				break;

			case R.id.rule_list:
				// read menu info about which item was selected
				AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
				
				// get the adapter from the rule list to...
				RuleListAdapter adapter=(RuleListAdapter)ruleList.getAdapter();
				
				// ..get the <info.position> selected element
				Rule rule=(Rule)(adapter.getItem(info.position));
				
				// The header is the short name of the adapter item at the long-pressed position.
				menu.setHeaderTitle(rule.getShortName(getApplicationContext()));
				menu.add(R.id.rule_list, 0, 0, getString(R.string.rule_collection_contextmenu_edit));
				menu.add(R.id.rule_list, 1, 1, getString(R.string.rule_collection_contextmenu_delete));
				break;
		}
	}
	
    /** *** Create various dialogs used in this activity ***
    */
    @Override
    protected Dialog onCreateDialog(int id) 
    {
        // Dialog object to return
        Dialog dialog=null;
  
        // Dialog 100 asks whether to save the changed collection. The yes button gets a
        // RuleSaveListener and the no button a RuleCollectionFinishListener, both given this
        // activity.
        switch(id) {
        case 100:   // confirm exit
            AlertDialog.Builder builder=new AlertDialog.Builder(this);

            builder.setCancelable(true);
            builder.setMessage(getString(R.string.dialog_confirmation_text));
            builder.setPositiveButton(getString(R.string.dialog_confirmation_yes), 
            						  new RuleSaveListener(this));
            builder.setNegativeButton(getString(R.string.dialog_confirmation_no), 
            						  new RuleCollectionFinishListener(this));
            dialog=builder.create();
            return dialog;
        }
        return super.onCreateDialog(id); 
    }

    /**
     * Create the menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.actionbar_rule_collection, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * A tap on a rule opens its editor just as the edit context menu does. The list position is
     * passed as the index that comes back under RULE_INDEX for request code 1981.
     */
    @Override
	public void onItemClick(AdapterView adapterView, View v, int position, long id) {
    	// get the adapter from the rule list to...
		RuleListAdapter adapter=(RuleListAdapter)ruleList.getAdapter();
		
		// ..get the selected element
		Rule rule=(Rule)(adapter.getItem(position));
		
		// and open the edit dialog
        rule.openEditor(this, 1981, position);
	}

	/**
     * Handle the events of the menu.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean result=false;
    	
        switch (item.getItemId()) {
        // The home button goes through onBackPressed, so the same compare-and-confirm logic
        // applies.
        case android.R.id.home:
        	onBackPressed();
        	result=true;
            break;
            
 		case R.id.action_add:
 			// continue only if fewer than the maximum number of rules are defined
 			if (((RuleListAdapter)ruleList.getAdapter()).getCount()<RuleCollection.MAX_ITEMS){
 				Intent childIntent = new Intent(getApplicationContext(), ActivityRuleSelection.class);
 				startActivityForResult(childIntent, 7);
 			} else {
 				Toast.makeText(getApplicationContext(), 
 						getString(R.string.error_too_much_rules), 
 						Toast.LENGTH_SHORT).show();
 			}
 			result=true;
            break;
		default:
			result=super.onOptionsItemSelected(item);
			break;
        }
        
        return result;
    }  
}
