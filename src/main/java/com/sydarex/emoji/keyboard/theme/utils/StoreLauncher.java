/*
 * Opens store links in the Play Store app with a view intent that names that app's package, and
 * swallows the failure when the app is absent.
 */
package com.sydarex.emoji.keyboard.theme.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class StoreLauncher {

	/**
	 * Opens a store link, the same way as launchStore.
	 */
	public static void openUrl(Context context, String url) {
		launchStore(context, url);
	}

	/**
	 * Views the link in the Play Store app. Without that app the call does nothing.
	 */
	public static void launchStore(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// Naming the package stops browsers or other stores from taking the link.
		intent.setPackage("com.android.vending");
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}
}
