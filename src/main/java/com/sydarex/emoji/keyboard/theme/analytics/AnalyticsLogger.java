/*
 * Sends a named event with an empty parameter bundle through the AppMeasurement instance reached
 * from the context, unless the name fails the check in the non-"_iap" branch, in which case only
 * an error entry carrying the "_ev" key and the name's length is recorded.
 */
package com.sydarex.emoji.keyboard.theme.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.internal.bq;
import com.google.android.gms.internal.cl;
import com.google.android.gms.internal.da;
import com.google.android.gms.measurement.AppMeasurement;

public final class AnalyticsLogger {
	
	public static void logEvent(Context context, String event){
		cl instance = cl.a(context);
		AppMeasurement appMeasurement = instance.g.a.f;
	      Bundle params = new Bundle();
	      bq.R();
	      // The "_iap" name skips the validation step entirely and always goes straight to
	      // logging.
	      if (!"_iap".equals(event)) {
	          int errCode = appMeasurement.a.i().b(event);

	          // an invalid event name is reported as an error instead of being logged
	          if (errCode != 0) {
	              appMeasurement.a.i();
	              String truncatedName = da.a(event, bq.y(), true);
	              int length = event.length();
	              appMeasurement.a.i().a(errCode, "_ev", truncatedName, length);
	              return;
	          }
	      }
	      // The bundle is never filled, so only the event name and the "app" string reach this
	      // call.
	      appMeasurement.a.h().a("app", event, params);
	}

}
