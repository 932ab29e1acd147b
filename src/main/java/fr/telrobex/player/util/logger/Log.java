/*
 * Wraps android.util.Log so output can be filtered by one process-wide minimum level. setLogLevel
 * stores that level, and each v/d/i/w/e method forwards to the framework call of the same name
 * only when its own level constant is at least the stored level. Otherwise it returns -1 without
 * logging. For example, after setLogLevel(WARN), w and e still log while v, d and i return -1.
 */
package fr.telrobex.player.util.logger;

public abstract class Log {

  public final static int VERBOSE = 2;
  public final static int DEBUG = 3;
  public final static int INFO = 4;
  public final static int WARN = 5;
  public final static int ERROR = 6;
  public final static int ASSERT = 7;

  /**
   * The default is ASSERT (7), which is above every level used here (2 to 6), so nothing is
   * written until setLogLevel lowers it.
   */
  private static int sLogLevel = ASSERT; // Default case

  public static void setLogLevel(int logLevel) {
    sLogLevel = logLevel;
  }

  public static int v(String tag, String msg) {
    // The framework's return value is passed through when logging happens, so -1 tells a caller
    // the message was filtered out.
    if (VERBOSE >= sLogLevel) return android.util.Log.v(tag, msg);

    return -1;
  }

  public static int v(String tag, String msg, Throwable tr) {
    if (VERBOSE >= sLogLevel) return android.util.Log.v(tag, msg, tr);

    return -1;
  }

  public static int d(String tag, String msg) {
    if (DEBUG >= sLogLevel) return android.util.Log.d(tag, msg);

    return -1;
  }

  public static int d(String tag, String msg, Throwable tr) {
    if (DEBUG >= sLogLevel) return android.util.Log.d(tag, msg, tr);

    return -1;
  }

  public static int i(String tag, String msg) {
    if (INFO >= sLogLevel) return android.util.Log.i(tag, msg);

    return -1;
  }

  public static int i(String tag, String msg, Throwable tr) {
    if (INFO >= sLogLevel) return android.util.Log.i(tag, msg, tr);

    return -1;
  }

  public static int w(String tag, String msg) {
    if (WARN >= sLogLevel) return android.util.Log.w(tag, msg);

    return -1;
  }

  public static int w(String tag, String msg, Throwable tr) {
    if (WARN >= sLogLevel) return android.util.Log.w(tag, msg, tr);

    return -1;
  }

  public static int w(String tag, Throwable tr) {
    if (WARN >= sLogLevel) return android.util.Log.w(tag, tr);

    return -1;
  }

  public static int e(String tag, String msg) {
    if (ERROR >= sLogLevel) return android.util.Log.e(tag, msg);

    return -1;
  }

  public static int e(String tag, String msg, Throwable tr) {
    if (ERROR >= sLogLevel) return android.util.Log.e(tag, msg, tr);

    return -1;
  }
}
