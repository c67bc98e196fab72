// Stand-in for the analytics SDK's string helper (not served here).
package com.google.android.gms.internal;

public final class da {

  /** Cuts the name to at most max characters when cut is true. */
  public static String a(String name, int max, boolean cut) {
    return cut && name != null && name.length() > max ? name.substring(0, max) : name;
  }
}
