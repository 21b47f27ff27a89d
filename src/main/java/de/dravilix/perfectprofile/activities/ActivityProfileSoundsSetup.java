/*
 * Lets the user choose ringtone, notification and alarm sounds for a Profile, then hands the
 * edited Profile back as the activity result. onCreate registers this activity as listener for
 * three switches and three select buttons, reads the Profile from the intent extras, and calls
 * loadSoundSettings to push its values into the widgets. A select button opens the system ringtone
 * picker with request code 100, 101 or 102. onActivityResult maps that code back to the matching
 * setter, which writes the picked URI into the Profile at once. The switch states reach the
 * Profile only when onBackPressed runs saveSoundSettings, then returnResult and finish.
 */
package de.dravilix.perfectprofile.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;

import de.dravilix.perfectprofile.R;
import de.dravilix.perfectprofile.global.profile.Profile;

public class ActivityProfileSoundsSetup extends android.support.v7.app.AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener
{
    private static final String       tag                  = ActivityProfileSoundsSetup.class.getSimpleName();

    private android.support.v7.app.ActionBar       actionBar            = null;
    private Switch          ringtoneUsedSwitch   = null;
    private Button          ringtoneSelectButton = null;
    private Switch          notifyUsedSwitch     = null;
    private Button          notifySelectButton   = null;
    private Switch          alarmUsedSwitch      = null;
    private Button          alarmSelectButton    = null;
    /**
     * Edited in place and returned whole: the URI fields change as soon as a sound is picked, the
     * used flags only on back.
     */
    private Profile         profile              = null;

    /**
     * Stores the URI in the Profile and relabels the button with the sound's title. An empty
     * string stands for no sound: the title lookup is skipped and the button keeps the default
     * resource text. A null argument would throw at length(), so callers always pass a string.
     */
    private void setRingtoneUri(String uri)
    {
        // Default label, kept when uri is empty, for example after the user picks silent in the
        // picker.
        String uriName = this.getString(R.string.profile_ringtone_uri_name);
        this.profile.ringtoneUri        = uri;

        // Get the friendly name to show on the button
        if(uri.length() > 0)
        {
            Ringtone ringtone = RingtoneManager.getRingtone(this, Uri.parse(uri));
            uriName = ringtone.getTitle(this);
        }

        this.ringtoneSelectButton.setText(uriName);
    }

    /**
     * Same pattern as setRingtoneUri, applied to the notification field and button.
     */
    private void setNotifyUri(String uri)
    {
        String uriName = this.getString(R.string.profile_notify_uri_name);
        this.profile.notifyUri        = uri;

        // Get the friendly name to show on the button
        if(uri.length() > 0)
        {
            Ringtone ringtone = RingtoneManager.getRingtone(this, Uri.parse(uri));
            uriName = ringtone.getTitle(this);
        }

        this.notifySelectButton.setText(uriName);
    }

    /**
     * Same pattern as setRingtoneUri, applied to the alarm field and button.
     */
    private void setAlarmUri(String uri)
    {
        String uriName = this.getString(R.string.profile_alarm_uri_name);
        this.profile.alarmUri        = uri;

        // Get the friendly name to show on the button
        if(uri.length() > 0)
        {
            Ringtone ringtone = RingtoneManager.getRingtone(this, Uri.parse(uri));
            uriName = ringtone.getTitle(this);
        }

        this.alarmSelectButton.setText(uriName);
    }

    /**
     * setChecked fires onCheckedChanged when the state changes, and that handler reads all three
     * switches and buttons, so every widget must already be found, as onCreate ensures. Calling
     * the setters here also shows the stored sound titles on the buttons.
     */
    private void loadSoundSettings()
    {
        // Set the switches
        this.ringtoneUsedSwitch.setChecked(this.profile.ringtoneUriUsed);
        this.setRingtoneUri(this.profile.ringtoneUri);
        this.notifyUsedSwitch.setChecked(this.profile.notifyUriUsed);
        this.setNotifyUri(this.profile.notifyUri);
        this.alarmUsedSwitch.setChecked(this.profile.alarmUriUsed);
        this.setAlarmUri(this.profile.alarmUri);
    }

    /**
     * Only the used flags are copied here, because the setters already wrote the URIs when the
     * sounds were picked.
     */
    private void saveSoundSettings()
    {
        this.profile.ringtoneUriUsed      = this.ringtoneUsedSwitch.isChecked();
        this.profile.notifyUriUsed        = this.notifyUsedSwitch.isChecked();
        this.profile.alarmUriUsed         = this.alarmUsedSwitch.isChecked();
    }

    /**
     * Reuses the launching intent, so the caller's other extras come back with the Profile extra
     * replaced by the edited one. The result is always RESULT_OK.
     */
    private void returnResult()
    {
        Intent resultIntent = this.getIntent();
        resultIntent.putExtra(Profile.profileKey, this.profile);
        this.setResult(Activity.RESULT_OK, resultIntent);
    }

