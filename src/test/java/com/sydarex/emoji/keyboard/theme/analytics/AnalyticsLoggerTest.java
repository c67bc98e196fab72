/*
 * Checks AnalyticsLogger.logEvent through the log lines under the AppMeasurement tag. A valid
 * event name must give one INFO line that contains it. An empty or over-long name must give one
 * WARN line instead.
 */
package com.sydarex.emoji.keyboard.theme.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsLoggerTest {

  private static List<ShadowLog.LogItem> log(String event) {
    // Cleared first, so each call's lines are counted alone.
    ShadowLog.clear();
    AnalyticsLogger.logEvent(RuntimeEnvironment.getApplication(), event);
    return ShadowLog.getLogsForTag("AppMeasurement");
  }

  @Test
  public void acceptedEventIsLogged() {
    List<ShadowLog.LogItem> logs = log("dialog_message_notification_download");

    assertEquals(1, logs.size());
    assertEquals(Log.INFO, logs.get(0).type);
    assertTrue(logs.get(0).msg.contains("dialog_message_notification_download"));
  }

  @Test
  public void rejectedEventIsReportedNotLogged() {
    List<ShadowLog.LogItem> logs = log("");
    assertEquals(1, logs.size());
    assertEquals(Log.WARN, logs.get(0).type);

    // The name has 42 characters; the warning must show its first 40 and the full length, 42.
    String tooLong = "event_name_that_is_longer_than_forty_chars";
    logs = log(tooLong);
    assertEquals(1, logs.size());
    assertEquals(Log.WARN, logs.get(0).type);
    assertTrue(logs.get(0).msg.contains("=" + tooLong.substring(0, 40) + " (length " + tooLong.length()));
  }
}
