package de.dravilix.perfectprofile.utils.elements;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

/**
 * An installed app in the app selection list; sorts by label.
 */
public class AppInfo implements Comparable {

	public boolean selected = false;

	private final ApplicationInfo info;
	private final PackageManager packageManager;
	private final String label;
	private Drawable icon = null;


	public AppInfo(Context context, ApplicationInfo info) {
		this.info = info;
		this.packageManager = context.getPackageManager();
		this.label = info.loadLabel(packageManager).toString();
	}


	public String getPackageName() {
		return info.packageName;
	}


	public String getLabel() {
		return label;
	}


	/**
	 * Loaded on first use, so only the shown rows load their icons.
	 */
	public Drawable getIcon() {
		if (icon == null)
			icon = info.loadIcon(packageManager);
		return icon;
	}


	@Override
	public int compareTo(Object another) {
		return label.compareToIgnoreCase(((AppInfo) another).label);
	}
}
