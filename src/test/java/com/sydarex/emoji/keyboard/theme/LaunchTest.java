/*
 * Checks the launcher path. The launcher intent must resolve to the enable alias, whose target is
 * MainActivity. Starting through that alias must make MainActivity fire SplashActivity and give
 * click listeners to its four main buttons.
 */
package com.sydarex.emoji.keyboard.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.sydarex.emoji.keyboard.theme.activity.MainActivity;
import com.sydarex.emoji.keyboard.theme.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

  @Test
  public void launcherOpensMainScreenAndSplash() {
    Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        .setPackage(RuntimeEnvironment.getApplication().getPackageName());
    ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
    // The alias name matters because the settings switch disables that same component to hide the
    // icon.
    assertEquals("com.sydarex.emoji.keyboard.theme.enable", info.activityInfo.name);
    assertEquals(MainActivity.class.getName(), info.activityInfo.targetActivity);

    launch.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
    MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

    // getNextStartedActivity removes and returns the latest recorded start, so the splash must be
    // the last thing MainActivity started during setup.
    Intent splash = shadowOf(activity).getNextStartedActivity();
    assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
    for (int id : new int[] {R.id.active, R.id.message, R.id.caller_id, R.id.promotion}) {
      assertTrue(activity.findViewById(id).hasOnClickListeners());
    }
  }
}
