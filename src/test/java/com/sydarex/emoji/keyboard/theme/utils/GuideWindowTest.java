/*
 * Checks GuideWindow, the process-wide overlay, by counting the views the shadow window manager
 * holds after the main looper is idled. Each test resets the singleton by reflection and takes a
 * new instance. show must add at most one window and remove it after 5000 ms of looper time. A
 * touch, or the back or settings key, removes it early.
 */
package com.sydarex.emoji.keyboard.theme.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class GuideWindowTest {
  private GuideWindow guide;

  /** The overlay is process-wide; each test stands for a fresh process. */
  public static void freshGuideWindow() throws Exception {
    // The private static field must be named instance; renaming it breaks this reset and every
    // test that calls it.
    Field instance = GuideWindow.class.getDeclaredField("instance");
    instance.setAccessible(true);
    instance.set(null, null);
  }

  @Before
  public void setUp() throws Exception {
    freshGuideWindow();
    guide = GuideWindow.getInstance(RuntimeEnvironment.getApplication());
  }

  private static List<View> windows() {
    shadowOf(Looper.getMainLooper()).idle();
    WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
    // getViews lists the views currently added, so its size is the number of overlays shown.
    return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
  }

  @Test
  public void showsOnceAndGoesAfterFiveSeconds() {
    guide.show();
    // A second show while the overlay is up adds no second window.
    guide.show();
    assertEquals(1, windows().size());

    // At 4999 ms of looper time the overlay is still up; one more ms reaches 5000 and removes it.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4999));
    assertEquals(1, windows().size());
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
    assertEquals(0, windows().size());
  }

  @Test
  public void goesOnTouchOrTheBackOrSettingsKeyOnly() {
    // The overlay is the parent of the guide image, and it is the view that receives the events.
    View overlay = (View) guide.guideImage.getParent();
    guide.show();
    long now = SystemClock.uptimeMillis();
    overlay.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
    assertEquals(0, windows().size());

    for (int key : new int[] {KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_SETTINGS}) {
      guide.show();
      // Volume up is ignored; only back or settings close the overlay.
      overlay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
      assertEquals(1, windows().size());
      overlay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
      assertEquals(0, windows().size());
    }
  }
}
