package com.google.android.gms.common.a;

import android.support.v4.util.SimpleArrayMap;

/**
 * Holds a long, an int and a SimpleArrayMap; the no-argument constructor sets a to
 * 60 * 1000 = 60000 and builds c with the same 10 as b.
 */
public final class d {

  private final long a;
  private final int b;
  private final SimpleArrayMap<String, Long> c;

  public d() {
    this.a = 60L * 1000L;
    this.b = 10;
    this.c = new SimpleArrayMap<String, Long>(10);
  }

  /**
   * Takes a from the caller, fixes b at 1024 and builds c with no argument.
   */
  public d(long a) {
    this.a = a;
    this.b = 1024;
    this.c = new SimpleArrayMap<String, Long>();
  }

}
