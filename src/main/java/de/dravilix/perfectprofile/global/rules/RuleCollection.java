/*
 * Groups a list of rules with a primary profile, an optional after handling, delays and flags, and
 * decides from the rules' combined results whether to switch profiles. evaluate asks each rule for
 * a RuleResult and counts fulfilled and momentary results. When every rule holds, it either arms
 * an elapsed-realtime alarm for DelayReceiver or calls applyProfile. When they no longer all hold
 * on an active collection, it marks it inactive or runs the after handling, possibly delayed.
 * applyProfile starts ServiceProfileSet or applies a stored profile, then activate records the
 * active flag, broadcasts "RULES_UPDATE", may play the notify sound, and the configuration is
 * saved. save writes one line per setting that parse reads back line by line; delayed, delayedEnd
 * and fired carry state between evaluate calls so a pending timer is not armed again.
 */
package de.dravilix.perfectprofile.global.rules;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;

import de.dravilix.perfectprofile.R;
import de.dravilix.perfectprofile.global.GlobalData;
import de.dravilix.perfectprofile.global.profile.Profile;
import de.dravilix.perfectprofile.global.rules.state.RuleResult;
import de.dravilix.perfectprofile.global.rules.state.RuleState;
import de.dravilix.perfectprofile.services.ServiceProfileSet;
import de.dravilix.perfectprofile.utils.DelayReceiver;

import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializable so the whole field state can be stored; Comparable so collections sort by
 * comparePriority.
 */
public class RuleCollection implements Serializable, Comparable {

    /**
     * Tag passed to the GlobalData logging calls in evaluate and applyProfile.
     */
    private static final String TAG = RuleCollection.class.getSimpleName();

	/**
	 * First token of every line written by save; parse ignores lines that do not start with it.
	 */
	public static String  KEYWORD = "rulecollection";
    public static int MAX_ITEMS = 10;
 	// ---------------------------------------------
	// content
	public String     name = "";      // readable name
	/**
	 * Profile started by applyProfile when all rules are fulfilled.
	 */
	public int        profileId = -1;
	/**
	 * A value of 0 or more names a profile started when the rules stop holding; -2 restores the
	 * previousProfile snapshot, -3 reapplies the profile with previousProfileId, and any other
	 * negative value only marks the collection inactive.
	 */
	public int        afterProfileId = -1;
	/**
	 * URI string for the ringtone played by activate; an empty string means no sound.
	 */
	public String     notifySound = "";
	/**
	 * Appears in every saved line, becomes each rule's position, and is the request code of the
	 * activation alarm.
	 */
	public int        ruleCollectionId = -1;
    /**
     * Read through isActive; changed only by activate, copyFrom, parse and deactivate.
     */
    private boolean   active = false;
    private boolean   fired = false;           // set when activation was blocked by a conflicting rule collection
    /**
     * Cleared by disable and set by enable; when false evaluate never applies the primary or after
     * profile.
     */
    private boolean   profileActivity = true;  // when set, the profile of this rule collection will be activated
	/**
	 * Smaller values sort first in comparePriority.
	 */
	public int        priority = 999999;
	/**
	 * Raw list of Rule objects; a rule's index field, not its list position, is its id within this
	 * collection.
	 */
	public ArrayList  rules = null;
	/**
	 * Filled by readSystemState each time the primary profile is entered, or rebuilt by parse from
	 * saved profile lines; used by after mode -2.
	 */
	public Profile    previousProfile = null; // for storing previous state
	/**
	 * Id of a stored profile reapplied by after mode -3; reset to -1 when that id no longer
	 * resolves.
	 */
	public int        previousProfileId = -1;
	public boolean    toast = true;           // Show toast when profile is activated
	public int        delayMinutes = 0;       // minutes to delay the activation of a rule collection
	public int        delayEndMinutes = 0;
    public boolean    delayed = false;        // indicates that timer was set to activate rule collection after delay time
    public boolean    delayedEnd = false;     // indicates that the timer was set to deactivate the rule collection
    public boolean    exclusive = false;      // if exclusive, it may be activated while other rule collections are active

	// ---------------------------------------------
	// Constructor
	public RuleCollection() {
		rules = new ArrayList();
	}
	
	// ---------------------------------------------
	// Constructor
	public RuleCollection( RuleCollection ruleCol ) {
		// The id is copied here because copyFrom does not copy it; previousProfile,
		// previousProfileId, profileActivity, fired and the delay marks keep their defaults.
		rules          = new ArrayList();
		ruleCollectionId = ruleCol.ruleCollectionId;
		
		copyFrom( ruleCol );
	}
	
