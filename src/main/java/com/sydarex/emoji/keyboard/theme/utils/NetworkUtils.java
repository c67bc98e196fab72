/*
 * Stateless static helpers that query Android system services. They check whether a package is
 * installed, whether an active mobile or Wi-Fi network exists, and whether an input method package
 * is enabled or is the default. They also list the processes of running services.
 * shouldShowUnlockPrompt combines isPackageInstalled with getOperatorCode, and the other methods
 * stand alone.
 */
package com.sydarex.emoji.keyboard.theme.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import java.util.ArrayList;
import java.util.List;

public final class NetworkUtils {

	/**
	 * Any exception from getPackageInfo, such as the one thrown for an absent package, counts as
	 * not installed.
	 */
	public static boolean isPackageInstalled(final Context context,
			final String packageName) {
		boolean flag = false;
		PackageManager pm = context.getPackageManager();
		try {
			pm.getPackageInfo(packageName, 0);
			flag = true;
		} catch (Exception e) {

		}

		return flag;
	}

	/**
	 * @return network status
	 */
	public static boolean isNetworkAvailable(Context context) {
		boolean fAvail = false;

		final ConnectivityManager conMan = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (conMan != null) {
			NetworkInfo[] infos = conMan.getAllNetworkInfo();
			if (infos != null) {
				// Only logs the index of each connected network; the result comes from the active
				// network below.
				for (int i = 0; i < infos.length; i++) {
					if (infos[i].getState() == NetworkInfo.State.CONNECTED) {
						Log.d("Util", "isNetworkAvailable -  I " + i);
					}
				}
			}

			// Only the active network decides the result: true when its type is mobile or Wi-Fi.
			// It is false when there is no active network or it is of any other type;
			// isAvailable() is only logged.
			final NetworkInfo info = conMan.getActiveNetworkInfo();
			if (info != null) {
				Log.d("Util", "isNetworkAvailable" + info.isAvailable());
				if (info != null
						&& info.getType() == ConnectivityManager.TYPE_MOBILE) {
					fAvail = true;
					Log.d("Util", "isNetworkAvailable - 3G network");
				} else {
					Log.d("Util", "isNetworkAvailable - no 3G network");
					if (info != null
							&& info.getType() == ConnectivityManager.TYPE_WIFI) {
						fAvail = true;
						Log.d("Util", "isNetworkAvailable - wifi available");
					} else {
						Log.d("Util", "isNetworkAvailable - wifi unavailable");
					}
				}
			} else {
				Log.d("Util", "isNetworkAvailable ");
			}
		}

		return fAvail;
	}

	/**
	 * Returns the first three characters of the operator string, e.g. "12345" gives "123". It
	 * returns null when the string is empty or any exception occurs, including substring on a
	 * string shorter than three characters.
	 */
	private static String getOperatorCode(final Context context) {
		String result = null;
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			String operator = telephonyManager.getNetworkOperator();
			if (!TextUtils.isEmpty(operator)) {
				result = operator.substring(0, 3);
			}
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * True only when the named package is absent and the operator code is null, empty or exactly
	 * "460". An unreadable or too-short operator string yields null and therefore true.
	 */
	public static boolean shouldShowUnlockPrompt(Context context) {
		boolean result = false;
		if (!isPackageInstalled(context,
				"com.emojifamily.emoji.keyboard.tool.adunlocker")) {
			String operatorCode = getOperatorCode(context);
			if (TextUtils.isEmpty(operatorCode) || "460".equals(operatorCode)) {
				result = true;
			}
		}

		return result;
	}

	/**
	 * Matches on package name alone, so any enabled input method from that package makes this
	 * true.
	 */
	public static boolean isInputMethodEnabled(String packageName,
			InputMethodManager imm) {
		for (InputMethodInfo i : imm.getEnabledInputMethodList()) {
			if (packageName.equals(i.getPackageName())) {
				return true;
			}
		}
		return false;
	}

	public static boolean isDefaultInputMethod(final Context context,
			final String packageName, InputMethodManager imm) {
		final List<InputMethodInfo> mInputMethodProperties = imm
				.getInputMethodList();
		InputMethodInfo ourImi = null;
		// Takes the first input method found for the package; only that one's full id is compared
		// with the secure default-input-method setting.
		for (final InputMethodInfo imi : mInputMethodProperties) {
			if (packageName.equals(imi.getPackageName())) {
				ourImi = imi;
				break;
			}
		}
		final String defaultInputMethod = Settings.Secure.getString(
				context.getContentResolver(),
				Settings.Secure.DEFAULT_INPUT_METHOD);
		return ourImi != null && ourImi.getId().equals(defaultInputMethod);
	}

	/**
	 * Returns null when ActivityManager is unavailable; otherwise it returns a list, possibly
	 * empty, built from at most 200 running services.
	 */
	public static List<String> getRunningProcessNames(Context context) {
		List<String> resultList = null;
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		if (am != null) {
			List<ActivityManager.RunningServiceInfo> procList = am.getRunningServices(200);
			resultList = new ArrayList<String>();
			List<Integer> tmpList = new ArrayList<Integer>();
			for (ActivityManager.RunningServiceInfo info : procList) {
				// Services with pid 0 are skipped, and each pid is listed once. Different pids can
				// still produce the same base name.
				if (info.pid != 0 && !tmpList.contains(info.pid)) {
					tmpList.add(info.pid);
					// Drops the suffix after ':', e.g. "com.example:remote" becomes "com.example".
					resultList.add(info.process.contains(":") ? info.process
							.split(":")[0] : info.process);
				}
			}
		}
		return resultList;
	}
}
