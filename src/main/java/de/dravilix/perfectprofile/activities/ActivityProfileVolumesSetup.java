/*
 * Edits five volume levels of a Profile: ringtone, playback, system, notification and alarm. Each
 * level has a switch that enables its seek bar and a label showing the level and the maximum.
 * onCreate sizes each seek bar to the device maximum for the matching audio stream, registers
 * listeners, reads the Profile from the extras, and calls loadVolumeSettings to copy the stored
 * values in. Every switch toggle or seek bar change calls updateVolumeLabels, which refreshes all
 * rows. Values return to the Profile only in onBackPressed, which saves, sets the result and
 * finishes.
 */
package de.dravilix.perfectprofile.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import de.dravilix.perfectprofile.R;
import de.dravilix.perfectprofile.global.profile.Profile;

public class ActivityProfileVolumesSetup extends android.support.v7.app.AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener
{
    private static final String       tag                = ActivityProfileVolumesSetup.class.getSimpleName();

    private android.support.v7.app.ActionBar       actionBar          = null;
    private Switch          ringtoneUsedSwitch = null;
    private SeekBar         ringtoneVolumeSeekBar  = null;
    private TextView        ringtoneVolumeInfo = null;
    private Switch          playbackUsedSwitch  = null;
    private SeekBar         playbackVolumeSeekBar  = null;
    private TextView        playbackVolumeInfo = null;
    private Switch          systemUsedSwitch     = null;
    private SeekBar         systemVolumeSeekBar    = null;
    private TextView        systemVolumeInfo   = null;
    private Switch          notifyUsedSwitch   = null;
    private SeekBar         notifyVolumeSeekBar    = null;
    private TextView        notifyVolumeInfo   = null;
    private Switch          alarmUsedSwitch    = null;
    private SeekBar         alarmVolumeSeekBar     = null;
    private TextView        alarmVolumeInfo    = null;
    /**
     * Received as a serializable extra and left untouched until saveVolumeSettings runs on back.
     */
    private Profile         profile            = null;

    /**
     * Must run after the maxima are set, because setProgress clamps to the seek bar's max: a
     * stored 12 on a stream whose max is 7 shows 7. Each change fires a listener into
     * updateVolumeLabels, which needs every view to be found already.
     */
    private void loadVolumeSettings()
    {
        this.ringtoneUsedSwitch.setChecked(this.profile.ringtoneUsed);
        this.ringtoneVolumeSeekBar.setProgress(this.profile.ringtoneVolume);
        this.playbackUsedSwitch.setChecked(this.profile.playbackUsed);
        this.playbackVolumeSeekBar.setProgress(this.profile.playbackVolume);
        this.systemUsedSwitch.setChecked(this.profile.systemUsed);
        this.systemVolumeSeekBar.setProgress(this.profile.systemVolume);
        this.notifyUsedSwitch.setChecked(this.profile.notifyUsed);
        this.notifyVolumeSeekBar.setProgress(this.profile.notifyVolume);
        this.alarmUsedSwitch.setChecked(this.profile.alarmUsed);
        this.alarmVolumeSeekBar.setProgress(this.profile.alarmVolume);
    }

    /**
     * Reads the seek bar positions, so a level clamped during loading is saved back at the clamped
     * value, for example 12 becomes 7.
     */
    private void saveVolumeSettings()
    {
        this.profile.ringtoneUsed      = this.ringtoneUsedSwitch.isChecked();
        this.profile.ringtoneVolume    = this.ringtoneVolumeSeekBar.getProgress();
        this.profile.playbackUsed       = this.playbackUsedSwitch.isChecked();
        this.profile.playbackVolume     = this.playbackVolumeSeekBar.getProgress();
        this.profile.systemUsed        = this.systemUsedSwitch.isChecked();
        this.profile.systemVolume      = this.systemVolumeSeekBar.getProgress();
        this.profile.notifyUsed        = this.notifyUsedSwitch.isChecked();
        this.profile.notifyVolume      = this.notifyVolumeSeekBar.getProgress();
        this.profile.alarmUsed         = this.alarmUsedSwitch.isChecked();
        this.profile.alarmVolume       = this.alarmVolumeSeekBar.getProgress();
    }

