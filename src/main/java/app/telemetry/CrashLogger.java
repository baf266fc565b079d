/*
 * Thin static wrappers that forward breadcrumb messages and caught throwables to the
 * FirebaseCrashlytics singleton.
 */
package app.telemetry;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class CrashLogger {
  public static void log(String message) {
    FirebaseCrashlytics.getInstance().log(message);
  }

  public static void recordException(Throwable e) {
    FirebaseCrashlytics.getInstance().recordException(e);
  }
}
