// Stand-in for the ad SDK's error codes. There is no ad server here, so every load fails with
// NO_AD_SERVER.
package com.mopub.mobileads;

public enum MoPubErrorCode {
  /**
   * The SDK's enum holds many codes, such as NO_FILL.
   */
  NO_AD_SERVER
}
