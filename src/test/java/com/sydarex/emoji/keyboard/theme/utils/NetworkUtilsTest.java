/*
 * Robolectric tests that seed the shadowed system services of one application, then check what
 * NetworkUtils answers. Availability depends on the active network, and the unlock prompt on the
 * telephony operator and an installed package. The input-method checks depend on the enabled list,
 * the full list and the secure default, and the process names on the running services. State set
 * in a test stays for its later assertions, so their order within a test matters.
 */
package com.sydarex.emoji.keyboard.theme.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkUtilsTest {
  private final Application app = RuntimeEnvironment.getApplication();

  /**
   * Sets the active network, or clears it when given null, then asks NetworkUtils about the same
   * application.
   */
  private boolean availableOn(NetworkInfo network) {
    ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    shadowOf(cm).setActiveNetworkInfo(network);
    return NetworkUtils.isNetworkAvailable(app);
  }

  /**
   * Connected and available, with subtype 0, so networks built here differ only in their type.
   */
  private static NetworkInfo network(int type) {
    return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
        NetworkInfo.State.CONNECTED);
  }

  @Test
  public void networkIsAvailableOnMobileOrWifiOnly() {
    assertTrue(availableOn(network(ConnectivityManager.TYPE_MOBILE)));
    assertTrue(availableOn(network(ConnectivityManager.TYPE_WIFI)));
    // Bluetooth is just as connected and available, so this false expects the type alone to
    // decide; null means there is no active network at all.
    assertFalse(availableOn(network(ConnectivityManager.TYPE_BLUETOOTH)));
    assertFalse(availableOn(null));
  }

  private boolean promptWithOperator(String operator) {
    shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperator(operator);
    return NetworkUtils.shouldShowUnlockPrompt(app);
  }

  @Test
  public void unlockPromptFollowsTheOperatorUnlessTheUnlockerIsInstalled() {
    // Each call replaces the operator set by the one before, so these three checks are
    // independent; an empty operator still expects the prompt.
    assertTrue(promptWithOperator(""));
    assertTrue(promptWithOperator("46001"));
    assertFalse(promptWithOperator("310260"));

    // Only the package name is set; once this package is installed, the empty operator that
    // prompted above is expected to give no prompt.
    PackageInfo unlocker = new PackageInfo();
    unlocker.packageName = "com.emojifamily.emoji.keyboard.tool.adunlocker";
    shadowOf(app.getPackageManager()).installPackage(unlocker);
    assertFalse(promptWithOperator(""));
  }

  @Test
  public void inputMethodEnabledAndDefaultGoByPackage() {
    InputMethodManager imm = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
    InputMethodInfo other = new InputMethodInfo("other.ime", "other.ime.Ime", "Other", null);
    InputMethodInfo ours = new InputMethodInfo("our.ime", "our.ime.Ime", "Ours", null);
    shadowOf(imm).setEnabledInputMethodInfoList(Collections.singletonList(other));
    shadowOf(imm).setInputMethodInfoList(Arrays.asList(other, ours));
    // getId flattens package and class, so the stored default is "other.ime/.Ime", while the
    // helpers are given just the package name "our.ime".
    Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, other.getId());
    assertFalse(NetworkUtils.isInputMethodEnabled("our.ime", imm));
    assertFalse(NetworkUtils.isDefaultInputMethod(app, "our.ime", imm));
    assertFalse(NetworkUtils.isDefaultInputMethod(app, "missing.ime", imm));

    // Enabling both and storing ours as the default is expected to flip both answers for
    // "our.ime".
    shadowOf(imm).setEnabledInputMethodInfoList(Arrays.asList(other, ours));
    Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, ours.getId());
    assertTrue(NetworkUtils.isInputMethodEnabled("our.ime", imm));
    assertTrue(NetworkUtils.isDefaultInputMethod(app, "our.ime", imm));
  }

  @Test
  public void runningProcessNamesDropTheSuffixAndKeepOneNamePerPid() {
    List<ActivityManager.RunningServiceInfo> services = new ArrayList<>();
    int[] pids = {1, 1, 2, 0};
    String[] processes = {"com.a:remote", "com.b", "com.a", "com.c"};
    for (int i = 0; i < pids.length; i++) {
      ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
      service.pid = pids[i];
      service.process = processes[i];
      services.add(service);
    }
    shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(services);

    // Trace: pid 1's first entry "com.a:remote" is cut at the colon to "com.a", and its second
    // entry, "com.b", is dropped. pid 2 adds "com.a" again, since equal names from different pids
    // both stay. pid 0's "com.c" is expected to be left out, giving ["com.a", "com.a"].
    assertEquals(Arrays.asList("com.a", "com.a"), NetworkUtils.getRunningProcessNames(app));
  }
}