	// ---------------------------------------------
	private boolean sameRules( RuleCollection ruleCol ) {
		// Compares rules pairwise by list position, so the same rules in a different order count
		// as different; two empty lists are equal.
		boolean result = false;
		
		if ( rules.size() == ruleCol.rules.size() ) {
			result = true;
			for( int i=0; i<rules.size(); i++ ) {
				Rule rule1 = (Rule)rules.get(i);
				Rule rule2 = (Rule)ruleCol.rules.get(i);
				if ( !rule1.getType().equals(rule2.getType()) ||
					  rule1.differs(rule2)) {				
					result = false;
					break;
				}			
			}
		}
		return result;
	}
	
	// ---------------------------------------------
	public Rule getRuleById( int ruleId ) {
		
		// Linear search on each rule's index field; returns the first match or null.
		Rule curRule = null;
		
		for( int i=0; i<rules.size(); i++ ) {
			curRule = (Rule)rules.get(i);
			if ( curRule.index == ruleId )
				return curRule;
		}
		
		return null;		
	}
	
	// ---------------------------------------------
	public void disable( Context context ) {
        // The context is not used; clearing the delay marks means enable starts from no pending
        // timer.
        profileActivity = false;
        delayed = false;
        delayedEnd = false;
	}

	// ---------------------------------------------
	public void save( Context context, FileOutputStream stream )
	{
		// Each setting becomes a line of the form KEYWORD, id, localized key, then the quoted
		// value, e.g. collection 3 named Work gives a line starting "rulecollection 3" followed by
		// the rule_name string and "Work" in quotes. The keys come from string resources, so parse
		// must use the same resources. An exception stops writing at that point and is not passed
		// to the caller.
		try {
			// Rules header
			String ruleCollInfo = RuleCollection.KEYWORD + " " + Integer.toString(ruleCollectionId);

			// Rule Collection name
			String info = ruleCollInfo + " " + context.getString( R.string.rule_name ) + " \"" + GlobalData.stripQuotes(name) + "\"\n";
			stream.write( info.getBytes() );

			// Rule Collection notify sound
			info = ruleCollInfo + " " + context.getString( R.string.rule_notify ) + " \"" + GlobalData.stripQuotes(notifySound) + "\"\n";
			stream.write( info.getBytes() );

			// Rule Collection priority
			info = ruleCollInfo + " " + context.getString( R.string.rule_prio ) + " \"" + Integer.toString(priority) + "\"\n";
			stream.write( info.getBytes() );

			// Rule Collection delay in minutes for activation of profile
			info = ruleCollInfo + " " + context.getString( R.string.rule_delay ) + " \"" + Integer.toString(delayMinutes) + "\"\n";
			stream.write( info.getBytes() );

			// Rule Collection delay in minutes for deactivation of profile
			info = ruleCollInfo + " " + context.getString( R.string.rule_delay_end ) + " \"" + Integer.toString(delayEndMinutes) + "\"\n";
			stream.write( info.getBytes() );

			// Rule Collection profile id
			info = ruleCollInfo + " " + context.getString( R.string.rule_profile ) + " \"" + Integer.toString(profileId) + "\"\n";
			stream.write( info.getBytes() );

			// Rule Collection profile id, to be activated after deactivation
			info = ruleCollInfo + " " + context.getString( R.string.rule_profile_after ) + " \"" + Integer.toString(afterProfileId) + "\"\n";
			stream.write( info.getBytes() );

			// Rule Collection profileActivity, determines the activation of the primary profile
			info = ruleCollInfo + " " + context.getString( R.string.rule_profile_activity ) + " \"" + Boolean.toString(getProfileActivity()) + "\"\n";
			stream.write( info.getBytes() );

			// Rule Collection toast
			info = ruleCollInfo + " " + context.getString( R.string.rule_profile_toast ) + " \"" + Boolean.toString(toast) + "\"\n";
			stream.write( info.getBytes() );

			// Rule Collection active
			info = ruleCollInfo + " " + context.getString( R.string.rule_active ) + " \"" + Boolean.toString(active) + "\"\n";
			stream.write( info.getBytes() );

			// Rule Collection id of previous profile
			info = ruleCollInfo + " " + context.getString( R.string.rule_profile_previous_id ) + " \"" + Integer.toString(previousProfileId) + "\"\n";
			stream.write( info.getBytes() );

			// Rule Collection exclusive
			info = ruleCollInfo + " " + context.getString( R.string.rule_exclusive ) + " \"" + Boolean.toString(exclusive) + "\"\n";
			stream.write( info.getBytes() );

			// Each rule writes its own lines with the same collection prefix, which parse routes
			// back by rule index.
			for( int i=0; i<rules.size(); i++ )
                ((Rule) rules.get(i)).writeTo(context, ruleCollInfo, stream);

			// Lines written here are read back by parse through the Profile.profileKey branch into
			// previousProfile.
			if ( previousProfile != null ) {
                previousProfile.writeTo(context, ruleCollInfo + " ", stream);
			}
		}
		catch (Exception e) {
		}		
	}

