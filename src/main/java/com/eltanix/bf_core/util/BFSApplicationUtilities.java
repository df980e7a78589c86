/*
 * Reports whether a package with the given name is installed. It asks PackageManager for that
 * package's info and treats NameNotFoundException as not installed.
 */
package com.eltanix.bf_core.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class BFSApplicationUtilities 
{
	public static boolean isApplicationInstalled(Context _context, String _packageName) {
		PackageManager l_pm = _context.getPackageManager();
		boolean l_installed = false;
		try {
			l_pm.getPackageInfo(_packageName, PackageManager.GET_ACTIVITIES);
			l_installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			l_installed = false;
		}
		return l_installed;
	}
}
