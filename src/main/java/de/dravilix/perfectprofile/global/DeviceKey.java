package de.dravilix.perfectprofile.global;

import android.content.Context;

/*
 * Class to encapsulate the devices data and methods to check the current key.
 */
public class DeviceKey 
{
  private static final String TAG = DeviceKey.class.getSimpleName();
  
  /**
   * Six seed bytes, one for each key byte. Every byte array here must keep this length, or the
   * loops indexing SEED[i] will fail.
   */
  private static final byte[] SEED = {'S', 'A', 'L', 'T', '0', '1'};
  
  public String androidId                   = "";
  public byte[] hashBytes                   = {0,0,0,0,0,0};
  public byte[] keyBytes                    = {0,0,0,0,0,0};
  public String hashHex                     = "";
  public byte[] seedBytes                   = {0,0,0,0,0,0};

  public boolean activated                  = false;
  public boolean trialActive                = false;
  
  private int profileLimit                  = 2;
  private int ruleLimit                     = 3;
  private int timerLimit                    = 2;
  private int locationLimit                 = 1;
  
  private int remaining                     = 10;
  
  /**
   * @brief Creates a device key instance.
   * @param context The current Android application context.
   */
  public DeviceKey(Context context)
  {
    // Reading ANDROID_ID throws if the setting returns null. The ID is upper-cased before hashing,
    // so the hash does not depend on letter case.
    this.androidId = android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID).toUpperCase();
    
    //Calculate hash
    int index = 0;
    // Each character is added onto the six bytes in turn, wrapping around. Every hash byte sums
    // positions i, i+6, i+12 and so on, and it overflows silently as a byte.
    for(int i = 0; i < androidId.length(); i++)
    {
      char ch = androidId.charAt(i);
      hashBytes[index] += (byte)ch;
      index++;
      if(index == hashBytes.length) index = 0;
    }
    
    //Calculate hash hex string
    this.hashHex = "";
    for (int i = 0; i < hashBytes.length; i++)
    {
      int val = hashBytes[i];
      // Map the signed byte to 0..255 before hex conversion. toHexString drops leading zeros, so a
      // byte below 0x10 gives a single digit and hashHex can be shorter than 12 characters.
      if(val < 0)val += 256;
      String str = Integer.toHexString(val);
      this.hashHex += str.toUpperCase();
    }

    //Add inverted hash to seed
    String keyStr = "";
    for(int i = 0; i < keyBytes.length; i++)
    {
      // Each key byte is the seed byte plus the inverted hash byte, truncated to eight bits.
      keyBytes[i] = (byte)(SEED[i] + (0xFF & ~hashBytes[i]));
      
      int val = keyBytes[i];
      if(val < 0)val += 256;
      String str = Integer.toHexString(val);
      keyStr += str.toUpperCase();
    }
  }  

  /**
   * Sets the currently remaining usage count.
   * @param remaining The remaining usage count.
   */
  public void setRemaining(int remaining) 
  {
    this.remaining = remaining;
  }
  
  /*
   * Checks if the give key matches the calculated key.
   */
  public boolean checkKey(String key)
  {
    boolean result = false;
    // A key must be exactly 12 hex characters, two per byte, and anything else is rejected without
    // parsing. A non-hex character makes parseInt throw NumberFormatException.
    byte[] tmp = {0,0,0,0,0,0};
    
    //Alway store string in upper case
    key = key.toUpperCase();
    
    //Check format
    if (key.length() == tmp.length * 2)
    {
      //Parse and confert string to byte array
      for (int i = 0; i < tmp.length; i++)
      {
        // Parsed values 0..255 are cast to bytes, so they compare equal to the signed keyBytes.
        tmp[i] = (byte)Integer.parseInt(key.substring(i * 2, (i * 2) + 2), 16);
      }
    
      //Compare with internal key
      result = true;
      for(int i = 0; i < tmp.length; i++)
      {
        if(tmp[i] != keyBytes[i])
        {
          result = false;
          break;
        }
      }
    }
    
    return result;
  }
  
  /**
   * Returns the profile limit for this device.
   * @return Profile limit for this device.
   */
  public int getProfileLimit()
  {
    if (!this.isLicensed())
    {
      return this.profileLimit;
    }
    else
    {
      // Licensed or trial devices get 32768 in place of the free limit. The other limit getters
      // work the same way.
      return 32768;
    }
  }
  
  /**
   * Returns the rule limit for this device.
   * @return The rule limit for this device.
   */
  public int getRuleLimit()
  {
    if (!this.isLicensed())
    {
      return this.ruleLimit;
    }
    else
    {
      return 32768;
    }
  }
  
  /**
   * Returns the timer rule limit for this device.
   * @return The timer rule limit for this device.
   */
  public int getTimerLimit()
  {
    if (!this.isLicensed())
    {
      return this.timerLimit;
    }
    else
    {
      return 32768;
    }
  }
  
  /**
   * Returns the location rule limit for this device.
   * @return The location rule limit for this device.
   */
  public int getLocationLimit()
  {
    if (!this.isLicensed())
    {
      return this.locationLimit;
    }
    else
    {
      return 32768;
    }
  }

  /**
   * Returns true if the application can be used.
   * @return True if the application can be used
   */
  public boolean isUsable()
  {
    // A trial or activated license makes the app usable even when the remaining count is zero.
    return (this.isLicensed()) || (this.remaining > 0);
  }
  
  /**
   * Returns how often the application can be used again.
   * @return How often the application can be used again.
   */
  public int getRemaining()
  {
    return this.remaining;
  }
  
  /**
   * Decrements the remaining usage count if it is greater than zero.
   */
  public void consume()
  {
    // The count stops at zero and never goes negative.
    if (this.remaining > 0)
    {
      this.remaining--;
    }
  }
  
  /**
   * Returns true if the application has been completely activated or is in trial mode.
   * @return Returns true if the application has been completely activated or is in trial mode.
   */
  public boolean isLicensed()
  {
    return (this.activated || this.trialActive);
  }
  
  /**
   * Returns the current state of the activation.
   * @return True if the device has been activated.
   */
  public boolean isActivated()
  {
    return this.activated;
  }
}
