/*
 * Holds the application's global settings as public fields with defaults. The Context constructor
 * seeds the rating check time from the install time, and the copy constructor goes through
 * copyFrom. save writes one text line per value. differsFrom and copyFrom cover the same fields,
 * including pendingFlag. None of the three (save, differsFrom, copyFrom) touches the profile state
 * fields in the same way: save writes them, while differsFrom and copyFrom leave them out, so a
 * profile switch alone never makes two settings objects differ.
 */
package de.dravilix.perfectprofile.global;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.FileOutputStream;
import java.io.Serializable;

/*
 * Class to encapsulate all global settings of the application.
 */
public class AppSettings implements Serializable
{
  /******** Settings *********/
  public int cellUpdateTimer                = 2;
  public boolean debugProtocol              = false;
  public boolean shortProtocol              = true;
  public int shortProtocolMax               = 200;
  public boolean deleteConfirmation         = true;
  public boolean profileFirstTime           = true;
  public boolean ruleFirstTime              = true;
  public boolean locationFirstTime          = true;
  /**
   * pendingFlag is compared by differsFrom and copied by copyFrom, but it is not among the lines
   * that save writes.
   */
  public boolean pendingFlag                = false;
  public boolean wakeupOnAlarm              = true;
  public boolean checkRuleAsap              = true;
  public boolean ratingDone                 = false;
  /**
   * Counts whole hours since the epoch rather than a duration. The Context constructor sets it
   * from the first install time, and the value stays 0 if that lookup fails.
   */
  public int ratingLastCheckHours           = 0;
  public boolean showProfileNotification    = true;
  public boolean useWakeLock                = true;
  public boolean extendedProtocol           = false;
  public boolean dontAskForRating           = false;
  public boolean active                     = true;
  public boolean brightnessWorkaround       = false;
  public boolean multiProfileActivation     = true;
  public boolean usePriorities              = false;
  public boolean adminIgnoreOtherApps       = false;
  
  /******** Profile state (neither copied nor compared) ********/
  public int previousProfileId              = -1;
  /**
   * Both IDs start at -1. Because copyFrom skips them, an object made with the copy constructor
   * keeps -1 here no matter what the source holds.
   */
  public int currentProfileId               = -1;

  /**
   * Creates an default settings object
   */
  public AppSettings(Context context)
  {
    //Get time in hours when application was installed
    PackageManager manager = context.getPackageManager();
    // getPackageInfo throws if the package name cannot be found. Every exception is swallowed
    // here, so the object is still built and only ratingLastCheckHours keeps its default of 0.
    try 
    {
      PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
      // firstInstallTime is in milliseconds since the epoch, and 1000 * 60 * 60 is 3,600,000 in
      // int arithmetic before the long division. For example, 1,700,000,000,000 ms becomes 472,222
      // hours, which fits an int easily.
      ratingLastCheckHours = (int)(info.firstInstallTime / (1000 * 60 * 60));
    }    
    catch(Exception e){}
  }
  
  /**
   * Creates an settings object initialized with the values given as parameter.
   * @param other Values to initialize the settings object with.
   */
  public AppSettings(AppSettings other)
  {
    //Copy settings from other
    this.copyFrom(other);
  }
  
  /**
   * Writes these settings to the given file stream.
   * @param stream Contains the stream to write the settings to.
   */
  public void save(FileOutputStream stream)
  {
    // Any write failure is swallowed. Lines written before the failure stay in the stream, so the
    // caller can end up with a partial set of settings lines and no sign of it.
    try
    {
      // Each line has the form settings Name "value" followed by a newline, for example settings
      // CellUpdateTimer "2". The values are decimal integers or true/false, so getBytes yields
      // plain ASCII under common default charsets.
      stream.write(("settings CellUpdateTimer \""              + Integer.toString(cellUpdateTimer) + "\"\n").getBytes());
      stream.write(("settings DebugProtocol \""                + Boolean.toString(debugProtocol) + "\"\n").getBytes());
      stream.write(("settings ShortProtocol \""                + Boolean.toString(shortProtocol) + "\"\n").getBytes());
      stream.write(("settings ShortProtocolMax \""             + Integer.toString(shortProtocolMax) + "\"\n").getBytes());
      stream.write(("settings WakeupOnAlarm \""                + Boolean.toString(wakeupOnAlarm) + "\"\n").getBytes());
      stream.write(("settings DeleteConfirmation \""           + Boolean.toString(deleteConfirmation) + "\"\n").getBytes());
      stream.write(("settings ProfileFirstTime \""             + Boolean.toString(profileFirstTime) + "\"\n").getBytes());
      stream.write(("settings RuleFirstTime \""                + Boolean.toString(ruleFirstTime) + "\"\n").getBytes());
      stream.write(("settings LocationFirstTime \""            + Boolean.toString(locationFirstTime) + "\"\n").getBytes());
      stream.write(("settings CheckRuleAsap \""                + Boolean.toString(checkRuleAsap) + "\"\n").getBytes());
      stream.write(("settings RatingDone \""                   + Boolean.toString(ratingDone) + "\"\n").getBytes());
      stream.write(("settings RatingLastCheckHours \""         + Integer.toString(ratingLastCheckHours) + "\"\n").getBytes());
      stream.write(("settings ShowProfileNotification \""      + Boolean.toString(showProfileNotification) + "\"\n").getBytes());
      stream.write(("settings UseWakeLock \""                  + Boolean.toString(useWakeLock) + "\"\n").getBytes());
      stream.write(("settings ExtendedProtocol \""             + Boolean.toString(extendedProtocol) + "\"\n").getBytes());
      stream.write(("settings DontAskForRating \""             + Boolean.toString(dontAskForRating) + "\"\n").getBytes());
      stream.write(("settings Active \""                       + Boolean.toString(active) + "\"\n").getBytes());
      stream.write(("settings BrightnessWorkaround \""         + Boolean.toString(brightnessWorkaround) + "\"\n").getBytes());
      // The two profile IDs are persisted here even though differsFrom ignores them and copyFrom
      // does not carry them over.
      stream.write(("settings PreviousProfileId \""            + Integer.toString(previousProfileId) + "\"\n").getBytes());
      stream.write(("settings CurrentProfileId \""             + Integer.toString(currentProfileId) + "\"\n").getBytes());
      stream.write(("settings MultiProfileActivation \""       + Boolean.toString(multiProfileActivation) + "\"\n").getBytes());
      stream.write(("settings UsePriorities \""                + Boolean.toString(usePriorities) + "\"\n").getBytes());
      stream.write(("settings AdminIgnoreOtherApps \""         + Boolean.toString(adminIgnoreOtherApps) + "\"\n").getBytes());
    }
    catch (Exception e) {}
  }
  
