package de.dravilix.perfectprofile.global.mapping;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.IOException;

/*
 * This class encapsulate a mapping between a profile and a rule.
 */
public class Mapping 
{
  private static final String TAG = Mapping.class.getSimpleName();
  
  public int profileId    = -1;
  public int[] ruleIds    = {-1};
  public boolean dirty    = false;
  public boolean active   = false;
  public int mode         = 0;
  
  /**
   * Creates an instance of the mapping object using only one rule (mapping).
   * @param profileId ID of the profile to map.
   * @param ruleId ID of the rule to map.
   */
  public Mapping(int profileId, int ruleId)
  {
	// This constructor always uses single mode 0, which write() can serialize as a plain mapping
	// line.
	this.profileId = profileId;
    this.ruleIds = new int[1];
    this.ruleIds[0] = ruleId;
    this.mode = 0;
  }
  
  /**
   * Creates an instance of the mapping object.
   * @param profileId ID of the profile to map to the rule(s).
   * @param ruleIds IDs of the rules to map.
   * @param mode If set to >0 the mapping will be returned as mapping_multiple or mapping_multiple large.
   *             1 saves the settings to mapping_multiple settings.
   *             2 saves the settings to mapping_multiple_large settings.
   */
  public Mapping(int profileId, int[] ruleIds, int mode)
  {
    this.profileId = profileId;
    this.mode = mode;
    
    // The ids are copied, so later changes to the caller's array do not affect this mapping.
    this.ruleIds = new int[ruleIds.length];
    for(int i = 0; i < this.ruleIds.length; i++)
    {
      this.ruleIds[i] = ruleIds[i];
    }
  }
  
  /**
   * Writes the mapping to the given file stream.
   * @param context Contains the application context. 
   * @param stream Contains the stream to write the data to.
   */
  public void write(Context context, FileOutputStream stream) throws IOException
  {
    // Mode 0 writes nothing unless there is exactly one rule. The line is written rule id first,
    // then profile id.
    if(this.mode == 0)
    {
      if(this.ruleIds.length == 1)
      {
        stream.write(("mapping " + Integer.toString(this.ruleIds[0]) + " " + Integer.toString(this.profileId) + "\n").getBytes());
      }
    }
    else if(this.mode == 1)
    {
      // Multiple modes write nothing for a single rule, so a one-element array with mode 1 or 2 is
      // never saved. Here the profile id comes first, followed by every rule id.
      if(this.ruleIds.length > 1)
      {
        String str = "mapping_multiple " + Integer.toString(this.profileId);
        
        for(int i = 0; i < this.ruleIds.length; i++)
        {
          str += (" " + Integer.toString(this.ruleIds[i]));
        }
        
        stream.write((str + "\n").getBytes());
      }
    }
    else if(this.mode == 2)
    {
      // Same layout as mode 1, with the mapping_multiple_large keyword. Any mode other than 0, 1
      // or 2 writes nothing.
      if(this.ruleIds.length > 1)
      {
        String str = "mapping_multiple_large " + Integer.toString(this.profileId);
        
        for(int i = 0; i < this.ruleIds.length; i++)
        {
          str += (" " + Integer.toString(this.ruleIds[i]));
        }
        
        stream.write((str + "\n").getBytes());
      }
    }    
  }
}
