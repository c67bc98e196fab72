// Stand-in for the analytics SDK's settings (not served here).
package com.google.android.gms.internal;

public final class bq {

  /** Nothing to prepare in the stand-in. */
  public static void R() {
  }

  /** The longest event name that may be logged. */
  public static int y() {
    return 40;
  }
}