  /**
   * Compares the settings with the settings object given as parameter and returns if it differs from the other object.
   * @param other The single settings to compare with.
   * @return True if the settings differ, otherwise false.
   */
  public boolean differsFrom(AppSettings other)
  {
    // The OR chain stops at the first field that differs. The other argument must not be null,
    // because the first field access would then throw a NullPointerException.
    return ((this.cellUpdateTimer                   != other.cellUpdateTimer) ||
            (this.debugProtocol                     != other.debugProtocol) ||
            (this.shortProtocol                     != other.shortProtocol) ||
            (this.shortProtocolMax                  != other.shortProtocolMax) ||
            (this.deleteConfirmation                != other.deleteConfirmation) ||
            (this.profileFirstTime                  != other.profileFirstTime) ||
            (this.ruleFirstTime                     != other.ruleFirstTime) ||
            (this.locationFirstTime                 != other.locationFirstTime) ||
            (this.wakeupOnAlarm                     != other.wakeupOnAlarm) ||
            (this.pendingFlag                       != other.pendingFlag) ||
            (this.checkRuleAsap                     != other.checkRuleAsap) ||
            (this.ratingDone                        != other.ratingDone) ||
            (this.ratingLastCheckHours              != other.ratingLastCheckHours) ||
            (this.useWakeLock                       != other.useWakeLock) ||
            (this.showProfileNotification           != other.showProfileNotification) ||
            (this.extendedProtocol                  != other.extendedProtocol) ||
            (this.dontAskForRating                  != other.dontAskForRating) ||
            (this.active                            != other.active) ||
            (this.brightnessWorkaround              != other.brightnessWorkaround) ||
            (this.multiProfileActivation            != other.multiProfileActivation) ||
            (this.usePriorities                     != other.usePriorities) ||
            (this.adminIgnoreOtherApps              != other.adminIgnoreOtherApps));
  }
  
  /**
   * Copies the settings from the given settings object.
   * @param other Contains the settings to copy.
   */
  public void copyFrom(AppSettings other)
  {
    // Each field is assigned in turn, and other must not be null. The copy constructor calls this
    // on a fresh object, whose fields already hold the declared defaults, so every field listed
    // here is overwritten. Fields not listed, namely the profile IDs, keep their own defaults.
    this.cellUpdateTimer                  = other.cellUpdateTimer;
    this.debugProtocol                    = other.debugProtocol;
    this.shortProtocol                    = other.shortProtocol;
    this.shortProtocolMax                 = other.shortProtocolMax;
    this.deleteConfirmation               = other.deleteConfirmation;
    this.profileFirstTime                 = other.profileFirstTime;
    this.ruleFirstTime                    = other.ruleFirstTime;
    this.locationFirstTime                = other.locationFirstTime;
    this.pendingFlag                      = other.pendingFlag;
    this.wakeupOnAlarm                    = other.wakeupOnAlarm;
    this.checkRuleAsap                    = other.checkRuleAsap;
    this.ratingDone                       = other.ratingDone;
    // This copies the stored install-hour value itself, so a copy made through the copy
    // constructor does not look up the install time again.
    this.ratingLastCheckHours             = other.ratingLastCheckHours;
    this.useWakeLock                      = other.useWakeLock;
    this.showProfileNotification          = other.showProfileNotification;
    this.extendedProtocol                 = other.extendedProtocol;
    this.dontAskForRating                 = other.dontAskForRating;
    this.active                           = other.active;
    this.brightnessWorkaround             = other.brightnessWorkaround;
    // The last three assignments mirror the last three comparisons in differsFrom. A setting added
    // to one of save, differsFrom or copyFrom has to be added to the others by hand, or objects
    // can compare equal while holding different values.
    this.multiProfileActivation           = other.multiProfileActivation;
    this.usePriorities                    = other.usePriorities;
    this.adminIgnoreOtherApps             = other.adminIgnoreOtherApps;
  }
}
