// Stand-in for the analytics SDK's measurement service (not served here). It checks event names
// and writes accepted events to Logcat; nothing is sent anywhere.
package com.google.android.gms.internal;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.measurement.AppMeasurement;

public final class cl {

  static final String TAG = "AppMeasurement";

  private static cl instance;

  public final Scope g;
  private final NameChecker checker = new NameChecker();
  private final EventLog log = new EventLog();

  private cl() {
    g = new Scope(new AppMeasurement(this));
  }

  public static synchronized cl a(Context context) {
    if (instance == null) {
      instance = new cl();
    }
    return instance;
  }

  public NameChecker i() {
    return checker;
  }

  public EventLog h() {
    return log;
  }

  /** Holds the holder of the AppMeasurement, as g.a.f. */
  public static final class Scope {
    public final Holder a;

    Scope(AppMeasurement measurement) {
      a = new Holder(measurement);
    }
  }

  public static final class Holder {
    public final AppMeasurement f;

    Holder(AppMeasurement measurement) {
      f = measurement;
    }
  }

  public static final class NameChecker {
    public static final int EMPTY = 1;
    public static final int TOO_LONG = 2;
    public static final int NO_LEADING_LETTER = 3;
    public static final int BAD_CHARACTER = 4;

    /** 0 when the event name may be logged, else the reason it may not. */
    public int b(String name) {
      if (name == null || name.isEmpty()) {
        return EMPTY;
      }
      if (name.length() > bq.y()) {
        return TOO_LONG;
      }
      if (!Character.isLetter(name.charAt(0))) {
        return NO_LEADING_LETTER;
      }
      for (int i = 1; i < name.length(); i++) {
        char ch = name.charAt(i);
        if (ch != '_' && !Character.isLetterOrDigit(ch)) {
          return BAD_CHARACTER;
        }
      }
      return 0;
    }

    /** Reports a rejected name, under the given parameter name, as a warning. */
    public void a(int code, String param, String value, int length) {
      Log.w(TAG, "Rejected event name, error " + code + ": " + param + "=" + value + " (length " + length + ")");
    }
  }

  public static final class EventLog {
    public void a(String origin, String name, Bundle params) {
      Log.i(TAG, "Logging event (" + origin + "): " + name + ", " + params);
    }
  }
}
