/*
 * Shows a splash screen for about ten seconds, animating five dots and showing links to the terms
 * and privacy pages. A Timer posts a tick message every 500 ms to a handler on the activity's
 * thread. That handler decrements countdown, moves the focused dot and finishes the activity once
 * countdown drops below zero. When shouldShowUnlockPrompt returns false it also loads an
 * interstitial ad, shows it when loaded and finishes when it is dismissed. onDestroy cancels the
 * timer, clears pending messages and releases the ad.
 */
package com.sydarex.emoji.keyboard.theme.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.UnderlineSpan;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydarex.emoji.keyboard.theme.R;
import com.sydarex.emoji.keyboard.theme.utils.NetworkUtils;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubInterstitial.InterstitialAdListener;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends Activity {

  private ImageView dot1Image;
  private ImageView dot2Image;
  private ImageView dot3Image;
  private ImageView dot4Image;
  private ImageView dot5Image;
  /**
   * Created only when shouldShowUnlockPrompt returns false, so it stays null otherwise.
   */
  MoPubInterstitial interstitialAd;
  Timer timer = new Timer();
  /**
   * Ticks left; starts at 20 and drops by one per 500 ms timer tick until it goes below zero.
   */
  private int countdown = 20;
  /**
   * Built in a field initializer, so it binds to the looper of the thread constructing the
   * activity, and tick messages are handled there rather than on the Timer thread.
   */
  private SplashHandler handler = new SplashHandler(this);

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.splash_screen);

    dot1Image = (ImageView) findViewById(R.id.dot_1);
    dot2Image = (ImageView) findViewById(R.id.dot_2);
    dot3Image = (ImageView) findViewById(R.id.dot_3);
    dot4Image = (ImageView) findViewById(R.id.dot_4);
    dot5Image = (ImageView) findViewById(R.id.dot_5);

    if (!NetworkUtils.shouldShowUnlockPrompt(this)) {
      interstitialAd = new MoPubInterstitial(this, getString(R.string.mopub_in_interstital_ad_id));
      interstitialAd.setInterstitialAdListener(new InterstitialAdListener() {
        @Override
        public void onInterstitialLoaded(MoPubInterstitial moPubInterstitial) {
          // The ad is shown as soon as it loads; the countdown timer is not paused while it is up.
          interstitialAd.show();
        }

        @Override
        public void onInterstitialFailed(MoPubInterstitial moPubInterstitial, MoPubErrorCode moPubErrorCode) {

        }

        @Override
        public void onInterstitialShown(MoPubInterstitial moPubInterstitial) {

        }

        @Override
        public void onInterstitialClicked(MoPubInterstitial moPubInterstitial) {

        }

        // Closing the ad can end the splash before the countdown runs out.
        @Override
        public void onInterstitialDismissed(MoPubInterstitial moPubInterstitial) {
          finish();
        }
      });
      interstitialAd.load();
    }
    
    // The first tick runs at once and then every 500 ms on the Timer's own thread, and the task
    // only posts a message so views change on the handler's thread. Starting from 20, the 21st
    // tick, at 10000 ms, takes countdown to -1 and ends the screen.
    timer.schedule(autoAdvanceTask, 0, 500);
    // Message 0 makes the handler post message 1, which has no case and is dropped; it does not
    // start the countdown.
    handler.sendEmptyMessage(0);

    String legalPageUrl = "http://www.app-legal.example/xn/terms_of_use.html";
    // fromHtml turns the anchor into a URL span, which becomes tappable once LinkMovementMethod is
    // set below.
    final Spanned termsLink = Html.fromHtml("<a href=\"" + legalPageUrl + "\">" + getString(R.string.text_terms_service) + "</a>");
    Spannable spannableText = new SpannableString(termsLink);
    // The underline covers the whole text, from 0 to its length.
    spannableText.setSpan(new UnderlineSpan(), 0, spannableText.length(),
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    TextView termsService = (TextView) findViewById(R.id.tv_terms_service);
    termsService.setText(spannableText);
    termsService.setLinkTextColor(getResources().getColor(R.color.white));
    termsService.setMovementMethod(LinkMovementMethod.getInstance());

    // The same variable is reused for the privacy page, built with the same steps as the terms
    // link.
    legalPageUrl = "http://www.app-legal.example/xn/PrivacyPolicy.html";
    Spanned privacyLink = Html.fromHtml("<a href=\"" + legalPageUrl + "\">" + getString(R.string.text_privacy_policy) + "</a>");
    spannableText = new SpannableString(privacyLink);
    spannableText.setSpan(new UnderlineSpan(), 0, spannableText.length(),
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    TextView privacyPolicy = (TextView) findViewById(R.id.tv_privacy_policy);
    privacyPolicy.setText(spannableText);
    privacyPolicy.setLinkTextColor(getResources().getColor(R.color.white));
    privacyPolicy.setMovementMethod(LinkMovementMethod.getInstance());
  }

  /**
   * Leaving out the super call keeps the default back handling, which would finish the activity,
   * from running.
   */
  @Override
  public void onBackPressed() {
    // back is ignored while the splash is shown
  }

  @Override
  protected void onDestroy() {
    // The same check as onCreate decides whether an ad was created, and the null check covers an
    // ad that is missing.
    if (!NetworkUtils.shouldShowUnlockPrompt(this) && interstitialAd != null) {
      interstitialAd.destroy();
      interstitialAd = null;
    }
    // Cancelling stops further ticks, and the null check lets this run even if the field was
    // already cleared.
    if (timer != null) {
      timer.cancel();
      timer = null;
    }

    // A null token removes every pending message and callback, so no queued tick touches the views
    // after destroy.
    handler.removeCallbacksAndMessages(null);
    super.onDestroy();
  }

  TimerTask autoAdvanceTask = new TimerTask() {
    @Override
    public final void run() {
      // what = 4 is the tick code the handler counts down on.
      Message message = new Message();
      message.what = 4;
      handler.sendMessage(message);
    }
  };

  /**
   * Holds the activity weakly so queued messages don't keep it alive; once the reference is
   * cleared, each message is ignored.
   */
  private static final class SplashHandler extends Handler {

    private final WeakReference<SplashActivity> activityRef;

    public SplashHandler(SplashActivity activity) {
      activityRef = new WeakReference<SplashActivity>(activity);
    }

    @Override
    public final void handleMessage(Message msg) {
      super.handleMessage(msg);
      SplashActivity activity = activityRef.get();
      if (activity == null) {
        return;
      }

      switch (msg.what) {
        case 0:
          sendEmptyMessage(1);
          break;
        case 4:
          // The dot pattern repeats every five ticks: countdown mod 5 of 4, 3, 2, 1, 0 focuses
          // dots 1 to 5 in turn, so 19 lights dot 1 and 15 lights dot 5.
          activity.countdown--;
          if (activity.countdown == 0 || activity.countdown == 5 || activity.countdown == 10 || activity.countdown == 15) {
            activity.dot1Image.setImageDrawable(activity.getResources().getDrawable(R.drawable.dot_normal));
            activity.dot2Image.setImageDrawable(activity.getResources().getDrawable(R.drawable.dot_normal));
            activity.dot3Image.setImageDrawable(activity.getResources().getDrawable(R.drawable.dot_normal));
            activity.dot4Image.setImageDrawable(activity.getResources().getDrawable(R.drawable.dot_normal));
            activity.dot5Image.setImageDrawable(activity.getResources().getDrawable(R.drawable.dot_focus));
          }
          if (activity.countdown == 1 || activity.countdown == 6 || activity.countdown == 11 || activity.countdown == 16) {
            activity.dot1Image.setImageDrawable(activity.getResources().getDrawable(R.drawable.dot_normal));
            activity.dot2Image.setImageDrawable(activity.getResources().getDrawable(R.drawable.dot_normal));
            activity.dot3Image.setImageDrawable(activity.getResources().getDrawable(R.drawable.dot_normal));
            activity.dot4Image.setImageDrawable(activity.getResources().getDrawable(R.drawable.dot_focus));
            activity.dot5Image.setImageDrawable(activity.getResources().getDrawable(R.drawable.dot_normal));
          }
          if (activity.countdown == 2 || activity.countdown == 7 || activity.countdown == 12 || activity.countdown == 17) {
            activity.dot1Image.setImageDrawable(activity.getResources().getDrawable(R.drawable.dot_normal));
            activity.dot2Image.setImageDrawable(activity.getResources().getDrawable(R.drawable.dot_normal));
            activity.dot3Image.setImageDrawable(activity.getResources().getDrawable(R.drawable.dot_focus));
            activity.dot4Image.setImageDrawable(activity.getResources().getDrawable(R.drawable.dot_normal));
            activity.dot5Image.setImageDrawable(activity.getResources().getDrawable(R.drawable.dot_normal));
          }
          if (activity.countdown == 3 || activity.countdown == 8 || activity.countdown == 13 || activity.countdown == 18) {
            activity.dot1Image.setImageDrawable(activity.getResources().getDrawable(R.drawable.dot_normal));
            activity.dot2Image.setImageDrawable(activity.getResources().getDrawable(R.drawable.dot_focus));
            activity.dot3Image.setImageDrawable(activity.getResources().getDrawable(R.drawable.dot_normal));
            activity.dot4Image.setImageDrawable(activity.getResources().getDrawable(R.drawable.dot_normal));
            activity.dot5Image.setImageDrawable(activity.getResources().getDrawable(R.drawable.dot_normal));
          }
          if (activity.countdown == 4 || activity.countdown == 9 || activity.countdown == 14 || activity.countdown == 19) {
            activity.dot1Image.setImageDrawable(activity.getResources().getDrawable(R.drawable.dot_focus));
            activity.dot2Image.setImageDrawable(activity.getResources().getDrawable(R.drawable.dot_normal));
            activity.dot3Image.setImageDrawable(activity.getResources().getDrawable(R.drawable.dot_normal));
            activity.dot4Image.setImageDrawable(activity.getResources().getDrawable(R.drawable.dot_normal));
            activity.dot5Image.setImageDrawable(activity.getResources().getDrawable(R.drawable.dot_normal));
          }

          // Reached only at -1, the tick after 0 lit dot 5; cancelling the timer here stops more
          // ticks before finish.
          if (activity.countdown < 0) {
            activity.timer.cancel();
            activity.finish();
          }
          break;
      }
    }
  }

}
