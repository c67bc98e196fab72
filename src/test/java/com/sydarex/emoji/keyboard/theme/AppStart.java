/*
 * Runs a full launcher start under Robolectric. It resolves the launcher entry for the app's
 * package and starts MainActivity through it. It then builds the splash from the intent
 * MainActivity fired and pumps the main looper until the splash ends. Native graphics mode is what
 * lets the saved views hold real pixels.
 */
package com.sydarex.emoji.keyboard.theme;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import com.sydarex.emoji.keyboard.theme.activity.MainActivity;
import com.sydarex.emoji.keyboard.theme.activity.SplashActivity;

import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a launcher does (mvn test -Dtest=AppStart), lets the splash run its course,
 * writes a PNG of each screen under target/ and prints the stored server settings.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

  @Test
  public void start() throws Exception {
    Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        .setPackage(RuntimeEnvironment.getApplication().getPackageName());
    // The resolved entry is the launcher alias, so the component is set from its name, as a home
    // screen would do, rather than from MainActivity directly.
    ActivityInfo alias = RuntimeEnvironment.getApplication().getPackageManager()
        .resolveActivity(launch, 0).activityInfo;
    launch.setComponent(new ComponentName(alias.packageName, alias.name));
    MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

    // Robolectric does not start the next activity by itself; the recorded intent is built into a
    // real SplashActivity by hand.
    Intent splashIntent = shadowOf(main).getNextStartedActivity();
    SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, splashIntent).setup().get();
    save(splash.getWindow().getDecorView(), "target/screen-splash.png");
    // At most 150 rounds of 100 ms, about 15 s. Each round sleeps real time so background work can
    // post, then runs whatever reached the main looper.
    for (int i = 0; i < 150 && !splash.isFinishing(); i++) {
      Thread.sleep(100);
      shadowOf(Looper.getMainLooper()).idle();
    }
    save(main.getWindow().getDecorView(), "target/screen-main.png");
    System.out.println("Stored settings: "
        + PreferenceManager.getDefaultSharedPreferences(main).getAll());
  }

  private static void save(View view, String path) throws IOException {
    // The view must already be laid out; a width or height of 0 would make createBitmap throw.
    Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
    view.draw(new Canvas(bitmap));
    try (FileOutputStream out = new FileOutputStream(path)) {
      // PNG is lossless, so the quality value of 100 has no effect.
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("Wrote " + path);
  }
}
