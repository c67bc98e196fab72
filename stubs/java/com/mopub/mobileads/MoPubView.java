// Stand-in for the ad SDK's banner view. It keeps the banner's place in the layout; with no ad
// server here, every load reports failure to the listener.
package com.mopub.mobileads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MoPubView extends FrameLayout {

  public interface BannerAdListener {
    void onBannerLoaded(MoPubView banner);

    void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

    void onBannerClicked(MoPubView banner);

    void onBannerExpanded(MoPubView banner);

    void onBannerCollapsed(MoPubView banner);
  }

  private String adUnitId;
  private BannerAdListener listener;

  public MoPubView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setAdUnitId(String adUnitId) {
    this.adUnitId = adUnitId;
  }

  public void setBannerAdListener(BannerAdListener listener) {
    this.listener = listener;
  }

  /**
   * Ignores the ad unit ID and fails at once, unlike the SDK, which first requests an ad for that
   * ID.
   */
  public void loadAd() {
    if (listener != null) {
      listener.onBannerFailed(this, MoPubErrorCode.NO_AD_SERVER);
    }
  }

  public void destroy() {
    listener = null;
  }
}