	// ---------------------------------------------
	public void parse( Context context, ArrayList strList )
	{			
		// Lines for another collection id or keyword are ignored, so a caller can pass every line
		// to every collection. A non-numeric id or numeric value makes Integer.parseInt throw,
		// which is not caught here.
		if ( strList.size() >= 4 &&
			 ((String)strList.get(0)).equals(KEYWORD) &&
			 Integer.parseInt((String)strList.get(1)) == this.ruleCollectionId )
		{
			String key   = (String)strList.get(2);
			key.toLowerCase();
			String value = (String)strList.get(3);
			String valLow = value.toLowerCase();

			if ( key.equals(context.getString(R.string.rule_name)) ) {
                name = value;
            }
			else if ( key.equals(context.getString(R.string.rule_notify)) ) {
                notifySound = value;
            }
			else if ( key.equals(context.getString(R.string.rule_prio)) ) {
                priority = Integer.parseInt(value);
            }
			else if ( key.equals(context.getString(R.string.rule_delay)) ) {
                delayMinutes = Integer.parseInt(value);
            }
			else if ( key.equals(context.getString(R.string.rule_delay_end)) ) {
                delayEndMinutes = Integer.parseInt(value);
            }
			else if ( key.equals(context.getString(R.string.rule_profile_previous_id)) ) {
                previousProfileId = Integer.parseInt(value);
            }
			else if ( key.equals(context.getString(R.string.rule_profile)) ) {
                profileId = Integer.parseInt(value);
            }
			else if ( key.equals(context.getString(R.string.rule_profile_after)) ) {
                afterProfileId = Integer.parseInt(value);
            }
			else if ( key.equals(context.getString(R.string.rule_profile_activity)) ) {
                // Any value other than "true", compared case-insensitively, gives false; the same
                // holds for the three boolean keys below.
                if ( valLow.equals("true") )
					profileActivity = true;
				else
					profileActivity = false;
            }
			else if ( key.equals(context.getString(R.string.rule_exclusive)) ) {
                if ( valLow.equals("true") )
					exclusive = true;
				else
					exclusive = false;
            }
			else if ( key.equals(context.getString(R.string.rule_profile_toast)) ) {
                if ( valLow.equals("true") )
					toast = true;
				else
					toast = false;
            }
			else if ( key.equals(context.getString(R.string.rule_active)) ) {
                if ( valLow.equals("true") )
					active = true;
				else
					active = false;
            }
			else if ( key.equals(Profile.profileKey) ) {
			
				// The snapshot is created on its first saved line with all options enabled, then
				// each line is parsed from token 2 on.
				if ( previousProfile == null ) {
					previousProfile = new Profile(context.getString(R.string.profile_previous));				
					previousProfile.enableAllOptions();
				}				
				previousProfile.parseSetupEntry( context, strList, 2 );
			}
			else if ( key.equals(Rule.keyword) &&
					  strList.size() == 7 )
			{				
				// Rule lines need exactly 7 tokens: token 3 is the type name, matched in lower
				// case, and token 4 the rule index.
				String  ruleId   = (String)strList.get(4);
				value = value.toLowerCase();
				
				Rule rule = getRuleById( Integer.parseInt(ruleId) );
								
				// The first line for a new index creates the rule by type; later lines for that
				// index go to readFrom on the existing rule. An unknown type adds nothing, so
				// every line for that index is dropped.
				if ( rule == null ) {
					// add rule to collection
						if ( value.equals(RuleTime.RULE_TYPE) ) {
                            rule = new RuleTime();
							// Index and position must be set before readFrom and before the rule
							// joins the list, so getRuleById finds it for the following lines.
							rule.index    = Integer.parseInt(ruleId);
							rule.position = ruleCollectionId;
							rule.readFrom( context, strList );
							rules.add( rule );
						}
						else if ( value.equals(RuleCell.TYPE_KEY) ) {
                            rule = new RuleCell();
							rule.index    = Integer.parseInt(ruleId);
							rule.position = ruleCollectionId;
							rule.readFrom( context, strList );
							rules.add( rule );
						}
						else if ( value.equals(RuleWifi.typeName) ) {
                            rule = new RuleWifi();
							rule.index    = Integer.parseInt(ruleId);
							rule.position = ruleCollectionId;
							rule.readFrom( context, strList );
							rules.add( rule );
						}
						else if ( value.equals(RuleBattery.typeName) ) {
                            rule = new RuleBattery();
							rule.index    = Integer.parseInt(ruleId);
							rule.position = ruleCollectionId;
							rule.readFrom( context, strList );
							rules.add( rule );
						}
						else if ( value.equals(RuleBluetooth.typeKey) ) {
                            rule = new RuleBluetooth();
							rule.index    = Integer.parseInt(ruleId);
							rule.position = ruleCollectionId;
							rule.readFrom( context, strList );
							rules.add( rule );
						}
						else if ( value.equals(RuleDock.TYPE_KEY) ) {
                            rule = new RuleDock();
							rule.index    = Integer.parseInt(ruleId);
							rule.position = ruleCollectionId;
							rule.readFrom( context, strList );
							rules.add( rule );
						}
						else if ( value.equals(RuleUsb.RULE_TYPE) ) {
                            rule = new RuleUsb();
							rule.index    = Integer.parseInt(ruleId);
							rule.position = ruleCollectionId;
							rule.readFrom( context, strList );
							rules.add( rule );
						}
						else if ( value.equals(RuleAcAdapter.typeName) ) {
                            rule = new RuleAcAdapter();
							rule.index    = Integer.parseInt(ruleId);
							rule.position = ruleCollectionId;
							rule.readFrom( context, strList );
							rules.add( rule );
						}
                        else if ( value.equals(RuleHeadset.TYPE_KEY) ) {
                            rule = new RuleHeadset();
                            rule.index    = Integer.parseInt(ruleId);
                            rule.position = ruleCollectionId;
                            rule.readFrom( context, strList );
                            rules.add( rule );
                        }
                        else if ( value.equals(RuleAirplane.typeName) ) {
                            rule = new RuleAirplane();
                            rule.index    = Integer.parseInt(ruleId);
                            rule.position = ruleCollectionId;
                            rule.readFrom( context, strList );
                            rules.add( rule );
                        }
                        else if ( value.equals(RuleScreen.RULE_TYPE) ) {
                            rule = new RuleScreen();
                            rule.index    = Integer.parseInt(ruleId);
                            rule.position = ruleCollectionId;
                            rule.readFrom( context, strList );
                            rules.add( rule );
                        }
                        else if ( value.equals(RuleMobileData.TYPE_KEY) ) {
                            rule = new RuleMobileData();
                            rule.index    = Integer.parseInt(ruleId);
                            rule.position = ruleCollectionId;
                            rule.readFrom( context, strList );
                            rules.add( rule );
                        }
                        else if ( value.equals(RuleBootCompleted.typeKey) ) {
                            rule = new RuleBootCompleted();
                            rule.index    = Integer.parseInt(ruleId);
                            rule.position = ruleCollectionId;
                            rule.readFrom( context, strList );
                            rules.add( rule );
                        }
                        else if ( value.equals(RulePhoneState.TYPE_KEY) ) {
                            rule = new RulePhoneState();
                            rule.index    = Integer.parseInt(ruleId);
                            rule.position = ruleCollectionId;
                            rule.readFrom( context, strList );
                            rules.add( rule );
                        }
                        else if ( value.equals(RuleSms.RULE_TYPE) ) {
                            rule = new RuleSms();
                            rule.index    = Integer.parseInt(ruleId);
                            rule.position = ruleCollectionId;
                            rule.readFrom( context, strList );
                            rules.add( rule );
                        }
                        else if ( value.equals(RuleBrightness.typeKey) ) {
                            rule = new RuleBrightness();
                            rule.index    = Integer.parseInt(ruleId);
                            rule.position = ruleCollectionId;
                            rule.readFrom( context, strList );
                            rules.add( rule );
                        }
                        else if ( value.equals(RuleCalendar.typeKey) ) {
                            rule = new RuleCalendar();
                            rule.index    = Integer.parseInt(ruleId);
                            rule.position = ruleCollectionId;
                            rule.readFrom( context, strList );
                            rules.add( rule );
                        }
                        else if ( value.equals(RuleVelocity.typeName) ) {
                            rule = new RuleVelocity();
                            rule.index    = Integer.parseInt(ruleId);
                            rule.position = ruleCollectionId;
                            rule.readFrom( context, strList );
                            rules.add( rule );
                        }
				}				
				else {
					// Later lines of an already created rule update it in place.
					rule.readFrom( context, strList );
				}
			}			
		}
	}

