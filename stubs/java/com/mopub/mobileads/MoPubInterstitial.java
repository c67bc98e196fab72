// Stand-in for the ad SDK's full-screen ad. With no ad server here, a load reports failure to the
// listener and the ad is never ready, so show does nothing.
package com.mopub.mobileads;

import android.app.Activity;

public class MoPubInterstitial {

  public interface InterstitialAdListener {
    void onInterstitialLoaded(MoPubInterstitial interstitial);

    void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

    void onInterstitialShown(MoPubInterstitial interstitial);

    void onInterstitialClicked(MoPubInterstitial interstitial);

    void onInterstitialDismissed(MoPubInterstitial interstitial);
  }

  private InterstitialAdListener listener;

  public MoPubInterstitial(Activity activity, String adUnitId) {
  }

  public void setInterstitialAdListener(InterstitialAdListener listener) {
    this.listener = listener;
  }

  /**
   * Calls the listener at once, before load returns, unlike the SDK, which reports only after
   * requesting an ad.
   */
  public void load() {
    if (listener != null) {
      listener.onInterstitialFailed(this, MoPubErrorCode.NO_AD_SERVER);
    }
  }

  public boolean isReady() {
    return false;
  }

  public boolean show() {
    return isReady();
  }

  public void destroy() {
    listener = null;
  }
}
