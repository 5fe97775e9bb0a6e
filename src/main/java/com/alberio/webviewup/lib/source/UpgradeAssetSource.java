/*
 * Copies a named asset into the destination file on a background thread, reporting progress and
 * then success or failure through the inherited process, success and error calls. onPrepare starts
 * the thread. The copy creates the target file, opens the asset's descriptor and moves its bytes
 * channel to channel in 100 slices. Any throwable deletes the partly written file before error is
 * reported, and finally closes whichever streams were opened.
 */
package com.alberio.webviewup.lib.source;

import android.content.Context;
import android.content.res.AssetFileDescriptor;

import com.alberio.webviewup.lib.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class UpgradeAssetSource extends UpgradePathSource
{

	private final Runnable copyAssetRunnable = new Runnable() {
		public void run () {
			FileOutputStream out = null;
			FileChannel outChannel = null;
			FileInputStream in = null;
			FileChannel inChannel = null;

			try {
				FileUtils.createFile(getApkPath());
				out = new FileOutputStream(getApkPath());
				outChannel = out.getChannel();

				AssetFileDescriptor assetFile = getContext().getAssets().openFd(assetName);
				in = assetFile.createInputStream();
				inChannel = in.getChannel();

				// The asset can lie inside a larger file, so copying starts at its start offset,
				// not at zero.
				long offset = assetFile.getStartOffset();
				long size = assetFile.getDeclaredLength();
				// Batch size rounds down: a 1050-byte asset gives 10-byte batches, and the last
				// batch takes the rest, 1050 - 990 = 60.
				long per = size / 100;
				//分 100 批传输，每批传输后回调进度
				for (int i = 0; i < 100; i++) {
					long length = i != 99 ? per : (size - per * i);
					inChannel.transferTo(offset, length, outChannel);
					// Progress runs from 0.0 to 0.99; completion is signalled by success instead.
					process(i * 1.0f / 100);
					offset += length;
				}

				success();
			} catch (Throwable e) {
				FileUtils.delete(getApkPath());
				error(e);
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException ignored) {
					}
				}
				if (in != null) {
					try {
						in.close();
					} catch (IOException ignored) {
					}
				}
			}
		}
	};
	private final String assetName;

	public UpgradeAssetSource (Context context, String assetName, File descFile)
	{
		super(context, descFile.getPath());
		this.assetName = assetName;
	}

	@Override protected void onPrepare (Object param)
	{
		new Thread(copyAssetRunnable).start();
	}

}