	// ---------------------------------------------
	public void activate( Context context, boolean active, boolean sound, boolean forceFalse, boolean flag ) {

		// The active parameter shadows the field. fired is cleared on every call, and forceFalse
		// overrides the requested state.
		GlobalData gData = (GlobalData)context.getApplicationContext();
        fired = false;
        if ( !forceFalse ) {
            this.active = active;
        }
        else {
            this.active = false;
        }

		// Sent on every call, whether or not the state changed.
		context.sendBroadcast(new Intent("RULES_UPDATE"));

        // play notification sound, if requested
		if( sound &&
			gData.settings.active &&
			notifySound.length() > 0 ) {
			try {
				// The sound plays only when requested, the global settings are active and
				// notifySound is non-empty; parse or playback errors are swallowed.
				Uri uri = Uri.parse(notifySound);
				if (uri != null) {
					Ringtone ringtone = RingtoneManager.getRingtone(context.getApplicationContext(), uri);
					if (ringtone != null) {
						ringtone.play();
					}
				}
			} catch ( Exception ex ) { /* eat */ }
		}
	}

    // ---------------------------------------------
    // add a new rule and assign a new id to the rule
    public void addRule( Rule rule ) {
        // Picks the smallest index not in use by rescanning until a full pass finds no clash.
        // Example with indices 0, 2, 1: pass one moves id to 1 then 2, pass two moves it to 3,
        // pass three finds no clash, so the rule gets 3.
        int id = 0;
        boolean idUsed;
        do {
            idUsed = false;
            for ( int i=0; i<rules.size(); i++ ) {
                Rule curRule = (Rule)rules.get(i);
                if ( curRule.index == id ) {
                    id++;
                    idUsed = true;
                }
            }
        } while( idUsed );
        rule.index    = id;
        rule.position = ruleCollectionId;
        rules.add( rule );
    }

