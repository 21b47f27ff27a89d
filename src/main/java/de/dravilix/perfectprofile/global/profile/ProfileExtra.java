/*
 * Holds one typed extra of a profile intent: a name plus a string, int or double value, with type
 * telling which value field is meant. Extras can be copied, compared and turned into display text,
 * and ProfileIntent keeps an ordered list of them and copies each one.
 */
package de.dravilix.perfectprofile.global.profile;

import java.io.Serializable;

public class ProfileExtra implements Serializable {
    public String name = "";
    public String stringValue = "";
    public int intValue = 0;
    public double doubleValue = 0;
    /**
     * Picks the field that toDisplayString and ProfileIntent.writeTo use. The other two value
     * fields keep their defaults unless copyFrom brings in values. A type outside 0..2 makes
     * toDisplayString return an empty string.
     */
    public int type = 0; // 0 = string, 1 = int, 2 = double

    public ProfileExtra(String n, String v) {
        name = n;
        stringValue = v;
        type = 0;
    }
    public ProfileExtra(String n, int v) {
        name = n;
        intValue = v;
        type = 1;
    }
    public ProfileExtra(String n, double v) {
        name = n;
        doubleValue = v;
        type = 2;
    }
    public ProfileExtra(ProfileExtra v) {
        copyFrom(v);
    }

    public String toDisplayString() {
        String value = "";
        switch (type) {
            case 0:
                value = stringValue + " (String)";
                break;
            case 1:
                value = Integer.toString(intValue) + " (Integer)";
                break;
            case 2:
                value = Double.toString(doubleValue) + " (Double)";
                break;
        }
        return value;
    }

    public void copyFrom(ProfileExtra e) {
        name = e.name;
        stringValue = e.stringValue;
        intValue = e.intValue;
        doubleValue = e.doubleValue;
        type = e.type;
    }
    public boolean differsFrom(ProfileExtra e) {
        boolean result = false;
        // Compares every field whatever the type, so the fields that type does not select count
        // too. Doubles are equal when they lie closer than 0.0001, so 1.00005 and 1.0 do not
        // differ but 1.0002 and 1.0 do.
        if (!name.equals(e.name) || type != e.type || !stringValue.equals(e.stringValue) || intValue != e.intValue || !(Math.abs(doubleValue - e.doubleValue) < 0.0001)) result = true;
        return result;
    }
}
