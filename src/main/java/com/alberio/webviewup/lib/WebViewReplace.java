package com.alberio.webviewup.lib;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

/**
 * Makes this process's WebView load from an engine APK instead of the system provider, through the
 * hidden android.webkit.WebViewFactory by reflection. It must run before the first WebView is
 * created; any failure throws and leaves the system provider in place.
 */
public class WebViewReplace
{

	public static void replace (Context context, String apkPath, String libsPath) throws Exception
	{
		PackageInfo info = context.getPackageManager()
			.getPackageArchiveInfo(apkPath, PackageManager.GET_META_DATA);
		if (info == null) {
			throw new IOException("not a readable APK: " + apkPath);
		}
		ApplicationInfo app = info.applicationInfo;
		app.sourceDir = apkPath;
		app.publicSourceDir = apkPath;
		for (String abi : Build.SUPPORTED_ABIS) {
			File libs = new File(libsPath, abi);
			if (libs.isDirectory()) {
				app.nativeLibraryDir = libs.getPath();
				break;
			}
		}
		if (app.nativeLibraryDir == null) {
			throw new IOException("no native libraries for this device in " + libsPath);
		}

		// The same steps WebViewFactory takes for the system provider, with the engine's package.
		Class<?> factory = Class.forName("android.webkit.WebViewFactory");
		staticField(factory, "sPackageInfo").set(null, info);
		Context webViewContext = (Context) Context.class
			.getMethod("createApplicationContext", ApplicationInfo.class, int.class)
			.invoke(context, app, Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
		ClassLoader loader = webViewContext.getClassLoader();
		String library = (String) factory.getMethod("getWebViewLibrary", ApplicationInfo.class)
			.invoke(null, app);
		Class.forName("android.webkit.WebViewLibraryLoader")
			.getMethod("loadNativeLibrary", ClassLoader.class, String.class)
			.invoke(null, loader, library);
		Class<?> providerClass = (Class<?>) factory
			.getMethod("getWebViewProviderClass", ClassLoader.class)
			.invoke(null, loader);
		Class<?> delegateClass = Class.forName("android.webkit.WebViewDelegate");
		Constructor<?> delegate = delegateClass.getDeclaredConstructor();
		delegate.setAccessible(true);
		Object provider = providerClass.getMethod("create", delegateClass)
			.invoke(null, delegate.newInstance());
		staticField(factory, "sProviderInstance").set(null, provider);
		WebViewUpgrade.upgradePackage = info;
	}

	private static Field staticField (Class<?> owner, String name) throws NoSuchFieldException
	{
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}
}
