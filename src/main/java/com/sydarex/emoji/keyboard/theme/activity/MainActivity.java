/*
 * Lets the user push this app's theme into companion apps (a keyboard, a messaging app, a caller
 * ID app and a TextFun app) by launching a theme-manager activity inside the chosen app, or offers
 * a store download when a needed app is not installed. onCreate fills the shared themeInfo from
 * default SharedPreferences, may replace it from a server JSON response, and registers the
 * buttons, ads, a package-added receiver and two input-method settings observers. The apply
 * button, the back key and the observers choose among applyTheme, showConfirmDialog,
 * openRecommendKeyboardActivity and exiting. They decide by theme type, by installed packages and
 * by the runningPackages list that onResume refreshes. onDestroy unregisters the receiver and both
 * observers and destroys the ads.
 */
package com.sydarex.emoji.keyboard.theme.activity;

import static com.sydarex.emoji.keyboard.theme.utils.NetworkUtils.isPackageInstalled;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.sydarex.emoji.keyboard.theme.R;
import com.sydarex.emoji.keyboard.theme.analytics.AnalyticsLogger;
import com.sydarex.emoji.keyboard.theme.common.ThemeConfig.ThemeType;
import com.sydarex.emoji.keyboard.theme.promotion.entry.ThemeTypeInformation;
import com.sydarex.emoji.keyboard.theme.utils.NetworkUtils;
import com.sydarex.emoji.keyboard.theme.utils.StoreLauncher;
import com.sydarex.emoji.keyboard.theme.views.ConfirmDialog;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class MainActivity extends AppCompatActivity {
  static final String TAG = MainActivity.class.getSimpleName();
  private Toolbar toolbar;

  /**
   * Set to this in onCreate before any listener or observer is registered, so the inner classes
   * can pass it as the Context to AnalyticsLogger, NetworkUtils and StoreLauncher; it is null only
   * before that point.
   */
  MainActivity activity;
  /**
   * Assigned only in onCreate when NetworkUtils.shouldShowUnlockPrompt is false; otherwise it
   * stays null, which is why onDestroy checks it before calling destroy. The interstitial field
   * follows the same rule.
   */
  MoPubView bannerView;
  private MoPubInterstitial interstitialAd;
  /**
   * One ConfirmDialog shared by every showConfirmDialog call: the first call constructs it and
   * later calls overwrite its text, image, result code, download URL and listener in place.
   * onResume reshows it when launched with the boot-completed extra, and the confirm callbacks
   * dismiss it.
   */
  ConfirmDialog dialog;

  private int[] values = new int[0];

  /**
   * Handles toolbar menu clicks. Only R.id.action_settings acts, by opening a popup with a
   * hide-icon switch; every other item is still reported as consumed by returning true.
   */
  private Toolbar.OnMenuItemClickListener menuItemClickListener = new Toolbar.OnMenuItemClickListener() {
    @Override
    public final boolean onMenuItemClick(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.action_settings:
        final PopupWindow popupWindow = new PopupWindow(MainActivity.this);

        // Half the default display width with integer division: a 1080-pixel-wide display gives
        // 540, and 1081 also gives 540.
        popupWindow.setWidth(((WindowManager) MainActivity.this.getSystemService(Context.WINDOW_SERVICE))
            .getDefaultDisplay().getWidth() / 2);
        popupWindow.setHeight(android.view.ViewGroup.LayoutParams.WRAP_CONTENT);

        View popupView = LayoutInflater.from(MainActivity.this).inflate(R.layout.popup_setting, null);
        SwitchCompat switchView = (SwitchCompat) popupView.findViewById(R.id.switch_value);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
        // The switch shows the inverse of the stored flag: checked means the component is
        // disabled. With no stored value getBoolean returns true, so a fresh install shows the
        // switch unchecked. The listener is attached after this call, so setting the initial state
        // does not trigger it.
        switchView.setChecked(!sharedPreferences.getBoolean("pref_is_component_enabled", true));
        switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
          @Override
          public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            // Turning the switch on only asks for confirmation, and the component is disabled when
            // the positive button is pressed; turning it off re-enables the component at once with
            // no dialog. In both cases the flag written here is what onResume and onPause reapply
            // later.
            PackageManager packageManager = getPackageManager();
            if (isChecked) {
              AnalyticsLogger.logEvent(activity, "hide_app_icon_switch_to_on");
              AlertDialog.Builder alertBuilder = new AlertDialog.Builder(MainActivity.this);
              final AlertDialog alertDialog = alertBuilder.create();
              View view = LayoutInflater.from(MainActivity.this)
                  .inflate(R.layout.alert_view, null);
              alertBuilder.setView(view);
              alertBuilder.setNegativeButton(R.string.btn_dialog_negative_hide_app_icon,
                  new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int i) {
                      AnalyticsLogger.logEvent(activity,"hide_app_icon_Cancle");
                      alertDialog.dismiss();
                    }
                  });
              alertBuilder.setPositiveButton(R.string.btn_dialog_positive_hide_app_icon,
                  new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int i) {
                        // Writing the flag matters as much as the component call: onResume and
                        // onPause read it and reset the component from it, so without this write
                        // the next pause would find the flag still true and re-enable the
                        // component.
                        PreferenceManager.getDefaultSharedPreferences(MainActivity.this)
                            .edit().putBoolean("pref_is_component_enabled", false).apply();
                      // DONT_KILL_APP keeps this process running while the component state
                      // changes. The ComponentName pairs this app's package, taken from
                      // getBaseContext, with the fixed class name ending in .enable.
                      packageManager.setComponentEnabledSetting(
                          new ComponentName(getBaseContext(),
                              "com.sydarex.emoji.keyboard.theme.enable"),
                          PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                      AnalyticsLogger.logEvent(activity,"hide_app_icon_OK");
                      alertDialog.dismiss();
                    }
                  });
              alertBuilder.show();
            }else {
              PreferenceManager.getDefaultSharedPreferences(MainActivity.this)
                  .edit().putBoolean("pref_is_component_enabled", true).apply();
              packageManager.setComponentEnabledSetting(
                  new ComponentName(getBaseContext(),
                      "com.sydarex.emoji.keyboard.theme.enable"),
                  PackageManager.COMPONENT_ENABLED_STATE_ENABLED,PackageManager.DONT_KILL_APP);
              AnalyticsLogger.logEvent(activity,"hide_app_icon_switch_to_off");
            }
            // The popup closes as soon as the switch moves, before the confirmation dialog is
            // answered; the dialog's buttons use only the package manager and the activity, not
            // the popup.
            popupWindow.dismiss();
          }
        });

        popupWindow.setContentView(popupView);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(false);
        // Focusable lets the popup receive key events such as back while it shows; showAsDropDown
        // places it below the toolbar, with Gravity.RIGHT aligning it to the toolbar's right edge.
        popupWindow.setFocusable(true);
        popupWindow.showAsDropDown(toolbar, 0, 0, Gravity.RIGHT);
        return true;

      default:
        return true;
    }
    }
  };

  /**
   * Registered in onCreate for ACTION_PACKAGE_ADDED with the package data scheme, so the data
   * string looks like package:com.link.messages.sms and split(":")[1] yields the package name.
   * Only the three fixed default package names are matched, not the names held in themeInfo.
   */
  private BroadcastReceiver packageReceiver = new BroadcastReceiver() {
    @Override
    public final void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      String pkgName = intent.getDataString().split(":")[1];
      if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
        // When the default keyboard finishes installing, CLEAR_TOP brings this activity back to
        // the front and RecommendKeyboardActivity then opens at step 2, the step the K theme flow
        // uses for an installed but not yet enabled keyboard. The other two packages are only
        // logged.
        if ("emoji.keyboard.emoticonkeyboard".equals(pkgName)) {
          Intent mainIntent = new Intent(context, MainActivity.class);
          mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
          context.startActivity(mainIntent);
          openRecommendKeyboardActivity(2);
          AnalyticsLogger.logEvent(activity,"keyboard_downloaded");
        } else if ("com.link.messages.sms".equals(pkgName)) {
          AnalyticsLogger.logEvent(activity,"message_downloaded");
        } else if ("caller.id.phone.number.block".equals(pkgName)) {
          AnalyticsLogger.logEvent(activity,"callerid_downloaded");
        }
      }
    }
  };

  private AsyncHttpClient httpClient;
  /**
   * Shared state read at use time by the apply button, onBackPressed, showConfirmDialog,
   * applyTheme and openRecommendKeyboardActivity. onCreate fills it from preferences, and the
   * server response may replace the whole object, so code should read the field again rather than
   * keep an old reference.
   */
  ThemeTypeInformation themeInfo;

  /**
   * Refilled in onResume from NetworkUtils.getRunningProcessNames. The theme choices below rank
   * installed apps by whether their process is running.
   */
  ArrayList<String> runningPackages = new ArrayList<>();

  private View promotionButton;

  /**
   * True when the launching intent carried from_message_notification. onCreate then skips the
   * splash and offers the message app, and the dialog callbacks log extra notification events for
   * the message target only.
   */
  boolean fromMessageNotification;

  /**
   * Shared by the apply, message, caller ID and promotion buttons and dispatched on view id. For
   * the apply button, ThemeType.valueOf(themeInfo.type) must match a constant name exactly; a
   * string that matches none throws IllegalArgumentException out of onClick.
   */
  private final class ButtonClickListener implements View.OnClickListener {

    @Override
    public final void onClick(View view) {
      switch (view.getId()) {
        case R.id.active:
          AnalyticsLogger.logEvent(activity,"click_apply_theme_button");
            // Each type name lists its apps by letter: M message, K keyboard, C caller ID, T
            // TextFun. Apart from K, KM, KC, KCM, KMC and KMCT, each type checks installation in
            // letter order and offers the first absent app through showConfirmDialog. It passes
            // request source 0 when the first app is absent and 1 for a later one. Once all are
            // installed, the runningPackages snapshot decides which app receives the theme.
            switch (ThemeType.valueOf(themeInfo.type)) {
            case M:
              if (isPackageInstalled(MainActivity.this, MainActivity.this.themeInfo.message)) {
                applyTheme(1);
              } else {
                showConfirmDialog(1, 0);
              }
              break;

            // With both apps installed, the message app gets the theme unless the keyboard is
            // running and the message app is not. Example: runningPackages holding only the
            // keyboard makes the condition false or false, so applyTheme(0) runs.
            case MK:
              if (!isPackageInstalled(MainActivity.this, MainActivity.this.themeInfo.message)) {
                showConfirmDialog(1, 0);
              } else if (!isPackageInstalled(MainActivity.this, MainActivity.this.themeInfo.keyboard)) {
                showConfirmDialog(0, 1);
              } else if (!MainActivity.this.runningPackages.contains(MainActivity.this.themeInfo.keyboard)
                  || MainActivity.this.runningPackages.contains(MainActivity.this.themeInfo.message)) {
                applyTheme(1);
              } else {
                applyTheme(0);
              }
              break;

            // Same rule as MK with caller ID in place of the keyboard: the caller ID app wins only
            // when it runs and the message app does not.
            case MC:
              if (!isPackageInstalled(MainActivity.this, MainActivity.this.themeInfo.message)) {
                showConfirmDialog(1, 0);
              } else if (!isPackageInstalled(MainActivity.this, MainActivity.this.themeInfo.callerId)) {
                showConfirmDialog(2, 1);
              } else if (!MainActivity.this.runningPackages.contains(MainActivity.this.themeInfo.callerId)
                  || MainActivity.this.runningPackages.contains(MainActivity.this.themeInfo.message)) {
                applyTheme(1);
              } else {
                applyTheme(2);
              }
              break;

            // With all three installed, the nested tests reduce to a ranking: a running message
            // app wins, then a running keyboard, then a running caller ID app, and the message app
            // when none runs. Example: only caller ID running gives message false, then
            // not-keyboard true, then not-caller-ID false, so applyTheme(2).
            case MKC:
              if (!isPackageInstalled(MainActivity.this, MainActivity.this.themeInfo.message)) {
                showConfirmDialog(1, 0);
              } else if (!isPackageInstalled(MainActivity.this, MainActivity.this.themeInfo.keyboard)) {
                showConfirmDialog(0, 1);
              } else if (!isPackageInstalled(MainActivity.this, MainActivity.this.themeInfo.callerId)) {
                showConfirmDialog(2, 1);
              } else if (MainActivity.this.runningPackages
                  .contains(MainActivity.this.themeInfo.message)) {
                applyTheme(1);
              } else if (!MainActivity.this.runningPackages
                  .contains(MainActivity.this.themeInfo.keyboard)
                  || MainActivity.this.runningPackages
                  .contains(MainActivity.this.themeInfo.message)) {
                if (!MainActivity.this.runningPackages
                    .contains(MainActivity.this.themeInfo.callerId)
                    || MainActivity.this.runningPackages
                    .contains(MainActivity.this.themeInfo.keyboard)
                    || MainActivity.this.runningPackages
                    .contains(MainActivity.this.themeInfo.message)) {
                  applyTheme(1);
                } else {
                  applyTheme(2);
                }
              } else {
                applyTheme(0);
              }
              break;

            // The ranking here is message, caller ID, keyboard, then the message app by default.
            // Example: only the keyboard running passes the caller ID test because caller ID is
            // not running, then the inner test is false on all three terms, so applyTheme(0).
            case MCK:
              if (!isPackageInstalled(MainActivity.this, MainActivity.this.themeInfo.message)) {
                showConfirmDialog(1, 0);
              } else if (!isPackageInstalled(MainActivity.this, MainActivity.this.themeInfo.callerId)) {
                showConfirmDialog(2, 1);
              } else if (!isPackageInstalled(MainActivity.this, MainActivity.this.themeInfo.keyboard)) {
                showConfirmDialog(0, 1);
              } else if (MainActivity.this.runningPackages
                  .contains(MainActivity.this.themeInfo.message)) {
                applyTheme(1);
              } else if (!MainActivity.this.runningPackages
                  .contains(MainActivity.this.themeInfo.callerId)
                  || MainActivity.this.runningPackages
                  .contains(MainActivity.this.themeInfo.message)) {
                if (!MainActivity.this.runningPackages
                    .contains(MainActivity.this.themeInfo.keyboard)
                    || MainActivity.this.runningPackages
                    .contains(MainActivity.this.themeInfo.callerId)
                    || MainActivity.this.runningPackages
                    .contains(MainActivity.this.themeInfo.message)) {
                  applyTheme(1);
                } else {
                  applyTheme(0);
                }
              } else {
                applyTheme(2);
              }
              break;

            // The last test repeats the first one, so once both apps are installed the message app
            // gets the theme whether or not either runs; the TextFun check only gates the download
            // offer.
            case MT:
              if (!isPackageInstalled(MainActivity.this, MainActivity.this.themeInfo.message)) {
                showConfirmDialog(1, 0);
              } else if (!isPackageInstalled(MainActivity.this, MainActivity.this.themeInfo.textFun)) {
                showConfirmDialog(3, 1);
              } else if(isPackageInstalled(MainActivity.this, MainActivity.this.themeInfo.message)){
                  applyTheme(1);
              }
                break;

            case T:

              if (isPackageInstalled(MainActivity.this, MainActivity.this.themeInfo.textFun)) {
                applyTheme(3);
              } else {
                showConfirmDialog(3, 0);
              }
              break;

            // Any of three keyboards satisfies the keyboard part: the themed one or the two fixed
            // alternates. With a keyboard present, absent message, caller ID and TextFun apps are
            // offered in that order, all with request source 1. Then the first running app in the
            // order keyboard (any of the three), message, caller ID, TextFun gets the theme,
            // falling back to the keyboard. With no keyboard, the keyboard download is offered
            // with source 1.
            case KMCT:
              if (isPackageInstalled(MainActivity.this, MainActivity.this.themeInfo.keyboard)||
                      isPackageInstalled(MainActivity.this, KITKAT_KEYBOARD_PACKAGE)||
                      isPackageInstalled(MainActivity.this, EMOJI_FAMILY_KEYBOARD_PACKAGE)) {
                if (!isPackageInstalled(MainActivity.this, MainActivity.this.themeInfo.message)) {
                  showConfirmDialog(1, 1);
                } else if (!isPackageInstalled(MainActivity.this, MainActivity.this.themeInfo.callerId)) {
                  showConfirmDialog(2, 1);
                } else if (!isPackageInstalled(MainActivity.this, MainActivity.this.themeInfo.textFun)) {
                  showConfirmDialog(3, 1);
                } else if (MainActivity.this.runningPackages
                    .contains(MainActivity.this.themeInfo.keyboard) || MainActivity.this.runningPackages.contains(KITKAT_KEYBOARD_PACKAGE) || MainActivity.this.runningPackages.contains(EMOJI_FAMILY_KEYBOARD_PACKAGE)) {
                  applyTheme(0);
                } else if (MainActivity.this.runningPackages
                    .contains(MainActivity.this.themeInfo.message)) {
                  applyTheme(1);
                } else if (MainActivity.this.runningPackages
                    .contains(MainActivity.this.themeInfo.callerId)) {
                  applyTheme(2);
                } else if (MainActivity.this.runningPackages
                    .contains(MainActivity.this.themeInfo.textFun)) {
                  applyTheme(3);
                } else {
                  applyTheme(0);
                }
              } else {
                showConfirmDialog(0, 1);
              }
              break;

            // The keyboard alone takes the user through RecommendKeyboardActivity instead of a
            // confirm dialog: step 1 when not installed, step 2 when installed but not enabled as
            // an input method, step 3 when enabled but not the default. The theme is applied only
            // once it is the default.
            case K:
              if (isPackageInstalled(MainActivity.this, MainActivity.this.themeInfo.keyboard)) {
                if (!NetworkUtils.isInputMethodEnabled(MainActivity.this.themeInfo.keyboard, inputMethodManager)) {
                  openRecommendKeyboardActivity(2);
                } else if (!NetworkUtils.isDefaultInputMethod(activity, MainActivity.this.themeInfo.keyboard, inputMethodManager)) {
                  openRecommendKeyboardActivity(3);
                } else {
                  applyTheme(0);
                }
              } else {
                openRecommendKeyboardActivity(1);
              }
              break;

            // An absent keyboard goes to RecommendKeyboardActivity step 1 rather than a dialog.
            // With both installed, the keyboard gets the theme unless the message app runs and the
            // keyboard does not.
            case KM:
              if (!isPackageInstalled(MainActivity.this, MainActivity.this.themeInfo.keyboard)) {
                openRecommendKeyboardActivity(1);
              } else if (!isPackageInstalled(MainActivity.this, MainActivity.this.themeInfo.message)) {
                showConfirmDialog(1, 1);
              } else if (!MainActivity.this.runningPackages.contains(MainActivity.this.themeInfo.message)
                  || MainActivity.this.runningPackages.contains(MainActivity.this.themeInfo.keyboard)) {
                applyTheme(0);
              } else {
                applyTheme(1);
              }
              break;

            // Same shape as KM, with caller ID as the second app.
            case KC:
              if (!isPackageInstalled(MainActivity.this, MainActivity.this.themeInfo.keyboard)) {
                openRecommendKeyboardActivity(1);
              } else if (!isPackageInstalled(MainActivity.this, MainActivity.this.themeInfo.callerId)) {
                showConfirmDialog(2, 1);
              } else if (!MainActivity.this.runningPackages.contains(MainActivity.this.themeInfo.callerId)
                  || MainActivity.this.runningPackages.contains(MainActivity.this.themeInfo.keyboard)) {
                applyTheme(0);
              } else {
                applyTheme(2);
              }
              break;

            // Ranking once all three are installed: running keyboard, then running caller ID, then
            // running message app, then the keyboard by default. Example: only the message app
            // running fails the first test, passes the second because caller ID is not running,
            // then the inner test is false on all three terms, so applyTheme(1).
            case KCM:
              if (!isPackageInstalled(MainActivity.this, MainActivity.this.themeInfo.keyboard)) {
                openRecommendKeyboardActivity(1);
              } else if (!isPackageInstalled(MainActivity.this, MainActivity.this.themeInfo.callerId)) {
                showConfirmDialog(2, 1);
              } else if (!isPackageInstalled(MainActivity.this, MainActivity.this.themeInfo.message)) {
                showConfirmDialog(1, 1);
              } else if (MainActivity.this.runningPackages
                  .contains(MainActivity.this.themeInfo.keyboard)) {
                applyTheme(0);
              } else if (!MainActivity.this.runningPackages
                  .contains(MainActivity.this.themeInfo.callerId)
                  || MainActivity.this.runningPackages
                  .contains(MainActivity.this.themeInfo.keyboard)) {
                if (!MainActivity.this.runningPackages
                    .contains(MainActivity.this.themeInfo.message)
                    || MainActivity.this.runningPackages
                    .contains(MainActivity.this.themeInfo.keyboard)
                    || MainActivity.this.runningPackages
                    .contains(MainActivity.this.themeInfo.callerId)) {
                  applyTheme(0);
                } else {
                  applyTheme(1);
                }
              } else {
                applyTheme(2);
              }
              break;

            // Ranking once all three are installed: running keyboard, running message app, running
            // caller ID app, then the keyboard by default.
            case KMC:
              if (!isPackageInstalled(MainActivity.this, MainActivity.this.themeInfo.keyboard)) {
                openRecommendKeyboardActivity(1);
              } else if (!isPackageInstalled(MainActivity.this, MainActivity.this.themeInfo.message)) {
                showConfirmDialog(1, 1);
              } else if (!isPackageInstalled(MainActivity.this, MainActivity.this.themeInfo.callerId)) {
                showConfirmDialog(2, 1);
              } else if (MainActivity.this.runningPackages
                  .contains(MainActivity.this.themeInfo.keyboard)) {
                applyTheme(0);
              } else if (!MainActivity.this.runningPackages
                  .contains(MainActivity.this.themeInfo.message)
                  || MainActivity.this.runningPackages
                  .contains(MainActivity.this.themeInfo.keyboard)) {
                if (!MainActivity.this.runningPackages
                    .contains(MainActivity.this.themeInfo.callerId)
                    || MainActivity.this.runningPackages
                    .contains(MainActivity.this.themeInfo.keyboard)
                    || MainActivity.this.runningPackages
                    .contains(MainActivity.this.themeInfo.message)) {
                  applyTheme(0);
                } else {
                  applyTheme(2);
                }
              } else {
                applyTheme(1);
              }
              break;

            // Unlike KM, KC, KCM and KMC, an absent keyboard gets a confirm dialog with source 0
            // here. The final test repeats the first, so with both installed the keyboard gets the
            // theme.
            case KT:
              if (!isPackageInstalled(MainActivity.this, MainActivity.this.themeInfo.keyboard)) {
                showConfirmDialog(0, 0);
              } else if (!isPackageInstalled(MainActivity.this, MainActivity.this.themeInfo.textFun)) {
                showConfirmDialog(3, 1);
              } else if(isPackageInstalled(MainActivity.this, MainActivity.this.themeInfo.keyboard)){
                  applyTheme(0);
            }
            break;

            // Also uses a source-0 dialog for an absent keyboard. Ranking once all are installed:
            // running keyboard, running message app, running TextFun app, then the keyboard by
            // default.
            case KMT:
              if (!isPackageInstalled(MainActivity.this, MainActivity.this.themeInfo.keyboard)) {
                showConfirmDialog(0, 0);
              } else if (!isPackageInstalled(MainActivity.this, MainActivity.this.themeInfo.message)) {
                showConfirmDialog(1, 1);
              } else if (!isPackageInstalled(MainActivity.this, MainActivity.this.themeInfo.textFun)) {
                showConfirmDialog(3, 1);
              } else if (MainActivity.this.runningPackages
                  .contains(MainActivity.this.themeInfo.keyboard)) {
                applyTheme(0);
              } else if (!MainActivity.this.runningPackages
                  .contains(MainActivity.this.themeInfo.message)
                  || MainActivity.this.runningPackages
                  .contains(MainActivity.this.themeInfo.keyboard)) {
                if (!MainActivity.this.runningPackages
                    .contains(MainActivity.this.themeInfo.textFun)
                    || MainActivity.this.runningPackages
                    .contains(MainActivity.this.themeInfo.keyboard)
                    || MainActivity.this.runningPackages
                    .contains(MainActivity.this.themeInfo.message)) {
                  applyTheme(0);
                } else {
                  applyTheme(3);
                }
              } else {
                applyTheme(1);
              }
              break;

              case C:
                  if (isPackageInstalled(MainActivity.this, MainActivity.this.themeInfo.callerId)) {
                      applyTheme(2);
                  } else {
                      showConfirmDialog(2, 0);
                  }
                  break;

            // Caller ID gets the theme unless the keyboard runs and caller ID does not.
            case CK:
              if (!isPackageInstalled(MainActivity.this, MainActivity.this.themeInfo.callerId)) {
                showConfirmDialog(2, 0);
              } else if (!isPackageInstalled(MainActivity.this, MainActivity.this.themeInfo.keyboard)) {
                showConfirmDialog(0, 1);
              } else if (!MainActivity.this.runningPackages.contains(MainActivity.this.themeInfo.keyboard)
                  || MainActivity.this.runningPackages.contains(MainActivity.this.themeInfo.callerId)) {
                applyTheme(2);
              } else {
                applyTheme(0);
              }
              break;

            // Caller ID gets the theme unless the message app runs and caller ID does not.
            case CM:
              if (!isPackageInstalled(MainActivity.this, MainActivity.this.themeInfo.callerId)) {
                showConfirmDialog(2, 0);
              } else if (!isPackageInstalled(MainActivity.this, MainActivity.this.themeInfo.message)) {
                showConfirmDialog(1, 1);
              } else if (!MainActivity.this.runningPackages.contains(MainActivity.this.themeInfo.message)
                  || MainActivity.this.runningPackages.contains(MainActivity.this.themeInfo.callerId)) {
                applyTheme(2);
              } else {
                applyTheme(1);
              }
              break;

            // Once all three are installed, a running caller ID app gets the theme. Otherwise the
            // keyboard gets it when it runs without the message app, and the message app gets it
            // when it runs without the keyboard. Caller ID gets it when both or neither run.
            // Example: keyboard and message app both running pass the outer test and hit the inner
            // keyboard term, so applyTheme(2).
            case CKM:
              if (!isPackageInstalled(MainActivity.this, MainActivity.this.themeInfo.callerId)) {
                showConfirmDialog(2, 0);
              } else if (!isPackageInstalled(MainActivity.this, MainActivity.this.themeInfo.keyboard)) {
                showConfirmDialog(0, 1);
              } else if (!isPackageInstalled(MainActivity.this, MainActivity.this.themeInfo.message)) {
                showConfirmDialog(1, 1);
              } else if (MainActivity.this.runningPackages
                  .contains(MainActivity.this.themeInfo.callerId)) {
                applyTheme(2);
              } else if (!MainActivity.this.runningPackages
                  .contains(MainActivity.this.themeInfo.keyboard)
                  || MainActivity.this.runningPackages
                  .contains(MainActivity.this.themeInfo.message)) {
                if (!MainActivity.this.runningPackages
                    .contains(MainActivity.this.themeInfo.message)
                    || MainActivity.this.runningPackages
                    .contains(MainActivity.this.themeInfo.callerId)
                    || MainActivity.this.runningPackages
                    .contains(MainActivity.this.themeInfo.keyboard)) {
                  applyTheme(2);
                } else {
                  applyTheme(1);
                }
              } else {
                applyTheme(0);
              }
              break;

            // Ranking once all three are installed: running caller ID, running message app,
            // running keyboard, then caller ID by default.
            case CMK:
              if (!isPackageInstalled(MainActivity.this, MainActivity.this.themeInfo.callerId)) {
                showConfirmDialog(2, 0);
              } else if (!isPackageInstalled(MainActivity.this, MainActivity.this.themeInfo.message)) {
                showConfirmDialog(1, 1);
              } else if (!isPackageInstalled(MainActivity.this, MainActivity.this.themeInfo.keyboard)) {
                showConfirmDialog(0, 1);
              } else if (MainActivity.this.runningPackages
                  .contains(MainActivity.this.themeInfo.callerId)) {
                applyTheme(2);
              } else if (!MainActivity.this.runningPackages
                  .contains(MainActivity.this.themeInfo.message)
                  || MainActivity.this.runningPackages
                  .contains(MainActivity.this.themeInfo.callerId)) {
                if (!MainActivity.this.runningPackages
                    .contains(MainActivity.this.themeInfo.keyboard)
                    || MainActivity.this.runningPackages
                    .contains(MainActivity.this.themeInfo.callerId)
                    || MainActivity.this.runningPackages
                    .contains(MainActivity.this.themeInfo.message)) {
                  applyTheme(2);
                } else {
                  applyTheme(0);
                }
              } else {
                applyTheme(1);
              }
              break;

            // As with MT and KT, the final test repeats the first, so with both installed the
            // caller ID app gets the theme.
            case CT:
              if (!isPackageInstalled(MainActivity.this, MainActivity.this.themeInfo.callerId)) {
                showConfirmDialog(2, 0);
              } else if (!isPackageInstalled(MainActivity.this, MainActivity.this.themeInfo.textFun)) {
                showConfirmDialog(3, 1);
              } else if(isPackageInstalled(MainActivity.this, MainActivity.this.themeInfo.callerId)){
                  applyTheme(2);
              }
              break;

            default:
              break;
          }
          break;

        // Unlike the apply button, this ignores the theme type. An absent message app is offered
        // with request source 1 when the keyboard is installed and 0 otherwise; if it is
        // installed, the theme goes straight to it.
        case R.id.message:
          AnalyticsLogger.logEvent(activity,"click_emoji_message_button");
          if (!isPackageInstalled(MainActivity.this, MainActivity.this.themeInfo.message)) {
            if (isPackageInstalled(MainActivity.this, MainActivity.this.themeInfo.keyboard)) {
              showConfirmDialog(1, 1);
            } else {
              showConfirmDialog(1, 0);
            }
          } else {
            applyTheme(1);
          }
          break;

        // Same pattern as the message button, for the caller ID app, with the keyboard install
        // again choosing the request source.
        case R.id.caller_id:
          AnalyticsLogger.logEvent(activity,"click_callerid_button");
          if (!isPackageInstalled(MainActivity.this, MainActivity.this.themeInfo.callerId)) {
            if (isPackageInstalled(MainActivity.this, MainActivity.this.themeInfo.keyboard)) {
              showConfirmDialog(2, 1);
            } else {
              showConfirmDialog(2, 0);
            }
          } else {
            applyTheme(2);
          }
          break;

        // Opens a store search limited to the store app package. If that app is absent,
        // startActivity throws ActivityNotFoundException, which is printed, and the click has no
        // visible effect.
        case R.id.promotion:
          AnalyticsLogger.logEvent(activity,"click_more_themes_button");
          Intent intent = new Intent(Intent.ACTION_VIEW);
          intent.setPackage("com.android.vending");
          intent.setData(Uri.parse("market://search?q=pub:Sample Studio"));
          try {
            startActivity(intent);
          } catch (ActivityNotFoundException e) {
            e.printStackTrace();
          }
          break;
      }
    }
  }

  private final class PageChangeListener implements ViewPager.OnPageChangeListener {
    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public final void onPageSelected(int position) {}

    @Override
    public final void onPageScrollStateChanged(int state) {}
  }

  private ButtonClickListener buttonClickListener = new ButtonClickListener();

  private PageChangeListener pageChangeListener = new PageChangeListener();

  private ContentResolver inputMethodsResolver;

  private ContentResolver defaultInputMethodResolver;

  /**
   * Taken from INPUT_METHOD_SERVICE in onCreate and passed to NetworkUtils by the K theme branch
   * and both settings observers; null until then.
   */
  InputMethodManager inputMethodManager;

  /**
   * Both observers and their resolvers are created in onCreate and unregistered in onDestroy, so
   * they stay registered for the whole life of this activity.
   */
  private ContentObserver inputMethodsObserver;

  private ContentObserver defaultInputMethodObserver;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Must come before any listener or observer is registered, since their callbacks pass activity
    // to the logger and helpers.
    this.activity = this;
    setContentView(R.layout.activity_main_new);

    toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    toolbar.setOnMenuItemClickListener(menuItemClickListener);

    // The splash is started for a result only on a normal launch; onActivityResult just calls
    // super, so the result of request 0 is not used. From the message notification the splash is
    // skipped, so the message dialog offered below is shown over this activity.
    fromMessageNotification = getIntent().getBooleanExtra("from_message_notification", false);
    if (!fromMessageNotification) {
      startActivityForResult(new Intent(this, SplashActivity.class), 0);
    }

    this.httpClient = new AsyncHttpClient();
    // Each value falls back to a built-in default when nothing is stored yet. The type default is
    // the theme_type string resource upper-cased, so a resource value written as mk still matches
    // the MK constant in ThemeType.valueOf.
    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
    this.themeInfo = new ThemeTypeInformation();
    this.themeInfo.type =
        sp.getString("pref_theme_type", getString(R.string.theme_type).toUpperCase());
    this.themeInfo.keyboard =
        sp.getString("pref_keyboard_pkg_name", "emoji.keyboard.emoticonkeyboard");
    this.themeInfo.message =
        sp.getString("pref_message_pkg_name", "com.link.messages.sms");
    this.themeInfo.callerId =
        sp.getString("pref_caller_id_pkg_name", "caller.id.phone.number.block");
    this.themeInfo.textFun =
            sp.getString("pref_textfun_id_pkg_name", "com.textfun.text.free.call");
    // The server is asked only when NetworkUtils reports a network; offline, the stored or default
    // values above stay in use. onFailure is empty, so a failed request also leaves them
    // unchanged.
    if(NetworkUtils.isNetworkAvailable(this)) {
        AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {

          @Override
          public final void onSuccess(int statusCode, Header[] headers, byte[] response) {
            ThemeTypeInformation themeInfo = null;

            try {
              // Gson maps the response body, decoded with the platform default charset, onto
              // ThemeTypeInformation. Malformed JSON throws JsonSyntaxException, which the outer
              // catch handles, so the current themeInfo and stored preferences are kept.
              themeInfo =
                      new Gson().fromJson(new String(response),
                              new TypeToken<ThemeTypeInformation>() {
                              }.getType());
              if (themeInfo != null) {
                  try {
                    // The built-in type from resources, not the server's, decides how much of the
                    // response is accepted. For the types listed first, including KMT and KMCT,
                    // the server object replaces themeInfo, but its type is forced back to the
                    // built-in one and caller ID and TextFun are pinned to fixed packages. For the
                    // six orderings of M, K and C, the server's own type is kept if it is non-null
                    // and names a ThemeType constant.
                    switch (ThemeType.valueOf(getString(R.string.theme_type).toUpperCase())) {
                      case M:
                      case MK:
                      case MC:
                      case MT:
                      case K:
                      case KM:
                      case KC:
                      case KT:
                      case KMT:
                      case C:
                      case CK:
                      case CM:
                      case CT:
                      case T:
                      case KMCT:
                          MainActivity.this.themeInfo = themeInfo;
                          MainActivity.this.themeInfo.type =
                                  getString(R.string.theme_type).toUpperCase();
                          MainActivity.this.themeInfo.callerId = "caller.id.phone.number.block";
                          MainActivity.this.themeInfo.textFun = "com.textfun.text.free.call";
                          break;
                      case MKC:
                      case MCK:
                      case KCM:
                      case KMC:
                      case CKM:
                      case CMK:
                          if (themeInfo.type != null) {
                              // Called only for its exception: a non-null type that names no
                              // constant throws IllegalArgumentException here, before the field is
                              // replaced, and the catch below handles it. With a null type the
                              // field keeps its old object.
                              ThemeType.valueOf(themeInfo.type);
                              MainActivity.this.themeInfo = themeInfo;
                              MainActivity.this.themeInfo.callerId = "caller.id.phone.number.block";
                          }
                        break;
                      default:
                        break;
                    }
                  } catch (IllegalArgumentException e) {
                    // Reached when either valueOf above rejects its string. If the server sent a
                    // non-null type, the server object is still installed, with the built-in type
                    // and the fixed caller ID and TextFun packages, as in the first group of
                    // cases.
                    Log.w(TAG,
                        "Get invalid theme type from server. " + themeInfo.toString());
                    if (themeInfo.type != null) {
                        MainActivity.this.themeInfo = themeInfo;
                        MainActivity.this.themeInfo.type =
                                getString(R.string.theme_type).toUpperCase();
                        MainActivity.this.themeInfo.callerId = "caller.id.phone.number.block";
                        MainActivity.this.themeInfo.textFun = "com.textfun.text.free.call";
                    }
                  }
                // An unlock prompt downgrades any non-K build to the keyboard-only flow. Because
                // the type is saved below, later launches read K from preferences. onCreate
                // applies the same check to the values loaded before the response.
                if (ThemeType.valueOf(getString(R.string.theme_type).toUpperCase()) != ThemeType.K
                    && NetworkUtils.shouldShowUnlockPrompt(MainActivity.this)) {
                    MainActivity.this.themeInfo.type = "K";
                }

                String themeType = MainActivity.this.themeInfo.type;
                SharedPreferences sp =
                    PreferenceManager.getDefaultSharedPreferences(MainActivity.this.activity);
                // themeType comes from the field, but keyboard and message come from the local
                // server object, which shadows the field here. So on an M, K and C ordering with a
                // null server type, the field is left alone, yet the response's keyboard and
                // message names are still saved. Caller ID and TextFun are saved as the fixed
                // packages in every case.
                sp.edit().putString("pref_theme_type", themeType).apply();
                sp.edit().putString("pref_keyboard_pkg_name", themeInfo.keyboard).apply();
                sp.edit().putString("pref_message_pkg_name", themeInfo.message).apply();
                sp.edit().putString("pref_caller_id_pkg_name", "caller.id.phone.number.block").apply();
                sp.edit().putString("pref_textfun_id_pkg_name", "com.textfun.text.free.call").apply();
              }
            } catch (IllegalArgumentException | JsonSyntaxException | IllegalStateException e) {
              e.printStackTrace();
            }
          }

          @Override
          public final void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
          }
        };
        this.httpClient.get("https://api.themes.example/theme_apply/package_list.php", responseHandler);
    }

    // One listener instance serves all four buttons and branches on the view id.
    findViewById(R.id.active).setOnClickListener(buttonClickListener);
    findViewById(R.id.message).setOnClickListener(buttonClickListener);
    findViewById(R.id.caller_id).setOnClickListener(buttonClickListener);
    promotionButton = findViewById(R.id.promotion);
    promotionButton.setOnClickListener(buttonClickListener);

    //Advertisement
    if(!NetworkUtils.shouldShowUnlockPrompt(this)) {
        // Initialize interstitial ad.
        interstitialAd = new MoPubInterstitial(this, getString(R.string.mopub_out_interstital_ad_id));
        // The loaded and failed callbacks are empty, so a failed load just leaves isReady false,
        // and the back key then exits without an ad.
        interstitialAd.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
            @Override
            public void onInterstitialLoaded(MoPubInterstitial interstitial) {
            }

            @Override
            public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
            }

            @Override
            public void onInterstitialShown(MoPubInterstitial interstitial) {
            }

            @Override
            public void onInterstitialClicked(MoPubInterstitial interstitial) {
                finish();
            }

            @Override
            public void onInterstitialDismissed(MoPubInterstitial interstitial) {
                finish();
            }
        });

        // load starts an asynchronous fetch; showInterstitialAndExit later checks isReady, so a
        // back press before loading completes exits without the ad.
        interstitialAd.load();

        // Initialize banner ad.
        bannerView = (MoPubView)findViewById(R.id.mopub_banner_view);
        bannerView.setAdUnitId(getString(R.string.mopub_banner_ad_id));

        // A loaded banner becomes VISIBLE; a failed one becomes INVISIBLE, which still keeps its
        // space in the layout, and the error code is logged.
        bannerView.setBannerAdListener(new MoPubView.BannerAdListener() {
            @Override
            public void onBannerLoaded(MoPubView banner) {
                bannerView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
                Log.e("MoPub", "Banner error: " + errorCode.toString());
                bannerView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onBannerClicked(MoPubView banner) {
            }

            @Override
            public void onBannerExpanded(MoPubView banner) {
            }

            @Override
            public void onBannerCollapsed(MoPubView banner) {
            }
        });

        bannerView.loadAd();
    }

      // Same downgrade as in the server callback, applied to the values read from preferences. It
      // changes only the in-memory type; the preference is rewritten only by the server callback.
      if ((ThemeType.valueOf(getString(R.string.theme_type).toUpperCase()) != ThemeType.K) && NetworkUtils
        .shouldShowUnlockPrompt(this)) {
      this.themeInfo.type = "K";
    }

    if (fromMessageNotification) {
      AnalyticsLogger.logEvent(this,"message_notification_clicked");
      // Source 0 means cancelling this offer only closes the dialog, with no theme applied.
      showConfirmDialog(1, 0);
    }

    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
    // Package broadcasts carry a package: data URI, and an IntentFilter with no data scheme does
    // not match intents that have data, so this scheme is needed for the receiver to fire.
    intentFilter.addDataScheme("package");
    this.registerReceiver(packageReceiver, intentFilter);

    inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        inputMethodsResolver = this.activity.getContentResolver();
        Uri inputMethodsUri = Settings.Secure.getUriFor(Settings.Secure.ENABLED_INPUT_METHODS);

        // Handler() is created on the main thread here, so onChange runs on the UI thread.
        // Whenever the enabled input method list changes and the fixed default keyboard package is
        // enabled, this activity is brought forward and RecommendKeyboardActivity opens at step 3,
        // the make-default step. This repeats on every later change while the keyboard stays
        // enabled.
        inputMethodsObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                if (NetworkUtils.isInputMethodEnabled("emoji.keyboard.emoticonkeyboard", inputMethodManager)){
                    Intent mainIntent = new Intent(MainActivity.this.activity, MainActivity.class);
                    // If activity already launched, don't open a new activity.
                    mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    MainActivity.this.startActivity(mainIntent);
                    openRecommendKeyboardActivity(3);
                }
            }

            @Override
            public boolean deliverSelfNotifications() {
                // Returning true asks for change notifications caused by this app's own writes as
                // well.
                return true;
            }
        };

        inputMethodsResolver.registerContentObserver(inputMethodsUri, false, inputMethodsObserver);

        Uri defaultInputMethodUri = Settings.Secure.getUriFor(Settings.Secure.DEFAULT_INPUT_METHOD);
        // Fires when the default input method setting changes. If the fixed default keyboard
        // package is now the default, the theme is applied to the keyboard at once, whatever the
        // current theme type.
        defaultInputMethodObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                if(NetworkUtils.isDefaultInputMethod(activity, "emoji.keyboard.emoticonkeyboard", inputMethodManager))
                    applyTheme(0);
            }
        };

        defaultInputMethodResolver = this.activity.getContentResolver();
        defaultInputMethodResolver.registerContentObserver(defaultInputMethodUri, false, defaultInputMethodObserver);
  }

