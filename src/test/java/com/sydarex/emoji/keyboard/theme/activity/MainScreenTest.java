/*
 * Drives MainActivity under Robolectric against faked packages, running services, network and
 * input-method state. Each test checks which intent or dialog comes from a button, a dialog
 * button, a back press or a broadcast. Helpers shape the device (install, running, online), store
 * the theme type before the screen is created, then click and pop the newest started intent. Apply
 * intents are checked for the target's theme screen, this app's package under the target's extra
 * key, and the new-task flag. The install dialog is checked for its text and its request source.
 */
package com.sydarex.emoji.keyboard.theme.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.sydarex.emoji.keyboard.theme.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
  /**
   * Package names the screen looks for; tests install them or mark them running to steer which
   * target gets picked.
   */
  static final String KEYBOARD = "emoji.keyboard.emoticonkeyboard";
  static final String MESSAGE = "com.link.messages.sms";
  static final String CALLER_ID = "caller.id.phone.number.block";
  static final String TEXTFUN = "com.textfun.text.free.call";
  /**
   * Launcher alias component that the settings switch disables or enables.
   */
  static final String ALIAS = "com.sydarex.emoji.keyboard.theme.enable";

  private final Application app = RuntimeEnvironment.getApplication();
  /**
   * Kept across calls to running because setServices replaces the whole list.
   */
  private final List<ActivityManager.RunningServiceInfo> services = new ArrayList<>();
  /**
   * Kept so a test can pause and resume the same activity.
   */
  private ActivityController<MainActivity> controller;

  @Before
  public void setUp() {
    // Offline at the start, so no server answer changes the type under test, and an operator
    // code that keeps the K override off.
    online(false);
    shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperator("310260");
  }

  private void online(boolean connected) {
    // A null active network reads as offline; the online case is a connected Wi-Fi network.
    shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
        connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
  }

  private void install(String... packages) {
    for (String name : packages) {
      // A bare PackageInfo with the name set on it and on its ApplicationInfo is enough for the
      // shadow package manager to register the package.
      PackageInfo info = new PackageInfo();
      info.packageName = name;
      info.applicationInfo = new ApplicationInfo();
      info.applicationInfo.packageName = name;
      shadowOf(app.getPackageManager()).installPackage(info);
    }
  }

  /** Processes with a running service, read by the main screen on resume. */
  private void running(String... packages) {
    for (String name : packages) {
      ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
      // Each service gets the next pid (1, 2, …) and the package name plus ":remote" as its
      // process. The screen reads these on resume, so services added after start need a pause and
      // resume.
      service.pid = services.size() + 1;
      service.process = name + ":remote";
      services.add(service);
    }
    shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(services);
  }

  private MainActivity start(String type) {
    return start(type, new Intent(app, MainActivity.class));
  }

  private MainActivity start(String type, Intent intent) {
    // commit writes synchronously, so the type is stored before setup creates the screen and reads
    // it.
    PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_theme_type", type).commit();
    controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
    // A start from the message notification skips the splash. Every other start must have fired
    // SplashActivity, and popping it here leaves later pops with only the click's own intents.
    if (!intent.hasExtra("from_message_notification")) {
      assertEquals(SplashActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
    return controller.get();
  }

  /** The latest activity started (the record is last in, first out). */
  private Intent nextStarted() {
    // Idling first runs posted work, so starts it triggers are recorded before the pop.
    shadowOf(Looper.getMainLooper()).idle();
    return shadowOf(app).getNextStartedActivity();
  }

  private Intent click(MainActivity activity, int id) {
    activity.findViewById(id).performClick();
    return nextStarted();
  }

  private Intent clickDialog(MainActivity activity, int id) {
    activity.dialog.findViewById(id).performClick();
    return nextStarted();
  }

  /**
   * Checks the explicit theme screen of the target, this app's package under the target's extra
   * key, and that the intent opens a new task.
   */
  private void assertApplied(Intent intent, String target, String className, String extra) {
    assertEquals(new ComponentName(target, className), intent.getComponent());
    assertEquals(app.getPackageName(), intent.getStringExtra(extra));
    assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
  }

  private void assertAppliedToMessage(Intent intent) {
    assertApplied(intent, MESSAGE, "com.link.messages.sms.ui.settings.theme.ThemeManagerNew",
        "com.link.messages.sms.ApplyTheme");
  }

  private void assertAppliedToKeyboard(Intent intent) {
    assertApplied(intent, KEYBOARD, "emoji.keyboard.emoticonkeyboard.kbd.ThemeManagerNew",
        "emoji.keyboard.emoticonkeyboard.ApplyTheme");
  }

  private void assertAppliedToCallerId(Intent intent) {
    assertApplied(intent, CALLER_ID, "com.android.blue.commons.theme.ThemeManagerNew",
        "caller.id.phone.number.block.ApplyTheme");
  }

  /** The install dialog shows the text for the missing app, with the request source. */
  private void assertOffered(MainActivity activity, int descriptionId, int requestSource) {
    assertTrue(activity.dialog.isShowing());
    // In these tests, source 1 makes cancel apply to an installed app, 0 makes cancel only close,
    // and 2 marks the back-press offer, whose cancel leaves.
    assertEquals(app.getString(descriptionId), activity.dialog.contentText.getText().toString());
    assertEquals(requestSource, activity.dialog.resultCode);
  }

  private void assertStep(Intent intent, int step) {
    // A missing step extra would read as 0 and fail; valid steps here are 1 to 3.
    assertEquals(RecommendKeyboardActivity.class.getName(), intent.getComponent().getClassName());
    assertEquals(step, intent.getIntExtra("step", 0));
    assertEquals(KEYBOARD, intent.getStringExtra("package"));
  }

  private static InputMethodInfo keyboardIme() {
    // The id of this entry is what DEFAULT_INPUT_METHOD must hold for the keyboard to count as
    // chosen.
    return new InputMethodInfo(KEYBOARD, KEYBOARD + ".LatinIME", "Emoji", null);
  }

  @Test
  public void applyForOneAppOffersItThenAppliesToIt() {
    MainActivity activity = start("M");
    // Nothing starts while the message app is not installed; the dialog opens instead, with source
    // 0.
    assertNull(click(activity, R.id.active));
    assertOffered(activity, R.string.message_confirm_dialog_description, 0);
    // The dialog keeps its own width inside its wrap-content window, so the text reads whole.
    assertEquals(Math.round(280 * app.getResources().getDisplayMetrics().density),
        ((View) activity.dialog.contentText.getParent()).getWidth());

    // Installing after the dialog has shown checks that each click looks at the packages again.
    install(MESSAGE);
    assertAppliedToMessage(click(activity, R.id.active));
  }

  @Test
  public void applyForTwoAppsOffersTheSecondAndFollowsTheRunningOne() {
    install(MESSAGE);
    // The keyboard's service runs but the keyboard is not installed. The running app decides the
    // pick, so the offer is for the keyboard with source 1, although the message app is installed.
    running(KEYBOARD);
    MainActivity activity = start("MK");
    click(activity, R.id.active);
    assertOffered(activity, R.string.keyboard_confirm_dialog_description, 1);

    install(KEYBOARD);
    assertAppliedToKeyboard(click(activity, R.id.active));
  }

  @Test
  public void applyForThreeAppsTakesTheFirstRunningInTypeOrder() {
    install(MESSAGE, KEYBOARD, CALLER_ID);
    // All three apps are installed, so only running services decide; caller ID alone runs and gets
    // the theme.
    running(CALLER_ID);
    MainActivity activity = start("MKC");
    assertAppliedToCallerId(click(activity, R.id.active));

    // Once the keyboard also runs it wins, as K comes before C in MKC.
    running(KEYBOARD);
    controller.pause().resume();
    assertAppliedToKeyboard(click(activity, R.id.active));
  }

  @Test
  public void applyForKmctTakesAnAlternateKeyboard() {
    install(MESSAGE, CALLER_ID, TEXTFUN);
    MainActivity activity = start("KMCT");
    click(activity, R.id.active);
    assertOffered(activity, R.string.keyboard_confirm_dialog_description, 1);

    // A different keyboard package fills the K slot of KMCT; the apply intent then uses that
    // package's own theme screen and extra key.
    install("com.kitkatandroid.keyboard");
    assertApplied(click(activity, R.id.active), "com.kitkatandroid.keyboard",
        "com.kitkatandroid.keyboard.kbd.ThemeManagerNew", "com.kitkatandroid.keyboard.ApplyTheme");
  }

  @Test
  public void applyForKeyboardWalksTheSteps() {
    MainActivity activity = start("K");
    // Step 1: the keyboard is not installed.
    assertStep(click(activity, R.id.active), 1);

    install(KEYBOARD);
    // Step 2: the keyboard is installed but not enabled.
    assertStep(click(activity, R.id.active), 2);

    InputMethodManager imm = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
    // Step 3: the keyboard is in both the enabled list and the full input-method list, but is not
    // the default.
    shadowOf(imm).setEnabledInputMethodInfoList(Collections.singletonList(keyboardIme()));
    shadowOf(imm).setInputMethodInfoList(Collections.singletonList(keyboardIme()));
    assertStep(click(activity, R.id.active), 3);

    // Once the keyboard is the default input method, the click applies the theme.
    Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
        keyboardIme().getId());
    assertAppliedToKeyboard(click(activity, R.id.active));
  }

  @Test
  public void messageAndCallerIdButtonsApplyOrOfferWithTheKeyboardsSource() {
    MainActivity activity = start("KMCT");
    click(activity, R.id.message);
    assertOffered(activity, R.string.message_confirm_dialog_description, 0);
    // With the keyboard installed, the caller ID offer carries source 1 instead of 0.
    install(KEYBOARD);
    click(activity, R.id.caller_id);
    assertOffered(activity, R.string.caller_id_confirm_dialog_description, 1);

    install(MESSAGE, CALLER_ID);
    assertAppliedToMessage(click(activity, R.id.message));
    assertAppliedToCallerId(click(activity, R.id.caller_id));
  }

  @Test
  public void moreThemesOpensTheStoreSearch() {
    // The promotion button starts a store search for the publisher in the Play Store app.
    Intent intent = click(start("KMCT"), R.id.promotion);

    assertEquals(Intent.ACTION_VIEW, intent.getAction());
    assertEquals("com.android.vending", intent.getPackage());
    assertEquals("market://search?q=pub:Sample Studio", intent.getDataString());
  }

  @Test
  public void settingsSwitchHidesTheIconAfterConfirmingAndShowsItAtOnce() {
    MainActivity activity = start("KMCT");
    PackageManager pm = app.getPackageManager();
    ComponentName alias = new ComponentName(app, ALIAS);
    SwitchCompat hide = openSettings(activity);
    assertFalse(hide.isChecked());

    // Checking the switch only asks; the stored flag stays true until the confirm button is
    // pressed.
    hide.setChecked(true);
    assertTrue(pref());
    AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
    confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    // Idle so anything the button posted has run before the checks.
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(pref());
    // Hiding disables the launcher alias, which removes the icon.
    assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(alias));

    // The popup is opened again, and its switch reflects the stored false flag.
    hide = openSettings(activity);
    assertTrue(hide.isChecked());
    // Showing the icon needs no confirmation: flag and alias change at once.
    hide.setChecked(false);
    assertTrue(pref());
    assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(alias));
  }

  @Test
  public void pauseAndResumeReapplyTheStoredIconState() {
    MainActivity activity = start("KMCT");
    ComponentName alias = new ComponentName(app, ALIAS);
    // The flag is changed without the screen, so pause alone must push it to the component.
    PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_is_component_enabled", false).commit();
    controller.pause();
    assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager().getComponentEnabledSetting(alias));

    // The alias is enabled by something else; resume must restore the stored disabled state.
    app.getPackageManager().setComponentEnabledSetting(alias, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 0);
    controller.resume();
    assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager().getComponentEnabledSetting(alias));
  }

  private SwitchCompat openSettings(MainActivity activity) {
    Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
    // The settings item shows a popup window, and the switch is read from the latest popup's
    // content.
    assertTrue(toolbar.getMenu().performIdentifierAction(R.id.action_settings, 0));
    View popup = shadowOf(app).getLatestPopupWindow().getContentView();
    return (SwitchCompat) popup.findViewById(R.id.switch_value);
  }

  private boolean pref() {
    // Defaults to true: an absent flag means the icon is shown.
    return PreferenceManager.getDefaultSharedPreferences(app).getBoolean("pref_is_component_enabled", true);
  }

  @Test
  public void downloadOpensTheStorePageOfTheMissingApp() {
    MainActivity activity = start("C");
    click(activity, R.id.active);
    Intent intent = clickDialog(activity, R.id.dialog_download);

    // The referrer is URL-encoded: utm_source=<this package>&utm_medium=cpc turns = into %3D and &
    // into %26.
    assertEquals("market://details?id=" + CALLER_ID + "&referrer=utm_source%3D" + app.getPackageName()
        + "%26utm_medium%3Dcpc", intent.getDataString());
    assertEquals("com.android.vending", intent.getPackage());
    assertEquals(app.getString(R.string.redirecting_to_google_play), ShadowToast.getTextOfLatestToast());
    assertFalse(activity.dialog.isShowing());
  }

  @Test
  public void cancelAppliesWithSourceOneAndOnlyClosesWithZero() {
    install(MESSAGE);
    MainActivity activity = start("MK");
    click(activity, R.id.active);
    // The offer has source 1, so cancel applies to the installed message app and closes the
    // dialog.
    assertAppliedToMessage(clickDialog(activity, R.id.dialog_cancel));
    assertFalse(activity.dialog.isShowing());

    click(activity, R.id.caller_id);
    // With no keyboard installed the caller ID offer has source 0, so cancel starts nothing and
    // the screen stays.
    assertNull(clickDialog(activity, R.id.dialog_cancel));
    assertFalse(activity.dialog.isShowing());
    assertFalse(activity.isFinishing());
  }

  @Test
  public void backOfflineLeavesAtOnce() {
    MainActivity activity = start("KM");
    activity.onBackPressed();

    assertTrue(activity.isFinishing());
    // Offline, the back press finishes without ever creating the dialog.
    assertNull(activity.dialog);
  }

  @Test
  public void backOnlineOffersTheFirstMissingAppAndItsCancelLeaves() {
    install(KEYBOARD);
    MainActivity activity = start("KM");
    online(true);
    activity.onBackPressed();
    // Online, back offers the first app of KM that is not installed, the message app, with the
    // back text and source 2.
    assertOffered(activity, R.string.message_confirm_dialog_back_description, 2);
    assertFalse(activity.isFinishing());

    clickDialog(activity, R.id.dialog_cancel);
    // Cancel on the back offer leaves the screen.
    assertTrue(activity.isFinishing());
  }

  @Test
  public void backOnlineWithAllInstalledLeaves() {
    install(KEYBOARD, MESSAGE);
    MainActivity activity = start("KM");
    online(true);
    activity.onBackPressed();

    // Online with every app of KM installed, there is nothing to offer, so back finishes directly.
    assertNull(activity.dialog);
    assertTrue(activity.isFinishing());
  }

  @Test
  public void fromMessageNotificationOffersTheMessageAppWithoutSplash() {
    Intent intent = new Intent(app, MainActivity.class).putExtra("from_message_notification", true);
    MainActivity activity = start("KMCT", intent);

    // No splash is recorded, and the message offer opens at once with source 0.
    assertNull(nextStarted());
    assertOffered(activity, R.string.message_confirm_dialog_description, 0);
  }

  @Test
  public void bootCompletedWithoutTheMessageNotificationResumesWithNoDialog() {
    MainActivity activity = start("KMCT",
        new Intent(app, MainActivity.class).putExtra("intent_extras_boot_completed", true));

    // The boot extra alone opens no dialog and keeps the screen.
    assertNull(activity.dialog);
    assertFalse(activity.isFinishing());
  }

  @Test
  public void installedKeyboardBringsTheMainScreenBackAtStepTwo() {
    start("KMCT");
    // A package-added broadcast for the keyboard package stands for the store install finishing.
    app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + KEYBOARD)));

    // Pops are newest first: the step-2 screen was started last. It lies on top of MainActivity,
    // which was brought back with CLEAR_TOP.
    assertStep(nextStarted(), 2);
    Intent main = nextStarted();
    assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
    assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
  }

  @Test
  public void inputMethodObserversOpenStepThreeAndApplyToTheDefaultKeyboard() {
    install(KEYBOARD);
    start("KMCT");
    InputMethodManager imm = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
    shadowOf(imm).setEnabledInputMethodInfoList(Collections.singletonList(keyboardIme()));
    shadowOf(imm).setInputMethodInfoList(Collections.singletonList(keyboardIme()));
    // A change to the enabled input methods, with the keyboard now enabled, must open step 3 over
    // the main screen, again newest first.
    app.getContentResolver().notifyChange(Settings.Secure.getUriFor(Settings.Secure.ENABLED_INPUT_METHODS), null);
    assertStep(nextStarted(), 3);
    assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());

    Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
        keyboardIme().getId());
    // A change to the default input method, once it is the keyboard, applies the theme directly.
    app.getContentResolver().notifyChange(Settings.Secure.getUriFor(Settings.Secure.DEFAULT_INPUT_METHOD), null);
    assertAppliedToKeyboard(nextStarted());
  }

  @Test
  public void operatorCodeDecidesBetweenAdsAndTheKOverride() {
    MainActivity withAds = start("KMCT");
    // With a non-empty operator code, the stored type stays KMCT and the banner exists but is
    // invisible.
    assertEquals("KMCT", withAds.themeInfo.type);
    assertEquals(View.INVISIBLE, withAds.bannerView.getVisibility());

    // An empty operator code forces the type to K and no banner view is created.
    shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperator("");
    MainActivity unlockPrompt = start("KMCT");
    assertEquals("K", unlockPrompt.themeInfo.type);
    assertNull(unlockPrompt.bannerView);
  }
}
