// Stand-in for the analytics SDK's argument check (not served here).
package com.google.android.gms.common.internal;

public final class c {

  /** Throws on null, else returns the reference. */
  public static <T> T a(T reference) {
    if (reference == null) {
      throw new NullPointerException("null reference");
    }
    return reference;
  }
}