/**
 * The interstitial shows only when ads were set up in onCreate and it has finished loading. Then
 * the activity stays until the ad is dismissed or clicked, and its listener finishes it.
 * super.onBackPressed calls the base implementation directly, so this class's install checks in
 * onBackPressed are not run again.
 */
final void showInterstitialAndExit() {
    if (!NetworkUtils.shouldShowUnlockPrompt(this)) {
        if (null != interstitialAd && interstitialAd.isReady()) {
            interstitialAd.show();
            return;
        }
    }
    super.onBackPressed();
}
  @Override
  protected void onResume() {
    super.onResume();
    // The dialog exists only when onCreate offered an app, as it does from the message notification.
    if(getIntent().getBooleanExtra("intent_extras_boot_completed", false) && dialog != null){
        dialog.show();
    }

    // Deletes a marker file in the root of external storage on every resume; File.delete returns
    // false when the file is absent, and the result is ignored.
    File file = new File(Environment.getExternalStorageDirectory().getPath(),
        "kk_theme_notification_shown");
    file.delete();
    PackageManager packageManager = getPackageManager();
    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
    // The component state is reapplied from the stored flag here and again in onPause, so a change
    // made elsewhere is overridden on the next resume or pause; an absent flag counts as enabled.
    if (sharedPreferences.getBoolean("pref_is_component_enabled", true)) {
      packageManager.setComponentEnabledSetting(
          new ComponentName(getBaseContext(),
              "com.sydarex.emoji.keyboard.theme.enable"),
          PackageManager.COMPONENT_ENABLED_STATE_ENABLED,PackageManager.DONT_KILL_APP);
    } else {
      packageManager.setComponentEnabledSetting(
          new ComponentName(getBaseContext(),
              "com.sydarex.emoji.keyboard.theme.enable"),
          PackageManager.COMPONENT_ENABLED_STATE_DISABLED,PackageManager.DONT_KILL_APP);
    }

    // clear then addAll refreshes the same list object in place, dropping packages that have
    // stopped since the last resume. The apply button and onCancel rank apps against this
    // snapshot, not live process state.
    List<String> runningProcesses = NetworkUtils.getRunningProcessNames(this);
    this.runningPackages.clear();
    this.runningPackages.addAll(runningProcesses);
  }

  // Targets: 0 keyboard, 1 message, 2 caller ID, 3 TextFun; a request source of 2 means the user is leaving the app.
  private void showConfirmDialog(final int targetPackage, final int requestSource) {
    // The first switch picks title, message, store package and image for the target; any value
    // outside 0 to 3 falls back to the keyboard texts and package.
    String title;
    String message;
    String targetPackageName;
    int imageResId;
    switch (targetPackage) {
      case 1:
        title = getString(R.string.message_confirm_dialog_title);
        message = getString(R.string.message_confirm_dialog_description);
        targetPackageName  = themeInfo.message;
        imageResId = R.drawable.dialog_image;
        break;

      case 0:
        title = getString(R.string.keyboard_confirm_dialog_title);
        message = getString(R.string.keyboard_confirm_dialog_description);
        targetPackageName  = themeInfo.keyboard;
        imageResId = R.drawable.publicity_picture;
        break;

      case 2:
        title = getString(R.string.caller_id_confirm_dialog_title);
        message = getString(R.string.caller_id_confirm_dialog_description);
        targetPackageName  = themeInfo.callerId;
        imageResId = R.drawable.dialog_caller_id_img;
        break;

      case 3:
        title = getString(R.string.textfun_confirm_dialog_title);
        message = getString(R.string.textfun_confirm_dialog_description);
        targetPackageName  = themeInfo.textFun;
        imageResId = R.drawable.dialog_textfun_img;
        break;

      default:
        title = getString(R.string.keyboard_confirm_dialog_title);
        message = getString(R.string.keyboard_confirm_dialog_description);
        targetPackageName  = themeInfo.keyboard;
        imageResId = R.drawable.publicity_picture;
        break;
    }

      //Exit app
      if(requestSource == 2)
      {
          // For the exit variant, only the message and image change, and the title stays. Target 3
          // keeps the normal TextFun image because that case sets no exit image.
          switch (targetPackage) {
              case 1:
                  message = getString(R.string.message_confirm_dialog_back_description);
                  imageResId = R.drawable.dialog_image_exit;
                  break;

              case 0:
                  message = getString(R.string.keyboard_confirm_dialog_back_description);
                  imageResId = R.drawable.publicity_picture_exit;
                  break;

              case 2:
                  message = getString(R.string.caller_id_confirm_dialog_back_description);
                  imageResId = R.drawable.dialog_caller_id_img_exit;
                  break;

              case 3:
                  message = getString(R.string.textfun_confirm_dialog_back_description);
                  break;

              default:
                  message = getString(R.string.keyboard_confirm_dialog_back_description);
                  imageResId = R.drawable.publicity_picture_exit;
                  break;
          }
      }

    // The constructor runs only once. Later calls set the fields and push the new message text and
    // image straight into the dialog's contentText and contentImage views.
    if (dialog == null) {
      dialog = new ConfirmDialog(this, title, message, imageResId);
    } else {
      dialog.title = title;
      dialog.message = message;
      dialog.contentText.setText(dialog.message);
      dialog.imageResId = imageResId;
      dialog.contentImage.setImageResource(dialog.imageResId);
    }

    // resultCode carries the request source: 0 or 1 from the buttons, and 2 from onBackPressed.
    dialog.resultCode = requestSource;
    dialog.downloadUrl = "market://details?id=" + targetPackageName
        + "&referrer=utm_source%3D" + dialog.context.getPackageName() + "%26utm_medium%3Dcpc";
    // A new listener is installed on every call, so its callbacks see this call's targetPackage;
    // the previous call's listener is dropped.
    dialog.listener = new ConfirmDialog.ConfirmCallback() {
      @Override
      public final void onDownload() {
          StoreLauncher.openUrl(activity, dialog.downloadUrl);
          Toast.makeText(activity, getResources().getString(R.string.redirecting_to_google_play),
                  Toast.LENGTH_SHORT).show();
          dialog.dismiss();
        // TextFun (3) falls into the last branch and is logged under the keyboard event names. The
        // same holds in onCancel and onShow below.
        if (targetPackage == 1) {
          if (fromMessageNotification) {
            AnalyticsLogger.logEvent(activity, "dialog_message_notification_download");
          }
          // no matter which situation, log event.
          AnalyticsLogger.logEvent(activity,"message_dialog_download");
        } else if (targetPackage == 0) {
            AnalyticsLogger.logEvent(activity, "keyboard_old_dialog_download");
        } else if (targetPackage == 2) {
          AnalyticsLogger.logEvent(activity,"callerid_dialog_download");
        } else {
          AnalyticsLogger.logEvent(activity, "keyboard_old_dialog_download");
        }
      }

        // 1 applies a theme, 0 only closes the dialog, anything else leaves the app.
        @Override
        public final void onCancel(int resultCode) {
            MainActivity mainActivity = MainActivity.this;
          if(resultCode == 1) {
              // For types other than KMCT, the type's first letter picks the app, with no
              // installed or running check: M types go to the message app, K types to the
              // keyboard, C types to caller ID and T to TextFun. A type string that names no
              // constant throws from valueOf here.
              switch (ThemeType.valueOf(themeInfo.type)) {
                  case M:
                  case MK:
                  case MC:
                  case MKC:
                  case MCK:
                  case MT:
                      applyTheme(1);
                      break;
                  case K:
                  case KM:
                  case KC:
                  case KCM:
                  case KMC:
                  case KT:
                  case KMT:
                      applyTheme(0);
                      break;
                  case C:
                  case CK:
                  case CM:
                  case CKM:
                  case CMK:
                  case CT:
                      applyTheme(2);
                      break;
                  case T:
                      applyTheme(3);
                      break;
                  // With none of the three keyboards, this tries a running message, caller ID or
                  // TextFun app in that order, then an installed one in the same order. With no
                  // message app, the themed keyboard leads that order; with no caller ID app, the
                  // order is keyboard, message, TextFun. These keyboard tests check only
                  // themeInfo.keyboard. If keyboard, message and caller ID are all installed, or
                  // no candidate is, nothing is applied.
                  case KMCT:
                      if (!isPackageInstalled(mainActivity, mainActivity.themeInfo.keyboard) &&
                              !isPackageInstalled(mainActivity, KITKAT_KEYBOARD_PACKAGE) &&
                              !isPackageInstalled(mainActivity, EMOJI_FAMILY_KEYBOARD_PACKAGE)) {
                          if (isPackageInstalled(mainActivity, mainActivity.themeInfo.message)
                                  && mainActivity.runningPackages.contains(mainActivity.themeInfo.message)) {
                              applyTheme(1);
                          } else if (isPackageInstalled(mainActivity, mainActivity.themeInfo.callerId)
                                  && mainActivity.runningPackages.contains(mainActivity.themeInfo.callerId)) {
                              applyTheme(2);
                          } else if (isPackageInstalled(mainActivity, mainActivity.themeInfo.textFun)
                                  && mainActivity.runningPackages.contains(mainActivity.themeInfo.textFun)) {
                              applyTheme(3);
                          } else if (isPackageInstalled(mainActivity, mainActivity.themeInfo.message)) {
                              applyTheme(1);
                          } else if (isPackageInstalled(mainActivity, mainActivity.themeInfo.callerId)) {
                              applyTheme(2);
                          } else if (isPackageInstalled(mainActivity, mainActivity.themeInfo.textFun)) {
                              applyTheme(3);
                          }
                      } else if (!isPackageInstalled(mainActivity, mainActivity.themeInfo.message)) {
                          if (isPackageInstalled(mainActivity, mainActivity.themeInfo.keyboard)
                                  && mainActivity.runningPackages.contains(mainActivity.themeInfo.keyboard)) {
                              applyTheme(0);
                          } else if (isPackageInstalled(mainActivity, mainActivity.themeInfo.callerId)
                                  && mainActivity.runningPackages.contains(mainActivity.themeInfo.callerId)) {
                              applyTheme(2);
                          } else if (isPackageInstalled(mainActivity, mainActivity.themeInfo.textFun)
                                  && mainActivity.runningPackages.contains(mainActivity.themeInfo.textFun)) {
                              applyTheme(3);
                          } else if (isPackageInstalled(mainActivity, mainActivity.themeInfo.keyboard)) {
                              applyTheme(0);
                          } else if (isPackageInstalled(mainActivity, mainActivity.themeInfo.callerId)) {
                              applyTheme(2);
                          } else if (isPackageInstalled(mainActivity, mainActivity.themeInfo.textFun)) {
                              applyTheme(3);
                          }
                      } else if (!isPackageInstalled(mainActivity, mainActivity.themeInfo.callerId)) {
                          if (isPackageInstalled(mainActivity, mainActivity.themeInfo.keyboard)
                                  && mainActivity.runningPackages.contains(mainActivity.themeInfo.keyboard)) {
                              applyTheme(0);
                          } else if (isPackageInstalled(mainActivity, mainActivity.themeInfo.message)
                                  && mainActivity.runningPackages.contains(mainActivity.themeInfo.message)) {
                              applyTheme(1);
                          } else if (isPackageInstalled(mainActivity, mainActivity.themeInfo.textFun)
                                  && mainActivity.runningPackages.contains(mainActivity.themeInfo.textFun)) {
                              applyTheme(3);
                          } else if (isPackageInstalled(mainActivity, mainActivity.themeInfo.keyboard)) {
                              applyTheme(0);
                          } else if (isPackageInstalled(mainActivity, mainActivity.themeInfo.message)) {
                              applyTheme(1);
                          } else if (isPackageInstalled(mainActivity, mainActivity.themeInfo.textFun)) {
                              applyTheme(3);
                          }
                      }
                      break;
                  default:
                      break;
              }
              // The dialog closes here even when no KMCT branch applied anything.
              dialog.dismiss();
          }else if(resultCode == 0)
          {
              dialog.dismiss();
          }
          else{
              // Any other value, such as 2 from onBackPressed, closes the dialog and then leaves
              // through showInterstitialAndExit.
              dialog.dismiss();
              showInterstitialAndExit();
          }

          if (targetPackage == 1) {
              if (fromMessageNotification) {
                  AnalyticsLogger.logEvent(activity,"dialog_message_notification_cancel");
              }
              // no matter which situation, log event.
              AnalyticsLogger.logEvent(activity,"message_dialog_cancel");
          } else if (targetPackage == 0) {
              AnalyticsLogger.logEvent(activity,"keyboard_old_dialog_cancel");
          } else if (targetPackage == 2) {
              AnalyticsLogger.logEvent(activity,"callerid_dialog_cancel");
          } else {
            AnalyticsLogger.logEvent(activity,"keyboard_old_dialog_cancel");
          }
        }
    };

    // The show listener is also replaced on each call, so the show event logged matches this
    // call's target.
    dialog.setOnShowListener(new DialogInterface.OnShowListener() {
      @Override
      public final void onShow(DialogInterface dialog) {
        if (targetPackage == 1) {
          if (fromMessageNotification) {
            AnalyticsLogger.logEvent(activity,"dialog_message_notification");
          }
          // no matter which situation, log event.
          AnalyticsLogger.logEvent(activity,"show_message_dialog");
        } else if (targetPackage == 0) {
            AnalyticsLogger.logEvent(activity,  "show_keyboard_old_dialog");
        } else if (targetPackage == 2) {
          AnalyticsLogger.logEvent(activity,"show_callerid_dialog");
        } else {
          AnalyticsLogger.logEvent(activity,"show_keyboard_old_dialog");
        }
      }
    });

    dialog.show();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.menu_main, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    return super.onOptionsItemSelected(item);
  }

  /**
   * The two fixed alternate keyboards count as a keyboard for KMCT on the apply button and in
   * onCancel, and applyTheme(0) falls back to them in this order when the themed keyboard is
   * absent.
   */
  private static final String KITKAT_KEYBOARD_PACKAGE = "com.kitkatandroid.keyboard";
  private static final String EMOJI_FAMILY_KEYBOARD_PACKAGE = "com.emojifamily.emoji.keyboard";


  /**
   * Back press prompts about absent apps only when online; offline it exits at once with no dialog
   * or interstitial. Online, each type checks its apps in letter order and shows the exit variant
   * for the first absent one (request source 2), consuming the key. When all are installed, it
   * leaves through showInterstitialAndExit. Example: type CM with caller ID installed and no
   * message app calls showConfirmDialog(1, 2), showing the message exit text and image.
   */
  @Override
  public void onBackPressed(){

      if(!NetworkUtils.isNetworkAvailable(this)) {
          super.onBackPressed();
          return;
      }

      // Unlike the apply button, these checks look only at installation: K does not check input
      // method state, and KMCT accepts only themeInfo.keyboard, not the two alternate keyboards.
      switch (ThemeType.valueOf(this.themeInfo.type)) {
          case M:
              if (!isPackageInstalled(MainActivity.this, MainActivity.this.themeInfo.message)) {
                  showConfirmDialog(1, 2);
                  return;
              }
              break;

          case MK:
              if (!isPackageInstalled(MainActivity.this, MainActivity.this.themeInfo.message)) {
                  showConfirmDialog(1, 2);
                  return;
              } else if (!isPackageInstalled(MainActivity.this, MainActivity.this.themeInfo.keyboard)) {
                  showConfirmDialog(0, 2);
                  return;
              }
              break;

          case MC:
              if (!isPackageInstalled(MainActivity.this, MainActivity.this.themeInfo.message)) {
                  showConfirmDialog(1, 2);
                  return;
              } else if (!isPackageInstalled(MainActivity.this, MainActivity.this.themeInfo.callerId)) {
                  showConfirmDialog(2, 2);
                  return;
              }
              break;

          case MKC:
              if (!isPackageInstalled(MainActivity.this, MainActivity.this.themeInfo.message)) {
                  showConfirmDialog(1, 2);
                  return;
              } else if (!isPackageInstalled(MainActivity.this, MainActivity.this.themeInfo.keyboard)) {
                  showConfirmDialog(0, 2);
                  return;
              } else if (!isPackageInstalled(MainActivity.this, MainActivity.this.themeInfo.callerId)) {
                  showConfirmDialog(2, 2);
                  return;
              }
              break;

          case MCK:
              if (!isPackageInstalled(MainActivity.this, MainActivity.this.themeInfo.message)) {
                  showConfirmDialog(1, 2);
                  return;
              } else if (!isPackageInstalled(MainActivity.this, MainActivity.this.themeInfo.callerId)) {
                  showConfirmDialog(2, 2);
                  return;
              } else if (!isPackageInstalled(MainActivity.this, MainActivity.this.themeInfo.keyboard)) {
                  showConfirmDialog(0, 2);
                  return;
              }
              break;

          case MT:
              if (!isPackageInstalled(MainActivity.this, MainActivity.this.themeInfo.message)) {
                  showConfirmDialog(1, 2);
                  return;
              } else if (!isPackageInstalled(MainActivity.this, MainActivity.this.themeInfo.textFun)) {
                  showConfirmDialog(3, 2);
                  return;
              }
              break;

          case K:
              if (!isPackageInstalled(MainActivity.this, MainActivity.this.themeInfo.keyboard)) {
                  showConfirmDialog(0, 2);
                  return;
              }
              break;

          case KM:
              if (!isPackageInstalled(MainActivity.this, MainActivity.this.themeInfo.keyboard)) {
                  showConfirmDialog(0, 2);
                  return;
              } else if (!isPackageInstalled(MainActivity.this, MainActivity.this.themeInfo.message)) {
                  showConfirmDialog(1, 2);
                  return;
              }
              break;

          case KC:
              if (!isPackageInstalled(MainActivity.this, MainActivity.this.themeInfo.keyboard)) {
                  showConfirmDialog(0, 2);
                  return;
              } else if (!isPackageInstalled(MainActivity.this, MainActivity.this.themeInfo.callerId)) {
                  showConfirmDialog(2, 2);
                  return;
              }
              break;

          case KCM:
              if (!isPackageInstalled(MainActivity.this, MainActivity.this.themeInfo.keyboard)) {
                  showConfirmDialog(0, 2);
                  return;
              } else if (!isPackageInstalled(MainActivity.this, MainActivity.this.themeInfo.callerId)) {
                  showConfirmDialog(2, 2);
                  return;
              } else if (!isPackageInstalled(MainActivity.this, MainActivity.this.themeInfo.message)) {
                  showConfirmDialog(1, 2);
                  return;
              }
              break;

          case KMC:
              if (!isPackageInstalled(MainActivity.this, MainActivity.this.themeInfo.keyboard)) {
                  showConfirmDialog(0, 2);
                  return;
              } else if (!isPackageInstalled(MainActivity.this, MainActivity.this.themeInfo.message)) {
                  showConfirmDialog(1, 2);
                  return;
              } else if (!isPackageInstalled(MainActivity.this, MainActivity.this.themeInfo.callerId)) {
                  showConfirmDialog(2, 2);
                  return;
              }
              break;

          case KT:
              if (!isPackageInstalled(MainActivity.this, MainActivity.this.themeInfo.keyboard)) {
                  showConfirmDialog(0, 2);
                  return;
              } else if (!isPackageInstalled(MainActivity.this, MainActivity.this.themeInfo.textFun)) {
                  showConfirmDialog(3, 2);
                  return;
              }
              break;

          case KMT:
              if (!isPackageInstalled(MainActivity.this, MainActivity.this.themeInfo.keyboard)) {
                  showConfirmDialog(0, 2);
                  return;
              } else if (!isPackageInstalled(MainActivity.this, MainActivity.this.themeInfo.message)) {
                  showConfirmDialog(1, 2);
                  return;
              } else if (!isPackageInstalled(MainActivity.this, MainActivity.this.themeInfo.textFun)) {
                  showConfirmDialog(3, 2);
                  return;
              }
              break;
          case C:
              if (!isPackageInstalled(MainActivity.this, MainActivity.this.themeInfo.callerId)) {
                  showConfirmDialog(2, 2);
                  return;
              }
              break;

          case CK:
              if (!isPackageInstalled(MainActivity.this, MainActivity.this.themeInfo.callerId)) {
                  showConfirmDialog(2, 2);
                  return;
              } else if (!isPackageInstalled(MainActivity.this, MainActivity.this.themeInfo.keyboard)) {
                  showConfirmDialog(0, 2);
                  return;
              }
              break;

          case CM:
              if (!isPackageInstalled(MainActivity.this, MainActivity.this.themeInfo.callerId)) {
                  showConfirmDialog(2, 2);
                  return;
              } else if (!isPackageInstalled(MainActivity.this, MainActivity.this.themeInfo.message)) {
                  showConfirmDialog(1, 2);
                  return;
              }
              break;

          case CKM:
              if (!isPackageInstalled(MainActivity.this, MainActivity.this.themeInfo.callerId)) {
                  showConfirmDialog(2, 2);
                  return;
              } else if (!isPackageInstalled(MainActivity.this, MainActivity.this.themeInfo.keyboard)) {
                  showConfirmDialog(0, 2);
                  return;
              } else if (!isPackageInstalled(MainActivity.this, MainActivity.this.themeInfo.message)) {
                  showConfirmDialog(1, 2);
                  return;
              }
              break;

          case CMK:
              if (!isPackageInstalled(MainActivity.this, MainActivity.this.themeInfo.callerId)) {
                  showConfirmDialog(2, 2);
                  return;
              } else if (!isPackageInstalled(MainActivity.this, MainActivity.this.themeInfo.message)) {
                  showConfirmDialog(1, 2);
                  return;
              } else if (!isPackageInstalled(MainActivity.this, MainActivity.this.themeInfo.keyboard)) {
                  showConfirmDialog(0, 2);
                  return;
              }
              break;

          case CT:
              if (!isPackageInstalled(MainActivity.this, MainActivity.this.themeInfo.callerId)) {
                  showConfirmDialog(2, 2);
                  return;
              } else if (!isPackageInstalled(MainActivity.this, MainActivity.this.themeInfo.textFun)) {
                  showConfirmDialog(3, 2);
                  return;
              }
              break;

          case T:
              if (!isPackageInstalled(MainActivity.this, MainActivity.this.themeInfo.textFun)) {
                  showConfirmDialog(3, 2);
                  return;
              }
              break;

          case KMCT:
              if (!isPackageInstalled(MainActivity.this, MainActivity.this.themeInfo.keyboard)) {
                  showConfirmDialog(0, 2);
                  return;
              } else if (!isPackageInstalled(MainActivity.this, MainActivity.this.themeInfo.message)) {
                  showConfirmDialog(1, 2);
                  return;
              } else if (!isPackageInstalled(MainActivity.this, MainActivity.this.themeInfo.callerId)) {
                  showConfirmDialog(2, 2);
                  return;
              } else if (!isPackageInstalled(MainActivity.this, MainActivity.this.themeInfo.textFun)) {
                  showConfirmDialog(3, 2);
                  return;
              }
              break;

          default:
              break;
      }
      showInterstitialAndExit();
  }

  @Override
  public boolean onPrepareOptionsMenu(final Menu menu) {
    super.onPrepareOptionsMenu(menu);
    return true;
  }

  @Override
  protected void onDestroy() {
      // The ad guard is evaluated again here. Ads were created only when it was false in onCreate,
      // and the null checks cover a guard that has changed since.
      if (!NetworkUtils.shouldShowUnlockPrompt(this)) {
          if (null != interstitialAd) {
              interstitialAd.destroy();
          }
          if (null != bannerView) {
              bannerView.destroy();
          }
      }
      // Each of these matches a registration made in onCreate, so adding or removing one there
      // needs the same change here.
      unregisterReceiver(packageReceiver);
      inputMethodsResolver.unregisterContentObserver(inputMethodsObserver);
      defaultInputMethodResolver.unregisterContentObserver(defaultInputMethodObserver);
    super.onDestroy();
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Cancel every pending request of the client.
    // Only requests made with a context are tracked and cancelled. The server fetch in onCreate
    // has none, so the splash pausing this activity does not stop it.
    this.httpClient.cancelAllRequests(true);
    // Reapplies the component flag just as onResume does, so a pause right after the popup switch
    // moves keeps the component in the state the flag records.
    PackageManager packageManager = getPackageManager();
    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
    if (sharedPreferences.getBoolean("pref_is_component_enabled", true)) {
      packageManager.setComponentEnabledSetting(
          new ComponentName(getBaseContext(),
              "com.sydarex.emoji.keyboard.theme.enable"),
          PackageManager.COMPONENT_ENABLED_STATE_ENABLED,PackageManager.DONT_KILL_APP);
    } else {
      packageManager.setComponentEnabledSetting(
          new ComponentName(getBaseContext(),
              "com.sydarex.emoji.keyboard.theme.enable"),
          PackageManager.COMPONENT_ENABLED_STATE_DISABLED,PackageManager.DONT_KILL_APP);
    }
  }

  @Override
  protected void onStop() {
    super.onStop();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);
  }

    // Targets: 0 keyboard, 1 message, 2 caller ID, 3 TextFun.
    final void applyTheme(int applyTo) {
    // Builds an explicit intent for a theme-manager class inside the target package, puts this
    // app's package name under a target-specific extra key, and starts it in a new task. Any
    // failure, such as the target package or class not existing, is caught and only logged at
    // debug level, so the user sees nothing.
    String targetApp;
    String targetApkClassName;
    String tagName;

    switch (applyTo) {
      case 1:
        targetApp = this.themeInfo.message;
        targetApkClassName = "com.link.messages.sms.ui.settings.theme.ThemeManagerNew";
        tagName = "com.link.messages.sms.ApplyTheme";
        AnalyticsLogger.logEvent(this,"apply_to_message");
        break;

      // Keyboard fallback order: the themed keyboard, then the two fixed alternates. If none is
      // installed it still targets the themed keyboard, and the launch then fails into the catch
      // below. Cases 0 and 3 log no apply event; only the default branch logs apply_to_keyboard.
      case 0:
        if(isPackageInstalled(MainActivity.this, MainActivity.this.themeInfo.keyboard)){
            targetApp = this.themeInfo.keyboard;
            targetApkClassName = "emoji.keyboard.emoticonkeyboard.kbd.ThemeManagerNew";
            tagName = "emoji.keyboard.emoticonkeyboard.ApplyTheme";
        }else if(isPackageInstalled(this, KITKAT_KEYBOARD_PACKAGE)) {
            targetApp = KITKAT_KEYBOARD_PACKAGE;
            targetApkClassName = "com.kitkatandroid.keyboard.kbd.ThemeManagerNew";
            tagName = "com.kitkatandroid.keyboard.ApplyTheme";

        }else if(isPackageInstalled(this, EMOJI_FAMILY_KEYBOARD_PACKAGE)){
            targetApp = EMOJI_FAMILY_KEYBOARD_PACKAGE;
            targetApkClassName = "com.emojifamily.emoji.keyboard.kbd.ThemeManagerNew";
            tagName = "com.emojifamily.emoji.keyboard.ApplyTheme";
        }else {

            targetApp = this.themeInfo.keyboard;
            targetApkClassName = "emoji.keyboard.emoticonkeyboard.kbd.ThemeManagerNew";
            tagName = "emoji.keyboard.emoticonkeyboard.ApplyTheme";
        }
        break;

      case 2:
        targetApp = this.themeInfo.callerId;
        targetApkClassName = "com.android.blue.commons.theme.ThemeManagerNew";
        tagName = "caller.id.phone.number.block.ApplyTheme";
        AnalyticsLogger.logEvent(this,"apply_to_callerid");
        break;

      // TextFun reuses the message app's theme-manager class name inside the TextFun package, with
      // its own extra key.
      case 3:
        targetApp = this.themeInfo.textFun;
        targetApkClassName = "com.link.messages.sms.ui.settings.theme.ThemeManagerNew";
        tagName = "com.textfun.text.free.call.ApplyTheme";
        break;

      default:
        targetApp = this.themeInfo.keyboard;
        targetApkClassName = "emoji.keyboard.emoticonkeyboard.kbd.ThemeManagerNew";
        tagName = "emoji.keyboard.emoticonkeyboard.ApplyTheme";
        AnalyticsLogger.logEvent(this, "apply_to_keyboard");
        break;
    }

    try {
      Intent intent = new Intent();
      ComponentName componentName = new ComponentName(targetApp, targetApkClassName);
      intent.setComponent(componentName);
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      // The extra key differs per target app, while its value is this app's package name in every
      // case.
      intent.putExtra(tagName, this.getPackageName());
      startActivity(intent);
    } catch (Exception e) {
      Log.d(TAG, e.getMessage());
    }
  }

  /**
   * Opens RecommendKeyboardActivity with the step (1 install, 2 enable, 3 set as default, as the K
   * branch chooses them) and themeInfo.keyboard as the package. CLEAR_TOP closes activities above
   * an existing instance in this task instead of stacking a second copy.
   */
  final void openRecommendKeyboardActivity(int step) {
    Intent intent = new Intent(MainActivity.this,
        RecommendKeyboardActivity.class);
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    intent.putExtra("step", step);
    intent.putExtra("package",
        MainActivity.this.themeInfo.keyboard);
    startActivity(intent);
  }
}
