package de.dravilix.perfectprofile.global.rules.state;

import java.io.Serializable;

/**
 * One time rule that switches at the next alarm; a list of them travels in the alarm intent.
 */
public class TimeRuleElement implements Serializable {
	/** index of the time rule in its collection */
	public int index;
	/** id (position) of the rule collection */
	public int position;
	/** 0 if the time slot starts, else it ends (RuleTime.stopIsNext) */
	public int state;
	/** id of the profile that is set then */
	public int elementIndex;

	public TimeRuleElement(int ruleIndex, int collectionId, int stopIsNext, int profileId) {
		this.index = ruleIndex;
		this.position = collectionId;
		this.state = stopIsNext;
		this.elementIndex = profileId;
	}
}
