/*
 * Stores a given cl in a final public field after passing it to c.a; the nested classes are empty.
 */
package com.google.firebase.a;

import com.google.android.gms.internal.cl;

public final class a {
  public final cl a;

  public a(cl measurement) {
    com.google.android.gms.common.internal.c.a(measurement);
    this.a = measurement;
  }

  public static class c {}

  public static class b {}

  public static class a_2 {}
}
