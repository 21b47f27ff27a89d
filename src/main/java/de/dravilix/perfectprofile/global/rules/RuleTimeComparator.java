/*
 * Orders RuleTime rules by getNextTriggerTime computed against one fixed reference time and rule
 * list, so smaller values sort first; a null date is replaced by the construction time.
 */
package de.dravilix.perfectprofile.global.rules;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;

public class RuleTimeComparator implements Comparator {

    Date now = null;
    ArrayList rules = null;
    public RuleTimeComparator(Date dateNow, ArrayList ruleList) {
        if ( dateNow != null )
            now = dateNow;
        else
            now = new Date();
        rules = ruleList;
    }

    public int compareTimes(RuleTime item1, RuleTime item2)
    {
        return item1.getNextTriggerTime(now, rules) -
                item2.getNextTriggerTime(now, rules);
    }

    @Override
    public int compare(Object object1, Object object2) {
        return compareTimes( (RuleTime)object1, (RuleTime)object2 );
    }

}