    // ---------------------------------------------
	public void copyFrom( RuleCollection ruleCol ) {
		// Copies settings and deep-copies rules; the id, previousProfile, previousProfileId,
		// profileActivity, fired and the delay marks are not copied.
		this.name            = ruleCol.name;
		this.profileId       = ruleCol.profileId;
		this.afterProfileId  = ruleCol.afterProfileId;
		this.notifySound     = ruleCol.notifySound;
        this.active          = ruleCol.active;
		this.priority        = ruleCol.priority;
		this.toast           = ruleCol.toast;
		this.delayMinutes    = ruleCol.delayMinutes;
		this.delayEndMinutes = ruleCol.delayEndMinutes;
        this.exclusive       = ruleCol.exclusive;

		rules.clear();
		for( int i=0; i<ruleCol.rules.size(); i++ ) {

			Rule rule = (Rule)ruleCol.rules.get(i);
			Rule ruleCopy = null;
			
            try {
                // Instantiates the same class by simple name in this package, so each rule class
                // must live here and have a public no-argument constructor; a class that cannot be
                // created is skipped without notice.
                ruleCopy = (Rule)Class.forName("de.dravilix.perfectprofile.global.rules." + rule.getClass().getSimpleName()).newInstance();
            }
            catch ( Exception e) { /* eat */ }

			if ( ruleCopy != null ) {
				ruleCopy.copyFrom( rule );
				rules.add(ruleCopy);
			}
		}
	}

    // ---------------------------------------------
	public void setFired( boolean flag ) {
        fired = flag;
    }

    // ---------------------------------------------
	public boolean getProfileActivity() {
		return profileActivity;
	}