    /**
     * Turning a switch off only disables picking; the stored URI stays in the Profile and only the
     * used flag changes on save.
     */
    public void updateButtonStates()
    {
        boolean enabled = this.ringtoneUsedSwitch.isChecked();
        this.ringtoneSelectButton.setEnabled(enabled);

        enabled = this.notifyUsedSwitch.isChecked();
        this.notifySelectButton.setEnabled(enabled);

        enabled = this.alarmUsedSwitch.isChecked();
        this.alarmSelectButton.setEnabled(enabled);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Stays empty when the picker returns no URI, as happens when silent is chosen, since the
        // picker is opened with SHOW_SILENT; the setter then stores the empty string.
        String uri = "";

        switch(requestCode)
        {
            // The request codes match the ones passed to startActivityForResult in onClick. A
            // cancelled picker is not RESULT_OK and leaves the stored sound unchanged.
            case 100:
            {
                if(resultCode == Activity.RESULT_OK)
                {
                    Uri ringtone = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                    if(ringtone != null)
                    {
                        uri = ringtone.toString();
                    }
                    this.setRingtoneUri(uri);
                }
                break;
            }

            case 101:
            {
                if(resultCode == Activity.RESULT_OK)
                {
                    Uri ringtone = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                    if(ringtone != null)
                    {
                        uri = ringtone.toString();
                    }
                    this.setNotifyUri(uri);
                }
                break;
            }

            case 102:
            {
                if(resultCode == Activity.RESULT_OK)
                {
                    Uri ringtone = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                    if(ringtone != null)
                    {
                        uri = ringtone.toString();
                    }
                    this.setAlarmUri(uri);
                }
                break;
            }
        }
    }

    /**
     * Back is the only path that saves, and it always reports success.
     */
    @Override
    public void onBackPressed()
    {
        this.saveSoundSettings();
        this.returnResult();
        this.finish();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        // Any of the three switches recomputes all three buttons at once.
        switch(buttonView.getId())
        {
	    case R.id.profile_setup_ringtone_uri_used:
	    case R.id.profile_setup_notify_uri_used:
	    case R.id.profile_setup_alarm_uri_used:
            {
                this.updateButtonStates();
                break;
            }
        }
    }

    @Override
    public void onClick(View view)
    {
        switch(view.getId())
        {
	    case R.id.profile_setup_ringtone_uri_select:
	    {
                // prepare the data for the ringtone dialog
                Intent dialogIntent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                // The three onClick branches differ only in this sound type, the Profile field and
                // the request code.
                dialogIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
                dialogIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true);
                dialogIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, this.getString(R.string.rule_collection_select_sound));
                // Preselects the current sound in the picker; with an empty URI nothing is
                // preselected.
                if(this.profile.ringtoneUri.length() > 0)
                {
                    Uri currentSound = Uri.parse(this.profile.ringtoneUri);
                    dialogIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, currentSound);
                }
                // Code 100 routes the picker's answer to setRingtoneUri.
                this.startActivityForResult(dialogIntent, 100);
                break;
            }

	    case R.id.profile_setup_notify_uri_select:
	    {
                // prepare the data for the ringtone dialog
                Intent dialogIntent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                dialogIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
                dialogIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true);
                dialogIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, this.getString(R.string.rule_collection_select_sound));
                if(this.profile.notifyUri.length() > 0)
                {
                    Uri currentSound = Uri.parse(this.profile.notifyUri);
                    dialogIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, currentSound);
                }
                // Code 101 routes the picker's answer to setNotifyUri.
                this.startActivityForResult(dialogIntent, 101);
                break;
            }

	    case R.id.profile_setup_alarm_uri_select:
	    {
                // prepare the data for the ringtone dialog
                Intent dialogIntent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                dialogIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALARM);
                dialogIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true);
                dialogIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, this.getString(R.string.rule_collection_select_sound));
                if(this.profile.alarmUri.length() > 0)
                {
                    Uri currentSound = Uri.parse(this.profile.alarmUri);
                    dialogIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, currentSound);
                }
                // Code 102 routes the picker's answer to setAlarmUri.
                this.startActivityForResult(dialogIntent, 102);
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before the findViewById calls below can find the widgets.
        this.setContentView(R.layout.activity_profile_sounds_setup);

        {
            AudioManager audioManager = (AudioManager)this.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        }

        // Setup ringtone stuff
        this.ringtoneUsedSwitch = (Switch)this.findViewById(R.id.profile_setup_ringtone_uri_used);
        // Listeners are attached before loadSoundSettings, so the initial setChecked calls already
        // refresh the buttons.
        this.ringtoneUsedSwitch.setOnCheckedChangeListener(this);

        this.ringtoneSelectButton = (Button)this.findViewById(R.id.profile_setup_ringtone_uri_select);
        this.ringtoneSelectButton.setOnClickListener(this);

        // Setup notification sound stuff
        this.notifyUsedSwitch = (Switch)this.findViewById(R.id.profile_setup_notify_uri_used);
        this.notifyUsedSwitch.setOnCheckedChangeListener(this);

        this.notifySelectButton = (Button)this.findViewById(R.id.profile_setup_notify_uri_select);
        this.notifySelectButton.setOnClickListener(this);

        // Setup alarm stuff
        this.alarmUsedSwitch = (Switch)this.findViewById(R.id.profile_setup_alarm_uri_used);
        this.alarmUsedSwitch.setOnCheckedChangeListener(this);

        this.alarmSelectButton = (Button)this.findViewById(R.id.profile_setup_alarm_uri_select);
        this.alarmSelectButton.setOnClickListener(this);

        // Activate back button in actionbar
        this.actionBar = this.getSupportActionBar();
        this.actionBar.setDisplayHomeAsUpEnabled(true);
        this.actionBar.setHomeButtonEnabled(true);

        // Get the transferred profile data
        Bundle extras = this.getIntent().getExtras();
        // getExtras returns null when the intent has no extras, so this screen needs a Profile
        // stored under Profile.profileKey.
        this.profile = (Profile)extras.getSerializable(Profile.profileKey);

        this.loadSoundSettings();
        // Needed because setChecked fires no listener when the value does not change. For example,
        // a stored false on an initially unchecked switch would otherwise leave its button state
        // unset.
        this.updateButtonStates();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch(item.getItemId())
        {
	    case android.R.id.home:
	    {
                // The home item reuses the back path, so it also saves and returns the Profile;
                // super still runs afterwards.
                this.onBackPressed();
                break;
            }
        }

        return super.onOptionsItemSelected(item);
    }
}