    /**
     * Reuses the launching intent with the Profile extra replaced; the result is always RESULT_OK.
     */
    private void returnResult()
    {
        Intent resultIntent = this.getIntent();
        resultIntent.putExtra(Profile.profileKey, this.profile);
        this.setResult(Activity.RESULT_OK, resultIntent);
    }

    /**
     * Recomputes all five rows whatever changed. Each label resource gets progress and max as
     * format arguments, so progress 5 with max 7 passes 5 and 7. A disabled bar still shows its
     * level.
     */
    public void updateVolumeLabels()
    {
        boolean checked = this.ringtoneUsedSwitch.isChecked();
        this.ringtoneVolumeSeekBar.setEnabled(checked);
        this.ringtoneVolumeInfo.setText(String.format(this.getString(R.string.profile_rintgone_text), this.ringtoneVolumeSeekBar.getProgress(), this.ringtoneVolumeSeekBar.getMax()));

        checked = this.playbackUsedSwitch.isChecked();
        this.playbackVolumeSeekBar.setEnabled(checked);
        this.playbackVolumeInfo.setText(String.format(this.getString(R.string.profile_playback_text), this.playbackVolumeSeekBar.getProgress(), this.playbackVolumeSeekBar.getMax()));

        checked = this.systemUsedSwitch.isChecked();
        this.systemVolumeSeekBar.setEnabled(checked);
        this.systemVolumeInfo.setText(String.format(this.getString(R.string.profile_system_text), this.systemVolumeSeekBar.getProgress(), this.systemVolumeSeekBar.getMax()));

        checked = this.notifyUsedSwitch.isChecked();
        this.notifyVolumeSeekBar.setEnabled(checked);
        this.notifyVolumeInfo.setText(String.format(this.getString(R.string.profile_notify_text), this.notifyVolumeSeekBar.getProgress(), this.notifyVolumeSeekBar.getMax()));

        checked = this.alarmUsedSwitch.isChecked();
        this.alarmVolumeSeekBar.setEnabled(checked);
        this.alarmVolumeInfo.setText(String.format(this.getString(R.string.profile_alarm_text), this.alarmVolumeSeekBar.getProgress(), this.alarmVolumeSeekBar.getMax()));
    }

    /**
     * Back is the only path that writes the widget values into the Profile.
     */
    @Override
    public void onBackPressed()
    {
        this.saveVolumeSettings();
        this.returnResult();
        this.finish();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        // Only the five used switches trigger a refresh, and each one refreshes every row.
        switch(buttonView.getId())
        {
	    case R.id.profile_setup_ringtone_used:
	    case R.id.profile_setup_playback_used:
	    case R.id.profile_setup_system_used:
	    case R.id.profile_setup_notify_used:
	    case R.id.profile_setup_alarm_used:
            {
                this.updateVolumeLabels();
                break;
            }
        }
    }

    @Override
    public void onClick(View view)
    {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_profile_volumes_setup);

