/*
 * Applies a profile on the IntentService worker thread: onStartCommand creates a Handler first,
 * then onHandleIntent reads the profile id, rule collection id and rule mode from the extras,
 * looks them up in GlobalData and calls Profile.apply. The wake lock is released after each
 * intent, whether or not a profile was found.
 */
package de.dravilix.perfectprofile.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import de.dravilix.perfectprofile.global.GlobalData;
import de.dravilix.perfectprofile.global.profile.Profile;
import de.dravilix.perfectprofile.global.rules.RuleCollection;

/**
 * Set a profile in background
 * 
 */
public class ServiceProfileSet extends IntentService {
	private static final String TAG = ServiceProfileSet.class.getSimpleName();

	private GlobalData globalData = null;
	private Handler handler = null;

	@SuppressWarnings("unused")
	private String pendingName = null;

	/**
	 * Default Constructor
	 */
	public ServiceProfileSet() {
		super("ProfileSetService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		this.globalData = (GlobalData) getApplicationContext();

		// load all relevant information from the Intent into local variables
		Bundle intentData = intent.getExtras();
		if (intentData != null) {
			int profileId, ruleCollId, ruleMode;
			// Missing keys give -1 for both ids and 1 for the rule mode; an id with no matching
			// profile skips apply.
			profileId = intentData.getInt("ProfileId", -1);
			ruleCollId = intentData.getInt("RuleCollId", -1);
			ruleMode = intentData.getInt("RuleModePrimary", 1);

			Profile profile = this.globalData.getProfileById(profileId);
			if (profile != null) {
				RuleCollection ruleColl = this.globalData
						.getRuleById(ruleCollId);

				profile.apply(this.getApplicationContext(),
						ruleColl, this.handler, ruleMode, true);
			}
		}

		// free locks
		this.globalData.releaseWakeLock();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// onStartCommand runs on the main thread, so this Handler posts to the main looper; it is
		// replaced on each start.
		this.handler = new Handler();

		return super.onStartCommand(intent, flags, startId);
	}
}
