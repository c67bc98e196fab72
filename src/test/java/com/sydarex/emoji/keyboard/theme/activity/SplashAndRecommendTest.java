/*
 * Checks SplashActivity and RecommendKeyboardActivity under Robolectric. The splash is pumped in
 * 100 ms ticks to watch its two dots trade focus and to see it finish by itself while ignoring
 * back. Its terms and privacy texts must hold link spans and a link movement method. The recommend
 * screen is built with a step extra and the keyboard package and tapped once. Then the started
 * intent, or the shared guide overlay, is checked for each step.
 */
package com.sydarex.emoji.keyboard.theme.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydarex.emoji.keyboard.theme.R;
import com.sydarex.emoji.keyboard.theme.utils.GuideWindow;
import com.sydarex.emoji.keyboard.theme.utils.GuideWindowTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashAndRecommendTest {
  private final Application app = RuntimeEnvironment.getApplication();

  @Before
  public void setUp() throws Exception {
    // GuideWindow is a singleton; clearing it keeps a guide shown by an earlier test from counting
    // here.
    GuideWindowTest.freshGuideWindow();
  }

  private static int drawableOf(ImageView view) {
    // Drawables are compared by the resource id they were created from.
    return shadowOf(view.getDrawable()).getCreatedFromResId();
  }

  private static void tick() throws InterruptedException {
    // Each tick waits 100 ms of real time, then runs whatever has reached the main looper.
    Thread.sleep(100);
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void splashMovesTheFocusDotAndFinishesAfterTheCountdown() throws Exception {
    SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
    ImageView dot1 = (ImageView) splash.findViewById(R.id.dot_1);
    ImageView dot2 = (ImageView) splash.findViewById(R.id.dot_2);
    // Up to 20 ticks, about 2 s, for the first dot to take focus; the second must then be normal,
    // so only one dot is focused at a time.
    for (int i = 0; i < 20 && drawableOf(dot1) != R.drawable.dot_focus; i++) {
      tick();
    }
    assertEquals(R.drawable.dot_focus, drawableOf(dot1));
    assertEquals(R.drawable.dot_normal, drawableOf(dot2));
    // Focus then moves to the second dot, and the first goes back to normal.
    for (int i = 0; i < 20 && drawableOf(dot2) != R.drawable.dot_focus; i++) {
      tick();
    }
    assertEquals(R.drawable.dot_normal, drawableOf(dot1));
    assertEquals(R.drawable.dot_focus, drawableOf(dot2));

    // Back is ignored during the countdown; the splash finishes only when it runs out, within 150
    // ticks, about 15 s.
    splash.onBackPressed();
    assertFalse(splash.isFinishing());
    for (int i = 0; i < 150 && !splash.isFinishing(); i++) {
      tick();
    }
    assertTrue(splash.isFinishing());
  }

  @Test
  public void splashTermsAndPrivacyAreLinks() {
    SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
    assertLink((TextView) splash.findViewById(R.id.tv_terms_service),
        "http://www.app-legal.example/xn/terms_of_use.html");
    assertLink((TextView) splash.findViewById(R.id.tv_privacy_policy),
        "http://www.app-legal.example/xn/PrivacyPolicy.html");
  }

  private static void assertLink(TextView view, String url) {
    // Only the first URL span is compared; the movement method is what makes the span react to
    // taps.
    URLSpan[] spans = ((Spanned) view.getText()).getSpans(0, view.length(), URLSpan.class);
    assertEquals(url, spans[0].getURL());
    assertTrue(view.getMovementMethod() instanceof LinkMovementMethod);
  }

  private RecommendKeyboardActivity recommend(Intent intent) {
    // Every recommend screen gets the keyboard package; the step extra is left to the caller, and
    // the test without it expects step 1.
    intent.setClass(app, RecommendKeyboardActivity.class).putExtra("package", MainScreenTest.KEYBOARD);
    return Robolectric.buildActivity(RecommendKeyboardActivity.class, intent).setup().get();
  }

  /** A tap anywhere runs the step and closes the screen. */
  private static Intent tap(RecommendKeyboardActivity activity) {
    activity.findViewById(R.id.activity_recommend_keyboard).performClick();
    // Finishing is checked before the intent is read, so each step must close the screen as it
    // starts the next one.
    assertTrue(activity.isFinishing());
    return shadowOf(activity).getNextStartedActivity();
  }

  @Test
  public void stepOneByDefaultOpensTheStoreForTheKeyboard() {
    RecommendKeyboardActivity activity = recommend(new Intent());
    assertEquals(app.getString(R.string.recommend_keyboard_dialog_step1_title),
        ((TextView) activity.findViewById(R.id.title)).getText().toString());
    // With no step extra, the screen shows the step-1 title and the label Step 1.
    assertEquals("Step 1", ((TextView) activity.findViewById(R.id.step_tv)).getText().toString());

    Intent store = tap(activity);
    // Step 1 opens the keyboard's store page with the same encoded referrer as the install
    // dialog's download.
    assertEquals("market://details?id=" + MainScreenTest.KEYBOARD + "&referrer=utm_source%3D"
        + app.getPackageName() + "%26utm_medium%3Dcpc", store.getDataString());
    assertEquals("com.android.vending", store.getPackage());
  }

  @Test
  public void stepTwoOpensInputMethodSettingsUnderTheEnableGuide() {
    // Step 2 opens the system input method settings and shows the enable guide over them.
    Intent settings = tap(recommend(new Intent().putExtra("step", 2)));

    assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, settings.getAction());
    assertGuide(R.drawable.keyboard_enable_prompt);
  }

  @Test
  public void stepThreeOpensThePickerUnderTheSelectGuide() {
    // For step 3 only the overlay is checked, with the select guide.
    tap(recommend(new Intent().putExtra("step", 3)));

    assertGuide(R.drawable.keyboard_select_prompt);
  }

  private void assertGuide(int prompt) {
    // The image comes from the same singleton the step used.
    ImageView guide = GuideWindow.getInstance(app).guideImage;
    // Idle first so any pending show has run before the attach check.
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(guide.isAttachedToWindow());
    assertEquals(prompt, drawableOf(guide));
  }
}