        { // initialize stream lengths
            // If the service lookup gives null, streamMax stays 100 for every bar. Otherwise each
            // block overwrites it before its setMax, so one stream's maximum never carries over to
            // the next.
            AudioManager audioManager = (AudioManager)this.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            int streamMax = 100;

            // Setup ringtone stuff
            this.ringtoneUsedSwitch = (Switch)this.findViewById(R.id.profile_setup_ringtone_used);
            this.ringtoneUsedSwitch.setOnCheckedChangeListener(this);

            this.ringtoneVolumeSeekBar = (SeekBar)this.findViewById(R.id.profile_setup_ringtone_volume);
            if(audioManager != null)
            {
                streamMax = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
            }
            // The max is set before loadVolumeSettings, so the first setProgress is already
            // clamped to this stream's range.
            this.ringtoneVolumeSeekBar.setMax(streamMax);
            this.ringtoneVolumeSeekBar.setOnSeekBarChangeListener(this);

            this.ringtoneVolumeInfo = (TextView)this.findViewById(R.id.profile_setup_ringtone_volume_info);

            // setup playback stuff
            this.playbackUsedSwitch = (Switch)this.findViewById(R.id.profile_setup_playback_used);
            this.playbackUsedSwitch.setOnCheckedChangeListener(this);

            this.playbackVolumeSeekBar = (SeekBar)this.findViewById(R.id.profile_setup_playback_volume);
            if(audioManager != null)
            {
                streamMax = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            }
            this.playbackVolumeSeekBar.setMax(streamMax);
            this.playbackVolumeSeekBar.setOnSeekBarChangeListener(this);

            this.playbackVolumeInfo = (TextView)this.findViewById(R.id.profile_setup_playback_volume_info);

            // Setup system stuff
            this.systemUsedSwitch = (Switch)this.findViewById(R.id.profile_setup_system_used);
            this.systemUsedSwitch.setOnCheckedChangeListener(this);

            this.systemVolumeSeekBar = (SeekBar)this.findViewById(R.id.profile_setup_system_volume);
            if(audioManager != null)
            {
                streamMax = audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
            }
            this.systemVolumeSeekBar.setMax(streamMax);
            this.systemVolumeSeekBar.setOnSeekBarChangeListener(this);

            this.systemVolumeInfo = (TextView)this.findViewById(R.id.profile_setup_system_volume_info);

            // Setup notification sound stuff
            this.notifyUsedSwitch = (Switch)this.findViewById(R.id.profile_setup_notify_used);
            this.notifyUsedSwitch.setOnCheckedChangeListener(this);

            this.notifyVolumeSeekBar = (SeekBar)this.findViewById(R.id.profile_setup_notify_volume);
            if(audioManager != null)
            {
                streamMax = audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
            }
            this.notifyVolumeSeekBar.setMax(streamMax);
            this.notifyVolumeSeekBar.setOnSeekBarChangeListener(this);

            this.notifyVolumeInfo = (TextView)this.findViewById(R.id.profile_setup_notify_volume_info);

            // Setup alarm stuff
            this.alarmUsedSwitch = (Switch)this.findViewById(R.id.profile_setup_alarm_used);
            this.alarmUsedSwitch.setOnCheckedChangeListener(this);

            this.alarmVolumeSeekBar = (SeekBar)this.findViewById(R.id.profile_setup_alarm_volume);
            if(audioManager != null)
            {
                streamMax = audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
            }
            this.alarmVolumeSeekBar.setMax(streamMax);
            this.alarmVolumeSeekBar.setOnSeekBarChangeListener(this);

            this.alarmVolumeInfo = (TextView)this.findViewById(R.id.profile_setup_alarm_volume_info);
        }

        // Activate back button in actionbar
        this.actionBar = this.getSupportActionBar();
        this.actionBar.setDisplayHomeAsUpEnabled(true);
        this.actionBar.setHomeButtonEnabled(true);

        // Get the transferred profile data
        Bundle extras = this.getIntent().getExtras();
        // getExtras returns null without extras, so this screen needs a Profile stored under
        // Profile.profileKey.
        this.profile = (Profile)extras.getSerializable(Profile.profileKey);

        this.loadVolumeSettings();
        // Needed because listeners fire only on real changes. A stored level equal to the initial
        // progress, with an unchanged switch, would otherwise leave that label empty.
        this.updateVolumeLabels();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch(item.getItemId())
        {
	    case android.R.id.home:
            {
            // The home item follows the back path: save, return and finish.
            this.onBackPressed();
            break;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // Runs for programmatic setProgress calls as well as user drags, since fromUser is
        // ignored.
        this.updateVolumeLabels();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
    }
}