    // ---------------------------------------------
	// evaluate a rule collection
    // triggeredType is only set if the rule was activated by the intent; otherwise <0
    public boolean evaluate( Context context, RuleState ruleState, int triggeredType, boolean forApply, boolean forPreview ) {

        // Returns true only when applyProfile started a profile service; every other path returns
        // false.
        boolean result = false;
        GlobalData gData = (GlobalData) context.getApplicationContext();

        // ---------------------------------------------
        if ( rules.size() == 0 ) {
            result = false;
        }
        else {

            // countFlags counts fulfilled rules, momentaryFlags rules reporting momentary;
            // changedFlags is counted but not read afterwards.
            int     countFlags     = 0;
            int     momentaryFlags = 0;
            int     changedFlags   = 0;
            Rule    curRule;
            boolean byEvent;

            for ( int i = 0; i < rules.size(); i++) {

                curRule = (Rule) rules.get(i);

                byEvent = false;
                // Only a rule whose class simple name equals the name at triggeredType in
                // GlobalData.ruleTypeNames receives ruleState; every other rule is evaluated with
                // null.
                if ( triggeredType > -1 )
                    byEvent = curRule.getClass().getSimpleName().equals( GlobalData.ruleTypeNames[triggeredType] );

                RuleResult ruleResult = null;
                if ( byEvent )
                    ruleResult = curRule.evaluate( context, ruleState );
                else
                    ruleResult = curRule.evaluate( context, null );

                // rule fulfilled?
                if ( ruleResult.active )
                    countFlags++;

                // count the rules whose match changed
                if ( ruleResult.changed )
                    changedFlags = changedFlags + 1;

                // count the momentary rules
                if ( ruleResult.momentary )
                    momentaryFlags = momentaryFlags + 1;

            }

            // ---------------------------------------------
            // rule collection is fulfilled, all rules active
            if (countFlags == rules.size()) {

                // rule collection is already active
                if ( isActive() && !forPreview ) {

                    // With forPreview an active collection skips this branch and goes through the
                    // activation path again.
                    if ( forApply ) {
                        String msg = "";
                        msg += context.getString( R.string.rule_collection_fulfilled_text4 ) +
                                " '" + name + "' " +
                                context.getString( R.string.rule_collection_fulfilled_text5 );
                        // Log message
                        gData.logProfileEvent(TAG, msg, gData.getProfileById(profileId));
                    }
                    // All rules hold again, so the mark of a pending end timer is cleared and a
                    // later unfulfilled evaluation may arm a new one.
                    delayedEnd = false;
                }
                // if rule collection is active the profile is activated
                else if (getProfileActivity()) {

                    // A non-exclusive rule collection is not activated while other rule collections are active.
                    boolean activationAllowed = true;
                    // A non-exclusive collection is held back whenever countActiveRules reports
                    // any active collection.
                    if ( !exclusive && gData.countActiveRules() > 0 )
                        activationAllowed = false;

                    // A conflicting rule collection blocks the activation.
                    if ( gData.hasConflictingRule( this ) ) {
                        // fired lets callers see through getFired that a conflicting collection
                        // blocked activation.
                        activationAllowed = false;
                        fired = true;
                    }

                    // ------------------------------------------------------------------------
                    // activation is allowed, proceed!
                    if ( activationAllowed ) {

                        // Activation proceeds, so an earlier block no longer applies.
                        fired = false;

                        // forApply skips both the pending timer and the delay and applies the
                        // profile at once.
                        if ( !forApply && delayed ) {
                            ; // delay timer is already set

                        } else if ( delayMinutes > 0 && !forApply) {

                            // set a delay timer for activating this rule collection (mode 0);
                            // the request code is derived from the rule collection id
                            int ruleNo   = ruleCollectionId + 0;
                            // Mode 0 tells DelayReceiver to activate; request code
                            // ruleCollectionId together with FLAG_CANCEL_CURRENT replaces any
                            // earlier activation alarm of this collection.
                            Intent intent = new Intent( context, DelayReceiver.class );
                            intent.setAction( DelayReceiver.ACTION_DELAY_RULE );
                            intent.putExtra( DelayReceiver.ACTION_RULE_MODE, 0 );
                            intent.putExtra( DelayReceiver.ACTION_RULE_COLL_ID, ruleCollectionId );
                            PendingIntent pendingIntent =
                                    PendingIntent.getBroadcast( context.getApplicationContext(), ruleNo, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                            // get a system service
                            AlarmManager alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
                            // Without an alarm manager nothing is armed and delayed stays false,
                            // so the next evaluation tries again.
                            if ( alarmMgr != null ) {
                                // Time since boot, so wall-clock changes do not shift the alarm;
                                // delayMinutes 5 gives now plus 300000 ms, and the wakeup type
                                // wakes the device.
                                long triggerAt =
                                        SystemClock.elapsedRealtime() +
                                                delayMinutes * 60 * 1000L;
                                alarmMgr.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAt, pendingIntent);
                                delayed = true;
                                String msg = "";
                                msg += context.getString(R.string.rule_collection_fulfilled_text1) +
                                        " '" + name + "' " +
                                        context.getString(R.string.rule_collection_fulfilled_text2) + " " +
                                        Integer.toString(delayMinutes) + " " +
                                        context.getString(R.string.rule_collection_fulfilled_text3);
                                // Log message
                                gData.logProfileEvent(TAG, msg, gData.getProfileById(profileId));
                            }
                        }
                        else {
                            // Any momentary rule makes applyProfile leave the collection marked
                            // inactive after the profile is set.
                            delayed = false;
                            result = applyProfile(context, true, momentaryFlags > 0);
                        }
                    }
                    // ------------------------------------------------------------------------
                    // Activation blocked
                    else {

                        String msg = "";
                        // Logged on every evaluation in which activation is blocked.
                        msg = String.format( context.getString( R.string.rule_collection_blocked_exclusive ), name );

                        // Log message
                        gData.logBasic(TAG, msg);
                    }
                }
                else {
                    // Profile activity is off, so only the end-timer mark is reset.
                    delayedEnd = false;
                }
            }

            // ---------------------------------------------
            // rule collection is not fulfilled
            else {

                // rule collection state is active
                if ( isActive() ) {

                    // if primary profile shall not be deactivated, we have nothing to do
                    if ( getProfileActivity() ) {

                        // no after profile is set
                        if ( afterProfileId < 0 && afterProfileId != -2 && afterProfileId != -3 ) {
                            // Passing momentaryFlags > 0 as forceFalse does not change the outcome,
                            // since the requested state is already false.
                            activate( context, false, false, momentaryFlags > 0, true );
                        }

                        // An after profile is set, it is activated, but may be delayed.
                        else {

                            // forApply again bypasses the pending end timer and the delay.
                            if ( !forApply && delayedEnd ) {
                                ; // delay timer is already set

                            } else if ( delayEndMinutes > 0 && !forApply) {

                                // set a delay timer for deactivating this rule collection (mode 1);
                                // the request code is derived from the rule collection id
                                int ruleNo = -16777216 + ruleCollectionId;
                                // Mode 1 tells DelayReceiver to deactivate; the offset makes the
                                // request code differ from the activation code, e.g. id 3 gives 3
                                // and -16777213, so both alarms can be pending without replacing
                                // each other.
                                Intent intent = new Intent(context, DelayReceiver.class);
                                intent.setAction(DelayReceiver.ACTION_DELAY_RULE);
                                intent.putExtra(DelayReceiver.ACTION_RULE_MODE, 1);
                                intent.putExtra(DelayReceiver.ACTION_RULE_COLL_ID, ruleCollectionId);
                                PendingIntent pendingIntent =
                                        PendingIntent.getBroadcast(context.getApplicationContext(), ruleNo, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                                // get a system service
                                AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                                if (alarmMgr != null) {
                                    // delayEndMinutes 2 gives now plus 120000 ms.
                                    long triggerAt =
                                            SystemClock.elapsedRealtime() +
                                                    delayEndMinutes * 60 * 1000L;
                                    alarmMgr.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAt, pendingIntent);
                                    delayedEnd = true;
                                    String msg = "";
                                    msg += context.getString( R.string.rule_collection_fulfilled_text1 ) +
                                            " '" + name + "' " +
                                            context.getString( R.string.rule_collection_fulfilled_text6 ) + " " +
                                            Integer.toString( delayEndMinutes ) + " " +
                                            context.getString( R.string.rule_collection_fulfilled_text3 );

                                    // Logged to previous or after profile.
                                    Profile logProfile = previousProfile;
                                    // The snapshot is used for the log only when afterProfileId is
                                    // negative and a snapshot exists; otherwise the profile looked
                                    // up by afterProfileId.
                                    if ( afterProfileId >= 0 || previousProfile == null ) {
                                        logProfile = gData.getProfileById(afterProfileId);
                                    }

                                    // Log message
                                    gData.logProfileEvent(TAG, msg, logProfile);
                                }
                            }
                            else {
                                // Leaving runs the after handling through applyProfile with enter
                                // false.
                                delayedEnd = false;
                                result = applyProfile(context, false, momentaryFlags > 0);
                            }
                        }
                    }
                    else  {
                        // Active but unfulfilled with profile activity off: only the
                        // activation-timer mark is reset.
                        delayed = false;
                    }
                }
                // rule collection is not active and not fulfilled
                else {
                    // Logging happens only under forApply; delayed is reset in every case so a
                    // later fulfilment arms a fresh activation timer.
                    if ( afterProfileId >= 0 || afterProfileId == -2 || afterProfileId == -3 ) {
                        if ( forApply ) {
                            String msg = "";
                            msg += context.getString(R.string.rule_collection_fulfilled_text4) +
                                    " '" + name + "' " +
                                    context.getString(R.string.rule_collection_fulfilled_text7);
                            // Log message
                            Profile logProfile = previousProfile;
                            if ( afterProfileId >= 0 || previousProfile == null ) {
                                logProfile = gData.getProfileById(afterProfileId);
                            }
                            gData.logProfileEvent(TAG, msg, logProfile);
                        }
                    }
                    delayed = false;
                }
            }
        }
        return result;
    }

