/*
 * Runs MainActivity while the server answers with the bytes of the file named by the stub.data
 * property. Each test writes that body, sets the operator code and starts the screen. It then
 * waits for the HTTP handler's log and reads what landed in the default preferences. The file is
 * read before each test and written back after it, so every test starts from the same answer.
 */
package com.sydarex.emoji.keyboard.theme.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The package list fetched from the stand-in server (stubs/server), whose data the tests set. */
@RunWith(RobolectricTestRunner.class)
public class ServerConfigTest {
  /**
   * If stub.data is not set, Paths.get gets null and the class fails to load.
   */
  private static final Path DATA = Paths.get(System.getProperty("stub.data"));
  private byte[] served;
  private SharedPreferences prefs;

  @Before
  public void setUp() throws Exception {
    served = Files.readAllBytes(DATA);
    prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
  }

  @After
  public void restore() throws Exception {
    Files.write(DATA, served);
  }

  /** Starts the main screen with the server answering json; waits until the answer is handled. */
  private void startWith(String operator, String json) throws Exception {
    // Written before the screen starts, so the request made during setup gets this body.
    Files.write(DATA, json.getBytes(StandardCharsets.UTF_8));
    TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication()
        .getSystemService(Context.TELEPHONY_SERVICE);
    shadowOf(telephony).setNetworkOperator(operator);
    Robolectric.buildActivity(MainActivity.class).setup();
    // The handler's own log shows the answer arrived; its result follows on the same looper.
    for (int i = 0; i < 100 && ShadowLog.getLogsForTag("AsyncHttpRH").isEmpty(); i++) {
      Thread.sleep(100);
      shadowOf(Looper.getMainLooper()).idle();
    }
    // Five more rounds, about half a second, let follow-up posts run before the assertions.
    for (int i = 0; i < 5; i++) {
      Thread.sleep(100);
      shadowOf(Looper.getMainLooper()).idle();
    }
  }

  @Test
  public void serverNamesAreStoredUnderTheLocalType() throws Exception {
    startWith("310260", "{\"type\":\"M\",\"keyboard\":\"k.new\",\"message\":\"m.new\",\"callerId\":\"c.new\"}");

    // Package names from the answer replace the stored keyboard and message names, even though the
    // answer's type is not used.
    assertEquals("k.new", prefs.getString("pref_keyboard_pkg_name", null));
    assertEquals("m.new", prefs.getString("pref_message_pkg_name", null));
    // theme_type is kmct: the server may not change it, nor the caller ID package.
    assertEquals("KMCT", prefs.getString("pref_theme_type", null));
    assertEquals("caller.id.phone.number.block", prefs.getString("pref_caller_id_pkg_name", null));
  }

  @Test
  public void withoutOperatorTheStoredTypeIsK() throws Exception {
    // With an empty operator code, the K override wins over the server's KMCT.
    startWith("", "{\"type\":\"KMCT\",\"keyboard\":\"k.new\",\"message\":\"m.new\"}");

    assertEquals("K", prefs.getString("pref_theme_type", null));
  }

  @Test
  public void answerThatDoesNotParseChangesNothing() throws Exception {
    // Truncated JSON: the handler still logs, but nothing reaches the preferences, not even the
    // local type.
    startWith("310260", "{\"type\": ");

    assertFalse(ShadowLog.getLogsForTag("AsyncHttpRH").isEmpty());
    assertEquals(0, prefs.getAll().size());
  }
}
