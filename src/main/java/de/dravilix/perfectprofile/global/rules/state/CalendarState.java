/*
 * Calendar state compared on active, text and both times; the default has empty text and zero
 * times.
 */
package de.dravilix.perfectprofile.global.rules.state;

public class CalendarState extends RuleState {
	public boolean active;
	public String text;
	public long startTime;
	public long endTime;
	
	public CalendarState() {
		this.active = false;
		this.text = "";
		this.startTime = 0;
		this.endTime = 0;
	}
	
	public boolean differsFrom(RuleState state) {
		CalendarState other = (CalendarState) state;
		// Text compares by content, and any change in start or end time, even by one, counts as a
		// change.
		return (this.active != other.active) || 
			   !(this.text.equals(other.text)) ||
			   (this.startTime != other.startTime) ||
			   (this.endTime != other.endTime);
	}

}
