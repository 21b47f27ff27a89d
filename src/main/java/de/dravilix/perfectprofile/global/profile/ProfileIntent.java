/*
 * Models an intent stored in a profile: its name plus an ordered list of ProfileExtra values.
 * writeTo saves it as text lines, one for the name and one for each extra. parseFrom rebuilds it
 * from one tokenized setting at a time, adding to the name or the extras. copyFrom makes a deep
 * copy, and differsFrom compares name and extras, with extras matched by position.
 */
package de.dravilix.perfectprofile.global.profile;

import android.content.Context;

import de.dravilix.perfectprofile.R;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

public class  ProfileIntent implements Serializable {
    public String intentName = "";
    /**
     * This is a raw list whose elements must all be ProfileExtra, because every reader casts each
     * element and anything else would throw ClassCastException.
     */
    public ArrayList extras = new ArrayList<ProfileExtra>();

    public ProfileIntent(String value) {
        intentName = value;
    }
    public ProfileIntent(ProfileIntent other) {
        copyFrom(other);
    }

    private boolean extrasDiffer(ProfileIntent other) {
        boolean result = false;
        // Extras match only when both lists have the same length and every pair at the same index
        // passes ProfileExtra.differsFrom. The same extras in another order therefore count as
        // different.
        if (extras.size() == other.extras.size()) {
            for (int j = 0; j < extras.size(); j++) {
                if (((ProfileExtra)extras.get(j)).differsFrom(((ProfileExtra)other.extras.get(j)))) {
                    result = true;
                    break;
                }
            }
        } else result = true;
        return result;
    }

    /**
     * The line format is pre, keyword, then quoted values. The extra's name is one quoted token, then
     * its type; a string value is quoted too. An extra whose type is outside 0..2 repeats the
     * previous line.
     */
    public void writeTo(Context context, String pre, FileOutputStream out) throws IOException {
        // With pre "" and name "x" the first line is intent_name "x". An int extra ("vol", 5) then
        // gives extra_data "vol" 1 5, and a string extra ("t", "a") gives extra_data "t" 0 "a".
        String result = pre + "intent_name \"" + intentName + "\"\n";
        // getBytes encodes with the platform default charset.
        out.write(result.getBytes());
        for (int i = 0; i < extras.size(); i++) {
            ProfileExtra extra = (ProfileExtra) extras.get(i);
            switch(extra.type) {
                case 0: result = pre + "extra_data \"" + extra.name + "\" " + Integer.toString(extra.type) + " \"" + extra.stringValue + "\"" + "\n";
                    break;
                case 1: result = pre + "extra_data \"" + extra.name + "\" " + Integer.toString(extra.type) + " " + Integer.toString(extra.intValue) + "\n";
                    break;
                case 2: result = pre + "extra_data \"" + extra.name + "\" " + Integer.toString(extra.type) + " " + Double.toString(extra.doubleValue) + "\n";
                    break;
            }
            out.write(result.getBytes());
        }
    }

    public void parseFrom(Context context, ArrayList settings, int i) {
        // At least four tokens are needed from i: the profile_setup_intent keyword, a count, a key
        // and a value. A shorter list, another keyword, or a count that does not parse to 0 or
        // more leaves the intent unchanged. The count itself is not used beyond that check.
        if (settings.size() >= (i + 4)) {
            if (((String) settings.get(i)).equals(context.getString(R.string.profile_setup_intent))) {
                String value = (String) settings.get(i + 1);
                int count = -1;
                try {
                    count = Integer.parseInt(value);
                } catch (Exception e) { }
                if (count > -1) {
                    String name = (String)settings.get(i + 2);
                    value = (String)settings.get(i + 3);
                    // An intent_name entry replaces the name, so when several are read the last
                    // one wins.
                    if (name.equals("intent_name")) intentName = value;
                    else {
                        // For extra_data, value holds the extra's name from i+3, type is read from
                        // i+4, and name is reused for the raw value at i+5. For example, the
                        // tokens extra_data, vol, 1, 5 add an int extra vol with value 5.
                        if (name.equals("extra_data") && settings.size() >= (i + 6)) {
                            String type = (String)settings.get(i + 4);
                            name = (String)settings.get(i + 5);
                            int extraType = -1;
                            try {
                                extraType = Integer.parseInt(type);
                            } catch (Exception e) {}
                            // An unknown type, or a value that does not parse for type 1 or 2,
                            // adds nothing. Extras are appended in the order they are read, which
                            // is the order that extrasDiffer compares by.
                            switch (extraType) {
                                case 0 :
                                    extras.add(new ProfileExtra(value, name));
                                    break;
                                case 1 :
                                    int intValue = 0;
                                    boolean isInt = true;
                                    try {
                                        intValue = Integer.parseInt(name);
                                    } catch (Exception e) {
                                        isInt = false;
                                    }
                                    if (isInt) extras.add(new ProfileExtra(value, intValue));
                                    break;
                                case 2 :
                                    double doubleValue = 0;
                                    boolean isDouble  = true;
                                    try {
                                        doubleValue = Double.parseDouble(name);
                                    } catch (Exception e) {
                                        isDouble = false;
                                    }
                                    if (isDouble) extras.add(new ProfileExtra(value, doubleValue));
                                    break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Copies the list and each ProfileExtra, so the two intents never share an extra.
     * Clearing first makes copying from itself empty the list.
     */
    public void copyFrom(ProfileIntent other) {
        intentName = other.intentName;
        extras.clear();
        for (int j = 0; j < other.extras.size(); j++) extras.add(new ProfileExtra((ProfileExtra) other.extras.get(j)));
    }
    /**
     * Intents differ when their names differ, and otherwise only when extrasDiffer finds a length
     * or per-position difference.
     */
    public boolean differsFrom(ProfileIntent other) {
        boolean result = false;
        if (!intentName.equals(other.intentName)) result = true;
        else {
            if (extrasDiffer(other)) result = true;
        }
        return result;
    }
}
