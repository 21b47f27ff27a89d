package de.dravilix.perfectprofile.global.rules.state;

/**
 * Time window state; the default constructor sets all four time fields to -1 and leaves it
 * inactive.
 */
public class CellState extends RuleState {
	public boolean active;
	public int startHour;
	public int endHour;
	public int startMinute;
	public int endMinute;

	public CellState() {
		this.active = false;
		this.startHour = -1;
		this.endHour = -1;
		this.startMinute = -1;
		this.endMinute = -1;
	}

	/**
	 * Argument order is start hour, start minute, end hour, and the window is active; endMinute is
	 * always -1 here. For example, (8, 30, 17) gives start 8:30 and end hour 17 with end minute
	 * -1.
	 */
	public CellState(int start, int min, int end) {
		this.startHour = start;
		this.endHour = end;
		this.startMinute = min;
		this.endMinute = -1;
		this.active = true;
	}

	/**
	 * All five fields take part, so two windows are equal only when active and every hour and
	 * minute match.
	 */
	public boolean differsFrom(RuleState trm) {
		CellState waTemp = (CellState) trm;
		return (this.active != waTemp.active) || 
				(this.startHour != waTemp.startHour) ||
				(this.startMinute != waTemp.startMinute) ||
				(this.endHour != waTemp.endHour) || 
				(this.endMinute != waTemp.endMinute);
	}

}
