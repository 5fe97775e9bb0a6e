package com.alberio.webviewup.lib;

import android.content.pm.PackageInfo;

/**
 * The engine that {@link WebViewReplace} loaded into this process, or null before.
 */
public class WebViewUpgrade
{

	static PackageInfo upgradePackage;

	public static String getUpgradeWebViewPackageName ()
	{
		return upgradePackage == null ? null : upgradePackage.packageName;
	}

	public static String getUpgradeWebViewVersion ()
	{
		return upgradePackage == null ? null : upgradePackage.versionName;
	}
}