    // ---------------------------------------------
    // activate a rule collections profile and save previous state
    public boolean applyProfile( Context context, boolean enter, boolean momentary ) {

        // The local shadows the field and becomes the result: true only when ServiceProfileSet was
        // started, false for the -2 and -3 restore paths. Profiles change only while the global
        // settings are active and no profile timer intent is set, but activate and
        // saveConfiguration run in every case.
        boolean profileActivity = false;
        GlobalData gData = (GlobalData)context.getApplicationContext();

        if ( gData.settings.active &&
             gData.profileTimerIntent == null ) {

            if( enter ) {

                // Create object for holding previous profile state, if not yet available.
                if ( previousProfile == null ) {
                    // Created once and reused; readSystemState overwrites it on each entry, so
                    // after mode -2 restores the state from just before the latest entry.
                    previousProfile = new Profile(context.getString(R.string.profile_previous));
                    previousProfile.color = -5592406;
                    previousProfile.enableAllOptions();
                }
                // capture previous state of sound, vibrate, ...
                previousProfile.readSystemState( context );

                // apply primary profile
                Intent profileSet = new Intent(context, ServiceProfileSet.class);
                // RuleModePrimary 1 marks the primary profile, 0 the after profile.
                profileSet.putExtra( "ProfileId", profileId );
                profileSet.putExtra( "RuleCollId", ruleCollectionId );
                profileSet.putExtra( "RuleModePrimary", 1 );
                context.startService(profileSet);
                profileActivity = true;
            }
            else if ( afterProfileId >= 0 ) {
                // apply after profile
                Intent profileSet = new Intent(context, ServiceProfileSet.class);
                profileSet.putExtra( "ProfileId", afterProfileId );
                profileSet.putExtra( "RuleCollId", ruleCollectionId );
                profileSet.putExtra( "RuleModePrimary", 0 );
                context.startService(profileSet);
                profileActivity = true;
            }
            // Restore the state captured before the primary profile was applied
            else if ( afterProfileId == -2 ) {
                if ( previousProfile != null ) {
                    // new Handler() binds to the calling thread's Looper, so this path must run on
                    // a thread that has one.
                    Handler handler = new Handler();
                    previousProfile.apply( context, this, handler,
                            0, true );
                }
                else {
                    // output error on log
                    gData.logInfo(TAG, gData.getString( R.string.globaldata_profile_previous_error ));
                }
            }
            // Set to the profile remembered by its id
            else if ( afterProfileId == -3 ) {
                if ( previousProfileId != -1 ) {
                    Handler handler = new Handler();
                    Profile curPrev = gData.getProfileById(previousProfileId);
                    if ( curPrev != null )
                        curPrev.apply( context, this, handler,
                                0, true );
                    else {
                        // A stale id is dropped so later exits log the error without another
                        // lookup.
                        previousProfileId = -1;
                        gData.logInfo(TAG, gData.getString( R.string.globaldata_profile_previous_error ));
                    }
                }
                else {
                    // output error on log
                    gData.logInfo(TAG, gData.getString( R.string.globaldata_profile_previous_error ));
                }
            }
        }

        // momentary is passed as forceFalse, so any momentary rule leaves the collection marked
        // inactive even when entering.
        activate( context, enter, true, momentary, true );

        // store configuration
        gData.saveConfiguration();

        // Callers see true only if a profile service was started.
        return profileActivity;
    }

