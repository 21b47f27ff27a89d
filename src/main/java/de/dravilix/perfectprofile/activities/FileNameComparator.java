package de.dravilix.perfectprofile.activities;

import java.io.File;
import java.util.Comparator;

/**
 * Sorts directories before files, then by name without regard to case.
 */
final class FileNameComparator implements Comparator {
	
	public int compareFiles(File f1, File f2) {
		// Rank 0 for directories and 1 for files, so subtracting the ranks puts directories first.
		int folderRank1 = f1.isDirectory() ? 0 : 1;
		int folderRank2 = f2.isDirectory() ? 0 : 1;
		if(folderRank1 != folderRank2) { //if only one of them is a dir,
			//the dir. goes first
			return folderRank1 - folderRank2;
		} else { //both are dirs or both are not dirs,
			//compare by name only
			return f1.getName().compareToIgnoreCase(f2.getName());
		}
	}

	@Override
	public int compare(Object object1, Object object2) {
		// Throws ClassCastException if a non-File is passed.
		return compareFiles((File) object1, (File) object2);
	}
}
