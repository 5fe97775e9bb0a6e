/*
 * Uses an existing file as the upgrade source: preparation checks on a new thread that the file
 * exists, then reports success, or error with an IOException naming the path.
 */
package com.alberio.webviewup.lib.source;

import android.content.Context;

import com.alberio.webviewup.lib.util.FileUtils;

import java.io.File;
import java.io.IOException;

public class UpgradeFileSource extends UpgradePathSource
{

	public UpgradeFileSource (Context context, File file)
	{
		super(context, file.getPath());
	}

	@Override protected void onPrepare (Object param)
	{
		new Thread(new Runnable() {
			public void run () {
				boolean exist = FileUtils.existFile(getApkPath());
				if (!exist) {
					error(new IOException("file not exist, path is " + getApkPath()));
					return;
				}
				success();
			}
		}).start();
	}
}