    // ---------------------------------------------
    public void enable(Context context) {
        // Restores profile activity and clears both delay marks so the next evaluation starts
        // without pending timers.
        profileActivity = true;
        delayed = false;
        delayedEnd = false;
    }

    // ---------------------------------------------
    public boolean isActive() {
        return active;
    }

    // ---------------------------------------------
	public boolean differsFrom( RuleCollection ruleCol ) {

            // Returns false only when all saved settings and the rules, in order, are equal; id,
            // fired, delay marks, profileActivity and previousProfile are ignored.
            boolean result = true;
            if ( name.equals(ruleCol.name)                  &&
                 profileId       == ruleCol.profileId       &&
                 afterProfileId  == ruleCol.afterProfileId  &&
                 notifySound.equals(ruleCol.notifySound)    &&
                 active          == ruleCol.active          &&
                 priority        == ruleCol.priority        &&
                 delayMinutes    == ruleCol.delayMinutes    &&
                 delayEndMinutes == ruleCol.delayEndMinutes &&
                 toast           == ruleCol.toast           &&
                 exclusive       == ruleCol.exclusive       &&
                 sameRules( ruleCol ) ) {
                result = false;
            }

            return result;
	}

    // ---------------------------------------------
    public int comparePriority( RuleCollection ruleCol ) {
        // Priority 10 against 20 gives -10, so the smaller value sorts first; equal priorities
        // fall back to name order.
        int prio = priority - ruleCol.priority;
        if ( prio == 0 ) {
            return name.compareTo(ruleCol.name);
        }
        return prio;
    }

    // ---------------------------------------------
    public boolean getFired() {
        return fired;
    }

    // ---------------------------------------------
    @Override
    public int compareTo(Object ruleCollection) {
        // Throws ClassCastException for an argument that is not a RuleCollection.
        return comparePriority((RuleCollection) ruleCollection);
    }

    // ---------------------------------------------
    public void deactivate() {
        // Unlike activate, this sends no broadcast, plays no sound and saves nothing.
        active = false;
        fired = false;
    }
}
