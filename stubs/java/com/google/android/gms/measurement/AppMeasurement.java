// Stand-in for the analytics SDK's entry point (not served here); a is the measurement service.
package com.google.android.gms.measurement;

import com.google.android.gms.internal.cl;

public final class AppMeasurement {
  public final cl a;

  public AppMeasurement(cl a) {
    this.a = a;
  }
}
