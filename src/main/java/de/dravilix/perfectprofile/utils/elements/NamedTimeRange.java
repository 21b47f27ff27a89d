package de.dravilix.perfectprofile.utils.elements;

/**
 * A named time range, e.g. a calendar entry; times in milliseconds.
 */
public class NamedTimeRange {
	public String name;
	public long startTime;
	public long endTime;
}
